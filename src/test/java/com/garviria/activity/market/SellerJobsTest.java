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

import org.junit.After;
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

    /**
     * Every account the helpers create, sellers, buyers and the operator alike, gets this
     * password, and login() signs in with it.
     */
    private static final String PASSWORD = "seller123";
    /** A small PNG picture. */
    private static final byte[] PICTURE = picture();

    /**
     * Refreshed before each test from the running server. Every seeding helper and every Store
     * assertion goes through this reference.
     */
    private Store store;

    @Before
    public void setUp() {
        // Taken per test rather than once, so each test works on whatever store the server holds
        // at that moment.
        store = AppRun.server().store();
    }

    @After
    public void tearDown() {
        AppRun.answered();
    }

    // ---- job 82: open a shop

    @Test
    public void job82_opensAShopWithItsPhoneAddressAndLogo() {
        // The same number is both the login and the contact phone entered on the phone screen, and
        // the test checks both fields against it at the end.
        String mobile = "13800008201";
        String uid = login(mobile);
        // Prepared before any picker opens. The avatar pick below uses position 1, which must lie
        // within the grid the picker then shows.
        AppRun.gallery(2);
        // the dialog "您需要在[我的>我的小店>店铺信息]里面填写…" opens the shop info with no extras
        final Activity info = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class));
        final EditText name = (EditText) info.findViewById(R.id.et_shopname);
        // Interacting before the name field has its hint could race with the screen's own loading,
        // so the test waits for it first.
        AppRun.until(hinted(name));

        info.findViewById(R.id.ll_phone).performClick();
        final Activity phone = AppRun.next(info);
        assertEquals(WritePhoneActivity.class, phone.getClass());
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        phone.findViewById(R.id.register_tv_getcode).performClick();
        AppRun.until(() -> StandInServer.smsCode(mobile) != null);
        ((EditText) phone.findViewById(R.id.register_et_code)).setText(StandInServer.smsCode(mobile));
        phone.findViewById(R.id.tv_finish_shop).performClick();
        // The result is handed back only after the phone screen is finishing, which it does once
        // the server accepts the code.
        AppRun.until(phone::isFinishing);
        AppRun.result(info, phone);
        assertEquals(mobile, text(info, R.id.tv_phone));

        info.findViewById(R.id.ll_address).performClick();
        final Activity address = AppRun.next(info);
        assertEquals(WriteAddressActivity.class, address.getClass());
        address.findViewById(R.id.ll_address).performClick();
        // The address row opens a popup rather than a screen, so its wheel is found through the
        // application's latest popup window. Item 1 is the second entry of the first wheel.
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((WheelView) picker.findViewById(R.id.wheelcity_country)).setCurrentItem(1);
        picker.findViewById(R.id.tv_yes).performClick();
        ((EditText) address.findViewById(R.id.et_detail_address)).setText("文一西路969号");
        address.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(address::isFinishing);
        AppRun.result(info, address);
        // Only the suffix is checked because the shown address starts with whatever area the wheel
        // produced.
        assertTrue(text(info, R.id.tv_address).endsWith("文一西路969号"));

        info.findViewById(R.id.ll_shop_avatar).performClick();
        Activity chooser = AppRun.next(info);
        assertEquals(CreatShopChoiceImgActivity.class, chooser.getClass());
        pick(chooser, R.id.choiceimg_gridview, 1);
        chooser.findViewById(R.id.choiceimg_wancheng).performClick();
        // The chooser's selection travels back to the shop info screen as a result, which starts
        // the logo upload.
        AppRun.result(info, chooser);
        final android.widget.ImageView avatar = (android.widget.ImageView) info.findViewById(R.id.circle_iv_avatar);
        AppRun.until(() -> avatar.getDrawable() instanceof android.graphics.drawable.BitmapDrawable); // the upload's answer shows the picture
        AppRun.until(() -> uploaded(info)); // and keeps its aid, which the submit sends

        name.setText("青瓷小铺8201");
        ((EditText) info.findViewById(R.id.et_realname)).setText("王小二");
        info.findViewById(R.id.tv_finish_shop).performClick();
        // The submit asks for confirmation first, and only the confirm sends the form and opens
        // the shop page.
        AppRun.confirm(); // "修改一次店铺名后店铺名将不可更改…"
        assertEquals(ShopOfMineActivity.class, AppRun.next(info).getClass());
        Map<String, Object> shop = store.first("shops", "uid", uid);
        assertEquals("青瓷小铺8201", shop.get("title"));
        assertEquals("王小二", shop.get("relName"));
        // The logo must be the path of the most recent upload, which is the avatar picked above.
        assertEquals(last(store).path, shop.get("logo"));
        // Submitting the shop also flags the user as having seller info and records the checked
        // mobile as the seller mobile.
        assertEquals("1", store.user(uid).get("haveSellerInfo"));
        assertEquals(mobile, store.user(uid).get("sellerMobile"));
    }

    @Test
    public void job82_aShopNeedsAName() {
        login("13800008202");
        Activity info = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), ShopInfoActivity.class));
        AppRun.until(hinted((EditText) info.findViewById(R.id.et_shopname)));
        info.findViewById(R.id.tv_finish_shop).performClick();
        // With the name left empty the screen refuses locally with a toast, so nothing needs
        // waiting for.
        assertEquals("店铺名称不能为空", AppRun.toast());
    }

    // ---- job 83: the shop's dashboard

    @Test
    public void job83_theDashboardCountsTheShopsGoodsAndOrdersToSend() {
        // An unverified seller. The two goods below are self-play items, and one is then sold to a
        // buyer whose order waits to be sent.
        Map<String, Object> shop = seller("13800008301", false);
        Map<String, Object> goods = goods(shop, "2", "粉彩小碗");
        goods(shop, "2", "青花盘");
        // order() marks this item sold, which is why the count asserted below is one listing, not
        // two.
        order(goods, "13800008302", "send");
        final Activity mine = myShop();
        assertEquals(shop.get("title"), text(mine, R.id.tv_shop_name));
        assertEquals("商品数1个", text(mine, R.id.tv_goods_count)); // the sold one is not counted
        assertEquals("待发货1单", text(mine, R.id.tv_order_count));
        // The red badge repeats the count of orders waiting to be sent.
        assertEquals("1", text(mine, R.id.tv_order_count_red));

        mine.findViewById(R.id.ll_order_manager).performClick();
        assertEquals(SellerGoodsManagerActivity.class, AppRun.next(mine).getClass());
    }

    @Test
    public void job83_withoutRealNameTheAuctionsAskForIt() {
        // The shop is not real-name verified, which is what makes the auction entry ask for
        // verification instead of opening.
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
        // A controller rather than AppRun.start, because the test needs pause().resume() later to
        // make the settings screen show the changes made on child screens.
        ActivityController<ShopSetActivity> controller = Robolectric.buildActivity(ShopSetActivity.class).setup();
        final Activity set = controller.get();
        AppRun.until(() -> text(set, R.id.set_name).equals(shop.get("title")));
        // seller() leaves the cover empty, so the screen starts with the no-cover label.
        assertEquals("无封面", text(set, R.id.set_page));

        set.findViewById(R.id.rl_set_page).performClick();
        Activity cover = AppRun.next(set);
        pick(cover, R.id.choiceimg_gridview, 1);
        cover.findViewById(R.id.choiceimg_wancheng).performClick();
        // The cover chooser finishes on its own after the done tap, with no result handed back,
        // and the new cover shows only after the resume below.
        assertTrue(cover.isFinishing());
        controller.pause().resume();
        AppRun.until(() -> text(set, R.id.set_page).equals("有封面"));
        // The cover stored on the shop is the path of the upload just made.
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
        // Waits until the newest upload belongs to this seller and its path has become the shop
        // logo, since the upload and the shop update both arrive asynchronously.
        AppRun.until(() -> uid.equals(last(store).uid) && last(store).path.equals(shop.get("logo")));

        set.findViewById(R.id.rl_set_name).performClick();
        final Activity item = AppRun.next(set);
        assertEquals(SetItemActivity.class, item.getClass());
        ((EditText) item.findViewById(R.id.et_setitem)).setText("新名小铺8401");
        item.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(item::isFinishing);
        assertEquals("修改成功", AppRun.toast());
        // The Store map held since seller() already shows the new title, because the server
        // updated the same row.
        assertEquals("新名小铺8401", shop.get("title"));
        controller.pause().resume();
        AppRun.until(() -> text(set, R.id.set_name).equals("新名小铺8401"));
    }

    @Test
    public void job84_aShopIsRenamedOnlyOnce() {
        Map<String, Object> shop = seller("13800008402", false);
        // Marking the shop as already renamed makes the server refuse a second rename.
        shop.put("isChange", "1");
        // The editor is opened the way the settings screen would open it: current name, page title
        // and the "shopName" type that selects the rename.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SetItemActivity.class);
        intent.putExtra("stringname", (String) shop.get("title"));
        intent.putExtra("title", "小店名称");
        intent.putExtra("type", "shopName");
        Activity item = AppRun.start(intent);
        ((EditText) item.findViewById(R.id.et_setitem)).setText("再改一次");
        item.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(() -> "店铺名称只能修改一次".equals(AppRun.toast()));
        // On refusal the editor stays open, unlike the success path where it finishes.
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
        // seller() stores "0.00" as the postage, and the screen shows it unchanged.
        assertEquals("0.00", text(carriage, R.id.et_carriage_set));
        ((EditText) carriage.findViewById(R.id.et_carriage_set)).setText("");
        carriage.findViewById(R.id.tv_finish_shop).performClick();
        // An empty postage is rejected on the screen before any request.
        assertEquals("请填写一个运费哦~", AppRun.toast());
        ((EditText) carriage.findViewById(R.id.et_carriage_set)).setText("8");
        carriage.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(carriage::isFinishing);
        assertEquals("运费设置成功", AppRun.toast());
        // The server stores "8" in two-decimal form as "8.00".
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
        // The isShop extra comes from the value the app keeps in shared preferences, defaulting to
        // "0" when it is absent.
        intent.putExtra("isShop", World.sharedPreferences.getString("isShop", "0"));
        final Activity confirm = AppRun.start(intent);
        assertEquals("未认证", text(confirm, R.id.tv_shop_realname_comfirm_flag));
        // The deposit row's label arrives with an answer, so unlike the real-name label it is
        // waited for.
        AppRun.until(() -> text(confirm, R.id.tv_shop_bail_comfirm_flag).equals("未缴纳"));
        confirm.findViewById(R.id.ll_shop_realname_comfirm).performClick();

        final Activity phone = AppRun.next(confirm);
        assertEquals(RealNameConfirmPhoneActivity.class, phone.getClass());
        // Clears any code held for this mobile, so the wait below sees only the code sent by this
        // tap.
        store.smsCodes.remove(mobile);
        ((EditText) phone.findViewById(R.id.et_phone)).setText(mobile);
        phone.findViewById(R.id.register_tv_getcode).performClick();
        AppRun.until(() -> StandInServer.smsCode(mobile) != null);
        ((EditText) phone.findViewById(R.id.register_et_code)).setText(StandInServer.smsCode(mobile));
        phone.findViewById(R.id.tv_finish_shop).performClick();
        final Activity form = AppRun.next(phone);
        assertEquals(RealNameConfirmActivity.class, form.getClass());
        // The form fills the address from the seller's area and street that seller() set.
        // "浙江省,杭州市,西湖区" with "文三路90号" shows as "浙江省杭州市西湖区文三路90号", without the commas.
        AppRun.until(() -> text(form, R.id.tv_address).equals("浙江省杭州市西湖区文三路90号"));

        ((EditText) form.findViewById(R.id.et_realname)).setText("李四");
        ((EditText) form.findViewById(R.id.et_realid)).setText("33010619900101123X");
        // The slots and their preview images line up by index: slot i opens a chooser, and image i
        // shows the uploaded picture.
        int[] slots = { R.id.ll_personal_id1, R.id.ll_personal_id2, R.id.ll_personal_id3 };
        int[] shown = { R.id.iv_id1, R.id.iv_id2, R.id.iv_id3 };
        for (int i = 0; i < slots.length; i++) {
            final android.widget.ImageView picture = (android.widget.ImageView) form.findViewById(shown[i]);
            // Kept so the wait can detect that the upload's answer has replaced the drawable.
            final Object before = picture.getDrawable();
            form.findViewById(slots[i]).performClick();
            Activity chooser = AppRun.next(form);
            // Slot i picks gallery position i + 1, so the three slots take positions 1, 2 and 3.
            // Position 0 is the camera tile.
            pick(chooser, R.id.choiceimg_gridview, i + 1);
            chooser.findViewById(R.id.choiceimg_wancheng).performClick();
            AppRun.result(form, chooser);
            AppRun.until(() -> picture.getDrawable() != before); // the upload's answer shows the picture
        }
        form.findViewById(R.id.tv_finish_shop).performClick();
        Activity result = AppRun.next(form);
        assertEquals(com.garviria.activity.BrowserActivity.class, result.getClass());
        // Success opens a browser page whose url carries the query part for the real-name result.
        assertTrue(result.getIntent().getStringExtra("url").contains("mod=Mall&act=relName"));
        // Verification sets isShop on the user and isRealName and idCard on the shop.
        assertEquals("1", store.user(uid).get("isShop"));
        assertEquals("1", shop.get("isRealName"));
        assertEquals("33010619900101123X", shop.get("idCard"));
        // The app also writes isShop into shared preferences, asynchronously, so this waits rather
        // than asserts.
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
        // The wallet gets 1200 so that paying the 1000 deposit leaves 200.00, and taking it back
        // restores 1200.00.
        store.addMoney(uid, new java.math.BigDecimal("1200"), "充值", "");
        final Activity bail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HonestBailActivity.class));
        AppRun.until(() -> text(bail, R.id.tv_money).equals("¥0.00"));
        assertEquals("立即缴纳1000元诚信保障金", text(bail, R.id.tv_pay));
        bail.findViewById(R.id.tv_pay).performClick();
        AppRun.confirm(); // "是否从零钱账户支付1000元作为缴纳的诚信保障金？"
        // The shown deposit changes from ¥0.00 to ¥1000.00 once the server has moved the money.
        AppRun.until(() -> text(bail, R.id.tv_money).equals("¥1000.00"));
        assertEquals("诚信保障金缴纳成功", AppRun.toast());
        assertEquals("诚信保障金可转出零钱", text(bail, R.id.tv_bail));
        // 1200 in the wallet minus the 1000 deposit gives "200.00". The deposit itself is kept
        // separately as sellerBail.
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
        // The deposit is set straight on the user instead of paid, so only the running auction
        // below decides whether it can be taken back.
        store.user((String) shop.get("uid")).put("sellerBail", "1000.00");
        // Type "3" is an auction, and goods() gives it an end time a day ahead, so it is still
        // running.
        goods(shop, "3", "鎏金铜佛");
        final Activity bail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), HonestBailActivity.class));
        AppRun.until(() -> text(bail, R.id.tv_money).equals("¥1000.00"));
        assertEquals("诚信保障金不可提现", text(bail, R.id.tv_bail));
        // The take-back row is disabled, so a tap on it would do nothing.
        assertFalse(bail.findViewById(R.id.tv_bail).isEnabled());
    }

    // ---- job 88: publish a self-play item

    @Test
    public void job88_publishesAPricedSelfPlayItemWithThreePictures() {
        Map<String, Object> shop = seller("13800008801", false);
        final Activity mine = myShop();
        // Three gallery pictures, matching the three choosePictures takes below.
        AppRun.gallery(3);
        mine.findViewById(R.id.bt_publish_goods).performClick();
        Activity publish = AppRun.next(mine);
        assertEquals(PublishSelfPlayActivity.class, publish.getClass());

        choosePictures(publish, 3);
        chooseCategory(publish, R.id.rl_type, 0, 1); // 瓷器 › 明清瓷
        assertEquals("明清瓷", text(publish, R.id.typename));
        ((EditText) publish.findViewById(R.id.et_publish_good_price)).setText("680");
        ((EditText) publish.findViewById(R.id.et_publish_good_message)).setText("清中期青花缠枝莲纹碗");
        // All four parts are filled: three pictures, a category, a price and a message.
        publish.findViewById(R.id.tv_finish_shop).performClick();

        Activity detail = AppRun.next(publish);
        assertEquals(SelfPlayGoodsDetailActivity.class, detail.getClass());
        // The detail screen is opened with the new listing's gid, which the test uses to find the
        // stored row.
        Map<String, Object> goods = store.get("goods", detail.getIntent().getStringExtra("gid"));
        assertEquals("清中期青花缠枝莲纹碗", goods.get("message"));
        // The price entered as "680" is stored as "680.00".
        assertEquals("680.00", goods.get("price"));
        assertEquals("12", goods.get("catid"));
        // Publishing from this screen stores type "2", the self-play kind.
        assertEquals("2", goods.get("type"));
        assertEquals(shop.get("shopid"), goods.get("shopid"));
        // One attachment per picture chosen.
        assertEquals(3, ((List<?>) goods.get("attachs")).size());
        AppRun.until(() -> AppRun.texts(detail).contains("清中期青花缠枝莲纹碗"));
    }

    @Test
    public void job88_anItemNeedsThreePictures() {
        seller("13800008802", false);
        AppRun.gallery(2);
        Activity publish = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishSelfPlayActivity.class));
        // Two pictures instead of three. Every other field is valid, so only the picture rule can
        // refuse.
        choosePictures(publish, 2);
        chooseCategory(publish, R.id.rl_type, 0, 1);
        ((EditText) publish.findViewById(R.id.et_publish_good_price)).setText("10");
        ((EditText) publish.findViewById(R.id.et_publish_good_message)).setText("小碟");
        publish.findViewById(R.id.tv_finish_shop).performClick();
        // The refusal is a local toast, so the form sends nothing.
        assertEquals("亲,请选择至少3张图片", AppRun.toast());
    }

    // ---- job 89: publish an auction

    @Test
    public void job89_publishesAnAuctionWithAnEndTime() {
        // A verified seller, so the auction entry opens the publish screen instead of asking for
        // real-name verification.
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
        // The day list fills asynchronously, and each day row holds a grid of times.
        AppRun.until(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0);
        View day = days.getAdapter().getView(0, null, days);
        GridView hours = (GridView) day.findViewById(R.id.gv_time);
        View hour = hours.getAdapter().getView(0, null, hours);
        // The label of the first time of the first day is kept, to compare with the form and with
        // the stored end time.
        String time = ((TextView) hour.findViewById(R.id.tv_time)).getText().toString();
        hour.findViewById(R.id.tv_time).performClick();
        // The picked time is handed back to the form as the result of ChoiceEndTimeActivity.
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
        // Start price, step and postage are entered as whole numbers and stored with two decimals.
        assertEquals("100.00", goods.get("startprice"));
        assertEquals("20.00", goods.get("stepprice"));
        assertEquals("12.00", goods.get("pricecarriage"));
        // The tap on the deposit row above turns isBail to "1".
        assertEquals("1", goods.get("isBail"));
        assertEquals(3, ((List<?>) goods.get("attachs")).size());
        // The end time is stored in seconds since the epoch. Times 1000 it becomes a Date, and its
        // hour and minute in the JVM's default zone must equal the tapped label.
        assertEquals(time, new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(
                Long.parseLong((String) goods.get("endtime")) * 1000)));
        assertEquals(shop.get("shopid"), goods.get("shopid"));
    }

    @Test
    public void job89_aCategoryThatNeedsTheHonestyDepositAsksForIt() {
        // Verified, so a refusal here comes from the category rule, not from real-name checks.
        seller("13800008902", true);
        Activity publish = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishAuctionActivity.class));
        publish.findViewById(R.id.rl_type).performClick();
        Activity top = AppRun.next(publish);
        Activity jade = tapRow(top, R.id.type_set_listview, 1); // 玉石
        // Tapping the sub-category starts no screen. The form instead asks about the deposit,
        // answered by the confirm below.
        tapRow(jade, R.id.type_set_listview, 0); // 和田玉
        AppRun.confirm(); // "该分类需要缴纳保障金才可发布哦~" 去缴纳
        // Confirming opens the deposit screen on top of the category list it was asked from.
        assertEquals(HonestBailActivity.class, AppRun.next(jade).getClass());
    }

    // ---- job 90: edit, relist or delete a listing

    @Test
    public void job90_editsOneSelfPlayItemAndDeletesAnother() {
        Map<String, Object> shop = seller("13800009001", false);
        // Two self-play listings of the same shop: the first is edited through its detail page,
        // the second is deleted from its editor.
        Map<String, Object> vase = goods(shop, "2", "青花梅瓶");
        Map<String, Object> plate = goods(shop, "2", "粉彩盘");
        final Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SelfPlayGoodsDetailActivity.class)
                .putExtra("gid", (String) vase.get("gid")));
        AppRun.until(() -> AppRun.texts(detail).contains("青花梅瓶"));
        // For the owner the detail page's buy button opens the editor instead of buying.
        detail.findViewById(R.id.ll_buy_goods).performClick(); // the owner's 编辑
        final Activity edit = AppRun.next(detail);
        assertEquals(EditSelfPlayActivity.class, edit.getClass());
        // goods() gives every listing the price "120.00", which the editor shows once it has
        // loaded.
        AppRun.until(() -> text(edit, R.id.et_publish_good_price).equals("120.00"));
        // goods() stores the same category id that job 88 got for 瓷器 › 明清瓷, which is why that name
        // shows here.
        assertEquals("明清瓷", text(edit, R.id.typename));
        ((EditText) edit.findViewById(R.id.et_publish_good_price)).setText(".");
        edit.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("亲，价格不能小于0.01", AppRun.toast());
        ((EditText) edit.findViewById(R.id.et_publish_good_price)).setText("150");
        ((EditText) edit.findViewById(R.id.et_publish_good_message)).setText("青花缠枝纹梅瓶");
        edit.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(edit::isFinishing);
        assertEquals("修改成功", AppRun.toast());
        // The vase map held by the test shows the server's update: "150" stored as "150.00".
        assertEquals("150.00", vase.get("price"));
        assertEquals("青花缠枝纹梅瓶", vase.get("message"));

        final Activity other = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), EditSelfPlayActivity.class)
                .putExtra("gid", (String) plate.get("gid")));
        AppRun.until(() -> text(other, R.id.et_publish_good_message).equals("粉彩盘"));
        other.findViewById(R.id.ll_delete).performClick();
        AppRun.confirm(); // "确定要删除该商品吗？"
        AppRun.until(other::isFinishing);
        assertEquals("删除成功", AppRun.toast());
        // Deletion removes the row, so looking up the gid gives null.
        assertEquals(null, store.get("goods", (String) plate.get("gid")));
    }

    @Test
    public void job90_takesFixedPriceGoodsOffSale() {
        Map<String, Object> shop = seller("13800009002", false);
        // Type "1" is fixed price, whose detail screen and editor differ from the self-play ones.
        Map<String, Object> bowl = goods(shop, "1", "定窑白瓷碗");
        final Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(),
                com.garviria.activity.ShopGoodsDetailActivity.class).putExtra("gid", (String) bowl.get("gid")));
        AppRun.until(() -> AppRun.texts(detail).contains("定窑白瓷碗"));
        detail.findViewById(R.id.ll_buy_goods).performClick();
        final Activity edit = AppRun.next(detail);
        assertEquals(EditGoodsActivity.class, edit.getClass());
        AppRun.until(() -> text(edit, R.id.et_edit_good_price).equals("120.00"));
        // An item on sale shows the off-sale action; goods() sets the state to "on".
        assertEquals("下架", text(edit, R.id.bottom_edit_good_withdrawn));
        edit.findViewById(R.id.rl_edit_good_withdrawn).performClick();
        AppRun.until(edit::isFinishing);
        assertEquals("下架成功", AppRun.toast());
        // The editor finishes with result code 1 after taking the item off sale.
        assertEquals(1, shadowOf(edit).getResultCode());
        assertEquals("off", bowl.get("state"));
    }

    // ---- job 91: manage self-play listings

    @Test
    public void job91_polishesAnItemOnSaleAndRelistsAnUnshelvedOne() {
        Map<String, Object> shop = seller("13800009101", false);
        Map<String, Object> onSale = goods(shop, "2", "黄花梨笔筒");
        Map<String, Object> off = goods(shop, "2", "竹雕臂搁");
        // Set before the manager screen opens, so the item is loaded into the unshelved list
        // rather than the selling one.
        off.put("state", "off");
        android.support.v4.app.FragmentActivity manager = Robolectric.buildActivity(SelfPlayManagerActivity.class).setup().get();

        // list() waits for the selling page's fragment and for at least one row.
        final ListView selling = list(manager, com.garviria.fragment.market.SellerMarketSelfPlayIngFragment.class,
                R.id.lv_selfplay_list, 1);
        View row = rows(selling).getView(0, null, selling);
        assertEquals("黄花梨笔筒", ((TextView) row.findViewById(R.id.tv_detail)).getText().toString());
        assertEquals("擦亮", ((TextView) row.findViewById(R.id.tv_polish)).getText().toString());
        row.findViewById(R.id.ll_polish).performClick();
        AppRun.until(() -> "擦亮成功".equals(AppRun.toast()));
        // Polishing sets a non-empty topTime on the listing.
        assertFalse(((String) onSale.get("topTime")).isEmpty());
        // The row is built again from the adapter, so it shows the adapter's current data after
        // the polish.
        View polished = rows(selling).getView(0, null, selling);
        assertEquals("已擦亮", ((TextView) polished.findViewById(R.id.tv_polish)).getText().toString());

        final ListView unshelved = list(manager, com.garviria.fragment.market.SellerMarketSelfPlayUnShelveFragment.class,
                R.id.lv_selfplay_list, 1);
        View offRow = rows(unshelved).getView(0, null, unshelved);
        assertEquals("竹雕臂搁", ((TextView) offRow.findViewById(R.id.tv_detail)).getText().toString());
        offRow.findViewById(R.id.ll_putaway).performClick();
        AppRun.confirm(); // "是否要重新上架该商品？"
        AppRun.until(() -> "上架成功".equals(AppRun.toast()));
        // Relisting turns the state back to "on" in the held map.
        assertEquals("on", off.get("state"));
        AppRun.until(() -> rows(selling).getCount() == 2); // the lists reload on the broadcast
        AppRun.until(() -> rows(unshelved).getView(0, null, unshelved).findViewById(R.id.tv_detail) == null); // 暂无 row
    }

    // ---- job 92: manage auctions

    @Test
    public void job92_editsARunningAuctionAndDeletesAnother() {
        // Verified seller with two running auctions, both from goods() with type "3".
        Map<String, Object> shop = seller("13800009201", true);
        Map<String, Object> box = goods(shop, "3", "剔红漆盒");
        Map<String, Object> teapot = goods(shop, "3", "紫砂壶");
        android.support.v4.app.FragmentActivity manager = Robolectric.buildActivity(AuctionManagerActivity.class).setup().get();
        final ListView running = list(manager, com.garviria.fragment.market.SellerMarketAuctioningFragment.class,
                R.id.lv_goods_manager, 2);
        int at = position(running, "剔红漆盒");
        rows(running).getView(at, null, running).findViewById(R.id.ll_auction_detail).performClick();
        final Activity edit = AppRun.next(manager);
        assertEquals(EditAuctionActivity.class, edit.getClass());
        AppRun.until(() -> text(edit, R.id.et_publish_good_price).equals("100.00"));
        // The editor does not carry the old end time over; it asks for a new one.
        assertEquals("请重新选择截止时间", text(edit, R.id.tv_endtime_t));
        edit.findViewById(R.id.rl_endtime).performClick();
        // The end-time row opens ChoiceEndTimeActivity, and pickEndTime picks its first offer and
        // returns the label.
        String time = pickEndTime(edit);
        ((EditText) edit.findViewById(R.id.et_add_range)).setText("30");
        edit.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(edit::isFinishing);
        assertEquals("修改成功", AppRun.toast());
        // The step entered as "30" is stored as "30.00".
        assertEquals("30.00", box.get("stepprice"));
        assertEquals(time, new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date(
                Long.parseLong((String) box.get("endtime")) * 1000)));

        // The row is looked up by text again after the reload, since the list was rebuilt.
        AppRun.until(() -> ((TextView) rows(running).getView(position(running, "剔红漆盒"), null, running)
                .findViewById(R.id.tv_auction_message2)).getText().toString().contains(time)); // reloaded on the broadcast
        int pot = position(running, "紫砂壶");
        // The list's own long-click listener is called directly, which opens the popup holding the
        // delete action.
        running.getOnItemLongClickListener().onItemLongClick(running, rows(running).getView(pot, null, running), pot, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.ll_delete).performClick();
        AppRun.confirm(); // "是否要删除该拍卖"
        AppRun.until(() -> store.get("goods", (String) teapot.get("gid")) == null);
        // After the deletion the running list reloads with the one auction left.
        AppRun.until(() -> rows(running).getCount() == 1);
    }

    @Test
    public void job92_republishesAFailedAuctionAndRemindsTheWinnerToPay() {
        Map<String, Object> shop = seller("13800009202", true);
        Map<String, Object> failed = goods(shop, "3", "铜鎏金香炉");
        // The failed state and its reason put this auction on the failed page with that reason
        // shown.
        failed.put("state", "failed");
        failed.put("failReason", "无人出价，已流拍");
        Map<String, Object> struck = goods(shop, "3", "和田玉牌");
        // Selling the other auction to a buyer, in the unpaid state, puts it on the ended page
        // with the remind-to-pay action.
        Map<String, Object> order = order(struck, "13800009203", "pay");
        android.support.v4.app.FragmentActivity manager = Robolectric.buildActivity(AuctionManagerActivity.class).setup().get();

        final ListView traded = list(manager, com.garviria.fragment.market.SellerMarketAuctionEndFragment.class,
                R.id.lv_goods_manager, 1);
        View tradeRow = rows(traded).getView(0, null, traded);
        assertEquals("和田玉牌", ((TextView) tradeRow.findViewById(R.id.tv_auction_message1)).getText().toString());
        tradeRow.findViewById(R.id.tv_remind_pay).performClick();
        AppRun.until(() -> "提醒成功".equals(AppRun.toast()));
        // A reminder sets isNotice and leaves a news row for the buyer with the fixed message.
        assertEquals("1", struck.get("isNotice"));
        assertNotNull(store.first("news", "uid", order.get("uid"), "message", "卖家提醒您尽快付款"));

        ((android.support.v4.view.ViewPager) manager.findViewById(R.id.node_view_pager)).setCurrentItem(2);
        final ListView useless = list(manager, com.garviria.fragment.market.SellerMarketAuctionUselessFragment.class,
                R.id.lv_goods_manager, 1);
        View failRow = rows(useless).getView(0, null, useless);
        assertEquals("无人出价，已流拍", ((TextView) failRow.findViewById(R.id.tv_auction_message3)).getText().toString());
        failRow.findViewById(R.id.ll_auction_reup).performClick();
        final Activity times = AppRun.next(manager);
        assertEquals(ChoiceEndTimeActivity.class, times.getClass());
        // Republishing opens the end times first. Tapping a time opens the editor from that screen
        // instead of returning a result.
        tapFirstTime(times);
        final Activity edit = AppRun.next(times); // 重新发布 opens the editor with the time chosen
        assertEquals(EditAuctionActivity.class, edit.getClass());
        AppRun.until(() -> text(edit, R.id.et_publish_good_message).equals("铜鎏金香炉"));
        edit.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(edit::isFinishing);
        assertEquals("on", failed.get("state"));
        // The republished auction is on sale again, with an end time in seconds later than now.
        assertTrue(Long.parseLong((String) failed.get("endtime")) > System.currentTimeMillis() / 1000);
    }

    // ---- job 93: sold orders

    @Test
    public void job93_listsAnOrderToShipAndOpensItsDetail() {
        Map<String, Object> shop = seller("13800009301", false);
        Map<String, Object> order = order(goods(shop, "2", "寿山石印章"), "13800009302", "send");
        // Built directly with a controller; the order page does not go through the shop dashboard.
        android.support.v4.app.FragmentActivity orders = Robolectric.buildActivity(SellerGoodsManagerActivity.class).setup().get();
        ((android.support.v4.view.ViewPager) orders.findViewById(R.id.node_view_pager)).setCurrentItem(1); // 待发货
        final ListView toSend = list(orders, com.garviria.fragment.market.SellerGoodsManagerNeedSendFragment.class,
                R.id.lv_goods_manager, 1);
        View row = rows(toSend).getView(0, null, toSend);
        assertEquals("寿山石印章", ((TextView) row.findViewById(R.id.tv_goods_message)).getText().toString());
        assertEquals("买家已付款，等待卖家发货", ((TextView) row.findViewById(R.id.tv_stattip)).getText().toString());
        row.findViewById(R.id.ll_goods_detail).performClick();
        final Activity detail = AppRun.next(orders);
        assertEquals(SellerOrderDetailActivity.class, detail.getClass());
        // The row passes the order number to the detail screen as the "ordersn" extra.
        assertEquals(order.get("ordersn"), detail.getIntent().getStringExtra("ordersn"));
        // The detail loads the buyer address that order() wrote and shows it after the label.
        AppRun.until(() -> text(detail, R.id.tv_buyer_address).equals("收货地址：北京市朝阳区建国路1号"));
        // order() stores a sum of 130.00, the 120.00 price plus 10.00 postage.
        assertEquals("¥130.00", text(detail, R.id.tv_sum));
        // An order waiting to be sent shows the block with the ship action.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_need_send).getVisibility());
    }

    // ---- job 94: change an order's price

    @Test
    public void job94_changesTheStillUnpaidOrdersPrice() {
        Map<String, Object> shop = seller("13800009401", false);
        // A still unpaid order, whose detail offers the change-price action.
        Map<String, Object> order = order(goods(shop, "2", "端砚"), "13800009402", "pay");
        final Activity detail = orderDetail(order);
        detail.findViewById(R.id.tv_change_price).performClick();
        final Activity change = AppRun.next(detail);
        assertEquals(SellerChangePriceActivity.class, change.getClass());
        // The change screen starts from the order's price 120.00 and postage 10.00.
        assertEquals("120.00", text(change, R.id.et_price));
        assertEquals("10.00", text(change, R.id.et_pricecarriage));
        ((EditText) change.findViewById(R.id.et_price)).setText("");
        change.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("价格不能为空！", AppRun.toast());
        ((EditText) change.findViewById(R.id.et_price)).setText("100");
        ((EditText) change.findViewById(R.id.et_pricecarriage)).setText("5");
        change.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(change::isFinishing);
        assertEquals("改价成功", AppRun.toast());
        // The new sum is the price plus postage: 100 + 5 gives "105.00".
        assertEquals("105.00", order.get("sum"));
        assertEquals("5.00", order.get("pricecarriage"));
    }

    // ---- job 95: ship an order

    @Test
    public void job95_shipsAnOrderByCourier() {
        Map<String, Object> shop = seller("13800009501", false);
        // An order waiting to be sent, whose detail offers the ship action.
        Map<String, Object> order = order(goods(shop, "2", "犀角杯"), "13800009502", "send");
        final Activity detail = orderDetail(order);
        detail.findViewById(R.id.tv_send).performClick();
        final Activity send = AppRun.next(detail);
        assertEquals(SendGoodsActivity.class, send.getClass());
        ((EditText) send.findViewById(R.id.et_deliverytit)).setText("顺丰速运");
        // The company is filled but the tracking number is not, so the form refuses locally.
        send.findViewById(R.id.tv_finish_shop).performClick();
        assertEquals("请输入快递单号", AppRun.toast());
        ((EditText) send.findViewById(R.id.et_deliverysn)).setText("SF1234567890");
        send.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(send::isFinishing);
        // Shipping moves the order to "take", the state after sending, and stores the courier and
        // number.
        assertEquals("take", order.get("state"));
        assertEquals("顺丰速运", order.get("deliverytitle"));
        assertEquals("SF1234567890", order.get("deliverysn"));
    }

    // ---- job 96: reply to an evaluation

    @Test
    public void job96_answersTheBuyersEvaluation() {
        Map<String, Object> shop = seller("13800009601", false);
        // A finished order, which is where the seller can see the evaluation.
        Map<String, Object> order = order(goods(shop, "2", "沉香手串"), "13800009602", "finish");
        // The evaluation is inserted straight into the Store with an empty post, so the seller has
        // not replied yet.
        Map<String, Object> evaluation = store.insert("evaluates", "id", Store.row("ordersn", order.get("ordersn"), "gid",
                order.get("gid"), "type", "2", "cover", "", "goodsMessage", "沉香手串", "buyeruid", order.get("uid"),
                "selleruid", shop.get("uid"), "level", "5", "message", "东西很好，包装仔细", "aids", "", "attachs",
                new java.util.ArrayList<Object>(), "dateline", Store.now(), "post", "", "postTime", "", "donetime", ""));
        final Activity detail = orderDetail(order);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_check_evaluate).getVisibility());
        detail.findViewById(R.id.tv_check_evaluate).performClick();
        final Activity check = AppRun.next(detail);
        assertEquals(EvaluateCheckActivity.class, check.getClass());
        AppRun.until(() -> text(check, R.id.tv_evaluate).equals("东西很好，包装仔细"));
        check.findViewById(R.id.tv_reply_evaluate).performClick();
        // An empty reply is refused locally.
        assertEquals("请给买家一个回复吧~", AppRun.toast());
        ((EditText) check.findViewById(R.id.et_seller_reply)).setText("谢谢惠顾");
        check.findViewById(R.id.tv_reply_evaluate).performClick();
        AppRun.until(() -> text(check, R.id.tv_post).equals("掌柜回复：谢谢惠顾"));
        assertEquals("回复成功", AppRun.toast());
        assertEquals("谢谢惠顾", evaluation.get("post"));
        // Once replied, the reply input block is hidden, so a second reply cannot be entered.
        assertEquals(View.GONE, check.findViewById(R.id.ll_reply_visibility).getVisibility());
    }

    // ---- job 97: after-sales orders

    @Test
    public void job97_agreesToAShippedOrdersRefundAndRefundsOnceTheGoodsAreBack() {
        Map<String, Object> shop = seller("13800009701", false);
        // The order was shipped ("take") before the buyer asked, so the refund needs the goods
        // back.
        Map<String, Object> order = refundAsked(order(goods(shop, "2", "鸡翅木茶盘"), "13800009702", "take"));
        Activity refunds = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SellerRefundActivity.class));
        final ListView list = (ListView) refunds.findViewById(R.id.lv_goods_manager);
        // The refund list needs both its adapter and exactly the one refund row before the test
        // reads it.
        AppRun.until(() -> list.getAdapter() != null && rows(list).getCount() == 1);
        View row = rows(list).getView(0, null, list);
        assertEquals("买家申请退款，等待卖家处理", ((TextView) row.findViewById(R.id.tv_stattip)).getText().toString());
        row.findViewById(R.id.ll_goods_detail).performClick();
        final Activity detail = AppRun.next(refunds);
        // The detail's button reads "处理退款" once the order has loaded. Its tap starts the refund
        // screen, picked up below.
        AppRun.until(() -> text(detail, R.id.tv_refund_detail).equals("处理退款"));
        detail.findViewById(R.id.tv_refund_detail).performClick();

        // The refund screen is built from the intent the detail started, through a controller, so
        // the test can later pause and resume it to make it show the changed order.
        ActivityController<RefundDetailSellerActivity> controller = Robolectric.buildActivity(RefundDetailSellerActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup();
        final Activity refund = controller.get();
        AppRun.until(() -> text(refund, R.id.tv_refund_reason).equals("退款原因：宝贝有瑕疵"));
        assertEquals("同意退款", text(refund, R.id.tv_agree_refund));
        // The refund amount shows refundAsked's amount of 130.00.
        assertEquals("退款金额：¥130.00", text(refund, R.id.tv_refund_money));
        refund.findViewById(R.id.tv_agree_refund).performClick();
        AppRun.confirm(); // "是否同意买家的退款申请？"
        AppRun.until(() -> text(refund, R.id.tv_stat_tip).equals("卖家同意退款，等待买家退货"));
        // Agreeing moves stat from "30" to "31", waiting for the goods to come back, and shows the
        // return address.
        assertEquals("31", order.get("stat"));
        assertEquals(View.VISIBLE, refund.findViewById(R.id.ll_receive_location).getVisibility());
        assertEquals(View.GONE, refund.findViewById(R.id.tv_agree_refund).getVisibility());

        // the buyer sends the goods back (job of the buyer's side), the seller comes back to the page
        order.put("stat", "32");
        order.put("returnDelivery", Store.row("deliverytitle", "中通快递", "deliverysn", "ZT998877", "deliverytype", "1",
                "deliverytime", Store.now()));
        controller.pause().resume();
        AppRun.until(() -> text(refund, R.id.tv_agree_refund).equals("确认收货并退款"));
        refund.findViewById(R.id.tv_agree_refund).performClick();
        AppRun.confirm(); // "确认已收到退货并退款给买家？"
        AppRun.until(() -> text(refund, R.id.tv_stat_tip).equals("退款成功"));
        // Confirming receipt refunds and sets stat "34". The buyer's wallet then holds 130.00, the
        // refund amount.
        assertEquals("34", order.get("stat"));
        assertEquals("130.00", store.user((String) order.get("uid")).get("money"));
    }

    @Test
    public void job97_aRefundOfAnOrderNotShippedIsPaidAtOnce() {
        Map<String, Object> shop = seller("13800009703", false);
        // The order was still waiting to be sent, so agreeing pays the refund at once without any
        // return.
        Map<String, Object> order = refundAsked(order(goods(shop, "2", "银鎏金簪"), "13800009704", "send"));
        final Activity refund = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RefundDetailSellerActivity.class)
                .putExtra("ordersn", (String) order.get("ordersn")));
        AppRun.until(() -> text(refund, R.id.tv_refund_reason).equals("退款原因：宝贝有瑕疵"));
        refund.findViewById(R.id.tv_agree_refund).performClick();
        AppRun.confirm();
        AppRun.until(() -> text(refund, R.id.tv_stat_tip).equals("退款成功"));
        // The stat goes straight from "30" to "34", with no "31" or "32" step.
        assertEquals("34", order.get("stat"));
        assertEquals("130.00", store.user((String) order.get("uid")).get("money"));
    }

    @Test
    public void job97_refusesARefundWithAReason() {
        Map<String, Object> shop = seller("13800009705", false);
        Map<String, Object> order = refundAsked(order(goods(shop, "2", "黄杨木雕"), "13800009706", "take"));
        final Activity refund = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), RefundDetailSellerActivity.class)
                .putExtra("ordersn", (String) order.get("ordersn")));
        // The refuse action appears only after the order has loaded.
        AppRun.until(() -> refund.findViewById(R.id.tv_refuse_refund).getVisibility() == View.VISIBLE);
        refund.findViewById(R.id.tv_refuse_refund).performClick();
        final Activity refuse = AppRun.next(refund);
        assertEquals(RefuseApplyActivity.class, refuse.getClass());
        refuse.findViewById(R.id.ll_refund_reason).performClick();
        Activity reasons = AppRun.next(refuse);
        reasons.findViewById(R.id.rl_goods_different).performClick();
        AppRun.result(refuse, reasons);
        // The expected reason is read from the reasons screen's own row text, so the test does not
        // depend on its wording.
        String reason = text(reasons, R.id.tv_goods_different);
        assertEquals(reason, text(refuse, R.id.tv_refund_reason));
        ((EditText) refuse.findViewById(R.id.et_refund_explain)).setText("发货前已拍照，宝贝完好");
        refuse.findViewById(R.id.tv_finish_shop).performClick();
        // Refusing sets stat "33" and stores the chosen reason under "refuse".
        AppRun.until(() -> "33".equals(order.get("stat")));
        assertEquals(reason, ((Map<?, ?>) order.get("refuse")).get("reason"));
    }

    // ---- job 98: shop coupons

    @Test
    public void job98_publishesACouponAndDeletesIt() {
        // A verified seller, whose coupon manager is built directly.
        Map<String, Object> shop = seller("13800009801", true);
        android.support.v4.app.FragmentActivity coupons = Robolectric.buildActivity(ShopCouponManagerActivity.class).setup().get();
        coupons.findViewById(R.id.ll_add_coupon).performClick();
        final Activity publish = AppRun.next(coupons);
        assertEquals(PublishCouponActivity.class, publish.getClass());
        ((EditText) publish.findViewById(R.id.edit_coupon_money)).setText("20");
        ((EditText) publish.findViewById(R.id.edit_limit_money)).setText("200");
        ((EditText) publish.findViewById(R.id.edit_coupon_num)).setText("50");
        ((EditText) publish.findViewById(R.id.edit_limit_num)).setText("2");
        publish.findViewById(R.id.ll_start_time).performClick(); // today, as the picker offers it
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok).performClick();
        publish.findViewById(R.id.ll_end_time).performClick(); // a month on
        // The end-time tap opens a dialog with year and month wheels whose current items show the
        // date the picker starts at.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        com.garviria.wheelcity.WheelView month = (com.garviria.wheelcity.WheelView) picker.findViewById(R.id.month);
        // Moving past December: when the month wheel is at 11, the year goes up one. The month
        // then wraps to (11 + 1) % 12 = 0.
        if (month.getCurrentItem() == 11) {
            com.garviria.wheelcity.WheelView year = (com.garviria.wheelcity.WheelView) picker.findViewById(R.id.year);
            year.setCurrentItem(year.getCurrentItem() + 1);
        }
        month.setCurrentItem((month.getCurrentItem() + 1) % 12);
        picker.findViewById(R.id.rl_ok).performClick();
        // The end must differ from the start, which confirms the moved wheels reached the form.
        assertFalse(text(publish, R.id.tv_end_time).equals(text(publish, R.id.tv_start_time)));
        publish.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.confirm(); // "优惠券创建后无法修改只可删除，是否确认提交"
        AppRun.until(publish::isFinishing);
        Map<String, Object> coupon = store.first("coupons", "shopid", shop.get("shopid"));
        // Coupon and limit amounts are stored with two decimals; the counts are stored as entered.
        assertEquals("20.00", coupon.get("couponAmount"));
        assertEquals("200.00", coupon.get("limitAmount"));
        assertEquals("50", coupon.get("couponNum"));
        assertEquals("2", coupon.get("limitNum"));
        AppRun.result(coupons, publish); // the share window of the new coupon

        final ListView usable = list(coupons, com.garviria.fragment.market.ShopCouponCanUseFragment.class, R.id.listview, 1);
        AppRun.until(() -> rows(usable).getView(0, null, usable).findViewById(R.id.tv_limit_amount) != null); // reloaded
        View row = rows(usable).getView(0, null, usable);
        // The row shows the limit amount and the count remaining, 50 of 50 since none is used.
        assertEquals("满200.00元可用", ((TextView) row.findViewById(R.id.tv_limit_amount)).getText().toString());
        assertEquals("剩余50张", ((TextView) row.findViewById(R.id.tv_coupon_leave)).getText().toString());
        row.findViewById(R.id.ll_coupon_delete).performClick();
        AppRun.confirm(); // "是否确认删除？"
        // Deletion removes the coupon, so the shop's first coupon lookup gives null.
        AppRun.until(() -> store.first("coupons", "shopid", shop.get("shopid")) == null);
    }

    @Test
    public void job98_aCouponOfMoreThan10000PiecesIsRefusedOnTheScreen() {
        seller("13800009802", true);
        Activity publish = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), PublishCouponActivity.class));
        ((EditText) publish.findViewById(R.id.edit_coupon_money)).setText("20");
        ((EditText) publish.findViewById(R.id.edit_limit_money)).setText("200");
        ((EditText) publish.findViewById(R.id.edit_coupon_num)).setText("10001");
        ((EditText) publish.findViewById(R.id.edit_limit_num)).setText("1");
        publish.findViewById(R.id.ll_start_time).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.rl_ok).performClick();
        ((TextView) publish.findViewById(R.id.tv_end_time)).setText("2099-01-01");
        publish.findViewById(R.id.tv_finish_shop).performClick();
        android.app.Dialog hint = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The refusal is a dialog, not a toast, and its text view holds the message.
        assertEquals("请输入正确的张数1~10000张", ((TextView) hint.findViewById(R.id.newtype_name)).getText().toString());
    }

    // ---- job 99: an operator deletes a listing with a reason

    @Test
    public void job99_anOperatorDeletesAListingWithAReason() {
        Map<String, Object> shop = seller("13800009901", false);
        // The listing belongs to the seller, while the deletion is done by the operator logged in
        // below.
        Map<String, Object> item = goods(shop, "2", "仿品瓷瓶");
        Map<String, Object> operator = Account.create(store, "13800009902", PASSWORD, "");
        // The admin flag on the account makes the detail screen show the extra functions.
        operator.put("isAdmin", "1");
        // Logging in as the operator replaces the seller who seller() logged in.
        login("13800009902");
        final Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SelfPlayGoodsDetailActivity.class)
                .putExtra("gid", (String) item.get("gid")));
        AppRun.until(() -> detail.findViewById(R.id.ll_more_function).getVisibility() == View.VISIBLE);
        detail.findViewById(R.id.ll_more_function).performClick();
        // The dialog's action is found by its text under the decor view, since the test knows no
        // id for it.
        tapText(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除商品");
        final Activity reason = AppRun.next(detail);
        assertEquals(com.garviria.activity.DeleteThreadPostReasonActivity.class, reason.getClass());
        final ListView reasons = (ListView) reason.findViewById(R.id.listview);
        AppRun.until(() -> reasons.getAdapter() != null && rows(reasons).getCount() == 2);
        rows(reasons).getView(1, null, reasons).performClick(); // 在集市发布的交易信息违规
        reason.findViewById(R.id.tv_finish_shop).performClick();
        AppRun.until(reason::isFinishing);
        assertEquals("删除成功", AppRun.toast());
        // The reason screen finishes with result code 3 once the deletion succeeds.
        assertEquals(3, shadowOf(reason).getResultCode());
        assertEquals(null, store.get("goods", (String) item.get("gid")));
        // The shop owner receives a news message that names the chosen reason.
        assertNotNull(store.first("news", "uid", shop.get("uid"), "message", "您的宝贝已被管理员删除，理由：在集市发布的交易信息违规"));
    }

    // ---- what the tests share

    /**
     * A user with a shop whose contact phone was checked and whose address was given (the state
     * job 82 leaves), with the real name verified when verified (job 85), logged in; returns the
     * shop.
     */
    private Map<String, Object> seller(String mobile, boolean verified) {
        // A user found by mobile is reused, so calling this again for the same mobile updates that
        // account instead of adding one.
        Map<String, Object> user = store.first("users", "mobile", mobile);
        if (user == null) {
            user = Account.create(store, mobile, PASSWORD, "");
        }
        String uid = (String) user.get("uid");
        user.put("sellerMobile", mobile);
        user.put("sellerArea", "浙江省,杭州市,西湖区");
        user.put("sellerAddress", "文三路90号");
        user.put("haveSellerInfo", "1");
        // isShop on the user follows the verified flag, like isRealName on the shop below.
        user.put("isShop", verified ? "1" : "0");
        // A new shop row is inserted on every call, even for a reused user. The title is "小铺" plus
        // the digits from index 7: "13800008301" gives "小铺8301".
        Map<String, Object> shop = store.insert("shops", "shopid", Store.row("uid", uid, "title", "小铺" + mobile.substring(7),
                "logo", "", "isRealName", verified ? "1" : "0", "cover", "", "dateline", Store.now(), "isChange", "0",
                "pricecarriage", "0.00", "relName", "李四"));
        // Logging in last makes the app load the seller state just written.
        login(mobile);
        return shop;
    }

    /**
     * Opens 我的小店 as the seller does: the index's 我的 tab (whose answer the app keeps,
     * haveSellerInfo among it), then 我的小店, once it has loaded.
     */
    private static Activity myShop() {
        // The index screen is built as launched, and its 我的 tab is tapped before 我的小店.
        Activity index = Robolectric.buildActivity(com.garviria.activity.IndexActivity.class).setup().get();
        index.findViewById(R.id.firstpager_person).performClick();
        // The tab's answer stores haveSellerInfo in shared preferences. 我的小店 is tapped only after
        // it is there.
        AppRun.until(() -> !World.sharedPreferences.getString("haveSellerInfo", "").isEmpty());
        // Empties the queue of screens started so far, so AppRun.next(index) below returns the
        // screen the shop tap opens.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the index opened by itself
        }
        index.findViewById(R.id.ll_person_shop).performClick();
        final Activity mine = AppRun.next(index);
        assertEquals(ShopOfMineActivity.class, mine.getClass());
        // The shop name fills in when the dashboard's answer arrives, so an empty name means it
        // has not loaded yet.
        AppRun.until(() -> text(mine, R.id.tv_shop_name).length() > 0);
        return mine;
    }

    /** Logs the user in; the screens the login itself opened (the first run's interests) are left aside. */
    private String login(String mobile) {
        AppRun.login(mobile, PASSWORD);
        // The uid is read from the Store row of this mobile, which must already exist.
        final String uid = Store.str(store.first("users", "mobile", mobile), "uid");
        AppRun.until(() -> uid.equals(World.sharedPreferences.getString("uid", ""))); // also when another was logged in
        // Drains the screens the login started, so a test's first AppRun.next does not meet them.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // not the job's
        }
        return uid;
    }

    /**
     * An item of the shop on sale with three pictures the seller uploaded: type "1" fixed price,
     * "2" self-play, "3" auction (ends in a day, no bids).
     */
    private Map<String, Object> goods(Map<String, Object> shop, String type, String message) {
        // The end time is in seconds: now in milliseconds / 1000 plus 24 * 3600 = 86400, one day
        // ahead.
        long end = System.currentTimeMillis() / 1000 + 24 * 3600;
        List<Object> attachs = new java.util.ArrayList<Object>();
        for (int i = 0; i < 3; i++) {
            // Three real uploads by the shop's owner, "p0.png" to "p2.png", each giving an aid and
            // path that the listing's attachs keep.
            Store.Upload upload = store.saveUpload((String) shop.get("uid"), new server.Req.FilePart("p" + i + ".png",
                    "image/png", PICTURE));
            attachs.add(Store.row("aid", upload.aid, "attachment", upload.path));
        }
        // Every listing gets price "120.00", postage "10.00", category "12", state "on" and a
        // storage of 1. The auction fields are set whatever the type.
        return store.insert("goods", "gid", Store.row("uid", shop.get("uid"), "shopid", shop.get("shopid"), "type", type,
                "message", message, "price", "120.00", "dateline", Store.now(), "countviews", 0, "storage", 1, "state",
                "on", "strikeuid", "", "ordersn", "", "catid", "12", "openPrice", "1", "pricecarriage", "10.00",
                "videoUrl", "", "attachs", attachs, "tip", "¥120.00", "isBiding", "0",
                "startprice", "100.00", "nowprice", "100.00", "stepprice", "10.00", "endtime", String.valueOf(end),
                "isBail", "0"));
    }

    /** A buyer (with an address) bought the item; the order is in state (pay, send, take …). */
    private Map<String, Object> order(Map<String, Object> goods, String buyerMobile, String state) {
        // A new buyer account on every call, so each order needs a buyer mobile not used before.
        Map<String, Object> buyer = Account.create(store, buyerMobile, PASSWORD, "");
        // The order number is a fixed prefix followed by the buyer's mobile, so distinct buyer
        // mobiles give distinct numbers.
        String ordersn = "2024" + buyerMobile;
        // Price 120.00 plus postage 10.00 makes the stored sum 130.00. The buyer address is what
        // the seller's detail screens show.
        Map<String, Object> order = Store.row("ordersn", ordersn, "uid", buyer.get("uid"), "gid", goods.get("gid"),
                "title", goods.get("message"), "num", "1", "thumb", "", "price", "120.00", "sum", "130.00", "selleruid",
                goods.get("uid"), "shopid", goods.get("shopid"), "type", goods.get("type"), "pricecarriage", "10.00",
                "couponid", "", "couponAmount", "", "message", "", "buyerName", "赵买家", "mobile", buyerMobile,
                "buyerAddress", "北京市朝阳区建国路1号", "dateline", Store.now(), "state", state, "stat", "", "preNav", "");
        // Put straight into the orders table under its number, bypassing any checkout.
        store.table("orders").put(ordersn, order);
        // The item becomes sold to this buyer, which drops it from the shop's goods count and
        // links it to the order.
        goods.put("state", "sold");
        goods.put("strikeuid", buyer.get("uid"));
        goods.put("ordersn", ordersn);
        return order;
    }

    /** Adds count pictures of the gallery to a publish form through its "add picture" cell. */
    private static void choosePictures(Activity form, int count) {
        // Cell 0 of the publish grid is the add-picture cell, whose image opens the chooser.
        GridView grid = (GridView) form.findViewById(R.id.publish_good_gridview);
        View add = grid.getAdapter().getView(0, null, grid);
        add.findViewById(R.id.iv_gridviewimage).performClick();
        Activity chooser = AppRun.next(form);
        // Picks positions 1 to count, skipping the camera tile at 0.
        for (int i = 1; i <= count; i++) {
            pick(chooser, R.id.choiceimg_gridview, i);
        }
        chooser.findViewById(R.id.choiceimg_wancheng).performClick();
        // The chosen pictures reach the form as the chooser's result.
        AppRun.result(form, chooser);
    }

    /**
     * Picks a category for a form: taps the category row (rowId), then the rows of the levels
     * (a top category, then one under it); the form gets the choice as the system hands it over.
     */
    private static void chooseCategory(Activity form, int rowId, int... rows) {
        form.findViewById(rowId).performClick();
        Activity level = AppRun.next(form);
        // Taps all levels but the last, each opening the next level: rows {0, 1} taps row 0 on the
        // top level, then row 1 below.
        for (int i = 0; i < rows.length - 1; i++) {
            level = tapRow(level, R.id.type_set_listview, rows[i]);
        }
        final ListView list = (ListView) level.findViewById(R.id.type_set_listview);
        // The last level's list loads asynchronously before its row can be clicked.
        AppRun.until(() -> list.getAdapter() != null);
        list.performItemClick(list.getAdapter().getView(rows[rows.length - 1], null, list), rows[rows.length - 1], 0);
        // The choice reaches the form as the last level hands it over.
        AppRun.deliver(level, form);
    }

    /** Taps a row of a list once it has loaded; returns the screen the tap opened, if any. */
    private static Activity tapRow(Activity screen, int listId, int position) {
        final ListView list = (ListView) screen.findViewById(listId);
        // Waits until the list has loaded and has more rows than the position, so getView does not
        // go past the end.
        AppRun.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        // Runs what the click posted on the main looper before checking for a started screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // peek looks at the queue without taking from it, so AppRun.next can still take the
        // screen. It returns null when the tap started nothing.
        return shadowOf(screen).peekNextStartedActivity() == null ? null : AppRun.next(screen);
    }

    /** The seller's order detail of an order, once loaded. */
    private static Activity orderDetail(Map<String, Object> order) {
        final Activity detail = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), SellerOrderDetailActivity.class)
                .putExtra("ordersn", (String) order.get("ordersn")));
        // The totals block becomes visible once the order has loaded, which the callers wait for
        // before tapping.
        AppRun.until(() -> detail.findViewById(R.id.ll_total_visibility).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** The buyer asked for a refund of the whole order (the buyer's side of job 97). */
    private static Map<String, Object> refundAsked(Map<String, Object> order) {
        // The state before the refund is kept as preNav. Job 97's tests show "take" needs a return
        // while "send" is refunded at once.
        order.put("preNav", order.get("state"));
        order.put("state", "refund");
        // Stat "30" is the asked state, which the later steps move to "31", "33" or "34".
        order.put("stat", "30");
        // The refund covers the whole order: 120.00 for the goods plus 10.00 postage, 130.00 in
        // all.
        order.put("refund", Store.row("reason", "宝贝有瑕疵", "reaMessage", "瓶口有冲线", "priceproduct", "120.00",
                "pricecarriage", "10.00", "amount", "130.00", "mistake", "", "aids", "", "attachs",
                new java.util.ArrayList<Object>(), "dateline", Store.now()));
        return order;
    }

    /** Picks the first end time offered in the ChoiceEndTimeActivity the form opened; returns it. */
    private static String pickEndTime(Activity form) {
        Activity times = AppRun.next(form);
        assertEquals(ChoiceEndTimeActivity.class, times.getClass());
        String time = tapFirstTime(times);
        AppRun.result(form, times);
        // The form shows the picked label at the end of its end-time text, which confirms the
        // result arrived.
        assertTrue(text(form, R.id.tv_endtime_t).endsWith(time));
        return time;
    }

    /**
     * Takes the first time of the first day offered, reads its label before the click, and returns
     * it for the callers' comparisons.
     */
    private static String tapFirstTime(Activity times) {
        final ListView days = (ListView) times.findViewById(R.id.lv_listview);
        // The day list fills asynchronously, and the hours come from the first day row's own grid.
        AppRun.until(() -> days.getAdapter() != null && days.getAdapter().getCount() > 0);
        View day = days.getAdapter().getView(0, null, days);
        GridView hours = (GridView) day.findViewById(R.id.gv_time);
        TextView hour = (TextView) hours.getAdapter().getView(0, null, hours).findViewById(R.id.tv_time);
        String time = hour.getText().toString();
        hour.performClick();
        return time;
    }

    /**
     * The list of the page (a fragment of the screen's pager) of that class, once it shows at
     * least count rows.
     */
    private static ListView list(android.support.v4.app.FragmentActivity screen, Class<?> page, int listId, final int count) {
        // A one-element array, because the lambda below can only set values through effectively
        // final locals.
        final ListView[] found = new ListView[1];
        // Checks again on every poll, because the pager's fragments and their views can appear
        // after the screen is set up.
        AppRun.until(() -> {
            for (android.support.v4.app.Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
                // Only a fragment of exactly that class with a created view counts. If several
                // match, the last one found is used.
                if (fragment.getClass() == page && fragment.getView() != null) {
                    found[0] = (ListView) fragment.getView().findViewById(listId);
                }
            }
            // Ready when the list has an adapter and at least count rows, with header and footer
            // views not counted.
            return found[0] != null && found[0].getAdapter() != null && rows(found[0]).getCount() >= count;
        });
        return found[0];
    }

    /** The rows of a list, without its header and footer views. */
    private static android.widget.ListAdapter rows(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        // Lists with headers or footers wrap their adapter, so the wrapped one is returned.
        // Positions then count data rows only.
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** The row of an auction list that shows the message. */
    private static int position(ListView list, String message) {
        // Builds each row's view and compares its first message line. Throws an AssertionError
        // naming the text when no row matches.
        for (int i = 0; i < rows(list).getCount(); i++) {
            View row = rows(list).getView(i, null, list);
            if (message.equals(((TextView) row.findViewById(R.id.tv_auction_message1)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + message);
    }

    /** Taps the view under root that shows the text. */
    private static void tapText(View root, String text) {
        // Depth-first: a matching text view is tapped and ends that branch, while other branches
        // are still searched.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
            return;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                tapText(group.getChildAt(i), text);
            }
        }
    }

    private static byte[] picture() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(60, 40, java.awt.image.BufferedImage.TYPE_INT_RGB),
                    "png", out);
        } catch (java.io.IOException e) {
            // An IOException cannot reach the class initializer as a checked exception, so it is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Ticks the picture at position (0 is the camera tile) of a picker's grid, as a tap would. */
    private static void pick(final Activity chooser, int gridId, int position) {
        final GridView grid = (GridView) chooser.findViewById(gridId);
        // Waits for the picker's grid to hold more cells than the position asked for.
        AppRun.until(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > position);
        View cell = grid.getAdapter().getView(position, null, grid);
        // The click goes to the cell's choice area, which ticks the picture as a tap would.
        cell.findViewById(R.id.ll_choice).performClick();
    }

    /**
     * The last upload in the iteration order of the store's uploads map, or null when there are
     * none. Callers use it as the newest upload.
     */
    private static Store.Upload last(Store store) {
        Store.Upload last = null;
        for (Store.Upload upload : store.uploads.values()) {
            last = upload;
        }
        return last;
    }

    /**
     * Reads a text view's current text, and throws if the id is not a TextView on that screen.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Whether the shop info screen has the aid of its uploaded logo (its answer has come). */
    private static boolean uploaded(Activity info) throws Exception {
        // The field is read by reflection because the screen has no accessor for it. Declaring
        // throws Exception lets the method run inside an AppRun.until lambda.
        java.lang.reflect.Field aid = ShopInfoActivity.class.getDeclaredField("aid");
        aid.setAccessible(true);
        Object value = aid.get(info);
        // Holds when the aid is set and its text is non-empty.
        return value != null && !value.toString().isEmpty();
    }

    /**
     * A condition for AppRun.until: holds once the field shows a non-empty hint, which the callers
     * wait for before using the screen.
     */
    private static Callable<Boolean> hinted(final EditText field) {
        return () -> field.getHint() != null && field.getHint().length() > 0;
    }
}
