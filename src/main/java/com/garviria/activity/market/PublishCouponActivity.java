/*
 * Collects a seller coupon's face value, minimum order amount, total count, per-person limit and a
 * start and end date, checks them on the client, and after a confirmation dialog posts them to the
 * shop's coupon-add endpoint. The base activity calls initView, initData and initListener to bind
 * views, label the header and publish button, and route clicks into onClick. The date rows open a
 * wheel picker through setTime, which writes a picked date into its text view only if it passes a
 * check against today. When the server returns status 1 with content, the share info goes back to
 * the caller under result code 100 and the screen closes; a status other than 1 shows the server's
 * message.
 */
package com.garviria.activity.market;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.wheelview.TimeWheelController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布优惠券
 */
public class PublishCouponActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView zm_tv_header;
    /**
     * Built once from the shared API base URL plus module and action query parameters; every
     * publish request is posted here.
     */
    private String mPath = UserStatusManager.apiUrl + "&mod=Shop&act=sellerCouponAdd";
    /**
     * Day-only pattern used both to parse picked dates and to build today's date, so parsed values
     * fall at local midnight and comparisons and spans are measured in whole days.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private TextView tv_finish_shop;
    private EditText edit_coupon_money, edit_limit_money, edit_coupon_num;
    private TextView tv_start_time, tv_end_time;
    private LinearLayout ll_start_time, ll_end_time;
    /**
     * Trimmed snapshots of the form, refreshed on each publish click and read later by the confirm
     * callback when it fills the request.
     */
    private String coupon_money, limit_money, coupon_num, start_time, end_time, limit_num;
    private EditText edit_limit_num;

    /**
     * Handed to the HTTP task; its handleMessage body is empty, so the response is dealt with in
     * the task's handleJson instead.
     */
    private Handler handler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_coupon);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        edit_coupon_money = (EditText) findViewById(R.id.edit_coupon_money);
        edit_limit_money = (EditText) findViewById(R.id.edit_limit_money);
        edit_coupon_num = (EditText) findViewById(R.id.edit_coupon_num);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        ll_start_time = (LinearLayout) findViewById(R.id.ll_start_time);
        ll_end_time = (LinearLayout) findViewById(R.id.ll_end_time);
        edit_limit_num = (EditText) findViewById(R.id.edit_limit_num);
    }

    @Override
    protected void initData() {
        // The header's spare text button is shown and relabelled so that it works as the publish
        // action.
        tv_finish_shop.setVisibility(View.VISIBLE);
        zm_tv_header.setText("添加优惠券");
        tv_finish_shop.setText("发布");
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        ll_start_time.setOnClickListener(this);
        ll_end_time.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.ll_start_time:
                setTime(tv_start_time, "start_time");
                break;
            case R.id.ll_end_time:
                setTime(tv_end_time, "end_time");
                break;
            case R.id.tv_finish_shop:
                // The two dates come from text views that only the picker fills, so they already
                // hold text in the date format or are empty.
                coupon_money = edit_coupon_money.getText().toString().trim();
                limit_money = edit_limit_money.getText().toString().trim();
                coupon_num = edit_coupon_num.getText().toString().trim();
                start_time = tv_start_time.getText().toString().trim();
                end_time = tv_end_time.getText().toString().trim();
                limit_num = edit_limit_num.getText().toString().trim();
                // Checks run in order and stop at the first failure with a hint, so the user sees
                // one message per tap, starting with the face value.
                if (coupon_money != null && "".equals(coupon_money)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "请输入优惠券金额");
                    return;
                }
                if (limit_money != null && "".equals(limit_money)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "请输入可以用券的最低订单金额");
                    return;
                }
                if (coupon_num != null && "".equals(coupon_num)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "请输入可被领取的优惠券数量");
                    return;
                }
                if (start_time != null && "".equals(start_time)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "请选择开始时间");
                    return;
                }
                if (end_time != null && "".equals(end_time)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "请选择结束时间");
                    return;
                }
                if (limit_num != null && "".equals(limit_num)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "请输入每人限领张数");
                    return;
                }
                // These compare the exact text "0"; other values below 1 are left to the parsed
                // numeric checks inside the try block.
                if ("0".equals(coupon_money)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "输入优惠券的金额必须大于等于1");
                    return;
                }
                if ("0".equals(limit_money)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "输入用券的最低订单金额必须大于等于1");
                    return;
                }
                if ("0".equals(coupon_num)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "输入的优惠券发放数量必须大于等于1");
                    return;
                }
                if (limit_num != null && "0".equals(limit_num)) {
                    hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "输入每人限领张数必须大于等于1");
                    return;
                }
                // Text that is not an integer, such as "1.5", makes Integer.valueOf throw; a date
                // that fails to parse throws too, and the catch below logs and returns without
                // showing a hint.
                try {
                    int num = Integer.valueOf(coupon_num);
                    // Total count must lie in 1..10000 inclusive; for example 10000 passes and
                    // 10001 is rejected.
                    if (num > 10000 || num < 1) {
                        hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "请输入正确的张数1~10000张");
                        return;
                    }
                    int limitNum = Integer.valueOf(limit_num);
                    // The per-person limit may equal but not exceed the total; with 100 coupons a
                    // limit of 100 passes and 101 is rejected.
                    if (limitNum > num) {
                        hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "每人限领张数不能超过优惠券总数");
                        return;
                    }
                    int limiDeduet = Integer.valueOf(coupon_money); //抵用的额度
                    int limitAmount_limit = Integer.valueOf(limit_money); //使用金额限制额度
                    if (limiDeduet > 999999) {
                        hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "券的面额不能大于999999");
                        return;
                    }
                    if (limitAmount_limit > 1000000) {
                        hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "使用金额限制不能大于1000000");
                        return;
                    }
                    // The face value must be strictly below the minimum order amount: face 10 with
                    // minimum 10 is rejected, while face 10 with minimum 11 passes.
                    if (limiDeduet >= limitAmount_limit) {
                        hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "使用金额限制需大于券的面额");
                        return;
                    }
                    Date d1;
                    Date d2;
                    d1 = mDateFormat.parse(start_time);
                    d2 = mDateFormat.parse(end_time);
                    long tst1, tst2;
                    tst1 = d1.getTime() / 1000;
                    tst2 = d2.getTime() / 1000;
                    // The millisecond times are cut to seconds, and the difference is divided by
                    // 86400 with truncation. Start and end on consecutive days give 86400 seconds,
                    // so the span is 1. The same day for both gives 0.
                    long duration = (tst2 - tst1) / (24 * 3600);
                    LogUtils.log("time", start_time + "|" + end_time + tst1 + "|" + tst2 + "|" + duration);
                    // Accepted spans run from 1 to 365 days inclusive, so a same-day coupon or one
                    // lasting 366 days is refused.
                    if (duration < 1 || duration > 365) {
                        hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "券的有效期最大需在365天内，最小至少为1天");
                        return;
                    }
                } catch (Exception ex) {
                    LogUtils.log("///", ex.toString());
                    return;
                }
                // The request is built and sent only from onConfirm; onCancel is empty, so
                // cancelling just closes the dialog and leaves the form as filled.
                AbstractDialogFactory dialog = new AbstractDialogFactory() {
                    @Override
                    protected void onConfirm() {
                        RequestParams mParams = new RequestParams();
                        AsyncHttpTask asyncHttpTask = new AsyncHttpTask() {
                            @Override
                            protected void handleJson(JSONObject json) {
                                try {
                                    // ResponseParser is asked for each value by field name
                                    // together with a type name that decides what the value is
                                    // returned as.
                                    int status = (Integer) ResponseParser.getInstance().extractValue(json, "int", "status");
                                    String mess = (String) ResponseParser.getInstance().extractValue(json, "String", "msg");
                                    if (status == 1) {
                                        // A "PublishCoupon" action with an empty payload is
                                        // broadcast as soon as the status is 1, before the share
                                        // content is read.
                                        ThreadActions.getInstance().broadcastAction(PublishCouponActivity.this, "PublishCoupon", "");
                                        JSONObject content = (JSONObject) ResponseParser.getInstance().extractValue(json, "JSONObject", "content");
                                        // The result is set and the activity finishes only when
                                        // content is present; with status 1 but no content, the
                                        // screen stays open.
                                        if (content != null) {
                                            JSONObject shareInfo = (JSONObject) ResponseParser.getInstance().extractValue(content, "JSONObject", "shareInfo");
                                            // The four share strings travel to the caller as one
                                            // HashMap extra named "hash", which goes into the
                                            // intent as a Serializable.
                                            HashMap<String, String> hash = new HashMap<String, String>();
                                            String shareTitle = (String) ResponseParser.getInstance().extractValue(shareInfo, "String", "shareTitle");
                                            String shareDesc = (String) ResponseParser.getInstance().extractValue(shareInfo, "String", "shareDesc");
                                            String shareUrl = (String) ResponseParser.getInstance().extractValue(shareInfo, "String", "shareUrl");
                                            String shareAttach = (String) ResponseParser.getInstance().extractValue(shareInfo, "String", "shareAttach");
                                            hash.put("shareTitle", shareTitle);
                                            hash.put("shareDesc", shareDesc);
                                            hash.put("shareUrl", shareUrl);
                                            hash.put("shareAttach", shareAttach);
                                            Intent intent = new Intent();
                                            intent.putExtra("hash", hash);
                                            PublishCouponActivity.this.setResult(100, intent);
                                            PublishCouponActivity.this.finish();
                                        }
                                    } else {
                                        hintDialog.showHint(PublishCouponActivity.this, "温馨提示", mess);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    LogUtils.log("///", e.toString());
                                }
                            }
                        };
                        // mAuth comes from the base activity. The keys are the server's field
                        // names, and the values are the snapshot fields taken when publish was
                        // last tapped.
                        mParams.put("auth", mAuth);
                        mParams.put("couponAmount", coupon_money);
                        mParams.put("limitAmount", limit_money);
                        mParams.put("couponNum", coupon_num);
                        mParams.put("startTime", start_time);
                        mParams.put("endTime", end_time);
                        mParams.put("limitNum", limit_num);
                        asyncHttpTask.execute(PublishCouponActivity.this, handler, "post", mPath, mParams);
                    }

                    @Override
                    protected void onCancel() {

                    }
                };
                // Shown on each publish tap that passes validation, warning that a created coupon
                // cannot be edited, only deleted; nothing is sent until the user confirms.
                dialog.createTypeSetDialog(this, "温馨提示", "优惠券创建后无法修改只可删除，是否确认提交");
                break;

            default:
                break;
        }
    }


    private void setTime(final TextView tv_time, final String time_type) {
        // The helper returns a map holding the picker's root view under "timepickerview" and its
        // controller under "wheelMain"; time_type is passed through to it unchanged.
        HashMap<String, Object> timepickerMap = PublicMethodUtil.getInstance().createTimePicker(this, time_type);
        final View timepickerview = (View) timepickerMap.get("timepickerview");
        final TimeWheelController wheelMain = (TimeWheelController) timepickerMap.get("wheelMain");
        RelativeLayout rl_cancle = (RelativeLayout) timepickerview.findViewById(R.id.rl_cancle);
        RelativeLayout rl_ok = (RelativeLayout) timepickerview.findViewById(R.id.rl_ok);
        final Dialog dialog = new Dialog(this, R.style.dialog);
        dialog.setContentView(timepickerview);
        // The dialog is shown only while the activity is not finishing, so no window is attached
        // to an activity that is closing.
        if (dialog != null && !isFinishing()) {
            dialog.show();
        }
        rl_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before validation, so a rejected date leaves the text view
                // unchanged and shows a hint instead.
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
                String setTime = wheelMain.getSelectedTime();
                // An empty selection from the wheel controller returns here and changes nothing.
                if ("".equals(setTime)) {
                    return;
                }
                // Today is built as text and parsed with the same format, so both sides of the
                // comparison are local midnights.
                try {
                    if ("start_time".equals(time_type)) {
                        Date date1, date2;
                        long timeStamp1, timeStamp2;
                        Calendar now = Calendar.getInstance();
                        // Calendar.MONTH is zero-based, hence the +1, and month and day are not
                        // zero-padded, so the text looks like year-3-7 rather than year-03-07.
                        String currentTime = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
                        date1 = mDateFormat.parse(setTime);
                        date2 = mDateFormat.parse(currentTime);
                        timeStamp1 = date1.getTime();
                        timeStamp2 = date2.getTime();
                        LogUtils.log("time", timeStamp1 + "|" + timeStamp2);
                        // A start date may be today, since equal timestamps pass with >=.
                        if (timeStamp1 >= timeStamp2) {
                            tv_time.setText(setTime);
                        } else {
                            hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "选择的开始时间不能小于当天时间");
                        }

                    } else if ("end_time".equals(time_type)) {
                        Date date1, date2;
                        long timeStamp1, timeStamp2;
                        Calendar now = Calendar.getInstance();
                        String currentTime = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
                        date1 = mDateFormat.parse(setTime);
                        date2 = mDateFormat.parse(currentTime);
                        timeStamp1 = date1.getTime();
                        timeStamp2 = date2.getTime();
                        LogUtils.log("time", timeStamp1 + "|" + timeStamp2);
                        // An end date must be strictly after today, so choosing today is rejected
                        // here with >.
                        if (timeStamp1 > timeStamp2) {
                            tv_time.setText(setTime);
                        } else {
                            hintDialog.showHint(PublishCouponActivity.this, "温馨提示", "选择的结束时间必须大于当天时间");
                        }
                    }
                } catch (Exception ex) {
                    // Parse errors are only logged, and the text view keeps its previous value.
                    LogUtils.log("///", ex.toString());
                }
            }
        });
        rl_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && !isFinishing()) {
                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // The page name is assigned before super is called, so the base class's onResume sees this
        // value.
        mFragementPageName = "发布优惠券" ;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The same name is assigned before super.onPause() for the same reason as in onResume.
        mFragementPageName = "发布优惠券" ;
        super.onPause();
    }
}
