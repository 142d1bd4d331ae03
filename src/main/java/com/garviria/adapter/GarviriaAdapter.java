package com.garviria.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 容器对象视图的缓存
 */
public abstract class GarviriaAdapter extends BaseAdapter {

    /**
     * 默认为可复用状态,当取值为false时,则不复用view
     */

    protected boolean isMultiplex = true;

    Context context;

    protected GarviriaAdapter(Context context) {
        this.context = context;
    }


    public void setMultiplex(boolean multiplex) {
        isMultiplex = multiplex;
    }

    /**
     * view 复用
     *
     * @param position    The position of the item within the adapter's data set of the item whose view
     *                    we want.
     * @param convertView The old view to reuse, if possible. Note: You should check that this view
     *                    is non-null and of an appropriate type before using. If it is not possible to convert
     *                    this view to display the correct data, this method can create a new view.
     * @param parent      The parent that this view will eventually be attached to
     * @return 辅助{@link View}将调用
     * @link #itemLayoutRes()
     * @link #getView(int, View, ViewGroup, GarviriaViewHolder)
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // With reuse on, the holder travels in the view's tag. With reuse off, every call inflates
        // a fresh view and holder and leaves the tag unset.
        GarviriaViewHolder vh;
        if (isMultiplex) {
            if (convertView == null) {
                vh = new GarviriaViewHolder();
                convertView = LayoutInflater.from(context).inflate(itemLayoutRes(), null);
                convertView.setTag(vh);
            } else {
                vh = (GarviriaViewHolder) convertView.getTag();
            }
        } else {
            vh = new GarviriaViewHolder();
            convertView = LayoutInflater.from(context).inflate(itemLayoutRes(), null);
        }
        return getView(position, convertView, parent, vh);
    }

    /**
     * Subclasses bind data here. convertView is never null, and vh belongs to that exact view.
     */
    public abstract View getView(final int position, final View convertView, ViewGroup parent, GarviriaViewHolder vh);

    public abstract int itemLayoutRes();

    public class GarviriaViewHolder {
        public SparseArray<View> views = new SparseArray<>();

        /**
         * Looks up a child once per holder and keeps it by id. The cast is unchecked, so T must
         * match the real view type or the assignment at the caller fails. A null lookup is stored
         * too, so it is repeated on the next call.
         */
        public <T extends View> T findCachedView(View convertView, int id) {
            View view = views.get(id);
            if (view == null) {
                view = convertView.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }
    }
}
