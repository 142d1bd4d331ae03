/*
 * Backs a three-column image picker grid whose data list may begin with the marker strings
 * "photo_graph" and "video". Those markers render as a camera tile and a video-record tile; every
 * other entry is a picture. The constructor copies the list into imgList with the leading markers
 * removed. A picture click turns its grid position into an index in that copy before opening
 * ImagePagerActivity. Selection marks come from a SparseBooleanArray keyed by grid position, and a
 * tap on a tile's check area goes to the OnItemClickClass listener together with that tile's check
 * view.
 */
package com.garviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.LoginActivity;
import com.garviria.modle.TagItem;
import com.garviria.myphotoview.images.ImagePagerActivity;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.ViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChoiceGoodImgAdapter extends BaseAdapter {
	private Context context;
	private List<String> data;
	private OnItemClickClass onItemClickClass;
	public TagItem mTagItem;
	private ArrayList<String> myimglist = new ArrayList<String>();
    /**
     * Grid positions shown as selected, where a missing key reads as false. Nothing in this
     * adapter writes to it, so marks change only when a caller edits this array or swaps it in
     * through setSparseBooleanArray.
     */
    private  SparseBooleanArray sparseBooleanArray = new  SparseBooleanArray();
    
    /**
     * Picture paths only, with the markers stripped, so its indexes match the pager. It is built
     * once in the constructor, so later edits to data do not reach it.
     */
    private ArrayList<String> imgList= new ArrayList<String>();
	
	/**
	 * Shared by every login redirect; setClass rewrites its target on each click.
	 */
	private Intent intent = new Intent();
    public String mTag = "";
	public ChoiceGoodImgAdapter(Context context, List<String> data,
			OnItemClickClass onItemClickClass) {
		this.context = context;
		this.data = data;
		this.onItemClickClass = onItemClickClass;
		
		if(data.size()>0){
			imgList.clear();
			// The cast requires data to be an ArrayList; any other List type throws
			// ClassCastException here.
			imgList.addAll((ArrayList<String>)data);
			if(data.get(0).equals("photo_graph")){
				imgList.remove(0);
			   }
			// Index 0 is removed again because, once "photo_graph" is gone, the video marker sits
			// at the front. For example, [photo_graph, video, a, b] leaves [a, b].
			if((data.size()>1)&&(data.get(1).equals("video"))){
				imgList.remove(0);
			}
		}
	}

	@Override
	public int getCount() {
		// Marker tiles are counted too, so the grid shows one cell per data entry.
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder = ViewHolder.get(convertView, context,R.layout.choiceimgsitem);
		View view = viewHolder.getRootView();
		ImageView imageView = (ImageView)viewHolder.findView(R.id.imageView1);
		TextView checkBox = (TextView) viewHolder.findView(R.id.checkBox1);
		LinearLayout ll_choice = (LinearLayout) viewHolder.findView(R.id.ll_choice);
		// Clears any bitmap on the row before the new item is bound.
		imageView.setImageBitmap(null);
	
		if(data.get(position).equals("photo_graph")){
			imageView.setBackgroundResource(R.drawable.photo);
			ll_choice.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent cameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The path is kept in a static field so code outside this adapter can find the
					// file after the camera returns. The millisecond timestamp gives each capture
					// a new name.
					UserStatusManager.cameraPhotoPath = Environment
							.getExternalStorageDirectory()
							+ "/"
							+ System.currentTimeMillis()
							+ ".jpg";
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(new File(
									UserStatusManager.cameraPhotoPath)));
					((Activity) context)
							.startActivityForResult(
									cameraIntent,
									1);
				}
			});
		}else if(data.get(position).equals("video")){
			imageView.setBackgroundResource(R.drawable.video);
			ll_choice.setVisibility(View.GONE);
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (World.Is_login()) {
						// 进入摄像页面
						World.getInstance().qupaiService.showRecordPage(
								(Activity) context,
								UserStatusManager.requestCode,
								World.getInstance().isGuideShow);
						// 标识为还不存在视频播放列表中
						World.getInstance().qupaiSp.saveGlobalConfigItem(
								"Qupai_has_video_exist_in_user_list_pref",
								false);
						UserStatusManager.publishPostType = 4;
					} else {
						intent.setClass(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});
		}else{
			ll_choice.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.cang200);
			World.scrollimageloader.a(data.get(position), imageView);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 打开大图
					if(data.contains("photo_graph")&&data.contains("video")){
						imageBrower(position - 2, imgList);
					}else if(data.contains("photo_graph")){
						imageBrower(position - 1, imgList);
					}else{
						imageBrower(position, imgList);
					}
				}
			});
		}
		
		//设置图片的宽高
		int with = (World.width - World.dp * 20 / 160) / 3;
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(
				with, with);
		imageView.setLayoutParams(linearParams);
		
		
		if(sparseBooleanArray.get(position)){
			checkBox.setBackgroundResource(R.drawable.select);
		}else{
			checkBox.setBackgroundResource(R.drawable.no_select);
		}

		// A new handler on every bind keeps the captured position and check view in step with the
		// item now shown.
		ll_choice.setOnClickListener(new ItemClickHandler(position, checkBox));
		
		return view;
	}
	
    public  SparseBooleanArray getSparseBooleanArray() {
		return sparseBooleanArray;
	}
    
    public void setSparseBooleanArray( SparseBooleanArray sparseBooleanArray){
    	this.sparseBooleanArray = sparseBooleanArray;
    }

	public interface OnItemClickClass {
		void OnItemClick(View v, int Position, TextView checkBox);
		
	}

	class ItemClickHandler implements View.OnClickListener {

		int position;
		TextView checkBox;
		
		public ItemClickHandler(int position,TextView checkBox) {
			this.position = position;
			this.checkBox = checkBox;
		}

		public void onClick(View v) {
			if (data != null && onItemClickClass != null) {
				// Entries equal to "1" never reach the callback.
				if(!data.get(position).equals("1")){
					onItemClickClass.OnItemClick(v, position, checkBox);
				}
			}
		}
	}
	
	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 * @param urls2
	 */
	private void imageBrower(int position, ArrayList<String> urls2) {
		// The pager receives the whole stripped list plus the index to start at.
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls2);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
}
