/*
 * Base for most activities. onCreate registers the activity with World, reads login state, auth
 * and uid, builds a loading dialog and a no-op hint dialog, then calls initView, initData and
 * initListener in that order. onResume re-reads the credentials, reports a page start to
 * StatService and counts resumes to set isFirst, and onPause reports the page end. The start and
 * finish overrides add slide transitions. An optional internal receiver, set up through
 * registerReceiver, always listens for connectivity changes plus any given actions and passes them
 * to handleReceiver.
 */
package com.garviria.framework;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.dordeno.garviria.R;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.RequestHelper;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity  {

    protected String pageName = "";
    protected boolean isLogin;
    private TextView mTextView;
    protected World mApp;
    private static final String TAG = "GARVIRIA.BaseActivity";
    protected Dialog mDialog;
    private AnimationConfig mAnimation = new AnimationConfig();
    protected AbstractDialogFactory hintDialog;
    /**
     * Name sent to StatService in onResume and onPause; subclasses set it before calling super.
     */
    protected String mFragementPageName = "";
    protected String eventName = "";
    protected String mAuth;
    protected String mUid;
    private InternalReceiver mInternalReceiver;
    /**
     * count is the number of onResume calls so far, so isFirst is true only during the first
     * resume. For example, count 0 gives true and then becomes 1, and every later resume gives
     * false.
     */
    protected boolean isFirst = false;
    protected int count = 0;


    /**
     * 所有的initView,initData,initListener方法都在此调用
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // World.mActivity is set here and again in onResume, so it follows the most recently
        // created or resumed activity.
        World.getInstance().addActivity(this);
        World.getInstance().addLevelActivity(this);
        World.mActivity = this;
        // Window features must be requested before any content is set, which is why this comes
        // before initView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mApp = World.getInstance();
        isLogin = World.Is_login();
        this.mAuth = World.sharedPreferences.getString("auth", "");
        this.mUid = World.sharedPreferences.getString("uid","");
        // No loading dialog is built for an activity that is already finishing, so mDialog can be
        // null.
        if (!isFinishing()) {
            mDialog = UserStatusManager.createLoadingDialog(this, "正在加载中......");
        }
        count = 0;
        if (null == hintDialog) {
            hintDialog = new AbstractDialogFactory() {

                @Override
                protected void onConfirm() {
                }

                @Override
                protected void onCancel() {
                }
            };
        }
        // This order lets initData use views from initView and initListener use data from
        // initData.
        initView();
        initData();
        initListener();
    }

    /**
     * 初始化View
     */
    protected void initView() {
    }

    /**
     * 初始化数据
     */
    protected void initData() {
    }

    /**
     * 初始化listener
     */
    protected void initListener() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        World.mActivity = this;
        isLogin = World.Is_login();
        this.mAuth = World.sharedPreferences.getString("auth","");
        this.mUid = World.sharedPreferences.getString("uid","");
        StatService.onPageStart(this, mFragementPageName);
        if (count == 0) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        count++;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, mFragementPageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 隐藏软键盘
        World.getInstance().hideSoftKeyboard(this);
        mDialog = null;
        if (mTextView == null) {
            mTextView = new TextView(this);
        }
        setContentView(mTextView);
        mTextView = null;
        try {
            RequestHelper.cancelRequests(true);

            if (mInternalReceiver != null) {
                unregisterReceiver(mInternalReceiver);
                mInternalReceiver = null;
            }
        } catch (Exception e) {
        }
        // finish here also runs the override below, which cancels requests again and sets the
        // close transition.
        finish();
        System.gc();

    }

    @Override
    @TargetApi(11)
    public void startActivities(Intent[] intents) {
        // Every forward start plays slide right-in and left-out.
        super.startActivities(intents);
        super.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    @TargetApi(16)
    public void startActivities(Intent[] intents, Bundle options) {
        super.startActivities(intents, options);
        super.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        super.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void finish() {
        // Cancels outstanding requests through RequestHelper whenever the activity finishes, then
        // plays the close pair from AnimationConfig.
        super.finish();
        RequestHelper.cancelRequests(true);
        super.overridePendingTransition(mAnimation.closeEnterAnim, mAnimation.closeExitAnim);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Unlike startActivity, the result-returning starts use the close animation pair.
        super.startActivityForResult(intent, requestCode);
        super.overridePendingTransition(mAnimation.closeEnterAnim, mAnimation.closeExitAnim);
    }

    @Override
    @TargetApi(16)
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        super.overridePendingTransition(mAnimation.closeEnterAnim, mAnimation.closeExitAnim);
    }

    /**
     * 注册内部广播，除传入的action外始终监听网络变化
     */
    protected final void registerReceiver(String[] actionArray) {
        // A null array registers nothing, and an empty array still registers for connectivity
        // changes. The same receiver instance is reused across calls.
        if (actionArray != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            for (String action : actionArray) {
                intentFilter.addAction(action);
            }
            if (mInternalReceiver == null) {
                mInternalReceiver = new InternalReceiver();
            }
            registerReceiver(mInternalReceiver, intentFilter);
        }
    }

    /**
     * By default this only logs connectivity changes; subclasses override it to react to their own
     * actions.
     */
    protected void handleReceiver(Context context, Intent intent) {
        if (null != intent && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            LogUtils.log("BaseActivity", "网络变化通知");
        }
    }

    private class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Intents without an action are dropped before reaching handleReceiver.
            if (intent != null && intent.getAction() != null) {
                handleReceiver(context, intent);
            }
        }

    }

    private List<View> mViewList;

    /**
     * Recycles the background bitmaps of views collected through addView, then drops the list.
     * Each background must be a BitmapDrawable or null, or the cast throws.
     */
    private void recycleImageViewBitMap() {
        if (mViewList != null && mViewList.size() > 0) {
            for (View view : mViewList) {
                if (view != null) {
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) view.getBackground();
                    rceycleBitmapDrawable(bitmapDrawable);
                }
            }
            mViewList.clear();
            mViewList = null;
        }
    }

    private void rceycleBitmapDrawable(BitmapDrawable bitmapDrawable) {
        if (bitmapDrawable != null) {
            Bitmap bitmap = bitmapDrawable.getBitmap();
            rceycleBitmap(bitmap);
        }
    }

    private void rceycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Creates the list lazily and skips nulls; it returns the live list.
     */
    protected List<View> addView(View view) {
        if (mViewList == null) {
            mViewList = new ArrayList<View>();
        }
        if (view != null) {
            mViewList.add(view);
        }
        return mViewList;
    }

    /**
     * 动画配置
     */
    public static class AnimationConfig {
        public static int slideRightIn = R.anim.slide_right_in;
        public static int slideLeftOut = R.anim.slide_left_out;
        public static int slideLeftIn = R.anim.slide_left_in;
        public static int slideRightOut = R.anim.slide_right_out;

        public int openEnterAnim;
        public int openExitAnim;
        public int closeEnterAnim;
        public int closeExitAnim;

        /**
         * 构造方法-默认从右向左
         */
        public AnimationConfig() {
            this.openEnterAnim = slideRightIn;
            this.openExitAnim = slideLeftOut;

            this.closeEnterAnim = slideLeftIn;
            this.closeExitAnim = slideRightOut;
        }
    }

}
