/*
 * Drives the buyer's market screens under Robolectric against a local HTTP server whose Store the
 * tests both seed and inspect. Each test first builds its data: sellers, shops, addresses and
 * balances are written straight into the Store, while goods, auctions, coupons and offers are
 * posted to the API over HttpURLConnection, as the app would send them. It then logs a buyer in,
 * opens screens, taps views and waits with AppRun.until for the answers. Finally it checks both
 * the texts on screen and the Store rows the taps created or changed. Each test uses its own
 * mobiles, so accounts, and the shop names built from them, do not clash.
 */
package com.garviria.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.dordeno.garviria.wxapi.WXPayEntryActivity;
import com.garviria.activity.BrowserActivity;
import com.garviria.activity.IndexActivity;
import com.garviria.activity.LoginActivity;
import com.garviria.activity.ShopGoodsDetailActivity;
import com.garviria.api.ResponseParser;
import com.garviria.testing.AppRun;
import com.garviria.utils.World;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import org.json.JSONObject;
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
import server.Store;

/**
 * Jobs 56-69: the buyer's side of the market, run from the app's own screens against the server
 * stand-in. The goods are first published by a seller through the server's API, as the app's
 * publish screens send it (publishing has its own tests).
 */
@RunWith(RobolectricTestRunner.class)
public class MarketBuyJobsTest {

