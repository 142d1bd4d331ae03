/*
 * Supplies the fixed icon resource and app name string that IMNotification asks for when
 * notifications are built.
 */
package com.garviria.chat;

import com.alibaba.mobileim.aop.Pointcut;
import com.alibaba.mobileim.aop.custom.IMNotification;
import com.dordeno.garviria.R;

public class NotificationInitHelper extends IMNotification{

    public NotificationInitHelper(Pointcut pointcut) {
        super(pointcut);
    }

    @Override
    public int getNotificationIconResID() {
        return R.drawable.icon;
    }

    @Override
    public String getAppName() {
        return "龙巅藏品";
    }
}
