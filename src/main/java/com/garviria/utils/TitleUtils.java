/*
 * Builds rows of title and grade badge icons inside a LinearLayout and opens a detail dialog when
 * one is tapped. The three row builders first clear the row and create one set of layout params
 * scaled by World.dp. They then inflate one item per entry and load its images through
 * World.scrollimageloader using the UserStatusManager thumbnail prefixes. Entries are either maps
 * keyed title, grade, titleImage, gradeImage, ruleText and differText, read by showTitleDialog, or
 * PersonModle objects, read by showPersonTitleDialog. Those values must be non-null, since each is
 * turned into a string or compared directly.
 */
package com.garviria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;

import java.util.HashMap;
import java.util.List;

public class TitleUtils {
    /**
     * 个人中心页面调用头衔
     */
    public static void showTitleIcons(LinearLayout lv_icon,List<HashMap<String,Object>> titlelist,LinearLayout title,final Activity activity){
        // Clearing first lets a repeated call rebuild the row without duplicating icons.
        if(lv_icon.getChildCount() > 0){
            lv_icon.removeAllViews();
        }
        // 一屏显示4个icon
        int ll_title_width= (World.width - 20*World.dp/160)/4;
        LinearLayout.LayoutParams lp = new  LinearLayout.LayoutParams(

                ll_title_width, LinearLayout.LayoutParams.WRAP_CONTENT);

        int dp = (int) (5*World.dp/160);
        lp.setMargins(dp, 0, 0, 0);
        // A null or empty list hides the whole title section instead of leaving an empty row.
        if (null!= titlelist&&titlelist.size()>0) {
            title.setVisibility(View.VISIBLE);
                // Inflates one person_center_lv_icon per entry, with the name set to title
                // followed by grade, so title "Star" and grade "3" show "Star3".
                for(int i = 0 ; i < titlelist.size();i++){
                    final HashMap<String, Object> map = titlelist.get(i);
                    View layout = (View)activity.getLayoutInflater().inflate(R.layout.person_center_lv_icon,null);
                    ImageView iv_title = (ImageView)layout.findViewById(R.id.titleImage);
                    ImageView iv_grade = (ImageView)layout.findViewById(R.id.gradeImage);
                    TextView tv_name = (TextView)layout.findViewById(R.id.title_name);
                    tv_name.setText(map.get("title").toString() + map.get("grade").toString());
                    // An empty image name skips the load, leaving that ImageView as inflated.
                    if(!map.get("titleImage").toString().equals("")){
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 +map.get("titleImage").toString(), iv_title);
                    }
                    if(!map.get("gradeImage").toString().equals("")){
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+map.get("gradeImage").toString(), iv_grade);
                    }
                    // Every item shares this one LayoutParams instance, so changing it affects
                    // them all.
                    layout.setLayoutParams(lp);
                    // Each listener captures its own map, so the dialog shows the tapped entry.
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            com.baidu.mobstat.e.a(activity, "click_title", "点击头衔图标弹出的说明页");
                            showTitleDialog(map,activity);
                        }
                    });
                    lv_icon.addView(layout);


            }
        }else{
            title.setVisibility(View.GONE);
        }
    }
    /**
     * 个人中心显示头衔信息
     */
    public static void showTitleDialog(HashMap<String,Object> map,final Context mContext) {
        View layout = LayoutInflater.from(mContext).inflate(R.layout.title_dialog, null);
        final Dialog dialog = new Dialog(mContext,R.style.dialog);
        dialog.setContentView(layout);
        // Views are looked up after show, from the same layout passed to setContentView.
        dialog.show();
        ImageView iv_title = (ImageView)layout.findViewById(R.id.titleImage);
        ImageView iv_grade = (ImageView)layout.findViewById(R.id.gradeImage);
        TextView  cancle = (TextView)layout.findViewById(R.id.cancle);
        TextView  tv_name = (TextView)layout.findViewById(R.id.title_name);
        TextView  tv_ruletext = (TextView)layout.findViewById(R.id.title);
        TextView  tv_differtext = (TextView)layout.findViewById(R.id.grade);
        LinearLayout  ll_grade = (LinearLayout) layout.findViewById(R.id.ll_grade);
        LinearLayout  ll_cancle = (LinearLayout) layout.findViewById(R.id.ll_cancle);
        // Unlike the icon rows, both images load here even when their names are empty; the title
        // uses thumbUrl300 and the grade uses thumbUrl150.
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300+map.get("titleImage").toString(), iv_title);
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+map.get("gradeImage").toString(), iv_grade);

        tv_name.setText(map.get("title").toString()+ map.get("grade").toString());
        tv_ruletext.setText(map.get("ruleText").toString());
        // The grade-difference row appears only when differText is non-empty.
        if(map.get("differText").toString().equals("")){
            ll_grade.setVisibility(View.GONE);
        }else{
            ll_grade.setVisibility(View.VISIBLE);
            tv_differtext.setText(map.get("differText").toString());
        }
        ll_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
    }

    /**
     * 动态显示头衔图标，超出父控件宽度时不再添加
     */
    public   static void addTitleIcons(final LinearLayout lv_title_icon,
                                       List<?> titleList, final Context mContext,
                                       int ll_title_width) {
        if (lv_title_icon.getChildCount() > 0) {
            lv_title_icon.removeAllViews();
        }

        // Icons are 24 units square with a 5-unit left margin, so each takes 29 units, which is
        // itemw; with dp 480 that is 72 + 15 = 87.
        int iconWidth = World.dp * 24 / 160;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(

                iconWidth, iconWidth);

        int dp = World.dp * 5 / 160;
        lp.setMargins(dp, 0, 0, 0);

        if (null != titleList && titleList.size() > 0) {
            // A running total of the estimated item widths, not of measured sizes.
            int viewsWidth = 0;
            int itemw = World.dp * 29 / 160;

            for (int i = 0; i < titleList.size(); i++) {
                // Elements must be HashMaps; anything else fails this cast when the element is
                // read.
                final HashMap<String, Object> map = (HashMap<String, Object>) titleList.get(i);
                // The view is inflated before the width check, so the item that overflows is built
                // and then thrown away.
                View layout = LayoutInflater.from(mContext).inflate(
                        R.layout.lv_icon, null);
                ImageView iv_title = (ImageView) layout
                        .findViewById(R.id.titleImage);
                ImageView iv_grade = (ImageView) layout
                        .findViewById(R.id.gradeImage);
                if (!map.get("titleImage").toString().equals("")) {
                    World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+map.get(
                            "titleImage").toString(), iv_title);
                }
                if (!map.get("gradeImage").toString().equals("")) {
                    World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+map.get(
                            "gradeImage").toString(), iv_grade);
                }
                layout.setLayoutParams(lp);
                layout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        showTitleDialog(map, mContext);
                    }
                });
                viewsWidth += itemw;
                // A width of zero or less adds nothing at all. Otherwise icons are added until the
                // total would pass the width; for example, 87, 174 and 261 fit in 300, but 348
                // stops the loop.
                if (ll_title_width > 0) {
                    if (viewsWidth > ll_title_width) {
                        // 总的头衔的view的宽度大于总的父控件view的宽度时不再添加
                        LogUtils.log("viewsWidth", viewsWidth+"");
                        LogUtils.log("ll_title_width", ll_title_width+"");

                        break;
                    } else {
                        lv_title_icon.addView(layout);
                    }
                }
            }
        }
    }




    /**
     * 显示成员的头衔图标，人数多于三个时只显示前三个
     */
    public static void addCommunityIcons(CommunityModle circlePopUpBean,
                                          LinearLayout llInvitePortrait, List<PersonModle> invitePersonCount, final Context mContext) {

        if (llInvitePortrait.getChildCount() > 0) {
            llInvitePortrait.removeAllViews();
        }

        // Uses the same icon size and margin as addTitleIcons, but with no width limit.
        int iconWidth = World.dp * 24 / 160;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                iconWidth, iconWidth);
        int dp = World.dp * 5 / 160;
        lp.setMargins(dp, 0, 0, 0);

        if (null != invitePersonCount && invitePersonCount.size() > 0) {
            // With more than three members only the first three are shown; otherwise all are
            // shown, using the same item layout and dialog.
            if (invitePersonCount.size() > 3) {
                for (int i = 0; i < 3; i++) {
                    final PersonModle person = invitePersonCount.get(i);
                    View layout = LayoutInflater.from(mContext).inflate(
                            R.layout.lv_icon, null);
                    ImageView iv_title = (ImageView) layout
                            .findViewById(R.id.titleImage);
                    ImageView iv_grade = (ImageView) layout
                            .findViewById(R.id.gradeImage);
                    // getTitleImage and getGradeImage must not return null, since equals is called
                    // on their results.
                    if (!person.getTitleImage().equals("")) {
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+ person
                                .getTitleImage(), iv_title);
                    }
                    if (!person.getGradeImage().equals("")) {
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + person
                                .getGradeImage(), iv_grade);
                    }
                    layout.setLayoutParams(lp);
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            showPersonTitleDialog(person, mContext);
                        }
                    });
                    llInvitePortrait.addView(layout);
                }

            } else {
                for (int i = 0; i < invitePersonCount.size(); i++) {
                    final PersonModle person = invitePersonCount.get(i);
                    View layout = LayoutInflater.from(mContext).inflate(
                            R.layout.lv_icon, null);
                    ImageView iv_title = (ImageView) layout
                            .findViewById(R.id.titleImage);
                    ImageView iv_grade = (ImageView) layout
                            .findViewById(R.id.gradeImage);
                    if (!person.getTitleImage().equals("")) {
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+ person
                                .getTitleImage(), iv_title);
                    }
                    if (!person.getGradeImage().equals("")) {
                        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + person
                                .getGradeImage(), iv_grade);
                    }
                    layout.setLayoutParams(lp);
                    layout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            com.baidu.mobstat.e.a(mContext, "click_title", "点击头衔图标弹出的说明页");
                            showPersonTitleDialog(person, mContext);
                        }
                    });
                    llInvitePortrait.addView(layout);
                }
            }

        }

    }
    /**
     * 个人信息类PersonModle显示头衔信息
     */
    public static void showPersonTitleDialog(PersonModle person,final Context mContext) {
        // Uses the same layout and steps as showTitleDialog but reads every field from PersonModle
        // getters instead of map keys; getDifferText likewise decides whether the grade row shows.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.title_dialog, null);
        final Dialog dialog = new Dialog(mContext,R.style.dialog);
        dialog.setContentView(layout);
        dialog.show();
        ImageView iv_title = (ImageView)layout.findViewById(R.id.titleImage);
        ImageView iv_grade = (ImageView)layout.findViewById(R.id.gradeImage);
        TextView  cancle = (TextView)layout.findViewById(R.id.cancle);
        TextView  tv_name = (TextView)layout.findViewById(R.id.title_name);
        TextView  tv_ruletext = (TextView)layout.findViewById(R.id.title);
        TextView  tv_differtext = (TextView)layout.findViewById(R.id.grade);
        LinearLayout  ll_grade = (LinearLayout) layout.findViewById(R.id.ll_grade);
        LinearLayout  ll_cancle = (LinearLayout) layout.findViewById(R.id.ll_cancle);
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300+person.getTitleImage(), iv_title);
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150+person.getGradeImage(), iv_grade);
        tv_name.setText(person.getTitle()+ person.getGrade());
        tv_ruletext.setText(person.getRuleText());
        if(person.getDifferText().equals("")){
            ll_grade.setVisibility(View.GONE);
        }else{
            ll_grade.setVisibility(View.VISIBLE);
            tv_differtext.setText(person.getDifferText());
        }
        ll_cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.cancel();
                dialog.dismiss();
            }
        });
    }
}
