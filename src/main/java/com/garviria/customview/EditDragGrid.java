/*
 * Turns a long press on a cell into a drag when the grid is in EditGoods mode.
 * onInterceptTouchEvent records each down point and re-arms the long-press listener. That listener
 * snapshots the cell, shows the copy in a floating window and hides the original. Each ACTION_MOVE
 * in onTouchEvent moves the window and, through OnMove, animates the cells between the start and
 * the cell under the finger. The drop cell's animation end asks the adapter to exchange the two
 * positions. On UP or CANCEL the window is removed and the adapter shows every cell again.
 */
package com.garviria.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.TypedValue;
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
import com.garviria.activity.market.EditGoodsActivity;

/**
 * 编辑页的图片网格，PublishDragGrid 的编辑版：长按拖动图片调整顺序。
 * A bitmap copy of the long-pressed cell follows the finger in its own window, and the cells in
 * between slide over. Dragging works only for the flag "EditGoods", whose adapter
 * (EditGoodsActivity.GridView_imageAdapter_EditGoods) does the exchange; with any other flag this
 * is a plain grid that grows to its content.
 */
public class EditDragGrid extends GridView {
    /**
     * Identity of the animation whose end triggers the exchange, compared through its toString
     * text.
     */
    private String LastAnimationID;
    public int downX;
    public int downY;
    /**
     * windowX and windowY hold the down point in the grid's own coordinates; the long press uses
     * them to find where inside the cell the finger landed.
     */
    public int windowX;
    public int windowY;  // 触摸在窗口的坐标
    public int dragPosition;    //正在拖拽的position
    private int dropPosition;    //停止拖拽的position
    /**
     * The cell being shifted in the current OnMove loop step.
     */
    private int holdPosition;
    /**
     * Adapter position of the dragged item at the start of each move; it is updated after every
     * exchange, so later moves in one drag start from there.
     */
    private int startPosition;
    private int nColumns;    //列数
    private int itemWidth;
    private int itemHeight;
    /**
     * Set when a shift animation starts and cleared when the drop cell's animation ends, so moves
     * never overlap.
     */
    private boolean isMoving = false;
    private View dragImageView = null;  //拖动item的影像
    private WindowManager windowManager = null;   //windows窗口控制类
    private WindowManager.LayoutParams windowParams = null;  //用于控制拖动item

    /**
     * The floating copy is drawn 1.2 times the cell bitmap's size; e.g. a 200x200 cell floats at
     * 240x240.
     */
    private double dragScale = 1.2; //拖动item比例

    private Vibrator mVibrator;  //震动器
    private int mHorizontalSpacing = 10; //列间距
    /**
     * Used as raw pixels: init scales only the horizontal spacing to dp.
     */
    private int mVerticalSpacing = 10;       //行间距
    /**
     * win_view_x and win_view_y hold the finger's offset inside the pressed cell. They are
     * subtracted from raw coordinates so the copy stays under the finger at the same spot.
     */
    private int win_view_x;
    private int win_view_y;
    /**
     * Empty by default, which leaves dragging off until setFlag("EditGoods").
     */
    private String flag = "";  // 判断调用拖拽的是哪一个界面

    public EditDragGrid(Context context) {
        super(context);
        init(context);
    }

