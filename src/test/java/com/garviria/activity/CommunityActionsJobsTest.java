/*
 * Drives the app's community and sharing screens under Robolectric against the Store behind
 * AppRun.server(), then checks both what the screens show and the rows the Store ends up holding.
 * Each test seeds rows through the helpers at the bottom (user, thread, reply, auction, manages),
 * logs in with login, builds screens with Robolectric.buildActivity(...).setup(), and fetches the
 * screens they open with AppRun.next. Waits for server answers go through AppRun.until with a
 * condition. Taps look for a visible TextView by its exact text and climb to its list row or to
 * the nearest clickable ancestor; dialog helpers look at Robolectric's shown dialogs, newest
 * first. State shared between calls is the store field, set in setUp, and detailScreen, which
 * postDetail overwrites and backToPostDetail resumes.
 */
package com.garviria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.market.Act0YuanBuyActivity;
import com.garviria.activity.market.AuctionGoodsDetailActivity;
import com.garviria.adapter.PersonInfoOtherCenterAdapter;
import com.garviria.testing.AppRun;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.RefreshListView;
import com.garviria.yfrecyclerview.YfListAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;

import server.Account;
import server.Store;

/**
 * Jobs 28-38 (community: masters, articles, profiles, follows, rewards, reports, deletes,
 * moderation, red packets) and 112-116 (sharing), run from the app's screens against the server
 * stand-in. Users have mobiles 1350000NNNN.
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityActionsJobsTest {

    /**
     * Set afresh in setUp for each test; every seed and every check goes through it. Its rows are
     * Map<String, Object> values read with Store.str and Store.num, and some tests change them in
     * place (a user's gold, a thread's type) or poll them for a server-side change.
     */
    private Store store;
    /** The post detail opened last (postDetail). */
    private ActivityController<NomalThreadContentActivity> detailScreen;

    /**
     * Runs before each test: it takes the server's Store and writes null into RedBagManager's
     * static "instance" field, so the red-bag logic starts with no memory of an earlier grab.
     */
    @Before
    public void setUp() throws Exception {
        store = AppRun.server().store();
        // Each test is a run of its own: the red-bag singleton that outlives a test in this JVM
        // would ignore a grab within 3 s of the last test's grab.
        java.lang.reflect.Field redBags = com.garviria.utils.RedBagManager.class.getDeclaredField("instance");
        // getDeclaredField also finds non-public fields, and setAccessible lets the reflective
        // write get past Java's access checks; set(null, ...) writes the static field because
        // there is no receiver.
        redBags.setAccessible(true);
        redBags.set(null, null);
    }

    @After
    public void tearDown() {
        AppRun.answered();
    }

    // ---- job 28: masters

    @Test
    public void mastersListOpensAMastersPageWhereHeIsFollowed() {
        // The master row is keyed by the real user's uid, so the follow row the page writes has
        // touid equal to muid and can be looked up at the end.
        final Map<String, Object> master = user("13500000280");
        String muid = Store.str(master, "uid");
        store.table("masters").put(muid, Store.row("uid", muid, "name", "王大师", "head", "", "cover", "",
                "strong", "瓷器", "brief", "三十年瓷器鉴定", "message", "", "views", 0));
        String uid = login("13500000281", "pw281");

        // setup() takes the activity through create, start and resume, so its first load is
        // already sent when the wait starts.
        final Activity list = Robolectric.buildActivity(MastersListActivity.class).setup().get();
        AppRun.until(() -> AppRun.texts(list).contains("王大师"));
        tap(list, "王大师");
        final Activity detail = AppRun.next(list);
        // "粉丝 0" shows the fans count for muid, which no follows row points at yet.
        AppRun.until(() -> AppRun.texts(detail).contains("粉丝 0"));
        assertTrue(AppRun.texts(detail).contains("+关注"));

        detail.findViewById(R.id.tv_master_guanzhu).performClick();
        // The toast and the follows row both come after the server answers, so the test waits on
        // the toast before reading the Store.
        AppRun.until(() -> "已关注".equals(AppRun.toast()));
        assertNotNull(store.first("follows", "uid", uid, "touid", muid));
        assertEquals("已关注", ((TextView) detail.findViewById(R.id.tv_master_guanzhu)).getText().toString());
    }

    @Test
    public void aRefreshOfflineKeepsTheMastersPagesSoTheNextPageFollows() throws Exception {
        // With 25 masters at 10 to a page, the list grows 10, then 20, then 25, so the last page
        // is short and its size tells whether paging went on from page 3.
        for (int i = 0; i < 25; i++) { // 10 to a page
            store.table("masters").put("m" + i, Store.row("uid", "m" + i, "name", "大师" + i, "head", "", "cover", "",
                    "strong", "", "brief", "", "message", "", "views", 0));
        }
        final MastersListActivity list = Robolectric.buildActivity(MastersListActivity.class).setup().get();
        final RefreshListView view = (RefreshListView) list.findViewById(R.id.server_listview);
        AppRun.until(() -> rows(view) == 10);
        scrollToEnd(list, view);
        AppRun.until(() -> rows(view) == 20);

        // The current network info is kept so it can be put back after the offline refresh.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) list
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // Setting the active network to null makes the app's connectivity check see no network.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        // The pull-to-refresh listener is reached by reflection and called directly with
        // toRefresh(), as a pull gesture would call it.
        java.lang.reflect.Field refresh = RefreshListView.class.getDeclaredField("refreshListener");
        refresh.setAccessible(true);
        ((RefreshListView.OnRefreshListener) refresh.get(view)).toRefresh();
        // The offline toast is read at once, with no wait, so the refresh must show it on the spot
        // without a server round trip.
        assertEquals("网络异常，请检查网络设置", AppRun.toast());
        Shadows.shadowOf(network).setActiveNetworkInfo(online);

        // After the failed refresh, the next scroll must still ask for the page after the 20 rows
        // already shown; the test expects 25 rows, the whole table, not a restart at page 1.
        scrollToEnd(list, view);
        AppRun.until(() -> rows(view) > 20);
        assertEquals(store.table("masters").size(), rows(view));
    }

    /**
     * A ListView with headers or footers counts them in its adapter's getCount, so they are taken
     * off. Example: 10 data rows with one header and one footer give 12 - 1 - 1 = 10. A list with
     * no adapter yet counts 0.
     */
    private static int rows(ListView view) {
        return view.getAdapter() == null ? 0 : view.getAdapter().getCount() - view.getHeaderViewsCount() - view.getFooterViewsCount();
    }

    /**
     * setSelection alone does not tell the activity the scroll has ended, so its own
     * onScrollStateChanged is called with SCROLL_STATE_IDLE, as a fling coming to rest would
     * report.
     */
    private static void scrollToEnd(MastersListActivity list, ListView view) {
        scrollDown(list, R.id.server_listview);
        list.onScrollStateChanged(view, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    // ---- jobs 29, 30: knowledge articles

    @Test
    public void knowledgeListOpensAnArticleThatIsCollected() {
        // The login happens before the list is built, so the detail screen opened later is the
        // logged-in user's.
        String uid = login("13500000290", "pw290");
        final Activity list = Robolectric.buildActivity(AllEveryDayListActivity.class).setup().get();
        AppRun.until(() -> AppRun.texts(list).contains(ARTICLE));
        Map<String, Object> article = store.first("articles", "title", ARTICLE);
        // the page loads once more on its first resume after a login, and each load counts a view;
        // the loads may answer in either order, so the page shows the count of one of them
        int before = Store.num(article, "views");
        // The expected view count depends on whether the post-login reload flag is set. Example:
        // before = 7 with the flag at 1 gives 9; with the flag off it gives 8.
        int views = before + (UserStatusManager.articleDetailNeedsReload == 1 ? 2 : 1);
        tap(list, ARTICLE);
        final Activity detail = AppRun.next(list);
        // The test waits both for the Store to count every view and for the screen to show a plain
        // number, because the count shown may come from either load.
        AppRun.until(() -> Store.num(article, "views") == views && text(detail, R.id.everyday_views).matches("\\d+"));
        // Only "greater than before" is checked, since the screen may show the count of either
        // load.
        assertTrue(Integer.parseInt(text(detail, R.id.everyday_views)) > before);
        assertTrue(AppRun.texts(detail).contains(ARTICLE));
        // "收藏" is the label shown while nobody has collected the article yet; after collecting,
        // the same view shows the count.
        assertEquals("收藏", text(detail, R.id.everyday_collects));

        detail.findViewById(R.id.everyday_shoucang).performClick();
        String id = Store.str(article, "id");
        // The collect row is keyed by both uid and the article id, so it proves this user
        // collected this article.
        AppRun.until(() -> store.first("articleCollects", "uid", uid, "id", id) != null);
        // opened again, as a late answer of the first page's loads may still show the old count there
        final Activity again = Robolectric.buildActivity(EveryDayDetal.class, new Intent().putExtra("id", id)).setup().get();
        // A freshly built detail screen reads the count from the server, so "1" reflects the one
        // collect row.
        AppRun.until(() -> "1".equals(text(again, R.id.everyday_collects)));
    }

    @Test
    public void anArticleIsCommentedAndACommentAnswered() {
        String uid = login("13500000300", "pw300");
        String id = Store.str(store.first("articles", "title", ARTICLE), "id");
        Activity detail = Robolectric.buildActivity(EveryDayDetal.class, new Intent().putExtra("id", id)).setup().get();
        // The comment button opens the comments screen, which AppRun.next returns.
        detail.findViewById(R.id.everyday_pinglun).performClick();
        final Activity comments = AppRun.next(detail);

        ((EditText) comments.findViewById(R.id.everyday_et)).setText("底款很关键");
        comments.findViewById(R.id.everyday_send_post).performClick();
        // A cleared input box and the new comment in the list together mean the send was answered.
        AppRun.until(() -> text(comments, R.id.everyday_et).isEmpty() && AppRun.texts(comments).contains("底款很关键"));
        Map<String, Object> comment = store.first("articlePosts", "id", id, "uid", uid, "message", "底款很关键");
        assertNotNull(comment);

        // Tapping the comment's text makes it the target of the next send, so the second message
        // goes out as a reply to it.
        tap(comments, "底款很关键");
        ((EditText) comments.findViewById(R.id.everyday_et)).setText("还有胎釉");
        comments.findViewById(R.id.everyday_send_post).performClick();
        String uname = Store.str(store.user(uid), "uname");
        // A reply shows as "回复", two spaces, the replier's uname, a colon and the message; the
        // test builds that exact string from the Store's user row.
        AppRun.until(() -> AppRun.texts(comments).contains("回复  " + uname + ":还有胎釉"));
        // The reply's topid must equal the pid of the comment tapped, which ties the reply to its
        // parent.
        assertEquals(Store.str(comment, "pid"), Store.str(store.first("articlePosts", "message", "还有胎釉"), "topid"));
    }

    // ---- jobs 31, 32: a user's profile; following him

    @Test
    public void aUsersProfileShowsHisNameCountsPostsAndThePostsHeLiked() {
        Map<String, Object> other = user("13500000310");
        String ouid = Store.str(other, "uid");
        // The profile owner gets one post of his own, whose text the profile must show.
        thread(ouid, "汝窑天青釉洗", "汝窑");
        // The liked post belongs to a third user, so it shows up only on the liked tab and not
        // among the owner's posts.
        String liked = Store.str(thread(Store.str(user("13500000312"), "uid"), "哥窑开片瓶", "哥窑"), "tid");
        // The like is written straight into the likes table with the owner as uid.
        store.insert("likes", "id", Store.row("uid", ouid, "tid", liked, "dateline", Store.now()));
        login("13500000311", "pw311");

        final Activity profile = Robolectric.buildActivity(PersonInfoOtherCenterActivity.class,
                new Intent().putExtra("uid", ouid)).setup().get();
        AppRun.until(() -> AppRun.texts(profile).containsAll(Arrays.asList(Store.str(other, "uname"),
                "汝窑天青釉洗")));
        // "0" fans, because no follows row points at the owner.
        assertEquals("0", text(profile, R.id.tv_fans_count));
        assertEquals("关注", text(profile, R.id.jg_tv_attention));

        ViewPager tabs = (ViewPager) profile.findViewById(R.id.id_stickynavlayout_viewpager);
        // Page 1 of the ViewPager is the tab of posts he liked.
        tabs.setCurrentItem(1); // TA赞过的: the posts he liked
        RecyclerView likes = (RecyclerView) ((PersonInfoOtherCenterAdapter) tabs.getAdapter()).getFragment(1).getView()
                .findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The tab's list is bound later and filled from the server; exactly one row is expected
        // because only one like was inserted.
        AppRun.until(() -> likes.getAdapter() != null && ((YfListAdapter<?>) likes.getAdapter()).mData.size() == 1);
        View row = AppRun.item(likes, 0);
        // The post has the one seeded like, so its like count reads "1".
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_zan_count)).getText().toString());
        row.performClick();
        // getNextStartedActivity returns the Intent the row's click started, without running that
        // screen.
        Intent opened = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(NomalThreadContentActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(liked, opened.getStringExtra("tid"));
    }

    @Test
    public void aUserIsFollowedAndUnfollowedFromHisProfile() {
        String ouid = Store.str(user("13500000320"), "uid");
        String uid = login("13500000321", "pw321");
        final Activity profile = Robolectric.buildActivity(PersonInfoOtherCenterActivity.class,
                new Intent().putExtra("uid", ouid)).setup().get();
        AppRun.until(() -> "0".equals(text(profile, R.id.tv_fans_count)));

        profile.findViewById(R.id.jg_ll_attation).performClick();
        // The label flips at once on the click, before any server answer.
        assertEquals("已关注", text(profile, R.id.jg_tv_attention));
        AppRun.until(() -> store.first("follows", "uid", uid, "touid", ouid) != null && "已关注".equals(AppRun.toast()));
        // A new profile screen is built so the fans count comes from the server, which now has one
        // follows row.
        final Activity again = Robolectric.buildActivity(PersonInfoOtherCenterActivity.class,
                new Intent().putExtra("uid", ouid)).setup().get();
        AppRun.until(() -> "1".equals(text(again, R.id.tv_fans_count)));
        assertEquals("已关注", text(again, R.id.jg_tv_attention));

        again.findViewById(R.id.jg_ll_attation).performClick();
        assertEquals("关注", text(again, R.id.jg_tv_attention));
        // Unfollowing removes the follows row, and the toast changes to "取消关注".
        AppRun.until(() -> store.first("follows", "uid", uid, "touid", ouid) == null && "取消关注".equals(AppRun.toast()));
    }

    // ---- job 33: rewards

    @Test
    public void aPostIsRewardedWithGoldFromItsSheet() {
        String author = Store.str(user("13500000330"), "uid");
        String tid = Store.str(thread(author, "宣德炉一只", "铜炉"), "tid");
        String uid = login("13500000331", "pw331");
        // The payer gets 100 gold, enough for the 10-gold option the sheet offers.
        store.user(uid).put("gold", 100);
        final Activity detail = postDetail(tid);

        // jg_ll_more opens the post's action sheet, which tapInDialog searches.
        detail.findViewById(R.id.jg_ll_more).performClick();
        tapInDialog("打赏帖子");
        final Activity reward = AppRun.next(detail);
        AppRun.until(() -> AppRun.texts(reward).contains("10 元宝"));
        reward.findViewById(R.id.tv_finish_shop).performClick();
        // Sending with nothing chosen is refused at once with a toast, before any request.
        assertEquals("零钱,元宝和卡券至少选择一项", AppRun.toast());

        // After choosing the 10-gold option, the sheet closes once the server answers.
        reward.findViewById(R.id.tv_yuanbao1).performClick();
        reward.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(() -> reward.isFinishing());
        assertNotNull(store.first("rewards", "uid", uid, "tid", tid, "gold", 10));
        // 100 - 10 leaves the payer 90, and the author, created with none, ends with 10.
        assertEquals(90, Store.num(store.user(uid), "gold"));
        assertEquals(10, Store.num(store.user(author), "gold"));
    }

    // ---- job 34: reports

    @Test
    public void aPostIsReportedWithAListedReason() {
        String author = Store.str(user("13500000340"), "uid");
        String tid = Store.str(thread(author, "一幅齐白石虾", "书画"), "tid");
        String uid = login("13500000341", "pw341");
        Activity detail = postDetail(tid);

        detail.findViewById(R.id.jg_ll_more).performClick();
        tapInDialog("举报");
        final Activity report = AppRun.next(detail);
        // Sending with no reason chosen gives a toast at once.
        report.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("请选择一个原因", AppRun.toast());

        tap(report, "灌水");
        report.findViewById(R.id.tv_finish_shop).performClick();
        // The report screen finishes right after a valid send; the success toast comes later, with
        // the server's answer.
        assertTrue(report.isFinishing());
        AppRun.until(() -> "举报成功，我们会尽快处理".equals(AppRun.toast()));
        assertNotNull(store.first("reports", "uid", uid, "tid", tid, "reason", "灌水"));
    }

    @Test
    public void aUserIsReportedWithAReasonOfOnesOwn() {
        String ouid = Store.str(user("13500000342"), "uid");
        String uid = login("13500000343", "pw343");
        Activity profile = Robolectric.buildActivity(PersonInfoOtherCenterActivity.class,
                new Intent().putExtra("uid", ouid)).setup().get();

        profile.findViewById(R.id.person_info_more).performClick();
        tapInDialog("举报用户");
        Activity reasons = AppRun.next(profile);
        // "其他" opens a screen of its own where the reason is typed.
        tap(reasons, "其他");
        final Activity other = AppRun.next(reasons);
        other.findViewById(R.id.jg_tv_finish).performClick();
        // An empty reason is refused with a toast.
        assertEquals("请输入举报理由", AppRun.toast());

        ((EditText) other.findViewById(R.id.et_input)).setText("冒充鉴定师收费");
        other.findViewById(R.id.jg_tv_finish).performClick();
        // A valid send finishes both the input screen and the reasons list under it.
        assertTrue(other.isFinishing() && reasons.isFinishing());
        AppRun.until(() -> "举报成功，我们会尽快处理".equals(AppRun.toast()));
        assertNotNull(store.first("reports", "uid", uid, "touid", ouid, "reason", "冒充鉴定师收费"));
    }

    // ---- job 35: deletes

    @Test
    public void anAuthorDeletesHisOwnPostAfterConfirming() {
        String uid = login("13500000350", "pw350");
        // A second post screen is opened first, and its controller is kept, because postDetail
        // overwrites detailScreen.
        Activity kept = postDetail(Store.str(thread(uid, "留着的一帖", "杂项"), "tid"));
        ActivityController<NomalThreadContentActivity> keptScreen = detailScreen;
        String tid = Store.str(thread(uid, "误发的一帖", "杂项"), "tid");
        Activity detail = postDetail(tid);

        detail.findViewById(R.id.jg_ll_more).performClick();
        tapInDialog("删除帖子");
        // The confirmation shows the 12-hour rule before anything is deleted.
        assertTrue(dialogTexts().contains("您可以删除自发布后12小时内的帖子!"));
        confirm();
        AppRun.until(() -> detail.isFinishing());
        // The thread row is gone from the Store once the deleting screen has finished.
        assertEquals(null, store.get("threads", tid));
        // The kept screen goes through the lifecycle of coming back to the front; deleting another
        // post must not close it.
        keptScreen.pause().stop().restart().start().resume(); // back on it
        AppRun.until(() -> true);
        assertFalse("another post's screen stays", kept.isFinishing());

        // the deleted post, opened again from a link, says so and its 更多 does nothing
        Activity gone = Robolectric.buildActivity(NomalThreadContentActivity.class,
                new Intent().putExtra("tid", tid).putExtra("thread_type", "1")).setup().get();
        AppRun.until(() -> ShadowToast.showedToast("该帖子不存在或已被删除"));
        gone.findViewById(R.id.jg_ll_more).performClick();
        assertFalse(dialogTexts().contains("举报"));
    }

    @Test
    public void aTopicManagerDeletesAReplyWithAReason() {
        String author = Store.str(user("13500000351"), "uid");
        Map<String, Object> thread = thread(author, "青花缠枝莲纹罐", "青花");
        String tid = Store.str(thread, "tid");
        Map<String, Object> spam = reply(Store.str(user("13500000352"), "uid"), tid, "加微信低价出");
        String uid = login("13500000353", "pw353");
        // Only a manager of the post's topic gets delete-reply and moderation entries.
        manages(uid, "青花");
        final Activity detail = postDetail(tid);
        // The replies sit below the post, so the list is scrolled to its end to bring them into
        // the view tree.
        scrollDown(detail, R.id.post_arr);
        AppRun.until(() -> AppRun.texts(detail).contains("加微信低价出"));

        row(detail, "加微信低价出").findViewById(R.id.ll_more).performClick();
        tapInDialog("删除回复");
        final Activity reasons = AppRun.next(detail);
        AppRun.until(() -> AppRun.texts(reasons).contains("广告或垃圾信息"));
        // The reason is tapped twice, so it ends up not chosen, and sending then shows the
        // "请选择删除理由" dialog.
        tap(reasons, "广告或垃圾信息");
        tap(reasons, "广告或垃圾信息");
        reasons.findViewById(R.id.tv_finish_shop).performClick();
        assertTrue(dialogTexts().contains("请选择删除理由"));

        // A third tap chooses the reason again, and this time the send goes through.
        tap(reasons, "广告或垃圾信息");
        reasons.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(() -> reasons.isFinishing());
        // The reply row is removed from the posts table by its pid.
        assertEquals(null, store.get("posts", Store.str(spam, "pid")));
        // The detail screen resumes as if the reasons screen had been closed, and must then leave
        // the deleted reply out.
        backToPostDetail();
        assertTrue(!AppRun.texts(detail).contains("加微信低价出"));
    }

    // ---- job 36: moderation

    @Test
    public void aTopicManagerHidesRepliesLocksAndPinsAPost() {
        String author = Store.str(user("13500000360"), "uid");
        // The thread map is the Store's row itself, so the test polls its fields for each
        // server-side change.
        Map<String, Object> thread = thread(author, "紫砂壶一把", "紫砂");
        String uid = login("13500000361", "pw361");
        manages(uid, "紫砂");
        final Activity detail = postDetail(Store.str(thread, "tid"));

        detail.findViewById(R.id.jg_ll_more).performClick();
        tapInDialog("隐藏回复");
        confirm();
        // Each action is confirmed and then awaited on the row's flag: ishidepost, then islock,
        // then location set to "1" for pinned.
        AppRun.until(() -> "1".equals(thread.get("ishidepost")));
        detail.findViewById(R.id.jg_ll_more).performClick();
        tapInDialog("锁帖");
        confirm();
        AppRun.until(() -> "1".equals(thread.get("islock")));
        detail.findViewById(R.id.jg_ll_more).performClick();
        tapInDialog("置顶");
        confirm();
        AppRun.until(() -> "1".equals(thread.get("location")));

        // The menu shows the old labels until the post has been reloaded, so the menu is opened
        // again on each poll until it offers "显示回复" and "解锁". Earlier sheets may still be showing,
        // and dialogTexts reads them all.
        AppRun.until(() -> { // once the post has been loaded again
            detail.findViewById(R.id.jg_ll_more).performClick();
            return dialogTexts().containsAll(Arrays.asList("显示回复", "解锁"));
        });
    }

    // ---- job 37: curation

    @Test
    public void aTopicManagerMarksAnAppraisalHeartFeltAndTakesTheMarkBack() {
        String author = Store.str(user("13500000370"), "uid");
        Map<String, Object> thread = thread(author, "请帮看这件玉琮", "玉器");
        // Type "2" makes the thread an appraisal request, and it is opened in
        // IdentifyThreadContentActivity instead of the normal post screen.
        thread.put("type", "2");
        Map<String, Object> appraisal = reply(Store.str(user("13500000371"), "uid"), Store.str(thread, "tid"),
                "良渚风格，新仿");
        String uid = login("13500000372", "pw372");
        manages(uid, "玉器");
        final Activity detail = Robolectric.buildActivity(IdentifyThreadContentActivity.class,
                new Intent().putExtra("tid", Store.str(thread, "tid"))).setup().get();
        // Scrolling is repeated until the appraisal reply has arrived and is in the view tree.
        scrollDownWhenShown(detail, "良渚风格，新仿");

        row(detail, "良渚风格，新仿").findViewById(R.id.ll_more).performClick();
        tapInDialog("走心鉴定");
        confirm();
        AppRun.until(() -> "1".equals(appraisal.get("isheart")));

        // The row may be rebuilt when the post reloads, so it is looked up again on each poll, and
        // the menu is opened until it offers taking the mark back.
        AppRun.until(() -> {
            View row = rowOrNull(detail, "良渚风格，新仿");
            if (row == null) {
                return false;
            }
            row.findViewById(R.id.ll_more).performClick();
            return dialogTexts().contains("取消走心鉴定");
        });
        tapInDialog("取消走心鉴定");
        confirm();
        // Taking the mark back opens a reason screen titled "撤销理由"; sending it with nothing chosen
        // is accepted here, and isheart goes back to "0".
        Activity reason = AppRun.next(detail);
        assertEquals("撤销理由", text(reason, R.id.zm_tv_header));
        reason.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(() -> reason.isFinishing());
        assertEquals("0", appraisal.get("isheart"));
    }

    @Test
    public void aTopicManagerRecommendsAPostToHisTopic() {
        String author = Store.str(user("13500000373"), "uid");
        String tid = Store.str(thread(author, "成化斗彩杯", "斗彩"), "tid");
        String uid = login("13500000374", "pw374");
        manages(uid, "斗彩");
        Activity detail = postDetail(tid);

        detail.findViewById(R.id.jg_ll_more).performClick();
        tapInDialog("推荐到话题");
        final Activity recommend = AppRun.next(detail);
        // The topic name appears once the recommend screen has loaded the post's topics.
        AppRun.until(() -> AppRun.texts(recommend).contains("斗彩"));
        recommend.findViewById(R.id.tv_finish_shop).performClick();
        // An empty title is refused with a dialog, not a toast.
        assertTrue(dialogTexts().contains("请输入标题"));

        ((EditText) recommend.findViewById(R.id.input_title)).setText("本周精选");
        recommend.findViewById(R.id.tv_finish_shop).performClick();
        // A valid send opens the topic's list and finishes the recommend screen; the row is stored
        // with rtype "2".
        Activity topic = AppRun.next(recommend);
        assertTrue(topic instanceof TagListActivity);
        assertTrue(recommend.isFinishing());
        assertNotNull(store.first("recommends", "tid", tid, "rtype", "2", "title", "本周精选", "uid", uid));
    }

    // ---- job 38: red packets

    @Test
    public void aSiteRedPacketIsGrabbedFromTheCommunityTab() {
        Map<String, Object> giver = user("13500000380");
        Map<String, Object> packet = store.insert("packets", "rid", Store.row("uid", Store.str(giver, "uid"), "name",
                "恭喜发财", "title", "新春红包", "amount", "10.00", "count", 2, "start_time", "0", "gid", ""));
        // The site setting with display "1" is what shows the packet icon; it is removed in
        // finally so later tests in the same Store do not see it.
        store.settings.put("packet", Store.row("display", "1", "url", ""));
        try {
            String uid = login("13500000381", "pw381");
            final Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
            final View icon = index.findViewById(R.id.iv_red_bag);
            // The wait lasts until the icon is both shown and has a click listener, since before
            // that it does nothing when clicked.
            AppRun.until(() -> icon.isShown() && icon.hasOnClickListeners());

            icon.performClick();
            AppRun.until(() -> dialogTexts().contains("恭喜发财"));
            Dialog bag = dialogWith(R.id.chai_red_bag);
            bag.findViewById(R.id.chai_red_bag).performClick();
            // Opening the packet starts the record screen, a LiuLanQiActivity.
            Activity record = AppRun.next(index);
            assertTrue(String.valueOf(record), record instanceof LiuLanQiActivity);
            assertEquals("5.00", Store.str(store.first("grabs", "kind", "packet", "bagid", Store.str(packet, "rid"),
                    "uid", uid), "amount"));
            // Money of 5.00 means the grab was paid to a user who had none.
            assertEquals("5.00", Store.str(store.user(uid), "money"));
            // After the grab, the packet dialog is dismissed and the icon is hidden.
            assertTrue(!bag.isShowing() && !icon.isShown());
        } finally {
            store.settings.remove("packet");
        }
    }

    // ---- job 112: sharing a post

    @Test
    public void aPostIsSharedToAWechatFriendAndTheServerCountsIt() {
        String author = Store.str(user("13500001120"), "uid");
        String tid = Store.str(thread(author, "雍正粉彩盘", "粉彩"), "tid");
        String uid = login("13500001121", "pw1121");
        Activity detail = postDetail(tid);

        detail.findViewById(R.id.jg_ll_share).performClick();
        // rl_weixin is the WeChat-friend target in the share window.
        shareTo(R.id.rl_weixin);
        assertEquals("Wechat", Platform.lastShare().get("platform"));
        assertEquals("雍正粉彩盘", Platform.lastShare().get("text"));
        // Only the end of the link is checked, because it starts with the app's home URL.
        assertTrue(String.valueOf(Platform.lastShare().get("url")).endsWith("&mod=Thread&act=download&to=detail&tid=" + tid));
        // The shares row shows the app reported the share to the server.
        AppRun.until(() -> store.first("shares", "uid", uid, "kind", "thread", "infoid", tid) != null);
    }

    // ---- job 113: sharing goods

    @Test
    public void aSellerCopiesHisAuctionsLinkAndSharesItToMomentsForARedPacket() {
        String uid = login("13500001130", "pw1130");
        Map<String, Object> auction = auction(uid, "清中期黄花梨笔筒");
        String gid = Store.str(auction, "gid");
        // The packet carries the goods' gid, so sharing this auction earns from it: 3.00 split 3
        // ways gives 1.00.
        store.insert("packets", "rid", Store.row("uid", uid, "name", "分享有礼", "title", "笔筒分享红包", "amount", "3.00",
                "count", 3, "start_time", "0", "gid", gid));
        final Activity detail = Robolectric.buildActivity(AuctionGoodsDetailActivity.class,
                new Intent().putExtra("gid", gid)).setup().get();
        AppRun.until(() -> AppRun.texts(detail).contains("清中期黄花梨笔筒"));

        detail.findViewById(R.id.ll_share).performClick();
        shareTo(R.id.rl_copy_url);
        // Copying the link is answered at once with a toast and puts the link on the clipboard.
        assertEquals("复制成功", AppRun.toast());
        ClipboardManager clipboard = (ClipboardManager) detail
                .getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getText().toString().endsWith("&mod=Mall&act=detail&gid=" + gid));

        detail.findViewById(R.id.ll_share).performClick();
        shareTo(R.id.rl_friend);
        assertEquals("WechatMoments", Platform.lastShare().get("platform"));
        // After the Moments share, a dialog announces the red packet; the Store then has the share
        // row and 1.00 in the seller's money.
        AppRun.until(() -> dialogTexts().contains("分享朋友圈得红包啦"));
        assertNotNull(store.first("shares", "uid", uid, "kind", "goods", "infoid", gid));
        assertEquals("1.00", Store.str(store.user(uid), "money"));
    }

    // ---- job 114: sharing an article (no server callback)

    @Test
    public void anArticleIsSharedToMomentsWithItsTitleAndLink() {
        login("13500001140", "pw1140");
        String id = Store.str(store.first("articles", "title", ARTICLE), "id");
        final Activity detail = Robolectric.buildActivity(EveryDayDetal.class, new Intent().putExtra("id", id)).setup().get();
        AppRun.until(() -> AppRun.texts(detail).contains(ARTICLE));

        detail.findViewById(R.id.everyday_share).performClick();
        shareTo(R.id.rl_friend);
        // Only the share data is checked, since this screen does not report its shares to the
        // server.
        assertEquals("WechatMoments", Platform.lastShare().get("platform"));
        assertEquals(ARTICLE, Platform.lastShare().get("title"));
        assertEquals("看底款、看胎釉、看画工", Platform.lastShare().get("text"));
        assertTrue(String.valueOf(Platform.lastShare().get("url")).endsWith("&mod=Thread&act=download&to=articleDetail&id=" + id));
    }

    // ---- job 115: sharing one's invite code

    @Test
    public void anInviteCodeIsSharedToAWechatFriend() {
        String uid = login("13500001150", "pw1150");
        String code = Store.str(store.user(uid), "invcode");
        final Activity invite = Robolectric.buildActivity(MyInviteActivity.class).setup().get();
        // The screen shows the user's invite code, read from his Store row.
        AppRun.until(() -> AppRun.texts(invite).contains("我的邀请码:" + code));

        invite.findViewById(R.id.invite_friend1).performClick();
        shareTo(R.id.rl_weixin);
        assertEquals("Wechat", Platform.lastShare().get("platform"));
        // The shared text and the link both carry the same code.
        assertTrue(String.valueOf(Platform.lastShare().get("text")).contains("注册后输入邀请码 " + code + " 领取福利"));
        assertTrue(String.valueOf(Platform.lastShare().get("url")).endsWith("&mod=Invite&act=share&icode=" + code));
    }

    // ---- jobs 38 and 116: a post's lucky bag, grabbed and shared for double

    @Test
    public void aPostsLuckyBagIsGrabbedAndItsRecordSharedForDouble() {
        String author = Store.str(user("13500001160"), "uid");
        String tid = Store.str(thread(author, "开年福袋", "福袋"), "tid");
        // 4.00 split between 2 gives 2.00 on the grab; sharing the record then doubles it to 4.00.
        Map<String, Object> bag = store.insert("luckybags", "lid", Store.row("tid", tid, "uid", author, "name", "大吉大利",
                "title", "开年福袋", "amount", "4.00", "count", 2, "start_time", "0"));
        String uid = login("13500001161", "pw1161");
        Activity detail = postDetail(tid);

        // thread_bag is the post's lucky-bag button; it shows the bag's dialog with its name.
        detail.findViewById(R.id.thread_bag).performClick();
        AppRun.until(() -> dialogTexts().contains("大吉大利"));
        dialogWith(R.id.chai_red_bag).findViewById(R.id.chai_red_bag).performClick();
        final Activity record = AppRun.next(detail);
        assertTrue(String.valueOf(record), record instanceof LiuLanQiActivity);
        assertEquals("红包记录", text(record, R.id.zm_tv_header));
        assertEquals("2.00", Store.str(store.user(uid), "money"));

        record.findViewById(R.id.jg_ll_share).performClick();
        shareTo(R.id.rl_weixin);
        AppRun.until(() -> dialogTexts().contains("分享红包翻倍!"));
        assertEquals("4.00", Store.str(store.user(uid), "money"));
        // The grab row's shared flag turns "1" once the share has been counted.
        assertEquals("1", Store.str(store.first("grabs", "kind", "luckybag", "bagid", Store.str(bag, "lid"), "uid", uid),
                "shared"));
    }

    // ---- job 116: the 0元购 page's share with its callback

    @Test
    public void aZeroPriceCampaignIsSharedFromItsPageAndTheServerCountsIt() {
        String seller = Store.str(user("13500001162"), "uid");
        String gid = Store.str(auction(seller, "0元抢紫檀手串"), "gid");
        String uid = login("13500001163", "pw1163");
        // The campaign page's URL is built from UserStatusManager.homeUrl, the same base the share
        // links end with.
        String page = UserStatusManager.homeUrl + "&mod=Activity&act=zeroGoodsList";
        Activity campaign = Robolectric.buildActivity(Act0YuanBuyActivity.class,
                new Intent().putExtra("title", "0元购").putExtra("url", page)).setup().get();

        // the page's share link, tapped in its web view
        WebView web = (WebView) campaign.findViewById(R.id.liulanqi_webview);
        // The web view's client is handed the share link directly, as a tap on the page's link
        // would hand it; callback=1 asks for the share to be reported back.
        Shadows.shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                UserStatusManager.homeUrl + "&mod=Activity&act=zeroShare&gid=" + gid + "&callback=1");
        // The share window is a PopupWindow, and the test waits until the application's shadow has
        // recorded one.
        AppRun.until(() -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        shareTo(R.id.rl_weixin);
        assertEquals("0元抢紫檀手串", Platform.lastShare().get("text"));
        assertTrue(String.valueOf(Platform.lastShare().get("url")).endsWith("&mod=Activity&act=zeroGoods&gid=" + gid));
        AppRun.until(() -> "分享成功".equals(AppRun.toast()));
        // The share row is stored with kind "zero" and the gid as infoid.
        assertNotNull(store.first("shares", "uid", uid, "kind", "zero", "infoid", gid));
    }

    // ---- helpers

    /** An auction on sale for a day in the seller's shop, as Auction/addAuction keeps one. */
    private Map<String, Object> auction(String uid, String message) {
        // One shop is kept per seller: it is made on first use and reused, so two auctions by one
        // seller share a shopid.
        Map<String, Object> shop = store.first("shops", "uid", uid);
        if (shop == null) {
            shop = store.insert("shops", "shopid", Store.row("uid", uid, "title", "藏友小店", "logo", "", "isRealName", "1",
                    "cover", "", "dateline", Store.now()));
        }
        // The goods get one attached picture, the same default logo the threads use.
        List<Object> attachs = new ArrayList<Object>();
        attachs.add(Store.row("aid", "", "attachment", "data/upload/default/logo.jpg"));
        // The end time is now plus 86400 seconds, one day. Example: now "1000" gives endtime
        // "87400". The starting, current and list prices are all 100, with a step of 10.
        return store.insert("goods", "gid", Store.row("uid", uid, "shopid", Store.str(shop, "shopid"), "type", "3",
                "message", message, "price", "100", "dateline", Store.now(), "attachs", attachs, "isBiding", "0",
                "postNum", "0", "niceNum", "0", "tip", "", "isPost", "1", "state", "on", "startprice", "100",
                "stepprice", "10", "nowprice", "100", "endtime", String.valueOf(Long.parseLong(Store.now()) + 86400),
                "isBail", "0", "countviews", 0));
    }

    /** Taps a target (rl_weixin: a WeChat friend, rl_friend: Moments) in the share window shown last. */
    private static void shareTo(int target) {
        // The window used is the newest one recorded, so a share must have opened its window just
        // before this call.
        PopupWindow window = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // The click goes to the target view inside the window's content, then AppRun.until is
        // given a condition that is already true.
        window.getContentView().findViewById(target).performClick();
        AppRun.until(() -> true);
    }

    /** A reply by uid to the thread, as Thread/post keeps one. */
    private Map<String, Object> reply(String uid, String tid, String message) {
        // A reply begins with no heart mark and no reply target, so it is a top-level reply.
        return store.insert("posts", "pid", Store.row("tid", tid, "uid", uid, "message", message, "dateline", Store.now(),
                "isheart", "0", "touid", "", "topid", ""));
    }

    /** uid manages the topic: an application an operator approved. */
    private void manages(String uid, String tagname) {
        // The topic must already exist, because its tagid is read from the tags row; status "1" is
        // the approved state.
        store.insert("tagManagers", "id", Store.row("tagid", Store.str(store.first("tags", "tagname", tagname), "tagid"),
                "uid", uid, "reason", "", "dateline", Store.now(), "status", "1"));
    }

    /** Scrolls the list to its end, as a person would to see its last rows. */
    private static void scrollDown(Activity activity, int listId) {
        ListView list = (ListView) activity.findViewById(listId);
        // Selecting the last position scrolls the list to its end; on an empty list the position
        // is -1.
        list.setSelection(list.getCount() - 1);
        AppRun.until(() -> true);
    }

    /** Scrolls the post list down once the text has arrived (the replies are below the post). */
    private static void scrollDownWhenShown(Activity activity, String text) {
        // Each poll scrolls again before checking, because rows keep coming as the replies load.
        AppRun.until(() -> {
            scrollDown(activity, R.id.post_arr);
            return AppRun.texts(activity).contains(text);
        });
    }

    /** The list row that shows the text. */
    private static View row(Activity activity, String text) {
        // Fails the test with the text in its message when no row shows it.
        View row = rowOrNull(activity, text);
        assertNotNull("no row shows " + text, row);
        return row;
    }

    /**
     * Climbs from the view with the text until its parent is an AdapterView, so the view returned
     * is the row itself. It returns null when the text is not shown, or when the climb reaches a
     * parent that is not a View, meaning there is no list above it.
     */
    private static View rowOrNull(Activity activity, String text) {
        View view = find(activity.getWindow().getDecorView(), text);
        while (view != null && !(view.getParent() instanceof AdapterView)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        return view;
    }

    /** The post detail, opened as the feeds open it, once its content has arrived. */
    private Activity postDetail(String tid) {
        // The thread's message is read from the Store first, so the wait ends when the screen
        // shows the post's own text.
        String message = Store.str(store.get("threads", tid), "message");
        // The controller is kept in detailScreen, so a later backToPostDetail can resume this
        // screen.
        detailScreen = Robolectric.buildActivity(NomalThreadContentActivity.class,
                new Intent().putExtra("tid", tid).putExtra("thread_type", "1")).setup();
        final Activity detail = detailScreen.get();
        AppRun.until(() -> AppRun.texts(detail).contains(message));
        return detail;
    }

    /** Back on the post detail from a screen it opened, which has finished. */
    private void backToPostDetail() {
        // Replays the lifecycle of a screen coming back to the front: pause and stop, then
        // restart, start and resume.
        detailScreen.pause().stop().restart().start().resume();
        AppRun.until(() -> true);
    }

    /** A picture thread by uid with one topic on its picture, as Thread/add keeps one. */
    private Map<String, Object> thread(String uid, String message, String tagname) {
        // A topic is made on first use, with its uses count at 0.
        Map<String, Object> tag = store.first("tags", "tagname", tagname);
        if (tag == null) {
            tag = store.insert("tags", "tagid", Store.row("tagname", tagname, "icon", "", "isAct", "0", "relate", "",
                    "uses", 0, "uid", uid, "dateline", Store.now()));
        }
        List<Object> tags = new ArrayList<Object>();
        // The topic sits at the middle of the picture (x and y 0.5).
        tags.add(Store.row("tagid", Store.str(tag, "tagid"), "tagname", tagname, "x", "0.5", "y", "0.5", "direction", "0"));
        List<Object> attachs = new ArrayList<Object>();
        attachs.add(Store.row("aid", "", "attachment", "data/upload/default/logo.jpg", "videoUrl", "", "tags", tags));
        Map<String, Object> thread = store.insert("threads", "tid", Store.row("uid", uid, "type", "1", "message", message,
                "dateline", Store.now(), "views", 0, "isnice", "0", "location", "0", "tip", "", "attachs", attachs,
                "ishidepost", "0", "islock", "0", "inviteUid", "", "inviteGold", 0));
        // Each new thread adds one use to its topic: a second thread on "杂项" takes uses from 1 to
        // 2.
        tag.put("uses", Store.num(tag, "uses") + 1);
        return thread;
    }

    /** The knowledge article an operator put in (operator.json). */
    private static final String ARTICLE = "识别明清官窑的三个要点";

    /** The texts of the dialogs showing, newest first. */
    private static List<String> dialogTexts() {
        // The texts are gathered from each showing dialog in turn, newest first, so an entry from
        // any open sheet counts.
        List<String> out = new ArrayList<String>();
        for (Dialog dialog : showingDialogs()) {
            out.addAll(AppRun.texts(dialog.getWindow().getDecorView()));
        }
        return out;
    }

    private static String text(Activity activity, int id) {
        // Throws if the id is missing or its view is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * A user logged in through the login screen (AppRun.login); the screen a first login opens
     * (the interests page) is left aside, so AppRun.next gives what the test's screens open.
     */
    private static String login(String mobile, String password) {
        // AppRun.login returns the new uid; the application shadow's queue of started activities
        // is cleared afterward, so the interests page is not what AppRun.next finds.
        String uid = AppRun.login(mobile, password);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return uid;
    }

    /** A user made on the server (not logged in on the device). */
    private Map<String, Object> user(String mobile) {
        // The same mobile gives the same user, so a test may call this twice and get one row; a
        // new user gets the password "pw".
        Map<String, Object> user = store.first("users", "mobile", mobile);
        return user != null ? user : Account.create(store, mobile, "pw", "");
    }

    /** Taps the row or button that shows the text, as a person would. */
    private static void tap(Activity activity, String text) {
        // Searches the activity's whole window, dialogs excluded.
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the entry that shows the text in the newest showing dialog (or sheet) that has it. */
    private static void tapInDialog(String text) {
        // The first showing dialog, newest first, that has the text gets the tap; older ones are
        // not touched.
        for (Dialog dialog : showingDialogs()) {
            if (find(dialog.getWindow().getDecorView(), text) != null) {
                tap(dialog.getWindow().getDecorView(), text);
                AppRun.until(() -> true);
                return;
            }
        }
        // Reached only when no showing dialog has the text.
        throw new AssertionError("no dialog shows " + text);
    }

    /** Confirms the newest showing confirmation dialog (its 确定). */
    private static void confirm() {
        // The 确定 button is found by its id newtype_ok, in the newest dialog that has one.
        dialogWith(R.id.newtype_ok).findViewById(R.id.newtype_ok).performClick();
    }

    /** The newest showing dialog that has a view of that id. */
    private static Dialog dialogWith(int id) {
        // A dialog's findViewById searches its own window only.
        for (Dialog dialog : showingDialogs()) {
            if (dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        // The message gives the numeric id, since the name is not available here.
        throw new AssertionError("no dialog has " + id);
    }

    /** The dialogs showing, newest first (a loading dialog may come over the one of interest). */
    private static List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<Dialog>();
        // getShownDialogs lists dialogs in the order they were shown, and closed ones stay on it;
        // inserting at 0 reverses that order, and dismissed dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(0, dialog);
            }
        }
        return showing;
    }

    /**
     * Climbs from the view with the text. Inside a list row, the row's own listener is used if it
     * has one; otherwise performItemClick is called with its position and id. Outside a list, the
     * nearest ancestor with a click listener is clicked.
     */
    private static void tap(View root, String text) {
        View view = find(root, text);
        assertNotNull("no view shows " + text, view);
        while (view != null) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                if (view.hasOnClickListeners()) {
                    view.performClick();
                } else {
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                }
                return;
            } else if (view.hasOnClickListeners()) {
                view.performClick();
                return;
            }
            // The climb stops when the parent is not a View, after which the tap fails.
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        throw new AssertionError("nothing to tap at " + text);
    }

    private static View find(View view, String text) {
        // Skips a view that is not VISIBLE, together with all its children, so hidden duplicates
        // of a text are never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text must match exactly, and the search is depth-first in child order, so the first
        // matching view in layout order is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
