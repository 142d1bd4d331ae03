/*
 * Screen for composing and publishing a service listing made of a skill line, a detail text, a
 * price and up to nine photos. Photos from the camera (through flags in UserStatusManager, checked
 * in onResume) or from the picker (onActivityResult) are merged into environment by
 * ConnectFileList and shown in a draggable grid by the inner adapter, which adds an "add" tile
 * while fewer than nine are present. On publish the inputs are checked and stored in data. Photos
 * are then uploaded one at a time, each returned aid is collected, and after the last one
 * publishServer posts the service with the aids joined by commas. environment is shared by the
 * activity and the adapter, and uploadimg indexes the next photo to send.
 */
package com.garviria.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.customview.PublishDragGrid;
import com.garviria.framework.BaseActivity;
import com.garviria.myphotoview.images.ImagePagerActivity;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Overrides BaseActivity's initView, initData and initListener hooks, and uses its mDialog
 * progress dialog and mFragementPageName field.
 */
public class PublishServerActivity extends BaseActivity implements View.OnClickListener {
    private TextView finish, zm_tv_header;
    private LinearLayout back;
    private boolean flag = true;
    /**
     * Set false whenever new photos arrive and true after a publish attempt fails; onClick
     * recomputes it from environment and uploadimg before using it.
     */
    private boolean hadPostImage = false;
    private PublishDragGrid gridview;
    private String imgpath;
    private ArrayList<String> listfile;
    /**
     * Keys 1, 2 and 3 hold the skill, detail and price text; onClick fills them and publishServer
     * reads them.
     */
    private SparseArray<String> data;
    private String msg;
    /**
     * Square cell size, rebuilt on every getView call.
     */
    private RelativeLayout.LayoutParams params;
    private GridView_imageAdapter_PublishServer adapter;
    /**
     * Null until the first onEventMainThread call. It holds local paths in grid order, which is
     * also upload order.
     */
    private ArrayList<String> environment;//服务的实景图
    private EditText edit_i_can;//你可以做什么
    private EditText edit_datail;//服务详情
    private TextView tv_can_count;
    private TextView detail_count;
    private EditText et_price;
    /**
     * Emptied only after a successful publish; its size is compared with environment's size to
     * detect that every photo has been uploaded.
     */
    private ArrayList<String> aids = new ArrayList<String>();// 图片上传成功后返回的aid
    /**
     * Starts at 1, so the first tap on the add tile empties environment and bumps this, and later
     * taps keep the list.
     */
    private int count = 1;
    /**
     * Also the index into environment of the next photo to send. It is not reset on failure, so
     * tapping publish again resumes at the photo that failed while earlier aids are kept.
     */
    private int uploadimg = 0;// 上传图片的次数
    private File compressFile;// 压缩后的图片

    @Override
    protected void initView() {
        setContentView(R.layout.activity_publish_service);
        back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        finish = (TextView) findViewById(R.id.tv_finish_shop);
        edit_i_can = (EditText) findViewById(R.id.publish_server_edit_i_can);
        tv_can_count = (TextView) findViewById(R.id.publish_server_tv_can_count);
        edit_datail = (EditText) findViewById(R.id.publish_server_datail);
        detail_count = (TextView) findViewById(R.id.publish_server_tv_detail_count);
        et_price = (EditText) findViewById(R.id.publish_server_tv_price);
        gridview = (PublishDragGrid) findViewById(R.id.publish_server_good_gridview);
    }

    @Override
    protected void initData() {
        zm_tv_header.setText("发布服务");
        finish.setVisibility(View.VISIBLE);
        finish.setText("发布");
        listfile = new ArrayList<String>();
        data = new SparseArray<String>();

        // Merging an empty list turns the null environment into an empty list, so the grid starts
        // with only the add tile.
        onEventMainThread(listfile);
    }

