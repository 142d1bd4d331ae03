/*
 * Full-screen popup of publishing choices that shows itself at the bottom of a parent view as soon
 * as it is built. The constructor applies window settings in init, then initView inflates the
 * layout, picks which entries show by page type, wires clicks and calls showAtLocation. That
 * override plays a staggered slide-up and fade-in for the entries. Each entry click dismisses the
 * popup and passes the clicked view to the single item listener, and a listener set after
 * construction catches only clicks made after it is set.
 */
package com.garviria.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordeno.garviria.R;

/**
 *类说明：发布底部图文混排
 */
public class PublishPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener {
	private View rootView;
	private LinearLayout ll_picture_word,ll_auction,ll_identify,ll_good;	//图文，竞价，认证，发宝贝
	private TextView tv_good;													//发宝贝
	private Context mContext;
	private View parent;
	private LinearLayout ll_publish_server;//服务
	
	//记录页面类型
	private String mType = "";

	
	public PublishPopupWindow(Context mContext,View parent, String type) {
		super(mContext);
		this.mContext=mContext;
		this.parent=parent;
		this.mType= type;
		// Window settings must come before initView, which shows the popup at its end.
		init();
		initView();
	}

	private void init(){
		setAnimationStyle(R.style.publishPopAnimation);
		setFocusable(true);
		ColorDrawable colorD=new ColorDrawable(mContext.getResources().getColor(R.color.black));
		// Alpha 150 of 255 makes the background about 59% opaque, dimming what lies behind the
		// popup.
		colorD.setAlpha(150);
		setBackgroundDrawable(colorD);
		setOutsideTouchable(false);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	}
	
	private TextView publish_goods_shop;
	private TextView tv_text;
	
	private void initView(){
		rootView=View.inflate(mContext, R.layout.thread_publish_pop, null);
		ll_picture_word=(LinearLayout) rootView.findViewById(R.id.ll_picture_word);
		ll_identify=(LinearLayout) rootView.findViewById(R.id.ll_identify);
		ll_good=(LinearLayout)rootView.findViewById(R.id.ll_good);
		ll_auction=(LinearLayout)rootView.findViewById(R.id.ll_auction);
		ll_publish_server = (LinearLayout) rootView.findViewById(R.id.ll_publish_server);
		tv_good=(TextView) rootView.findViewById(R.id.tv_good);
		publish_goods_shop = (TextView) rootView.findViewById(R.id.publish_goods_shop);
		tv_text = (TextView) rootView.findViewById(R.id.tv_text);
		
		//标签页面隐藏商品、竞价和服务
		if(mType.equals("tagList_page")){
			ll_good.setVisibility(View.GONE);
			ll_auction.setVisibility(View.GONE);
			ll_publish_server.setVisibility(View.GONE);
		}else if(mType.equals("index_page")){ //首页显示商品的
			ll_good.setVisibility(View.VISIBLE);
			ll_publish_server.setVisibility(View.VISIBLE);
			String isShop = World.sharedPreferences.getString("isShop", "");
			LogUtils.log("isShop", isShop);
			tv_good.setText("发商品");
			publish_goods_shop.setBackgroundResource(R.drawable.publish_goods);
			tv_text.setText("宝贝上架出售");
			ll_auction.setVisibility(View.VISIBLE);
		}

		// The content must be set before showAtLocation, which runs at the end of this method.
		setContentView(rootView);
		//点击弹框外部关闭弹框
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
			}
		});
		//图文
		ll_picture_word.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismisses first and then notifies; the listener gets the clicked entry's view
				// and can tell entries apart by id.
				if(isShowing()){
					dismiss();
				}
				//传递参数v
				if(mitemclicklistener!=null){
					mitemclicklistener.onItemClick(v);
				}
			}
		});
		//认证
		ll_identify.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
				//传递参数v
				if(mitemclicklistener!=null){
					mitemclicklistener.onItemClick(v);
				}
			}
		});
		//发宝贝
		ll_good.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
				//传递参数v
				if(mitemclicklistener!=null){
					mitemclicklistener.onItemClick(v);
				}
			}
		});
		//竞价
		ll_auction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
				//传递参数v
				if(mitemclicklistener!=null){
					mitemclicklistener.onItemClick(v);
				}
			}
		});
		//服务
		ll_publish_server.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isShowing()){
					dismiss();
				}
				//传递参数v
				if(mitemclicklistener!=null){
					mitemclicklistener.onItemClick(v);
				}
			}
		});
		
		// Showing from inside the constructor makes the popup appear as soon as it is created;
		// update then applies the current window settings.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
	}
	/**
	 * 
	 * view:view自身
	 * newY:滑动y轴改变值
	 */
	private void playAnimator(View view,float newY){
		AnimatorSet mAnimatorSet=new AnimatorSet();
		// Moves the view to translationY newY while fading it in from alpha 0 to 1 over 200 ms; a
		// negative newY raises it that many pixels above its laid-out place.
		ObjectAnimator y=ObjectAnimator.ofFloat(view, "translationY", newY);
		y.setInterpolator(new LinearInterpolator());
		ObjectAnimator a=ObjectAnimator.ofFloat(view, "alpha", 0,1);
		
		mAnimatorSet.playTogether(y,a);
		mAnimatorSet.setDuration(200);
		mAnimatorSet.start();
	}
	
	/**
	 *显示弹框并依次播放各项的入场动画
	 */
	@Override
	public void showAtLocation(final View anchor, final int gravity, final int x, final int y){
		super.showAtLocation(anchor, gravity, x, y);
		// Entries start 310 ms after showing, each 100 ms after the last, with the service entry
		// last at 710 ms. The goods and auction tasks are posted on other entries' views, which
		// decides only which view queues the task.
		ll_picture_word.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				playAnimator(ll_picture_word, -World.height/2f);
			}
		}, 310);
		ll_identify.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				playAnimator(ll_identify, -World.height/2f);
			}
		}, 410);
		ll_auction.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				playAnimator(ll_good, -World.height/2f);
			}
		}, 510);
		
		ll_picture_word.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				playAnimator(ll_auction, -World.height/2f);
			}
		}, 610);	
		ll_publish_server.postDelayed(new Runnable() {

			@Override
			public void run() {
				// The service entry rises less than the others: with a height of 1920, it moves
				// about 549 pixels against 960.
				playAnimator(ll_publish_server, -World.height/3.5f);
			}
		}, 710);	

	}
	
	@Override
	public void onDismiss() {
		// Clears the background and drops rootView; the null check makes a second call do nothing.
		if(rootView!=null){
			rootView.setBackgroundColor(Color.TRANSPARENT);
			rootView=null;
		}
	}
	
	/**
	 * Only one listener is held; setting a new one replaces the old.
	 */
	private itemclicklistener mitemclicklistener;
	public interface itemclicklistener {
		void onItemClick(View v);
	}
	public void setOnItemclicklistener(itemclicklistener mitemclicklistener) {
		this.mitemclicklistener = mitemclicklistener;
	}
}
