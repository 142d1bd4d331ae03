/*
 * Binds rows of user search results, each taking an avatar, name, level, a fans and threads line
 * and a strip of title icons from one HashMap. Every image path is prefixed with
 * ApiConfig.thumbUrl150 and loaded through World.scrollimageloader. The "title" entry is read as a
 * flat list of strings in title and grade pairs. After those pairs are added,
 * PublicMethodUtil.showHonors is given the same container and the whole row map. Tapping a row
 * opens PersonInfoOtherCenterActivity for that row's uid.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.SearchActivity;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class SearchFriendListViewAdapter extends BaseAdapter {
	private static final String TAG = "SearchListViewAdapter";
	private Context context;
	/**
	 * Reassigned for every title pair while a row is bound; each holds only the most recently
	 * inflated icon.
	 */
	private ImageView iv_item_title_image;
	private ImageView iv_item_grade_image;

	private List<HashMap<String, Object>> list;
	/**
	 * Overwritten by every getView call with the current row's "title" list.
	 */
	private List<String> titleList;
	private SearchActivity searchActivity;

	class SearchFriendViewHolder {
		ImageView avatarView;
		TextView nameView;
		TextView levelView;
		TextView fansThreadsView;
		LinearLayout titleContainer;
	}

	public SearchFriendListViewAdapter(Context context,
			List<HashMap<String, Object>> list, SearchActivity searchActivity) {
		this.context = context;
		this.list = list;
		this.searchActivity = searchActivity;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		SearchFriendViewHolder holder;
		if (convertView == null) {
			holder = new SearchFriendViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_search_friend, null);
			// 头像
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.iv_avatar);
			// 粉丝＋帖子
			holder.fansThreadsView = (TextView) convertView
					.findViewById(R.id.tv_fans_threads);
			// 头衔
			holder.titleContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_title_container);
			holder.levelView = (TextView) convertView
					.findViewById(R.id.tv_level);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.tv_uname);
			convertView.setTag(holder);
		} else {
			holder = (SearchFriendViewHolder) convertView.getTag();
		}
		// Empty or null data leaves the reused row showing whatever it was last bound to.
		if (list != null && list.size() > 0) {
			String avatar = (String) list.get(position).get("avatar");
			World.scrollimageloader.loadImage(ApiConfig.thumbUrl150 + avatar,
					holder.avatarView);
			holder.nameView.setText(list.get(position).get("uname").toString());
			holder.levelView.setText(list.get(position).get("level").toString());
			String threads = (String) list.get(position).get("threads");
			String fansnum = (String) list.get(position).get("fans_num");
			// With fans_num "12" and threads "5" this shows "粉丝 12  |  帖子5".
			holder.fansThreadsView.setText("粉丝 " + fansnum + "  |  帖子" + threads);
			titleList = (List<String>) list.get(position).get("title");
			HashMap<String, Object> user = list.get(position);
			if ((null != titleList) && (titleList.size() > 0)) {
				// Cleared before refilling so a reused row drops the previous user's title icons.
				holder.titleContainer.removeAllViews();
				// Entries come in pairs, title at the even index and grade at the next odd one.
				// With 5 entries count is 2, indices 0 to 3 are used and index 4 is left out.
				int count = titleList.size() / 2;
				for (int i = 0; i < count; i++) {
					FrameLayout titlecontainer = (FrameLayout) LayoutInflater
							.from(context).inflate(R.layout.item_title_image,
									null);
					// 实例化控件
					iv_item_title_image = (ImageView) titlecontainer
							.findViewById(R.id.iv_item_title_image);
					iv_item_grade_image = (ImageView) titlecontainer
							.findViewById(R.id.iv_item_grade_image);
					String titleImageUrl = titleList.get(2 * i);
					String gradeImageUrl = titleList.get(2 * i + 1);
					// 添加图片
					World.scrollimageloader.loadImage(ApiConfig.thumbUrl150
							+ titleImageUrl, iv_item_title_image);
					World.scrollimageloader.loadImage(ApiConfig.thumbUrl150
							+ gradeImageUrl, iv_item_grade_image);
					holder.titleContainer.addView(titlecontainer);

				}
			}
			// Both size arguments are World.dp * 20 / 160; for example, a dp of 320 gives 40.
			PublicMethodUtil.getInstance().showHonors(context,
					holder.titleContainer, user, World.dp * 20 / 160,
					World.dp * 20 / 160, false);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							PersonInfoOtherCenterActivity.class);
					// The uid is read when the row is tapped, from whatever the list holds at that
					// position at that moment.
					String mid = list.get(position).get("uid").toString();
					intent.putExtra("uid", mid);
					// NEW_TASK is needed when the context passed in is not an Activity, since
					// starting an activity from such a context requires this flag.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
}
