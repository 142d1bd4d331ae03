package com.garviria.activity.market;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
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
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.Account;
import server.StandInServer;
import server.Store;

/**
 * Jobs 70-81: the buyer's orders, refunds, evaluations, auctions, addresses and the campaigns.
 * Each test sets up a seller's item and the buyer's purchase through the server's API, as the
 * app sends it, then runs the job from the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyerOrderJobsTest {

	private static final String PASSWORD = "pw137000";

	@Before
	public void setUp() {
		AppRun.server();
	}

	// ---- job 70: see my orders

	@Test
	public void buyerSeesHisOrderInTheListWithItsBadgeAndOpensItsDetail() {
		Item item = sellerItem("13700000001", "青花缠枝莲纹盘");
		buyer("13700000002");
		String ordersn = order(item.gid);

		BuyerOrderManagerActivity orders = Robolectric.buildActivity(BuyerOrderManagerActivity.class).setup().get();
		final ListView list = list(orders);
		View row = list.getChildAt(0);
		assertEquals("青花缠枝莲纹盘", text(row, R.id.tv_goods_message));
		assertEquals("等待买家付款", text(row, R.id.tv_trade_state));
		assertEquals(" ¥110.00", text(row, R.id.tv_value_describe_price));
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_need_pay).getVisibility());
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
	}

	// ---- set-up through the server's API

	/** A seller's item on sale, and the seller's auth. */
	static final class Item {
		String gid;
		String sellerAuth;
		String sellerUid;
	}

	/**
	 * A new seller of that mobile who opens a shop (shop phone verified by SMS, address, logo) and
	 * publishes a self-play item at 100.00 plus 10.00 postage.
	 */
	private static Item sellerItem(String mobile, String message) {
		Store store = AppRun.server().store();
		Map<String, Object> seller = Account.create(store, mobile, PASSWORD, "");
		Item item = new Item();
		item.sellerUid = Store.str(seller, "uid");
		item.sellerAuth = store.login(item.sellerUid);
		String shopPhone = "1370000" + mobile.substring(7, 10) + "9";
		ok(api(item.sellerAuth, "Passport", "send_sms", "mobile", shopPhone));
		ok(api(item.sellerAuth, "Shop", "verifyShop", "mobile", shopPhone, "code", StandInServer.smsCode(shopPhone)));
		ok(api(item.sellerAuth, "Shop", "doSellerAddress", "address", "浙江省,杭州市,西湖区", "addressDetail", "龙井路一号院"));
		String logo = upload(item.sellerAuth, "Shop", "upload", "Filedata");
		ok(api(item.sellerAuth, "Shop", "shopCreate", "title", "店" + mobile, "relName", "王掌柜", "mobile", shopPhone,
				"aid", logo));
		String aid = upload(item.sellerAuth, "selfPlay", "upload", "filedata");
		item.gid = ok(api(item.sellerAuth, "selfPlay", "addGoods", "aids", aid, "message", message, "catid", "12",
				"openPrice", "1", "price", "100", "pricecarriage", "10", "videoUrl", "")).optString("gid");
		return item;
	}

	/** Logs the buyer in through the app's login screen; he has a delivery address. */
	private static String buyer(String mobile) {
		String uid = AppRun.login(mobile, PASSWORD);
		ok(api(auth(), "UCenter", "addAddress", "username", "李买家", "mobile", mobile, "address", "北京市东城区景山前街4号",
				"isdefault", "1"));
		return uid;
	}

	/** The logged-in buyer's auth. */
	private static String auth() {
		return World.sharedPreferences.getString("auth", "");
	}

	/** The logged-in buyer orders one of the goods (unpaid); returns the order number. */
	private static String order(String gid) {
		String osaid = Store.str(AppRun.server().store().first("addresses", "uid",
				World.sharedPreferences.getString("uid", "")), "osaid");
		return ok(api(auth(), "Buyer", "doSubmitOrder", "gid", gid, "num", "1", "osaid", osaid, "message", ""))
				.optJSONObject("content").optJSONObject("orderInfo").optString("ordersn");
	}

	/** The logged-in buyer pays the order with WeChat (prepay, then the confirmation after paying). */
	private static void pay(String ordersn) {
		ok(api(auth(), "Pay", "startPay", "ordersn", ordersn));
		ok(api(auth(), "Pay", "confirmPay", "ordersn", ordersn));
	}

	/** The seller ships the order by courier. */
	private static void ship(Item item, String ordersn) {
		ok(api(item.sellerAuth, "Seller", "deliverGoods", "ordersn", ordersn, "deliverytype", "1", "deliverytitle",
				"顺丰速运", "deliverysn", "SF1001"));
	}

	private static JSONObject ok(JSONObject reply) {
		assertEquals(reply.toString(), 1, reply.optInt("status"));
		return reply;
	}

	/** A GET to the API with the fields in the query, as the app's SimpleTask sends them. */
	private static JSONObject api(String auth, String mod, String act, String... fields) {
		try {
			StringBuilder url = new StringBuilder(UserStatusManager.apiUrl).append("&mod=").append(mod).append("&act=")
					.append(act).append("&auth=").append(auth);
			for (int i = 0; i + 1 < fields.length; i += 2) {
				url.append('&').append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
			}
			HttpURLConnection http = (HttpURLConnection) new URL(url.toString()).openConnection();
			return new JSONObject(read(http.getInputStream()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A multipart POST of one small image under the part name, as the app's uploads send it; the aid. */
	private static String upload(String auth, String mod, String act, String part) {
		try {
			String boundary = "----standin" + System.nanoTime();
			HttpURLConnection http = (HttpURLConnection) new URL(UserStatusManager.apiUrl + "&mod=" + mod + "&act=" + act
					+ "&auth=" + auth).openConnection();
			http.setDoOutput(true);
			http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = http.getOutputStream();
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + part
					+ "\"; filename=\"goods.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(png());
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
			out.close();
			return ok(new JSONObject(read(http.getInputStream()))).getString("aid");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static byte[] png() throws java.io.IOException {
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(4, 4, java.awt.image.BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	// ---- screens

	/** The list of the shown order tab, once it has rows. */
	private static ListView list(final FragmentActivity activity) {
		final ListView[] list = new ListView[1];
		AppRun.until(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
					if (fragment.isVisible() && fragment.getUserVisibleHint() && fragment.getView() != null) {
						list[0] = (ListView) fragment.getView().findViewById(R.id.lv_goods_manager);
					}
				}
				return list[0] != null && list[0].getChildCount() > 1;
			}
		});
		return list[0];
	}

	/** Taps the confirm button of the dialog on screen. */
	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.newtype_ok).performClick();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
