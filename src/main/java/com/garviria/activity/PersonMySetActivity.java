/*
 * Settings screen with links to number binding, message settings, the app store rating page and
 * about us, plus cache clearing and logout. initData shows the current cache size. Clearing runs
 * on a worker thread that removes the app cache and the garviria/image folder on external storage,
 * then sends message 2 to the handler. The handler hides the shared dialog and refreshes the size
 * label. Logout is only performed after the user confirms in a dialog.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.CacheUtils;
import com.garviria.utils.MarketUtils;
import com.garviria.utils.PublicMethodUtil;

import java.io.File;

/**
 * 个人设置页面
 */
public class PersonMySetActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView jg_crash_count, zm_tv_header, exit_login;// 退出登陆
    private RelativeLayout rl_clear_crash, rl_about_we,//关于我们
            rl_number_bind,//号码绑定
            rl_mark,//去评分
            rl_set_message;//消息设置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.person_my_set);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        zm_tv_header.setText("设置");
        rl_clear_crash = (RelativeLayout) findViewById(R.id.rl_clear_crash);
        exit_login = (TextView) findViewById(R.id.exit_login);
        jg_crash_count = (TextView) findViewById(R.id.jg_crash_count);
        rl_about_we = (RelativeLayout) findViewById(R.id.rl_about_we);
        rl_number_bind = (RelativeLayout) findViewById(R.id.rl_number_bind);
        rl_mark = (RelativeLayout) findViewById(R.id.rl_mark);
        rl_set_message = (RelativeLayout) findViewById(R.id.rl_set_message);
    }

    @Override
    protected void initData() {
        try {
            // If the size cannot be read, the exception is ignored and the label keeps its layout
            // text.
            jg_crash_count.setText("已使用" + CacheUtils.getCacheSize(getApplicationContext()));
        } catch (Exception e) {
        }
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        rl_clear_crash.setOnClickListener(this);
        exit_login.setOnClickListener(this);
        rl_about_we.setOnClickListener(this);
        rl_number_bind.setOnClickListener(this);
        rl_mark.setOnClickListener(this);
        rl_set_message.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        // The page name is built from the header text set in initView, giving "设置页面".
        String name = zm_tv_header.getText().toString().trim();
        if (name != null) {
            mFragementPageName = name + "页面";
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        String name = zm_tv_header.getText().toString().trim();
        if (name != null) {
            mFragementPageName = name + "页面";
        }
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.rl_number_bind://号码绑定
                startActivity(new Intent(PersonMySetActivity.this, NumberBindActivity.class));
                break;
            case R.id.rl_mark://去评分
                MarketUtils.openMarket(getPackageName(), "", PersonMySetActivity.this);
                break;
            case R.id.rl_set_message://消息提醒
                startActivity(new Intent(PersonMySetActivity.this, MessageSetActivity.class));
                break;
            case R.id.rl_clear_crash:
                // The progress dialog is shown only when it exists and the activity is not
                // finishing, and the handler checks the same conditions before hiding it.
                if (mDialog != null && !PersonMySetActivity.this.isFinishing()) {
                    mDialog.show();
                }
                // 清除缓存数据
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            CacheUtils.clearCache(getApplicationContext());
                            // Images under the garviria folder on external storage are deleted too,
                            // not only what CacheUtils.clearCache removes.
                            File file = new File(Environment.getExternalStorageDirectory().toString() + "/garviria/image");
                            if (file != null) {
                                if (file.exists()) {
                                    CacheUtils.deleteDir(file);
                                }
                            }
                            handler.sendEmptyMessage(2);
                        } catch (Exception e) {
                        }
                    }
                }).start();
                break;
            case R.id.rl_about_we://关于我们
                startActivity(new Intent(PersonMySetActivity.this, AboutMeActivity.class));
                break;
            case R.id.exit_login: {// 退出登陆

                // Cancel does nothing; confirm passes this activity to PublicMethodUtil's logout.
                AbstractDialogFactory aDialog = new AbstractDialogFactory() {

                    @Override
                    protected void onCancel() {

                    }

                    @Override
                    protected void onConfirm() {
                        PublicMethodUtil.getInstance().logout(PersonMySetActivity.this);
                    }
                };
                aDialog.createTypeSetDialog(this, "温馨提示", "确定退出登录么?");
            }
            break;
        }
    }

    Handler handler = new UserInfoHandler(this) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    if (mDialog != null && !PersonMySetActivity.this.isFinishing()) {
                        mDialog.cancel();
                        mDialog.dismiss();
                    }
                    try {
                        // After clearing, the label's prefix changes from "已使用" to "剩余缓存" and it
                        // shows the size measured again.
                        jg_crash_count.setText("剩余缓存" + CacheUtils.getCacheSize(getApplicationContext()));
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }
    };

}
