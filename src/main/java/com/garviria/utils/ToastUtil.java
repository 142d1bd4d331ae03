/*
 * Shows short toasts through one static Toast, made with the first caller's context and then
 * reused with new text.
 */
package com.garviria.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast 工具类
 *
 */
public class ToastUtil {
    private static Toast toast;

    public static void showToast(Context context, String info) {
        if (toast == null) {
            toast = Toast.makeText(context, info, Toast.LENGTH_SHORT);
        }
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setText(info);
        toast.show();
    }
}
