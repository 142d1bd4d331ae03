package com.garviria.api;

import com.garviria.modle.BannerModle;
import com.garviria.modle.MyCardModle;
import com.garviria.modle.PersonModle;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON replies into maps and model objects. Each parser reads status first and fills
 * in content only when status is 1. Any exception is logged and swallowed. Methods that create
 * their result before the try return it as far as it got. Methods that assign null in the catch
 * return null on failure and an empty object when status is not 1.
 */
public class ResponseParser {
	public static ResponseParser instance;

	// 我的消息
	public List<HashMap<String, Object>> parseMessages(JSONObject json) {
		// Created before the try, so the caller never gets null. getString throws when an item
		// lacks any of the eight fields, which ends the loop: items already added stay and later
		// ones are dropped.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {

			// Both status and msg are required by getInt and getString. If either key is absent,
			// the empty list is returned.
			int status = json.getInt("status");
			String msg = json.getString("msg").toString().trim();

			if (status == 1) {
				JSONArray jsonArray = json.getJSONArray("content");
				for (int i = 0; i < jsonArray.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();

					JSONObject jb = jsonArray.getJSONObject(i);
					String type = jb.getString("type").toString().trim();
					String uid = jb.getString("uid").toString().trim();
					String tid = jb.getString("tid").toString().trim();
					String time = jb.getString("time").toString().trim();
					String avatar = jb.getString("avatar").toString().trim();
					String uname = jb.getString("uname").toString().trim();
					String attachs = jb.getString("attachs").toString().trim();
					String isread = jb.getString("isread").toString().trim();

					map.put("type", type);
					map.put("uid", uid);
					map.put("tid", tid);
					map.put("time", time);
					map.put("avatar", avatar);
					map.put("uname", uname);
					map.put("attachs", attachs);
					map.put("isread", isread);

					JSONObject honorObject = (JSONObject) extractValue(jb,
							"JSONObject", "honor");
					// Always stored under "honorList". It is empty when honor or its icon array is
					// absent.
					List<String> honoList = new ArrayList<String>();
					if (honorObject != null) {
						JSONArray iconObject = (JSONArray) extractValue(
								honorObject, "JSONArray", "icon");
						if (iconObject != null && iconObject.length() > 0) {
							for (int j = 0; j < iconObject.length(); j++) {
								honoList.add(iconObject.getString(j));
							}
						}
					}
					map.put("url", (String) extractValue(honorObject, "String",
							"url"));
					map.put("honorList", honoList);

					list.add(map);
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}

		return list;
	}
	
	// 获取任务列表
	public List<HashMap<String, Object>> parseTaskList(JSONObject json) {
		// Same contract as parseMessages: never null, and entries added before a failing element
		// are kept.
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			int status = json.getInt("status");
			String msg = json.getString("msg").toString().trim();
			if (status == 1) {
				JSONArray array = (JSONArray) extractValue(json, "JSONArray", "content");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = array.getJSONObject(i);
						map.put("type", extractValue(obj, "String", "type"));
						map.put("title", extractValue(obj, "String", "title"));
						map.put("image", extractValue(obj, "String", "image"));
						map.put("reward", extractValue(obj, "String", "reward"));
						map.put("time", extractValue(obj, "String", "time"));
						list.add(map);
					}
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return list;
	}

	// 解析返回json中的消息文本
	public String extractMessage(final String response) {
		// Returns "" when the response is not valid JSON or lacks msg.
		String msg = "";
		try {
			JSONObject json = new JSONObject(response);
			// Read before msg, so a reply without status yields "" even if msg is present.
			int status = json.getInt("status");
			msg = json.getString("msg").toString().trim();
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}

		return msg;
	}

	// 解析等级详情
	public HashMap<String, Object> parseLevelInfo(JSONObject json) {
		// Null means the parse failed, and an empty map means status was not 1, so callers must
		// check both.
		HashMap<String, Object> map = null;
		try {
			// If the value comes back null, unboxing to int throws and the catch returns null.
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");
			map = new HashMap<String, Object>();
			if (status == 1) {
				HashMap<String, String> curMap = new HashMap<String, String>();
				// All three level objects, differ, avatar and rule are required. Any missing key
				// discards the whole result, not only that section.
				JSONObject curObj = json.getJSONObject("curLevel");
				curMap.put("level",
						curObj.getString("level").trim());
				curMap.put("grouptitle",
						curObj.getString("grouptitle").trim());
				curMap.put("levelNum",
						curObj.getString("levelNum").trim());
				map.put("curLevel", curMap);

				HashMap<String, String> preMap = new HashMap<String, String>();
				JSONObject preObj = json.getJSONObject("preLevel");
				preMap.put("levelNum",
						preObj.getString("levelNum").trim());
				preMap.put("level", preObj.getString("level").trim());
				preMap.put("credithigher", preObj.getString("credithigher")
						.trim());
				map.put("preLevel", preMap);

				HashMap<String, String> nextMap = new HashMap<String, String>();
				JSONObject nextObj = json.getJSONObject("nextLevel");
				nextMap.put("levelNum",
						nextObj.getString("levelNum").trim());
				nextMap.put("level", nextObj.getString("level").trim());
				nextMap.put("creditlower", nextObj.getString("creditlower")
						.trim());
				map.put("nextLevel", nextMap);
				

				map.put("differ", json.getString("differ").trim());
				map.put("avatar", json.getString("avatar").trim());

				JSONArray array = json.getJSONArray("rule");

				List<HashMap<String, String>> ruleList = new ArrayList<HashMap<String, String>>();

				// An empty rule array still stores an empty ruleList.
				if (array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> ruleMap = new HashMap<String, String>();
						JSONObject ruleObj = array.getJSONObject(i);
						ruleMap.put("type",
								ruleObj.getString("type").toString().trim());
						ruleMap.put("typename", ruleObj.getString("typename")
								.toString().trim());
						ruleMap.put("credit",
								ruleObj.getString("credit").toString().trim());
						ruleMap.put("unit",
								ruleObj.getString("unit").toString().trim());
						ruleMap.put("icon",
								ruleObj.getString("icon").toString().trim());
						ruleList.add(ruleMap);
					}
				}

				map.put("ruleList", ruleList);
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			map = null;
		}

		return map;
	}
	
	// 我的卡券
	public MyCardModle parseMyCards(JSONObject json) {
		// Null on failure. When status is not 1 or content is absent, this is a fresh model whose
		// list setters were never called.
		MyCardModle modle = null;
		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");
			modle = new MyCardModle();
			if (status == 1) {

				JSONObject content = (JSONObject) extractValue(json,
						"JSONObject", "content");
				if (content != null) {
					JSONArray dibs = (JSONArray) extractValue(content,
							"JSONArray", "dibs");
					// Empty when dibs is absent, so once content exists each list setter receives
					// a non-null list.
					List<String> dibsList = new ArrayList<String>();
					if (dibs != null && dibs.length() > 0) {
						for (int i = 0; i < dibs.length(); i++) {
							dibsList.add(dibs.getString(i));
						}
					}
					modle.setDibsList(dibsList);
					
					
					JSONArray gold = (JSONArray) extractValue(content,
							"JSONArray", "gold");
					List<String> goldList = new ArrayList<String>();
					if (gold != null && gold.length() > 0) {
						for (int i = 0; i < gold.length(); i++) {
							goldList.add(gold.getString(i));
						}
					}
					modle.setGoldList(goldList);
					
					

					JSONArray couponList = (JSONArray) extractValue(content,
							"JSONArray", "couponList");
					ArrayList<MyCardModle> myCardList = new ArrayList<MyCardModle>();
					if (couponList != null && couponList.length() > 0) {
						for (int i = 0; i < couponList.length(); i++) {
							MyCardModle card = new MyCardModle();
							JSONObject cardObj = couponList.getJSONObject(i);
							card.setActid((String) extractValue(cardObj,
									"String", "actid"));
							card.setCoupon_name((String) extractValue(cardObj,
									"String", "coupon_name"));
							card.setUseTime((String) extractValue(cardObj,
									"String", "useTime"));
							myCardList.add(card);
						}
					}
					modle.setMyCardList(myCardList);
					
					
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			modle = null;
		}

		return modle;
	}
	
	
	// 我的卡券
	public ArrayList<MyCardModle> parseCouponList2(JSONObject json) {

		// Null on failure, and an empty list when status is not 1.
		ArrayList<MyCardModle> myCardList = null;

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			myCardList = new ArrayList<MyCardModle>();

			if (status == 1) {

				JSONArray couponList = (JSONArray) extractValue(json,
						"JSONArray", "content");

				// A null content array makes this call throw, so the method then returns null
				// instead of an empty list.
				if (couponList.length() > 0) {
					for (int i = 0; i < couponList.length(); i++) {
						JSONObject cardObj = couponList.getJSONObject(i);
						MyCardModle card = new MyCardModle();
						card.setActid((String) extractValue(cardObj, "String",
								"actid"));
						card.setCoupons((String) extractValue(cardObj,
								"String", "coupons"));
						card.setActName((String) extractValue(cardObj,
								"String", "actname"));
						card.setLotteryTime((String) extractValue(cardObj,
								"String", "lotterytime"));

						card.setUrl((String) extractValue(cardObj, "String",
								"url"));
						myCardList.add(card);
					}
				}

			}

		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			myCardList = null;
		}
		return myCardList;
	}
	
	
	// 钱包信息
	public PersonModle parseWallet(JSONObject json) {
		// Null on failure, and a PersonModle with no fields set when status is not 1.
		PersonModle modle = null;
		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");
			modle = new PersonModle();
			if (status == 1) {

				JSONObject content = (JSONObject) extractValue(json,
						"JSONObject", "content");
				modle.setMoney((String) extractValue(content, "String", "money"));
				modle.setIsDeposit((Integer)extractValue(content, "int", "isDeposit"));
				modle.setIsBinding((Integer)extractValue(content, "int", "isBinding"));
				modle.setValid((Boolean)extractValue(content, "boolean", "isValid"));
				modle.setIsWithdrawpsd((String)extractValue(content, "String", "isWithdrawpsd"));
				modle.setPhone((String)extractValue(content, "String", "phone"));
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
			modle = null;
		}

		return modle;
	}

	// 广告列表
	public List<HashMap<String, Object>> parseAdList(JSONObject json) {
		// Never null. It is empty when status is not 1 or content.adInfo is absent, and keeps
		// earlier entries if a later one fails.
		List<HashMap<String, Object>> adList = new ArrayList<HashMap<String, Object>>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONObject content = (JSONObject) extractValue(json,
						"JSONObject", "content");
				if (content != null) {
					JSONArray adArray = (JSONArray) extractValue(content,
							"JSONArray", "adInfo");
					if (adArray != null && adArray.length() > 0) {
						for (int i = 0; i < adArray.length(); i++) {
							HashMap<String, Object> info = new HashMap<String, Object>();
							JSONObject jb = adArray.getJSONObject(i);
							info.put("image",
									extractValue(jb, "String", "image"));
							info.put("infotype",
									extractValue(jb, "String",
											"infotype"));
							info.put(
									"infoid",
									extractValue(jb, "String", "infoid"));
							info.put("url",
									extractValue(jb, "String", "url"));
							info.put("title",
									extractValue(jb, "String", "title"));
							info.put(
									"message",
									extractValue(jb, "String",
											"message"));
							info.put(
									"dateline",
									extractValue(jb, "String",
											"dateline"));
							info.put("type",
									extractValue(jb, "String", "type"));
							info.put("time",
									extractValue(jb, "String", "time"));
							adList.add(info);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return adList;
	}

	// 技能列表
	public List<HashMap<String, Object>> parseSkillList(JSONObject json) {
		// Never null, with the same partial-result behaviour as parseAdList.
		List<HashMap<String, Object>> skiiList = new ArrayList<HashMap<String, Object>>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONArray jArray = (JSONArray) extractValue(json, "JSONArray",
						"content");
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = jArray.getJSONObject(i);
						map.put("sid", extractValue(obj, "String", "sid"));
						map.put("uid", extractValue(obj, "String", "uid"));
						map.put("skill", extractValue(obj, "String", "skill"));
						map.put("message",
								extractValue(obj, "String", "message"));
						map.put("price", extractValue(obj, "String", "price"));
						map.put("service_time",
								extractValue(obj, "String", "service_time"));
						map.put("aids", extractValue(obj, "String", "aids"));
						map.put("views", extractValue(obj, "String", "views"));
						map.put("sales", extractValue(obj, "String", "sales"));
						map.put("collects",
								extractValue(obj, "String", "collects"));
						map.put("dateline",
								extractValue(obj, "String", "dateline"));
						map.put("uname", extractValue(obj, "String", "uname"));
						map.put("avatar", extractValue(obj, "String", "avatar"));

						JSONArray attachment = (JSONArray) extractValue(obj,
								"JSONArray", "attachs");
						// Stored under "attachs" as a list of maps. In parseMessages the same key
						// holds a plain String, so readers must not share handling across the two.
						List<HashMap<String, Object>> attachList = new ArrayList<HashMap<String, Object>>();
						if (attachment != null && attachment.length() > 0) {
							for (int j = 0; j < attachment.length(); j++) {
								HashMap<String, Object> attachMap = new HashMap<String, Object>();
								JSONObject attachObj = attachment
										.getJSONObject(j);
								attachMap.put("aid",
										extractValue(attachObj, "String", "aid"));
								attachMap.put("attachment",
										extractValue(attachObj, "String",
												"attachment"));
								attachList.add(attachMap);
							}
						}
						map.put("attachs", attachList);

						skiiList.add(map);
					}
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return skiiList;
	}

	// 签到用户列表
	public HashMap<String, Object> parseSignList(JSONObject json) {
		// "list" and "since_time" are put only after the loop. A failure anywhere therefore leaves
		// this map empty rather than half filled.
		HashMap<String, Object> maps = new HashMap<String, Object>();
		List<HashMap<String, Object>> signList = new ArrayList<HashMap<String, Object>>();
		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONArray jArray = (JSONArray) extractValue(json, "JSONArray",
						"content");
				if (jArray != null && jArray.length() > 0) {
					for (int i = 0; i < jArray.length(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						JSONObject obj = jArray.getJSONObject(i);

						map.put("signs", (String) extractValue(obj, "String",
								"signs"));
						map.put("hearts", (String) extractValue(obj, "String",
								"hearts"));
						map.put("approves", (String) extractValue(obj, "String",
								"approves"));
						map.put("tid",
								(String) extractValue(obj, "String", "tid"));
						map.put("uid",
								(String) extractValue(obj, "String", "uid"));
						map.put("avatar",
								(String) extractValue(obj, "String", "avatar"));
						map.put("uname",
								(String) extractValue(obj, "String", "uname"));

						// The "level" and "grouptitle" keys are absent, not null, when the entry
						// has no level object.
						JSONObject level = (JSONObject) extractValue(obj,
								"JSONObject", "level");
						if (level != null) {
							map.put("level",
									(String) extractValue(level, "String",
											"level"));
							map.put("grouptitle",
									(String) extractValue(level, "String",
											"grouptitle"));
						}

						JSONObject today = (JSONObject) extractValue(obj,
								"JSONObject", "today");
						// An empty today object is treated like a missing one, and no "today" key
						// is stored.
						if (today != null && today.length() > 0) {
							HashMap<String, Object> todayMap = new HashMap<String, Object>();
							todayMap.put("tid",
									(String) extractValue(today, "String",
											"tid"));
							todayMap.put("message",
									(String) extractValue(today, "String",
											"message"));
							todayMap.put("type",
									(String) extractValue(today, "String",
											"type"));

							JSONObject thumb = (JSONObject) extractValue(today,
									"JSONObject", "thumb");
							if (thumb != null) {
								todayMap.put(
										"attachment",
										(String) extractValue(thumb, "String",
												"attachment"));
							}

							todayMap.put("dateline",
									(String) extractValue(today, "String",
											"dateline"));

							JSONObject article = (JSONObject) extractValue(
									today, "JSONObject", "article");
							if (article != null) {
								todayMap.put(
										"articleid",
										(String) extractValue(article,
												"String", "id"));
								todayMap.put(
										"articletitle",
										(String) extractValue(article,
												"String", "title"));
							}
							map.put("today", todayMap);
						}

						signList.add(map);
					}
				}
			}

			maps.put("list", signList);
			// Read whatever the status, so paging data is kept even when the list is empty.
			maps.put("since_time",
					(String) extractValue(json, "String", "since_time"));
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return maps;
	}

	// 轮播/达人接口
	public HashMap<String, Object> parseBannerAndMasters(JSONObject json) {
		// Empty when status is not 1. If masterList parsing fails, "adInfo" is already stored and
		// "masterList" is missing.
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				List<BannerModle> adList = new ArrayList<BannerModle>();

				JSONArray adInfo = (JSONArray) extractValue(json, "JSONArray",
						"adInfo");
				if (adInfo != null && adInfo.length() > 0) {
					for (int i = 0; i < adInfo.length(); i++) {
						BannerModle modle = new BannerModle();
						JSONObject jb = adInfo.getJSONObject(i);

						// isNull is true for an absent key as well as for JSON null, so missing
						// banner fields become "" instead of throwing and losing the whole banner
						// list.
						String image = jb.isNull("image") ? "" : jb.getString(
								"image").toString().trim();
						String infotype = jb.isNull("infotype") ? "" : jb
								.getString("infotype").toString().trim();
						String infoid = jb.isNull("infoid") ? "" : jb
								.getString("infoid").toString().trim();
						String type = jb.isNull("type") ? "" : jb
								.getString("type").toString().trim();
						String url = jb.isNull("url") ? "" : jb.getString("url")
								.toString().trim();
						String title = jb.isNull("title") ? "" : jb
								.getString("title").toString().trim();

						modle.setImage(image);
						modle.setInfotype(infotype);
						modle.setInfoid(infoid);
						modle.setType(type);
						modle.setUrl(url);
						modle.setTitle(title);

						adList.add(modle);
					}
				}

				map.put("adInfo", adList);

				List<HashMap<String, Object>> masterList = new ArrayList<HashMap<String, Object>>();
				JSONArray masterArray = (JSONArray) extractValue(json,
						"JSONArray", "masterList");
				if (masterArray != null && masterArray.length() > 0) {
					for (int i = 0; i < masterArray.length(); i++) {
						HashMap<String, Object> masterMap = new HashMap<String, Object>();
						JSONObject masterObj = masterArray.getJSONObject(i);
						masterMap.put("uid",
								(String) extractValue(masterObj, "String",
										"uid"));
						masterMap.put("name",
								(String) extractValue(masterObj, "String",
										"name"));
						masterMap.put("head",
								(String) extractValue(masterObj, "String",
										"head"));
						masterMap.put("cover",
								(String) extractValue(masterObj, "String",
										"cover"));
						masterMap.put("strong",
								(String) extractValue(masterObj, "String",
										"strong"));
						masterMap.put("brief",
								(String) extractValue(masterObj, "String",
										"brief"));
						masterList.add(masterMap);
					}
				}
				map.put("masterList", masterList);
			}

		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return map;
	}

	// 店铺详情
	public HashMap<String, Object> parseShopDetail(JSONObject json) {
		// Once content exists, masterInfo and shareInfo are always stored, as empty maps if
		// absent. shopInfo and market are stored only when shopInfo is present.
		HashMap<String, Object> map = new HashMap<String, Object>();

		try {
			int status = (Integer) extractValue(json, "int", "status");
			String msg = (String) extractValue(json, "String", "msg");

			if (status == 1) {
				JSONObject object = (JSONObject) extractValue(json,
						"JSONObject", "content");
				if (object != null) {
					// 达人信息
					JSONObject masterObject = (JSONObject) extractValue(object,
							"JSONObject", "masterInfo");
					HashMap<String, Object> masterMap = new HashMap<String, Object>();
					if (masterObject != null) {
						masterMap.put("uid",
								(String) extractValue(masterObject, "String",
										"uid"));
						masterMap.put("name",
								(String) extractValue(masterObject, "String",
										"name"));
						masterMap.put("head",
								(String) extractValue(masterObject, "String",
										"head"));
						masterMap.put("cover",
								(String) extractValue(masterObject, "String",
										"cover"));
						masterMap.put("strong",
								(String) extractValue(masterObject, "String",
										"strong"));
						masterMap.put("brief",
								(String) extractValue(masterObject, "String",
										"brief"));
						masterMap.put("message",
								(String) extractValue(masterObject, "String",
										"message"));
						masterMap.put("views",
								(String) extractValue(masterObject, "String",
										"views"));
						masterMap.put("fans",
								(String) extractValue(masterObject, "String",
										"fans"));
						masterMap.put("isFollow",
								(String) extractValue(masterObject, "String",
										"isFollow"));
						masterMap.put("url",
								(String) extractValue(masterObject, "String",
										"url"));
					}
					map.put("masterInfo", masterMap);

					// 店铺信息
					JSONObject shopObject = (JSONObject) extractValue(object,
							"JSONObject", "shopInfo");
					HashMap<String, Object> shopMap = new HashMap<String, Object>();
					if (shopObject != null) {
						shopMap.put("shopid",
								(String) extractValue(shopObject, "String",
										"shopid"));
						shopMap.put("logo",
								(String) extractValue(shopObject, "String",
										"logo"));
						shopMap.put("title",
								(String) extractValue(shopObject, "String",
										"title"));
						shopMap.put("collects",
								(String) extractValue(shopObject, "String",
										"collects"));
						shopMap.put("goodsNum",
								(String) extractValue(shopObject, "String",
										"goodsNum"));

						JSONArray sellerArray = (JSONArray) extractValue(
								shopObject, "JSONArray", "sellerIcon");
						List<HashMap<String, Object>> sellerList = new ArrayList<HashMap<String, Object>>();
						if (sellerArray != null && sellerArray.length() > 0) {
							for (int i = 0; i < sellerArray.length(); i++) {
								HashMap<String, Object> sellerMap = new HashMap<String, Object>();
								JSONObject sellerObj = sellerArray
										.getJSONObject(i);
								sellerMap
										.put("title",
												(String) getInstance()
														.extractValue(
																sellerObj,
																"String",
																"title"));
								sellerMap.put("type",
										(String) getInstance().extractValue(
												sellerObj, "String", "type"));
								sellerMap.put("logo",
										(String) getInstance().extractValue(
												sellerObj, "String", "logo"));
								sellerMap.put("url",
										(String) getInstance().extractValue(
												sellerObj, "String", "url"));
								sellerList.add(sellerMap);
							}
						}

						shopMap.put("sellerIcon", sellerList);

						// Stored before market is parsed, so a failure in the market loop still
						// leaves shopInfo in the result.
						map.put("shopInfo", shopMap);

						// 店铺商品
						JSONArray marketArray = (JSONArray) extractValue(
								shopObject, "JSONArray", "market");
						List<HashMap<String, Object>> marketList = new ArrayList<HashMap<String, Object>>();
						if (marketArray != null && marketArray.length() > 0) {
							for (int i = 0; i < marketArray.length(); i++) {
								HashMap<String, Object> marketMap = new HashMap<String, Object>();
								JSONObject marketObj = marketArray
										.getJSONObject(i);
								marketMap.put("gid",
										extractValue(marketObj, "String", "gid"));
								marketMap.put("type", extractValue(marketObj,
										"String", "type"));
								marketMap.put(
										"price",
										extractValue(marketObj, "String",
												"price"));
								marketMap.put(
										"message",
										extractValue(marketObj, "String",
												"message"));

								JSONObject attachs = (JSONObject) extractValue(
										marketObj, "JSONObject", "attachs");
								// The "attachment" key is missing when a goods item has no attachs
								// object.
								if (attachs != null) {
									marketMap.put(
											"attachment",
											extractValue(attachs, "String",
													"attachment"));
								}

								marketList.add(marketMap);
							}
						}
						// Put only inside the shopInfo branch, so callers must expect "market" to
						// be missing.
						map.put("market", marketList);
					}

					// 分享信息
					JSONObject shareObject = (JSONObject) extractValue(object,
							"JSONObject", "shareInfo");
					HashMap<String, Object> shareMap = new HashMap<String, Object>();
					if (shareObject != null) {
						shareMap.put("shareUrl",
								(String) extractValue(shareObject, "String",
										"shareUrl"));
						shareMap.put("shareTitle",
								(String) extractValue(shareObject, "String",
										"shareTitle"));
						shareMap.put("shareMessage",
								(String) extractValue(shareObject, "String",
										"shareMessage"));
						shareMap.put("shareImage",
								(String) extractValue(shareObject, "String",
										"shareImage"));
					}
					map.put("shareInfo", shareMap);
				}
			}
		} catch (Exception ex) {
			ex.getStackTrace();
			LogUtils.log("/////////////", ex.toString());
		}
		return map;
	}
}
