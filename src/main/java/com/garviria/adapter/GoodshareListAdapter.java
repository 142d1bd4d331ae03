/*
 * Lists share entries in two layouts: position 0 uses goodshareitem_1 with a background image, and
 * every later position uses goodshareitem_2. getView inflates a view and tags it with the matching
 * holder when none is passed in, or reads the tag from a recycled view. It then fills date, views,
 * posts, title and image from the row map. getItemViewType and getViewTypeCount tell the list
 * there are two layouts, so a recycled view is only handed back for the type it was built for.
 * Tapping a row opens EveryDayDetal with that row's id and title.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.EveryDayDetal;
import com.garviria.utils.World;

import java.util.List;
import java.util.Map;

public class GoodshareListAdapter extends BaseAdapter {
	private List<Map<String, Object>> list;
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Current holders, reassigned for the matching type on every getView before use; they are kept
	 * as fields rather than locals.
	 */
	private GoodshareItem1Holder vHolder=null;
	private GoodshareItem2Holder vHolder1=null;
	public GoodshareListAdapter(List<Map<String, Object>> list,
								Context context) {
		super();
		this.list = list;
		this.context = context;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int arg0) {
		return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View conView, ViewGroup par) {
		// The type picks both the layout to inflate and the holder class the tag is cast to. The
		// list only passes in a recycled view of the same type, so the tag matches the cast.
		final int type = getItemViewType(position);
		if(conView==null){
			switch (type) {
				case 0:
					conView = inflater.inflate(R.layout.goodshareitem_1, null);
					vHolder = new GoodshareItem1Holder();
					vHolder.date = (TextView) conView.findViewById(R.id.goodshare_date);
					vHolder.views = (TextView) conView.findViewById(R.id.goodshare_liulan);
					vHolder.posts = (TextView) conView.findViewById(R.id.goodshare_pinglun);
					vHolder.title = (TextView) conView.findViewById(R.id.goodshare_title);
					vHolder.backImage = (ImageView) conView.findViewById(R.id.goodshare_backimg);
					conView.setTag(vHolder);
					break;
				case 1:
					conView = inflater.inflate(R.layout.goodshareitem_2, null);
					vHolder1 = new GoodshareItem2Holder();
					vHolder1.date = (TextView) conView.findViewById(R.id.goodshare_date1);
					vHolder1.views = (TextView) conView.findViewById(R.id.goodshare_liulan1);
					vHolder1.posts = (TextView) conView.findViewById(R.id.goodshare_pinglun1);
					vHolder1.title = (TextView) conView.findViewById(R.id.goodshare_title1);
					vHolder1.image = (ImageView) conView.findViewById(R.id.goodshare_img1);
					conView.setTag(vHolder1);
					break;
			}

		}else{

			switch (type) {
				case 0:
					vHolder = (GoodshareItem1Holder) conView.getTag();
					break;
				case 1:
					vHolder1 = (GoodshareItem2Holder) conView.getTag();
					break;
			}
		}
		switch (type) {
			case 0:
				// Date and week are joined with two spaces.
				vHolder.date.setText(list.get(position).get("date").toString()+"  "+list.get(position).get("week").toString());
				vHolder.views.setText(list.get(position).get("views").toString());
				vHolder.posts.setText(list.get(position).get("posts").toString());
				vHolder.title.setText(list.get(position).get("title").toString());
				// The placeholder is set first, so a recycled row whose image key is empty does
				// not keep the previous row's picture; a non-empty URL replaces it once loaded.
				vHolder.backImage.setImageResource(R.drawable.cang750);
				if(!TextUtils.isEmpty(list.get(position).get("image").toString())){
					World.scrollimageloader.displayImage(list.get(position).get("image").toString(),vHolder.backImage);
				}
				break;
			case 1:
				vHolder1.date.setText(list.get(position).get("date").toString()+"  "+list.get(position).get("week").toString());
				vHolder1.views.setText(list.get(position).get("views").toString());
				vHolder1.posts.setText(list.get(position).get("posts").toString());
				vHolder1.title.setText(list.get(position).get("title").toString());
				vHolder1.image.setImageResource(R.drawable.cang750);
				if(!TextUtils.isEmpty(list.get(position).get("image").toString())){
					World.scrollimageloader.displayImage(list.get(position).get("image").toString(),vHolder1.image);
				}
				break;
		}

		conView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, EveryDayDetal.class);
				// The id is passed under the key iscollect. Both values are cast to String, not
				// converted, so map entries of another type fail here.
				intent.putExtra("iscollect", (String) list.get(position).get("id"));
				intent.putExtra("title", (String) list.get(position).get("title"));//题目
				context.startActivity(intent);
			}
		});
		return conView;
	}
	class GoodshareItem1Holder{
		TextView title;
		TextView views;
		TextView posts;
		TextView date;
		ImageView backImage;
	}
	class GoodshareItem2Holder{
		TextView title;
		TextView views;
		TextView posts;
		TextView date;
		ImageView image;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the first row gets type 0: position 0 returns 0, and positions 1, 2, 3 and so on
		// return 1.
		int p = 0;
		switch (position) {
			case 0:
				p = 0;
				break;
			default:
				p = 1;
				break;
		}
		return p;
	}

	/**
	 * The count must cover every value getItemViewType returns, here 0 and 1.
	 */
	@Override
	public int getViewTypeCount() {
		// 这个方法的返回值，是指有几种布局样式，一般来说，默认都为1
		return 2;
	}
}
