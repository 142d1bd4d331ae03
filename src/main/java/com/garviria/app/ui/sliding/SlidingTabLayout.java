/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager builds one tab per page into the
 * SlidingTabStrip child and registers InternalViewPagerListener on the pager. While the pager
 * moves, that listener passes the page and fraction to the strip, which draws the indicator, and
 * calls scrollToTab to move the scroll view. Child i of the strip is always the tab of page i;
 * both click handling and selection rely on this index match.
 */
package com.garviria.app.ui.sliding;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部标签栏，配合ViewPager使用。
 * One tab per page of the pager, titled by the adapter's getPageTitle. The tabs come from
 * setCustomTabView's layout (title in the given TextView) or are plain TextViews. Tapping a tab
 * moves the pager there and then calls the TabItemClickListener; swiping the pager moves the
 * indicator line and scrolls the strip so the current tab stays in view. The style setters must
 * come before setViewPager, which builds the tabs.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * 标签点击回调：v 为被点的标签，position 为其页码
     */
    public interface TabItemClickListener {
        void onTabItemClick(View v, int position);
    }

    /**
     * Converted to pixels in the constructor; at density 2 this is 48 px kept left of the current
     * tab.
     */
    private static final int TITLE_OFFSET_DIPS = 24;
    private static final int TAB_VIEW_PADDING_DIPS = 16;
    private static final int TAB_VIEW_TEXT_SIZE_SP = 15;

    private final int mTitleOffset;
    /**
     * 0 means no custom layout was set, and plain TextView tabs are built instead.
     */
    private int mTabViewLayoutId;
    private int mTabViewTextViewId;
    /**
     * Read only while tabs are built, so changing it later takes effect at the next setViewPager.
     */
    private boolean mDistributeEvenly;

    private ViewPager mViewPager;
    private TabItemClickListener mTabItemClickListener;

    private final SlidingTabStrip mTabStrip;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width when its tabs are narrower than the view.
        setFillViewport(true);
        mTitleOffset = (int) (TITLE_OFFSET_DIPS * getResources().getDisplayMetrics().density);
        mTabStrip = new SlidingTabStrip(context);
        // The strip is the scroll view's only child, and every tab is added to it.
        addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * 自定义标签布局：layoutResId 为标签布局，textViewId 为其中显示标题的TextView
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        mTabViewLayoutId = layoutResId;
        mTabViewTextViewId = textViewId;
    }

    /**
     * 选中标签下划线的颜色，多个颜色按页轮换
     */
    public void setSelectedIndicatorColors(int... colors) {
        mTabStrip.setSelectedIndicatorColors(colors);
    }

    /**
     * 为true时各标签等分宽度
     */
    public void setDistributeEvenly(boolean distributeEvenly) {
        mDistributeEvenly = distributeEvenly;
    }

    public void setTabItemClickListener(TabItemClickListener listener) {
        mTabItemClickListener = listener;
    }

    /**
     * 存放各标签的布局（SlidingTabStrip），第 i 个子View即第 i 页的标签
     */
    public View getTabStrip() {
        return mTabStrip;
    }

    /**
     * 绑定ViewPager并按其adapter生成标签
     */
    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed so that calling setViewPager again rebuilds the row instead of
        // appending to it.
        mTabStrip.removeAllViews();
        mViewPager = viewPager;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(new InternalViewPagerListener());
            populateTabStrip();
            // Places the indicator under the pager's current page, with no drag offset.
            mTabStrip.onViewPagerPageChanged(viewPager.getCurrentItem(), 0f);
        }
    }

    private void populateTabStrip() {
        // The pager must already have its adapter, since the tab count and titles come from it.
        PagerAdapter adapter = mViewPager.getAdapter();
        View.OnClickListener tabClickListener = new TabClickListener();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView;
            TextView tabTitleView = null;
            if (mTabViewLayoutId != 0) {
                // Inflated with the strip as parent but not attached, so the layout root's
                // LinearLayout params are kept and used below.
                tabView = LayoutInflater.from(getContext()).inflate(mTabViewLayoutId, mTabStrip, false);
                tabTitleView = (TextView) tabView.findViewById(mTabViewTextViewId);
            } else {
                tabView = createDefaultTabView(getContext());
            }
            // A custom layout must contain textViewId or itself be a TextView, otherwise no title
            // view is found for setText.
            if (tabTitleView == null && tabView instanceof TextView) {
                tabTitleView = (TextView) tabView;
            }
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            // Default TextView tabs have no params yet and get WRAP_CONTENT width and full height.
            if (lp == null) {
                lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
            }
            if (mDistributeEvenly) {
                // Zero width with weight 1 splits the width equally, e.g. four tabs in 400 px get
                // 100 px each.
                lp.width = 0;
                lp.weight = 1;
            }
            tabTitleView.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(tabClickListener);
            // Marks the current page's tab selected so state-dependent backgrounds and text
            // colours apply from the start.
            tabView.setSelected(i == mViewPager.getCurrentItem());
            mTabStrip.addView(tabView, lp);
        }
    }

    private TextView createDefaultTabView(Context context) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TAB_VIEW_TEXT_SIZE_SP);
        // At density 3 the 16 dp padding is 48 px on each side.
        int padding = (int) (TAB_VIEW_PADDING_DIPS * getResources().getDisplayMetrics().density);
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mViewPager != null) {
            // Brings the current page's tab into view once the strip is in a window.
            scrollToTab(mViewPager.getCurrentItem(), 0);
        }
    }

    /**
     * Scrolls the strip so the tab (moved on by positionOffset pixels) sits mTitleOffset from the
     * left edge; the first tab stays at the edge.
     */
    private void scrollToTab(int tabIndex, int positionOffset) {
        int tabStripChildCount = mTabStrip.getChildCount();
        // An index outside the built tabs, e.g. before setViewPager, is ignored.
        if (tabIndex < 0 || tabIndex >= tabStripChildCount) {
            return;
        }
        View selectedChild = mTabStrip.getChildAt(tabIndex);
        int targetScrollX = selectedChild.getLeft() + positionOffset;
        // Example: a tab at left 300 with offset 0 and mTitleOffset 48 scrolls to 252; the first
        // tab at rest scrolls to 0 with no offset taken off, and HorizontalScrollView clamps
        // targets beyond its range.
        if (tabIndex > 0 || positionOffset > 0) {
            targetScrollX -= mTitleOffset;
        }
        scrollTo(targetScrollX, 0);
    }

    private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {
        private int mScrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int tabStripChildCount = mTabStrip.getChildCount();
            if (position < 0 || position >= tabStripChildCount) {
                return;
            }
            mTabStrip.onViewPagerPageChanged(position, positionOffset);
            View selectedTitle = mTabStrip.getChildAt(position);
            // Turns the page fraction into pixels of the current tab, e.g. 0.5 of a 200 px tab
            // gives 100 px further right.
            int extraOffset = (int) (positionOffset * selectedTitle.getWidth());
            scrollToTab(position, extraOffset);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            // Kept for onPageSelected; starts at 0, which is SCROLL_STATE_IDLE.
            mScrollState = state;
        }

        @Override
        public void onPageSelected(int position) {
            // A page set without dragging (a tap or setCurrentItem) gets no scroll callbacks
            // while idle, so the line and the strip are moved here.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE) {
                mTabStrip.onViewPagerPageChanged(position, 0f);
                scrollToTab(position, 0);
            }
            // Every tab's selected state is reset so that only the new page's tab stays selected.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                mTabStrip.getChildAt(i).setSelected(position == i);
            }
        }
    }

    private class TabClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Finds the tapped tab's page by identity among the strip's children; the listener
            // runs after setCurrentItem has been called.
            for (int i = 0; i < mTabStrip.getChildCount(); i++) {
                if (v == mTabStrip.getChildAt(i)) {
                    mViewPager.setCurrentItem(i);
                    if (mTabItemClickListener != null) {
                        mTabItemClickListener.onTabItemClick(v, i);
                    }
                    return;
                }
            }
        }
    }
}
