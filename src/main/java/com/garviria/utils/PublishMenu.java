/*
 * Builds the publish popup and sends each item tap to a publish screen, the login screen or a
 * notice dialog. showMenu and showTagMenu each create a PublishPopupWindow and attach a click
 * listener. The listener checks login, then the isGag preference, then, for shop items, the isShop
 * and haveSellerInfo preferences, before it starts an activity. Both menus share the intent field
 * and set its target class per item, while each call makes its own Bundle, which the listener
 * fills and copies into the intent.
 */
package com.garviria.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dordeno.garviria.R;
import com.garviria.activity.ChoiceGoodImgActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.PublishServerActivity;
import com.garviria.activity.market.PublishAuctionActivity;
import com.garviria.activity.market.PublishSelfPlayActivity;
import com.garviria.activity.market.RealNameConfirmPhoneActivity;
import com.garviria.activity.market.ShopInfoActivity;
import com.garviria.modle.TagItem;

import java.util.ArrayList;

public class PublishMenu {
    /**
     * Context for every activity launch and dialog started from the popup.
     */
    private Activity activity;
    private PublishPopupWindow popupWindow;
    /**
     * Passed unchanged to each PublishPopupWindow this class creates.
     */
    private String source = "";
    private ArrayList<String> environmentList = new ArrayList<>();
    /**
     * One Intent reused by most branches: each launch only resets its class and adds extras, so
     * extras added by an earlier tap stay on it. The auction and real-name branches build fresh
     * intents instead.
     */
    private Intent intent = new Intent();
    private String isAddUrl = UserStatusManager.apiUrl + "&mod=Common&act=isAdd&" + "auth=";

    public PublishMenu(Activity activity, String source) {
        this.activity = activity;
        this.source = source;
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };


