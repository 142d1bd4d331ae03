/*
 * Lets a buyer rate an order, write a message, attach up to three photos and submit the
 * evaluation. Photos picked in ChoiceImageActivity, or one camera shot, come back through
 * onActivityResult, and postimages uploads each one straight away. On a successful upload the
 * local path is appended to environment and the server's aid is stored in aidMap under that path;
 * showPhoto then redraws the three slots from environment. visitInternet joins the aids in aidMap
 * into a comma list and sends it with the rating, message and ordersn. The delete buttons remove
 * the same path from both collections, which keeps them paired.
 */
package com.garviria.activity.market;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.BitmapUtils;
import com.garviria.utils.EditTextClear;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EvaluateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "EvaluateActivity";

    private TextView tv_finish_shop;//发表评价
    private RatingBar mRatingBar;
    private EditTextClear et_message;
    private LinearLayout jg_ll_back;
    // 评价图片（3张）
    private ImageView iv_photo1, iv_photo2, iv_upload_image;
    private ImageView iv_photo_cancle1, iv_photo_cancle2, iv_photo_cancle3;
    private RelativeLayout rl_photo1, rl_photo2;
    /**
     * Local paths of uploaded photos in display order. showPhoto only handles sizes 0 to 3, and
     * each index matches one slot.
     */
    private ArrayList<String> environment = new ArrayList<String>();
    /**
     * Holds the last list of picked paths; onActivityResult replaces it with the list from the
     * returned intent.
     */
    private ArrayList<String> imgList = new ArrayList<String>();
    private TextView zm_tv_header;
    private String ordersn = "";
    private String thumb, title, price;
    private ImageView iv_goods_image;
    private TextView tv_goods_message, tv_goods_value;
    private String imgPath;// 图片地址
    /**
     * Maps a local image path to the aid the upload returned. Its key set also stops the same path
     * being added to environment twice.
     */
    private HashMap<String, String> aidMap = new HashMap<String, String>();
    private SimpleTask mSimpleTask;

    /**
     * Passed to SimpleTask in visitInternet; the evaluation result is handled in parseResponse
     * rather than here, so only the base handler's behaviour applies.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only resultCode 3 is acted on, whatever the request code. A missing intent or a missing
        // "imgData" extra throws, and the catch below logs it.
        if (resultCode == 3) {

            try {
                // When cameraPhotoTaken is 1, the single path comes from UserStatusManager.cameraPhotoPath rather
                // than the intent. The counter is reset to 0 afterwards, so the next result reads
                // "imgData" instead.
                if (UserStatusManager.cameraPhotoTaken == 1) {
                    imgPath = UserStatusManager.cameraPhotoPath;
                    iv_upload_image.setEnabled(false);
                    postimages(imgPath);
                    UserStatusManager.cameraPhotoTaken = 0;
                } else {

                    imgList.clear();
                    imgList = data
                            .getStringArrayListExtra("imgData");
                    // Each picked path starts its own upload, so three picks mean three parallel
                    // requests; the add button stays disabled until an upload callback enables it
                    // again.
                    for(int i =0 ;i < imgList.size(); i++){
                        iv_upload_image.setEnabled(false);
                        postimages(imgList.get(i));
                    }

                }
            } catch (Exception e) {
                LogUtils.log(TAG, e.toString());
            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        mFragementPageName = "评价页面";
        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "评价页面";
        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_evaluate);
        // The extras are read here, before initData uses thumb, title and price; getStringExtra
        // gives null for any extra the caller left out.
        ordersn = getIntent().getStringExtra("ordersn");
        thumb = getIntent().getStringExtra("thumb");
        title = getIntent().getStringExtra("title");
        price = getIntent().getStringExtra("price");

        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        mRatingBar = (RatingBar) findViewById(R.id.ratingBar1);
        et_message = (EditTextClear) findViewById(R.id.et_message);
        iv_photo1 = (ImageView) findViewById(R.id.iv_photo1);
        iv_photo2 = (ImageView) findViewById(R.id.iv_photo2);
        iv_upload_image = (ImageView) findViewById(R.id.iv_upload_image);
        iv_photo_cancle1 = (ImageView) findViewById(R.id.iv_photo_cancle1);
        iv_photo_cancle2 = (ImageView) findViewById(R.id.iv_photo_cancle2);
        iv_photo_cancle3 = (ImageView) findViewById(R.id.iv_photo_cancle3);
        rl_photo1 = (RelativeLayout) findViewById(R.id.rl_photo1);
        rl_photo2 = (RelativeLayout) findViewById(R.id.rl_photo2);
        // 商品详情
        iv_goods_image = (ImageView) findViewById(R.id.iv_goods_image);
        tv_goods_message = (TextView) findViewById(R.id.tv_goods_message);
        tv_goods_value = (TextView) findViewById(R.id.tv_goods_value);
    }

    @Override
    protected void initData() {
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setText("发表评价");
        zm_tv_header.setText("评价");
        // The goods thumbnail URL is the shared 300-size prefix followed by the thumb value from
        // the intent.
        World.scrollimageloader.displayImage(UserStatusManager.thumbUrl300 + thumb,
                iv_goods_image);
        tv_goods_message.setText(title);
        tv_goods_value.setText("¥" + price);
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        iv_photo1.setOnClickListener(this);
        iv_photo2.setOnClickListener(this);
        iv_upload_image.setOnClickListener(this);

        iv_photo_cancle1.setOnClickListener(this);
        iv_photo_cancle2.setOnClickListener(this);
        iv_photo_cancle3.setOnClickListener(this);
        mRatingBar
                .setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating,
                                                boolean fromUser) {
                        // Keeps the rating at 1 or above, so the level that visitInternet sends is
                        // never 0. The nested setRating(1) fires this listener again with 1, which
                        // ends the loop.
                        if (rating < 1) {
                            ratingBar.setRating(1);
                        }
                    }
                });

    }

    // 展示图片
    private void showPhoto() {
        LogUtils.log(TAG, "集合：" + environment.toString());
        // Uses a branch for each count from 0 to 3; with more than three paths no branch matches
        // and the views keep their previous state.
        if (environment.size() == 0) {
            rl_photo1.setVisibility(View.GONE);
            rl_photo2.setVisibility(View.GONE);
            iv_photo_cancle3.setVisibility(View.GONE);
            iv_upload_image.setImageDrawable(getResources().getDrawable(
                    R.drawable.upload_3x));
            iv_photo_cancle3.setVisibility(View.GONE);
        } else if (environment.size() == 1) {
            // Bitmaps are decoded at 200x200 samples from the local files, so nothing is fetched
            // from the server for the preview.
            Bitmap bitmap = BitmapUtils.decodeSampledFile(
                    environment.get(0), 200, 200);
            iv_photo1.setImageBitmap(bitmap);

            rl_photo1.setVisibility(View.VISIBLE);
            rl_photo2.setVisibility(View.GONE);
            iv_photo_cancle3.setVisibility(View.GONE);
            iv_upload_image.setImageDrawable(getResources().getDrawable(
                    R.drawable.upload_3x));
            iv_photo_cancle3.setVisibility(View.GONE);
        } else if (environment.size() == 2) {
            Bitmap bitmap = BitmapUtils.decodeSampledFile(
                    environment.get(0), 200, 200);
            iv_photo1.setImageBitmap(bitmap);
            Bitmap bitmap2 = BitmapUtils.decodeSampledFile(
                    environment.get(1), 200, 200);
            iv_photo2.setImageBitmap(bitmap2);

            rl_photo1.setVisibility(View.VISIBLE);
            rl_photo2.setVisibility(View.VISIBLE);
            iv_photo_cancle3.setVisibility(View.GONE);

            iv_upload_image.setImageDrawable(getResources().getDrawable(
                    R.drawable.upload_3x));
            iv_photo_cancle3.setVisibility(View.GONE);
        } else if (environment.size() == 3) {
            Bitmap bitmap = BitmapUtils.decodeSampledFile(
                    environment.get(0), 200, 200);
            iv_photo1.setImageBitmap(bitmap);

            Bitmap bitmap2 = BitmapUtils.decodeSampledFile(
                    environment.get(1), 200, 200);
            iv_photo2.setImageBitmap(bitmap2);

            // With three photos, the third is drawn into the add button itself, and onClick then
            // treats that button as a viewer instead of opening the picker.
            Bitmap bitmapAdd = BitmapUtils.decodeSampledFile(
                    environment.get(2), 200, 200);
            iv_upload_image.setImageBitmap(bitmapAdd);

            rl_photo1.setVisibility(View.VISIBLE);
            rl_photo2.setVisibility(View.VISIBLE);
            iv_photo_cancle3.setVisibility(View.VISIBLE);
        }

    }

    // 上传图片
    public void postimages(final String imagePath) {
        // The session token mAuth goes in the query string, and the file goes in the multipart
        // field "Filedata".
        String url = UserStatusManager.apiUrl
                + "&mod=Shop&act=upload&auth=" + mAuth;
        mDialog.show();
        LogUtils.log(TAG, imagePath);
        AsyncHttpClient ahc = new AsyncHttpClient();
        RequestParams rp = new RequestParams();
        // nanoTime keeps the name distinct for uploads started in the same instant. This file
        // exists only if compression ran and the rename succeeded, and both callbacks delete it.
        final File tempFile = new File(Environment.getExternalStorageDirectory(),
                "300_" + System.nanoTime() + ".png");
        try {
            File imgFile;
            ImageCompressor mImageCompressor = new ImageCompressor(
                    imagePath, 300);
            // 大于1M的图片先压缩
            if (mImageCompressor.getFileSize() > 1024 * 1024) {
                imgFile = mImageCompressor.compressToFile(400f, 400f);
                if (imgFile != null && imgFile.renameTo(tempFile)) {
                    imgFile = tempFile;
                }
            } else {
                imgFile = new File(imagePath);
            }

            rp.put("Filedata", imgFile);
        } catch (Exception e) {
        }
        ahc.a(url, rp, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] header,
                                  byte[] arg2) {
                // Removes this upload's compressed copy from the external storage root after every
                // successful response, if compression produced one.
                File file = tempFile;
                if (file.exists()) {
                    file.delete();
                }

                mDialog.cancel();
                mDialog.dismiss();
                iv_upload_image.setEnabled(true);
                LogUtils.log(TAG, String.valueOf(arg0));
                LogUtils.log(TAG, header.toString());
                LogUtils.log(TAG, new String(arg2));
                try {
                    JSONObject json = new JSONObject(new String(arg2));
                    int status = json.getInt("status");
                    String msg = json.getString("msg");
                    // Only status 1 records the image. Any other status shows the server's msg and
                    // leaves environment and aidMap unchanged.
                    if (status == 1) {
                        UserStatusManager.levelValue = 1;
                        String aid = json.getString("aid");
                        // Uploading the same path twice adds it to environment only once, but the
                        // put below replaces its aid with the newer one.
                        if (!aidMap.containsKey(imagePath)) {
                            // 不包含
                            environment.add(imagePath);
                            showPhoto();
                        }

                        aidMap.put(imagePath, aid);
                    } else {
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }

            }

            @Override
            public void onFailure(int arg0, Header[] header,
                                  byte[] arg2, Throwable arg3) {
                // Failure cleans up the same way as success: it deletes the temp file, closes the
                // dialog and enables the add button again.
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                mDialog.cancel();
                mDialog.dismiss();
                iv_upload_image.setEnabled(true);
                Toast.makeText(getApplicationContext(), "上传失败",
                        Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onProgress(int l, int k) {

            }
        });

    }

    private void visitInternet() {
        if (World.isNetWorkConnect(EvaluateActivity.this)) {
            // The cast truncates, so a half-star rating of 3.5 is sent as level 3.
            int level = (int) mRatingBar.getRating();
            String message = et_message.getText().toString().trim();
            String aids = "";
            // The aid order follows HashMap iteration, not photo order. With values "12" and "15",
            // the buffer holds "12,15," and removing the last character gives "12,15". With no
            // photos, aids stays "".
            if (aidMap.size() > 0 && aidMap != null) {
                StringBuffer bufferEmpty = new StringBuffer();
                Collection<String> collection = aidMap.values();
                Iterator<String> it = collection.iterator();
                while (it.hasNext()) {
                    bufferEmpty.append(it.next() + ",");

                }
                aids = bufferEmpty.deleteCharAt(bufferEmpty.length() - 1)
                        .toString();
            }
            LogUtils.log("devuser", ("aids" + aids));
            // An empty or whitespace-only message blocks submission, so the request always carries
            // some text.
            if ("".equals(message)) {
                ToastUtil.showToast(EvaluateActivity.this, "亲~宝贝好的话给个好评吧~");
            } else {
                String url = UserStatusManager.apiUrl
                        + "&mod=Buyer&act=evaluateOrder";
                // The first submit builds the task; later submits reuse it and rebuild its URL
                // with the current rating, message and aids.
                if (mSimpleTask == null) {
                    HashMap<String, Object> aoParams = new HashMap<String, Object>();
                    aoParams.put("auth", mAuth);
                    aoParams.put("level", level);
                    aoParams.put("ordersn", ordersn);
                    aoParams.put("message", message);
                    aoParams.put("aids", aids);
                    mSimpleTask = new SimpleTask(EvaluateActivity.this, aoParams,
                            mHandler, url) {

                        @Override
                        protected Object parseResponse(JSONObject object) {
                            try {
                                int status = (Integer) object.get("status");
                                String msg = (String) object.get("msg");
                                // On success, the update action is broadcast so that any receiver
                                // registered for it can refresh, and then the page closes. On
                                // failure the page stays open with the server's msg shown.
                                if (status == 1) {
                                    ToastUtil.showToast(
                                            getApplicationContext(), msg);
                                    Intent intent = new Intent();
                                    intent.setAction("com.garviria.adapter.market.BuyerGoodsManagerListAdapter.update");
                                    sendBroadcast(intent);
                                    finish();
                                } else {
                                    ToastUtil.showToast(
                                            getApplicationContext(), msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return null;
                        }
                    };
                    mSimpleTask.setShowDialog(false);
                    mSimpleTask.createRequest();
                } else {
                    HashMap<String, Object> aoParams = new HashMap<String, Object>();
                    aoParams.put("auth", mAuth);
                    aoParams.put("level", level);
                    aoParams.put("ordersn", ordersn);
                    aoParams.put("message", message);
                    aoParams.put("aids", aids);
                    mSimpleTask.showLoadingDialog();
                    mSimpleTask.buildUrl(aoParams);
                    mSimpleTask.setShowDialog(false);
                    mSimpleTask.createRequest();
                }
            }
        } else {
            Toast.makeText(EvaluateActivity.this, "网络异常，请检查网络设置",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_finish_shop:
                visitInternet();
                break;

            // 显示评价图片第一张图1
            case R.id.iv_photo1:
                PublicMethodUtil.getInstance().openImagePager(EvaluateActivity.this, 0,
                        environment);
                break;
            // 删除图
            case R.id.iv_photo_cancle1:
                LogUtils.log(TAG, "删除图1");
                // The aid is removed before the path, because the key is the path at that index;
                // if the two lines were swapped, the wrong entry would be removed from aidMap.
                aidMap.remove(environment.get(0));
                environment.remove(0);
                showPhoto();
                break;
            // 显示评价图片第二张图2
            case R.id.iv_photo2:
                PublicMethodUtil.getInstance().openImagePager(EvaluateActivity.this, 1,
                        environment);
                break;

            case R.id.iv_photo_cancle2:
                LogUtils.log(TAG, "删除图2");
                aidMap.remove(environment.get(1));
                environment.remove(1);
                showPhoto();
                break;
            // 显示评价图片第三张图3
            case R.id.iv_upload_image:
                // Until three photos are attached, this button opens the picker with the current
                // paths and request code 2, and the picker's result comes back through
                // onActivityResult.
                if (environment.size() == 3) {
                    PublicMethodUtil.getInstance().openImagePager(EvaluateActivity.this, 2,
                            environment);
                } else {
                    Intent intent = new Intent(EvaluateActivity.this,
                            ChoiceImageActivity.class);
                    intent.putExtra("environment", environment);
                    intent.putExtra("tag", "EvaluateActivity");
                    startActivityForResult(intent,2);
                }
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
