/*
 * Shows an about screen with a header title, the installed version name and two rows that open
 * LiuLanQiActivity on server pages built from UserStatusManager.homeUrl. initView finds the views
 * that initData fills and initListener wires, so initView has to run first. All four clickable
 * views share one onClick. Tapping the icon twenty times after a resume flips the app-wide
 * UserStatusManager.isDebug flag and shows a toast.
 */
package com.garviria.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.VersionUtils;
import com.garviria.utils.XCRoundRectImageView;

public class AboutMeActivity extends BaseActivity implements OnClickListener {
    private LinearLayout back;
    private LinearLayout history_version;
    private LinearLayout user_protocol;
    private TextView zm_tv_header;
    private TextView cur_version;
    /**
     * Counts taps on the icon since the last onResume, which resets it to 0.
     */
    private int clickCount;
    private XCRoundRectImageView icon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_about_me);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        cur_version = (TextView) findViewById(R.id.cur_version);
        history_version = (LinearLayout) findViewById(R.id.history_version);
        user_protocol = (LinearLayout) findViewById(R.id.user_protocol);
        icon = (XCRoundRectImageView) findViewById(R.id.icon);
    }

    @Override
    protected void initData() {
        zm_tv_header.setText("关于我们");
        String versionName = VersionUtils.getVersionName(AboutMeActivity.this);
        // If the version name can't be read, the label keeps whatever text the layout gives it.
        if (versionName != null) {
            cur_version.setText("当前版本为:" + versionName);
        }
    }

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        history_version.setOnClickListener(this);
        user_protocol.setOnClickListener(this);
        icon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                this.finish();
                break;
            case R.id.history_version:
                Intent intent1 = new Intent(this, LiuLanQiActivity.class);
                // Both rows open the same in-app page activity; only the act query value and the
                // title extra differ.
                String url1 = UserStatusManager.homeUrl + "&mod=Thread&act=historyVersion";
                intent1.putExtra("url", url1);
                intent1.putExtra("title", "历史版本");
                startActivity(intent1);
                break;
            case R.id.user_protocol:
                Intent intent2 = new Intent(this, LiuLanQiActivity.class);
                String url2 = UserStatusManager.homeUrl + "&mod=Thread&act=UserProtocol";
                intent2.putExtra("url", url2);
                intent2.putExtra("title", "用户协议");
                startActivity(intent2);
                break;
            case R.id.icon:
                clickCount += 1;
                // Only the twentieth tap toggles the flag. Taps 21, 22 and later do nothing until
                // onResume resets the count, so the user must leave and return to toggle again.
                if (clickCount == 20) {
                    // isDebug is a static field on UserStatusManager, so the change applies to the
                    // whole process, not just this screen.
                    if (UserStatusManager.isDebug) {
                        UserStatusManager.isDebug = false;
                        Toast.makeText(this, "正常咯", Toast.LENGTH_SHORT).show();
                    } else {
                        UserStatusManager.isDebug = true;
                        Toast.makeText(this, "变身超人", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        // Assigned before super.onResume, as in onPause, so the name is already set when
        // BaseActivity's handling runs.
        mFragementPageName = "关于我们";
        clickCount = 0;
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "关于我们";
        super.onPause();
    }
}
