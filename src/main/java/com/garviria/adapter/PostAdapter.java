/*
 * Binds the reply rows under a thread. Each row shows the name, an optional level, title icons
 * sized to the space left on the line, honor icons, the message with an optional "reply to"
 * prefix, the time and the avatar. It also shows up to three nested lists of reward records. The
 * permission map is taken from the "postPerm" entry of the shared data map at construction. Each
 * "more" click uses it to build the operation choices passed to ThreadActions. Tapping the message
 * or the row goes through the login check and the "isGag" check before calling
 * NomalThreadContentActivity.instance.onItemClick.
 */
package com.garviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.Listview;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.TitleUtils;
import com.garviria.utils.ViewMeasurer;
import com.garviria.utils.ThreadActions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PostAdapter extends GarviriaAdapter {
	private Context context;
	private List<HashMap<String, Object>> list;
	/**
	 * Passed whole to the operation sheet, and also the source of the "postPerm" permissions read
	 * in the constructor.
	 */
	private Map<String, Object> mAdapterDataMap;
	/**
	 * A field rather than a local, so it is reset to 0 at the start of every bind before the level
	 * width is added.
	 */
	private int view_width = 0;
	/**
	 * Shared by all rows and rebuilt on each "more" click, so it only holds the choices for the
	 * most recent click.
	 */
	private List<String> functionList = new ArrayList<String>();
	private Map<String, String> mPostManageMap;// 回复管理权限
	public PostAdapter(Context context, List<HashMap<String, Object>> list,Map<String, Object> mAdapterDataMap) {
		super(context);
		this.context = context;
		this.list = list;
		this.mAdapterDataMap = mAdapterDataMap;
		mPostManageMap = (Map<String, String>) mAdapterDataMap.get("postPerm");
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
		return R.layout.tiezi_detail_comment_item;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent, GarviriaViewHolder viewHolder) {
		TextView post_name = (TextView) viewHolder.findCachedView(convertView, R.id.post_name);// 用户名
		TextView post_message = (TextView) viewHolder.findCachedView(convertView, R.id.post_message);// 回复内容
		TextView post_dateline = (TextView) viewHolder.findCachedView(convertView, R.id.post_dateline);// 回复时间
		ImageView post_avatar = (ImageView) viewHolder.findCachedView(convertView, R.id.post_avatar);// 头像

		TextView zm_level = (TextView) viewHolder.findCachedView(convertView, R.id.zm_level);// 作者等级
		LinearLayout ll_level = (LinearLayout) viewHolder.findCachedView(convertView, R.id.ll_level);// 称号
		LinearLayout ll_honor_icon = (LinearLayout) viewHolder.findCachedView(convertView, R.id.ll_honor_icon);// 荣誉勋章
		LinearLayout ll_more = (LinearLayout) viewHolder.findCachedView(convertView, R.id.ll_more);// 更多回复管理
		//打赏显示
		Listview list_dibs = (Listview) viewHolder.findCachedView(convertView, R.id.listview_dibs);
		Listview list_gold = (Listview) viewHolder.findCachedView(convertView, R.id.listview_gold);
		Listview list_card = (Listview) viewHolder.findCachedView(convertView, R.id.listview_cards);

		if (list != null && list.size() > 0) {
			final HashMap<String, Object> map = list.get(position);
			post_name.setText(map.get("uname").toString());
			final String author = map.get("author").toString().trim();// 被回复人
			view_width = 0;
			if (map.get("level") != null) {
				zm_level.setVisibility(View.VISIBLE);
				zm_level.setText(map.get("level").toString());
				// Adds the measured level width plus 5 as spacing.
				view_width += ViewMeasurer.getInstance().measure(zm_level).getWidth() + 5;
			} else {
				zm_level.setVisibility(View.GONE);
			}
			// 设置称号，宽度不超过一行剩余空间
			List<String> achieveList = (List<String>) map.get("achieve_list");
			// For example, a World.width of 1080 and a World.dp of 480 give 1080 - 228 = 852. With
			// a level 60 wide, view_width is 65 and the space passed on is 852 - 60 - 65 = 727.
			int MAX_WIDTH = World.width - (World.dp * 76 / 160);// 每行最大宽度
			int available = MAX_WIDTH - ViewMeasurer.getInstance().measure(zm_level).getWidth() - view_width;
			TitleUtils.addTitleIcons(ll_level, achieveList, context, available);
			
			PublicMethodUtil.getInstance().showHonors(context, ll_honor_icon, map, (World.dp * 20 / 160), (World.dp * 20 / 160), false);
			// The author was trimmed after toString, so it is never null here. An empty author
			// shows the bare message, and any other author adds the "回复  author:" prefix.
			if (author != null && author.equals("")) {
				post_message.setText(map.get("message").toString());//回复内容
			} else {
				post_message.setText("回复  " + author + ":" + map.get("message").toString());//回复内容
			}
			post_dateline.setText(map.get("dateline").toString());// 回复时间

			post_avatar.setImageBitmap(null);
			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + map.get("avatar").toString(), post_avatar);// 头像
			// This uid is used by the avatar click, by all three reward adapters and by the
			// operation sheet.
			final String uid = map.get("uid").toString().trim();
			post_avatar.setOnClickListener(new View.OnClickListener() {// 查看头像

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									PersonInfoOtherCenterActivity.class);
							intent.putExtra("uid", uid);
							context.startActivity(intent);
						}
					});
			// Each reward list gets a new adapter tagged "dibs", "gold" or "cards" along with the
			// reply's uid. A null or empty list hides its view.
			List<HashMap<String, Object>> dibsList = (ArrayList<HashMap<String, Object>>) map.get("dibsRecord");
			if (dibsList != null && dibsList.size() > 0) {
				list_dibs.setVisibility(View.VISIBLE);
				ThreadDetailReplyRewardAdapter adapter = new ThreadDetailReplyRewardAdapter(context, dibsList, "dibs", uid);
				list_dibs.setAdapter(adapter);
			} else {
				list_dibs.setVisibility(View.GONE);
			}
			List<HashMap<String, Object>> goldList = (ArrayList<HashMap<String, Object>>) map.get("goldRecord");
			if (goldList != null && goldList.size() > 0) {
				list_gold.setVisibility(View.VISIBLE);
				ThreadDetailReplyRewardAdapter adapter = new ThreadDetailReplyRewardAdapter(context, goldList, "gold", uid);
				list_gold.setAdapter(adapter);
			} else {
				list_gold.setVisibility(View.GONE);
			}
			List<HashMap<String, Object>> cardList = (ArrayList<HashMap<String, Object>>) map.get("couponRecord");
			if (cardList != null && cardList.size() > 0) {
				list_card.setVisibility(View.VISIBLE);
				ThreadDetailReplyRewardAdapter adapter = new ThreadDetailReplyRewardAdapter(context, cardList, "cards", uid);
				list_card.setAdapter(adapter);
			} else {
				list_card.setVisibility(View.GONE);
			}

			ll_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (functionList != null && functionList.size() > 0) {
						functionList.clear();
					}
					// Both permissions count only when their value is exactly "1". A missing key
					// adds nothing.
					String postDel = mPostManageMap.get("isPostDel");
					String postReward = mPostManageMap.get("isReward");
					
					if (postReward != null && postReward.equals("1")) {
						functionList.add("打赏回复");
					}
					if (postDel != null && postDel.equals("1")) {
						functionList.add("删除回复");
					}
					// The choices always end with the report item, after any reward item and then
					// any delete item.
					functionList.add("举报回复");
					// The context is cast to Activity, so the adapter must be built with an
					// Activity context for this click to work.
					ThreadActions.getInstance().showOperationSheet((Activity) context, functionList, map.get("pid").toString(), uid, mAdapterDataMap);
				}
			});
			// The message text and the whole row (below) handle a tap the same way. "1" opens the
			// reply action, "0" shows the notice dialog, and any other flag value does nothing.
			post_message.setOnClickListener(new View.OnClickListener() {//回复
						@Override
						public void onClick(View v) {
							if (World.Is_login()) {
								String isGag = World.sharedPreferences.getString("isGag", "");
								if ("1".equals(isGag)) {
									// Depends on the static instance of NomalThreadContentActivity
									// having been set before this click.
									NomalThreadContentActivity.instance.onItemClick(list.get(position));
								} else if ("0".equals(isGag)) {
									new AbstractDialogFactory() {
										@Override
										protected void onConfirm() {
										}

										@Override
										protected void onCancel() {
										}
									}.createUpdateDialog(context, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
								}
							} else {
								Intent intent = new Intent(context, LoginActivity.class);
								context.startActivity(intent);
							}
						}
					});
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (World.Is_login()) {
						String isGag = World.sharedPreferences.getString("isGag", "");
						if ("1".equals(isGag)) {
							NomalThreadContentActivity.instance.onItemClick(list.get(position));
						} else if ("0".equals(isGag)) {
							new AbstractDialogFactory() {
								@Override
								protected void onConfirm() {
								}
								@Override
								protected void onCancel() {
								}
							}.createUpdateDialog(context, "温馨提示",
									"您已被禁言，请在我的-帮助反馈-联系在线客服");
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}

		return convertView;
	}
}
