/*
 * Renders community leaderboard rows (daily, weekly and monthly likes, weekly and monthly hearts,
 * total sign-ins) from a list of HashMaps with String values. The type string given at
 * construction selects the label text and the map key that supplies the count. Each row shows
 * rank, avatar, level, name and group, plus an optional nested "today" map describing a thread the
 * row links to. Rows follow the holder pattern: views are looked up once per inflated row and
 * cached in the tag. Each bind resets visibility, images and click listeners so a reused row shows
 * the current item.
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

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.EveryDayDetal;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.LogUtils;

import java.util.HashMap;
import java.util.List;

/**
 * 社区本日被赞、本周被赞、本月走心、累计签到等排行榜适配器
 */
public class CommunityDayWeekMonthTopAdapter extends MyBaseAdapter {

	private Context mContext;
	/**
	 * The same list is handed to the superclass; getItem reads this reference.
	 */
	private List mList;
	private String mType;

	public CommunityDayWeekMonthTopAdapter(Context context, List list, String type) {
		super(context,list);
		this.mContext = context;
		this.mList = list;
		this.mType = type;
	}

	@Override
	public Object getItem(int i) {
		return mList.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View mGetView(final int position, View convertView, ViewGroup parent) {
		
		TopViewHolder viewHolder;
		// Only a fresh row is inflated and has its views looked up; a recycled row gets its holder
		// back from the tag.
		if(convertView == null) {
			viewHolder = new TopViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_community_zan_heart_top, null);
			viewHolder.firstLine = convertView.findViewById(R.id.first_line);
			viewHolder.number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.head = (SimpleDraweeView) convertView.findViewById(R.id.top_head);
			viewHolder.level = (TextView) convertView.findViewById(R.id.zm_level);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.group = (TextView) convertView.findViewById(R.id.tv_group);
			viewHolder.count = (TextView) convertView.findViewById(R.id.tv_top_count);
			viewHolder.type = (TextView) convertView.findViewById(R.id.tv_top_type);
			viewHolder.threadLayout = (LinearLayout) convertView.findViewById(R.id.ll_top_thread);
			viewHolder.threadThumb = (SimpleDraweeView) convertView.findViewById(R.id.thread_thumb);
			viewHolder.threadTitle = (TextView) convertView.findViewById(R.id.tv_thread_title);
			viewHolder.threadDateline = (TextView) convertView.findViewById(R.id.tv_thread_dateline);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (TopViewHolder) convertView.getTag();
		}
		
		if(convertView == null && convertView.getTag() == null) {
			viewHolder = new TopViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_community_zan_heart_top, null);
			viewHolder.firstLine = convertView.findViewById(R.id.first_line);
			viewHolder.number = (TextView) convertView.findViewById(R.id.tv_number);
			viewHolder.head = (SimpleDraweeView) convertView.findViewById(R.id.top_head);
			viewHolder.level = (TextView) convertView.findViewById(R.id.zm_level);
			viewHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
			viewHolder.group = (TextView) convertView.findViewById(R.id.tv_group);
			viewHolder.count = (TextView) convertView.findViewById(R.id.tv_top_count);
			viewHolder.type = (TextView) convertView.findViewById(R.id.tv_top_type);
			viewHolder.threadLayout = (LinearLayout) convertView.findViewById(R.id.ll_top_thread);
			viewHolder.threadThumb = (SimpleDraweeView) convertView.findViewById(R.id.thread_thumb);
			viewHolder.threadTitle = (TextView) convertView.findViewById(R.id.tv_thread_title);
			viewHolder.threadDateline = (TextView) convertView.findViewById(R.id.tv_thread_dateline);
			convertView.setTag(viewHolder);
		}
		
