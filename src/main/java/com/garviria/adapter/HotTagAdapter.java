/*
 * Shows a list of tag names and, when a row is tapped, returns that row's TagItem to the hosting
 * activity as an OK result and closes the activity. With searchTag at 0, which the two-argument
 * constructor leaves in place, the first three rows show the hot marker. Any other searchTag hides
 * the marker on every row. Rows reuse inflated views through a holder stored in the view's tag.
 * The context is cast to Activity on click, so it must be one.
 */
package com.garviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.garviria.modle.TagItem;
import com.garviria.utils.World;

import java.io.Serializable;
import java.util.List;

public class HotTagAdapter extends BaseAdapter {
	private List<TagItem> list;
	private Context context;
	/**
	 * 0 selects hot-list mode, where the top three rows get the hot marker; any other value hides
	 * it everywhere.
	 */
	private int searchTag=0;
	/**
	 * One Intent shared by every row; each click overwrites its "tagItem" extra before it is
	 * passed to setResult.
	 */
	private Intent intent = new Intent();

	public HotTagAdapter(Context context, List<TagItem> tagList) {
		this.context = context;
		this.list = tagList;
	}

	public HotTagAdapter(Context context, List<TagItem> tagList, int searchTag) {
		this.context = context;
		this.list = tagList;
		this.searchTag = searchTag;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class HotTagViewHolder {
		TextView tagName;
		TextView hotImg;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		HotTagViewHolder vHolder = null;
		// Inflate and look up child views only when there is no recycled view to reuse.
		if (null == convertView) {
			convertView = LayoutInflater.from(context).inflate(R.layout.hot_tag_listview_item, null);
			vHolder = new HotTagViewHolder();
			vHolder.tagName = (TextView) convertView.findViewById(R.id.tag_name);
			vHolder.hotImg = (TextView) convertView.findViewById(R.id.hot_img);
			convertView.setTag(vHolder);
		} else {
			vHolder = (HotTagViewHolder) convertView.getTag();
		}
		if (null != list && list.size() > 0) {
			vHolder.tagName.setText(list.get(position).getTagname());
			// 判断是否为热门标签
			if (searchTag == 0) {
				// Positions 0, 1 and 2 show the marker; position 3 and later hide it.
				if (position > 2) {
					vHolder.hotImg.setVisibility(View.GONE);
				} else {
					vHolder.hotImg.setVisibility(View.VISIBLE);
				}
			} else {
				vHolder.hotImg.setVisibility(View.GONE);
			}
			// The listener is set again on every bind so it captures this row's position rather
			// than the recycled view's old one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//百度统计
					e.a(context, "edit_tag", "编辑页添加话题");
					// The cast requires TagItem to be Serializable; otherwise the click throws
					// ClassCastException.
					intent.putExtra("tagItem", (Serializable) list.get(position));
					((Activity) context).setResult(Activity.RESULT_OK, intent);
					// The keyboard is hidden before finish() while the activity is still alive.
					World.getInstance().hideSoftKeyboard((Activity) context);
					((Activity) context).finish();
				}
			});
		}
		return convertView;
	}
}
