/*
 * Watches touches in dispatchTouchEvent, before the strip's own handling: the down point is
 * stored, and each move compares the horizontal and vertical distance from it to decide whether to
 * stop ancestors from intercepting.
 */
package com.garviria.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.HorizontalScrollView;

/**
 * 列表行里横向滚动的图片条。
 * Once a drag turns out more sideways than up or down, the parents (the list, pull-to-refresh,
 * a pager) are asked not to take the gesture, so the strip scrolls; a mostly vertical drag is left
 * to them.
 */
public class MyHorizontalScrollView extends HorizontalScrollView {

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;

    public MyHorizontalScrollView(Context context) {
        this(context, null);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The system's distance a finger must travel before it counts as a drag, in pixels for
        // this screen.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // With a 16 px slop, a move of 20 px across and 5 px down claims the gesture,
                // while 10 px across does not yet; this code never takes the claim back during the
                // gesture.
                if (dx > mTouchSlop && dx > dy) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }
}
