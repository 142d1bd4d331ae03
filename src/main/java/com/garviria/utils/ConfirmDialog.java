/*
 * Builds modal dialogs from two layouts and routes button taps to a subclass's onConfirm and
 * onCancel hooks. Each create method follows the same steps. It inflates a layout, wraps it in a
 * Dialog using the dialog style and turns off closing by outside touch. It shows the dialog only
 * when the context is an activity that is not finishing, then fills in the texts and wires click
 * listeners that call a hook and close the dialog. The gravity field is shared by every create
 * method and is read while a dialog is built, so setGravity must be called before creating a
 * dialog to affect it.
 */
package com.garviria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;

/**
 * Subclasses supply the two hooks, and one instance can build any number of dialogs, all of which
 * call the same hooks.
 */
public abstract class ConfirmDialog {
    /**
     * Gravity applied to the message text; it is copied into the TextView at creation time, so
     * later changes do not reach dialogs already built.
     */
    private int gravity = Gravity.CENTER;

    /**
     * 分离式设计，创建提示对话框
     */
    public Dialog createTypeSetDialog(final Context context, String title,
                                      String msg) {
        LayoutInflater factory = LayoutInflater.from(context);

        final View view = factory.inflate(R.layout.type_set_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        // Only outside taps are blocked; the back key can still cancel the dialog, and that path
        // calls neither hook because no cancel listener is set.
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null) {
            // With a non-activity context, such as an application context, the dialog is built and
            // returned but not shown, and the caller must show it. Skipping show for a finishing
            // activity avoids attaching a window to an activity that is going away.
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
            if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                dialog.show();
            }
        }

        // The content view was set before show, so these lookups find the inflated children, and
        // the text set here appears in the already visible dialog.
        TextView tv_title = (TextView) view.findViewById(R.id.newtype_title);
        TextView tv_message = (TextView) view.findViewById(R.id.newtype_name);
        tv_title.setText(title);
        tv_message.setText(msg);
        tv_message.setGravity(gravity);

        // In this variant the cancel row only closes the dialog and never calls onCancel.
        RelativeLayout cancel = (RelativeLayout) view.findViewById(R.id.newtype_cancle);

        RelativeLayout ok = (RelativeLayout) view.findViewById(R.id.newtype_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hook runs before the dialog closes; if it throws, the close steps below are
                // skipped and the dialog stays open.
                onConfirm();
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        // cancel fires any cancel listener and dismisses; the following dismiss
                        // then has nothing left to do. Both are skipped when the activity is
                        // finishing.
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }
        });

        // The returned dialog lets the caller show it when it was not shown here, or close it from
        // outside.
        return dialog;
    }

    /**
     * 创建选择对话框
     */
    public Dialog createConfirmDialog(final Context context, String title,
                                      String msg, String ok_string, String cancel_string) {
        // Same layout and flow as the type-set dialog, but the button labels are set by the caller
        // and the cancel row also calls onCancel.
        LayoutInflater factory = LayoutInflater.from(context);

        final View view = factory.inflate(R.layout.type_set_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
            if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                dialog.show();
            }
        }

        TextView tv_title = (TextView) view.findViewById(R.id.newtype_title);
        TextView tv_message = (TextView) view.findViewById(R.id.newtype_name);
        // Label TextViews inside the two button rows; the rows themselves, not these labels,
        // receive the clicks.
        TextView tv_comfirm = (TextView) view.findViewById(R.id.tv_comfirm);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_title.setText(title);
        tv_message.setText(msg);
        tv_message.setGravity(gravity);
        tv_comfirm.setText(ok_string);
        tv_cancel.setText(cancel_string);

        RelativeLayout cancel = (RelativeLayout) view
                .findViewById(R.id.newtype_cancle);

        RelativeLayout ok = (RelativeLayout) view.findViewById(R.id.newtype_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onCancel runs before closing, mirroring the confirm path.
                onCancel();
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }
        });

        return dialog;
    }

    /**
     * 创建选择对话框-自定义文字颜色
     */
    public Dialog createColoredConfirmDialog(final Context context, String title,
                                      String msg, String ok_string, String cancel_string, int okColor,int cancelColor) {
        // Same as createConfirmDialog plus label colors; okColor and cancelColor go straight to
        // setTextColor, so they must be resolved ARGB color values, not color resource ids.
        LayoutInflater factory = LayoutInflater.from(context);

        final View view = factory.inflate(R.layout.type_set_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        if (dialog != null) {
            if (context instanceof Activity && !((Activity) context).isFinishing()) {
                dialog.show();
            }
            if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                dialog.show();
            }
        }

        TextView tv_title = (TextView) view.findViewById(R.id.newtype_title);
        TextView tv_message = (TextView) view.findViewById(R.id.newtype_name);
        TextView tv_comfirm = (TextView) view.findViewById(R.id.tv_comfirm);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_title.setText(title);
        tv_message.setText(msg);
        tv_message.setGravity(gravity);
        tv_comfirm.setText(ok_string);
        tv_comfirm.setTextColor(okColor);
        tv_cancel.setText(cancel_string);
        tv_cancel.setTextColor(cancelColor);

        RelativeLayout cancel = (RelativeLayout) view
                .findViewById(R.id.newtype_cancle);

        RelativeLayout ok = (RelativeLayout) view.findViewById(R.id.newtype_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }
        });

        return dialog;
    }

    /**
     * 升级对话框
     */
    public Dialog createUpdateDialog(final Context context, String title,
                                     String msg) {
        LayoutInflater factory = LayoutInflater.from(context);

        // Uses the update layout, which has a single confirm row and no cancel row.
        final View view = factory.inflate(R.layout.updata_dialog, null);
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(false);
        // Only an Activity context is checked here; an AppCompatActivity passes the same check
        // because it extends Activity.
        if (dialog != null && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }

        TextView tv_title = (TextView) view.findViewById(R.id.newtype_title);
        TextView tv_message = (TextView) view.findViewById(R.id.newtype_name);
        tv_title.setText(title);
        tv_message.setText(msg);
        tv_message.setGravity(gravity);

        // The only button; with outside touch disabled, this row or the back key is the only way
        // to close the dialog.
        RelativeLayout ok = (RelativeLayout) view.findViewById(R.id.rl_force_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                if (dialog != null) {
                    if (context instanceof Activity && !((Activity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                    if (context instanceof AppCompatActivity && !((AppCompatActivity) context).isFinishing()) {
                        dialog.cancel();
                        dialog.dismiss();
                    }
                }
            }
        });

        return dialog;
    }

    /**
     * Affects only dialogs created after the call.
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * Called on the UI thread from a click listener, before the dialog is closed.
     */
    protected abstract void onConfirm();

    /**
     * Called from the cancel row of the confirm dialogs, not from the type-set or update dialogs.
     */
    protected abstract void onCancel();
}
