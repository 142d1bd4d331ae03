/*
 * Adapter for the buyer's order list: each row is one HashMap from the supplied list, and mGetView
 * binds its shop, goods and price fields into a row view held by an ItemHolder. The row's "nav"
 * value picks which action bar is shown and which click listeners are attached. Those listeners
 * open other activities or call one of four request methods. Each request method starts a
 * SimpleTask built with the shared mHandler. That handler turns a result map into a toast and, for
 * some flags, a broadcast telling the list screen to reload.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.market.AskRefundActivity;
import com.garviria.activity.market.BuyerOrderDetailActivity;
import com.garviria.activity.market.EvaluateActivity;
import com.garviria.activity.market.EvaluateCheckActivity;
import com.garviria.activity.market.PayDetailActivity;
import com.garviria.activity.market.ShopMainActivity;
import com.garviria.api.ResponseParser;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ChatLauncher;
import com.garviria.utils.LogUtils;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * List adapter over order rows; getItem and getItemId index straight into the list field, so a
 * position is only valid while that list keeps its current order and size.
 */
public class BuyerGoodsManagerListAdapter extends MyBaseAdapter {
	/**
	 * Tag passed to LogUtils.log by the click listeners; the chat error paths log under a
	 * different tag string.
	 */
	protected static final String TAG = "BuyerGoodsManagerListAdapter";
	private Context context;
	/**
	 * Same list handed to the superclass; every listener reads it again at click time rather than
	 * copying values at bind time.
	 */
	private List<HashMap<String, Object>> list;
	private Handler mHandler;
	/**
	 * Overwritten with the current row's "nav" on each mGetView call, so it only means something
	 * during that call.
	 */
	private String nav;
	/**
	 * Appended unencoded to every request URL as the auth query value.
	 */
	private String mAuth;
	/**
	 * Holds the most recently started request; each new request replaces the reference.
	 */
	private SimpleTask mSimpleTask;
	/**
	 * Last result map received by mHandler, kept after the message is handled.
	 */
	private HashMap<String, Object> result;

	/**
	 * The handler is created before the context field is assigned, but it only reads that field
	 * when a message arrives, by which time the constructor has finished.
	 */
	public BuyerGoodsManagerListAdapter(Context context,
			List<HashMap<String, Object>> list, String auth) {
		super(context, list);
		// One handler serves all four request methods, so the only way it tells their results
		// apart is the "flag" entry of the result map.
		mHandler = new UserInfoHandler(context) {
			@Override
			public void handleMessage(Message msg) {
				// The superclass handler runs first, so whatever UserInfoHandler does with the
				// message happens before the flag checks below.
				super.handleMessage(msg);
				// Only message code 1 is handled here; any other code falls through with no action
				// from this class.
				switch (msg.what) {
				case 1:
					// msg.obj is cast straight to a map, so a case 1 message must carry a HashMap
					// with a "flag" string and a "result_msg" string.
					result = (HashMap<String, Object>) msg.obj;
					String flag = (String) result.get("flag");
					// A cancelled order gets a toast plus a broadcast with this adapter's update
					// action, which is what makes a receiver reload the list.
					if ("cancle".equals(flag)) {
						Toast.makeText(BuyerGoodsManagerListAdapter.this.context, (String) result.get("result_msg"),Toast.LENGTH_SHORT).show();
						Intent intent_update = new Intent();
						intent_update
								.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
						BuyerGoodsManagerListAdapter.this.context.sendBroadcast(intent_update);
					} else if("notice".equals(flag)){
						Toast.makeText(BuyerGoodsManagerListAdapter.this.context, (String) result.get("result_msg"),Toast.LENGTH_SHORT).show();
					} else if("comfirmTake".equals(flag)){
						Toast.makeText(BuyerGoodsManagerListAdapter.this.context, (String) result.get("result_msg"),Toast.LENGTH_SHORT).show();
						Intent intent_update = new Intent();
						intent_update
								.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
						BuyerGoodsManagerListAdapter.this.context.sendBroadcast(intent_update);
					} else if("refundCancel".equals(flag)){
						Toast.makeText(BuyerGoodsManagerListAdapter.this.context, (String) result.get("result_msg"),Toast.LENGTH_SHORT).show();
						Intent intent_update = new Intent();
						intent_update
								.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
						BuyerGoodsManagerListAdapter.this.context.sendBroadcast(intent_update);
					}
					
					break;
				}
			}
		};
		// Kept separately from the superclass because the handler, dialogs and intents all use
		// this field.
		this.context = context;
		this.list = list;
		mAuth = auth;
	}

	/**
	 * Returns the row map itself, not a copy, so changes a caller makes to it show up in this
	 * adapter.
	 */
	@Override
	public HashMap<String, Object> getItem(int position) {
		return list.get(position);
	}