    public void showMenu(View v) {
        com.baidu.mobstat.e.a(activity, "index_publish", "首页发布");
        // Made once per showMenu call and shared by every tap on that popup, so values put by one
        // tap are still there for the next.
        final Bundle bundle = new Bundle();
        popupWindow = new PublishPopupWindow(activity, v, source);
        popupWindow.setOnItemclicklistener(new PublishPopupWindow.itemclicklistener() {

            @Override
            public void onItemClick(View v) {
                /**
                 * 如果未登录
                 *  if
                 *      跳转到登录页面
                 *  else
                 *      跳转到相应发布物品页面
                 */
                if (World.Is_login()) {
                    // Only "1" opens the items and "0" shows the muted-user dialog; any other
                    // value, including the empty default when the key is missing, makes the tap do
                    // nothing.
                    String gagStatus = World.sharedPreferences.getString("isGag", "");
                    if ("1".equals(gagStatus)) {
                        switch (v.getId()) {
                            case R.id.ll_identify:
                                // publishPostType is set per item (2, 1 or 0) before the next screen
                                // starts, so it has to be assigned before startActivity.
                                UserStatusManager.publishPostType = 2;
                                intent.setClass(activity, ChoiceGoodImgActivity.class);
                                // publishthread marks the home menu; showTagMenu sends
                                // tagpublishthread plus a tagItem instead.
                                bundle.putString("tag", "publishthread");
                                bundle.putStringArrayList("environment", environmentList);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                                break;
                            // Same flow as the item above, but with post type 1.
                            case R.id.ll_picture_word:
                                UserStatusManager.publishPostType = 1;
                                intent.setClass(activity, ChoiceGoodImgActivity.class);
                                bundle.putString("tag", "publishthread");
                                bundle.putStringArrayList("environment", environmentList);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                                break;
                            case R.id.ll_good:
                                UserStatusManager.publishPostType = 0;
                                // Every isShop value except "-1" goes on to the seller-info check,
                                // so goods need no real-name state; a missing key defaults to "0".
                                String shopStatus = World.sharedPreferences.getString("isShop", "0");
                                String sellerInfo = World.sharedPreferences.getString("haveSellerInfo", "");
                                LogUtils.log("haveSellerInfo2", sellerInfo);
                                switch (shopStatus) {
                                    case "-1":
                                        // Notice only: both callbacks are empty, so either choice
                                        // starts nothing.
                                        new AbstractDialogFactory() {
                                            @Override
                                            protected void onConfirm() {

                                            }

                                            @Override
                                            protected void onCancel() {

                                            }
                                        }.createUpdateDialog(activity, "温馨提示", "您的店铺违规已被关闭");
                                        break;
                                    default:
                                        // haveSellerInfo "1" opens the goods editor with
                                        // where_publish set to index_page, "0" offers the
                                        // shop-info screen, and any other value, such as the empty
                                        // default, does nothing.
                                        if ("1".equals(sellerInfo)) {
                                            intent.setClass(activity, PublishSelfPlayActivity.class);
                                            intent.putExtra("where_publish", "index_page");
                                            activity.startActivity(intent);
                                        } else if ("0".equals(sellerInfo)) {
                                            new AbstractDialogFactory() {
                                                @Override
                                                protected void onConfirm() {
                                                    // Runs only on confirm, and reuses the shared
                                                    // intent, so extras from earlier taps go with it.
                                                    intent.setClass(activity, ShopInfoActivity.class);
                                                    activity.startActivity(intent);
                                                }

                                                @Override
                                                protected void onCancel() {

                                                }
                                            }.createUpdateDialog(activity, "温馨提示", "您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以发商品哦");
                                        }
                                        break;
                                }
                                break;
                            case R.id.ll_auction:
                                // Here a missing isShop counts as "1", the state that allows
                                // auctions once seller info is filled in; "-1", "2", "0" and "-2"
                                // each show a dialog, and any other value does nothing.
                                String shopStatus1 = World.sharedPreferences.getString("isShop", "1");
                                String sellerInfo1 = World.sharedPreferences.getString("haveSellerInfo", "");
                                switch (shopStatus1) {
                                    case "-1":
                                        new AbstractDialogFactory() {
                                            @Override
                                            protected void onConfirm() {

                                            }

                                            @Override
                                            protected void onCancel() {

                                            }
                                        }.createUpdateDialog(activity, "温馨提示", "您的店铺违规已被关闭");
                                        break;
                                    case "1":
                                        //如果已经填写
                                        if ("1".equals(sellerInfo1)) {
                                            // A fresh Intent, so the auction screen gets only
                                            // where_publish and none of the extras left on the
                                            // shared intent.
                                            Intent tempIntent = new Intent(activity, PublishAuctionActivity.class);
                                            tempIntent.putExtra("where_publish", "index_page");
                                            activity.startActivity(tempIntent);
                                        } else if ("0".equals(sellerInfo1)) {
                                            new AbstractDialogFactory() {
                                                @Override
                                                protected void onConfirm() {
                                                    intent.setClass(activity, ShopInfoActivity.class);
                                                    activity.startActivity(intent);
                                                }

                                                @Override
                                                protected void onCancel() {

                                                }
                                            }.createUpdateDialog(activity, "温馨提示", "您需要在[我的>我的小店>店铺信息]里面填写姓名、手机号、地址才可以发拍卖哦");
                                        }
                                        break;
                                    // Verification under review: a notice with nothing to open.
                                    case "2":
                                        new AbstractDialogFactory() {
                                            @Override
                                            protected void onConfirm() {

                                            }

                                            @Override
                                            protected void onCancel() {

                                            }
                                        }.createUpdateDialog(activity, "温馨提示", "您的实名认证正在审核中哦~");
                                        break;
                                    case "0":
                                        // Not yet verified: confirming opens
                                        // RealNameConfirmPhoneActivity through a local intent that
                                        // shadows the field.
                                        new AbstractDialogFactory() {
                                            @Override
                                            protected void onConfirm() {
                                                Intent intent = new Intent(activity, RealNameConfirmPhoneActivity.class);
                                                activity.startActivity(intent);
                                            }

                                            @Override
                                            protected void onCancel() {

                                            }
                                        }.createConfirmDialog(activity, "温馨提示", "需要先进行实名认证后才能发拍卖哦~", "去认证", "再看看");
                                        break;
                                    case "-2":
                                        //需要重新认证 审核失败
                                        new AbstractDialogFactory() {
                                            @Override
                                            protected void onConfirm() {
                                                Intent intent = new Intent(activity, RealNameConfirmPhoneActivity.class);
                                                activity.startActivity(intent);
                                            }

                                            @Override
                                            protected void onCancel() {

                                            }
                                        }.createConfirmDialog(activity, "实名认证审核未通过", "需要重新认证才能发布拍卖哦", "去认证", "再看看");

                                        break;
                                }
                                break;
                            // Only the login and isGag gates apply here; no shop or seller-info
                            // state is checked.
                            case R.id.ll_publish_server:
                                intent.setClass(activity, PublishServerActivity.class);
                                activity.startActivity(intent);
                                break;
                        }
                    } else if ("0".equals(gagStatus)) {
                        // Muted users get this notice whichever item they tapped.
                        new AbstractDialogFactory() {
                            @Override
                            protected void onConfirm() {

                            }

                            @Override
                            protected void onCancel() {

                            }
                        }.createUpdateDialog(activity, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                    }
                } else {
                    //如果未登录
                    intent.setClass(activity, LoginActivity.class);
                    // Not logged in: every item leads to LoginActivity, whichever one was tapped.
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Runs the same gates as showMenu, but for the tag-list page, and adds the given tagItem to
     * the picture flows.
     */
    public void showTagMenu(View v, final TagItem tagItem) {


        com.baidu.mobstat.e.a(activity, "tagList_publish", "话题列表页发布");
        final Bundle bundle = new Bundle();
        popupWindow = new PublishPopupWindow(activity, v, source);
        popupWindow.setOnItemclicklistener(new PublishPopupWindow.itemclicklistener() {

            @Override
            public void onItemClick(View v) {
                /**
                 * 如果未登录
                 *  if
                 *      跳转到登录页面
                 *  else
                 *      跳转到相应发布物品页面
                 */
                if (World.Is_login()) {
                    String gagStatus = World.sharedPreferences.getString("isGag", "");
                    if ("1".equals(gagStatus)) {
                        // Only these two item ids respond; goods, auction, service and other ids
                        // fall through the switch and do nothing in this menu.
                        switch (v.getId()) {
                            case R.id.ll_identify:
                                UserStatusManager.publishPostType = 2;
                                intent.setClass(activity, ChoiceGoodImgActivity.class);
                                bundle.putString("tag", "tagpublishthread");
                                bundle.putStringArrayList("environment", environmentList);
                                // tagItem is captured from the showTagMenu call, so every tap on
                                // this popup sends the same one as a serializable extra.
                                bundle.putSerializable("tagItem", tagItem);
                                intent.putExtras(bundle);
                                activity.startActivity(intent);
                                break;
                            case R.id.ll_picture_word:
                                if (World.Is_login()) {
                                    UserStatusManager.publishPostType = 1;
                                    intent.setClass(activity, ChoiceGoodImgActivity.class);
                                    bundle.putString("tag", "tagpublishthread");
                                    bundle.putStringArrayList("environment", environmentList);
                                    bundle.putSerializable("tagItem", tagItem);
                                    intent.putExtras(bundle);
                                    activity.startActivity(intent);
                                } else {
                                    //如果未登录
                                    intent.setClass(activity, LoginActivity.class);
                                    activity.startActivity(intent);
                                }
                                break;
                        }
                    } else if ("0".equals(gagStatus)) {
                        new AbstractDialogFactory() {
                            @Override
                            protected void onConfirm() {

                            }

                            @Override
                            protected void onCancel() {

                            }
                        }.createUpdateDialog(activity, "温馨提示", "您已被禁言，请在我的-帮助反馈-联系在线客服");
                    }
                } else {
                    //如果未登录
                    intent.setClass(activity, LoginActivity.class);
                    activity.startActivity(intent);
                }
            }
        });
    }
}
