/*
 * Lets a seller view and change the shop address. initData requests the current address and fills
 * the area label and the detail field. Tapping the area row opens a full-screen city picker popup
 * whose confirmed choice replaces the area text. Save checks both values, stores them in fields
 * and posts them. On success the returned address goes back to the caller and the screen closes.
 * Both requests go through visitInternet, which picks its parameters and its response handling by
 * the same action string. initData uses the views bound in initView, so initView has to run first.
 */
package com.garviria.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.asynchttp.RequestParams;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.task.AsyncHttpTask;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.garviria.utils.ToastUtil;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.LogUtils;

import org.json.JSONObject;

public class WriteAddressActivity extends BaseActivity implements
        View.OnClickListener {
    private LinearLayout ll_parent, jg_ll_back, ll_address;
    private TextView zm_tv_header, tv_finish_shop, tv_address;
    private EditText et_detail_address;

    /**
     * Written by the save click just before the submit request, and read by visitInternet to build
     * its parameters.
     */
    private String mAddresslString, mAddressDetailString;

    /**
     * Adds nothing to UserInfoHandler; it is handed to AsyncHttpTask with each request.
     */
    private Handler mHandler = new UserInfoHandler(this) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
	    // Assigned before super.onResume() so the value is already in place when the base class
	    // runs.
	    mFragementPageName = "填写地址界面";

        super.onResume();
    }

    @Override
    protected void onPause() {
        mFragementPageName = "填写地址界面";

        super.onPause();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_white_address);
        ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        tv_address = (TextView) findViewById(R.id.tv_address);
        ll_address = (LinearLayout) findViewById(R.id.ll_address);
        et_detail_address = (EditText) findViewById(R.id.et_detail_address);
    }

    @Override
    protected void initData() {
        tv_finish_shop.setText("保存");
        tv_finish_shop.setVisibility(View.VISIBLE);
        zm_tv_header.setText("填写地址");

        // The module and action are appended as extra query parameters to the shared API URL.
        String api_getAddress = UserStatusManager.apiUrl
                + "&mod=Shop&act=sellerAddress";
        visitInternet(api_getAddress, "getAddress");
    }

    @Override
    protected void initListener() {
        ll_address.setOnClickListener(this);
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
    }

    /**
     * "getAddress" sends only the auth token, and "submitAddress" also sends the area and the
     * detail fields. Any other action sends empty parameters. The response callback branches on
     * the same action, shows the server's msg as a toast when status is not 1, and only logs any
     * JSON error such as a missing key.
     */
    private void visitInternet(String path, final String action) {
        RequestParams params = new RequestParams();
        if ("getAddress".equals(action)) {
            params.put("auth", mAuth);
        } else if ("submitAddress".equals(action)) {
            params.put("address", mAddresslString);
            params.put("auth", mAuth);
            params.put("addressDetail", mAddressDetailString);
        }
        LogUtils.log("path", path);

        new AsyncHttpTask() {
            @Override
            protected void handleJson(JSONObject jsonObject) {
                try {

                    int status = jsonObject.getInt("status");
                    String msg = jsonObject.getString("msg");
                    LogUtils.log("jsonObject", jsonObject.toString());
                    if (status == 1) {
                        if ("getAddress".equals(action)) {
                            // The current address comes from content.area and content.detail. The
                            // cursor is then moved to the end of the detail text so typing
                            // continues after it.
                            JSONObject object = jsonObject
                                    .getJSONObject("content");
                            String area = object.getString("area");
                            String detail = object.getString("detail");
                            tv_address.setText(area);
                            et_detail_address.setText(detail);
                            et_detail_address.setSelection(et_detail_address
                                    .getText().length());
                        } else if ("submitAddress".equals(action)) {
                            // On submit, the saved address is read from the top-level
                            // sellerAddress key, not from content.
                            String address = jsonObject
                                    .getString("sellerAddress");
                            Intent intent = new Intent();
                            intent.putExtra("address", address);
                            // Result code 15 with extra "address" is what the caller receives in
                            // onActivityResult.
                            setResult(15, intent);
                            WriteAddressActivity.this.finish();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    LogUtils.log("e", e.toString());
                }
            }
        }.execute(this, mHandler, "post", path, params);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.jg_ll_back:
                this.finish();
                break;
            // Checks run in order: area empty, detail empty, then detail shorter than 5
            // characters. For example, a detail of "12号" has length 3 and is rejected without
            // sending anything.
            case R.id.tv_finish_shop:
                String api_finish = UserStatusManager.apiUrl
                        + "&mod=Shop&act=doSellerAddress";
                mAddresslString = tv_address.getText().toString().trim();
                mAddressDetailString = et_detail_address.getText().toString()
                        .trim();
                if (mAddresslString.isEmpty()) {
                    ToastUtil.showToast(this, "请选择所在地");
                } else if (mAddressDetailString.isEmpty()) {
                    ToastUtil.showToast(this, "请填写您详细的地址");
                } else if (mAddressDetailString.length() < 5) {
                    ToastUtil.showToast(this, "输入街道详细信息,不少于5个字");
                } else {
                    visitInternet(api_finish, "submitAddress");
                }
                break;
            case R.id.ll_address:
                // The keyboard is hidden before the picker opens so it does not cover the popup.
                World.getInstance().hideSoftKeyboard(WriteAddressActivity.this);
                View contentView = PublicMethodUtil.getInstance()
                        .createCityPickerView(this);
                editUserInfo(contentView, "address");
                break;

            default:
                break;
        }

    }

    /**
     * Wraps the picker view in a focusable full-screen popup over ll_parent. Confirm copies
     * PublicMethodUtil's selected area into tv_address and dismisses the popup. A null or empty
     * selection does nothing and leaves the popup open. A selection containing "未设定" shows a toast
     * instead. Cancel only dismisses.
     */
    private void editUserInfo(View contentView, final String actionKey) {
        TextView tv_cancle, tv_yes;
        tv_cancle = (TextView) contentView.findViewById(R.id.tv_cancle);
        tv_yes = (TextView) contentView.findViewById(R.id.tv_yes);
        // 创建一个PopupWindow对象
        final PopupWindow pw = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 让pw获取焦点
        pw.setFocusable(true);
        // Alpha 200 out of 255 keeps the dialog background partly see-through.
        ColorDrawable dw = new ColorDrawable(
                getResources().getColor(R.color.dialogbg));
        dw.setAlpha(200);
        pw.setBackgroundDrawable(dw);
        pw.setAnimationStyle(R.style.ActionSheetDialogAnimation);
        pw.showAtLocation(ll_parent, Gravity.CENTER, 0, 0);
        pw.setOutsideTouchable(false);
        pw.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                pw.dismiss();
            }
        });
        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String addressStr = PublicMethodUtil.getInstance()
                        .getSelectedArea();
                // If nothing is selected the tap is ignored and the popup stays open.
                if (addressStr != null && !addressStr.equals("")) {
                    if (!addressStr.contains("未设定")) {
                        tv_address.setText(addressStr);
                        pw.dismiss();
                    } else {
                        Toast.makeText(WriteAddressActivity.this, "请选择正确的地区",
                                Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

    }
}
