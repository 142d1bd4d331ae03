/*
 * Declares the item-click callback that YfListAdapter calls for data rows only.
 */
package com.garviria.yfrecyclerview;

import android.view.View;

/**
 * YfListAdapter 的回调接口
 */
public interface YfListInterface {

    /**
     * 数据行点击：v 为该行的 itemView，data 为该行的数据（mData 中的元素）
     */
    interface OnItemClickListener {
        void onItemClick(View v, Object data);
    }
}
