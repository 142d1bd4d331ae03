/*
 * Binds comment rows for the EverydayPinglun screen. Each row is a HashMap with keys such as
 * uname, author, level, achieve_list, message, dateline, avatar and uid, which getView reads into
 * views looked up through the GarviriaViewHolder. A tap on the row or on the message checks login
 * and the stored isGag flag before passing the row map to EverydayPinglun.instance.onItemClick. A
 * long press on the message offers to copy it, and an avatar tap opens the poster's profile by
 * uid. The view_width field is shared across rows and reset at the start of each bind.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.EverydayPinglun;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PersonInfoOtherCenterActivity;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.ClipboardDialog;
import com.garviria.utils.TitleUtils;
import com.garviria.utils.ViewMeasurer;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

public class EverydayPinglunAdapter extends GarviriaAdapter {
	private List<HashMap<String, Object>> list;
	private Context context;
	/**
	 * Width in pixels taken by the level badge of the row being bound; it only has meaning during
	 * one getView call.
	 */
	private int view_width = 0;

	public EverydayPinglunAdapter(Context context,
								  List<HashMap<String, Object>> list) {
		super(context);
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int i) {
		return this.list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int itemLayoutRes() {
		return R.layout.everydaypinglunitem;
	}

	@Override
	public View getView(final int position, View view,ViewGroup viewGroup,
						GarviriaViewHolder garviriaViewHolder) {

		TextView userName = (TextView) garviriaViewHolder.findCachedView(view,R.id.post_name);
		TextView post_message = (TextView) garviriaViewHolder.findCachedView( view, R.id.post_message);
		TextView post_dateline = (TextView) garviriaViewHolder.findCachedView(view, R.id.post_dateline);
		ImageView post_avatar = (ImageView) garviriaViewHolder.findCachedView(view, R.id.post_avatar);
		TextView zm_level = (TextView) garviriaViewHolder.findCachedView(view,R.id.zm_level);
		LinearLayout lv = (LinearLayout) garviriaViewHolder.findCachedView(view,R.id.ll_level);

		if (list != null && list.size() > 0) {
			final HashMap<String, Object> item = list.get(position);
			userName.setText(item.get("uname").toString());
			String author = item.get("author").toString().trim();
			// Reset here because the field outlives the call; without the reset, widths from
			// earlier rows would add up.
			view_width = 0;
			if(item.get("level")!=null){
				zm_level.setVisibility(View.VISIBLE);
				zm_level.setText(item.get("level").toString());
				// The badge is measured with ViewMeasurer and 5 pixels of spacing are added, so a
				// measured width of 60 gives view_width 65.
				view_width = view_width+ (ViewMeasurer.getInstance().measure(zm_level).getWidth()+5);
			}else{
				zm_level.setVisibility(View.GONE);
			}

			List achieve_list = (List) item.get("achieve_list");
			// Space left for the achievement icons: screen width minus World.dp*76/160, minus the
			// measured badge width, minus view_width. With World.width 1080, World.dp 480 and a
			// 60-pixel badge this is 1080 - 228 - 60 - 65 = 727. Multiplying before dividing keeps
			// the integer scaling from rounding down early.
			int photoWidth = (World.width - (World.dp * 76 / 160) - ViewMeasurer.getInstance().measure(zm_level).getWidth())-view_width;
			TitleUtils.addTitleIcons(lv, achieve_list,context,photoWidth);

			// An empty author means the comment is shown as plain text; any other author prefixes
			// the text with a reply label and that author's name.
			if(author!=null&&author.equals("")){
				post_message.setText(item.get("message").toString());
			}else{
				post_message.setText("回复  "+author+":"+ item.get("message").toString());
			}
			post_message.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// A message that is only whitespace opens no copy dialog. Returning true
					// consumes the long press, so the click listener set below does not also fire.
					String msessage = item.get("message").toString().trim();
					if(!msessage.equals("")){
						ClipboardDialog.showCopyDialog(context, msessage);
					}
					return true;
				}
			});
			post_dateline
					.setText(item.get("dateline").toString());

			// Cleared first so that a recycled row does not show the previous poster's avatar
			// while the new one loads.
			post_avatar.setImageBitmap(null);
			World.scrollimageloader.displayImage(ApiConfig.thumbUrl150
					+ item.get("avatar").toString(), post_avatar);

			// Read when the row is bound and captured by the listener, so the tap opens the
			// profile for the uid shown in this row.
			final String uid = item.get("uid").toString().trim();
			post_avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context,
							PersonInfoOtherCenterActivity.class);
					intent.putExtra("uid", uid);
					context.startActivity(intent);
				}
			});

			post_message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Logged-out users are sent to LoginActivity. For logged-in users, isGag "1"
					// forwards the row to the screen's item handler, and "0" shows a notice dialog
					// whose buttons do nothing. Any other stored value, including the "" default,
					// does nothing.
					if(World.Is_login()){
						String isGag = World.sharedPreferences.getString("isGag",	"");
						if("1".equals(isGag)){
							EverydayPinglun.instance.onItemClick(list.get(position));
						}else if("0".equals(isGag)) {// 已被禁言，弹出提示框
							AbstractDialogFactory mAbstractDialogFactory = new AbstractDialogFactory() {
								@Override
								protected void onConfirm() {

								}

								@Override
								protected void onCancel() {

								}
							};
							mAbstractDialogFactory
									.createUpdateDialog(
											context,
											"温馨提示",
											"您已被禁言，请在我的-帮助反馈-联系在线客服");
						}
					}else{
						Intent intent1 = new Intent(context, LoginActivity.class);
						context.startActivity(intent1);
					}

				}
			});

			// Same logic as the message click, so a tap anywhere in the row reaches the same
			// handler.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(World.Is_login()){
						String isGag = World.sharedPreferences.getString("isGag",	"");
						if("1".equals(isGag)){
							EverydayPinglun.instance.onItemClick(list.get(position));
						}else if("0".equals(isGag)) {// 已被禁言，弹出提示框
							AbstractDialogFactory mAbstractDialogFactory = new AbstractDialogFactory() {
								@Override
								protected void onConfirm() {

								}

								@Override
								protected void onCancel() {

								}
							};
							mAbstractDialogFactory
									.createUpdateDialog(
											context,
											"温馨提示",
											"您已被禁言，请在我的-帮助反馈-联系在线客服");
						}
					}else{
						Intent intent1 = new Intent(context, LoginActivity.class);
						context.startActivity(intent1);
					}

				}
			});
		}
		return view;
	}
}
