/*
 * Binds a list of CommunityModle entries to rows of one shared layout. Each entry's tag-list type
 * picks which of three sections is shown: an ordinary thread card, a ranked card with a labelled
 * large picture, or a manager panel with three grids of people. getView inflates or reuses a row,
 * caches its views in TagListViewHolder, fills the chosen section and attaches click handlers that
 * open other activities. Like toggles change the entry object itself and send an ActionTask
 * through the shared Handler, so the new count and state are still there when the row is bound
 * again.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.MyLevelActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.imageloader.imageloader.mImageLoader;
import com.garviria.lable.view.LabelView;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagItem;
import com.garviria.net.ActionTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.Gridview;
import com.garviria.utils.LogUtils;
import com.garviria.utils.TitleUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class TagListAdapter extends BaseAdapter{

	/**
	 * Used to inflate rows, build every intent, create the muted-user dialog and start every
	 * activity a row opens.
	 */
	private Context mContext;
	/**
	 * Entries shown by the adapter, held by reference, so changes the like handler makes to an
	 * entry are seen on the next bind.
	 */
	private List<CommunityModle> mList;
	/**
	 * Only passed on, as the "hash" extra, to the browser opened from the manager panel.
	 */
	private HashMap<String, Object> mHash;
	/**
	 * Shared by the tag image and picture layout of every action_top row; built once in the
	 * constructor.
	 */
	private RelativeLayout.LayoutParams params;
	/**
	 * Shared by the larger layout of every action_top row; same size as params.
	 */
	private LinearLayout.LayoutParams large_params;
	private GestureDetector mGestureDetector;
	private Handler mHandler;
	/**
	 * Starts at 1; while it is 1, getView discards any convertView, and only the reuse branch in
	 * getView sets it to 2.
	 */
	private int count;

	public TagListAdapter(Context context, Handler handler, List<CommunityModle> list, HashMap<String, Object> hash) {
		// Width is screen width minus World.dp*16/160 and height is the full screen width. The
		// product is taken before the integer division, so width 1080 and dp 480 give 1080-48 =
		// 1032 by 1080.
		params = new RelativeLayout.LayoutParams(World.width - World.dp * 16 / 160, World.width);
		large_params = new LinearLayout.LayoutParams(World.width - World.dp * 16 / 160, World.width);
		mContext = context;
		mList = list;
		mHash = hash;
		mHandler = handler;
		count=1;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so an id follows the slot, not the entry, when the list
		// changes.
		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// While count is still 1, the recycled row is dropped and a new one is inflated below.
		if(count==1){
			convertView=null;
		}


		final TagListViewHolder viewHolder;

		// Views are looked up once per inflated row and cached in its tag, so a reused row skips
		// findViewById.
		if (convertView == null ) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.taglist_item, parent, false);
			viewHolder = new TagListViewHolder(); // 对item每个控件进行实例化
            viewHolder.goodCount = (TextView) convertView.findViewById(R.id.good_count);
			viewHolder.imgPlayText = (TextView) convertView.findViewById(R.id.tv_img_play);
			viewHolder.unameText = (TextView) convertView.findViewById(R.id.taglist_uname);
			viewHolder.image = (ImageView) convertView.findViewById(R.id.taglist_img);
			viewHolder.containLayout = (RelativeLayout) convertView.findViewById(R.id.taglist_contain);
			viewHolder.avatarImage = (SimpleDraweeView) convertView.findViewById(R.id.taglist_avatar);
			viewHolder.goodZanLayout = (LinearLayout) convertView.findViewById(R.id.ll_good_zan);
			viewHolder.goodZanText = (TextView) convertView.findViewById(R.id.good_zan);
			viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.ll_taglist);
			viewHolder.actionTopLayout = (LinearLayout) convertView.findViewById(R.id.ll_action_top);
			viewHolder.headImage = (SimpleDraweeView) convertView.findViewById(R.id.head_img);

			viewHolder.nameText = (TextView) convertView.findViewById(R.id.name);
			viewHolder.tagImage = (SimpleDraweeView) convertView.findViewById(R.id.tag_img);
			viewHolder.imageCountText = (TextView) convertView.findViewById(R.id.img_count);
			viewHolder.contentContainer = (RelativeLayout) convertView.findViewById(R.id.rl_content);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.content);
			viewHolder.heartText = (TextView) convertView.findViewById(R.id.tv_heart);
			viewHolder.commentText = (TextView) convertView.findViewById(R.id.tv_comment);
			viewHolder.goodCount = (TextView) convertView.findViewById(R.id.good_count);
			viewHolder.topText = (TextView) convertView.findViewById(R.id.taglist_top);
			viewHolder.levelText = (TextView) convertView.findViewById(R.id.zm_level);
			viewHolder.groupTitleText = (TextView) convertView.findViewById(R.id.grouptitle);
			viewHolder.videoPlayButton = (TextView) convertView.findViewById(R.id.video_play_btn);
			viewHolder.largerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_larger);
			viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.ll_title);
			viewHolder.pictureLayout = (RelativeLayout) convertView.findViewById(R.id.rl_pictureLayout);
			viewHolder.rankImage = (SimpleDraweeView) convertView.findViewById(R.id.top_img);
			viewHolder.popularLayout = (LinearLayout) convertView.findViewById(R.id.ll_popular);
			viewHolder.popularCountText = (TextView) convertView.findViewById(R.id.popular_count);
			viewHolder.topNumText = (TextView) convertView.findViewById(R.id.top_num);
			viewHolder.managerLayout = (LinearLayout) convertView.findViewById(R.id.ll_taglist_manager);
			viewHolder.managerGrid = (Gridview) convertView.findViewById(R.id.gridview_manager);
			viewHolder.contributesGrid = (Gridview) convertView.findViewById(R.id.gridview_contributes);
			viewHolder.approvesGrid = (Gridview) convertView.findViewById(R.id.gridview_approves);
			viewHolder.contributesLayout = (LinearLayout) convertView.findViewById(R.id.ll_contributes);
			viewHolder.approvesLayout = (LinearLayout) convertView.findViewById(R.id.ll_approves);
			viewHolder.noManagerText = (TextView) convertView.findViewById(R.id.tv_no_manager);
			viewHolder.tagManagerLayout = (RelativeLayout) convertView.findViewById(R.id.rl_tag_manager);

			convertView.setTag(viewHolder);

		}else {
		// Reached only when a non-null convertView survives the check above.
		count=2;
			viewHolder = (TagListViewHolder) convertView.getTag();
		}

		if (null!=mList&&mList.size()>0){
			final CommunityModle modle = mList.get(position);
			if (null!=modle){
				// The tag-list type picks one of three sections. Each branch sets all three
				// section visibilities, so a reused row never keeps the section of its previous
				// entry. Any other value leaves the row as it was last bound.
				if (modle.getTagListType().equals("nomal")){//普通主题
					// A null or empty message hides the whole text block.
					if(null!=modle.getMessage()&&!modle.getMessage().equals("")){
						viewHolder.contentContainer.setVisibility(View.VISIBLE);
					}else{
						viewHolder.contentContainer.setVisibility(View.GONE);
					}

					viewHolder.itemLayout.setVisibility(View.VISIBLE);
					viewHolder.actionTopLayout.setVisibility(View.GONE);
					viewHolder.managerLayout.setVisibility(View.GONE);
					Uri uri = Uri.parse(UserStatusManager.thumbUrl150+modle.getAvatar());
					viewHolder.avatarImage.setImageURI(uri);
					// Column width is half of the screen width minus World.dp*24/160; for example,
					// width 1080 and dp 480 give (1080-72)/2 = 504. These square params hold the
					// slot until the bitmap arrives.
					int imageWidth = (World.width - World.dp * 24 / 160) / 2;
					RelativeLayout.LayoutParams image_params = new RelativeLayout.LayoutParams(
							imageWidth, imageWidth);
					viewHolder.image.setLayoutParams(image_params);

					// A zero or empty count shows a placeholder word instead of a number.
					if(!"0".equals(modle.getReplies())&&!"".equals(modle.getReplies())){
						viewHolder.commentText.setText(modle.getReplies());
					}else{
						viewHolder.commentText.setText("评论");
					}
					if(!"0".equals(modle.getApproves())&&!"".equals(modle.getApproves())){
						viewHolder.goodCount.setText(modle.getApproves());
					}else{
						viewHolder.goodCount.setText("赞");
					}

					// Location "1" shows the top badge; every other value hides it.
					if("1".equals(modle.getLocation())){
						viewHolder.topText.setVisibility(View.VISIBLE);
					}else{
						viewHolder.topText.setVisibility(View.GONE);
					}
					// Cleared before the async load so a reused row does not show the previous
					// entry's image in the meantime.
					viewHolder.image.setImageBitmap(null);

					final TagListViewHolder finalHolder = viewHolder;
					// The listener resizes finalHolder.image, so the size is applied to whichever
					// row holds that view when loading finishes.
					World.scrollimageloader.loadImage(UserStatusManager.thumbUrl300+modle.getAttachment(), finalHolder.image, new mImageLoader.OnImageLoaderListener() {
						@Override
						public void onProgressImageLoader(ImageView imageView, int current, int total) {

						}

						@Override
						public void onFinishedImageLoader(ImageView imageView, Bitmap bitmap) {
							if (null!=bitmap){
								int width = bitmap.getWidth();
								int height = bitmap.getHeight();
								int imageWidth = (World.width - World.dp * 24 / 160) / 2;
								// Scales the bitmap height to the column width and caps it at half
								// the screen height. A 600x900 bitmap with width 504 gives
								// 900*504/600 = 756; on a 1920-high screen the cap is 960, so 756
								// keeps WRAP_CONTENT, while a taller result gets the fixed cap
								// height.
								int imageHeightFinal = height * imageWidth / width;
								int heightFinal=World.height/2;
								RelativeLayout.LayoutParams image_params;
								if (imageHeightFinal>heightFinal){
									image_params = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT, heightFinal);
								}else {
									image_params = new RelativeLayout.LayoutParams(
											ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
								}
								finalHolder.image.setLayoutParams(image_params);
							}
						}
					});

					viewHolder.goodCount.setText(modle.getApproves());
					viewHolder.unameText.setText(modle.getUname());

					// Type "2" shows the heart marker and pads the message with leading spaces.
					// Type "4" shows the play marker. Other types show neither.
					if(modle.getType().equals("2")){
						viewHolder.imgPlayText.setVisibility(View.GONE);
						viewHolder.heartText.setVisibility(View.VISIBLE);
						viewHolder.contentText.setText("                "+modle.getMessage());
					}else if(modle.getType().equals("4")){
						viewHolder.imgPlayText.setVisibility(View.VISIBLE);
						viewHolder.heartText.setVisibility(View.GONE);
						viewHolder.contentText.setText(modle.getMessage());
					}else{
						viewHolder.imgPlayText.setVisibility(View.GONE);
						viewHolder.heartText.setVisibility(View.GONE);
						viewHolder.contentText.setText(modle.getMessage());
					}




					// Isnice "1" selects the liked icon; any other value selects the unliked one.
					if(modle.getIsnice().equals("1")){
						viewHolder.goodZanText.setBackgroundResource(R.drawable.index_jg_zan);
					}else{
						viewHolder.goodZanText.setBackgroundResource(R.drawable.taglist_no_zan_icon);
					}
					// Type "2" entries get no like button.
					if(!"2".equals(modle.getType())){
						viewHolder.goodZanLayout.setVisibility(View.VISIBLE);
						viewHolder.goodZanLayout.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View v) {
								// Users who are not logged in are sent to the login screen instead
								// of liking.
								if(World.Is_login()){
									String isGag = World.sharedPreferences.getString("isGag", "");
									// Liking runs only when the stored isGag flag is "1". A value
									// of "0" shows the muted notice, and any other value,
									// including the empty default, does nothing.
									if("1".equals(isGag)){
										// Unlike: the count drops by one, the icon and flag reset
										// and an ActionTask with code 6 is sent. If the count
										// fails to parse, the error is logged and the text stays
										// unchanged, but the icon, flag and request still go
										// through.
										if(modle.getIsnice().equals("1")){
											try{
												int approves=Integer.valueOf(modle.getApproves());
												approves--;
												finalHolder.goodCount.setText(String.valueOf(approves));
												modle.setApproves(String.valueOf(approves));
											}catch(Exception e){
												LogUtils.log("e", e.toString());
											}
											finalHolder.goodZanText.setBackgroundResource(R.drawable.taglist_no_zan_icon);
											new ActionTask(mContext, mHandler, 6, modle.getTid()).sendRequest();
											modle.setIsnice("0");
										}else{
											// Like: the same steps as the branch above, but
											// counting up and sending code 5.
											try{
												int approves=Integer.valueOf(modle.getApproves());
												approves++;
												finalHolder.goodCount.setText(String.valueOf(approves));
												modle.setApproves(String.valueOf(approves));
											}catch(Exception e){
												LogUtils.log("e", e.toString());
											}
											finalHolder.goodZanText.setBackgroundResource(R.drawable.index_jg_zan);
											new ActionTask(mContext, mHandler, 5, modle.getTid()).sendRequest();
											modle.setIsnice("1");
										}
										// Plays a scale animation on the icon after either change.
										new AnimationHelper(finalHolder.goodZanText, "scale").play();
									}else if("0".equals(isGag)){
										// Both dialog callbacks are empty, so the dialog only
										// shows the notice.
										AbstractDialogFactory dialog = new AbstractDialogFactory() {

											@Override
											protected void onCancel() {

											}

											@Override
											protected void onConfirm() {


											}
										};
										dialog.createUpdateDialog(mContext, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
									}

								} else{
									Intent intent = new Intent(mContext, LoginActivity.class);
									mContext.startActivity(intent);
								}

							}
						});
					}else{
						viewHolder.goodZanLayout.setVisibility(View.GONE);
					}

					// Types "1" and "4" open the normal thread screen with thread_type, and type
					// "2" opens the identify screen; the entry's tid is added as an extra.
					convertView.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = null;
							String type = modle.getType();
							if(type.equals("1")){
								intent= new Intent(mContext,NomalThreadContentActivity.class);
								intent.putExtra("thread_type", type);
							}else if(type.equals("2")){
								intent= new Intent(mContext,IdentifyThreadContentActivity.class);
							}else if(type.equals("4")){
								intent= new Intent(mContext,NomalThreadContentActivity.class);
								intent.putExtra("thread_type", type);
							}
							intent.putExtra("tid", modle.getTid());
							mContext.startActivity(intent);
						}
					});

				}else if (modle.getTagListType().equals("action_top")){
					viewHolder.itemLayout.setVisibility(View.GONE);
					viewHolder.actionTopLayout.setVisibility(View.VISIBLE);
					viewHolder.managerLayout.setVisibility(View.GONE);
					viewHolder.nameText.setText(modle.getUname());
					Uri image = Uri.parse(UserStatusManager.thumbUrl150+modle.getAvatar());
					viewHolder.headImage.setImageURI(image);
					// The rank icon URI is used as given, without a thumbnail base prefix.
					Uri rankImage=Uri.parse(modle.getRankIcon());
					viewHolder.rankImage.setImageURI(rankImage);

					// The first ten positions show no number. From position 10 on, the label is
					// position+1, so position 10 shows "11".
					if (position<10){
						viewHolder.topNumText.setText("");
					}else {
						viewHolder.topNumText.setText(""+(position+1));
					}

					viewHolder.imageCountText.setText(modle.getAttach_count()+"图");

					viewHolder.popularCountText.setText(modle.getPopulars());
					List<PersonModle> achieveList = modle.getAchieveList();
					TitleUtils.addCommunityIcons(modle,viewHolder.titleLayout, achieveList, mContext);

					viewHolder.levelText.setText(modle.getLevel());
					viewHolder.groupTitleText.setText(modle.getGrouptitle());
					// Only type "4" shows the video play button.
					if(!modle.getType().equals("")&&modle.getType().equals("4")){
						viewHolder.videoPlayButton.setVisibility(View.VISIBLE);
					}else{
						viewHolder.videoPlayButton.setVisibility(View.GONE);
					}

					// Positions 0, 1 and 2 get red, orange and yellow badges; all later positions
					// share one background.
					if (position==0){
						viewHolder.popularLayout.setBackgroundResource(R.drawable.cicle_redcolor);
					}else if (position==1){
						viewHolder.popularLayout.setBackgroundResource(R.drawable.cicle_orangecolor);
					}else if (position==2){
						viewHolder.popularLayout.setBackgroundResource(R.drawable.cicle_yellowcolor);
					}else {
						viewHolder.popularLayout.setBackgroundResource(R.drawable.cicle_top_999color);
					}


					viewHolder.tagImage.setLayoutParams(params);
					viewHolder.pictureLayout.setLayoutParams(params);
					viewHolder.largerLayout.setLayoutParams(large_params);
					// Keeps only the first child and removes labels drawn for a previous entry, so
					// a reused row does not stack old labels over the new picture.
					if (viewHolder.pictureLayout.getChildCount()>1){
						viewHolder.pictureLayout.removeViews(1,viewHolder.pictureLayout.getChildCount()-1);
					}

					// The 640 thumbnail is loaded by a Fresco controller whose listener draws the
					// tag labels once the image is set.
					Uri attchment=Uri.parse(UserStatusManager.thumbUrl640+modle.getAttachment());
					BaseControllerListener controllerListener=new BaseControllerListener(){

						@Override
						public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable animatable) {
							// Labels are drawn only for the final image; the intermediate callback
							// goes to the two-argument overload, which is empty.
							drawLabels(id, (ImageInfo) imageInfo, animatable);
						}

						@Override
						public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
								drawLabels(id,(ImageInfo)imageInfo);
						}

						public void drawLabels(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
							if(modle.getTags()!=null&&modle.getTags().size()>0){
								// Each TagItem becomes a LabelView drawn into pictureLayout,
								// created invisible, then drawn and waved. X and y are fractions
								// of the screen width, so x 0.25 on a 1080-wide screen lands at
								// 270.
								for (int i = 0; i < modle.getTags().size(); i++) {
									final TagItem itemInfo =(TagItem)modle.getTags().get(i);
									LabelView label = new LabelView(mContext);
									label.setVisibility(View.INVISIBLE);
									label.init(itemInfo);
									label.draw(viewHolder.pictureLayout, (int) (itemInfo.getX()*World.width),
											(int) (itemInfo.getY()*World.width), itemInfo.getDirection());
									LogUtils.log("getX()", ""+(int) (itemInfo.getX()*World.width));
									label.wave();
									// Tapping a label opens the tag list for that tag id, using
									// the tag name as the title.
									label.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											Intent intent = new Intent(mContext,TagListActivity.class);
											intent.putExtra("tagid", itemInfo.getTagid());
											intent.putExtra("title", itemInfo.getTagname());
											mContext.startActivity(intent);

										}
									});
								}
							}
						}

						public void drawLabels(String id,@Nullable ImageInfo imageInfo) {
						}

						@Override
						public void onFailure(String id, Throwable throwable) {
						}

					};

					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder().setControllerListener(controllerListener).setUri(attchment).build();

					viewHolder.tagImage.setController(controller);

					// The level text opens the level screen; the avatar and name below open the
					// poster's profile by uid.
					viewHolder.levelText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext, MyLevelActivity.class);
							mContext.startActivity(intent);

						}
					});

					viewHolder.headImage.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext, PersonInfoOtherCenterActivity.class);
							intent.putExtra("uid", modle.getUid());
							mContext.startActivity(intent);

						}
					});
					viewHolder.nameText.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent=new Intent(mContext, PersonInfoOtherCenterActivity.class);
							intent.putExtra("uid", modle.getUid());
							mContext.startActivity(intent);

						}
					});


					// Same routing as the normal card, except that type "2" also gets thread_type.
					convertView.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							Intent intent = null;
							String type = modle.getType();
							if(type.equals("1")){
								intent= new Intent(mContext,NomalThreadContentActivity.class);
								intent.putExtra("thread_type", type);
							}else if(type.equals("2")){
								intent= new Intent(mContext,IdentifyThreadContentActivity.class);
								intent.putExtra("thread_type", type);
							}else if(type.equals("4")){
								intent= new Intent(mContext,NomalThreadContentActivity.class);
								intent.putExtra("thread_type", type);
							}
							intent.putExtra("tid", modle.getTid());
							mContext.startActivity(intent);
						}
					});

				}else if (modle.getTagListType().equals("manager")){
					viewHolder.itemLayout.setVisibility(View.GONE);
					viewHolder.actionTopLayout.setVisibility(View.GONE);
					viewHolder.managerLayout.setVisibility(View.VISIBLE);

					// Managers fill a grid through PersonAdapter; when the list is null or empty,
					// the no-manager text replaces the grid.
					List<PersonModle> managers = modle.getManagerList();
					if (null!=managers&&managers.size()>0){
						viewHolder.managerGrid.setVisibility(View.VISIBLE);
						viewHolder.noManagerText.setVisibility(View.GONE);
						PersonAdapter managerAdapter=new PersonAdapter(mContext,managers,"manager",4);
						viewHolder.managerGrid.setAdapter(managerAdapter);
					}else {
						viewHolder.managerGrid.setVisibility(View.GONE);
						viewHolder.noManagerText.setVisibility(View.VISIBLE);
					}

					// Contributors and likers each get a grid, and each whole section is hidden
					// when its list is null or empty.
					List<PersonModle> contributes = modle.getContributesList();
					if (null!=contributes&&contributes.size()>0){
						viewHolder.contributesLayout.setVisibility(View.VISIBLE);
						PersonAdapter managerAdapter=new PersonAdapter(mContext,contributes,"contributes",5);
						viewHolder.contributesGrid.setAdapter(managerAdapter);
					}else {
						viewHolder.contributesLayout.setVisibility(View.GONE);
					}

					List<PersonModle> niceList = modle.getNice();
					if (null!=niceList&&niceList.size()>0){
						viewHolder.approvesLayout.setVisibility(View.VISIBLE);
						PersonAdapter managerAdapter=new PersonAdapter(mContext,niceList,"approves",5);
						viewHolder.approvesGrid.setAdapter(managerAdapter);
					}else {
						viewHolder.approvesLayout.setVisibility(View.GONE);
					}

					// Opens the browser on the entry's right URL, tagged "TagManager" and carrying
					// mHash.
					viewHolder.tagManagerLayout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(mContext, BrowserActivity.class);
							intent.putExtra("url", modle.getRightUrl());
							intent.putExtra("title", "");
							intent.putExtra("tag", "TagManager");
							intent.putExtra("hash", mHash);
							mContext.startActivity(intent);

						}
					});

					// An empty listener replaces any row click left from a previous entry, so taps
					// on the manager panel do nothing.
					convertView.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {

						}
					});

				}
			}
		}

		return convertView;
	}


	/**
	 * Caches one row's views; an instance is stored in each inflated row's tag and read back when
	 * the row is reused.
	 */
	class TagListViewHolder{

		LinearLayout goodZanLayout,itemLayout,actionTopLayout,popularLayout,contributesLayout,approvesLayout,managerLayout;
		TextView goodCount,commentText,unameText,imgPlayText,nameText,levelText,videoPlayButton,popularCountText,topNumText,noManagerText
				,goodZanText,contentText,heartText,imageCountText,topText,groupTitleText;
		RelativeLayout containLayout,contentContainer,largerLayout,pictureLayout,tagManagerLayout;
		ImageView image;
		SimpleDraweeView avatarImage,headImage,tagImage,rankImage;

		LinearLayout titleLayout;

		Gridview managerGrid,contributesGrid,approvesGrid;

	}
}
