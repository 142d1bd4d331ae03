/*
 * Builds a bottom-anchored sheet of tappable text rows entirely in code. builder must run first,
 * because it creates the dialog and the row container that every other method uses. addSheetItem
 * only records items, and show turns the recorded list into rows just before displaying them.
 * Every row's listener, and the cancel row's, shares the one dialog so it can close it.
 */
package com.garviria.customview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet of text rows with a 取消 row below them. Use: new ActionSheetDialog(context)
 * .builder(), then the setters and addSheetItem, then show(). Tapping a row runs its listener and
 * closes the sheet; 取消 only closes it. The views are built in code.
 */
public class ActionSheetDialog {
    private Context context;
    /**
     * Created by builder; setCancelable, setCanceledOnTouchOutside and show throw a
     * NullPointerException if called before it.
     */
    private Dialog dialog;
    /**
     * Holds only the item rows and their separators, so rebuilding them leaves the cancel row
     * untouched.
     */
    private LinearLayout lLayout_content;
    /**
     * Items in the order added; show reads the whole list every time it builds rows.
     */
    private List<SheetItem> sheetItemList = new ArrayList<SheetItem>();

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * 创建对话框：白底的选项区，下方隔开一行“取消”，铺满屏幕宽度贴在底部
     */
    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The root's color shows through the 8dp gap set below, which visually separates 取消 from
        // the item rows.
        root.setBackgroundColor(context.getResources().getColor(R.color.graywhite));

        lLayout_content = new LinearLayout(context);
        lLayout_content.setOrientation(LinearLayout.VERTICAL);
        root.addView(lLayout_content, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView txt_cancel = newRow("取消", context.getResources().getColor(R.color.text333));
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, dp(48));
        cancelParams.topMargin = dp(8);
        root.addView(txt_cancel, cancelParams);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context, R.style.dialog);
        dialog.setContentView(root);
        Window dialogWindow = dialog.getWindow();
        // Bottom gravity with MATCH_PARENT width pins the sheet to the bottom edge across the full
        // screen width.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The enter and exit animation style comes from the app's resources and plays when the
        // sheet shows and closes.
        dialogWindow.setWindowAnimations(R.style.ActionSheetDialogAnimation);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 添加一个选项，按添加顺序自上而下排列
     */
    public ActionSheetDialog addSheetItem(String strItem, SheetItemColor color,
                                          View.OnClickListener listener) {
        sheetItemList.add(new SheetItem(strItem, color, listener));
        return this;
    }

    public void show() {
        // Rows are built here rather than in addSheetItem, so every item added between builder and
        // show appears.
        setSheetItems();
        dialog.show();
    }

    /**
     * Rows are rebuilt from the item list, each with a hairline above all but the first.
     */
    private void setSheetItems() {
        // Clearing first keeps a second show call from stacking duplicate rows.
        lLayout_content.removeAllViews();
        for (int i = 0; i < sheetItemList.size(); i++) {
            final SheetItem sheetItem = sheetItemList.get(i);
            if (i > 0) {
                View line = new View(context);
                // The separator's height of 1 is in pixels, not dp, so it stays a hairline at any
                // density.
                line.setBackgroundColor(context.getResources().getColor(R.color.grayzy));
                lLayout_content.addView(line, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
            }
            // The enum carries a hex text, which Color.parseColor converts into the int color the
            // TextView needs.
            TextView textView = newRow(sheetItem.name, Color.parseColor(sheetItem.color.getName()));
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item's listener runs before dismiss, while the sheet is still showing.
                    // It is called without a null check, so every item needs a listener.
                    sheetItem.itemClickListener.onClick(v);
                    dialog.dismiss();
                }
            });
            lLayout_content.addView(textView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
    }

    private TextView newRow(String text, int textColor) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(textColor);
        // Text size is in sp so it follows the user's font scale; item rows and 取消 share this
        // look.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(context.getResources().getColor(R.color.white));
        return textView;
    }

    private int dp(int value) {
        // Converts dp to pixels by the screen density, truncating; e.g. 48dp at density 2.75 gives
        // 132px.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Holds one row's text, color and listener until show builds the row from them.
     */
    private static class SheetItem {
        String name;
        SheetItemColor color;
        View.OnClickListener itemClickListener;

        SheetItem(String name, SheetItemColor color, View.OnClickListener itemClickListener) {
            this.name = name;
            this.color = color;
            this.itemClickListener = itemClickListener;
        }
    }

    /**
     * 选项文字颜色
     */
    public enum SheetItemColor {
        /**
         * Each constant carries the hex color text that its rows are drawn with.
         */
        Blue("#037BFF"), Text333("#333333");

        private String name;

        SheetItemColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
