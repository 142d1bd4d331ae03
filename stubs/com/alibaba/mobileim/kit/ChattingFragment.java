/*
 * Builds the chat page in code from the Intent's user id, app key and target id, draws rows
 * through the app's chatting-page customisations, and sends typed text through the conversation's
 * message sender. A change listener set on the conversation redraws the list and scrolls to the
 * newest row, and onDestroy removes it. The opening messages go out only when the page is first
 * created, not when it is rebuilt from saved state. A custom row type outside 0 to
 * getCustomViewTypeCount() - 1 is shown as a text row.
 */
package com.alibaba.mobileim.kit;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMChattingPageOperateion;
import com.alibaba.mobileim.aop.custom.IMChattingPageUI;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;

import java.util.List;
import java.util.regex.Matcher;

/**
 * Part of the stand-in for the Alibaba IM SDK: the chat page itself, a plain layout built in code.
 * A title bar (the app's IMChattingPageUI view, else the other user's id), the messages (rows of
 * the app's custom types from IMChattingPageOperateion, else the text with the sender above), and
 * a field with a send button. On opening it asks the app's customisation for the reply bar (where
 * the app sends its cards) and for what to send on opening, and marks the conversation read.
 */
public class ChattingFragment extends Fragment {

	private YWConversation mConversation;
	private IMChattingPageUI mPageUI;
	private IMChattingPageOperateion mOperation;
	private final YWContactHeadLoadHelper mHeadLoadHelper = new YWContactHeadLoadHelper();
	private ListView mListView;
	private MessageAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Intent intent = getActivity().getIntent();
		YWIMKit kit = YWAPI.getIMKitInstance(intent.getStringExtra(ChattingActivity.EXTRA_USER_ID),
				intent.getStringExtra(ChattingActivity.EXTRA_APP_KEY));
		mConversation = kit.getConversationByUserId(intent.getStringExtra(ChattingActivity.EXTRA_TARGET_ID));
		mPageUI = (IMChattingPageUI) Pointcut.CHATTING_PAGE_UI.newAdvice();
		mOperation = (IMChattingPageOperateion) Pointcut.CHATTING_PAGE_OPERATION.newAdvice();

		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundColor(Color.WHITE);

		View title = mPageUI.getCustomTitleView(this, getActivity(), inflater, mConversation);
		if (title == null) {
			TextView text = new TextView(getActivity());
			text.setText(mConversation.getConversationId());
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, dp(12), 0, dp(12));
			title = text;
		}
		root.addView(title, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mListView = new ListView(getActivity());
		mListView.setDivider(null);
		mAdapter = new MessageAdapter();
		mListView.setAdapter(mAdapter);
		root.addView(mListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

		LinearLayout bar = new LinearLayout(getActivity());
		bar.setOrientation(LinearLayout.HORIZONTAL);
		final EditText input = new EditText(getActivity());
		bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		Button send = new Button(getActivity());
		send.setText("发送");
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = input.getText().toString().trim();
				if (text.length() > 0) {
					send(YWMessageChannel.createTextMessage(text), input);
				}
			}
		});
		bar.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		mConversation.setOnChangeListener(new Runnable() {
			@Override
			public void run() {
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(mAdapter.getCount() - 1);
			}
		});
		mConversation.markRead();
		if (savedInstanceState == null) {
			// The reply bar's extra buttons are not shown (the page has no such bar); asking for
			// them is where the app sends the card it opened the chat with.
			mOperation.getReplybarItems(this, mConversation);
			YWMessage opening = mOperation.ywMessageToSendWhenOpenChatting(this, mConversation, true);
			if (opening != null) {
				send(opening, null);
			}
			String openingText = mOperation.messageToSendWhenOpenChatting(this, mConversation);
			if (openingText != null) {
				send(YWMessageChannel.createTextMessage(openingText), null);
			}
		}
		return root;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mConversation != null) {
			mConversation.setOnChangeListener(null);
			mPageUI.onDestroy(this, mConversation);
		}
	}

	/** Sends a message; the field (if any) is emptied when it went, an error is shown if not. */
	private void send(YWMessage message, final EditText input) {
		mConversation.getMessageSender().sendMessage(message, 120, new IWxCallback() {
			@Override
			public void onSuccess(Object... result) {
				if (input != null) {
					input.setText("");
				}
			}

			@Override
			public void onProgress(int progress) {
			}

			@Override
			public void onError(int code, String info) {
				Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private int dp(int value) {
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	private class MessageAdapter extends BaseAdapter {

		private List<YWMessage> messages() {
			return mConversation.getMessageLoader().getMessages();
		}

		private int customCount() {
			return mOperation.getCustomViewTypeCount();
		}

		@Override
		public int getCount() {
			return messages().size();
		}

		@Override
		public Object getItem(int position) {
			return messages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return customCount() + 1;
		}

		/** The app's custom type, or customCount() for a text row. */
		@Override
		public int getItemViewType(int position) {
			int type = mOperation.getCustomViewType(messages().get(position));
			return type >= 0 && type < customCount() ? type : customCount();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final YWMessage message = messages().get(position);
			int type = getItemViewType(position);
			boolean custom = type < customCount();
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getActivity());
				row.setOrientation(LinearLayout.VERTICAL);
				row.setPadding(dp(10), dp(6), dp(10), dp(6));
				TextView head = new TextView(getActivity());
				head.setTextColor(Color.GRAY);
				row.addView(head);
			}
			TextView head = (TextView) row.getChildAt(0);
			mHeadLoadHelper.setHeadView(head, message.getAuthorUserId());
			head.setVisibility(custom && mOperation.needHideHead(type) ? View.GONE : View.VISIBLE);
			boolean mine = message.getAuthorUserId() != null
					&& message.getAuthorUserId().equals(mConversation.getKit().getUserId());
			row.setGravity(mine ? Gravity.END : Gravity.START);

			View old = row.getChildCount() > 1 ? row.getChildAt(1) : null;
			View content = custom ? mOperation.getCustomView(ChattingFragment.this, message, old, type,
					mHeadLoadHelper) : null;
			if (content == null) {
				content = textView(old, message);
			}
			if (content != old) {
				if (old != null) {
					row.removeView(old);
				}
				if (content.getParent() instanceof ViewGroup) {
					((ViewGroup) content.getParent()).removeView(content);
				}
				row.addView(content, new LinearLayout.LayoutParams(custom
						? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			return row;
		}

		/**
		 * The summary of a message (a text message's text); a link in it goes to the app's
		 * onUrlClick, else to a browser.
		 */
		private View textView(View old, final YWMessage message) {
			TextView text = old instanceof TextView ? (TextView) old : new TextView(getActivity());
			String content = message.getMessageBody().getSummary();
			text.setText(content);
			Matcher matcher = Patterns.WEB_URL.matcher(content == null ? "" : content);
			if (matcher.find()) {
				final String url = matcher.group();
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!mOperation.onUrlClick(ChattingFragment.this, message, url, mConversation)) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						}
					}
				});
			} else {
				text.setOnClickListener(null);
				text.setClickable(false);
			}
			return text;
		}
	}
}
