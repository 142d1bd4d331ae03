/*
 * Fills each row of a ranked list of community posts, reusing recycled row views through a
 * ViewHolder kept as the view's tag. For each row, mGetView loads the avatar, rank icon and main
 * picture with Fresco and sets the text fields. Once the main picture's final image is set, it
 * lays tag labels over it. Every row's picture areas share the two square LayoutParams fields.
 * Taps on the level, the avatar, the name, a label or the whole row open other activities,
 * carrying ids taken from the row's CommunityModle.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.MyLevelActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.lable.view.LabelView;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagItem;
import com.garviria.utils.LogUtils;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.TitleUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.List;

public class ActionTopAdapter extends MyBaseAdapter {

	private Context context;
	private List<CommunityModle> list;


	/**
	 * Both arguments also go to MyBaseAdapter. The list is held by reference, so changes the
	 * caller makes to it show up on the next bind.
	 */
	public ActionTopAdapter(Context context , List<CommunityModle> list) {
		super(context, list);
		this.context = context;
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View mGetView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		// Inflates and looks up the child views only when the list view offers no recycled row.
		// Otherwise the holder saved by setTag is read back.
		if (convertView == null) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.actiom_top_listview_item, null);
			vh = new ViewHolder();
			vh.headImg = (SimpleDraweeView)convertView.findViewById(R.id.head_img);
			vh.nameView = (TextView) convertView.findViewById(R.id.name);
			vh.tagImg = (SimpleDraweeView) convertView.findViewById(R.id.tag_img);
			vh.imgCount = (TextView) convertView.findViewById(R.id.img_count);
			vh.zmLevel = (TextView) convertView.findViewById(R.id.zm_level);
			vh.groupTitle = (TextView) convertView.findViewById(R.id.grouptitle);
			vh.videoPlayBtn = (TextView) convertView.findViewById(R.id.video_play_btn);
			vh.rlLarger = (RelativeLayout) convertView.findViewById(R.id.rl_larger);
			vh.llTitle = (LinearLayout) convertView.findViewById(R.id.ll_title);
			vh.rlPictureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_pictureLayout);
			vh.topImg = (SimpleDraweeView) convertView.findViewById(R.id.top_img);
			vh.llPopular = (LinearLayout) convertView.findViewById(R.id.ll_popular);
			vh.popularCount = (TextView) convertView.findViewById(R.id.popular_count);
			vh.topNum = (TextView) convertView.findViewById(R.id.top_num);
			convertView.setTag(vh);
		}else {
			vh = (ViewHolder) convertView.getTag();
		}
		if(convertView == null && convertView.getTag() == null){
			vh = new ViewHolder();
			convertView =  LayoutInflater.from(context).inflate(R.layout.actiom_top_listview_item, null);
			vh.headImg = (SimpleDraweeView)convertView.findViewById(R.id.head_img);
			vh.nameView = (TextView) convertView.findViewById(R.id.name);
			vh.tagImg = (SimpleDraweeView) convertView.findViewById(R.id.tag_img);
			vh.imgCount = (TextView) convertView.findViewById(R.id.img_count);
			vh.zmLevel = (TextView) convertView.findViewById(R.id.zm_level);
			vh.groupTitle = (TextView) convertView.findViewById(R.id.grouptitle);
			vh.videoPlayBtn = (TextView) convertView.findViewById(R.id.video_play_btn);
			vh.rlLarger = (RelativeLayout) convertView.findViewById(R.id.rl_larger);
			vh.llTitle = (LinearLayout) convertView.findViewById(R.id.ll_title);
			vh.rlPictureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_pictureLayout);
			vh.topImg = (SimpleDraweeView) convertView.findViewById(R.id.top_img);
			vh.llPopular = (LinearLayout) convertView.findViewById(R.id.ll_popular);
			vh.popularCount = (TextView) convertView.findViewById(R.id.popular_count);
			vh.topNum = (TextView) convertView.findViewById(R.id.top_num);
			convertView.setTag(vh);
		}
		// With a null or empty list the row is returned without binding.
		if (list != null && list.size() > 0) {
			final CommunityModle community = list.get(position);
			vh.nameView.setText(community.getUname());
			// The avatar field is a path that is appended to the 150-pixel thumbnail base URL.
			Uri parse = Uri.parse(UserStatusManager.thumbUrl150+community.getAvatar());
			vh.headImg.setImageURI(parse);
			Uri rankIconUri = Uri.parse(community.getRankIcon());
			vh.topImg.setImageURI(rankIconUri);
			// Positions 0 to 9 get an empty rank number. Later rows show the 1-based rank, so
			// position 10 shows "11".
			if (position < 10) {
				vh.topNum.setText("");
			}else {
				vh.topNum.setText(""+(position+1));
			}

			vh.imgCount.setText(community.getAttach_count()+"图");
			vh.popularCount.setText(community.getPopulars());
			// This local shadows the list field, so from here on list is the post's achievement
			// list and not the adapter's data.
			final List<PersonModle> list = community.getAchieveList();
			TitleUtils.addCommunityIcons(community, vh.llTitle, list, context);
			vh.zmLevel.setText(community.getLevel());
			vh.groupTitle.setText(community.getGrouptitle());



			// Only type "4" shows the video play button, and every other type hides it, so a
			// recycled row can't keep a stale button.
			if (!community.getType().equals("") && community.getType().equals("4")) {
				vh.videoPlayBtn.setVisibility(View.VISIBLE);
			}else {
				vh.videoPlayBtn.setVisibility(View.GONE);
			}

			// The first three ranks get their own circle colours, and all later ranks share one.
			if (position == 0) {
				vh.llPopular.setBackgroundResource(R.drawable.cicle_redcolor);
			}else if(position == 1){
				vh.llPopular.setBackgroundResource(R.drawable.cicle_orangecolor);
			}else if(position == 2){
				vh.llPopular.setBackgroundResource(R.drawable.cicle_yellowcolor);
			}else {
				vh.llPopular.setBackgroundResource(R.drawable.cicle_top_999color);
			}

			// The picture view and its layout are sized as a World.width square, and the outer
			// layout gets the same size.
			vh.tagImg.setLayoutParams(params);
			vh.rlPictureLayout.setLayoutParams(params);
			vh.rlLarger.setLayoutParams(large_params);

			// Removes every child after the first. Labels drawn for the post this row showed
			// before would otherwise pile up on the reused layout.
			if (vh.rlPictureLayout.getChildCount() > 1) {
				vh.rlPictureLayout.removeViews(1, vh.rlPictureLayout.getChildCount()-1);
			}

			final RelativeLayout pictureLayout = vh.rlPictureLayout;
			// The main picture comes from the 640-pixel thumbnail base URL plus the post's
			// attachment path.
			Uri noMarkUri = Uri.parse(UserStatusManager.thumbUrl640+community.getAttachment());
			// Intermediate images and failures do nothing, so labels are drawn only once, when the
			// final image is set.
			BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {
				@Override
				public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
					showLabels(id, imageInfo, animatable);
				}

				@Override
				public void onIntermediateImageSet(String id, @Nullable ImageInfo imageInfo) {
					ignoreIntermediateImage(id, imageInfo);
				}

				@Override
				public void onFailure(String id, Throwable throwable) {

				}

				public void showLabels(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
					if (community.getTags() != null && community.getTags().size() > 0) {
						for (int i = 0; i < community.getTags().size(); i++) {
							final TagItem item = (TagItem) community.getTags().get(i);
							LabelView label = new LabelView(context);
							label.setVisibility(View.INVISIBLE);
							label.init(item);
							// The tag position is scaled by World.width, the side of the square
							// picture. An x of 0.5 with a width of 1080 puts the label at 540.
							label.draw(pictureLayout, (int)(item.getX()*World.width), (int)(item.getY()*World.width), item.getDirection());
							LogUtils.log("getX()", ""+(int)(item.getX()*World.width));
							label.wave();

							// Tapping a label opens the tag list for that tag, passing its id and
							// name.
							label.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(context, TagListActivity.class);
									intent.putExtra("tagid", item.getTagid());
									intent.putExtra("title", item.getTagname());
									context.startActivity(intent);
								}
							});

						}
					}


				}

				public void ignoreIntermediateImage(String id, @Nullable ImageInfo imageInfo) {}
			};
			// A new controller is built on each bind, so the listener always closes over this
			// row's post and picture layout.
			AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(listener)
					.setUri(noMarkUri).build();
			vh.tagImg.setController(controller);

			vh.zmLevel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, MyLevelActivity.class);
					context.startActivity(intent);
				}
			});

			vh.headImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonInfoOtherCenterActivity.class);
					intent.putExtra("uid", community.getUid());
					context.startActivity(intent);
				}
			});

			vh.nameView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, PersonInfoOtherCenterActivity.class);
					intent.putExtra("uid", community.getUid());
					context.startActivity(intent);

				}
			});

			// A row tap picks the screen by post type: "1" and "4" open the normal thread screen
			// and "2" the identify screen. The type and tid are passed as extras.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String type =  community.getType();
					Intent intent = null;
					if (type.equals("1")) {
						intent = new Intent(context, NomalThreadContentActivity.class);
						intent.putExtra("thread_type", type);
					}else if (type.equals("2")) {
						intent = new Intent(context, IdentifyThreadContentActivity.class);
						intent.putExtra("thread_type", type);
					}else if (type.equals("4")) {
						intent = new Intent(context, NomalThreadContentActivity.class);
						intent.putExtra("thread_type", type);
					}

					intent.putExtra("tid", community.getTid());
					context.startActivity(intent);

				}
			});



		}
		return convertView;
	}
	/**
	 * These single instances are shared by every row. Any change to them resizes all rows bound
	 * after it.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(World.width, World.width);
	private LinearLayout.LayoutParams large_params = new LinearLayout.LayoutParams(World.width,World.width);
	class ViewHolder {
		SimpleDraweeView headImg;
		TextView nameView;
		TextView zmLevel;
		TextView groupTitle;
		TextView imgCount;
		TextView videoPlayBtn;
		TextView popularCount;
		TextView topNum;
		SimpleDraweeView tagImg;
		SimpleDraweeView topImg;
		RelativeLayout rlLarger;
		LinearLayout llTitle;
		LinearLayout llPopular;
		RelativeLayout rlPictureLayout;
	}


}
