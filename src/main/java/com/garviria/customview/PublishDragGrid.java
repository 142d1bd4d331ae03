/*
 * Implements long-press drag reordering for a grid of image cells. Each touch-down seen in
 * onInterceptTouchEvent records its coordinates and installs a long-click listener bound to that
 * event. The long click snapshots the pressed cell into a bitmap, floats it in its own window
 * through WindowManager, and hides the original cell. While that floating image exists, moves
 * reposition it and OnMove slides the cells in between with translate animations; when the
 * animation of the drop cell ends, the adapter chosen by flag exchanges the items. On release the
 * floating image is removed and the adapter is refreshed.
 */
package com.garviria.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.dordeno.garviria.R;
import com.garviria.activity.PublishServerActivity;
import com.garviria.activity.market.PublishAuctionActivity;
import com.garviria.activity.market.PublishGoodsActivity;
import com.garviria.activity.market.PublishSelfPlayActivity;
import com.garviria.utils.DensityUtil;

public class PublishDragGrid extends GridView {
    /**
     * Holds the toString of the animation started on the drop cell, so onAnimationEnd can tell
     * that animation apart from the others started in the same pass.
     */
    private String LastAnimationID;
    /**
     * downX/downY and windowX/windowY receive the same view-relative touch coordinates on every
     * ACTION_DOWN.
     */
    public int downX;
    public int downY;
    public int windowX;
    public int windowY;  // 触摸在窗口的坐标
    public int dragPosition;    //正在拖拽的position
    private int dropPosition;    //停止拖拽的position
    /**
     * Cell currently being given a shift animation inside the OnMove loop.
     */
    private int holdPosition;
    /**
     * Cell where the drag began; after each completed exchange it becomes the drop cell, so the
     * next move is measured from there.
     */
    private int startPosition;
    private int itemTotalCount;
    private int nColumns = 4;    //列数
    /**
     * Set on long press as the ceiling of count / nColumns, e.g. 9 items with 4 columns gives 2
     * rows remainder 1, so 3 rows.
     */
    private int nRows;    //行数
    private int Remainder;
    private int itemWidth;
    private int itemHeight;
    /**
     * True from the start of a shift animation until the drop cell's animation ends; while true,
     * ACTION_MOVE skips OnMove so passes do not overlap.
     */
    private boolean isMoving = false;
    private View dragImageView = null;  //拖动item的影像
    private ViewGroup dragItemView = null;  //拖动item的view
    private WindowManager windowManager = null;   //windows窗口控制类
    private WindowManager.LayoutParams windowParams = null;  //用于控制拖动item

    /**
     * Grid's offset on screen, taken as raw minus view-relative coordinates of the touch-down at
     * long press.
     */
    int dragOffsetX;
    int dragOffsetY;
    /**
     * Applied in startDrag to the window size, e.g. a 100 px wide snapshot gets a 120 px wide
     * window.
     */
    private double dragScale = 1.2; //拖动item比例

    private Vibrator mVibrator;  //震动器
    /**
     * Converted from dp to pixels in init; mVerticalSpacing is used as given without conversion.
     */
    private int mHorizontalSpacing = 10; //列间距
    private int mVerticalSpacing = 10;       //行间距
    /**
     * Finger offset inside the pressed cell; subtracting it from raw coordinates keeps the
     * floating image under the finger at the same spot it was grabbed.
     */
    private int win_view_x;
    private int win_view_y;
    /**
     * With the empty default no branch matches, so adapter-specific refresh, hide and exchange
     * calls only happen after setFlag.
     */
    private String flag = "";  // 判断调用拖拽的是哪一个界面

    public PublishDragGrid(Context context) {
        super(context);
        init(context);
    }

