/*
 * Shows at most the first three comments of one thread as name/message rows, and every row opens
 * that same thread. The thread id and its type string are fixed at construction, and the type
 * picks the detail activity on click. Each getView call inflates a fresh row instead of reusing
 * convertView, and the shared viewHodler field is overwritten on every call.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.modle.PersonModle;

import java.util.List;

public class CommentAdapter extends BaseAdapter{

	private CommentViewHolder viewHodler;
	private Context context;
	private List<PersonModle> list;
    private String tid="";
    private String type="";
	public CommentAdapter(Context context, List<PersonModle> list,String tid,String type) {
		this.context = context;
		this.list = list;
		this.tid = tid;
		this.type=type;
	}

	public int getCount() {
		// Caps the row count at three: a list of 5 comments gives 3 rows, a list of 2 gives 2.
		return list.size()<=3?list.size():3;
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(R.layout.comment_item, null);		
		viewHodler = new CommentViewHolder();
		viewHodler.nameView = (TextView) view.findViewById(R.id.name);
		viewHodler.messageView = (TextView) view.findViewById(R.id.message);
		
		if (list != null && list.size() > 0) {
			String reply_person = list.get(position).getAuthor();
			// A null or empty author means a plain comment, shown as "name : message". Otherwise
			// the author is the reply target: the name stands alone and the message becomes
			// "回复author : message".
			if(reply_person==null||"".equals(reply_person)){
				viewHodler.nameView.setText(list.get(position).getUname()+" : ");
				viewHodler.messageView.setText(list.get(position).getMessage());
			}else{
				viewHodler.nameView.setText(list.get(position).getUname());
				viewHodler.messageView.setText("回复"+reply_person+" : "+list.get(position).getMessage());
			}
			// Rows share one target, since every row carries the adapter's tid. Types "1" and "4"
			// also send thread_type, "2" does not, and any other type makes the click do nothing.
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 按帖子类型打开详情页, 携带参数 tid, jump=1
					if(type.equals("1")){
						Intent intent = new Intent(context,NomalThreadContentActivity.class);
						intent.putExtra("tid", tid);
						intent.putExtra("jump",1);
						intent.putExtra("thread_type", type);
						context.startActivity(intent);
					}else if(type.equals("2")){
						Intent intent = new Intent(context,
								IdentifyThreadContentActivity.class);
						intent.putExtra("tid", tid);
						intent.putExtra("jump",1);
						context.startActivity(intent);
					}else if (type.equals("4")) {
						Intent intent = new Intent(context,
								NomalThreadContentActivity.class);
						intent.putExtra("tid", tid);
						intent.putExtra("thread_type", type);
						intent.putExtra("jump",1);
						context.startActivity(intent);
					}
				}
			});
		}
		
		return view;
	}

	class CommentViewHolder {
		TextView nameView;
		TextView messageView;
	}
}