    public EditDragGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditDragGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * 初始化
     */
    private void init(Context context) {
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Converts the 10dp horizontal spacing to pixels once; e.g. density 3 gives 30.
        mHorizontalSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                mHorizontalSpacing, context.getResources().getDisplayMetrics());
    }

    /**
     * 触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the down event is inspected. Returning super's answer leaves normal item clicks and
        // scrolling intact.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = (int) ev.getX();
            downY = (int) ev.getY();
            windowX = (int) ev.getX();
            windowY = (int) ev.getY();
            if (isEditGoods()) {
                // Re-registered on every down so the long press reads this touch's coordinates.
                setOnItemLongClick(ev);
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * 触摸移动事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Drag handling runs only while a floating image exists.
        if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
            // Grid-relative x and y feed pointToPosition in OnMove, while raw screen coordinates
            // position the floating window.
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    onDrag((int) ev.getRawX(), (int) ev.getRawY());
                    // Skipped while the shift animations run.
                    if (!isMoving) {
                        OnMove(x, y);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // The window is removed, then the hidden cell is shown again, and finally
                    // parents may intercept again, which restores normal scrolling.
                    stopDrag();
                    onDrop();
                    requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isEditGoods() {
        // Both the flag and the adapter type must match, because the drag code casts the adapter
        // to that type.
        return "EditGoods".equals(flag) && getAdapter() instanceof EditGoodsActivity.GridView_imageAdapter_EditGoods;
    }

    private EditGoodsActivity.GridView_imageAdapter_EditGoods editGoodsAdapter() {
        return (EditGoodsActivity.GridView_imageAdapter_EditGoods) getAdapter();
    }

    /**
     * 拖拽item：影像跟随手指，保持按下时手指在格子内的位置
     */
    private void onDrag(int rawx, int rawy) {
        // The copy becomes translucent from the first move on, since startDrag leaves alpha at its
        // default.
        windowParams.alpha = 0.6f;
        // Subtracting the in-cell offset keeps the finger at the same point of the copy; e.g.
        // pressing 30px from the cell's left at raw x 400 puts the window at x 370.
        windowParams.x = rawx - win_view_x;
        windowParams.y = rawy - win_view_y;
        windowManager.updateViewLayout(dragImageView, windowParams);
    }

    /**
     * 放下item：重新显示所有格子
     */
    private void onDrop() {
        EditGoodsActivity.GridView_imageAdapter_EditGoods adapter = editGoodsAdapter();
        // Showing the drop item again and redrawing undoes the hidden cell from the long press.
        adapter.setShowDropItem(true);
        adapter.notifyDataSetChanged();
    }

    /**
     * 长按gridview开始拖拽
     */
    private void setOnItemLongClick(final MotionEvent motionEvent) {
        this.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Both positions start at the pressed cell; OnMove measures every shift from
                // startPosition.
                startPosition = position;
                dragPosition = position;
                // getChildAt takes an index among the visible children.
                ViewGroup layout = (ViewGroup) getChildAt(dragPosition - getFirstVisiblePosition());
                ImageView iv_gridviewimage = (ImageView) layout.findViewById(R.id.iv_gridviewimage);
                iv_gridviewimage.setSelected(true);
                iv_gridviewimage.setEnabled(false);

                itemHeight = layout.getHeight();
                itemWidth = layout.getWidth();
                nColumns = getNumColumns();

                // The down point in grid coordinates minus the cell's left and top gives where
                // inside the cell the finger is.
                win_view_x = windowX - layout.getLeft();
                win_view_y = windowY - layout.getTop();

                // The cache is rebuilt from the cell's current look.
                layout.destroyDrawingCache();
                layout.setDrawingCacheEnabled(true);
                Bitmap bm = Bitmap.createBitmap(layout.getDrawingCache());    //将点下的view转换成bitmap
                //震动反馈
                mVibrator.vibrate(50);

                // The listener's arguments carry no touch coordinates, so the raw point comes from
                // the down event captured when this listener was registered.
                startDrag(bm, (int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                // Makes the adapter keep the drop item hidden on redraws until onDrop.
                editGoodsAdapter().setShowDropItem(false);
                // The original cell is hidden so only the floating copy shows.
                layout.setVisibility(View.INVISIBLE);

                isMoving = false;
                // Stops parents such as a scrolling container from taking the following moves, so
                // they reach onTouchEvent.
                requestDisallowInterceptTouchEvent(true);
                // Consumes the long press, so no item click follows.
                return true;
            }
        });
    }

    /**
     * 准备拖动，初始化拖动项的图像
     */
    private void startDrag(Bitmap bm, int x, int y) {
        // Removes any copy left from an earlier drag, so only one floating window exists at a
        // time.
        stopDrag();

        windowParams = new WindowManager.LayoutParams();
        windowParams.gravity = Gravity.TOP | Gravity.LEFT;
        windowParams.x = x - win_view_x;
        windowParams.y = y - win_view_y;
        windowParams.width = (int) (dragScale * bm.getWidth());
        windowParams.height = (int) (dragScale * bm.getHeight());
        // NOT_TOUCHABLE lets the grid below keep receiving the move events.
        windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        windowParams.format = PixelFormat.TRANSLUCENT;
        // Zero means no window animation, so the copy appears at once and follows the finger
        // without delay.
        windowParams.windowAnimations = 0;

        ImageView iv = new ImageView(getContext());
        iv.setImageBitmap(bm);
        windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(iv, windowParams);
        dragImageView = iv;
    }

    private void stopDrag() {
        if (dragImageView != null) {
            // Removing and nulling together keep onTouchEvent's dragImageView check in step with
            // the window.
            windowManager.removeView(dragImageView);
            dragImageView = null;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A huge AT_MOST bound makes the grid measure every row, so it can sit in a scrolling parent.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        // Shifting by 2 keeps the size within the 30 bits a MeasureSpec holds for it; the top 2
        // bits carry the mode.
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

    /**
     * 创建相对自身平移的动画
     */
    private Animation getMoveAnimation(float toXValue, float toYValue) {
        // Values are multiples of the cell's own size; fillAfter holds the cells in place until
        // the adapter exchange redraws them.
        TranslateAnimation mTranslateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, toXValue,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, toYValue);
        mTranslateAnimation.setFillAfter(true);
        // Each shift lasts 300 ms, and isMoving blocks new shifts for about that long.
        mTranslateAnimation.setDuration(300);
        return mTranslateAnimation;
    }

    /**
     * 通过触摸移动范围来确定移动item的position，其间的格子各移一格
     */
    private void OnMove(int x, int y) {
        // Maps the finger to the cell under it; points in the gaps between cells give
        // INVALID_POSITION and are ignored.
        int newPosition = pointToPosition(x, y);
        if (newPosition == AdapterView.INVALID_POSITION || newPosition == dragPosition) {
            return;
        }
        dropPosition = newPosition;
        // Offsets are counted from where the drag began.
        dragPosition = startPosition;
        // E.g. 3 columns, drag from 1 to 4: moveItemTotal is 3 and cells 2, 3, 4 shift back one
        // slot. Cell 3 starts a row (3 % 3 == 0), so it moves to the last column of the row above;
        // cells 2 and 4 move one step left.
        int moveItemTotal = dropPosition - dragPosition;
        if (moveItemTotal == 0) {
            return;
        }
        int offsetNum = Math.abs(moveItemTotal);

        // Keeps the dragged item's cell invisible while the others slide over it.
        getChildAt(dragPosition - getFirstVisiblePosition()).setVisibility(View.INVISIBLE);

        // One cell step in cell units: spacing/size + 1.
        float xValueLength = (float) mHorizontalSpacing / (float) itemWidth + 1;
        // Same for rows with the vertical spacing; e.g. 10px spacing and a 200px-high cell give
        // 1.05.
        float yValueLength = (float) mVerticalSpacing / (float) itemHeight + 1;

        for (int i = 0; i < offsetNum; i++) {
            float xValue;
            float yValue;
            if (moveItemTotal > 0) {
                // Moving forward, each cell after the dragged one steps back one slot; a cell at
                // a row start wraps to the end of the row above.
                holdPosition = dragPosition + i + 1;
                if (holdPosition % nColumns == 0) {
                    xValue = (nColumns - 1) * xValueLength;
                    yValue = -yValueLength;
                } else {
                    xValue = -xValueLength;
                    yValue = 0.0f;
                }
            } else {
                // Moving backward, each cell steps forward; a cell at a row end wraps to the start
                // of the row below.
                holdPosition = dragPosition - i - 1;
                // (holdPosition + 1) % nColumns == 0 marks the last column; e.g. with 3 columns,
                // position 2 moves to column 0 of the next row.
                if ((holdPosition + 1) % nColumns == 0) {
                    xValue = -(nColumns - 1) * xValueLength;
                    yValue = yValueLength;
                } else {
                    xValue = xValueLength;
                    yValue = 0.0f;
                }
            }

            View moveView = getChildAt(holdPosition - getFirstVisiblePosition());
            Animation moveAnimation = getMoveAnimation(xValue, yValue);
            if (holdPosition == dropPosition) {
                // Only the drop cell's animation ends the move, so the exchange runs once.
                LastAnimationID = moveAnimation.toString();
            }
            moveAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    isMoving = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (animation.toString().equalsIgnoreCase(LastAnimationID)) {
                        // The adapter swaps the data at startPosition and dropPosition; this grid
                        // only animates the cells.
                        editGoodsAdapter().exchange(startPosition, dropPosition);
                        // The dropped slot is the new start for later moves in the same drag.
                        startPosition = dropPosition;
                        dragPosition = dropPosition;
                        // isMoving is cleared here, not on every cell's end, so OnMove runs again
                        // only after the whole shift is done.
                        isMoving = false;
                    }
                }
            });
            moveView.startAnimation(moveAnimation);
        }
    }

    /**
     * 设置适配器flag：编辑商品为 "EditGoods"
     */
    public void setFlag(String flag) {
        // Call before the first touch, because isEditGoods reads the flag on every down event.
        this.flag = flag;
    }
}
