/*
 * Shows between two and nine images as a fixed mosaic inside this LinearLayout, with one layout
 * per image count. setBindData fills mImagePaths from the model's attachment list, and initView
 * then picks the branch for that count. Each branch inflates and caches the layout once, sizes the
 * tiles from World.width, loads each tile's URI, maps tiles by index in Views, wires taps through
 * setOnClick and swaps the mosaic in with addChildView. A click stores the tile's index in
 * mPosition, and a confirmed single tap opens the image pager at that index with the full path
 * list. setBindData must run before initView, and setOnClick builds the gesture detector that both
 * touch paths call.
 */
package com.garviria.customview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.modle.CommunityModle;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyNoRuleView extends LinearLayout implements View.OnTouchListener{
	
	/**
	 * Stored by setBindData along with mObject; neither is read anywhere else in this class.
	 */
	private CommunityModle mModle;
	
	/**
	 * Kept from whichever constructor ran; used to inflate the mosaic layouts and as the pager's
	 * context.
	 */
	private Context mContext;
	
	/**
	 * Stays null until setOnClick first runs, so both onTouch paths need initView to have reached
	 * setOnClick for a count between two and nine.
	 */
	private GestureDetector mGestureDetector;

	/**
	 * Full image path strings, each already starting with IMAGE_PREFIX (see setBindData), in
	 * display order; index i here matches tile key i in Views and the pager position.
	 */
	private ArrayList<String> mImagePaths = new ArrayList<String>();

	private Object mObject;
	
	/**
	 * Each count from two to nine owns a disjoint range of these fields: 1-2, 4-6, 7-10, 11-15,
	 * 16-21, 22-28, 29-36 and 37-45. Field 3 is never assigned.
	 */
	private SimpleDraweeView imageView1,imageView2,imageView3,imageView4,imageView5,imageView6,imageView7,imageView8,imageView9,imageView10,
							 imageView11,imageView12,imageView13,imageView14,imageView15,imageView16,imageView17,imageView18,imageView19,imageView20,
							 imageView21,imageView22,imageView23,imageView24,imageView25,imageView26,imageView27,imageView28,imageView29,imageView30,
							 imageView31,imageView32,imageView33,imageView34,imageView35,imageView36,imageView37,imageView38,imageView39,imageView40,
							 imageView41,imageView42,imageView43,imageView44,imageView45;

	/**
	 * One cached inflated mosaic per image count. Each is inflated only the first time its count
	 * appears and is reused afterwards, so its tile fields are looked up only once.
	 */
	private View view2,view3,view4,view5,view6,view7,view8,view9;

	/**
	 * Tile index to tile view, rewritten for keys 0 to n-1 on every initView. Keys left over from
	 * an earlier, larger count stay in the map, but setOnClick reads only keys below the current
	 * list size.
	 */
	private Map<Integer,View> Views = new HashMap<Integer,View>();

	/**
	 * Index of the last clicked tile, taken from the view id that setOnClick assigns. Starts at 0,
	 * so a confirmed tap with no click recorded yet opens the first image.
	 */
	private int mPosition = 0;

	/**
	 * Each constructor only records the context; no mosaic is built until setBindData and then
	 * initView are called.
	 */
	public MyNoRuleView(Context context) {
		super(context);
		this.mContext = context;
	}
	
	public MyNoRuleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public MyNoRuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}
	
	/**
	 * Builds the mosaic for the current number of paths. Any count outside two to nine matches no
	 * branch and leaves the current children and Views unchanged. Every branch follows the same
	 * steps: inflate once, size tiles, set URIs, register tiles in Views, then setOnClick before
	 * addChildView.
	 */
	public void initView(){
			
			if (mImagePaths.size()==2) {
				if(view2==null){
					// Inflating with a null root means the XML root's own layout attributes are
					// not applied to view2. The tiles keep the params from their parents inside
					// the layout.
					view2 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_two_imageview, null);
					imageView1=(SimpleDraweeView) view2.findViewById(R.id.two_imageView1);
					imageView2=(SimpleDraweeView) view2.findViewById(R.id.two_imageView2);
				}
				// The cast assumes each tile's parent in the layout XML is a LinearLayout; any
				// other parent type would throw ClassCastException here.
				LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) imageView1.getLayoutParams();
				LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) imageView2.getLayoutParams();
				// Two equal squares across the width, with one gap g = 3 * World.dp / 160 computed
				// in integer math. Example: width 1080 and World.dp 480 give g = 1440 / 160 = 9,
				// so each side is (1080 - 9) / 2 = 535.
				params1.width = params2.width = (World.width - 3 * World.dp / 160) / 2;
				params1.height = params2.height = (World.width - 3 * World.dp / 160) / 2;
				imageView1.setLayoutParams(params1);
				imageView2.setLayoutParams(params2);

				// The URI is a size prefix joined to the stored path, and that stored path already
				// begins with IMAGE_PREFIX from setBindData.
				imageView1.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(0)));
				imageView2.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(1)));
				Views.put(0,imageView1);
				Views.put(1,imageView2);
				// Must follow the Views.put calls, because setOnClick looks up tiles 0 to n-1 from
				// that map.
				setOnClick(mContext, mImagePaths);
				addChildView(view2);
				
			} else if(mImagePaths.size()==3){
				if(view3==null){
				view3 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_three_imageview,null);
				imageView4=(SimpleDraweeView) view3.findViewById(R.id.three_imageView1);
				imageView5=(SimpleDraweeView) view3.findViewById(R.id.three_imageView2);
				imageView6=(SimpleDraweeView) view3.findViewById(R.id.three_imageView3);		
				}
				LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) imageView4.getLayoutParams();
				LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) imageView5.getLayoutParams();
				LinearLayout.LayoutParams params6 = (LinearLayout.LayoutParams) imageView6.getLayoutParams();
				// The first tile is a large square spanning two small columns plus the gap between
				// them. With width 1080 and g = 9, the small side is (1080 - 9) / 3 = 357 and the
				// large side is 357 * 2 + 9 = 723, which lines up with two stacked small tiles.
				params4.width = params4.height = (World.width - 3 * World.dp / 160) / 3 * 2 + 3 * World.dp / 160;
				imageView4.setLayoutParams(params4);
				params5.width = params6.width = (World.width - 3 * World.dp / 160) / 3;
				params5.height = params6.height = (World.width - 3 * World.dp / 160) / 3;
				imageView5.setLayoutParams(params5);
				imageView6.setLayoutParams(params6);

				// The large tile requests MIDDLE_IMAGE_PREFIX, while the two small tiles use
				// SMALL_IMAGE_PREFIX.
				imageView4.setImageURI(Uri.parse(UserStatusManager.MIDDLE_IMAGE_PREFIX + mImagePaths.get(0)));
				imageView5.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(1)));
				imageView6.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(2)));

				Views.put(0,imageView4);
				Views.put(1,imageView5);
				Views.put(2,imageView6);
				setOnClick(mContext, mImagePaths);
				addChildView(view3);
				
			} else if(mImagePaths.size()==4){
				if(view4==null){
				view4 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_four_imageview, null);
				imageView7=(SimpleDraweeView) view4.findViewById(R.id.four_imageView1);
				imageView8=(SimpleDraweeView) view4.findViewById(R.id.four_imageView2);
				imageView9=(SimpleDraweeView) view4.findViewById(R.id.four_imageView3);
				imageView10=(SimpleDraweeView) view4.findViewById(R.id.four_imageView4);
				}
				LinearLayout.LayoutParams params7 = (LinearLayout.LayoutParams) imageView7.getLayoutParams();
				LinearLayout.LayoutParams params8 = (LinearLayout.LayoutParams) imageView8.getLayoutParams();
				LinearLayout.LayoutParams params9 = (LinearLayout.LayoutParams) imageView9.getLayoutParams();
				LinearLayout.LayoutParams params10 = (LinearLayout.LayoutParams) imageView10.getLayoutParams();
				// Four equal squares, two per row. This uses the same one-gap formula as the
				// two-image case, giving 535 per side at width 1080 and g = 9.
				params7.width = params8.width = params9.width = params10.width = (World.width - 3 * World.dp / 160) / 2;
				params7.height = params8.height = params9.height = params10.height = (World.width - 3 * World.dp / 160) / 2;
				imageView7.setLayoutParams(params7);
				imageView8.setLayoutParams(params8);
				imageView9.setLayoutParams(params9);
				imageView10.setLayoutParams(params10);

				imageView7.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(0)));
				imageView8.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(1)));
				imageView9.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(2)));
				imageView10.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(3)));


				Views.put(0,imageView7);
				Views.put(1,imageView8);
				Views.put(2,imageView9);
				Views.put(3,imageView10);

				setOnClick(mContext, mImagePaths);
				addChildView(view4);

			}else if(mImagePaths.size()==5){
				if(view5==null){
				view5 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_five_imageview, null);
				imageView11=(SimpleDraweeView) view5.findViewById(R.id.five_imageView1);
				imageView12=(SimpleDraweeView) view5.findViewById(R.id.five_imageView2);
				imageView13=(SimpleDraweeView) view5.findViewById(R.id.five_imageView3);
				imageView14=(SimpleDraweeView) view5.findViewById(R.id.five_imageView4);
				imageView15=(SimpleDraweeView) view5.findViewById(R.id.five_imageView5);
				}
				LinearLayout.LayoutParams params11 = (LinearLayout.LayoutParams) imageView11.getLayoutParams();
				LinearLayout.LayoutParams params12 = (LinearLayout.LayoutParams) imageView12.getLayoutParams();
				LinearLayout.LayoutParams params13 = (LinearLayout.LayoutParams) imageView13.getLayoutParams();
				LinearLayout.LayoutParams params14 = (LinearLayout.LayoutParams) imageView14.getLayoutParams();
				LinearLayout.LayoutParams params15 = (LinearLayout.LayoutParams) imageView15.getLayoutParams();
				// The top row holds two squares with one gap between them: 535 per side at width
				// 1080.
				params11.width = params12.width = (World.width - 3 * World.dp / 160) / 2;
				params11.height = params12.height = (World.width - 3 * World.dp / 160) / 2;
				imageView11.setLayoutParams(params11);
				imageView12.setLayoutParams(params12);
				// The row of three subtracts two gaps, so with width 1080 and g = 9 each side is
				// (1080 - 18) / 3 = 354. That is slightly smaller than the 357 used in the three-
				// and six-image layouts.
				params13.width = params14.width = params15.width = (World.width - 3 * 2 * World.dp / 160) / 3;
				params13.height = params14.height = params15.height = (World.width - 3 * 2 * World.dp / 160) / 3;
				imageView13.setLayoutParams(params13);
				imageView14.setLayoutParams(params14);
				imageView15.setLayoutParams(params15);

				// Both top-row tiles are larger, so they request MIDDLE_IMAGE_PREFIX; the three
				// below use SMALL_IMAGE_PREFIX.
				imageView11.setImageURI(Uri.parse(UserStatusManager.MIDDLE_IMAGE_PREFIX + mImagePaths.get(0)));
				imageView12.setImageURI(Uri.parse(UserStatusManager.MIDDLE_IMAGE_PREFIX + mImagePaths.get(1)));
				imageView13.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(2)));
				imageView14.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(3)));
				imageView15.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(4)));


				Views.put(0,imageView11);
				Views.put(1,imageView12);
				Views.put(2,imageView13);
				Views.put(3,imageView14);
				Views.put(4,imageView15);

				setOnClick(mContext, mImagePaths);

				addChildView(view5);

			}else if (mImagePaths.size()==6) {
				if(view6==null){
				// The layout and ids use the fix_ naming, but this branch serves six images.
				view6 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_fix_imageview, null);
				imageView16=(SimpleDraweeView) view6.findViewById(R.id.fix_imageView1);
				imageView17=(SimpleDraweeView) view6.findViewById(R.id.fix_imageView2);
				imageView18=(SimpleDraweeView) view6.findViewById(R.id.fix_imageView3);
				imageView19=(SimpleDraweeView) view6.findViewById(R.id.fix_imageView4);
				imageView20=(SimpleDraweeView) view6.findViewById(R.id.fix_imageView5);
				imageView21=(SimpleDraweeView) view6.findViewById(R.id.fix_imageView6);
				}
				
				LinearLayout.LayoutParams params16 = (LinearLayout.LayoutParams) imageView16.getLayoutParams();
				LinearLayout.LayoutParams params17 = (LinearLayout.LayoutParams) imageView17.getLayoutParams();
				LinearLayout.LayoutParams params18 = (LinearLayout.LayoutParams) imageView18.getLayoutParams();
				LinearLayout.LayoutParams params19 = (LinearLayout.LayoutParams) imageView19.getLayoutParams();
				LinearLayout.LayoutParams params20 = (LinearLayout.LayoutParams) imageView20.getLayoutParams();
				LinearLayout.LayoutParams params21 = (LinearLayout.LayoutParams) imageView21.getLayoutParams();
				
				// Tiles 17, 18 and 21 are plain small squares using the one-gap third: 357 at
				// width 1080 and g = 9.
				params17.width = params18.width = params21.width = (World.width - 3 * World.dp / 160) / 3;
				params17.height = params18.height = params21.height = (World.width - 3 * World.dp / 160) / 3;
				imageView17.setLayoutParams(params17);
				imageView18.setLayoutParams(params18);
				imageView21.setLayoutParams(params21);
				
				params16.width = params16.height = (World.width - 3 * World.dp / 160) / 3 * 2 + 3 * World.dp / 160;
				imageView16.setLayoutParams(params16);
				
				// Two tiles share the large tile's width with one gap between them. From 723 this
				// gives (723 - 9) / 2 = 357, matching the small tiles beside them.
				params19.width = params20.width = params19.height = params20.height = (params16.width - 3 * World.dp / 160) / 2;
				imageView19.setLayoutParams(params19);
				imageView20.setLayoutParams(params20);

				imageView16.setImageURI(Uri.parse(UserStatusManager.MIDDLE_IMAGE_PREFIX + mImagePaths.get(0)));
				imageView17.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(1)));
				imageView18.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(2)));
				imageView19.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(3)));
				imageView20.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(4)));
				imageView21.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(5)));


				Views.put(0,imageView16);
				Views.put(1,imageView17);
				Views.put(2,imageView18);
				Views.put(3,imageView19);
				Views.put(4,imageView20);
				Views.put(5,imageView21);
				setOnClick(mContext, mImagePaths);
				addChildView(view6);
				
			}  else if (mImagePaths.size()==7) {
				if(view7==null){
				view7 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_seven_imageview, null);
				imageView22=(SimpleDraweeView) view7.findViewById(R.id.seven_imageView1);
				imageView23=(SimpleDraweeView) view7.findViewById(R.id.seven_imageView2);
				imageView24=(SimpleDraweeView) view7.findViewById(R.id.seven_imageView3);
				imageView25=(SimpleDraweeView) view7.findViewById(R.id.seven_imageView4);
				imageView26=(SimpleDraweeView) view7.findViewById(R.id.seven_imageView5);
				imageView27=(SimpleDraweeView) view7.findViewById(R.id.seven_imageView6);
				imageView28=(SimpleDraweeView) view7.findViewById(R.id.seven_imageView7);
				}

				LinearLayout.LayoutParams params22 = (LinearLayout.LayoutParams) imageView22.getLayoutParams();
				LinearLayout.LayoutParams params23 = (LinearLayout.LayoutParams) imageView23.getLayoutParams();
				LinearLayout.LayoutParams params24 = (LinearLayout.LayoutParams) imageView24.getLayoutParams();
				LinearLayout.LayoutParams params25 = (LinearLayout.LayoutParams) imageView25.getLayoutParams();
				LinearLayout.LayoutParams params26 = (LinearLayout.LayoutParams) imageView26.getLayoutParams();
				LinearLayout.LayoutParams params27 = (LinearLayout.LayoutParams) imageView27.getLayoutParams();
				LinearLayout.LayoutParams params28 = (LinearLayout.LayoutParams) imageView28.getLayoutParams();

				// A full-width banner at half height, with no gap: 1080 by 540 at width 1080. The
				// six tiles below use the two-gap third, 354 each.
				params22.width = World.width;
				params22.height = World.width / 2;
				imageView22.setLayoutParams(params22);
				params23.width = params24.width = params25.width = params26.width =
				params27.width = params28.width = (World.width - 3 * 2 * World.dp / 160) / 3;
				params23.height = params24.height = params25.height = params26.height =
				params27.height = params28.height = (World.width - 3 * 2 * World.dp / 160) / 3;
				imageView23.setLayoutParams(params23);
				imageView24.setLayoutParams(params24);
				imageView25.setLayoutParams(params25);
				imageView26.setLayoutParams(params26);
				imageView27.setLayoutParams(params27);
				imageView28.setLayoutParams(params28);

				// Only this banner requests IMAGE_PREFIX; every other tile in the seven-image case
				// uses SMALL_IMAGE_PREFIX.
				imageView22.setImageURI(Uri.parse(UserStatusManager.IMAGE_PREFIX + mImagePaths.get(0)));
				imageView23.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(1)));
				imageView24.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(2)));
				imageView25.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(3)));
				imageView26.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(4)));
				imageView27.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(5)));
				imageView28.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(6)));


				Views.put(0,imageView22);
				Views.put(1,imageView23);
				Views.put(2,imageView24);
				Views.put(3,imageView25);
				Views.put(4,imageView26);
				Views.put(5,imageView27);
				Views.put(6,imageView28);
				setOnClick(mContext, mImagePaths);
				addChildView(view7);
				
			} else if (mImagePaths.size()==8) {
				if(view8==null){
				view8 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_eight_imageview, null);
				imageView29=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView1);
				imageView30=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView2);
				imageView31=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView3);
				imageView32=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView4);
				imageView33=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView5);
				imageView34=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView6);
				imageView35=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView7);
				imageView36=(SimpleDraweeView) view8.findViewById(R.id.eight_imageView8);
				}

				LinearLayout.LayoutParams params29 = (LinearLayout.LayoutParams) imageView29.getLayoutParams();
				LinearLayout.LayoutParams params30 = (LinearLayout.LayoutParams) imageView30.getLayoutParams();
				LinearLayout.LayoutParams params31 = (LinearLayout.LayoutParams) imageView31.getLayoutParams();
				LinearLayout.LayoutParams params32 = (LinearLayout.LayoutParams) imageView32.getLayoutParams();
				LinearLayout.LayoutParams params33 = (LinearLayout.LayoutParams) imageView33.getLayoutParams();
				LinearLayout.LayoutParams params34 = (LinearLayout.LayoutParams) imageView34.getLayoutParams();
				LinearLayout.LayoutParams params35 = (LinearLayout.LayoutParams) imageView35.getLayoutParams();
				LinearLayout.LayoutParams params36 = (LinearLayout.LayoutParams) imageView36.getLayoutParams();

				// Two larger squares with one gap, 535 at width 1080, sit above six two-gap tiles
				// of 354 each.
				params29.width = params30.width = (World.width - 3 * World.dp / 160) / 2;
				params29.height = params30.height = (World.width - 3 * World.dp / 160) / 2;
				imageView29.setLayoutParams(params29);
				imageView30.setLayoutParams(params30);
				
				params31.width = params32.width = params33.width = params34.width =
				params35.width = params36.width = (World.width - 3 * 2 * World.dp / 160) / 3;
				params31.height = params32.height = params33.height = params34.height =
				params35.height = params36.height = (World.width - 3 * 2 * World.dp / 160) / 3;
				imageView31.setLayoutParams(params31);
				imageView32.setLayoutParams(params32);
				imageView33.setLayoutParams(params33);
				imageView34.setLayoutParams(params34);
				imageView35.setLayoutParams(params35);
				imageView36.setLayoutParams(params36);

				// The top pair requests MIDDLE_IMAGE_PREFIX and the remaining six use
				// SMALL_IMAGE_PREFIX.
				imageView29.setImageURI(Uri.parse(UserStatusManager.MIDDLE_IMAGE_PREFIX + mImagePaths.get(0)));
				imageView30.setImageURI(Uri.parse(UserStatusManager.MIDDLE_IMAGE_PREFIX + mImagePaths.get(1)));
				imageView31.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(2)));
				imageView32.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(3)));
				imageView33.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(4)));
				imageView34.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(5)));
				imageView35.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(6)));
				imageView36.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(7)));

				Views.put(0,imageView29);
				Views.put(1,imageView30);
				Views.put(2,imageView31);
				Views.put(3,imageView32);
				Views.put(4,imageView33);
				Views.put(5,imageView34);
				Views.put(6,imageView35);
				Views.put(7,imageView36);
				setOnClick(mContext, mImagePaths);
				addChildView(view8);

			}else if (mImagePaths.size()==9) {
				if(view9==null){
				view9 = LayoutInflater.from(mContext).inflate(R.layout.no_rule_nine_imageview, null);
				imageView37=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView1);
				imageView38=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView2);
				imageView39=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView3);
				imageView40=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView4);
				imageView41=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView5);
				imageView42=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView6);
				imageView43=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView7);
				imageView44=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView8);
				imageView45=(SimpleDraweeView) view9.findViewById(R.id.nine_imageView9);
				}

				LinearLayout.LayoutParams params37 = (LinearLayout.LayoutParams) imageView37.getLayoutParams();
				LinearLayout.LayoutParams params38 = (LinearLayout.LayoutParams) imageView38.getLayoutParams();
				LinearLayout.LayoutParams params39 = (LinearLayout.LayoutParams) imageView39.getLayoutParams();
				LinearLayout.LayoutParams params40 = (LinearLayout.LayoutParams) imageView40.getLayoutParams();
				LinearLayout.LayoutParams params41 = (LinearLayout.LayoutParams) imageView41.getLayoutParams();
				LinearLayout.LayoutParams params42 = (LinearLayout.LayoutParams) imageView42.getLayoutParams();
				LinearLayout.LayoutParams params43 = (LinearLayout.LayoutParams) imageView43.getLayoutParams();
				LinearLayout.LayoutParams params44 = (LinearLayout.LayoutParams) imageView44.getLayoutParams();
				LinearLayout.LayoutParams params45 = (LinearLayout.LayoutParams) imageView45.getLayoutParams();

				// A three-by-three grid where all nine tiles get the two-gap third, 354 at width
				// 1080 and g = 9, and all use SMALL_IMAGE_PREFIX.
				params37.width = params38.width = params39.width = params40.width =
				params41.width = params42.width = params43.width = params44.width =
				params45.width = (World.width - 3 * 2 * World.dp / 160) / 3;
				params37.height = params38.height = params39.height = params40.height =
				params41.height = params42.height = params43.height = params44.height =
				params45.height = (World.width - 3 * 2 * World.dp / 160) / 3;
				imageView37.setLayoutParams(params37);
				imageView38.setLayoutParams(params38);
				imageView39.setLayoutParams(params39);
				imageView40.setLayoutParams(params40);
				imageView41.setLayoutParams(params41);
				imageView42.setLayoutParams(params42);
				imageView43.setLayoutParams(params43);
				imageView44.setLayoutParams(params44);
				imageView45.setLayoutParams(params45);

				imageView37.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(0)));
				imageView38.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(1)));
				imageView39.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(2)));
				imageView40.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(3)));
				imageView41.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(4)));
				imageView42.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(5)));
				imageView43.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(6)));
				imageView44.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(7)));
				imageView45.setImageURI(Uri.parse(UserStatusManager.SMALL_IMAGE_PREFIX + mImagePaths.get(8)));


				Views.put(0,imageView37);
				Views.put(1,imageView38);
				Views.put(2,imageView39);
				Views.put(3,imageView40);
				Views.put(4,imageView41);
				Views.put(5,imageView42);
				Views.put(6,imageView43);
				Views.put(7,imageView44);
				Views.put(8,imageView45);

				setOnClick(mContext, mImagePaths);
				addChildView(view9);
			}
		}

	/**
	 * Replaces mImagePaths with one entry per attachment map, in list order, reading the value
	 * under the key attachment. It only fills data; initView must be called afterwards to rebuild
	 * the tiles.
	 */
	public void setBindData(CommunityModle item,Object object) {
		this.mModle = item;
		this.mObject = object;

		ArrayList<HashMap<String, Object>> allattach = (ArrayList<HashMap<String, Object>>) item.getAllattachList();
		// The list is cleared in place rather than replaced, so the same ArrayList object later
		// handed to the pager keeps being reused.
		if (mImagePaths.size() > 0) mImagePaths.clear();
		for (int i = 0; i < allattach.size(); i++) {
			HashMap<String, Object> hashMap = allattach.get(i);
			// Java string concatenation turns a missing attachment value into the text null after
			// the prefix.
			mImagePaths.add(UserStatusManager.IMAGE_PREFIX + (String) hashMap.get("attachment"));
		}
	}

	/**
	 * Wires tiles 0 to list.size() - 1 and then builds a new gesture detector on every call. The
	 * context parameter is unused, and the pager receives mContext. Every key below list.size()
	 * must already be in Views, or view is null and setId throws.
	 */
	public void setOnClick(Context context, ArrayList<String> list) {
		for (int i = 0; i < list.size(); i++) {
			View view = Views.get(i);
			// Replaces the tile's layout id with its index so the shared click listener can
			// recover the position. After this, looking the tile up by its original layout id no
			// longer finds it.
			view.setId(i);
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View view, MotionEvent event) {
					// Reads the field each time a touch arrives, so it always uses the newest
					// detector, which is built after this loop finishes.
					return mGestureDetector.onTouchEvent(event);
				}
			});
			view.setFocusable(true);
			view.setClickable(true);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Records which tile was hit. The pager opens from onSingleTapConfirmed, which
					// reads this field instead of the tap's coordinates.
					mPosition = view.getId();
				}
			});
		}

		// A confirmed single tap opens the image pager at the last clicked position
		mGestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// GestureDetector holds this callback until the double-tap window has passed
				// without a second tap. It opens the pager with mPosition and the full path
				// strings from mImagePaths.
				PublicMethodUtil.getInstance().openImagePager(mContext, mPosition, mImagePaths);
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Returning true marks a double tap as handled, and no second callback follows it,
				// so a double tap never reaches onSingleTapConfirmed and opens nothing.
				return true;
			}
		});
	}
	
	/**
	 * 添加图片到父布局
	 */
	public void addChildView(View v){
		// Clears any earlier mosaic so only one layout is a child at a time. A cached layout that
		// is already attached is removed and then added back.
		if(getChildCount()>0)
			removeAllViews();
		addView(v);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// This listener on the view itself also forwards to the current detector, so it needs
		// setOnClick to have run first.
		return mGestureDetector.onTouchEvent(event);
	}
}
