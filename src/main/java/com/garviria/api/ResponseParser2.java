/*
 * Turns JSON responses that are already parsed into maps, lists and model objects for the app's
 * screens. Most methods check that the envelope's "status" is 1, then walk "content" and copy each
 * needed field as a trimmed string into a fresh HashMap, GoodsListModle or ShopInfoModle. Any
 * exception, such as a missing key or a value of the wrong type, is caught and turned into null.
 * Callers must therefore read null as failure and an empty list as success with no items.
 * parseShopDetail reads its optional parts through ResponseParser.extractValue. No state is shared
 * between calls apart from the singleton instance.
 */
package com.garviria.api;

import com.garviria.modle.GoodsListModle;
import com.garviria.modle.ShopInfoModle;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps no per-call state: each parse method builds new collections from its argument only, so one
 * instance can serve every caller.
 */
public class ResponseParser2 {
	/**
	 * Shared instance, created on the first getInstance call; being public and static, it can also
	 * be assigned directly from outside.
	 */
	public static ResponseParser2 instance;
	public static ResponseParser2 getInstance() {
		// Creates the instance lazily on first use; later calls return the same object unless
		// something resets the field to null.
		if(instance == null)
			instance = new ResponseParser2();
		return instance;
	}
	//首页接口
	public Map<String,Object> parseHomeContent(JSONObject jsobj) {
		// Reads content.adInfo and content.goodsList into lists under the keys "adInfo" and
		// "goodsList". No status check is made here, so a response is parsed whenever both arrays
		// and all listed fields exist. If any key is missing, the catch returns null instead of a
		// partial map.
		Map<String,Object> hm = null;
		try {
			hm = new HashMap<String, Object>();
			
			JSONObject contentJsobj = jsobj.getJSONObject("content");
			JSONArray adArr = contentJsobj.getJSONArray("adInfo");
			List<HashMap<String, Object>> adList = new ArrayList<HashMap<String, Object>>();
			// The length guard only skips the loop; an empty list is still stored, so callers get
			// an empty list rather than a missing key.
			if (adArr.length() > 0) {
				for (int i = 0; i < adArr.length(); i++) {
					JSONObject act = adArr.getJSONObject(i);
					HashMap<String, Object> h2 = new HashMap<String, Object>();
					// Ad values are trimmed, but the goods values below are copied untrimmed, so
					// any surrounding whitespace in them reaches the caller.
					h2.put("image", act.getString("image").trim());
					h2.put("infotype", act.getString("infotype").trim());
					h2.put("infoid", act.getString("infoid").trim());
					h2.put("type", act.getString("type").trim());
					h2.put("url", act.getString("url").trim());
					h2.put("title", act.getString("title").trim());
					
					adList.add(h2);
				}
			}
			hm.put("adInfo", adList);
			
			JSONArray goodsListJsobjArr = contentJsobj.getJSONArray("goodsList");
			List<Map<String, Object>> goodsList = new ArrayList<Map<String,Object>>();
			if(goodsListJsobjArr.length() > 0) {
				for(int i=0;i<goodsListJsobjArr.length();i++) {
					JSONObject goodsListJsobj = goodsListJsobjArr.getJSONObject(i);
					Map<String, Object> map = new HashMap<String, Object>();
					// Each goods entry must carry all fifteen keys; one missing key in any entry
					// aborts the whole parse and the method returns null.
					map.put("gid", goodsListJsobj.getString("gid"));
					map.put("uid", goodsListJsobj.getString("uid"));
					map.put("shopid", goodsListJsobj.getString("shopid"));
					map.put("type", goodsListJsobj.getString("type"));
					map.put("message", goodsListJsobj.getString("message"));
					map.put("price", goodsListJsobj.getString("price"));
					map.put("favourite_num", goodsListJsobj.getString("favourite_num"));
					map.put("attachment_ids", goodsListJsobj.getString("attachment_ids"));
					map.put("attachs", goodsListJsobj.getString("attachs"));
					map.put("uname", goodsListJsobj.getString("uname"));
					map.put("avatar", goodsListJsobj.getString("avatar"));
					map.put("isFavourite", goodsListJsobj.getString("isFavourite"));
					map.put("shopName", goodsListJsobj.getString("shopName"));
					map.put("shopLogo", goodsListJsobj.getString("shopLogo"));
					map.put("tip", goodsListJsobj.getString("tip"));
					goodsList.add(map);
				}
			}
			hm.put("goodsList", goodsList);
			
		} catch(Exception e) {
			// Failure discards whatever was already built, so null is the single failure signal
			// and callers never see half-filled results.
			LogUtils.log("e", e.toString());
			e.getStackTrace();
			hm = null;
		}
		
		return hm;
	}
	//分类接口
	public List<GoodsListModle> parseCategories(JSONObject jsobj) {
		List<GoodsListModle> category = null;
		try {
			// Status must be exactly 1. For example, {"status":1,"content":[]} gives an empty
			// list, while {"status":0,...} gives null.
			int status = jsobj.getInt("status");
			// The "msg" value is read and dropped, but the read still requires the key; a response
			// without "msg" ends in the catch and returns null.
			jsobj.getString("msg").toString().trim();
			if(status == 1){
				JSONArray jsArry = jsobj.getJSONArray("content");
				category = new ArrayList<GoodsListModle>();
				if (jsArry.length() > 0) {
					for (int i = 0; i < jsArry.length(); i++) {
						GoodsListModle category_item = new GoodsListModle();
						JSONObject act = jsArry.getJSONObject(i);
						// Each category becomes a GoodsListModle with only the five category
						// setters filled; "children" is kept as text and not parsed into
						// sub-items.
						String catid = act.getString("catid").toString().trim();
						String catname = act.getString("catname").toString().trim();
						String thumb = act.getString("thumb").toString().trim();
						String isskip = act.getString("isskip").toString().trim();
						String children = act.getString("children").toString().trim();
						category_item.setCatid(catid);
						category_item.setCatname(catname);
						category_item.setThumb(thumb);
						category_item.setIsskip(isskip);
						category_item.setChildren(children);
						category.add(category_item);
					}
				}
			}else{
				category = null;
			}
		} catch (Exception e) {
			e.getStackTrace();
			// Logs the exception text before the null return, so a failed category parse can be
			// traced in LogUtils output.
			LogUtils.log("/////////////",e.toString());
			category = null;
		}
		return category;
	}
	//店铺信息
	public ShopInfoModle parseShopInfo(JSONObject pjsobj) {
		ShopInfoModle sim = null;
		try {
			// Status, "msg" and "content" are all read before the status test, so a response
			// lacking any of them returns null just as a non-1 status does.
			int status = pjsobj.getInt("status");
			pjsobj.getString("msg").toString().trim();
			String jsonStr = pjsobj.getString("content").toString().trim();
			if (status == 1) {
				// The content text is parsed a second time into an object; text that is not a
				// valid JSON object makes the constructor throw, and the method returns null.
				JSONObject jsobj = new JSONObject(jsonStr);
				sim = new ShopInfoModle();
				// Only logo, title and cover are set on the model; each is required and trimmed.
				sim.setLogo(jsobj.getString("logo").toString().trim());
				sim.setTitle(jsobj.getString("title").toString().trim());
				sim.setCover(jsobj.getString("cover").toString().trim());
			} else {
				sim = null;
			}
		} catch (Exception e) {
			e.getStackTrace();
			// This catch makes no log call, so a failed parse here shows up only as the null
			// return.
			sim = null;
		}
		return sim;
	}
	//商品详情
	public Map<String,Object> parseGoodsDetail(JSONObject pjsobj) {
		// The map is created before the try; on status 1 it always receives the goodsInfo,
		// favouriteInfo and shopinfo keys, and the else branch and the catch replace it with null.
		Map<String,Object> map = new HashMap<String, Object>();
		try {
			int status = pjsobj.getInt("status");
			pjsobj.getString("msg").toString().trim();
			// Content must be a JSON object even when status is not 1, because it is fetched
			// before the status test.
			JSONObject contentJson = pjsobj.getJSONObject("content");
			if(status == 1){
				//商品信息
				JSONObject goodsInfoJson = contentJson.getJSONObject("goodsInfo");
				Map<String,Object> goodsInfoMap = new HashMap<String, Object>();
				// An empty goodsInfo object skips every field read and yields an empty map; a
				// non-empty one must carry every listed key.
				if(goodsInfoJson.length() > 0){
					goodsInfoMap.put("uid", goodsInfoJson.getString("uid").toString().trim());
					goodsInfoMap.put("uname", goodsInfoJson.getString("uname").toString().trim());
					goodsInfoMap.put("avatar", goodsInfoJson.getString("avatar").toString().trim());
					goodsInfoMap.put("shopid", goodsInfoJson.getString("shopid").toString().trim());
					// Here "attachs" is a real array of {aid, attachment} objects, turned into a
					// list of maps, unlike the list parsers where "attachs" stays one string.
					JSONArray attachsArr = goodsInfoJson.getJSONArray("attachs");
					List<HashMap<String, Object>> attachsList = new ArrayList<HashMap<String, Object>>();
					if(attachsArr.length() > 0) {
						for(int i=0; i<attachsArr.length(); i++) {
							JSONObject xjsobj = attachsArr.getJSONObject(i);
							HashMap<String, Object> hm = new HashMap<String, Object>();
							hm.put("aid", xjsobj.getString("aid").trim());
							hm.put("attachment", xjsobj.getString("attachment").trim());
							attachsList.add(hm);
						}
					}
					// Attachment list is stored before the price and the other scalars; order has
					// no effect on the map, only on which missing key throws first.
					goodsInfoMap.put("attachs", attachsList);
					goodsInfoMap.put("price", goodsInfoJson.getString("price").toString().trim());
					goodsInfoMap.put("storage", goodsInfoJson.getString("storage").toString().trim());
					goodsInfoMap.put("isPost", goodsInfoJson.getString("isPost").toString().trim());
					goodsInfoMap.put("pricecarriage", goodsInfoJson.getString("pricecarriage").toString().trim());
					goodsInfoMap.put("type", goodsInfoJson.getString("type").toString().trim());
					goodsInfoMap.put("message", goodsInfoJson.getString("message").toString().trim());
					goodsInfoMap.put("favourite_num", goodsInfoJson.getString("favourite_num").toString().trim());
					goodsInfoMap.put("isFavourite", goodsInfoJson.getString("isFavourite").toString().trim());
					goodsInfoMap.put("isCollect", goodsInfoJson.getString("isCollect").toString().trim());
					goodsInfoMap.put("shareUrl", goodsInfoJson.getString("shareUrl").toString().trim());
					goodsInfoMap.put("shareTitle", goodsInfoJson.getString("shareTitle").toString().trim());
					goodsInfoMap.put("shareMessage", goodsInfoJson.getString("shareMessage").toString().trim());
					goodsInfoMap.put("shareImage", goodsInfoJson.getString("shareImage").toString().trim());
				}
				map.put("goodsInfo", goodsInfoMap);
				//收藏列表
				JSONArray favouriteInfoArr = contentJson.getJSONArray("favouriteInfo");
				// Favourite entries keep only uid, gid and avatar; an empty array gives an empty
				// list under "favouriteInfo".
				List<Map<String,Object>> list_fav = new ArrayList<Map<String,Object>>();
				if(favouriteInfoArr.length() > 0) {
					for(int i=0; i<favouriteInfoArr.length(); i++) {
						Map<String,Object> hm = new HashMap<String, Object>();
						JSONObject fav_item_json = favouriteInfoArr.getJSONObject(i);
						hm.put("uid", fav_item_json.getString("uid").trim());
						hm.put("gid", fav_item_json.getString("gid").trim());
						hm.put("avatar", fav_item_json.getString("avatar").trim());
						list_fav.add(hm);
					}
				}
				map.put("favouriteInfo", list_fav);
				//商铺信息
				JSONObject shopInfoJson = contentJson.getJSONObject("shopinfo");
				Map<String,Object> shopinfo = new HashMap<String, Object>();
				// An empty shop object gives an empty map with no "otherGoods" key, so callers
				// must handle that key being absent.
				if(shopInfoJson.length() > 0) {
					shopinfo.put("shopid", shopInfoJson.getString("shopid").trim());
					shopinfo.put("title", shopInfoJson.getString("title").trim());
					shopinfo.put("uid", shopInfoJson.getString("uid").trim());
					shopinfo.put("logo", shopInfoJson.getString("logo").trim());
					shopinfo.put("favourites", shopInfoJson.getString("favourites").trim());
					shopinfo.put("collects", shopInfoJson.getString("collects").trim());
					shopinfo.put("isCollects", shopInfoJson.getString("isCollects").trim());
					
					// Other goods of the same shop are read only when the shop object has fields;
					// each keeps gid, price and attachs as strings.
					JSONArray otherGoodsArr = shopInfoJson.getJSONArray("otherGoods");
					List<Map<String,Object>> list_intro = new ArrayList<Map<String,Object>>();
					if(otherGoodsArr.length() > 0) {
						for(int i=0; i<otherGoodsArr.length(); i++) {
							JSONObject fav_item_json = otherGoodsArr.getJSONObject(i);
							Map<String,Object> hm = new HashMap<String, Object>();
							hm.put("gid", fav_item_json.getString("gid").trim());
							hm.put("price", fav_item_json.getString("price").trim());
							hm.put("attachs", fav_item_json.getString("attachs").trim());
							list_intro.add(hm);
						}
					}
					shopinfo.put("otherGoods", list_intro);
				}
				// shopinfo is stored even when empty, so the result always has this key on the
				// success path.
				map.put("shopinfo", shopinfo);
			}else{
				map = null;
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
			// Any failure in the three sections drops the whole result; goods data is not returned
			// without shop data.
			map = null;
		}
		return map;
	}
	//店铺详情
	public Map<String,Object> parseShopDetail(JSONObject pjsobj) {
		Map<String,Object> shopinfo = null;
		try {
			// Status 1 is required; content is fetched first and must be an object whatever the
			// status value is.
			int status = pjsobj.getInt("status");
			JSONObject contentJson = pjsobj.getJSONObject("content");
			if(status == 1){
				shopinfo = new HashMap<String, Object>();
				// shareInfo is read with getJSONObject, so the key is required; its four fields go
				// through ResponseParser.extractValue and are cast to String before being stored.
				JSONObject shareInfoJson = contentJson.getJSONObject("shareInfo");
				if(shareInfoJson!= null){					
					shopinfo.put("shareUrl", (String) ResponseParser.getInstance().extractValue(shareInfoJson, "String", "shareUrl"));
					shopinfo.put("shareTitle", (String) ResponseParser.getInstance().extractValue(shareInfoJson, "String", "shareTitle"));
					shopinfo.put("shareMessage", (String) ResponseParser.getInstance().extractValue(shareInfoJson, "String", "shareMessage"));
					shopinfo.put("shareImage", (String) ResponseParser.getInstance().extractValue(shareInfoJson, "String", "shareImage"));
				}
				//店铺信息
				JSONObject shopInfoJson = contentJson.getJSONObject("shopInfo");
				// An empty shopInfo leaves the map with the share fields only, and no sellerIcon
				// or couponList keys.
				if(shopInfoJson.length() > 0) {
					// These fourteen fields use getString and are required; sellerIcon and
					// couponList below go through extractValue and are null-checked instead.
					shopinfo.put("shopid", shopInfoJson.getString("shopid").trim());
					shopinfo.put("uid", shopInfoJson.getString("uid").trim());
					shopinfo.put("title", shopInfoJson.getString("title").trim());
					shopinfo.put("logo", shopInfoJson.getString("logo").trim());
					shopinfo.put("cover", shopInfoJson.getString("cover").trim());
					shopinfo.put("dateline", shopInfoJson.getString("dateline").trim());
					shopinfo.put("collects", shopInfoJson.getString("collects").trim());
					shopinfo.put("favourites", shopInfoJson.getString("favourites").trim());
					shopinfo.put("avatar", shopInfoJson.getString("avatar").trim());
					shopinfo.put("uname", shopInfoJson.getString("uname").trim());
					shopinfo.put("isRealName", shopInfoJson.getString("isRealName").trim());
					shopinfo.put("isCollects", shopInfoJson.getString("isCollects").trim());
					shopinfo.put("isShoper", shopInfoJson.getString("isShoper").trim());
					shopinfo.put("isSellerBail", shopInfoJson.getString("isSellerBail").trim());
					
					// A null result from extractValue or an empty array gives an empty
					// "sellerIcon" list rather than an exception.
					JSONArray sellerIconArr =  (JSONArray)ResponseParser.getInstance().extractValue(shopInfoJson, "JSONArray", "sellerIcon");
					List<HashMap<String, Object>> list_icon = new ArrayList<HashMap<String,Object>>();					
					if(sellerIconArr != null && sellerIconArr.length() > 0){
						for(int i=0;i<sellerIconArr.length();i++){
							HashMap<String,Object> seller_item = new HashMap<String, Object>();
							JSONObject sellerIconJson = sellerIconArr.getJSONObject(i);
							// Icon values are stored as extractValue returns them, with no String
							// cast, so their runtime type depends on that helper.
							seller_item.put("title", ResponseParser.getInstance().extractValue(sellerIconJson, "String", "title"));
							seller_item.put("type", ResponseParser.getInstance().extractValue(sellerIconJson, "String", "type"));
							seller_item.put("logo", ResponseParser.getInstance().extractValue(sellerIconJson, "String", "logo"));
							seller_item.put("url", ResponseParser.getInstance().extractValue(sellerIconJson, "String", "url"));							
							list_icon.add(seller_item);
						}
					}
					shopinfo.put("sellerIcon", list_icon);
					
					List<HashMap<String, Object>> list_coupon = new ArrayList<HashMap<String,Object>>();
					// Coupons follow the same rule as seller icons: null or empty gives an empty
					// "couponList" list.
					JSONArray couponListArr =  (JSONArray)ResponseParser.getInstance().extractValue(shopInfoJson, "JSONArray", "couponList");
					if(couponListArr != null && couponListArr.length() > 0) {
						for(int i=0; i<couponListArr.length(); i++) {
							HashMap<String,Object> coupon_item = new HashMap<String, Object>();
							JSONObject couponListObj = couponListArr.getJSONObject(i);
							// Ten coupon fields are copied through extractValue without a cast, in
							// the same way as the icon values.
							coupon_item.put("couponid", ResponseParser.getInstance().extractValue(couponListObj, "String", "couponid"));
							coupon_item.put("shopid", ResponseParser.getInstance().extractValue(couponListObj, "String", "shopid"));
							coupon_item.put("uid", ResponseParser.getInstance().extractValue(couponListObj, "String", "uid"));
							coupon_item.put("couponAmount", ResponseParser.getInstance().extractValue(couponListObj, "String", "couponAmount"));
							coupon_item.put("limitAmount", ResponseParser.getInstance().extractValue(couponListObj, "String", "limitAmount"));
							coupon_item.put("startTime", ResponseParser.getInstance().extractValue(couponListObj, "String", "startTime"));
							coupon_item.put("endTime", ResponseParser.getInstance().extractValue(couponListObj, "String", "endTime"));
							coupon_item.put("leaveNum", ResponseParser.getInstance().extractValue(couponListObj, "String", "leaveNum"));
							coupon_item.put("title", ResponseParser.getInstance().extractValue(couponListObj, "String", "title"));
							coupon_item.put("isget", ResponseParser.getInstance().extractValue(couponListObj, "String", "isget"));
							
							// Each coupon has its own share object, whose four fields are copied
							// into the coupon map beside the coupon fields.
							JSONObject shareInfo = (JSONObject) ResponseParser.getInstance().extractValue(couponListObj, "JSONObject", "shareInfo");
							if(shareInfoJson != null) {
								coupon_item.put("shareTitle", ResponseParser.getInstance().extractValue(shareInfo, "String", "shareTitle"));
								coupon_item.put("shareUrl", ResponseParser.getInstance().extractValue(shareInfo, "String", "shareUrl"));
								coupon_item.put("shareAttach", ResponseParser.getInstance().extractValue(shareInfo, "String", "shareAttach"));
								coupon_item.put("shareDesc", ResponseParser.getInstance().extractValue(shareInfo, "String", "shareDesc"));
							}
							
							list_coupon.add(coupon_item);
						}
					}
					shopinfo.put("couponList", list_coupon);
					
				}
			} else {
				shopinfo = null;
			}
		} catch (Exception e) {
			// Logs before returning null, as the other detail parsers do.
			LogUtils.log("///", e.toString());
			e.getStackTrace();
			shopinfo = null;
		}
		return shopinfo;
	}
	//店铺列表
	public List<Map<String, Object>> parseShopList(JSONObject pjsobj) {
		List<Map<String, Object>> shopList = null;
		try {
			// Status 1 is required, and content must be an array even when status differs, since
			// it is fetched first.
			int status = pjsobj.getInt("status");
			JSONArray jsArry = pjsobj.getJSONArray("content");
			if(status == 1){
				shopList = new ArrayList<Map<String, Object>>();
				if (jsArry.length() > 0) {
					for (int i = 0; i < jsArry.length(); i++) {
						Map<String, Object> shop_item = new HashMap<String, Object>();
						JSONObject act = jsArry.getJSONObject(i);						
						shop_item.put("id", act.getString("id").toString().trim());
						shop_item.put("uid", act.getString("uid").toString().trim());
						shop_item.put("shopid", act.getString("shopid").toString().trim());
						shop_item.put("title", act.getString("title").toString().trim());
						shop_item.put("logo", act.getString("logo").toString().trim());
						shop_item.put("collects", act.getString("collects").toString().trim());
						shop_item.put("favourites", act.getString("favourites").toString().trim());
						
						// Each shop must carry a "goods" array; the shop still receives a "goods"
						// key holding an empty list when the array is empty.
						JSONArray goodArr = act.getJSONArray("goods");
						List<Map<String, Object>> goodsList = new ArrayList<Map<String, Object>>();
						if(goodArr.length() > 0){
							for(int j=0; j<goodArr.length(); j++) {
								JSONObject good_item_json = goodArr.getJSONObject(j);
								Map<String, Object> goods_item = new HashMap<String, Object>();
								// All twenty goods fields are required and trimmed; one missing
								// key in any shop's goods aborts the whole list.
								goods_item.put("gid", good_item_json.getString("gid").toString().trim());
								goods_item.put("uid", good_item_json.getString("uid").toString().trim());
								goods_item.put("shopid", good_item_json.getString("shopid").toString().trim());
								goods_item.put("type", good_item_json.getString("type").toString().trim());
								goods_item.put("message", good_item_json.getString("message").toString().trim());
								goods_item.put("price", good_item_json.getString("price").toString().trim());
								goods_item.put("favourite_num", good_item_json.getString("favourite_num").toString().trim());
								goods_item.put("attachment_ids", good_item_json.getString("attachment_ids").toString().trim());
								goods_item.put("countviews", good_item_json.getString("countviews").toString().trim());
								goods_item.put("isPost", good_item_json.getString("isPost").toString().trim());
								goods_item.put("niceNum", good_item_json.getString("niceNum").toString().trim());
								goods_item.put("postNum", good_item_json.getString("postNum").toString().trim());
								goods_item.put("dateline", good_item_json.getString("dateline").toString().trim());
								goods_item.put("attachs", good_item_json.getString("attachs").toString().trim());
								goods_item.put("uname", good_item_json.getString("uname").toString().trim());
								goods_item.put("avatar", good_item_json.getString("avatar").toString().trim());
								goods_item.put("goodsFollowNum", good_item_json.getString("goodsFollowNum").toString().trim());
								goods_item.put("shopName", good_item_json.getString("shopName").toString().trim());
								goods_item.put("shopLogo", good_item_json.getString("shopLogo").toString().trim());
								goods_item.put("isRealName", good_item_json.getString("isRealName").toString().trim());
								
								goodsList.add(goods_item);
							}
						}
						shop_item.put("goods", goodsList);
						
						// Shops keep the server's order, and each shop's goods list keeps its own
						// order.
						shopList.add(shop_item);
					}
				}
			} else{
				shopList = null;
			}
		} catch (Exception e) {
			LogUtils.log("e",e.toString());
			e.getStackTrace();
			shopList = null;
		}
		return shopList;
	}
	//商品简要列表
	public List<Map<String, Object>> parseGoodsSummaries(JSONObject pjsobj) {
		List<Map<String, Object>> goodsList = null;
		try {
			// Same envelope rules as parseShopList, but each item keeps only gid, price and
			// attachs.
			int status = pjsobj.getInt("status");
			JSONArray jsArry = pjsobj.getJSONArray("content");
			if(status == 1){
				goodsList = new ArrayList<Map<String, Object>>();
				// For example, status 1 with an empty content array gives an empty list; status 0
				// gives null.
				if (jsArry.length() > 0) {
					for (int i = 0; i < jsArry.length(); i++) {
						Map<String, Object> goods_item = new HashMap<String, Object>();
						JSONObject act = jsArry.getJSONObject(i);						
						goods_item.put("gid", act.getString("gid").toString().trim());
						goods_item.put("price", act.getString("price").toString().trim());
						goods_item.put("attachs", act.getString("attachs").toString().trim());
						
						goodsList.add(goods_item);
					}
				}
			} else{
				goodsList = null;
			}
		} catch (Exception e) {
			LogUtils.log("e",e.toString());
			e.getStackTrace();
			goodsList = null;
		}
		return goodsList;
	}
	//商品列表
	public List<GoodsListModle> parseGoodsList(JSONObject pjsobj) {
		List<GoodsListModle> list_goods = null;
		try {
			// No status check: any response with a "content" array is parsed, whatever its status
			// value.
			JSONArray jsArry = pjsobj.getJSONArray("content");
			// The list is created before the loop, so an empty content array returns an empty
			// list, not null.
			list_goods = new ArrayList<GoodsListModle>();
			if (jsArry.length() > 0) {
				for (int i = 0; i < jsArry.length(); i++) {
					GoodsListModle goodsListModle = new GoodsListModle();
					JSONObject act = jsArry.getJSONObject(i);
					// Eleven required fields per item are read and trimmed before any setter runs,
					// so a missing key throws before the model is added.
					String gidStr = act.getString("gid").toString().trim();
					String uid = act.getString("uid").toString().trim();
					String message = act.getString("message").toString().trim();
					String price = act.getString("price").toString().trim();
					String isBiding = act.getString("isBiding").toString().trim();
					String collect_num = act.getString("collect_num").toString().trim();
					String postNum = act.getString("postNum").toString().trim();
					String niceNum = act.getString("niceNum").toString().trim();
					String dateline = act.getString("dateline").toString().trim();
					String tip = act.getString("tip").toString().trim();
					String attachment = act.getString("attachment").toString().trim();
					
					// Only goods-related setters are used; the category setters used in
					// parseCategories stay unset on these models.
					goodsListModle.setGid(gidStr);
					goodsListModle.setUid(uid);
					goodsListModle.setMessage(message);
					goodsListModle.setPrice(price);
					goodsListModle.setIsBiding(isBiding);
					goodsListModle.setCollect_num(collect_num);
					goodsListModle.setPostNum(postNum);
					goodsListModle.setNiceNum(niceNum);
					goodsListModle.setDateline(dateline);
					goodsListModle.setTip(tip);
					goodsListModle.setAttachment(attachment);
					
					list_goods.add(goodsListModle);

				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			// A failure drops every item already parsed and returns null.
			LogUtils.log("/////////////",e.toString());
			list_goods = null;
		}

		return list_goods;
	}
	//金币排行榜
	public Map<String, Object> parseGoldRanking(JSONObject pjsobj) {
		Map<String, Object> result = null;
		try {
			// Status 1 is required; content must be an array even when it is not.
			int status = pjsobj.getInt("status");
			JSONArray contentArr = pjsobj.getJSONArray("content");
			if(status == 1){
				result = new HashMap<String, Object>();
				// "golds" is read from the envelope next to status, not from content, and is
				// required on the success path.
				result.put("golds", pjsobj.getString("golds").trim());
				List<Map<String, Object>> contentList = new ArrayList<Map<String,Object>>();
				if(contentArr.length() > 0) {
					for(int i=0; i<contentArr.length();i++){
						Map<String, Object> rankItem = new HashMap<String, Object>();
						JSONObject contentJson = contentArr.getJSONObject(i);
						// Each ranking entry needs uname, uid and gold as top-level strings, plus
						// a "title" array.
						rankItem.put("uname", contentJson.getString("uname").toString().trim());
						rankItem.put("uid", contentJson.getString("uid").toString().trim());
						rankItem.put("gold", contentJson.getString("gold").toString().trim());
						// Titles become a list of {titleImage, gradeImage} maps; an empty array
						// gives an empty list under "title".
						JSONArray titleArr = contentJson.getJSONArray("title");
						List<Map<String, Object>> titleList = new ArrayList<Map<String,Object>>();
						if(titleArr.length() > 0) {
							for(int j=0; j<titleArr.length(); j++) {
								Map<String, Object> titleItem = new HashMap<String, Object>();
								JSONObject titleJson = titleArr.getJSONObject(j);
								titleItem.put("titleImage", titleJson.getString("titleImage").trim());
								titleItem.put("gradeImage", titleJson.getString("gradeImage").trim());
								titleList.add(titleItem);
							}
						}
						rankItem.put("title", titleList);
						contentList.add(rankItem);
					}
				}
				// The result holds "golds" and "contentList"; entries keep the server's ranking
				// order.
				result.put("contentList", contentList);
			} else{
				result = null;
			}
		} catch (Exception e) {
			LogUtils.log("e",e.toString());
			e.getStackTrace();
			result = null;
		}
		
		
		return result;
	}
	/**
	 * Variant for entries whose "title" is an object wrapping "gold" and an inner "title" array.
	 * The output has the same entry shape as parseGoldRanking but no "golds" key.
	 */
	public Map<String, Object> parseGoldRankingNested(JSONObject pjsobj) {
		Map<String, Object> result = null;
		try {
			int status = pjsobj.getInt("status");
			JSONArray contentArr = pjsobj.getJSONArray("content");
			if(status == 1){
				result = new HashMap<String, Object>();
				List<Map<String, Object>> contentList = new ArrayList<Map<String,Object>>();
				if(contentArr.length() > 0) {
					for(int i=0; i<contentArr.length();i++){
						Map<String, Object> rankItem = new HashMap<String, Object>();
						JSONObject contentJson = contentArr.getJSONObject(i);
						rankItem.put("uname", contentJson.getString("uname").toString().trim());
						rankItem.put("uid", contentJson.getString("uid").toString().trim());
						// For example, {"uname":"a","uid":"7","title":{"gold":"30","title":[]}}
						// yields gold "30" and an empty title list for that entry.
						JSONObject titleJson = contentJson.getJSONObject("title");
						rankItem.put("gold", titleJson.getString("gold").toString().trim());
						// The inner array is read from the wrapper object, not from the entry, and
						// must be present even when empty.
						JSONArray titleArr = titleJson.getJSONArray("title");
						List<Map<String, Object>> titleList = new ArrayList<Map<String,Object>>();
						if(titleArr.length() > 0) {
							for(int j=0; j<titleArr.length(); j++) {
								Map<String, Object> titleItem = new HashMap<String, Object>();
								JSONObject titleJsonItem = titleArr.getJSONObject(j);
								titleItem.put("titleImage", titleJsonItem.getString("titleImage").trim());
								titleItem.put("gradeImage", titleJsonItem.getString("gradeImage").trim());
								titleList.add(titleItem);
							}
						}
						rankItem.put("title", titleList);
						contentList.add(rankItem);
					}
				}
				// contentList is stored even when empty, so a status-1 result always has this key.
				result.put("contentList", contentList);
			} else{
				result = null;
			}
		} catch (Exception e) {
			LogUtils.log("e",e.toString());
			e.getStackTrace();
			result = null;
		}
		
		
		return result;
	}
}
