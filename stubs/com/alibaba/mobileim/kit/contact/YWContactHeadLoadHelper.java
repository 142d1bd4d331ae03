package com.alibaba.mobileim.kit.contact;

import android.widget.TextView;

/**
 * Stand-in for the Alibaba IM SDK's YWContactHeadLoadHelper: fills the sender's head of a chat row.
 * The stand-in's chat page shows the sender by name (the user id).
 */
public class YWContactHeadLoadHelper {

	public void setHeadView(TextView head, String userId) {
		head.setText(userId);
	}
}
