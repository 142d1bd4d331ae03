/*
 * Caches child-view lookups for one inflated item layout and ties the holder to its root through
 * the view tag, so a recycled row returns its existing holder.
 */
package com.garviria.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;

public class ViewHolder {

	private View root;
    private final SparseArray<View> views;

    private ViewHolder(Context context, int layoutId){
        this.views = new SparseArray<View>();
        this.root = LayoutInflater.from(context).inflate(layoutId, null, false); 
        this.root.setTag(this);
    }

    /**
     * A non-null convertView must be a root made here, because its tag is cast back to ViewHolder.
     */
    public static ViewHolder get(View convertView, Context context, int layoutId){
        if(convertView==null){
            return new ViewHolder(context, layoutId);
        }else{
            return (ViewHolder)convertView.getTag();
        }
    }

    /**
     * 通过viewId获取控件
     * @param id view资源id
     * @return 对应的view
     */
    @SuppressWarnings("unchecked")
	public <T extends View> T findView(int id){
        View view = views.get(id);
        // The first lookup of an id searches the tree and stores the result; an id that isn't
        // found is stored as null and searched again on the next call.
        if(view==null){
            view =root.findViewById(id);
            views.put(id, view);
        }
        return (T)view;
    }
	
	public View getRootView() {
		return root;
	}
}
