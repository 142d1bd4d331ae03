/*
 * Adds styling and tap handling to a range of a TextView's text. Each method copies the current
 * text as a plain String, so spans set by an earlier call are dropped; to combine effects, apply
 * them in one call. start and end are character offsets that must lie within the text, or setSpan
 * throws.
 */
package com.garviria.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

public class SpanUtils
{
    public static void setColorSpan(TextView textView, int start, int end, int color)
    {
        String text = textView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        // EXCLUSIVE_EXCLUSIVE keeps the color from spreading to text inserted at either edge of
        // the range.
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
    }

    /**
     * textSize is a RelativeSizeSpan factor, not a pixel size: 1.2f draws the range at 120% of the
     * view's text size.
     */
    public static void setClickSpan(TextView textView, int start, int end, int color, float textSize, View.OnClickListener listener)
    {
        String text = textView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ClickableSpan clickSpan = new ClickableLinkSpan(listener);
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
        builder.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(textSize);
        builder.setSpan(sizeSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        // Without LinkMovementMethod the ClickableSpan never receives taps; the transparent
        // highlight hides the pressed-state background.
        textView.setHighlightColor(Color.TRANSPARENT);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static void setClickImageSpan(Context context, TextView textView, int start, int end, int drawableId, int divisor, View.OnClickListener listener)
    {
        String text = textView.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ClickableSpan clickSpan = new ClickableLinkSpan(listener);
        builder.setSpan(clickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable drawable = context.getResources().getDrawable(drawableId);
        // The image is shrunk by an integer divisor: a 90×60 drawable with divisor 3 becomes
        // 30×20. A divisor of 0 throws ArithmeticException.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / divisor, drawable.getIntrinsicHeight() / divisor);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // On screen, the image replaces the characters from start to end, and the click span over
        // the same range makes the image tappable.
        builder.setSpan(imageSpan, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(builder);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    public static class ClickableLinkSpan extends ClickableSpan implements View.OnClickListener
    {
        private final View.OnClickListener listener;

        public ClickableLinkSpan(View.OnClickListener listener)
        {
            this.listener = listener;
        }

        @Override
        public void onClick(View view)
        {
            if (this.listener != null)
                this.listener.onClick(view);
        }

        /**
         * Text in the range is drawn in the paint's link color, without an underline.
         */
        @Override
        public void updateDrawState(TextPaint paint)
        {
            paint.setColor(paint.linkColor);
            paint.setUnderlineText(false);
        }
    }
}
