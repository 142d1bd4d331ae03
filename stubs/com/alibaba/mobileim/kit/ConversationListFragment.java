/*
 * Lists the kit's conversations for the user id and app key given to newInstance. onCreateView
 * must run before onResume, which refills the shared list and redraws it. Click positions index
 * that same list, so it changes only in onResume.
 */
package com.alibaba.mobileim.kit;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMConversationListOperation;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the Alibaba IM SDK: the conversation list (YWIMKit.getConversationFragment),
 * a plain list built in code. Each row shows the other user, the unread count and the newest
 * message's summary, newest first; it is read again whenever the list comes into view. A click
 * goes to the app's IMConversationListOperation first and opens the chat unless the app took it.
 */
public class ConversationListFragment extends Fragment {

	private static final String ARG_USER_ID = "user_id";
	private static final String ARG_APP_KEY = "app_key";

	private YWIMKit mKit;
	private IMConversationListOperation mOperation;
	private final List<YWConversation> mConversations = new ArrayList<YWConversation>();
	private ConversationAdapter mAdapter;

	public static ConversationListFragment newInstance(String userId, String appKey) {
		ConversationListFragment fragment = new ConversationListFragment();
		Bundle args = new Bundle();
		args.putString(ARG_USER_ID, userId);
		args.putString(ARG_APP_KEY, appKey);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mKit = YWAPI.getIMKitInstance(getArguments().getString(ARG_USER_ID),
				getArguments().getString(ARG_APP_KEY));
		mOperation = (IMConversationListOperation) Pointcut.CONVERSATION_LIST_OPERATION.newAdvice();
		ListView listView = new ListView(getActivity());
		mAdapter = new ConversationAdapter();
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				YWConversation conversation = mConversations.get(position);
				if (!mOperation.onItemClick(ConversationListFragment.this, conversation)) {
					startActivity(mKit.getChattingActivityIntent(conversation.getConversationId(),
							mKit.getAppKey()));
				}
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return mOperation.onConversationItemLongClick(ConversationListFragment.this,
						mConversations.get(position));
			}
		});
		return listView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mConversations.clear();
		mConversations.addAll(mKit.getConversations());
		mAdapter.notifyDataSetChanged();
	}

	private class ConversationAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mConversations.size();
		}

		@Override
		public Object getItem(int position) {
			return mConversations.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) convertView;
			if (row == null) {
				row = new TextView(getActivity());
				int padding = (int) (12 * getResources().getDisplayMetrics().density);
				row.setPadding(padding, padding, padding, padding);
			}
			YWConversation conversation = mConversations.get(position);
			YWMessage latest = conversation.getLatestMessage();
			String name = conversation.getConversationId();
			if (conversation.getUnreadCount() > 0) {
				name += " (" + conversation.getUnreadCount() + ")";
			}
			row.setText(name + "\n" + latest.getMessageBody().getSummary());
			return row;
		}
	}
}
