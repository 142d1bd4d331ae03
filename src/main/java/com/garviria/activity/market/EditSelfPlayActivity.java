/*
 * Lets the seller edit or delete one listed item, fetched from the server by the gid passed in the
 * launching intent. visitInternet loads the item; mHandler case 1 stores the parsed map in result
 * and calls initAll, which fills the form, the price mode and the image grid. Images and the video
 * preview are uploaded one at a time through uploadimg, and each successful upload adds a path to
 * environment and the server's aid to listaids at the same index. Tapping finish checks the form,
 * then editGood posts the comma-joined aids with the other fields. The delete button confirms in a
 * dialog, then calls deleteSelfPlay.
 */
package com.garviria.activity.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.google.common.io.Files;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.ChoiceAuctionImgActivity;
import com.garviria.activity.ShopGoodsTypeActivity;
import com.garviria.api.ResponseParser;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.SimpleTask;
import com.garviria.utils.AbstractDialogFactory;
import com.garviria.utils.CacheUtils;
import com.garviria.utils.EditResult;
import com.garviria.utils.Gridview;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.RecordFiles;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.VideoUploader;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class EditSelfPlayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout back;
    private EditText et_price;
    private LinearLayout ll_delete;
    private LinearLayout ll_ispost;
    private LinearLayout ll_rule;
    private TextView tv_ispost;
    private TextView tv_carriage;
    private ImageView iv_carriage;
    private LinearLayout ll_carriage;
    private LinearLayout ll_set_carriage;
    private TextView zm_tv_header;
    private LinearLayout ll_kaijia_price;
    private TextView tv_kaijia;
    private TextView tv_bukaijia;
    private SeekBar seekBar1;
    private TextView finish;
    private Gridview gridview;
    private EditText et_message;
    private GridViewEditSelfPlayAdapter adapter;
    /**
     * Paths or URLs of the images in the grid, in display order. Entries that start with http are
     * remote and are shown with the thumbUrl400 prefix; other entries are local files. When
     * isPostVideo is true, index 0 holds the video's preview image.
     */
    private ArrayList<String> environment = new ArrayList<String>();
    private ArrayList<String> imageList = new ArrayList<String>();
    /**
     * Attachment ids sent as "aids" by editGood. The code that adds to or removes from environment
     * makes the same change here, so index i in both lists refers to the same attachment.
     */
    private ArrayList<String> listaids = new ArrayList<String>();
    private List<Button> buttonList = new ArrayList<Button>();
    private String imgpath;
    private SimpleTask mSimpleTask;
    /**
     * Item fields parsed by ResponseParser.parseGoodsInfo and delivered through mHandler case 1.
     * initAll, initOther and editGood read keys such as openPrice, price, pricecarriage, attachs
     * and gid from this map.
     */
    private HashMap<String, Object> result = new HashMap<String, Object>();
    private List<HashMap<String, Object>> selfTypeList = new ArrayList<HashMap<String, Object>>();
    private RelativeLayout.LayoutParams params;
    private RelativeLayout rl_type;
    private TextView typename;
    /**
     * "1" means free carriage and "0" means pricecarriage is charged. The ll_ispost and
     * ll_carriage taps switch between these two values like a pair of radio buttons.
     */
    private String isPost = "1";//运费是否为0
    private String msg;
    private String messageString = "";
    private String catid = "";//分类id
    /**
     * "1" means an asking price is set (seek bar on the left) and "2" means no price. The value is
     * recomputed from the seek bar position each time finish is tapped.
     */
    private String openPrice = "1";
    private String pricecarriage;
    private String priceString;//非打包一口价格
    private String typeString;//分类
    private String spid = "";
    private String spName = "";
    /**
     * When true, grid cell 0 is the video's preview image, and the add-video cell is not shown.
     */
    private boolean isPostVideo = false; //判断是否上传视频
    private String videoUrl; //发布成功返回的视频的地址
    private String previewVideo; //发布成功返回的视频的图片
    private String isVideo;  //发布成功的返回是否为视频
    private Intent mIntent; // 视频编辑的intent
    private String gid;


    @Override
    protected void onDestroy() {
        // mHandler case 2 reads UserStatusManager.uploadedVideoUrl as the uploaded video URL. Clearing it
        // here keeps a later screen from picking up this screen's value.
        UserStatusManager.uploadedVideoUrl = "";
        super.onDestroy();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_edit_selfplay);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        finish = (TextView) findViewById(R.id.tv_finish_shop);
        gridview = (Gridview) findViewById(R.id.publish_good_gridview);
        et_price = (EditText) findViewById(R.id.et_publish_good_price);
        et_message = (EditText) findViewById(R.id.et_publish_good_message);
        rl_type = (RelativeLayout) findViewById(R.id.rl_type);
        typename = (TextView) findViewById(R.id.typename);
        ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
        seekBar1 = (SeekBar) findViewById(R.id.seekBar1);
        tv_kaijia = (TextView) findViewById(R.id.tv_kaijia);
        tv_bukaijia = (TextView) findViewById(R.id.tv_bukaijia);
        ll_kaijia_price = (LinearLayout) findViewById(R.id.ll_kaijia_price);

        ll_rule = (LinearLayout) findViewById(R.id.ll_rule);
        ll_ispost = (LinearLayout) findViewById(R.id.ll_ispost);
        tv_ispost = (TextView) findViewById(R.id.tv_ispost);
        ll_carriage = (LinearLayout) findViewById(R.id.ll_carriage);
        iv_carriage = (ImageView) findViewById(R.id.iv_carriage);
        tv_carriage = (TextView) findViewById(R.id.tv_carriage);
        ll_set_carriage = (LinearLayout) findViewById(R.id.ll_set_carriage);

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // This gid is only sent to the load and delete requests. editGood sends result.get("gid")
        // from the server's response.
        gid = intent.getStringExtra("gid");
        zm_tv_header.setText("商品编辑");
        finish.setVisibility(View.VISIBLE);
        finish.setText("完成");

        // The form stays empty until this request's parsed map reaches mHandler case 1.
        visitInternet();

    }

    @Override
    protected void initListener() {
        ll_ispost.setOnClickListener(this);
        ll_carriage.setOnClickListener(this);
        ll_set_carriage.setOnClickListener(this);
        rl_type.setOnClickListener(this);
        back.setOnClickListener(this);
        finish.setOnClickListener(this);
        tv_kaijia.setOnClickListener(this);
        tv_bukaijia.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_rule.setOnClickListener(this);

    }

    /**
     * Called only from mHandler case 1, after result holds the server data. Price and carriage are
     * filled only when openPrice is "1". initSeekBar and initOther then run for every item.
     */
    private void initAll() {
        // For an item with no asking price, the price and carriage views keep their layout
        // defaults.
        if ("2".equals(result.get("openPrice"))) {
        } else if ("1".equals(result.get("openPrice"))) {
            et_price.setText((String) result.get("price"));
            pricecarriage = (String) result.get("pricecarriage");
            tv_carriage.setText("运费：" + pricecarriage + "元");
            //根据运费有没有来决定是否显示 设置运费。
            if ("0.00".equals(pricecarriage) || "0".equals(pricecarriage)) {//运费为0
                isPost = "1";
                tv_ispost.setBackgroundResource(R.drawable.select);
                iv_carriage.setBackgroundResource(R.drawable.no_select);
                ll_carriage.setVisibility(View.GONE);
            } else {
                // Any nonzero carriage, for example "5.00", starts the item in the charged state
                // with the carriage row visible.
                isPost = "0";//只能主动点击全免运费，不然一直收运费
                tv_ispost.setBackgroundResource(R.drawable.no_select);
                iv_carriage.setBackgroundResource(R.drawable.select);
                ll_carriage.setVisibility(View.VISIBLE);

            }
        }
        initSeekBar();
        initOther();

    }

    /**
     * Copies the description, category and video state from result, then builds environment and
     * listaids from the "attachs" list.
     */
    private void initOther() {
        et_message.setText((String) result.get("message"));
        typename.setText((String) result.get("catname"));
        catid = (String) result.get("catid");
        isVideo = (String) result.get("isVideo");
        videoUrl = (String) result.get("videoUrl");
        if ("1".equals(isVideo)) {
            isPostVideo = true;
        } else {
            isPostVideo = false;
        }

        List<HashMap<String, Object>> lists = new ArrayList<HashMap<String, Object>>();
        lists = (List<HashMap<String, Object>>) result.get("attachs");

        // Both lists are filled in the same loop and order, so their indices line up before any
        // edit is made.
        for (HashMap<String, Object> r : lists) {
            environment.add((String) r.get("attachment"));
            listaids.add((String) r.get("aid"));
        }

        // The first attachment's path is kept as previewVideo, which startPlayer passes along when
        // cell 0 is a video.
        if (lists == null || lists.size() <= 0) {
            previewVideo = "";
        } else {
            previewVideo = (String) lists.get(0).get("attachment");
        }

        // A fresh adapter is set here and after every change to environment, rather than calling
        // notifyDataSetChanged.
        adapter = new GridViewEditSelfPlayAdapter(this);
        gridview.setAdapter(adapter);
    }

    /**
     * The seek bar acts as a two-position switch. Progress 4 (left) means an asking price and
     * progress 96 (right) means no price. The start position comes from result's openPrice.
     */
    private void initSeekBar() {
        if ("1".equals(result.get("openPrice"))) {
            seekBar1.setProgress(4);
            ll_set_carriage.setVisibility(View.VISIBLE);
            ll_kaijia_price.setVisibility(View.VISIBLE);
            seekBar1.setThumb(getResources().getDrawable(R.drawable.kaijia));
            tv_kaijia.setTextColor(getResources().getColor(R.color.deepbrown));
            tv_bukaijia.setTextColor(getResources().getColor(R.color.black));
        } else {
            seekBar1.setProgress(96);
            ll_set_carriage.setVisibility(View.GONE);
            ll_kaijia_price.setVisibility(View.GONE);
            seekBar1.setThumb(getResources().getDrawable(R.drawable.bukaijia));
            tv_bukaijia.setTextColor(getResources().getColor(R.color.deepbrown));
            tv_kaijia.setTextColor(getResources().getColor(R.color.black));
        }
        // All three callbacks split on 50, so the stored progress decides the mode. For example, a
        // drag released at 37 snaps to 4 and shows the price and carriage rows.
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar paramSeekBar) {
                // Snaps a released drag to one end, so getProgress in the finish handler only
                // needs to be checked against 50.
                if (paramSeekBar.getProgress() < 50) {
                    paramSeekBar.setProgress(4);
                } else {
                    paramSeekBar.setProgress(96);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar paramSeekBar) {
                if (paramSeekBar.getProgress() < 50) {
                    paramSeekBar.setThumbOffset(4);
                    paramSeekBar.setProgress(0);
                } else {
                    paramSeekBar.setProgress(96);
                }
            }

            @Override
            public void onProgressChanged(SeekBar paramSeekBar,
                                          int paramInt, boolean paramBoolean) {
                // Runs for taps on tv_kaijia and tv_bukaijia as well, because those call
                // setProgress. This keeps the rows and the thumb in step with the position.
                if (paramInt < 50) {
                    ll_set_carriage.setVisibility(View.VISIBLE);
                    ll_kaijia_price.setVisibility(View.VISIBLE);
                    paramSeekBar.setThumb(getResources().getDrawable(R.drawable.kaijia));
                    tv_kaijia.setTextColor(getResources().getColor(R.color.deepbrown));
                    tv_bukaijia.setTextColor(getResources().getColor(R.color.black));
                } else {
                    ll_set_carriage.setVisibility(View.GONE);
                    ll_kaijia_price.setVisibility(View.GONE);
                    paramSeekBar.setThumb(getResources().getDrawable(R.drawable.bukaijia));
                    tv_bukaijia.setTextColor(getResources().getColor(R.color.deepbrown));
                    tv_kaijia.setTextColor(getResources().getColor(R.color.black));
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // intent is shared by the cases that start a screen. The category case uses its own
        // intent1.
        Intent intent = null;
        switch (view.getId()) {
            case R.id.ll_carriage:
                // Switches to charging carriage only when carriage is currently free. A second tap
                // does nothing.
                if ("1".equals(isPost)) {
                    isPost = "0";//只能主动点击全免运费，不然一直收运费
                    iv_carriage.setBackgroundResource(R.drawable.select);
                    tv_ispost.setBackgroundResource(R.drawable.no_select);
                }
                break;
            case R.id.ll_rule:
                intent = new Intent(EditSelfPlayActivity.this, BrowserActivity.class);
                intent.putExtra("title", "7天无理由退货");
                intent.putExtra("url", UserStatusManager.homeUrl + "&mod=Mall&act=rules");
                startActivity(intent);
                break;
            case R.id.rl_type:
                Intent intent1 = new Intent(EditSelfPlayActivity.this, ShopGoodsTypeActivity.class);
                intent1.putExtra("shopType", "selfPlay");
                intent1.putExtra("where_page", "EditSelfPlay");
                startActivity(intent1);
                break;
            case R.id.tv_kaijia:
                seekBar1.setProgress(4);
                break;
            case R.id.tv_bukaijia:
                seekBar1.setProgress(96);
                break;
            case R.id.ll_set_carriage:
                intent = new Intent(EditSelfPlayActivity.this, CarriageSetActivity.class);
                intent.putExtra("carriage", UserStatusManager.shopCarriage);
                // Request code 1 is handled in onActivityResult, which reads the new carriage from
                // UserStatusManager.shopCarriage.
                startActivityForResult(intent, 1);
                break;
            case R.id.ll_ispost:
                // The opposite of the ll_carriage case: it makes carriage free only when carriage
                // is currently charged.
                if ("0".equals(isPost)) {
                    isPost = "1";
                    tv_ispost.setBackgroundResource(R.drawable.select);
                    iv_carriage.setBackgroundResource(R.drawable.no_select);
                }
                break;
            case R.id.ll_delete:
                // deleteSelfPlay runs only after the dialog is confirmed. Cancelling does nothing.
                new AbstractDialogFactory() {

                    @Override
                    protected void onConfirm() {
                        deleteSelfPlay();
                    }

                    @Override
                    protected void onCancel() {
                    }
                }.createTypeSetDialog(this, "温馨提示", "确定要删除该商品吗？");
                break;
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_finish_shop:
                // The mode is taken from the seek bar here, not from result, so a switch the user
                // made is what gets sent.
                if (seekBar1.getProgress() < 50) {
                    openPrice = "1";
                } else {
                    openPrice = "2";
                }
                if ("1".equals(openPrice)) {//开价
                    priceString = et_price.getText().toString().trim();
                    // Both price checks apply only to the asking-price mode. In the no-price mode
                    // the price field is not read.
                    if (TextUtils.isEmpty(priceString)) {
                        Toast.makeText(EditSelfPlayActivity.this, "亲，请填个价格吧", 0).show();
                        return;
                    } else if (!(parsePrice(priceString) >= 0.01)) {
                        Toast.makeText(EditSelfPlayActivity.this, "亲，价格不能小于0.01", 0).show();
                        return;
                    }
                } else if ("2".equals(openPrice)) {//不开价
                }
                messageString = et_message.getText().toString().trim();//商品描述
                typeString = typename.getText().toString().trim();//分类
                // Checks are made in order: description, then category, then at least 3 grid
                // images. The first check that fails shows its toast and stops the save.
                if (messageString == null || messageString.equals("")) {
                    Toast.makeText(EditSelfPlayActivity.this, "亲，写个商品描述吧", 0).show();
                    return;
                } else if (typeString.equals("未分类")) {
                    Toast.makeText(EditSelfPlayActivity.this, "亲,请选择分类", 0).show();
                    return;
                } else if (environment == null || environment.size() <= 2) {
                    Toast.makeText(EditSelfPlayActivity.this, "亲,请选择至少3张图片", 0).show();
                } else {
                    // Disabling finish blocks a second submit while the request runs. Each outcome
                    // in editGood turns it back on.
                    finish.setEnabled(false);
                    editGood();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        String title = zm_tv_header.getText().toString().trim();
        if (title != null) {
            mFragementPageName = title + "页面";
        }
        super.onResume();
        // A camera capture made elsewhere is signalled through UserStatusManager.cameraPhotoTaken.
        // The photo is uploaded once, and the flag is reset so a later resume does not upload it
        // again.
        if (UserStatusManager.cameraPhotoTaken == 1) {
            dealPhoto(UserStatusManager.cameraPhotoPath);
            UserStatusManager.cameraPhotoTaken = 0;
        }
    }

    @Override
    protected void onPause() {
        String title = zm_tv_header.getText().toString().trim();
        if (title != null) {
            mFragementPageName = title + "页面";
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent data) {
        super.onNewIntent(data);
        // Takes the chosen category from the delivered intent. It updates catid for editGood and
        // the typename label, which the finish check compares against "未分类".
        if (data != null) {
            String name = data.getStringExtra("catname");
            catid = data.getStringExtra("catid");
            if (typename != null) {
                typename.setText(name);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This runs for any result code. The carriage is read from UserStatusManager.shopCarriage, not
        // from data, and returning always switches to charging carriage with ll_carriage visible,
        // which overrides the visibility set just above.
        if (requestCode == 1) {//运费
            pricecarriage = UserStatusManager.shopCarriage;
            tv_carriage.setText("运费：" + pricecarriage + "元");
            if ("0.00".equals(pricecarriage) || "0".equals(pricecarriage)) {//运费为0
                ll_carriage.setVisibility(View.GONE);
            } else {
                ll_carriage.setVisibility(View.VISIBLE);
            }
            isPost = "0";//只能主动点击全免运费，不然一直收运费
            tv_ispost.setBackgroundResource(R.drawable.no_select);
            iv_carriage.setBackgroundResource(R.drawable.select);
            ll_carriage.setVisibility(View.VISIBLE);
        } else if (requestCode == 100 && data != null) { //上传图片
            // The image picker returns its full selection. connectFileList uploads only the paths
            // that are not already in environment.
            imageList.clear();
            imageList.addAll(data.getStringArrayListExtra("newimglist"));
            dealImage(imageList);
        } else if (resultCode == Activity.RESULT_OK) {
            //录制和编辑返回
            mIntent = data;
            //定义最终路径
            String videoname = System.currentTimeMillis() + ".mp4";
            // The timestamp name, for example 1700000000000.mp4, gives each recording its own
            // file. videoPath and the file from RecordFiles.createFile are built from the same
            // directory and name.
            String videoPath = android.os.Environment.getExternalStorageDirectory() + "/garviria/qupai/" + videoname;
            EditResult result = new EditResult(data);
            String path = result.getPath();
            File mainVideoFile = new File(path);
            File directory = RecordFiles.createFile(android.os.Environment.getExternalStorageDirectory() + "/garviria/qupai/", videoname);
            // The recording is copied with Guava's Files.copy. A failed copy is only logged; the
            // exists check on the target file below decides whether the upload goes ahead.
            if (mainVideoFile != null && mainVideoFile.exists()) {
                try {
                    Files.copy(mainVideoFile, directory);
                } catch (Exception e) {
                    LogUtils.log("///", e.toString());
                }
                if (directory != null && directory.exists()) {
                    LogUtils.log("videoPath", videoPath);
                    // Only the first thumbnail is uploaded with the video. The upload result comes
                    // back to mHandler as message 2.
                    String[] mPicturePath = result.getThumbnails();
                    LogUtils.log("mPicturePath", mPicturePath[0]);
                    result.getDuration();
                    // Skips the upload when the screen is already closing, since the upload
                    // reports back to this activity's handler.
                    if (this.isFinishing()) {
                        Toast.makeText(EditSelfPlayActivity.this, "视频上传失败,请重新上传！", 0).show();
                    } else {
                        new VideoUploader().upload2(videoPath, mPicturePath[0], this, mHandler);
                    }
                } else {
                    Toast.makeText(EditSelfPlayActivity.this, "读写文件失败", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(EditSelfPlayActivity.this, "录制视频文件失败", Toast.LENGTH_LONG).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Receives the item-load result from SimpleTask (what 1) and the video upload outcome from
     * VideoUploader (what 2 or 3). UserInfoHandler's own handleMessage runs first for every
     * message.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // A null map leaves the form unfilled and does not call initAll.
                    result = (HashMap<String, Object>) (msg.obj);
                    if (result != null) {
                        initAll();
                    }
                    break;
                case 2:
                    // msg.obj is the preview image path. dealVideo uploads it and inserts it at
                    // index 0 of both lists, and isPostVideo is set first so the grid treats cell
                    // 0 as the video.
                    previewVideo = (String) msg.obj;
                    isPostVideo = true;
                    dealVideo(previewVideo);
                    // The video URL is taken from UserStatusManager.uploadedVideoUrl rather than from msg.
                    videoUrl = UserStatusManager.uploadedVideoUrl;
                    break;
                case 3:
                    // Case 3 clears the video flag and drops the first grid entry, then rebuilds
                    // the grid.
                    isPostVideo = false;
                    environment.remove(0);
                    gridview.setAdapter(new GridViewEditSelfPlayAdapter(EditSelfPlayActivity.this));
                    break;
            }
        }
    };


    /**
     * Uploads each picked path that does not equal any entry in environment. Uploads finish
     * asynchronously, so environment does not grow while this loop runs.
     */
    private void connectFileList(ArrayList<String> list) {
        // With an empty grid, every picked path is uploaded and its list index is passed as the
        // position.
        if (environment.size() == 0) {
            for (int i = 0; i < list.size(); i++) {
                uploadimg(list.get(i), i, false);
            }
        } else if (environment.size() != 9 && environment.size() < 9) {
            if (list.size() > 0) {
                for (int num1 = 0; num1 < list.size(); num1++) {
                    if (environment.size() >= 9) {
                        break;
                    }
                    // num counts the entries checked before a match, so num equal to
                    // environment.size() means no entry matched. For example, with environment [a,
                    // b] and picks [b, c], b matches at index 1 (num 1) and is skipped, while c
                    // reaches num 2 and is uploaded.
                    int num = 0;
                    for (int num2 = 0; num2 < environment.size(); num2++) {
                        if (environment.size() >= 9 || list.get(num1).equals(environment.get(num2))) {
                            break;
                        }
                        num++;
                    }
                    if (num == environment.size()) {
                        uploadimg(list.get(num1), num1, false);
                    }
                }
            }
        }
    }

    /**
     * Posts one file to the selfPlay upload endpoint. When isPostVideo is true, the file is
     * inserted at index 0 as the video preview; otherwise it is appended. Each successful upload
     * adds to environment and listaids together.
     */
    private void uploadimg(final String path, final int position, final boolean isPostVideo) {
        // The dialog is closed in both onSuccess and onFailure.
        mDialog.show();
        String url_show = UserStatusManager.apiUrl + "&mod=selfPlay&act=upload" + "&auth=" + mAuth;
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        try {
            ImageCompressor imageCompressor = new ImageCompressor(path, position);
            // Files over 1048576 bytes (1 MiB) are compressed by ImageCompressor with the values
            // 480 and 800 before upload. Smaller files are sent as they are.
            if (imageCompressor.getFileSize() > 1048576) {
                File bitmap = imageCompressor.compressToFile(480.0F, 800.0F);
                params.put("filedata", bitmap);
            } else {
                File file = new File(path);
                params.put("filedata", file);
            }
        } catch (Exception e) {
        }
        // 不记录带 auth 的完整地址
        LogUtils.log("path", UserStatusManager.apiUrl + "&mod=selfPlay&act=upload");
        client.post(url_show, params, new AsyncResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                JSONObject jObject;
                try {
                    jObject = new JSONObject(new String(responseBody));
                    LogUtils.log("编辑商品上传图片", new String(responseBody));
                    if (jObject.getInt("status") == 1) {
                        // The aid is inserted at the same index as the path, so listaids stays
                        // aligned with environment for the delete button and for editGood.
                        if (isPostVideo) {
                            environment.add(0, path);
                            listaids.add(0, String.valueOf(jObject.getString("aid")));
                        } else {
                            environment.add(path);
                            listaids.add(String.valueOf(jObject.getString("aid")));
                        }
                        //刷新
                        adapter = new GridViewEditSelfPlayAdapter(EditSelfPlayActivity.this);
                        gridview.setAdapter(adapter);
                    } else {
                        Toast.makeText(getApplicationContext(), "上传图片失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (mDialog != null) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), "上传图片失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Caches the views of one grid cell, stored as the convertView tag so a recycled cell skips
     * findViewById.
     */
    class GridItemHolder {
        public ImageView imageView;
        public ImageView videoIcon;
        private TextView deleteButton;
    }

    /**
     * Reads environment, isPostVideo, videoUrl and previewVideo directly from the activity, so a
     * new adapter is made whenever these change.
     */
    public class GridViewEditSelfPlayAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridViewEditSelfPlayAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Below 9 images there are trailing tiles: add-image, plus add-video when there is no
            // video. For example, 3 images and no video give 5 cells (images 0 to 2, add-image 3,
            // add-video 4), and 3 images with a video give 4 cells. At 9 entries there are only
            // the 9 image cells.
            int length = environment.size();
            if (length < 9) {
                return isPostVideo ? length + 1 : length + 2;
            } else {
                return 9;
            }
        }

        @Override
        public Object getItem(int position) {
            return environment.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        //创建视图
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemHolder holder = null;
            //优化view
            if (convertView == null) {
                // 为了便于取缓存
                convertView = inflater.inflate(R.layout.publish_good_gridviewitem, null);
                // 实例化类文件
                holder = new GridItemHolder();
                // 实例化view
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_gridviewimage);
                holder.deleteButton = (TextView) convertView.findViewById(R.id.delete);
                holder.videoIcon = (ImageView) convertView.findViewById(R.id.video);
                // 存储入视图
                convertView.setTag(holder);
            } else {
                // 取出缓存
                holder = (GridItemHolder) convertView.getTag();
            }
            // Each cell is a square with a side of one third of World.width minus World.dp * 40 /
            // 160, giving three cells per row.
            int width = (World.width - World.dp * 40 / 160) / 3;
            params = new RelativeLayout.LayoutParams(width, width);
            holder.imageView.setLayoutParams(params);
            // This default click opens the image pager. For the video cell and the add tiles, the
            // listeners set further down replace it.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PublicMethodUtil.getInstance().openImagePager(EditSelfPlayActivity.this, position,
                            environment);
                }
            });
            // The add tiles have positions at or past environment.size(), so no image is loaded
            // for them.
            if (position < environment.size()) {
                //必须小于 environment.size()，否则越界
                imgpath = environment.get(position);
                // Remote entries are loaded with the UserStatusManager.thumbUrl400 prefix. Local
                // picks and captures are loaded by their path.
                if (imgpath.startsWith("https") || imgpath.startsWith("http")) {
                    World.scrollimageloader.displayImage(UserStatusManager.thumbUrl400 + imgpath, holder.imageView);
                } else {
                    World.scrollimageloader.displayImage(imgpath, holder.imageView);
                }
            }
            // When a video is attached, tapping cell 0 plays videoUrl instead of opening the image
            // pager.
            if (position == 0 && isPostVideo) {
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startPlayer(videoUrl, previewVideo);
                    }
                });
            }
            // Shows a delete button only on cells that hold an entry. With 9 entries, every
            // position is below the size, so all nine cells show one.
            if ((position <= environment.size() - 1) || environment.size() == 9) {
                if (position != environment.size()) {
                    holder.deleteButton.setVisibility(View.VISIBLE);
                    holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                        // 给每一个删除按钮添加监听
                        @Override
                        public void onClick(View v) {
                            // Deleting cell 0 while it is the video preview also removes the
                            // video: videoUrl is cleared, and editGood then sends an empty
                            // videoUrl.
                            if (position == 0 && isPostVideo) {
                                isPostVideo = false;
                                videoUrl = "";
                            }
                            // The same index is removed from both lists, which keeps the aids
                            // aligned with the images that remain.
                            environment.remove(position);
                            listaids.remove(position);
                            gridview.setAdapter(new GridViewEditSelfPlayAdapter(EditSelfPlayActivity.this));
                        }
                    });
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                }
            }
            // 图片之后的一格显示添加图片按钮
            if (environment.size() < 9 && environment.size() == position) {
                // The cell right after the last image is the add-image tile. It opens the picker
                // with request code 100 and passes the current list so the picker can show it.
                holder.imageView.setBackgroundResource(R.drawable.tianjiatupian);
                holder.imageView.setLayoutParams(params);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intentPick = new Intent(EditSelfPlayActivity.this, ChoiceAuctionImgActivity.class);
                        Bundle b = new Bundle();
                        b.putStringArrayList("environment", environment);
                        b.putString("tag", "publishshop");
                        intentPick.putExtras(b);
                        startActivityForResult(intentPick, 100);
                    }
                });
            }
            // The cell after the add-image tile offers video recording, but only when no video is
            // attached and there is still room.
            if (environment.size() < 9 && (environment.size() + 1 == position) && !isPostVideo) {
                holder.imageView.setBackgroundResource(R.drawable.tianjiashipin);
                holder.imageView.setLayoutParams(params);
                holder.imageView.setOnClickListener(new View.OnClickListener() {// 视频
                    @Override
                    public void onClick(View v) {
                        // Clearing videoUrl here means a new recording replaces the old URL once
                        // the upload succeeds in mHandler case 2.
                        videoUrl = "";
                        World.getInstance().qupaiService.showRecordPage(EditSelfPlayActivity.this,
                                UserStatusManager.requestCode, World.getInstance().isGuideShow.booleanValue());
                        World.getInstance().qupaiSp.saveGlobalConfigItem("Qupai_has_video_exist_in_user_list_pref",
                                false);
                    }
                });
            }
            // The play icon is shown only on cell 0 while a video is attached. Every other cell
            // hides it, which resets recycled cells.
            if (isPostVideo && (position == 0)) {
                holder.videoIcon.setVisibility(View.VISIBLE);
            } else {
                holder.videoIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }


    /**
     * Sends the edited item to doEditGoods. Nothing is sent when listaids is empty; instead a
     * toast is shown and finish is re-enabled.
     */
    private void editGood() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams param = new RequestParams();
        String editGoodsUrl = UserStatusManager.apiUrl + "&mod=selfPlay&act=doEditGoods";
        StringBuilder sb = new StringBuilder();
        if (listaids != null && listaids.size() > 0) {
            for (String str : listaids) {
                sb.append(str + ",");
            }
            // Drops the trailing comma, so aids ["11", "12"] become "11,12".
            String s = sb.substring(0, sb.length() - 1);
            LogUtils.log("aidstring", s);
            param.put("aids", s);
            param.put("auth", mAuth);
            // The gid comes from the loaded item data in result, not from the intent.
            param.put("gid", result.get("gid"));
            param.put("message", messageString);
            param.put("catid", catid);
            param.put("openPrice", openPrice);
            // In the asking-price mode, free carriage is sent as "0" and charged carriage as
            // pricecarriage. In the no-price mode, price and pricecarriage are both sent as empty
            // strings.
            if ("1".equals(openPrice)) {
                if ("1".equals(isPost)) {
                    param.put("pricecarriage", "0");
                } else {
                    param.put("pricecarriage", pricecarriage);
                }
                param.put("price", priceString);
            } else if ("2".equals(openPrice)) {
                param.put("price", "");
                param.put("pricecarriage", "");
            }
            // A video URL is sent only while a video is attached. Otherwise an empty string is
            // sent.
            if (isPostVideo) {
                param.put("videoUrl", videoUrl);
            } else {
                param.put("videoUrl", "");
            }
            param.setContentEncoding("UTF-8");
            client.post(editGoodsUrl, param, new AsyncResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // Re-enables finish for every response, including failures, so the user can
                    // submit again.
                    finish.setEnabled(true);
                    // Deletes files named 0.png, 1.png and so on in the external storage root, one
                    // index for each grid entry.
                    if (environment != null && environment.size() > 0) {
                        for (int i = 0; i < environment.size(); i++) {
                            File file = new File(Environment.getExternalStorageDirectory() + "/" + i + ".png");
                            if (file != null && file.exists()) {
                                file.delete();
                            }
                        }
                    }
                    if (mDialog != null) {
                        mDialog.cancel();
                        mDialog.dismiss();
                    }
                    JSONObject jObject;
                    int status;
                    try {
                        jObject = new JSONObject(new String(responseBody));
                        LogUtils.log("返回值", new String(responseBody));
                        status = jObject.getInt("status");
                        msg = jObject.getString("msg");
                        if (status == 1) {
                            // mIntent is set only after a recording returns in onActivityResult.
                            // Only then is the recording draft deleted through World's recording
                            // service.
                            if (mIntent != null) {
                                // 删除草稿
                                World.getInstance().qupaiService.deleteDraft(getApplicationContext(),
                                        mIntent);
                            }
                            File file = new File(UserStatusManager.qupaiDir);
                            if (file != null && file.exists()) {
                                CacheUtils.deleteDir(file);
                            }
                            Toast.makeText(EditSelfPlayActivity.this, msg, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            // The broadcast tells SellerMarketSelfPlayFragment to refresh before
                            // this screen closes. The delete flow sends the same action.
                            intent.setAction("com.garviria.fragment.market.SellerMarketSelfPlayFragment.update");
                            sendBroadcast(intent);
                            finish();
                        } else {
                            Toast.makeText(EditSelfPlayActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(EditSelfPlayActivity.this, "修改商品失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (mDialog != null) {
                        mDialog.cancel();
                        mDialog.dismiss();
                    }
                    finish.setEnabled(true);
                    Toast.makeText(EditSelfPlayActivity.this, "修改商品失败！", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // With no aids the edit is not sent at all, and only the toast is shown.
            finish.setEnabled(true);
            ToastUtil.showToast(EditSelfPlayActivity.this, "发布失败，请重新选择图片");
        }
    }


    /**
     * Loads the item by gid with a progress dialog. The parsed map is expected as msg.obj in
     * mHandler case 1. Without a network connection, only a toast is shown.
     */
    private void visitInternet() {
        String url = UserStatusManager.apiUrl + "&mod=selfPlay&act=editGoodsShow" + "&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("gid", gid);
            mSimpleTask = new SimpleTask(this, param, mHandler, url) {

                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    return ResponseParser.getInstance().parseGoodsInfo(jsonObject);
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Deletes the item by gid. The response is handled inside parseResponse instead of through
     * mHandler.
     */
    private void deleteSelfPlay() {
        String url = UserStatusManager.apiUrl + "&mod=selfPlay&act=delSelfPlay" + "&auth=" + mAuth;
        if (World.isNetWorkConnect(this)) {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("gid", gid);
            mSimpleTask = new SimpleTask(this, param, mHandler, url) {

                @Override
                protected Object parseResponse(JSONObject jsonObject) {
                    // The server's msg is shown for every response. The refresh broadcast and
                    // finish happen only when status is 1.
                    try {
                        String msg = jsonObject.getString("msg");
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        if (jsonObject.getInt("status") == 1) {
                            Intent intent = new Intent();
                            intent.setAction("com.garviria.fragment.market.SellerMarketSelfPlayFragment.update");
                            sendBroadcast(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Returns null because this response needs no further handling.
                    return null;
                }
            };
            mSimpleTask.setShowDialog(true);
            mSimpleTask.createRequest();
        } else {
            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns NaN instead of throwing on bad input, so the price check in onClick rejects it with
     * the "less than 0.01" toast.
     */
    private double parsePrice(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    /**
     * Opens PreviewVideoActivity with the uploaded video URL and its preview image.
     */
    private void startPlayer(String videoUrl2, String previewVideo2) {
        Intent intent = new Intent(EditSelfPlayActivity.this, PreviewVideoActivity.class);
        intent.putExtra("videoPath", videoUrl2);
        intent.putExtra("previewVideo", previewVideo2);
        startActivity(intent);
    }

    //处理视频
    public void dealVideo(String videoPath) {
        // Position 100 is passed to uploadimg. true inserts the preview at index 0 and marks it as
        // the video cell.
        uploadimg(videoPath, 100, true);
    }

    //处理图片
    public void dealImage(ArrayList<String> imagelist) {
        // Sends the picker's selection through the duplicate filter in connectFileList.
        connectFileList(imagelist);
    }

    //处理单张图片
    public void dealPhoto(String string) {
        // Uploads a single camera photo and appends it to the end of the grid.
        uploadimg(string, 100, false);
    }
}
