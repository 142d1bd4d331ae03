/*
 * Runs the per-thread action sheet: it shows a list of action labels, and each tap goes to a
 * listener that asks for confirmation and calls the server, opens another screen, toggles a follow
 * state or just shows a toast. Server calls go through requestThreadOperation or
 * sendDeleteRequest, which parse a JSON reply with status and msg and, on status 1, announce the
 * change as a broadcast carrying the tid. One shared instance keeps the data object and a
 * UserInfoHandler from the latest showOperationSheet call, and the listeners read them when
 * tapped. The sheet must therefore be shown through that method before any listener runs.
 */
package com.garviria.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.garviria.activity.DeleteReasonActivity;
import com.garviria.activity.DeleteThreadPostReasonActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.MyRewardActivity;
import com.garviria.activity.RecommendActivity;
import com.garviria.activity.ReportActivity;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.customview.ActionSheetDialog;
import com.garviria.handler.UserInfoHandler;
import com.garviria.modle.CommunityModle;
import com.garviria.net.ActionTask;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reach this class through getInstance so that showOperationSheet and the listeners it creates
 * work on the same object.
 */
public class ThreadActions {
    /**
     * Context object of the latest sheet. The delete actions cast it to a Map and read
     * "isTagManager", while the follow actions cast it to CommunityModle, so its type must match
     * the labels passed with it.
     */
    private Object data;
    /**
     * Created on each showOperationSheet call and handed to ActionTask by the follow actions.
     */
    private UserInfoHandler activityBinding;
    /**
     * A later showOperationSheet on this object replaces data and activityBinding for every
     * listener still on screen, because the listeners read the fields at tap time.
     */
    public static ThreadActions instance;

    /**
     * Creates the instance on the first call, with no locking, and returns that same object
     * afterwards.
     */
    public static ThreadActions getInstance() {
        if (instance == null) {
            instance = new ThreadActions();
        }
        return instance;
    }

    /**
     * Adds one item per label in list order and shows the sheet; a null or empty list shows a
     * sheet with no items. tid and authorid are copied into every listener, while data is stored
     * on the shared instance for the listeners to read later.
     */
    public void showOperationSheet(Activity activity, List<String> list, String tid, String authorid, Object data) {
        // Anonymous subclass with no overrides, bound to this activity.
        activityBinding = new UserInfoHandler(activity) {

        };
        // Stored before any listener can fire, so each tap on this sheet reads this call's object.
        this.data = data;
        ActionSheetDialog actionsheetdialog = new ActionSheetDialog(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true);
        if (list != null && list.size() > 0) {
            for (String obj : list) {
                // The label is both the shown text and the key the listener switches on, so a
                // label outside that switch gives an item that does nothing when tapped.
                actionsheetdialog.addSheetItem(obj,
                        ActionSheetDialog.SheetItemColor.Text333,
                        new ThreadActionListener(obj, activity, tid, authorid));
            }
        }
        actionsheetdialog.show();
    }

