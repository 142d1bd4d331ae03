/*
 * Shows and edits the current shop's logo, name and cover. `initData` builds one `SimpleTask` that
 * fetches shop info and sends it to `handler`, which fills in the logo, name and cover label.
 * Tapping a row opens a picker or editor activity. When the user comes back, `onResume` reads the
 * shared `ApiConfig` flags and `CreatShopChoiceImgActivity.newlist` to decide what to do: upload
 * the chosen image through `postimages` or reload the shop info. The reload always reuses the
 * `mSimpleTask` that `initData` created; if that task was never built, every later refresh is
 * skipped.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser2;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.framework.BaseActivity;
import com.garviria.modle.ShopInfoModle;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;

import java.io.File;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShopSetActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout back;  //返回
	private RelativeLayout set_icon,set_name,set_page;
	private CircleImageView myshop_icon;
	private TextView zm_tv_header,name,page;
	private ShopInfoModle shopInfoModle;
	private String imgpath;
	private SimpleTask mSimpleTask;
	// 获取数据路径
	private String PATH = ApiConfig.apiUrl + "&mod=Shop&act=shopSet&auth=";
	/**
	 * Holds the logo path from the last load; it is overwritten even with an empty value.
	 */
	private String headpath = "";
	private String shopname = "";
	/**
	 * Only `msg.what == 1` is handled here; its `obj` is the `ShopInfoModle` that `SimpleTask`
	 * parsed. Every message still goes through `UserInfoHandler` first.
	 */
	private Handler handler = new UserInfoHandler(this){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// The `isFinishing` check keeps the dialog from being touched while the activity
				// is closing.
				if (mDialog != null && !isFinishing()) {
					mDialog.cancel();
					mDialog.dismiss();
				}
				shopInfoModle = (ShopInfoModle)msg.obj;
				if (shopInfoModle != null) {
					// An empty logo leaves whatever image the view already shows.
					if (!shopInfoModle.getLogo().equals("")) {
						World.scrollimageloader.displayImage(ApiConfig.imageBaseUrl+shopInfoModle.getLogo(),myshop_icon);
					}
					
					headpath = shopInfoModle.getLogo();
					
					// An empty title keeps the previous `shopname` and label text.
					if (!shopInfoModle.getTitle().equals("")) {
						shopname = shopInfoModle.getTitle();
						name.setText(shopInfoModle.getTitle());
					}
					//需要封面时
					if (shopInfoModle.getCover() != null && !shopInfoModle.getCover().equals("")) {
						page.setText("有封面");
					}else {
						page.setText("无封面");
					}
				}
				break;

			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void initView() {
		setContentView(R.layout.my_microshop_set);
		back = (LinearLayout) findViewById(R.id.jg_ll_back); // 返回
		set_icon = (RelativeLayout) findViewById(R.id.rl_set_icon);
		set_name = (RelativeLayout) findViewById(R.id.rl_set_name);
		set_page = (RelativeLayout) findViewById(R.id.rl_set_page);
		zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
		myshop_icon = (CircleImageView) findViewById(R.id.myshop_icon);
		name = (TextView) findViewById(R.id.set_name);
		page = (TextView) findViewById(R.id.set_page);
		
	}
	@Override
	protected void initData() {
		zm_tv_header.setText("小店设置");
		
		if (World.isNetWorkConnect(this)) {
			// The task is created only once. `onResume` and `postimages` reuse it, so if the
			// network is down at this point, later refreshes never run.
			if (mSimpleTask == null) {
				HashMap<String, Object> filterParams = new HashMap<String, Object>();
				mSimpleTask = new SimpleTask(this,filterParams,handler,PATH + mAuth){
					@Override
					protected Object parseResponse(JSONObject result) {
						return ResponseParser2.getInstance().parseShopInfo(result);
					}
				};
				// Loading is turned off because `handler` closes `mDialog` itself when the data
				// arrives.
				mSimpleTask.setShowLoading(false);
				mSimpleTask.start();
			}
		}else {
			Toast.makeText(ShopSetActivity.this, "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
		}
		
	}
	@Override
	protected void initListener() {
		back.setOnClickListener(this);
		set_icon.setOnClickListener(this);
		set_name.setOnClickListener(this);
		set_page.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		Intent intent;
		String string = "";
		switch (v.getId()) {
			case R.id.jg_ll_back: // 返回
				
				finish();
				break;
			case R.id.rl_set_icon:
				// Marks the next returned image as the logo; `onResume` checks this flag before
				// uploading with `logoSet`. The cover row sets no flag here.
				ApiConfig.iconPickPending = 1;
				
				//需要先启动图片选择，在选择之后再在此页的onResume上调用图片上传接口
				intent = new Intent(ShopSetActivity.this,CreatShopChoiceImgActivity.class);
				bundle = new Bundle();
				// Tag 1 opens the picker for the logo and tag 2 for the cover.
				bundle.putInt("tag", 1);
				intent.putExtras(bundle);
				startActivity(intent);
				
				break;
	        case R.id.rl_set_name: //小店名称
	        	intent = new Intent(ShopSetActivity.this, SetItemActivity.class);
	        	// The current name goes to the editor along with `type` "shopName", so the editor
	        	// knows which field it is changing.
	        	string = name.getText().toString().trim();
	        	bundle = new Bundle();
	        	bundle.putString("stringname", string);
	        	bundle.putString("title", "小店名称");
	        	bundle.putString("type", "shopName");
	        	intent.putExtras(bundle);
				startActivity(intent);
				
    			break;
	        case R.id.rl_set_page:
	        	intent = new Intent(this, CreatShopChoiceImgActivity.class);
	        	bundle = new Bundle();
	        	bundle.putInt("tag", 2);
	        	intent.putExtras(bundle);
	        	startActivity(intent);
				break;
		default:
			break;
		}
		
	}
	
	@Override
	protected void onResume() {
		// The page name must be set before `super.onResume()` so the base class sees it.
		String title = zm_tv_header.getText().toString().trim();
		if (title != null) {
			mFragementPageName = title + "页面";
		}
		super.onResume();
		
		boolean isNetWorkConnect = World.isNetWorkConnect(ShopSetActivity.this);
		if (isNetWorkConnect) {
			// A value of 1 means a setting was saved on another screen. The task reloads the shop
			// info, the flag is cleared so the reload happens once, and `avatarUpdated` is raised.
			if (ApiConfig.shopSettingSaved == 1) {
				if (mSimpleTask != null) {
					HashMap<String, Object> filterParams = new HashMap<String, Object>();
					mSimpleTask.showLoadingDialog();
					mSimpleTask.buildUrl(filterParams);
					mSimpleTask.setShowLoading(false);
					mSimpleTask.start();
				}
				ApiConfig.shopSettingSaved = 0;
				ApiConfig.avatarUpdated = 1;
			}
			// A camera photo takes priority over the gallery list. Both pending flags are checked,
			// so if both are 1 the same photo is uploaded as logo and as cover.
			if (ApiConfig.cameraPhotoTaken == 1) {
				if (ApiConfig.iconPickPending == 1) {
					postimages(ApiConfig.cameraPhotoPath,"logoSet");
					ApiConfig.iconPickPending = 0;
					ApiConfig.cameraPhotoTaken = 0;
				}
				if (ApiConfig.coverPickPending == 1) {
					postimages(ApiConfig.cameraPhotoPath,"coverSet");
					ApiConfig.coverPickPending = 0;
					ApiConfig.cameraPhotoTaken = 0;
				}
			}else {
				// In the gallery case only the first selected path is uploaded.
				if (CreatShopChoiceImgActivity.newlist != null && CreatShopChoiceImgActivity.newlist.size() > 0) {
					if (ApiConfig.iconPickPending == 1) {
						imgpath=CreatShopChoiceImgActivity.newlist.get(0).toString().trim();
						// The flag is cleared before the upload so a later `onResume` does not
						// send the same image again.
						ApiConfig.iconPickPending = 0;
						postimages(imgpath,"logoSet");
					}
					if (ApiConfig.coverPickPending == 1) {
						imgpath=CreatShopChoiceImgActivity.newlist.get(0).toString().trim();
						ApiConfig.coverPickPending = 0;
						postimages(imgpath,"coverSet");
					}
				}
				
			}
		}else {
			Toast.makeText(ShopSetActivity.this, "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	@Override
	protected void onPause() {
		String title = zm_tv_header.getText().toString().trim();
		if (title != null) {
			mFragementPageName = title + "页面";
		}
		super.onPause();
	}
	/**
     * @param imagepath 上传的图片的路径
     * @param type  logoSet:小店头像设置  coverSet:封面设置
     */
    public void postimages(final String imagepath,final String type) {   
    	if (mDialog != null && !isFinishing()) {
    		mDialog.show();
		}
		
		LogUtils.log("imagepath", imagepath);   
		AsyncHttpClient client = new AsyncHttpClient();   
		// `type` picks the server action, either `logoSet` or `coverSet`, and the same endpoint
		// prefix is used for both.
		String path = ApiConfig.apiUrl + "&mod=Shop&act="+type+"&auth="+mAuth;
        
		LogUtils.log("path", path);   
		RequestParams params = new RequestParams();   
		 
		try {  
			// Files over 1 MiB (1,048,576 bytes) are compressed into 400×400 bounds before upload.
			// For example, a 2 MB photo is compressed, while a 600 KB file is sent as it is.
			ImageCompressor compressor = new ImageCompressor(imagepath, 101);
			if (compressor.getFileSize() > 1024*1024) {
				params.put("Filedata", compressor.compressToFile(400.0F, 400.0F));   
			}else {
				params.put("Filedata", new File(imagepath));
			}

		}catch (Exception e) {
		}
		client.post(path, params, new AsyncHttpResponseHandler() {   
			public void onSuccess(int statusCode, Header[] headers,   
					byte[] responseBody) {
				
				// After any HTTP success, removes `101.png` from the root of external storage if
				// it exists.
				File f = new File(Environment.getExternalStorageDirectory()+"/101.png");
				if(f.exists()){
					f.delete();
				}
				if (mDialog != null && !isFinishing()) {
		    		mDialog.cancel();
		    		mDialog.dismiss();
		    	}
				LogUtils.log("statusCode", String.valueOf(statusCode));   
				LogUtils.log("headers", headers.toString());   
				LogUtils.log("responseBody", new String(responseBody));  
				
				try{
					// The body must be JSON with `status` and `msg`. A missing key throws, and the
					// exception is only logged.
					JSONObject result = new JSONObject(new String(responseBody));
					int status = result.getInt("status");
					String msg  = result.getString("msg");
					// Status 1 counts as success: it raises `avatarUpdated` and reruns the shared
					// task, so `handler` redraws the icon and cover label. Any other status shows
					// the server's `msg`.
					if(status == 1) {
						ApiConfig.avatarUpdated = 1;
						if (mSimpleTask != null) {
							HashMap<String, Object> filterParams = new HashMap<String, Object>();
							mSimpleTask.showLoadingDialog();
							mSimpleTask.buildUrl(filterParams);
							mSimpleTask.setShowLoading(false);
							mSimpleTask.start();
						}
					}else{
						Toast.makeText(ShopSetActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					LogUtils.log("e", e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (mDialog != null && !isFinishing()) {
		    		mDialog.cancel();
		    		mDialog.dismiss();
		    	}
				Toast.makeText(ShopSetActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
			}

			
			// 进度条显示上传进度
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				// Gives an integer percentage; for example, 512000 of 1024000 bytes logs 50.
				LogUtils.log("onProgress", String.valueOf(bytesWritten * 100  / totalSize));
				
			}   

		});   

}
}
