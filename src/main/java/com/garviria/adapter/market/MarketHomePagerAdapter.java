/*
 * Feeds a ViewPager of advertisement images that scrolls without end, mapping every pager position
 * onto the ad list by remainder. instantiateItem builds a fresh ImageView per page, loads the ad's
 * image into it and adds it to the container; the view itself serves as the page key. Clicking a
 * page first checks login: logged-out users go to the login screen, and logged-in users are routed
 * by the ad's "infotype" (and for posts its "type") to the matching thread, goods, auction,
 * browser or master screen, with "infoid" or "url" and "title" passed as extras.
 */
package com.garviria.adapter.market;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.garviria.activity.BrowserActivity;
import com.garviria.activity.IdentifyThreadContentActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.MasterDetailActivity;
import com.garviria.activity.NomalThreadContentActivity;
import com.garviria.activity.market.Act0YuanBuyActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.activity.market.NewManOnlyBrowserActivity;
import com.garviria.activity.market.NewManOnlyReduceAuctionDetailActivity;
import com.garviria.activity.market.SelfPlayGoodsDetailActivity;
import com.garviria.utils.LogUtils;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketHomePagerAdapter extends PagerAdapter {
    /**
     * Reassigned in the constructor to the caller's list reference, so its size drives the
     * position mapping and the click routing reads its maps.
     */
    private List<HashMap<String,Object>> adInfoList = new ArrayList<HashMap<String,Object>>();
    /**
     * Image URLs copied from each ad's "image" key once in the constructor; it does not follow
     * later changes to the ad list.
     */
    private List<String> adImageList = new ArrayList<String>();
    private Context context;

    public MarketHomePagerAdapter(Context context, List<HashMap<String,Object>> imageUrlList) {
        this.adInfoList = imageUrlList;
        this.context = context;

        for (int i = 0; i < imageUrlList.size(); i++) {
            adImageList.add((String) imageUrlList.get(i).get("image"));
        }
    }

    @Override
    public int getItemPosition(Object object) {
        // Reports every page as changed, so a data-set change makes the pager destroy and rebuild
        // all pages rather than keep stale ones.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        // A practically unbounded page count lets the user keep swiping in either direction while
        // instantiateItem wraps positions onto the real ads.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        // instantiateItem returns the ImageView itself as the page key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page's view, so removing it directly undoes the addView in
        // instantiateItem.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        // With 3 ads, pager position 7 maps to ad index 1 and position 9 to index 0.
        int adPosition = position % adInfoList.size();

        // Java's remainder keeps the sign of the dividend, so a negative result is shifted back
        // into 0..size-1; for example -1 with 3 ads becomes 2.
        if (adPosition < 0) {
            adPosition = adPosition + adInfoList.size();
        }

        // A final copy is needed so the click listener below can capture the index.
        final int adIndex = adPosition;

        ImageView imageView = new ImageView(context);

        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The "image" value is passed to the loader as-is, with no thumbnail prefix added.
        World.scrollimageloader.loadImage(adImageList.get(adIndex), imageView);

        ViewParent vp = imageView.getParent();

        if (vp != null) {
            ViewGroup parent = (ViewGroup) vp;
            parent.removeView(imageView);
        }

        container.addView(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Every click is gated on login; without it the user is sent to the login screen
                // instead, whatever the ad's target.
                if (World.Is_login()) {
                    if (null != adInfoList && adInfoList.size() > 0) {

                        String infoType = (String) adInfoList.get(
                                adIndex).get("infotype");
                        String infoId = (String) adInfoList.get(adIndex)
                                .get("infoid");
                        String thread_type = (String) adInfoList.get(adIndex)
                                .get("type");

                        // Type "0" and any code not listed below make the click do nothing.
                        if (!"0".equals(infoType)) {
                            if ("1".equals(infoType)) {
                                // 帖子
                                if ("1".equals(thread_type)) {
                                    // 普通帖
                                    Intent intent = new Intent(context,
                                            NomalThreadContentActivity.class);

                                    // Ordinary posts ("1") and type "4" both open the same thread
                                    // screen; the "thread_type" extra is what tells them apart
                                    // there.
                                    intent.putExtra("tid", infoId);
                                    intent.putExtra("thread_type", thread_type);
                                    context.startActivity(intent);
                                } else if ("2".equals(thread_type)) {
                                    // 鉴定帖
                                    Intent intent = new Intent(context,
                                            IdentifyThreadContentActivity.class);

                                    // Appraisal posts go to their own screen with only the thread
                                    // id.
                                    intent.putExtra("tid", infoId);
                                    context.startActivity(intent);
                                } else if ("4".equals(thread_type)) {
                                    Intent intent = new Intent(context,
                                            NomalThreadContentActivity.class);

                                    intent.putExtra("tid", infoId);
                                    intent.putExtra("thread_type", thread_type);
                                    context.startActivity(intent);
                                }
                            } else if ("2".equals(infoType)) {
                                // 自营商品

                                Intent intent = new Intent(context,
                                        SelfPlayGoodsDetailActivity.class);

                                // For goods and auction targets, "infoid" is passed under the key
                                // "gid".
                                intent.putExtra("gid", infoId);
                                context.startActivity(intent);
                            } else if ("3".equals(infoType)) {
                                // 拍卖商品

                                Intent intent = new Intent(context,
                                        AuctionGoodsDetailActivity.class);

                                intent.putExtra("gid", infoId);
                                context.startActivity(intent);
                            } else if ("5".equals(infoType)) {
                                // 拍卖商品

                                Intent intent = new Intent(context,
                                        NewManOnlyReduceAuctionDetailActivity.class);

                                intent.putExtra("gid", infoId);
                                context.startActivity(intent);
                            } else if ("100".equals(infoType)) {
                                // 网页(含有浏览器)

                                String url = (String) adInfoList
                                        .get(adIndex).get("url");
                                String title = (String) adInfoList.get(
                                        adIndex).get("title");
                                // Web targets ("100", "101", "200") take "url" and "title" from
                                // the ad instead of "infoid" and differ only in the activity they
                                // open.
                                LogUtils.log("url", url);
                                Intent intent = new Intent(context,
                                        BrowserActivity.class);

                                intent.putExtra("title", title);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            } else if ("101".equals(infoType)) {
                                // 0元购(含有浏览器)

                                String url = (String) adInfoList
                                        .get(adIndex).get("url");
                                String title = (String) adInfoList.get(
                                        adIndex).get("title");
                                LogUtils.log("url", url);
                                Intent intent = new Intent(context,
                                        Act0YuanBuyActivity.class);

                                intent.putExtra("title", title);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            } else if ("200".equals(infoType)) {
                                // 新人专享(含有浏览器)

                                String url = (String) adInfoList
                                        .get(adIndex).get("url");
                                String title = (String) adInfoList.get(
                                        adIndex).get("title");
                                LogUtils.log("url", url);
                                Intent intent = new Intent(context,
                                        NewManOnlyBrowserActivity.class);

                                intent.putExtra("title", title);
                                intent.putExtra("url", url);
                                context.startActivity(intent);
                            } else if ("300".equals(infoType)) {
                                // 大师

                                Intent intent = new Intent(context,
                                        MasterDetailActivity.class);

                                // Master targets pass "infoid" under the key "masteruid".
                                intent.putExtra("masteruid", infoId);
                                context.startActivity(intent);
                            }

                        }
                    }
                } else {
                    Intent intent = new Intent(context,
                            LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        return imageView;
    }
}