    /**
     * Calls a deletion path and reports back twice: the handler gets a message with what 99 and
     * the parsed reply, then type picks a broadcast. Type 1 sends "ThreadDatailDelete", 2 sends
     * "PostDelete" and 3 sends "CancleIsHeart", each followed by finishing the activity. Any other
     * type sends no broadcast and leaves the activity open. The optional dialog stays up while the
     * request runs.
     */
    public void sendDeleteRequest(Activity activity, Handler handler, String path, Dialog dialog, final int type, final String tid) {
        // Showing or dismissing a dialog on a finishing activity can fail with a window error,
        // hence the isFinishing check here and in both callbacks.
        if (dialog != null && !activity.isFinishing()) {
            dialog.show();
        }
        // A new client is made on each call, so no state is shared between requests.
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        LogUtils.log("path", path);
        params.setContentEncoding("UTF-8");//设置默认的编码格式
        // The request is asynchronous: the method returns at once, and all later work happens in
        // the two callbacks below.
        client.request(path, params, new AsyncResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                if (dialog != null && !activity.isFinishing()) {
                    // cancel also fires any cancel listener set on the dialog, which dismiss alone
                    // would not.
                    dialog.dismiss();
                    dialog.cancel();
                }
                LogUtils.log("statusCode", String.valueOf(statusCode));
                LogUtils.log("responseBody", new String(responseBody));
                try {
                    String result = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt and getString throw when status or msg is missing, which drops into
                    // the catch below and ends with only a debug log line.
                    int statusCodee = jsonObject.getInt("status");
                    String message = jsonObject.getString("msg");
                    // Status 1 is the only success value; the handler message and the broadcast
                    // both depend on it.
                    if (statusCodee == 1) {
                        Message msg = Message.obtain();
                        msg.what = 99;
                        // If parseHomeInfo throws, nothing is sent to the handler and no broadcast
                        // follows.
                        msg.obj = PublicMethodUtil.getInstance().parseHomeInfo(jsonObject);
                        handler.sendMessage(msg);
                        switch (type) {
                            case 1:
                                broadcastAction(activity, "ThreadDatailDelete", tid);
                                activity.finish();
                                break;
                            case 2:
                                broadcastAction(activity, "PostDelete", tid);
                                activity.finish();
                                break;
                            case 3:
                                broadcastAction(activity, "CancleIsHeart", tid);
                                activity.finish();
                                break;
                        }
                    } else {
                        // Any status other than 1 shows the server's msg text and leaves the
                        // activity open.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Parse failures only reach LogUtils, which prints nothing unless debug is on,
                    // so the user sees no message.
                    LogUtils.log("e", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // On a network failure the dialog closes and a fixed toast is shown; no broadcast
                // is sent.
                if (dialog != null && !activity.isFinishing()) {
                    dialog.dismiss();
                    dialog.cancel();
                }
                Toast.makeText(activity, "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sends one thread or post operation whose path a listener built and, on status 1, maps the
     * action label to a broadcast. The label must be one of the exact strings in the first switch;
     * any other label, or a status other than 1, sends no broadcast.
     */
    public void requestThreadOperation(final Activity activity, final String path, final String action, final String tid) {
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // 日志中隐藏 auth 参数
        LogUtils.log("path", path == null ? null : path.replaceAll("auth=[^&]*", "auth=***"));
        params.setContentEncoding("UTF-8");// 设置默认的编码格式
        client.request(path, params, new AsyncResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                          byte[] responseBody) {
                LogUtils.log("statusCode", String.valueOf(statusCode));
                // new String decodes the body with the platform default charset.
                LogUtils.log("responseBody", new String(responseBody));
                try {
                    String result = new String(responseBody);
                    JSONObject jsonObject = new JSONObject(result);
                    int statusCodee = jsonObject.getInt("status");
                    String message = jsonObject.getString("msg");
                    // Only status 1 counts as success; the two label switches run only then.
                    if (statusCodee == 1) {
                        int selection = -1;
                        // Turns the label into an index from 0 to 9 for the second switch. A null
                        // action throws here and lands in the catch below.
                        switch (action) {
                            case "显示回复":
                                selection = 0;
                                break;
                            case "隐藏回复":
                                selection = 1;
                                break;
                            case "删除帖子":
                                selection = 2;
                                break;
                            case "删除回复":
                                selection = 3;
                                break;
                            case "走心鉴定":
                                selection = 4;
                                break;
                            case "锁帖":
                                selection = 5;
                                break;
                            case "解锁":
                                selection = 6;
                                break;
                            case "置顶":
                                selection = 7;
                                break;
                            case "沉帖":
                                selection = 8;
                                break;
                            case "举报":
                                selection = 9;
                                break;
                            default:
                                selection = -1;
                        }
                        // Several indexes share a broadcast: 0, 1 and 7 all send "ThreadTop", and
                        // 5 and 6 both send "ThreadLock". Index 9 shows the server msg instead of
                        // broadcasting, and -1 matches no case and does nothing.
                        switch (selection) {
                            case 0://显示回复
                                broadcastAction(activity, "ThreadTop", tid);
                                break;
                            case 1://"隐藏回复"
                                broadcastAction(activity, "ThreadTop", tid);
                                break;
                            case 2://删除帖子
                                broadcastAction(activity, "ThreadDatailDelete", tid);
                                // Only a deleted thread closes the current screen; the other
                                // successes keep it open.
                                activity.finish();
                                break;
                            case 3:// 删除自己的回复
                                // Here tid carries the id the listener sent as pid in its postDel
                                // path.
                                broadcastAction(activity, "PostSelfDelete", tid);
                                break;
                            case 4://走心鉴定
                                broadcastAction(activity, "PostSetHeart", tid);
                                break;
                            case 5: //锁帖
                                broadcastAction(activity, "ThreadLock", tid);
                                break;
                            case 6: // 解锁
                                broadcastAction(activity, "ThreadLock", tid);
                                break;
                            case 7: //置顶
                                broadcastAction(activity, "ThreadTop", tid);
                                break;
                            case 8: //沉帖
                                broadcastAction(activity, "ThreadBottom", tid);
                                break;
                            case 9: //举报
                                // 举报 shows the server's msg on success instead of broadcasting.
                                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                                break;
                        }
                    } else {
                        // Statuses other than 1 show the server msg for every action.
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
                // Unlike sendDeleteRequest, this method has no dialog to close.
                Toast.makeText(activity, "网络访问失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Non-static inner class, so each listener reads the outer instance's data and activityBinding
     * at tap time rather than keeping its own copies.
     */
    public class ThreadActionListener implements View.OnClickListener {
        private String action;
        private Activity activity;
        private String tid = "";
        /**
         * Must not be null, because the delete branches call equals on it.
         */
        private String authorid = "";

        /**
         * Each sheet item gets its own listener, so label, tid and authorid are fixed per item.
         */
        public ThreadActionListener(String action, Activity activity, String tid, String authorid) {
            super();
            this.activity = activity;
            this.action = action;
            this.tid = tid;
            this.authorid = authorid;
        }

        @Override
        public void onClick(View v) {
            // uid and auth are read from shared preferences on every tap, so a login made after
            // the sheet opened is picked up. Both default to an empty string.
            String uid = World.sharedPreferences.getString("uid", "");
            String auth = World.sharedPreferences.getString("auth", "");
            // Dispatch is on the exact label text; a label with no case falls through the switch,
            // and the tap does nothing.
            switch (action) {
                case "隐藏回复":
                    // 显示设置弹窗 提示是否设置隐藏回复
                    new AbstractDialogFactory() {
                        protected void onConfirm() {
                            String path = UserStatusManager.apiUrl + "&mod=Thread&act=setHide&&tid=";
                            // ishidepost=1 here against 0 in the 显示回复 case; otherwise the two
                            // requests are the same.
                            requestThreadOperation(activity, path + tid + "&ishidepost=1&auth=" + auth, "隐藏回复", tid);
                        }

                        @Override
                        protected void onCancel() {
                        }
                    }.createTypeSetDialog(activity, "温馨提示", "确定设置隐藏回复么?");
                    break;
                case "显示回复":
                    new AbstractDialogFactory() {
                        protected void onConfirm() {
                            String path = UserStatusManager.apiUrl + "&mod=Thread&act=setHide&&tid=";
                            requestThreadOperation(activity, path + tid + "&ishidepost=0&auth=" + auth, "显示回复", tid);
                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createTypeSetDialog(activity, "温馨提示", "确定设置显示回复么?");
                    break;
                case "删除回复":
                    // Logged-out users go to the login screen instead, as in most cases below.
                    if (World.Is_login()) {
                        // data must be a Map holding a String under "isTagManager". The key must
                        // be present, because equals is called on the result.
                        String isManager = (String) ((Map) data).get("isTagManager");
                        // Three outcomes: a manager ("1") and a user who is not the author both
                        // open the reason screen with tag "postDel", while the author confirms and
                        // deletes directly.
                        if (isManager.equals("1")) {
                            Intent deleteThread = new Intent(activity, DeleteThreadPostReasonActivity.class);
                            deleteThread.putExtra("id", tid);
                            deleteThread.putExtra("tag", "postDel");
                            activity.startActivity(deleteThread);
                        } else {
                            // For example, authorid "12" with uid "12" takes the direct delete,
                            // while an empty authorid counts as not the author and opens the
                            // reason screen.
                            if (authorid.equals("") || !authorid.equals(uid)) {
                                Intent deletePost = new Intent(activity, DeleteThreadPostReasonActivity.class);
                                deletePost.putExtra("id", tid);
                                deletePost.putExtra("tag", "postDel");
                                activity.startActivity(deletePost);
                            } else {
                                new AbstractDialogFactory() {
                                    protected void onConfirm() {
                                        String path = UserStatusManager.apiUrl + "&mod=Thread&act=postDel&pid=";
                                        // Direct author delete: tid is sent as pid with isPoint=0,
                                        // and success broadcasts "PostSelfDelete" without closing
                                        // the screen.
                                        requestThreadOperation(activity, path + tid + "&isPoint=0&auth=" + auth,
                                                "删除回复", tid);
                                    }

                                    @Override
                                    protected void onCancel() {
                                    }
                                }.createTypeSetDialog(activity, "删除回复", "确认删除回复么?");
                            }
                        }
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;

                case "删除帖子":
                    if (World.Is_login()) {
                        String isManager = (String) ((Map) data).get("isTagManager");
                        // Same three-way choice as 删除回复 but with tag "threadDel". The direct path
                        // calls threadDel and, on success, broadcasts "ThreadDatailDelete" and
                        // finishes the activity.
                        if (isManager.equals("1")) {
                            Intent deleteThread = new Intent(activity, DeleteThreadPostReasonActivity.class);
                            deleteThread.putExtra("id", tid);
                            deleteThread.putExtra("tag", "threadDel");
                            activity.startActivity(deleteThread);
                        } else {
                            if (authorid.equals("") || !authorid.equals(uid)) {
                                Intent deleteThread = new Intent(activity, DeleteThreadPostReasonActivity.class);
                                deleteThread.putExtra("id", tid);
                                deleteThread.putExtra("tag", "threadDel");
                                activity.startActivity(deleteThread);
                            } else {
                                new AbstractDialogFactory() {
                                    protected void onConfirm() {
                                        String path = UserStatusManager.apiUrl + "&mod=Thread&act=threadDel&tid=";
                                        requestThreadOperation(activity, path + tid + "&isPoint=0&auth=" + auth,
                                                "删除帖子", tid);
                                    }

                                    @Override
                                    protected void onCancel() {
                                    }
                                }.createTypeSetDialog(activity, "你确定删除本帖么", "您可以删除自发布后12小时内的帖子!");
                            }
                        }
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;

                // 分享 and 删除商品 only show a toast with their own label; no request is made.
                case "分享": {
                    ToastUtil.showToast(activity, "分享");
                }
                break;
                case "删除商品": {
                    ToastUtil.showToast(activity, "删除商品");
                }
                break;
                case "走心鉴定":

                    if (World.Is_login()) {
                        // After confirmation, setPost is sent with the id as pid; success
                        // broadcasts "PostSetHeart".
                        new AbstractDialogFactory() {
                            protected void onConfirm() {
                                String path = UserStatusManager.apiUrl + "&mod=Common&act=setPost&pid=";
                                requestThreadOperation(activity, path + tid + "&auth=" + auth, "走心鉴定", tid);
                            }

                            @Override
                            protected void onCancel() {
                            }
                        }.createTypeSetDialog(activity, "温馨提示", "确认设置为走心鉴定么?");
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "取消走心鉴定":
                    if (World.Is_login()) {
                        // 显示取消需要输入理由的界面
                        AbstractDialogFactory abstractDialogFactory = new AbstractDialogFactory() {
                            @Override
                            protected void onConfirm() {
                                // No request is sent from this class; the id and tag
                                // "cancleIsheart" go to DeleteReasonActivity, which collects the
                                // reason.
                                Intent deleteThread = new Intent(activity, DeleteReasonActivity.class);
                                deleteThread.putExtra("id", tid);
                                deleteThread.putExtra("tag", "cancleIsheart");
                                activity.startActivity(deleteThread);
                            }

                            @Override
                            protected void onCancel() {
                            }
                        };
                        abstractDialogFactory.createTypeSetDialog(activity, "温馨提示", "取消走心鉴定么?");
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "推荐到话题":
                    if (World.Is_login()) {
                        // The two recommend actions differ only in rtype: "2" here and "1" for
                        // 推荐到发现.
                        Intent recommendToSpecialTopic = new Intent(activity, RecommendActivity.class);
                        recommendToSpecialTopic.putExtra("rtype", "2");
                        recommendToSpecialTopic.putExtra("tid", tid);
                        activity.startActivity(recommendToSpecialTopic);
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "推荐到发现":
                    if (World.Is_login()) {
                        Intent recommendToDiscover = new Intent(activity, RecommendActivity.class);
                        recommendToDiscover.putExtra("rtype", "1");
                        recommendToDiscover.putExtra("tid", tid);
                        activity.startActivity(recommendToDiscover);
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "举报用户":
                    if (World.Is_login()) {
                        // The three report actions build a threadReport path and hand it to
                        // ReportActivity. This one puts authorid in uid, 举报 puts tid in tid, and
                        // 举报回复 puts tid in pid, with the type extra naming which. Each path ends
                        // with an empty reason value.
                        String url = UserStatusManager.apiUrl + "&mod=Thread&act=threadReport&auth=" + auth + "&uid=" + authorid + "&reason=";
                        Intent intent = new Intent(activity, ReportActivity.class);
                        intent.putExtra("path", url);
                        intent.putExtra("type", "user");
                        activity.startActivity(intent);
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "举报":
                    if (World.Is_login()) {
                        String url = UserStatusManager.apiUrl + "&mod=Thread&act=threadReport&auth=" + auth + "&tid=" + tid + "&reason=";
                        Intent intent = new Intent(activity, ReportActivity.class);
                        intent.putExtra("path", url);
                        intent.putExtra("type", "thread");
                        activity.startActivity(intent);

                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "举报回复":
                    if (World.Is_login()) {
                        String url = UserStatusManager.apiUrl + "&mod=Thread&act=threadReport&auth=" + auth + "&pid=" + tid + "&reason=";
                        Intent intent = new Intent(activity, ReportActivity.class);
                        intent.putExtra("path", url);
                        intent.putExtra("type", "threadReply");
                        activity.startActivity(intent);
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "锁帖":
                    if (World.Is_login()) {
                        // 显示弹窗 提示是否设置
                        new AbstractDialogFactory() {
                            protected void onConfirm() {
                                String path = UserStatusManager.apiUrl + "&mod=Common&act=lock&tid=";
                                // 锁帖 and 解锁 share act=lock and differ only in islock, 1 or 0; both
                                // report through "ThreadLock".
                                requestThreadOperation(activity, path + tid + "&islock=1&auth=" + auth, "锁帖", tid);
                            }

                            @Override
                            protected void onCancel() {
                            }
                        }.createTypeSetDialog(activity, "温馨提示", "确认要锁定该帖么?");
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "打赏帖子":
                    if (World.Is_login()) {
                        // Both reward actions open MyRewardActivity with the id and pass the label
                        // itself as rewardType.
                        Intent rewardthread = new Intent(activity, MyRewardActivity.class);
                        rewardthread.putExtra("id", tid);
                        rewardthread.putExtra("rewardType", "打赏帖子");
                        activity.startActivity(rewardthread);
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "打赏回复":
                    if (World.Is_login()) {
                        Intent rewardthread = new Intent(activity, MyRewardActivity.class);
                        rewardthread.putExtra("id", tid);
                        rewardthread.putExtra("rewardType", "打赏回复");
                        activity.startActivity(rewardthread);
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "置顶":
                    if (World.Is_login()) {
                        // 显示弹窗 提示是否设置
                        new AbstractDialogFactory() {
                            protected void onConfirm() {
                                // 置顶 and 沉帖 share act=location with location=1 or -1, and on
                                // success broadcast "ThreadTop" or "ThreadBottom".
                                String path = UserStatusManager.apiUrl + "&mod=Common&act=location&tid=";
                                requestThreadOperation(activity, path + tid + "&location=1&auth=" + auth,
                                        "置顶", tid);
                            }

                            @Override
                            protected void onCancel() {
                            }
                        }.createTypeSetDialog(activity, "温馨提示", "确认设置为置顶帖么?");
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "解锁":
                    if (World.Is_login()) {
                        // 显示弹窗 提示是否设置
                        new AbstractDialogFactory() {
                            protected void onConfirm() {
                                String path = UserStatusManager.apiUrl + "&mod=Common&act=lock&tid=";
                                requestThreadOperation(activity,
                                        path + tid + "&islock=0&auth=" + auth, "解锁",
                                        tid);
                            }

                            @Override
                            protected void onCancel() {
                            }
                        }.createTypeSetDialog(activity, "温馨提示", "确认要解锁该帖么?");
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "沉帖":
                    if (World.Is_login()) {
                        // 显示弹窗 提示是否设置
                        new AbstractDialogFactory() {
                            protected void onConfirm() {
                                String path = UserStatusManager.apiUrl + "&mod=Common&act=location&tid=";
                                requestThreadOperation(activity,
                                        path + tid + "&location=-1&auth=" + auth,
                                        "沉帖", tid);
                            }

                            @Override
                            protected void onCancel() {
                            }
                        }.createTypeSetDialog(activity, "温馨提示", "确认设置为沉帖么?");
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                case "加关注":
                    // Toggles on the current follow value rather than on the label: "0" follows
                    // with ActionTask code 3, and anything else unfollows with code 4.
                    if (World.Is_login()) {
                        // data must be a CommunityModle here, unlike the Map the delete actions
                        // expect.
                        CommunityModle communityModle = (CommunityModle) data;
                        if (communityModle.getFollow().equals("0")) {
                            // The statistics event is recorded before the request, so it counts
                            // attempts whatever the result.
                            StatService.onEvent(activity, "attation_page_attation_person", "关注页关注人");
                            // The follow state flips before the request and is put back when
                            // sendRequest returns a negative value. For example, "0" becomes "1",
                            // and a result of -1 restores "0".
                            communityModle.setFollow("1");
                            ActionTask actionTask = new ActionTask(activity, activityBinding, 3, communityModle.getUid());
                            // Zero or a positive result keeps the new value.
                            int statusCodee = actionTask.sendRequest();
                            if (statusCodee < 0) {
                                communityModle.setFollow("0");
                            }
                        } else {
                            StatService.onEvent(activity, "attation_page_cacle_person", "关注页取消关注人");
                            communityModle.setFollow("0");
                            // 执行取消关注
                            ActionTask actionTask = new ActionTask(activity, activityBinding, 4, communityModle.getUid());
                            int statusCodee = actionTask.sendRequest();
                            if (statusCodee < 0) {
                                communityModle.setFollow("1");
                            }
                        }
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
                // Same code as 加关注; the branch taken depends on getFollow, not on which label was
                // tapped.
                case "取消关注":
                    if (World.Is_login()) {
                        CommunityModle communityModle = (CommunityModle) data;
                        if (communityModle.getFollow().equals("0")) {
                            StatService.onEvent(activity, "attation_page_attation_person", "关注页关注人");
                            communityModle.setFollow("1");
                            ActionTask actionTask = new ActionTask(activity, activityBinding, 3, communityModle.getUid());
                            int statusCodee = actionTask.sendRequest();
                            if (statusCodee < 0) {
                                communityModle.setFollow("0");
                            }
                        } else {
                            StatService.onEvent(activity, "attation_page_cacle_person", "关注页取消关注人");
                            communityModle.setFollow("0");
                            // 执行取消关注
                            ActionTask actionTask = new ActionTask(activity, activityBinding, 4, communityModle.getUid());
                            int statusCodee = actionTask.sendRequest();
                            if (statusCodee < 0) {
                                communityModle.setFollow("1");
                            }
                        }
                    } else {
                        Intent login = new Intent(activity, LoginActivity.class);
                        activity.startActivity(login);
                    }
                    break;
            }
        }
    }

    /**
     * Sends an implicit broadcast whose action is the event name and whose only extra is tid.
     * requestThreadOperation and sendDeleteRequest use it for every success event.
     */
    public void broadcastAction(Activity activity, String action, String tid) {
        Intent intent = new Intent();
        intent.putExtra("tid", tid);
        intent.setAction(action);
        activity.sendBroadcast(intent);
    }

    /**
     * Like broadcastAction but also puts data under "object". data must be Serializable or null,
     * otherwise the cast throws ClassCastException.
     */
    public void broadcastActionWithData(Activity activity, String action, String tid, Object data) {
        Intent intent = new Intent();
        intent.putExtra("tid", tid);
        intent.putExtra("object", (Serializable) data);
        intent.setAction(action);
        activity.sendBroadcast(intent);
    }
}
