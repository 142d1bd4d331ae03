/*
 * Renders article rows with a cover image, message text, view count, a short date and a strip of
 * tappable tag labels. mGetView fills a recycled or newly inflated row from a string map. Tapping
 * a tag posts a "TagEveryDayStudy" action through ThreadActions with the tag id and name. Tapping
 * a row opens EveryDayDetal with the article id, and the message as title. MyBaseAdapter receives
 * the same context and list.
 */
package com.garviria.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.activity.EveryDayDetal;
import com.garviria.utils.MyBaseAdapter;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.ThreadActions;

import java.util.HashMap;
import java.util.List;

public class TagEveryDayStudyAdapter extends MyBaseAdapter {

    private Context mContext;
    private List mList;
    /**
     * One params object shared by every tag label this adapter adds; each label gets a right
     * margin of 20 pixels.
     */
    private LinearLayout.LayoutParams mParams;

    public TagEveryDayStudyAdapter(Context mContext, List mList) {
        super(mContext,mList);
        this.mContext = mContext;
        this.mList = mList;

        mParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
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
    public View mGetView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(null == convertView){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.all_everyday_study_item, null);

            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_two);
            holder.studyImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_study2);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail2);
            holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.ll_tag2);
            holder.viewsText = (TextView) convertView.findViewById(R.id.tv_views2);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date2);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        if(convertView == null && convertView.getTag() == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.all_everyday_study_item, null);

            holder.container = (LinearLayout) convertView.findViewById(R.id.ll_two);
            holder.studyImage = (SimpleDraweeView) convertView.findViewById(R.id.iv_study2);
            holder.detailText = (TextView) convertView.findViewById(R.id.tv_detail2);
            holder.tagLayout = (LinearLayout) convertView.findViewById(R.id.ll_tag2);
            holder.viewsText = (TextView) convertView.findViewById(R.id.tv_views2);
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date2);
            convertView.setTag(holder);
        }

        if(null != mList && mList.size() > 0){
            final HashMap<String,String> map = (HashMap<String,String>) mList.get(position);
            // The "alltaginfo" key holds a list of tag maps inside the same map, so the map is
            // read untyped to reach it; each tag map needs "tagname" and "tagid".
            List<HashMap<String,String>> list = (List<HashMap<String,String>>) ((HashMap) map).get("alltaginfo");

            // The cover address is the 640 thumbnail prefix followed by the "attachment" value.
            Uri uri = Uri.parse(UserStatusManager.thumbUrl640x0+map.get("attachment"));
            String date = map.get("dateline");

            holder.studyImage.setImageURI(uri);
            holder.detailText.setText(map.get("message"));
            holder.viewsText.setText(map.get("views"));
            // Keeps the five characters at indices 5 through 9 of "dateline"; a value shorter than
            // 10 characters throws.
            holder.dateText.setText(date.substring(5,10));

            // A recycled row still holds the previous article's tag labels, so they are removed
            // before this article's tags are added.
            if(holder.tagLayout.getChildCount() > 0){
                holder.tagLayout.removeAllViews();
            }

            for(int i=0; i<list.size();i++){
                final HashMap<String,String> tag = list.get(i);
                View tagView = LayoutInflater.from(mContext).inflate(R.layout.listview_tags,null);

                final LinearLayout tagBg = (LinearLayout) tagView.findViewById(R.id.ll_tag_bg);
                TextView tag_name = (TextView) tagView.findViewById(R.id.tag_name);

                tagBg.setBackgroundResource(R.drawable.rectange_cicle_themeline);
                tag_name.setTextColor(mContext.getResources().getColor(R.color.themecolor));

                tag_name.setText(tag.get("tagname"));

                mParams.setMargins(0, 0, 20, 0);
                tagView.setLayoutParams(mParams);

                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        e.a(mContext,"everyday_study_tag","知识干货点击话题");
                        // The context is cast to Activity here, so the adapter must be built with
                        // an Activity for tag taps to work.
                        ThreadActions.getInstance().broadcastActionWithData((Activity) mContext, "TagEveryDayStudy", tag.get("tagid"), (Object) tag.get("tagname"));
                    }
                });

                holder.tagLayout.addView(tagView);
            }

            // Set again on each bind so the listener captures this row's map for the article id
            // and title.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    e.a(mContext,"everyday_study_article","知识干货点击进文章");
                    Intent intent = new Intent(mContext, EveryDayDetal.class);
                    intent.putExtra("id", map.get("articleid"));
                    intent.putExtra("title", map.get("message"));
                    mContext.startActivity(intent);
                }
            });
        }
        return convertView;
    }


    class ViewHolder{
        LinearLayout container;
        LinearLayout tagLayout;
        SimpleDraweeView studyImage;
        TextView detailText;
        TextView viewsText;
        TextView dateText;
    }
}
