/*
 * Builds dialogs around two inflated layouts: each public method inflates a view and hands it to
 * newDialog, which sets the title and message and may show the dialog, then wires the buttons to
 * the subclass's onConfirm and onCancel hooks followed by dismiss. Every call produces a new
 * Dialog, and all dialogs from one factory share the same two hooks, so a subclass cannot tell
 * which dialog a press came from.
 */
package com.garviria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dordeno.garviria.R;

/**
 * 对话框工厂。子类实现 onConfirm 与 onCancel，每个 create / show 方法都新建一个对话框。
 * The two-button dialogs use the type_set_dialog layout, the one-button dialogs the updata_dialog
 * layout, the same layouts as ConfirmDialog. A dialog is shown only when the context is an
 * Activity that is not finishing; otherwise it is returned unshown.
 */
public abstract class AbstractDialogFactory {

    /**
     * 确认对话框：确定调用 onConfirm，取消调用 onCancel，按钮文字用布局自带的。
     */
    public Dialog createTypeSetDialog(Context context, String title, String msg) {
        return createConfirmDialog(context, title, msg, null, null);
    }

    /**
     * 选择对话框，按钮文字用布局自带的（同 createTypeSetDialog）。
     */
    public Dialog createConfirmDialog(Context context, String title, String msg) {
        return createConfirmDialog(context, title, msg, null, null);
    }

    /**
     * 选择对话框：与 createTypeSetDialog 相同，按钮文字由调用方给出（null 保留布局文字）。
     */
    public Dialog createConfirmDialog(final Context context, String title, String msg,
                                      String ok_string, String cancel_string) {
        View view = LayoutInflater.from(context).inflate(R.layout.type_set_dialog, null);
        // The dialog may already be showing once newDialog returns; the label changes and
        // listeners set below still take effect because they act on the same inflated view.
        final Dialog dialog = newDialog(context, view, title, msg);

        if (ok_string != null) {
            ((TextView) view.findViewById(R.id.tv_comfirm)).setText(ok_string);
        }
        if (cancel_string != null) {
            ((TextView) view.findViewById(R.id.tv_cancel)).setText(cancel_string);
        }
        // Each hook runs before the dialog closes. Closing with Back calls neither hook.
        view.findViewById(R.id.newtype_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.newtype_cancle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancel();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 单按钮提示对话框：唯一的按钮调用 onConfirm 后关闭，onCancel 不会被调用。
     */
    public Dialog createUpdateDialog(Context context, String title, String msg) {
        View view = LayoutInflater.from(context).inflate(R.layout.updata_dialog, null);
        final Dialog dialog = newDialog(context, view, title, msg);
        // Pressing the only button runs onConfirm; closing with Back runs no hook at all.
        view.findViewById(R.id.rl_force_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 提示信息（单按钮对话框）
     */
    public void showHint(Context context, String title, String msg) {
        // The dialog is discarded, so the caller cannot dismiss it; it closes only by its button
        // or Back.
        createUpdateDialog(context, title, msg);
    }

    /**
     * 提示信息（单按钮对话框），同 showHint
     */
    public void showHintDialog(Context context, String title, String msg) {
        createUpdateDialog(context, title, msg);
    }

    /**
     * 提示信息（单按钮对话框），同 showHint
     */
    public void showMessage(Context context, String title, String msg) {
        createUpdateDialog(context, title, msg);
    }

    private Dialog newDialog(Context context, View view, String title, String msg) {
        // Both layouts must contain the newtype_title and newtype_name views, because this method
        // fills them whichever layout was inflated.
        Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(view);
        // Touching outside does not close it; Back still does.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) view.findViewById(R.id.newtype_title)).setText(title);
        ((TextView) view.findViewById(R.id.newtype_name)).setText(msg);
        // A window cannot be attached to an Activity that is going away.
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * 确定按钮的回调，在对话框关闭前于 UI 线程调用
     */
    protected abstract void onConfirm();

    /**
     * 取消按钮的回调（仅双按钮对话框）
     */
    protected abstract void onCancel();
}
