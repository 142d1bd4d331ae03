/*
 * Shows and edits the user's profile: avatar, nickname, sex and area, plus a link to
 * receiving-address management. initData and each ordinary onResume fetch the profile with
 * postPersonInfo and fill the labels. Taps open other screens or a full-screen popup built by
 * editUserInfo around a wheel view; confirming posts one field through postPersonInfoSet, which on
 * success fetches the profile again. Avatar changes come back through onResume, which reads static
 * flags in ApiConfig and CreatShopChoiceImgActivity.newlist to pick a file for postimages. The
 * field sex is shared between the sex wheel's listener and the popup's confirm button, and every
 * request string ends in "auth=" so mAuth is appended when it is sent.
 */
package com.garviria.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.activity.market.ReceiveLocationManagerActivity;
import com.garviria.asynchttp.AsyncHttpClient;
import com.garviria.asynchttp.AsyncHttpResponseHandler;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.ApiConfig;
import com.garviria.utils.ConfirmDialog;
import com.garviria.utils.ImageCompressor;
import com.garviria.utils.LogUtils;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.wheel.adapters.AbstractWheelTextAdapter;
import com.garviria.wheelcity.OnWheelChangedListener;
import com.garviria.wheelcity.WheelView;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人信息的Activity页面
 */
public class PersonInfoActivity extends BaseActivity implements OnClickListener {

    /**
     * Each endpoint string stops right after "auth=", so callers append mAuth and, for the
     * setters, further query pairs such as "&sex=1".
     */
    private String personInfoPath = ApiConfig.apiUrl + "&mod=UCenter&act=persionalProfileSet&auth=";
    private String headImgPath = ApiConfig.apiUrl + "&mod=UCenter&act=avatarSet&auth=";

    private String addressPath = ApiConfig.apiUrl + "&mod=UCenter&act=addressSet&auth=";
    private String sexPath = ApiConfig.apiUrl + "&mod=UCenter&act=sexSet&auth=";
    /**
     * Holds the item the sex wheel shows; it starts empty, is written only by sexDialogm and its
     * change listener, and is read by the sex branch of the confirm button.
     */
    private String sex = "";
    private TextView zm_tv_header;//标题
    private LinearLayout ll_parent;//最外层的父控件
    private LinearLayout jg_ll_back;//返回键
    private ImageView jg_headimg;//头像
    private TextView jg_name;//昵称
    private TextView jg_sex;//性别
    private TextView jg_address;//所在地区
    private RelativeLayout jg_rl_headimg;//头像
    private RelativeLayout jg_rl_name;//昵称
    private RelativeLayout jg_rl_sex;//性别
    private RelativeLayout jg_rl_address;//所在地区
    private RelativeLayout rl_receive_location_manager;//收货地址管理

