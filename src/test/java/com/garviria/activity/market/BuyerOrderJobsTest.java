/*
 * End-to-end tests of the buyer's order, refund, evaluation, auction, address and campaign screens
 * under Robolectric. Each test builds its data by plain HTTP calls to the server's API, carrying
 * the auth token of the seller or the buyer. It then drives the real activities and checks both
 * the text on screen and the rows left in the server's store. The set-up helpers chain: seller
 * opens a shop, sellerItem or sellerAuction publishes goods, buyer logs in and adds an address,
 * and order, pay and ship move the order on. Screen helpers wait with AppRun.until for
 * asynchronous loads, follow started screens with AppRun.next, and hand activity results back
 * through result().
 */
package com.garviria.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dordeno.garviria.R;
import com.garviria.app.ui.sliding.SlidingTabLayout;
import com.garviria.testing.AppRun;
import com.garviria.utils.UserStatusManager;
import com.garviria.utils.World;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.Account;
import server.StandInServer;
import server.Store;

/**
 * Jobs 70-81: the buyer's orders, refunds, evaluations, auctions, addresses and the campaigns.
 * Each test sets up what it needs through the server's API, as the app sends it (a seller's shop
 * and item or auction, the buyer's address, order and payment, the shipping); what only the
 * operator does (putting an item in a campaign, showing the new-user campaign) it writes in the
 * server's store. Then it runs the job from the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyerOrderJobsTest {

	/**
	 * Every account made here, seller or buyer, is created and logged in with this one password,
	 * so Account.create and AppRun.login agree.
	 */
	private static final String PASSWORD = "pw137000";

	@Before
	public void setUp() {
		// Must run before the set-up helpers, which call the API over HTTP and read
		// AppRun.server().store() directly.
		AppRun.server();
	}

	@After
	public void tearDown() {
		AppRun.answered();
	}

	// ---- job 70: see my orders

	@Test
	public void buyerSeesHisOrderInTheListWithItsBadgeAndOpensItsDetail() {
		Item item = sellerItem("13700000001", "青花缠枝莲纹盘");
		buyer("13700000002");
		String ordersn = order(item.gid);

		BuyerOrderManagerActivity orders = Robolectric.buildActivity(BuyerOrderManagerActivity.class).setup().get();
		View row = list(orders).getChildAt(0);
		assertEquals("青花缠枝莲纹盘", text(row, R.id.tv_goods_message));
		assertEquals("等待买家付款", text(row, R.id.tv_trade_state));
		// The sum is 110.00 because sellerItem sets price 100 and pricecarriage 10; the leading
		// space is part of the text the row shows.
		assertEquals(" ¥110.00", text(row, R.id.tv_value_describe_price));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_need_pay).getVisibility());
		// The badge on the second tab is filled by a separate load after the list appears, so it
		// is waited for before its count is read.
		final ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) orders.findViewById(R.id.sliding_tabs)).getTabStrip();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return tabs.getChildAt(1).findViewById(R.id.tv_order_count_red).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals("1", text(tabs.getChildAt(1), R.id.tv_order_count_red));

		row.findViewById(R.id.ll_goods_detail).performClick();
		final Activity detail = AppRun.next(orders);
		assertTrue(detail instanceof BuyerOrderDetailActivity);
		// The detail loads over the network and its status text stays empty until the reply
		// arrives, so waiting on it keeps the checks below from reading blank fields.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_stat_tip).length() > 0;
			}
		});
		assertEquals("等待买家付款", text(detail, R.id.tv_stat_tip));
		assertEquals("¥110.00", text(detail, R.id.tv_sum));
		assertEquals("收货地址：北京市东城区景山前街4号", text(detail, R.id.tv_receive_location));
		assertTrue(text(detail, R.id.tv_ordersn_and_time).contains(ordersn));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_pay).getVisibility());

		detail.findViewById(R.id.tv_copy_ordersn).performClick();
		ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(ordersn, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		detail.findViewById(R.id.ll_call_phone).performClick();
		// The dialog names the shop, titled 店 plus the seller's mobile, and the shop phone that
		// seller() derives: 13700000001 ends in 0001, and 1 + 5000 = 5001 gives 13700005001.
		assertEquals("是否确认联系商家店13700000001：13700005001", dialogText());
		confirm();
		// The dial intent is only started after confirming; shadowOf returns the next started
		// intent without running it.
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700005001", call.getDataString());
	}

	// ---- job 71: cancel an unpaid order, remind the seller to ship

	@Test
	public void buyerCancelsAnUnpaidOrderFromTheListAfterConfirming() {
		Item item = sellerItem("13700000011", "粉彩花鸟碗");
		buyer("13700000012");
		final String ordersn = order(item.gid);

		BuyerOrderManagerActivity orders = Robolectric.buildActivity(BuyerOrderManagerActivity.class).setup().get();
		// While the order is unpaid, the row itself offers the cancel button, so no detail screen
		// is needed for this job.
		list(orders).getChildAt(0).findViewById(R.id.tv_need_pay_order_cancle).performClick();
		assertEquals("是否确认取消订单？", dialogText());
		confirm();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "订单已取消".equals(AppRun.toast());
			}
		});
		// Cancelling closes the order in the store and puts the goods back to on, so the item can
		// be sold again.
		Map<String, Object> order = AppRun.server().store().get("orders", ordersn);
		assertEquals("closed", order.get("state"));
		assertEquals("on", AppRun.server().store().get("goods", item.gid).get("state"));
		final ListView list = list(orders);
		// The list reloads after the cancel, so the first row's state is polled until it shows the
		// closed trade.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "交易关闭".equals(text(list.getChildAt(0), R.id.tv_trade_state));
			}
		});
	}

	@Test
	public void buyerRemindsTheSellerToShipAPaidOrder() {
		Item item = sellerItem("13700000021", "紫砂提梁壶");
		buyer("13700000022");
		String ordersn = order(item.gid);
		// The remind button is only checked in the paid but not yet shipped state that pay()
		// leaves the order in.
		pay(ordersn);

		final Activity detail = detail(ordersn);
		assertEquals("买家已付款，等待卖家发货", text(detail, R.id.tv_stat_tip));
		detail.findViewById(R.id.tv_send_remind).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "已提醒卖家发货".equals(AppRun.toast());
			}
		});
		// Exactly one shop news row for the seller carries this message, so a reminder sent twice
		// would fail the count.
		assertEquals(1, AppRun.server().store().select("news", "uid", item.sellerUid, "kind", "shopNews", "message",
				"买家提醒您尽快发货").size());
	}

	// ---- job 72: confirm receipt

	@Test
	public void buyerConfirmsReceiptAndTheSumGoesToTheSeller() {
		Item item = sellerItem("13700000031", "黄花梨笔筒");
		buyer("13700000032");
		String ordersn = order(item.gid);
		pay(ordersn);
		// ship() records the courier and the waybill number SF1001, which the detail shows as its
		// delivery line.
		ship(item, ordersn);

		final Activity detail = detail(ordersn);
		assertEquals("卖家已发货，等待买家确认收货", text(detail, R.id.tv_stat_tip));
		assertEquals("顺丰速运 运单号：SF1001", text(detail, R.id.tv_delivery_content));
		detail.findViewById(R.id.tv_take_receive_comfirm).performClick();
		assertEquals("确认收货后钱款将打到卖家账户中，请谨慎操作", dialogText());
		confirm();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "交易成功，等待买家评价".equals(text(detail, R.id.tv_stat_tip));
			}
		});
		assertEquals("确认收货成功", AppRun.toast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_need_evaluate).getVisibility());
		// The seller's money becomes 110.00, the whole order sum of price plus postage, once
		// receipt is confirmed.
		assertEquals("110.00", AppRun.server().store().user(item.sellerUid).get("money"));
	}

	// ---- job 73: request a refund

	@Test
	public void buyerAsksForARefundWithAReasonFromTheReasonList() {
		Item item = sellerItem("13700000041", "和田玉平安扣");
		buyer("13700000042");
		String ordersn = order(item.gid);
		pay(ordersn);

		Activity detail = detail(ordersn);
		detail.findViewById(R.id.tv_ask_refund).performClick();
		Activity ask = AppRun.next(detail);
		assertTrue(ask instanceof AskRefundActivity);
		// The hint caps the refund at 100.0, the price without postage; the dialog below quotes
		// 110.00, the 100 entered for the price plus the 10 entered for carriage.
		assertEquals("最多退¥100.0", ((TextView) ask.findViewById(R.id.et_refund_price)).getHint().toString());
		ask.findViewById(R.id.ll_refund_reason).performClick();
		Activity reasons = AppRun.next(ask);
		reasons.findViewById(R.id.rl_goods_quality).performClick();
		// The reasons screen finishes with its choice as its result, and result() delivers it to
		// the ask screen so the reason field fills in.
		result(ask, reasons);
		assertEquals("质量问题", text(ask, R.id.tv_refund_reason));
		((TextView) ask.findViewById(R.id.et_refund_price)).setText("100");
		((TextView) ask.findViewById(R.id.et_refund_carriage)).setText("10");
		((TextView) ask.findViewById(R.id.et_refund_explain)).setText("盘口有冲线");
		ask.findViewById(R.id.tv_finish_shop).performClick();
		assertEquals("申请成功后，退款 ¥110.00将退还到您的支付微信中", dialogText());
		confirm();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "退款申请已提交".equals(AppRun.toast());
			}
		});
		assertTrue(ask.isFinishing());
		Map<String, Object> order = AppRun.server().store().get("orders", ordersn);
		assertEquals("refund", order.get("state"));
		// The store keeps a status code next to the named state, and both are checked as the
		// refund request writes them.
		assertEquals("30", order.get("stat"));
		assertEquals("质量问题", ((Map<?, ?>) order.get("refund")).get("reason"));
		assertEquals("110.00", ((Map<?, ?>) order.get("refund")).get("amount"));
	}

	@Test
	public void aRefundWithoutAReasonIsNotSent() {
		Item item = sellerItem("13700000043", "寿山石印章");
		buyer("13700000044");
		String ordersn = order(item.gid);
		pay(ordersn);

		// The screen is opened directly with the extras the detail screen would pass, which
		// bypasses the reason list, so the reason stays empty.
		Intent intent = new Intent().putExtra("ordersn", ordersn).putExtra("sum", "110.00")
				.putExtra("pricecarriage", "10.00");
		Activity ask = Robolectric.buildActivity(AskRefundActivity.class, intent).setup().get();
		((TextView) ask.findViewById(R.id.et_refund_price)).setText("100");
		((TextView) ask.findViewById(R.id.et_refund_carriage)).setText("10");
		((TextView) ask.findViewById(R.id.et_refund_explain)).setText("不想要了");
		ask.findViewById(R.id.tv_finish_shop).performClick();
		// The check on the screen stops the request before any API call, so the stored order gets
		// no refund entry.
		assertEquals("退款原因不能为空！", AppRun.toast());
		assertNull(AppRun.server().store().get("orders", ordersn).get("refund"));
	}

	// ---- job 74: follow up a refund

	@Test
	public void buyerFindsHisRefundAmongTheAfterSalesAndCancelsIt() {
		Item item = sellerItem("13700000051", "铜鎏金佛像");
		buyer("13700000052");
		String ordersn = order(item.gid);
		pay(ordersn);
		// The refund is applied for through the API rather than the screens, so this test starts
		// from the after-sales list.
		ok(api(auth(), "Buyer", "refundApply", "ordersn", ordersn, "reason", "与描述不符", "priceproduct", "100",
				"pricecarriage", "10", "reaMessage", "底款不对", "mistake", "0"));

		Activity refunds = Robolectric.buildActivity(BuyerOrderManagerRefundActivity.class).setup().get();
		final ListView list = (ListView) refunds.findViewById(R.id.lv_goods_manager);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for more than one child, the same bar that list() uses, before the first
				// row is read.
				return list.getChildCount() > 1;
			}
		});
		View row = list.getChildAt(0);
		assertEquals("买家申请退款，等待卖家处理", text(row, R.id.tv_trade_state));
		row.findViewById(R.id.ll_goods_detail).performClick();
		final Activity detail = AppRun.next(refunds);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				// Once the order loads, the refund button's text starts with the refund status,
				// and clicking it then opens the buyer's refund detail.
				return text(detail, R.id.tv_ask_refund).startsWith("退款中");
			}
		});
		detail.findViewById(R.id.tv_ask_refund).performClick();
		final Activity refund = AppRun.next(detail);
		assertTrue(refund instanceof RefundDetailBuyerActivity);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(refund, R.id.tv_refund_reason).length() > 0;
			}
		});
		assertEquals("与描述不符", text(refund, R.id.tv_refund_reason));
		assertEquals("110.00", text(refund, R.id.tv_refund_money));
		assertEquals("底款不对", text(refund, R.id.tv_refund_explain));
		refund.findViewById(R.id.tv_cancel_auction).performClick();
		assertEquals("是否确认取消退款？", dialogText());
		confirm();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return refund.isFinishing();
			}
		});
		assertEquals("已取消退款", AppRun.toast());
		// Cancelling the refund leaves the order in the store in the send state.
		assertEquals("send", AppRun.server().store().get("orders", ordersn).get("state"));
	}

	@Test
	public void buyerWhoseRefundTheSellerRefusedTurnsToOfficialSupport() {
		Item item = sellerItem("13700000053", "红木镇纸");
		buyer("13700000054");
		String ordersn = order(item.gid);
		pay(ordersn);
		ok(api(auth(), "Buyer", "refundApply", "ordersn", ordersn, "reason", "质量问题", "priceproduct", "100",
				"pricecarriage", "10", "reaMessage", "有裂", "mistake", "0"));
		// The refusal is sent with the seller's auth, which leaves the refund where the buyer may
		// change his application or contact support.
		ok(api(item.sellerAuth, "Seller", "refuseConfirm", "ordersn", ordersn, "reason", "商品完好", "reaMessage", "发货前已检查"));

		final Activity refund = Robolectric.buildActivity(RefundDetailBuyerActivity.class,
				new Intent().putExtra("ordersn", ordersn)).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "卖家拒绝退款".equals(text(refund, R.id.tv_stat_tip));
			}
		});
		assertEquals(View.VISIBLE, refund.findViewById(R.id.tv_change_apply).getVisibility());
		refund.findViewById(R.id.tv_conn_official).performClick();
		Intent chat = shadowOf(refund).getNextStartedActivity();
		// The support chat is expected to open with this fixed uid extra.
		assertEquals("130", chat.getStringExtra("uid"));
	}

	// ---- job 75: rate a purchase

	@Test
	public void buyerRatesAReceivedOrder() {
		Item item = sellerItem("13700000061", "鸡翅木茶盘");
		buyer("13700000062");
		String ordersn = order(item.gid);
		pay(ordersn);
		ship(item, ordersn);
		// Confirming receipt through the API puts the order in the state where the detail offers
		// the evaluate button.
		ok(api(auth(), "Buyer", "confirmOrder", "ordersn", ordersn));

		final Activity detail = detail(ordersn);
		detail.findViewById(R.id.tv_need_evaluate_comfirm).performClick();
		final Activity evaluate = AppRun.next(detail);
		assertTrue(evaluate instanceof EvaluateActivity);
		assertEquals("鸡翅木茶盘", text(evaluate, R.id.tv_goods_message));
		((RatingBar) evaluate.findViewById(R.id.ratingBar1)).setRating(5);
		// The first submit has a rating but no message and is refused with a toast; only the
		// second submit, with text, reaches the server.
		evaluate.findViewById(R.id.tv_finish_shop).performClick();
		assertEquals("亲~宝贝好的话给个好评吧~", AppRun.toast());
		((TextView) evaluate.findViewById(R.id.et_message)).setText("包浆自然，很满意");
		evaluate.findViewById(R.id.tv_finish_shop).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return evaluate.isFinishing();
			}
		});
		assertEquals("评价成功", AppRun.toast());
		Map<String, Object> row = AppRun.server().store().first("evaluates", "ordersn", ordersn);
		assertEquals("5", row.get("level"));
		assertEquals("包浆自然，很满意", row.get("message"));
		// Storing the evaluation also moves the order to finish.
		assertEquals("finish", AppRun.server().store().get("orders", ordersn).get("state"));
	}

	// ---- job 76: read evaluations

	@Test
	public void buyerReadsHisEvaluationAndTheSellersEvaluationList() {
		Item item = sellerItem("13700000071", "竹雕笔筒");
		buyer("13700000072");
		String ordersn = order(item.gid);
		pay(ordersn);
		ship(item, ordersn);
		ok(api(auth(), "Buyer", "confirmOrder", "ordersn", ordersn));
		// An empty aids value sends the evaluation without pictures.
		ok(api(auth(), "Buyer", "evaluateOrder", "ordersn", ordersn, "level", "4", "message", "刀工细腻", "aids", ""));

		Activity detail = detail(ordersn);
		detail.findViewById(R.id.tv_finish_evaluate_check).performClick();
		final Activity check = AppRun.next(detail);
		assertTrue(check instanceof EvaluateCheckActivity);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(check, R.id.tv_evaluate).length() > 0;
			}
		});
		assertEquals("刀工细腻", text(check, R.id.tv_evaluate));
		assertEquals(4f, ((RatingBar) check.findViewById(R.id.ratingBar1)).getRating(), 0f);
		// The seller has not replied yet, so the reply block is gone.
		assertEquals(View.GONE, check.findViewById(R.id.ll_reply_visibility).getVisibility());

		// The list is opened directly with the seller's uid and the evaluation count that its
		// header shows.
		Intent intent = new Intent().putExtra("sellerUid", item.sellerUid)
				.putExtra("evaluateNum", "1");
		Activity evaluations = Robolectric.buildActivity(EvaluateListActivity.class, intent).setup().get();
		final ListView list = (ListView) evaluations.findViewById(R.id.lv_listview);
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() > 1;
			}
		});
		assertTrue(AppRun.texts(evaluations).contains("刀工细腻"));
		assertEquals("1人评价", text(evaluations, R.id.zm_tv_header));
	}

	// ---- job 77: my auctions

	@Test
	public void buyerSeesTheAuctionsHeBidOnAndThoseHeWatches() {
		Item bid = sellerAuction("13700000081", "清代铜炉");
		Item watched = sellerAuction("13700000083", "民国银元");
		buyer("13700000082");
		// One bid on the first auction and a follow of the second, so the bid tab and the watched
		// tab of the screen each list a different item.
		ok(api(auth(), "Auction", "addPrice", "gid", bid.gid, "message", "120"));
		ok(api(auth(), "Auction", "auctionFollow", "gid", watched.gid));

		final AuctionOfMineActivity mine = Robolectric.buildActivity(AuctionOfMineActivity.class).setup().get();
		View row = list(mine).getChildAt(0);
		assertEquals("清代铜炉", text(row, R.id.tv_auction_message1));
		assertEquals("\uffe5120.00", text(row, R.id.tv_auction_message3));
		ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) mine.findViewById(R.id.sliding_tabs)).getTabStrip();
		// The tab switch does not replace the list at once, so the wait calls list() again until
		// the first row is the watched item.
		tabs.getChildAt(1).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				View first = list(mine).getChildAt(0);
				return "民国银元".equals(text(first, R.id.tv_auction_message1));
			}
		});
		list(mine).getChildAt(0).findViewById(R.id.ll_auction_detail).performClick();
		Activity detail = AppRun.next(mine);
		assertTrue(detail instanceof AuctionGoodsDetailActivity);
		// The opened detail is matched by its gid extra against the watched auction.
		assertEquals(watched.gid, detail.getIntent().getStringExtra("gid"));
	}

	// ---- job 78: delivery addresses

	@Test
	public void buyerAddsTwoAddressesMakesTheSecondTheDefaultAndDeletesTheFirst() {
		// The user logs in only, without address(), so the address list starts empty.
		String uid = login("13700000091");
		Activity manager = Robolectric.buildActivity(ReceiveLocationManagerActivity.class,
				new Intent().putExtra("flag", "personInfo")).setup().get();
		final ListView list = (ListView) manager.findViewById(R.id.listview);

		// The first tap opens an edit screen that is saved with no fields; the save is refused and
		// that screen is left open while addAddress opens its own.
		manager.findViewById(R.id.tv_finish_shop).performClick();
		Activity empty = AppRun.next(manager);
		empty.findViewById(R.id.tv_finish_shop).performClick();
		assertEquals("请输入收货人姓名", AppRun.toast());
		assertFalse(empty.isFinishing());
		addAddress(manager, "张三", "13700000091", "上海市黄浦区南京东路1号");
		addAddress(manager, "张三", "13700000091", "杭州市西湖区北山街2号");
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				// Two saved addresses give three children, and after one address is deleted two
				// remain, so the list always holds one child besides the rows.
				return list.getChildCount() == 3;
			}
		});
		assertEquals("上海市黄浦区南京东路1号", text(list.getChildAt(0), R.id.tv_location));
		// The first address saved shows as the default; the second shows the button to make it the
		// default.
		assertEquals("默认地址", text(list.getChildAt(0), R.id.tv_isdefault));
		assertEquals("设为默认", text(list.getChildAt(1), R.id.tv_isdefault));

		// Making the second address the default moves it to the top, so row 0 is polled until it
		// shows that address.
		list.getChildAt(1).findViewById(R.id.ll_setdefalt).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "杭州市西湖区北山街2号".equals(text(list.getChildAt(0), R.id.tv_location));
			}
		});
		assertEquals("默认地址", text(list.getChildAt(0), R.id.tv_isdefault));
		assertEquals("设为默认", text(list.getChildAt(1), R.id.tv_isdefault));

		// After the swap, row 1 holds the first address added, and that is the one this deletes.
		list.getChildAt(1).findViewById(R.id.ll_delete).performClick();
		assertEquals("确认删除该地址吗？", dialogText());
		confirm();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getChildCount() == 2;
			}
		});
		assertEquals("删除成功", AppRun.toast());
		List<Map<String, Object>> addresses = AppRun.server().store().select("addresses", "uid", uid);
		assertEquals(1, addresses.size());
		assertEquals("杭州市西湖区北山街2号", addresses.get(0).get("detail"));
		// The one row left is the default, stored as isdefault "1".
		assertEquals("1", addresses.get(0).get("isdefault"));
	}

	/**
	 * Taps 添加 on the address list, fills in the new address and saves it; once saved, the list
	 * gets the edit screen's result.
	 */
	private static void addAddress(Activity manager, String name, String phone, String location) {
		// Each call opens a new edit screen from the list's add button, so any edit screen opened
		// before is left alone.
		manager.findViewById(R.id.tv_finish_shop).performClick();
		final Activity edit = AppRun.next(manager);
		((TextView) edit.findViewById(R.id.etc_name)).setText(name);
		((TextView) edit.findViewById(R.id.etc_phone)).setText(phone);
		((TextView) edit.findViewById(R.id.etc_location)).setText(location);
		edit.findViewById(R.id.tv_finish_shop).performClick();
		// Saving is asynchronous; the edit screen only finishes after the server answers, so the
		// helper waits for that before reading the toast.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return edit.isFinishing();
			}
		});
		assertEquals("保存成功", AppRun.toast());
		// Without this the list would not hear that an address was saved; result() passes the edit
		// screen's result code and data back.
		result(manager, edit);
	}

	// ---- job 79: new-user exclusive purchase

	@Test
	public void newUserOpensTheCampaignFromItsPopupSharesItsItemAndBuysIt() {
		Store store = AppRun.server().store();
		Item item = sellerItem("13700000101", "新人专享青瓷杯");
		// Campaign 1 is read as already present in the store, and its url and title feed the
		// actVip setting that the login answer carries.
		Map<String, Object> campaign = store.get("activities", "1");
		// the operator puts the item in the new-user campaign and shows the campaign
		store.table("actGoods").put(item.gid, Store.row("gid", item.gid, "gaid", "1"));
		store.settings.put("actVip", Store.row("gaid", "1", "url", campaign.get("url"), "iconBig", "", "iconSmall", "",
				"vipActShow", "1", "actType", "1", "title", campaign.get("title")));
		// The finally block removes actVip from the store's shared settings even when an assertion
		// fails, so later tests that log in do not see the popup.
		try {
			// the login answer names the campaign: the app shows its popup
			String uid = AppRun.login("13700000102", PASSWORD);
			// The popup is started from the application, not from an activity, so it is read from
			// the application's queue, which is then cleared so that later reads of it start
			// empty.
			Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(NewManOnlyImageActivity.class.getName(), shown.getComponent().getClassName());
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			// address() needs the auth that the login stored, so it must come after the login.
			address("13700000102");
			Activity popup = AppRun.start(shown);
			popup.findViewById(R.id.iv_picture).performClick();
			Activity browser = AppRun.next(popup);
			assertTrue(browser instanceof NewManOnlyBrowserActivity);
			assertEquals("新人专享", text(browser, R.id.zm_tv_header));
			WebView web = (WebView) browser.findViewById(R.id.liulanqi_webview);
			// tap() finds the link carrying the item's gid in the page the web view last loaded
			// and passes it to the web view's client.
			tap(web, link(web, "gid=" + item.gid));
			final Activity detail = AppRun.next(browser);
			assertTrue(detail instanceof NewManOnlySelfPlayDetailActivity);
			AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					return "新人专享青瓷杯".equals(text(detail, R.id.tv_message));
				}
			});
			assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_needshare).getVisibility());

			detail.findViewById(R.id.ll_share).performClick();
			// Sharing opens a popup window, and its friend entry is the share that the server then
			// records.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
					.findViewById(R.id.rl_friend).performClick();
			AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					// The server records the share as kind vip for this item, and the test waits
					// until that row exists.
					return AppRun.server().store().first("shares", "kind", "vip", "infoid", item.gid) != null;
				}
			});
			// back from WeChat: the detail loads again; shared, the item may be bought, so the hint goes
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(detail);
			InstrumentationRegistry.getInstrumentation().callActivityOnResume(detail);
			AppRun.until(new Callable<Boolean>() {
				public Boolean call() {
					return detail.findViewById(R.id.iv_needshare).getVisibility() == View.GONE;
				}
			});
			detail.findViewById(R.id.ll_buy_goods).performClick();
			Activity confirm = AppRun.next(detail);
			assertTrue(confirm instanceof OrderComfirmActivity);
			confirm.findViewById(R.id.tv_finish).performClick();
			assertTrue(AppRun.next(confirm) instanceof PayDetailActivity);
			// One order for this user and item shows that the buy reached the server before the
			// pay screen.
			assertEquals(1, store.select("orders", "uid", uid, "gid", item.gid).size());
		} finally {
			store.settings.remove("actVip");
		}
	}

	// ---- job 80: the campaign's gold-paid auction

	@Test
	public void buyerBidsInTheCampaignAuctionOnceHeHasTheGoldABidCosts() {
		Store store = AppRun.server().store();
		Item item = sellerAuction("13700000111", "元宝拍铜镜");
		// the operator puts the auction in the gold-paid campaign: 2 gold a bid
		store.table("actGoods").put(item.gid, Store.row("gid", item.gid, "gaid", "2", "stepGold", "2", "stepSeconds",
				"30", "starttime", "0"));
		String uid = buyer("13700000112");

		final Activity auction = Robolectric.buildActivity(NewManOnlyReduceAuctionDetailActivity.class,
				new Intent().putExtra("gid", item.gid)).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "元宝拍铜镜".equals(text(auction, R.id.tv_message));
			}
		});
		assertEquals("消耗2元宝", text(auction, R.id.tv_post_cost));
		assertEquals("¥100.00", text(auction, R.id.tv_now_price));
		// The bid button is enabled only after the page loads, so it is waited for rather than
		// clicked at once.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return auction.findViewById(R.id.ll_post).isEnabled();
			}
		});
		auction.findViewById(R.id.ll_post).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "元宝不足".equals(AppRun.toast());
			}
		});

		// Signing in gives the user gold; the bid costs 2 and 3 remain afterwards, so he held 5
		// after signing in.
		ok(api(auth(), "UCenter", "signIn"));
		auction.findViewById(R.id.ll_post).performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "1人出价".equals(text(auction, R.id.tv_post_num));
			}
		});
		assertEquals("出价成功", AppRun.toast());
		// The bid is stored at the current price 100.00 shown on the screen, not at that price
		// plus the seller's step.
		assertEquals("100.00", store.first("bids", "gid", item.gid, "uid", uid).get("price"));
		assertEquals(3, Store.num(store.user(uid), "gold"));
	}

	/** Job 80's countdown: before its start the campaign auction counts down to the start, and then says it starts. */
	@Test
	public void theCampaignAuctionCountsDownToItsStartAndThenSaysItStarts() {
		Store store = AppRun.server().store();
		Item item = sellerAuction("13700000113", "元宝拍玉佩");
		store.table("actGoods").put(item.gid, Store.row("gid", item.gid, "gaid", "2", "stepGold", "2", "stepSeconds",
				"30", "starttime", String.valueOf(System.currentTimeMillis() / 1000 + 60)));

		final Activity auction = Robolectric.buildActivity(NewManOnlyReduceAuctionDetailActivity.class,
				new Intent().putExtra("gid", item.gid)).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "距活动开始还剩".equals(text(auction, R.id.tv_jujieshu));
			}
		});
		// offline, the reload that the end of the countdown asks for leaves its text shown
		ConnectivityManager network = (ConnectivityManager) auction.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = network.getActiveNetworkInfo();
		shadowOf(network).setActiveNetworkInfo(null);
		// idleFor runs the main looper's timers across 61 seconds, one past the 60-second
		// countdown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertEquals("拍卖要开始啦", text(auction, R.id.tv_time));
		// Restores the network info that was active before it was taken away.
		shadowOf(network).setActiveNetworkInfo(online);
	}

	// ---- job 81: 0元购

	@Test
	public void buyerJoinsTheZeroYuanCampaignBySharingAndFindsItAmongHisJoins() {
		Store store = AppRun.server().store();
		Item item = sellerItem("13700000121", "零元购紫砂杯");
		// the operator puts the item in the 0元购 campaign
		store.table("actGoods").put(item.gid, Store.row("gid", item.gid, "gaid", "3"));
		login("13700000122");
		Map<String, Object> campaign = store.get("activities", "3");

		Activity zero = Robolectric.buildActivity(Act0YuanBuyActivity.class, new Intent()
				.putExtra("title", Store.str(campaign, "title")).putExtra("url", Store.str(campaign, "url"))).setup().get();
		assertEquals(View.VISIBLE, zero.findViewById(R.id.tv_finish_shop).getVisibility());
		WebView web = (WebView) zero.findViewById(R.id.liulanqi_webview);
		// The screen loads the campaign url with the buyer's auth appended, which is checked
		// against auth() as it stands now.
		assertEquals(Store.str(campaign, "url") + "&auth=" + auth(), shadowOf(web).getLastLoadedUrl());

		// The setAddress link is caught by the screen's web client and opens the edit screen
		// titled for a new address.
		tap(web, link(web, "act=setAddress"));
		Activity address = AppRun.next(zero);
		assertTrue(address instanceof ReceiveLocationEditActivity);
		assertEquals("添加新地址", text(address, R.id.zm_tv_header));

		tap(web, link(web, "act=zeroShare&gid=" + item.gid));
		// The share popup appears only after the link is handled, so the test waits until a popup
		// window exists before clicking its friend entry.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null;
			}
		});
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rl_friend)
				.performClick();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return "分享成功".equals(AppRun.toast());
			}
		});
		// Exactly one share of kind zero is stored for this item.
		assertEquals(1, store.select("shares", "kind", "zero", "infoid", item.gid).size());

		// The same button on this screen reloads the web view with the user's join list; that page
		// is fetched and checked for the item's name.
		zero.findViewById(R.id.tv_finish_shop).performClick();
		assertEquals(UserStatusManager.H5_URL + "&mod=Activity&act=zeroUserJoinList&auth=" + auth(),
				shadowOf(web).getLastLoadedUrl());
		assertTrue(get(shadowOf(web).getLastLoadedUrl()).contains("零元购紫砂杯"));
	}

	// ---- set-up through the server's API

	/** A seller's item on sale, and the seller's auth. */
	static final class Item {
		/**
		 * seller() fills sellerUid and sellerAuth, and sellerItem or sellerAuction then fills gid.
		 */
		String gid;
		String sellerAuth;
		String sellerUid;
	}

	/**
	 * A new seller of that mobile who opens a shop (shop phone verified by SMS, address, logo) and
	 * publishes a self-play item at 100.00 plus 10.00 postage.
	 */
	private static Item sellerItem(String mobile, String message) {
		Item item = seller(mobile);
		// The image is uploaded first, and the aid it returns ties it to the goods.
		String aid = upload(item.sellerAuth, "selfPlay", "upload", "filedata");
		// price 100 and pricecarriage 10 give the 110.00 sum that the order, pay, refund and
		// receipt checks expect.
		item.gid = ok(api(item.sellerAuth, "selfPlay", "addGoods", "aids", aid, "message", message, "catid", "12",
				"openPrice", "1", "price", "100", "pricecarriage", "10", "videoUrl", "")).optString("gid");
		return item;
	}

	/**
	 * A new seller of that mobile who opens a shop, verifies his real name and publishes an auction
	 * (start 100.00, step 10.00, no deposit) that ends at the last time offered.
	 */
	private static Item sellerAuction(String mobile, String message) {
		Item item = seller(mobile);
		// Each of the three image fields of the real-name request gets its own upload and aid.
		ok(api(item.sellerAuth, "Shop", "relNameAuth", "relName", "王掌柜", "idCard", "11010119800101001X", "bg1Aid",
				upload(item.sellerAuth, "Shop", "upload", "Filedata"), "bg2Aid",
				upload(item.sellerAuth, "Shop", "upload", "Filedata"), "photoAid",
				upload(item.sellerAuth, "Shop", "upload", "Filedata")));
		// The API answers with days, each holding its auction times; the last day and its last
		// time are the latest offered.
		org.json.JSONArray days = ok(api(item.sellerAuth, "Auction", "auctionTime")).optJSONArray("content");
		JSONObject day = days.optJSONObject(days.length() - 1);
		org.json.JSONArray times = day.optJSONArray("auctionTime");
		String aid = upload(item.sellerAuth, "selfPlay", "upload", "filedata");
		ok(api(item.sellerAuth, "Auction", "addAuction", "aids", aid, "message", message, "catid", "12", "price", "100",
				"stepprice", "10", "pricecarriage", "10", "timeid", day.optString("timeid"), "time",
				times.optString(times.length() - 1), "isBail", "0", "videoUrl", ""));
		// The gid is not taken from the addAuction answer but from the store, as this seller's
		// goods row of type 3.
		item.gid = Store.str(AppRun.server().store().first("goods", "uid", item.sellerUid, "type", "3"), "gid");
		return item;
	}

	/**
	 * A new seller of that mobile (1370000NNNN) who opens a shop: its phone (1370000, then NNNN +
	 * 5000) verified by SMS, its address and logo.
	 */
	private static Item seller(String mobile) {
		Store store = AppRun.server().store();
		Map<String, Object> seller = Account.create(store, mobile, PASSWORD, "");
		Item item = new Item();
		item.sellerUid = Store.str(seller, "uid");
		item.sellerAuth = store.login(item.sellerUid);
		// The shop phone is 1370000 followed by the mobile's digits after the seventh plus 5000:
		// 13700000031 ends in 0031, and 31 + 5000 = 5031 gives 13700005031.
		String shopPhone = "1370000" + (5000 + Integer.parseInt(mobile.substring(7)));
		ok(api(item.sellerAuth, "Passport", "send_sms", "mobile", shopPhone));
		// The code is taken from the server's record of the send_sms just made, so verifyShop gets
		// the code it expects.
		ok(api(item.sellerAuth, "Shop", "verifyShop", "mobile", shopPhone, "code", StandInServer.smsCode(shopPhone)));
		ok(api(item.sellerAuth, "Shop", "doSellerAddress", "address", "浙江省,杭州市,西湖区", "addressDetail", "龙井路一号院"));
		String logo = upload(item.sellerAuth, "Shop", "upload", "Filedata");
		// The shop title is 店 plus the mobile, which the detail's call dialog shows.
		ok(api(item.sellerAuth, "Shop", "shopCreate", "title", "店" + mobile, "relName", "王掌柜", "mobile", shopPhone,
				"aid", logo));
		return item;
	}

	/** Logs the buyer in through the app's login screen; he has a delivery address. */
	private static String buyer(String mobile) {
		// The login must come first, since address() sends the auth that the login stores.
		String uid = login(mobile);
		address(mobile);
		return uid;
	}

	/** The logged-in user adds his delivery address. */
	private static void address(String mobile) {
		ok(api(auth(), "UCenter", "addAddress", "username", "李买家", "mobile", mobile, "address", "北京市东城区景山前街4号",
				"isdefault", "1"));
	}

	/**
	 * Logs a new user in through the app's login screen. The screen a first login opens (the
	 * interests, job 5) is left aside: the app's started screens are one queue, newest first.
	 */
	private static String login(String mobile) {
		String uid = AppRun.login(mobile, PASSWORD);
		// Clearing the queue also drops any other screen started so far, so tests read the queue
		// only after this.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return uid;
	}

	/** The logged-in buyer's auth. */
	private static String auth() {
		// Returns an empty string when nobody is logged in, and the API is then called with an
		// empty auth.
		return World.sharedPreferences.getString("auth", "");
	}

	/** The logged-in buyer orders one of the goods (unpaid); returns the order number. */
	private static String order(String gid) {
		// The buyer's first stored address supplies osaid, so buyer() must have added one before
		// an order is placed.
		String osaid = Store.str(AppRun.server().store().first("addresses", "uid",
				World.sharedPreferences.getString("uid", "")), "osaid");
		// The order number is read from content.orderInfo.ordersn of the answer.
		return ok(api(auth(), "Buyer", "doSubmitOrder", "gid", gid, "num", "1", "osaid", osaid, "message", ""))
				.optJSONObject("content").optJSONObject("orderInfo").optString("ordersn");
	}

	/** The logged-in buyer pays the order with WeChat (prepay, then the confirmation after paying). */
	private static void pay(String ordersn) {
		// Both steps run in this order: startPay first, then confirmPay for the same order.
		ok(api(auth(), "Pay", "startPay", "ordersn", ordersn));
		ok(api(auth(), "Pay", "confirmPay", "ordersn", ordersn));
	}

	/** The seller ships the order by courier. */
	private static void ship(Item item, String ordersn) {
		ok(api(item.sellerAuth, "Seller", "deliverGoods", "ordersn", ordersn, "deliverytype", "1", "deliverytitle",
				"顺丰速运", "deliverysn", "SF1001"));
	}

	private static JSONObject ok(JSONObject reply) {
		// The full reply is the failure message, so a refused call shows the server's answer;
		// status 1 is success.
		assertEquals(reply.toString(), 1, reply.optInt("status"));
		return reply;
	}

	/** A GET to the API with the fields in the query, as the app's SimpleTask sends them. */
	private static JSONObject api(String auth, String mod, String act, String... fields) {
		try {
			StringBuilder url = new StringBuilder(UserStatusManager.apiUrl).append("&mod=").append(mod).append("&act=")
					.append(act).append("&auth=").append(auth);
			// Fields come in name/value pairs; i + 1 < length skips a trailing name that has no
			// value. Values are URL-encoded as UTF-8, names are not.
			for (int i = 0; i + 1 < fields.length; i += 2) {
				url.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL(url.toString()).openConnection();
			// getInputStream throws for an HTTP error status, and that and any JSON failure are
			// rethrown unchecked so tests need not declare them.
			return new JSONObject(read(http.getInputStream()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A multipart POST of one small image under the part name, as the app's uploads send it; the aid. */
	private static String upload(String auth, String mod, String act, String part) {
		try {
			// A boundary built from nanoTime differs between calls and separates the single part
			// of the body.
			String boundary = "----standin" + System.nanoTime();
			HttpURLConnection http = (HttpURLConnection) new URL(UserStatusManager.apiUrl + "&mod=" + mod + "&act=" + act
					+ "&auth=" + auth).openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = http.getOutputStream();
			// The part header names the field with the given part name, since callers use both
			// filedata and Filedata.
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part
					+ "\"; filename=\"goods.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(png());
			// The closing boundary ends with two dashes, which marks the end of the multipart
			// body.
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			// The upload's aid is taken from the top level of the answer, unlike the nested fields
			// that order() reads.
			return ok(new JSONObject(read(http.getInputStream()))).getString("aid");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] png() throws java.io.IOException {
		// A new 4 by 4 RGB image has all pixels zero, so this writes a small black PNG through
		// ImageIO.
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read returns -1 at the end of the stream; the loop also stops on 0, which read returns
		// only for an empty buffer.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		// The bytes are decoded as UTF-8 only after the whole body is read, so a multi-byte
		// character is never split across buffers.
		return out.toString("UTF-8");
	}

	// ---- screens

	/** The list of the shown order tab, once it has rows. */
	private static ListView list(final FragmentActivity activity) {
		// A one-element array lets the anonymous Callable keep the list it finds for the return
		// below.
		final ListView[] list = new ListView[1];
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
					// A pager can keep several fragments visible, and getUserVisibleHint picks the
					// tab on screen; with no break, the last match wins.
					if (fragment.isVisible() && fragment.getUserVisibleHint() && fragment.getView() != null) {
						list[0] = (ListView) fragment.getView().findViewById(R.id.lv_goods_manager);
					}
				}
				// The list is returned only once it has more than one child, so callers may read
				// its first row at once.
				return list[0] != null && list[0].getChildCount() > 1;
			}
		});
		return list[0];
	}

	/** The page the web view shows now, fetched as the web view does. */
	private static String get(String url) {
		try {
			// The shadow web view keeps only the last URL it loaded, so the page is fetched here
			// by a GET.
			return read(((HttpURLConnection) new URL(url).openConnection()).getInputStream());
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The link of the page the web view shows that contains the text. */
	private static String link(WebView web, String part) {
		// Every href in the fetched page is scanned in order, and the first one containing the
		// text is returned.
		java.util.regex.Matcher href = java.util.regex.Pattern.compile("href=\"([^\"]*)\"").matcher(
				get(shadowOf(web).getLastLoadedUrl()));
		while (href.find()) {
			// HTML writes & as &amp; inside attributes, so that is undone before matching and
			// before the URL is handed on.
			String url = href.group(1).replace("&amp;", "&");
			if (url.contains(part)) {
				return url;
			}
		}
		// No matching link fails the test here, rather than tapping an empty URL.
		throw new AssertionError("no link with " + part);
	}

	/** A tap on a link of the page: the web view hands it to its client. */
	private static void tap(WebView web, String url) {
		// The screen's own web client runs its URL handling directly, and the boolean it returns
		// is ignored.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
		// A condition that is true at once, so the wait only lets AppRun.until run the work the
		// click queued.
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return true;
			}
		});
	}

	/** The buyer's order detail screen, as the order list opens it, once loaded. */
	private static Activity detail(String ordersn) {
		// Opened with only the ordersn extra, as the order list passes it, and returned once its
		// status text is filled.
		final Activity detail = Robolectric.buildActivity(BuyerOrderDetailActivity.class,
				new Intent().putExtra("ordersn", ordersn)).setup().get();
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				return text(detail, R.id.tv_stat_tip).length() > 0;
			}
		});
		return detail;
	}

	/** Gives the result a finished screen set back to the screen that started it, as the system would. */
	private static void result(Activity to, Activity finished) {
		// The finished screen must already have called finish(), so its result code and data are
		// final.
		assertTrue(finished.isFinishing());
		// receiveResult finds the request code by the intent that the finished screen was started
		// with, then calls the starting screen's onActivityResult.
		shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The message of the dialog on screen. */
	private static String dialogText() {
		// The app's confirm dialogs hold their message in newtype_name, and only the latest dialog
		// shown is read.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.newtype_name)).getText().toString();
	}

	/** Taps the confirm button of the dialog on screen. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// newtype_ok is the confirm button of the same dialog layout; tapping it runs the action
		// the dialog guards.
		dialog.findViewById(R.id.newtype_ok).performClick();
	}

	/**
	 * The cast throws if the id is not a TextView, and the text is returned as a String for equals
	 * checks.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Same as above but searched inside a view, such as one list row, so ids repeated across rows
	 * resolve to that row.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
