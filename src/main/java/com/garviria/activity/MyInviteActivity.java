/*
 * Shows the signed-in user's invitation page: their avatar, name and invite code, a list of
 * invited users, and three reward sections that can be claimed. Each onResume fetches the
 * invitation data through one reused SimpleTask, and the handler stores the parsed map in the
 * result field and fills the views through bindhead. Tapping an enabled reward section posts a
 * claim through getThing. On success, getThing writes the server message into result and opens
 * showGetDialog, which reads that message back. Closing the dialog fetches the page data again.
 */
package com.garviria.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.market.ReceiveLocationEditActivity;
import com.garviria.adapter.InviteAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.task.SimpleTask;
import com.garviria.utils.CircleImageView;
import com.garviria.utils.ClipboardDialog;
import com.garviria.utils.Listview;
import com.garviria.utils.ShareWindows;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的邀请页面
 */
public class MyInviteActivity extends BaseActivity implements View.OnClickListener {
    private TextView input_code, back, name, myCode, tv_all_invite, input_code1, back1;
    private CircleImageView head_img;
    private List<HashMap<String, Object>> list;
    private View popshare;
    private RelativeLayout jg_rl_parent, invite_friend1, rl_mycode;
    private Listview listview;
    private InviteAdapter adapter;
    private SimpleTask mSimpleTask;
    /**
     * The auth token is appended later, in initData, so this holds only the shared prefix;
     * getThingUrl below is completed the same way at request time.
     */
    private String MyUrl = UserStatusManager.apiUrl + "&mod=UCenter&act=myInvitation&auth=";
    private String getThingUrl = UserStatusManager.apiUrl + "&mod=UCenter&act=getInviteReward&auth=";
    /**
     * Replaced by each successful page response in the handler, so it may become null if the
     * parsed object is null; getThing also adds a "msg" entry to it that showGetDialog reads.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    /**
     * shareString and invCodeString stay null until bindhead runs, and the share and copy actions
     * check for that before using them.
     */
    private String shareString, invCodeString, tid;
    private TextView scan_more, my_prize;
    private LinearLayout ll_yuanbao;
    private LinearLayout ll_money;
    private LinearLayout ll_good;
    private TextView tv_yuanbao_count;
    private TextView tv_money_count;
    private TextView tv_good_name;
    private TextView tv_money_detail;
    private TextView tv_yuanbao_detail;
    private TextView tv_money_get;
    private TextView tv_yuanbao_get;
    private TextView tv_good_detail;
    private TextView tv_goods_get;
    private ImageView img_good;
    /**
     * requestNetWork passes this to SimpleTask, so it must be filled in by initData before the
     * first request is made in onResume.
     */
    private String urlString = "";

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.my_invite);
        input_code = (TextView) findViewById(R.id.tv_title_mycode);
        tv_all_invite = (TextView) findViewById(R.id.tv_all_invite);
        back = (TextView) findViewById(R.id.tv_myback);
        name = (TextView) findViewById(R.id.tv_name);
        myCode = (TextView) findViewById(R.id.tv_mycode);
        popshare = getLayoutInflater().inflate(R.layout.popupwindow_share, null);
        head_img = (CircleImageView) findViewById(R.id.head_img);
        jg_rl_parent = (RelativeLayout) findViewById(R.id.jg_rl_parent1);
        listview = (Listview) findViewById(R.id.lv_invite);
        input_code1 = (TextView) findViewById(R.id.tv_title_mycode1);
        back1 = (TextView) findViewById(R.id.tv_myback1);
        invite_friend1 = (RelativeLayout) findViewById(R.id.invite_friend1);
        rl_mycode = (RelativeLayout) findViewById(R.id.rl_mycode);
        scan_more = (TextView) findViewById(R.id.scan_more);
        my_prize = (TextView) findViewById(R.id.my_prize);
        ll_yuanbao = (LinearLayout) findViewById(R.id.ll_yuanbao);
        tv_yuanbao_count = (TextView) findViewById(R.id.tv_yuanbao_count);
        tv_yuanbao_detail = (TextView) findViewById(R.id.tv_yuanbao_detail);
        tv_yuanbao_get = (TextView) findViewById(R.id.tv_yuanbao_get);
        ll_money = (LinearLayout) findViewById(R.id.ll_money);
        tv_money_count = (TextView) findViewById(R.id.tv_money_count);
        tv_money_detail = (TextView) findViewById(R.id.tv_money_detail);
        tv_money_get = (TextView) findViewById(R.id.tv_money_get);
        ll_good = (LinearLayout) findViewById(R.id.ll_good);
        img_good = (ImageView) findViewById(R.id.img_good);
        tv_good_name = (TextView) findViewById(R.id.tv_good_name);
        tv_good_detail = (TextView) findViewById(R.id.tv_good_detail);
        tv_goods_get = (TextView) findViewById(R.id.tv_goods_get);
        // back1 takes focus as soon as the views are found, so the initial focus lands on it
        // rather than on some other focusable view in the layout.
        back1.setFocusable(true);
        back1.setFocusableInTouchMode(true);
        back1.requestFocus();
    }

    @Override
    protected void initData() {
        String[] actions = {
                "ThreadDatailReward",
                "ThreadDatailReplyReward",
                "ThreadDatailDelete",
                "PostSelfDelete",
                "PostDelete",
        };
        // These action names are handed to the base class's registerReceiver.
        registerReceiver(actions);
        tid = getIntent().getStringExtra("tid");
        // mAuth comes from the base class; the page request URL is fixed here once and reused for
        // every later refresh.
        urlString = MyUrl + mAuth;

    }

    @Override
    protected void initListener() {
        ll_yuanbao.setOnClickListener(this);
        ll_money.setOnClickListener(this);
        ll_good.setOnClickListener(this);
        input_code.setOnClickListener(this);
        back.setOnClickListener(this);
        back1.setOnClickListener(this);
        input_code1.setOnClickListener(this);
        invite_friend1.setOnClickListener(this);
        scan_more.setOnClickListener(this);
        my_prize.setOnClickListener(this);
        // A long press does nothing until a response has set invCodeString. Returning true
        // consumes the event, so no normal click follows the long press.
        rl_mycode.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (invCodeString != null) {
                    ClipboardDialog.showCopyDialog(MyInviteActivity.this, invCodeString);
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The two title rows and the two back buttons both appear here as pairs that share the
        // same action.
        switch (v.getId()) {
            case R.id.tv_title_mycode:
                startActivity(new Intent(this, InputCodeActivity.class));
                break;
            case R.id.tv_myback:
                finish();
                break;
            case R.id.tv_myback1:
                finish();
                break;
            case R.id.tv_title_mycode1:
                startActivity(new Intent(this, InputCodeActivity.class));
                break;
            case R.id.invite_friend1:
                // isLogin comes from the base class. A user who is not logged in is sent to the
                // login page instead of the share window.
                if (isLogin) {
                    if (shareString != null) {
                        // The invite code in the share text is read again from result rather than
                        // from invCodeString, so both come from the same latest response.
                        new ShareWindows(this, mDialog, tid, "分享邀请码").showShareWindow(jg_rl_parent, popshare, "死党才推荐给你，星川平台红包和福利多多", "晒过瘾、能交友，玩友信赖的鉴宝社区，注册后输入邀请码 " + result.get("invcode").toString().trim() + " 领取福利!", null, shareString);
                    }
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.scan_more:
                startActivity(new Intent(this, InviteMoreActivity.class));
                break;
            case R.id.my_prize:
                Intent i = new Intent(this, MyInvitePrizeActivity.class);
                // The whole response map is passed along as a Serializable extra, including the
                // list and the reward sub-maps.
                i.putExtra("result", result);
                startActivity(i);
                break;
            case R.id.ll_yuanbao:
                // The string codes "1", "2" and "3" are sent to the server as "type". getThing
                // maps them back to the yuanbao, money and good dialog styles.
                getThing("1");
                break;
            case R.id.ll_money:
                getThing("2");
                break;
            case R.id.ll_good:
                getThing("3");
                break;
        }
    }


    /**
     * Fills the header and the three reward sections from one response map. A missing sub-map puts
     * the section into its default state and disables its click, so getThing cannot be triggered
     * for it.
     */
    private void bindhead(HashMap<String, Object> result) {
        String mhead = (String) result.get("avatar");
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + mhead, head_img);
        String mname = (String) result.get("uname");
        name.setText(mname);
        shareString = (String) result.get("shareurl");//分享打开的连接
        invCodeString = (String) result.get("invcode");//邀请码
        myCode.setText("我的邀请码:" + invCodeString);
        HashMap<String, Object> map1 = (HashMap<String, Object>) result.get("i_gold");
        HashMap<String, Object> map2 = (HashMap<String, Object>) result.get("i_money");
        HashMap<String, Object> map3 = (HashMap<String, Object>) result.get("i_prize");


        // With i_gold such as amount "400" and num "2", the section reads "+400元宝" and "成功邀请2位好友",
        // and the claim label is shown. Without i_gold it falls back to the fixed "+200元宝"
        // per-invite text.
        if (map1 != null) {
            tv_yuanbao_count.setText("+" + (String) map1.get("amount") + "元宝");
            tv_yuanbao_detail.setText("成功邀请" + (String) map1.get("num") + "位好友");
            tv_yuanbao_get.setVisibility(View.VISIBLE);
            ll_yuanbao.setEnabled(true);
        } else {
            tv_yuanbao_count.setText("+" + 200 + "元宝");
            tv_yuanbao_detail.setText("每邀请一人奖励");
            tv_yuanbao_get.setVisibility(View.GONE);
            ll_yuanbao.setEnabled(false);

        }
        // The cash section follows the same pattern. A present i_money shows the server amount and
        // count, and otherwise the section shows the fixed 1-yuan description and stays disabled.
        if (map2 != null) {
            tv_money_count.setText((String) map2.get("amount") + "元现金红包");
            tv_money_detail.setText((String) map2.get("num") + "位被邀请人发帖");
            tv_money_get.setVisibility(View.VISIBLE);
            ll_money.setEnabled(true);
        } else {
            tv_money_count.setText(1 + "元现金红包");
            tv_money_detail.setText("被邀请人发帖");
            tv_money_get.setVisibility(View.GONE);
            ll_money.setEnabled(false);
        }
        // An empty rnum or "0" means the goods reward cannot be claimed yet: the text shows the
        // required count and the section is disabled. Any other rnum enables claiming.
        if (map3 != null) {
            tv_good_detail.setVisibility(View.VISIBLE);
            String rnum = (String) map3.get("rnum");
            tv_good_name.setText((String) map3.get("title"));
            World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + (String) map3.get("image"), img_good);
            if ("".equals(rnum) || "0".equals(rnum)) {
                tv_good_detail.setText("需邀请" + (String) map3.get("num") + "位好友下单");
                tv_goods_get.setVisibility(View.GONE);
                ll_good.setEnabled(false);
            } else {
                tv_good_detail.setText("成功邀请" + (String) map3.get("num") + "位好友下单");
                tv_goods_get.setVisibility(View.VISIBLE);
                ll_good.setEnabled(true);
            }
        } else {
            // The image is cleared and the detail hidden, so no leftover goods data from an
            // earlier response stays visible.
            ll_good.setEnabled(false);
            img_good.setImageBitmap(null);
            tv_good_name.setText("暂未开启");
            tv_good_detail.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        mFragementPageName = "我的邀请页面";
        super.onResume();

        // Requesting on every resume makes the page reload after returning from the screens it
        // opens, such as code entry, login or the prize page.
        requestNetWork();
    }


    @Override
    protected void onPause() {
        mFragementPageName = "我的邀请页面";
        super.onPause();
    }

    /**
     * The first call builds the SimpleTask with refresh set to true. Later calls reuse the same
     * task with refresh false. Without a connection only a toast is shown, and the views keep
     * their last data.
     */
    private void requestNetWork() {
        if (World.isNetWorkConnect(this)) {
            if (mSimpleTask == null) {
                HashMap<String, String> params = new HashMap<String, String>();
                mSimpleTask = new SimpleTask(this, params, handler, urlString) {
                    @Override
                    protected Object parseResponse(JSONObject response) {
                        // parseInviteInfo turns the JSON into the map that the handler below
                        // expects, with keys such as "list", "avatar", "invcode" and the reward
                        // sub-maps.
                        Object reslultObject = ResponseParser.getInstance().parseInviteInfo(response);
                        return reslultObject;
                    }
                };
                mSimpleTask.setRefresh(true);
                mSimpleTask.start();
            } else {
                mSimpleTask.setRefresh(false);
                mSimpleTask.start();
            }
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }

    }

    private Handler handler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            // UserInfoHandler's own handling runs first, and only what 1 is then handled here as a
            // page data result.
            super.handleMessage(msg);


            switch (msg.what) {
                case 1:
                    result = (HashMap<String, Object>) msg.obj;
                    // mDialog belongs to the base class. It is closed only while the activity is
                    // not finishing, so a late response after finish() does not touch the dialog.
                    if (mDialog != null && !isFinishing()) {
                        mDialog.cancel();
                        mDialog.dismiss();
                    }
                    if (result != null) {
                        list = (List<HashMap<String, Object>>) result.get("list");
                        bindhead(result);
                        if (list != null && list.size() > 0) {
                            // The adapter is created once with the first list; later responses
                            // only call notifyDataSetChanged on it.
                            if (adapter == null) {
                                adapter = new InviteAdapter(MyInviteActivity.this, list);
                                listview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            // More than four invited users shows the "more" link, for example five
                            // entries show it and four hide it, leading to the full list on
                            // InviteMoreActivity.
                            if (list.size() > 4) {
                                scan_more.setVisibility(View.VISIBLE);
                            } else {
                                scan_more.setVisibility(View.GONE);
                            }

                            // The list header is shown only when at least one invited user came
                            // back.
                            tv_all_invite.setVisibility(View.VISIBLE);
                        } else {
                            tv_all_invite.setVisibility(View.GONE);
                        }
                    }
                    break;
            }
        }

    };

    /**
     * 显示获取物品框
     *
     * @param result
     * @param type
     */
    private void showGetDialog(HashMap<String, Object> result, String type) {
        // Builds and shows the claim result dialog. The type strings "yuanbao", "money" and "good"
        // choose the icon. The text comes from the "msg" that getThing stored in the result field
        // just before the call.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_get_thing, null);
        ImageView img_get_thing = (ImageView) view.findViewById(R.id.img_get_thing);
        ImageView bg_img_get_thing = (ImageView) view.findViewById(R.id.bg_img_get_thing);
        TextView get_thing_detail = (TextView) view.findViewById(R.id.get_thing_detail);
        LinearLayout ll_close = (LinearLayout) view.findViewById(R.id.ll_close);
        RelativeLayout rl_get_thing = (RelativeLayout) view.findViewById(R.id.rl_get_thing);
        TextView tv_scan = (TextView) view.findViewById(R.id.tv_scan);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl_get_thing.getLayoutParams();
        // The box is a square whose side is the screen width minus a density-scaled amount. With
        // World.width 1080 and World.dp 480, 100 * 480 / 160 = 300, so the side is 780.
        params.width = World.width - World.dp * 100 / 160;
        params.height = World.width - World.dp * 100 / 160;
        params.setMargins(World.dp * 10 / 160, World.dp * 30 / 160, World.dp * 10 / 160, World.dp * 10 / 160);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rl_get_thing.setLayoutParams(params);

        RelativeLayout.LayoutParams bg_params = (RelativeLayout.LayoutParams) bg_img_get_thing.getLayoutParams();
        // The background is half as tall as it is wide. With the same numbers, the width is 1080 -
        // 140 * 480 / 160 = 660 and the height is 330.
        bg_params.width = World.width - World.dp * 140 / 160;
        bg_params.height = bg_params.width / 2;
        bg_params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bg_img_get_thing.setLayoutParams(bg_params);

        // Any bitmap is cleared first, so the resource background or the loaded goods image is not
        // drawn over an older picture.
        img_get_thing.setImageBitmap(null);
        if ("yuanbao".equals(type)) {
            img_get_thing.setBackgroundResource(R.drawable.yuanbao);
        } else if ("money".equals(type)) {
            img_get_thing.setBackgroundResource(R.drawable.get_money_icon);
        } else if ("good".equals(type)) {
            // The goods image uses the i_prize map from the last page response, the same image
            // that bindhead showed in the goods section.
            HashMap<String, Object> imap = (HashMap<String, Object>) result.get("i_prize");
            World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + (String) imap.get("image"), img_get_thing);
        }
        get_thing_detail.setText((String) this.result.get("msg"));
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(view);
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
        // After closing the dialog, this button opens the prize page with the current result map,
        // the same one the my_prize link uses.
        tv_scan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && !isFinishing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                Intent i = new Intent(MyInviteActivity.this, MyInvitePrizeActivity.class);
                i.putExtra("result", MyInviteActivity.this.result);
                startActivity(i);
            }
        });
        // Closing reloads the page, so the claimed section shows its new state from the server.
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && !isFinishing()) {
                    dialog.cancel();
                    dialog.dismiss();
                }
                requestNetWork();
            }
        });
    }

    /**
     * 领取邀请奖励
     */
    private void getThing(final String type) {
        // Posts the claim with "type" and the auth-completed URL. The activity's handler is also
        // passed to the task.
        RequestParams re = new RequestParams();
        AsyncHttpTask asyncHttpTask = new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject response) {
                try {
                    int status = (Integer) ResponseParser.getInstance().extractValue(response, "int", "status");
                    String msg = (String) ResponseParser.getInstance().extractValue(response, "String", "msg");
                    // A status of 1 is a successful claim. The message is stored in result so
                    // showGetDialog can display it, and an unknown type shows no dialog.
                    if (status == 1) {
                        result.put("msg", msg);
                        if ("1".equals(type)) {
                            showGetDialog(result, "yuanbao");
                        } else if ("2".equals(type)) {
                            showGetDialog(result, "money");
                        } else if ("3".equals(type)) {
                            showGetDialog(result, "good");
                        }
                    } else if (status == 2) {
                        Intent i = new Intent(MyInviteActivity.this, ReceiveLocationEditActivity.class);
                        i.putExtra("type", "add");
                        startActivity(i);
                    } else {
                        Toast.makeText(MyInviteActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
        re.put("type", type);
        asyncHttpTask.execute(this, handler, "post", getThingUrl + mAuth, re);
    }
}