    /**
     * The one password every account here is created and logged in with: seller() and user() sign
     * up with it and login() passes it to AppRun.login, so a seller's own mobile can also log the
     * device in, as job 63 does.
     */
    private static final String PASSWORD = "secret1";
    /** A 1x1 PNG, the picture every published item carries. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";

    @Before
    public void setUp() {
        // Called before each test; the helpers reach the server through this same AppRun.server()
        // call, store() for its Store and open() for its port.
        AppRun.server();
    }

    @After
    public void tearDown() {
        // Runs after each test, whether it passed or failed.
        AppRun.answered();
    }

    // ---- job 56: the market home

    @Test
    public void marketHomeShowsTheBannerTheCountsAndThePublishedItems() {
        // seller() returns the seller's auth, which the publish helpers post with; the shop it
        // opens is named 藏宝阁 plus the mobile's last four digits, 藏宝阁0101 here.
        String seller = seller("13600000101");
        String gid = publishSelfPlay(seller, "青花缠枝碗56", "300");
        // isBail "0", unlike job 69's "1", asks bidders for no deposit.
        String auction = publishAuction(seller, "宣德铜炉56", "0");
        // The buyer logs in after publishing, so the home screen's first load already holds both
        // items.
        login("13600000001");

        FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        // firstpager_shop switches the index screen to the market page, whose list exists only
        // after this tap, hence the wait for listview.
        index.findViewById(R.id.firstpager_shop).performClick();
        AppRun.until(() -> index.findViewById(R.id.listview) != null);
        ListView list = (ListView) index.findViewById(R.id.listview);
        // More than two entries are awaited; the adapter count can include header and footer rows,
        // which row() skips.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        // The expected counts are recomputed from every goods row in the Store rather than fixed,
        // because other items may be on sale: rows in state on count, type "3" as auctions and any
        // other type as goods. With only this test's two items on sale, both texts read 今日1件.
        int goods = 0;
        int auctions = 0;
        for (Map<String, Object> row : store().table("goods").values()) {
            if ("on".equals(row.get("state"))) {
                if ("3".equals(row.get("type"))) {
                    auctions++;
                } else {
                    goods++;
                }
            }
        }
        assertEquals("今日" + goods + "件", text(index, R.id.tv_goods_count));
        assertEquals("今日" + auctions + "件", text(index, R.id.tv_auction_count));
        ViewPager banner = (ViewPager) index.findViewById(R.id.viewpager);
        // One indicator dot is built per market banner, so the dot count equals the number of
        // banner rows whose place is market.
        assertEquals(store().select("banners", "place", "market").size(),
                ((ViewGroup) index.findViewById(R.id.ll_dot)).getChildCount());
        // Tapping the first banner page opens the trade rules in BrowserActivity; AppRun.next
        // returns the screen the tap started.
        banner.getChildAt(0).performClick();
        Activity rules = AppRun.next(index);
        assertTrue(rules instanceof BrowserActivity);
        assertEquals("交易规则", rules.getIntent().getStringExtra("title"));

        // the auction strips (ending today / later) open the auction
        ViewGroup today = (ViewGroup) index.findViewById(R.id.ll_popularity_image_container);
        ViewGroup later = (ViewGroup) index.findViewById(R.id.ll_finish_image_container);
        // The strips fill from the server's answer, so the loop waits until at least one thumbnail
        // exists across both.
        AppRun.until(() -> today.getChildCount() + later.getChildCount() > 0);
        boolean opened = false;
        // Every thumbnail in both strips must open an auction page, and at least one must carry
        // this test's gid; other auctions on sale may fill the rest.
        for (ViewGroup strip : new ViewGroup[] { today, later }) {
            for (int i = 0; i < strip.getChildCount(); i++) {
                strip.getChildAt(i).performClick();
                // getNextStartedActivity pops the started intent, so each tap is checked against
                // its own intent.
                Intent open = shadowOf(index).getNextStartedActivity();
                assertEquals(AuctionGoodsDetailActivity.class.getName(), open.getComponent().getClassName());
                opened |= auction.equals(open.getStringExtra("gid"));
            }
        }
        assertTrue("the auction's strip opens it", opened);
        // The more link beside the later strip opens the auction list with flag finish.
        index.findViewById(R.id.tv_more_finish_auction).performClick();
        Activity more = AppRun.next(index);
        assertTrue(more instanceof AuctionMoreActivity);
        assertEquals("finish", more.getIntent().getStringExtra("flag"));

        // row() builds rows through the adapter, so the item is found even when scrolled out of
        // view.
        View card = row(list, "青花缠枝碗56");
        assertNotNull("the published item is listed", card);
        assertNotNull("the published auction is listed", row(list, "宣德铜炉56"));
        // The tap goes to ll_detail in a view built by the adapter, not one on screen; the
        // listener the adapter set on it still starts the detail screen.
        card.findViewById(R.id.ll_detail).performClick();
        Activity detail = AppRun.next(index);
        assertTrue(detail instanceof SelfPlayGoodsDetailActivity);
        assertEquals(gid, detail.getIntent().getStringExtra("gid"));
    }


    // ---- job 57: search goods, auctions or shops

    @Test
    public void searchFindsGoodsAuctionsAndShopsAndKeepsTheWords() {
        String seller = seller("13600000102");
        publishSelfPlay(seller, "粉彩花鸟瓶57", "500");
        publishAuction(seller, "黄花梨笔筒57", "0");
        login("13600000002");

        Activity search = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        // An empty search is refused with a toast before any screen opens.
        search.findViewById(R.id.ll_search).performClick();
        assertEquals("请输入搜索内容哦~", AppRun.toast());

        // tab() keeps tapping until the tab's marker shows, since the page ignores taps until its
        // search words have loaded.
        tab(search, R.id.ll_search_goods, R.id.tv_goods_biaoji);
        ((TextView) search.findViewById(R.id.etc_search)).setText("花鸟瓶57");
        search.findViewById(R.id.ll_search).performClick();
        // The goods tab opens MarketVarietyListActivity; the auction and shop tabs below open
        // their own list screens.
        Activity goods = AppRun.next(search);
        assertTrue(goods instanceof MarketVarietyListActivity);
        assertNotNull(shownRow(goods, "粉彩花鸟瓶57"));

        tab(search, R.id.ll_search_auction, R.id.tv_auction_biaoji);
        ((TextView) search.findViewById(R.id.etc_search)).setText("笔筒57");
        search.findViewById(R.id.ll_search).performClick();
        Activity auctions = AppRun.next(search);
        assertTrue(auctions instanceof AuctionMoreActivity);
        assertNotNull(shownRow(auctions, "黄花梨笔筒57"));

        // Shop names come from seller(): 藏宝阁 plus the seller mobile's digits from the eighth on,
        // 0102 for 13600000102.
        tab(search, R.id.ll_search_shop, R.id.tv_shop_biaoji);
        ((TextView) search.findViewById(R.id.etc_search)).setText("藏宝阁0102");
        search.findViewById(R.id.ll_search).performClick();
        Activity shops = AppRun.next(search);
        assertTrue(shops instanceof ShopListActivity);
        assertNotNull(shownRow(shops, "藏宝阁0102"));

        // back on the search page, the goods words searched are kept
        Activity again = Robolectric.buildActivity(SearchGoodsActivity.class).setup().get();
        tab(again, R.id.ll_search_goods, R.id.tv_goods_biaoji);
        ViewGroup history = (ViewGroup) again.findViewById(R.id.flow_histroy_tag);
        AppRun.until(() -> history.getChildCount() > 0);
        // Only one goods search was made, so its words form the first tag; the auction and shop
        // searches were made on other tabs.
        assertEquals("花鸟瓶57", ((TextView) history.getChildAt(0)).getText().toString());
        // Clearing empties the history in the Store too: no search rows of type "2" remain for the
        // uid the app saved in its shared preferences.
        again.findViewById(R.id.ll_tag_delete).performClick();
        AppRun.until(() -> "清除成功".equals(AppRun.toast()));
        AppRun.until(() -> again.findViewById(R.id.ll_histroy_tag).getVisibility() == View.GONE);
        assertEquals(0, store().select("searches", "uid", World.sharedPreferences.getString("uid", ""), "type", "2").size());
    }

    @Test
    public void theLatestAuctionsRefreshedToNoneShowNone() throws Exception {
        String gid = publishAuction(seller("13600000157"), "犀角杯57", "0");
        login("13600000057");
        // The page is opened as a search result opens it: catname carries the words and catid is
        // empty.
        Intent found = new Intent(RuntimeEnvironment.getApplication(), AuctionMoreActivity.class);
        found.putExtra("catname", "犀角杯57");
        found.putExtra("catid", "");
        FragmentActivity auctions = Robolectric.buildActivity(AuctionMoreActivity.class, found).setup().get();
        ((ViewPager) auctions.findViewById(R.id.node_view_pager)).setCurrentItem(2);
        AppRun.until(() -> true);
        View latest = null;
        // The fragment manager holds all the pager's tabs; the loop keeps the view of the
        // AuctionMoreLatestFragment, the last such one if there were several.
        for (android.support.v4.app.Fragment tab : auctions.getSupportFragmentManager().getFragments()) {
            latest = tab instanceof com.garviria.fragment.market.AuctionMoreLatestFragment ? tab.getView() : latest;
        }
        ListView list = (ListView) latest.findViewById(R.id.lv_auction);
        AppRun.until(() -> list.getAdapter() != null && row(list, "犀角杯57") != null);

        // Taking the auction off sale in the Store means the next load from the server no longer
        // returns it.
        store().get("goods", gid).put("state", "off");
        PtrFrameLayout pull = (PtrFrameLayout) latest.findViewById(R.id.ptr_frame);
        // PtrFrameLayout keeps its handler in the private field mPtrHandler; reflection reads it
        // so a refresh can be started without simulating a pull gesture.
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((PtrHandler) handler.get(pull)).onRefreshBegin(pull);
        AppRun.until(() -> row(list, "犀角杯57") == null);
    }

    // ---- job 58: goods and auctions by category

    @Test
    public void categoriesListTheGoodsAndAuctionsInThem() {
        String seller = seller("13600000103");
        // A fixed-price item with stock 2; the 瓷器 then 明清瓷 pick below must list it.
        publishGoods(seller, "乾隆粉彩盘58", "800", 2);
        publishAuction(seller, "铜鎏金佛像58", "0");
        login("13600000003");

        // The list is opened with catid "0" and header 商品, and must show the item before any
        // category is picked.
        Intent all = new Intent(RuntimeEnvironment.getApplication(), MarketVarietyListActivity.class);
        all.putExtra("catname", "商品");
        all.putExtra("catid", "0");
        Activity goods = Robolectric.buildActivity(MarketVarietyListActivity.class, all).setup().get();
        assertNotNull(shownRow(goods, "乾隆粉彩盘58"));
        // On the list screens ll_search opens the category picker rather than a text search.
        goods.findViewById(R.id.ll_search).performClick();
        Activity classify = AppRun.next(goods);
        assertTrue(classify instanceof SearchGoodsClassifyActivity);
        // pickCategory taps the first-level, then the second-level category and returns the list
        // it opens, whose header shows the second-level name.
        Activity porcelain = pickCategory(classify, "瓷器", "明清瓷");
        assertTrue(porcelain instanceof MarketVarietyListActivity);
        assertEquals("明清瓷", text(porcelain, R.id.zm_tv_header));
        assertNotNull(shownRow(porcelain, "乾隆粉彩盘58"));

        Intent auctionsAll = new Intent(RuntimeEnvironment.getApplication(), AuctionMoreActivity.class);
        auctionsAll.putExtra("catname", "拍卖");
        auctionsAll.putExtra("catid", "0");
        Activity auctions = Robolectric.buildActivity(AuctionMoreActivity.class, auctionsAll).setup().get();
        assertNotNull(shownRow(auctions, "铜鎏金佛像58"));
        auctions.findViewById(R.id.ll_search).performClick();
        Activity auctionClassify = AppRun.next(auctions);
        // The auction picker takes the same two steps, 杂项 then 铜器, and opens AuctionMoreActivity
        // again for the chosen category.
        Activity bronze = pickCategory(auctionClassify, "杂项", "铜器");
        assertTrue(bronze instanceof AuctionMoreActivity);
        assertNotNull(shownRow(bronze, "铜鎏金佛像58"));
    }


    // ---- job 59: collect a goods item

    @Test
    public void collectingAnItemNeedsLoginAndIsKeptUntilTakenBack() {
        String seller = seller("13600000104");
        String gid = publishSelfPlay(seller, "紫砂壶59", "260");

        // The detail page is opened before any login, so tapping collect sends the user to
        // LoginActivity.
        Activity loggedOut = openSelfPlay(gid);
        loggedOut.findViewById(R.id.ll_guanzhu).performClick();
        assertTrue(AppRun.next(loggedOut) instanceof LoginActivity);

        // login returns the uid the app stored, which keys the goodsCollects row.
        String buyer = login("13600000004");
        Activity detail = openSelfPlay(gid);
        detail.findViewById(R.id.ll_guanzhu).performClick();
        AppRun.until(() -> "收藏成功".equals(AppRun.toast()));
        assertNotNull(store().first("goodsCollects", "uid", buyer, "gid", gid));

        // Collect toggles: a newly opened page shows the item as collected, so the same tap takes
        // it back and the row is removed.
        Activity later = openSelfPlay(gid);
        later.findViewById(R.id.ll_guanzhu).performClick();
        AppRun.until(() -> "取消收藏成功".equals(AppRun.toast()));
        assertEquals(null, store().first("goodsCollects", "uid", buyer, "gid", gid));
    }

    // ---- job 60: follow a shop

    @Test
    public void followingTheShopOfAnItemShowsItFollowedAndInTheFollowTab() {
        String seller = seller("13600000105");
        String gid = publishSelfPlay(seller, "寿山石印章60", "180");
        // The shop id is read from the goods row the server wrote, since seller() returns only the
        // auth.
        String shopid = Store.str(store().get("goods", gid), "shopid");
        String buyer = login("13600000005");

        Activity detail = openSelfPlay(gid);
        // Before following, the button reads ＋关注; after one follow the count shows one person and
        // a shopCollects row exists.
        assertEquals("＋关注", text(detail, R.id.tv_collect));
        detail.findViewById(R.id.tv_collect).performClick();
        AppRun.until(() -> "关注成功".equals(AppRun.toast()));
        AppRun.until(() -> "已关注".equals(text(detail, R.id.tv_collect)));
        assertEquals("关注：1人", text(detail, R.id.tv_collect_num));
        assertNotNull(store().first("shopCollects", "uid", buyer, "shopid", shopid));

        // A new IndexActivity is built, so the market page loads after the follow exists in the
        // Store.
        FragmentActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        index.findViewById(R.id.firstpager_shop).performClick();
        // the first load (all goods) is answered before the tab is switched, lest it replace the follows
        AppRun.until(() -> index.findViewById(R.id.tv_goods_count) != null
                && text(index, R.id.tv_goods_count).startsWith("今日"));
        // tv_head_follow switches the market list to followed shops, where this shop's name must
        // appear.
        index.findViewById(R.id.tv_head_follow).performClick();
        assertNotNull(shownRow(index, "藏宝阁0105"));
    }

    // ---- job 61: visit a shop and claim its coupons

    @Test
    public void aShopShowsItsGoodsAndItsCouponIsClaimedOnce() {
        String seller = seller("13600000106");
        String gid = publishSelfPlay(seller, "青铜爵61", "900");
        String shopid = Store.str(store().get("goods", gid), "shopid");
        // publishCoupon adds one coupon of 50 off 500, limited to one per user.
        publishCoupon(seller);
        String buyer = login("13600000006");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopMainActivity.class);
        intent.putExtra("shopid", shopid);
        intent.putExtra("type", "2");
        Activity shop = Robolectric.buildActivity(ShopMainActivity.class, intent).setup().get();
        // The page is waited on twice: first for the shop title, then for the item anywhere in its
        // view tree.
        AppRun.until(() -> "藏宝阁0106".equals(text(shop, R.id.shop_store_name)));
        AppRun.until(() -> contains(shop.getWindow().getDecorView(), "青铜爵61"));
        ViewGroup coupons = (ViewGroup) shop.findViewById(R.id.ll_coupon);
        // Exactly one coupon row is built, showing its limit of 500 with two decimals.
        assertEquals(1, coupons.getChildCount());
        assertTrue(contains(coupons, "满500.00使用"));

        // Claiming answers with a dialog, not a toast, and adds one userCoupons row for the shop.
        coupons.getChildAt(0).performClick();
        dialogSays("领取成功");
        assertEquals(1, store().select("userCoupons", "uid", buyer, "shopid", shopid).size());
        // The wait holds until the single coupon row shows its have_get_coupon mark.
        AppRun.until(() -> coupons.getChildCount() == 1
                && coupons.getChildAt(0).findViewById(R.id.have_get_coupon).getVisibility() == View.VISIBLE);
        // With limitNum 1, a second tap is refused with a toast and the count stays 1.
        coupons.getChildAt(0).performClick();
        AppRun.until(() -> "您已经领过该优惠券了".equals(AppRun.toast()));
        assertEquals(1, store().select("userCoupons", "uid", buyer, "shopid", shopid).size());
    }

    // ---- job 62: view a self-play item

    @Test
    public void aSelfPlayItemShowsItsDetailsShopRecommendationsAndTradeRules() {
        String seller = seller("13600000107");
        String gid = publishSelfPlay(seller, "鸡翅木笔架62", "120");
        // A second item from the same seller, which the recommendation grid must show.
        publishSelfPlay(seller, "竹雕笔筒62", "340");
        login("13600000007");

        Activity detail = openSelfPlay(gid);
        // Prices show with two decimals: 120 published becomes ¥120.00, and the carriage of 10
        // becomes 10.00.
        assertEquals("¥120.00", text(detail, R.id.tv_tip));
        assertEquals("运费：10.00", text(detail, R.id.tv_carriage_storage));
        assertEquals("藏宝阁0107", text(detail, R.id.tv_uname));
        // Opening the page counts one view, shown as 1人浏览 and stored as countviews 1 on the goods
        // row.
        assertEquals("1人浏览", text(detail, R.id.tv_post_visit));
        assertEquals(1, Store.num(store().get("goods", gid), "countviews"));
        // A buyer who is not the seller sees 立即购买; the seller sees 编辑, as job 64 checks.
        assertEquals("立即购买", text(detail, R.id.tv_buy_edit));
        assertTrue(contains(detail.findViewById(R.id.gl_recommend), "竹雕笔筒62"));

        // The trade-rules link opens BrowserActivity at the Mall rules endpoint; the shop link
        // opens ShopMainActivity.
        detail.findViewById(R.id.ll_trade_detail).performClick();
        Activity rules = AppRun.next(detail);
        assertTrue(rules instanceof BrowserActivity);
        assertTrue(rules.getIntent().getStringExtra("url").endsWith("mod=Mall&act=rules"));
        detail.findViewById(R.id.ll_go_shop_main).performClick();
        Activity shop = AppRun.next(detail);
        assertTrue(shop instanceof ShopMainActivity);
    }


    // ---- job 63: make an offer or leave a message on a self-play item

    @Test
    public void anOfferNeedsAnAddressAndOffersAndMessagesShowOnTheItem() {
        String seller = seller("13600000108");
        // A null price publishes with openPrice "2" and no price, so the item takes offers only.
        String gid = publishSelfPlay(seller, "民国银元63", null);
        String buyer = login("13600000008");

        Activity detail = openSelfPlay(gid);
        // ll_post_price reveals the offer form; sending it with both fields empty only shows a
        // toast.
        detail.findViewById(R.id.ll_post_price).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_post_price_visibility).getVisibility());
        detail.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入一个出价或者留言", AppRun.toast());
        ((TextView) detail.findViewById(R.id.et_input_price)).setText("200");
        // An offer from a buyer with no address opens ReceiveLocationEditActivity in add mode and
        // stores nothing, as the empty goodsPosts count shows.
        detail.findViewById(R.id.tv_send).performClick();
        Activity addressEdit = AppRun.next(detail);
        assertTrue(addressEdit instanceof ReceiveLocationEditActivity);
        assertEquals("add", addressEdit.getIntent().getStringExtra("type"));
        assertEquals(0, store().select("goodsPosts", "gid", gid).size());

        // A default address is written straight into the Store; the detail page is then opened
        // anew before offering again.
        address(buyer);
        Activity again = openSelfPlay(gid);
        again.findViewById(R.id.ll_post_price).performClick();
        ((TextView) again.findViewById(R.id.et_input_price)).setText("200");
        ((TextView) again.findViewById(R.id.et_input_message)).setText("诚心要");
        again.findViewById(R.id.tv_send).performClick();
        AppRun.until(() -> "提交成功".equals(AppRun.toast()));
        // The offer count and the offer list update on the same page after sending; 200 is shown
        // as ¥200.00 and stored as 200.00.
        AppRun.until(() -> "1人出价".equals(text(again, R.id.tv_price_num)));
        assertTrue(contains(again.findViewById(R.id.ll_post_price_container), "诚心要"));
        assertTrue(contains(again.findViewById(R.id.ll_post_price_container), "¥200.00"));
        Map<String, Object> offer = store().first("goodsPosts", "gid", gid, "uid", buyer);
        assertEquals("200.00", offer.get("price"));

        // the seller answers it in the message list
        login("13600000108");
        Activity page = openSelfPlay(gid);
        // On the seller's own page, ll_chujia_visibility opens the list of offers and messages.
        page.findViewById(R.id.ll_chujia_visibility).performClick();
        Activity messages = AppRun.next(page);
        assertTrue(messages instanceof SellPlayMessageListActivity);
        View row = shownRow(messages, "诚心要");
        // ll_huifu on the offer's row picks it as the one to answer; sending with no text gives a
        // toast.
        row.findViewById(R.id.ll_huifu).performClick();
        messages.findViewById(R.id.tv_send).performClick();
        assertEquals("请输入一个留言", AppRun.toast());
        ((TextView) messages.findViewById(R.id.et_input_message)).setText("可以包邮");
        messages.findViewById(R.id.tv_send).performClick();
        assertNotNull(shownRow(messages, "可以包邮"));
        Map<String, Object> reply = store().first("goodsPosts", "gid", gid, "message", "可以包邮");
        // The reply's ppid holds the offer's pid, linking the answer to the offer it was made on.
        assertEquals(Store.str(offer, "pid"), reply.get("ppid"));
    }

    // ---- job 64: sell a self-play item to a bidder

    @Test
    public void theSellerSellsToABidderAfterConfirmingAndChatsWithHim() {
        String seller = seller("13600000109");
        String gid = publishSelfPlay(seller, "和田玉籽料64", null);
        // user() signs the bidder up on the server only; the device stays as it was, and the
        // bidder acts through api() with this auth.
        String bidder = user("13600000009");
        // address() takes a uid, so the bidder's auth is mapped to his uid first; an offer needs
        // an address, as job 63 shows.
        address(uid(bidder));
        // The offer is posted as the app sends one: an empty message and price 1500.
        JSONObject offer = api(bidder, "mod=selfPlay&act=addPost", "gid", gid, "message", "", "price", "1500");
        // Status 1 means accepted; the reply text is the assertion message, so a refusal shows
        // why.
        assertEquals(offer.toString(), 1, offer.optInt("status"));
        login("13600000109");

        Activity detail = openSelfPlay(gid);
        // The seller sees 编辑 on his own item, and the one offer is counted.
        assertEquals("编辑", text(detail, R.id.tv_buy_edit));
        assertEquals("1人出价", text(detail, R.id.tv_price_num));
        detail.findViewById(R.id.ll_check_pricelist).performClick();
        Activity offers = AppRun.next(detail);
        assertTrue(offers instanceof SellPlayPostPriceListActivity);
        View row = shownRow(offers, "¥1500.00");
        TextView sell = (TextView) row.findViewById(R.id.tv_sell);
        assertEquals("卖给TA", sell.getText().toString());
        // Selling asks for confirmation in a dialog; confirm() taps its OK button.
        sell.performClick();
        confirm("确定出售吗？");
        AppRun.until(() -> "出售成功".equals(AppRun.toast()));
        // After the sale the offer list starts a chat with the buyer, identified by the uid extra.
        Intent chat = shadowOf(offers).getNextStartedActivity();
        assertEquals(uid(bidder), chat.getStringExtra("uid"));

        // The order is for the bidder at his offer of 1500.00, and the goods move to state sold.
        Map<String, Object> order = store().first("orders", "gid", gid);
        assertEquals(uid(bidder), order.get("uid"));
        assertEquals("1500.00", order.get("price"));
        assertEquals("sold", store().get("goods", gid).get("state"));
    }

    // ---- job 65: buy a self-play item

    @Test
    public void buyingASelfPlayItemNeedsAnAddressAndMakesAnUnpaidOrder() {
        String seller = seller("13600000110");
        String gid = publishSelfPlay(seller, "白瓷杯65", "88");
        // A second item with no price, published to check that its page hides the buy button.
        String offersOnly = publishSelfPlay(seller, "古籍善本65", null);
        String buyer = login("13600000010");

        assertEquals(View.GONE, openSelfPlay(offersOnly).findViewById(R.id.ll_buy_goods).getVisibility());

        Activity detail = openSelfPlay(gid);
        assertEquals("立即购买", text(detail, R.id.tv_buy_edit));
        detail.findViewById(R.id.ll_buy_goods).performClick();
        // Without an address the confirmation page still opens; finishing it only shows a toast
        // asking for delivery details.
        Activity confirmNoAddress = AppRun.next(detail);
        assertTrue(String.valueOf(confirmNoAddress), confirmNoAddress instanceof OrderComfirmActivity);
        confirmNoAddress.findViewById(R.id.tv_finish).performClick();
        assertEquals("请输入收货信息！", AppRun.toast());

        address(buyer);
        // The same detail page is tapped again after the address was written; the new confirmation
        // page shows that address.
        detail.findViewById(R.id.ll_buy_goods).performClick();
        Activity confirm = AppRun.next(detail);
        assertEquals("收货地址：北京市朝阳区建国路1号", text(confirm, R.id.tv_receive_location));
        // The total is price plus carriage: 88 + 10 = 98, shown as ¥98.00.
        assertEquals("¥98.00", text(confirm, R.id.tv_goods_value_total_2));
        ((TextView) confirm.findViewById(R.id.et_buyer_message)).setText("请包好");
        confirm.findViewById(R.id.tv_finish).performClick();
        Activity pay = AppRun.next(confirm);
        assertTrue(pay instanceof PayDetailActivity);

        // The new order is unpaid (state pay), sums 98.00, keeps the buyer's message, and its
        // ordersn is what the pay page shows; the item's page then offers 查看订单.
        Map<String, Object> order = store().first("orders", "gid", gid);
        assertEquals(buyer, order.get("uid"));
        assertEquals("pay", order.get("state"));
        assertEquals("98.00", order.get("sum"));
        assertEquals("请包好", order.get("message"));
        assertEquals("订单编号：" + order.get("ordersn"), text(pay, R.id.tv_ordersn));
        assertEquals("查看订单", text(openSelfPlay(gid), R.id.tv_buy_edit));
    }


    // ---- job 66: view and buy a fixed-price goods item

    @Test
    public void aFixedPriceItemIsLikedAndBoughtInAQuantityUpToItsStock() {
        String seller = seller("13600000111");
        String gid = publishGoods(seller, "景泰蓝手镯66", "150", 2);
        String buyer = login("13600000012");
        address(buyer);

        // Fixed-price goods have their own detail screen, ShopGoodsDetailActivity, opened with the
        // gid like the others.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopGoodsDetailActivity.class);
        intent.putExtra("gid", gid);
        Activity detail = Robolectric.buildActivity(ShopGoodsDetailActivity.class, intent)
                .setup().get();
        // The page is ready when tv_detail shows the item's text; shop_detail_price uses the
        // full-width ￥, unlike the ¥ on other screens.
        AppRun.until(() -> "景泰蓝手镯66".equals(text(detail, R.id.tv_detail)));
        assertEquals("￥150.00", text(detail, R.id.shop_detail_price));
        assertEquals("库存 : 2", text(detail, R.id.shop_detail_store));
        // publishGoods sends no carriage; the 10.00 shown matches the pricecarriage set on the
        // seller's shop.
        assertEquals("运费：10.00元", text(detail, R.id.tv_carriage_price));
        assertEquals("立即购买", text(detail, R.id.tv_buy_edit));
        // Tapping shop_detail_value records a like; the count shows at once, while the favourites
        // row is awaited since the server writes it.
        detail.findViewById(R.id.shop_detail_value).performClick();
        assertEquals("有1位玩友觉得值,赶紧下手吧", text(detail, R.id.shop_detail_value_count));
        AppRun.until(() -> store().first("favourites", "uid", buyer, "gid", gid) != null);

        detail.findViewById(R.id.ll_buy_goods).performClick();
        Activity sheet = AppRun.next(detail);
        assertTrue(sheet instanceof BuyGoodsActivity);
        // Quantity starts at 1: the first plus makes 2, the whole stock; the second is refused
        // with a toast naming the 2 left, and the count stays 2.
        sheet.findViewById(R.id.tv_plus).performClick();
        sheet.findViewById(R.id.tv_plus).performClick();
        assertEquals("剩余库存：2", AppRun.toast());
        assertEquals("2", text(sheet, R.id.tv_buy_count));
        sheet.findViewById(R.id.tv_buy_goods).performClick();
        Activity confirm = AppRun.next(sheet);
        assertTrue(confirm instanceof OrderComfirmActivity);
        assertEquals("2件", text(confirm, R.id.tv_goods_count_1));
        // Total: 2 × 150 + 10 carriage = 310, shown as ¥310.00.
        assertEquals("¥310.00", text(confirm, R.id.tv_goods_value_total_2));
        confirm.findViewById(R.id.tv_finish).performClick();
        assertTrue(AppRun.next(confirm) instanceof PayDetailActivity);

        Map<String, Object> order = store().first("orders", "gid", gid);
        assertEquals("2", order.get("num"));
        assertEquals("310.00", order.get("sum"));
        // Buying the whole stock of 2 leaves the goods row in state sold.
        assertEquals("sold", store().get("goods", gid).get("state"));
    }

    // ---- job 67: pay an order with WeChat Pay, with a shop coupon

    @Test
    public void anOrderIsPaidWithWeChatAfterTheShopCouponIsTakenOff() {
        String seller = seller("13600000112");
        String gid = publishSelfPlay(seller, "鎏金香炉67", "600");
        // The coupon takes 50 off orders of 500 or more; this item at 600 qualifies.
        String couponid = publishCoupon(seller);
        String buyer = login("13600000015");
        String osaid = address(buyer);
        // The auth the app saved at login lets api() act as this same buyer to claim the coupon
        // and submit the order.
        String auth = World.sharedPreferences.getString("auth", "");
        assertEquals(1, api(auth, "mod=Shop&act=getCoupon", "couponid", couponid).optInt("status"));
        // The order is submitted through the API instead of the screens, with carriage 10.00 given
        // explicitly.
        JSONObject submitted = api(auth, "mod=Buyer&act=doSubmitOrder", "gid", gid, "num", "1", "osaid", osaid,
                "pricecarriage", "10.00");
        // The ordersn sits at content.orderInfo.ordersn in the submit answer.
        String ordersn = submitted.optJSONObject("content").optJSONObject("orderInfo").optString("ordersn");

        // the order confirmation opens the payment page with what the order answer holds
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayDetailActivity.class);
        // ResponseParser turns the submit answer into the object the confirmation screen passes as
        // data; it is cast to Serializable for the intent extra.
        intent.putExtra("data", (Serializable) ResponseParser.getInstance().getOrderConfirmInfo(submitted));
        ActivityController<PayDetailActivity> controller = Robolectric
                .buildActivity(PayDetailActivity.class, intent).setup();
        Activity pay = controller.get();
        AppRun.until(() -> pay.findViewById(R.id.ll_coupon).getVisibility() == View.VISIBLE);
        // The shop coupon is applied before any tap: 600 + 10 carriage − 50 = 560.
        assertEquals("藏宝阁0112 满500.00减50.00", text(pay, R.id.tv_couponidMsg));
        assertEquals("¥560.00", text(pay, R.id.tv_value_total_2));
        // setPaid(true) below changes what WXAPIFactory reports for later calls, so the finally
        // block puts it back even when an assertion fails.
        try {
            // While WXAPIFactory is not set to paid, the first attempt ends on WXPayEntryActivity
            // showing failure, yet the order already holds the coupon's 50.00 and the reduced sum.
            pay.findViewById(R.id.tv_order_comfirm).performClick();
            Activity unpaid = AppRun.next(pay);
            assertTrue(unpaid instanceof WXPayEntryActivity);
            assertEquals("付款失败!", text(unpaid, R.id.tv_pay_result));
            Map<String, Object> order = store().get("orders", ordersn);
            assertEquals("50.00", order.get("couponAmount"));
            assertEquals("560.00", order.get("sum"));
            assertEquals(null, order.get("paid"));

            WXAPIFactory.setPaid(true);
            // The pay page is paused and resumed, as returning from the payment result does, and
            // the test waits until its coupon picker is hidden before paying again.
            controller.pause().resume();
            AppRun.until(() -> pay.findViewById(R.id.ll_coupon_select).getVisibility() == View.GONE);
            pay.findViewById(R.id.tv_order_comfirm).performClick();
            Activity paid = AppRun.next(pay);
            AppRun.until(() -> "付款成功!".equals(text(paid, R.id.tv_pay_result)));
            assertEquals("订单编号：" + ordersn, text(paid, R.id.tv_ordersn));
            assertEquals("付款方式：微信支付", text(paid, R.id.tv_pay_type));
            // The order map read before paying is checked again for paid "1", and the claimed
            // coupon is marked used.
            assertEquals("1", order.get("paid"));
            assertEquals("1", store().first("userCoupons", "uid", buyer, "couponid", couponid).get("isUsed"));
            // The result page's button opens the buyer's order detail for the same ordersn.
            paid.findViewById(R.id.bt_check_order_detail).performClick();
            Activity orderDetail = AppRun.next(paid);
            assertTrue(orderDetail instanceof BuyerOrderDetailActivity);
            assertEquals(ordersn, orderDetail.getIntent().getStringExtra("ordersn"));
        } finally {
            WXAPIFactory.setPaid(false);
        }
    }

    // ---- job 68: view an auction, watch it, bid and see the bids

    @Test
    public void anAuctionIsWatchedAndBidOnAndABidBelowTheMinimumIsRefused() {
        String seller = seller("13600000113");
        // No deposit; the auction starts at 100 with a step of 10, as publishAuction sets.
        String gid = publishAuction(seller, "紫檀木盒68", "0");
        // The rival is signed up on the server only and bids through the API; he and the buyer
        // each get an address.
        String rival = user("13600000017");
        address(uid(rival));
        String buyer = login("13600000016");
        address(buyer);

        Activity detail = openAuction(gid);
        assertEquals("¥100.00", text(detail, R.id.tv_start_price));
        assertEquals("¥10.00", text(detail, R.id.tv_add_range));
        // ll_focus sets a reminder, stored as an auctionFollows row, and the label turns to 已提醒.
        detail.findViewById(R.id.ll_focus).performClick();
        AppRun.until(() -> "设置提醒成功".equals(AppRun.toast()));
        AppRun.until(() -> "已提醒".equals(text(detail, R.id.tv_isfollow)));
        assertNotNull(store().first("auctionFollows", "uid", buyer, "gid", gid));

        // The bid form opens at the start price, 100.00, for the first bid.
        detail.findViewById(R.id.ll_post).performClick();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_post_price_visibility).getVisibility());
        assertEquals("100.00", text(detail, R.id.tv_postprice));
        detail.findViewById(R.id.tv_post).performClick();
        AppRun.until(() -> "出价成功".equals(AppRun.toast()));
        // After the bid the current price is 100 and the next bid offered is 100 + 10 = 110;
        // tv_reduce cannot go below that minimum.
        AppRun.until(() -> "1人出价".equals(text(detail, R.id.tv_post_num)));
        assertEquals("¥100.00", text(detail, R.id.tv_now_price));
        assertEquals("110.00", text(detail, R.id.tv_postprice));
        detail.findViewById(R.id.tv_reduce).performClick();
        assertEquals("110.00", text(detail, R.id.tv_postprice));

        // another bidder goes higher meanwhile: the 110 on screen is now too low
        assertEquals(1, api(rival, "mod=Auction&act=addPrice", "gid", gid, "message", "150").optInt("status"));
        // The stale 110 is sent and refused: the minimum is the rival's 150 plus the step of 10,
        // 160, and the buyer still has only his first bid.
        detail.findViewById(R.id.ll_post).performClick();
        detail.findViewById(R.id.tv_post).performClick();
        AppRun.until(() -> "出价不能低于¥160.00".equals(AppRun.toast()));
        assertEquals(1, store().select("bids", "gid", gid, "uid", buyer).size());

        // ll_refresh reloads the auction, which then counts both bidders; the bid list shows both
        // amounts.
        detail.findViewById(R.id.ll_refresh).performClick();
        AppRun.until(() -> "2人出价".equals(text(detail, R.id.tv_post_num)));
        detail.findViewById(R.id.ll_chujia_visibility).performClick();
        Activity bids = AppRun.next(detail);
        assertTrue(bids instanceof AuctionPostPriceListActivity);
        assertNotNull(shownRow(bids, "¥150.00"));
        assertNotNull(shownRow(bids, "¥100.00"));

        // once it has ended, the bid button says so
        synchronized (store()) {
            // endtime is in seconds since the epoch; one second before now makes the auction
            // ended.
            store().get("goods", gid).put("endtime", String.valueOf(System.currentTimeMillis() / 1000 - 1));
        }
        // A newly opened page reads the new end time; strikeuid records the rival, the highest
        // bidder at 150.
        Activity ended = openAuction(gid);
        ended.findViewById(R.id.ll_post).performClick();
        assertEquals("拍卖已经结束!", AppRun.toast());
        assertEquals(uid(rival), store().get("goods", gid).get("strikeuid"));
    }

    // ---- job 69: the buyer's auction deposit

    @Test
    public void theDepositAnAuctionAsksForIsPaidFromTheBalanceAndTakenBack() {
        String seller = seller("13600000114");
        // isBail "1": the auction asks bidders for a deposit, 5.00 here.
        String gid = publishAuction(seller, "田黄冻石69", "1");
        String buyer = login("13600000018");
        address(buyer);
        synchronized (store()) {
            // Adds 20 to the buyer's money; the later checks, 15.00 and then 20.00, show it
            // started at zero.
            store().addMoney(buyer, new BigDecimal("20"), "充值", "测试充值");
        }

        Activity detail = openAuction(gid);
        // tv_go_bail shows while the deposit is unpaid and hides once it is paid, as the second
        // page opened below checks.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_go_bail).getVisibility());
        detail.findViewById(R.id.ll_post).performClick();
        // Bidding first asks whether to pay the deposit; confirming opens BailActivity with
        // typeWhere detail.
        confirm("参与该拍卖需要缴纳保证金¥5.00，是否去缴纳？");
        Activity bail = AppRun.next(detail);
        assertTrue(bail instanceof BailActivity);
        assertEquals("detail", bail.getIntent().getStringExtra("typeWhere"));
        // tv_money shows the deposit held, ¥0.00 before paying.
        AppRun.until(() -> "\u00a50.00".equals(text(bail, R.id.tv_money)));
        bail.findViewById(R.id.tv_pay).performClick();
        // Paying from the balance moves 5 from money to bail: 20 − 5 = 15.00 money and 5.00 bail,
        // and the deposit page finishes.
        confirm("是否从零钱账户中支付5元作为保证金？");
        AppRun.until(() -> "保证金缴纳成功".equals(AppRun.toast()));
        assertTrue(bail.isFinishing());
        assertEquals("5.00", store().user(buyer).get("bail"));
        assertEquals("15.00", store().user(buyer).get("money"));

        Activity again = openAuction(gid);
        assertEquals(View.GONE, again.findViewById(R.id.tv_go_bail).getVisibility());

        // 我的 › 拍卖保证金: taken back to the balance
        Intent mine = new Intent(RuntimeEnvironment.getApplication(), BailActivity.class);
        // With typeWhere money, tv_bail becomes the transfer button, reading 保证金可转出到零钱, and
        // tv_money shows the 5.00 held.
        mine.putExtra("typeWhere", "money");
        Activity deposit = Robolectric.buildActivity(BailActivity.class, mine).setup().get();
        AppRun.until(() -> "保证金可转出到零钱".equals(text(deposit, R.id.tv_bail)));
        assertEquals("\u00a55.00", text(deposit, R.id.tv_money));
        // Transferring back asks for confirmation, answers in a dialog and returns the 5.00: bail
        // 0.00, money 20.00.
        deposit.findViewById(R.id.tv_bail).performClick();
        confirm("是否将保证金转至零钱账户？");
        dialogSays("保证金已转至零钱账户");
        AppRun.until(() -> "\u00a50.00".equals(text(deposit, R.id.tv_money)));
        assertEquals("0.00", store().user(buyer).get("bail"));
        assertEquals("20.00", store().user(buyer).get("money"));
    }

    // ---- helpers

    /** Opens an auction's page (as the lists open it, with its gid) and waits for it. */
    private static Activity openAuction(String gid) {
        // Builds the screen with the gid extra, then waits until tv_message shows the message
        // stored on the goods row, the sign that the server's answer is on screen.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuctionGoodsDetailActivity.class);
        intent.putExtra("gid", gid);
        Activity detail = Robolectric.buildActivity(AuctionGoodsDetailActivity.class, intent).setup().get();
        String message = Store.str(store().get("goods", gid), "message");
        // Each call builds a new activity, so tests open a page again to see changes made outside
        // it.
        AppRun.until(() -> message.equals(text(detail, R.id.tv_message)));
        return detail;
    }