	/**
	 * The position doubles as the id, so ids shift whenever rows are inserted or removed ahead of
	 * it.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches every child view of one row so findViewById runs only when a row is inflated. The
	 * fields are grouped by the action bar they belong to, and mGetView normally shows at most one
	 * bar.
	 */
	class ItemHolder {
		LinearLayout goodsDetailLayout;
		LinearLayout shopDetailLayout;
		LinearLayout gotoGoodsDetailLayout;
		SimpleDraweeView avatarImage;
		SimpleDraweeView goodsImage;
		TextView shopNameText;
		TextView tradeStateText;
		TextView goodsMessageText;
		TextView goodsValueText;
		TextView goodsCountText;
		TextView dateText;
		TextView describeNumText;
		TextView describePriceText;
		TextView describeCarriageText;

		LinearLayout needPayLayout;
		TextView connectBuyerText;
		TextView orderCancelText;
		TextView payText;

		LinearLayout needSendLayout;
		TextView sendRefundText;
		TextView sendRemindText;

		LinearLayout needReceiveLayout;
		TextView receiveRefundText;
		TextView receiveCheckText;
		TextView receiveConfirmText;

		LinearLayout needEvaluateLayout;
		TextView evaluateCheckText;
		TextView evaluateConfirmText;

		LinearLayout completeLayout;
		TextView completeCheckText;
		TextView completeCheckEvaluateText;
		
		LinearLayout askRefundLayout; //等待卖家处理退款
		LinearLayout refuseRefundLayout; //拒绝退款
		TextView askRefundConnText; //联系卖家
		TextView askRefundCancelText; //取消退款
		TextView refuseRefundCancelText; //取消退款（拒绝退款状态下）
	}

