package com.garviria.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.activity.CreatShopChoiceImgActivity;
import com.garviria.activity.SetItemActivity;
import com.garviria.activity.ShopSetActivity;
import com.garviria.activity.WriteAddressActivity;
import com.garviria.activity.WritePhoneActivity;
import com.garviria.testing.AppRun;
import com.garviria.utils.World;
import com.garviria.wheelcity.WheelView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.Account;
import server.StandInServer;
import server.Store;

/**
 * Jobs 82-99, the seller's: opening and running a shop, publishing and managing listings, handling
 * sold orders, refunds and coupons. Mobile numbers 1380000NNNN: NN the job, NN the user.
 */
@RunWith(RobolectricTestRunner.class)
public class SellerJobsTest {

    private static final String PASSWORD = "seller123";

    private Store store;

    @Before
    public void setUp() {
        store = AppRun.server().store();
    }

    // ---- job 82: open a shop

    @Test
    public void job82_opensAShopWithItsPhoneAddressAndLogo() {
        String mobile = "13800008201";
        String uid = login(mobile);
        AppRun.gallery(2);
        // the dialog "您需要在[我的>我的小店>店铺信息]里面填写…" opens the shop info with no extras
        final Activity info = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class));
        final EditText name = (EditText) info.findViewById(R.id.et_shopname);
        AppRun.until(hinted(name));

        info.findViewById(R.id.ll_phone).performClick();
        final Activity phone = AppRun.next(info);
        assertEquals(WritePhoneActivity.class, phone.getClass());
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        phone.findViewById(R.id.register_tv_getcode).performClick();
        AppRun.until(() -> StandInServer.smsCode(mobile) != null);
        ((EditText) phone.findViewById(R.id.register_et_code)).setText(StandInServer.smsCode(mobile));
        phone.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(phone::isFinishing);
        AppRun.result(info, phone);
        assertEquals(mobile, text(info, R.id.tv_phone));

        info.findViewById(R.id.ll_address).performClick();
        final Activity address = AppRun.next(info);
        assertEquals(WriteAddressActivity.class, address.getClass());
        address.findViewById(R.id.ll_address).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheelcity_country)).setCurrentItem(1);
        picker.findViewById(R.id.tv_yes).performClick();
        ((EditText) address.findViewById(R.id.et_detail_address)).setText("文一西路969号");
        address.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(address::isFinishing);
        AppRun.result(info, address);
        assertTrue(text(info, R.id.tv_address).endsWith("文一西路969号"));

        info.findViewById(R.id.ll_shop_avatar).performClick();
        Activity chooser = AppRun.next(info);
        assertEquals(CreatShopChoiceImgActivity.class, chooser.getClass());
        pick(chooser, R.id.choiceimg_gridview, 1);
        chooser.findViewById(R.id.choiceimg_wancheng).performClick();
        AppRun.result(info, chooser);
        final android.widget.ImageView avatar = (android.widget.ImageView) info.findViewById(R.id.circle_iv_avatar);
        AppRun.until(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); // the upload's answer shows the picture

        name.setText("青瓷小铺8201");
        ((EditText) info.findViewById(R.id.et_realname)).setText("王小二");
        info.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.confirm(); // "修改一次店铺名后店铺名将不可更改…"
        assertEquals(ShopOfMineActivity.class, AppRun.next(info).getClass());
        Map<String, Object> shop = store.first("shops", "uid", uid);
        assertEquals("青瓷小铺8201", shop.get("title"));
        assertEquals("王小二", shop.get("relName"));
        assertEquals(last(store).path, shop.get("logo"));
        assertEquals("1", store.user(uid).get("haveSellerInfo"));
        assertEquals(mobile, store.user(uid).get("sellerMobile"));
    }

    @Test
    public void job82_aShopNeedsAName() {
        login("13800008202");
        Activity info = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class));
        AppRun.until(hinted((EditText) info.findViewById(R.id.et_shopname)));
        info.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("店铺名称不能为空", AppRun.toast());
    }

    // ---- job 83: the shop's dashboard

    @Test
    public void job83_theDashboardCountsTheShopsGoodsAndOrdersToSend() {
        Map<String, Object> shop = seller("13800008301", false);
        Map<String, Object> goods = goods(shop, "2", "粉彩小碗");
        goods(shop, "2", "青花盘");
        order(goods, "13800008302", "send");
        final Activity mine = myShop();
        assertEquals(shop.get("title"), text(mine, R.id.tv_shop_name));
        assertEquals("商品数1个", text(mine, R.id.tv_goods_count)); // the sold one is not counted
        assertEquals("待发货1单", text(mine, R.id.tv_order_count));
        assertEquals("1", text(mine, R.id.tv_order_count_red));

        mine.findViewById(R.id.ll_order_manager).performClick();
        assertEquals(SellerGoodsManagerActivity.class, AppRun.next(mine).getClass());
    }

    @Test
    public void job83_withoutRealNameTheAuctionsAskForIt() {
        seller("13800008303", false);
        final Activity mine = myShop();
        mine.findViewById(R.id.ll_auction).performClick();
        AppRun.confirm(); // "需要先进行实名认证后才能发拍卖哦~" 去认证
        assertEquals(RealNameConfirmPhoneActivity.class, AppRun.next(mine).getClass());
    }

    // ---- job 84: logo, cover and name

    @Test
    public void job84_changesTheShopsLogoCoverAndName() {
        Map<String, Object> shop = seller("13800008401", false);
        String uid = (String) shop.get("uid");
        AppRun.gallery(1);
        ActivityController<ShopSetActivity> controller = Robolectric.buildActivity(ShopSetActivity.class).setup();
        final Activity set = controller.get();
        AppRun.until(() -> text(set, R.id.set_name).equals(shop.get("title")));
        assertEquals("无封面", text(set, R.id.set_page));

        set.findViewById(R.id.rl_set_page).performClick();
        Activity cover = AppRun.next(set);
        pick(cover, R.id.choiceimg_gridview, 1);
        cover.findViewById(R.id.choiceimg_wancheng).performClick();
        assertTrue(cover.isFinishing());
        controller.pause().resume();
        AppRun.until(() -> text(set, R.id.set_page).equals("有封面"));
        assertEquals(last(store).path, shop.get("cover"));

        set.findViewById(R.id.rl_set_icon).performClick();
        Activity logo = AppRun.next(set);
        pick(logo, R.id.choiceimg_gridview, 1);
        logo.findViewById(R.id.choiceimg_wancheng).performClick();
        // the crop page of the system answers with the cropped picture
        Intent crop = shadowOf(logo).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadowOf(logo).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data",
                android.graphics.Bitmap.createBitmap(320, 320, android.graphics.Bitmap.Config.ARGB_8888)));
        assertTrue(logo.isFinishing());
        controller.pause().resume();
        AppRun.until(() -> uid.equals(last(store).uid) && last(store).path.equals(shop.get("logo")));

        set.findViewById(R.id.rl_set_name).performClick();
        final Activity item = AppRun.next(set);
        assertEquals(SetItemActivity.class, item.getClass());
        ((EditText) item.findViewById(R.id.et_setitem)).setText("新名小铺8401");
        item.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(item::isFinishing);
        assertEquals("修改成功", AppRun.toast());
        assertEquals("新名小铺8401", shop.get("title"));
        controller.pause().resume();
        AppRun.until(() -> text(set, R.id.set_name).equals("新名小铺8401"));
    }

    @Test
    public void job84_aShopIsRenamedOnlyOnce() {
        Map<String, Object> shop = seller("13800008402", false);
        shop.put("isChange", "1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetItemActivity.class);
        intent.putExtra("stringname", (String) shop.get("title"));
        intent.putExtra("title", "小店名称");
        intent.putExtra("type", "shopName");
        Activity item = AppRun.start(intent);
        ((EditText) item.findViewById(R.id.et_setitem)).setText("再改一次");
        item.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(() -> "店铺名称只能修改一次".equals(AppRun.toast()));
        assertFalse(item.isFinishing());
    }

    // ---- job 87: postage

    @Test
    public void job87_setsTheShopsPostage() {
        final Map<String, Object> shop = seller("13800008701", false);
        final Activity mine = myShop();
        mine.findViewById(R.id.ll_carriage_set).performClick();
        final Activity carriage = AppRun.next(mine);
        assertEquals(CarriageSetActivity.class, carriage.getClass());
        assertEquals("0.00", text(carriage, R.id.et_carriage_set));
        ((EditText) carriage.findViewById(R.id.et_carriage_set)).setText("");
        carriage.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("请填写一个运费哦~", AppRun.toast());
        ((EditText) carriage.findViewById(R.id.et_carriage_set)).setText("8");
        carriage.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(carriage::isFinishing);
        assertEquals("运费设置成功", AppRun.toast());
        assertEquals("8.00", shop.get("pricecarriage"));
    }

    // ---- job 85: real name

    @Test
    public void job85_verifiesTheRealNameWithPhoneIdCardAndThreePictures() {
        String mobile = "13800008501";
        Map<String, Object> shop = seller(mobile, false);
        String uid = (String) shop.get("uid");
        AppRun.gallery(3);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopComfirmActivity.class);
        intent.putExtra("isShop", World.sharedPreferences.getString("isShop", "0"));
        final Activity confirm = AppRun.start(intent);
        assertEquals("未认证", text(confirm, R.id.tv_shop_realname_comfirm_flag));
        AppRun.until(() -> text(confirm, R.id.tv_shop_bail_comfirm_flag).equals("未缴纳"));
        confirm.findViewById(R.id.ll_shop_realname_comfirm).performClick();

        final Activity phone = AppRun.next(confirm);
        assertEquals(RealNameConfirmPhoneActivity.class, phone.getClass());
        store.smsCodes.remove(mobile);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        phone.findViewById(R.id.register_tv_getcode).performClick();
        AppRun.until(() -> StandInServer.smsCode(mobile) != null);
        ((EditText) phone.findViewById(R.id.register_et_code)).setText(StandInServer.smsCode(mobile));
        phone.findViewById(R.id.tv_finish_shop).performClick();
        final Activity form = AppRun.next(phone);
        assertEquals(RealNameConfirmActivity.class, form.getClass());
        AppRun.until(() -> text(form, R.id.tv_address).equals("浙江省杭州市西湖区文三路90号"));

        ((EditText) form.findViewById(R.id.et_realname)).setText("李四");
        ((EditText) form.findViewById(R.id.et_realid)).setText("33010619900101123X");
        int[] slots = { R.id.ll_personal_id1, R.id.ll_personal_id2, R.id.ll_personal_id3 };
        int[] shown = { R.id.iv_id1, R.id.iv_id2, R.id.iv_id3 };
        for (int i = 0; i < slots.length; i++) {
            final android.widget.ImageView picture = (android.widget.ImageView) form.findViewById(shown[i]);
            final Object before = picture.getDrawable();
            form.findViewById(slots[i]).performClick();
            Activity chooser = AppRun.next(form);
            pick(chooser, R.id.choiceimg_gridview, i + 1);
            chooser.findViewById(R.id.choiceimg_wancheng).performClick();
            AppRun.result(form, chooser);
            AppRun.until(() -> picture.getDrawable() != before); // the upload's answer shows the picture
        }
        form.findViewById(R.id.tv_finish_shop).performClick();
        Activity result = AppRun.next(form);
        assertEquals(com.garviria.activity.BrowserActivity.class, result.getClass());
        assertTrue(result.getIntent().getStringExtra("url").contains("mod=Mall&act=relName"));
        assertEquals("1", store.user(uid).get("isShop"));
        assertEquals("1", shop.get("isRealName"));
        assertEquals("33010619900101123X", shop.get("idCard"));
        AppRun.until(() -> "1".equals(World.sharedPreferences.getString("isShop", "")));

        result.findViewById(R.id.tv_finish_shop).performClick(); // 完成
        assertEquals(ShopOfMineActivity.class, AppRun.next(result).getClass());
    }

    @Test
    public void job85_theFormAsksForTheIdCardPictures() {
        seller("13800008502", false);
        Activity form = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RealNameConfirmActivity.class));
        ((EditText) form.findViewById(R.id.et_realname)).setText("李四");
        ((EditText) form.findViewById(R.id.et_realid)).setText("33010619900101123X");
        form.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("请上传身份证正面照", AppRun.toast());
    }

    // ---- job 86: the honesty deposit

    @Test
    public void job86_paysTheHonestyDepositFromTheWalletAndTakesItBack() {
        Map<String, Object> shop = seller("13800008601", true);
        String uid = (String) shop.get("uid");
        store.addMoney(uid, new java.math.BigDecimal("1200"), "充值", "");
        final Activity bail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HonestBailActivity.class));
        AppRun.until(() -> text(bail, R.id.tv_money).equals("¥0.00"));
        assertEquals("立即缴纳1000元诚信保障金", text(bail, R.id.tv_pay));
        bail.findViewById(R.id.tv_pay).performClick();
        AppRun.confirm(); // "是否从零钱账户支付1000元作为缴纳的诚信保障金？"
        AppRun.until(() -> text(bail, R.id.tv_money).equals("¥1000.00"));
        assertEquals("诚信保障金缴纳成功", AppRun.toast());
        assertEquals("诚信保障金可转出零钱", text(bail, R.id.tv_bail));
        assertEquals("200.00", store.user(uid).get("money"));
        assertEquals("1000.00", store.user(uid).get("sellerBail"));

        bail.findViewById(R.id.tv_bail).performClick();
        AppRun.confirm(); // "确定将诚信保障金转至零钱账户？…"
        AppRun.until(() -> text(bail, R.id.tv_money).equals("¥0.00"));
        assertEquals("1200.00", store.user(uid).get("money"));
        assertEquals("0.00", store.user(uid).get("sellerBail"));
    }

    @Test
    public void job86_aDepositHeldByARunningAuctionCannotBeTakenBack() {
        Map<String, Object> shop = seller("13800008602", true);
        store.user((String) shop.get("uid")).put("sellerBail", "1000.00");
        goods(shop, "3", "鎏金铜佛");
        final Activity bail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HonestBailActivity.class));
        AppRun.until(() -> text(bail, R.id.tv_money).equals("¥1000.00"));
        assertEquals("诚信保障金不可提现", text(bail, R.id.tv_bail));
        assertFalse(bail.findViewById(R.id.tv_bail).isEnabled());
    }

    // ---- job 88: publish a self-play item

    @Test
    public void job88_publishesAPricedSelfPlayItemWithThreePictures() {
        Map<String, Object> shop = seller("13800008801", false);
        final Activity mine = myShop();
        AppRun.gallery(3);
        mine.findViewById(R.id.bt_publish_goods).performClick();
        Activity publish = AppRun.next(mine);
        assertEquals(PublishSelfPlayActivity.class, publish.getClass());

        choosePictures(publish, 3);
        chooseCategory(publish, R.id.rl_type, 0, 1); // 瓷器 › 明清瓷
        assertEquals("明清瓷", text(publish, R.id.typename));
        ((EditText) publish.findViewById(R.id.et_publish_good_price)).setText("680");
        ((EditText) publish.findViewById(R.id.et_publish_good_message)).setText("清中期青花缠枝莲纹碗");
        publish.findViewById(R.id.tv_finish_shop).performClick();

        Activity detail = AppRun.next(publish);
        assertEquals(SelfPlayGoodsDetailActivity.class, detail.getClass());
        Map<String, Object> goods = store.get("goods", detail.getIntent().getStringExtra("gid"));
        assertEquals("清中期青花缠枝莲纹碗", goods.get("message"));
        assertEquals("680.00", goods.get("price"));
        assertEquals("12", goods.get("catid"));
        assertEquals("2", goods.get("type"));
        assertEquals(shop.get("shopid"), goods.get("shopid"));
        assertEquals(3, ((List<?>) goods.get("attachs")).size());
        AppRun.until(() -> AppRun.texts(detail).contains("清中期青花缠枝莲纹碗"));
    }

    @Test
    public void job88_anItemNeedsThreePictures() {
        seller("13800008802", false);
        AppRun.gallery(2);
        Activity publish = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishSelfPlayActivity.class));
        choosePictures(publish, 2);
        chooseCategory(publish, R.id.rl_type, 0, 1);
        ((EditText) publish.findViewById(R.id.et_publish_good_price)).setText("10");
        ((EditText) publish.findViewById(R.id.et_publish_good_message)).setText("小碟");
        publish.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("亲,请选择至少3张图片", AppRun.toast());
    }

    // ---- job 89: publish an auction

    @Test
    public void job89_publishesAnAuctionWithAnEndTime() {
        Map<String, Object> shop = seller("13800008901", true);
        AppRun.gallery(3);
        final Activity mine = myShop();
        mine.findViewById(R.id.bt_publish_auction).performClick();
        Activity publish = AppRun.next(mine);
        assertEquals(PublishAuctionActivity.class, publish.getClass());

        choosePictures(publish, 3);
        chooseCategory(publish, R.id.rl_type, 0, 1); // 瓷器 › 明清瓷
        publish.findViewById(R.id.rl_endtime).performClick();
        final Activity times = AppRun.next(publish);
        assertEquals(ChoiceEndTimeActivity.class, times.getClass());
        final android.widget.ListView days = (android.widget.ListView) times.findViewById(R.id.lv_listview);
        AppRun.until(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0);
        View day = days.getAdapter().getView(0, null, days);
        GridView hours = (GridView) day.findViewById(R.id.gv_time);
        View hour = hours.getAdapter().getView(0, null, hours);
        String time = ((TextView) hour.findViewById(R.id.tv_time)).getText().toString();
        hour.findViewById(R.id.tv_time).performClick();
        AppRun.result(publish, times);
        assertTrue(text(publish, R.id.tv_endtime_t).endsWith(time));

        ((EditText) publish.findViewById(R.id.et_publish_good_price)).setText("100");
        ((EditText) publish.findViewById(R.id.et_add_range)).setText("20");
        ((EditText) publish.findViewById(R.id.et_carriage)).setText("12");
        ((EditText) publish.findViewById(R.id.et_publish_good_message)).setText("清晚期粉彩花鸟瓶");
        publish.findViewById(R.id.ll_need).performClick(); // bidders pay a deposit
        publish.findViewById(R.id.tv_finish_shop).performClick();

        Activity detail = AppRun.next(publish);
        assertEquals(AuctionGoodsDetailActivity.class, detail.getClass());
        Map<String, Object> goods = store.get("goods", detail.getIntent().getStringExtra("gid"));
        assertEquals("清晚期粉彩花鸟瓶", goods.get("message"));
        assertEquals("3", goods.get("type"));
        assertEquals("100.00", goods.get("startprice"));
        assertEquals("20.00", goods.get("stepprice"));
        assertEquals("12.00", goods.get("pricecarriage"));
        assertEquals("1", goods.get("isBail"));
        assertEquals(3, ((List<?>) goods.get("attachs")).size());
        assertEquals(time, new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(
                Long.parseLong((String) goods.get("endtime")) * 1000)));
        assertEquals(shop.get("shopid"), goods.get("shopid"));
    }

    @Test
    public void job89_aCategoryThatNeedsTheHonestyDepositAsksForIt() {
        seller("13800008902", true);
        Activity publish = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishAuctionActivity.class));
        publish.findViewById(R.id.rl_type).performClick();
        Activity top = AppRun.next(publish);
        Activity jade = tapRow(top, R.id.type_set_listview, 1); // 玉石
        tapRow(jade, R.id.type_set_listview, 0); // 和田玉
        AppRun.confirm(); // "该分类需要缴纳保障金才可发布哦~" 去缴纳
        assertEquals(HonestBailActivity.class, AppRun.next(jade).getClass());
    }

    // ---- what the tests share

    /**
     * A user with a shop whose contact phone was checked and whose address was given (the state
     * job 82 leaves), with the real name verified when verified (job 85), logged in; returns the
     * shop.
     */
    private Map<String, Object> seller(String mobile, boolean verified) {
        Map<String, Object> user = store.first("users", "mobile", mobile);
        if (user == null) {
            user = Account.create(store, mobile, PASSWORD, "");
        }
        String uid = (String) user.get("uid");
        user.put("sellerMobile", mobile);
        user.put("sellerArea", "浙江省,杭州市,西湖区");
        user.put("sellerAddress", "文三路90号");
        user.put("haveSellerInfo", "1");
        user.put("isShop", verified ? "1" : "0");
        Map<String, Object> shop = store.insert("shops", "shopid", Store.row("uid", uid, "title", "小铺" + mobile.substring(7),
                "logo", "", "isRealName", verified ? "1" : "0", "cover", "", "dateline", Store.now(), "isChange", "0",
                "pricecarriage", "0.00", "relName", "李四"));
        login(mobile);
        return shop;
    }

    /**
     * Opens 我的小店 as the seller does: the index's 我的 tab (whose answer the app keeps,
     * haveSellerInfo among it), then 我的小店, once it has loaded.
     */
    private static Activity myShop() {
        Activity index = Robolectric.buildActivity(com.garviria.activity.IndexActivity.class).setup().get();
        index.findViewById(R.id.firstpager_person).performClick();
        AppRun.until(() -> !World.sharedPreferences.getString("haveSellerInfo", "").isEmpty());
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the index opened by itself
        }
        index.findViewById(R.id.ll_person_shop).performClick();
        final Activity mine = AppRun.next(index);
        assertEquals(ShopOfMineActivity.class, mine.getClass());
        AppRun.until(() -> text(mine, R.id.tv_shop_name).length() > 0);
        return mine;
    }

    /** Logs the user in; the screens the login itself opened (the first run's interests) are left aside. */
    private static String login(String mobile) {
        String uid = AppRun.login(mobile, PASSWORD);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not the job's
        }
        return uid;
    }

    /** An item of the shop on sale: type "2" self-play, "3" auction (ends in a day, no bids). */
    private Map<String, Object> goods(Map<String, Object> shop, String type, String message) {
        long end = System.currentTimeMillis() / 1000 + 24 * 3600;
        return store.insert("goods", "gid", Store.row("uid", shop.get("uid"), "shopid", shop.get("shopid"), "type", type,
                "message", message, "price", "120.00", "dateline", Store.now(), "countviews", 0, "storage", 1, "state",
                "on", "strikeuid", "", "ordersn", "", "catid", "12", "openPrice", "1", "pricecarriage", "10.00",
                "videoUrl", "", "attachs", new java.util.ArrayList<Object>(), "tip", "¥120.00", "isBiding", "0",
                "startprice", "100.00", "nowprice", "100.00", "stepprice", "10.00", "endtime", String.valueOf(end),
                "isBail", "0"));
    }

    /** A buyer (with an address) bought the item; the order is in state (pay, send, take …). */
    private Map<String, Object> order(Map<String, Object> goods, String buyerMobile, String state) {
        Map<String, Object> buyer = Account.create(store, buyerMobile, PASSWORD, "");
        String ordersn = "2024" + buyerMobile;
        Map<String, Object> order = Store.row("ordersn", ordersn, "uid", buyer.get("uid"), "gid", goods.get("gid"),
                "title", goods.get("message"), "num", "1", "thumb", "", "price", "120.00", "sum", "130.00", "selleruid",
                goods.get("uid"), "shopid", goods.get("shopid"), "type", goods.get("type"), "pricecarriage", "10.00",
                "couponid", "", "couponAmount", "", "message", "", "buyerName", "赵买家", "mobile", buyerMobile,
                "buyerAddress", "北京市朝阳区建国路1号", "dateline", Store.now(), "state", state, "stat", "", "preNav", "");
        store.table("orders").put(ordersn, order);
        goods.put("state", "sold");
        goods.put("strikeuid", buyer.get("uid"));
        goods.put("ordersn", ordersn);
        return order;
    }

    /** Adds count pictures of the gallery to a publish form through its "add picture" cell. */
    private static void choosePictures(Activity form, int count) {
        GridView grid = (GridView) form.findViewById(R.id.publish_good_gridview);
        View add = grid.getAdapter().getView(0, null, grid);
        add.findViewById(R.id.iv_gridviewimage).performClick();
        Activity chooser = AppRun.next(form);
        for (int i = 1; i <= count; i++) {
            pick(chooser, R.id.choiceimg_gridview, i);
        }
        chooser.findViewById(R.id.choiceimg_wancheng).performClick();
        AppRun.result(form, chooser);
    }

    /**
     * Picks a category for a form: taps the category row (rowId), then the rows of the levels
     * (a top category, then one under it); the form gets the choice as the system hands it over.
     */
    private static void chooseCategory(Activity form, int rowId, int... rows) {
        form.findViewById(rowId).performClick();
        Activity level = AppRun.next(form);
        for (int i = 0; i < rows.length - 1; i++) {
            level = tapRow(level, R.id.type_set_listview, rows[i]);
        }
        final ListView list = (ListView) level.findViewById(R.id.type_set_listview);
        AppRun.until(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(rows[rows.length - 1], null, list), rows[rows.length - 1], 0);
        AppRun.deliver(level, form);
    }

    /** Taps a row of a list once it has loaded; returns the screen the tap opened, if any. */
    private static Activity tapRow(Activity screen, int listId, int position) {
        final ListView list = (ListView) screen.findViewById(listId);
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return shadowOf(screen).peekNextStartedActivity() == null ? null : AppRun.next(screen);
    }

    /** Ticks the picture at position (0 is the camera tile) of a picker's grid, as a tap would. */
    private static void pick(final Activity chooser, int gridId, int position) {
        final GridView grid = (GridView) chooser.findViewById(gridId);
        AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        View cell = grid.getAdapter().getView(position, null, grid);
        cell.findViewById(R.id.ll_choice).performClick();
    }

    private static Store.Upload last(Store store) {
        Store.Upload last = null;
        for (Store.Upload upload : store.uploads.values()) {
            last = upload;
        }
        return last;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> hinted(final EditText field) {
        return () -> field.getHint() != null && field.getHint().length() > 0;
    }
}
