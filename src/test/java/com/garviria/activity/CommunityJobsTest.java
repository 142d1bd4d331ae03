/*
 * Robolectric tests that drive the community screens against the in-process server reached through
 * AppRun.server(). Each test seeds rows straight into its Store (accounts, tags, threads, posts,
 * likes, follows), builds an activity and waits with AppRun.until for the asynchronous answers to
 * reach the views. It then checks the texts shown, the intents started and the rows the app wrote
 * back to the store. The private helpers at the end walk view trees and read list rows, feed
 * messages, dialog texts and clickable ancestors; tag and thread build store rows for the tests to
 * share. Intents are consumed as they are checked, so a test that follows one screen into the next
 * takes them in the order the screens start them.
 */
package com.garviria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.dordeno.garviria.R;
import com.garviria.fragment.AttetionTopicFragment;
import com.garviria.fragment.CommunityAttentionFragment;
import com.garviria.fragment.CommunityFindFragment1;
import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.testing.AppRun;
import com.garviria.utils.ThreadActions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowDialog;

import server.Account;
import server.Store;

/** Jobs 16-27: the community feeds, posts, publishing, topics, search and rankings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's screen: the topic chips under the picture need its height
public class CommunityJobsTest {

    /**
     * Calls AppRun.server() before every test; each test fetches the same server again to reach
     * its store.
     */
    @Before
    public void setUp() {
        AppRun.server();
    }

    /**
     * JUnit runs this after every test, including one whose assertion threw, so AppRun.answered()
     * is reached in both cases.
     */
    @After
    public void tearDown() {
        AppRun.answered();
    }

    /**
     * One author posts a thread under one tag, and the logged-in account follows both. The
     * following feed must show the thread and the author's name, which is "藏友" plus the uid
     * because the name was left blank. The first chip of my topics must open the tag's page.
     */
    @Test
    public void followingFeedShowsThreadsOfFollowedUsersAndMyTopics() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000161", "pw161", ""), "uid");
        Map<String, Object> tag = tag(store, "宋瓷");
        thread(store, author, "一只宋代青瓷碗", tag);
        String me = AppRun.login("13300000162", "pw162");
        // A follow row links me (uid) to the author (touid); without it the feed would have
        // nothing to show.
        store.insert("follows", "id", Store.row("uid", me, "touid", author, "dateline", Store.now(), "isnew", "1"));
        store.insert("tagFollows", "id", Store.row("uid", me, "tagid", Store.str(tag, "tagid"), "dateline", Store.now()));

        final FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The feed arrives from the server after setup, so the test waits before it reads the
        // texts.
        AppRun.until(() -> AppRun.texts(index).contains("一只宋代青瓷碗"));
        assertTrue(AppRun.texts(index).contains("藏友" + author));
        // Read through the fragment's static instance field, which IndexActivity's setup is
        // expected to have filled.
        View myTopics = CommunityAttentionFragment.instance.getView().findViewById(R.id.ll_tag);
        assertTrue(myTopics.isShown());
        // The only followed tag, so it is child 0.
        View topic = ((ViewGroup) myTopics).getChildAt(0);
        assertEquals("宋瓷", ((TextView) topic.findViewById(R.id.tv_detail)).getText().toString());
        topic.performClick();
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once.
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Store.str(tag, "tagid"), opened.getStringExtra("tagid"));
    }

    /**
     * Seeds a liked thread under a tag, an unliked untagged thread, a recommend row and a master.
     * It then checks the hot order, the master shown in the head, the New and Recommend tabs, and
     * the hot topic chip's link.
     */
    @Test
    public void discoverFeedShowsHotNewAndRecommendedThreadsUnderItsHead() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000171", "pw171", ""), "uid");
        Map<String, Object> tag = tag(store, "明清家具");
        Map<String, Object> hot = thread(store, author, "黄花梨圈椅一对", tag);
        // Five fresh accounts each like the hot thread once. Each number ends in 2+i after the
        // shared prefix, so the five logins are distinct and none repeats the author's.
        for (int i = 0; i < 5; i++) {
            String fan = Store.str(Account.create(store, "1330000017" + (2 + i), "pw", ""), "uid");
            store.insert("likes", "id", Store.row("uid", fan, "tid", Store.str(hot, "tid"), "dateline", Store.now()));
        }
        // No tag arguments, so its picture carries an empty topic list.
        thread(store, author, "刚收的铜镜");
        // Only the hot thread is recommended, which is what the Recommend tab is checked against
        // below.
        store.insert("recommends", "id", Store.row("tid", Store.str(hot, "tid"), "rtype", "1"));
        // The master row's name must appear in the discover head, checked after the first load.
        store.insert("masters", "uid", Store.row("name", "王大师", "head", "", "cover", "", "strong", "瓷器鉴定", "brief", "",
                "message", ""));

        final FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // feed only reads lists that are shown, so this also waits for the discover list to be on
        // screen.
        AppRun.until(() -> feed(index).contains("黄花梨圈椅一对"));
        List<String> hotFeed = feed(index);
        // the fresh thread, liked by none, comes after the liked one (or on a later page)
        int later = hotFeed.indexOf("刚收的铜镜");
        assertTrue(later == -1 || later > hotFeed.indexOf("黄花梨圈椅一对"));
        assertTrue(AppRun.texts(index).contains("王大师"));

        // The New tab must put the later, unliked thread at the top, so the wait ends only when it
        // sits at index 0.
        index.findViewById(R.id.tv_head_new).performClick();
        AppRun.until(() -> feed(index).indexOf("刚收的铜镜") == 0);

        // The Recommend tab must keep the recommended thread and drop the other one.
        index.findViewById(R.id.tv_head_recommend).performClick();
        AppRun.until(() -> feed(index).contains("黄花梨圈椅一对") && !feed(index).contains("刚收的铜镜"));

        // The chips are searched by name because their order is not asserted. If none matches,
        // topic stays null and the click below fails with a NullPointerException.
        ViewGroup hotTopics = (ViewGroup) index.findViewById(R.id.ll_hot_topic).findViewById(R.id.ll_tag);
        View topic = null;
        for (int i = 0; i < hotTopics.getChildCount(); i++) {
            TextView name = (TextView) hotTopics.getChildAt(i).findViewById(R.id.tv_detail);
            if (name != null && name.getText().toString().equals("明清家具")) {
                topic = hotTopics.getChildAt(i);
            }
        }
        topic.performClick();
        Intent opened = shadowOf(index).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Store.str(tag, "tagid"), opened.getStringExtra("tagid"));
    }

    /**
     * Twelve threads fill one page of ten and part of a second. After the second page is appended,
     * switching to the New tab must show only that tab's first page of ten.
     */
    @Test
    public void aHeadTabAfterAFurtherPageShowsOnlyItsOwnFirstPage() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000177", "pw177", ""), "uid");
        for (int i = 0; i < 12; i++) {
            thread(store, author, "旧藏字画" + i);
        }
        final FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // The first page holds 10 of the 12 threads.
        AppRun.until(() -> feed(index).size() == 10);
        // The discover fragment is found by type among the support fragments; get() throws if
        // there is none.
        CommunityFindFragment1 discover = (CommunityFindFragment1) index.getSupportFragmentManager().getFragments()
                .stream().filter(f -> f instanceof CommunityFindFragment1).findFirst().get();
        ListView list = (ListView) discover.getView().findViewById(R.id.listview);
        // Selects the last row so that the list stands at its end when the scroll callback runs.
        list.setSelection(list.getCount() - 1);
        // A wait whose condition already holds, placed as a step between the selection and the
        // scroll event.
        AppRun.until(() -> true);
        // Calls the fragment's scroll callback directly with the idle state, the event on which it
        // fetches the next page.
        discover.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        AppRun.until(() -> feed(index).size() > 10);
        // Copied to a local so the lambda below can use it; the wait ends once the count moves
        // away from it.
        int shown = feed(index).size();

        index.findViewById(R.id.tv_head_new).performClick();
        AppRun.until(() -> feed(index).size() != shown);
        // With 12 threads, a new page appended to the old rows would give more than 10, so exactly
        // 10 means the tab started afresh.
        assertEquals(10, feed(index).size());
    }

    /**
     * A delete event for an id the feed doesn't show, followed by a reply event for a shown
     * thread, must leave both seeded threads in the feed.
     */
    @Test
    public void anEventForAThreadNotInTheFeedIsNotAppliedToTheNextThread() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000178", "pw178", ""), "uid");
        String tid = Store.str(thread(store, author, "清代竹雕笔筒"), "tid");
        thread(store, author, "民国紫檀镇纸");
        AppRun.login("13300000179", "pw179");
        ActivityController<IndexActivity> controller = Robolectric.buildActivity(IndexActivity.class).setup();
        FragmentActivity index = controller.get();
        // Switches the index screen to the discover feed, where both threads are listed.
        index.findViewById(R.id.firstpager_find).performClick();
        AppRun.until(() -> feed(index).contains("清代竹雕笔筒"));

        // a thread that this feed doesn't show is deleted elsewhere, and the feed comes back in front
        ThreadActions.getInstance().broadcastAction(index, "ThreadDatailDelete", "0" + tid);
        AppRun.until(() -> true);
        // Pausing then resuming the same activity stands for the feed leaving the front and coming
        // back.
        controller.pause().resume();
        AppRun.until(() -> true);
        // then a reply is made to the shown thread
        PersonModle reply = new PersonModle();
        reply.setUname("藏友");
        reply.setMessage("刀工精细");
        ThreadActions.getInstance().broadcastActionWithData(index, "UpdataReplyThreadData", tid, reply);
        AppRun.until(() -> true);
        // Both messages remain, so neither event removed or altered a neighbouring row.
        assertTrue(feed(index).containsAll(Arrays.asList("清代竹雕笔筒", "民国紫檀镇纸")));
    }

    /**
     * Checks the normal post's detail: the message, the reply count, the reply row, the view
     * counter, the topic chip's link, and for a video post the VideoView's path.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void postDetailShowsThePostItsRepliesAndTopics() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000181", "pw181", ""), "uid");
        String replier = Store.str(Account.create(store, "13300000182", "pw182", ""), "uid");
        Map<String, Object> tag = tag(store, "紫砂壶");
        Map<String, Object> thread = thread(store, author, "顾景舟款石瓢壶", tag);
        String tid = Store.str(thread, "tid");
        // isheart "0" makes it a plain reply; empty touid and topid mean it answers the thread,
        // not another reply.
        store.insert("posts", "pid", Store.row("tid", tid, "uid", replier, "message", "包浆很自然", "dateline",
                Store.now(), "isheart", "0", "touid", "", "topid", ""));

        Activity detail = Robolectric.buildActivity(NomalThreadContentActivity.class,
                new Intent().putExtra("tid", tid).putExtra("thread_type", "1")).setup().get();
        AppRun.until(() -> AppRun.texts(detail).contains("顾景舟款石瓢壶"));
        // One reply seeded, so the count reads "1条回复".
        assertTrue(AppRun.texts(detail).contains("1条回复"));
        assertTrue(rows((ListView) detail.findViewById(R.id.post_arr)).contains("包浆很自然"));
        // Read from the same map insert returned, so the count the server kept after the single
        // open must be 1.
        assertEquals(1, Store.num(thread, "views"));
        ViewGroup topics = (ViewGroup) detail.findViewById(R.id.ll_tags);
        // The chip's name is the first TextView found in depth-first order under the first chip.
        assertEquals("紫砂壶", ((TextView) views(topics.getChildAt(0)).stream().filter(v -> v instanceof TextView)
                .findFirst().get()).getText().toString());
        topics.getChildAt(0).performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Store.str(tag, "tagid"), opened.getStringExtra("tagid"));

        // a video post plays the video of its first attachment
        Map<String, Object> video = thread(store, author, "老银器开箱视频", tag);
        // Changed after insert. Like the views check above, the test expects edits to the returned
        // row to reach what the server answers.
        video.put("type", "4");
        ((Map<String, Object>) ((List<?>) video.get("attachs")).get(0)).put("videoUrl", "http://video.auctionapp.example/v1.mp4");
        Activity player = Robolectric.buildActivity(NomalThreadContentActivity.class,
                new Intent().putExtra("tid", Store.str(video, "tid")).putExtra("thread_type", "4")).setup().get();
        AppRun.until(() -> AppRun.texts(player).contains("老银器开箱视频"));
        VideoView view = (VideoView) player.findViewById(R.id.record_preview);
        assertTrue(view.isShown());
        // The shadow records the path handed to the VideoView, which must be the attachment's
        // videoUrl.
        assertEquals("http://video.auctionapp.example/v1.mp4", shadowOf(view).getVideoPath());
    }

    /**
     * Seeds an identification thread (type "2") with one heart-felt appraisal and one plain reply.
     * The heart list must show only the appraisal, the reply list the plain reply, and the
     * appraisal's heart must open its page.
     */
    @Test
    public void identificationPostShowsItsHeartFeltAppraisalWhichLinksToItsPage() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000191", "pw191", ""), "uid");
        String expert = Store.str(Account.create(store, "13300000192", "pw192", ""), "uid");
        Map<String, Object> thread = thread(store, author, "请帮忙看看这枚铜钱", tag(store, "古钱币"));
        thread.put("type", "2");
        String tid = Store.str(thread, "tid");
        // isheart "1" marks the expert's post as heart-felt; the author's reply below is "0".
        store.insert("posts", "pid", Store.row("tid", tid, "uid", expert, "message", "真品，乾隆通宝宝泉局", "dateline",
                Store.now(), "isheart", "1", "touid", "", "topid", ""));
        store.insert("posts", "pid", Store.row("tid", tid, "uid", author, "message", "谢谢老师", "dateline", Store.now(),
                "isheart", "0", "touid", "", "topid", ""));

        Activity detail = Robolectric.buildActivity(IdentifyThreadContentActivity.class, new Intent().putExtra("tid", tid))
                .setup().get();
        AppRun.until(() -> AppRun.texts(detail).contains("请帮忙看看这枚铜钱"));
        // Both posts count as replies, so the total reads 2 even though they show in different
        // lists.
        assertTrue(AppRun.texts(detail).contains("2条回复"));
        ListView hearts = (ListView) detail.findViewById(R.id.listview_heart);
        assertTrue(hearts.isShown());
        assertTrue(rows(hearts).contains("真品，乾隆通宝宝泉局"));
        assertFalse(rows(hearts).contains("谢谢老师"));
        assertTrue(rows((ListView) detail.findViewById(R.id.post_arr)).contains("谢谢老师"));

        // Builds row 0 from the adapter, so its heart view can be clicked without laying the list
        // out.
        View row = hearts.getAdapter().getView(0, null, hearts);
        View heart = row.findViewById(R.id.ll_heart);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        // AppRun.next gives the screen the click started, here the page the heart opens.
        Activity page = AppRun.next(detail);
        assertTrue(page instanceof LiuLanQiActivity);
        // The url must end with a query naming this thread's heart page.
        assertTrue(page.getIntent().getStringExtra("url").endsWith("mod=Thread&act=heart&tid=" + tid));
    }

    /**
     * No network, so neither detail screen ever receives its thread. Their author button must then
     * start no screen.
     */
    @Test
    public void aPostsAuthorButtonDoesNothingBeforeItsDetailArrives() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000193", "pw193", ""), "uid");
        String tid = Store.str(thread(store, author, "未开门的青铜鼎"), "tid");
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes the device look offline before either screen
        // starts.
        shadowOf(network).setActiveNetworkInfo(null);
        Activity identification = Robolectric.buildActivity(IdentifyThreadContentActivity.class,
                new Intent().putExtra("tid", tid)).setup().get();
        Activity post = Robolectric.buildActivity(NomalThreadContentActivity.class,
                new Intent().putExtra("tid", tid).putExtra("thread_type", "1")).setup().get();
        for (Activity detail : new Activity[] { identification, post }) {
            detail.findViewById(R.id.zm_gocenter).performClick();
            // A null next started activity means the click started nothing.
            assertEquals(null, shadowOf(detail).getNextStartedActivity());
        }
    }

    /**
     * Sending an empty reply only shows a toast. Tapping an earlier reply's message makes the next
     * send answer that reply, and this is checked on screen, in the stored post and in the news
     * row.
     */
    @Test
    public void replyToAReplyIsSentAndShownButNotAnEmptyOne() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000201", "pw201", ""), "uid");
        String first = Store.str(Account.create(store, "13300000202", "pw202", ""), "uid");
        String tid = Store.str(thread(store, author, "民国粉彩瓶", tag(store, "粉彩")), "tid");
        Map<String, Object> earlier = store.insert("posts", "pid", Store.row("tid", tid, "uid", first, "message",
                "画工一般", "dateline", Store.now(), "isheart", "0", "touid", "", "topid", ""));
        String me = AppRun.login("13300000203", "pw203");

        Activity detail = Robolectric.buildActivity(NomalThreadContentActivity.class,
                new Intent().putExtra("tid", tid).putExtra("thread_type", "1")).setup().get();
        AppRun.until(() -> AppRun.texts(detail).contains("民国粉彩瓶"));
        // The input is still empty, so sending must only give the toast.
        detail.findViewById(R.id.zm_send_post).performClick();
        assertEquals("请说点什么吧！", AppRun.toast());

        ListView replies = (ListView) detail.findViewById(R.id.post_arr);
        // The first row after the headers, the earlier reply, since only one reply is seeded.
        View row = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
        row.findViewById(R.id.post_message).performClick();
        EditText input = (EditText) detail.findViewById(R.id.zm_et_msg);
        // The hint holds two spaces after "回复" and ends with a colon; the shown reply below starts
        // with this same text.
        assertEquals("回复  藏友" + first + ":", input.getHint().toString());
        input.setText("我看是老的");
        detail.findViewById(R.id.zm_send_post).performClick();
        // The new row joins the hint and the message, e.g. "回复  藏友<uid>:我看是老的".
        AppRun.until(() -> rows(replies).contains("回复  藏友" + first + ":我看是老的"));
        assertTrue(AppRun.texts(detail).contains("2条回复"));
        // My reply must point at the first replier (touid) and at the earlier post (topid).
        Map<String, Object> sent = store.first("posts", "tid", tid, "uid", me);
        assertEquals("我看是老的", sent.get("message"));
        assertEquals(first, sent.get("touid"));
        assertEquals(Store.str(earlier, "pid"), sent.get("topid"));
        // Exactly one news row of kind post tells the first replier of this new pid.
        assertEquals(1, store.select("news", "uid", first, "kind", "post", "pid", Store.str(sent, "pid")).size());
    }

    /**
     * Liking the post updates the label and count at once, then the like row is stored later. The
     * likers screen must list me, and the reward head must show the replier the author rewarded.
     */
    @Test
    public void likingAPostAddsMeToItsLikersAndTheRewardedRepliersAreListed() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000211", "pw211", ""), "uid");
        String replier = Store.str(Account.create(store, "13300000212", "pw212", ""), "uid");
        String tid = Store.str(thread(store, author, "清代竹雕笔筒", tag(store, "竹雕")), "tid");
        Map<String, Object> post = store.insert("posts", "pid", Store.row("tid", tid, "uid", replier, "message", "刀工好",
                "dateline", Store.now(), "isheart", "0", "touid", "", "topid", ""));
        // A reward from the author to the replier for that post, worth 5 gold; it is what makes
        // the reward head appear.
        store.insert("rewards", "id", Store.row("uid", author, "touid", replier, "pid", Store.str(post, "pid"), "dibs",
                "", "gold", 5, "actid", "", "dateline", Store.now()));
        String me = AppRun.login("13300000213", "pw213");

        Activity detail = Robolectric.buildActivity(NomalThreadContentActivity.class,
                new Intent().putExtra("tid", tid).putExtra("thread_type", "1")).setup().get();
        AppRun.until(() -> AppRun.texts(detail).contains("清代竹雕笔筒"));
        detail.findViewById(R.id.zm_ll_zan).performClick();
        // Checked without waiting, so the label and count change as soon as the click is handled.
        assertTrue(AppRun.texts(detail).contains("已赞"));
        assertTrue(AppRun.texts(detail).contains("1人赞了"));
        // The like row is written after the server answers, hence the wait.
        AppRun.until(() -> store.first("likes", "uid", me, "tid", tid) != null);

        detail.findViewById(R.id.ll_good_parent).performClick();
        Activity likers = AppRun.next(detail);
        assertTrue(likers instanceof AllZanActivity);
        AppRun.until(() -> AppRun.texts(likers).contains("藏友" + me));
        assertTrue(AppRun.texts(likers).contains("赞过的人"));

        // Visible because of the seeded reward row.
        assertTrue(detail.findViewById(R.id.ll_reward_head_parent).isShown());
        detail.findViewById(R.id.ll_reward_head_parent).performClick();
        Activity rewarded = AppRun.next(detail);
        AppRun.until(() -> AppRun.texts(rewarded).contains("藏友" + replier));
        assertTrue(AppRun.texts(rewarded).contains("回复被打赏的人"));
    }

    /**
     * Supporting a reply on an identification thread must set its count to "1" right away and
     * later store a postApproves row for me and that post.
     */
    @Test
    public void supportingAnAppraisalCountsIt() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000214", "pw214", ""), "uid");
        String expert = Store.str(Account.create(store, "13300000215", "pw215", ""), "uid");
        Map<String, Object> thread = thread(store, author, "这块和田玉是籽料吗", tag(store, "和田玉"));
        thread.put("type", "2");
        String tid = Store.str(thread, "tid");
        Map<String, Object> post = store.insert("posts", "pid", Store.row("tid", tid, "uid", expert, "message", "山料",
                "dateline", Store.now(), "isheart", "0", "touid", "", "topid", ""));
        String me = AppRun.login("13300000216", "pw216");

        Activity detail = Robolectric.buildActivity(IdentifyThreadContentActivity.class, new Intent().putExtra("tid", tid))
                .setup().get();
        AppRun.until(() -> AppRun.texts(detail).contains("这块和田玉是籽料吗"));
        ListView replies = (ListView) detail.findViewById(R.id.post_arr);
        // The first reply row after the headers, the expert's only post.
        View row = replies.getAdapter().getView(replies.getHeaderViewsCount(), null, replies);
        row.findViewById(R.id.ll_identify_good_zan).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.identify_good_count)).getText().toString());
        AppRun.until(() -> store.first("postApproves", "uid", me, "pid", Store.str(post, "pid")) != null);
    }

    /**
     * Walks the picture publishing flow end to end: choose a photo, add a new topic, write the
     * message, publish. The new post must open, the thread and its new tag must be stored, and the
     * uploaded bytes must match the photo's size.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void publishingAPicturePostWithANewTopicOpensTheNewPost() throws Exception {
        Store store = AppRun.server().store();
        String me = AppRun.login("13300000221", "pw221");
        // An existing tag named 铜镜; the topic made later, 战国铜镜, is a different name.
        tag(store, "铜镜");
        File photo = galleryPhoto("mirror.jpg");
        FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.firstpager_add).performClick();
        // The add button shows a popup; the latest popup window is taken from the application's
        // shadow.
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.ll_picture_word).performClick();
        final Activity choose = AppRun.next(index);
        assertTrue(choose instanceof ChoiceGoodImgActivity);

        // Pressing done before choosing gives the toast.
        choose.findViewById(R.id.choiceimg_wancheng).performClick();
        assertEquals("您未选择图片", AppRun.toast());
        GridView grid = (GridView) choose.findViewById(R.id.choiceimg_gridview);
        // The grid fills asynchronously; the wait expects three items, and the photo's path is
        // asserted at position 2.
        AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
        assertEquals(photo.getPath(), grid.getAdapter().getItem(2));
        grid.getAdapter().getView(2, null, grid).findViewById(R.id.ll_choice).performClick();
        choose.findViewById(R.id.choiceimg_wancheng).performClick();
        final Activity tagging = AppRun.next(choose);
        assertTrue(tagging instanceof AddPictureTag);

        // Next without a topic gives the toast.
        tagging.findViewById(R.id.ll_tag_next).performClick();
        assertEquals("请至少添加一个话题哦~", AppRun.toast());
        AppRun.until(() -> clickable(tagging, "添加话题") != null);
        clickable(tagging, "添加话题").performClick();
        // The edit screen is started by hand and its result is given back with receiveResult,
        // because the tagging screen and the topic screen were built separately.
        Intent edit = shadowOf(tagging).getNextStartedActivity();
        final Activity topic = AppRun.start(edit);
        // the hot topics load on start and, when they come, hide the search's rows: wait for them first
        AppRun.until(() -> ((ViewGroup) topic.findViewById(R.id.hot_flow_tag)).getChildCount() > 0);
        ((EditText) topic.findViewById(R.id.text_input)).setText("战国铜镜");
        // No stored tag is named 战国铜镜, so the search offers the row that adds it as a new topic.
        AppRun.until(() -> AppRun.texts(topic).contains("添加新话题 :战国铜镜"));
        clickable(topic, "添加新话题 :战国铜镜").performClick();
        shadowOf(tagging).receiveResult(edit, shadowOf(topic).getResultCode(), shadowOf(topic).getResultIntent());
        assertTrue(AppRun.texts(tagging).contains("战国铜镜"));
        tagging.findViewById(R.id.ll_tag_next).performClick();
        final Activity publish = AppRun.next(tagging);
        assertTrue(publish instanceof PublishTagActivity);

        ((EditText) publish.findViewById(R.id.publish_tag_message)).setText("新收一面战国铜镜");
        publish.findViewById(R.id.ll_tag_next).performClick();
        // Publishing opens the new post once the server answers; opened waits for that intent.
        Activity post = opened(publish, NomalThreadContentActivity.class);
        AppRun.until(() -> AppRun.texts(post).contains("新收一面战国铜镜"));
        assertTrue(AppRun.texts(post).contains("战国铜镜"));
        Map<String, Object> thread = store.get("threads", post.getIntent().getStringExtra("tid"));
        assertEquals(me, thread.get("uid"));
        // "1" is the type of a picture post, which the detail was opened with.
        assertEquals("1", thread.get("type"));
        Map<String, Object> made = store.first("tags", "tagname", "战国铜镜");
        Map<String, Object> picture = (Map<String, Object>) ((List<?>) thread.get("attachs")).get(0);
        Map<String, Object> label = (Map<String, Object>) ((List<?>) picture.get("tags")).get(0);
        // The tag created for 战国铜镜 must be the one placed on the first picture.
        assertEquals(Store.str(made, "tagid"), Store.str(label, "tagid"));
        // The stored upload must hold as many bytes as the file written by galleryPhoto.
        assertEquals(photo.length(), store.uploadAt(Store.str(picture, "attachment")).bytes.length);
    }

    /**
     * Publishes an identification that invites an expert. The expert picker must list the expert,
     * the thread must store the expert's uid, and my gold must drop from 50 to 30.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void askingForAnIdentificationInvitesAnExpertForGold() throws Exception {
        Store store = AppRun.server().store();
        Map<String, Object> expert = Account.create(store, "13300000222", "pw222", "");
        expert.put("gold", 20);
        Map<String, Object> tag = tag(store, "青花瓷");
        // Three threads under 青花瓷 and one heart-felt appraisal by the expert give the expert
        // history under this tag before the invite.
        String earlier = Store.str(thread(store, Store.str(expert, "uid"), "元青花残片", tag), "tid");
        thread(store, Store.str(expert, "uid"), "青花缠枝莲纹碗", tag);
        thread(store, Store.str(expert, "uid"), "青花鱼藻纹罐", tag);
        store.insert("posts", "pid", Store.row("tid", earlier, "uid", Store.str(expert, "uid"), "message", "至正型",
                "dateline", Store.now(), "isheart", "1", "touid", "", "topid", ""));
        String me = AppRun.login("13300000223", "pw223");
        // Set straight on my user row; the check at the end expects 30, so the invite costs 50 −
        // 30 = 20.
        store.user(me).put("gold", 50);
        File photo = galleryPhoto("plate.jpg");

        FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.firstpager_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_identify).performClick();
        Activity choose = AppRun.next(index);
        GridView grid = (GridView) choose.findViewById(R.id.choiceimg_gridview);
        // In this flow the grid is expected to hold two items, with the photo at position 1.
        AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.ll_choice).performClick();
        choose.findViewById(R.id.choiceimg_wancheng).performClick();
        Activity tagging = AppRun.next(choose);
        // The seeded tag appears on the tagging screen and is picked through its clickable
        // ancestor.
        AppRun.until(() -> clickable(tagging, "青花瓷") != null);
        clickable(tagging, "青花瓷").performClick();
        tagging.findViewById(R.id.ll_tag_next).performClick();
        Activity publish = AppRun.next(tagging);

        publish.findViewById(R.id.ll_tag_next).performClick();
        // The message is still empty, so publishing only shows the dialog asking for a
        // description.
        assertTrue(dialogTexts().contains("请详细描述您的鉴定要求,会得到更准确的鉴定结果!"));
        publish.findViewById(R.id.rl_request_identify).performClick();
        Intent invite = shadowOf(publish).getNextStartedActivity();
        // The expert picker is started by hand; its result goes back to the publish screen with
        // receiveResult below.
        Activity experts = AppRun.start(invite);
        ListView list = (ListView) experts.findViewById(R.id.listview);
        AppRun.until(() -> rows(list).contains("藏友" + Store.str(expert, "uid")));
        // The picker is expected to show the text "50", the value my gold was set to.
        assertTrue(AppRun.texts(experts).contains("50"));
        // Row 0 is the expert, the only account listed.
        list.getAdapter().getView(0, null, list).performClick();
        shadowOf(publish).receiveResult(invite, shadowOf(experts).getResultCode(), shadowOf(experts).getResultIntent());
        assertTrue(AppRun.texts(publish).contains("藏友" + Store.str(expert, "uid")));

        ((EditText) publish.findViewById(R.id.publish_tag_message)).setText("青花盘，底款大明成化年制，请老师掌眼");
        publish.findViewById(R.id.ll_tag_next).performClick();
        Activity post = opened(publish, IdentifyThreadContentActivity.class);
        AppRun.until(() -> AppRun.texts(post).contains("青花盘，底款大明成化年制，请老师掌眼"));
        Map<String, Object> thread = store.get("threads", post.getIntent().getStringExtra("tid"));
        assertEquals("2", thread.get("type"));
        assertEquals(Store.str(expert, "uid"), thread.get("inviteUid"));
        // 50 gold before, minus 20 for the invite, leaves 30.
        assertEquals(30, Store.num(store.user(me), "gold"));
        assertEquals(photo.length(), store.uploadAt(Store.str((Map<String, Object>) ((List<?>) thread.get("attachs")).get(0),
                "attachment")).bytes.length);
    }

    /**
     * The screen of that class that the given screen opened (waiting for the network answer that
     * opens it), started as the system would; earlier intents still queued (the interest picker of
     * a first login) do not count.
     */
    private static Activity opened(Activity from, Class<? extends Activity> type) {
        // Peeking leaves the intent queued, so the wait can check the class on each pass; only the
        // matching intent is then taken off and started.
        AppRun.until(() -> shadowOf(from).peekNextStartedActivity() != null
                && type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName()));
        return AppRun.start(shadowOf(from).getNextStartedActivity());
    }

    /** The texts of the latest dialog shown. */
    private static List<String> dialogTexts() {
        List<String> texts = new ArrayList<String>();
        // Only the latest dialog is read; its decor view holds the dialog's texts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        for (View view : views(dialog.getWindow().getDecorView())) {
            // Hidden text views are skipped, so only what is on screen counts.
            if (view instanceof TextView && view.isShown()) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** A photo in the device's gallery (the media store), as the camera app leaves one. */
    private static File galleryPhoto(String name) throws Exception {
        // Registers the fake media provider under the media authority, so the insert and query
        // below have a provider to answer them.
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // Places the photo under DCIM/Camera/, as a camera app would.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "DCIM/Camera/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File photo;
        // Asks the provider for the DATA column to learn the file path it assigned to the new row.
        try (Cursor row = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
            row.moveToFirst();
            photo = new File(row.getString(0));
        }
        // Creates the folders first, so the stream below can open the path.
        photo.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(photo)) {
            // A 64×64 bitmap compressed to JPEG at quality 90 gives a real file; its length is
            // compared with the upload in the publishing tests.
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return photo;
    }

    /** The view a person taps to hit the text shown: the nearest one, from the text up, that has a click listener. */
    private static View clickable(Activity activity, String text) {
        // The views come in depth-first order from the root, so the first text view that matches
        // decides the result.
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                // Climbs parents until one has a click listener; the climb ends when a parent is
                // not a View.
                for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                    if (v.hasOnClickListeners()) {
                        return v;
                    }
                }
            }
        }
        // Also returned when no ancestor has a listener; the tests wait until the result is
        // non-null.
        return null;
    }

    /**
     * Lists a topic's posts (leaving out those of another topic), filters to identifications,
     * ranks by likes, and checks that following updates the button and stores a follow row.
     */
    @Test
    public void topicPageListsItsPostsByTabAndCanBeFollowed() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000231", "pw231", ""), "uid");
        Map<String, Object> tag = tag(store, "寿山石");
        String tagid = Store.str(tag, "tagid");
        thread(store, author, "田黄冻石章", tag);
        // Turned into an identification after insert, so the identification tab has exactly one
        // thread.
        thread(store, author, "这是芙蓉石吗", tag).put("type", "2");
        // Under a different tag, so it must not appear on this topic's page.
        thread(store, author, "不在这个话题", tag(store, "鸡血石"));
        String me = AppRun.login("13300000232", "pw232");

        Activity page = Robolectric.buildActivity(TagListActivity.class, new Intent().putExtra("tagid", tagid)).setup().get();
        AppRun.until(() -> feed(page).contains("田黄冻石章"));
        assertTrue(feed(page).contains("这是芙蓉石吗"));
        assertFalse(feed(page).contains("不在这个话题"));
        assertTrue(AppRun.texts(page).contains("寿山石"));

        page.findViewById(R.id.ll_identify).performClick();
        AppRun.until(() -> !feed(page).contains("田黄冻石章"));
        // The identification tab leaves only the type "2" thread.
        assertEquals(Arrays.asList("这是芙蓉石吗"), feed(page));
        // the ranking tab: the most liked and replied first
        store.insert("likes", "id", Store.row("uid", author, "tid", Store.str(store.first("threads", "message", "田黄冻石章"), "tid"),
                "dateline", Store.now()));
        // The one like seeded just above puts 田黄冻石章 first once both threads load.
        page.findViewById(R.id.ll_action_top).performClick();
        AppRun.until(() -> feed(page).size() == 2);
        assertEquals("田黄冻石章", feed(page).get(0));

        TextView follow = (TextView) page.findViewById(R.id.follow);
        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        // The label changes as soon as the click is handled; the row below is stored after the
        // server answers.
        assertEquals("已关注", follow.getText().toString());
        AppRun.until(() -> store.first("tagFollows", "uid", me, "tagid", tagid) != null);
    }

    /**
     * Me, an author under the topic, applies to manage it. Submitting without a reason shows a
     * dialog, and the reason sent is stored with status "0".
     */
    @Test
    public void applyingToManageATopicSendsTheReason() {
        Store store = AppRun.server().store();
        Map<String, Object> tag = tag(store, "核雕");
        String tagid = Store.str(tag, "tagid");
        String me = AppRun.login("13300000241", "pw241");
        // A thread by me under the tag, which the next test shows is needed before applying.
        thread(store, me, "橄榄核雕十八罗汉", tag);

        Activity page = Robolectric.buildActivity(TagListActivity.class, new Intent().putExtra("tagid", tagid)).setup().get();
        AppRun.until(() -> feed(page).contains("橄榄核雕十八罗汉"));
        page.findViewById(R.id.ll_tag_manager).performClick();
        Activity apply = AppRun.next(page);
        assertTrue(apply instanceof RequestTagManagerActivity);
        AppRun.until(() -> apply.findViewById(R.id.tv_finish_shop).isShown());
        assertFalse(apply.findViewById(R.id.request_rule).isShown()); // the rules come with a refusal alone
        apply.findViewById(R.id.tv_finish_shop).performClick();
        // Submitting with an empty reason only shows the dialog; nothing is checked as stored at
        // this point.
        assertTrue(dialogTexts().contains("为了你尽快通过审核,请填写详细的申请理由"));
        ((EditText) apply.findViewById(R.id.edit_reason)).setText("玩核雕十年，每天都来");
        apply.findViewById(R.id.tv_finish_shop).performClick();
        // The submitted view appears after the server stores the application.
        AppRun.until(() -> apply.findViewById(R.id.ll_submit).isShown());
        Map<String, Object> application = store.first("tagManagers", "uid", me, "tagid", tagid);
        assertEquals("玩核雕十年，每天都来", application.get("reason"));
        assertEquals("0", application.get("status"));
    }

    /**
     * With no thread of mine under the tag, the screen shows the refusal and hides the submit
     * button. The rules link opens the tag's rules page and no application is stored.
     */
    @Test
    public void onlyAuthorsInATopicMayApplyToManageItAndAreShownItsRules() {
        Store store = AppRun.server().store();
        String tagid = Store.str(tag(store, "竹刻"), "tagid");
        AppRun.login("13300000242", "pw242");

        Activity apply = Robolectric.buildActivity(RequestTagManagerActivity.class, new Intent().putExtra("tagid", tagid))
                .setup().get();
        AppRun.until(() -> AppRun.texts(apply).contains("在该话题下发过帖子才能申请管理该话题"));
        assertFalse(apply.findViewById(R.id.tv_finish_shop).isShown());
        assertTrue(apply.findViewById(R.id.request_rule).isShown());
        apply.findViewById(R.id.request_rule).performClick();
        Activity rules = AppRun.next(apply);
        assertTrue(rules instanceof LiuLanQiActivity);
        assertTrue(rules.getIntent().getStringExtra("url").endsWith("mod=Thread&act=tagManagerRule&tagid=" + tagid));
        // No tagManagers row exists for the tag, since nothing could be submitted.
        assertTrue(store.select("tagManagers", "tagid", tagid).isEmpty());
    }

    /**
     * Five threads give 端砚 five uses on the hot list. The followed tab lists only 歙砚, and clicking
     * it opens that tag's page.
     */
    @Test
    public void hotAndFollowedTopicsAreListedAndOpenTheirPages() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000251", "pw251", ""), "uid");
        Map<String, Object> inkstone = tag(store, "端砚");
        for (int i = 0; i < 5; i++) {
            // Each thread call adds 1 to the tag's uses, so 端砚 goes from 0 to 5.
            thread(store, author, "端砚" + i, inkstone);
        }
        Map<String, Object> followed = tag(store, "歙砚");
        String me = AppRun.login("13300000252", "pw252");
        store.insert("tagFollows", "id", Store.row("uid", me, "tagid", Store.str(followed, "tagid"), "dateline", Store.now()));

        Activity topics = Robolectric.buildActivity(HotTopicActivity.class).setup().get();
        AppRun.until(() -> AppRun.texts(topics).contains("端砚"));
        List<String> hot = AppRun.texts(topics);
        // The text right after the name is its use count, "5".
        assertEquals("5", hot.get(hot.indexOf("端砚") + 1));
        ((ViewPager) topics.findViewById(R.id.node_view_pager)).setCurrentItem(1);
        Fragment mine = null;
        for (Fragment f : ((FragmentActivity) topics).getSupportFragmentManager().getFragments()) {
            if (f instanceof AttetionTopicFragment) {
                mine = f;
            }
        }
        // The hot list holds every topic, 歙砚 too, so the followed list is read from its own fragment.
        final ListView followedList = (ListView) mine.getView().findViewById(R.id.jg_listview);
        AppRun.until(() -> rows(followedList).contains("歙砚"));
        // Of the topics ending in 砚, only the followed 歙砚 must be listed.
        assertEquals(Arrays.asList("歙砚"), rows(followedList).stream()
                .filter(t -> t.endsWith("砚")).collect(Collectors.toList()));
        // The first 歙砚 text in depth-first order; the intent is checked for that tag's id.
        clickable(topics, "歙砚").performClick();
        Activity page = AppRun.next(topics);
        assertTrue(page instanceof TagListActivity);
        assertEquals(Store.str(followed, "tagid"), page.getIntent().getStringExtra("tagid"));
    }

    /**
     * An empty search gives a toast; 宣德 finds the topic and is stored in history, the players tab
     * finds the renamed author, and the history chip searches topics again and opens the tag's
     * page.
     */
    @Test
    public void searchingTopicsAndPlayersByAChineseKeyAndTheKeyIsRemembered() {
        Store store = AppRun.server().store();
        String author = Store.str(Account.create(store, "13300000261", "pw261", ""), "uid");
        Map<String, Object> censer = tag(store, "宣德炉");
        thread(store, author, "宣德炉一只", censer);
        // Renamed after creating the account, so the players search matches 宣德斋主.
        store.user(author).put("uname", "宣德斋主");
        String me = AppRun.login("13300000262", "pw262");

        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        search.findViewById(R.id.ll_search_index).performClick();
        assertEquals("请输入文字搜索", AppRun.toast());
        EditText box = (EditText) search.findViewById(R.id.etc_search);
        ListView results = (ListView) search.findViewById(R.id.lv_search);
        // the hot topics, which share the list, come first, lest they replace the results
        AppRun.until(() -> search.findViewById(R.id.ll_hot_search).getVisibility() == View.VISIBLE);
        // The hot adapter is kept so the wait below can tell the results apart from it.
        ListAdapter hot = results.getAdapter();
        box.setText("宣德");
        search.findViewById(R.id.ll_search_index).performClick();
        AppRun.until(() -> results.getAdapter() != hot && rows(results).contains("宣德炉"));
        // The search stores its key in my history.
        assertEquals("宣德", Store.str(store.first("searchHistory", "uid", me), "key"));

        search.findViewById(R.id.ll_search_friend).performClick();
        AppRun.until(() -> rows(results).contains("宣德斋主"));
        View player = results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
        player.performClick();
        // Read from the application's shadow, where the player row's start is recorded.
        Intent profile = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PersonInfoOtherCenterActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(author, profile.getStringExtra("uid"));

        // back on the topic tab with an empty box: the history shows the key, which searches again
        search.findViewById(R.id.ll_search_tag).performClick();
        box.setText("");
        AppRun.until(() -> clickable(search, "宣德") != null);
        clickable(search, "宣德").performClick();
        AppRun.until(() -> rows(results).contains("宣德炉"));
        View topic = results.getAdapter().getView(results.getHeaderViewsCount(), null, results);
        topic.performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TagListActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Store.str(censer, "tagid"), page.getStringExtra("tagid"));
    }

    /**
     * Eight likes, six heart-felt appraisals and nine sign-ins put three accounts on three boards.
     * Each group row must open its board's screen, which shows that account.
     */
    @Test
    public void leaderboardsRankLikesHeartFeltAppraisalsAndSignIns() {
        Store store = AppRun.server().store();
        Map<String, Object> liked = Account.create(store, "13300000271", "pw271", "");
        liked.put("uname", "赞王");
        String tid = Store.str(thread(store, Store.str(liked, "uid"), "满绿翡翠手镯", tag(store, "翡翠")), "tid");
        for (int i = 0; i < 8; i++) {
            // A separate prefix keeps these eight fan accounts apart from the three seeded by
            // name.
            String fan = Store.str(Account.create(store, "1330000028" + i, "pw", ""), "uid");
            store.insert("likes", "id", Store.row("uid", fan, "tid", tid, "dateline", Store.now()));
        }
        Map<String, Object> expert = Account.create(store, "13300000272", "pw272", "");
        expert.put("uname", "走心老师");
        for (int i = 0; i < 6; i++) {
            store.insert("posts", "pid", Store.row("tid", tid, "uid", Store.str(expert, "uid"), "message", "种水好" + i,
                    "dateline", Store.now(), "isheart", "1", "touid", "", "topid", ""));
        }
        Map<String, Object> signer = Account.create(store, "13300000273", "pw273", "");
        signer.put("uname", "天天签到");
        for (int i = 1; i <= 9; i++) {
            // Nine sign-in rows on nine distinct days, 5 gold each.
            store.insert("signs", "id", Store.row("uid", Store.str(signer, "uid"), "day", "2020-01-0" + i, "gold", 5));
        }

        Activity stars = Robolectric.buildActivity(CangStarActivity.class).setup().get();
        AppRun.until(() -> AppRun.texts(stars).contains("赞王"));
        assertTrue(AppRun.texts(stars).contains("走心老师"));
        assertTrue(AppRun.texts(stars).contains("天天签到"));
        // Group rows follow the headers in the order of boards and screens below.
        ListView groups = (ListView) stars.findViewById(R.id.jg_listview);
        String[] boards = { "赞王", "走心老师", "天天签到" };
        Class<?>[] screens = { CommunityZanTopActivity.class, CommunityHeartTopActivity.class, CommunitySignsTopActivity.class };
        for (int i = 0; i < 3; i++) {
            groups.getAdapter().getView(groups.getHeaderViewsCount() + i, null, groups).performClick();
            Activity board = AppRun.next(stars);
            assertEquals(screens[i], board.getClass());
            // Copied to a local so the lambda in the wait can use it.
            String name = boards[i];
            AppRun.until(() -> AppRun.texts(board).contains(name));
        }
    }

    /** The texts of every row of a list, each row as its adapter makes it. */
    private static List<String> rows(ListView list) {
        // Rows are built fresh from the adapter, so rows off screen count too.
        List<String> texts = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter yields an empty list, which the waits treat as not yet loaded.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            for (View view : views(adapter.getView(i, null, list))) {
                // Only the view's own visibility is checked, not its parents'.
                if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                    texts.add(((TextView) view).getText().toString());
                }
            }
        }
        return texts;
    }

    /** The messages of the threads the shown feed lists hold, top first. */
    private static List<String> feed(Activity activity) {
        // Every shown list with an adapter adds to the result, in tree order; items that are not
        // CommunityModle, such as other rows the adapter returns, are skipped.
        List<String> messages = new ArrayList<String>();
        for (View view : views(activity.getWindow().getDecorView())) {
            if (view instanceof AbsListView && view.isShown() && ((AbsListView) view).getAdapter() != null) {
                ListAdapter adapter = ((AbsListView) view).getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    if (adapter.getItem(i) instanceof CommunityModle) {
                        messages.add(((CommunityModle) adapter.getItem(i)).getMessage());
                    }
                }
            }
        }
        return messages;
    }

    /**
     * Pre-order: the root first, then each child's subtree in child order, which clickable, rows
     * and feed rely on for their first match.
     */
    private static List<View> views(View root) {
        List<View> all = new ArrayList<View>();
        all.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all.addAll(views(((ViewGroup) root).getChildAt(i)));
            }
        }
        return all;
    }

    /** A topic as Thread/add makes one. */
    private static Map<String, Object> tag(Store store, String name) {
        // uses starts at 0; each thread call made with this tag adds one.
        return store.insert("tags", "tagid", Store.row("tagname", name, "icon", "", "isAct", "0", "relate", "", "uses",
                0, "uid", "", "dateline", Store.now()));
    }

    /** A thread by uid with one picture carrying the topics, as Thread/add stores it (counting the topics' uses). */
    @SafeVarargs
    private static Map<String, Object> thread(Store store, String uid, String message, Map<String, Object>... tags) {
        // Each given tag's uses grows by one in its stored map, and the tag is placed on the
        // picture at x 0.3, y 0.4.
        List<Object> onPicture = new ArrayList<Object>();
        for (Map<String, Object> tag : tags) {
            tag.put("uses", Store.num(tag, "uses") + 1);
            onPicture.add(Store.row("tagid", Store.str(tag, "tagid"), "tagname", Store.str(tag, "tagname"), "x", "0.3",
                    "y", "0.4", "direction", "0"));
        }
        // A single attachment with a placeholder path; tests that need a video set videoUrl on it
        // afterwards.
        List<Object> attachs = new ArrayList<Object>();
        attachs.add(Store.row("aid", "0", "attachment", "data/upload/none.jpg", "videoUrl", "", "tags", onPicture));
        // Stored as type "1" with 0 views; tests change type after insert for identifications or
        // videos.
        return store.insert("threads", "tid", Store.row("uid", uid, "type", "1", "message", message, "dateline",
                Store.now(), "views", 0, "isnice", "0", "location", "0", "tip", "", "attachs", attachs,
                "ishidepost", "0", "islock", "0"));
    }
}