    /**
     * handleMessage only defers to UserInfoHandler, so the message with what 99 sent by
     * postPersonInfo is handled entirely by that class.
     */
    private Handler mHandler = new UserInfoHandler(PersonInfoActivity.this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.person_info);

        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);

        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        jg_headimg = (ImageView) findViewById(R.id.jg_headimg);
        jg_name = (TextView) findViewById(R.id.jg_name);
        jg_sex = (TextView) findViewById(R.id.jg_sex);
        jg_address = (TextView) findViewById(R.id.jg_address);
        jg_rl_headimg = (RelativeLayout) findViewById(R.id.jg_rl_headimg);
        jg_rl_name = (RelativeLayout) findViewById(R.id.jg_rl_name);
        jg_rl_sex = (RelativeLayout) findViewById(R.id.jg_rl_sex);
        jg_rl_address = (RelativeLayout) findViewById(R.id.jg_rl_address);
        // The title keeps a trailing space; onResume and onPause trim it before building the page
        // name.
        zm_tv_header.setText("个人信息 ");

        rl_receive_location_manager = (RelativeLayout) findViewById(R.id.rl_receive_location_manager);
    }

    @Override
    protected void initData() {
        // Fetches the profile once here; onResume also fetches it whenever no avatar upload is
        // pending, so the labels refresh after returning from an edit screen.
        postPersonInfo(personInfoPath + mAuth);
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        jg_rl_headimg.setOnClickListener(this);
        jg_rl_name.setOnClickListener(this);
        jg_rl_sex.setOnClickListener(this);
        jg_rl_address.setOnClickListener(this);
        rl_receive_location_manager.setOnClickListener(this);
    }

    /**
     * 触发的点击事件
     */
    @Override
    public void onClick(View v) {
        // The flag is read fresh from shared preferences on every tap and defaults to an empty
        // string. Back always finishes; the other five rows act only when it is "1", show the
        // notice dialog when it is "0", and do nothing for any other value, including the empty
        // default.
        String isGag = World.sharedPreferences.getString("isGag", "");//是否被禁言
        switch (v.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.jg_rl_headimg:
                if ("1".equals(isGag)) {
                    // tag 1 is put both as an int extra and inside the bundle under the same key,
                    // so the picker receives 1 whichever way it reads it.
                    Intent intent = new Intent(PersonInfoActivity.this, CreatShopChoiceImgActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("tag", 1);//设定tag标志区分其他页面请求接口
                    intent.putExtra("tag", 1);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if ("0".equals(isGag)) {
                    new ConfirmDialog() {
                        @Override
                        protected void onConfirm() {

                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createUpdateDialog(PersonInfoActivity.this, "温馨提示",
                            "您已被禁言，请在我的-帮助反馈-联系在线客服");
                }

                break;
            case R.id.jg_rl_name:
                if ("1".equals(isGag)) {
                    Intent intent = new Intent(PersonInfoActivity.this, PersonInfoSetActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("sign", "name");//设定sign标志由点击那个页面触发
                    // Passes the current nickname, trimmed, so the edit screen can start from it.
                    bundle.putString("stringname", jg_name.getText().toString().trim());
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else if ("0".equals(isGag)) {
                    new ConfirmDialog() {
                        @Override
                        protected void onConfirm() {

                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createUpdateDialog(PersonInfoActivity.this, "温馨提示",
                            "您已被禁言，请在我的-帮助反馈-联系在线客服");
                }
                break;
            case R.id.jg_rl_sex:
                if ("1".equals(isGag)) {
                    // The wheel is preselected from the label text, so a label of "女" opens on the
                    // second item.
                    View sexDialog = sexDialogm(jg_sex.getText().toString().trim());//设定性别
                    editUserInfo(sexDialog, "sex");
                } else if ("0".equals(isGag)) {
                    new ConfirmDialog() {
                        @Override
                        protected void onConfirm() {

                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createUpdateDialog(PersonInfoActivity.this, "温馨提示",
                            "您已被禁言，请在我的-帮助反馈-联系在线客服");
                }
                break;
            case R.id.jg_rl_address:
                if ("1".equals(isGag)) {
                    // The picker view comes from the PublicMethodUtil singleton, and the same
                    // singleton later supplies getSelectedArea when the user confirms.
                    View createCityPickerView = PublicMethodUtil.getInstance().createCityPickerView(PersonInfoActivity.this);//设定地区
                    editUserInfo(createCityPickerView, "address");
                } else if ("0".equals(isGag)) {
                    new ConfirmDialog() {
                        @Override
                        protected void onConfirm() {

                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createUpdateDialog(PersonInfoActivity.this, "温馨提示",
                            "您已被禁言，请在我的-帮助反馈-联系在线客服");
                }
                break;
            case R.id.rl_receive_location_manager://收货地址管理
                if ("1".equals(isGag)) {
                    Intent intent = new Intent(PersonInfoActivity.this, ReceiveLocationManagerActivity.class);
                    intent.putExtra("flag", "personInfo");
                    startActivity(intent);
                } else if ("0".equals(isGag)) {
                    new ConfirmDialog() {
                        @Override
                        protected void onConfirm() {

                        }

                        @Override
                        protected void onCancel() {

                        }
                    }.createUpdateDialog(PersonInfoActivity.this, "温馨提示",
                            "您已被禁言，请在我的-帮助反馈-联系在线客服");
                }
                break;
        }
    }

    @Override
    protected void onResume() {

        // Example: header text "个人信息 " trims to "个人信息", giving the page name "个人信息页面"; it is set
        // before super.onResume runs.
        String pageTile = zm_tv_header.getText().toString().trim();
        if (pageTile != null) {
            mFragementPageName = pageTile + "页面";
        }

        super.onResume();

        // When ApiConfig.iconPickPending is 1, this resume uploads an avatar and skips the profile
        // reload. Otherwise it reloads the profile. personInfoNeedsReload and iconPickPending are reset even when
        // there is no network and nothing is uploaded, so the next resume takes the reload branch.
        if (ApiConfig.iconPickPending == 1) {
            if (World.isNetWorkConnect(PersonInfoActivity.this)) {
                if (ApiConfig.cameraPhotoTaken == 1) {
                    // With cameraPhotoTaken at 1, ApiConfig.cameraPhotoPath is used as the image file path.
                    // cameraPhotoTaken is cleared right after so the same file is not sent again on a
                    // later resume.
                    postimages(headImgPath + mAuth, ApiConfig.cameraPhotoPath);
                    ApiConfig.cameraPhotoTaken = 0;
                } else {
                    // Only the first entry of the static list is uploaded; a null or empty list
                    // uploads nothing.
                    if (CreatShopChoiceImgActivity.newlist != null && CreatShopChoiceImgActivity.newlist.size() > 0) {
                        String imagepath = CreatShopChoiceImgActivity.newlist.get(0).toString().trim();//获得到筛选的图片路径
                        postimages(headImgPath + mAuth, imagepath);
                    }
                }
            }
            ApiConfig.personInfoNeedsReload = 1;
            ApiConfig.iconPickPending = 0;
        } else {
            postPersonInfo(personInfoPath + mAuth);
        }

    }

    //Activity销毁或被暂停的时候调用此方法
    @Override
    protected void onPause() {
        // Same page name as in onResume, set before super.onPause runs.
        String pageTile = zm_tv_header.getText().toString().trim();
        if (pageTile != null) {
            mFragementPageName = pageTile + "页面";
        }
        super.onPause();
    }

    //修改用户个人信息
    private void editUserInfo(View mmView, final String type) {

        // Both sheet layouts must contain views with ids tv_cancle and tv_yes, because the buttons
        // are looked up inside the passed view.
        TextView modify_giftdialog_tvcancle = (TextView) mmView.findViewById(R.id.tv_cancle);//取消
        TextView modify_giftdialog_tvyes = (TextView) mmView.findViewById(R.id.tv_yes);//确定

        // The popup fills the screen and is focusable so it takes input from the page; its
        // background is the dialogbg color at alpha 200 of 255, which dims the page behind the
        // sheet.
        final PopupWindow pw = new PopupWindow(mmView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        pw.setFocusable(true);

        ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.dialogbg));
        cd.setAlpha(200);
        pw.setBackgroundDrawable(cd);

        pw.setAnimationStyle(R.style.ActionSheetDialogAnimation);

        // The popup is anchored to ll_parent at the center, and setOutsideTouchable(false) is
        // applied after it is shown.
        pw.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);
        pw.setOutsideTouchable(false);
        pw.setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss() {
                pw.dismiss();
            }
        });
        modify_giftdialog_tvyes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For an area, a null or empty selection does nothing and a selection containing
                // "未设定" shows a toast; in both cases the popup stays open so the user can pick
                // again. Only an accepted area is posted and closes it.
                if (type.equals("address")) {
                    String str = PublicMethodUtil.getInstance().getSelectedArea();
                    //判断正确的所在地区
                    if (str != null && !str.equals("")) {
                        if (!str.contains("未设定")) {
                            // The selected area text is appended after "&address=" exactly as
                            // getSelectedArea returns it.
                            postPersonInfoSet(addressPath + mAuth + "&address=" + str);
                            pw.dismiss();
                        } else {
                            Toast.makeText(PersonInfoActivity.this, "请选择正确的地区", Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (type.equals("sex")) {
                    // sex is the wheel's item, taken when the sheet opens and on every turn: "男"
                    // sends sex=1, "女" sends sex=2.
                    if (sex.equals("男")) {
                        postPersonInfoSet(sexPath + mAuth + "&sex=1");
                    } else {
                        postPersonInfoSet(sexPath + mAuth + "&sex=2");
                    }
                    // The sex branch closes the popup at once; the request's outcome is reported
                    // later through postPersonInfoSet.
                    pw.dismiss();
                }

            }
        });
        modify_giftdialog_tvcancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });
    }

    //获取个人信息
    public void postPersonInfo(String path) {
        // The loading dialog is shown only while the activity is not finishing, and each callback
        // below hides it under the same test.
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }

        // The auth value is masked before logging: "...&auth=abc123&x=1" is logged as
        // "...&auth=***&x=1", since the pattern stops at the next "&".
        LogUtils.log("imagepath", path.replaceAll("auth=[^&]*", "auth=***"));

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        client.a(path, params, new AsyncHttpResponseHandler() {
            @Override
            public void a(int statusCode, Header[] headers,
                          byte[] responseBody) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                LogUtils.log("statusCode", String.valueOf(statusCode));
                LogUtils.log("responseBody", new String(responseBody));
                // Any parse failure, such as a missing key in content, lands in the empty catch,
                // so labels set before the failing key keep their new text and later ones keep
                // their old text.
                try {

                    JSONObject jso = new JSONObject(new String(responseBody));
                    int status = jso.getInt("status");
                    if (status == 1) {
                        JSONObject mjs = jso.getJSONObject("content");
                        String headerPath = mjs.getString("avatar").trim();

                        // The avatar is loaded from ApiConfig.thumbUrl300 joined with the path
                        // returned by the server.
                        World.scrollimageloader.displayImage(ApiConfig.thumbUrl300
                                + headerPath, jg_headimg);

                        String uname = mjs.getString("uname").trim();
                        jg_name.setText(uname);
                        String sex = mjs.getString("sex").trim();
                        jg_sex.setText(sex);

                        //所在地区
                        String location = mjs.getString("location").trim();
                        // Commas become spaces: a location "P,C,D" builds "P C D " and trim leaves
                        // "P C D". A location without commas is shown unchanged.
                        if (location.contains(",")) {
                            String[] mList = location.split(",");
                            String area_str = "";
                            for (int i = 0; i < mList.length; i++) {
                                area_str = area_str + mList[i] + " ";
                            }
                            jg_address.setText(area_str.trim());
                        } else {
                            jg_address.setText(location);
                        }

                        //将解析后的信息发送给Handler
                        Message msg = Message.obtain();
                        // After the labels are filled, the whole response is passed through
                        // parseHomeInfo and handed to mHandler as message 99.
                        msg.what = 99;
                        msg.obj = PublicMethodUtil.getInstance().parseHomeInfo(jso);
                        mHandler.sendMessage(msg);
                    } else {
                        // Any status other than 1 only shows a toast and leaves the labels as they
                        // were.
                        Toast.makeText(PersonInfoActivity.this,
                                "请求数据失败", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }

            }

            @Override
            public void a(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }

                // This four-argument callback only hides the dialog and shows a network toast; the
                // labels keep their previous values.
                Toast.makeText(PersonInfoActivity.this,
                        "网络异常，请检查网络设置！", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    //设置个人信息
    public void postPersonInfoSet(String path) {
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        client.a(path, params, new AsyncHttpResponseHandler() {
            @Override
            public void a(int statusCode, Header[] headers,
                          byte[] responseBody) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                LogUtils.log("statusCode", String.valueOf(statusCode));
                LogUtils.log("responseBody", new String(responseBody));
                try {
                    JSONObject jso = new JSONObject(new String(responseBody));
                    int status = jso.getInt("status");
                    // msg is read before the status test, so a response lacking msg throws into
                    // the empty catch and neither the reload nor the toast happens.
                    String msg = jso.getString("msg");
                    if (status == 1) {
                        // On status 1 the reload flag is raised and the profile is fetched again,
                        // so the changed label shows the server's value rather than the popup's.
                        ApiConfig.personInfoNeedsReload = 1;
                        postPersonInfo(personInfoPath + mAuth);
                    } else {
                        // The server's own msg text is shown as the toast.
                        Toast.makeText(PersonInfoActivity.this, msg,
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {

                }

            }

            @Override
            public void a(int statusCode, Header[] headers,
                          byte[] responseBody, Throwable error) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }

                Toast.makeText(PersonInfoActivity.this,
                        "网络异常，请检查网络设置！", Toast.LENGTH_SHORT)
                        .show();

            }
        });
    }

    //上传头像图片
    public void postimages(String path, String imagepath) {
        if (mDialog != null && !isFinishing()) {
            mDialog.show();
        }
        // The image path is logged as is; only the request path has its auth value masked.
        LogUtils.log("imagepath", imagepath);

        AsyncHttpClient client = new AsyncHttpClient();
        LogUtils.log("path", path.replaceAll("auth=[^&]*", "auth=***"));

        RequestParams params = new RequestParams();

        try {
            ImageCompressor compressor = new ImageCompressor(imagepath, 101);//设置默认压缩文件
            // Files over 1048576 bytes, that is 1 MiB, are sent as the result of
            // compressToFile(400, 400); smaller ones go as the original file. Example: a 3 MB
            // photo is compressed first, a 500 KB one is sent unchanged. If the compressor or a
            // put throws, the catch is empty and the request is sent without Filedata.
            if (compressor.getFileSize() > 1048576) {
                params.put("Filedata", compressor.compressToFile(400.0F, 400.0F));
            } else {
                params.put("Filedata", new File(imagepath));
            }
        } catch (Exception e) {
        }

        client.a(path, params, new AsyncHttpResponseHandler() {
            @Override
            public void a(int statusCode, Header[] headers, byte[] responseBody) {
                // The file 101.png in the external storage root, named with the same 101 passed to
                // ImageCompressor, is deleted before the response is read, whatever its status.
                File f = new File(Environment.getExternalStorageDirectory()
                        + "/" + "101" + ".png");//图片默认压缩文件
                if (f.exists()) {
                    f.delete();
                }
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }

                LogUtils.log("statusCode", String.valueOf(statusCode));
                LogUtils.log("headers", headers.toString());
                LogUtils.log("responseBody", new String(responseBody));
                try {
                    JSONObject jso = new JSONObject(new String(responseBody));
                    // The integer status is turned into a string before comparing, so status 1
                    // becomes "1" and takes the success branch.
                    String status = jso.getInt("status") + "";
                    if ("1".equals(status)) {
                        ApiConfig.personInfoNeedsReload = 1;

                        // The profile is fetched again so the header image shows the new avatar;
                        // the url from the upload response is then stored under the avatar key. If
                        // url is missing, the catch swallows it after the refetch is already under
                        // way.
                        postPersonInfo(personInfoPath + mAuth);

                        // 把上传返回的头像URL存入到共享参数中
                        String avatar = jso.getString("url");

                        Editor editor = World.sharedPreferences.edit();
                        editor.putString("avatar", avatar);
                        editor.commit();
                    } else {
                        Toast.makeText(PersonInfoActivity.this,
                                "上传头像失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {

                }

            }

            @Override
            public void a(int statusCode, Header[] headers, byte[] responseBody,
                          Throwable error) {
                if (mDialog != null && !isFinishing()) {
                    mDialog.cancel();
                    mDialog.dismiss();
                }

                Toast.makeText(PersonInfoActivity.this,
                        "网络异常，请检查网络设置！", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void a(int bytesWritten, int totalSize) {
                // The percentage uses integer division: 512 bytes written of 2048 logs 25.
                LogUtils.log("onProgress", String.valueOf(bytesWritten * 100
                        / totalSize));
            }
        });
    }

    //设置性别
    private View sexDialogm(String sex_str) {

        // Reuses the three-wheel city layout, hides the second and third wheels and fills the
        // first with two items.
        View view = LayoutInflater.from(this).inflate(R.layout.wheelcity_cities_layout, null);

        final WheelView country = (WheelView) view.findViewById(R.id.wheelcity_country);

        final WheelView city = (WheelView) view.findViewById(R.id.wheelcity_city);
        final WheelView ccity = (WheelView) view.findViewById(R.id.wheelcity_ccity);
        city.setVisibility(View.GONE);
        ccity.setVisibility(View.GONE);
        final String[] sexs = new String[]{"男", "女"};
        StringArrayAdapter sp1 = new StringArrayAdapter(this, sexs);
        country.setViewAdapter(sp1);
        // A label matching neither item leaves the wheel at whatever item it starts on, and sex
        // still takes that item.
        if (sex_str.equals(sexs[0])) {
            country.setCurrentItem(0);
        } else if (sex_str.equals(sexs[1])) {
            country.setCurrentItem(1);
        }
        sex = sexs[country.getCurrentItem()];

        country.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheelView, int oldValue, int newValue) {
                // The current item is read from the wheel instead of using newValue; either way
                // sex follows the wheel as it turns.
                sex = sexs[country.getCurrentItem()];
            }
        });
        return view;

    }

    /**
     * Supplies a fixed string array to a wheel; count and text come straight from the array, and
     * item views come from the base class using wheelcity_country_layout.
     */
    private class StringArrayAdapter extends AbstractWheelTextAdapter {
        // 选项列表
        private String[] areas;

        // 构造函数
        protected StringArrayAdapter(Context context, String[] items) {
            super(context, R.layout.wheelcity_country_layout, 0);
            this.c(R.id.wheelcity_country_name); // 显示选项文字的控件
            this.areas = items;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            // Delegates to the base class and returns its view unchanged.
            View view = super.getItem(index, cachedView, parent);
            return view;
        }

        // 选项数量
        @Override
        public int getItemsCount() {
            // The count equals the array length, so valid indexes for getItemText run from 0 to
            // length minus 1.
            return areas.length;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return this.areas[index];
        }
    }
}
