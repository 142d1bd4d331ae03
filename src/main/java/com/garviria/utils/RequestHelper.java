/*
 * Adds requests to a shared queue held by RequestManager, creating it on first use, and cancels
 * queued requests by tag.
 */
package com.garviria.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * 网络请求入口
 */
public class RequestHelper {

    /**
     * 添加网络请求
     *
     * @param request 请求实体
     */
    public static void addRequest(Request<?> request, Context context) {

        // Lazy init uses the application context so the queue does not hold on to an activity.
        RequestQueue queue = RequestManager.getQueue();
        if (queue == null) {
            RequestManager.init(context.getApplicationContext());
            queue = RequestManager.getQueue();
        }

        queue.add(request);
    }

    /**
     * 取消网络请求
     *
     * @param tag 标签名
     */
    public static void cancelRequests(Object tag) {

        // There is no null check here, so a queue must already exist from addRequest or
        // initRequestQueue.
        RequestManager.getQueue().cancelAll(tag);

    }

    /**
     * 创建RequestQueue
     */
    public static void initRequestQueue(Context context) {
        RequestManager.init(context);

    }
}
