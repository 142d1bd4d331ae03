/*
 * Robolectric tests that drive the app's account screens against a server store held in the same
 * process. Each test seeds rows through Store or Account.create, clicks through real activities,
 * then checks the screen (texts, toasts, dialogs, the next started activity) and also the store
 * rows or shared preferences the app wrote. Answers arrive asynchronously, so the tests wait on
 * AppRun.until conditions instead of fixed delays. Screens the app starts are followed with
 * AppRun.next or the open helper. The store is read again in setUp, and tearDown clears the WeChat
 * account on WXAPIFactory, so every WeChat sign-in must set its own account first.
 */
package com.garviria.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.dordeno.garviria.wxapi.WXEntryActivity;
import com.garviria.activity.market.FindFriendActivity;
import com.garviria.chat.IMManager;
import com.garviria.service.UpdateService;
import com.garviria.testing.AppRun;
import com.garviria.utils.World;
import com.garviria.wheelcity.WheelView;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.Account;
import server.StandInServer;
import server.Store;

/**
 * Jobs 4-15: the app update, interests and suggested users, phone sign-up, phone and WeChat
 * sign-in, binding a phone after WeChat sign-in, the forgotten password, the bindings page, the
 * profile (avatar, gender, region, nickname) and logging out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The store the app's requests read and write. Tests insert fixture rows into it and read back
     * what those requests changed.
     */
    private Store store;

    @Before
    public void setUp() {
        // Read before every test, so fixtures and assertions use the same store the app's requests
        // are answered from.
        store = AppRun.server().store();
    }

    @After
    public void tearDown() {
        AppRun.answered();
        // Clears the account for the next test. A test that signs in with WeChat sets it itself,
        // as wechatLogin and the job 12 test do.
        WXAPIFactory.setAccount(null);
    }

    // ---- job 4: app update

    @Test
    public void optionalUpdateIsOfferedAndTheDownloadStarts() {
        // The release row must exist before IndexActivity is built, because the dialog is expected
        // as soon as setup finishes. isForceUpdate "0" is the optional case, which offers both
        // 立即更新 and 以后再说.
        Map<String, Object> release = store.insert("releases", "id", Store.row("version", "1.1", "url",
                "http://m.auctionapp.example/data/upload/garviria-1.1.apk", "isForceUpdate", "0", "tip", "修复了已知问题"));
        // The finally removes the release row by its generated id even when an assertion fails, so
        // later tests that reach IndexActivity meet no update offer.
        try {
            Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            Dialog dialog = dialogSaying("发现新版本 1.1");
            List<String> texts = AppRun.texts(dialog.getWindow().getDecorView());
            assertTrue(texts.contains("修复了已知问题"));
            assertTrue(texts.contains("立即更新"));
            assertTrue(texts.contains("以后再说"));
            // Pressing the non-forced confirm button should start UpdateService with the apk
            // address under downLoadUrl and also dismiss the dialog.
            dialog.findViewById(R.id.rl_no_force_ok).performClick();
            Intent download = shadowOf(index).getNextStartedService();
            assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
            assertEquals("http://m.auctionapp.example/data/upload/garviria-1.1.apk", download.getStringExtra("downLoadUrl"));
            assertFalse(dialog.isShowing());
        } finally {
            store.table("releases").remove(release.get("id"));
        }
    }

    // ---- job 5: interests and suggested users

    @Test
    public void firstLoginPicksInterestsAndFollowsSuggestedUsers() {
        // Two tags are linked through relate, so picking bronze is expected to mark coins as
        // selected as well. The check on coins' iv_select below relies on this.
        final Map<String, Object> bronze = store.insert("tags", "tagid", Store.row("tagname", "t1青铜器", "icon", "",
                "isAct", "0", "relate", "", "uses", 0));
        Map<String, Object> coins = store.insert("tags", "tagid", Store.row("tagname", "t1古钱币", "icon", "",
                "isAct", "0", "relate", "", "uses", 0));
        // Set after coins is inserted because it needs coins' generated tagid. The test treats the
        // map that insert returns as the live row, so this change reaches what the app reads.
        bronze.put("relate", coins.get("tagid"));
        // The collector follows the coins tag through the interests row, and the test expects them
        // among the suggested users once the new user has coins too.
        final Map<String, Object> collector = Account.create(store, "13100000502", "pw0502", "");
        store.insert("interests", "id", Store.row("uid", collector.get("uid"), "tagid", coins.get("tagid")));

        // A mobile no account has used yet makes this a first login, so the next activity queued
        // on the application is the interests screen.
        String uid = AppRun.login("13100000501", "pw0501");
        Activity interested = AppRun.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(interested instanceof InterestedActivity);
        final GridView topics = (GridView) interested.findViewById(R.id.gv_gridview);
        // cell keeps polling until a tile of the grid shows that tag name, since the tags arrive
        // asynchronously.
        View tile = cell(topics, R.id.tv_tagname, "t1青铜器");
        tile.findViewById(R.id.fl_container).performClick();
        assertEquals(View.VISIBLE, cell(topics, R.id.tv_tagname, "t1古钱币").findViewById(R.id.iv_select).getVisibility());
        interested.findViewById(R.id.tv_finish).performClick();

        Activity friends = AppRun.next(interested);
        assertTrue(friends instanceof FindFriendActivity);
        GridView users = (GridView) friends.findViewById(R.id.gv_gridview);
        // The card is found by the collector's uname. Tapping ll_item_parent should switch its
        // label to 已关注 before finish sends the follows.
        View card = cell(users, R.id.tv_name, (String) collector.get("uname"));
        card.findViewById(R.id.ll_item_parent).performClick();
        assertEquals("已关注", ((TextView) card.findViewById(R.id.tv_guanzhu)).getText().toString());
        friends.findViewById(R.id.tv_finish).performClick();
        // The follow request is answered asynchronously, so the test waits for the 关注成功 toast
        // before it expects IndexActivity.
        AppRun.until(toastIs("关注成功"));
        assertTrue(AppRun.next(friends) instanceof IndexActivity);

        List<String> picked = new ArrayList<String>();
        // Both tags must be saved for the user. Bronze was picked by hand and coins came through
        // relate.
        for (Map<String, Object> row : store.select("interests", "uid", uid)) {
            picked.add((String) row.get("tagid"));
        }
        assertTrue(picked.contains(bronze.get("tagid")));
        assertTrue(picked.contains(coins.get("tagid")));
        // first with uid and touid finds the follow row that finish created.
        assertNotNull(store.first("follows", "uid", uid, "touid", collector.get("uid")));
    }

    @Test
    public void interestsNeedAtLeastOneTopic() {
        AppRun.login("13100000503", "pw0503");
        Activity interested = AppRun.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With no topic picked, finish should only show the toast and start no activity.
        interested.findViewById(R.id.tv_finish).performClick();
        assertEquals("请至少选择一个感兴趣的话题", AppRun.toast());
        assertNull(shadowOf(interested).getNextStartedActivity());
    }

    // ---- job 6: register with phone and SMS code

    @Test
    public void registeringWithPhoneAndSmsCodeLogsInAndAsksForInterests() {
        String mobile = "13100000601";
        // The register link on LoginActivity opens RegistPhoneActivity, which shows 注册 in its
        // header.
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_login_regist).performClick();
        final Activity regist = AppRun.next(login);
        assertTrue(regist instanceof RegistPhoneActivity);
        assertEquals("注册", text(regist, R.id.zm_tv_header));
        type(regist, R.id.register_et_phone, mobile);
        // sendCode returns only after the button reads 重新发送, so the server has recorded a code for
        // the mobile before smsCode reads it.
        sendCode(regist, R.id.register_tv_getcode);
        // smsCode gives back the code recorded for that mobile, the only value the server accepts
        // for it.
        type(regist, R.id.register_et_code, StandInServer.smsCode(mobile));
        type(regist, R.id.phone_regist_password, "pw0601");
        regist.findViewById(R.id.register_phone_after).performClick();

        assertTrue(AppRun.next(regist) instanceof InterestedActivity);
        Map<String, Object> user = store.first("users", "mobile", mobile);
        assertEquals("pw0601", user.get("password"));
        // Registration must also log in. The new uid is stored in preferences and Is_login turns
        // true.
        assertEquals(user.get("uid"), World.sharedPreferences.getString("uid", ""));
        assertTrue(World.Is_login());
        assertTrue(regist.isFinishing());
    }

    @Test
    public void registeringWithAWrongCodeShowsTheServersRefusal() {
        String mobile = "13100000602";
        Activity regist = registScreen();
        type(regist, R.id.register_et_phone, mobile);
        sendCode(regist, R.id.register_tv_getcode);
        // The typed code never equals the sent one. If the server sent 000000 the test types
        // 111111, otherwise it types 000000.
        String wrong = StandInServer.smsCode(mobile).equals("000000") ? "111111" : "000000";
        type(regist, R.id.register_et_code, wrong);
        type(regist, R.id.phone_regist_password, "pw0602");
        regist.findViewById(R.id.register_phone_after).performClick();
        AppRun.until(toastIs("验证码错误"));
        // A refused code must leave no user row for the mobile and no session.
        assertNull(store.first("users", "mobile", mobile));
        assertFalse(World.Is_login());
    }

    @Test
    public void registeringChecksThePhoneNumberBeforeSending() {
        Activity regist = registScreen();
        // A ten-digit number that starts with 12 is expected to fail the format check before any
        // request goes out. smsCode for it stays null, which proves no code was sent.
        type(regist, R.id.register_et_phone, "1210000060");
        regist.findViewById(R.id.register_tv_getcode).performClick();
        assertEquals("手机号格式不正确", AppRun.toast());
        assertNull(StandInServer.smsCode("1210000060"));
    }

    // ---- job 7: log in with phone

    @Test
    public void loggingInWithPhoneAndPasswordStoresTheSession() {
        Map<String, Object> user = Account.create(store, "13100000701", "pw0701", "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_login_phone, "13100000701");
        type(login, R.id.phone_login_password, "pw0701");
        login.findViewById(R.id.phone_login).performClick();
        // The login reply is asynchronous, so the test polls Is_login instead of asserting right
        // after the click.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return World.Is_login();
            }
        });
        assertEquals(user.get("uid"), World.sharedPreferences.getString("uid", ""));
        assertEquals(user.get("uname"), World.sharedPreferences.getString("uname", ""));
        // The auth token saved in preferences must map back to the same user row in the store.
        assertEquals(user, store.userByAuth(World.sharedPreferences.getString("auth", "")));
        assertTrue(login.isFinishing());
        // a first login goes on to the interests
        assertTrue(AppRun.next(login) instanceof InterestedActivity);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessageInADialog() {
        Account.create(store, "13100000702", "pw0702", "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.phone_login_phone, "13100000702");
        type(login, R.id.phone_login_password, "wrong");
        login.findViewById(R.id.phone_login).performClick();
        // A wrong password keeps the login screen open and shows the server's message in a dialog,
        // not a toast.
        assertNotNull(dialogSaying("密码错误"));
        assertFalse(World.Is_login());
        assertFalse(login.isFinishing());
    }

    // ---- job 8: log in with WeChat

    @Test
    public void aNewWechatAccountLogsInAndIsAskedToBindAPhone() {
        // wechatLogin already asserts RegistPhoneActivity. The header and button texts show that
        // the screen is in its bind mode here.
        Activity bind = wechatLogin("t1-job8");
        assertEquals("绑定手机号", text(bind, R.id.zm_tv_header));
        assertEquals("绑定", text(bind, R.id.register_phone_after));
        Map<String, Object> user = store.user(World.sharedPreferences.getString("uid", ""));
        // A new WeChat user gets a row with a unionid starting "wx" and an empty mobile. isBind
        // "0" keeps the session from counting as logged in.
        assertTrue(((String) user.get("unionid")).startsWith("wx"));
        assertEquals("", user.get("mobile"));
        assertEquals("0", World.sharedPreferences.getString("isBind", ""));
        assertFalse(World.Is_login());
        // the topics come after the binding, not on top of it
        assertNull(shadowOf(bind).getNextStartedActivity());
    }

    // ---- job 9: bind a phone after WeChat login

    @Test
    public void bindingAPhoneAfterWechatLoginCompletesTheLogin() {
        String mobile = "13100000901";
        Activity bind = wechatLogin("t1-job9");
        // Read now because the second WeChat login below must come back with this same uid.
        String uid = World.sharedPreferences.getString("uid", "");
        type(bind, R.id.register_et_phone, mobile);
        sendCode(bind, R.id.register_tv_getcode);
        type(bind, R.id.register_et_code, StandInServer.smsCode(mobile));
        type(bind, R.id.phone_regist_password, "pw0901");
        bind.findViewById(R.id.register_phone_after).performClick();

        Activity interested = AppRun.next(bind);
        assertTrue(interested instanceof InterestedActivity);
        assertTrue(World.Is_login());
        assertTrue(bind.isFinishing());
        assertEquals(mobile, store.user(uid).get("mobile"));
        assertEquals("pw0901", store.user(uid).get("password"));

        // logged out, the same WeChat now logs straight in
        World.sharedPreferences.edit().clear().commit();
        ActivityController<LoginActivity> again = Robolectric.buildActivity(LoginActivity.class).setup();
        again.get().findViewById(R.id.login_weixin).performClick();
        answerWechat(again);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return World.Is_login();
            }
        });
        assertEquals(uid, World.sharedPreferences.getString("uid", ""));
        assertTrue(again.get().isFinishing());
    }

    @Test
    public void bindingAPhoneThatHasAnAccountMergesItsRecords() {
        String mobile = "13100000902";
        // An existing account already owns the mobile and has 30 gold. After the merge these must
        // belong to the WeChat uid, and the old row must be gone.
        Map<String, Object> old = Account.create(store, mobile, "pw0902", "");
        old.put("gold", 30);
        final Activity bind = wechatLogin("t1-job9b");
        String uid = World.sharedPreferences.getString("uid", "");
        type(bind, R.id.register_et_phone, mobile);
        sendCode(bind, R.id.register_tv_getcode);
        type(bind, R.id.register_et_code, StandInServer.smsCode(mobile));
        type(bind, R.id.phone_regist_password, "pw0902");
        bind.findViewById(R.id.register_phone_after).performClick();
        // When the mobile already has an account, the bind screen shows ll_bind with a merge
        // question instead of finishing. The test waits for that.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return bind.findViewById(R.id.ll_bind).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("该手机号已有使用记录，是否将使用记录合并到当前账号？", text(bind, R.id.bind_warn));
        assertFalse(World.Is_login());

        // ll_together accepts the merge, and only then does the login complete.
        bind.findViewById(R.id.ll_together).performClick();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return World.Is_login();
            }
        });
        assertTrue(bind.isFinishing());
        Map<String, Object> user = store.user(uid);
        assertEquals(mobile, user.get("mobile"));
        // Store.num reads gold as a number, so 30 matches however the merged row stores it.
        assertEquals(30, Store.num(user, "gold"));
        assertNull(store.user((String) old.get("uid")));
    }

    // ---- job 10: reset a forgotten password

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        String mobile = "13100001001";
        Map<String, Object> user = Account.create(store, mobile, "pw1001", "");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.jg_forget_password).performClick();
        // 忘记密码 opens the forget screen, which asks for the phone and the code only. The new
        // password is typed on the next screen.
        Activity forget = AppRun.next(login);
        assertTrue(forget instanceof PersonInfoForgetPasswordActivity);
        type(forget, R.id.register_et_phone, mobile);
        sendCode(forget, R.id.register_tv_getcode);
        type(forget, R.id.register_et_code, StandInServer.smsCode(mobile));
        forget.findViewById(R.id.register_phone_after).performClick();

        final Activity confirm = AppRun.next(forget);
        assertTrue(confirm instanceof PersonInfoForgetConfirmPasswordActivity);
        // The forget screen finishes once it opens the confirm screen, so back does not return to
        // it.
        assertTrue(forget.isFinishing());
        type(confirm, R.id.new_password, "new1001");
        type(confirm, R.id.confirm_password, "new1001");
        confirm.findViewById(R.id.reset_password_after).performClick();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return confirm.isFinishing();
            }
        });
        assertEquals("密码修改成功", AppRun.toast());
        // user is the live row, so the password the app reset is read from it directly.
        assertEquals("new1001", user.get("password"));
        // Logging in with the new password must give the same uid, so the reset changed the
        // existing account.
        assertEquals(user.get("uid"), AppRun.login(mobile, "new1001"));
    }

    @Test
    public void theNewPasswordMustBeTypedTwiceAlike() {
        // Starts the confirm screen directly with the mobile extra the forget screen passes, which
        // skips the SMS steps.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoForgetConfirmPasswordActivity.class);
        intent.putExtra("mobile", "13100001002");
        Activity confirm = AppRun.start(intent);
        type(confirm, R.id.new_password, "new1002");
        type(confirm, R.id.confirm_password, "new1003");
        confirm.findViewById(R.id.reset_password_after).performClick();
        assertEquals("新密码和确认密码不一致", AppRun.toast());
        // Two different passwords only show the toast, and the screen stays open.
        assertFalse(confirm.isFinishing());
    }

    // ---- job 11: bindings; change the phone

    @Test
    public void theBindingsShowThePhoneAndItIsChangedAfterWechatAuthorisation() {
        final String mobile = "13100001101";
        final String newMobile = "13100001102";
        // The WeChat account used here stays on WXAPIFactory, so the authorisation requested
        // before the phone change is answered by it.
        final String uid = wechatUserWithPhone("t1-job11", mobile, "pw1101");
        final ActivityController<NumberBindActivity> bindings = bindingsPage();
        final TextView phone = (TextView) bindings.get().findViewById(R.id.number_bind_phone);
        // The bindings page fills the phone number asynchronously, so the test polls until it
        // shows the bound mobile.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return mobile.equals(phone.getText().toString());
            }
        });
        assertEquals("更换手机号", text(bindings.get(), R.id.btn_bind_phone));
        assertEquals("解绑", text(bindings.get(), R.id.btn_bind_wechat));
        assertEquals("t1-job11", text(bindings.get(), R.id.number_bind_name)); // the WeChat signed in with
        bindings.get().findViewById(R.id.bind_url).performClick();
        Intent help = shadowOf(bindings.get()).getNextStartedActivity();
        // The help link opens the in-app browser activity with the help page's address under the
        // "url" extra.
        assertEquals(LiuLanQiActivity.class.getName(), help.getComponent().getClassName());
        assertEquals("http://m.auctionapp.example/index.php?app=wap&mod=Help&act=bind", help.getStringExtra("url"));
        View phoneRow = bindings.get().findViewById(R.id.ll_phone_bind);
        assertTrue(phoneRow.isEnabled());
        // Changing the phone asks WeChat for authorisation first. Only after answerWechat does the
        // page open PhoneBindActivity.
        phoneRow.performClick();
        answerWechat(bindings);

        final Activity change = AppRun.next(bindings.get());
        assertTrue(change instanceof PhoneBindActivity);
        assertEquals("手机更换", text(change, R.id.zm_tv_header));
        type(change, R.id.register_et_phone, newMobile);
        sendCode(change, R.id.register_tv_getcode);
        type(change, R.id.register_et_code, StandInServer.smsCode(newMobile));
        change.findViewById(R.id.bind_phone_after).performClick();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return change.isFinishing();
            }
        });
        assertEquals(newMobile, store.user(uid).get("mobile"));
        // A pause and resume makes the page read the bindings again, so its phone text should
        // switch to the new mobile.
        bindings.pause().resume();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return newMobile.equals(phone.getText().toString());
            }
        });
    }

    // ---- job 12: bind or unbind WeChat

    @Test
    public void weChatIsBoundAfterThePhoneIsVerifiedAndUnboundAfterConfirming() {
        final String mobile = "13100001201";
        // Set before signing up by phone, so the authorisation requested while binding has an
        // account to answer with.
        WXAPIFactory.setAccount("t1-job12");
        final String uid = loggedIn(mobile, "pw1201");
        final ActivityController<NumberBindActivity> bindings = bindingsPage();
        final TextView wechat = (TextView) bindings.get().findViewById(R.id.btn_bind_wechat);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return mobile.equals(text(bindings.get(), R.id.number_bind_phone));
            }
        });
        assertEquals("绑定", wechat.getText().toString());
        // With no WeChat bound, the row's tap first sends the user to verify the phone.
        bindings.get().findViewById(R.id.ll_weichat_bind).performClick();

        // open builds PhoneBindActivity from the intent the bindings page started, so the header
        // 微信绑定 and the filled-in mobile come from that intent.
        final ActivityController<PhoneBindActivity> verify = open(PhoneBindActivity.class);
        assertEquals("微信绑定", text(verify.get(), R.id.zm_tv_header));
        assertEquals(mobile, text(verify.get(), R.id.register_et_phone));
        sendCode(verify.get(), R.id.register_tv_getcode);
        type(verify.get(), R.id.register_et_code, StandInServer.smsCode(mobile));
        verify.get().findViewById(R.id.bind_phone_after).performClick();
        // After the code is verified the app asks for WeChat authorisation. answerWechat brings
        // the verify screen back, and it then finishes.
        answerWechat(verify);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return verify.get().isFinishing();
            }
        });
        // Store.str reads unionid as a String, and the "wx" prefix shows a WeChat identity is now
        // bound.
        assertTrue(Store.str(store.user(uid), "unionid").startsWith("wx"));
        bindings.pause().resume();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return "解绑".equals(wechat.getText().toString());
            }
        });
        assertEquals("t1-job12", text(bindings.get(), R.id.number_bind_name)); // the WeChat bound with

        bindings.get().findViewById(R.id.ll_weichat_bind).performClick();
        // Unbinding asks for confirmation first. newtype_ok is the dialog's confirm button, and
        // after it unionid is cleared to an empty string.
        dialogSaying("解绑后，您将不能用微信号登录此账号~要继续解绑么?").findViewById(R.id.newtype_ok).performClick();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return "绑定".equals(wechat.getText().toString());
            }
        });
        assertEquals("", store.user(uid).get("unionid"));
    }

    // ---- job 13: edit profile: avatar, gender, region

    @Test
    public void genderAndRegionPickedOnTheWheelsAreSaved() {
        String uid = loggedIn("13100001301", "pw1301");
        final Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // Waiting for the nickname shows the profile has loaded before its rows are tapped.
        waitForText(info, R.id.jg_name, (String) store.user(uid).get("uname"));

        info.findViewById(R.id.jg_rl_sex).performClick();
        // The picker is a popup window, not a dialog, so its view comes from the application's
        // latest popup.
        View sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        sheet.findViewById(R.id.tv_yes).performClick(); // the wheel shows 男, untouched
        waitForText(info, R.id.jg_sex, "男");
        // 男 is saved as "1".
        assertEquals("1", store.user(uid).get("sex"));

        info.findViewById(R.id.jg_rl_sex).performClick();
        sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) sheet.findViewById(R.id.wheelcity_country)).setCurrentItem(1);
        sheet.findViewById(R.id.tv_yes).performClick();
        waitForText(info, R.id.jg_sex, "女");
        assertEquals("2", store.user(uid).get("sex"));

        info.findViewById(R.id.jg_rl_address).performClick();
        sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // the wheels start on 北京 北京市 东城区; the district wheel is turned to 海淀区
        ((WheelView) sheet.findViewById(R.id.wheelcity_ccity)).setCurrentItem(4);
        sheet.findViewById(R.id.tv_yes).performClick();
        waitForText(info, R.id.jg_address, "北京 北京市 海淀区");
        // The region is shown joined with spaces but stored joined with commas.
        assertEquals("北京,北京市,海淀区", store.user(uid).get("location"));
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndBecomesTheAvatar() throws Exception {
        final String uid = loggedIn("13100001302", "pw1302");
        // A 640 by 480 JPEG at quality 90 is written under DCIM in external storage, giving the
        // chooser a real file to crop and upload.
        File picture = new File(Environment.getExternalStorageDirectory(), "DCIM/t1-job13.jpg");
        picture.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(picture);
        Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        // Registers DeviceGallery under MediaStore.AUTHORITY, so the gallery query the chooser
        // makes lists this one picture.
        Robolectric.setupContentProvider(DeviceGallery.class, MediaStore.AUTHORITY).images.add(picture.getPath());

        ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class).setup();
        info.get().findViewById(R.id.jg_rl_headimg).performClick();
        ActivityController<CreatShopChoiceImgActivity> choice = open(CreatShopChoiceImgActivity.class);
        // the camera's tile first, then the gallery's pictures
        cellAt((GridView) choice.get().findViewById(R.id.choiceimg_gridview), 1).findViewById(R.id.ll_choice).performClick();
        choice.get().findViewById(R.id.choiceimg_wancheng).performClick();
        Intent crop = shadowOf(choice.get()).getNextStartedActivityForResult().intent;
        // The chooser asks the system crop action for a 320 by 320 output of the picked file.
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picture), crop.getData());
        assertEquals(320, crop.getIntExtra("outputX", 0));
        assertEquals(320, crop.getIntExtra("outputY", 0));
        // the crop page answers with the cropped picture
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888));
        // Delivers the crop answer to the chooser, which should then finish.
        shadowOf(choice.get()).receiveResult(crop, Activity.RESULT_OK, cropped);
        assertTrue(choice.get().isFinishing());

        // Cycling the profile screen back to the front lets it take the chosen picture and upload
        // it. The test then waits for the avatar to change in the store.
        info.pause().stop().restart().start().resume();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return !Store.str(store.user(uid), "avatar").isEmpty();
            }
        });
        String avatar = (String) store.user(uid).get("avatar");
        File saved = new File(CreatShopChoiceImgActivity.newlist.get(0));
        // The uploaded bytes must equal the file the chooser saved, which is the first entry of
        // its static newlist.
        assertArrayEquals(java.nio.file.Files.readAllBytes(saved.toPath()), store.uploadAt(avatar).bytes);
        // the app keeps the new avatar once its answer has come
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return avatar.equals(World.sharedPreferences.getString("avatar", ""));
            }
        });
    }

    @Test
    public void aMutedUserCannotEditTheProfile() {
        // muted by the operator
        Account.create(store, "13100001303", "pw1303", "").put("isGag", "0");
        loggedIn("13100001303", "pw1303");
        Activity info = Robolectric.buildActivity(PersonInfoActivity.class).setup().get();
        // Waits until the app has stored isGag "0" in preferences, so the tap below meets the
        // muted state.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return "0".equals(World.sharedPreferences.getString("isGag", ""));
            }
        });
        info.findViewById(R.id.jg_rl_name).performClick();
        assertNotNull(dialogSaying("您已被禁言，请在我的-帮助反馈-联系在线客服"));
        // The muted dialog replaces the nickname page, so no activity is started.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    // ---- job 14: change nickname

    @Test
    public void theNicknameIsChangedOnItsOwnPage() {
        String uid = loggedIn("13100001401", "pw1401");
        String uname = (String) store.user(uid).get("uname");
        ActivityController<PersonInfoActivity> info = Robolectric.buildActivity(PersonInfoActivity.class).setup();
        waitForText(info.get(), R.id.jg_name, uname);
        info.get().findViewById(R.id.jg_rl_name).performClick();
        final Activity nickname = AppRun.next(info.get());
        assertTrue(nickname instanceof PersonInfoSetActivity);
        assertEquals("昵称", text(nickname, R.id.zm_tv_header));
        assertEquals(uname, text(nickname, R.id.jg_edit_name));
        type(nickname, R.id.jg_edit_name, "t1新昵称");
        nickname.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return nickname.isFinishing();
            }
        });
        assertEquals("t1新昵称", store.user(uid).get("uname"));
        // The new nickname must reach both the server row and the copy in preferences.
        assertEquals("t1新昵称", World.sharedPreferences.getString("uname", ""));
        // Bringing the profile back to the front should reload it and show the new nickname.
        info.pause().stop().restart().start().resume();
        waitForText(info.get(), R.id.jg_name, "t1新昵称");
    }

    @Test
    public void aNicknameInUseIsRefusedByTheServer() {
        Map<String, Object> other = Account.create(store, "13100001402", "pw1402", "");
        String uid = loggedIn("13100001403", "pw1403");
        // Opens the nickname page directly with the extras the profile passes: sign "name" and the
        // current nickname.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonInfoSetActivity.class);
        intent.putExtra("sign", "name");
        intent.putExtra("stringname", (String) store.user(uid).get("uname"));
        Activity nickname = AppRun.start(intent);
        type(nickname, R.id.jg_edit_name, (String) other.get("uname"));
        nickname.findViewById(R.id.tv_finish_shop).performClick();
        // Typing another account's nickname should draw the server's refusal toast and leave the
        // page open.
        AppRun.until(toastIs("该昵称已被使用"));
        assertFalse(nickname.isFinishing());
    }

    // ---- job 15: log out

    @Test
    public void loggingOutAfterConfirmingEndsTheSessionAndOpensTheIndex() {
        loggedIn("13100001501", "pw1501");
        // Logging in also signs in the IM client. Logging out must end that session too.
        assertTrue(IMManager.getInstance().getIMKit().isLoggedIn());
        Activity settings = Robolectric.buildActivity(PersonMySetActivity.class).setup().get();
        settings.findViewById(R.id.exit_login).performClick();
        dialogSaying("确定退出登录么?").findViewById(R.id.newtype_ok).performClick();
        // peek leaves the intent queued, so AppRun.next can still take it. Its flag extra must be
        // "1".
        Intent index = shadowOf(settings).peekNextStartedActivity();
        assertEquals("1", index.getStringExtra("flag"));
        assertTrue(AppRun.next(settings) instanceof IndexActivity);
        assertFalse(World.Is_login());
        assertEquals("", World.sharedPreferences.getString("uid", ""));
        assertFalse(IMManager.getInstance().getIMKit().isLoggedIn());
    }

    // ---- helpers

    /** A user of the given mobile logged in through the login screen, the screens it opened dropped. */
    private static String loggedIn(String mobile, String password) {
        // Clearing the started-activity queue drops the screens a login opens, such as the
        // interests screen. Later getNextStartedActivity calls then see only screens opened
        // afterwards.
        String uid = AppRun.login(mobile, password);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return uid;
    }

    /** The register screen as the login screen opens it. */
    private static Activity registScreen() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.ll_login_regist).performClick();
        return AppRun.next(login);
    }

    /**
     * Logs in with a WeChat account of its own through the login screen's WeChat button; returns
     * the screen that opens after it.
     */
    private static Activity wechatLogin(String account) {
        // The account is not reset here, so it keeps answering later WeChat requests in the same
        // test until tearDown clears it.
        WXAPIFactory.setAccount(account);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.login_weixin).performClick();
        answerWechat(login);
        // A WeChat account with no phone always lands on the phone binding screen.
        Activity next = AppRun.next(login.get());
        assertTrue(next instanceof RegistPhoneActivity);
        return next;
    }

    /** A new WeChat account logged in and its phone bound on the screen that asks for it; returns the uid. */
    private static String wechatUserWithPhone(String account, String mobile, String password) {
        Activity bind = wechatLogin(account);
        type(bind, R.id.register_et_phone, mobile);
        sendCode(bind, R.id.register_tv_getcode);
        type(bind, R.id.register_et_code, StandInServer.smsCode(mobile));
        type(bind, R.id.phone_regist_password, password);
        bind.findViewById(R.id.register_phone_after).performClick();
        // Binding a phone completes the login, so the test waits for Is_login before it reads the
        // uid.
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return World.Is_login();
            }
        });
        // Drops the interests screen that the completed login queued.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return World.sharedPreferences.getString("uid", "");
    }

    /** The bindings page as 我的 › 设置 › 号码绑定 opens it. */
    private static ActivityController<NumberBindActivity> bindingsPage() {
        Activity settings = Robolectric.buildActivity(PersonMySetActivity.class).setup().get();
        settings.findViewById(R.id.rl_number_bind).performClick();
        // Tapping the 号码绑定 row queues NumberBindActivity, and open starts it from that intent.
        return open(NumberBindActivity.class);
    }

    /** Taps the get-code button and waits until the server has sent the code and the countdown runs. */
    private static void sendCode(final Activity screen, final int button) {
        screen.findViewById(button).performClick();
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // The code has been sent once the countdown text starting with 重新发送 replaces the
                // button label.
                return text(screen, button).startsWith("重新发送");
            }
        });
    }

    /**
     * WeChat answers the sign-in request the screen sent (the app's wxapi screen takes the code),
     * and the person is back on the screen.
     */
    private static void answerWechat(ActivityController<?> screen) {
        // The screen's request starts the app's WXEntryActivity. Its being next shows the WeChat
        // answer went through the app's wxapi entry.
        Activity entry = AppRun.next(screen.get());
        assertTrue(entry instanceof WXEntryActivity);
        // Brings the screen back to the foreground as after returning from WeChat, so it can act
        // on the answer.
        screen.pause().stop().restart().start().resume();
    }

    /** Starts the screen the app asked for as the system would, keeping its lifecycle at hand. */
    private static <T extends Activity> ActivityController<T> open(Class<T> type) {
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // peek does not take the intent from the queue, so the poll can run many times
                // before get takes it once below.
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Built with the started intent, so the activity receives the extras the app put in it.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The shown dialog that has the text, once it is there. */
    private static Dialog dialogSaying(final String text) {
        // A one-element array holds the result, because the anonymous Callable can only capture
        // final locals. cell uses the same pattern.
        final Dialog[] found = new Dialog[1];
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // getShownDialogs also keeps dismissed dialogs, so only those still showing
                    // are searched for the text.
                    if (dialog.isShowing() && AppRun.texts(dialog.getWindow().getDecorView()).contains(text)) {
                        found[0] = dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The cell of a grid whose text view of that id shows the text, once it is laid out. */
    private static View cell(final GridView grid, final int id, final String text) {
        final View[] found = new View[1];
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                // Laid out again on every poll, because the adapter can fill the grid after the
                // first check.
                layOut(grid);
                for (int i = 0; i < grid.getChildCount(); i++) {
                    View child = grid.getChildAt(i);
                    // Assumes every child of the grid has a TextView with that id.
                    if (text.equals(((TextView) child.findViewById(id)).getText().toString())) {
                        found[0] = child;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** The cell at that position of a grid, once it is laid out. */
    private static View cellAt(final GridView grid, final int position) {
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                layOut(grid);
                // True once the grid has a child at that position, which needs at least position +
                // 1 children.
                return grid.getChildCount() > position;
            }
        });
        return grid.getChildAt(position);
    }

    /** Lays the grid out on a tall screen, so that all its cells are there as on a scrolled one. */
    private static void layOut(GridView grid) {
        // A fixed 1080 by 4000 layout, tall enough that the grids in these tests get a child view
        // for each cell instead of only the visible ones.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 4000);
    }

    /** Waits until the text view of the screen shows the text. */
    private static void waitForText(final Activity screen, final int id, final String text) {
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(text(screen, id));
            }
        });
    }

    /**
     * The device's media store as the gallery reads it (Robolectric has none): the pictures it
     * knows, a row of its file path each.
     */
    public static class DeviceGallery extends ContentProvider {
        /**
         * Package-private so a test can add paths to the instance that setupContentProvider
         * returns.
         */
        final List<String> images = new ArrayList<String>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // One DATA column and one row per path, in the order they were added. The uri,
            // projection, selection and sort order are all ignored.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            for (String path : images) {
                cursor.addRow(new Object[] { path });
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // These tests only read the gallery, so there is no type, and writes change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * A condition for AppRun.until that holds once the latest toast shows exactly the given text.
     */
    private static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(AppRun.toast());
            }
        };
    }

    /**
     * Sets the text directly, with no key events, so only text-change listeners see the input.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Assumes the view with that id is a TextView, which includes EditText and Button.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

}
