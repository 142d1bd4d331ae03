/*
 * Shows a swipeable set of short article cards, one inflated page per item, with a day and month
 * readout and a collect toggle on each card. initData starts one SimpleTask against path plus the
 * auth token. The handler turns message 1 into list, builds one view per entry into mList and
 * passes both to AttentionOnePagerAdapter. The page listener, the collect buttons and
 * onEventMainThread all index list by the ViewPager's current item, so list and mList must stay
 * aligned by position. Tapping a card opens EveryDayDetal with that item's id and title.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.AttentionOnePagerAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.net.ActionTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.ValueHolder;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AttentionOne extends BaseActivity {
	private ViewPager viewpager;
	/**
	 * One inflated card per entry of list, kept in the same order as list.
	 */
	private List<View> mList = new ArrayList<View>();
	private AttentionOnePagerAdapter adapter;
	// Путь к запросу
	private String path = UserStatusManager.GET_APIURL
			+ "&mod=Thread&act=brief&type=1". concat("&auth=");
	private TextView back;
	private SimpleTask mSimpleTask;
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private TextView title;
	private TextView brief;
	private ImageView imageView;
	/**
	 * The last collect flag read or written, as the string "0" or "1".
	 */
	private String iscollect;
	private TextView data;
	private TextView month;
	private RelativeLayout rl_parent;

	@Override
	protected void initView() {
		setContentView(R.layout.attentionone);
		rl_parent = (RelativeLayout) findViewById(R.id.rl_parent);
		back = (TextView) findViewById(R.id.attention_one_back);
		viewpager = (ViewPager) findViewById(R.id.attention_one_viewpager);
		data = (TextView) findViewById(R.id.data);
		month = (TextView) findViewById(R.id.month);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Applies a collect state sent from elsewhere to the card now on screen. Value 1 shows the
	 * collected drawable and stores "1", value 0 does the reverse, and any other value does
	 * nothing. The map is updated as well, so the next tap on the button toggles from the new
	 * state.
	 */
	public void onEventMainThread(ValueHolder msg) {
		int position = msg.getValue();
		if (position == 1) {
			mList.get(viewpager.getCurrentItem())
					.findViewById(R.id.attentionone_shoucang)
					.setBackgroundResource(R.drawable.yishoucang);
			iscollect = "1";
			list.get(viewpager.getCurrentItem()).put("isCollect", iscollect);
		} else if (position == 0) {
			mList.get(viewpager.getCurrentItem())
					.findViewById(R.id.attentionone_shoucang)
					.setBackgroundResource(R.drawable.shoucang);
			iscollect = "0";
			list.get(viewpager.getCurrentItem()).put("isCollect", iscollect);
		}

	}

	@Override
	protected void initData() {
		if (World.isNetWorkConnect(AttentionOne.this)) {
			if (mSimpleTask == null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// auth goes both into the parameter map and onto the request path.
				map.put("auth", mAuth);
				mSimpleTask = new SimpleTask(AttentionOne.this, map, handler,
						path + mAuth) {
					@Override
					protected Object parseResponse(JSONObject object) {
						return ResponseParser.getInstance()
								.parseDailyArticles(object);
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.createRequest();
			}

		} else {
			Toast.makeText(AttentionOne.this, "网络异常，请检查网络设置", 0).show();
		}
	}

	private Handler handler = new UserInfoHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Each response replaces list; the date fields start from the first entry because
				// page 0 is shown first.
				list = (List<Map<String, Object>>) msg.obj;
				if (list != null && list.size() > 0) {
					data.setText(list.get(0).get("day").toString().trim());
					month.setText(list.get(0).get("month").toString().trim());
					// Each entry gets its own card and its own button, and each click listener
					// captures that card's shoucang.
					for (int i = 0; i < list.size(); i++) {
						iscollect = list.get(i).get("isCollect").toString()
								.trim();
						final View v = LayoutInflater.from(
								AttentionOne.this)
								.inflate(R.layout.attentiononeviewpager, null);
						final Button shoucang = (Button) v
								.findViewById(R.id.attentionone_shoucang);
						// A flag other than "0" or "1" leaves the button with its layout
						// background.
						if (iscollect.equals("0")) {
							shoucang.setBackgroundResource(R.drawable.shoucang);
						} else if (iscollect.equals("1")) {
							shoucang.setBackgroundResource(R.drawable.yishoucang);
						}
						shoucang.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								// The tap reads the current page rather than i, which is the same
								// item because only the visible card can be tapped. "0" sends
								// ActionTask code 19 and "1" sends code 20. The button and the map
								// flip at once, without waiting for a reply.
								iscollect = list.get(viewpager.getCurrentItem())
										.get("isCollect").toString().trim();
								if (iscollect.equals("0")) {
									new ActionTask(AttentionOne.this,
											handler, 19,
											list.get(viewpager
													.getCurrentItem()).get("id")
													.toString()).sendRequest();
									shoucang.setBackgroundResource(R.drawable.yishoucang);
									iscollect = "1";
									list.get(viewpager.getCurrentItem()).put("isCollect", iscollect);
								} else if (iscollect.equals("1")) {
									new ActionTask(AttentionOne.this,
											handler, 20,
											list.get(viewpager
													.getCurrentItem()).get("id")
													.toString()).sendRequest();
									shoucang.setBackgroundResource(R.drawable.shoucang);
									iscollect = "0";
									list.get(viewpager.getCurrentItem()).put("isCollect", iscollect);
								}
							}
						});
						title = (TextView) v.findViewById(R.id.attentionone_title);
						brief = (TextView) v.findViewById(R.id.attentionone_brief);
						imageView = (ImageView) v.findViewById(R.id.attention_img);
						World.scrollimageloader.displayImage(list.get(i).get("image").toString()
								.trim(), imageView);
						title.setText(list.get(i).get("title").toString().trim());
						// Two leading tabs indent the first line of the brief.
						brief.setText("\t\t"
								+ list.get(i).get("brief").toString().trim());
						// id and title are copied into finals, so the card's click listener opens
						// this entry even if another page is current.
						final String id = (String) list.get(i).get("id");
						final String itemTitle = (String) list.get(i)
								.get("title");
						v.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(
										AttentionOne.this,
										EveryDayDetal.class);
								intent.putExtra("id", id);
								intent.putExtra("title", itemTitle);
								startActivity(intent);
							}
						});
						mList.add(v);
					}
					// The parent layout is made visible only once there is at least one card.
					rl_parent.setVisibility(View.VISIBLE);
					if (adapter == null) {
						// The adapter is built once with mList, list and the handler.
						adapter = new AttentionOnePagerAdapter(mList,
								AttentionOne.this, list, handler);
						viewpager.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initListener() {
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		viewpager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
			@Override
			public void onPageSelected(int position) {
				// Selecting a page shows that entry's day and month, so position must index list
				// the same way it indexes the pager.
				data.setText(list.get(position).get("day")
						.toString().trim());
				month.setText(list.get(position).get("month").toString()
						.trim());
			}
		});
	}
}
