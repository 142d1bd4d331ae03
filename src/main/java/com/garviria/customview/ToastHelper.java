/*
 * Builds one Toast with a custom icon-and-text layout on the first call and reuses it on later
 * calls, each time updating the icon background, text, centred gravity and duration. The static
 * fields hold the shared toast and its views. The toast is returned without being shown, so the
 * caller must call show().
 */
package com.garviria.customview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;

/**
 * 自定义布局的Toast
 */
public class ToastHelper {
    public static Toast toast;
    public static View toastView;
    public static TextView iconView;
    public static TextView textView;

    public static Toast showToast(Context mContext,
                                  int resId, CharSequence text, int duration) {
        // Only the first call inflates views; later calls reuse them and use mContext for nothing.
        if (toast == null) {
            toast = Toast.makeText(mContext, text, duration);
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            toastView = inflater.inflate(R.layout.new_toast, null);

            iconView = (TextView) toastView.findViewById(R.id.tv_icon);

            textView = (TextView) toastView.findViewById(R.id.tv_text);
        }
        // resId becomes the icon view's background, not its text.
        iconView.setBackgroundResource(resId);

        textView.setText(text);
        toast.setView(toastView);

        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(duration);
        // The caller decides when to display it.
        return toast;

    }
}
