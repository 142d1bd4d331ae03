/*
 * Drives the app's personal-centre screens end to end under Robolectric and checks both what each
 * screen shows and what the shared Store then holds. Each test seeds rows into the Store for users
 * it makes or logs in through AppRun, opens the index on its 我的 tab, taps through to the screen
 * under test and waits on AppRun.until for the asynchronous answers before asserting. The helpers
 * at the bottom find list rows, fragments and the app's message dialog by the text or views they
 * show, so the tests read the rendered screens rather than adapters or models. Static flags on
 * UserStatusManager that a test changes are put back before it ends, because they outlive the
 * test.
 */
package com.garviria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.duiba.CreditActivity;
import com.garviria.fragment.PersonFragment;
import com.garviria.fragment.PersonInfoReplyFragment;
import com.garviria.testing.AppRun;
import com.garviria.utils.World;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.Account;
import server.Store;

/**
 * Jobs 39-55, the personal centre: each test starts where the person would be (mostly the 我的 tab
 * of the index), taps through the app's own screens against the server stand-in, and checks what
 * the screen shows and what the server now holds. Users have mobiles 1320000NNNN.
 */
@RunWith(RobolectricTestRunner.class)
public class PersonalCentreJobsTest {

    /**
     * Every account these tests create or log in with shares this password, so user() and
     * AppRun.login stay in step.
     */
    private static final String PASSWORD = "secret88";

    /**
     * The server's data for the current test: tests seed rows into it before opening a screen and
     * read it afterwards to see what the app sent.
     */
    private Store store;

    @Before
    public void setUp() {
        // The store is fetched again before every test, so each test works on whatever
        // AppRun.server() holds at that point rather than on a reference kept across tests.
        store = AppRun.server().store();
    }

    @After
    public void tearDown() {
        // Waits for any server answers still outstanding, so a reply to one test's request cannot
        // land while the next test is running.
        AppRun.answered();
    }

    // ---- 39. the dashboard

    @Test
    public void dashboardShowsMyNameGoldFansAndTheSignHint() {
        String uid = AppRun.login("13200000001", PASSWORD);
        String fan = user("13200000002");
        // One follows row with this user as touid makes exactly one fan and no follows, which
        // gives the "1" and "0" checked below.
        store.insert("follows", "id", Store.row("uid", fan, "touid", uid, "dateline", Store.now(), "isnew", "1"));
        store.user(uid).put("gold", 30);

        // The name field fills only after the user's data arrives, so the test waits for the
        // default nickname, 藏友 followed by the uid, before reading the counters.
        final Activity me = person();
        final TextView uname = (TextView) me.findViewById(R.id.uname);
        AppRun.until(new Callable<Boolean>() {
            public Boolean call() {
                return uname.getText().toString().equals("藏友" + uid);
            }
        });
        // The counters come from the same answer as the name, so they can be read straight after
        // the wait: 1 fan, 0 follows and the 30 gold put on the user row above.
        assertEquals("1", text(me, R.id.fans));
        assertEquals("0", text(me, R.id.follows));
        assertEquals("30", text(me, R.id.yuanbao));
        assertEquals("Lv1", text(me, R.id.jg_level));
        // Both markers are expected visible: the fans marker because the seeded follow row has
        // isnew "1", and the sign hint because this user has not signed in today.
        assertEquals(View.VISIBLE, me.findViewById(R.id.my_fans_cicle).getVisibility());
        assertEquals(View.VISIBLE, me.findViewById(R.id.my_yuanbao_signin).getVisibility());
    }

    @Test
    public void theNewUserBannerOpensTheOfferPage() {
        // the operator runs a new-user offer (the home info of every answer tells it)
        store.settings.put("actVip", Store.row("gaid", "9", "url", "http://m.auctionapp.example/index.php?app=wap&mod=Activity&act=newMan",
                "iconBig", "", "iconSmall", "", "vipActShow", "1", "actType", "1", "title", "新人专享"));
        // The try/finally is needed because the setting and the static flag changed here would
        // otherwise carry into later tests that share the same store and process.
        try {
            AppRun.login("13200000030", PASSWORD);
            Activity me = loadedPerson();
            assertEquals(View.VISIBLE, me.findViewById(R.id.fl_newman_only).getVisibility());
            me.findViewById(R.id.iv_newman_only).performClick();
            Activity offer = AppRun.next(me);
            assertTrue(offer instanceof com.garviria.activity.market.NewManOnlyBrowserActivity);
            WebView web = (WebView) offer.findViewById(R.id.liulanqi_webview);
            assertTrue(shadowOf(web).getLastLoadedUrl().contains("mod=Activity&act=newMan"));
        } finally {
            // Removing actVip stops later answers from reporting the offer.
            store.settings.remove("actVip");
            // promoEntryVisible is a static, so it keeps the value this test left unless it is
            // reset by hand.
            com.garviria.utils.UserStatusManager.promoEntryVisible = 0;
        }
    }

    // ---- 40. daily sign-in and the gold pages

    @Test
    public void signingInOnTheGoldPageGivesGoldAndTheCalendarShowsTheDay() {
        String uid = AppRun.login("13200000003", PASSWORD);
        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_yuanbao).performClick();
        Activity gold = AppRun.next(me);
        assertTrue(gold instanceof YuanBaoIndexActivity);
        assertEquals("我的元宝", text(gold, R.id.zm_tv_header));
        WebView web = (WebView) gold.findViewById(R.id.yuan_bao_webview);
        String page = shadowOf(web).getLastLoadedUrl();
        // The URL has to carry the Gold myGold action and an auth parameter; the message argument
        // prints the URL if the check fails.
        assertTrue(page, page.contains("mod=Gold&act=myGold") && page.contains("auth="));

