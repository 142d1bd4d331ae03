/*
 * Builds the rows of a community feed list from a list of CommunityModle posts, with one layout
 * whose parts are shown, hidden or resized according to the post type ("1", "2", "4" or "5") and
 * the feed mode held in mType. getView inflates the row, fills it from the post at that position,
 * then attaches click listeners that open detail, profile or tag screens or toggle a like. The
 * like listeners change the post object in place and the row's views directly, and send the
 * matching ActionTask request. Taps through the inline like listener and through oneClick share
 * the mExitTime field as a 1000 ms guard. An empty list still yields one row, which getView turns
 * into an empty-state view chosen by mType.
 */
package com.garviria.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.garviria.activity.AllZanActivity;
import com.garviria.activity.EveryDayDetal;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.InterestedActivity;
import com.garviria.activity.LiuLanQiActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.activity.TagListActivity;
import com.garviria.customview.MyNoRuleView;
import com.garviria.lable.view.LabelView;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagItem;
import com.garviria.net.ActionTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.AnimationHelper;
import com.garviria.utils.ClipboardDialog;
import com.garviria.utils.Listview;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.TitleUtils;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the feed; rows are built entirely in getView, and the list passed to the constructor
 * is used as given, so changes to it are seen on the next redraw.
 */
public class CommunityAttentionAdapter extends BaseAdapter {
	private Context context;
	/**
	 * How many liker avatars fit in one row, using integer division throughout; with World.width
	 * 1080 and World.dp 480 this is (1080 - 162) / 96 = 9. getView and both like paths show
	 * goodLayout only when the avatar row holds more children than this.
	 */
	private int img_count = (World.width - World.dp * 54 / 160)/ (World.dp * 32 / 160);
	/**
	 * Square size, World.width on each side, used for the picture views in the attention, hot and
	 * all modes. Because the picture is square, label positions below are scaled by World.width on
	 * both axes.
	 */
	private RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(World.width, World.width);
	/**
	 * Same square size for largerLayout, which is a LinearLayout child and so needs LinearLayout
	 * params.
	 */
	private LinearLayout.LayoutParams large_params = new LinearLayout.LayoutParams(
			World.width, World.width);
	/**
	 * Square size for the taglist mode: World.width less dp * 16 / 160; with World.width 1080 and
	 * World.dp 480 that is 1080 - 48 = 1032 on each side.
	 */
	private RelativeLayout.LayoutParams taglistparams = new RelativeLayout.LayoutParams(
            World.width-World.dp * 16/ 160 , World.width-World.dp * 16/ 160);
	/**
	 * LinearLayout version of the taglist size, applied to largerLayout.
	 */
	private LinearLayout.LayoutParams taglistlarge_params = new LinearLayout.LayoutParams(
			World.width-World.dp * 16/ 160 , World.width-World.dp * 16/ 160);

	/**
	 * Time of the last accepted like tap, in milliseconds; a tap within 1000 ms of it is ignored.
	 * It is shared by all rows and by oneClick.
	 */
	private long mExitTime=0;
	/**
	 * Posts shown by the adapter; replaced by the constructor argument.
	 */
	private List<CommunityModle> list = new ArrayList<CommunityModle>();
	/**
	 * Passed to every ActionTask so request results go to the screen that owns this adapter.
	 */
	private Handler mHandler;
	/**
	 * Entries for the more-menu, cleared and rebuilt on each tap of moreLayout, so only one menu's
	 * entries live here at a time.
	 */
	private List<String> functionList = new ArrayList<String>();
	/**
	 * Set to 1 by the constructor. getView reuses convertView only when this is not 1, and the
	 * only place that sets it to 2 is the reuse branch itself, so each call inflates a fresh row.
	 */
	private int count;
	/**
	 * One-element URL list handed to the image pager when a single picture is tapped; shared by
	 * all rows and refilled on each tap.
	 */
	private ArrayList<String> pictures = new ArrayList<String>();


	/**
	 * Feed mode compared against the four mode fields below; "recommend" is stored as "all". If it
	 * matches none of them, the mode-specific sizing, header and empty-state steps in getView are
	 * all skipped.
	 */
	private String mType = "";

	/**
	 * 关注类型
	 */
	private String mAttentionType = "attention";

	/**
	 * 热门类型
	 */
	private String mHotType = "hot";

	/**
	 * 推荐类型
	 */
	private String mAllType = "all";

	/**
	 * 话题列表
	 */
	private String mTagListType = "taglist";

	/**
	 * Stores the list, handler and mode. It maps "recommend" to "all" the same way setType does,
	 * so both entry points end up with the same mode value.
	 */
	public CommunityAttentionAdapter(Context context, Handler mHandler,
			List<CommunityModle> list,String type) {
		super();
		this.context = context;
		this.list = list;
		this.mHandler = mHandler;
		mType = type;
		// Only "recommend" is mapped; any other value is kept as given.
		if ("recommend".equals(mType)) {
			mType = "all";
		}
		// Starts the counter that getView checks before reusing convertView.
		count = 1;
	}

	/**
	 * Returns 1 for an empty list so the ListView still asks for one row, which getView fills with
	 * the empty-state layout.
	 */
	public int getCount() {
		// Example: 0 posts gives 1 row (the empty view); 5 posts gives 5 rows.
		return list.size() == 0?1:list.size();
	}
	/**
	 * Changes the mode for rows drawn afterwards; rows already on screen keep their old sizing and
	 * click behavior until they are bound again.
	 */
	public void setType(String type){
		mType = type;
		if ("recommend".equals(mType)) {
			mType = "all";
		}
	}

