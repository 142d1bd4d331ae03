/*
 * Fills a list view with coupon rows read from maps of strings, and draws each row as used,
 * expired or still usable according to the type string given at construction. getView reuses a
 * tagged view holder and binds the title, amounts, remaining count and time range. It also wires
 * two buttons per row. Delete asks for confirmation and then sends a delete request whose reply
 * goes to the caller's handler. Share opens a share window anchored on the caller's views. An
 * empty list still yields one row, which shows the common empty layout.
 */
package com.garviria.adapter.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopCouponAdapter extends BaseAdapter {
	
	private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
	private Context context;
	/**
	 * Coupon state filter: "used" and "expired" select the greyed style, and any other value,
	 * including the empty default, selects the usable style.
	 */
	private String mType = "";

	/**
	 * Receives the reply to the delete request sent from a row; the dialog and the two views below
	 * are only handed on to the share window.
	 */
	private Handler mHandler;
	private Dialog mDialog;
	private View mParentView;
	private View mLayout;
	
	public ShopCouponAdapter(Context context,Handler handler,Dialog dialog,View parentView,View layout, List<HashMap<String, Object>> list, String mType) {
		this.mType = mType;
		this.context = context;
		this.mHandler = handler;
		this.list = list;
		this.mParentView = parentView;
		this.mLayout = layout;
		this.mDialog = dialog;
	}

	@Override
	public int getCount() {
		// Reports one row when there are no coupons, so the list can show the empty-state layout
		// built at the end of getView.
		return list.size() == 0 ? 1 : list.size();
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
	public View getView(final int position, View convertView, ViewGroup arg2) {
		View view = null;
		CouponViewHolder holder = null;
		if (convertView == null) {
			holder = new CouponViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_shop_coupon, null);
			holder.shopName = (TextView) view.findViewById(R.id.tv_shopname);
			holder.couponAmount = (TextView) view.findViewById(R.id.tv_coupon_amount);
			holder.limitAmount = (TextView) view.findViewById(R.id.tv_limit_amount);
			holder.leaveNum = (TextView) view.findViewById(R.id.tv_coupon_leave);
			holder.couponTime = (TextView) view.findViewById(R.id.tv_coupon_time);
			holder.couponValid = (TextView) view.findViewById(R.id.tv_coupon_vaild);
			holder.usefulIcon = (ImageView) view.findViewById(R.id.iv_useful);
			holder.statueIcon = (TextView) view.findViewById(R.id.tv_coupon_statue_icon);
			holder.deleteLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_delete);
			holder.shareLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_share);
			view.setTag(holder);
		} else {
			holder = (CouponViewHolder) convertView.getTag();
			view = convertView;
		}
		// A recycled view without a holder tag, such as the empty-state row, is replaced by a
		// freshly inflated coupon row so the bindings below have a holder.
		if (holder == null && view.getTag() == null) {
			holder = new CouponViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.item_shop_coupon, null);
			holder.shopName = (TextView) view.findViewById(R.id.tv_shopname);
			holder.couponAmount = (TextView) view.findViewById(R.id.tv_coupon_amount);
			holder.limitAmount = (TextView) view.findViewById(R.id.tv_limit_amount);
			holder.leaveNum = (TextView) view.findViewById(R.id.tv_coupon_leave);
			holder.couponTime = (TextView) view.findViewById(R.id.tv_coupon_time);
			holder.couponValid = (TextView) view.findViewById(R.id.tv_coupon_vaild);
			holder.usefulIcon = (ImageView) view.findViewById(R.id.iv_useful);
			holder.statueIcon = (TextView) view.findViewById(R.id.tv_coupon_statue_icon);
			holder.deleteLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_delete);
			holder.shareLayout = (LinearLayout) view.findViewById(R.id.ll_coupon_share);
			view.setTag(holder);
		}
		
		// Rows are bound only when coupons exist; otherwise the returned view is the empty-state
		// layout, and the inflated or recycled row is discarded.
		if (list != null && list.size() > 0) {
			final HashMap<String, Object> map = list.get(position);
			// Used and expired coupons get the grey icon and grey text, a visible status badge,
			// and a hidden, disabled share button. Both branches set the same attributes, so a
			// recycled row never keeps the other state's look.
			if ("used".equals(mType) || "expired".equals(mType)) { //已使用或已过期
				holder.usefulIcon.setBackgroundResource(R.drawable.gouwuquan720useless);
				holder.shareLayout.setVisibility(View.INVISIBLE);
				holder.shareLayout.setEnabled(false);
				holder.statueIcon.setVisibility(View.VISIBLE);
				
				holder.leaveNum.setTextColor(context.getResources().getColor(R.color.text999));
				holder.couponTime.setTextColor(context.getResources().getColor(R.color.text999));
				holder.couponValid.setTextColor(context.getResources().getColor(R.color.text999));
				
				if ("used".equals(mType)) { //已使用
					holder.statueIcon.setBackgroundResource(R.drawable.coupon_used_icon);
				} else if ("expired".equals(mType)) { //已过期
					holder.statueIcon.setBackgroundResource(R.drawable.coupon_expired_icon);
				}
			} else { //可用
				holder.usefulIcon.setBackgroundResource(R.drawable.gouwuquan720);
				holder.statueIcon.setVisibility(View.GONE);
				holder.shareLayout.setVisibility(View.VISIBLE);
				holder.shareLayout.setEnabled(true);
				
				holder.leaveNum.setTextColor(context.getResources().getColor(R.color.text333));
				holder.couponTime.setTextColor(context.getResources().getColor(R.color.text7272));
				holder.couponValid.setTextColor(context.getResources().getColor(R.color.text7272));
			}
			holder.shopName.setText((String)list.get(position).get("title"));
			holder.couponAmount.setText((String)list.get(position).get("couponAmount"));
			// Values are wrapped in fixed text: a limitAmount of "100" shows as 满100元可用 and a
			// leaveNum of "5" as 剩余5张. A missing key shows the word null.
			holder.limitAmount.setText("满"+(String)list.get(position).get("limitAmount")+"元可用");
			holder.leaveNum.setText("剩余"+(String)list.get(position).get("leaveNum")+"张");
			// The period shows as start and end joined by a hyphen with no spaces, exactly as the
			// strings arrive.
			holder.couponTime.setText((String)list.get(position).get("startTime")+"-"+(String)list.get(position).get("endTime"));
			
			holder.deleteLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					AbstractDialogFactory mAbstractDialog = new AbstractDialogFactory() {
						
						// Runs only after the user confirms. It reads the saved auth token and
						// sends the delete request through the shared request helper, with
						// mHandler receiving the result. The coupon id is looked up by position at
						// confirmation time, not at bind time.
						@Override
						protected void onConfirm() {
							String auth = World.sharedPreferences.getString("auth", "");
							String couponid = (String) list.get(position).get("couponid");
							String url = UserStatusManager.apiUrl + "&mod=Shop&act=deleteCoupon&auth="+auth+"&couponid="+couponid;
							PublicMethodUtil.getInstance().requestUrl(context, mHandler, url, true);
						}
						
						@Override
						protected void onCancel() {
							
						}
					};
					mAbstractDialog.createTypeSetDialog(context, "温馨提示", "是否确认删除？");
				}
			});
			
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Share fields come from the map captured when the row was bound. The context
					// must be an Activity because it is cast for the share window.
					String shareTitle = (String) map.get("shareTitle");
					String shareUrl = (String) map.get("shareUrl");
					String shareAttach = (String) map.get("shareAttach");
					String shareDesc = (String) map.get("shareDesc");
					ShareWindows mShareWindows = new ShareWindows((Activity) context, mDialog, null, "");
					mShareWindows.showShareWindow(mParentView, mLayout, shareTitle,shareDesc, shareAttach, shareUrl);
				}
			});
			
		}else{
			view = LayoutInflater.from(context).inflate(R.layout.item_empty_common, null);
		}
		return view;
	}
	
	/**
	 * Caches the row's child views so that findViewById runs only when a row is first inflated.
	 */
	class CouponViewHolder {
		TextView shopName;//店铺名称
		TextView couponAmount;//优惠券金额
		TextView limitAmount;//使用限制金额
		TextView leaveNum;//优惠券剩余数量
		TextView couponTime;//优惠券时间
		TextView couponValid;//优惠券有效日期
		ImageView usefulIcon;//是否可用
		TextView statueIcon;//可用状态显示按钮
		LinearLayout deleteLayout;//删除按钮
		LinearLayout shareLayout;//分享按钮
	}
}