        // the page's 签到 link
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "&appAct=sign");
        // The page's 签到 link is simulated by handing the WebViewClient the loaded URL with
        // appAct=sign appended; the sign row appears in the store once the server has handled it.
        AppRun.until(() -> store.first("signs", "uid", uid) != null);
        // A first sign-in on a fresh account gives 5 gold, which is the whole balance since the
        // user started with none.
        assertEquals(5, Store.num(store.user(uid), "gold"));

        // The refresh control opens the sign calendar as a popup window, so the test waits for the
        // application's latest popup rather than for a new activity.
        gold.findViewById(R.id.jg_ll_refresh).performClick();
        AppRun.until(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View calendar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // After one sign-in, both the month count and the total count read 1.
        assertEquals("1", ((TextView) calendar.findViewById(R.id.tv_month_sign)).getText().toString());
        assertEquals("1", ((TextView) calendar.findViewById(R.id.tv_all_sign)).getText().toString());
    }

    @Test
    public void signingInTwiceADayIsRefused() {
        String uid = AppRun.login("13200000004", PASSWORD);
        // The same helper signs in both times, so the second attempt goes through the same path as
        // the first.
        signOnGoldPage();
        AppRun.until(() -> store.first("signs", "uid", uid) != null);
        pause(1100); // the page drops a second 签到 tap within a second
        signOnGoldPage();
        AppRun.until(() -> ShadowToast.showedToast("今天已经签到过了")); // a later toast may follow it
        // Gold stays at 5, the amount from the first sign-in alone, which shows the second attempt
        // added nothing.
        assertEquals(5, Store.num(store.user(uid), "gold"));
    }

    /** Opens 我的元宝 (its default page) and taps the page's 签到 link. */
    private static void signOnGoldPage() {
        // Starts the gold screen directly, without going through the 我的 tab; its WebView loads the
        // default myGold page.
        Activity gold = AppRun.start(new Intent(World.getInstance(), YuanBaoIndexActivity.class));
        WebView web = (WebView) gold.findViewById(R.id.yuan_bao_webview);
        // Appends appAct=sign to whatever URL the WebView last loaded, so the link keeps that
        // page's query and auth.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl() + "&appAct=sign");
    }

    @Test
    public void goldPageLinksOpenTheExchangeRecordAndScoreTheMarketVisit() {
        String uid = AppRun.login("13200000031", PASSWORD);
        Activity gold = AppRun.start(new Intent(World.getInstance(), YuanBaoIndexActivity.class));
        WebView web = (WebView) gold.findViewById(R.id.yuan_bao_webview);
        // Builds the page URL from the app's own goldUrl prefix, so the appAct links below are
        // tried against the address the app itself uses.
        String page = com.garviria.utils.UserStatusManager.goldUrl + "myGold";

        // appAct=myChange has to open a new browser screen titled 兑换记录 that loads the Gold
        // myChange page, rather than loading it in the current WebView.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "&appAct=myChange");
        Activity record = AppRun.next(gold);
        assertTrue(record instanceof YuanBaoBrowserActivity);
        assertEquals("兑换记录", text(record, R.id.zm_tv_header));
        WebView recordWeb = (WebView) record.findViewById(R.id.yuan_bao_webview);
        assertTrue(shadowOf(recordWeb).getLastLoadedUrl().contains("mod=Gold&act=myChange"));

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "&appAct=market");
        // Any gold above zero counts, since the exact reward is not under test here; the user
        // starts with none.
        AppRun.until(() -> Store.num(store.user(uid), "gold") > 0);
        // peekNextStartedActivity reads the next started intent without taking it off the queue,
        // so the check can run again on each wait until the market intent shows up.
        AppRun.until(() -> {
            Intent store = shadowOf(gold).peekNextStartedActivity();
            return store != null && String.valueOf(store.getData()).startsWith("market://details?id=");
        });
    }

    // ---- 41. the gold mall

    @Test
    public void goldMallOpensTheMallPageFromTheServer() {
        AppRun.login("13200000005", PASSWORD);
        Activity me = loadedPerson();
        me.findViewById(R.id.ll_yuanbao_shop).performClick();
        Activity mall = AppRun.next(me);
        assertTrue(mall instanceof CreditActivity);
        // The mall screen gets its URL as an extra, and the test checks both that extra and the
        // URL the WebView actually loaded.
        String url = mall.getIntent().getStringExtra("url");
        assertTrue(url, url.contains("mod=Gold&act=mall"));
        WebView web = (WebView) mall.findViewById(R.id.credit_webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("mod=Gold&act=mall"));

        // the mall page hands over a coupon code it has sold for gold
        Object page = shadowOf(web).getJavascriptInterface("duiba_app");
        // The page's JavaScript bridge object is reached by reflection because the test has no
        // compile-time type for it; copyCode is what the mall page calls with a code it has sold.
        try {
            java.lang.reflect.Method copy = page.getClass().getMethod("copyCode", String.class);
            // setAccessible lets the call go through even when the bridge class itself is not
            // public.
            copy.setAccessible(true);
            copy.invoke(page, "DB2026");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // The bridge shows the code in the app's message dialog as 券码为： followed by the code, and
        // the copy happens only when the dialog's OK button is tapped.
        AppRun.until(() -> "券码为：DB2026".equals(dialogMessage()));
        tapDialog(R.id.newtype_ok);
        // Reads the system clipboard through the mall activity, so the check sees exactly what the
        // app put there.
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mall
                .getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        assertEquals("DB2026", clipboard.getText().toString());
        assertEquals("复制成功", AppRun.toast());
    }

    // ---- 42. messages

    @Test
    public void marketNoticesAndRepliesToMyPostAreListedAndOpenWhatTheyTellOf() {
        String uid = AppRun.login("13200000006", PASSWORD);
        String bidder = user("13200000007");
        // One unread shopNews row about goods 42 from the bidder; the market tab should list it,
        // and tapping it should open the auction detail for gid 42.
        store.insert("news", "id", Store.row("uid", uid, "kind", "shopNews", "fromuid", bidder, "isread", "0",
                "dateline", Store.now(), "type", "3", "usertype", "1", "infoid", "42", "infotype", "3",
                "message", "对您的拍品出价¥120", "cover", "", "toinfoid", "42", "gid", "42"));
        // A thread of this user's, so the two post rows below are replies to my post and the news
        // rows point at them by tid and pid.
        String tid = Store.str(store.insert("threads", "tid", Store.row("uid", uid, "type", "1", "message", "一枚古钱",
                "dateline", Store.now(), "views", 0, "isnice", "0", "location", "", "tip", "", "attachs",
                new ArrayList<Object>())), "tid");
        // Two replies from two users, inserted in this order; the later one has to come first in
        // the list because the list is newest first.
        for (String[] reply : new String[][] { { bidder, "品相不错" }, { user("13200000045"), "是真品吗" } }) {
            String pid = Store.str(store.insert("posts", "pid", Store.row("tid", tid, "uid", reply[0], "message", reply[1],
                    "dateline", Store.now(), "isheart", "0")), "pid");
            store.insert("news", "id", Store.row("uid", uid, "kind", "post", "fromuid", reply[0], "isread", "0",
                    "dateline", Store.now(), "tid", tid, "pid", pid));
        }

        Activity me = loadedPerson();
        me.findViewById(R.id.rl_message).performClick();
        Activity messages = AppRun.next(me);
        assertTrue(messages instanceof PersonInfoMessageActivity);
        // mShopCicle is read as a static field of the activity, and the unread market badge has to
        // show 1 for the single shopNews row.
        AppRun.until(() -> PersonInfoMessageActivity.mShopCicle.getVisibility() == View.VISIBLE);
        assertEquals("1", PersonInfoMessageActivity.mShopCicle.getText().toString());

        ViewGroup tabs = (ViewGroup) ((com.garviria.app.ui.sliding.SlidingTabLayout) messages
                .findViewById(R.id.slide_tabs)).getTabStrip();
        // Tab index 2 is the market notices tab; opening it has to mark the shopNews row read on
        // the server.
        tabs.getChildAt(2).performClick();
        AppRun.until(() -> "1".equals(store.first("news", "uid", uid, "kind", "shopNews").get("isread")));
        // Takes the third fragment the manager holds as the market tab's fragment, so it depends
        // on the order in which the fragments were added.
        final Fragment market = ((FragmentActivity) messages).getSupportFragmentManager().getFragments().get(2);
        ListView list = (ListView) market.getView().findViewById(R.id.listview);
        // AppRun.texts collects the texts in the row, so the bidder shows as 藏友 followed by his
        // uid.
        AppRun.until(() -> row(list, "对您的拍品出价¥120") != null);
        View row = row(list, "对您的拍品出价¥120");
        assertTrue(AppRun.texts(row).contains("藏友" + bidder));
        row.findViewById(R.id.ll_go_detail).performClick();
        Intent opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(com.garviria.activity.market.AuctionGoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("42", opened.getStringExtra("gid"));

        tabs.getChildAt(1).performClick(); // 社区: the replies to my post, newest first
        ListView replies = (ListView) fragment((FragmentActivity) messages, PersonInfoReplyFragment.class).getView()
                .findViewById(R.id.jg_listview);
        AppRun.until(() -> row(replies, "品相不错") != null);
        // The reply inserted second, 是真品吗, sits one row above 品相不错; for example, if 品相不错 is at 2,
        // 是真品吗 is at 1.
        assertEquals(position(replies, "品相不错") - 1, position(replies, "是真品吗"));
        row(replies, "品相不错").performClick();
        opened = shadowOf(messages).getNextStartedActivity();
        assertEquals(NomalThreadContentActivity.class.getName(), opened.getComponent().getClassName());
        // The reply row opens the thread view for my thread's tid, not for the reply's pid.
        assertEquals(tid, opened.getStringExtra("tid"));
    }

    // ---- 43. notification settings

    @Test
    public void turningOffCommunityNoticesIsStoredOnTheServer() {
        String uid = AppRun.login("13200000008", PASSWORD);
        // the server's copy of the user counts the settings of news_community it is sent
        java.util.concurrent.atomic.AtomicInteger communitySets = new java.util.concurrent.atomic.AtomicInteger();
        // Swaps the user's row for a copy whose put counts writes of news_community, so the test
        // can tell how many times the app has sent that setting.
        store.table("users").put(uid, new java.util.LinkedHashMap<String, Object>(store.user(uid)) {
            @Override
            public Object put(String key, Object value) {
                // Only this key is counted; every write still goes through to the copied map, so
                // the server keeps working on it as before.
                if (key.equals("news_community")) {
                    communitySets.incrementAndGet();
                }
                return super.put(key, value);
            }
        });
        Activity me = loadedPerson();
        me.findViewById(R.id.ll_tv_setting).performClick();
        Activity settings = AppRun.next(me);
        settings.findViewById(R.id.rl_set_message).performClick();
        Activity set = AppRun.next(settings);
        assertTrue(set instanceof MessageSetActivity);
        AppRun.until(() -> set.findViewById(R.id.ll_parent).getVisibility() == View.VISIBLE);
        // setting the loaded state on the switches tells their listeners, which send that state to
        // the server once more (the community one twice); their answers write the flag again: wait
        // until the server has both and their answers have come, lest one come after the tap's
        AppRun.until(() -> communitySets.get() == 2);
        // The counter reaching 2 shows that both sends have arrived, and answered then waits for
        // their replies, so none of them can overwrite the flag after the tap below.
        AppRun.answered();

        // Turning off the community switch has to set news_community to "0" on the server and
        // clear the local community_notification preference.
        set.findViewById(R.id.community_switch_btn).performClick();
        AppRun.until(() -> "0".equals(store.user(uid).get("news_community")));
        AppRun.until(() -> !World.loginOutSharedPreferences.getBoolean("community_notification", true));
        // news_market must not turn "0", which shows the switch changed only its own category.
        assertFalse("0".equals(store.user(uid).get("news_market")));

        // A fresh settings screen has to show the stored state: community off, shop notices on,
        // and still "0" on the server.
        Activity again = AppRun.start(new Intent(World.getInstance(), MessageSetActivity.class));
        AppRun.until(() -> again.findViewById(R.id.ll_parent).getVisibility() == View.VISIBLE);
        assertFalse(World.loginOutSharedPreferences.getBoolean("community_notification", true));
        assertTrue(World.loginOutSharedPreferences.getBoolean("shop_notification", false));
        assertEquals("0", store.user(uid).get("news_community"));

        // The master switch hides the per-category block and clears is_reciver_notification
        // locally; the test checks this right away, without waiting on the server.
        again.findViewById(R.id.notification_switch_btn).performClick();
        assertEquals(View.GONE, again.findViewById(R.id.ll_is_have_message).getVisibility());
        assertFalse(World.loginOutSharedPreferences.getBoolean("is_reciver_notification", true));
    }

    // ---- 44. follows and fans

    @Test
    public void myFollowsAndFansListThemAndTheButtonsFollowAndUnfollow() {
        String uid = AppRun.login("13200000009", PASSWORD);
        String followed = user("13200000010");
        String fan = user("13200000011");
        // One follow each way: this user follows one account, and another account follows this
        // user.
        store.insert("follows", "id", Store.row("uid", uid, "touid", followed, "dateline", Store.now(), "isnew", "1"));
        store.insert("follows", "id", Store.row("uid", fan, "touid", uid, "dateline", Store.now(), "isnew", "1"));

        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_attention).performClick();
        Activity follows = AppRun.next(me);
        assertEquals("我的关注", text(follows, R.id.zm_tv_header));
        ListView list = (ListView) follows.findViewById(R.id.jg_listview);
        AppRun.until(() -> row(list, "藏友" + followed) != null);
        View row = row(list, "藏友" + followed);
        assertTrue(AppRun.texts(row).contains("已关注"));
        // Tapping 已关注 on a followed row unfollows, which deletes the follows row on the server.
        row.findViewById(R.id.zm_follow).performClick();
        AppRun.until(() -> store.first("follows", "uid", uid, "touid", followed) == null);

        // Taps on the index again, since the follows screen was opened on top of it and the index
        // views are still reachable.
        me.findViewById(R.id.rl_my_fans).performClick();
        Activity fans = AppRun.next(me);
        ListView fanList = (ListView) fans.findViewById(R.id.jg_listview);
        AppRun.until(() -> row(fanList, "藏友" + fan) != null);
        View fanRow = row(fanList, "藏友" + fan);
        assertTrue(AppRun.texts(fanRow).contains("+ 关注"));
        // Opening the fans list has to set isnew to "0" on the fan's follows row, which clears the
        // new-fan marker.
        assertEquals("0", store.first("follows", "uid", fan, "touid", uid).get("isnew"));
        // + 关注 on a fan's row follows back, which inserts a row from this user to the fan.
        fanRow.findViewById(R.id.zm_follow).performClick();
        AppRun.until(() -> store.first("follows", "uid", uid, "touid", fan) != null);
    }

    // ---- 45. followed topics

    @Test
    public void myTopicsListTheFollowedTagAndUnfollowIt() {
        String uid = AppRun.login("13200000012", PASSWORD);
        String tagid = Store.str(store.insert("tags", "tagid", Store.row("tagname", "紫砂壶", "icon", "", "isAct", "0",
                "relate", "", "uses", 1)), "tagid");
        store.insert("tagFollows", "id", Store.row("uid", uid, "tagid", tagid, "dateline", Store.now()));

        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_topic).performClick();
        Activity topics = AppRun.next(me);
        assertTrue(topics instanceof PersonInfoMyFollowTagsActivity);
        ListView list = (ListView) topics.findViewById(R.id.jg_listview);
        AppRun.until(() -> row(list, "紫砂壶") != null);
        View row = row(list, "紫砂壶");
        assertTrue(AppRun.texts(row).contains("已关注"));
        // The same button toggles: the first tap deletes the tagFollows row and the second puts it
        // back, and the row view stays in place throughout.
        row.findViewById(R.id.zm_follow).performClick();
        AppRun.until(() -> store.first("tagFollows", "uid", uid, "tagid", tagid) == null);
        row.findViewById(R.id.zm_follow).performClick();
        AppRun.until(() -> store.first("tagFollows", "uid", uid, "tagid", tagid) != null);
    }

    // ---- 46. my posts and replies

    @Test
    public void myThreadsAndMyRepliesListWhatIWrote() {
        String uid = AppRun.login("13200000013", PASSWORD);
        String other = user("13200000014");
        String mine = Store.str(store.insert("threads", "tid", Store.row("uid", uid, "type", "1", "message",
                "我的第一件藏品", "dateline", Store.now(), "views", 0, "isnice", "0", "location", "", "tip", "",
                "attachs", new ArrayList<Object>())), "tid");
        String theirs = Store.str(store.insert("threads", "tid", Store.row("uid", other, "type", "1", "message",
                "老银镯子", "dateline", Store.now(), "views", 0, "isnice", "0", "location", "", "tip", "",
                "attachs", new ArrayList<Object>())), "tid");
        store.insert("posts", "pid", Store.row("tid", theirs, "uid", uid, "message", "包浆很好", "dateline", Store.now(),
                "isheart", "0"));

        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_thread).performClick();
        Activity threads = AppRun.next(me);
        ListView list = (ListView) threads.findViewById(R.id.my_thread_listview);
        AppRun.until(() -> row(list, "我的第一件藏品") != null);
        // Only my own thread is listed under my threads; the other user's thread appears only
        // through my reply to it.
        assertNull(row(list, "老银镯子"));

        // Switching to the replies tab reloads the same ListView, so the thread text has to
        // disappear and my reply text has to appear.
        threads.findViewById(R.id.zm_mypost).performClick();
        AppRun.until(() -> row(list, "包浆很好") != null);
        assertNull(row(list, "我的第一件藏品"));
        assertNotNull(mine);

        // a refused request shows the server's word
        store.auths.values().removeIf(uid::equals);
        // Removing every auth token that maps to this uid makes the server refuse the next
        // request, and the app has to show the server's 请先登录 message as a toast.
        threads.findViewById(R.id.zm_mythread).performClick();
        AppRun.until(() -> "请先登录".equals(AppRun.toast()));
    }

    // ---- 47. my collection

    @Test
    public void myCollectionShowsTheCollectedGoodsAndTheFollowedShop() {
        String uid = AppRun.login("13200000015", PASSWORD);
        String gid = selfPlayGoods(user("13200000016"), "老周的古玩店", "清代铜镜", "880.00");
        // The goods row carries the shopid that selfPlayGoods filled in, so both collection rows
        // point at the same shop.
        String shopid = Store.str(store.get("goods", gid), "shopid");
        store.insert("goodsCollects", "id", Store.row("uid", uid, "gid", gid, "dateline", Store.now()));
        store.insert("shopCollects", "id", Store.row("uid", uid, "shopid", shopid, "dateline", Store.now()));

        Activity me = loadedPerson();
        me.findViewById(R.id.ll_store_shop).performClick();
        // The collection screen holds the goods and shop tabs as fragments, so it is cast to
        // FragmentActivity so they can be reached.
        FragmentActivity cang = (FragmentActivity) AppRun.next(me);
        assertEquals("我的收藏", text(cang, R.id.zm_tv_header));
        Fragment goodsTab = fragment(cang, com.garviria.fragment.ShopStoreGoodsFragment.class);
        RecyclerView goods = (RecyclerView) goodsTab.getView().findViewById(R.id.staggered_recycler_view);
        // The goods tab is a RecyclerView, so the test waits for its adapter and a first item
        // instead of using the ListView helpers.
        AppRun.until(() -> goods.getAdapter() != null && goods.getAdapter().getItemCount() > 0);
        View card = AppRun.item(goods, 0);
        assertTrue(AppRun.texts(card).toString(), AppRun.texts(card).contains("清代铜镜"));
        card.performClick();
        // The card opens the self-play goods detail for the collected gid.
        Intent opened = shadowOf(cang).getNextStartedActivity();
        assertEquals(com.garviria.activity.market.SelfPlayGoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(gid, opened.getStringExtra("gid"));

        // The shop tab is found by fragment class, not by position, and lists the followed shop by
        // its title.
        Fragment shopTab = fragment(cang, com.garviria.fragment.ShopStoreStoreFragment.class);
        ListView shops = (ListView) shopTab.getView().findViewById(R.id.myshop_listview);
        AppRun.until(() -> row(shops, "老周的古玩店") != null);
    }

    // ---- 48. my offers and messages on items

    @Test
    public void myOffersListTheMessageILeftAndOpenTheItem() {
        String uid = AppRun.login("13200000017", PASSWORD);
        String seller = user("13200000018");
        String gid = selfPlayGoods(seller, "藏友小铺", "民国粉彩瓶", "1200.00");
        // A goodsPosts row with no price (isPrice "0") counts as a plain message this user left on
        // someone else's item.
        store.insert("goodsPosts", "pid", Store.row("gid", gid, "uid", uid, "message", "能便宜点吗", "price", "",
                "isPrice", "0", "ppid", "", "dateline", Store.now()));

        Activity me = loadedPerson();
        me.findViewById(R.id.ll_message_post).performClick();
        Activity posts = AppRun.next(me);
        ListView list = (ListView) posts.findViewById(R.id.lv_listview);
        AppRun.until(() -> row(list, "能便宜点吗") != null);
        View row = row(list, "能便宜点吗");
        assertTrue(AppRun.texts(row).toString(), AppRun.texts(row).contains("民国粉彩瓶"));
        int position = position(list, "能便宜点吗");
        // The item click goes through performItemClick with the adapter's id, because this list
        // opens its item from the list's item listener rather than from a view inside the row.
        list.performItemClick(row, position, list.getAdapter().getItemId(position));
        Intent opened = shadowOf(posts).getNextStartedActivity();
        assertEquals(com.garviria.activity.market.SelfPlayGoodsDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(gid, opened.getStringExtra("gid"));
    }

    // ---- 49. wallet, statement, WeChat binding

    @Test
    public void walletShowsTheBalanceAndStatementAndBindsWeChat() {
        String uid = AppRun.login("13200000019", PASSWORD);
        // Adds 20.00 to the wallet with a title and comment, which the statement and the detail
        // screen show below.
        store.addMoney(uid, new java.math.BigDecimal("20.00"), "收到打赏", "来自藏友的打赏");

        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_money).performClick();
        // The wallet is built from the started intent with its own controller, so the test can
        // drive its lifecycle when the user returns from WeChat.
        org.robolectric.android.controller.ActivityController<PersonInfoMyMoneyActivity> wallet = Robolectric
                .buildActivity(PersonInfoMyMoneyActivity.class, shadowOf(me).getNextStartedActivity()).setup();
        Activity money = wallet.get();
        AppRun.until(() -> text(money, R.id.tv_my_money).equals("￥ 20.00"));
        assertEquals(View.VISIBLE, money.findViewById(R.id.btn_bd).getVisibility());
        // Withdraw stays disabled while no WeChat account is bound, and the bind button shows.
        assertFalse(money.findViewById(R.id.btn_tx).isEnabled());

        money.findViewById(R.id.btn_bd).performClick();
        AppRun.next(money); // WeChat answers through the app's WXEntryActivity
        // Cycles the wallet through pause, stop, restart, start and resume, as happens when the
        // user comes back from another app; the bound state is expected to show only after this.
        wallet.pause().stop().restart().start().resume();
        AppRun.until(() -> !Store.str(store.user(uid), "wxBinding").isEmpty());
        AppRun.until(() -> money.findViewById(R.id.btn_bd).getVisibility() == View.GONE);
        assertTrue(money.findViewById(R.id.btn_tx).isEnabled());

        for (int i = 0; i < 10; i++) { // older rows: ten to a page, the last one on page 2
            store.insert("dibs", "id", Store.row("uid", uid, "dateline", "1", "isincome", "1", "amount", "1.00",
                    "title", "签到奖励", "unique", "sign" + i, "comment", ""));
        }
        money.findViewById(R.id.tv_finish_shop).performClick();
        Activity statement = AppRun.next(money);
        ListView list = (ListView) statement.findViewById(R.id.lv_moneydetal);
        // The statement's first page has to include the 20.00 entry.
        AppRun.until(() -> row(list, "收到打赏") != null);
        View row = row(list, "收到打赏");
        assertTrue(AppRun.texts(row).contains("+20.00"));
        row.performClick();
        Activity detail = AppRun.next(statement);
        // The detail screen labels the amount as income and shows the entry's comment.
        assertEquals("入账金额", text(detail, R.id.tv_ruzhangjineleixing));
        assertEquals("+20.00", text(detail, R.id.tv_ruzhangjine));
        assertEquals("来自藏友的打赏", text(detail, R.id.tv_shengyu));

        // Scrolling to the last row and reporting the idle scroll state is what asks the statement
        // for its next page; the activity itself is the list's scroll listener.
        list.setSelection(list.getCount() - 1);
        // A condition that already holds, used as a settle step between selecting the last row and
        // reporting the idle scroll state.
        AppRun.until(() -> true);
        ((android.widget.AbsListView.OnScrollListener) statement).onScrollStateChanged(list,
                android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // 1 reward row plus 10 older sign rows make 11; ten arrive on the first page and the
        // eleventh only after the page-2 request, with footer views left out of the count.
        AppRun.until(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 11);
    }

    // ---- 50. withdraw (51: the first withdrawal password is set on the way)

    @Test
    public void withdrawingAfterSettingThePasswordTakesTheMoneyOff() {
        String uid = AppRun.login("13200000020", PASSWORD);
        store.addMoney(uid, new java.math.BigDecimal("20.00"), "收到打赏", "来自藏友的打赏");
        store.user(uid).put("wxBinding", "wx-13200000020");

        // Binding WeChat directly on the user row lets the wallet enable withdrawing without going
        // through the bind flow.
        Activity tx = withdrawScreen();
        tx.findViewById(R.id.btn_tx).performClick();
        // With no withdrawal password on the server, the first tap asks the user to set one
        // instead of asking for an amount.
        assertEquals("请先设置提现密码再提现", dialogMessage());
        tapDialog(R.id.rl_force_ok);
        // The password screen is started for a result, so the test runs it itself and later hands
        // its result back to the withdraw screen.
        Intent toSet = shadowOf(tx).getNextStartedActivityForResult().intent;
        Activity set = AppRun.start(toSet);
        ((TextView) set.findViewById(R.id.set_password)).setText("135790");
        ((TextView) set.findViewById(R.id.confirm_password)).setText("135790");
        set.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(set::isFinishing);
        assertEquals("135790", store.user(uid).get("withdrawpsd"));
        // Delivers the set screen's result code and intent to the withdraw screen, as the system
        // would when the set screen finishes.
        shadowOf(tx).receiveResult(toSet, shadowOf(set).getResultCode(), shadowOf(set).getResultIntent());

        ((TextView) tx.findViewById(R.id.etc_money)).setText("0.5");
        tx.findViewById(R.id.btn_tx).performClick();
        // 0.5 is refused because withdrawing needs more than 1 yuan.
        assertEquals("零钱超过1元才可以进行提现操作,您输入的提现金额有误,请检查!", dialogMessage());
        ((TextView) tx.findViewById(R.id.etc_money)).setText("25");
        tx.findViewById(R.id.btn_tx).performClick();
        // 25 is refused because it is more than the 20.00 balance.
        assertEquals("请输入正确的金额或者可以提现的金额", dialogMessage());

        ((TextView) tx.findViewById(R.id.etc_money)).setText("5");
        tx.findViewById(R.id.btn_tx).performClick();
        assertEquals(View.VISIBLE, tx.findViewById(R.id.ll_tx_password).getVisibility());
        assertEquals("\uffe55.00", text(tx, R.id.tx_show_money));
        typePassword(tx, "135790");
        AppRun.until(() -> "提现成功，请留意微信零钱".equals(dialogMessage()));
        // 20.00 minus 5.00 leaves 15.00 on the server and on the screen, and a 提现 row of 5.00 is
        // written to dibs.
        assertEquals("15.00", store.user(uid).get("money"));
        assertTrue(text(tx, R.id.enable_money).contains("15.00"));
        assertNotNull(store.first("dibs", "uid", uid, "title", "提现", "amount", "5.00"));
    }

    @Test
    public void aWrongWithdrawalPasswordOffersRecoveryByPhone() {
        String uid = AppRun.login("13200000021", PASSWORD);
        store.addMoney(uid, new java.math.BigDecimal("8.00"), "收到打赏", "来自藏友的打赏");
        store.user(uid).put("wxBinding", "wx-13200000021");
        store.user(uid).put("withdrawpsd", "111111");

        Activity tx = withdrawScreen();
        ((TextView) tx.findViewById(R.id.etc_money)).setText("3");
        tx.findViewById(R.id.btn_tx).performClick();
        // 222222 does not match the stored 111111, so the server refuses and the balance stays at
        // 8.00.
        typePassword(tx, "222222");
        AppRun.until(() -> "提现密码错误".equals(dialogMessage()));
        assertEquals("8.00", store.user(uid).get("money"));
        tapDialog(R.id.newtype_ok); // 忘记密码
        Activity find = AppRun.next(tx);
        assertTrue(find instanceof Tx_Phone_Find_Password);
        assertEquals("13200000021", text(find, R.id.tv_phone));
        find.findViewById(R.id.tv_getcode).performClick();
        // The code sent by SMS is read back from StandInServer once it exists and typed in, which
        // lets the phone recovery run without a real phone.
        AppRun.until(() -> server.StandInServer.smsCode("13200000021") != null);
        ((TextView) find.findViewById(R.id.tx_et_code)).setText(server.StandInServer.smsCode("13200000021"));
        ((TextView) find.findViewById(R.id.set_password)).setText("246800");
        ((TextView) find.findViewById(R.id.confirm_password)).setText("246800");
        find.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(find::isFinishing);
        assertEquals("246800", store.user(uid).get("withdrawpsd"));
    }

    // ---- 51. change or recover the withdrawal password

    @Test
    public void changingTheWithdrawalPasswordNeedsTheOldOne() {
        String uid = AppRun.login("13200000022", PASSWORD);
        store.addMoney(uid, new java.math.BigDecimal("3.00"), "收到打赏", "来自藏友的打赏");
        store.user(uid).put("wxBinding", "wx-13200000022");
        store.user(uid).put("withdrawpsd", "111111");

        Activity tx = withdrawScreen();
        com.garviria.utils.UserStatusManager.isDebug = true; // the app logs each request's url
        tx.findViewById(R.id.tv_finish_shop).performClick();
        Activity change = AppRun.next(tx);
        assertEquals("修改密码", text(change, R.id.zm_tv_header));
        ((TextView) change.findViewById(R.id.old_password)).setText("999999");
        ((TextView) change.findViewById(R.id.new_password)).setText("654321");
        ((TextView) change.findViewById(R.id.confirm_password)).setText("654320");
        change.findViewById(R.id.tv_finish_shop).performClick();
        // A mismatched confirmation is caught on the screen itself, before any request, so the
        // toast can be checked without waiting.
        assertEquals("密码与确认密码不一致", AppRun.toast());
        ((TextView) change.findViewById(R.id.confirm_password)).setText("654321");
        change.findViewById(R.id.tv_finish_shop).performClick();
        // With the confirmation fixed, the server checks the old password; 999999 is refused and
        // 111111 stays stored.
        AppRun.until(() -> "旧密码错误".equals(AppRun.toast()));
        assertEquals("111111", store.user(uid).get("withdrawpsd"));
        ((TextView) change.findViewById(R.id.old_password)).setText("111111");
        change.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(change::isFinishing);
        assertEquals("654321", store.user(uid).get("withdrawpsd"));
        com.garviria.utils.UserStatusManager.isDebug = false;
        // the passwords go in the body, not in the url
        List<ShadowLog.LogItem> paths = ShadowLog.getLogsForTag("path");
        // The request with act=setWithdrawPsd has to show up in the logged URLs, which proves the
        // log covers it.
        assertTrue(paths.stream().anyMatch(path -> path.msg.contains("act=setWithdrawPsd")));
        // No logged URL may carry pwd=, so the passwords go only in the request body.
        assertFalse(paths.stream().anyMatch(path -> path.msg.contains("pwd=")));
    }

    @Test
    public void withoutABoundPhoneTheWithdrawalPasswordIsRecoveredThroughWeChat() {
        String uid = AppRun.login("13200000023", PASSWORD);
        store.addMoney(uid, new java.math.BigDecimal("3.00"), "收到打赏", "来自藏友的打赏");
        store.user(uid).put("wxBinding", "wx-13200000023");
        store.user(uid).put("withdrawpsd", "111111");
        store.user(uid).put("mobile", ""); // a WeChat account with no phone

        Activity tx = withdrawScreen();
        tx.findViewById(R.id.tv_finish_shop).performClick();
        // The change-password screen gets its own controller so its lifecycle can be driven when
        // the user returns from WeChat.
        org.robolectric.android.controller.ActivityController<Tx_Revisions_Password> change = Robolectric
                .buildActivity(Tx_Revisions_Password.class, shadowOf(tx).getNextStartedActivity()).setup();
        // With no phone on the account, 忘记密码 starts the WeChat authorisation instead of the SMS
        // screen.
        change.get().findViewById(R.id.tx_forget_password).performClick();
        // Peeks at the WeChat intent without consuming it, to read the auth code it carries and
        // tie that code to this user before the answer is delivered.
        Intent wechat = shadowOf(change.get()).peekNextStartedActivity();
        // he signed up with this WeChat account
        store.user(uid).put("unionid", server.WeiXinMod.unionid(wechat.getStringExtra("_wxapi_sendauth_resp_code")));
        // Delivers the WeChat answer; the resume cycle below then lets the screen act on it and
        // open the WeChat recovery screen.
        AppRun.next(change.get());
        change.pause().stop().restart().start().resume();
        Activity find = AppRun.next(change.get());
        assertTrue(find instanceof Tx_Wechat_Find_Password);
        ((TextView) find.findViewById(R.id.set_password)).setText("777777");
        ((TextView) find.findViewById(R.id.confirm_password)).setText("777777");
        find.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(find::isFinishing);
        assertEquals("777777", store.user(uid).get("withdrawpsd"));
    }

    // ---- 52. level and credit rules

    @Test
    public void myLevelShowsTheCreditToGoAndTheSignRowSignsIn() {
        String uid = AppRun.login("13200000024", PASSWORD);
        // 20 credit is Lv1 with 30 to go, so the next level starts at 50.
        store.addCredit(uid, 20);

        Activity me = loadedPerson();
        AppRun.until(() -> com.garviria.utils.UserStatusManager.signedInToday == 0); // not signed in today
        me.findViewById(R.id.ll_my_level).performClick();
        Activity level = AppRun.next(me);
        AppRun.until(() -> text(level, R.id.cur_level).equals("Lv1"));
        // 还需 30 积分升级 reflects the 20 held here against the 50 needed for Lv2.
        assertEquals("还需 30 积分升级", text(level, R.id.cur_level_credit));
        assertEquals("Lv2", text(level, R.id.next_level));
        ListView rules = (ListView) level.findViewById(R.id.my_level_listview);
        AppRun.until(() -> row(rules, "每日签到") != null);

        int sign = position(rules, "每日签到");
        // The 每日签到 rule both opens the gold page and signs in on the server.
        rules.performItemClick(row(rules, "每日签到"), sign, rules.getAdapter().getItemId(sign));
        Activity gold = AppRun.next(level);
        assertTrue(gold instanceof YuanBaoIndexActivity);
        assertTrue(gold.getIntent().getStringExtra("url").contains("act=myGold"));
        // Signing in adds 5 credit (20 to 25) and 5 gold (0 to 5).
        assertEquals(25, Store.num(store.user(uid), "credit"));
        assertEquals(5, Store.num(store.user(uid), "gold"));

        int share = position(rules, "邀请好友");
        rules.performItemClick(row(rules, "邀请好友"), share, rules.getAdapter().getItemId(share));
        // 邀请好友 opens a share popup on this screen instead of starting another one.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

        level.findViewById(R.id.ll_credit_rule).performClick();
        Intent rule = shadowOf(level).getNextStartedActivity();
        assertEquals(LiuLanQiActivity.class.getName(), rule.getComponent().getClassName());
        // The credit rules open in the in-app browser at the Thread levelRule page.
        assertTrue(rule.getStringExtra("url").endsWith("&mod=Thread&act=levelRule"));
    }

    // ---- 53. invitations

    @Test
    public void anInviteCodeEnteredByAFriendBringsTheInviterGold() {
        String inviter = user("13200000025");
        // The inviter's code is read from its user row, as sign-up created it.
        String code = Store.str(store.user(inviter), "invcode");
        String friend = AppRun.login("13200000026", PASSWORD);
        Activity invite = AppRun.start(new Intent(World.getInstance(), MyInviteActivity.class));
        invite.findViewById(R.id.tv_title_mycode).performClick();
        Activity input = AppRun.next(invite);
        // Confirming with an empty field is refused on the screen with a toast, before any
        // request.
        input.findViewById(R.id.ensure).performClick();
        assertEquals("请输入邀请码", AppRun.toast());
        ((TextView) input.findViewById(R.id.et_inputcode)).setText(code);
        input.findViewById(R.id.ensure).performClick();
        AppRun.until(() -> "邀请码填写成功".equals(dialogMessage()));
        // A valid code writes an invites row from the inviter to the friend who entered it.
        assertNotNull(store.first("invites", "uid", inviter, "touid", friend));

        // Logs in as the inviter, so the 我的 tab and the invite screen below show the inviter's
        // side.
        AppRun.login("13200000025", PASSWORD);
        Activity me = loadedPerson();
        // The invite counter on the 我的 tab shows once there is at least this one invitation.
        assertEquals(View.VISIBLE, me.findViewById(R.id.tv_invite_num).getVisibility());
        me.findViewById(R.id.ll_my_invite).performClick();
        Activity mine = AppRun.next(me);
        AppRun.until(() -> text(mine, R.id.tv_mycode).equals("我的邀请码:" + code));
        assertEquals("+20元宝", text(mine, R.id.tv_yuanbao_count));
        assertEquals("成功邀请1位好友", text(mine, R.id.tv_yuanbao_detail));
        ListView invited = (ListView) mine.findViewById(R.id.lv_invite);
        assertNotNull(row(invited, "藏友" + friend));

        mine.findViewById(R.id.ll_yuanbao).performClick();
        // Claiming the reward adds 20 gold to the inviter, who started with none.
        AppRun.until(() -> Store.num(store.user(inviter), "gold") == 20);
        // The success dialog is a different dialog from the message dialog, so every shown dialog
        // still open is searched for its text.
        AppRun.until(() -> {
            for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && AppRun.texts(dialog.getWindow().getDecorView()).contains("领取成功，获得20个元宝")) {
                    return true;
                }
            }
            return false;
        });
        mine.findViewById(R.id.my_prize).performClick();
        Activity prizes = AppRun.next(mine);
        AppRun.until(() -> AppRun.texts(prizes).contains("邀请好友奖励"));
    }

    @Test
    public void aPrizeWithoutAnAddressAsksForOneAndAllInviteesAreListed() {
        String inviter = AppRun.login("13200000032", PASSWORD);
        // Five friends, 13200000040 to 13200000044, are invited; only the first three place an
        // order.
        for (int i = 0; i < 5; i++) {
            String friend = user("1320000004" + i);
            store.insert("invites", "id", Store.row("uid", inviter, "touid", friend, "dateline", Store.now(), "isnew", "1"));
            // Each of the first three friends gets an order, so the order-based reward counts 3.
            if (i < 3) {
                store.insert("orders", "ordersn", Store.row("uid", friend, "gid", "", "title", "", "num", "1", "thumb", "",
                        "price", "10.00", "sum", "10.00"));
            }
        }
        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_invite).performClick();
        Activity mine = AppRun.next(me);
        // The goods reward shows as claimable only once the invite data has loaded.
        AppRun.until(() -> mine.findViewById(R.id.tv_goods_get).getVisibility() == View.VISIBLE);
        // The reward text counts friends who ordered, 3, not all 5 invited.
        assertEquals("成功邀请3位好友下单", text(mine, R.id.tv_good_detail));
        mine.findViewById(R.id.ll_good).performClick();
        AppRun.until(() -> {
            Intent next = shadowOf(mine).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().endsWith("ReceiveLocationEditActivity");
        });
        // With no delivery address on file, claiming opens the address editor in add mode and
        // records no reward.
        assertEquals("add", shadowOf(mine).getNextStartedActivity().getStringExtra("type"));
        // No inviteRewards row is written until an address is given.
        assertTrue(store.select("inviteRewards", "uid", inviter).isEmpty());

        assertEquals(View.VISIBLE, mine.findViewById(R.id.scan_more).getVisibility());
        mine.findViewById(R.id.scan_more).performClick();
        Activity all = AppRun.next(mine);
        ListView list = (ListView) all.findViewById(R.id.jg_listview);
        // user() finds the existing friend by mobile, so this is the last of the five invited,
        // proving the full list goes past the few shown first.
        AppRun.until(() -> row(list, "藏友" + user("13200000044")) != null);
        assertNotNull(row(list, "藏友" + user("13200000040")));
    }

    // ---- 54. coupons and lottery tickets

    @Test
    public void myCardsShowTheShopCouponAndTheLotteryTickets() {
        String uid = AppRun.login("13200000027", PASSWORD);
        String gid = selfPlayGoods(user("13200000028"), "雅集斋", "和田玉把件", "300.00");
        String shopid = Store.str(store.get("goods", gid), "shopid");
        // An unused coupon of the seller's shop, whose 满200元可用 text identifies its row and whose
        // shopid decides which shop it opens.
        store.insert("userCoupons", "id", Store.row("uid", uid, "couponid", "7", "isUsed", "0", "gaid", "",
                "dateline", Store.now(), "couponAmount", "20", "limitAmount", "200", "time", "2026.01.01-2026.12.31",
                "couponMsg", "满200元可用", "shopid", shopid, "couponName", "雅集斋", "stat", "1", "statMsg", "可使用",
                "ordersn", ""));
        store.insert("cards", "id", Store.row("uid", uid, "actid", "3", "coupon_name", "春节抽奖", "useTime", "2026-02-01"));
        // Two identical tickets for the same draw are shown as one card with the count 2张.
        store.insert("cards", "id", Store.row("uid", uid, "actid", "3", "coupon_name", "春节抽奖", "useTime", "2026-02-01"));

        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_card).performClick();
        FragmentActivity cards = (FragmentActivity) AppRun.next(me);
        Fragment coupons = fragment(cards, com.garviria.fragment.PersonInfoMyCouponFragment.class);
        ListView list = (ListView) coupons.getView().findViewById(R.id.lv_goods_manager);
        AppRun.until(() -> row(list, "满200元可用") != null);
        int position = position(list, "满200元可用");
        // Tapping the coupon opens that shop's main screen with its shopid.
        list.performItemClick(row(list, "满200元可用"), position, list.getAdapter().getItemId(position));
        Intent shop = shadowOf(cards).getNextStartedActivity();
        assertEquals(com.garviria.activity.market.ShopMainActivity.class.getName(), shop.getComponent().getClassName());
        assertEquals(shopid, shop.getStringExtra("shopid"));

        Fragment lottery = fragment(cards, com.garviria.fragment.PersonInfoMyCardFragment.class);
        RecyclerView tickets = (RecyclerView) lottery.getView().findViewById(R.id.uc_recycler_view);
        AppRun.until(() -> tickets.getAdapter() != null && tickets.getAdapter().getItemCount() > 0);
        View ticket = AppRun.item(tickets, 0);
        assertTrue(AppRun.texts(ticket).toString(), AppRun.texts(ticket).contains("春节抽奖"));
        assertTrue(AppRun.texts(ticket).contains("2张"));
        ticket.performClick();
        Intent page = shadowOf(cards).getNextStartedActivity();
        assertEquals(LiuLanQiActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("春节抽奖", page.getStringExtra("title"));
        // The ticket opens the in-app browser titled with the draw's name, at a URL that carries
        // the draw's actid.
        assertTrue(page.getStringExtra("url").contains("actid=3"));
    }

    // ---- 55. settings, help and about

    @Test
    public void settingsClearTheCacheAndAboutOpensItsPagesAndTheTwentyTapSwitch() {
        AppRun.login("13200000029", PASSWORD);
        Activity me = loadedPerson();
        me.findViewById(R.id.tv_help).performClick();
        Intent help = shadowOf(me).getNextStartedActivity();
        assertEquals("帮助说明", help.getStringExtra("title"));
        // Help opens the app's threadUrl titled 帮助说明; the feedback entry opens the Thread help
        // page.
        assertEquals(com.garviria.utils.UserStatusManager.threadUrl, help.getStringExtra("url"));
        me.findViewById(R.id.ll_help_feedback).performClick();
        assertTrue(shadowOf(me).getNextStartedActivity().getStringExtra("url").endsWith("&mod=Thread&act=help"));

        me.findViewById(R.id.ll_tv_setting).performClick();
        Activity settings = AppRun.next(me);
        settings.findViewById(R.id.rl_clear_crash).performClick();
        // Clearing the cache updates the remaining-cache label, which has to start with 剩余缓存.
        AppRun.until(() -> text(settings, R.id.jg_crash_count).startsWith("剩余缓存"));
        settings.findViewById(R.id.rl_mark).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertTrue(String.valueOf(rate.getData()), String.valueOf(rate.getData()).startsWith("market://details?id="));

        settings.findViewById(R.id.rl_about_we).performClick();
        Activity about = AppRun.next(settings);
        assertTrue(text(about, R.id.cur_version).startsWith("当前版本为:"));
        about.findViewById(R.id.history_version).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("url").endsWith("&mod=Thread&act=historyVersion"));
        about.findViewById(R.id.user_protocol).performClick();
        assertTrue(shadowOf(about).getNextStartedActivity().getStringExtra("url").endsWith("&mod=Thread&act=UserProtocol"));
        boolean before = com.garviria.utils.UserStatusManager.isDebug;
        for (int i = 0; i < 20; i++) {
            about.findViewById(R.id.icon).performClick();
        }
        // Twenty taps on the icon toggle the debug flag; the toast reads 正常咯 when it was on and
        // 变身超人 when it was off.
        assertEquals(before ? "正常咯" : "变身超人", AppRun.toast());
        assertEquals(!before, com.garviria.utils.UserStatusManager.isDebug);
        // Puts the static flag back, so tests after this one start with the value it had before.
        com.garviria.utils.UserStatusManager.isDebug = before;
    }

    // ---- helpers

    /** A user made on the server (as sign-up would), not logged in; returns the uid. */
    private String user(String mobile) {
        // Reuses the user already made for this mobile, so calling it twice with the same number
        // gives the same uid.
        Map<String, Object> user = store.first("users", "mobile", mobile);
        if (user == null) {
            // Makes the account through Account.create with the shared password, so AppRun.login
            // can later log in as it.
            user = Account.create(store, mobile, PASSWORD, "");
        }
        return Store.str(user, "uid");
    }

    /** A shop of the seller with one self-play item (as publishing one would make); returns the gid. */
    private String selfPlayGoods(String seller, String shopTitle, String message, String price) {
        // A seller keeps a single shop: when one exists its title is kept, and shopTitle only
        // applies the first time.
        Map<String, Object> shop = store.first("shops", "uid", seller);
        if (shop == null) {
            shop = store.insert("shops", "shopid", Store.row("uid", seller, "title", shopTitle, "logo", "", "isRealName",
                    "0", "cover", "", "dateline", Store.now(), "isChange", "0", "pricecarriage", "0.00"));
        }
        // Type "2" with storage 1 and state "on" is the item kind these tests open through the
        // self-play detail screen.
        return Store.str(store.insert("goods", "gid", Store.row("uid", seller, "shopid", Store.str(shop, "shopid"), "type",
                "2", "dateline", Store.now(), "countviews", 0, "storage", 1, "state", "on", "strikeuid", "", "ordersn", "",
                "message", message, "catid", "1", "openPrice", "1", "price", price, "pricecarriage", "0.00", "videoUrl",
                "", "attachs", new ArrayList<Object>(), "attachment_ids", "", "postNum", "0", "niceNum", "0", "isPost",
                "1", "isBiding", "1", "tip", "")), "gid");
    }

    /** 零钱 › 提现 (after the confirmation), for a user whose wallet allows withdrawing. */
    private static Activity withdrawScreen() {
        // Goes through the 我的 tab and the wallet, as a user would, and returns the withdraw screen
        // opened after the warning dialog.
        Activity me = loadedPerson();
        me.findViewById(R.id.ll_my_money).performClick();
        Activity money = AppRun.next(me);
        // Withdraw is enabled only after the balance has loaded and a WeChat account is bound, so
        // both conditions are waited for.
        AppRun.until(() -> text(money, R.id.tv_my_money).startsWith("￥") && money.findViewById(R.id.btn_tx).isEnabled());
        money.findViewById(R.id.btn_tx).performClick();
        assertEquals("请注意,提现后钱将打到绑定微信中", dialogMessage());
        tapDialog(R.id.newtype_ok);
        Activity tx = AppRun.next(money);
        assertTrue(tx instanceof PersonInfoTxActivity);
        return tx;
    }

    /** Types the six digits into the withdrawal password boxes. */
    private static void typePassword(Activity tx, String digits) {
        // The whole six-digit string is put into the first child of the password grid.
        ViewGroup grid = (ViewGroup) tx.findViewById(R.id.gpv_normal);
        ((TextView) grid.getChildAt(0)).setText(digits);
    }

    /** The message dialog (title, message, buttons) shown last and still open, or null. */
    private static android.app.Dialog messageDialog() {
        // Searches the shown dialogs from the newest back, so the most recent open message dialog
        // wins.
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            // A dialog counts as a message dialog only when it is still showing and holds the
            // newtype_name text view.
            if (shown.get(i).isShowing() && shown.get(i).findViewById(R.id.newtype_name) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    /** The message of the open message dialog, or null. */
    private static String dialogMessage() {
        android.app.Dialog dialog = messageDialog();
        // Returns null while no message dialog is open, which lets AppRun.until keep polling until
        // one appears.
        return dialog == null ? null : ((TextView) dialog.findViewById(R.id.newtype_name)).getText().toString();
    }

    /** Taps a button of the open message dialog. */
    private static void tapDialog(int id) {
        // Fails with a NullPointerException when no message dialog is open, so call it only after
        // one has been seen.
        messageDialog().findViewById(id).performClick();
        // A condition that already holds, used as a settle step after the tap before the caller
        // looks at the screen.
        AppRun.until(() -> true);
    }

    /** The fragment of that class that the screen holds. */
    private static Fragment fragment(FragmentActivity activity, Class<?> type) {
        // Returns the first fragment of the class among those the manager holds, whether or not
        // its tab is showing.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        // Fails the test by naming the fragment class it did not find.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The position (in the list's own adapter) of the row that shows the text, or -1. */
    private static int position(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        // Builds a fresh view for each position and skips header and footer positions, so the
        // index matches the list's own adapter, headers included.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) != android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    && AppRun.texts(adapter.getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    /** The index opened on its 我的 tab. */
    private static Activity person() {
        // the screens started before (the login's onboarding …) are left behind
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
        // A fresh IndexActivity is built and set up for each call instead of reusing an earlier
        // one.
        FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.firstpager_person).performClick();
        AppRun.until(() -> true);
        // Checks that the 我的 fragment is visible after the tab tap; if it is not present yet, the
        // loop does nothing.
        for (Fragment f : index.getSupportFragmentManager().getFragments()) {
            if (f instanceof PersonFragment) {
                assertTrue(f.isVisible());
            }
        }
        return index;
    }

    /** The 我的 tab once the user's data has arrived (the entries that need its URLs then work). */
    private static Activity loadedPerson() {
        final Activity me = person();
        // The nickname starts with 藏友 only after the user's data has arrived.
        AppRun.until(() -> text(me, R.id.uname).startsWith("藏友"));
        return me;
    }

    /**
     * Really blocks the test thread, so the app's own one-second guard on repeated 签到 taps can
     * pass.
     */
    private static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of a list (as its adapter makes it) that shows the text, or null. */
    private static View row(ListView list, String text) {
        // Returns null while the list has no adapter, so it can be polled before the data arrives.
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return null;
        }
        // Checks positions in order and returns the first row whose texts include the wanted
        // string.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItemViewType(i) == android.widget.AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER) {
                continue;
            }
            // Builds a new view for the row each time instead of reading the list's children, so
            // rows off screen are found as well.
            View row = adapter.getView(i, null, list);
            if (AppRun.texts(row).contains(text)) {
                return row;
            }
        }
        return null;
    }

}
