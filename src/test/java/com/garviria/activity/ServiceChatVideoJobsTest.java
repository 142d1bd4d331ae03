package com.garviria.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.mobileim.YWAPI;
import com.alibaba.mobileim.YWIMKit;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.kit.ChattingActivity;
import com.dordeno.garviria.R;
import com.dordeno.garviria.wxapi.WXPayEntryActivity;
import com.garviria.testing.AppRun;
import com.garviria.utils.PublicMethodUtil;
import com.garviria.utils.World;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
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

import server.Store;

/**
 * Jobs 100-111 and 117-120: expert services (browse, publish, consult, buy with WeChat Pay, track,
 * rate, refund, the seller's side, manage); chat through the chat service's stand-in with the
 * app's chat customisations; video (record, preview, play); the in-app web pages. Each test starts
 * on the screen a person would be on and follows the screens the app opens. Mobiles 1390000NNNN.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceChatVideoJobsTest {

	private static final String PASSWORD = "secret88";

	@Before
	public void setUp() {
		AppRun.server();
	}

	@After
	public void tearDown() {
		AppRun.answered();
		WXAPIFactory.setPaid(false);
	}

	// ---- 100-108 expert services

	/** Job 100: the 行家服务 list shows the services offered; a row opens the service. */
	@Test
	public void browseServicesShowsTheOfferAndOpensIt() {
		user("13900001000");
		String sid = offer("鉴定明清瓷器", "120");
		Activity list = Robolectric.buildActivity(CommunityServerActivity.class).setup().get();
		waitForText(list, "鉴定明清瓷器");
		assertTrue(AppRun.texts(list).contains("120.00/次"));
		tap(withText(list, "鉴定明清瓷器"));
		Activity detail = AppRun.next(list);
		assertTrue(detail instanceof ServerDetailActivity);
		assertEquals(sid, detail.getIntent().getStringExtra("sid"));
		waitForText(detail, "120.00元/次");
		assertTrue(AppRun.texts(detail).contains("我能 · 鉴定明清瓷器"));
	}

	/** Job 101: a service with a picture is published (upload, then addService) and opened. */
	@Test
	public void publishServiceUploadsThePictureAndOpensTheService() throws Exception {
		String uid = user("13900001010");
		Activity publish = Robolectric.buildActivity(PublishServerActivity.class).setup().get();
		android.widget.GridView grid = (android.widget.GridView) publish.findViewById(R.id.publish_server_good_gridview);
		grid.getChildAt(0).findViewById(R.id.iv_gridviewimage).performClick(); // the add tile
		AppRun.until(() -> shadowOf(publish).peekNextStartedActivity() != null);
		Intent pick = shadowOf(publish).getNextStartedActivity();
		assertEquals(ChoiceAuctionImgActivity.class.getName(), pick.getComponent().getClassName());
		// the picture chosen in the gallery picker, handed back as ChoiceAuctionImgActivity does
		Intent picked = new Intent().putStringArrayListExtra("newimglist", list(picture("service.png")));
		shadowOf(publish).receiveResult(pick, 100, picked);
		// the picture, held and let go where it is, shows again
		AppRun.until(() -> grid.getChildCount() == 2);
		long down = android.os.SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // a long press
		assertEquals(View.INVISIBLE, grid.getChildAt(0).getVisibility());
		grid.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 1000, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		AppRun.until(() -> grid.getChildAt(0).getVisibility() == View.VISIBLE);
		type(publish, R.id.publish_server_edit_i_can, "修复古琴");
		type(publish, R.id.publish_server_datail, "三十年斫琴经验，修复开裂与走音");
		type(publish, R.id.publish_server_tv_price, "300");
		publish.findViewById(R.id.tv_finish_shop).performClick();
		Activity detail = AppRun.next(publish);
		assertTrue(detail instanceof ServerDetailActivity);
		Map<String, Object> service = store().get("services", detail.getIntent().getStringExtra("sid"));
		assertEquals(uid, service.get("uid"));
		assertEquals("修复古琴", service.get("skill"));
		assertEquals("300.00", service.get("price"));
		assertEquals(1, ((List<?>) service.get("attachs")).size());
		waitForText(detail, "300.00元/次");
	}

	/**
	 * Job 101's checks: a price under 1 yuan, or a lone point, is refused on the screen and nothing
	 * is sent.
	 */
	@Test
	public void publishServiceRefusesAPriceUnderOneYuan() {
		String uid = user("13900001011");
		Activity publish = Robolectric.buildActivity(PublishServerActivity.class).setup().get();
		type(publish, R.id.publish_server_edit_i_can, "代写书法");
		type(publish, R.id.publish_server_datail, "小楷");
		type(publish, R.id.publish_server_tv_price, "0.5");
		publish.findViewById(R.id.tv_finish_shop).performClick();
		assertEquals("亲，价格不能小于1元", AppRun.toast());
		type(publish, R.id.publish_server_tv_price, ".");
		publish.findViewById(R.id.tv_finish_shop).performClick();
		assertEquals("亲，价格不能小于1元", AppRun.toast());
		AppRun.until(() -> true);
		assertTrue(store().select("services", "uid", uid).isEmpty());
	}

	/** Job 102: a buyer views the service and consults the seller in the chat page. */
	@Test
	public void viewServiceAndConsultTheSellerInTheChat() {
		String seller = user("13900001020");
		String sid = offer("讲解钱币版别", "50");
		String buyer = user("13900001021");
		Activity detail = serviceDetail(sid);
		assertTrue(AppRun.texts(detail).contains("立即购买"));
		detail.findViewById(R.id.ll_chat).performClick();
		Activity chat = AppRun.next(detail);
		assertEquals(seller, chat.getIntent().getStringExtra("uid"));
		say(chat, "请问乾隆通宝怎么分版？");
		assertEquals("请问乾隆通宝怎么分版？", latest(seller, buyer));
	}

	/** Job 103: the buyer pays by WeChat; the paid order's page shows what the server tells. */
	@Test
	public void buyServiceWithWeChatPay() {
		String seller = user("13900001030");
		String sid = offer("鉴定和田玉", "88");
		String buyer = user("13900001031");
		Activity detail = serviceDetail(sid);
		detail.findViewById(R.id.ll_buy).performClick();
		Activity submit = AppRun.next(detail);
		assertTrue(submit instanceof SubmitOrderActivity);
		assertTrue(AppRun.texts(submit).contains("88.00元"));
		type(submit, R.id.submit_order_message, "想看籽料");
		WXAPIFactory.setPaid(true);
		submit.findViewById(R.id.submit_order_chat_pay).performClick();
		Activity payEntry = AppRun.next(submit);
		assertTrue(payEntry instanceof WXPayEntryActivity);
		Activity paid = AppRun.next(payEntry);
		assertTrue(paid instanceof PayedOrderDetailActivity);
		waitForText(paid, "付款成功，卖家将在7天内为您提供服务");
		Map<String, Object> order = store().first("serviceOrders", "sid", sid, "uid", buyer);
		assertEquals("20", order.get("status"));
		assertEquals("想看籽料", order.get("comment"));
		assertEquals(seller, order.get("selleruid"));
		assertEquals(paid.getIntent().getStringExtra("ordersn"), order.get("ordersn"));
	}

	/** Job 103's branch: WeChat answers unpaid, so no paid order page opens and the order waits. */
	@Test
	public void unpaidWeChatAnswerLeavesTheOrderUnpaid() {
		user("13900001032");
		String sid = offer("鉴定翡翠", "66");
		String buyer = user("13900001033");
		Activity detail = serviceDetail(sid);
		detail.findViewById(R.id.ll_buy).performClick();
		Activity submit = AppRun.next(detail);
		submit.findViewById(R.id.submit_order_chat_pay).performClick();
		Activity payEntry = AppRun.next(submit);
		assertTrue(payEntry.isFinishing());
		assertNull(shadowOf(payEntry).getNextStartedActivity());
		assertEquals("10", store().first("serviceOrders", "sid", sid, "uid", buyer).get("status"));
	}

	/**
	 * Job 104: 已购服务 lists the bought service under 进行中; its order page opens, and 继续咨询 opens
	 * the service chat; after a refund is asked, 售后 lists it and its 服务记录 shows the service and
	 * the chat, oldest first, the seller's lines on his side.
	 */
	@Test
	public void trackBoughtServiceAndItsRecord() {
		String seller = user("13900001040");
		String sid = offer("讲解紫砂壶", "40");
		String buyer = user("13900001041");
		String ordersn = buy(sid);
		Activity manager = Robolectric.buildActivity(BuyerServerManagerActivity.class).setup().get();
		waitForText(manager, "讲解紫砂壶");
		assertTrue(AppRun.texts(manager).contains("继续咨询"));
		tap(withText(manager, "讲解紫砂壶"));
		Activity order = AppRun.next(manager);
		assertTrue(order instanceof ServerOrderDetailActivity);
		assertEquals(ordersn, order.getIntent().getStringExtra("ordersn"));
		waitForText(order, "服务中");
		order.findViewById(R.id.tv_oprtion3).performClick(); // 继续咨询
		Activity chat = AppRun.next(order);
		assertEquals("Server", chat.getIntent().getStringExtra("type"));
		say(chat, "这把壶是原矿吗？");
		reply(seller, buyer, "是原矿朱泥");

		askRefund(ordersn);
		Activity afterSale = Robolectric.buildActivity(BuyerServerManagerActivity.class).setup().get();
		((android.support.v4.view.ViewPager) afterSale.findViewById(R.id.node_view_pager)).setCurrentItem(2);
		waitForText(afterSale, "等待卖家处理");
		tap(withText(afterSale, "服务记录"));
		Activity record = AppRun.next(afterSale);
		assertTrue(record instanceof ServerRecordActivity);
		waitForText(record, "讲解紫砂壶");
		assertTrue(AppRun.texts(record).contains("40.00/次"));
		waitForText(record, "是原矿朱泥");
		List<String> shown = AppRun.texts(record);
		assertTrue(shown.indexOf("这把壶是原矿吗？") >= 0
				&& shown.indexOf("这把壶是原矿吗？") < shown.indexOf("是原矿朱泥"));
		assertEquals(R.id.left_server_record_chat_word, withText(record, "是原矿朱泥").getId());
		assertEquals(R.id.right_server_record_chat_word, withText(record, "这把壶是原矿吗？").getId());
	}

	/** Job 105: the buyer rates the order (confirmed), the seller is paid; the rating shows. */
	@Test
	public void rateServiceCompletesTheOrder() {
		String seller = user("13900001050");
		String sid = offer("讲解青铜器", "100");
		user("13900001051");
		String ordersn = buy(sid);
		Activity order = orderDetail(ordersn);
		waitForText(order, "服务中");
		order.findViewById(R.id.tv_oprtion2).performClick(); // 评价
		Activity rate = AppRun.next(order);
		assertTrue(rate instanceof ServerRateActivity);
		((android.widget.RatingBar) rate.findViewById(R.id.rate_ratingBar)).setRating(5);
		type(rate, R.id.edit_rate_message, "讲得透彻");
		rate.findViewById(R.id.tv_finish_shop).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("点击确定后视为本次交易完成，服务款项将直接转到卖家账户里!",
				((TextView) confirm.findViewById(R.id.newtype_name)).getText().toString());
		confirm.findViewById(R.id.newtype_ok).performClick();
		AppRun.until(() -> "50".equals(store().get("serviceOrders", ordersn).get("status")));
		assertEquals("5", store().first("serviceEvaluates", "ordersn", ordersn).get("star"));
		assertEquals("100.00", store().user(seller).get("money"));
		AppRun.until(() -> "评价成功".equals(AppRun.toast()));

		Activity rated = orderDetail(ordersn);
		waitForText(rated, "查看评价");
		rated.findViewById(R.id.tv_oprtion2).performClick();
		Activity view = AppRun.next(rated);
		assertTrue(view instanceof ServerRateDetailActivity);
		waitForText(view, "讲得透彻");
	}

	/** Job 106: the buyer asks a refund with a listed reason, then cancels it (confirmed). */
	@Test
	public void requestAndCancelServiceRefund() {
		user("13900001060");
		String sid = offer("讲解古籍版本", "60");
		user("13900001061");
		String ordersn = buy(sid);
		Activity order = orderDetail(ordersn);
		waitForText(order, "申请退款");
		order.findViewById(R.id.tv_oprtion1).performClick();
		AppRun.until(() -> shadowOf(order).peekNextStartedActivity() != null);
		Intent toRefund = shadowOf(order).getNextStartedActivity();
		assertEquals(ServerRefundActivity.class.getName(), toRefund.getComponent().getClassName());
		// a submit tapped before the reasons have come sends nothing, and the reasons still show
		ActivityController<ServerRefundActivity> early = Robolectric.buildActivity(ServerRefundActivity.class, toRefund).create();
		early.get().findViewById(R.id.tv_finish_shop).performClick();
		Activity refund = early.start().resume().visible().get();
		waitForText(refund, "服务内容与描述不符");
		tap(withText(refund, "服务内容与描述不符"));
		AppRun.until(() -> true); // the list marks the reason chosen
		type(refund, R.id.edit_server_refund_reason, "讲的不是这一版");
		refund.findViewById(R.id.tv_finish_shop).performClick();
		AppRun.until(() -> "30".equals(store().get("serviceOrders", ordersn).get("status")));
		assertEquals("服务内容与描述不符", store().get("serviceOrders", ordersn).get("reason"));
		AppRun.until(() -> "退款申请已提交".equals(AppRun.toast()));

		Activity asked = orderDetail(ordersn);
		waitForText(asked, "取消退款");
		asked.findViewById(R.id.tv_oprtion2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.newtype_ok).performClick();
		AppRun.until(() -> "20".equals(store().get("serviceOrders", ordersn).get("status")));
		AppRun.until(() -> "已取消退款".equals(AppRun.toast()));
	}

	/**
	 * Job 107: the seller continues the service in the chat from 出售管理's 进行中 tab; when the buyer
	 * asks a refund, 售后 lists it and the seller agrees (confirmed): the buyer gets the money back.
	 */
	@Test
	public void sellerContinuesTheServiceAndAgreesToTheRefund() {
		String seller = "13900001070";
		String sellerUid = user(seller);
		String sid = offer("讲解漆器", "70");
		String buyer = user("13900001071");
		String ordersn = buy(sid);
		user(seller);
		Activity serving = Robolectric.buildActivity(SellerServerManagerActivity.class).setup().get();
		waitForText(serving, "继续服务");
		tap(withText(serving, "继续服务"));
		Activity chat = AppRun.next(serving);
		assertEquals(buyer, chat.getIntent().getStringExtra("uid"));
		say(chat, "继续为您讲解");
		assertEquals("继续为您讲解", latest(buyer, sellerUid));

		user("13900001071");
		askRefund(ordersn);
		user(seller);
		Activity manager = Robolectric.buildActivity(SellerServerManagerActivity.class).setup().get();
		((android.support.v4.view.ViewPager) manager.findViewById(R.id.node_view_pager)).setCurrentItem(2);
		waitForText(manager, "同意退款");
		tap(withText(manager, "同意退款"));
		ShadowDialog.getLatestDialog().findViewById(R.id.newtype_ok).performClick();
		AppRun.until(() -> "31".equals(store().get("serviceOrders", ordersn).get("status")));
		assertEquals("70.00", store().user(buyer).get("money"));
	}

	/**
	 * Jobs 107 and 106: the seller refuses the refund from the order page (confirmed); the buyer's
	 * order then offers 官方介入, a chat with the order's manager.
	 */
	@Test
	public void sellerRefusesTheRefundAndTheBuyerAsksForOfficialIntervention() {
		String seller = "13900001072";
		user(seller);
		String sid = offer("讲解玉器沁色", "90");
		String buyer = user("13900001073");
		String ordersn = buy(sid);
		askRefund(ordersn);
		user(seller);
		Activity order = orderDetail(ordersn);
		waitForText(order, "拒绝退款");
		order.findViewById(R.id.tv_oprtion2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.newtype_ok).performClick();
		AppRun.until(() -> "33".equals(store().get("serviceOrders", ordersn).get("status")));
		AppRun.until(() -> "已拒绝退款".equals(AppRun.toast()));

		user("13900001073");
		Activity refused = orderDetail(ordersn);
		waitForText(refused, "官方介入");
		refused.findViewById(R.id.tv_oprtion1).performClick();
		Activity chat = AppRun.next(refused);
		assertEquals("130", chat.getIntent().getStringExtra("uid"));
		say(chat, "卖家拒绝退款，请介入");
		assertEquals("卖家拒绝退款，请介入", latest("130", buyer));
	}

	/** Job 108: 管理服务 lists my services; withdrawing one (confirmed) takes it off. */
	@Test
	public void withdrawMyService() {
		user("13900001080");
		String sid = offer("讲解竹刻", "45");
		Activity mine = Robolectric.buildActivity(PersonInfoMyServerActivity.class).setup().get();
		waitForText(mine, "讲解竹刻");
		tap(withText(mine, "下架"));
		ShadowDialog.getLatestDialog().findViewById(R.id.newtype_ok).performClick();
		AppRun.until(() -> "0".equals(store().get("services", sid).get("state")));
		AppRun.until(() -> "服务已下架".equals(AppRun.toast()));
		AppRun.until(() -> !AppRun.texts(mine).contains("讲解竹刻"));
	}

	// ---- 109-111 chat

	/**
	 * Job 109: from a profile (私聊) the user chats with its owner; the reply that arrives while he is
	 * away from the chat is announced with the app's notification (NotificationInitHelper), shows in
	 * 消息 › 私聊, and a tap there (ConversationListOperationCustomSample) opens the chat.
	 */
	@Test
	public void chatPrivatelyFromAProfileAndReadTheReply() {
		String owner = user("13900001090");
		String me = user("13900001091");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonInfoOtherCenterActivity.class).putExtra("uid", owner);
		Activity profile = Robolectric.buildActivity(PersonInfoOtherCenterActivity.class, open).setup().get();
		waitForText(profile, Store.str(store().user(owner), "uname"));
		profile.findViewById(R.id.jg_ll_chat).performClick();
		AppRun.until(() -> shadowOf(profile).peekNextStartedActivity() != null);
		ActivityController<ChattingActivity> page = Robolectric.buildActivity(ChattingActivity.class,
				shadowOf(profile).getNextStartedActivity()).setup();
		say(page.get(), "这枚钱币还出吗？");
		assertEquals("这枚钱币还出吗？", latest(owner, me));
		page.pause().stop().destroy(); // back out of the chat

		reply(owner, me, "还在，欢迎来看");
		NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notice = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals("龙巅藏品", shadowOf(notice).getContentTitle().toString());
		assertEquals(owner + ": 还在，欢迎来看", shadowOf(notice).getContentText().toString());

		Activity messages = Robolectric.buildActivity(PersonInfoMessageActivity.class).setup().get();
		waitForText(messages, owner + " (1)\n还在，欢迎来看");
		tap(withText(messages, owner + " (1)\n还在，欢迎来看"));
		Activity chat = AppRun.next(messages);
		assertTrue(chat instanceof ChattingActivity);
		waitForText(chat, "这枚钱币还出吗？");
		assertTrue(AppRun.texts(chat).contains("还在，欢迎来看"));
	}

	/**
	 * Job 109's checks: a muted user's tap on a conversation shows the notice and opens no chat; so
	 * does 私聊 on a profile for a user who has reached the day's limit of private messages.
	 */
	@Test
	public void mutedUserCannotOpenAConversationNorOneAtTheDaysLimitStartAChat() {
		String friend = user("13900001092");
		String me = user("13900001093");
		reply(friend, me, "在吗");
		store().user(me).put("isGag", "0"); // an operator mutes him
		user("13900001093");
		Activity messages = Robolectric.buildActivity(PersonInfoMessageActivity.class).setup().get();
		waitForText(messages, friend + " (1)\n在吗");
		tap(withText(messages, friend + " (1)\n在吗"));
		assertEquals("您已被禁言，请在我的-帮助反馈-联系在线客服",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.newtype_name)).getText().toString());
		AppRun.until(() -> true);
		assertNull(shadowOf(messages).getNextStartedActivity());

		store().user(me).put("isGag", "1");
		store().user(me).put("isim", "0"); // he has written to too many today
		Intent open = new Intent(RuntimeEnvironment.getApplication(), PersonInfoOtherCenterActivity.class).putExtra("uid", friend);
		Activity profile = Robolectric.buildActivity(PersonInfoOtherCenterActivity.class, open).setup().get();
		waitForText(profile, Store.str(store().user(friend), "uname"));
		profile.findViewById(R.id.jg_ll_chat).performClick();
		assertEquals("您今天给太多人发过私信啦，请休息一会儿，明天再发",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.newtype_name)).getText().toString());
		assertNull(shadowOf(profile).getNextStartedActivity());
	}

	/**
	 * Job 110 (service chats): after paying, 联系卖家 sends the service card; the seller's tap on it
	 * opens the service. The buyer's service chat has refund and rate buttons, and "…" reports the
	 * user.
	 */
	@Test
	public void serviceChatCardAndButtonsAct() {
		String seller = user("13900001100");
		String sid = offer("讲解端砚", "35");
		String buyer = user("13900001101");
		String ordersn = buy(sid);
		Intent paidIntent = new Intent(RuntimeEnvironment.getApplication(), PayedOrderDetailActivity.class).putExtra("ordersn", ordersn);
		Activity paid = Robolectric.buildActivity(PayedOrderDetailActivity.class, paidIntent).setup().get();
		waitForText(paid, "讲解端砚");
		paid.findViewById(R.id.submit_order_server).performClick(); // 联系卖家
		Activity chat = AppRun.next(paid);
		assertEquals(seller, chat.getIntent().getStringExtra("uid"));
		assertEquals("[服务]", latest(seller, buyer));
		waitForText(chat, Store.str(store().user(buyer), "uname") + "购买了服务");
		tap(withText(chat, "讲解端砚"));
		Activity service = AppRun.next(chat);
		assertTrue(service instanceof ServerDetailActivity);
		assertEquals(sid, service.getIntent().getStringExtra("sid"));

		Activity order = orderDetail(ordersn);
		waitForText(order, "继续咨询");
		order.findViewById(R.id.tv_oprtion3).performClick();
		Activity serviceChat = AppRun.next(order);
		TextView left = (TextView) serviceChat.findViewById(R.id.tv_server_time); // the time the service has left
		AppRun.until(() -> left.getText().length() > 0);
		serviceChat.findViewById(R.id.sever_frund).performClick();
		Activity refund = AppRun.next(serviceChat);
		assertTrue(refund instanceof ServerRefundActivity);
		serviceChat.findViewById(R.id.sever_rate).performClick();
		Activity rate = AppRun.next(serviceChat);
		assertTrue(rate instanceof ServerRateActivity);
		assertTrue(AppRun.texts(rate).contains("讲解端砚"));
		serviceChat.findViewById(R.id.jg_ll_more).performClick();
		Dialog sheet = ShadowDialog.getLatestDialog();
		tap(find(sheet.getWindow().getDecorView(), "举报用户"));
		Activity report = AppRun.next(serviceChat);
		assertTrue(report instanceof ReportActivity);
		assertTrue(report.getIntent().getStringExtra("path").contains("&uid=" + seller + "&"));
	}

	/**
	 * Job 110 (post card): chatting from a post shows the post's card with its send link; the card
	 * sent reaches the author, whose tap on it opens the post.
	 */
	@Test
	public void postCardIsSentAndOpensThePost() throws Exception {
		String author = launchAndLogIn("13900001102");
		String tid = publishVideoPost("t8端砚", "老坑端砚一方").getIntent().getStringExtra("tid");
		String visitor = user("13900001103");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NomalThreadContentActivity.class)
				.putExtra("tid", tid).putExtra("thread_type", "4");
		Activity post = Robolectric.buildActivity(NomalThreadContentActivity.class, open).setup().get();
		waitForText(post, "老坑端砚一方");
		post.findViewById(R.id.zm_chat).performClick();
		Activity chat = AppRun.next(post);
		assertEquals("Thread", chat.getIntent().getStringExtra("type"));
		AppRun.until(() -> chat.findViewById(R.id.ll_link) != null && chat.findViewById(R.id.ll_link).isShown());
		assertNull(latest(author, visitor)); // the preview is the visitor's own, not sent
		tap(chat.findViewById(R.id.ll_link)); // 发送链接
		assertEquals("[帖子]", latest(author, visitor));

		user("13900001102");
		Activity messages = Robolectric.buildActivity(PersonInfoMessageActivity.class).setup().get();
		waitForText(messages, visitor + " (1)\n[帖子]");
		tap(withText(messages, visitor + " (1)\n[帖子]"));
		Activity received = AppRun.next(messages);
		AppRun.until(() -> received.findViewById(R.id.ll_bottom) != null && received.findViewById(R.id.ll_bottom).isShown());
		assertTrue(AppRun.texts(received).contains("老坑端砚一方"));
		tap(received.findViewById(R.id.ll_bottom));
		Activity opened = AppRun.next(received);
		assertTrue(opened instanceof NomalThreadContentActivity);
		assertEquals(tid, opened.getIntent().getStringExtra("tid"));
	}

	/**
	 * Job 110 (goods and order cards): chatting from a self-play item sends its card, whose tap
	 * opens the item for the seller; selling to the bidder sends the order card, whose pay button
	 * (selfPlay&orderStatus, unpaid) opens the payment for the bidder.
	 */
	@Test
	public void goodsAndOrderCardsAct() throws Exception {
		String seller = user("13900001104");
		String sellerAuth = World.sharedPreferences.getString("auth", "");
		openShop(seller);
		String gid = selfPlayItem(sellerAuth, "青花小罐一只");
		String bidder = user("13900001105");
		String bidderAuth = World.sharedPreferences.getString("auth", "");
		store().insert("addresses", "osaid", Store.row("uid", bidder, "username", "李藏家", "mobile", "13900001105",
				"detail", "北京市东城区东四十条1号", "isdefault", "1")); // as the address screens leave it
		Intent item = new Intent(RuntimeEnvironment.getApplication(), com.garviria.activity.market.SelfPlayGoodsDetailActivity.class)
				.putExtra("gid", gid);
		Activity detail = Robolectric.buildActivity(com.garviria.activity.market.SelfPlayGoodsDetailActivity.class, item).setup().get();
		waitForText(detail, "青花小罐一只");
		detail.findViewById(R.id.ll_chat).performClick();
		Activity chat = AppRun.next(detail);
		assertEquals("Market", chat.getIntent().getStringExtra("type"));
		AppRun.until(() -> chat.findViewById(R.id.ll_link) != null && chat.findViewById(R.id.ll_link).isShown());
		tap(chat.findViewById(R.id.ll_link)); // 发送链接
		assertEquals("[商品]", latest(seller, bidder));
		assertEquals(1, api(bidderAuth, "mod=selfPlay&act=addPost", "gid", gid, "message", "", "price", "1500").optInt("status"));

		user("13900001104");
		Activity messages = Robolectric.buildActivity(PersonInfoMessageActivity.class).setup().get();
		waitForText(messages, bidder + " (1)\n[商品]");
		tap(withText(messages, bidder + " (1)\n[商品]"));
		Activity received = AppRun.next(messages);
		AppRun.until(() -> received.findViewById(R.id.tv_detail_type) != null && received.findViewById(R.id.tv_detail_type).isShown());
		assertTrue(AppRun.texts(received).contains("正在浏览的商品"));
		tap(withText(received, "青花小罐一只"));
		Activity mine = AppRun.next(received);
		assertTrue(mine instanceof com.garviria.activity.market.SelfPlayGoodsDetailActivity);
		assertEquals(gid, mine.getIntent().getStringExtra("gid"));
		waitForText(mine, "青花小罐一只");
		mine.findViewById(R.id.ll_check_pricelist).performClick();
		Activity offers = AppRun.next(mine);
		AppRun.until(() -> offers.findViewById(R.id.tv_sell) != null && offers.findViewById(R.id.tv_sell).isShown());
		offers.findViewById(R.id.tv_sell).performClick(); // 卖给TA
		ShadowDialog.getLatestDialog().findViewById(R.id.newtype_ok).performClick(); // 确定出售吗？
		Activity sold = AppRun.next(offers);
		assertEquals(bidder, sold.getIntent().getStringExtra("uid"));
		Map<String, Object> order = store().first("orders", "gid", gid);
		assertEquals(bidder, order.get("uid"));
		String card = YWAPI.getIMKitInstance(bidder, "YOUR_IM_APP_KEY").getConversationByUserId(seller)
				.getLatestMessage().getMessageBody().getContent();
		assertTrue(card, card.contains("\"customizeMessageType\":\"ZiWan\""));

		user("13900001105");
		Activity inbox = Robolectric.buildActivity(PersonInfoMessageActivity.class).setup().get();
		waitForText(inbox, seller + " (1)\n[商品]");
		tap(withText(inbox, seller + " (1)\n[商品]"));
		Activity orderChat = AppRun.next(inbox);
		android.widget.ListView lines = first(orderChat.getWindow().getDecorView(), android.widget.ListView.class);
		lines.setSelection(lines.getCount() - 1); // scrolled down to the newest card
		AppRun.until(() -> orderChat.findViewById(R.id.tv_buy) != null && orderChat.findViewById(R.id.tv_buy).isShown());
		orderChat.findViewById(R.id.tv_buy).performClick();
		Activity pay = AppRun.next(orderChat);
		assertTrue(pay instanceof com.garviria.activity.market.PayDetailActivity);
		assertEquals(order.get("ordersn"), ((Map<?, ?>) pay.getIntent().getSerializableExtra("data")).get("ordersn"));
	}

	/** Job 111: the help page's 在线客服 link opens the chat with the official account 130. */
	@Test
	public void contactOfficialCustomerServiceFromTheHelpPage() {
		String me = user("13900001110");
		Activity help = helpPage();
		android.webkit.WebView web = (android.webkit.WebView) help.findViewById(R.id.liulanqi_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://m.auctionapp.example/index.php?app=wap&mod=online&uid=130");
		Activity chat = AppRun.next(help);
		assertTrue(chat instanceof ChattingActivity);
		say(chat, "提现一直没到账");
		assertEquals("提现一直没到账", latest("130", me));
	}

	// ---- 117-119 video

	/**
	 * Job 117: 图文's video tile records (the recorder's stand-in), the video goes to the cloud
	 * (the Tencent upload stand-in, signed with Video&getSign's sign), a topic is put on the cover,
	 * and the post goes out as Thread&add type 4 with the video's address; its page opens.
	 */
	@Test
	public void recordAVideoAndPublishItAsAPost() throws Exception {
		String uid = launchAndLogIn("13900001170");
		Activity page = publishVideoPost("t8铜镜", "宋代铜镜一面");
		assertEquals("4", page.getIntent().getStringExtra("thread_type"));
		Map<String, Object> thread = store().get("threads", page.getIntent().getStringExtra("tid"));
		assertEquals(uid, thread.get("uid"));
		assertEquals("4", thread.get("type"));
		assertEquals("宋代铜镜一面", thread.get("message"));
		Map<String, Object> cover = (Map<String, Object>) ((List<?>) thread.get("attachs")).get(0);
		String videoUrl = (String) cover.get("videoUrl");
		assertTrue(videoUrl, new File(android.net.Uri.parse(videoUrl).getPath()).exists()); // the cloud's copy
		assertEquals("t8铜镜", ((Map<?, ?>) ((List<?>) cover.get("tags")).get(0)).get("tagname"));
		assertNotNull(store().first("videoSigns", "sign", com.garviria.utils.UserStatusManager.apiSign));
	}

	/** Job 118: a video recorded on the self-play form is uploaded, and its cell plays it in the preview. */
	@Test
	public void previewTheRecordedVideoOfAListing() throws Exception {
		launchAndLogIn("13900001180");
		Activity form = Robolectric.buildActivity(com.garviria.activity.market.PublishSelfPlayActivity.class).setup().get();
		android.widget.GridView grid = (android.widget.GridView) form.findViewById(R.id.publish_good_gridview);
		AppRun.until(() -> grid.getChildCount() >= 2);
		tap(grid.getChildAt(1).findViewById(R.id.iv_gridviewimage)); // 添加视频
		recordVideo(form);
		String uploaded = com.garviria.utils.UserStatusManager.uploadedVideoUrl;
		AppRun.until(() -> grid.getChildCount() >= 1 && grid.getChildAt(0).findViewById(R.id.video).getVisibility() == View.VISIBLE);
		tap(grid.getChildAt(0).findViewById(R.id.iv_gridviewimage));
		Activity preview = AppRun.next(form);
		assertTrue(preview instanceof com.garviria.activity.market.PreviewVideoActivity);
		android.widget.VideoView video = (android.widget.VideoView) preview.findViewById(R.id.preview);
		assertEquals(uploaded, shadowOf(video).getVideoPath());
		assertTrue(new File(android.net.Uri.parse(uploaded).getPath()).exists());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.record_theme_image).getVisibility()); // the cover until ready
		shadowOf(video).getOnPreparedListener().onPrepared(null); // the player is ready
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.GONE, preview.findViewById(R.id.record_theme_image).getVisibility());
		video.performClick();
		assertEquals(org.robolectric.shadows.ShadowVideoView.PAUSE, shadowOf(video).getCurrentVideoState());
		assertEquals(View.VISIBLE, preview.findViewById(R.id.record_play).getVisibility());
	}

	/** Job 119: a video post's page plays the post's video address when play is tapped. */
	@Test
	public void playTheVideoOfAPost() throws Exception {
		launchAndLogIn("13900001190");
		Activity published = publishVideoPost("t8紫砂", "老壶开片");
		String tid = published.getIntent().getStringExtra("tid");
		Map<String, Object> cover = (Map<String, Object>) ((List<?>) store().get("threads", tid).get("attachs")).get(0);
		user("13900001191");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), NomalThreadContentActivity.class)
				.putExtra("tid", tid).putExtra("thread_type", "4");
		Activity page = Robolectric.buildActivity(NomalThreadContentActivity.class, open).setup().get();
		android.widget.VideoView video = (android.widget.VideoView) page.findViewById(R.id.record_preview);
		AppRun.until(() -> shadowOf(video).getVideoPath() != null);
		assertEquals(cover.get("videoUrl"), shadowOf(video).getVideoPath());
		assertEquals(View.VISIBLE, video.getVisibility());
		page.findViewById(R.id.record_play).performClick();
		assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
		assertEquals(View.GONE, page.findViewById(R.id.record_play).getVisibility());
	}

	// ---- 120 in-app web pages

	/**
	 * Job 120 (LiuLanQiActivity): 帮助及反馈 loads the help page the code builds (with the user's
	 * auth), which the server serves; its links: a phone number calls, &otherTitle= opens a page
	 * titled so, the red-packet record opens as 红包记录.
	 */
	@Test
	public void helpPageLoadsAndHandlesItsLinks() throws Exception {
		user("13900001200");
		Activity help = helpPage();
		android.webkit.WebView web = (android.webkit.WebView) help.findViewById(R.id.liulanqi_webview);
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertEquals(com.garviria.utils.UserStatusManager.homeUrl + "&mod=Thread&act=help&auth=" + World.sharedPreferences.getString("auth", ""), loaded);
		assertTrue(served(loaded).contains("Thread / help"));
		assertTrue(AppRun.texts(help).contains("帮助及反馈"));

		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "tel:4008001234");
		Intent call = shadowOf(help).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008001234", call.getData().toString());

		String faq = com.garviria.utils.UserStatusManager.homeUrl + "&mod=Thread&act=faq&otherTitle=" + java.net.URLEncoder.encode("常见问题", "UTF-8");
		client.shouldOverrideUrlLoading(web, faq);
		Activity page = AppRun.next(help);
		assertTrue(page instanceof LiuLanQiActivity);
		assertEquals("常见问题", ((TextView) page.findViewById(R.id.zm_tv_header)).getText().toString());
		String faqLoaded = shadowOf((android.webkit.WebView) page.findViewById(R.id.liulanqi_webview)).getLastLoadedUrl();
		assertTrue(served(faqLoaded).contains("Thread / faq"));

		client.shouldOverrideUrlLoading(web, com.garviria.utils.UserStatusManager.homeUrl + "&mod=Packet&act=packetRecord");
		Activity packets = AppRun.next(help);
		assertEquals("红包记录", ((TextView) packets.findViewById(R.id.zm_tv_header)).getText().toString());
	}

	/**
	 * Job 120 (BrowserActivity): the trade rules open as an item page opens them (Mall&rules); the
	 * page's links: &otherTitle= opens a titled page, tel: calls, appAct=community goes to the
	 * community tab.
	 */
	@Test
	public void browserLoadsTheRulesAndHandlesItsLinks() throws Exception {
		user("13900001201");
		String rules = "http://m.auctionapp.example/index.php?app=wap&mod=Mall&act=rules";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.putExtra("title", "交易服务").putExtra("url", rules);
		Activity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		android.webkit.WebView web = (android.webkit.WebView) browser.findViewById(R.id.liulanqi_webview);
		String loaded = shadowOf(web).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(rules));
		assertTrue(served(loaded).contains("Mall / rules"));
		assertTrue(AppRun.texts(browser).contains("交易服务"));

		android.webkit.WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, rules + "&otherTitle=" + java.net.URLEncoder.encode("保证金规则", "UTF-8"));
		Activity page = AppRun.next(browser);
		assertTrue(page instanceof BrowserActivity);
		assertEquals("保证金规则", ((TextView) page.findViewById(R.id.zm_tv_header)).getText().toString());

		client.shouldOverrideUrlLoading(web, "tel:4008005678");
		Intent call = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008005678", call.getData().toString());

		client.shouldOverrideUrlLoading(web, rules + "&appAct=community");
		Activity index = AppRun.next(browser);
		assertTrue(index instanceof IndexActivity);
		assertEquals("0", index.getIntent().getStringExtra("flag"));
	}

	// ---- helpers

	private static Store store() {
		return AppRun.server().store();
	}

	/** Logs out whoever is logged in and logs the user of that mobile in; his uid. */
	private static String user(String mobile) {
		if (World.Is_login()) {
			PublicMethodUtil.getInstance().logout(RuntimeEnvironment.getApplication());
		}
		String uid = AppRun.login(mobile, PASSWORD);
		// the screens logging out and in opened (the index, the first login's interests) are left
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		assertEquals(Store.str(store().first("users", "mobile", mobile), "uid"), uid);
		return uid;
	}

	/** The logged-in user offers a service without pictures (job 101's path); its sid. */
	private static String offer(String skill, String price) {
		Activity publish = Robolectric.buildActivity(PublishServerActivity.class).setup().get();
		type(publish, R.id.publish_server_edit_i_can, skill);
		type(publish, R.id.publish_server_datail, skill + "，一对一");
		type(publish, R.id.publish_server_tv_price, price);
		publish.findViewById(R.id.tv_finish_shop).performClick();
		AppRun.until(() -> shadowOf(publish).peekNextStartedActivity() != null);
		return shadowOf(publish).getNextStartedActivity().getStringExtra("sid");
	}

	/** The service's detail page, loaded. */
	private static Activity serviceDetail(String sid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerDetailActivity.class).putExtra("sid", sid);
		Activity detail = Robolectric.buildActivity(ServerDetailActivity.class, intent).setup().get();
		waitForText(detail, "销量", true);
		return detail;
	}

	/** The logged-in user buys the service and WeChat pays (job 103's path); the ordersn. */
	private static String buy(String sid) {
		Activity detail = serviceDetail(sid);
		detail.findViewById(R.id.ll_buy).performClick();
		Activity submit = AppRun.next(detail);
		WXAPIFactory.setPaid(true);
		submit.findViewById(R.id.submit_order_chat_pay).performClick();
		Activity payEntry = AppRun.next(submit);
		Activity paid = AppRun.next(payEntry);
		WXAPIFactory.setPaid(false);
		String ordersn = paid.getIntent().getStringExtra("ordersn");
		AppRun.until(() -> "20".equals(Store.str(store().get("serviceOrders", ordersn), "status")));
		return ordersn;
	}

	/** The logged-in buyer asks a refund of the order (job 106's path). */
	private static void askRefund(String ordersn) {
		Activity order = orderDetail(ordersn);
		waitForText(order, "申请退款");
		order.findViewById(R.id.tv_oprtion1).performClick();
		Activity refund = AppRun.next(order);
		waitForText(refund, "卖家服务态度差");
		tap(withText(refund, "卖家服务态度差"));
		AppRun.until(() -> true);
		refund.findViewById(R.id.tv_finish_shop).performClick();
		AppRun.until(() -> "30".equals(store().get("serviceOrders", ordersn).get("status")));
	}

	/** The service order's page, opened as the order lists open it. */
	private static Activity orderDetail(String ordersn) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ServerOrderDetailActivity.class).putExtra("ordersn", ordersn);
		return Robolectric.buildActivity(ServerOrderDetailActivity.class, intent).setup().get();
	}

	/**
	 * Launches the app (WelcomeActivity fetches the video sign and sets the recorder up), follows
	 * it to its next screen and logs the user in; his uid.
	 */
	private static String launchAndLogIn(String mobile) {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		AppRun.next(welcome);
		AppRun.until(() -> com.garviria.utils.UserStatusManager.apiSign != null);
		return user(mobile);
	}

	/**
	 * Job 117's path: ＋ › 图文, the video tile, the recorder, the upload, a topic typed on the
	 * cover, 下一步, the text and 发布; the post's page that opens.
	 */
	private static Activity publishVideoPost(String topic, String text) throws Exception {
		// a topic in use, which the topic editor's hot topics show
		store().insert("tags", "tagid", Store.row("tagname", "古玩", "icon", "", "isAct", "0", "relate", "", "uses", 1,
				"uid", "", "dateline", Store.now()));
		Activity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
		index.findViewById(R.id.firstpager_add).performClick();
		android.widget.PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.ll_picture_word).performClick(); // 图文
		Activity choice = AppRun.next(index);
		assertTrue(choice instanceof ChoiceGoodImgActivity);
		android.widget.GridView grid = (android.widget.GridView) choice.findViewById(R.id.choiceimg_gridview);
		AppRun.until(() -> grid.getChildCount() >= 2);
		tap(grid.getChildAt(1).findViewById(R.id.imageView1)); // the video tile
		recordVideo(choice);
		Activity tagging = AppRun.next(choice);
		assertTrue(tagging instanceof AddPictureTag);
		AppRun.until(() -> tagging.findViewById(R.id.gpuimage).getTag() != null); // uploaded, cover shown
		View picture = tagging.findViewById(R.id.drawable_overlay); // the picture's touch layer
		long down = android.os.SystemClock.uptimeMillis();
		picture.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		picture.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400)); // a single tap
		Intent edit = shadowOf(tagging).getNextStartedActivityForResult().intent;
		shadowOf(tagging).getNextStartedActivity();
		Activity editor = AppRun.start(edit);
		// the hot topics load on start and, when they come, hide the search's rows: wait for them first
		AppRun.until(() -> ((ViewGroup) editor.findViewById(R.id.hot_flow_tag)).getChildCount() > 0);
		type(editor, R.id.text_input, topic);
		AppRun.until(() -> editor.findViewById(R.id.rl_head).getVisibility() == View.VISIBLE);
		editor.findViewById(R.id.rl_head).performClick();
		shadowOf(tagging).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
		tagging.findViewById(R.id.ll_tag_next).performClick();
		Activity publish = AppRun.next(tagging);
		assertTrue(publish instanceof PublishTagActivity);
		type(publish, R.id.publish_tag_message, text);
		publish.findViewById(R.id.ll_tag_next).performClick();
		Activity page = AppRun.next(publish);
		assertTrue(page instanceof NomalThreadContentActivity);
		return page;
	}

	/** The record page the form opened (the recorder's stand-in) answers the form. */
	private static void recordVideo(Activity form) {
		AppRun.until(() -> shadowOf(form).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
		shadowOf(form).getNextStartedActivity(); // taken here, not by the next AppRun.next
		Activity recorder = AppRun.start(request);
		assertTrue(recorder.isFinishing());
		shadowOf(form).receiveResult(request, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
	}

	/**
	 * The page the server answers for a url, fetched as the WebView would: through the proxy, with
	 * characters outside ASCII percent-encoded as UTF-8.
	 */
	private static String served(String url) throws Exception {
		StringBuilder ascii = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			ascii.append(b >= 0 ? String.valueOf((char) b) : String.format("%%%02X", b & 0xff));
		}
		java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(ascii.toString()).openConnection();
		assertEquals(200, connection.getResponseCode());
		assertTrue(connection.getContentType().startsWith("text/html"));
		return new String(readAll(connection.getInputStream()), "UTF-8");
	}

	private static byte[] readAll(java.io.InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** The seller's shop is open and verified, as the shop screens leave it (jobs of the market). */
	private static void openShop(String uid) {
		Map<String, Object> user = store().user(uid);
		user.put("isShop", "1");
		user.put("haveSellerInfo", "1");
		store().insert("shops", "shopid", Store.row("uid", uid, "title", "藏珍阁", "logo", "", "isRealName", "1",
				"cover", "", "dateline", Store.now(), "isChange", "0", "pricecarriage", "10.00", "relName", "王掌柜"));
	}

	/** A self-play item with a picture, offers only, published as the publish form sends it; its gid. */
	private static String selfPlayItem(String auth, String message) throws Exception {
		String boundary = "----t8";
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"auth\"\r\n\r\n" + auth + "\r\n--"
				+ boundary + "\r\nContent-Disposition: form-data; name=\"filedata\"; filename=\"a.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		body.write(java.nio.file.Files.readAllBytes(new File(picture("item.png")).toPath()));
		body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		String aid = post("mod=selfPlay&act=upload", "multipart/form-data; boundary=" + boundary, body.toByteArray())
				.getString("aid");
		org.json.JSONObject reply = api(auth, "mod=selfPlay&act=addGoods", "message", message, "catid", "11",
				"openPrice", "2", "price", "", "pricecarriage", "10", "aids", aid);
		assertEquals(reply.toString(), 1, reply.optInt("status"));
		return reply.getString("gid");
	}

	/** A form POST to the API with the user's auth, as the app sends one. */
	private static org.json.JSONObject api(String auth, String modAct, String... fields) throws Exception {
		StringBuilder form = new StringBuilder("auth=" + auth);
		for (int i = 0; i + 1 < fields.length; i += 2) {
			form.append('&').append(fields[i]).append('=').append(java.net.URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		return post(modAct, "application/x-www-form-urlencoded", form.toString().getBytes("UTF-8"));
	}

	private static org.json.JSONObject post(String modAct, String type, byte[] body) throws Exception {
		java.net.HttpURLConnection http = (java.net.HttpURLConnection) new java.net.URL(
				"http://m.auctionapp.example/api.php?app=api&" + modAct).openConnection();
		http.setRequestMethod("POST");
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", type);
		http.getOutputStream().write(body);
		http.getOutputStream().close();
		return new org.json.JSONObject(new String(readAll(http.getInputStream()), "UTF-8"));
	}

	/** The other user, on his own phone, sends a text to me. */
	private static void reply(String from, String to, String text) {
		YWIMKit kit = YWAPI.getIMKitInstance(from, "YOUR_IM_APP_KEY");
		kit.login(from, new com.alibaba.mobileim.channel.event.IWxCallback() {
			public void onSuccess(Object... result) {
			}

			public void onProgress(int progress) {
			}

			public void onError(int code, String info) {
			}
		});
		kit.getConversationByUserId(to).getMessageSender().sendMessage(YWMessageChannel.createTextMessage(text), 120, null);
		kit.logout();
	}

	/** 我的 › 帮助及反馈, as PersonFragment opens it. */
	private static Activity helpPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiuLanQiActivity.class)
				.putExtra("url", com.garviria.utils.UserStatusManager.homeUrl + "&mod=Thread&act=help").putExtra("title", "帮助及反馈");
		return Robolectric.buildActivity(LiuLanQiActivity.class, intent).setup().get();
	}

	/** Types and sends a message in the chat page. */
	private static void say(Activity chat, String text) {
		EditText input = first(chat.getWindow().getDecorView(), EditText.class);
		input.setText(text);
		tap(withText(chat, "发送"));
		AppRun.until(() -> input.getText().length() == 0);
	}

	/** The summary of the newest message in userId's chat with otherId. */
	private static String latest(String userId, String otherId) {
		YWMessage message = YWAPI.getIMKitInstance(userId, "YOUR_IM_APP_KEY").getConversationByUserId(otherId).getLatestMessage();
		return message == null ? null : message.getMessageBody().getSummary();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static ArrayList<String> list(String... items) {
		ArrayList<String> list = new ArrayList<String>();
		for (String item : items) {
			list.add(item);
		}
		return list;
	}

	/** A small PNG picture on the device; its path. */
	private static String picture(String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(image, "png", file);
		return file.getAbsolutePath();
	}

	/** Runs the looper until a visible text on the screen equals text. */
	private static void waitForText(Activity activity, String text) {
		waitForText(activity, text, false);
	}

	private static void waitForText(final Activity activity, final String text, final boolean prefix) {
		try {
			AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					for (String shown : AppRun.texts(activity)) {
						if (prefix ? shown.trim().startsWith(text) : shown.trim().equals(text)) {
							return true;
						}
					}
					return false;
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError("\"" + text + "\" not shown on " + activity.getClass().getSimpleName() + ": "
					+ AppRun.texts(activity) + " toast=" + AppRun.toast(), e);
		}
	}

	/** The visible TextView showing exactly text. */
	private static TextView withText(Activity activity, String text) {
		TextView view = find(activity.getWindow().getDecorView(), text);
		assertNotNull("\"" + text + "\" not on " + activity.getClass().getSimpleName() + ": " + AppRun.texts(activity), view);
		return view;
	}

	private static TextView find(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				TextView found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view) && view.getVisibility() == View.VISIBLE) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				T found = first(group.getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Taps a view as a finger would: the view itself or the nearest clickable view around it, or
	 * else the list row it is in.
	 */
	private static void tap(View view) {
		View target = view;
		while (target != null && !target.hasOnClickListeners()) {
			if (target.getParent() instanceof android.widget.AdapterView) {
				android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) target.getParent();
				int position = list.getPositionForView(target);
				list.performItemClick(target, position, list.getItemIdAtPosition(position));
				return;
			}
			target = target.getParent() instanceof View ? (View) target.getParent() : null;
		}
		assertNotNull("nothing clickable at " + view, target);
		target.performClick();
	}
}
