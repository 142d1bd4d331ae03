/*
 * Builds an action sheet that can be cancelled and closes on an outside touch, adds one item per
 * label with the listener at the same index and a shared color, then shows it.
 */
package com.garviria.utils;

import android.content.Context;
import android.view.View;

import com.garviria.customview.ActionSheetDialog;

import java.util.List;

public class ActionSheetUtils {

    public static void showSheet(Context context, ActionSheetDialog.SheetItemColor color,
                                 List<String> list, List<View.OnClickListener> listener) {
        ActionSheetDialog actionsheetdialog = new ActionSheetDialog(context)
                .builder().setCancelable(true).setCanceledOnTouchOutside(true);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // listener must hold at least as many entries as list, since it is read by the
                // same index.
                actionsheetdialog.addSheetItem(list.get(i),
                        color, listener.get(i));
            }
        }
        actionsheetdialog.show();
    }
}
