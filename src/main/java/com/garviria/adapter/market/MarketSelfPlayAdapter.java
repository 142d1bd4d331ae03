/*
 * Builds list rows for self-play posts and handles like and unlike taps on them. Each row shows an
 * avatar, name, tip, text, time and counts, plus image attachments and replies, all read from one
 * map in the list. Like state per row is mirrored in zanMap, keyed by position, and rebuilt from
 * each map's "isNice" at construction and on every notifyDataSetChanged. A tap on the like area
 * changes the icon, count, zanMap and backing map at once, then sends a like or dislike request
 * through SimpleTask. The reply goes to mHandler, which only stores it and shows a toast. Taps on
 * the edit area or the image area open the detail screen with the row's "gid".
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.World;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.SpanUtils;
import com.garviria.view.MyHorizontalScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 商城自玩的adapter
 * 
 *
 */
public class MarketSelfPlayAdapter extends MyBaseAdapter {
	private Context context;
	private SimpleTask mSimpleTask;
	private List<HashMap<String, Object>> list;

	/**
	 * Holds the parsed reply of the latest like or unlike request; each what == 1 message replaces
	 * it.
	 */
	private HashMap<String, Object> result = new HashMap<String, Object>();// 点赞接口返回的结果

	/**
	 * Keys are positions as decimal strings ("0", "1", ...) and values are the rows' "isNice"
	 * strings. The click handler reads this map rather than the list. "0" means not liked; any
	 * other value, including a missing key, takes the unlike branch.
	 */
	private HashMap<String, String> zanMap = new HashMap<String, String>();// 这个map里标记每一条所对应的位置，并且在绑定的时候，是否点赞
	/**
	 * Receives the results of the SimpleTask requests made in nice and cancelNice. A what == 1
	 * message carries the parsed map, and its "flag" picks the toast: "nice" or "cancelNice";
	 * other flags show nothing. Other what values only reach the superclass.
	 */
	private Handler mHandler = new UserInfoHandler(context) {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				result = (HashMap<String, Object>) msg.obj;
				String flag = (String) result.get("flag");
				if ("nice".equals(flag)) {

					ToastUtil.showToast(context, "点赞成功");
				} else if ("cancelNice".equals(flag)) {

					ToastUtil.showToast(context,"取消点赞成功");
				}
				break;
			}
			
		};
	};

	public MarketSelfPlayAdapter(Context context, List<HashMap<String, Object>> list) {
		super(context, list);
		this.context = context;
		this.list = list;
		// One zanMap entry per row index, taken from that row's "isNice".
		for (int i = 0; i < list.size(); i++) {
			zanMap.put("" + i, (String) list.get(i).get("isNice"));
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Re-reads "isNice" so the like state follows any change made to the list outside the
		// click handler before the rows rebind.
		for (int i = 0; i < list.size(); i++) {
			zanMap.put("" + i, (String) list.get(i).get("isNice"));
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Rows are reached by position into list, so getItem and getItemId return fixed placeholders.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View mGetView(final int position, View convertView, ViewGroup parent) {
		MarketSelfPlayViewHolder holder;
		// A view holder: the layout is inflated only for a new row, and its child views are cached
		// in the tag for recycled rows.
		if (convertView == null) {
			holder = new MarketSelfPlayViewHolder();
			convertView = View.inflate(context, R.layout.item_market_selfplay, null);

			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.uname = (TextView) convertView.findViewById(R.id.tv_uname);
			holder.tip = (TextView) convertView.findViewById(R.id.tv_tip);
			holder.detail = (TextView) convertView.findViewById(R.id.tv_detail);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.postNum = (TextView) convertView.findViewById(R.id.tv_post_num);
			holder.niceNum = (TextView) convertView.findViewById(R.id.tv_nice_num);

			holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_image_container);

			holder.postContainer = (LinearLayout) convertView.findViewById(R.id.ll_post_container);
			holder.editContainer = (LinearLayout) convertView.findViewById(R.id.ll_edit_selfplay);
			holder.zanLayout = (LinearLayout) convertView.findViewById(R.id.ll_zan);
			holder.scrollView = (MyHorizontalScrollView) convertView.findViewById(R.id.myhorizontal_scrollview);
			holder.zanImage = (ImageView) convertView.findViewById(R.id.iv_zan_image);

			convertView.setTag(holder);
		} else {
			holder = (MarketSelfPlayViewHolder) convertView.getTag();
		}

		// Rows bind only when the list is non-null and non-empty; otherwise the view is returned
		// as inflated or recycled.
		if (list != null && list.size() > 0) {

			// Resets to the placeholder before the async load, so a recycled row doesn't keep the
			// previous row's avatar while the new one loads.
			holder.avatar.setImageDrawable(null);
			holder.avatar.setImageDrawable(context.getResources().getDrawable(R.drawable.cang100));

			World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + (String) list.get(position).get("avatar"), holder.avatar);

			holder.uname.setText((String) list.get(position).get("uname"));
			holder.tip.setText((String) list.get(position).get("tip"));
			holder.time.setText((String) list.get(position).get("dateline"));
			holder.postNum.setText((String) list.get(position).get("postNum"));
			holder.niceNum.setText((String) list.get(position).get("niceNum"));

			// "0" shows plain text. Any other value prefixes two spaces and draws the bidding icon
			// over the first one with an ImageSpan on range [0,1). For example, "abc" becomes "
			// abc": character 0 is the icon and character 1 is a space before the text.
			if ("0".equals(list.get(position).get("isBiding"))) {
				String message = (String) list.get(position).get("message");
				holder.detail.setText(message);
			} else {
				String message = "  " + (String) list.get(position).get("message");
				Drawable drawable = context.getResources().getDrawable(R.drawable.jingjiazhong);
				// Draws the icon at half its intrinsic size; an 80x40 drawable is drawn at 40x20.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth() / 2, (drawable.getIntrinsicHeight() / 2));
				SpannableString spannable = new SpannableString(message);
				ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
				spannable.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.detail.setText(spannable);

			}

			// The container is emptied on every bind because a recycled row still holds the
			// previous row's images. A single attachment uses the large layout with the 400x0
			// thumbnail. Two or more use one small layout each with the 300 thumbnail, for example
			// three attachments give three small frames.
			final ArrayList<HashMap<String, String>> attachs = (ArrayList<HashMap<String, String>>) list.get(position).get("attachs");
			holder.imageContainer.removeAllViews();// 清空容器中的所有组件
			if (attachs != null && attachs.size() > 0) {
				FrameLayout frameLayout1;
				for (int i = 0; i < attachs.size(); i++) {
					if (attachs.size() == 1) {

						frameLayout1 = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview_large, null);
						ImageView imageview1 = (ImageView) frameLayout1.findViewById(R.id.iv_image_large);

						World.scrollimageloader.displayImage(UserStatusManager.thumbUrl400x0 + attachs.get(0).get("attachment"), imageview1);
						holder.imageContainer.addView(frameLayout1);
					} else {
						frameLayout1 = (FrameLayout) View.inflate(context, R.layout.item_scroll_imageview, null);
						ImageView imageview1 = (ImageView) frameLayout1.findViewById(R.id.iv_image);
						World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + attachs.get(i).get("attachment"), imageview1);
						holder.imageContainer.addView(frameLayout1);
						
					}
				}

			}

			// Replies are rebuilt on each bind. Each becomes a TextView reading "uname：message",
			// and its first uname-length characters are colored deepbrown. For example, uname "Li"
			// and message "hi" give "Li：hi", with characters 0–2 colored.
			final ArrayList<HashMap<String, String>> postList = (ArrayList<HashMap<String, String>>) list.get(position).get("postList");
			holder.postContainer.removeAllViews();
			if (postList != null && postList.size() > 0) {
				for (int i = 0; i < postList.size(); i++) {

					TextView textView = new TextView(context);
					int uname1 = postList.get(i).get("uname").toString().length();
					textView.setText(postList.get(i).get("uname") + "：" + postList.get(i).get("message"));
					textView.setPadding(0, 3, 0, 3);

					textView.setTextSize(12);

					textView.setTextColor(context.getResources().getColor(R.color.text666));
					SpanUtils.setColorSpan(textView, 0, uname1, context.getResources().getColor(R.color.deepbrown));
					holder.postContainer.addView(textView);
				}
			}
			// Final copy so the anonymous listeners below can use the holder.
			final MarketSelfPlayViewHolder holder2 = holder;
			// Listeners are set again on every bind so they capture this row's position; the edit
			// area and the image area both open the detail screen with the row's "gid".
			holder2.editContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, SelfPlayGoodsDetailActivity.class);
					intent1.putExtra("gid", (String) list.get(position).get("gid"));
					context.startActivity(intent1);
				}
			});

			holder2.imageContainer.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent1 = new Intent(context, SelfPlayGoodsDetailActivity.class);
					intent1.putExtra("gid", (String) list.get(position).get("gid"));
					context.startActivity(intent1);
				}
			});

			// Read at bind time and used only to set the icon below; the click handler goes by
			// zanMap instead.
			final String isNice = (String) list.get(position).get("isNice");

			final ImageView zanImageView = holder.zanImage;
			final TextView nice1 = holder.niceNum;

			// Not logged in opens LoginActivity. If the row's "uid" equals the stored uid (default
			// "0"), a toast refuses the like. Otherwise the handler toggles between like and
			// unlike.
			holder2.zanLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (World.Is_login()) {
						String uid = World.sharedPreferences.getString("uid", "0");
						if (((String) list.get(position).get("uid")).equals(uid)) {
							ToastUtil.showToast(context, "您不能给自己的自玩点赞");
						} else {
							// Updates the row at once, before the request answers. The count is
							// parsed from the shown text ("12" becomes "13") and written back to
							// zanMap and the row map, so a later rebind shows the same state.
							if ("0".equals(zanMap.get("" + position))) {
								nice((String) list.get(position).get("gid"));
								zanImageView.setBackgroundResource(R.drawable.index_jg_zan);
								int nicenum = Integer.parseInt((String) nice1.getText());
								nicenum += 1;
								nice1.setText("" + nicenum);
								zanMap.put("" + position, "1");
								list.get(position).put("isNice", "1");
								list.get(position).put("niceNum", "" + nicenum);
							} else {
								// Mirror of the like branch: the count goes down by one ("13"
								// becomes "12") and the state is set to "0".
								cancelNice((String) list.get(position).get("gid"));
								zanImageView.setBackgroundResource(R.drawable.jg_no_zan);
								int nicenum = Integer.parseInt((String) nice1.getText());
								nicenum -= 1;
								nice1.setText("" + nicenum);
								zanMap.put("" + position, "0");
								list.get(position).put("isNice", "0");
								list.get(position).put("niceNum", "" + nicenum);
							}
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}

				}
			});

			// Sets the icon from the row's "isNice" at bind time: "0" gets the empty icon,
			// anything else the liked icon.
			if ("0".equals(isNice)) {
				holder2.zanImage.setBackgroundResource(R.drawable.jg_no_zan);
			} else {
				holder2.zanImage.setBackgroundResource(R.drawable.index_jg_zan);
			}

		}
		return convertView;
	}

	/**
	 * Child views of one row, cached as the row view's tag.
	 */
	class MarketSelfPlayViewHolder {
		ImageView avatar;
		TextView uname;
		TextView tip;
		TextView detail;
		TextView time;
		TextView postNum;
		TextView niceNum;
		LinearLayout imageContainer;
		LinearLayout postContainer;
		LinearLayout editContainer;
		LinearLayout zanLayout;
		MyHorizontalScrollView scrollView;
		ImageView zanImage;

	}

	/**
	 * 点赞
	 */
	private void nice(String gid) {
		// Sends the like request for one gid. The URL is apiUrl plus the selfPlay/like query and
		// the stored auth (empty if absent). The reply is parsed by parseNice and posted to
		// mHandler with no dialog. With no network, only a toast is shown. mSimpleTask is replaced
		// on each call.
		String auth = World.sharedPreferences.getString("auth", "");
		String apiurl = UserStatusManager.apiUrl + "&mod=selfPlay&act=like&auth=" + auth;
		if (World.isNetWorkConnect(context)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", gid);

			mSimpleTask = new SimpleTask(context, params, mHandler, apiurl) {

				@Override
				protected Object parseResponse(JSONObject json) {
					return ResponseParser.getInstance().parseNice(json);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 取消点赞
	 */
	private void cancelNice(String gid) {
		// Same as nice, but with act=dislike and a reply parsed by parseCancelNice.
		String auth = World.sharedPreferences.getString("auth", "");
		String apiurl = UserStatusManager.apiUrl + "&mod=selfPlay&act=dislike&auth=" + auth;
		if (World.isNetWorkConnect(context)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("gid", gid);

			mSimpleTask = new SimpleTask(context, params, mHandler, apiurl) {

				@Override
				protected Object parseResponse(JSONObject json) {
					return ResponseParser.getInstance().parseCancelNice(json);
				}
			};
			mSimpleTask.setShowDialog(false);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

}
