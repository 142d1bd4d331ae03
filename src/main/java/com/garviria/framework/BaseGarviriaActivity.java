/*
 * A lighter activity base that removes the title bar and keeps World.mActivity pointed at the
 * current activity. It offers an optional receiver for caller-given actions only, and on destroy
 * swaps out the content, unregisters the receiver and finishes.
 */
package com.garviria.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.widget.TextView;

import com.garviria.utils.World;

/**
 * 通用的Activity基类
 */
public class BaseGarviriaActivity extends FragmentActivity {

    private TextView textView;
    private InternalReceiver internalReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        World.mActivity = this;
    }

    /**
     * Unlike BaseActivity, no connectivity action is added, so an empty array registers a filter
     * with no actions.
     */
    protected final void registerReceiver(String[] actionArray) {
        if (actionArray != null) {
            IntentFilter intentFilter = new IntentFilter();
            for (String action : actionArray) {
                intentFilter.addAction(action);
            }
            if (internalReceiver == null) {
                internalReceiver = new InternalReceiver();
            }
            registerReceiver(internalReceiver, intentFilter);
        }
    }

    /**
     * No-op by default; subclasses override it to handle their registered actions.
     */
    protected void handleReceiver(Context context, Intent intent) {
    }

    private class InternalReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                handleReceiver(context, intent);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        World.mActivity = this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Replacing the content with a bare TextView detaches the old view tree before the
        // receiver is unregistered and finish is called.
        if (textView == null) {
            textView = new TextView(this);
        }
        setContentView(textView);
        textView = null;
        if (internalReceiver != null) {
            unregisterReceiver(internalReceiver);
            internalReceiver = null;
        }
        finish();
        System.gc();
    }
}
