/*
 * Lets the user pick users with shared interests from a grid and follow all of them at once, or
 * skip ahead to IndexActivity. visitInternet loads the candidates, and mHandler passes the parsed
 * list to initGridView. Each tap on a cell toggles that user's uid in selectList, which the
 * adapter also reads to draw the follow label. The confirm button sends selectList as one
 * comma-joined string, and a response with status 1 opens IndexActivity.
 */
package com.garviria.activity.market;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.IndexActivity;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.ActivityHandler;
import com.garviria.api.ResponseParser;
import com.garviria.task.SimpleTask;
import com.garviria.utils.ActionEntity;
import com.garviria.utils.World;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 寻找朋友
 */
public class FindFriendActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_finish,zm_tv_header,tv_finish_shop;
	private LinearLayout jg_ll_back;
	private FindFriendAdapter adapter;
	/**
	 * uids picked so far; a uid is added only when absent, so it holds no duplicates, and the
	 * follow state lives here, not in the recycled cells.
	 */
	private ArrayList<String> selectList=new ArrayList<String>();
	private GridView  mGridView;
	private SimpleTask mSimpleTask;
	private Handler mHandler = new ActivityHandler(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				// The list parsed in visitInternet; a null obj, such as the one followMemberAdd's
				// parser returns, leaves the grid untouched.
				ArrayList<HashMap<String, Object>> userlist = (ArrayList<HashMap<String, Object>>) msg.obj;
	    			if (userlist != null) {
	    			 	initGridView(userlist);
	    			}
			}
				break;
			}
		}
	};

	private void initGridView(ArrayList<HashMap<String, Object>> list) {
		// The adapter is created from the first list delivered; later calls only notify it.
		if (adapter == null) {
			adapter = new FindFriendAdapter(this, list);
			mGridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}

	}
	
	
	@Override
	protected void initView() {
		setContentView(R.layout.activity_find_friend);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		mGridView =  (GridView) findViewById(R.id.gv_gridview);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
	}

	@Override
	protected void initData() {
		zm_tv_header.setText("关注与我有共同爱好的藏友");
		tv_finish_shop.setText("跳过");
		tv_finish_shop.setVisibility(View.VISIBLE);
		//加载列表
		visitInternet();
	}

	@Override
	protected void initListener() {
		tv_finish.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
		jg_ll_back.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		mFragementPageName = "关注与我有共同爱好的藏友";
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		mFragementPageName = "关注与我有共同爱好的藏友";
		super.onPause();
	}
	
	
	private void visitInternet() {
		String url = ActionEntity.apiUrl + "&mod=UCenter&act=commonInterestsList";
		if (World.isNetWorkConnect(this)) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("auth", mAuth);
		
			// 任务
			mSimpleTask = new SimpleTask(this, map, mHandler, url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					return ResponseParser.getInstance().getUserList(response);
				}
			};
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 关注所选的藏友
	 */
	private void followMemberAdd() {
		String url = ActionEntity.apiUrl + "&mod=UCenter&act=followMemberAdd";
		if (World.isNetWorkConnect(this)) {
			//将list 拼装成String
			StringBuffer strb=new StringBuffer();
			// Joins the uids with a comma after each, e.g. 12 and 34 give 12,34, before the
			// trailing comma is cut to 12,34; with nothing selected the string stays empty and is
			// still sent.
			for(String
					data:selectList){
				strb.append(data+",");
			}
			String result=strb.toString();
			//去除最后一个","号
			if(result.endsWith(",")){
				result = result.substring(0, result.length()-1);
			}
			
			
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("auth", mAuth);
			map.put("uidStr", result); //好友ID集合
			mSimpleTask = new SimpleTask(this, map, mHandler,url) {
				@Override
				protected Object parseResponse(JSONObject response) {
					try {
						// Reads status and msg from the response; msg is toasted whatever the
						// status, and only status 1 moves on to IndexActivity.
						int status = (Integer) ResponseParser.getInstance()
								.extractValue(response, "int",
										"status");
						String msg = (String) ResponseParser.getInstance().extractValue(response, 
									"String", "msg");
						ToastUtil.showToast(FindFriendActivity.this, msg);
						
						if (status == 1) {
							//成功
							Intent intent=new Intent(FindFriendActivity.this,IndexActivity.class);
							FindFriendActivity.this.startActivity(intent);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// A null result, so mHandler's case 1 does not rebuild the grid from this
					// response.
					return null;
				}


			};
		
			mSimpleTask.setShowDialog(true);
			mSimpleTask.createRequest();
			
		} else {
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_finish:// 确定关注好友
			followMemberAdd();
			break;
		case R.id.tv_finish_shop:// 跳过，进入首页
			// Skipping opens IndexActivity without calling finish on this screen.
			Intent intent = new Intent(FindFriendActivity.this, IndexActivity.class);
			startActivity(intent);
			break;
		case R.id.jg_ll_back:// 返回
			finish();
			break;
		}
	}
	
	/**
	 * Binds each user of the delivered list to a grid cell and turns taps on the cell into follow
	 * toggles stored in selectList.
	 */
	private class FindFriendAdapter extends BaseAdapter{
		private Context context;
		private ArrayList<HashMap<String, Object>> list=new ArrayList<HashMap<String,Object>>();

		public FindFriendAdapter(Context context,ArrayList<HashMap<String, Object>> list){
			this.list = list;
			this.context=context;
		}
		
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			FindFriendItemHolder holder=null;
			if (convertView == null) {
				holder=new FindFriendItemHolder() ;
				convertView = View.inflate(context, R.layout.item_find_friend, null);
				holder.avatar=(SimpleDraweeView) convertView.findViewById(R.id.sdv_avatar); //头像
				holder.level=(TextView) convertView.findViewById(R.id.tv_level); //等级
				holder.fans=(TextView) convertView.findViewById(R.id.tv_fans); //粉丝数目
				holder.name=(TextView) convertView.findViewById(R.id.tv_name); //姓名
				holder.follow=(TextView) convertView.findViewById(R.id.tv_guanzhu); //关注
				holder.itemParent=(LinearLayout) convertView.findViewById(R.id.ll_item_parent); //父容器
				convertView.setTag(holder);
			}else{
				holder=(FindFriendItemHolder) convertView.getTag();
			}

			// Cells are filled only while the list has rows; otherwise the view is returned as
			// inflated or recycled.
			if(list!=null&&list.size()>0){
				//头像
				ImageLoader2.showImage(holder.avatar,(String)list.get(position).get("avatar"));
				//等级
				holder.level.setText((String)list.get(position).get("level"));
				//粉丝数目
				holder.fans.setText("粉丝"+(String)list.get(position).get("fans_num"));
				holder.name.setText((String)list.get(position).get("uname")); //姓名
				
				
				// The label is recomputed from selectList on every bind, so a recycled cell shows
				// the state of its current uid and not its previous one.
				String uid=(String)list.get(position).get("uid");
				boolean isFollow=false;
				for(String follows:selectList){
					if(follows.equals(uid)){
						isFollow=true;
						break;
					}
				}
				if(isFollow){
					holder.follow.setText("已关注");
					holder.follow.setTextColor(context.getResources().getColor(R.color.text999)); //关注
					holder.follow.setBackgroundResource(R.drawable.rectange_blackcolor_follow);
				}else{
					holder.follow.setText("＋ 关注");
					holder.follow.setTextColor(context.getResources().getColor(R.color.themecolor)); //关注
					holder.follow.setBackgroundResource(R.drawable.rectange_themecolor_follow);
				}
				
				//关注
				final FindFriendItemHolder finalHolder=holder;
				holder.itemParent.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String uid=(String)list.get(position).get("uid");
						boolean isFollow=false;
						for(String follows:selectList){
							if(follows.equals(uid)){
								isFollow=true;
								break;
							}
						}
						if(isFollow){
							// Removes the uid by value; it was added only once, so this clears the
							// selection for that user.
							selectList.remove(list.get(position).get("uid"));
							finalHolder.follow.setText("＋ 关注");
							finalHolder.follow.setTextColor(context.getResources().getColor(R.color.themecolor)); //关注
							finalHolder.follow.setBackgroundResource(R.drawable.rectange_themecolor_follow);
						}else{
							selectList.add((String)list.get(position).get("uid"));
							finalHolder.follow.setText("已关注");
							finalHolder.follow.setTextColor(context.getResources().getColor(R.color.text999)); //关注
							finalHolder.follow.setBackgroundResource(R.drawable.rectange_blackcolor_follow);
						}
						LogUtils.log("devuser", "selectList:"+selectList);
					}
				});
			}
			return convertView;
		}
		
		class FindFriendItemHolder{
			SimpleDraweeView avatar; //头像
			TextView level; //等级
			TextView fans; //粉丝
			TextView name; //姓名
			TextView follow; //关注
			LinearLayout itemParent; //父容器
		}
	}

	
	

}
