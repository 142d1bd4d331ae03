/*
 * Holds one app-wide Volley RequestQueue: init creates it from the given context only if none
 * exists, and getQueue throws IllegalStateException until init has run.
 */
package com.garviria.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 请求封装.
 */
class RequestManager {

    private static RequestQueue queue;

    public static RequestQueue getQueue() {

        if (queue == null) {
            Log.e("RequestManager", "add request is error !");
            throw new IllegalStateException("Not initialized");
        }

        return queue;
    }


    public static void init(Context context) {

        if (queue == null) {
            queue = Volley.newRequestQueue(context);
        }
    }
}
