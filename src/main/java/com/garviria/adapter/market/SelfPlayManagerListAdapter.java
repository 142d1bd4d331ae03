/*
 * Binds a seller's own listings to list rows and turns row taps into screens, a share popup or
 * server requests. The tag given at construction picks one of three row modes, "ing", "finish" or
 * "soldOut", which decide which controls every row shows. Each row is read from a HashMap in the
 * list also handed to MyBaseAdapter. doTop and doShangjia post the stored auth token and the row's
 * gid through SimpleTask, both on the one shared handler. A successful doTop marks that row's map
 * as polished and redraws in place, while a successful doShangjia only sends a broadcast and
 * leaves the list as it is.
 */
package com.garviria.adapter.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.market.EditSelfPlayActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelfPlayManagerListAdapter extends MyBaseAdapter {

	/**
	 * The same list object passed to super; doTop writes straight into its row maps rather than
	 * into a copy.
	 */
	private List<HashMap<String, Object>> list;
	private Context context;
	/**
	 * Row mode for every row, matched against "ing", "finish" and "soldOut" in mGetView; any other
	 * value matches no case, so those rows keep whatever visibility their views already had.
	 */
	private String tag;
	/**
	 * Read once at construction from the "auth" preference, empty when unset, and sent as the auth
	 * parameter on every request this adapter makes.
	 */
	private String mAuth;
	/**
	 * Anchor view for the share popup opened from any row.
	 */
	private LinearLayout ll_parent;

	/**
	 * Handed to ShareWindows on each share tap.
	 */
	private Dialog mDialog;

	public SelfPlayManagerListAdapter(Context context,
			List<HashMap<String, Object>> list, String tag, Dialog dialog,
			LinearLayout ll_parent) {
		super(context, list);
		this.context = context;
		// Must come after the context assignment, because createHandler passes the context field
		// to UserInfoHandler and would otherwise pass null.
		mHandler = createHandler();
		this.list = list;
		this.mDialog = dialog;
		this.ll_parent = ll_parent;
		this.tag = tag;
		mAuth = World.sharedPreferences.getString("auth", "");
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Shared by every SimpleTask this adapter starts; doTop tags its replies 2 and doShangjia tags
	 * its replies 3.
	 */
	private Handler mHandler;

	private Handler createHandler() {
		// Every message goes to UserInfoHandler's own handling; the switch below adds no cases, so
		// codes 2 and 3 get nothing beyond that base behaviour.
		return new UserInfoHandler(context) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			}
		}
		};
	}

	@Override
	public View mGetView(final int position, View convertView, ViewGroup parent) {
		SelfPlayItemViewHolder itemViewHolder = null;

		// A fresh row is inflated and its child views are looked up once, then kept in the holder
		// stored as the view's tag for later reuse.
		if (null == convertView) {
			itemViewHolder = new SelfPlayItemViewHolder();
			convertView = View.inflate(context,
					R.layout.item_selfplay_manager_list, null);
			itemViewHolder.priceText = (TextView) convertView
					.findViewById(R.id.tv_price);
			itemViewHolder.detailText = (TextView) convertView
					.findViewById(R.id.tv_detail);
			itemViewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_time);
			itemViewHolder.imageContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_image_container);
			itemViewHolder.editLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_edit_selfplay);
			itemViewHolder.detailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_selfplay_detail);
			itemViewHolder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_share);
			itemViewHolder.soldOutIcon = (ImageView) convertView
					.findViewById(R.id.iv_yishouchu);

			itemViewHolder.polishLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_polish);
			itemViewHolder.polishText = (TextView) convertView
					.findViewById(R.id.tv_polish);
			itemViewHolder.polishIcon = (ImageView) convertView
					.findViewById(R.id.iv_polish);
			itemViewHolder.polishLine = convertView
					.findViewById(R.id.v_polish_line);

			itemViewHolder.putawayLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_putaway);
			itemViewHolder.putawayLine = convertView
					.findViewById(R.id.v_putaway_line);

			convertView.setTag(itemViewHolder);
		} else {
			// Recycled row: reuse the holder saved when this view was first inflated.
			itemViewHolder = (SelfPlayItemViewHolder) convertView.getTag();
		}

		// A recycled view whose tag holds no holder is replaced by a newly inflated row, so the
		// binding below always has a holder to write to.
		if (null == itemViewHolder && null == convertView.getTag()) {
			itemViewHolder = new SelfPlayItemViewHolder();
			convertView = View.inflate(context,
					R.layout.item_selfplay_manager_list, null);
			itemViewHolder.priceText = (TextView) convertView
					.findViewById(R.id.tv_price);
			itemViewHolder.detailText = (TextView) convertView
					.findViewById(R.id.tv_detail);
			itemViewHolder.timeText = (TextView) convertView
					.findViewById(R.id.tv_time);
			itemViewHolder.imageContainer = (LinearLayout) convertView
					.findViewById(R.id.ll_image_container);
			itemViewHolder.editLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_edit_selfplay);
			itemViewHolder.detailLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_selfplay_detail);
			itemViewHolder.shareLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_share);
			itemViewHolder.soldOutIcon = (ImageView) convertView
					.findViewById(R.id.iv_yishouchu);

			itemViewHolder.polishLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_polish);
			itemViewHolder.polishText = (TextView) convertView
					.findViewById(R.id.tv_polish);
			itemViewHolder.polishIcon = (ImageView) convertView
					.findViewById(R.id.iv_polish);
			itemViewHolder.polishLine = convertView
					.findViewById(R.id.v_polish_line);

			itemViewHolder.putawayLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_putaway);
			itemViewHolder.putawayLine = convertView
					.findViewById(R.id.v_putaway_line);

			convertView.setTag(itemViewHolder);
		}

		// A null or empty list leaves the row unfilled. Every listener below is attached again on
		// each bind, so a recycled row's taps act on the gid at the current position, not the one
		// it showed before.
		if (null != list && list.size() > 0) {
			// 取值并赋值

			// 价格
			itemViewHolder.priceText.setText((String) list.get(position).get(
					"tip"));
			// 详情
			itemViewHolder.detailText.setText((String) list.get(position).get(
					"message"));
			// Each case sets the visibility of all six mode-specific views, because a recycled row
			// may still show the controls of the row it held before.
			switch (tag) {
			// 出售中状态
			case "ing":
				itemViewHolder.timeText.setVisibility(View.VISIBLE);
				// 时间
				itemViewHolder.timeText.setText((String) list.get(position)
						.get("dateline"));
				itemViewHolder.soldOutIcon.setVisibility(View.GONE);
				itemViewHolder.putawayLayout.setVisibility(View.GONE);
				itemViewHolder.putawayLine.setVisibility(View.GONE);
				// 该字段 0表示未擦亮  1表示已擦亮

				String vaild = (String) list.get(position).get("vaild");
				// Only the exact strings "1" and "0" show the polish control; a missing key or any
				// other value hides both the control and its divider.
				if ("1".equals(vaild)) {
					itemViewHolder.polishLine.setVisibility(View.VISIBLE);
					itemViewHolder.polishLayout.setVisibility(View.VISIBLE);
					itemViewHolder.polishText.setText("已擦亮");
					itemViewHolder.polishIcon
							.setImageResource(R.drawable.eraser1);
					itemViewHolder.polishText.setTextColor(context
							.getResources().getColor(R.color.textadad));
				} else if ("0".equals(vaild)) {
					itemViewHolder.polishLine.setVisibility(View.VISIBLE);
					itemViewHolder.polishLayout.setVisibility(View.VISIBLE);
					itemViewHolder.polishText.setText("擦亮");
					itemViewHolder.polishIcon
							.setImageResource(R.drawable.eraser2);
					itemViewHolder.polishText.setTextColor(context
							.getResources().getColor(R.color.text333));
				} else {
					itemViewHolder.polishLine.setVisibility(View.GONE);
					itemViewHolder.polishLayout.setVisibility(View.GONE);
				}

				// Attached whatever vaild holds and always sends type "2"; after a successful
				// request doTop stores "1" in this row's map, so the rebind switches it to the
				// polished look.
				itemViewHolder.polishLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								doTop((String) list.get(position).get("gid"),
										mAuth, "2", position);
							}
						});

				break;
			// 已售出状态
			case "finish":
				itemViewHolder.timeText.setVisibility(View.GONE);
				itemViewHolder.soldOutIcon.setVisibility(View.VISIBLE);

				itemViewHolder.polishLayout.setVisibility(View.GONE);
				itemViewHolder.polishLine.setVisibility(View.GONE);
				itemViewHolder.putawayLayout.setVisibility(View.GONE);
				itemViewHolder.putawayLine.setVisibility(View.GONE);

				break;
			// 已下架状态
			case "soldOut":
				itemViewHolder.timeText.setVisibility(View.VISIBLE);
				// 时间
				itemViewHolder.timeText.setText((String) list.get(position)
						.get("dateline"));
				itemViewHolder.soldOutIcon.setVisibility(View.GONE);

				itemViewHolder.polishLayout.setVisibility(View.GONE);
				itemViewHolder.polishLine.setVisibility(View.GONE);
				itemViewHolder.putawayLayout.setVisibility(View.VISIBLE);
				itemViewHolder.putawayLine.setVisibility(View.VISIBLE);

				// 重新上架逻辑
				itemViewHolder.putawayLayout
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Re-listing asks for confirmation first; only the confirm button
								// calls doShangjia, and cancel does nothing.
								AbstractDialogFactory dialog = new AbstractDialogFactory() {
									@Override
									protected void onConfirm() {
										doShangjia((String) list.get(position)
												.get("gid"), mAuth,
												position);
									}

									@Override
									protected void onCancel() {

									}
								};
								dialog.createTypeSetDialog(context, "温馨提示",
										"是否要重新上架该商品？");
							}
						});
				break;
			}

			// 添加列表展示图

			ArrayList<HashMap<String, String>> attachments = (ArrayList<HashMap<String, String>>) list
					.get(position).get("attachs");
			// 添加图片控件
			if (null != attachments && attachments.size() > 0) {
				// Thumbnails left from a recycled row are removed before this row's set is added.
				itemViewHolder.imageContainer.removeAllViews();
				for (int i = 0; i < attachments.size(); i++) {
					// A lone attachment gets the large layout with the thumbUrl400x0 prefix; two
					// or more each get the smaller layout with the thumbUrl300 prefix, so one
					// attachment gives one large image and three give three small ones.
					if (attachments.size() == 1) {
						FrameLayout imageLayout = (FrameLayout) View.inflate(
								context,
								R.layout.item_scroll_imageview_large, null);
						SimpleDraweeView imageView = (SimpleDraweeView) imageLayout
								.findViewById(R.id.iv_image_large);
						ImageView videoImg = (ImageView) imageLayout
								.findViewById(R.id.video);
						imageView.setImageURI(Uri
								.parse(ApiConfig.thumbUrl400x0
										+ attachments.get(0).get("attachment")));
						// The video badge shows only when this attachment has a non-empty
						// videoUrl.
						if (TextUtils.isEmpty(attachments.get(i).get("videoUrl"))) {
							videoImg.setVisibility(View.GONE);
						} else {
							videoImg.setVisibility(View.VISIBLE);
						}
						itemViewHolder.imageContainer.addView(imageLayout);
					} else {
						FrameLayout imageLayout = (FrameLayout) View.inflate(
								context, R.layout.item_scroll_imageview, null);
						SimpleDraweeView imageView = (SimpleDraweeView) imageLayout
								.findViewById(R.id.iv_image);
						ImageView videoImg = (ImageView) imageLayout
								.findViewById(R.id.video);
						imageView.setImageURI(Uri
								.parse(ApiConfig.thumbUrl300
										+ attachments.get(i).get("attachment")));
						if (TextUtils.isEmpty(attachments.get(i).get("videoUrl"))) {
							videoImg.setVisibility(View.GONE);
						} else {
							videoImg.setVisibility(View.VISIBLE);
						}
						itemViewHolder.imageContainer.addView(imageLayout);
					}
				}
			}
			// 编辑
			itemViewHolder.editLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// NEW_TASK lets the edit screen start even when the context is not an
					// Activity.
					Intent intent = new Intent(context,
							EditSelfPlayActivity.class);
					intent.putExtra("gid", (String) list.get(position).get("gid"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);

				}
			});
			// 详情
			itemViewHolder.detailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							SelfPlayGoodsDetailActivity.class);
					intent.putExtra("gid", (String) list.get(position).get("gid"));
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

			// 分享
			itemViewHolder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Share fields are read from the row map at tap time, so values changed after
					// binding are still picked up.
					String gid = (String) list.get(position).get("gid");
					String shareTitle = (String) list.get(position).get(
							"shareTitle");
					String shareMessage = (String) list.get(position).get(
							"shareMessage");
					String shareImage = (String) list.get(position).get(
							"shareImage");
					String shareUrl = (String) list.get(position).get("shareUrl");

					View shareView = View.inflate(context,
							R.layout.popupwindow_share, null);
					// The cast requires the adapter's context to be an Activity for sharing; the
					// gid and the fixed key "redBagShareJungle" go to ShareWindows, and the popup
					// is anchored on ll_parent.
					ShareWindows shareWindows = new ShareWindows((Activity) context, mDialog, gid,"redBagShareJungle");
					shareWindows.showShareWindow(ll_parent, shareView,
							shareTitle, shareMessage, shareImage, shareUrl);

				}
			});

			itemViewHolder.imageContainer
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the image strip opens the same edit screen as editLayout,
							// here without the NEW_TASK flag.
							Intent intent = new Intent(context,
									EditSelfPlayActivity.class);
							intent.putExtra("gid",
									(String) list.get(position).get("gid"));
							context.startActivity(intent);
						}
					});
		}
		return convertView;
	}

	/**
	 * Holds a row's child views, so findViewById runs only when a row is inflated.
	 */
	class SelfPlayItemViewHolder {

		/** 金额 */
		TextView priceText;

		/** 简介 */
		TextView detailText;

		/** 时间 */
		TextView timeText;

		/** 图片 */
		LinearLayout imageContainer;

		/** 编辑 */
		LinearLayout editLayout;

		/** 详情 */
		LinearLayout detailLayout;

		/** 分享 */
		LinearLayout shareLayout;

		/** 已售出 */
		ImageView soldOutIcon;

		/** 擦亮 */
		LinearLayout polishLayout;
		TextView polishText;
		ImageView polishIcon;
		/**
		 * Divider shown and hidden together with polishLayout.
		 */
		View polishLine;

		/** 重新上架 */
		LinearLayout putawayLayout;
		/**
		 * Divider shown and hidden together with putawayLayout.
		 */
		View putawayLine;

	}

	/**
	 * Polishes one item by posting auth, gid and type to the Auction doTop endpoint; when offline
	 * it only shows a network toast and sends nothing. The position names the row to update on
	 * success, so the list must keep that row at the same index while the request runs.
	 */
	public void doTop(String gid, String auth, String type, final int position) {

		String uri = ApiConfig.apiUrl + "&mod=Auction&act=doTop";
		boolean networkStatus = World.isNetWorkConnect(context);
		if (networkStatus) {
			HashMap<String, String> params = new HashMap<>();
			params.put("auth", auth);
			params.put("gid", gid);
			params.put("type", type);

			SimpleTask simpleTask = new SimpleTask(context, params, mHandler,
					uri) {

				@Override
				protected Object parseResponse(JSONObject json) {

					try {
						// A missing msg or status key throws here, before the toast, so the error
						// is only logged and the row stays unchanged.
						String message = (String) json.get("msg");
						int status = (Integer) json.get("status");

						// The server's msg is shown whatever the status; only status 1 changes the
						// row.
						ToastUtil.showToast(context, message);
						if (status == 1) {
							// Marking the map lets the rebind show the polished state without
							// reloading the list.
							list.get(position).put("vaild", "1");
							notifyDataSetChanged();
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			// Message code 2 and a progress dialog are set before createRequest is called.
			simpleTask.setWhat(2);
			simpleTask.setShowDialog(true);
			simpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 重新上架商品
	 */
	private void doShangjia(String gid, String auth, final int position) {
		// Re-lists one item by posting auth and gid to the Goods soldIn endpoint; when offline it
		// only shows a network toast.
		String uri = ApiConfig.apiUrl + "&mod=Goods&act=soldIn";
		boolean networkStatus = World.isNetWorkConnect(context);
		if (networkStatus) {
			HashMap<String, String> params = new HashMap<>();
			params.put("auth", auth);
			params.put("gid", gid);

			SimpleTask simpleTask = new SimpleTask(context, params, mHandler,
					uri) {

				@Override
				protected Object parseResponse(JSONObject json) {

					try {
						String message = (String) json.get("msg");
						int status = (Integer) json.get("status");

						ToastUtil.showToast(context, message);
						// Success is announced by broadcast instead of editing the list, so this
						// row keeps its off-sale look until the list data is reloaded.
						if (status == 1) {
							Intent intent = new Intent();
							intent.setAction("com.garviria.fragment.market.SellerMarketSelfPlayFragment.update");
							context.sendBroadcast(intent);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			// Code 3 separates this reply from doTop's code 2 on the shared handler.
			simpleTask.setWhat(3);
			simpleTask.setShowDialog(true);
			simpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
}
