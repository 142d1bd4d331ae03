/*
 * Adds or edits one delivery address, choosing the mode from the type extra (add or edit). Edit
 * mode pre-fills the fields from extras and shows a delete button. Save copies the three inputs
 * into fields, validates them and posts to addAddress, adding osaid only in edit mode. Delete asks
 * for confirmation, then posts osaid to delAddress. Both requests use lazily built SimpleTasks
 * whose parsers toast the server msg and, on status 1, call setResult(1) and finish.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.EditTextUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveLocationEditActivity extends BaseActivity implements View.OnClickListener
{
	private LinearLayout jg_ll_back, ll_isdefault;
	private TextView zm_tv_header, tv_finish_shop, tv_delete;
	private EditTextClear etc_name, etc_phone, etc_location;
	private ImageView iv_select;
	/**
	 * isdefault starts as "0" for add mode. In edit mode the extra replaces it; if that extra is
	 * missing or is neither "0" nor "1", the icon keeps its layout image and the default toggle
	 * does nothing.
	 */
	private String name = "", phone = "", location = "", osaid = "", isdefault = "0", type;
	/**
	 * Separate tasks for save and delete, each created on first use and then reset and reused.
	 */
	private SimpleTask mSimpleTask, mDeleteTask;
	private LinearLayout ll_parent;

	@Override
	protected void onResume()
	{
		// The page name comes from the header text, so in edit mode it reads 编辑地址页面 and in add
		// mode 添加新地址页面.
		mFragementPageName = zm_tv_header.getText().toString().trim() + "页面";
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		mFragementPageName = zm_tv_header.getText().toString().trim() + "页面";
		super.onPause();
	}

	@Override
	protected void initView()
	{
		setContentView(R.layout.activity_receive_location_edit);
		jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
		etc_name = (EditTextClear) findViewById(R.id.etc_name);
		etc_phone = (EditTextClear) findViewById(R.id.etc_phone);
		etc_location = (EditTextClear) findViewById(R.id.etc_location);
		ll_isdefault = (LinearLayout) findViewById(R.id.ll_isdefault);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
	}

	@Override
	protected void initData()
	{
		tv_finish_shop.setVisibility(View.VISIBLE);
		tv_finish_shop.setText("保存");
		tv_finish_shop.setTextSize(14f);
		Intent intent = getIntent();
		// If type is null or any other value, neither branch runs: the header keeps its layout
		// text and tv_delete keeps its layout visibility.
		type = intent.getStringExtra("type");
		if ("add".equals(type))
		{
			zm_tv_header.setText("添加新地址");
			tv_delete.setVisibility(View.GONE);
		} else if ("edit".equals(type))
		{
			zm_tv_header.setText("编辑地址");
			name = intent.getStringExtra("name");
			phone = intent.getStringExtra("phone");
			location = intent.getStringExtra("location");
			osaid = intent.getStringExtra("osaid");
			isdefault = intent.getStringExtra("isdefault");
			tv_delete.setVisibility(View.VISIBLE);
			etc_name.setText(name);
			// The cursor is moved to the end only in the name field, since it is the one that
			// takes focus first.
			EditTextUtils.moveCursorToEnd(etc_name);
			etc_phone.setText(phone);
			etc_location.setText(location);
			if ("1".equals(isdefault))
			{
				iv_select.setBackgroundResource(R.drawable.select);
			} else if ("0".equals(isdefault))
			{
				iv_select.setBackgroundResource(R.drawable.no_select);

			}
		}
		// The form container is shown only after the mode has been applied and any edit values
		// filled in.
		ll_parent.setVisibility(View.VISIBLE);
	}

	@Override
	protected void initListener()
	{
		jg_ll_back.setOnClickListener(this);
		tv_finish_shop.setOnClickListener(this);
		ll_isdefault.setOnClickListener(this);
		tv_delete.setOnClickListener(this);
	}

	/**
	 * Builds the post map from the current name, phone, location and isdefault fields, so onClick
	 * must refresh them first. Only the first save shows the task dialog; reused runs pass false.
	 */
	private void addEditLocation()
	{
		String url = UserStatusManager.apiUrl + "&mod=UCenter&act=addAddress";

		if (World.isNetWorkConnect(ReceiveLocationEditActivity.this))
		{
			if (mSimpleTask == null)
			{
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("auth", mAuth);
				postParams.put("username", name);
				postParams.put("mobile", phone);
				postParams.put("address", location);
				postParams.put("isdefault", isdefault);
				if ("edit".equals(type))
					postParams.put("osaid", osaid);
				mSimpleTask = new SimpleTask(ReceiveLocationEditActivity.this, postParams, mHandler, url)
				{
					@Override
					protected Object parseResponse(JSONObject response)
					{
						try
						{
							String msg = response.getString("msg");
							Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
							// The msg toast appears for any parsed response. Only status 1 returns
							// result code 1 to the caller and closes the screen. null is returned,
							// so the task carries no parsed data.
							if (response.getInt("status") == 1)
							{
								setResult(1);
								finish();
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						return null;
					}
				};
				mSimpleTask.setShowDialog(true);
				mSimpleTask.start();
			} else
			{
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("auth", mAuth);
				postParams.put("username", name);
				postParams.put("mobile", phone);
				postParams.put("address", location);
				postParams.put("isdefault", isdefault);
				if ("edit".equals(type))
					postParams.put("osaid", osaid);
				mSimpleTask.reset();
				mSimpleTask.buildUrl(postParams);
				mSimpleTask.setShowDialog(false);
				mSimpleTask.start();
			}
		} else
		{
			Toast.makeText(ReceiveLocationEditActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends only osaid and auth. It is reached only from the confirm button of the delete dialog,
	 * and the delete button is shown only in edit mode.
	 */
	protected void deleteLocation()
	{
		String url = UserStatusManager.apiUrl + "&mod=UCenter&act=delAddress";
		if (World.isNetWorkConnect(ReceiveLocationEditActivity.this))
		{
			if (mDeleteTask == null)
			{
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("osaid", osaid);
				postParams.put("auth", mAuth);
				mDeleteTask = new SimpleTask(ReceiveLocationEditActivity.this, postParams, mHandler, url)
				{
					@Override
					protected Object parseResponse(JSONObject response)
					{

						try
						{
							String msg = response.getString("msg");
							Toast.makeText(ReceiveLocationEditActivity.this, msg, Toast.LENGTH_SHORT).show();
							if (response.getInt("status") == 1)
							{
								setResult(1);
								finish();
							}

						} catch (JSONException e)
						{
							e.printStackTrace();
						}
						// This runs even after finish() has been called for status 1, so the
						// address list is parsed from the delete response either way.
						return ResponseParser.getInstance().parseAddressList(response);
					}
				};
				mDeleteTask.setShowDialog(false);
				mDeleteTask.start();
			} else
			{
				HashMap<String, Object> postParams = new HashMap<String, Object>();
				postParams.put("osaid", osaid);
				postParams.put("auth", mAuth);
				mDeleteTask.reset();
				mDeleteTask.buildUrl(postParams);
				mDeleteTask.setShowDialog(false);
				mDeleteTask.start();
			}
		} else
		{
			Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Passed to both tasks. The switch has no cases, so every message is handled only by the base
	 * UserInfoHandler.
	 */
	private Handler mHandler = new UserInfoHandler(this)
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			}
		}
	};

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.jg_ll_back: // 返回
			finish();
			break;

		case R.id.tv_finish_shop:// 保存地址
		{
			// Fields are refreshed from the inputs before validation, so addEditLocation always
			// sends what is on screen.
			name = etc_name.getText().toString().trim();
			phone = etc_phone.getText().toString().trim();
			location = etc_location.getText().toString().trim();
			// Only the first empty field gets a toast, in the order name, phone, location; the
			// phone format is not checked.
			if (TextUtils.isEmpty(name))
			{
				Toast.makeText(this, "请输入收货人姓名", Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(phone))
			{
				Toast.makeText(this, "请输入收货电话", Toast.LENGTH_SHORT).show();
			}
			else if (TextUtils.isEmpty(location))
			{
				Toast.makeText(this, "请输入收货地址", Toast.LENGTH_SHORT).show();
			} else
			{
				addEditLocation();
			}
		}
			break;
		case R.id.ll_isdefault:// 选择是否为默认地址
		{
			// Flips between the two flag values and swaps the icon: "1" becomes "0" with
			// no_select, and "0" becomes "1" with select.
			if ("1".equals(isdefault))
			{
				isdefault = "0";
				iv_select.setBackgroundResource(R.drawable.no_select);
			} else if ("0".equals(isdefault))
			{
				isdefault = "1";
				iv_select.setBackgroundResource(R.drawable.select);
			}
		}
			break;

		case R.id.tv_delete:// 删除地址
		{
			// onConfirm calls deleteLocation; onCancel is empty, so dismissing the dialog sends
			// nothing.
			new AbstractDialogFactory()
			{

				@Override
				protected void onConfirm()
				{
					deleteLocation();

				}

				@Override
				protected void onCancel()
				{
				}
			}.createTypeSetDialog(this, "温馨提示", "确认删除该地址吗？");
		}
			;
			break;
		}
	}

}
