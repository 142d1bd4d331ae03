/*
 * Binds hot-tag rows from TagItem objects: the tag name, its use count and a horizontal strip of
 * CommunityModle thumbnails. Each thumbnail is loaded from ApiConfig.thumbUrl300 plus its
 * attachment path. Views are found through GarviriaViewHolder lookups on the row layout that
 * itemLayoutRes names.
 */
package com.garviria.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.TagItem;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.World;

import java.util.List;

/**
 * 热门标签adapter
 */
public class HotListAdapter extends GarviriaAdapter {

	private List<TagItem> list;
	private Context context;
	public HotListAdapter(Context context, List<TagItem> list) {
		super(context);
		this.context = context;
		this.list = list;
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

	@Override
	public int itemLayoutRes() {
		return R.layout.hot_listview_item;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewGroup,GarviriaViewHolder garviriaViewHolder) {

		TextView tv_name = (TextView) garviriaViewHolder.findCachedView(view,R.id.name);
		TextView tv_person_count = (TextView) garviriaViewHolder.findCachedView(view,R.id.person_count);
		LinearLayout ll = (LinearLayout) garviriaViewHolder.findCachedView(view,R.id.ll_img);

		//给View添加数据实体                                      
		tv_name.setText(list.get(position).getTagname());
		tv_person_count.setText(list.get(position).getUses());
		// Four thumbnails fit the screen width once 50*World.dp/160 is removed. With width 1080
		// and dp 480 that is (1080 - 150) / 4 = 232 pixels, with integer division dropping the
		// half.
		int img_width = (World.width - (50*World.dp/160))/4;

		// One params object is shared by every thumbnail in the row, so all of them get the same
		// size and left margin (30 pixels at dp 480).
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(img_width, img_width);
		List<CommunityModle> hList = list.get(position).getHotlist();//获取热图
		if(hList!=null&&hList.size()>0){
			// Old thumbnails are removed before adding new ones, so a recycled row does not append
			// to the previous row's images.
			if(ll.getChildCount()>0){
				ll.removeAllViews();
			}
			for (CommunityModle mCommunityModle : hList) {
				ImageView iv = new ImageView(context);
				iv.setImageBitmap(null);
				// The background placeholder stays visible until the image loader fills the view.
				iv.setBackgroundResource(R.drawable.moren_icon);
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				World.scrollimageloader.displayImage(ApiConfig.thumbUrl300+mCommunityModle.getAttachment(), iv);
				lp.setMargins(10*World.dp/160, 0, 0, 0);
				iv.setLayoutParams(lp);
				ll.addView(iv);
			}
		}

		return view;
	}

}
