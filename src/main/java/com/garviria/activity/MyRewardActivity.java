/*
 * Shows a screen for rewarding a thread or a reply: the user may pick one of three cash amounts,
 * one of three gold amounts and one card from a list, then send them in a single request. initView
 * builds the list with a header holding the six amount tiles. initData reads the target id and
 * reward type from the intent and fetches the amounts and cards. The handler passes the parsed
 * model to bindData, which fills the tiles and the adapter. The click handlers record the chosen
 * values in fields, and the confirm button turns them into the query of requestReward. initView
 * must run before initListener, because the listeners attach to views that initView looks up.
 */
package com.garviria.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.adapter.MyRewardAdapter;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.MyCardModle;
import com.garviria.task.SimpleTask;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyRewardActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView tv_header, jg_tv_finish;
    private LinearLayout jg_ll_back;
    private ListView listview;
    private MyRewardAdapter myRewardAdapter;
    private List<MyCardModle> MyCardList;
    /**
     * Amount tiles in the list header: three for cash and three for gold, filled by bindData and
     * toggled by onClick.
     */
    private TextView tv_money1, tv_money2, tv_money3, tv_yuanbao1, tv_yuanbao2,
            tv_yuanbao3;
    // 请求数据路径
    private String path = UserStatusManager.apiUrl
            + "&mod=Common&act=rewardList&auth=";
    /**
     * Reward submission endpoint; mAuth and the chosen values are appended only when confirm is
     * tapped.
     */
    private String rewardPath = UserStatusManager.apiUrl
            + "&mod=Common&act=reward&auth=";
    private SimpleTask mSimpleTask;
    /**
     * id is the thread or reply id from the intent; actid is the chosen card's id, empty when no
     * card is picked.
     */
    private String id = "", actid = "";
    /**
     * money1..3 hold the selection state of the cash tiles: at most one is non-empty and it equals
     * its amount. dibs is the chosen cash value sent to the server, empty for none.
     */
    private String money1 = "", money2 = "", money3 = "", dibs = "";
    /**
     * Cash amounts as received from the server, indexed like the tiles.
     */
    private String hasmoney1 = "", hasmoney2 = "", hasmoney3 = "";
    private String yuanbao1 = "", yuanbao2 = "", yuanbao3 = "";
    /**
     * Gold amounts from the server; yuanbao1..3 and gold mirror the cash fields for the gold
     * tiles.
     */
    private String hasyuanbao1 = "", hasyuanbao2 = "", hasyuanbao3 = "";
    private String gold = "";
    /**
     * List index, not counting the header, of the last card selected through a tap; -1 until the
     * first one.
     */
    private int mPosition = -1;
    private String rewardType = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_reward);
        tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        jg_tv_finish = (TextView) findViewById(R.id.tv_finish_shop);
        jg_tv_finish.setVisibility(View.VISIBLE);
        jg_tv_finish.setText("确定");
        listview = (ListView) findViewById(R.id.listview);
        View headView = getLayoutInflater().inflate(
                R.layout.activity_reward_head, null);
        // The header is added before any adapter is set, which older platform versions require.
        listview.addHeaderView(headView);
        // Splits the screen width into three equal tiles that are half as tall as they are wide;
        // for example, World.width 1080 and World.dp 480 give (1080 - 240) / 3 = 280 px wide and
        // 140 px tall.
        int width = (World.width - World.dp * 80 / 160) / 3;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                width / 2);

        tv_money1 = (TextView) headView.findViewById(R.id.tv_money1);
        tv_money2 = (TextView) headView.findViewById(R.id.tv_money2);
        tv_money3 = (TextView) headView.findViewById(R.id.tv_money3);
        tv_money1.setLayoutParams(params);
        tv_money2.setLayoutParams(params);
        tv_money3.setLayoutParams(params);

        tv_yuanbao1 = (TextView) headView.findViewById(R.id.tv_yuanbao1);
        tv_yuanbao2 = (TextView) headView.findViewById(R.id.tv_yuanbao2);
        tv_yuanbao3 = (TextView) headView.findViewById(R.id.tv_yuanbao3);
        tv_yuanbao1.setLayoutParams(params);
        tv_yuanbao2.setLayoutParams(params);
        tv_yuanbao3.setLayoutParams(params);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // The id becomes the tid or pid parameter when the reward is submitted, depending on
            // rewardType.
            id = intent.getStringExtra("id");
            rewardType = intent.getStringExtra("rewardType");
            // An empty type keeps the layout's own header text; the type string also chooses the
            // request parameter and the broadcast action later.
            if (!rewardType.equals("")) {
                tv_header.setText(rewardType);
            }
        }
        if (World.isNetWorkConnect(MyRewardActivity.this)) {
            // The null check keeps the card list from being requested more than once by this
            // instance.
            if (mSimpleTask == null) {
                HashMap map = new HashMap<>();
                mSimpleTask = new SimpleTask(MyRewardActivity.this, map,
                        handler, path + mAuth) {
                    @Override
                    protected Object parseResponse(JSONObject response) {
                        return ResponseParser.getInstance().parseMyCards(
                                response);
                    }
                };
                mSimpleTask.setShowDialog(true);
                // The dialog flag is set before createRequest so that it applies to this request.
                mSimpleTask.createRequest();
            }
        } else {
            Toast.makeText(MyRewardActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Runs on the main thread and gets super.handleMessage first; what 1 carries the parsed card
     * model, and a null model is ignored.
     */
    private Handler handler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    MyCardModle mMyCardDetailModle = (MyCardModle) msg.obj;
                    if (mMyCardDetailModle != null) {
                        bindData(mMyCardDetailModle);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_money1.setOnClickListener(this);
        tv_money2.setOnClickListener(this);
        tv_money3.setOnClickListener(this);

        tv_yuanbao1.setOnClickListener(this);
        tv_yuanbao2.setOnClickListener(this);
        tv_yuanbao3.setOnClickListener(this);

        jg_tv_finish.setOnClickListener(this);

        listview.setOnItemClickListener(this);

    }

    @Override
    public void onResume() {
        // The page name is set before super so that the base class sees the reward type as the
        // current page.
        mFragementPageName = rewardType;
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = rewardType;
        super.onPause();
    }

    private void bindData(MyCardModle mMyCardDetailModle) {
        List<String> dibs = mMyCardDetailModle.getDibsList();
        // The three tiles are filled from the first three entries; a null or empty list leaves the
        // tiles and the has* values as they were.
        if (dibs != null && dibs.size() > 0) {
            hasmoney1 = dibs.get(0);
            hasmoney2 = dibs.get(1);
            hasmoney3 = dibs.get(2);
            tv_money1.setText(hasmoney1 + " 元");
            tv_money2.setText(hasmoney2 + " 元");
            tv_money3.setText(hasmoney3 + " 元");
        }

        List<String> gold = mMyCardDetailModle.getGoldList();
        if (gold != null && gold.size() > 0) {
            hasyuanbao1 = gold.get(0);
            hasyuanbao2 = gold.get(1);
            hasyuanbao3 = gold.get(2);
            tv_yuanbao1.setText(hasyuanbao1 + " 元宝");
            tv_yuanbao2.setText(hasyuanbao2 + " 元宝");
            tv_yuanbao3.setText(hasyuanbao3 + " 元宝");
        }

        // The field keeps the model's own list, so selection flags set in onItemClick change the
        // objects the adapter draws.
        MyCardList = mMyCardDetailModle.getMyCardList();

        if (MyCardList != null) {

            // The adapter is created on the first card list, even an empty one: a list without an
            // adapter shows no header, and the cash and gold tiles are in it. Later responses just
            // ask it to redraw.
            if (myRewardAdapter == null) {
                myRewardAdapter = new MyRewardAdapter(this, MyCardList);
                listview.setAdapter(myRewardAdapter);
            } else {
                myRewardAdapter.notifyDataSetChanged();
            }

        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                MyRewardActivity.this.finish();
                break;
            // Scrolls back to the first row if the list has any rows.
            case R.id.rl_head:
                if (listview.getCount() > 0) {
                    listview.smoothScrollToPositionFromTop(0, 0, 10);
                }
                break;
            case R.id.tv_money1:
                // Resetting all three cash tiles first keeps no more than one cash tile
                // highlighted.
                clearMoneyTheme();
                // A tile counts as selected when its field is non-empty, so a tap toggles it: the
                // first tap picks hasmoney1 and clears the other two, the next tap clears all of
                // them. If hasmoney1 is empty, the tile is drawn as selected but nothing is
                // recorded.
                if (money1.equals("")) {
                    money1 = hasmoney1;
                    money2 = "";
                    money3 = "";
                    dibs = hasmoney1;
                    tv_money1
                            .setBackgroundResource(R.drawable.rectange_cicle_yellowcolor_money);
                    tv_money1.setTextColor(getResources().getColor(R.color.white));
                } else {
                    money1 = "";
                    money2 = "";
                    money3 = "";
                    dibs = "";
                    tv_money1
                            .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
                    tv_money1
                            .setTextColor(getResources().getColor(R.color.yellow));
                }

                break;
            case R.id.tv_money2:
                // Same toggle as the first cash tile, for the second amount.
                clearMoneyTheme();
                if (money2.equals("")) {
                    money1 = "";
                    money2 = hasmoney2;
                    money3 = "";
                    dibs = hasmoney2;
                    tv_money2
                            .setBackgroundResource(R.drawable.rectange_cicle_yellowcolor_money);
                    tv_money2.setTextColor(getResources().getColor(R.color.white));
                } else {
                    money1 = "";
                    money2 = "";
                    money3 = "";
                    dibs = "";
                    tv_money2
                            .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
                    tv_money2
                            .setTextColor(getResources().getColor(R.color.yellow));
                }

                break;
            case R.id.tv_money3:
                // Same toggle as the first cash tile, for the third amount.
                clearMoneyTheme();
                if (money3.equals("")) {
                    money1 = "";
                    money2 = "";
                    money3 = hasmoney3;
                    dibs = hasmoney3;
                    tv_money3
                            .setBackgroundResource(R.drawable.rectange_cicle_yellowcolor_money);
                    tv_money3.setTextColor(getResources().getColor(R.color.white));
                } else {
                    money1 = "";
                    money2 = "";
                    money3 = "";
                    dibs = "";
                    tv_money3
                            .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
                    tv_money3
                            .setTextColor(getResources().getColor(R.color.yellow));
                }

                break;
            case R.id.tv_yuanbao1:
                // Gold tiles use the same one-of-three toggle as the cash tiles, with
                // clearGoldTheme and the gold field.
                clearGoldTheme();
                if (yuanbao1.equals("")) {
                    yuanbao1 = hasyuanbao1;
                    yuanbao2 = "";
                    yuanbao3 = "";
                    gold = hasyuanbao1;
                    tv_yuanbao1
                            .setBackgroundResource(R.drawable.rectange_cicle_yellowcolor_money);
                    tv_yuanbao1
                            .setTextColor(getResources().getColor(R.color.white));
                } else {
                    yuanbao1 = "";
                    yuanbao2 = "";
                    yuanbao3 = "";
                    gold = "";
                    tv_yuanbao1
                            .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
                    tv_yuanbao1
                            .setTextColor(getResources().getColor(R.color.yellow));
                }

                break;
            case R.id.tv_yuanbao2:
                clearGoldTheme();
                if (yuanbao2.equals("")) {
                    yuanbao1 = "";
                    yuanbao2 = hasyuanbao2;
                    yuanbao3 = "";
                    gold = hasyuanbao2;
                    tv_yuanbao2
                            .setBackgroundResource(R.drawable.rectange_cicle_yellowcolor_money);
                    tv_yuanbao2
                            .setTextColor(getResources().getColor(R.color.white));
                } else {
                    yuanbao1 = "";
                    yuanbao2 = "";
                    yuanbao3 = "";
                    gold = "";
                    tv_yuanbao2
                            .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
                    tv_yuanbao2
                            .setTextColor(getResources().getColor(R.color.yellow));
                }

                break;
            case R.id.tv_yuanbao3:
                clearGoldTheme();
                if (yuanbao3.equals("")) {
                    yuanbao1 = "";
                    yuanbao2 = "";
                    yuanbao3 = hasyuanbao3;
                    gold = hasyuanbao3;
                    tv_yuanbao3
                            .setBackgroundResource(R.drawable.rectange_cicle_yellowcolor_money);
                    tv_yuanbao3
                            .setTextColor(getResources().getColor(R.color.white));
                } else {
                    yuanbao1 = "";
                    yuanbao2 = "";
                    yuanbao3 = "";
                    gold = "";
                    tv_yuanbao3
                            .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
                    tv_yuanbao3
                            .setTextColor(getResources().getColor(R.color.yellow));
                }

                break;
            case R.id.tv_finish_shop:
                // The request needs at least one of card, cash or gold; any of them may be empty
                // in the query.
                if (actid.equals("") && dibs.equals("") && gold.equals("")) {
                    Toast.makeText(MyRewardActivity.this, "零钱,元宝和卡券至少选择一项",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The post type sends the id as tid and the reply type sends it as pid; any
                    // other type sends nothing.
                    if (rewardType.equals("打赏帖子")) {
                        requestReward(MyRewardActivity.this, handler, rewardPath + mAuth
                                + "&actid=" + actid + "&dibs=" + dibs + "&gold="
                                + gold + "&tid=" + id);
                    } else if (rewardType.equals("打赏回复")) {
                        requestReward(MyRewardActivity.this, handler, rewardPath + mAuth
                                + "&actid=" + actid + "&dibs=" + dibs + "&gold="
                                + gold + "&pid=" + id);
                    }
                }

                break;
            default:
                break;

        }
    }

    /**
     * Draws all three cash tiles unselected: white background with a yellow border and yellow
     * text.
     */
    private void clearMoneyTheme() {
        tv_money1
                .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
        tv_money2
                .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
        tv_money3
                .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
        tv_money1.setTextColor(getResources().getColor(R.color.yellow));
        tv_money2.setTextColor(getResources().getColor(R.color.yellow));
        tv_money3.setTextColor(getResources().getColor(R.color.yellow));
    }

    /**
     * Draws all three gold tiles unselected, the same way as clearMoneyTheme.
     */
    private void clearGoldTheme() {
        tv_yuanbao1
                .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
        tv_yuanbao2
                .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
        tv_yuanbao3
                .setBackgroundResource(R.drawable.rectange_cicle_whitecolor_yellowboder_money);
        tv_yuanbao1.setTextColor(getResources().getColor(R.color.yellow));
        tv_yuanbao2.setTextColor(getResources().getColor(R.color.yellow));
        tv_yuanbao3.setTextColor(getResources().getColor(R.color.yellow));
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
        // The ListView's adapter includes the header, so pos is used as given; a tap on the header
        // yields a null item and is ignored.
        MyCardModle mCardModle = (MyCardModle) arg0.getAdapter().getItem(pos);
        if (mCardModle != null) {
            actid = mCardModle.getActid();

            // list positions are shifted by one because of the header view
            if (mPosition != pos - 1) {
                // Selects every card whose actid matches the tapped card and clears the rest. For
                // example, a tap on row pos 3 sets index 2 and mPosition 2.
                if (MyCardList != null && MyCardList.size() > 0) {
                    for (int i = 0; i < MyCardList.size(); i++) {
                        String actid_t = MyCardList.get(i).getActid();
                        if (actid.equals(actid_t)) {
                            mPosition = pos - 1;
                            MyCardList.get(i).setSelect(true);
                        } else {
                            MyCardList.get(i).setSelect(false);
                        }
                    }
                }
            } else {
                // A second tap on the same row flips that card's flag; when it turns off, actid is
                // cleared so that no card is sent.
                if (MyCardList.get(mPosition).isSelect()) {
                    MyCardList.get(mPosition).setSelect(false);
                    actid = "";
                } else {
                    MyCardList.get(mPosition).setSelect(true);
                    actid = mCardModle.getActid();
                }

            }
            // The adapter redraws from the same list objects, so the new flags show at once.
            myRewardAdapter.notifyDataSetChanged();
        }

    }

    private void requestReward(final Activity activity, final Handler handler,
                               String path) {
        // The shared dialog is shown only while the activity is not finishing; both callbacks
        // close it again under the same check.
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // log the request path without the auth token
        LogUtils.log("path", path.split("auth=")[0]);
        params.setContentEncoding("UTF-8");
        // An empty form body is posted; every value travels in the URL query built by onClick.
        client.post(path, params, new AsyncResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
                LogUtils.log("statusCode", String.valueOf(statusCode));
                LogUtils.log("responseBody", new String(responseBody));
                try {
                    String respose = new String(responseBody);
                    JSONObject json = new JSONObject(respose);
                    // A missing status or msg key, or a body that is not JSON, throws; the
                    // exception is only logged, so no message is shown and the screen stays open.
                    int status = json.getInt("status");
                    String msg = json.getString("msg");
                    if (status == 1) {
                        // On status 1 an action for the rewarded thread or reply is broadcast with
                        // its id, so other screens can react, before the result goes out.
                        if (rewardType.equals("打赏帖子")) {
                            ThreadActions.getInstance().broadcastAction(activity, "ThreadDatailReward", id);
                        } else if (rewardType.equals("打赏回复")) {
                            ThreadActions.getInstance().broadcastAction(activity, "ThreadDatailReplyReward", id);
                        }
                        Message msg_t = new Message();
                        // Sends what 99 with the parsed home info through the handler passed in;
                        // the switch in this class handles only what 1.
                        msg_t.what = 99;
                        msg_t.obj = PublicMethodUtil.getInstance().parseHomeInfo(json);
                        handler.sendMessage(msg_t);
                        // The activity closes only on success; otherwise the server's msg text is
                        // shown and the selection is kept for another try.
                        activity.finish();
                    } else {
                        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.dismiss();
                    mDialog.cancel();
                }
                // Any transport or HTTP failure gives the same generic toast, and the screen stays
                // open.
                Toast.makeText(activity, "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
