/*
 * Lets a buyer apply for a refund on an order and attach up to three photos as evidence. The order
 * number, paid total and shipping fee arrive as intent extras, and the refund reason comes back
 * from RefundReasonActivity. Photos come back from ChoiceImageActivity and are uploaded one at a
 * time by postimages. Each server attachment id is stored in aidMap under the photo's local path,
 * while environment keeps the display order that showPhoto and the delete buttons use. On submit,
 * visitInternet checks the fields, adds the stored ids to the request URL and asks for
 * confirmation before sending through a SimpleTask; mHandler receives the result.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.BitmapUtils;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 申请退款界面
 */
public class AskRefundActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AskRefundActivity";
    private TextView zm_tv_header, tv_finish_shop, tv_refund_reason;
    private LinearLayout ll_refund_reason, jg_ll_back;
    private EditText et_refund_price, et_refund_explain, et_refund_carriage;
    /**
     * Order number from the launching intent, sent as the "ordersn" request parameter.
     */
    private String ordersn = "";
    private String sum, pricecarriage, state;
    /**
     * Product share of the paid total, computed as sum minus pricecarriage in initData and shown
     * only as an input hint.
     */
    private float sumReduce;
    /**
     * URL of the most recent submission; visitInternet compares the new URL against it to decide
     * whether mSimpleTask can be reused.
     */
    private String sendRemindUrl = "";
    /**
     * Refund request task, kept between submissions for as long as the request URL does not
     * change.
     */
    private SimpleTask mSimpleTask;
    private ImageView iv_upload_image, iv_photo1, iv_photo2, iv_photo_cancle1,
            iv_photo_cancle2, iv_photo_cancle3;
    private RelativeLayout rl_photo1, rl_photo2;
    /**
     * Local paths of uploaded photos in display order; a path is added only after the server
     * accepts the upload, and indexes 0 to 2 drive the three photo slots.
     */
    private ArrayList<String> environment = new ArrayList<String>();
    private ArrayList<String> imgList = new ArrayList<String>();
    /**
     * Stays empty until the reason picker returns, and submission is refused while it is empty.
     */
    private String reason = "";
    private String mistake;
    private String imgPath;
    /**
     * Maps each uploaded photo's local path to the attachment id the server returned; delete
     * handlers remove the entry before the path leaves environment, so both stay in step.
     */
    private HashMap<String, String> aidMap = new HashMap<String, String>();

    /**
     * Branches on resultCode rather than requestCode: 1 carries a reason from the reason picker, 2
     * carries photos from the image picker. A null data intent throws inside the try and is only
     * logged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 1) {
            try {
                reason = data.getStringExtra("data");
                mistake = data.getStringExtra("mistake");
                tv_refund_reason.setText(reason);
                tv_refund_reason.setTextColor(getResources().getColor(
                        R.color.text333));
            } catch (Exception e) {
                LogUtils.log(TAG, e.toString());
            }
        } else if (resultCode == 2) {
            try {
                // When cameraPhotoTaken is 1, the single image path is read from
                // UserStatusManager.cameraPhotoPath instead of the intent. The counter is reset to 0 so the
                // next result uses the imgData list again.
                if (UserStatusManager.cameraPhotoTaken == 1) {
                    imgPath = UserStatusManager.cameraPhotoPath;
                    postimages(imgPath);
                    UserStatusManager.cameraPhotoTaken = 0;
                } else {
                    // Each returned path is uploaded separately, so a photo appears in the slots
                    // only after its own upload succeeds.
                    imgList.clear();
                    imgList = data.getStringArrayListExtra("imgData");
                    for (int i = 0; i < imgList.size(); i++) {
                        postimages(imgList.get(i));
                    }

                }
            } catch (Exception e) {
                LogUtils.log(TAG, e.toString());
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lays out the photo slots from the size of environment. Photos one and two go into iv_photo1
     * and iv_photo2, and a third photo replaces the upload icon itself. A size above three matches
     * no branch and leaves the views unchanged.
     */
    private void showPhoto() {
        LogUtils.log(TAG, "集合：" + environment.toString());

        if (environment.size() == 0) {
            rl_photo1.setVisibility(View.GONE);
            rl_photo2.setVisibility(View.GONE);
            iv_photo_cancle3.setVisibility(View.GONE);
            iv_upload_image.setEnabled(true);
            iv_upload_image.setImageDrawable(getResources().getDrawable(
                    R.drawable.upload_3x));
            iv_photo_cancle3.setVisibility(View.GONE);
        } else if (environment.size() == 1) {
            // Thumbnails are decoded with a requested size of 200 by 200 rather than at full
            // resolution.
            Bitmap sss = BitmapUtils.decodeSampledFile(environment.get(0), 200,
                    200);
            iv_photo1.setImageBitmap(sss);
            rl_photo1.setVisibility(View.VISIBLE);
            rl_photo2.setVisibility(View.GONE);
            iv_photo_cancle3.setVisibility(View.GONE);
            iv_upload_image.setEnabled(true);
            iv_upload_image.setImageDrawable(getResources().getDrawable(
                    R.drawable.upload_3x));
            iv_photo_cancle3.setVisibility(View.GONE);
        } else if (environment.size() == 2) {
            Bitmap sss = BitmapUtils.decodeSampledFile(environment.get(0), 200,
                    200);
            iv_photo1.setImageBitmap(sss);
            Bitmap sss1 = BitmapUtils.decodeSampledFile(environment.get(1),
                    200, 200);
            iv_photo2.setImageBitmap(sss1);
            rl_photo1.setVisibility(View.VISIBLE);
            rl_photo2.setVisibility(View.VISIBLE);
            iv_photo_cancle3.setVisibility(View.GONE);
            iv_upload_image.setEnabled(true);
            iv_upload_image.setImageDrawable(getResources().getDrawable(
                    R.drawable.upload_3x));
            iv_photo_cancle3.setVisibility(View.GONE);
        } else if (environment.size() == 3) {
            Bitmap sss = BitmapUtils.decodeSampledFile(environment.get(0), 200,
                    200);
            iv_photo1.setImageBitmap(sss);
            Bitmap sss1 = BitmapUtils.decodeSampledFile(environment.get(1),
                    200, 200);
            iv_photo2.setImageBitmap(sss1);
            Bitmap sss2 = BitmapUtils.decodeSampledFile(environment.get(2),
                    200, 200);
            // With three photos the upload button shows the third one and is disabled, which
            // blocks further picks until a delete brings the list back to two and restores the
            // upload icon.
            iv_upload_image.setImageBitmap(sss2);
            rl_photo1.setVisibility(View.VISIBLE);
            rl_photo2.setVisibility(View.VISIBLE);
            iv_photo_cancle3.setVisibility(View.VISIBLE);
            iv_upload_image.setEnabled(false);
        }
    }

    @Override
    public void onResume() {
        mFragementPageName = "申请退款";
        super.onResume();
    }

    @Override
    public void onPause() {
        mFragementPageName = "申请退款";
        super.onPause();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds every view field; initData and initListener use these fields, so this has to run
     * first.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_ask_refund);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        ll_refund_reason = (LinearLayout) findViewById(R.id.ll_refund_reason);

        tv_refund_reason = (TextView) findViewById(R.id.tv_refund_reason);
        et_refund_price = (EditText) findViewById(R.id.et_refund_price);
        et_refund_explain = (EditText) findViewById(R.id.et_refund_explain);
        et_refund_carriage = (EditText) findViewById(R.id.et_refund_carriage);
        iv_photo1 = (ImageView) findViewById(R.id.iv_photo1);
        iv_photo2 = (ImageView) findViewById(R.id.iv_photo2);
        iv_upload_image = (ImageView) findViewById(R.id.iv_upload_image);
        iv_photo_cancle1 = (ImageView) findViewById(R.id.iv_photo_cancle1);
        iv_photo_cancle2 = (ImageView) findViewById(R.id.iv_photo_cancle2);
        iv_photo_cancle3 = (ImageView) findViewById(R.id.iv_photo_cancle3);
        rl_photo1 = (RelativeLayout) findViewById(R.id.rl_photo1);
        rl_photo2 = (RelativeLayout) findViewById(R.id.rl_photo2);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initData() {
        ordersn = getIntent().getStringExtra("ordersn");
        sum = getIntent().getStringExtra("sum");
        pricecarriage = getIntent().getStringExtra("pricecarriage");
        state = getIntent().getStringExtra("state");
        // For example, sum "100.00" and pricecarriage "10.00" give 90.0, so the hint reads
        // "最多退¥90.0". A missing or non-numeric extra makes parseFloat throw here.
        sumReduce = Float.parseFloat(sum) - Float.parseFloat(pricecarriage);
        et_refund_carriage.setHint("最多退¥" + pricecarriage);
        et_refund_price.setHint("最多退¥" + sumReduce);

        zm_tv_header.setText("申请退款");
        tv_finish_shop.setText("提交申请");
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setTextColor(getResources().getColor(R.color.text333));
    }

    /**
     * Every clickable view routes to onClick, which dispatches on the view id.
     */
    @Override
    protected void initListener() {
        ll_refund_reason.setOnClickListener(this);
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        iv_upload_image.setOnClickListener(this);
        iv_photo_cancle1.setOnClickListener(this);
        iv_photo_cancle2.setOnClickListener(this);
        iv_photo_cancle3.setOnClickListener(this);
    }

    /**
     * Builds the refund URL, checks the inputs in a fixed order and, after the user confirms,
     * sends the request. The first failed check shows a toast and nothing is sent.
     */
    protected void visitInternet() {
        final String price = et_refund_price.getText().toString().trim();
        final String carriage = et_refund_carriage.getText().toString().trim();
        final String explain = et_refund_explain.getText().toString().trim();

        String aids = null;
        // Joins all attachment ids with commas and drops the trailing comma; ids "11" and "12"
        // become "11,12". The order follows HashMap iteration, not upload order.
        if (aidMap.size() > 0 && aidMap != null) {
            StringBuffer sb = new StringBuffer();
            for (String map : aidMap.values()) {
                LogUtils.log(TAG, "map:" + map);
                sb.append(map + ",");
            }
            aids = sb.deleteCharAt(sb.length() - 1).toString();
        }

        LogUtils.log(TAG, "aids" + aids);
        String lastUrl = sendRemindUrl;


        if (aids == null) {
            sendRemindUrl = UserStatusManager.apiUrl
                    + "&mod=Buyer&act=refundApply&auth=" + mAuth;
        } else {
            sendRemindUrl = UserStatusManager.apiUrl
                    + "&mod=Buyer&act=refundApply&auth=" + mAuth + "&aids=" + aids;
        }
        // The task is given its URL when it is constructed, so a change in the attached photos
        // means a new task must be built.
        if (!sendRemindUrl.equals(lastUrl)) {
            mSimpleTask = null;
        }

        // Only an empty value or a lone "." is rejected for the amounts; any other text goes
        // straight to parseFloat below.
        if ("".equals(price)) {
            Toast.makeText(this, "退款金额不能为空！", Toast.LENGTH_SHORT).show();
        } else if ("".equals(carriage)) {
            Toast.makeText(this, "需退运费不能为空！", Toast.LENGTH_SHORT).show();
        } else if (".".equals(price)) {
            Toast.makeText(this, "退款金额格式错误！", Toast.LENGTH_SHORT).show();
        } else if (".".equals(carriage)) {
            Toast.makeText(this, "需退运费格式错误！", Toast.LENGTH_SHORT).show();
        } else if ("".equals(reason)) {
            Toast.makeText(this, "退款原因不能为空！", Toast.LENGTH_SHORT).show();
        } else if ("".equals(explain)) {
            Toast.makeText(this, "请填个退款说明吧！", Toast.LENGTH_SHORT).show();
        } else {
            // The confirmation shows product amount plus shipping rounded half-up to two places;
            // for example, "12.5" and "3" give 15.5, displayed as "15.50".
            float reduce = Float.parseFloat(price) + Float.parseFloat(carriage);
            BigDecimal b = new BigDecimal(reduce).setScale(2, BigDecimal.ROUND_HALF_UP);

            // The request is sent only from onConfirm, and cancelling sends nothing.
            new AbstractDialogFactory() {

                @Override
                protected void onConfirm() {
                    // Without a network connection only a toast is shown and no task is created or
                    // reused.
                    if (World.isNetWorkConnect(AskRefundActivity.this)) {
                        // The first submission builds the task with its parameters. Later
                        // submissions with the same URL reuse the same task and pass fresh
                        // parameters through buildUrl.
                        if (mSimpleTask == null) {
                            HashMap<String, String> param = new HashMap<String, String>();
                            param.put("ordersn", ordersn);
                            param.put("reason", reason);
                            param.put("priceproduct", price);
                            param.put("pricecarriage", carriage);
                            param.put("reaMessage", explain);
                            param.put("mistake", mistake);
                            mSimpleTask = new SimpleTask(AskRefundActivity.this,
                                    param, mHandler, sendRemindUrl) {
                                @Override
                                protected Object parseResponse(JSONObject response) {
                                    return ResponseParser.getInstance()
                                            .parseMessage(response);
                                }
                            };
                            mSimpleTask.setShowDialog(true);
                            mSimpleTask.createRequest();
                        } else {
                            HashMap<String, Object> param = new HashMap<String, Object>();
                            param.put("ordersn", ordersn);
                            param.put("reason", reason);
                            param.put("priceproduct", price);
                            param.put("pricecarriage", carriage);
                            param.put("reaMessage", explain);
                            param.put("mistake", mistake);
                            // The reused task gets the loading dialog and freshly built parameters
                            // before createRequest sends it again.
                            mSimpleTask.showLoadingDialog();
                            mSimpleTask.buildUrl(param);
                            mSimpleTask.setShowDialog(true);
                            mSimpleTask.createRequest();
                        }
                    } else {
                        Toast.makeText(AskRefundActivity.this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                protected void onCancel() {
                }
            }.createTypeSetDialog(AskRefundActivity.this, "温馨提示",
                    "申请成功后，退款 ¥" + b + "将退还到您的支付微信中");

        }
    }

    /**
     * Receives the refund task's result. What 1 shows the server message, closes this screen and
     * broadcasts the update action so a listening buyer order list can refresh; other codes reach
     * only the superclass handler.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String response = (String) msg.obj;
                    Toast.makeText(getApplicationContext(), response,
                            Toast.LENGTH_SHORT).show();
                    finish();
                    Intent intent = new Intent();
                    intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                    sendBroadcast(intent);
                    break;
            }
        }
    };

    /**
     * Uploads one photo to the shop upload endpoint, compressing files over 1 MiB first. On a
     * status of 1 it records the returned attachment id and redraws the photo slots; any other
     * outcome leaves the slots unchanged.
     */
    public void postimages(final String path) {

        final String url = UserStatusManager.apiUrl
                + "&mod=Shop&act=upload&auth=" + mAuth;
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }
        LogUtils.log(TAG, path);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        // Unique name in the external storage root based on System.nanoTime, used as the target
        // when the compressed copy is renamed.
        final File tempFile = new File(Environment.getExternalStorageDirectory(),
                "300_" + System.nanoTime() + ".png");

        try {

            ImageCompressor compressor = new ImageCompressor(path, 300);
            /**
             * 判断图片是否超过1M
             */
            if (compressor.getFileSize() > 1024 * 1024) {
                File postimages = compressor.compressToFile(400, 400);
                if (postimages != null && postimages.renameTo(tempFile)) {
                    postimages = tempFile;
                }
                params.put("Filedata", postimages);
            } else {
                // Smaller files are sent unchanged from their original path.
                File postimages = new File(path);
                params.put("Filedata", postimages);
            }

        } catch (Exception e) {

        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // Removes this upload's compressed copy from the external storage root after every
                // successful HTTP response, including ones the server rejects.
                File file = tempFile;
                if (file.exists()) {
                    file.delete();
                }
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                LogUtils.log(TAG, String.valueOf(statusCode));
                LogUtils.log(TAG, headers.toString());
                LogUtils.log(TAG, new String(responseBody));
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    // Status 1 is the only success; the id is keyed by path, and the photo is
                    // added to environment only here, so rejected uploads never appear in the
                    // slots.
                    int code = json.getInt("status");
                    String msg = json.getString("msg");
                    if (code == 1) {
                        UserStatusManager.levelValue = 1;
                        String aid = json.getString("aid");
                        aidMap.put(path, aid);
                        environment.add(path);
                        showPhoto();
                    } else {
                        // On any other status the server's msg is shown and the photo is not
                        // added.
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }
            }

            // A transport failure also removes the temporary copy and closes the dialog, then
            // shows a generic failure toast; the photo is not added.
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "上传失败",
                        Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onProgress(int bytesWritten, int totalSize) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_refund_reason:
                // Request code 1, but onActivityResult tells the pickers apart by result code.
                startActivityForResult(new Intent(AskRefundActivity.this,
                        RefundReasonActivity.class), 1);
                break;

            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_finish_shop:
                visitInternet();
                break;
            case R.id.iv_upload_image:
                Intent intent = new Intent(AskRefundActivity.this,
                        ChoiceImageActivity.class);
                // Passes the current photo list so the picker receives the photos already
                // attached.
                intent.putExtra("environment", environment);
                intent.putExtra("tag", "AskRefundActivity");
                startActivityForResult(intent, 2);
                break;
            case R.id.iv_photo_cancle1:
                LogUtils.log(TAG, "删除图1");
                // The path at the index is used as the aidMap key, so it must be read before
                // removing it from environment. showPhoto then shifts later photos forward:
                // deleting the first of three moves the second and third into slots one and two
                // and enables uploading again.
                aidMap.remove(environment.get(0));
                environment.remove(0);
                showPhoto();
                break;
            case R.id.iv_photo_cancle2:
                LogUtils.log(TAG, "删除图2");
                aidMap.remove(environment.get(1));
                environment.remove(1);
                showPhoto();
                break;
            case R.id.iv_photo_cancle3:
                LogUtils.log(TAG, "删除图3");
                aidMap.remove(environment.get(2));
                environment.remove(2);
                showPhoto();
                break;
        }
    }

}
