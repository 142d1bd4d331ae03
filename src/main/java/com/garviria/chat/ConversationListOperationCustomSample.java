/*
 * Intercepts taps on conversation list items: logged-out users are sent to login, and logged-in
 * users whose stored isGag is "0" get a notice dialog instead.
 */
package com.garviria.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.garviria.activity.LoginActivity;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.World;

public class ConversationListOperationCustomSample extends IMConversationListOperation {

	public ConversationListOperationCustomSample(Pointcut pointcut) {
		super(pointcut);
	}

	@Override
	public boolean onItemClick(Fragment fragment,YWConversation conversation) {
		if(World.Is_login()){
			// Only this case returns true; a logged-out user is sent to LoginActivity, yet the
			// method still returns false.
			if("0".equals(World.sharedPreferences.getString("isGag", ""))){
				// Both dialog buttons do nothing, so the dialog only informs.
				AbstractDialogFactory abstractDialog = new AbstractDialogFactory() {
					@Override
					protected void onConfirm() {
					}
					@Override
					protected void onCancel() {
					}
				};
				abstractDialog.createUpdateDialog(fragment.getActivity(), "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
				return true;
			}
		} else{
			Intent intent = new Intent(fragment.getActivity(),LoginActivity.class);
			fragment.getActivity().startActivity(intent);
		}
		
		
		return false;
		
	}

	/**
	 * Long presses are never handled here.
	 */
	@Override
	public boolean onConversationItemLongClick(Fragment fragment,YWConversation conversation) {

		
		
		return false;
	}
}
