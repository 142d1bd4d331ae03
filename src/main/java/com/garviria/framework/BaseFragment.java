/*
 * Base for fragments. onAttach stores the host activity, reads login state and auth, and builds
 * the loading and hint dialogs. onCreateView builds the content once through initView, initData
 * and initListener, then returns the same view on later calls after detaching it from its old
 * parent. onResume and onPause report to StatService, setUserVisibleHint refreshes credentials
 * before calling onUserVisible, and onDestroy drops the view, recycles tracked bitmaps, cancels
 * requests and unregisters the internal receiver.
 */
package com.garviria.framework;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mobstat.StatService;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.RequestHelper;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
    protected Activity mActivity;
    protected String TAG;
    protected World mApp;
    protected View mContentView;
    protected AbstractDialogFactory hintDialog;
    protected Dialog mDialog;
    protected boolean isLogin;
    protected String mAuth;
    private InternalReceiver mInternalReceiver;
    protected boolean isFirst = false;
    protected int count = 0;
    protected String mFragementPageName = "";


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        LogUtils.log("11111","1111111111");
        TAG = getClass().getSimpleName();
        mApp = World.getInstance();
        // mActivity is the host used for dialogs, receivers and statistics for the rest of the
        // fragment's life.
        this.mActivity = activity;
        World.mActivity = activity;
        isLogin = World.Is_login();
        this.mAuth = World.sharedPreferences.getString("auth", "");
        // The loading dialog is only built for a host that is not finishing.
        if (null != mActivity && !mActivity.isFinishing()) {
            mDialog = UserStatusManager.createLoadingDialog(mActivity, "正在加载中......");
        }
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
    }

    /**
     * 首次创建时调用initView、initData与initListener，之后复用已有的View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mContentView is null only on the first creation or after onDestroy, so initialisation
        // runs once per fragment instance.
        if (null == mContentView) {
            initView(inflater);
            initData();
            initListener();
        } else {
            // A reused view may still sit in its previous container; adding a view that already
            // has a parent throws, so it is detached first.
            final ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (null != parent) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        isLogin = World.Is_login();
        this.mAuth = World.sharedPreferences.getString("auth", "");
        StatService.onPageStart(mActivity, mFragementPageName);
        // World.mActivity follows the activity currently hosting this resumed fragment.
        World.mActivity = getActivity();
        if (count == 0) {
            isFirst = true;
        } else {
            isFirst = false;
        }
        count++;
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(mActivity, mFragementPageName);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // A pager reports visibility here. Becoming visible re-reads auth and login and then calls
        // onUserVisible, which may run before the view exists.
        if (isVisibleToUser) {
            this.mAuth = World.sharedPreferences.getString("auth", "");
            this.isLogin = World.Is_login();
            onUserVisible();

        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 隐藏软键盘
        World.getInstance().hideSoftKeyboard(mActivity);
        // Clearing the content view makes the next onCreateView rebuild everything.
        mContentView = null;
        recycleImageViewBitMap();
        // Exceptions from cancelling requests or unregistering are swallowed so destruction always
        // finishes.
        try {
            RequestHelper.cancelRequests(true);
            if (mInternalReceiver != null) {
                mActivity.unregisterReceiver(mInternalReceiver);
                mInternalReceiver = null;
            }
        } catch (Exception e) {
        }
        System.gc();
    }


    /**
     * 初始化View
     */
    protected void initView(LayoutInflater inflater) {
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

    protected void onUserVisible() {
    }

    @SuppressWarnings("unchecked")
    protected <VT extends View> VT getViewById(@IdRes int id) {
        return (VT) mContentView.findViewById(id);
    }

    /**
     * Registers on the host activity, always including connectivity changes. A null argument
     * registers nothing.
     */
    protected final void registerReceiver(String... actionArray) {
        if (actionArray != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            for (String action : actionArray) {
                intentFilter.addAction(action);
            }
            if (mInternalReceiver == null) {
                mInternalReceiver = new InternalReceiver();
            }
            mActivity.registerReceiver(mInternalReceiver, intentFilter);
        }
    }

    protected void handleReceiver(Context context, Intent intent) {
        if (null != intent && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            LogUtils.log("BaseActivity", "网络变化通知");
        }
    }

    private class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                handleReceiver(context, intent);
            }
        }

    }

    private List<View> mViewList;

    /**
     * Same bitmap recycling as in BaseActivity: every tracked background must be a BitmapDrawable
     * or null.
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
     * Views added here have their backgrounds recycled in onDestroy; null views are skipped.
     */
    protected List<View> addView(View v) {
        if (mViewList == null) {
            mViewList = new ArrayList<View>();
        }
        if (v != null) {
            mViewList.add(v);
        }
        return mViewList;
    }
}
