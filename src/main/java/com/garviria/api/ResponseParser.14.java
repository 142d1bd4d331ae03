package com.garviria.api;

import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns JSON API responses into plain HashMap and list structures keyed by the response's own
 * field names. Every method keeps one contract: a result only when the top-level "status" equals
 * 1, and null otherwise.
 */
public class ResponseParser {

	public static ResponseParser instance;

	/**
	 *
	 * 函数功能描述:获取标签列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public List<HashMap<String, Object>> getTagList(JSONObject response) {
		// Returns null both when status is not 1 and when any step throws, so callers cannot tell
		// a refused request from a malformed body. An empty "content" array gives an empty list,
		// not null.
		try {
			// The cast unboxes what extractValue returns. If that is not an Integer, the cast
			// throws and the catch below makes the method return null.
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				List<HashMap<String, Object>> list = new ArrayList<>();
				// Here "content" is itself the array of tags. In getGoodsList it is an object that
				// wraps the array instead.
				JSONArray content = (JSONArray) extractValue(response,
						"JSONArray", "content");
				// 遍历列表
				for (int i = 0; i < content.length(); i++) {
					// getJSONObject throws if an element is not an object, which drops the whole
					// list rather than skipping that one entry.
					JSONObject ob = content.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<>();
					map.put("tagid",
							extractValue(ob, "String", "tagid"));
					map.put("tagname",
							extractValue(ob, "String", "tagname"));
					map.put("icon_image",
							extractValue(ob, "String", "icon_image"));
					map.put("relate",
							extractValue(ob, "String", "relate"));

					list.add(map);
				}

				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取用户列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public List<HashMap<String, Object>> getUserList(JSONObject response) {
		// Same contract as getTagList: null on any status other than 1 or on any exception.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				List<HashMap<String, Object>> list = new ArrayList<>();
				JSONArray content = (JSONArray) extractValue(response,
						"JSONArray", "content");
				// 遍历列表
				for (int i = 0; i < content.length(); i++) {
					JSONObject ob = content.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<>();
					map.put("uid", extractValue(ob, "String", "uid"));
					map.put("uname", extractValue(ob, "String", "uname"));
					// fans_num, credit and level are requested as "String" like every other field,
					// so callers convert them if they need numbers.
					map.put("fans_num", extractValue(ob, "String", "fans_num"));
					map.put("credit", extractValue(ob, "String", "credit"));
					map.put("level", extractValue(ob, "String", "level"));
					map.put("avatar", extractValue(ob, "String", "avatar"));
					list.add(map);
				}

				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取购买记录
	 *
	 * @param response
	 * @return
	 *
	 */
	public List<HashMap<String, Object>> getPurchaseRecordList(
			JSONObject response) {
		// Same contract as getTagList. Each record also carries a nested goodsInfo object, which
		// is flattened into the record's own map.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				List<HashMap<String, Object>> list = new ArrayList<>();
				JSONArray content = (JSONArray) extractValue(response,
						"JSONArray", "content");
				// 遍历列表
				for (int i = 0; i < content.length(); i++) {
					JSONObject ob = content.getJSONObject(i);
					HashMap<String, Object> map = new HashMap<>();
					map.put("pid", extractValue(ob, "String", "pid"));
					map.put("gid", extractValue(ob, "String", "gid"));
					map.put("uid", extractValue(ob, "String", "uid"));
					map.put("message", extractValue(ob, "String", "message"));
					map.put("price", extractValue(ob, "String", "price"));
					map.put("isPrice", extractValue(ob, "String", "isPrice"));
					map.put("dateline", extractValue(ob, "String", "dateline"));
					map.put("ppid", extractValue(ob, "String", "ppid"));
					map.put("isBuy", extractValue(ob, "String", "isBuy"));

					JSONObject goodsInfoOb = (JSONObject) extractValue(ob,
							"JSONObject", "goodsInfo");
					// The "goodsInfo_" prefix is needed because the record and its goods share
					// field names such as gid, uid and message; without it the goods values would
					// overwrite the record's.
					map.put("goodsInfo_gid",
							extractValue(goodsInfoOb, "String", "gid"));
					map.put("goodsInfo_uid",
							extractValue(goodsInfoOb, "String", "uid"));
					map.put("goodsInfo_uname",
							extractValue(goodsInfoOb, "String", "uname"));
					map.put("goodsInfo_cover",
							extractValue(goodsInfoOb, "String", "cover"));
					map.put("goodsInfo_message",
							extractValue(goodsInfoOb, "String", "message"));
					list.add(map);
				}

				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 * 获取商品详情
	 * @param response
	 * @return
	 */
	public HashMap<String, Object> getGoodsDetail(JSONObject response) {
		// The map is built before the status check but is returned only when status is 1; any
		// other status falls through to null.
		try {
			HashMap<String, Object> map = new HashMap<>();
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("gid", extractValue(content, "String", "gid"));
				map.put("uid", extractValue(content, "String", "uid"));
				map.put("message", extractValue(content, "String", "message"));
				map.put("catid", extractValue(content, "String", "catid"));
				map.put("catname", extractValue(content, "String", "catname"));
				map.put("attachment_ids", extractValue(content, "String", "attachment_ids"));
				map.put("price", extractValue(content, "String", "price"));
				map.put("pricecarriage", extractValue(content, "String", "pricecarriage"));//运费类型
				map.put("stepprice", extractValue(content, "String", "stepprice"));//加价幅度
				map.put("isBail", extractValue(content, "String", "isBail"));
				map.put("isVideo", extractValue(content, "String", "isVideo"));//是否视频
				map.put("videoUrl", extractValue(content, "String", "videoUrl"));//视频地址

				// "attachs" may be absent or empty here; both cases leave "attachs" as an empty
				// list, so callers can always iterate it.
				JSONArray attachsJsonArray = (JSONArray) extractValue(content,
						"JSONArray", "attachs");
				List<HashMap<String, Object>> attachsList = new ArrayList<>();
				if (attachsJsonArray != null && attachsJsonArray.length() > 0) {
					for (int i = 0; i < attachsJsonArray.length(); i++) {
						// The cast requires each element to be a JSON object; anything else throws
						// and the whole detail becomes null.
						JSONObject object = (JSONObject) attachsJsonArray.get(i);
						HashMap<String, Object> attachsMap = new HashMap<>();
						attachsMap.put("aid", extractValue(object, "String", "aid"));
						attachsMap.put("attachment", extractValue(object, "String", "attachment"));
						attachsMap.put("width", extractValue(object, "String", "width"));
						attachsMap.put("height", extractValue(object, "String", "height"));
						attachsList.add(attachsMap);
					}
				}
				map.put("attachs", attachsList);
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取订单详情
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getOrderDetail(JSONObject response) {
		// Same pattern as getGoodsDetail, but each attachment keeps only the "attachment" field,
		// not aid, width or height.
		try {
			HashMap<String, Object> map = new HashMap<>();
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("gid", extractValue(content, "String", "gid"));
				map.put("ordersn", extractValue(content, "String", "ordersn"));
				map.put("buyeruid", extractValue(content, "String", "buyeruid"));
				map.put("level", extractValue(content, "String", "level"));
				map.put("message", extractValue(content, "String", "message"));
				map.put("selleruid",
						extractValue(content, "String", "selleruid"));
				map.put("post", extractValue(content, "String", "post"));

				JSONArray attachsJsonArray = (JSONArray) extractValue(content,
						"JSONArray", "attachs");
				List<HashMap<String, Object>> attachsList = new ArrayList<>();
				if (attachsJsonArray != null && attachsJsonArray.length() > 0) {
					for (int i = 0; i < attachsJsonArray.length(); i++) {
						JSONObject object = (JSONObject) attachsJsonArray
								.get(i);
						HashMap<String, Object> attachsMap = new HashMap<>();
						attachsMap.put("attachment",
								extractValue(object, "String", "attachment"));
						attachsList.add(attachsMap);
					}
				}
				map.put("attachs", attachsList);
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取订单列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public ArrayList<HashMap<String, Object>> getOrderList(JSONObject response) {
		// Unlike getGoodsDetail, each order's "attachs" is read without a null check, so every
		// order element must carry that array. Otherwise the exception makes the entire list null.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
				HashMap<String, Object> map = null;// 字段信息

				JSONArray array = (JSONArray) extractValue(response,
						"JSONArray", "content");
				//遍历数据
				for (int i = 0; i < array.length(); i++) {
					// A new map per element is required. Reusing the one declared above would make
					// every list entry the same object, holding the last order's values.
					map = new HashMap<>();
					JSONObject object = array.getJSONObject(i);
					map.put("id", extractValue(object, "String", "id"));
					map.put("gid", extractValue(object, "String", "gid"));
					map.put("type", extractValue(object, "String", "type"));
					map.put("cover", extractValue(object, "String", "cover"));
					map.put("ordersn",
							extractValue(object, "String", "ordersn"));
					map.put("buyeruid",
							extractValue(object, "String", "buyeruid"));
					map.put("level", extractValue(object, "String", "level"));
					map.put("message",
							extractValue(object, "String", "message"));
					map.put("selleruid",
							extractValue(object, "String", "selleruid"));
					map.put("post", extractValue(object, "String", "post"));
					map.put("aids", extractValue(object, "String", "aids"));
					map.put("dateline",
							extractValue(object, "String", "dateline"));
					map.put("postTime",
							extractValue(object, "String", "postTime"));
					map.put("username",
							extractValue(object, "String", "username"));
					map.put("avatar", extractValue(object, "String", "avatar"));
					map.put("donetime",
							extractValue(object, "String", "donetime"));
					map.put("goodsMessage",
							extractValue(object, "String", "goodsMessage"));

					JSONArray array1 = (JSONArray) extractValue(object,
							"JSONArray", "attachs");
					ArrayList<HashMap<String, Object>> attachsList = new ArrayList<>();
					for (int j = 0; j < array1.length(); j++) {
						JSONObject object1 = array1.getJSONObject(j);
						HashMap<String, Object> attachsMap = new HashMap<>();
						attachsMap.put("attachment", extractValue(object1,
								"String", "attachment"));
						attachsList.add(attachsMap);
					}
					map.put("attachs", attachsList);
					listData.add(map);
				}
				return listData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取商品列表
	 *
	 * @param response
	 * @return
	 *
	 */
	public ArrayList<HashMap<String, Object>> getGoodsList(JSONObject response) {
		// Here "content" is an object and the array sits under content.goodsList. A response with
		// the array directly in "content" fails the cast and returns null.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
				HashMap<String, Object> map = null;// 字段信息

				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				JSONArray array = (JSONArray) extractValue(content,
						"JSONArray", "goodsList");
				//遍历数据
				for (int i = 0; i < array.length(); i++) {
					map = new HashMap<>();
					JSONObject object = array.getJSONObject(i);
					map.put("gid", extractValue(object, "String", "gid"));
					map.put("uid", extractValue(object, "String", "uid"));
					map.put("message", extractValue(object, "String", "message"));
					map.put("price", extractValue(object, "String", "price"));
					map.put("isBiding", extractValue(object, "String", "isBiding"));
					map.put("collect_num", extractValue(object, "String", "collect_num"));
					map.put("postNum", extractValue(object, "String", "postNum"));
					map.put("niceNum", extractValue(object, "String", "niceNum"));
					map.put("dateline", extractValue(object, "String", "dateline"));
					map.put("tip", extractValue(object, "String", "tip"));
					map.put("attachment", extractValue(object, "String", "attachment"));
					listData.add(map);
				}
				return listData;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取保证金信息
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getBailInfo(JSONObject response) {
		// "type" is a fixed tag added here, not a response field. getSellerBailInfo uses the same
		// "bail" tag, so the tag alone does not tell the two results apart.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("type", "bail");
				map.put("isEnough", extractValue(content, "String", "isEnough"));
				map.put("isBail", extractValue(content, "String", "isBail"));
				map.put("isDeposit", extractValue(content, "String", "isDeposit"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取卖家保证金信息
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getSellerBailInfo(JSONObject response) {
		// Same fields and the same "bail" tag as getBailInfo, plus sellerBail.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				JSONObject content = (JSONObject) extractValue(response,
						"JSONObject", "content");
				map.put("type", "bail");
				map.put("isEnough", extractValue(content, "String", "isEnough"));
				map.put("isBail", extractValue(content, "String", "isBail"));
				map.put("isDeposit", extractValue(content, "String", "isDeposit"));
				map.put("sellerBail", extractValue(content, "String", "sellerBail"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取余额支付消息
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getMoneyPayResult(JSONObject response) {
		// "msg" is read from the top level of the response, not from "content"; "type" tags the
		// map as a balance-payment result.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("type", "moneyPay");
				map.put("msg", extractValue(response, "String", "msg"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}

	/**
	 *
	 * 函数功能描述:获取保证金结果
	 *
	 * @param response
	 * @return
	 *
	 */
	public HashMap<String, Object> getBailDepositResult(JSONObject response) {
		// Same shape as getMoneyPayResult, tagged "bailDeposit" instead.
		try {
			int status = (int) extractValue(response, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("type", "bailDeposit");
				map.put("msg", extractValue(response, "String", "msg"));
				return map;
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		}
		return null;
	}


	/**
	 * 获取首页信息界面
	 * @param responsee
	 * @return
	 */
	public HashMap<String, Object> getHomeData(JSONObject responsee) {
		// senceTime is read from the top level of the response. Everything else comes from its
		// "content" object, which this method names response.
		try {
			int status = (int) extractValue(responsee, "int", "status");
			if (status == 1) {
				HashMap<String, Object> map = new HashMap<>();
				map.put("senceTime", extractValue(responsee, "String", "senceTime"));
				JSONObject response = (JSONObject) extractValue(responsee, "JSONObject", "content");
				ArrayList<HashMap<String, Object>> adInfoList = new ArrayList<>();
				JSONArray adInfoJArray = (JSONArray) extractValue(response, "JSONArray", "adInfo");
				for (int i = 0; i < adInfoJArray.length(); i++) {
					HashMap<String, Object> adInfoMap = new HashMap<>();
					JSONObject adInfoOb = (JSONObject) adInfoJArray.getJSONObject(i);
					adInfoMap.put("image", extractValue(adInfoOb, "String", "image"));
					adInfoMap.put("infotype", extractValue(adInfoOb, "String", "infotype"));
					adInfoMap.put("infoid", extractValue(adInfoOb, "String", "infoid"));
					adInfoMap.put("url", extractValue(adInfoOb, "String", "url"));
					adInfoMap.put("title", extractValue(adInfoOb, "String", "title"));
					adInfoMap.put("type", extractValue(adInfoOb, "String", "type"));
					adInfoList.add(adInfoMap);
				}
				map.put("adInfo", adInfoList);

				map.put("icon", extractValue(response, "String", "icon"));
				map.put("goodsCount", extractValue(response, "String", "goodsCount"));
				map.put("AuctionCount", extractValue(response, "String", "AuctionCount"));

				// todayAuction is an object holding two arrays, "list" and "latestList". In their
				// elements "attachs" is a single object, not an array, and its fields are
				// flattened into the element's own map.
				JSONObject todayAuctionOb = (JSONObject) extractValue(response, "JSONObject", "todayAuction");
				ArrayList<HashMap<String, Object>> todayAuctionList = new ArrayList<>();
				JSONArray todayAuctionJArray =  (JSONArray) extractValue(todayAuctionOb, "JSONArray", "list");
				if(todayAuctionOb != null && todayAuctionJArray.length() > 0){
					for (int i = 0; i < todayAuctionJArray.length(); i++) {
						HashMap<String, Object> todayAuctionMap = new HashMap<>();
						JSONObject Ob = (JSONObject) todayAuctionJArray.getJSONObject(i);
						todayAuctionMap.put("gid", extractValue(Ob, "String", "gid"));
						todayAuctionMap.put("dateline", extractValue(Ob, "String", "dateline"));
						todayAuctionMap.put("endtime", extractValue(Ob, "String", "endtime"));
						todayAuctionMap.put("reorder", extractValue(Ob, "String", "reorder"));
						todayAuctionMap.put("nowPrice", extractValue(Ob, "String", "nowPrice"));

						JSONObject OneAttachsOb = (JSONObject) extractValue(Ob, "JSONObject", "attachs");
						todayAuctionMap.put("aid", extractValue(OneAttachsOb, "String", "aid"));
						todayAuctionMap.put("attachment", extractValue(OneAttachsOb, "String", "attachment"));
						todayAuctionMap.put("width", extractValue(OneAttachsOb, "String", "width"));
						todayAuctionMap.put("height", extractValue(OneAttachsOb, "String", "height"));

						todayAuctionList.add(todayAuctionMap);
					}
					// "todayAuctionList" is put only when the array has entries, so callers must
					// treat a missing key as no auctions. The same holds for
					// "todayAuctionLatestList" below.
					map.put("todayAuctionList", todayAuctionList);
				}
				ArrayList<HashMap<String, Object>> todayAuctionLatestList = new ArrayList<>();
				JSONArray todayAuctionLatestJArray =  (JSONArray) extractValue(todayAuctionOb, "JSONArray", "latestList");
				if(todayAuctionOb != null && todayAuctionLatestJArray.length() > 0){
					for (int i = 0; i < todayAuctionLatestJArray.length(); i++) {
						HashMap<String, Object> todayAuctionMap = new HashMap<>();
						JSONObject Ob = (JSONObject) todayAuctionLatestJArray.getJSONObject(i);
						todayAuctionMap.put("gid", extractValue(Ob, "String", "gid"));
						todayAuctionMap.put("dateline", extractValue(Ob, "String", "dateline"));
						todayAuctionMap.put("endtime", extractValue(Ob, "String", "endtime"));
						todayAuctionMap.put("reorder", extractValue(Ob, "String", "reorder"));
						todayAuctionMap.put("nowPrice", extractValue(Ob, "String", "nowPrice"));

						JSONObject OneAttachsOb = (JSONObject) extractValue(Ob, "JSONObject", "attachs");
						todayAuctionMap.put("aid", extractValue(OneAttachsOb, "String", "aid"));
						todayAuctionMap.put("attachment", extractValue(OneAttachsOb, "String", "attachment"));
						todayAuctionMap.put("width", extractValue(OneAttachsOb, "String", "width"));
						todayAuctionMap.put("height", extractValue(OneAttachsOb, "String", "height"));

						todayAuctionLatestList.add(todayAuctionMap);
					}
					map.put("todayAuctionLatestList", todayAuctionLatestList);
				}

				JSONArray listArray = (JSONArray) extractValue(response,
						"JSONArray", "list");
				ArrayList<HashMap<String, Object>> listData = new ArrayList<>();
				for (int i = 0; i < listArray.length(); i++) {
					HashMap<String, Object> listDataMap = new HashMap<>();
					JSONObject object = listArray.getJSONObject(i);
					// isFollow is not read from the response; every entry starts as false.
					listDataMap.put("isFollow", false);
					listDataMap.put("gid", extractValue(object, "String", "gid"));
					listDataMap.put("uid", extractValue(object, "String", "uid"));
					listDataMap.put("shopid", extractValue(object, "String", "shopid"));
					listDataMap.put("type", extractValue(object, "String", "type"));
					listDataMap.put("message", extractValue(object, "String", "message"));
					listDataMap.put("price", extractValue(object, "String", "price"));
					listDataMap.put("favourite_num", extractValue(object, "String", "favourite_num"));
					listDataMap.put("attachment_ids", extractValue(object, "String", "attachment_ids"));
					listDataMap.put("countviews", extractValue(object, "String", "countviews"));
					listDataMap.put("isPost", extractValue(object, "String", "isPost"));
					listDataMap.put("niceNum", extractValue(object, "String", "niceNum"));//被赞数量
					listDataMap.put("postNum", extractValue(object, "String", "postNum"));//被评论次数
					listDataMap.put("dateline", extractValue(object, "String", "dateline"));
					listDataMap.put("isVideo", extractValue(object, "String", "isVideo"));

					// The attachs, log and icon arrays are read without null checks, so each list
					// element must contain all three. Only sellerIcon is optional, and it defaults
					// to an empty list.
					JSONArray attachArray = (JSONArray) extractValue(object,
							"JSONArray", "attachs");

					ArrayList<HashMap<String, Object>> attachsData = new ArrayList<>();
					for (int j = 0; j < attachArray.length(); j++) {
						HashMap<String, Object> aMap = new HashMap<>();
						JSONObject aOb = attachArray.getJSONObject(j);
						aMap.put("aid", extractValue(aOb, "String", "aid"));
						aMap.put("attachment", extractValue(aOb, "String", "attachment"));
						aMap.put("width", extractValue(aOb, "String", "width"));
						aMap.put("height", extractValue(aOb, "String", "height"));
						aMap.put("videoUrl", extractValue(aOb, "String", "videoUrl"));
						attachsData.add(aMap);
					}
					listDataMap.put("attachs", attachsData);

					listDataMap.put("uname", extractValue(object, "String", "uname"));
					listDataMap.put("avatar", extractValue(object, "String", "avatar"));

					listDataMap.put("isFavourite", extractValue(object, "String", "isFavourite"));
					listDataMap.put("collectNum", extractValue(object, "String", "collectNum"));

					listDataMap.put("shopName", extractValue(object, "String", "shopName"));
					listDataMap.put("shopLogo", extractValue(object, "String", "shopLogo"));

					listDataMap.put("isRealName", extractValue(object, "String", "isRealName"));

					listDataMap.put("tip", extractValue(object, "String", "tip"));

					listDataMap.put("isCollect", extractValue(object, "String", "isCollect"));
					// The key is lower-case "nowprice" here but "nowPrice" in the todayAuction
					// entries, because each key copies the response field name exactly.
					listDataMap.put("nowprice", extractValue(object, "String", "nowprice"));
					listDataMap.put("priceType", extractValue(object, "String", "priceType"));
					listDataMap.put("endtime", extractValue(object, "String", "endtime"));

					listDataMap.put("goodsFollowNum", extractValue(object, "String", "goodsFollowNum"));
					listDataMap.put("isShopFollow", extractValue(object, "String", "isShopFollow"));
					listDataMap.put("isGoodsFollow", extractValue(object, "String", "isGoodsFollow"));
					listDataMap.put("isNice", extractValue(object, "String", "isNice"));
					listDataMap.put("isEnd", extractValue(object, "String", "isEnd"));//竞拍是否结束

					JSONArray logArray = (JSONArray) extractValue(object,
							"JSONArray", "log");
					ArrayList<HashMap<String, Object>> logData = new ArrayList<>();
					for (int j = 0; j < logArray.length(); j++) {
						HashMap<String, Object> logDataMap = new HashMap<>();
						JSONObject logOb = logArray.getJSONObject(j);
						logDataMap.put("uid", extractValue(logOb, "String", "uid"));
						logDataMap.put("uname", extractValue(logOb, "String", "uname"));
						logDataMap.put("message", extractValue(logOb, "String", "message"));
						logData.add(logDataMap);
					}
					listDataMap.put("log", logData);

					JSONArray iconArray = (JSONArray) extractValue(object,
							"JSONArray", "icon");
					ArrayList<HashMap<String, Object>> iconData = new ArrayList<>();
					for (int j = 0; j < iconArray.length(); j++) {
						HashMap<String, Object> iconDataMap = new HashMap<>();
						JSONObject iconOb = iconArray.getJSONObject(j);
						iconDataMap.put("type", extractValue(iconOb, "String", "type"));
						iconDataMap.put("title", extractValue(iconOb, "String", "title"));
						iconDataMap.put("logo", extractValue(iconOb, "String", "logo"));
						iconDataMap.put("url", extractValue(iconOb, "String", "url"));
						iconData.add(iconDataMap);
					}
					listDataMap.put("icon", iconData);

					JSONArray sellerIconJArray = (JSONArray) extractValue(object,
							"JSONArray", "sellerIcon");
					List<HashMap<String, Object>> sellerIconList = new ArrayList<>();
					if (sellerIconJArray != null && sellerIconJArray.length() > 0) {
						for (int j = 0; j < sellerIconJArray.length(); j++) {
							HashMap<String, Object> sellerIconMap = new HashMap<>();
							JSONObject oneSellerIconOb = (JSONObject) sellerIconJArray.getJSONObject(j);
							sellerIconMap.put("title", getInstance().extractValue(oneSellerIconOb, "String", "title"));
							sellerIconMap.put("type", getInstance().extractValue(oneSellerIconOb, "String", "type"));
							sellerIconMap.put("logo", getInstance().extractValue(oneSellerIconOb, "String", "logo"));
							sellerIconMap.put("url", getInstance().extractValue(oneSellerIconOb, "String", "url"));
							sellerIconList.add(sellerIconMap);
						}
					}
					listDataMap.put("sellerIcon", sellerIconList);
					listData.add(listDataMap);
				}
				map.put("list", listData);
				return map;
			}
		} catch (Exception e) {
			LogUtils.log("/////////////", e.toString());
			e.printStackTrace();
		}
		return null;
	}
}
