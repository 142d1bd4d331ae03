/*
 * Shows a grid of thumbnails, one per attachment path string in the list. Each is loaded from
 * ApiConfig.thumbUrl300 plus the path into a square cell sized so that three fit per row.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dordeno.garviria.R;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.World;

import java.util.List;

public class GridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List mList;

	public GridViewAdapter(Context context, List list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup) {
		GridImageHolder holder;
		if (view == null) {
			holder = new GridImageHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.publish_good_gridviewitem, null);
			holder.image = (ImageView) view.findViewById(R.id.iv_gridviewimage);
			// 每行三张图片的宽高
			int to_width = (World.width - (40 * World.dp / 160)) / 3;
			// With World.width 1080 and World.dp 480 the side is (1080 - 120) / 3 = 320 pixels. It
			// is applied only when a cell is first inflated; recycled cells keep the size they
			// already have.
			RelativeLayout.LayoutParams lp = null;
			lp = new RelativeLayout.LayoutParams(to_width, to_width);
			holder.image.setLayoutParams(lp);
			view.setTag(holder);
		} else {
			holder = (GridImageHolder) view.getTag();
		}
		if (mList != null && mList.size() > 0) {
			// Entries must be Strings; the cast fails for anything else.
			String attachment = (String) mList.get(position);
			World.scrollimageloader.displayImage(ApiConfig.thumbUrl300
					+ attachment, holder.image);
		}

		return view;
	}

	class GridImageHolder {
		ImageView image;
	}

}
