/*
 * Limits a TextView to a set number of lines and shows an expand button when the text runs longer.
 * setupCollapse attaches a pre-draw listener that records the laid-out line count on the first
 * draw and applies the limit once. The singleton's counters are shared, so a later setupCollapse
 * resets them for every listener already attached.
 */
package com.garviria.utils;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextLineCollapser
{
    public static TextLineCollapser instance;
    private int applyCount;
    private int lineCountCalls;
    private int lineCount;
    private int collapseState;

    public TextLineCollapser()
    {
        this.applyCount = 1;
        this.lineCountCalls = 1;
        this.lineCount = 1;
        this.collapseState = 1;
    }

    public static TextLineCollapser getInstance()
    {
        if (instance == null)
            instance = new TextLineCollapser();
        return instance;
    }

    /**
     * Example: text laid out in 5 lines with maxLines 3 is cut to 3 lines, the button becomes
     * visible, and getCollapseState then returns 5.
     */
    public void setupCollapse(final TextView contentView, final int maxLines, final LinearLayout expandButton)
    {
        this.applyCount = 1;
        this.lineCountCalls = 1;
        this.lineCount = 1;
        this.collapseState = 1;
        ViewTreeObserver observer = contentView.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener()
        {
            @Override
            public boolean onPreDraw()
            {
                // Once the recorded line count is 3 or more, the listener does no further work;
                // returning true never blocks the draw.
                if (collapseState < 3)
                {
                    collapseState = computeLines(contentView.getLineCount());
                    applyCollapse(collapseState, maxLines, contentView, expandButton);
                }
                return true;
            }
        });
    }

    /**
     * Returns 1 until the first pre-draw pass, and after that the line count recorded there.
     */
    public int getCollapseState()
    {
        return this.collapseState;
    }

    // remembers the line count seen on the first call
    private int computeLines(int lines)
    {
        int result;
        if (this.lineCountCalls == 1)
        {
            this.lineCountCalls += 1;
            this.lineCount = lines;
            result = this.lineCount;
        }
        else
        {
            result = this.lineCount;
        }
        return result;
    }

    private void applyCollapse(int lines, int maxLines, TextView contentView, LinearLayout expandButton)
    {
        if (this.applyCount == 1)
        {
            if (lines > maxLines)
            {
                contentView.setMaxLines(maxLines);
                expandButton.setVisibility(View.VISIBLE);
            }
            else
            {
                expandButton.setVisibility(View.GONE);
            }
            this.applyCount += 1;
        }
    }
}