    public PublishDragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PublishDragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     */
    public void init(Context context) {
        // Used for the short haptic pulse when a drag starts.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Example: 10 dp becomes 20 px at a density of 2.
        mHorizontalSpacing = DensityUtil.dpToPx(context, mHorizontalSpacing);

    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Records each down point and rebinds the long-click listener to this event, so a later
        // long press reads where the finger went down.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            windowX = (int) ev.getX();
            windowY = (int) ev.getY();

            setOnItemClickListener(ev);
        }

        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸移动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {


        // Drag handling runs only while a floating image exists and a valid cell is being dragged;
        // otherwise the grid behaves normally.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            super.onTouchEvent(ev);

            int x = (int) ev.getX();
            int y = (int) ev.getY();

            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) ev.getX();
                    windowX = (int) ev.getX();
                    downY = (int) ev.getY();
                    windowY = (int) ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Uses raw screen coordinates because the floating image lives in its own
                    // window, not inside the grid.
                    onDrag(x, y, (int) ev.getRawX(), (int) ev.getRawY());
                    // Starts a new shifting pass only when no shift animation is running.
                    if (!isMoving)
                        OnMove(x, y);
                    int tempPosition = pointToPosition(x, y);
                    if (tempPosition != AdapterView.INVALID_POSITION) {
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // The floating image is removed before onDrop refreshes the adapter.
                    stopDrag();
                    onDrop(x, y);

                    // Lets parent views intercept touches again; interception was blocked when the
                    // drag began.
                    requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }


        }
        return super.onTouchEvent(ev);
    }

    /**
     * 拖拽item
     */
    private void onDrag(int x, int y, int rawx, int rawy) {
        if (dragImageView != null) {
            windowParams.alpha = 0.6f;
            // Example: raw x 300 with a grab offset of 40 gives a window x of 260.
            windowParams.x = rawx - (win_view_x);
            windowParams.y = rawy - (win_view_y);
            windowManager.updateViewLayout(dragImageView, windowParams);
        }
    }

    /**
     * 放下item
     */
    private void onDrop(int x, int y) {
        // pointToPosition returns INVALID_POSITION when released outside any cell.
        int tempPosition = pointToPosition(x, y);
        dropPosition = tempPosition;

        // Each known flag refreshes its adapter; for PublishGoods the drop item hidden at drag
        // start is shown again first.
        if ("PublishSelfPlay".equals(flag)) {
            PublishSelfPlayActivity.GridView_imageAdapter_PublishSelfPlay adapter = (PublishSelfPlayActivity.GridView_imageAdapter_PublishSelfPlay) this.getAdapter();
            adapter.notifyDataSetChanged();
        } else if ("PublishGoods".equals(flag)) {
            PublishGoodsActivity.GridView_imageAdapter_PublishGoods adapter = (PublishGoodsActivity.GridView_imageAdapter_PublishGoods) this.getAdapter();
            adapter.setShowDropItem(true);
            adapter.notifyDataSetChanged();

        } else if ("PublishAuction".equals(flag)) {
            PublishAuctionActivity.GridView_imageAdapter_PublishAuction adapter = (PublishAuctionActivity.GridView_imageAdapter_PublishAuction) this.getAdapter();
            adapter.notifyDataSetChanged();
        } else if ("PublishServer".equals(flag)) {
            PublishServerActivity.GridView_imageAdapter_PublishServer adapter = (PublishServerActivity.GridView_imageAdapter_PublishServer) this.getAdapter();
            adapter.notifyDataSetChanged();
        }


    }

    /**
     * 长按gridview开始拖拽
     */
    public void setOnItemClickListener(final MotionEvent motionEvent) {
        // Despite the method name this installs a long-click listener, which reads its coordinates
        // from the motionEvent captured here.
        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                boolean isFlag = true;

                int x = (int) (motionEvent.getX());
                int y = (int) (motionEvent.getY());


                startPosition = position;
                dragPosition = position;

                // getChildAt indexes visible children, so the adapter position is shifted by the
                // first visible position.
                ViewGroup layout = (ViewGroup) PublishDragGrid.this
                        .getChildAt(dragPosition - PublishDragGrid.this.getFirstVisiblePosition());

                ImageView iv_gridviewimage = (ImageView) layout.findViewById(R.id.iv_gridviewimage);

                // Marks the grabbed cell's image as selected and disabled while it is dragged.
                iv_gridviewimage.setSelected(true);
                iv_gridviewimage.setEnabled(false);


                itemHeight = layout.getHeight();
                itemWidth = layout.getWidth();


                itemTotalCount = PublishDragGrid.this.getCount();
                nRows = itemTotalCount / nColumns;
                Remainder = itemTotalCount % nColumns;

                if (Remainder != 0) {
                    nRows = nRows + 1;
                } else {
                    nRows = nRows;
                }

                if (dragPosition == AdapterView.INVALID_POSITION) {
                    isFlag = false;

                } else {
                    // Example: touch x 150 over a cell whose left edge is at 120 gives a grab
                    // offset of 30.
                    win_view_x = windowX - layout.getLeft();
                    win_view_y = windowY - layout.getTop();

                    dragOffsetX = (int) (motionEvent.getRawX() - x);
                    dragOffsetY = (int) (motionEvent.getRawY() - y);

                    dragItemView = layout;
                    // Rebuilding the drawing cache makes the snapshot reflect current content;
                    // createBitmap copies it before the cell is hidden.
                    layout.destroyDrawingCache();
                    layout.setDrawingCacheEnabled(true);
                    Bitmap bm = Bitmap.createBitmap(layout.getDrawingCache());    //将点下的view转换成bitmap
                    //震动反馈
                    mVibrator.vibrate(50);

                    startDrag(bm, (int) motionEvent.getRawX(),
                            (int) motionEvent.getRawY());
                    hideDropItem();
                    // The real cell is hidden so only the floating copy is seen moving.
                    layout.setVisibility(View.INVISIBLE);

                    isMoving = false;
                    // Blocks parents such as a scroll container from taking the gesture mid-drag.
                    requestDisallowInterceptTouchEvent(true);

                    isFlag = true;
                }
                // Returning true consumes the long press so no click follows.
                return isFlag;
            }
        });

    }

    /**
     * 隐藏放下的那个item
     */
    private void hideDropItem() {
        // Only the PublishGoods adapter is told to hide the drop item; the other flags do nothing
        // here.
        if ("PublishSelfPlay".equals(flag)) {

        } else if ("PublishGoods".equals(flag)) {
            PublishGoodsActivity.GridView_imageAdapter_PublishGoods adapter = (PublishGoodsActivity.GridView_imageAdapter_PublishGoods) this.getAdapter();
            adapter.setShowDropItem(false);

        } else if ("PublishAuction".equals(flag)) {

        }

    }

    /**
     * 准备拖动，初始化拖动项的图像
     */
    public void startDrag(Bitmap bm, int x, int y) {
        // Clears any earlier floating image so only one is attached to the window manager.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - win_view_x;
        windowParams.y = y - win_view_y;

        windowParams.width = (int) (dragScale * bm.getWidth());
        windowParams.height = (int) (dragScale * bm.getHeight());

        // Not focusable and not touchable so touches keep reaching the grid below;
        // layout-in-screen lets raw screen coordinates position it directly.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // Translucent format is needed for the 0.6 alpha set in onDrag to show.
        windowParams.format = PixelFormat.TRANSLUCENT;
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        // After this, dragImageView being non-null is the signal that a drag is active.
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    /**
     * Does nothing when no floating image exists, so it can be called freely.
     */
    private void stopDrag() {
        if (dragImageView != null) {
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An AT_MOST spec with a very large size lets the grid measure its full content height, as
        // used inside a scrolling parent; shifting right by 2 keeps the size within the bits
        // MeasureSpec reserves for it.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 创建相对自身平移的动画
     */
    public Animation getMoveAnimation(float toXValue, float toYValue) {
        // Values are fractions of the view's own size, so 1.0 moves one cell width; fillAfter
        // keeps the cell at its shifted place after the 300 ms run.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, toYValue);
        mTranslateAnimation.setFillAfter(true);
        mTranslateAnimation.setDuration(300);
        return mTranslateAnimation;
    }

    /**
     * 通过触摸移动范围来确定移动item的position
     */
    public void OnMove(int x, int y) {
        int newPosition = pointToPosition(x, y);
        // Returns early when the finger is outside any cell or still over the dragged cell.
        if (newPosition != AdapterView.INVALID_POSITION && newPosition != dragPosition) {
            dropPosition = newPosition;
        } else {
            return;
        }

        // Brings the dragged position back to where the drag began, so shifts are computed from
        // the start cell.
        if (dragPosition != startPosition) {//如果移过的地方再回到起始位置
            dragPosition = startPosition;
        }

        int MoveItemTotal;
        if (dragPosition != startPosition && dragPosition == dropPosition) {
            MoveItemTotal = 0;
        } else {
            // Signed count of cells to shift, e.g. start 1 and drop 6 gives 5, so cells 2 to 6
            // each move back one slot.
            MoveItemTotal = dropPosition - dragPosition;
        }

        if (MoveItemTotal != 0) {
            int offsetNum = Math.abs(MoveItemTotal);

            if (newPosition != dragPosition) {

                // Hides the view at the dragged index while the others slide.
                ViewGroup moveView = (ViewGroup) this.getChildAt(dragPosition);// 隐藏正在拖动的item
                moveView.setVisibility(View.INVISIBLE);

                // One slot step as a fraction of item size including spacing, e.g. 20 px spacing
                // on a 100 px wide item gives 1.2.
                float Xvalue_length = (float) mHorizontalSpacing / (float) itemWidth + 1;
                float Yvalue_length = (float) mVerticalSpacing / (float) itemHeight + 1;
                Log.d("x_vlaue", "x_vlaue = " + Xvalue_length);

                for (int i = 0; i < offsetNum; i++) {
                    float x_vlaue = 0.0f;
                    float y_vlaue = 0.0f;

                    if (MoveItemTotal > 0) {
                        // Moving forward, each later cell steps back one slot; in the same row
                        // that is one step left.
                        holdPosition = dragPosition + i + 1;

                        if ((dragPosition / nColumns) == (holdPosition / nColumns)) {
                            x_vlaue = -Xvalue_length;
                            y_vlaue = 0.0f;
                        } else {
                            // A cell in the first column of a later row moves to the last column
                            // of the row above: three steps right and one up.
                            if (holdPosition % 4 == 0) {
                                x_vlaue = 3 * Xvalue_length;
                                y_vlaue = -Yvalue_length;
                            } else {
                                x_vlaue = -Xvalue_length;
                                y_vlaue = 0.0f;
                            }
                        }

                    } else {

                        // Moving backward, each earlier cell steps forward one slot.
                        holdPosition = dragPosition - i - 1;

                        if ((dragPosition / nColumns) == (holdPosition / nColumns)) {
                            x_vlaue = Xvalue_length;
                            y_vlaue = 0.0f;
                        } else {
                            // A cell in the last column of an earlier row moves to the first
                            // column of the row below: three steps left and one down.
                            if (((holdPosition + 1) % 4) == 0) {
                                x_vlaue = -3 * Xvalue_length;
                                y_vlaue = Yvalue_length;
                            } else {
                                x_vlaue = Xvalue_length;
                                y_vlaue = 0.0f;
                            }
                        }

                    }


                    ViewGroup moveViewGroup = (ViewGroup) this.getChildAt(holdPosition);
                    Animation moveAnimation = getMoveAnimation(x_vlaue,
                            y_vlaue);
                    moveViewGroup.startAnimation(moveAnimation);
                    // Only the drop cell's animation is remembered, so the exchange below runs
                    // once per pass.
                    if (holdPosition == dropPosition) {
                        LastAnimationID = moveAnimation.toString();
                    }
                    moveAnimation
                            .setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    isMoving = true;
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    // For PublishGoods and PublishServer the adapter exchanges the
                                    // start and drop items; the other flags only fetch their
                                    // adapter.
                                    if (animation.toString().equalsIgnoreCase(
                                            LastAnimationID)) {
                                        if ("PublishSelfPlay".equals(flag)) {
                                            PublishSelfPlayActivity.GridView_imageAdapter_PublishSelfPlay adapter = (PublishSelfPlayActivity.GridView_imageAdapter_PublishSelfPlay) PublishDragGrid.this.getAdapter();
                                        } else if ("PublishGoods".equals(flag)) {
                                            PublishGoodsActivity.GridView_imageAdapter_PublishGoods adapter = (PublishGoodsActivity.GridView_imageAdapter_PublishGoods) PublishDragGrid.this.getAdapter();
                                            adapter.exchange(startPosition, dropPosition);
                                        } else if ("PublishAuction".equals(flag)) {
                                            PublishAuctionActivity.GridView_imageAdapter_PublishAuction adapter = (PublishAuctionActivity.GridView_imageAdapter_PublishAuction) PublishDragGrid.this.getAdapter();
                                        } else if ("PublishServer".equals(flag)) {
                                            PublishServerActivity.GridView_imageAdapter_PublishServer adapter = (PublishServerActivity.GridView_imageAdapter_PublishServer) PublishDragGrid
                                                    .this.getAdapter();
                                            adapter.exchange(startPosition,
                                                    dropPosition);
                                        }

                                        // The drop cell becomes the new start, so a further move
                                        // is counted from there.
                                        startPosition = dropPosition;
                                        dragPosition = dropPosition;

                                        // Clears the flag so the next ACTION_MOVE may run OnMove
                                        // again.
                                        isMoving = false;
                                    }

                                }
                            });
                }

            }

        }

    }

    /**
     * 设置适配器flag
     */
    public void setFlag(String flag) {
        // Recognised values are "PublishSelfPlay", "PublishGoods", "PublishAuction" and
        // "PublishServer"; each selects the adapter type the grid's adapter is cast to.
        this.flag = flag;
    }

}
