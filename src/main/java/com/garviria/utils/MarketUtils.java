package com.garviria.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

public class MarketUtils {
    // 构建Market跳转URL
    public static void openMarket(String mapackage,String marketPackage,Context context){
        try {
            if (!TextUtils.isEmpty(mapackage)) {
                String marketUrl = "market://details?id=" + mapackage;
                Uri uri = Uri.parse(marketUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPackage)) {
                    // 指定应用市场打开，为空时使用默认应用市场
                    intent.setPackage(marketPackage);
                }
                // NEW_TASK lets a Context that is not an activity start the intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "没有安装任何应用市场", Toast.LENGTH_LONG).show();
        }
    }

}
