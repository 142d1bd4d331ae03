/*
 * Fetches a red-packet description from the server, shows it in a dialog, lets the user grab it,
 * and then opens a record page in LiuLanQiActivity. A caller first invokes loadThreadRedBag or
 * loadRedBag, which store the context, trigger view, handler, token and a new Dialog in fields,
 * issue a GET, and pass the parsed map to showRedBag. showRedBag picks which controls are visible
 * from "bagstat" and wires the buttons; the grab button calls grabRedBag, which POSTs to one of
 * two endpoints chosen by the source string. On success the share ids go into UserStatusManager
 * and the record page opens; on failure the map is rewritten to the finished state and the dialog
 * is redrawn. All state sits in instance fields, so with the getInstance object a later load
 * overwrites what callbacks of an earlier one read.
 */
package com.garviria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.LiuLanQiActivity;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.RequestParams;
import com.garviria.task.AsyncHttpTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 抢红包公共方法
 * **/
public class RedBagManager {
    private static RedBagManager instance = null;

    /**
     * Replaced by every load or grab; only the latest request is referenced.
     */
    private AsyncHttpTask apiRequest;
    private Context context;
    /**
     * Trigger view supplied by the caller; hidden once the bag is finished or opened, shown again
     * when the dialog is closed in any other state.
     */
    private View bagView;
    private Handler handler;
    /**
     * Recreated by each load call; showRedBag and the grab callback both reuse it.
     */
    private Dialog dialog;
    /**
     * Map from the latest showRedBag; the failed-grab path edits it in place and redisplays it.
     */
    private HashMap bagData;
    /**
     * Built once when the instance is constructed, so a later change to UserStatusManager.apiUrl
     * is not picked up by this instance.
     */
    private String openBagUrl = UserStatusManager.apiUrl + "&mod=Common&act=openLuckybag", grabBagUrl = UserStatusManager.apiUrl + "&mod=Common&act=grapPacket";
    /**
     * bagStatus "1" means not started, "3" means it can be opened, "2" means finished with a
     * record link; source is "thread_redBag" or "red_bag" and selects the endpoint and shareType.
     */
    private String threadId = "", authToken = "", luckyBagId = "", bagStatus = "0", title = "", recordUrl = "", source = "";
    /**
     * Milliseconds, used to ignore grab taps closer than 3 seconds apart; shared across every
     * dialog shown by this instance.
     */
    private long lastGrabTime = 0; // 上次抢红包的时间.

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static RedBagManager getInstance() {
        if (instance == null) {
            instance = new RedBagManager();
        }
        return instance;
    }

