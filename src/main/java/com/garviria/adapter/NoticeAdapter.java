/*
 * Shows notice rows, each with an optional wide image, a message that collapses to a few lines
 * behind an expand/collapse toggle, and a time. A tap on the row opens a screen chosen by the
 * item's "infotype" value, and for "1" also by its "type" value. mGetView reuses the
 * NoticeViewHolder stored in the row's tag and fills the views. It then posts a
 * NoticeCollapseTask, so the message's line count is read only after the text has been laid out.
 * The task, the toggle listener and isStrecthShrink all share mMorenLines as the collapsed height.
 */
package com.garviria.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.MasterDetailActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.market.Act0YuanBuyActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.NewManOnlyBrowserActivity;
import com.garviria.activity.market.NewManOnlyReduceAuctionDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.World;
import com.garviria.utils.UserStatusManager;

import java.util.HashMap;
import java.util.List;

public class NoticeAdapter extends MyBaseAdapter {
    private Context mContext;
    /**
     * A raw list whose elements are cast to HashMap<String, Object> when bound.
     */
    private List mList;
    /**
     * The collapsed line limit. A message longer than this gets the toggle, and both collapsing
     * paths clamp back to it.
     */
    private int mMorenLines = 2;

    public NoticeAdapter(Context mContext, List mList) {
        super(mContext,mList);
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View mGetView(final int position, View convertView, ViewGroup parent) {
        NoticeViewHolder noticeViewHolder;
        // A new row is inflated and its child views are cached in a holder kept as the view's tag.
        // A recycled row gets its holder back from that tag.
        if (convertView == null) {
            noticeViewHolder = new NoticeViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, null);
            noticeViewHolder.image = (ImageView) convertView.findViewById(R.id.img);
            noticeViewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            noticeViewHolder.date = (TextView) convertView.findViewById(R.id.tv_deteline);
            noticeViewHolder.toggle = (TextView) convertView.findViewById(R.id.tv_ispull);
            convertView.setTag(noticeViewHolder);
        } else {
            noticeViewHolder = (NoticeViewHolder) convertView.getTag();
        }

        if (convertView == null && convertView.getTag() == null) {
            noticeViewHolder = new NoticeViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice, null);
            noticeViewHolder.image = (ImageView) convertView.findViewById(R.id.img);
            noticeViewHolder.content = (TextView) convertView.findViewById(R.id.tv_content);
            noticeViewHolder.date = (TextView) convertView.findViewById(R.id.tv_deteline);
            noticeViewHolder.toggle = (TextView) convertView.findViewById(R.id.tv_ispull);
            convertView.setTag(noticeViewHolder);
        }
        if (mList != null && mList.size() > 0) {
            final HashMap<String, Object> item = (HashMap<String, Object>) mList.get(position);
            // The "image" value must be a non-null String. An empty string hides the image view,
            // and any other value shows and loads it.
            if (!((String) item.get("image")).equals("")) {
                noticeViewHolder.image.setVisibility(View.VISIBLE);
                // Clearing the bitmap first keeps a recycled row from showing its old image while
                // the new one loads.
                noticeViewHolder.image.setImageBitmap(null);
                ViewGroup.LayoutParams paramter = noticeViewHolder.image.getLayoutParams();
                // This cast only holds while the image's parent is a LinearLayout; any other
                // parent type throws ClassCastException here.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) paramter;
                // 10 * World.dp is computed before dividing by 80. With width 1080 and dp 480:
                // 10*480/80 = 60, so the width is 1020 and the height is (int)(1020/2.5) = 408.
                params.width = World.width - 10 * World.dp / 80;
                params.height = (int) (params.width / 2.5);
                noticeViewHolder.image.setLayoutParams(params);
                World.scrollimageloader.displayImage(UserStatusManager.thumbUrl750x0 + (String) item.get("image"),
                        noticeViewHolder.image);
            } else {
                noticeViewHolder.image.setVisibility(View.GONE);
            }
            noticeViewHolder.content.setText((String) item.get("message"));
            // setSingleLine(false) lifts the line limit left on a recycled row, so the posted task
            // counts every line of the new text.
            noticeViewHolder.content.setSingleLine(false);
            // Posting defers the check until after the view's layout pass; before that pass
            // getLineCount() can report 0.
            noticeViewHolder.content.post(new NoticeCollapseTask(noticeViewHolder.content, noticeViewHolder.toggle));
            noticeViewHolder.date.setText((String) item.get("time"));
            final TextView content = noticeViewHolder.content;
            final TextView toggle = noticeViewHolder.toggle;
            noticeViewHolder.toggle.setOnClickListener(new View.OnClickListener() {
                // The expanded state lives in this listener. A fresh listener is made on each
                // bind, so every rebound row starts in the collapsed state.
                Boolean expanded = false;

                @Override
                public void onClick(View v) {
                    // Clicks alternate between the two states. The first click lifts the limit to
                    // Integer.MAX_VALUE and shows the collapse label, and the next click clamps
                    // back to mMorenLines and shows the expand label.
                    if (expanded) {
                        expanded = false;
                        content.setMaxLines(mMorenLines);
                        content.requestLayout();
                        toggle.setText("v" + "展开");
                    } else {
                        expanded = true;
                        content.setMaxLines(Integer.MAX_VALUE);
                        content.requestLayout();
                        toggle.setText("^" + "收起");
                    }
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // infotype must be non-null, because equals is called on it directly. type is
                    // only read, and must only be non-null, when infotype is "1".
                    String infotype = (String) item.get("infotype");
                    String type = (String) item.get("type");
                    String infoid = (String) item.get("infoid");
                    LogUtils.log("infotype", infotype);
                    // Inside infotype "1", type "1" or "4" opens the normal thread screen with
                    // that thread_type, and "2" opens the identify screen; any other type does
                    // nothing.
                    if (infotype.equals("1")) {
                        if (type.equals("1")) {
                            Intent intent = new Intent(mContext, NomalThreadContentActivity.class);
                            intent.putExtra("tid", infoid);
                            intent.putExtra("thread_type", type);
                            mContext.startActivity(intent);
                        } else if (type.equals("2")) {
                            Intent intent = new Intent(mContext, IdentifyThreadContentActivity.class);
                            intent.putExtra("tid", infoid);
                            mContext.startActivity(intent);
                        } else if (type.equals("4")) {
                            Intent intent = new Intent(mContext, NomalThreadContentActivity.class);
                            intent.putExtra("tid", infoid);
                            intent.putExtra("thread_type", type);
                            mContext.startActivity(intent);
                        }
                    } else if (infotype.equals("2")) {
                        Intent intent2 = new Intent(mContext, SelfPlayGoodsDetailActivity.class);
                        intent2.putExtra("gid", infoid);
                        mContext.startActivity(intent2);
                    } else if (infotype.equals("3")) {
                        Intent intent3 = new Intent(mContext, AuctionGoodsDetailActivity.class);
                        intent3.putExtra("gid", infoid);
                        mContext.startActivity(intent3);
                    } else if ("5".equals(infotype)) {
                        Intent intent2 = new Intent(mContext, NewManOnlyReduceAuctionDetailActivity.class);
                        intent2.putExtra("gid", infoid);
                        mContext.startActivity(intent2);
                    } else if ("100".equals(infotype)) {
                        LogUtils.log("url", (String) item.get("url"));
                        Intent intent2 = new Intent(mContext, BrowserActivity.class);
                        intent2.putExtra("title", (String) item.get("title"));
                        intent2.putExtra("url", (String) item.get("url"));
                        mContext.startActivity(intent2);
                    } else if ("101".equals(infotype)) {
                        String url = (String) item.get("url");
                        String title = (String) item.get("title");
                        LogUtils.log("url", url);
                        Intent intent2 = new Intent(mContext, Act0YuanBuyActivity.class);
                        intent2.putExtra("title", title);
                        intent2.putExtra("url", url);
                        mContext.startActivity(intent2);
                    } else if ("200".equals(infotype)) {
                        String url = (String) item.get("url");
                        String title = (String) item.get("title");
                        LogUtils.log("url", url);
                        Intent intent2 = new Intent(mContext, NewManOnlyBrowserActivity.class);
                        intent2.putExtra("title", title);
                        intent2.putExtra("url", url);
                        mContext.startActivity(intent2);
                    } else if ("300".equals(infotype)) {
                        Intent intent2 = new Intent(mContext, MasterDetailActivity.class);
                        intent2.putExtra("masteruid", infoid);
                        mContext.startActivity(intent2);
                    }
                }
            });
        }
        return convertView;
    }

    class NoticeViewHolder {
        ImageView image;
        TextView content;
        TextView date;
        TextView toggle;
    }

    /**
     * Runs on the content view's message queue after layout. If the text is longer than
     * mMorenLines, it clamps the text with an end ellipsis and shows the toggle with the expand
     * label; otherwise it hides the toggle.
     */
    class NoticeCollapseTask implements Runnable {
        private TextView contentView;
        private TextView toggleView;

        public NoticeCollapseTask(TextView contentView, TextView toggleView) {
            this.contentView = contentView;
            this.toggleView = toggleView;
        }

        @Override
        public void run() {
            if (isStrecthShrink(contentView)) {
                contentView.setMaxLines(mMorenLines);
                contentView.setEllipsize(TextUtils.TruncateAt.END);
                toggleView.setVisibility(View.VISIBLE);
                toggleView.setText("v" + "展开");
            } else {
                toggleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares the laid-out line count with the collapsed limit. With mMorenLines = 2, three lines
     * return true and exactly two return false.
     */
    private boolean isStrecthShrink(final TextView mTextView) {
        return mTextView.getLineCount() > mMorenLines;
    }
}
