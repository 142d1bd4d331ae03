/*
 * Lists shared articles for a logged-in user and keeps a date banner above the list in sync with
 * the scroll position. initData starts a single SimpleTask, and its parsed result reaches the
 * handler as message 1. The handler creates or refreshes the adapter and installs a scroll
 * listener. That listener records each first visible row's height and top in a SparseArray keyed
 * by position, sums them into an approximate scroll offset, and maps the offset to an index in
 * list whose date and week fill the banner.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.GoodshareListAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 好文分享
 */
public class GoodShare extends BaseActivity {
	private int[] location = new int[2];
	private int[] location1 = new int[2];
	private TextView data;
	private ListView listview;
	private SimpleTask mSimpleTask;
	/**
	 * Ends with "auth=" so the token can be appended directly when the task is built.
	 */
	private String path = UserStatusManager.apiUrl+"&mod=Thread&act=brief&type=3&auth=";
	private GoodshareListAdapter adapter;
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	private TextView tv_header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!ActivityStack.activities.contains(this)) {
			ActivityStack.addActivity(this);
		}
	}
	@Override
	protected void initView() {
		setContentView(R.layout.goodsharelayout);
		tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_header.setText("好文分享");
		data = (TextView)findViewById(R.id.goodshare_date1);
		LinearLayout iv_fanhui = (LinearLayout) findViewById(R.id.jg_ll_back);
		iv_fanhui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		listview = (ListView)findViewById(R.id.goodshare_listview);
	}

	@Override
	protected void initData() {
		// Without a login it opens LoginActivity and loads nothing; the null check means at most
		// one task is created per activity.
		if (World.isNetWorkConnect(this)) {
			if (isLogin) {
				if (mSimpleTask==null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("auth", mAuth);
					mSimpleTask = new SimpleTask(this, params, handler,(path+mAuth)) {

						@Override
						protected Object parseResponse(JSONObject jsonRootObject) {
							return ResponseParser.getInstance()
									.parseArticleList2(jsonRootObject);// 解析内容.
						}
					};
					mSimpleTask.setInitialLoad(true);
					mSimpleTask.execute();
				}
			}else {
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
			}
		}else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	private Handler handler = new UserInfoHandler(this) {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The field is replaced by each delivered list, and the scroll listener reads this
				// field when it picks the banner entry.
				list = (List<Map<String, Object>>) msg.obj;
				if (null!=list && list.size()>0) {
					if (adapter==null) {
						adapter = new GoodshareListAdapter(list, GoodShare.this);
						listview.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
					// A new listener is installed on every delivery, which starts recordSp and the
					// recorded heights over from empty.
					listview.setOnScrollListener(new AbsListView.OnScrollListener() {
						
						@Override
						public void onScrollStateChanged(AbsListView view,
								int scrollState) {
							
						}
						
						private SparseArray recordSp = new SparseArray(0);  
				        private int mCurrentfirstVisibleItem = 0;  
				  
				        @Override  
				        public void onScroll(AbsListView view, int firstVisibleItem,
				                int visibleItemCount,  
				                int totalItemCount) {  
				            mCurrentfirstVisibleItem = firstVisibleItem;  
				            View firstView = view.getChildAt(0);  
				            if (null != firstView) {  
				                ItemRecod itemRecod = (ItemRecod) recordSp  
				                        .get(firstVisibleItem);  
				                if (null == itemRecod) {  
				                    itemRecod = new ItemRecod();  
				                }  
				                // Only the first visible child is measured on each callback, so
				                // rows skipped during a fast scroll stay unrecorded and count as
				                // zero in getScrollY.
				                itemRecod.height = firstView.getHeight();  
				                itemRecod.top = firstView.getTop();  
				                recordSp.append(firstVisibleItem, itemRecod);  
				            }  
				  
				            // i counts how many thresholds of (200 + 124·i) scaled by World.dp/160
				            // the offset has passed, capped at the last index. With World.dp at
				            // 160 and an offset of 400, 400 passes 200 and 324 but not 448, so i
				            // is 2.
				            int newScrollY = getScrollY();  
				            int i=0;
				            while (i < list.size()-1 && newScrollY>=((200+124*i)*World.dp/160)) {
				            	i++;
							}
				            data.setText(list.get(i).get("date").toString()+"  "+list.get(i).get("week").toString());
				            // The first entry shows on a black_gray background and any later one
				            // on themecolor.
				            if (i!=0) {
				            	data.setBackgroundResource(R.color.themecolor);
							}else if(i==0) {
								data.setBackgroundResource(R.color.black_gray);
							}
						}  
					    /** 
					    * 记录item的高度和顶部位置
					    */  
					    class ItemRecod {
					    	int height = 0;  
					        int top = 0;  
					    }
					    /** 
					    * 根据列表的firstVisibleItem累加其之前所有item的高度，得到ListView的scrollY距离
					    */  
					    private int getScrollY() {  
					        int height = 0;  
					        for (int i = 0; i < mCurrentfirstVisibleItem; ++i) {  
					            ItemRecod itemRecod = (ItemRecod) recordSp.get(i);  
					            if (null != itemRecod) {
					            	height += itemRecod.height;  
					            }
					        }  
					        ItemRecod itemRecod = (ItemRecod) recordSp.get(mCurrentfirstVisibleItem);  
					        if (null == itemRecod) {  
					            itemRecod = new ItemRecod();  
					        }  
					        return height - itemRecod.top;  
					    } 
		            });
				}
			default:
				break;
			}
	        
		};
	};
	@Override
	protected void initListener() {
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
}
