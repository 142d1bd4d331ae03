/*
 * Maps adapter positions to three kinds of row: data rows for positions below mData.size(), footer
 * rows after them, and a single empty row when mData is null or empty. getItemCount decides the
 * mode and stores it in mMode, which getItemViewType then reads, so the type of a position follows
 * the last count taken. Only data rows are bound and clickable; footers are markers that are
 * counted and never bound.
 */
package com.garviria.yfrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 带空布局和底部（加载更多）行的RecyclerView适配器。
 * With data, the rows are mData followed by one footer row per addFooter not yet removed; with no
 * data, a single empty row (mMode == MODE_EMPTY) and no footers. Subclasses make the data, empty
 * and footer holders and bind the data rows.
 */
public abstract class YfListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 有数据 */
    public static final int MODE_DATA = 1;
    /** 无数据，只有一行空布局 */
    public static final int MODE_EMPTY = 3;

    private static final int TYPE_DATA = 0;
    private static final int TYPE_EMPTY = 1;
    private static final int TYPE_FOOTER = 2;

    /** 列表数据，与构造或 setData 传入的是同一个列表 */
    public List<T> mData;
    /** 当前模式，MODE_DATA 或 MODE_EMPTY，每次计算行数时更新 */
    public int mMode = MODE_DATA;

    /**
     * Only the number of markers decides the rows; the markers themselves are used to find one to
     * remove.
     */
    private final List<Object> mFooters = new ArrayList<Object>();
    private YfListInterface.OnItemClickListener mOnItemClickListener;

    public YfListAdapter(List<T> data) {
        mData = data;
    }

    /**
     * 换成 data（不复制）并刷新
     */
    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    /**
     * 在数据之后加一行底部，footer 为其标记，removeFooter 用同一标记移除
     */
    public void addFooter(Object footer) {
        // The same marker may be added more than once, giving one row per add.
        mFooters.add(footer);
        notifyDataSetChanged();
    }

    /**
     * 移除一行标记为 footer 的底部，没有则不变
     */
    public void removeFooter(Object footer) {
        // List.remove compares by equals and removes only the first matching marker.
        if (mFooters.remove(footer)) {
            notifyDataSetChanged();
        }
    }

    public void setOnItemClickListener(YfListInterface.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        if (mData == null || mData.isEmpty()) {
            // With no data the footers are hidden, and the count is 1 whatever footers were added.
            mMode = MODE_EMPTY;
            return 1;
        }
        mMode = MODE_DATA;
        // Example: 3 data items and 1 footer give 4 rows, and position 3 is the footer.
        return mData.size() + mFooters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on mMode as last set by getItemCount, not on mData directly.
        if (mMode == MODE_EMPTY) {
            return TYPE_EMPTY;
        }
        return position < mData.size() ? TYPE_DATA : TYPE_FOOTER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case TYPE_EMPTY:
                return onCreateEmptyViewHolder(parent);
            case TYPE_FOOTER:
                return onCreateFooterViewHolder(parent);
            default:
                return onCreateDataViewHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Empty and footer rows get no binding and no click listener.
        if (getItemViewType(position) != TYPE_DATA) {
            return;
        }
        // Each bind sets a new listener that replaces the old one, so a recycled row never reports
        // its earlier item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time; NO_POSITION, for a row being removed, or a
                // position past the data, as after mData shrank, reports nothing.
                int adapterPosition = holder.getAdapterPosition();
                if (mOnItemClickListener != null && adapterPosition != RecyclerView.NO_POSITION
                        && adapterPosition < mData.size()) {
                    mOnItemClickListener.onItemClick(v, mData.get(adapterPosition));
                }
            }
        });
        onBindDataViewHolder(holder, position);
    }

    /**
     * 数据行
     */
    public abstract RecyclerView.ViewHolder onCreateDataViewHolder(ViewGroup parent);

    /**
     * 无数据时的空布局行
     */
    public abstract RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent);

    /**
     * 底部行，默认是居中的加载圈
     */
    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        FrameLayout footer = new FrameLayout(parent.getContext());
        // The row takes the full width so the spinner is centered across it.
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ProgressBar progressBar = new ProgressBar(parent.getContext(), null, android.R.attr.progressBarStyleSmall);
        footer.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
        return new RecyclerView.ViewHolder(footer) {
        };
    }

    /**
     * 绑定第 position 个数据（mData.get(position)）
     */
    public abstract void onBindDataViewHolder(RecyclerView.ViewHolder holder, int position);
}
