/*
 * Binds a list of picture-folder maps to list rows, marking the one chosen row with a check image.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.ViewHolder;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

/**
 * Rows of the picture folder list of the picture pickers. Each row map holds "filename" (the
 * folder, or "所有图片"), "filecount" (e.g. "12张") and "imgpath" (the local file shown as its
 * thumbnail, may be null). The row of setSelectIndex carries the check mark.
 */
public class FolderAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged.
	 */
	private List<HashMap<String, String>> data;
	/**
	 * Starts at 0, so the first row carries the mark until setSelectIndex picks another.
	 */
	private int selectIndex = 0;

	public FolderAdapter(Context context, List<HashMap<String, String>> data) {
		this.context = context;
		this.data = data;
	}

	public void setSelectIndex(int selectIndex) {
		// Redraws only when the index actually changes; passing the current index does nothing.
		if (this.selectIndex != selectIndex) {
			this.selectIndex = selectIndex;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row comes from ViewHolder.get, which is handed the recycled convertView along with
		// the row layout.
		ViewHolder viewHolder = ViewHolder.get(convertView, context, R.layout.item_picture_folder);
		ImageView thumb = (ImageView) viewHolder.findView(R.id.iv_folder_thumb);
		TextView name = (TextView) viewHolder.findView(R.id.tv_folder_name);
		TextView count = (TextView) viewHolder.findView(R.id.tv_folder_count);
		ImageView selected = (ImageView) viewHolder.findView(R.id.iv_folder_selected);

		HashMap<String, String> folder = data.get(position);
		name.setText(folder.get("filename"));
		count.setText(folder.get("filecount"));
		// A recycled row must not keep the previous folder's picture while this one loads.
		thumb.setImageBitmap(null);
		World.scrollimageloader.displayImage(folder.get("imgpath"), thumb);
		// INVISIBLE rather than GONE keeps the mark's space, so names and counts line up whether
		// or not a row is chosen.
		selected.setVisibility(position == selectIndex ? View.VISIBLE : View.INVISIBLE);
		return viewHolder.getRootView();
	}
}