		if(mList != null && mList.size() > 0) {
			// The divider line appears only above the first row.
			if(position == 0) {
				viewHolder.firstLine.setVisibility(View.VISIBLE);
			}else{
				viewHolder.firstLine.setVisibility(View.GONE);
			}
			final HashMap item = (HashMap) mList.get(position);
			// Evaluated left to right, so the int sum comes first: position 9 shows "10", not
			// "91".
			viewHolder.number.setText(position + 1 + "");
			
			// The avatar value is a path appended to imageBaseUrl.
			Uri uri = Uri.parse(UserStatusManager.imageBaseUrl + (String) item.get("avatar"));
			viewHolder.head.setImageURI(uri);
			
			String levelText = (String) item.get("level");
			// An empty level or group hides its view, and a non-empty one makes it visible again,
			// so recycled rows do not keep the old state.
			if("".equals(levelText)) {
				viewHolder.level.setVisibility(View.GONE);
			}else{
				viewHolder.level.setVisibility(View.VISIBLE);
				viewHolder.level.setText(levelText);
			}
			
			viewHolder.name.setText((String) item.get("uname"));
			
			String groupTitle = (String) item.get("grouptitle");
			if("".equals(groupTitle)) {
				viewHolder.group.setVisibility(View.GONE);
			}else{
				viewHolder.group.setVisibility(View.VISIBLE);
				viewHolder.group.setText(groupTitle);
			}
			
			// An mType outside these six leaves the label and count untouched, so a reused row
			// keeps its previous values.
			if("zan_day_top".equals(mType)) {
				viewHolder.type.setText("本日被赞");
				viewHolder.count.setText((String) item.get("approves"));
				
			}else if(("zan_week_top".equals(mType))) {
				viewHolder.type.setText("本周被赞");
				viewHolder.count.setText((String) item.get("approves"));
				
			}else if("zan_month_top".equals(mType)) {
				viewHolder.type.setText("本月被赞");
				viewHolder.count.setText((String) item.get("approves"));
			}else if("heat_week_top".equals(mType)) {
				viewHolder.type.setText("本周走心");
				viewHolder.count.setText((String) item.get("hearts"));
			}else if("heat_month_top".equals(mType)) {
				viewHolder.type.setText("本月走心");
				viewHolder.count.setText((String) item.get("hearts"));
			}else if("signs_top".equals(mType)) {
				viewHolder.type.setText("累计签到");
				viewHolder.count.setText((String) item.get("signs"));
			}
			
			// Read once per bind and captured by the thread click listener below, so the listener
			// acts on this row's thread.
			final HashMap todayMap = (HashMap) item.get("today");
			// Without a "today" entry, this bind clears the thread thumbnail, title and date.
			if(todayMap != null && todayMap.size() > 0) {
				LogUtils.log("today", todayMap.toString());
				Uri uri1 = Uri.parse(UserStatusManager.imageBaseUrl + (String) todayMap.get("attachment"));
				viewHolder.threadThumb.setImageURI(uri1);
				viewHolder.threadTitle.setText((String) todayMap.get("message"));
				viewHolder.threadDateline.setText((String) todayMap.get("dateline"));
			}else{
				viewHolder.threadThumb.setImageURI((Uri) null);
				viewHolder.threadTitle.setText("");
				viewHolder.threadDateline.setText("");
			}
			
			// Listeners are replaced on every bind so the captured item matches the current
			// position.
			viewHolder.head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, PersonInfoOtherCenterActivity.class);
					intent.putExtra("uid", (String) item.get("uid"));
					mContext.startActivity(intent);
				}
			});
			
			viewHolder.threadLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 没有帖子数据时不跳转
					if(todayMap == null) {
						return;
					}
					// An empty but non-null today map gets past the null check. Its type is then
					// null, no branch matches, and the click does nothing.
					String type = (String) todayMap.get("type");
					String tid = (String) todayMap.get("tid");
					// Types "1" and "4" open NomalThreadContentActivity with thread_type, "2"
					// opens IdentifyThreadContentActivity, and "5" opens EveryDayDetal keyed by
					// articleid and articletitle instead of tid.
					if("1".equals(type)) {
						Intent intent = new Intent(mContext, NomalThreadContentActivity.class);
						intent.putExtra("thread_type", type);
						intent.putExtra("tid", tid);
						mContext.startActivity(intent);
					}else if("2".equals(type)) {
						Intent intent = new Intent(mContext, IdentifyThreadContentActivity.class);
						intent.putExtra("tid", tid);
						mContext.startActivity(intent);
					}else if("4".equals(type)) {
						Intent intent = new Intent(mContext, NomalThreadContentActivity.class);
						intent.putExtra("thread_type", type);
						intent.putExtra("tid", tid);
						mContext.startActivity(intent);
					}else if("5".equals(type)) {
						Intent intent=new Intent(mContext,EveryDayDetal.class);
						intent.putExtra("id", (String)todayMap.get("articleid"));
						intent.putExtra("title", (String)todayMap.get("articletitle"));
						mContext.startActivity(intent);
					}
				}
			});
		}
		
		return convertView;
	}
	
	class TopViewHolder {
		View firstLine;
		TextView number;
		SimpleDraweeView head;
		TextView level;
		TextView name;
		TextView group;
		TextView count;
		TextView type;
		LinearLayout threadLayout;
		SimpleDraweeView threadThumb;
		TextView threadTitle;
		TextView threadDateline;
	}

}