    /**
     * Logs the user in through the login screen (AppRun.login); the screens the login opened
     * after it (the first-login interests page) are passed over, as the test goes elsewhere.
     */
    private static String login(String mobile) {
        // AppRun.login signs in through the login screen; the uid it returns is what the tests key
        // Store rows by.
        String uid = AppRun.login(mobile, PASSWORD);
        AppRun.until(() -> true);
        // Every activity the login started is popped from the application's queue, so later
        // getNextStartedActivity calls see only what the test's own taps start.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // passed over
        }
        return uid;
    }

    /** Confirms the dialog on screen that asks the question. */
    private static void confirm(String question) {
        // dialogSays waits until the dialog is shown; then the first showing dialog whose views
        // contain the question has its newtype_ok button tapped, and if none matches, nothing is
        // tapped.
        dialogSays(question);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), question)) {
                dialog.findViewById(R.id.newtype_ok).performClick();
                return;
            }
        }
    }

    /** A user who is not on this device (signed up on the server); his auth. */
    private static String user(String mobile) {
        // Account.create's row gives the uid, and store.login returns the auth the api() helper
        // sends; the lock covers both steps.
        Store store = store();
        synchronized (store) {
            return store.login(Store.str(Account.create(store, mobile, PASSWORD, ""), "uid"));
        }
    }

    /** Opens a self-play item's page (as the lists open it, with its gid) and waits for it. */
    private static Activity openSelfPlay(String gid) {
        // Same steps as openAuction, for SelfPlayGoodsDetailActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelfPlayGoodsDetailActivity.class);
        intent.putExtra("gid", gid);
        Activity detail = Robolectric.buildActivity(SelfPlayGoodsDetailActivity.class, intent).setup().get();
        String message = Store.str(store().get("goods", gid), "message");
        AppRun.until(() -> message.equals(text(detail, R.id.tv_message)));
        return detail;
    }

    /** Waits until a dialog on screen says the text. */
    private static void dialogSays(String text) {
        // Checks every dialog Robolectric has recorded as shown, counting only those still
        // showing; contains matches the text as a substring of any TextView in the dialog.
        AppRun.until(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** Taps a tab of the search page until it is taken (it is ignored until the words arrived). */
    private static void tab(Activity search, int tab, int marker) {
        // The tap sits inside the condition, so it is repeated on every check until the marker is
        // visible.
        AppRun.until(() -> {
            search.findViewById(tab).performClick();
            return search.findViewById(marker).getVisibility() == View.VISIBLE;
        });
    }

    /** On the category page, taps a first-level category, then one under it; the screen it opens. */
    private static Activity pickCategory(Activity classify, String first, String second) {
        // First-level categories load from the server, so their row is awaited before it is
        // searched.
        ViewGroup firsts = (ViewGroup) classify.findViewById(R.id.ll_first_classify);
        AppRun.until(() -> firsts.getChildCount() > 0);
        View label = null;
        // The loop does not stop at a match: the last row containing the text gives the label
        // tapped.
        for (int i = 0; i < firsts.getChildCount(); i++) {
            if (contains(firsts.getChildAt(i), first)) {
                label = firsts.getChildAt(i).findViewById(R.id.tv_item);
            }
        }
        label.performClick();
        // The grid's cells are built through its adapter with no recycled view, so cells not yet
        // laid out are found; each cell containing the text has ll_item tapped, and the screen
        // started is returned.
        GridView grid = (GridView) classify.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (contains(cell, second)) {
                cell.findViewById(R.id.ll_item).performClick();
            }
        }
        return AppRun.next(classify);
    }

    /** Waits until a list on the screen shows a row with the text; that row. */
    private static View shownRow(Activity activity, String text) {
        // A one-element array carries the row out of the lambda, whose captured locals must be
        // effectively final; each check searches the whole window again.
        View[] found = new View[1];
        AppRun.until(() -> (found[0] = findRow(activity.getWindow().getDecorView(), text)) != null);
        return found[0];
    }

    private static View findRow(View view, String text) {
        // Depth-first: the first ListView with an adapter is searched through row(), and if it
        // lacks the text the search goes on to the following views, so later or deeper lists are
        // still found.
        if (view instanceof ListView && ((ListView) view).getAdapter() != null) {
            return row((ListView) view, text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View row = findRow(group.getChildAt(i), text);
                if (row != null) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * Every call goes through AppRun.server(), so the tests and helpers read the Store of the
     * server that AppRun.server() returns.
     */
    private static Store store() {
        return AppRun.server().store();
    }

    /**
     * A view that is not a TextView throws ClassCastException, and an id not in the layout gives
     * NullPointerException.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The row of the list that shows the text (as it shows when scrolled to), or null. */
    private static View row(ListView list, String text) {
        // Once headers or footers are added, ListView's adapter counts them too, so only positions
        // between them are data rows; getView with a null convertView inflates each row afresh, on
        // screen or not. Example: 1 header, 5 items and 1 footer give a count of 7 and positions 1
        // to 5.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View child = list.getAdapter().getView(i, null, list);
            if (contains(child, text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean contains(View view, String text) {
        // TextView covers subclasses such as Button and EditText; the match is a substring, so a
        // longer text that contains it also matches.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A seller with an open, verified shop (as the shop's own screens leave him); returns his
     * auth.
     */
    private static String seller(String mobile) {
        // The flags are put on the row Account.create returned, then a shops row is inserted, all
        // under the Store's lock.
        Store store = store();
        synchronized (store) {
            Map<String, Object> user = Account.create(store, mobile, PASSWORD, "");
            String uid = Store.str(user, "uid");
            user.put("haveSellerInfo", "1");
            user.put("isShop", "1");
            user.put("sellerMobile", mobile);
            user.put("sellerArea", "浙江省,杭州市,西湖区");
            user.put("sellerAddress", "文三路100号");
            // The title is 藏宝阁 plus the mobile from its eighth character: 13600000105 gives
            // 藏宝阁0105, the name job 60 looks for. Its pricecarriage of 10.00 matches the carriage
            // fixed-price goods show in job 66.
            store.insert("shops", "shopid", Store.row("uid", uid, "title", "藏宝阁" + mobile.substring(7), "logo", "",
                    "isRealName", "1", "cover", "", "dateline", Store.now(), "isChange", "0", "pricecarriage", "10.00",
                    "relName", "王掌柜"));
            // store.login returns an auth for the uid; the publish helpers post with it.
            return store.login(uid);
        }
    }

    /** The uid of the user with that auth. */
    private static String uid(String auth) {
        // Reads the Store's auths map, keyed by auth.
        return store().auths.get(auth);
    }

    /** Gives the user a default address (as the address screens do). */
    private static String address(String uid) {
        Store store = store();
        synchronized (store) {
            // isdefault "1" makes it the address the order and offer screens pick up; the osaid
            // returned is what order submission takes, as job 67 posts it.
            return Store.str(store.insert("addresses", "osaid", Store.row("uid", uid, "username", "李买家", "mobile",
                    "13600009999", "detail", "北京市朝阳区建国路1号", "isdefault", "1")), "osaid");
        }
    }

    /** Publishes a self-play item (selfPlay/upload, selfPlay/addGoods); price null: offers only. */
    private static String publishSelfPlay(String auth, String message, String price) {
        // The picture is uploaded first; its aid ties it to the item through the aids field.
        String aid = upload(auth, "mod=selfPlay&act=upload").optString("aid");
        // openPrice "1" with the price sells at that price; "2" with an empty price takes offers
        // only. Carriage is 10 and catid 11.
        JSONObject reply = api(auth, "mod=selfPlay&act=addGoods", "message", message, "catid", "11", "openPrice",
                price == null ? "2" : "1", "price", price == null ? "" : price, "pricecarriage", "10", "aids", aid);
        // A status other than 1 fails the test at once, with the server's reply as the message.
        assertEquals(reply.toString(), 1, reply.optInt("status"));
        return reply.optString("gid");
    }

    /** Publishes a fixed-price item (Goods/upload, Goods/addGoods). */
    private static String publishGoods(String auth, String message, String price, int storage) {
        String aid = upload(auth, "mod=Goods&act=upload").optString("aid");
        JSONObject reply = api(auth, "mod=Goods&act=addGoods", "message", message, "catid", "12", "price", price,
                "storage", String.valueOf(storage), "isPost", "0", "aids", aid);
        assertEquals(reply.toString(), 1, reply.optInt("status"));
        return reply.optString("gid");
    }

    /**
     * Publishes an auction (Auction/auctionTime, selfPlay/upload, Auction/addAuction) at start price
     * 100, step 10, ending at the first end time offered; isBail "1" asks bidders for a deposit.
     */
    private static String publishAuction(String auth, String message, String isBail) {
        // The first day auctionTime offers, and that day's first time slot, set the end; its
        // timeid is sent with it.
        JSONObject day = api(auth, "mod=Auction&act=auctionTime").optJSONArray("content").optJSONObject(0);
        String aid = upload(auth, "mod=selfPlay&act=upload").optString("aid");
        // Start price 100 and step 10 give the ¥100.00 and ¥10.00 shown in job 68 and a second bid
        // of 110.
        JSONObject reply = api(auth, "mod=Auction&act=addAuction", "message", message, "catid", "52", "price", "100",
                "stepprice", "10", "pricecarriage", "0", "timeid", day.optString("timeid"), "time",
                day.optJSONArray("auctionTime").optString(0), "isBail", isBail, "aids", aid);
        assertEquals(reply.toString(), 1, reply.optInt("status"));
        return reply.optString("gid");
    }

    /** The seller's shop offers a coupon of 50 off 500, 10 of them, one each, from today (Shop/sellerCouponAdd). */
    private static String publishCoupon(String auth) {
        // Today's date in yyyy-MM-dd starts the coupon, so it is valid now.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        JSONObject reply = api(auth, "mod=Shop&act=sellerCouponAdd", "couponAmount", "50", "limitAmount", "500",
                "couponNum", "10", "limitNum", "1", "startTime", today, "endTime", "2099-12-31");
        assertEquals(reply.toString(), 1, reply.optInt("status"));
        // The answer does not give the id, so it is looked up: the seller's shop by his uid, then
        // the first coupon of that shop.
        return Store.str(store().first("coupons", "shopid", Store.str(store().first("shops", "uid", uid(auth)), "shopid")),
                "couponid");
    }

    /** A form POST to the API as the app sends it, with the user's auth. */
    private static JSONObject api(String auth, String modAct, String... fields) {
        try {
            // Fields are name, value pairs; only the values are URL-encoded, and an unpaired last
            // name is dropped by the i + 1 bound. Example: ("gid", "7", "message", "") gives
            // auth=…&gid=7&message=.
            StringBuilder body = new StringBuilder("auth=" + auth);
            for (int i = 0; i + 1 < fields.length; i += 2) {
                body.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
            }
            HttpURLConnection http = open(modAct);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return send(http, body.toString().getBytes("UTF-8"));
        } catch (Exception e) {
            // Any I/O or JSON error becomes unchecked, so the tests and helpers need no throws
            // clauses.
            throw new RuntimeException(e);
        }
    }

    /** A multipart upload of the PNG as filedata, as the publish screens send a picture. */
    private static JSONObject upload(String auth, String modAct) {
        try {
            // The boundary must not occur in the body; each part opens with -- and the boundary,
            // and the closing one adds -- after it.
            String boundary = "----stand-in-test";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"auth\"\r\n\r\n" + auth + "\r\n")
                    .getBytes("UTF-8"));
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"a.png\"\r\n"
                    + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
            // The picture is kept as Base64 text and decoded to raw bytes for the file part.
            body.write(Base64.getDecoder().decode(PNG));
            body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
            HttpURLConnection http = open(modAct);
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            return send(http, body.toByteArray());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static HttpURLConnection open(String modAct) throws IOException {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", AppRun.server().port()));
        // app=api plus the mod and act in the query select the endpoint; the form fields go in the
        // POST body.
        HttpURLConnection http = (HttpURLConnection) new URL("http://m.auctionapp.example/api.php?app=api&" + modAct)
                .openConnection(proxy);
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        return http;
    }

    private static JSONObject send(HttpURLConnection http, byte[] body) throws Exception {
        OutputStream out = http.getOutputStream();
        out.write(body);
        out.close();
        // HttpURLConnection's getInputStream throws IOException for an HTTP error status, which
        // api() and upload() wrap.
        InputStream in = http.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // read returns -1 at the end of the stream, ending the loop; the buffer size only sets the
        // chunk.
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // The whole answer is decoded as UTF-8 and parsed; a body that is not a JSON object throws
        // JSONException.
        return new JSONObject(new String(bytes.toByteArray(), "UTF-8"));
    }
}
