/*
 * Collects an optional reason and sends a delete or cancel request for one item; the tag extra
 * picks the action (threadDel, postDel or cancleIsheart). initData reads id and tag and fills the
 * hint, header and labels. The two choice rows set isPoint through setChoice, and the text watcher
 * keeps message in step with the edit box. The send button builds a GET URL for the tag and hands
 * it to ThreadActions.sendDeleteRequest with type code 1, 2 or 3. The result goes back through a
 * UserInfoHandler.
 */
package com.garviria.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordeno.garviria.R;
import com.garviria.framework.BaseActivity;
import com.garviria.handler.UserInfoHandler;
import com.garviria.utils.ThreadActions;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

/**
 * 删除理由
 *
 */
public class DeleteReasonActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout jg_ll_back;
    private TextView tv_finish_shop;
    private RelativeLayout rl_have_reason;
    private RelativeLayout rl_no_reason;
    private EditText et_message;
    private TextView tv_no_reason;
    private TextView tv_reason;
    private TextView zm_tv_header;
    private TextView tv_delete_reason;
    private TextView tv_no_delete_reason;
    /**
     * Stays "-1" until initData replaces it with the "id" extra; it is appended straight after
     * tid= or pid= in the request URL.
     */
    private String id = "-1";
    private String tag = "";    //页面标记
    /**
     * The reason actually sent. It starts as the tag's default sentence, and the watcher swaps in
     * typed text, so an empty box still sends the default.
     */
    private String message = "";
    /**
     * "1" means send with a reason and "0" means without one; it goes out unchanged as the isPoint
     * query parameter. setChoice is the only place that changes it.
     */
    private String isPoint = "1";
    /**
     * Base URLs end with an open tid=/pid= parameter, so the id must be concatenated immediately
     * after them.
     */
    private String threadDelPath = UserStatusManager.apiUrl + "&mod=Thread&act=threadDel&tid=";
    private String postDelPath = UserStatusManager.apiUrl + "&mod=Thread&act=postDel&pid=";

    @Override
    protected void initView() {
        setContentView(R.layout.activity_delete_reason);
        jg_ll_back = (LinearLayout) findViewById(R.id.jg_ll_back);
        zm_tv_header = (TextView) findViewById(R.id.zm_tv_header);
        tv_finish_shop = (TextView) findViewById(R.id.tv_finish_shop);
        rl_have_reason = (RelativeLayout) findViewById(R.id.rl_have_reason);
        rl_no_reason = (RelativeLayout) findViewById(R.id.rl_no_reason);
        et_message = (EditText) findViewById(R.id.et_message);
        tv_no_reason = (TextView) findViewById(R.id.tv_no_reason);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_delete_reason = (TextView) findViewById(R.id.tv_delete_reason);
        tv_no_delete_reason = (TextView) findViewById(R.id.tv_no_delete_reason);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            id = intent.getStringExtra("id");
            tag = intent.getStringExtra("tag");
        }
        // Each known tag presets message to the same sentence used as the hint, so pressing send
        // without typing sends that hint text. An unrecognised tag leaves message empty.
        if (!tag.equals("") && tag.equals("threadDel")) {
            message = "您的帖子违规了，所以进行删除";
            et_message.setHint(message);
            zm_tv_header.setText("删除理由");
            tv_delete_reason.setText("发送删除理由");
            tv_no_delete_reason.setText("无删除理由");
        } else if (!tag.equals("") && tag.equals("postDel")) {
            message = "您的回复违规了，所以进行删除";
            et_message.setHint(message);
            zm_tv_header.setText("删除理由");
            tv_delete_reason.setText("发送删除理由");
            tv_no_delete_reason.setText("无删除理由");
        } else if (!tag.equals("") && tag.equals("cancleIsheart")) {
            message = "您的走心鉴定设置不合理，所以进行撤销";
            et_message.setHint(message);
            zm_tv_header.setText("撤销理由");
            tv_delete_reason.setText("发送撤销理由");
            tv_no_delete_reason.setText("无撤销理由");
        }
        tv_finish_shop.setVisibility(View.VISIBLE);
        tv_finish_shop.setText("发送");
        // Puts the cursor at the end of the current text, which is position 0 because nothing has
        // been typed yet.
        et_message.setSelection(et_message.getText().toString().trim().length());
        et_message.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected void initListener() {
        jg_ll_back.setOnClickListener(this);
        tv_finish_shop.setOnClickListener(this);
        rl_have_reason.setOnClickListener(this);
        rl_no_reason.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.jg_ll_back:
                finish();
                break;
            case R.id.tv_finish_shop://发送删除理由
                // With a reason, message must be non-empty. Because the watcher refills the
                // default whenever the box is blank, the toast below only shows for a tag outside
                // the three known ones.
                if (isPoint.equals("1")) {
                    if ((message != null && !message.equals(""))) {
                        // 帖子删除
                        if (tag.equals("threadDel")) {
                            // The reason is URL-encoded with Uri.encode so spaces and non-ASCII
                            // text survive the query string. The trailing 1/2/3 tells
                            // sendDeleteRequest which kind of item the id refers to.
                            ThreadActions.getInstance().sendDeleteRequest(this, handler, threadDelPath + id + "&isPoint=" + isPoint + "&message=" + Uri.encode(message) + "&auth=" + mAuth, mDialog, 1, id);
                        } else if (tag.equals("postDel")) {
                            ThreadActions.getInstance().sendDeleteRequest(this, handler, postDelPath + id + "&isPoint=" + isPoint + "&message=" + Uri.encode(message) + "&auth=" + mAuth, mDialog, 2, id);
                        } else if (tag.equals("cancleIsheart")) {
                            // cancleIsheart uses a different module (Common) and the pid
                            // parameter; the URL is built on each click instead of being kept in a
                            // field.
                            String cancel = UserStatusManager.apiUrl + "&mod=Common&act=cancelHeartPost&pid=";
                            ThreadActions.getInstance().sendDeleteRequest(this, handler, cancel + id + "&isPoint=" + isPoint + "&message=" + Uri.encode(message) + "&auth=" + mAuth, mDialog, 3, id);

                        }
                    } else {
                        Toast.makeText(mApp, "请输入删除理由", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    //无删除理由
                    message = "";
                    if (tag.equals("threadDel")) {
                        ThreadActions.getInstance().sendDeleteRequest(this, handler, threadDelPath + id + "&isPoint=" + isPoint + "&message=" + message + "&auth=" + mAuth, mDialog, 1, id);
                    } else if (tag.equals("postDel")) {
                        ThreadActions.getInstance().sendDeleteRequest(this, handler, postDelPath + id + "&isPoint=" + isPoint + "&message=" + message + "&auth=" + mAuth, mDialog, 2, id);
                    } else if (tag.equals("cancleIsheart")) {
                        String cancel = UserStatusManager.apiUrl + "&mod=Common&act=cancelHeartPost&pid=";
                        ThreadActions.getInstance().sendDeleteRequest(this, handler, cancel + id + "&isPoint=" + isPoint + "&message=" + message + "&auth=" + mAuth, mDialog, 3, id);

                    }

                }
                break;
            case R.id.rl_have_reason:
                setChoice("rl_have_reason");
                break;
            case R.id.rl_no_reason:
                setChoice("rl_no_reason");
                break;
            default:
                break;
        }
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The text is trimmed, so input made only of spaces counts as empty and brings back
            // the tag's default sentence.
            String msg = editable.toString().trim();
            if (msg.length() > 0) {
                message = msg;
            } else {
                if (!tag.equals("")) {
                    if (tag.equals("threadDel")) {
                        message = "您的帖子违规了，所以进行删除";
                    } else if (tag.equals("postDel")) {
                        message = "您的回复违规了，所以进行删除";
                    } else if (tag.equals("cancleIsheart")) {
                        message = "您的走心鉴定设置不合理，所以进行撤销";
                    }
                }

            }

        }
    };


    /**
     * The parameter shadows the tag field and names the row that was tapped. It swaps the
     * select/no_select drawables between the two rows and hides the edit box for the no-reason
     * choice. Any other string changes nothing.
     */
    private void setChoice(String tag) {
        switch (tag) {
            case "rl_have_reason":
                tv_reason.setBackgroundResource(R.drawable.select);
                tv_no_reason.setBackgroundResource(R.drawable.no_select);
                et_message.setVisibility(View.VISIBLE);
                isPoint = "1";
                break;
            case "rl_no_reason":
                tv_reason.setBackgroundResource(R.drawable.no_select);
                tv_no_reason.setBackgroundResource(R.drawable.select);
                et_message.setVisibility(View.GONE);
                isPoint = "0";
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the soft keyboard after the base class has been torn down.
        World.getInstance().hideSoftKeyboard(this);
    }

    /**
     * Adds no behaviour of its own; all response handling for the delete request is inherited from
     * UserInfoHandler.
     */
    private Handler handler = new UserInfoHandler(this) {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume() {
        // mFragementPageName is set before super.onResume so the base class sees a page name
        // matching the tag; onPause repeats the same mapping before super.onPause.
        if (!tag.equals("")) {
            if (tag.equals("threadDel")) {
                mFragementPageName = "删除帖子理由页面";
            } else if (tag.equals("postDel")) {
                mFragementPageName = "删除回复理由页面";
            } else if (tag.equals("cancleIsheart")) {
                mFragementPageName = "撤销走心鉴定理由页面";
            }
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (!tag.equals("")) {
            if (tag.equals("threadDel")) {
                mFragementPageName = "删除帖子理由页面";
            } else if (tag.equals("postDel")) {
                mFragementPageName = "删除回复理由页面";
            } else if (tag.equals("cancleIsheart")) {
                mFragementPageName = "撤销走心鉴定理由页面";
            }
        }
        super.onPause();
    }
}