    // 限制输入字数，超出时删除多余的文字。
    TextWatcher mCanTextWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The trimmed length is counted, so spaces at either end don't count toward the 30
            // limit. Over the limit, the one character before the cursor is deleted; typing a 31st
            // character at position 31 deletes range 30..31. setText fires this watcher again,
            // which then shows the new count.
            selectionStart = edit_i_can.getSelectionStart();
            selectionEnd = edit_i_can.getSelectionEnd();
            int len = s.toString().trim().length();
            tv_can_count.setText(len + "/30");
            if (len > 30) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                edit_i_can.setText(s);
                edit_i_can.setSelection(tempSelection);
                tv_can_count.setText("30/30");
            }
        }
    };

    /**
     * Same limiting scheme as mCanTextWatcher, applied to the detail text with a 140 character
     * limit.
     */
    TextWatcher mDeatilTextWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            selectionStart = edit_datail.getSelectionStart();
            selectionEnd = edit_datail.getSelectionEnd();
            int len = s.toString().trim().length();
            detail_count.setText(len + "/140");
            if (len > 140) {
                s.delete(selectionStart - 1, selectionEnd);
                int tempSelection = selectionStart - 1;
                edit_datail.setText(s);
                edit_datail.setSelection(tempSelection);
                detail_count.setText("140/140");
            }
        }
    };

    @Override
    protected void initListener() {
        back.setOnClickListener(this);
        finish.setOnClickListener(this);
        edit_i_can.addTextChangedListener(mCanTextWatcher);
        edit_datail.addTextChangedListener(mDeatilTextWatcher);

        World.getInstance().hideSoftKeyboard(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jg_ll_back:
                World.getInstance().hideSoftKeyboard(this);
                this.finish();//关闭当前界面
                break;
            case R.id.tv_finish_shop:
                String canStr = edit_i_can.getText().toString().trim();// 你可以做什么
                String detailStr = edit_datail.getText().toString().trim();// 服务详情
                String priceStr = et_price.getText().toString().trim();// 服务价格

                // Stored before validation, so every tap overwrites the previous values even when
                // a check then fails.
                data.put(1, canStr);
                data.put(2, detailStr);
                data.put(3, priceStr);

                if (detailStr == null || detailStr.equals("")) {
                    Toast.makeText(this, "亲，写个服务描述吧", Toast.LENGTH_SHORT).show();
                } else if (priceStr == null || priceStr.equals("")) {
                    Toast.makeText(this, "亲，写个价格吧", Toast.LENGTH_SHORT).show();
                } else if (!(parsePrice(priceStr) >= 1)) {
                    Toast.makeText(this, "亲，价格不能小于1元", Toast.LENGTH_SHORT).show();
                } else if (canStr == null || canStr.equals("")) {
                    Toast.makeText(this, "亲，写个我能做什么", Toast.LENGTH_SHORT).show();
                } else {
                    // Uploading is still needed only while uploadimg is below the photo count.
                    // Example: with 3 photos all uploaded, uploadimg is 3, so this tap publishes
                    // directly using the kept aids.
                    if (environment != null && environment.size() > 0 && uploadimg < environment.size()) {
                        hadPostImage = false;
                    } else {
                        hadPostImage = true;
                    }
                    if (!hadPostImage) {
                        // 先上传图片
                        uploadimg();
                    } else {
                        // 直接发布无图片服务
                        publishServer(data);
                    }
                }
                break;
        }
    }

    /**
     * Returns NaN instead of throwing, so the caller handles bad input with one comparison.
     */
    private static double parsePrice(String priceStr) {
        try {
            return Double.parseDouble(priceStr);
        } catch (NumberFormatException e) {
            return Double.NaN;
        }
    }

    @Override
    protected void onResume() {
        // The header text plus a suffix becomes the page name field inherited from BaseActivity;
        // onPause sets it the same way.
        String onResumePageName = zm_tv_header.getText().toString().trim();
        if (onResumePageName != null)
            mFragementPageName = onResumePageName + "页面";
        super.onResume();
        // A flag value of 1 means a camera photo is waiting at cameraPhotoPath. The flag is reset
        // to 0 after the merge so the same photo isn't added on the next resume.
        if (UserStatusManager.cameraPhotoTaken == 1) {
            listfile.add(UserStatusManager.cameraPhotoPath);
            hadPostImage = false;
            onEventMainThread(listfile);
            UserStatusManager.cameraPhotoTaken = 0;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // resultCode (not requestCode) 100 with a "newimglist" extra marks picker results.
        // listfile keeps every path ever added, and ConnectFileList drops the ones already in
        // environment.
        if (resultCode == 100 && intent != null) {
            listfile.addAll(intent.getStringArrayListExtra("newimglist"));
            hadPostImage = false;
            onEventMainThread(listfile);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    protected void onPause() {
        String onResumePageName = zm_tv_header.getText().toString().trim();
        if (onResumePageName != null)
            mFragementPageName = onResumePageName + "页面";
        super.onPause();
    }

    /**
     * 合并新获取的图片并刷新图片网格
     *
     * @param result 获取到的图片的本地链接
     */
    public void onEventMainThread(ArrayList<String> result) {
        // 拼接ArrayList
        ConnectFileList(environment, result);
        // A new adapter is built on each merge instead of notifying the old one, so the grid is
        // redrawn from the current environment.
        adapter = new GridView_imageAdapter_PublishServer(this);
        gridview.setAdapter(adapter);
        gridview.setFlag("PublishServer");
        // 监听GridView点击事件
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The position equal to environment's size is the add tile, which has its own
                // click listener. Photo cells open the pager with a copy of the list, starting at
                // the tapped photo.
                if (position != environment.size()) {
                    ArrayList<String> imagebrower = new ArrayList<String>();
                    List<String> listtemp = new ArrayList<String>(
                            environment.subList(0, environment.size()));
                    for (String item : listtemp) {
                        imagebrower.add(item);
                    }
                    imageBrower(position, imagebrower);
                }
            }
        });

    }

    /**
     * Sends the path list as "image_urls" and the starting index as "image_index" to
     * ImagePagerActivity.
     */
    protected void imageBrower(int position,
                               ArrayList<String> environment2) {
        Intent intent = new Intent(this,
                ImagePagerActivity.class);
        intent.putExtra("image_urls", environment2);
        intent.putExtra("image_index", position);
        startActivity(intent);
    }

    /**
     * 图片三种状况：
     * 1.第一次选择，前面没有图片，直接添加进环境图片数组
     * 2.第二次以后选择，前面有图片，需判断是否有重复
     * 3.图片最多9张，超出的不予添加
     */
    private void ConnectFileList(ArrayList<String> list1,
                                 ArrayList<String> list2) {
        // list1 null happens on the first call only. list2 is copied whole, with no nine-item cap.
        if (list1 == null) {
            environment = new ArrayList<String>(list2);
        } else if (list1.size() == 9) {
            return;
        } else if (list1.size() < 9 && list2.size() > 0) {
            for (int i = 0; i < list2.size(); i++) {
                if (list1.size() >= 9) {
                    return;
                }
                // Counts the entries of list1 that differ from list2[i]; reaching list1's size
                // means no match. Example: list1 [a,b] and list2 [b,c]: b matches at j=1 with
                // count 1, so it is skipped; c ends with count 2, so it is added. Because list1
                // grows inside the loop, repeats within list2 are skipped too. list1 is
                // environment itself, so it is changed in place.
                int count = 0;
                for (int j = 0; j < list1.size(); j++) {
                    if (list1.size() >= 9) {
                        return;
                    }
                    if (list2.get(i).equals(list1.get(j))) {
                        break;
                    } else {
                        count++;
                    }
                }
                // 当循环到最后一条仍然不同的话，证明没有重复，存入
                if (count == list1.size()) {
                    list1.add(list2.get(i));
                }
            }
        }
    }

    /**
     * 逐张上传图片
     */
    private void uploadimg() {
        // The dialog stays up across the whole chain of uploads and the final publish; each
        // failure path and publishServer's success path close it.
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }

        /**
         * 图片要先一张一张上传，之后再和服务的详情一起上传
         */

        // 上传图片
        AsyncHttpClient httpclient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String path = UserStatusManager.apiBaseUrl;
        String auth = World.sharedPreferences.getString("auth", "");
        try {
            params.put("auth", auth);
            params.put("mod", "Thread");
            params.put("act", "upload");

            // The index passed along with the path is the same index later used to name the files
            // deleted in publishServer.
            ImageCompressor aImageCompressor = new ImageCompressor(environment.get(uploadimg), uploadimg);
            int size = aImageCompressor.getFileSize();// 拿到当前图片的文件大小
            // Only files over 512 KB are compressed, with bounds of 640 by 960. Smaller files are
            // sent as they are.
            if (size > 512 * 1024) {// 如果图片数据大于512K才进行压缩上传
                compressFile = aImageCompressor.compressToFile(640.0F, 960.0F);
                params.put("filedata", compressFile);
            } else {
                params.put("filedata", new File(environment.get(uploadimg)));
            }
        } catch (Exception e) {

        }
        LogUtils.log("path", path);
        // Uploads are sequential because the next request starts only inside this callback.
        httpclient.post(path, params, new AsyncResponseHandler() { // 返回值json
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject jo = new JSONObject(new String(responseBody));

                    LogUtils.log("返回值", new String(responseBody));

                    int status = jo.getInt("status");
                    String msg = jo.getString("msg").trim();
                    // Status 1 means the upload was stored and an aid came back. Any other status
                    // closes the dialog and shows the server's msg, which ends the chain.
                    if (status == 1) {
                        aids.add(jo.getString("aid"));// 添加图片aid

                        // Example with 3 photos: after the third success uploadimg is 3, so no
                        // further upload starts. aids then holds 3 entries, so the service is
                        // published.
                        uploadimg++;
                        if (uploadimg != environment.size()) {// 当图片没上传完继续上传服务图片
                            uploadimg();
                        }

                        if (aids.size() == environment.size()) {// 当图片全部上传完之后上传服务数据
                            publishServer(data);
                        }
                    } else {
                        if (mDialog != null && !isFinishing()) {
                            mDialog.cancel();
                            mDialog.dismiss();
                        }
                        Toast.makeText(PublishServerActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                Toast.makeText(PublishServerActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void publishServer(Object object) {
        // 提交数据
        AsyncHttpClient httpclient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String path = UserStatusManager.apiBaseUrl;
        String auth = World.sharedPreferences.getString("auth", "");
        // Joins the aids with commas and then cuts the last comma: [11, 12] becomes "11,12". With
        // no aids the value stays empty and is still sent.
        String idstr = "";// 图片id
        StringBuilder builder = new StringBuilder();
        if (aids != null && aids.size() > 0) {
            for (String aid : aids) {
                builder.append(aid + ",");
            }
            idstr = builder.substring(0, builder.length() - 1);
        }
        // The argument is always the data field, holding keys 1 to 3 as set in onClick.
        SparseArray<String> data = (SparseArray<String>) object;
        try {
            params.put("mod", "Service");
            params.put("act", "addService");
            params.put("auth", auth);
            params.put("skill", data.get(1));
            params.put("message", data.get(2));
            params.put("price", data.get(3));
            params.put("aids", idstr);
        } catch (Exception e) {

        }

        // The text fields may contain non-ASCII characters, so the request is encoded as UTF-8.
        params.setContentEncoding("UTF-8");
        LogUtils.log("path", path);
        httpclient.post(path, params, new AsyncResponseHandler() { // 返回值json
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Deletes files named 0.png up to n-1.png in external storage, where n is the
                // photo count, which matches the indexes given to ImageCompressor. This runs
                // before the response is parsed, so it happens whether or not the server accepted
                // the service.
                if (environment != null && environment.size() > 0) {
                    for (int i = 0; i < environment.size(); i++) {
                        File file = new File(Environment.getExternalStorageDirectory() + "/" + i + ".png");
                        if (file != null && file.exists()) {
                            file.delete();
                        }
                    }
                }
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }

                JSONObject jo;
                try {
                    jo = new JSONObject(new String(responseBody));
                    LogUtils.log("返回值", new String(responseBody));

                    int status = jo.getInt("status");
                    msg = jo.getString("msg");
                    // On success the aids are cleared, the shared reload flag for the service list
                    // is set, the new service's detail screen opens with its sid, and this screen
                    // closes.
                    if (status == 1) {
                        aids.clear();
                        String sid = jo.getString("sid");// 服务id
                        UserStatusManager.serviceListNeedsReload = 1;
                        Intent intent = new Intent(PublishServerActivity.this, ServerDetailActivity.class);
                        intent.putExtra("sid", sid);
                        PublishServerActivity.this.startActivity(intent);
                        PublishServerActivity.this.finish();
                    } else {
                        Toast.makeText(PublishServerActivity.this, msg, Toast.LENGTH_SHORT).show();
                        // Setting the flag here has no effect on the next tap, because onClick
                        // recomputes it before reading it.
                        hadPostImage = true;
                    }
                } catch (Exception e) {
                    Toast.makeText(PublishServerActivity.this, "发布商品失败！", Toast.LENGTH_SHORT).show();
                    hadPostImage = true;
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                hadPostImage = true;
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                Toast.makeText(PublishServerActivity.this, "发布商品失败！", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * GridView数据适配器
     *
     */
    public class GridView_imageAdapter_PublishServer extends BaseAdapter {
        private static final String TAG = "DragAdapter";
        private ViewHolder viewholder;
        private Context context;
        private LayoutInflater inflater;
        public List channelList;
        private int holdPosition;
        private boolean isItemShow = false;
        private boolean isChanged = false;
        boolean isVisible = true;
        public int remove_position = -1;

        public GridView_imageAdapter_PublishServer(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        /**
         * One extra cell for the add tile while there are fewer than nine photos. Example: 4
         * photos give 5 cells; 9 photos give 9 cells and no add tile.
         */
        public int getCount() {
            int cnt = 0;
            cnt = environment.size();
            return cnt < 9 ? cnt + 1 : 9;
        }

        public Object getItem(int position) {
            return environment.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * A fresh item view is inflated on every call, so no recycled view state carries over to
         * another position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {

            LogUtils.log("gridview.getChildCount()",
                    String.valueOf(gridview.getChildCount()));
            convertView = inflater.inflate(R.layout.publish_good_gridviewitem, null);
            viewholder = new ViewHolder();
            viewholder.imageView = (ImageView) convertView
                    .findViewById(R.id.iv_gridviewimage);
            viewholder.deleteButton = (TextView) convertView
                    .findViewById(R.id.delete);

            convertView.setTag(viewholder);

            // Screen width minus World.dp*40/160, split into three columns. Example: a width of
            // 1080 and a dp of 480 give (1080 - 120) / 3 = 320.
            int width = (int) World.width - (World.dp * 40 / 160);
            width = width / 3;
            params = new RelativeLayout.LayoutParams(width, width);
            viewholder.imageView.setLayoutParams(params);
            // True for every photo position; when nine photos exist there is no add tile, so all
            // nine cells are photos.
            if (position <= environment.size() - 1
                    || environment.size() == 9) {
                imgpath = environment.get(position);
                LogUtils.log("执行adapter", String.valueOf(position));
                try {
                    if (position != environment.size()) {
                        viewholder.deleteButton.setVisibility(View.VISIBLE);
                        viewholder.deleteButton
                                .setOnClickListener(new View.OnClickListener() {

                                    public void onClick(View v) {
                                        // 删除图片
                                        listfile.removeAll(Collections.singletonList(environment.get(position)));
                                        environment.remove(position);
                                        gridview.setAdapter(new GridView_imageAdapter_PublishServer(PublishServerActivity.this));

                                    }

                                });
                    } else {
                        viewholder.deleteButton.setVisibility(View.GONE);
                    }
                    World.scrollimageloader.displayImage(imgpath,
                            viewholder.imageView);
                } catch (Exception e) {

                    LogUtils.log("error", e.toString());
                }
            }
            // The add tile sits at the index just past the last photo and only exists while there
            // are fewer than nine photos.
            if (environment.size() < 9
                    && environment.size() == position) {
                viewholder.imageView
                        .setBackgroundResource(R.drawable.add_more_images);
                viewholder.imageView.setLayoutParams(params);

                viewholder.imageView.setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // 添加图片
                        Intent intent = new Intent(
                                PublishServerActivity.this,
                                ChoiceAuctionImgActivity.class);
                        Bundle bundle = new Bundle();
                        // count is a field starting at 1, so the list is emptied only on the first
                        // tap of the screen's life. The current list is then handed to the picker,
                        // which reports back with result code 100.
                        if (count == 1) {
                            environment.clear();
                            count++;
                        }
                        bundle.putStringArrayList("environment",
                                environment);

                        intent.putExtras(bundle);
                        PublishServerActivity.this.startActivityForResult(intent, 100);
                    }
                });
            }

            // After exchange sets isChanged and holdPosition, the dropped cell is marked selected
            // once, unless setShowDropItem(true) was called.
            if (isChanged && (position == holdPosition) && !isItemShow) {
                viewholder.imageView.setSelected(true);
                viewholder.imageView.setEnabled(true);
                isChanged = false;
            }
            // Evaluated only after setVisible(false); while isVisible is true, short-circuiting
            // keeps channelList from being read.
            if (!isVisible && (position == -1 + channelList.size())) {
                viewholder.imageView.setSelected(true);
                viewholder.imageView.setEnabled(true);
            }

            return convertView;
        }

        public void addItem(String imagePath) {
            environment.add(imagePath);
            notifyDataSetChanged();
        }

        /**
         * Dragging forward inserts after the drop index, then removes the original, whose index is
         * unchanged: [a,b,c,d] with 0 dropped on 2 becomes [b,c,a,d]. Dragging backward inserts at
         * the drop index, which shifts the original up by one: [a,b,c,d] with 3 dropped on 1
         * becomes [a,d,b,c]. A forward drop onto the add tile index leaves the list as it is.
         */
        public void exchange(int dragPostion, int dropPostion) {
            try {
                Log.d(TAG, "startPostion=" + dragPostion + ";endPosition=" + dropPostion);
                holdPosition = dropPostion;
                Object dragItemObject = getItem(dragPostion);
                if (dragPostion < dropPostion) {
                    LogUtils.log("移动", dropPostion + "|"
                            + dragPostion);
                    if (dropPostion != environment.size()) {// 移动图标不是最后为空的一个那么就可以任意移动
                        environment.add(dropPostion + 1, (String) dragItemObject);
                        environment.remove(dragPostion);
                    }
                } else {
                    environment.add(dropPostion, (String) dragItemObject);
                    environment.remove(dragPostion + 1);
                }
                isChanged = true;
                notifyDataSetChanged();
            } catch (Exception e) {

            }
        }

        /**
         * 获取图片列表
         */
        public List<String> getChannnelLst() {

            // Returns the activity's list itself, so a caller's changes show up in the grid and in
            // the upload order.
            return environment;
        }

        /**
         * 设置删除的position
         */
        public void setRemove(int position) {
            // Stores the index that remove() will take out; -1 means none is pending.
            remove_position = position;
            notifyDataSetChanged();
        }

        /**
         * 删除指定位置的图片
         */
        public void remove() {
            // Removes the stored index, then resets it to -1 so each setRemove leads to one
            // removal.
            environment.remove(remove_position);
            remove_position = -1;
            notifyDataSetChanged();
        }

        /**
         * 设置图片列表
         */
        public void setListDate(ArrayList<String> environment2) {
            // Replaces the activity's list reference, which also changes what uploadimg and
            // publishServer will use.
            environment = environment2;
        }

        /**
         * 获取是否可见
         */
        public boolean isVisible() {
            return isVisible;
        }

        /**
         * 设置是否可见
         */
        public void setVisible(boolean visible) {
            isVisible = visible;
        }

        public void setShowDropItem(boolean show) {
            isItemShow = show;
        }

    }

    /**
     * GridView条目的视图缓存
     *
     */
    class ViewHolder {
        public ImageView imageView;
        private TextView deleteButton;

    }
}
