/*
 * Shows one full-screen image whose URL is read from the shared preferences key "iconBig", and on
 * creation stores "0" under "newAct" in the same preferences so later code can tell the screen has
 * been opened. onCreate writes that flag, then runs initView, initData and initListener in that
 * order, since each later step uses the views found by initView. Tapping the close icon just
 * finishes. Tapping the image opens NewManOnlyBrowserActivity and finishes this screen, and the
 * overridden finish makes both exits use the same close animation.
 */
package com.garviria.activity.market;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.baidu.mobstat.e;
import com.dordeno.garviria.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.garviria.utils.ImageLoader2;
import com.garviria.utils.World;

public class NewManOnlyImageActivity extends Activity {
    private SimpleDraweeView iv_picture;
    private ImageView iv_close;

    @Override
    protected void onResume() {
        e.a(this, "新人专享图片页面");        //百度统计
        super.onResume();
    }

    @Override
    protected void onPause() {
        e.b(this, "新人专享图片页面");     //百度统计
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, which runs later inside initView; requesting a window
        // feature after content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SharedPreferences.Editor editor = World.sharedPreferences.edit();
        editor.putString("newAct", "0");      //已经点开过新人专享
        // commit writes synchronously, so the flag is stored before the views are built.
        editor.commit();

        initView();
        initData();
        initListener();
    }

    private void initView() {
        setContentView(R.layout.activity_newman_only_image);
        iv_picture = (SimpleDraweeView) findViewById(R.id.iv_picture);
        iv_close = (ImageView) findViewById(R.id.iv_close);
    }

    private void initData() {
        // Falls back to an empty URL when the key has never been stored.
        String imgUrl = World.sharedPreferences.getString("iconBig", "");

        ImageLoader2.showImage(iv_picture, imgUrl);
    }

    private void initListener() {
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewManOnlyImageActivity.this, NewManOnlyBrowserActivity.class);
                startActivity(intent);
                // Finishing after starting the browser keeps this image page out of the back
                // stack, so Back from the browser does not return here.
                NewManOnlyImageActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish(): 0 gives the screen beneath no enter animation, and the
        // alpha close animation plays on this one.
        overridePendingTransition(0, R.anim.activity_close_alpha);
    }
}