	/**
	 * Builds or reuses a row view for the given position. A new view gets a fresh holder stored as
	 * its tag, and a reused view gets its holder back from the tag. Fields are bound from the row
	 * map, then the action bars are switched by "nav". The position is final because every
	 * listener created here captures it.
	 */
	@Override
	public View mGetView(final int position, View view, ViewGroup parent) {
		ItemHolder holder;
		// The row is inflated with a null parent, so layout parameters on the row's root element
		// are not applied from a parent.
		if (view == null) {
			holder = new ItemHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_buyer_goodsmanager, null);
			holder.goodsDetailLayout = (LinearLayout) view
					.findViewById(R.id.ll_goods_detail);
			holder.shopDetailLayout = (LinearLayout) view
					.findViewById(R.id.ll_shop_detail);
			holder.avatarImage = (SimpleDraweeView) view
					.findViewById(R.id.circle_iv_avatar);
			holder.shopNameText = (TextView) view.findViewById(R.id.tv_shop_name);
			holder.tradeStateText = (TextView) view.findViewById(R.id.tv_trade_state);
			holder.goodsImage = (SimpleDraweeView) view
					.findViewById(R.id.iv_goods_image);
			holder.goodsMessageText = (TextView) view.findViewById(R.id.tv_goods_message);
			holder.goodsValueText = (TextView) view.findViewById(R.id.tv_goods_value);
			holder.goodsCountText = (TextView) view.findViewById(R.id.tv_goods_count);
			holder.dateText = (TextView) view.findViewById(R.id.tv_date);
			holder.describeNumText = (TextView) view
					.findViewById(R.id.tv_value_describe_num);
			holder.describePriceText = (TextView) view
					.findViewById(R.id.tv_value_describe_price);
			holder.describeCarriageText = (TextView) view
					.findViewById(R.id.tv_value_describe_carrage);

			holder.needPayLayout = (LinearLayout) view
					.findViewById(R.id.ll_need_pay);
			holder.connectBuyerText = (TextView) view
					.findViewById(R.id.tv_need_pay_connect_buyer);
			holder.orderCancelText = (TextView) view
					.findViewById(R.id.tv_need_pay_order_cancle);
			holder.payText = (TextView) view.findViewById(R.id.tv_need_pay_pay);

			holder.needSendLayout = (LinearLayout) view
					.findViewById(R.id.ll_need_send);
			holder.sendRefundText = (TextView) view
					.findViewById(R.id.tv_need_send_refund);
			holder.sendRemindText = (TextView) view
					.findViewById(R.id.tv_need_send_remind);

			holder.needReceiveLayout = (LinearLayout) view
					.findViewById(R.id.ll_need_receive);
			holder.receiveRefundText = (TextView) view
					.findViewById(R.id.tv_need_receive_refund);
			holder.receiveCheckText = (TextView) view
					.findViewById(R.id.tv_need_receive_check);
			holder.receiveConfirmText = (TextView) view
					.findViewById(R.id.tv_need_receive_comfirm);

			holder.completeLayout = (LinearLayout) view
					.findViewById(R.id.ll_complete);
			holder.completeCheckText = (TextView) view
					.findViewById(R.id.tv_complete_check);
			holder.completeCheckEvaluateText = (TextView) view
					.findViewById(R.id.tv_complete_check_evaluate);
			
			holder.askRefundLayout = (LinearLayout) view.findViewById(R.id.ll_ask_refund);
			holder.refuseRefundLayout = (LinearLayout) view.findViewById(R.id.ll_refuse_refund);
			holder.askRefundConnText = (TextView) view.findViewById(R.id.tv_ask_refund_conn);
			holder.askRefundCancelText = (TextView) view.findViewById(R.id.tv_ask_refund_cancle);
			holder.refuseRefundCancelText = (TextView) view.findViewById(R.id.tv_refuse_refund_cancle);
			
			holder.gotoGoodsDetailLayout = (LinearLayout) view.findViewById(R.id.ll_goto_goods_detail);
			
			holder.needEvaluateLayout = (LinearLayout) view.findViewById(R.id.ll_need_evaluate);
			holder.evaluateCheckText = (TextView) view.findViewById(R.id.tv_need_evaluate_check);
			holder.evaluateConfirmText = (TextView) view.findViewById(R.id.tv_need_evaluate_comfirm);
			view.setTag(holder);

		} else {
			// A reused view is assumed to carry an ItemHolder tag set by an earlier call; any
			// other tag type would fail this cast.
			holder = (ItemHolder) view.getTag();
		}
		// This second inflation only runs when a reused view came in with no tag at all. The
		// incoming view is then replaced by a freshly inflated one, and that new view is the one
		// returned. On the first branch the holder is never null, so this block is skipped there.
		if (holder == null && view.getTag() == null) {
			holder = new ItemHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.item_buyer_goodsmanager, null);
			holder.goodsDetailLayout = (LinearLayout) view
					.findViewById(R.id.ll_goods_detail);
			holder.shopDetailLayout = (LinearLayout) view
					.findViewById(R.id.ll_shop_detail);
			holder.avatarImage = (SimpleDraweeView) view
					.findViewById(R.id.circle_iv_avatar);
			holder.shopNameText = (TextView) view.findViewById(R.id.tv_shop_name);
			holder.tradeStateText = (TextView) view.findViewById(R.id.tv_trade_state);
			holder.goodsImage = (SimpleDraweeView) view
					.findViewById(R.id.iv_goods_image);
			holder.goodsMessageText = (TextView) view.findViewById(R.id.tv_goods_message);
			holder.goodsValueText = (TextView) view.findViewById(R.id.tv_goods_value);
			holder.goodsCountText = (TextView) view.findViewById(R.id.tv_goods_count);
			holder.dateText = (TextView) view.findViewById(R.id.tv_date);
			holder.describeNumText = (TextView) view
					.findViewById(R.id.tv_value_describe_num);
			holder.describePriceText = (TextView) view
					.findViewById(R.id.tv_value_describe_price);
			holder.describeCarriageText = (TextView) view
					.findViewById(R.id.tv_value_describe_carrage);

			holder.needPayLayout = (LinearLayout) view
					.findViewById(R.id.ll_need_pay);
			holder.connectBuyerText = (TextView) view
					.findViewById(R.id.tv_need_pay_connect_buyer);
			holder.orderCancelText = (TextView) view
					.findViewById(R.id.tv_need_pay_order_cancle);
			holder.payText = (TextView) view.findViewById(R.id.tv_need_pay_pay);

			holder.needSendLayout = (LinearLayout) view
					.findViewById(R.id.ll_need_send);
			holder.sendRefundText = (TextView) view
					.findViewById(R.id.tv_need_send_refund);
			holder.sendRemindText = (TextView) view
					.findViewById(R.id.tv_need_send_remind);

			holder.needReceiveLayout = (LinearLayout) view
					.findViewById(R.id.ll_need_receive);
			holder.receiveRefundText = (TextView) view
					.findViewById(R.id.tv_need_receive_refund);
			holder.receiveCheckText = (TextView) view
					.findViewById(R.id.tv_need_receive_check);
			holder.receiveConfirmText = (TextView) view
					.findViewById(R.id.tv_need_receive_comfirm);

			holder.completeLayout = (LinearLayout) view
					.findViewById(R.id.ll_complete);
			holder.completeCheckText = (TextView) view
					.findViewById(R.id.tv_complete_check);
			holder.completeCheckEvaluateText = (TextView) view
					.findViewById(R.id.tv_complete_check_evaluate);
			
