/*
 * Fills each row of the daily-study article list, where every item is a HashMap of string fields
 * plus an "alltaginfo" list of tag maps. mGetView reuses rows through a ViewHolder and sets the
 * image, text, views and date. It rebuilds the row's tag chips from scratch on each bind. Tapping
 * a chip or the row logs a StatService event, then opens the tag list or the article detail.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.EveryDayDetal;
import com.garviria.activity.TagEveryDayListActivity;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class AllEveryDayStudyAdapter extends MyBaseAdapter{
	
	private Context mContext;
	private List mList;
	private LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

	public AllEveryDayStudyAdapter(Context mContext, List list) {
		super(mContext, list);
		this.mContext = mContext;
		this.mList = list;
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
	public View mGetView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only for a newly inflated row. A recycled row gives back its
		// holder from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_everyday_study_item,null);
			holder.lineSpace = convertView.findViewById(R.id.line_space);
			holder.llTwo = (LinearLayout) convertView.findViewById(R.id.ll_two);
			holder.studyImage  = (SimpleDraweeView)convertView.findViewById(R.id.iv_study2);
			holder.detailText = (TextView)convertView.findViewById(R.id.tv_detail2);
			holder.llTagContainer = (LinearLayout)convertView.findViewById(R.id.ll_tag2);
			holder.viewsText  = (TextView)convertView.findViewById(R.id.tv_views2);
			holder.dateText  = (TextView)convertView.findViewById(R.id.tv_date2);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(convertView==null && convertView.getTag()==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.all_everyday_study_item,null);
			holder.lineSpace = convertView.findViewById(R.id.line_space);
			holder.llTwo = (LinearLayout) convertView.findViewById(R.id.ll_two);
			holder.studyImage  = (SimpleDraweeView)convertView.findViewById(R.id.iv_study2);
			holder.detailText = (TextView)convertView.findViewById(R.id.tv_detail2);
			holder.llTagContainer = (LinearLayout)convertView.findViewById(R.id.ll_tag2);
			holder.viewsText  = (TextView)convertView.findViewById(R.id.tv_views2);
			holder.dateText  = (TextView)convertView.findViewById(R.id.tv_date2);
			convertView.setTag(holder);
		}
		if(mList!=null&&mList.size()>0){
			// Only the first row shows the spacer line above it.
			if (position == 0) {
				holder.lineSpace.setVisibility(View.VISIBLE);
			}else {
				holder.lineSpace.setVisibility(View.GONE);
			}
			// Required keys are "alltaginfo" (a list), "attachment", "dateline", "message",
			// "views" and "articleid", all strings except the tag list.
			final HashMap<String, Object> map = (HashMap<String, Object>) mList.get(position);
			final List tagList = (List)map.get("alltaginfo");
			// The attachment path is appended to the 640-wide thumbnail base URL.
			Uri uri= Uri.parse(UserStatusManager.thumbUrl640x0+(String) map.get("attachment"));
			String dateline= (String) map.get("dateline");
			holder.studyImage.setImageURI(uri);
			holder.detailText.setText((String)map.get("message"));
			holder.viewsText.setText((String)map.get("views"));
			// Keeps characters 5 to 9 of dateline, so a value in yyyy-MM-dd form shows as MM-dd.
			// The value must be at least 10 characters long.
			holder.dateText.setText(dateline.substring(5, 10));
			// A recycled row still holds the previous item's chips, so they are removed before new
			// ones are added.
			if(holder.llTagContainer.getChildCount()>0)
				holder.llTagContainer.removeAllViews();
			for(int i=0;i<tagList.size();i++)
			{
				final HashMap<String, Object> tagMap = (HashMap<String, Object>) tagList.get(i);
				View layout = LayoutInflater.from(mContext).inflate(R.layout.listview_tags, null);
				LinearLayout mLlTage = (LinearLayout) layout.findViewById(R.id.ll_tag_bg);
				TextView mTvTageText = (TextView) layout.findViewById(R.id.tag_name);
				mLlTage.setBackgroundResource(R.drawable.rectange_cicle_themeline);
				mTvTageText.setTextColor(mContext.getResources().getColor(R.color.themecolor));
				mTvTageText.setText((String)tagMap.get("tagname"));
				// The one mParams object is shared by every chip in every row. Each chip gets a
				// 20-pixel right margin.
				mParams.setMargins(0, 0,20, 0);
				layout.setLayoutParams(mParams);
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						StatService.onEvent(mContext, "everyday_study_tag", "知识干货点击话题");
						Intent intent = new Intent(mContext,TagEveryDayListActivity.class);
						intent.putExtra("tagid", (String)tagMap.get("tagid"));
						intent.putExtra("tagname", (String)tagMap.get("tagname"));
						mContext.startActivity(intent);
					}
				});
				holder.llTagContainer.addView(layout);
			}

			// The row tap passes the article id and message as the detail screen's id and title.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatService.onEvent(mContext, "everyday_study_article", "知识干货点击进文章");
					Intent intent = new Intent(mContext,EveryDayDetal.class);
					intent.putExtra("id", (String)map.get("articleid"));
					intent.putExtra("title", (String)map.get("message"));
					mContext.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	class ViewHolder{
		View lineSpace;
		LinearLayout llTwo;
		SimpleDraweeView studyImage;
		TextView  detailText;
		TextView viewsText;
		TextView dateText;
		LinearLayout llTagContainer;
	}

}
