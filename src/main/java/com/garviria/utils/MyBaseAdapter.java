/*
 * Base list adapter that shows one full-height placeholder row when its list is empty and hands
 * every row of a non-empty list to the subclass's mGetView. getCount and getView both check the
 * list size, so the placeholder is counted and drawn as a single row.
 */
package com.garviria.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dordeno.garviria.R;

import java.util.List;

public abstract class MyBaseAdapter extends BaseAdapter {
	private Context context;
	private List list;
	
	public MyBaseAdapter(Context context,List list){
		this.context=context;
		this.list=list;
	}
	
	@Override
	public abstract long getItemId(int position);

	@Override
	public int getCount() {
		// An empty list gives 1, not 0, so getView is still called once to draw the placeholder; a
		// list of 3 items gives 3.
		return list.size()==0?1:list.size();
	}

	@Override
	public abstract Object getItem(int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view=null;
		if(list.size()==0){
			view=LayoutInflater.from(context).inflate(R.layout.item_empty, null);
			// Sizing the placeholder to the parent's current height makes it fill the list; the
			// height is 0 if the parent has not been laid out yet.
			AbsListView.LayoutParams ParentParams=new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, parent.getHeight());
			view.setLayoutParams(ParentParams);
		}else{
			view=mGetView(position, convertView, parent);
		}
		return view;
	}
	
	/**
	 * Builds a real row; it is only reached when the list has items.
	 */
	public abstract View mGetView(int position, View convertView, ViewGroup parent);

}