    /*
     * 根据返回的数据显示红包对话框
     */
    private void showRedBag(HashMap bagData, String source_) {

        // Kept so a failed grab can patch the map and redraw from it.
        this.bagData = bagData;
        source = source_;

        // A new view is inflated on every call, so a redraw replaces the dialog content rather
        // than updating it.
        View redBagView = LayoutInflater.from(context).inflate(R.layout.view_red_bag, null);
        RelativeLayout rl_parent = (RelativeLayout) redBagView.findViewById(R.id.rl_parent);
        LinearLayout.LayoutParams rltParams = (LinearLayout.LayoutParams) rl_parent.getLayoutParams();
        // Width is the screen width minus 10*dp/160 pixels, e.g. World.width 1080 with World.dp
        // 480 gives 1080 - 30 = 1050.
        rltParams.width = World.width - 10 * World.dp / 160;
        // Height keeps an 840:1119 ratio against the full screen width, e.g. 1080 * 1119 / 840 =
        // 1438 after integer division.
        rltParams.height = World.width * 1119 / 840;
        rl_parent.setLayoutParams(rltParams);

        CircleImageView circleImageView = (CircleImageView) redBagView.findViewById(R.id.iv_img);
        TextView tvName = (TextView) redBagView.findViewById(R.id.tv_name);
        TextView tvHappy = (TextView) redBagView.findViewById(R.id.tv_happy);
        TextView tvTime = (TextView) redBagView.findViewById(R.id.tv_time);
        LinearLayout llNoStart = (LinearLayout) redBagView.findViewById(R.id.ll_no_start);
        RelativeLayout rlLuck = (RelativeLayout) redBagView.findViewById(R.id.rl_luck);
        TextView chaiRedBag = (TextView) redBagView.findViewById(R.id.chai_red_bag);
        TextView close = (TextView) redBagView.findViewById(R.id.tv_close);

        // With null data nothing is filled and the layout's default visibilities stay; with data,
        // each value read below has toString called on it.
        if (bagData != null) {
            World.scrollimageloader.displayImage(UserStatusManager.thumbUrl150 + bagData.get("avatar").toString(), circleImageView);
            tvName.setText(bagData.get("uname").toString());
            tvHappy.setText(bagData.get("name").toString());
            final String nowTime = bagData.get("now_time").toString();
            final String startTime = bagData.get("start_time").toString();
            // Any value other than "1", "2" or "3" leaves the controls as the layout defines them.
            bagStatus = bagData.get("bagstat").toString();
            if (bagStatus.equals("1")) {
                //红包没开始
                llNoStart.setVisibility(View.VISIBLE);
                chaiRedBag.setVisibility(View.GONE);
                rlLuck.setVisibility(View.INVISIBLE);
                long newNowTime = 0;
                long newStartTime = 0;
                long time = 0;
                try {
                    // Server times are in seconds; both become milliseconds and "now" gets one
                    // extra second, e.g. now 100 and start 160 give 160000 - 101000 = 59000 ms of
                    // countdown.
                    newNowTime = Long.valueOf(nowTime) * 1000 + 1000;//补上1秒
                    newStartTime = Long.valueOf(startTime) * 1000;
                } catch (Exception e) {
                }
                // If parsing failed the values stay 0 or go negative, so no timer starts and the
                // not-started panel stays with the grab button hidden.
                time = (newStartTime - newNowTime);
                if (time > 0) {
                    // When the countdown ends only the views change; bagStatus stays "1" and
                    // nothing is re-fetched.
                    FormattedCountDownTimer timer = new FormattedCountDownTimer(time, 1000) {
                        @Override
                        public void onCountdownFinish() {
                            llNoStart.setVisibility(View.GONE);
                            chaiRedBag.setVisibility(View.VISIBLE);
                        }
                    };
                    timer.setFormat("simple");
                    timer.setTextView(tvTime);
                    timer.start();
                }
            } else if (bagStatus.equals("3")) {
                //可以拆红包
                rlLuck.setVisibility(View.INVISIBLE);
                llNoStart.setVisibility(View.GONE);
                chaiRedBag.setVisibility(View.VISIBLE);
            } else if (bagStatus.equals("2")) {
                //显示看手气入口
                rlLuck.setVisibility(View.VISIBLE);
                llNoStart.setVisibility(View.GONE);
                chaiRedBag.setVisibility(View.GONE);
            }
        }

        dialog.setContentView(redBagView);
        // Shows only while the Activity is not finishing, since showing a dialog over a finishing
        // Activity can fail; context must be an Activity for these casts.
        if (dialog != null && !((Activity) context).isFinishing()) {
            dialog.show();
        }
        // Broadcasts with threadId each time a thread bag is shown, including the redraw after a
        // failed grab.
        if (source.equals("thread_redBag")) {

            ThreadActions.getInstance().broadcastAction((Activity) context, "ThreadDatailReward", threadId);
        }


        chaiRedBag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps within 3000 ms of the last request are dropped, e.g. taps at t and t+2s
                // send one request and a tap at t+3.5s sends another.
                if (System.currentTimeMillis() - lastGrabTime > 3000) {
                    grabRedBag(bagData, source_);
                    lastGrabTime = System.currentTimeMillis();
                }

            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                // Closing a finished bag hides the trigger; otherwise the trigger stays visible so
                // the user can reopen the dialog.
                if (bagStatus.equals("2")) {
                    bagView.setVisibility(View.GONE);
                } else {
                    bagView.setVisibility(View.VISIBLE);
                }

            }
        });

        // Uses title and recordUrl from whichever load or grab response arrived last.
        rlLuck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                bagView.setVisibility(View.GONE);
                Intent intent = new Intent(context, LiuLanQiActivity.class);
                intent.putExtra("title", title);
                intent.putExtra("url", recordUrl);
                if (source.equals("thread_redBag")) {
                    intent.putExtra("shareType", 1);
                } else if (source.equals("red_bag")) {
                    intent.putExtra("shareType", 2);
                }
                // Cleared here, whereas a successful grab sets it before opening the same page.
                UserStatusManager.redBagShareId = null;//清空
                context.startActivity(intent);
            }
        });
    }

    /*
     * 抢红包.
     */
    private void grabRedBag(final HashMap<String, Object> bagData, final String source) {
        // Runs when the POST returns; "status" 1 means the bag was grabbed, anything else means it
        // was not.
        apiRequest = new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject jsonObject) {

                try {
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 1) {

                        //抢到了红包，跳转到记录页面
                        title = (String) ResponseParser.getInstance().extractValue(jsonObject, "String", "title");
                        recordUrl = (String) ResponseParser.getInstance().extractValue(jsonObject, "String", "recordurl");

                        // Thread bags record both the thread id and the lucky-bag id; sitewide
                        // bags record only the rid from the map.
                        if (source.equals("thread_redBag")) {
                            //帖子的红包.
                            UserStatusManager.redBagShareId = threadId;
                            UserStatusManager.grabbedLuckyBagId = luckyBagId;
                        } else if (source.equals("red_bag")) {
                            //普通红包.
                            UserStatusManager.redBagShareId = (String) bagData.get("rid");
                        }

                        // Marked finished so a later close hides the trigger view.
                        bagStatus = "2";
                        //先关闭对话框
                        if (dialog != null) {
                            dialog.cancel();
                            dialog.dismiss();
                        }
                        bagView.setVisibility(View.GONE);
                        Intent intent = new Intent(context, LiuLanQiActivity.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", recordUrl);

                        // Reads the field set by showRedBag, which holds the same value the button
                        // passed as the source parameter.
                        if (RedBagManager.this.source.equals("thread_redBag")) {
                            intent.putExtra("shareType", 1);
                        } else if (RedBagManager.this.source.equals("red_bag")) {
                            intent.putExtra("shareType", 2);
                        }

                        context.startActivity(intent);
                    } else {
                        //没抢到红包，刷新视图
                        title = (String) ResponseParser.getInstance().extractValue(jsonObject, "String", "title");
                        recordUrl = (String) ResponseParser.getInstance().extractValue(jsonObject, "String", "recordurl");
                        UserStatusManager.redBagShareId = null;
                        bagStatus = "2";
                        // Turns the dialog into its finished state, with the server message shown
                        // in place of the bag name, then rebuilds it in the same dialog.
                        RedBagManager.this.bagData.put("bagstat", "2");
                        RedBagManager.this.bagData.put("name", msg);
                        showRedBag(RedBagManager.this.bagData, source);
                    }

                } catch (Exception e) {


                }
            }
        };

        // No loading indicator is shown for the grab request.
        apiRequest.setShowLoading(false);
        RequestParams params = new RequestParams();
        params.put("auth", authToken);
        // Thread bags post tid and lid to openBagUrl, sitewide bags post rid to grabBagUrl; any
        // other source sends nothing.
        if (source.equals("thread_redBag")) {
            params.put("tid", threadId);
            params.put("lid", luckyBagId);
            apiRequest.execute(context, handler, "post", openBagUrl, params);
        } else if (source.equals("red_bag")) {
            // rid is only put in the map by loadRedBag.
            params.put("rid", bagData.get("rid").toString());
            apiRequest.execute(context, handler, "post", grabBagUrl, params);
        }
    }

    /*
     * 加载帖子的红包数据.
     */
    public void loadThreadRedBag(Context context_, TextView bagView_, Handler handler_, String url, String auth_token, final String tread_id, final String lucky_id) {

        // Fields are set before the request so the response callback and later button handlers
        // read them; they overwrite any earlier load.
        bagView = bagView_;
        handler = handler_;
        context = context_;
        threadId = tread_id;
        luckyBagId = lucky_id;
        authToken = auth_token;
        // A fresh dialog each call; an earlier dialog is no longer referenced here.
        dialog = new Dialog(context_, R.style.dialog);
        apiRequest = new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject jsonObject) {
                // Keys match those showRedBag reads.
                HashMap map = new HashMap();


                try {
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 1) {
                        //获取红包信息成功，弹出红包窗口
                        JSONObject data = (JSONObject) ResponseParser.getInstance().extractValue(jsonObject,
                                "JSONObject",
                                "content");

                        String bagstat = (String) ResponseParser.getInstance().extractValue(data, "String", "bagstat");
                        String avatar = (String) ResponseParser.getInstance().extractValue(data, "String", "avatar");
                        String name = (String) ResponseParser.getInstance().extractValue(data, "String", "name");
                        String uname = (String) ResponseParser.getInstance().extractValue(data, "String", "uname");
                        String nowTime = (String) ResponseParser.getInstance().extractValue(data, "String", "now_time");
                        String startTime = (String) ResponseParser.getInstance().extractValue(data, "String", "start_time");
                        // Stored in fields for the record-page button.
                        title = (String) ResponseParser.getInstance().extractValue(data, "String", "title");
                        recordUrl = (String) ResponseParser.getInstance().extractValue(data, "String", "recordurl");

                        map.put("bagstat", bagstat);
                        map.put("avatar", avatar);
                        map.put("name", name);
                        map.put("uname", uname);
                        map.put("now_time", nowTime);
                        map.put("start_time", startTime);

                        // Thread bags carry no rid; grabRedBag uses threadId and luckyBagId
                        // instead.
                        showRedBag(map, "thread_redBag");

                    } else {
                        //获取红包信息出错、
                        Toast.makeText(context_, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        };

        apiRequest.setShowLoading(false);

        // GET with no params, so any query has to be in url.
        apiRequest.execute(context_, handler_, "get", url, null);
    }

    /**
     * 加载全站的红包数据.
     * ***/
    public void loadRedBag(Context context_, View bagView_, Handler handler_, String url, String auth_token) {

        bagView = bagView_;
        handler = handler_;
        context = context_;
        authToken = auth_token;
        dialog = new Dialog(context_, R.style.dialog);
        apiRequest = new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject jsonObject) {
                // Same keys as the thread variant plus rid, which the grab request needs.
                HashMap map = new HashMap();


                try {
                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    if (status == 1) {
                        //获取红包信息成功，弹出红包窗口
                        JSONObject data = (JSONObject) ResponseParser.getInstance().extractValue(jsonObject,
                                "JSONObject",
                                "content");

                        String bagstat = (String) ResponseParser.getInstance().extractValue(data, "String", "bagstat");
                        String avatar = (String) ResponseParser.getInstance().extractValue(data, "String", "avatar");
                        String name = (String) ResponseParser.getInstance().extractValue(data, "String", "name");
                        String uname = (String) ResponseParser.getInstance().extractValue(data, "String", "uname");
                        String nowTime = (String) ResponseParser.getInstance().extractValue(data, "String", "now_time");
                        String startTime = (String) ResponseParser.getInstance().extractValue(data, "String", "start_time");
                        // Read as a string and later sent back as the rid parameter.
                        String rid = (String) ResponseParser.getInstance().extractValue(data, "String", "rid");
                        title = (String) ResponseParser.getInstance().extractValue(data, "String", "title");
                        recordUrl = (String) ResponseParser.getInstance().extractValue(data, "String", "recordurl");

                        map.put("bagstat", bagstat);
                        map.put("avatar", avatar);
                        map.put("name", name);
                        map.put("uname", uname);
                        map.put("now_time", nowTime);
                        map.put("start_time", startTime);
                        map.put("rid", rid);

                        // Marks the map as a sitewide bag so grabRedBag posts to grabBagUrl.
                        showRedBag(map, "red_bag");

                    } else {
                        //获取红包信息出错、
                        Toast.makeText(context_, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }
            }
        };

        apiRequest.setShowLoading(false);

        // GET with no params, so any query has to be in url.
        apiRequest.execute(context_, handler_, "get", url, null);
    }
}
