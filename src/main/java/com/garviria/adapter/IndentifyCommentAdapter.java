/*
 * Shows at most two comment rows from a PersonModle list. Each row names the commenter, and when
 * the comment has an author it reads as a reply to that author. Tapping a row opens a thread
 * screen chosen by the adapter's type string, passing the adapter's thread id and a jump flag of
 * 1. Every getView call inflates a new comment_item view and ignores convertView, so views are
 * never reused. The viewHodler field is overwritten on each call and only refers to the row built
 * most recently.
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

public class IndentifyCommentAdapter extends BaseAdapter {

    private Context context;
    private IndentifyCommentViewHolder viewHodler;
    private List<PersonModle> list;
    /**
     * Set once by the constructor and shared by every row, so all rows of one adapter open the
     * same thread.
     */
    private String tid = "", type = "";

    public IndentifyCommentAdapter(Context context,
                                   List<PersonModle> list, String tid, String type) {
        this.context = context;
        this.list = list;
        this.tid = tid;
        this.type = type;
    }

    /**
     * The count is capped at two, so getView only ever sees positions 0 and 1. For example, a list
     * of 5 gives 2, a list of 1 gives 1, and an empty list gives 0. The list must be non-null
     * here.
     */
    @Override
    public int getCount() {
        // at most two comments are shown
        return list.size() <= 2 ? list.size() : 2;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(
                R.layout.comment_item, null);
        viewHodler = new IndentifyCommentViewHolder();
        viewHodler.name = (TextView) itemView.findViewById(R.id.name);
        viewHodler.message = (TextView) itemView.findViewById(R.id.message);
        if (list != null && list.size() > 0) {
            String author = list.get(position).getAuthor();
            // An empty or null author means a plain comment, shown as name "uname : " and the bare
            // message. Otherwise the name stands alone and the message becomes "回复" + author + " :
            // " + message.
            if (author == null || "".equals(author)) {
                viewHodler.name.setText(list.get(position).getUname() + " : ");
                viewHodler.message.setText(list.get(position).getMessage());
            } else {
                viewHodler.name.setText(list.get(position).getUname());
                viewHodler.message.setText("回复" + author + " : "
                        + list.get(position).getMessage());
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Types "1" and "4" both open NomalThreadContentActivity and also pass
                    // thread_type. Type "2" opens IdentifyThreadContentActivity without it. Any
                    // other type makes the tap do nothing.
                    if (type.equals("1")) {
                        Intent intent = new Intent(context,
                                NomalThreadContentActivity.class);
                        intent.putExtra("tid", tid);
                        intent.putExtra("jump", 1);
                        intent.putExtra("thread_type", type);
                        context.startActivity(intent);
                    } else if (type.equals("2")) {
                        Intent intent = new Intent(context,
                                IdentifyThreadContentActivity.class);
                        intent.putExtra("tid", tid);
                        intent.putExtra("jump", 1);
                        context.startActivity(intent);

                    } else if (type.equals("4")) {
                        Intent intent = new Intent(context,
                                NomalThreadContentActivity.class);
                        intent.putExtra("tid", tid);
                        intent.putExtra("thread_type", type);
                        intent.putExtra("jump", 1);
                        context.startActivity(intent);
                    }
                }
            });
        }
        return itemView;
    }

    class IndentifyCommentViewHolder {
        TextView name, message;
    }
}