			holder.askRefundLayout = (LinearLayout) view.findViewById(R.id.ll_ask_refund);
			holder.refuseRefundLayout = (LinearLayout) view.findViewById(R.id.ll_refuse_refund);
			holder.askRefundConnText = (TextView) view.findViewById(R.id.tv_ask_refund_conn);
			holder.askRefundCancelText = (TextView) view.findViewById(R.id.tv_ask_refund_cancle);
			holder.refuseRefundCancelText = (TextView) view.findViewById(R.id.tv_refuse_refund_cancle);
			
			holder.gotoGoodsDetailLayout = (LinearLayout) view.findViewById(R.id.ll_goto_goods_detail);
			
			holder.needEvaluateLayout = (LinearLayout) view.findViewById(R.id.ll_need_evaluate);
			holder.evaluateCheckText = (TextView) view.findViewById(R.id.tv_need_evaluate_check);
			holder.evaluateConfirmText = (TextView) view.findViewById(R.id.tv_need_evaluate_comfirm);
			view.setTag(holder);
		}
		// With a null or empty list the view is returned without any binding, so it keeps whatever
		// text and listeners it had.
		if (list != null) {
			if (list.size() > 0) {
				// Listeners are attached again on every bind. Each new listener replaces the one a
				// reused view had, so a click always acts on the row this view now shows.
				holder.shopDetailLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtils.log(TAG,"跳转商店详情");
						Intent intent = new Intent(context,ShopMainActivity.class);
						intent.putExtra("shopid", (String)list.get(position).get("shopid"));
						context.startActivity(intent);
					}
				});
				// Both images use prefixed URLs: the logo gets the 150 thumbnail prefix and the
				// goods thumb gets the 300 prefix, each joined as plain string concatenation.
				holder.avatarImage.setImageURI(Uri
						.parse(UserStatusManager.thumbUrl150
								+ (String) list.get(position).get("logo")));
				holder.shopNameText.setText((String) list.get(position)
						.get("shopInfo_title"));
				holder.tradeStateText.setText((String) list.get(position).get(
						"statTip"));
				// Count, total and carriage come from the map as strings and are shown as given,
				// without parsing or rounding. For num "2", sum "30.00" and carriage "5" the row
				// reads "2件", "共2件商品，总价", " ¥30.00" and "（含运费¥5）".
				String num = (String) list.get(position).get("num");
				String sum = (String) list.get(position).get("sum");
				String carrage = (String) list.get(position).get("pricecarriage");
				Uri uri_small = Uri.parse(UserStatusManager.thumbUrl300+ (String) list.get(position).get("thumb"));
				holder.goodsImage.setImageURI(uri_small);
				holder.goodsMessageText.setText((String) list.get(position).get("goods_title"));
				holder.goodsValueText.setText("¥"+(String) list.get(position).get("price"));
				holder.goodsCountText.setText(num+"件");
				holder.describeNumText.setText("共"+num+"件商品，总价");
				holder.describePriceText.setText(" ¥"+sum);
				holder.describeCarriageText.setText("（含运费¥"+carrage+"）");
				// The goods area and the separate go-to-detail area open the same order detail
				// screen, keyed by "ordersn".
				holder.goodsDetailLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtils.log(TAG,"买家订单详情");
						Intent intent  = new Intent(context,BuyerOrderDetailActivity.class);
						intent.putExtra("ordersn", (String) list.get(position).get("ordersn"));
						// NEW_TASK is added because the context may not be an Activity, and
						// starting an activity from a non-activity context requires this flag.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});
				holder.gotoGoodsDetailLayout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						LogUtils.log(TAG,"买家订单详情");
						Intent intent  = new Intent(context,BuyerOrderDetailActivity.class);
						intent.putExtra("ordersn", (String) list.get(position).get("ordersn"));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				});

				holder.dateText.setText((String) list.get(position).get(
						"dateline"));

				// Each recognised state below sets all seven action layouts explicitly. This keeps
				// a reused view from showing a bar left over from a row in another state. A null
				// or unknown nav matches no branch and changes nothing.
				nav = (String) list.get(position).get("nav");
				if ("all".equals(nav)) {
					// the "all" tab leaves the action bars as they are
				} else if ("pay".equals(nav)) {
					holder.needPayLayout.setVisibility(View.VISIBLE);
					holder.needSendLayout.setVisibility(View.GONE);
					holder.needReceiveLayout.setVisibility(View.GONE);
					holder.needEvaluateLayout.setVisibility(View.GONE);
					holder.completeLayout.setVisibility(View.GONE);
					holder.askRefundLayout.setVisibility(View.GONE);
					holder.refuseRefundLayout.setVisibility(View.GONE);
					// Chat needs a login: a logged-in user opens a chat between the row's
					// "sellerUid" and the stored "uid", which defaults to an empty string.
					// Otherwise the login screen is opened.
					holder.connectBuyerText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"联系卖家");
							if (World.Is_login()) {
								try {
									String buyerUid = World.sharedPreferences.getString("uid", "");
									String sellerUid = (String) list.get(position).get("sellerUid");
									ChatLauncher.launchChat(context, sellerUid, buyerUid);
								} catch (Exception e) {
									LogUtils.log("NomalThreadContentActivity",e.toString());
								}
							} else {
								Intent intent = new Intent(context,LoginActivity.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent);
							}
						}
					});
					// A row whose "type" equals "3" gets no cancel button. Any other value,
					// including a missing one, shows it.
					if("3".equals(list.get(position).get("type"))){
						holder.orderCancelText.setVisibility(View.GONE);
					}else{
						holder.orderCancelText.setVisibility(View.VISIBLE);
					}
					
					holder.orderCancelText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"取消订单");
							// Cancelling needs a confirmation: only onConfirm sends the request,
							// and dismissing with onCancel does nothing.
							new AbstractDialogFactory() {
                                
                                @Override
                                protected void onConfirm() {
                                    // The order number is read from the list when the dialog is
                                    // confirmed, not when the button was bound.
                                    String ordersn = (String) list.get(position).get("ordersn");
                                    cancleOrder(ordersn);
                                }
                                
                                @Override
                                protected void onCancel() {
                                    
                                }
                            }.createConfirmDialog(context, "取消订单", "是否确认取消订单？");
						}
					});
					// Payment copies eight fields into a new HashMap and passes it as the "data"
					// extra. HashMap is Serializable, which lets the whole map travel in the
					// intent.
					holder.payText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"付款");
							Intent intent = new Intent(context,PayDetailActivity.class);
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("title", list.get(position).get("goods_title"));
							map.put("ordersn", list.get(position).get("ordersn"));
							map.put("num", list.get(position).get("num"));
							map.put("thumb", list.get(position).get("thumb"));
							map.put("price", list.get(position).get("price"));
							map.put("pricecarriage", list.get(position).get("pricecarriage"));
							map.put("sum", list.get(position).get("sum"));
							map.put("gid", list.get(position).get("gid"));
							intent.putExtra("data", map);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					});
					
				} else if ("send".equals(nav)) {
					holder.needPayLayout.setVisibility(View.GONE);
					holder.needSendLayout.setVisibility(View.VISIBLE);
					holder.needReceiveLayout.setVisibility(View.GONE);
					holder.needEvaluateLayout.setVisibility(View.GONE);
					holder.completeLayout.setVisibility(View.GONE);
					holder.askRefundLayout.setVisibility(View.GONE);
					holder.refuseRefundLayout.setVisibility(View.GONE);
					// A refund request from this tab passes the order number, total and carriage
					// as separate string extras.
					holder.sendRefundText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"申请退款");
							Intent intent = new Intent(context,AskRefundActivity.class);
							intent.putExtra("ordersn", (String)list.get(position).get("ordersn"));
							intent.putExtra("sum", (String)list.get(position).get("sum"));
							intent.putExtra("pricecarriage", (String)list.get(position).get("pricecarriage"));
							context.startActivity(intent);
						}
					});
					// The reminder goes straight to the request with no confirmation dialog, so
					// each tap sends a new request.
					holder.sendRemindText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"提醒发货");
							String ordersn = (String) list.get(position).get("ordersn");
							sendRemind(ordersn);
						}
					});
				} else if ("take".equals(nav)) {
					holder.needPayLayout.setVisibility(View.GONE);
					holder.needSendLayout.setVisibility(View.GONE);
					holder.needReceiveLayout.setVisibility(View.VISIBLE);
					holder.needEvaluateLayout.setVisibility(View.GONE);
					holder.completeLayout.setVisibility(View.GONE);
					holder.askRefundLayout.setVisibility(View.GONE);
					holder.refuseRefundLayout.setVisibility(View.GONE);
					holder.receiveRefundText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"申请退款");
							Intent intent = new Intent(context,AskRefundActivity.class);
							intent.putExtra("ordersn", (String)list.get(position).get("ordersn"));
							String sum = (String) list.get(position).get("sum");
							 String pricecarriage = (String) list.get(position).get("pricecarriage");
							intent.putExtra("sum", sum);
							intent.putExtra("pricecarriage", pricecarriage);
							context.startActivity(intent);
						}
					});
					// The logistics button is hidden only when "deliverytit" is exactly the empty
					// string. A missing key gives null, which does not equal "", so the button
					// stays visible.
					if("".equals(list.get(position).get("deliverytit"))){
						holder.receiveCheckText.setVisibility(View.GONE);
					}else{
						holder.receiveCheckText.setVisibility(View.VISIBLE);
					}
					// Logistics is shown by opening the row's "deliveryurl" in the in-app browser
					// under a fixed title.
					holder.receiveCheckText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"查看物流");
							String deliveryurl = (String) list.get(position).get("deliveryurl");
							deliveryDetail("查看物流",deliveryurl);
						}
					});
					// Confirming receipt shows a warning dialog first; only its confirm action
					// calls comfirmTake with the order number read at that moment.
					holder.receiveConfirmText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"确认收货");
							new AbstractDialogFactory() {
                                
                                @Override
                                protected void onConfirm() {
                                    String ordersn = (String) list.get(position).get("ordersn");
                                    comfirmTake(ordersn);
                                }
                                
                                @Override
                                protected void onCancel() {
                                    
                                }
                            }.createConfirmDialog(context, "温馨提示", "确认收货后钱款将打到卖家账户中，请谨慎操作");
						}
					});
				} else if ("evaluate".equals(nav)) {
					holder.needPayLayout.setVisibility(View.GONE);
					holder.needSendLayout.setVisibility(View.GONE);
					holder.needReceiveLayout.setVisibility(View.GONE);
					holder.needEvaluateLayout.setVisibility(View.VISIBLE);
					holder.completeLayout.setVisibility(View.GONE);
					holder.askRefundLayout.setVisibility(View.GONE);
					holder.refuseRefundLayout.setVisibility(View.GONE);
					// In the evaluate tab the check button opens the logistics page, the same as
					// the receive tab's check button.
					holder.evaluateCheckText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"查看物流");
							String deliveryurl = (String) list.get(position).get("deliveryurl");
							deliveryDetail("查看物流",deliveryurl);
						}
					});
					// The evaluation screen receives the order number, thumb, goods title and
					// price as individual extras.
					holder.evaluateConfirmText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,EvaluateActivity.class);
							intent.putExtra("ordersn", (String)list.get(position).get("ordersn"));
							intent.putExtra("thumb", (String)list.get(position).get("thumb"));
							intent.putExtra("title", (String)list.get(position).get("goods_title"));
							intent.putExtra("price", (String)list.get(position).get("price"));
							context.startActivity(intent);
						}
					});
				}else if ("finish".equals(nav)) {
					holder.needPayLayout.setVisibility(View.GONE);
					holder.needSendLayout.setVisibility(View.GONE);
					holder.needReceiveLayout.setVisibility(View.GONE);
					holder.needEvaluateLayout.setVisibility(View.GONE);
					holder.completeLayout.setVisibility(View.VISIBLE);
					holder.askRefundLayout.setVisibility(View.GONE);
					holder.refuseRefundLayout.setVisibility(View.GONE);
					// Same empty-string rule as in the receive tab decides whether the logistics
					// button shows.
					if("".equals(list.get(position).get("deliverytit"))){
						holder.completeCheckText.setVisibility(View.GONE);
					}else{
						holder.completeCheckText.setVisibility(View.VISIBLE);
					}
					// Only "stat" values "1" and "50" change the view-evaluation button. Any other
					// value leaves the visibility the reused view already had.
					if ("1".equals(list.get(position).get("stat"))) {
						holder.completeCheckEvaluateText.setVisibility(View.VISIBLE);
					}else if ("50".equals(list.get(position).get("stat"))) {
						holder.completeCheckEvaluateText.setVisibility(View.GONE);
					}
					// The extra "who" set to "buyer" tells the evaluation view screen which side
					// is asking.
					holder.completeCheckEvaluateText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,EvaluateCheckActivity.class);
							intent.putExtra("who", "buyer");
							intent.putExtra("ordersn", (String)list.get(position).get("ordersn"));
							intent.putExtra("thumb", (String)list.get(position).get("thumb"));
							intent.putExtra("title", (String)list.get(position).get("goods_title"));
							intent.putExtra("price", (String)list.get(position).get("price"));
							context.startActivity(intent);
						}
					});
					holder.completeCheckText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							LogUtils.log(TAG,"查看物流");
							String deliveryurl = (String) list.get(position).get("deliveryurl");
							deliveryDetail("查看物流",deliveryurl);
						}
					});
				}else if ("refund".equals(nav)) {
					// Within the refund tab the row's "stat" string picks the bar. "30" shows the
					// ask-refund bar, "35" shows the refused-refund bar, and "31" to "34" and any
					// other value hide all seven bars.
					String status = (String)list.get(position).get("stat");
					if ("30".equals(status)) {
						holder.needPayLayout.setVisibility(View.GONE);
						holder.needSendLayout.setVisibility(View.GONE);
						holder.needReceiveLayout.setVisibility(View.GONE);
						holder.needEvaluateLayout.setVisibility(View.GONE);
						holder.completeLayout.setVisibility(View.GONE);
						holder.askRefundLayout.setVisibility(View.VISIBLE);
						holder.refuseRefundLayout.setVisibility(View.GONE);
						// Same login-gated chat as in the pay tab, opened from the ask-refund bar.
						holder.askRefundConnText.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (World.Is_login()) {
									try {
										String buyerUid = World.sharedPreferences.getString("uid", "");
										String sellerUid = (String) list.get(position).get("sellerUid");
										ChatLauncher.launchChat(context, sellerUid, buyerUid);
									} catch (Exception e) {
										LogUtils.log("NomalThreadContentActivity",e.toString());
									}
								} else {
									Intent intent = new Intent(context,LoginActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									context.startActivity(intent);
								}
							}
						});
						// Withdrawing a pending refund asks for confirmation, then calls
						// refundCancel with the order number read at confirm time.
						holder.askRefundCancelText.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								new AbstractDialogFactory() {
		                            
		                            @Override
		                            protected void onConfirm() {
		                                String ordersn = (String) list.get(position).get("ordersn");
		                                refundCancel(ordersn);
		                            }
		                            
		                            @Override
		                            protected void onCancel() {
		                                
		                            }
		                        }.createConfirmDialog(context, "取消退款", "是否取消退款");
							}
						});
					}else if ("31".equals(status)) {
						holder.needPayLayout.setVisibility(View.GONE);
						holder.needSendLayout.setVisibility(View.GONE);
						holder.needReceiveLayout.setVisibility(View.GONE);
						holder.needEvaluateLayout.setVisibility(View.GONE);
						holder.completeLayout.setVisibility(View.GONE);
						holder.askRefundLayout.setVisibility(View.GONE);
						holder.refuseRefundLayout.setVisibility(View.GONE);
					}else if ("32".equals(status)) {
						holder.needPayLayout.setVisibility(View.GONE);
						holder.needSendLayout.setVisibility(View.GONE);
						holder.needReceiveLayout.setVisibility(View.GONE);
						holder.needEvaluateLayout.setVisibility(View.GONE);
						holder.completeLayout.setVisibility(View.GONE);
						holder.askRefundLayout.setVisibility(View.GONE);
						holder.refuseRefundLayout.setVisibility(View.GONE);
					}else if ("33".equals(status)) {
						holder.needPayLayout.setVisibility(View.GONE);
						holder.needSendLayout.setVisibility(View.GONE);
						holder.needReceiveLayout.setVisibility(View.GONE);
						holder.needEvaluateLayout.setVisibility(View.GONE);
						holder.completeLayout.setVisibility(View.GONE);
						holder.askRefundLayout.setVisibility(View.GONE);
						holder.refuseRefundLayout.setVisibility(View.GONE);
						// The listener is bound here even though every bar, including the
						// refused-refund layout, is hidden for this status.
						holder.refuseRefundCancelText.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								new AbstractDialogFactory() {
		                            
		                            @Override
		                            protected void onConfirm() {
		                                String ordersn = (String) list.get(position).get("ordersn");
		                                refundCancel(ordersn);
		                            }
		                            
		                            @Override
		                            protected void onCancel() {
		                                
		                            }
		                        }.createConfirmDialog(context, "取消退款", "是否取消退款");
							}
						});
					}else if ("34".equals(status)) {
						holder.needPayLayout.setVisibility(View.GONE);
						holder.needSendLayout.setVisibility(View.GONE);
						holder.needReceiveLayout.setVisibility(View.GONE);
						holder.needEvaluateLayout.setVisibility(View.GONE);
						holder.completeLayout.setVisibility(View.GONE);
						holder.askRefundLayout.setVisibility(View.GONE);
						holder.refuseRefundLayout.setVisibility(View.GONE);
					}else if ("35".equals(status)) {
						holder.needPayLayout.setVisibility(View.GONE);
						holder.needSendLayout.setVisibility(View.GONE);
						holder.needReceiveLayout.setVisibility(View.GONE);
						holder.needEvaluateLayout.setVisibility(View.GONE);
						holder.completeLayout.setVisibility(View.GONE);
						holder.askRefundLayout.setVisibility(View.GONE);
						holder.refuseRefundLayout.setVisibility(View.VISIBLE);
						// The refused-refund bar's cancel button uses the same
						// confirm-then-refundCancel flow as the ask-refund bar.
						holder.refuseRefundCancelText.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								new AbstractDialogFactory() {
		                            
		                            @Override
		                            protected void onConfirm() {
		                                String ordersn = (String) list.get(position).get("ordersn");
		                                refundCancel(ordersn);
		                            }
		                            
		                            @Override
		                            protected void onCancel() {
		                                
		                            }
		                        }.createConfirmDialog(context, "取消退款", "是否取消退款");
							}
						});
					}else {
						holder.needPayLayout.setVisibility(View.GONE);
						holder.needSendLayout.setVisibility(View.GONE);
						holder.needReceiveLayout.setVisibility(View.GONE);
						holder.needEvaluateLayout.setVisibility(View.GONE);
						holder.completeLayout.setVisibility(View.GONE);
						holder.askRefundLayout.setVisibility(View.GONE);
						holder.refuseRefundLayout.setVisibility(View.GONE);
					}
				}else if ("closed".equals(nav)) {
					holder.needPayLayout.setVisibility(View.GONE);
					holder.needSendLayout.setVisibility(View.GONE);
					holder.needReceiveLayout.setVisibility(View.GONE);
					holder.needEvaluateLayout.setVisibility(View.GONE);
					holder.completeLayout.setVisibility(View.GONE);
					holder.askRefundLayout.setVisibility(View.GONE);
					holder.refuseRefundLayout.setVisibility(View.GONE);
				}
			}
		}

		// Returns the view actually bound, which may be the one inflated in the second block
		// rather than the one passed in.
		return view;
	}

	/**
	 * Opens the in-app browser with the given title and url extras. NEW_TASK is added for the same
	 * non-activity context reason as the detail screen.
	 */
	private void deliveryDetail(String title, String vurl) {
		Intent intent = new Intent(context,BrowserActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", vurl);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	/**
	 * Sends the cancel request for one order. The URL is the API base plus fixed mod and act query
	 * parts plus mAuth, so auth "abc" ends the URL with "&mod=Buyer&act=cencalOrder&auth=abc". The
	 * order number goes in the params map instead.
	 */
	private void cancleOrder(String ordersn) {
		String url = UserStatusManager.apiUrl+"&mod=Buyer&act=cencalOrder&auth="+mAuth;
		// The network check runs before any task is built; when offline only a toast is shown and
		// mSimpleTask keeps its previous value.
		if (World.isNetWorkConnect(context)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ordersn", ordersn);
			// Only the response parsing is overridden. The task is built with mHandler, whose case
			// 1 reads the parsed map's flag and message.
			mSimpleTask = new SimpleTask(context, params, mHandler, url) {
				
                @Override
                protected Object parseResponse(JSONObject serverData) {
                    return ResponseParser.getInstance().parseCancelResult(serverData);
                }
			};
			// The progress dialog is turned on before createRequest, so it is set by the time the
			// request is made.
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sends a shipping reminder for one order. It differs from cancleOrder only in the act value
	 * and the parser, whose map is expected to carry the "notice" flag the handler toasts without
	 * reloading.
	 */
	protected void sendRemind(String ordersn) {
		String url = UserStatusManager.apiUrl+"&mod=Buyer&act=orderNotice&auth="+mAuth;
		if (World.isNetWorkConnect(context)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ordersn", ordersn);
			mSimpleTask = new SimpleTask(context, params, mHandler, url) {
				
                @Override
                protected Object parseResponse(JSONObject serverData) {
                    return ResponseParser.getInstance().parseNoticeResult(serverData);
                }
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Confirms receipt of one order with act=confirmOrder. Its parsed map feeds the handler branch
	 * that toasts and broadcasts the update action.
	 */
	protected void comfirmTake(String ordersn) {
		String url = UserStatusManager.apiUrl+"&mod=Buyer&act=confirmOrder&auth="+mAuth;
		if (World.isNetWorkConnect(context)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ordersn", ordersn);
			mSimpleTask = new SimpleTask(context, params, mHandler, url) {
				
                @Override
                protected Object parseResponse(JSONObject serverData) {
                    return ResponseParser.getInstance().parseConfirmTakeResult(serverData);
                }
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Withdraws a refund for one order with act=cancelRefund. Both refund bars call this method,
	 * so one request format serves both states.
	 */
	protected void refundCancel(String ordersn) {
		String url = UserStatusManager.apiUrl+"&mod=Buyer&act=cancelRefund&auth="+mAuth;
		if (World.isNetWorkConnect(context)) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("ordersn", ordersn);
			mSimpleTask = new SimpleTask(context, params, mHandler, url) {
				
                @Override
                protected Object parseResponse(JSONObject serverData) {
                    // The refund-cancel parser supplies the map the handler checks for the
                    // "refundCancel" flag before it toasts and broadcasts.
                    return ResponseParser.getInstance().parseRefundCancelResult(serverData);
                }		
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(context, "网络异常，请检查网络设置",Toast.LENGTH_SHORT).show();
		}
	}
}
