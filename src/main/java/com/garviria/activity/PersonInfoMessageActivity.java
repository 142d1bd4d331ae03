package com.garviria.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.PersonInfoMessageAdapter;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.app.ui.sliding.SlidingTabLayout.TabItemClickListener;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class PersonInfoMessageActivity extends BaseActivity implements OnClickListener {


	public static TextView   mCumminityCicle,mNoticesCicle,mShopCicle;
	private LinearLayout jg_ll_back;
	private TextView    zm_tv_header,mChatCicle;
	private SlidingTabLayout mSlidingTabLayout;
	private ViewPager mViewPager;
	private PersonInfoMessageAdapter  mPersonInfoMessageAdapter;
	private String path = UserStatusManager.apiUrl + "&mod=UCenter&act=getNewsNum&auth=";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView() {
		setContentView(R.layout.activity_person_mesage);
		mSlidingTabLayout = (SlidingTabLayout) findViewById(R.id.slide_tabs);
		mViewPager = (ViewPager) findViewById(R.id.node_view_pager);
		jg_ll_back=(LinearLayout)findViewById(R.id.jg_ll_back);
		zm_tv_header=(TextView)findViewById(R.id.zm_tv_header);
		initSlidingLayout();
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("消息");

		ArrayList<String> nodenamesArray = new ArrayList<String>();
		nodenamesArray.add("私聊");
		nodenamesArray.add("社区");
		nodenamesArray.add("集市");
		nodenamesArray.add("公告");

		mViewPager.setOffscreenPageLimit(4);
		mPersonInfoMessageAdapter = new PersonInfoMessageAdapter(getSupportFragmentManager(), nodenamesArray);
		mViewPager.setAdapter(mPersonInfoMessageAdapter);
		mViewPager.setCurrentItem(0);

		if (mSlidingTabLayout != null && mViewPager != null) {
			mSlidingTabLayout.setViewPager(mViewPager);
		}
		
		ViewGroup mChatCicleParent = (ViewGroup) mSlidingTabLayout.getTabStrip();
		
		mChatCicle = (TextView) mChatCicleParent.getChildAt(0).findViewById(R.id.chat_cicle);
		mCumminityCicle = (TextView) mChatCicleParent.getChildAt(1).findViewById(R.id.cummunity_cicle);
		mShopCicle= (TextView) mChatCicleParent.getChildAt(2).findViewById(R.id.shop_cicle);
		mNoticesCicle =  (TextView) mChatCicleParent.getChildAt(3).findViewById(R.id.notices_cicle);
	}

	@Override
	protected void initListener() {
		jg_ll_back.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		mFragementPageName = "我的消息";
		super.onResume();
		int uCount= UserStatusManager.getInstance().getChatUnreadCount();
		if (uCount>0){
			if (uCount< 99) {
				mChatCicle.setTextSize(10f);
				mChatCicle.setText(""+uCount);
			}else{
				mChatCicle.setTextSize(8f);
				mChatCicle.setText("99+");
			}
			mChatCicle.setVisibility(View.VISIBLE);
		}else{
			mChatCicle.setText("");
			mChatCicle.setVisibility(View.GONE);
		}
		getMessageCount(path + mAuth);
	}

	@Override
	public void onPause() {
		mFragementPageName = "我的消息";
		super.onPause();
	}

	private void initSlidingLayout() {
		mSlidingTabLayout.setCustomTabView(R.layout.item_red_cicle, R.id.tv_slide_new);
		mSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.themecolor));
		mSlidingTabLayout.setBackgroundColor(getResources().getColor(R.color.white));
		mSlidingTabLayout.setDistributeEvenly(true);
		mSlidingTabLayout.setTabItemClickListener(new TabItemClickListener() {
			@Override
			@SuppressLint("NewApi")
			public void onTabItemClick(View paramView, int paramInt) {
				mViewPager.setCurrentItem(paramInt);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.jg_ll_back:
			this.finish();
			break;
		}
	}
	
	private void getMessageCount(String s) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		LogUtils.log("path", s);
		client.get(s, params, new AsyncResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				try {
					JSONObject json = new JSONObject(new String(responseBody));
					int status = json.getInt("status");
					LogUtils.log("responseBody",new String(responseBody));
					if (status == 1) {
						String isShop = json.getString("isShop");
						int newsCount=json.getInt("newsCount");
						int  myCount=json.getInt("myCount");
						String isGag = json.getString("isGag");
						
						JSONObject jsonObject = json.getJSONObject("content");
						
						String approves = jsonObject.getString("approves");
						String posts = jsonObject.getString("posts");
						String shopNews = jsonObject.getString("shopNews");
						String invites = jsonObject.getString("invites");
						String notices = jsonObject.getString("notices");
						UserStatusManager.getInstance().setMessageCount(newsCount);
						
						UserStatusManager.getInstance().setPersonCount(myCount);
						UserStatusManager.getInstance().refreshBadges();
						//保存商店类型
						World.sharedPreferences.edit().putString("isShop", isShop).commit();
					
						if ("0".equals(approves) && "0".equals(posts)) {
							mCumminityCicle.setVisibility(View.GONE);
						}else{
							mCumminityCicle.setVisibility(View.VISIBLE);
							int cumCount = 0;
							try {
								cumCount = Integer.valueOf(approves)+Integer.valueOf(posts);
							} catch (Exception e) {
								LogUtils.log("///",e.toString());
							}
							if (cumCount==0) {
								mCumminityCicle.setText("");
							}else if(cumCount<= 99){
								mCumminityCicle.setTextSize(10f);
								mCumminityCicle.setText(""+cumCount);
							}else{
								mCumminityCicle.setTextSize(8f);
								mCumminityCicle.setText("99+");
							}
						}
						//集市消息
						if (!"0".equals(shopNews)) {
							if (shopNews.length() < 3 ) {
								mShopCicle.setTextSize(10f);
								mShopCicle.setText(""+shopNews);
							}else{
								mShopCicle.setTextSize(8f);
								mShopCicle.setText("99+");
							}
							mShopCicle.setVisibility(View.VISIBLE);
						}
						//公告消息
						if (!"0".equals(notices)) {
							if (notices.length() < 3 ) {
								mNoticesCicle.setTextSize(10f);
								mNoticesCicle.setText(""+notices);
							}else{
								mNoticesCicle.setTextSize(8f);
								mNoticesCicle.setText("99+");
							}
							mNoticesCicle.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					LogUtils.log("///",e.toString());
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(PersonInfoMessageActivity.this, "网络访问失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