	/**
	 * Returns the post at the position; it is not guarded against the extra row that getCount
	 * reports for an empty list.
	 */
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Uses the position as the id, so ids follow list order rather than post identity.
	 */
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates a row, fills it from list.get(position), sets visibility by post type and by mode,
	 * loads the avatar and picture or picture grid, then attaches the click listeners. With an
	 * empty list it replaces the row with an empty-state layout picked by mType.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With count still 1, convertView is ignored and a new row is inflated on every call.
		View view = count == 1 ? null : convertView;
		// All holder fields are looked up here once, and the holder is stored as the view's tag so
		// a recycled row could get it back.
		if (view == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.common_listview_item, null);
			holder.headImage = (ImageView) view.findViewById(R.id.head_img);
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.container = (RelativeLayout) view.findViewById(R.id.zm_rl_container);
			holder.dateline = (TextView) view.findViewById(R.id.zm_dateline);
			holder.tagImage = (SimpleDraweeView) view.findViewById(R.id.tag_img);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.horizontalImages = (LinearLayout) view.findViewById(R.id.ll_Horizontal_img);
			holder.goodLayout = (LinearLayout) view.findViewById(R.id.ll_good);
			holder.goodZan = (TextView) view.findViewById(R.id.good_zan);
			holder.goodZanLayout = (LinearLayout) view.findViewById(R.id.ll_good_zan);
			holder.goodCount = (TextView) view.findViewById(R.id.good_count);
			holder.commentList = (Listview) view.findViewById(R.id.comment_list);
			holder.identifyCommentList = (Listview) view.findViewById(R.id.comment_list1);
			holder.pictureLayout = (RelativeLayout) view.findViewById(R.id.rl_pictureLayout);
			holder.arrowRight = (TextView) view.findViewById(R.id.arrow_right);
			holder.tipLayout = (LinearLayout) view.findViewById(R.id.jg_ll_zan);
			holder.tip = (TextView) view.findViewById(R.id.jg_tv_tip);
			holder.zanParent = (LinearLayout) view.findViewById(R.id.ll_zan_parent);
			holder.identifyLayout = (LinearLayout) view.findViewById(R.id.ll_identify);
			holder.identifyUserImage = (ImageView) view.findViewById(R.id.identify_user_img);
			holder.identifyUserName = (TextView) view.findViewById(R.id.identify_user_name);
			holder.identifyGoodZanLayout = (LinearLayout) view.findViewById(R.id.ll_identify_good_zan);
			holder.identifyGoodZan = (TextView) view.findViewById(R.id.identify_good_zan);
			holder.identifyGoodCount = (TextView) view.findViewById(R.id.identify_good_count);
			holder.identifyMessage = (TextView) view.findViewById(R.id.identify_message);
			holder.videoPlayButton = (TextView) view.findViewById(R.id.video_play_btn);
			holder.largerLayout = (RelativeLayout) view.findViewById(R.id.rl_larger);
			holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
			holder.line = view.findViewById(R.id.line);
			holder.level = (TextView) view.findViewById(R.id.zm_level);
			holder.groupTitle = (TextView) view.findViewById(R.id.grouptitle);
			holder.zanComment = (LinearLayout) view.findViewById(R.id.ll_zan_comment);
			holder.comment = (TextView) view.findViewById(R.id.tv_comment);
			holder.jianCommentLayout = (LinearLayout) view.findViewById(R.id.ll_jian_comment);
			holder.jianDateline = (TextView) view.findViewById(R.id.jian_dateline);
			holder.jianComment = (TextView) view.findViewById(R.id.tv_jian_comment);
			holder.jianCount = (TextView) view.findViewById(R.id.jian_count);
			holder.zanParentLine = view.findViewById(R.id.zan_parent_line);
			holder.identifyGroupTitle = (LinearLayout) view.findViewById(R.id.ll_indentify_grouptitle);
			holder.scanAllCommentText = (TextView) view.findViewById(R.id.tv_scan_all_comment);
			holder.scanAllComment = (LinearLayout) view.findViewById(R.id.ll_scan_all_comment);
			holder.heartLayout = (LinearLayout) view.findViewById(R.id.ll_heart);
			holder.heartText = (TextView) view.findViewById(R.id.tv_heart);
			holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
			holder.moreLayout = (LinearLayout) view.findViewById(R.id.jg_ll_more);
			holder.editBottom = (LinearLayout) view.findViewById(R.id.ll_edit_bottom);
			holder.noRuleView = (MyNoRuleView) view.findViewById(R.id.ll_no_rule);
			holder.tagsParent = (LinearLayout) view.findViewById(R.id.ll_tags_parent);
			holder.tags = (LinearLayout) view.findViewById(R.id.ll_tags);
			holder.articleLayout = (RelativeLayout) view.findViewById(R.id.rl_article);
			holder.articleTitle = (TextView) view.findViewById(R.id.tv_article_title);
			holder.articleContent = (TextView) view.findViewById(R.id.tv_article_content);
			holder.honorIcon = (LinearLayout) view.findViewById(R.id.ll_honor_icon);
			holder.identifyHonorIcon = (LinearLayout) view.findViewById(R.id.ll_indentify_honor_icon);
			holder.position = position;
			view.setTag(holder);
		} else {
			// Reuse path: the holder comes back from the tag set when the row was first built.
			count = 2;
			holder = (ViewHolder) view.getTag();
		}

		// Rebuilds the row when a recycled view arrives without a holder tag, repeating the same
		// lookups so the rest of getView always has a complete holder.
		if (holder == null && view.getTag() == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.common_listview_item, null);
			holder.headImage = (ImageView) view.findViewById(R.id.head_img);
			holder.nameText = (TextView) view.findViewById(R.id.name);
			holder.container = (RelativeLayout) view.findViewById(R.id.zm_rl_container);
			holder.dateline = (TextView) view.findViewById(R.id.zm_dateline);
			holder.tagImage = (SimpleDraweeView) view.findViewById(R.id.tag_img);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.horizontalImages = (LinearLayout) view.findViewById(R.id.ll_Horizontal_img);
			holder.goodLayout = (LinearLayout) view.findViewById(R.id.ll_good);
			holder.goodZan = (TextView) view.findViewById(R.id.good_zan);
			holder.goodZanLayout = (LinearLayout) view.findViewById(R.id.ll_good_zan);
			holder.goodCount = (TextView) view.findViewById(R.id.good_count);
			holder.commentList = (Listview) view.findViewById(R.id.comment_list);
			holder.identifyCommentList = (Listview) view.findViewById(R.id.comment_list1);
			holder.pictureLayout = (RelativeLayout) view.findViewById(R.id.rl_pictureLayout);
			holder.arrowRight = (TextView) view.findViewById(R.id.arrow_right);
			holder.tipLayout = (LinearLayout) view.findViewById(R.id.jg_ll_zan);
			holder.tip = (TextView) view.findViewById(R.id.jg_tv_tip);
			holder.zanParent = (LinearLayout) view.findViewById(R.id.ll_zan_parent);
			holder.identifyLayout = (LinearLayout) view.findViewById(R.id.ll_identify);
			holder.identifyUserImage = (ImageView) view.findViewById(R.id.identify_user_img);
			holder.identifyUserName = (TextView) view.findViewById(R.id.identify_user_name);
			holder.identifyGoodZanLayout = (LinearLayout) view.findViewById(R.id.ll_identify_good_zan);
			holder.identifyGoodZan = (TextView) view.findViewById(R.id.identify_good_zan);
			holder.identifyGoodCount = (TextView) view.findViewById(R.id.identify_good_count);
			holder.identifyMessage = (TextView) view.findViewById(R.id.identify_message);
			holder.videoPlayButton = (TextView) view.findViewById(R.id.video_play_btn);
			holder.largerLayout = (RelativeLayout) view.findViewById(R.id.rl_larger);
			holder.titleLayout = (LinearLayout) view.findViewById(R.id.ll_title);
			holder.line = view.findViewById(R.id.line);
			holder.level = (TextView) view.findViewById(R.id.zm_level);
			holder.groupTitle = (TextView) view.findViewById(R.id.grouptitle);
			holder.zanComment = (LinearLayout) view.findViewById(R.id.ll_zan_comment);
			holder.comment = (TextView) view.findViewById(R.id.tv_comment);
			holder.jianCommentLayout = (LinearLayout) view.findViewById(R.id.ll_jian_comment);
			holder.jianDateline = (TextView) view.findViewById(R.id.jian_dateline);
			holder.jianComment = (TextView) view.findViewById(R.id.tv_jian_comment);
			holder.jianCount = (TextView) view.findViewById(R.id.jian_count);
			holder.zanParentLine = view.findViewById(R.id.zan_parent_line);
			holder.identifyGroupTitle = (LinearLayout) view.findViewById(R.id.ll_indentify_grouptitle);
			holder.scanAllCommentText = (TextView) view.findViewById(R.id.tv_scan_all_comment);
			holder.scanAllComment = (LinearLayout) view.findViewById(R.id.ll_scan_all_comment);
			holder.heartLayout = (LinearLayout) view.findViewById(R.id.ll_heart);
			holder.heartText = (TextView) view.findViewById(R.id.tv_heart);
			holder.contentLayout = (RelativeLayout) view.findViewById(R.id.rl_content);
			holder.moreLayout = (LinearLayout) view.findViewById(R.id.jg_ll_more);
			holder.editBottom = (LinearLayout) view.findViewById(R.id.ll_edit_bottom);
			holder.noRuleView = (MyNoRuleView) view.findViewById(R.id.ll_no_rule);
			holder.tagsParent = (LinearLayout) view.findViewById(R.id.ll_tags_parent);
			holder.tags = (LinearLayout) view.findViewById(R.id.ll_tags);
			holder.articleLayout = (RelativeLayout) view.findViewById(R.id.rl_article);
			holder.articleTitle = (TextView) view.findViewById(R.id.tv_article_title);
			holder.articleContent = (TextView) view.findViewById(R.id.tv_article_content);
			holder.position = position;
			view.setTag(holder);
			holder.honorIcon = (LinearLayout) view.findViewById(R.id.ll_honor_icon);
			holder.identifyHonorIcon = (LinearLayout) view.findViewById(R.id.ll_indentify_honor_icon);
		}
		// Fills the row only when there are posts; otherwise the else branch at the end swaps in
		// the empty-state layout.
		if (list != null && list.size() > 0) {
			// Declared final because every listener below captures this post and reads or changes
			// it when tapped, after getView has returned.
			final CommunityModle modle = list.get(position);
			//显示荣誉
			PublicMethodUtil.getInstance().showHonors(context,holder.honorIcon,modle,World.dp*20/160,World.dp*20/160,false);
			// The text area is hidden when the message is null or empty, so no blank gap is left
			// in the row.
			if (modle.getMessage()!=null&&!modle.getMessage().equals("")) {
				holder.contentLayout.setVisibility(View.VISIBLE);
			}else{
				holder.contentLayout.setVisibility(View.GONE);
			}
			// Like icon and main comment list apply to every type except "2"; type "2" uses the
			// identify views set in the next block instead.
			if (!modle.getType().equals("2")) {
				// isnice "0" shows the not-liked icon; any other value shows the liked icon.
				if (modle.getIsnice().equals("0")) {
					holder.goodZan.setBackgroundResource(R.drawable.jg_no_zan);
				} else {
					holder.goodZan.setBackgroundResource(R.drawable.index_jg_zan);
				}
				// The comment list is shown only when the post carries at least one post entry.
				if (modle.getPost()!=null && modle.getPost().size()>0) {
					holder.commentList.setVisibility(View.VISIBLE);
				}else {
					holder.commentList.setVisibility(View.GONE);
				}
			}

			// Type "2" row: hides the like area and main comment list, and shows heartText, the
			// identify comment list, identifyLayout and the jian bar with replies and views.
			if (modle.getType().equals("2")) {
				holder.heartText.setVisibility(View.VISIBLE);
				// Sixteen leading spaces are put before the message in this branch, where
				// heartText is also made visible.
				holder.content.setText("                "+modle.getMessage());
				holder.zanParent.setVisibility(View.GONE);
				holder.commentList.setVisibility(View.GONE);
				// A new IndentifyCommentAdapter is built for each bind from getAePost(); the old
				// adapter is removed first.
				if (modle.getAePost()!=null && modle.getAePost().size()>0) {
					holder.identifyCommentList.setVisibility(View.VISIBLE);
					// Clears the previous adapter before setting the new one.
					holder.identifyCommentList.setAdapter(null);
					IndentifyCommentAdapter adapter = new IndentifyCommentAdapter(context, modle.getAePost(),modle.getTid(),modle.getType());
					holder.identifyCommentList.setAdapter(adapter);
				}else {
					holder.identifyCommentList.setVisibility(View.GONE);
				}
				holder.scanAllComment.setVisibility(View.GONE);
				// The identify block is filled from the first entry of getPost();
				// scanIdentifyThead makes the block open the detail screen, and initIdentifyData
				// fills and wires its views.
				if (modle.getPost() != null && modle.getPost().size() > 0) {
					holder.identifyLayout.setVisibility(View.VISIBLE);
					scanIdentifyThead(holder.identifyLayout, modle, context);
					initIdentifyData(modle, holder);
				} else {
					holder.identifyLayout.setVisibility(View.GONE);
				}
				holder.videoPlayButton.setVisibility(View.GONE);
				holder.jianCommentLayout.setVisibility(View.VISIBLE);
				holder.zanComment.setVisibility(View.GONE);
				holder.zanParentLine.setVisibility(View.GONE);
				holder.articleLayout.setVisibility(View.GONE);
			}else if (modle.getType().equals("1")) {
				holder.heartText.setVisibility(View.GONE);
				holder.content.setText(modle.getMessage());
				holder.zanParent.setVisibility(View.VISIBLE);
				holder.identifyCommentList.setVisibility(View.GONE);
				holder.commentList.setVisibility(View.VISIBLE);
				holder.identifyLayout.setVisibility(View.GONE);
				// Clears the previous adapter so an empty post list does not keep another post's
				// comments.
				holder.commentList.setAdapter(null);
				// The show-all link and the comment adapter are set only when there are comments
				// to show.
				if (modle.getPost()!=null && modle.getPost().size()>0) {
					// An empty replies string skips this step, leaving the show-all link as it is
					// in the inflated layout.
					if (!modle.getReplies().equals("")) {
						int replies = 0;
						try {
							replies = Integer.valueOf(modle.getReplies());
						} catch (Exception e) {
							LogUtils.log("e", e.toString());
						}
						// Example: replies "7" shows the link with 7 in its text; "3" hides it; a
						// value that fails to parse leaves replies at 0 and hides it.
						if (replies > 3) {
							holder.scanAllComment.setVisibility(View.VISIBLE);
							holder.scanAllCommentText.setText("查看全部" + replies + "条评论");
						} else {
							holder.scanAllComment.setVisibility(View.GONE);
						}
					}
					// CommentAdapter gets the tid and type so its rows can act on this post.
					CommentAdapter adapter = new CommentAdapter(context, modle.getPost(),modle.getTid(),modle.getType());
					holder.commentList.setAdapter(adapter);
				}else {
					holder.scanAllComment.setVisibility(View.GONE);
				}
				holder.videoPlayButton.setVisibility(View.GONE);
				holder.jianCommentLayout.setVisibility(View.GONE);
				holder.zanComment.setVisibility(View.VISIBLE);
				holder.zanParentLine.setVisibility(View.VISIBLE);
				holder.articleLayout.setVisibility(View.GONE);
			}else if (modle.getType().equals("4")) {
				holder.heartText.setVisibility(View.GONE);
				holder.content.setText(modle.getMessage());
				holder.zanParent.setVisibility(View.VISIBLE);
				holder.commentList.setVisibility(View.VISIBLE);
				holder.identifyCommentList.setVisibility(View.GONE);
				holder.identifyLayout.setVisibility(View.GONE);
				holder.commentList.setAdapter(null);
				if (modle.getPost()!=null && modle.getPost().size()>0) {
					if (!modle.getReplies().equals("")) {
						int replies = 0;
						try {
							replies = Integer.valueOf(modle.getReplies());
						} catch (Exception e) {
							LogUtils.log("e", e.toString());
						}
						if (replies > 3) {
							holder.scanAllComment.setVisibility(View.VISIBLE);
							holder.scanAllCommentText.setText("查看全部" + replies + "条评论");
						} else {
							holder.scanAllComment.setVisibility(View.GONE);
						}
					}
					CommentAdapter adapter = new CommentAdapter(context, modle.getPost(),modle.getTid(),modle.getType());
					holder.commentList.setAdapter(adapter);
				}else {
					holder.scanAllComment.setVisibility(View.GONE);
				}
				// Only this type shows the play button; every other type branch hides it.
				holder.videoPlayButton.setVisibility(View.VISIBLE);
				holder.jianCommentLayout.setVisibility(View.GONE);
				holder.zanComment.setVisibility(View.VISIBLE);
				holder.zanParentLine.setVisibility(View.VISIBLE);
				holder.articleLayout.setVisibility(View.GONE);
			}else if ("5".equals(modle.getType())){
				holder.heartText.setVisibility(View.GONE);
				holder.content.setText(modle.getMessage());
				holder.zanParent.setVisibility(View.VISIBLE);
				holder.commentList.setVisibility(View.GONE);
				holder.identifyCommentList.setVisibility(View.GONE);
				holder.identifyLayout.setVisibility(View.GONE);
				holder.scanAllComment.setVisibility(View.GONE);
				holder.videoPlayButton.setVisibility(View.GONE);
				holder.jianCommentLayout.setVisibility(View.GONE);
				holder.zanComment.setVisibility(View.VISIBLE);
				holder.zanParentLine.setVisibility(View.VISIBLE);
				// Hidden here and again in the bottom-bar block below, so the article row has no
				// edit bar.
				holder.editBottom.setVisibility(View.GONE);
				holder.articleLayout.setVisibility(View.VISIBLE);
				holder.articleTitle.setText(modle.getArticletitle());
				holder.articleContent.setText(modle.getArticlebrief());
			}

			// Level is shown by default; the hot mode hides it again below.
			holder.level.setVisibility(View.VISIBLE);
			holder.level.setText(modle.getLevel());
			holder.dateline.setText(modle.getDateline());
			holder.jianDateline.setText(modle.getDateline());
			// Group title is hidden when empty. In hot mode it is overwritten with the tag tip and
			// forced visible.
			if (!"".equals(modle.getGrouptitle())) {
				holder.groupTitle.setVisibility(View.VISIBLE);
				holder.groupTitle.setText(modle.getGrouptitle());
			} else {
				holder.groupTitle.setVisibility(View.GONE);
			}
			// Attention mode: user avatar and name in the header, full-width square pictures,
			// more-menu shown and topic arrow hidden.
			if (mAttentionType.equals(mType)) {
				//关注
				holder.headImage.setImageBitmap(null);
				// The header image is cleared first so the previous bitmap does not show while the
				// new one loads; the URL is thumbUrl150 followed by the avatar path.
				World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150
						+ modle.getAvatar(), holder.headImage);
				holder.nameText.setText(modle.getUname());
				holder.tagImage.setLayoutParams(params);
				holder.pictureLayout.setLayoutParams(params);
				holder.largerLayout.setLayoutParams(large_params);
				holder.articleLayout.setLayoutParams(params);
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.arrowRight.setVisibility(View.GONE);
			}else if (mHotType.equals(mType)) {
				//热门
				holder.headImage.setImageBitmap(null);
				// Hot mode: the header shows the post's tag image and name instead of the author;
				// each part is set only when that field is not null.
				if (modle.getTagInfo()!=null) {
					if (modle.getTagInfo().getImage()!=null) {
						World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150
								+ modle.getTagInfo().getImage(), holder.headImage);
					}
					if (modle.getTagInfo().getTagname()!=null) {
						holder.nameText.setText(modle.getTagInfo().getTagname());
					}
					holder.groupTitle.setText(modle.getTagInfo().getTag_tip());
				}
				// Same square sizing as attention mode.
				holder.tagImage.setLayoutParams(params);
				holder.pictureLayout.setLayoutParams(params);
				holder.largerLayout.setLayoutParams(large_params);
				holder.articleLayout.setLayoutParams(params);
				holder.moreLayout.setVisibility(View.GONE);
				holder.arrowRight.setVisibility(View.VISIBLE);
				// Hot rows hide the level, show the topic arrow and hide the more-menu.
				holder.level.setVisibility(View.GONE);
				holder.groupTitle.setVisibility(View.VISIBLE);
			}else if (mAllType.equals(mType)) {
				//全部
				holder.headImage.setImageBitmap(null);
				// All mode: same header and sizing as attention mode.
				World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150
						+ modle.getAvatar(), holder.headImage);
				holder.nameText.setText(modle.getUname());
				holder.tagImage.setLayoutParams(params);
				holder.pictureLayout.setLayoutParams(params);
				holder.largerLayout.setLayoutParams(large_params);
				holder.articleLayout.setLayoutParams(params);
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.arrowRight.setVisibility(View.GONE);
			} else if (mTagListType.equals(mType)) {
				//话题列表
				holder.headImage.setImageBitmap(null);
				World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150 + modle.getAvatar(),
						holder.headImage);
				holder.nameText.setText(modle.getUname());
				// Taglist mode uses the narrower square sizes, 16 dp less than the screen width.
				holder.tagImage.setLayoutParams(taglistparams);
				holder.pictureLayout.setLayoutParams(taglistparams);
				holder.largerLayout.setLayoutParams(taglistlarge_params);
				holder.articleLayout.setLayoutParams(taglistparams);
				holder.moreLayout.setVisibility(View.VISIBLE);
				holder.arrowRight.setVisibility(View.GONE);
			}

			// Bottom bar for every type except "2": a comment count and a like count, each
			// replaced by a text label when the value is "0".
			if (!modle.getType().equals("2")) {
				// Type "5" hides the bottom bar; the other types show it.
				if (modle.getType().equals("5")) {
					//不显示底部内容
					holder.editBottom.setVisibility(View.GONE);
				}else{
					holder.editBottom.setVisibility(View.VISIBLE);
				}
				// Example: replies "0" shows the comment label text; replies "12" shows 12.
				if (modle.getReplies().equals("0")) {
					holder.comment.setText("评论");
				} else {
					holder.comment.setText(modle.getReplies());
				}
				// Example: approves "0" shows the like label text; approves "5" shows 5.
				if (modle.getApproves().equals("0")) {
					holder.goodCount.setText("赞");
				} else {
					holder.goodCount.setText(modle.getApproves());
				}
			} else {
				// Type "2" uses the jian bar: the reply count is hidden at "0", and the views
				// count falls back to a label at "0".
				holder.editBottom.setVisibility(View.VISIBLE);
				// The reply count is hidden rather than shown as 0.
				if (modle.getReplies().equals("0")) {
					holder.jianCount.setVisibility(View.GONE);
				} else {
					holder.jianCount.setVisibility(View.VISIBLE);
					holder.jianCount.setText(modle.getReplies());
				}
				// Views of "0" show a label instead of the number.
				if (modle.getViews().equals("0")) {
					holder.jianComment.setText("浏览");
				} else {
					holder.jianComment.setText(modle.getViews());
				}
			}

			// Header image tap: in hot mode it opens TagListActivity for the post's tag; in every
			// other mode it opens the author's profile by uid.
			holder.headImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// mType is read at tap time, so a setType call after binding changes what this
					// tap opens.
					if (mHotType.equals(mType)) {
						//热门过来的
						e.a(context,"hot_thread_head","热门帖子头部的话题");
						Intent intent = new Intent(context,
								TagListActivity.class);
						// tagid and title extras are read from getTagInfo(), which the hot header
						// also uses.
						intent.putExtra("tagid",modle.getTagInfo().getTagid());
						intent.putExtra("title",modle.getTagInfo().getTagname());
						context.startActivity(intent);
					}else{
						// Profile screen receives the author's uid under the "uid" extra.
						Intent intent = new Intent(context,PersonInfoOtherCenterActivity.class);
						intent.putExtra("uid", modle.getUid());
						context.startActivity(intent);
					}
				}
			});

			//清除之前view
			 if (holder.pictureLayout.getChildCount()>1) {
				 // Keeps the first child of pictureLayout and removes every later one, so labels
				 // drawn by applyLabels on an earlier bind do not pile up.
				 holder.pictureLayout.removeViews(1,holder.pictureLayout.getChildCount()-1);
				}

			// Exactly one attachment shows the large single picture with labels; zero or more than
			// one goes to the grid view in the else branch.
			List<HashMap<String,Object>> attachList = modle.getAllattachList();
			// A null list or a size other than 1 takes the grid path.
			if (attachList!=null && attachList.size() == 1){//单张图片，有标签
				holder.noRuleView.setVisibility(View.GONE);
				holder.largerLayout.setVisibility(View.VISIBLE);
				// fromtype "1" hides the tag strip, "2" shows and fills it; any other value leaves
				// the strip as it was.
				String fromtype = modle.getFromtype();
				// Tag strip hidden for fromtype "1".
				if("1".equals(fromtype)){
					holder.tagsParent.setVisibility(View.GONE);
				}else if("2".equals(fromtype)){
					holder.tagsParent.setVisibility(View.VISIBLE);
					// The context is cast to Activity here and in the grid path, so the adapter
					// must be built with an Activity context.
					PublicMethodUtil.getInstance().showTagList((Activity)context,holder.tags,modle);
				}
				// Final local so the controller listener can add labels to this row's picture
				// layout after the image loads.
				final RelativeLayout pictureLayout = holder.pictureLayout;
				// The picture URL is thumbUrl750x0 followed by the attachment path.
				Uri uri = Uri.parse(UserStatusManager.thumbUrl750x0
						+ modle.getAttachment());
				// Labels are added only once Fresco reports the final image, so they appear over a
				// loaded picture; intermediate images and failures add nothing.
				BaseControllerListener controllerListener = new BaseControllerListener() {//显示标签对象

					@Override
					public void onFinalImageSet(String id, @Nullable Object imageInfo, @Nullable Animatable anim) {
						// Casts the loaded info to ImageInfo and passes it to applyLabels, which
						// does not read it.
						applyLabels(id, (ImageInfo) imageInfo,anim);
					}

					@Override
					public void onIntermediateImageSet(String id, @Nullable Object imageInfo) {
						handleIntermediateImage(id, (ImageInfo) imageInfo);
					}

					public void applyLabels(String id, @Nullable ImageInfo imageInfo,@Nullable Animatable anim) {
						// One LabelView per tag item; no tags means no labels.
						if(modle.getTags()!=null && modle.getTags().size()>0){
							for (int i = 0; i < modle.getTags().size(); i++) {
								//add labels
								final TagItem item = modle.getTags().get(i);
								// Each label starts invisible; init, draw and wave then set it up
								// in pictureLayout.
								final LabelView labelView = new LabelView(context);
								// Kept invisible until LabelView itself shows it.
								labelView.setVisibility(View.INVISIBLE);
								labelView.init(item);
								// Tag coordinates are fractions of the square width; example: x
								// 0.5 and y 0.25 with World.width 1080 place the label at 540 and
								// 270.
								labelView.draw(pictureLayout,(int)(item.getX()*World.width),(int)(item.getY()*World.width),item.getDirection());
								// Starts the label's animation after it is placed.
								labelView.wave();
								//给标签添加点击事件
								labelView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										e.a(context,"attation_page_thread_tagList","关注页帖子话题进入话题列表页");
										Intent intent = new Intent(context,TagListActivity.class);
										intent.putExtra("tagid",item.getTagid());
										intent.putExtra("title",item.getTagname());
										context.startActivity(intent);
									}
								});
							}
						}
					}

					// Intermediate images get no labels; only onFinalImageSet adds them.
					public void handleIntermediateImage(String id, @Nullable ImageInfo imageInfo) {
					}

					@Override
					public void onFailure(String id, Throwable throwable) {
					}
				};
				// A new controller per bind ties this URI to this row's listener, so labels go to
				// the layout of the row that requested the image.
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setControllerListener(controllerListener)
						.setUri(uri)
						.build();
				// Setting the controller starts the load that later calls onFinalImageSet.
				holder.tagImage.setController(controller);
				// Picture tap: type "4" opens the thread detail, type "5" opens the article
				// screen, and other types open a one-image pager.
				holder.tagImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Type "5" goes to EveryDayDetal with the article id and title.
						if(!"5".equals(modle.getType())){
							if ("4".equals(modle.getType())) {//视频
								Intent intent = new Intent(context,NomalThreadContentActivity.class);
								intent.putExtra("thread_type",modle.getType());
								intent.putExtra("tid", modle.getTid());
								context.startActivity(intent);
							}else {
								// The shared pictures list is emptied so the pager gets only this
								// post's picture.
								if(pictures!=null&&pictures.size()>0){
									pictures.clear();
								}
								// Reads list.get(position) at tap time rather than the captured
								// modle; both refer to the same post as long as the list is not
								// changed after binding.
								pictures.add(UserStatusManager.thumbUrl750x0
										+ list.get(position).getAttachment());
								// Opens the pager at index 0, the only entry.
								PublicMethodUtil.getInstance().openImagePager(context, 0, pictures);
							}
						}else{
							// Article screen receives the article id and title.
							Intent intent = new Intent(context, EveryDayDetal.class);
							intent.putExtra("id", modle.getArticleid());
							intent.putExtra("title", modle.getArticletitle());
							context.startActivity(intent);
						}
					}
				});
			}else {//头部显示多张图片
				// Grid path: the no-rule view receives the post and holder, builds itself, and the
				// tag strip is always shown.
				holder.noRuleView.setVisibility(View.VISIBLE);
				holder.largerLayout.setVisibility(View.GONE);
				// The grid is given the whole holder and must be bound before initView builds it.
				holder.noRuleView.setBindData(modle,holder);
				holder.noRuleView.initView();
				holder.tagsParent.setVisibility(View.VISIBLE);
				PublicMethodUtil.getInstance().showTagList((Activity)context,holder.tags,modle);
			}

			//清除之前view
			 if (holder.horizontalImages.getChildCount()>0) {
				 // Avatar row is emptied so likers from another bind are not kept.
				 holder.horizontalImages.removeAllViews();
			}
			// One avatar per entry of getNice(), in list order.
			List<PersonModle> nice = modle.getNice();
			// An empty or null like list hides the like area except on type "2", where it is
			// already hidden.
			if (nice != null && nice.size() > 0) {
				for (int i = 0; i < nice.size(); i++) {
					try {
						// iconImage throws when a uid is not a number; that avatar is skipped and
						// the loop goes on.
						holder.horizontalImages.addView(
										iconImage(nice.get(i).getAvatar(),
												nice.get(i).getUid(), context));
					} catch (Exception e) {

					}
				}
				// Type "2" keeps zanParent hidden regardless of likes.
				if (!modle.getType().equals("2")) {
					holder.zanParent.setVisibility(View.VISIBLE);
				}
			} else {
				if (!modle.getType().equals("2")) {
					holder.zanParent.setVisibility(View.GONE);
				}
			}

			// Example with img_count 9: ten avatars show goodLayout; nine or fewer make it
			// INVISIBLE, which keeps its space in the layout.
			if (holder.horizontalImages.getChildCount() > img_count) {
				holder.goodLayout.setVisibility(View.VISIBLE);
			} else {
				holder.goodLayout.setVisibility(View.INVISIBLE);
			}
			// Tip row is shown only for a non-empty tip; otherwise its text is cleared too.
			if (modle.getTip()!=null && !modle.getTip().equals("")) {
				holder.tipLayout.setVisibility(View.VISIBLE);
				holder.tip.setText(modle.getTip());
			} else {
				holder.tipLayout.setVisibility(View.GONE);
				holder.tip.setText("");
			}

			//显示等级勋章
			List<PersonModle> achieve = modle.getAchieveList();
			// Title icons for the author are rebuilt from the achieve list by TitleUtils.
			TitleUtils.addCommunityIcons(modle,holder.titleLayout,achieve,context);

			// Name tap follows the same rule as the header image: tag list in hot mode, author
			// profile otherwise.
			holder.nameText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mHotType.equals(mType)) {
						//热门过来的
						e.a(context,"hot_thread_head","热门帖子头部的话题");
						Intent intent = new Intent(context,
								TagListActivity.class);
						intent.putExtra("tagid",modle.getTagInfo().getTagid());
						intent.putExtra("title",modle.getTagInfo().getTagname());
						context.startActivity(intent);
					}else{
						Intent intent = new Intent(context,PersonInfoOtherCenterActivity.class);
						intent.putExtra("uid", modle.getUid());
						context.startActivity(intent);
					}
				}
			});
			// Container tap: tag list in hot mode; otherwise opens the detail screen chosen by
			// post type, and any type other than "1", "2", "4" or "5" does nothing.
			holder.container.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Hot mode sends the container tap to the tag list, unlike the content, tags
					// and row taps, which always open the post.
					if (mHotType.equals(mType)) {
						//热门过来的
						e.a(context,"hot_thread_head","热门帖子头部的话题");
						Intent intent = new Intent(context,
								TagListActivity.class);
						intent.putExtra("tagid",modle.getTagInfo().getTagid());
						intent.putExtra("title",modle.getTagInfo().getTagname());
						context.startActivity(intent);
					}else{
						// Types "1" and "4" open NomalThreadContentActivity with thread_type, "2"
						// opens the identify screen with tid only, and "5" opens the article
						// screen.
						String type = modle.getType();
						if (type.equals("1")) {
							Intent intent = new Intent(context,
									NomalThreadContentActivity.class);
							intent.putExtra("thread_type", type);
							intent.putExtra("tid", modle.getTid());
							context.startActivity(intent);
						} else if (type.equals("2")) {
							Intent intent = new Intent(context,
									IdentifyThreadContentActivity.class);
							intent.putExtra("tid", modle.getTid());
							context.startActivity(intent);
						} else if (type.equals("4")) {
							Intent intent = new Intent(context,
									NomalThreadContentActivity.class);
							intent.putExtra("thread_type",type);
							intent.putExtra("tid", modle.getTid());
							context.startActivity(intent);
						}else if ("5".equals(type)) {
							Intent intent = new Intent(context, EveryDayDetal.class);
							intent.putExtra("id", modle.getArticleid());
							intent.putExtra("title", modle.getArticletitle());
							context.startActivity(intent);
						}

					}
				}
			});

			// Final locals so the like listener changes this row's views after getView has
			// returned.
			final TextView goodZan = holder.goodZan;
			final TextView goodCount = holder.goodCount;
			final LinearLayout horizontalImages = holder.horizontalImages;
			final LinearLayout goodLayout = holder.goodLayout;
			final LinearLayout zanParent = holder.zanParent;
			// Like tap: ignored within 1000 ms of the last accepted tap; logged-out users are sent
			// to login; isGag "1" toggles the like and "0" shows the dialog.
			holder.goodZanLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// isGag defaults to "" when unset; a value that is neither "1" nor "0" does
					// nothing, though mExitTime is still updated.
					String isGag = World.sharedPreferences.getString("isGag","");// 获取是否被禁言
					// Example: mExitTime 10000 and a tap at 10800 is ignored; a tap at 11001 is
					// handled.
					if (System.currentTimeMillis() - mExitTime > 1000) {
						// The login check runs before the isGag check, so logged-out users always
						// see the login screen.
						if (World.Is_login()) {
							// Only isGag "1" lets the like change.
							if ("1".equals(isGag)) {
								final String avatar = World.sharedPreferences.getString(
										"avatar", "");
								final String uid = World.sharedPreferences.getString("uid",
										"");
								final String approves = modle.getApproves();
								LogUtils.log("isnice", modle.getIsnice());
								LogUtils.log("approves", approves);
								// Any isnice other than "0" counts as liked, so this tap unlikes.
								if (!modle.getIsnice().equals("0")) {
									// 该状态为已赞，点击之后要取消点赞
									e.a(context, "attation_page_cacle_zan", "关注页取消点赞");
									// Removes only the first like entry whose uid matches the
									// saved uid.
									for (int i = 0; i < modle.getNice().size(); i++) {
										if (modle.getNice().get(i).getUid()
												.equals(uid)) {
											modle.getNice().remove(i);
											break;
										}
									}
									// The icon is switched before the count is parsed, so it
									// changes even if parsing fails.
									goodZan.setBackgroundResource(R.drawable.jg_no_zan);
									try {
										// Example: approves "1" becomes 0 and shows the label
										// text; approves "4" becomes 3.
										if (Integer.valueOf(approves) - 1 == 0) {
											goodCount.setText("赞");
										} else {
											goodCount.setText((Integer.valueOf(approves) - 1)
													+ "");
										}
										// The post keeps the new count, so a later bind and a
										// second tap both start from it.
										modle.setApproves((Integer.valueOf(approves) - 1)
												+ "");
										// Finds the avatar by view id, which iconImage set to the
										// uid's integer value, and removes the first match.
										if (horizontalImages.getChildCount() > 0) {
											for (int i = 0; i < horizontalImages.getChildCount(); i++) {
												// Integer.valueOf(uid) throws for a non-numeric uid,
												// which the catch below logs.
												if (horizontalImages.getChildAt(i)
														.getId() == Integer.valueOf(uid)) {
													horizontalImages.removeViewAt(i);
													break;
												}
											}
										}
									} catch (Exception e) {
										LogUtils.log("e", e.toString());
									}
									// The more-arrow threshold is checked again after the avatar
									// count changes.
									if (horizontalImages.getChildCount() > img_count) {
										goodLayout.setVisibility(View.VISIBLE);
									} else {
										goodLayout.setVisibility(View.INVISIBLE);
									}
									// The like area is hidden only when the last avatar is gone,
									// and never for type "2".
									if (!modle.getType().equals("2")) {
										if (horizontalImages.getChildCount() == 0) {
											zanParent.setVisibility(View.GONE);
										}
									}
									// Sends the unlike request with action code 6 and the post
									// tid, and logs its return value.
									LogUtils.log("statuscode", new ActionTask(context,
											mHandler, 6, modle.getTid()).sendRequest() + "");
									// isnice is reset only after the request is sent.
									modle.setIsnice("0");
								} else {
									// 该状态为未点赞，点击之后要点赞
									e.a(context, "attation_page_zan", "关注页点赞");
									// A new like entry made from the saved avatar and uid is added
									// to the post's like list before the count is parsed.
									PersonModle modle1 = new PersonModle();
									modle1.setAvatar(World.sharedPreferences.getString(
											"avatar", ""));
									modle1.setUid(World.sharedPreferences.getString("uid",
											""));
									// Added even if the parse below fails, so the list and count
									// can diverge on bad input.
									modle.getNice().add(modle1);
									goodZan.setBackgroundResource(R.drawable.index_jg_zan);
									// Example: approves "4" becomes 5, and the current user's
									// avatar goes first in the row at index 0.
									try {
										goodCount.setText((Integer.valueOf(approves) + 1)
												+ "");
										modle.setApproves((Integer.valueOf(approves) + 1)
												+ "");
										// iconImage gives the avatar the uid as its view id so the
										// unlike path can find it again.
										horizontalImages.addView(iconImage(
												avatar, uid, context), 0);
									} catch (Exception e) {
										e.printStackTrace();
									}
									// Sends the like request with action code 5 and the post tid.
									LogUtils.log("statuscode", new ActionTask(context,
											mHandler, 5, modle.getTid()).sendRequest() + "");
									// Any later tap will see isnice "1" and unlike.
									modle.setIsnice("1");
									// With img_count 9, adding the tenth avatar shows goodLayout.
									if (horizontalImages.getChildCount() > img_count) {
										goodLayout.setVisibility(View.VISIBLE);
									} else {
										goodLayout.setVisibility(View.INVISIBLE);
									}
									if (!modle.getType().equals("2")) {
										if (horizontalImages.getChildCount() > 0) {
											zanParent.setVisibility(View.VISIBLE);
										}
									}
								}
								// The scale animation plays after either toggle but not for the
								// dialog or login cases.
								new AnimationHelper(goodZan, "scale").play();
							} else if ("0".equals(isGag)) {
								// The dialog factory has empty confirm and cancel actions, so the
								// dialog only shows the message.
								AbstractDialogFactory factory = new AbstractDialogFactory() {

                                    @Override
                                    protected void onConfirm() {
                                    }

                                    @Override
                                    protected void onCancel() {
                                    }
                                };
								// Message dialog shown when isGag is "0".
								factory.createUpdateDialog(context, "温馨提示","您已被禁言，请在我的-帮助反馈-联系在线客服");
							}
						} else {
							// Logged-out tap opens the login screen; the like is not retried
							// afterwards.
							Intent intent3 = new Intent(context, LoginActivity.class);
							context.startActivity(intent3);
						}
						// Updated for every tap that passed the time check, including login
						// redirects and dialogs.
						mExitTime = System.currentTimeMillis();
					}
				}
			});
			// Tapping the liker area opens AllZanActivity for this post's tid.
			holder.goodLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					e.a(context,"attation_all_zan", "关注点箭头跳所有点赞的人");
					Intent intent = new Intent(context, AllZanActivity.class);
					intent.putExtra("tid", modle.getTid());
					context.startActivity(intent);
				}
			});

			// Show-all link opens the detail screen with jump 1; type "5" opens
			// NomalThreadContentActivity with thread_type "1".
			holder.scanAllComment.setOnClickListener(new OnClickListener() {// 查看全部评论
						@Override
						public void onClick(View v) {
							e.a(context,"attation_click_comment", "关注点击评论进详情");
							Intent intent = null;
							// The intent stays null for a type other than "1", "2", "4" or "5".
							String type = modle.getType();
							if (type.equals("1")) {
								intent = new Intent(context,
										NomalThreadContentActivity.class);
								intent.putExtra("thread_type", type);
							} else if (type.equals("2")) {
								intent = new Intent(context,
										IdentifyThreadContentActivity.class);
							} else if (type.equals("4")) {
								intent = new Intent(context,
										NomalThreadContentActivity.class);
								intent.putExtra("thread_type",type);
							}else if ("5".equals(type)) {
								// Type "5" reuses the normal thread screen here rather than the
								// article screen used elsewhere.
								intent = new Intent(context,NomalThreadContentActivity.class);
								intent.putExtra("thread_type",  "1");
							}
							
							// tid and jump are added to whichever intent was chosen above.
							intent.putExtra("tid", modle.getTid());
							intent.putExtra("jump", 1);
							context.startActivity(intent);
						}
					});
			// Long-press on the text opens the copy dialog for the message; returning true stops a
			// normal click from following.
			holder.content.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					ClipboardDialog.showCopyDialog(context,modle.getMessage());
					return true;
				}
			});


			// More-menu: rebuilds the entries, then hands them to ThreadActions with the post and
			// its ids.
			holder.moreLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears entries left from the last tap.
					if (functionList!=null && functionList.size()>0) {
						functionList.clear();
					}
					// Logged in: a follow or unfollow entry is added only for posts by other
					// users; logged out: the follow entry is always added.
					if (World.Is_login()) {
						String uid = World.sharedPreferences.getString("uid", "");
						// Own posts get no follow entry, so the menu holds only the report entry.
						if (!modle.getUid().equals(uid)) {// 是否是自己的帖子
							if (modle.getFollow().equals("1")) {
								functionList.add("取消关注");
							}else {
								functionList.add("加关注");
							}
						}
					}else {
						functionList.add("加关注");
					}
					// The report entry is always last.
					functionList.add("举报");
						// The context is cast to Activity here.
						ThreadActions.getInstance().showOperationSheet((Activity) context, functionList, modle.getTid(), modle.getUid(), modle);
				}
			});

			// Bottom bar tap: logged-in users with isGag "1" are handed to IndexActivity's static
			// instance, "0" shows the dialog, logged-out users go to login.
			holder.editBottom.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (World.Is_login()) {
						String isGag = World.sharedPreferences.getString("isGag",
								"");// 获取是否被禁言
						// Any other isGag value does nothing.
						if ("1".equals(isGag)) {
							// Relies on IndexActivity.instance being set when this runs.
							IndexActivity instance = IndexActivity.instance;
							instance.setOnClick(modle);
						} else if ("0".equals(isGag)) {
							AbstractDialogFactory factory = new AbstractDialogFactory() {

                                @Override
                                protected void onConfirm() {
                                }

                                @Override
                                protected void onCancel() {
                                }
                            };
							factory.createUpdateDialog(context, "温馨提示",
									"您已被禁言，请在我的-帮助反馈-联系在线客服");
						}
					} else {
						Intent intent = new Intent(context, LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});

			// Text tap opens the screen for the post type, the same rule as the container tap
			// outside hot mode.
			holder.content.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String type = modle.getType();
					if (type.equals("1")) {
						Intent intent = new Intent(context,
								NomalThreadContentActivity.class);
						intent.putExtra("thread_type", type);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					} else if (type.equals("2")) {
						Intent intent = new Intent(context,
								IdentifyThreadContentActivity.class);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					} else if (type.equals("4")) {
						Intent intent = new Intent(context,
								NomalThreadContentActivity.class);
						intent.putExtra("thread_type",type);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					}else if ("5".equals(type)) {
						Intent intent = new Intent(context, EveryDayDetal.class);
						intent.putExtra("id", modle.getArticleid());
						intent.putExtra("title", modle.getArticletitle());
						context.startActivity(intent);
					}
				}
			});

			// Tag strip tap opens the post by type, ignoring mode.
			holder.tagsParent.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String type = modle.getType();
					if (type.equals("1")) {
						Intent intent = new Intent(context,
								NomalThreadContentActivity.class);
						intent.putExtra("thread_type", type);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					} else if (type.equals("2")) {
						Intent intent = new Intent(context,
								IdentifyThreadContentActivity.class);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					} else if (type.equals("4")) {
						Intent intent = new Intent(context,
								NomalThreadContentActivity.class);
						intent.putExtra("thread_type",type);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					}else if ("5".equals(type)) {
						Intent intent = new Intent(context, EveryDayDetal.class);
						intent.putExtra("id", modle.getArticleid());
						intent.putExtra("title", modle.getArticletitle());
						context.startActivity(intent);
					}
				}
			});

			// Whole-row tap, set on the row view itself, opens the post by type like the text tap.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String type = modle.getType();
					if (type.equals("1")) {
						Intent intent = new Intent(context,
								NomalThreadContentActivity.class);
						intent.putExtra("thread_type", type);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					} else if (type.equals("2")) {
						Intent intent = new Intent(context,
								IdentifyThreadContentActivity.class);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					} else if (type.equals("4")) {
						Intent intent = new Intent(context,
								NomalThreadContentActivity.class);
						intent.putExtra("thread_type",type);
						intent.putExtra("tid", modle.getTid());
						context.startActivity(intent);
					}else if ("5".equals(type)) {
						Intent intent = new Intent(context, EveryDayDetal.class);
						intent.putExtra("id", modle.getArticleid());
						intent.putExtra("title", modle.getArticletitle());
						context.startActivity(intent);
					}
				}
			});

		} else {
			// Empty attention feed: a layout whose interest link opens InterestedActivity with
			// where "attention", or login when logged out.
			if (mAttentionType.equals(mType)) {//关注的空页面
				view = LayoutInflater.from(context).inflate(
						R.layout.item_empty_attention, null);
				// The link is looked up in the freshly inflated empty layout.
				TextView selectTextView = (TextView) view.findViewById(R.id.tv_interest);
				selectTextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (World.Is_login()) {
							Intent intent = new Intent(context,
									InterestedActivity.class);
							intent.putExtra("where","attention");
							context.startActivity(intent);
						} else {
							Intent intent = new Intent(context, LoginActivity.class);
							context.startActivity(intent);
						}
					}
				});
			}else if(mTagListType.equals(mType)){//话题列表的空页面
				// Taglist, hot and all modes share the plain empty layout.
				view = LayoutInflater.from(context).inflate(
						R.layout.item_empty, null);
			}else if(mHotType.equals(mType)){//热门的空页面
				view = LayoutInflater.from(context).inflate(
						R.layout.item_empty, null);
			}else if(mAllType.equals(mType)){//推荐的空页面
				view = LayoutInflater.from(context).inflate(
						R.layout.item_empty, null);
			}
		}
		// When no mode matches in the empty case, the unfilled inflated row is returned.
		return view;
	}

	// 点赞人的头像
	@SuppressLint("NewApi") public ImageView iconImage(String path, String uid, Context context)
			throws FileNotFoundException {

		// Avatar is 27 dp square with 5 dp right spacing; with World.dp 480 that is 81 px and 15
		// px.
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(
				World.dp * 27 / 160, World.dp * 27 / 160);

		// Right margin only, so avatars sit in a row with space between.
		ps.setMargins(0, 0, World.dp * 5 / 160, 0);
		// Built with the adapter's own context field, not the parameter.
		SimpleDraweeView img = new SimpleDraweeView(this.context);
		// Integer.valueOf(uid) throws NumberFormatException for a non-numeric or empty uid;
		// callers catch it. The id is how the unlike paths and AvatarClickListener find the uid
		// again.
		img.setId(Integer.valueOf(uid));
		img.setLayoutParams(ps);
		img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Circular hierarchy with a default head image shown until the picture loads.
		GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(this.context.getResources())
				.setPlaceholderImage(this.context.getResources().getDrawable(R.drawable.moren_head))
				.setRoundingParams(RoundingParams.asCircle())
				.build();
		img.setHierarchy(hierarchy);
		// Loads thumbUrl150 followed by the avatar path.
		img.setImageURI(Uri.parse(UserStatusManager.thumbUrl150 + path));
		// The listener receives the avatar path, but its onClick reads the uid from the view id.
		img.setOnClickListener(new AvatarClickListener(path,context));
		
		return img;

	}
	/**
	 * Opens a user profile for the tapped avatar.
	 */
	class AvatarClickListener implements android.view.View.OnClickListener {
		String userId;
		Context context;
		public AvatarClickListener(String userId,Context context) {
			super();
			this.userId = userId;
			this.context = context;
		}

		/**
		 * The uid extra is the tapped view's id as text, which iconImage set from the uid, so the
		 * stored userId field is not read.
		 */
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,PersonInfoOtherCenterActivity.class);
			// Example: a view created with uid "1024" sends uid "1024".
			intent.putExtra("uid", v.getId()+"");
			context.startActivity(intent);
		}

	}

	/**
	 * Holds the views looked up from common_listview_item so binding and the like handlers reach
	 * them without further lookups.
	 */
	public class ViewHolder {
		RelativeLayout container;
		ImageView headImage;
		TextView nameText;
		SimpleDraweeView tagImage;
		LinearLayout horizontalImages;
		RelativeLayout pictureLayout;
		LinearLayout tipLayout;
		LinearLayout zanParent;
		LinearLayout goodLayout;
		LinearLayout goodZanLayout;
		TextView level;
		View line;
		TextView dateline;
		TextView arrowRight;//话题icon箭头
		TextView content;
		Listview commentList;
		Listview identifyCommentList;
		TextView goodCount;//赞的数量
		TextView goodZan;//判断是否赞与取消赞
		TextView tip;
		LinearLayout identifyLayout;
		ImageView identifyUserImage;
		TextView identifyUserName;
		LinearLayout identifyGoodZanLayout;
		TextView identifyGoodZan;
		TextView identifyGoodCount;
		TextView identifyMessage;
		TextView videoPlayButton;
		RelativeLayout largerLayout;
		LinearLayout titleLayout;
		TextView groupTitle;
		LinearLayout zanComment;//赞 评论布局
		TextView comment;
		LinearLayout jianCommentLayout;//简标识的评论浏览 赞布局
		TextView jianDateline;
		TextView jianComment;
		TextView jianCount;
		View zanParentLine;
		LinearLayout identifyGroupTitle;
		TextView scanAllCommentText;
		LinearLayout scanAllComment;
		LinearLayout heartLayout;//爱心的布局
		LinearLayout moreLayout;//更多下拉菜单
		TextView heartText;//爱心的内容
		RelativeLayout contentLayout;//帖子内容的区域
		TextView articleTitle;//文章标题
		TextView articleContent;//文章简介
		RelativeLayout articleLayout;//文章类型布局
		LinearLayout editBottom;//帖子底部布局
		/**
		 * The position at the time the holder was created.
		 */
		int position;
		MyNoRuleView noRuleView;
		LinearLayout tagsParent;
		LinearLayout tags;
		LinearLayout honorIcon;
		LinearLayout identifyHonorIcon;
	}

	/**
	 * Fills the identify block from the first entry of getPost(): heart link, title icons, honors,
	 * message, avatar, name and like state, plus its tap listeners.
	 */
	private void initIdentifyData(CommunityModle modle, final ViewHolder holder) {
		List<PersonModle> list = modle.getPost();
		//如果有勋章，先清空再添加
		if(holder.identifyGroupTitle.getChildCount()>0){
			// Clears title icons from an earlier bind before new ones are added.
			holder.identifyGroupTitle.removeAllViews();
		}
		// Nothing is filled or wired when the post list is null or empty.
		if (null != list && list.size() > 0) {
			// Only the first entry is shown; later entries are not read here.
			final PersonModle person = list.get(0);
			// isheart "1" shows the heart link and "0" hides it; any other value leaves it
			// unchanged.
			String isheart = person.getIsheart();
			if (isheart.equals("1")) {
				holder.heartLayout.setVisibility(View.VISIBLE);
			}else if (isheart.equals("0")) {
				holder.heartLayout.setVisibility(View.GONE);
			}
			List<PersonModle> achieve = person.getAchieveList();
			// Title icons are added only when the entry has achievements.
			if (achieve != null && achieve.size() > 0) {
				TitleUtils.addCommunityIcons(modle,holder.identifyGroupTitle,achieve,context);
			}
			//显示荣誉
			PublicMethodUtil.getInstance().showHonors(context,holder.identifyHonorIcon,person,World.dp*20/160,World.dp*20/160,false);
			// A non-null empty author shows the plain message; otherwise the text is a reply
			// prefix, the author, a colon and the message.
			if (person.getAuthor()!=null && person.getAuthor().equals("")) {
				holder.identifyMessage.setText(person.getMessage());
			}else{
				holder.identifyMessage.setText("回复  "+ person.getAuthor()+":"+person.getMessage());
			}
			// The old bitmap is cleared and the default head is set as background before the new
			// avatar loads.
			holder.identifyUserImage.setImageBitmap(null);
			holder.identifyUserImage.setBackgroundResource(R.drawable.moren_head);
			World.scrollimageloader.loadImage(UserStatusManager.thumbUrl150+person.getAvatar(), holder.identifyUserImage);
			holder.identifyUserName.setText(person.getUname());
			// Approves "0" shows the like label text; otherwise the number.
			if (person.getApproves().equals("0")) {
				holder.identifyGoodCount.setText("赞");
			}else{
				holder.identifyGoodCount.setText(person.getApproves());
			}

			// isSupport "0" shows the not-liked icon; any other value shows the liked icon.
			if (person.getIsSupport().equals("0")) {
				holder.identifyGoodZan.setBackgroundResource(R.drawable.jg_no_zan);
			}else{
				holder.identifyGoodZan.setBackgroundResource(R.drawable.index_jg_zan);
			}
			// Identify like tap: toggles isSupport and the count on the first post entry and sends
			// code 7 to like or 8 to unlike with its pid; logged-out users go to login.
			holder.identifyGoodZanLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (World.Is_login()) {
						// An empty isSupport changes nothing, but the animation below still plays.
						if (!person.getIsSupport().equals("")) {
							// Example: isSupport "0" with approves "2" becomes "1" with 3.
							if(person.getIsSupport().equals("0")){
								e.a(context,"attation_page_identify_zan","关注页鉴定贴点赞");
								holder.identifyGoodZan.setBackgroundResource(R.drawable.index_jg_zan);
								try {
									holder.identifyGoodCount.setText((Integer.valueOf(person.getApproves())+1)+"");
									person.setIsSupport("1");
									person.setApproves((Integer.valueOf(person.getApproves())+1)+"");
								} catch (Exception e) {
									LogUtils.log("e", e.toString());
								}

								// The like request is sent even if the count parse above failed.
								new ActionTask(context, mHandler, 7, person.getPid()).sendRequest();
							}else {
								e.a(context,"attation_page_identify_cacle_zan","关注页鉴定贴取消赞");
								holder.identifyGoodZan.setBackgroundResource(R.drawable.jg_no_zan);
								try {
									if (Integer.valueOf(person.getApproves())-1==0) {
										holder.identifyGoodCount.setText("赞");
									} else {
										holder.identifyGoodCount.setText((Integer.valueOf(person.getApproves())-1)+"");
									}
									person.setIsSupport("0");
									person.setApproves((Integer.valueOf(person.getApproves())-1)+"");
								} catch (Exception e) {
									LogUtils.log("e", e.toString());
								}
								// Unlike request; example: approves "1" becomes 0, shown as the
								// label text.
								new ActionTask(context, mHandler, 8, person.getPid()).sendRequest();
							}
						}
						// The scale animation plays on every logged-in tap.
						new AnimationHelper(holder.identifyGoodZan,"scale").play();
					} else {
						Intent intent = new Intent(context,	LoginActivity.class);
						context.startActivity(intent);
					}
				}
			});

			holder.identifyUserImage.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,PersonInfoOtherCenterActivity.class);
					intent.putExtra("uid", person.getUid());
					context.startActivity(intent);
				}
			});

			// Heart link opens LiuLanQiActivity with an empty title and the entry's heart URL.
			holder.heartLayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,LiuLanQiActivity.class);
					intent.putExtra("title", "");
					intent.putExtra("url", person.getHeartUrl());
					context.startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Makes the whole identify block open the identify detail screen for the tid, with jump 1.
	 */
	private void scanIdentifyThead(LinearLayout identifyLayout,
			final CommunityModle modle, final Context context) {
		identifyLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						IdentifyThreadContentActivity.class);
				intent.putExtra("tid", modle.getTid());
				intent.putExtra("jump", 1);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * Like toggle for a given post and holder, doing the same steps as the inline like listener in
	 * getView but reading views from the holder. It shares mExitTime with that listener, so both
	 * obey one 1000 ms window.
	 */
	public void oneClick(CommunityModle modle, final ViewHolder holder) {
		final String isGag = World.sharedPreferences.getString("isGag",
				"");// 获取是否被禁言
		// Same 1000 ms guard as the inline listener; an ignored tap leaves mExitTime unchanged.
		if (System.currentTimeMillis() - mExitTime > 1000) {
			if (World.Is_login()) {
				// isGag "1" toggles the like, "0" shows the dialog, and other values do nothing.
				if ("1".equals(isGag)) {
					String avatar = World.sharedPreferences.getString(
							"avatar", "");
					String uid = World.sharedPreferences.getString("uid",
							"");
					String approves = modle.getApproves();
					LogUtils.log("isnice", modle.getIsnice());
					LogUtils.log("approves", approves);
					// Unlike path: removes the user's like entry, decrements the count, removes
					// the avatar whose id matches the uid, then sends code 6.
					if (!modle.getIsnice().equals("0")) {
						// 该状态为已赞，点击之后要取消点赞
						e.a(context, "attation_page_cacle_zan", "关注页取消点赞");
						for (int i = 0; i < modle.getNice().size(); i++) {
							if (modle.getNice().get(i).getUid()
									.equals(uid)) {
								modle.getNice().remove(i);
								break;
							}
						}
						holder.goodZan.setBackgroundResource(R.drawable.jg_no_zan);
						try {
							if (Integer.valueOf(approves) - 1 == 0) {
								holder.goodCount.setText("赞");
							} else {
								holder.goodCount.setText((Integer.valueOf(approves) - 1)
										+ "");
							}
							modle.setApproves((Integer.valueOf(approves) - 1)
									+ "");
							if (holder.horizontalImages.getChildCount() > 0) {
								for (int i = 0; i < holder.horizontalImages.getChildCount(); i++) {
									if (holder.horizontalImages.getChildAt(i)
											.getId() == Integer.valueOf(uid)) {
										holder.horizontalImages.removeViewAt(i);
										break;
									}
								}

							}
						} catch (Exception e) {
							LogUtils.log("e", e.toString());
						}
						if (holder.horizontalImages.getChildCount() > img_count) {
							holder.goodLayout.setVisibility(View.VISIBLE);
						} else {
							holder.goodLayout.setVisibility(View.INVISIBLE);
						}
						if (!modle.getType().equals("2")) {
							if (holder.horizontalImages.getChildCount() == 0) {
								holder.zanParent.setVisibility(View.GONE);
							}
						}
						// Unlike request with action code 6 and the post tid.
						LogUtils.log("statuscode", new ActionTask(context,
								mHandler, 6, modle.getTid()).sendRequest() + "");
						modle.setIsnice("0");
					} else {
						// 该状态为未点赞，点击之后要点赞
						e.a(context, "attation_page_zan", "关注页点赞");
						PersonModle modle1 = new PersonModle();
						modle1.setAvatar(World.sharedPreferences.getString(
								"avatar", ""));
						modle1.setUid(World.sharedPreferences.getString("uid",
								""));
						// Like path: adds the entry, increments the count, inserts the avatar
						// first, then sends code 5.
						modle.getNice().add(modle1);
						holder.goodZan.setBackgroundResource(R.drawable.index_jg_zan);
						try {
							holder.goodCount.setText((Integer.valueOf(approves) + 1)
									+ "");
							modle.setApproves((Integer.valueOf(approves) + 1)
									+ "");
							holder.horizontalImages.addView(iconImage(
									avatar, uid, context), 0);
						} catch (Exception e) {
							e.printStackTrace();
						}
						LogUtils.log("statuscode", new ActionTask(context,
								mHandler, 5, modle.getTid()).sendRequest() + "");
						modle.setIsnice("1");
						if (holder.horizontalImages.getChildCount() > img_count) {
							holder.goodLayout.setVisibility(View.VISIBLE);
						} else {
							holder.goodLayout.setVisibility(View.INVISIBLE);
						}
						if (!modle.getType().equals("2")) {
							if (holder.horizontalImages.getChildCount() > 0) {
								holder.zanParent.setVisibility(View.VISIBLE);
							}
						}
					}
					// The animation plays only after a toggle.
					new AnimationHelper(holder.goodZan, "scale").play();
				} else if ("0".equals(isGag)) {
					AbstractDialogFactory factory = new AbstractDialogFactory() {

						@Override
						protected void onConfirm() {
						}

						@Override
						protected void onCancel() {
						}
					};
					factory.createUpdateDialog(context, "温馨提示",
							"您已被禁言，请在我的-帮助反馈-联系在线客服");
				}
			} else {
				Intent intent3 = new Intent(context, LoginActivity.class);
				context.startActivity(intent3);
			}
			// Set after every handled tap, whatever its outcome.
			mExitTime = System.currentTimeMillis();
		}
	}

}
