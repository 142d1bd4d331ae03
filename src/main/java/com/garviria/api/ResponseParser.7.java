package com.garviria.api;

import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON replies into lists and maps of plain values keyed by field name. Every reply
 * carries an int "status" and a "msg"; entries are read only when status is 1. Failures are logged
 * and never thrown to the caller.
 */
public class ResponseParser {
	
	public static ResponseParser instance;
	private String analysisTag="AnalysisData";

	/**
	 * Builds one flat map per post in content.post, with nested lists for achievements, honors and
	 * the three record kinds.
	 */
	public List<HashMap<String, Object>> parseSincePosts(String response){
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		try {
			JSONObject object = new JSONObject(response);
			int status=(Integer)extractValue(object, "int", "status");
			String msg=(String)extractValue(object, "String", "msg");

			// Any status other than 1 yields an empty list, and msg is not passed on.
			if(status==1){
				JSONObject content=(JSONObject)extractValue(object, "JSONObject", "content");
				if (content != null) {
				String since_time=(String)extractValue(content, "String", "since_time");
				JSONArray post=(JSONArray)extractValue(content, "JSONArray", "post");
				if(post!=null&&post.length()>0){
				for (int i = 0; i < post.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject data=post.getJSONObject(i);
					// The same since_time from the content object is copied into every post map,
					// so any single post can serve as the paging cursor.
					map.put("since_time", since_time);
					map.put("uid",extractValue(data, "String", "uid"));
					map.put("pid",extractValue(data, "String", "pid"));
					map.put("author",extractValue(data, "String", "author"));
					map.put("uname",extractValue(data, "String", "uname"));
					map.put("isheart",extractValue(data, "String", "isheart"));
					map.put("avatar",extractValue(data, "String", "avatar"));
					map.put("message",extractValue(data, "String", "message"));
					map.put("dateline",extractValue(data, "String", "dateline"));
					map.put("approves",extractValue(data, "String", "approves"));
					map.put("isSupport",extractValue(data, "String", "isSupport"));
					JSONArray achieve=(JSONArray) extractValue(data, "JSONArray", "achieve");
					List<HashMap<String, Object>> achList = new ArrayList<HashMap<String, Object>>();
					if (achieve != null&&achieve.length()>0) {
						for (int ii = 0; ii < achieve.length(); ii++) {
							HashMap<String, Object> achData = new HashMap<String, Object>();
							JSONObject object2 = achieve.getJSONObject(ii);
							achData.put("title",extractValue(object2, "String", "title"));
							achData.put("titleImage",extractValue(object2, "String", "titleImage"));
							achData.put("grade",extractValue(object2, "String", "grade"));
							achData.put("gradeImage",extractValue(object2, "String", "gradeImage"));
							JSONObject message=(JSONObject)extractValue(object2, "JSONObject", "message");
							if (message!=null) {
								achData.put("ruleText",extractValue(message, "String", "ruleText"));
								achData.put("differText",extractValue(message, "String", "differText"));
							}else{
								// Blank texts keep both keys present when an achievement has no
								// message object.
								achData.put("ruleText","");
								achData.put("differText","");
							}
							achList.add(achData);
						}
					}
					// achieve_list, honorList, dibsRecord, goldRecord and couponRecord are always
					// put, as empty lists when the source is absent. Callers can iterate them
					// without a null check.
					map.put("achieve_list", achList);

					JSONObject honor=(JSONObject)extractValue(data, "JSONObject", "honor");
					List<String>honorList=new ArrayList<String>();
					if (honor!=null) {
						JSONArray icon=(JSONArray) extractValue(honor, "JSONArray", "icon");
						if(icon!=null&&icon.length()>0){
							for (int iii = 0; iii < icon.length(); iii++) {
								String data3=icon.getString(iii);
								honorList.add(data3);
							}
						}
					}
					
					// In this method url is read from the post itself, not from its honor object
					// as elsewhere in this class.
					map.put("url",(String)extractValue(data, "String", "url"));
					map.put("honorList",honorList);
					//dibsRecord
					JSONArray dibsRecord=(JSONArray)extractValue(data, "JSONArray", "dibsRecord");
					ArrayList<HashMap<String,Object>> dibsRecordlist=new ArrayList<HashMap<String,Object>>();
					if(dibsRecord!=null&&dibsRecord.length()>0){
						for (int ivi = 0; ivi < dibsRecord.length(); ivi++) {
							HashMap<String, Object> dibsRecordMap = new HashMap<String, Object>();
							JSONObject dibsRecDdata=dibsRecord.getJSONObject(ivi);
							dibsRecordMap.put("avatar",extractValue(dibsRecDdata, "String", "avatar"));
							dibsRecordMap.put("uname",extractValue(dibsRecDdata, "String", "uname"));
							dibsRecordMap.put("amount",extractValue(dibsRecDdata, "String", "amount"));
							dibsRecordlist.add(dibsRecordMap);
						}
					}
					map.put("dibsRecord", dibsRecordlist);
					
					//goldRecord
					JSONArray goldRecord=(JSONArray)extractValue(data, "JSONArray", "goldRecord");
					ArrayList<HashMap<String,Object>> goldRecordlist=new ArrayList<HashMap<String,Object>>();
					if(goldRecord!=null&&goldRecord.length()>0){
						for (int v = 0; v < goldRecord.length(); v++) {
							HashMap<String, Object> goldRecordMap = new HashMap<String, Object>();
							JSONObject goldRecordData=goldRecord.getJSONObject(v);
							goldRecordMap.put("avatar",extractValue(goldRecordData, "String", "avatar"));
							goldRecordMap.put("uname",extractValue(goldRecordData, "String", "uname"));
							goldRecordMap.put("amount",extractValue(goldRecordData, "String", "amount"));
							goldRecordlist.add(goldRecordMap);
						}
					}
					map.put("goldRecord", goldRecordlist);
					
					//couponRecord
					JSONArray couponRecord=(JSONArray)extractValue(data, "JSONArray", "couponRecord");
					ArrayList<HashMap<String,Object>> couponRecordlist=new ArrayList<HashMap<String,Object>>();
					if(couponRecord!=null&&couponRecord.length()>0){
						for (int vi = 0; vi < couponRecord.length(); vi++) {
							HashMap<String, Object> couponRecordMap = new HashMap<String, Object>();
							JSONObject couponRecordData=couponRecord.getJSONObject(vi);
							couponRecordMap.put("avatar",extractValue(couponRecordData, "String", "avatar"));
							couponRecordMap.put("uname",extractValue(couponRecordData, "String", "uname"));
							couponRecordMap.put("coupon_name",extractValue(couponRecordData, "String", "coupon_name"));
							couponRecordMap.put("prizes",extractValue(couponRecordData, "String", "prizes"));
							couponRecordMap.put("tagid",extractValue(couponRecordData, "String", "tagid"));
							couponRecordlist.add(couponRecordMap);
						}
					}
					map.put("couponRecord", couponRecordlist);
					
					
					//level
					JSONObject level=(JSONObject)extractValue(data, "JSONObject", "level");
					if(level!=null){
						map.put("level",extractValue(level, "String", "level"));
					}else{
						// "" stands in when the post has no level object, so the key is always
						// set.
						map.put("level","");
					}
					
					
					list.add(map);
				}
				}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Posts added before an exception are kept. If the third post is not a JSON object, the
		// list holds the first two and the rest are dropped.
		return list;
	}

	/**
	 * Parses a user's profile page: their threads, counters, achievements, honors, seller icons
	 * and market goods.
	 */
	public HashMap<String, Object> parseUserProfile(JSONObject response) {
		String status = null;
		String message = null;
		HashMap<String, Object> responseMap = new HashMap<String, Object>();
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				List<HashMap<String, Object>> threads_list = new ArrayList<HashMap<String, Object>>();
				JSONArray touringgroups = response.getJSONArray("threads");
				// threads is required. If it is missing, the throw skips every key below,
				// including avatar and uname.
				for (int i = 0; i < touringgroups.length(); i++) {
					HashMap<String, Object> threads_map = new HashMap<String, Object>();
					JSONObject touringgroup = touringgroups.getJSONObject(i);
					threads_map.put("type", touringgroup.getString("type").toString().trim());
					threads_map.put("tid", touringgroup.getString("tid").toString().trim());
					
					JSONObject article=(JSONObject)extractValue(touringgroup, "JSONObject", "article");
					if(article!=null){
					threads_map.put("articleid",extractValue(article, "String", "id"));
					threads_map.put("articletype",extractValue(article, "String", "type"));
					threads_map.put("articletitle",extractValue(article, "String", "title"));
					threads_map.put("brief",extractValue(article, "String", "brief"));
					}
					threads_map.put("message", touringgroup.getString("message").toString().trim());
					threads_map.put("dateline", touringgroup.getString("dateline").toString().trim());
					threads_map.put("replies", touringgroup.getString("replies").toString().trim());
					threads_map.put("approves", touringgroup.getString("approves").toString().trim());
					threads_map.put("views", touringgroup.getString("views").toString().trim());
					// attachs is read with getJSONArray, which throws when the key is absent. That
					// ends the thread loop for the whole response.
					JSONArray attachss = touringgroup.getJSONArray("attachs");
					List<HashMap<String, Object>> attachs_list = new ArrayList<HashMap<String, Object>>();
					if (attachss != null && attachss.length() > 0) {
						for (int j = 0; j < attachss.length(); j++) {
							HashMap<String, Object> attachs_map = new HashMap<String, Object>();
							JSONObject attachs = attachss.getJSONObject(j);
							attachs_map.put("attachment", attachs.getString("attachment").toString().trim());
							attachs_list.add(attachs_map);
						}
					}
					threads_map.put("attachs", attachs_list);
					threads_map.put("isnice", touringgroup.getString("isnice").toString().trim());
				
					threads_list.add(threads_map);
				}	
				responseMap.put("threads", threads_list);// 主题列表
				responseMap.put("avatar", response.getString("avatar").toString().trim());// logo
				responseMap.put("uname", response.getString("uname").toString().trim());// 昵称
				responseMap.put("follows", response.getString("follows").toString().trim());// 関注
				responseMap.put("fans", response.getString("fans").toString().trim());// 粉丝
				responseMap.put("approves", response.getString("approves").toString().trim());// 喜欢数
				
				// 是否通过认证
				responseMap.put("isShop", extractValue(response, "String", "isShop"));
				responseMap.put("shopid", extractValue(response, "String", "shopid"));
				responseMap.put("logo", extractValue(response, "String", "logo"));
				responseMap.put("title", extractValue(response, "String", "title"));
				responseMap.put("collects", extractValue(response, "String", "collects"));
				responseMap.put("displayorder", extractValue(response, "String", "displayorder"));
				//是否关注过此库
				
				
				responseMap.put("isFollow", response.getString("isFollow").toString().trim());// 关注
				JSONArray hisAchieve = response.getJSONArray("hisAchieve");
				List<HashMap<String, Object>> hisAchievelist = new ArrayList<HashMap<String, Object>>();
				// Here hisAchieve is required, and every entry needs a "message" object with both
				// texts. One incomplete entry aborts the rest of the profile. parseSincePosts
				// fills "" instead.
				if (hisAchieve.length() > 0) {
					for (int j = 0; j < hisAchieve.length(); j++) {
						HashMap<String, Object> hisachmap = new HashMap<String, Object>();
						JSONObject hisachjson = hisAchieve.getJSONObject(j);
						hisachmap.put("title", hisachjson.getString("title").trim());
						hisachmap.put("titleImage", hisachjson.getString("titleImage").trim());
						hisachmap.put("grade", hisachjson.getString("grade").trim());
						hisachmap.put("gradeImage", hisachjson.getString("gradeImage").trim());
						JSONObject jsonObject = hisachjson.getJSONObject("message");
						hisachmap.put("ruleText", jsonObject.getString("ruleText").trim());
						hisachmap.put("differText", jsonObject.getString("differText").trim());
						hisAchievelist.add(hisachmap);
					}
				}

				responseMap.put("hisAchieve", hisAchievelist);
				JSONObject honorJson=(JSONObject)extractValue(response, "JSONObject", "honor");
				List<String>honorList=new ArrayList<String>();
				if (honorJson!=null) {
					JSONArray icon=(JSONArray) extractValue(honorJson, "JSONArray", "icon");
					if(icon!=null&&icon.length()>0){
						for (int iii = 0; iii < icon.length(); iii++) {
							String data3=icon.getString(iii);
							honorList.add(data3);
						}
					}
				}
				
				responseMap.put("url",(String)extractValue(honorJson, "String", "url"));
				responseMap.put("honorList",honorList);
				
				// The level object and its "level" string are required. If either is missing,
				// isim, isGag, sellerIcon, goodsNum and market are left out.
				responseMap.put("level",response.getJSONObject("level").getString("level").trim());
				responseMap.put("isim", extractValue(response, "String", "isim"));
				//是否被禁言
				responseMap.put("isGag", extractValue(response, "String", "isGag"));
				//sellerIcon
				JSONArray sellerIconArray=(JSONArray)getInstance().extractValue(response, "JSONArray", "sellerIcon");
				List<HashMap<String,Object>> sellerIconList=new ArrayList<HashMap<String,Object>>();
				if (sellerIconArray!=null&&sellerIconArray.length()>0) {
					for (int i2 = 0; i2 < sellerIconArray.length(); i2++) {
						HashMap<String, Object> map=new HashMap<String, Object>();
						JSONObject sellerIconObject=sellerIconArray.getJSONObject(i2);
						map.put("title",(String)getInstance().extractValue(sellerIconObject, "String", "title"));
						map.put("type",(String)getInstance().extractValue(sellerIconObject, "String", "type"));
						map.put("logo",(String)getInstance().extractValue(sellerIconObject, "String", "logo"));
						map.put("url",(String)getInstance().extractValue(sellerIconObject, "String", "url"));
						sellerIconList.add(map);
					}
				}
				responseMap.put("sellerIcon", sellerIconList);
				responseMap.put("goodsNum",(String)getInstance().extractValue(response, "String", "goodsNum"));
				
				JSONArray marketArray=(JSONArray)getInstance().extractValue(response, "JSONArray", "market");
				List<HashMap<String,Object>> marketList=new ArrayList<HashMap<String,Object>>();
				if (marketArray!=null&&marketArray.length()>0) {
					for (int i2 = 0; i2 < marketArray.length(); i2++) {
						HashMap<String, Object> marketMap=new HashMap<String, Object>();
						JSONObject marketObject=marketArray.getJSONObject(i2);
						marketMap.put("gid",(String)getInstance().extractValue(marketObject, "String", "gid"));
						marketMap.put("type",(String)getInstance().extractValue(marketObject, "String", "type"));
						marketMap.put("price",(String)getInstance().extractValue(marketObject, "String", "price"));
						JSONObject attachs=(JSONObject)getInstance().extractValue(marketObject, "JSONObject", "attachs");
						if (attachs!=null) {
							marketMap.put("attachment",(String)getInstance().extractValue(attachs, "String", "attachment"));
						}else{
							// Market entries always carry "attachment", with "" when the attachs
							// object is absent.
							marketMap.put("attachment","");
						}
						marketList.add(marketMap);
					}
				}
				responseMap.put("market", marketList);
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Keys are put one by one, so an exception leaves a partly filled map rather than an empty
		// one. If "fans" is missing, the result still holds threads, avatar, uname and follows,
		// but nothing from "fans" on. A status other than 1 gives an empty map, never null.
		return responseMap;
	}
	/**
	 * Parses a page of threads. With type "other", the owner's profile fields are added as well.
	 */
	public HashMap<String, Object> parseThreadPage(String response,String type) {
		String status=null,message=null;
		HashMap<String, Object> responseMap=null;
		try {
			JSONObject responseObject=new JSONObject(response);
			status=responseObject.getInt("status")+"";
			message=responseObject.getString("msg").toString().trim();
			if (status.equals("1")) {
				// The map is created only for status 1, so any other status also returns null.
				responseMap = new HashMap<String, Object>();
				//获取一系列主题
				List<HashMap<String, Object>>morepages_list=new ArrayList<HashMap<String,Object>>();
				JSONArray thread=responseObject.getJSONArray("threads");
				for (int i = 0; i < thread.length(); i++) {
					HashMap<String, Object>morepages=new HashMap<String, Object>();
					JSONObject morepagesdata=thread.getJSONObject(i);
					// "topic" marks entries from this parser. parsePostsMap marks its entries
					// "posts", so merged lists can tell the two apart.
					morepages.put("tag", "topic");
					morepages.put("type", morepagesdata.getString("type").toString().trim());// 类型
					morepages.put("tid", morepagesdata.getString("tid").toString().trim());// 帖子id
					JSONObject article=(JSONObject)extractValue(morepagesdata, "JSONObject", "article");
					if(article!=null){
					morepages.put("articleid",extractValue(article, "String", "id"));
					morepages.put("articletype",extractValue(article, "String", "type"));
					morepages.put("title",extractValue(article, "String", "title"));
					morepages.put("brief",extractValue(article, "String", "brief"));
					}
					morepages.put("message", morepagesdata.getString("message").toString().trim());// 内容
					morepages.put("dateline", morepagesdata.getString("dateline").toString().trim());// 发帖时间
					morepages.put("replies", morepagesdata.getString("replies").toString().trim());// 回复数
					morepages.put("approves", morepagesdata.getString("approves").toString().trim());// 喜欢数
					JSONArray attachs=morepagesdata.getJSONArray("attachs");//对应的图片
					List<HashMap<String, Object>>links_list=new ArrayList<HashMap<String,Object>>();
					// A missing attachs key throws before this check, so every thread must carry
					// the array, even an empty one.
					if (attachs.length()>0) {
						for (int j = 0; j < attachs.length(); j++) {
							HashMap<String, Object>links=new HashMap<String, Object>();
							JSONObject attachsdata=attachs.getJSONObject(j);
							links.put("attachment", attachsdata.getString("attachment").toString().trim());
							links_list.add(links);
						}
					}
					morepages.put("attachs", links_list);
					morepages_list.add(morepages);
				}
				responseMap.put("threads", morepages_list);

			
				//个人库查询的多余部分
				if (type.equals("other")) {
					// Profile fields are added only when type is "other". A null type throws
					// inside the try, so the whole result becomes null.
					responseMap.put("avatar", responseObject.getString("avatar").toString().trim());// logo
					responseMap.put("uname", responseObject.getString("uname").toString().trim());// 昵称
					responseMap.put("follows", responseObject.getString("follows").toString().trim());// 関注
					
					// 是否通过认证
					responseMap.put("isShop", extractValue(responseObject, "String", "isShop"));
					responseMap.put("shopid", extractValue(responseObject, "String", "shopid"));
					responseMap.put("logo", extractValue(responseObject, "String", "logo"));
					responseMap.put("title", extractValue(responseObject, "String", "title"));
					responseMap.put("collects", extractValue(responseObject, "String", "collects"));
					//是否关注过此库
					responseMap.put("fans", responseObject.getString("fans").toString().trim());// 粉丝
					responseMap.put("isFollow", responseObject.getString("isFollow").toString().trim());// 是否
					JSONArray hisAchieve = responseObject.getJSONArray("hisAchieve");
					List<HashMap<String, Object>> hisAchievelist = new ArrayList<HashMap<String, Object>>();
					if (hisAchieve.length() > 0) {
						for (int j = 0; j < hisAchieve.length(); j++) {
							HashMap<String, Object> hisachmap = new HashMap<String, Object>();
							JSONObject hisachjson = hisAchieve.getJSONObject(j);
							hisachmap.put("title", hisachjson.getString("title").trim());
							hisachmap.put("titleImage", hisachjson.getString("titleImage").trim());
							hisachmap.put("grade", hisachjson.getString("grade").trim());
							hisachmap.put("gradeImage", hisachjson.getString("gradeImage").trim());
							JSONObject jsonObject = hisachjson.getJSONObject("message");
							hisachmap.put("ruleText", jsonObject.getString("ruleText").trim());
							hisachmap.put("differText", jsonObject.getString("differText").trim());
							hisAchievelist.add(hisachmap);
						}
					}
					responseMap.put("hisAchieve", hisAchievelist);
					responseMap.put("level",responseObject.getJSONObject("level").getString("level").trim());
					responseMap.put("isim", extractValue(responseObject, "String", "isim"));
					//是否被禁言
					responseMap.put("isGag", extractValue(responseObject, "String", "isGag"));
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
			// Unlike parseUserProfile, any failure here returns null, not a partial map. Callers
			// must null-check.
			responseMap=null;
		}
		return responseMap;
	}
	
	//解析喜欢主题
	public List<HashMap<String, Object>> parseNiceThreads(JSONObject response) {
		String status = null, message = null;
		List<HashMap<String, Object>> content = new ArrayList<HashMap<String, Object>>();
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				JSONArray nice = response.getJSONArray("nice");
				// "nice" is read with getJSONArray, so its absence throws and yields an empty
				// list. The null check only guards the loop.
				if(nice!=null&&nice.length()>0){
				for (int i = 0; i < nice.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = nice.getJSONObject(i);
					map.put("type", jsonObject.getString("type").toString().trim());// 类型
					map.put("tid", jsonObject.getString("tid").toString().trim());// 帖子id
					map.put("approves", jsonObject.getString("approves").toString().trim());// 喜欢数
					map.put("isnice", jsonObject.getString("isnice").toString().trim());
					
					JSONObject article=(JSONObject)extractValue(jsonObject, "JSONObject", "article");
					if (article!=null) {
						map.put("articleid",extractValue(article, "String", "id"));
						map.put("articletype",extractValue(article, "String", "type"));
						map.put("title",extractValue(article, "String", "title"));
						map.put("brief",extractValue(article, "String", "brief"));
					}
					// thumb is required and is read last. An entry lacking it is dropped, along
					// with every entry after it.
					map.put("thumb", jsonObject.getString("thumb").toString().trim());// 帖子
					content.add(map);
				}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Entries parsed before a failure stay in the returned list.
		return content;
	}

	// 解析回复页面
	public List<HashMap<String, Object>> parsePostReplies(JSONObject response) {
		String status = null, message = null;
		List<HashMap<String, Object>> content = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> map=null;
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				JSONArray nice = response.getJSONArray("posts");
				if (nice != null && nice.length() > 0) {
					for (int i = 0; i < nice.length(); i++) {
						map = new HashMap<String, Object>();
						JSONObject jsonObject = nice.getJSONObject(i);
						map.put("pid",(String)extractValue(jsonObject, "String", "pid"));
						map.put("tid",(String)extractValue(jsonObject, "String", "tid"));// 帖子id
						map.put("message", (String)extractValue(jsonObject, "String", "message"));
						map.put("dateline",(String)extractValue(jsonObject, "String", "dateline"));
						map.put("tuid", (String)extractValue(jsonObject, "String", "tuid"));
						map.put("author",(String)extractValue(jsonObject, "String", "author"));
						map.put("tmessage", (String)extractValue(jsonObject, "String", "tmessage"));
						map.put("ttype",(String)extractValue(jsonObject, "String", "ttype"));
						JSONObject tattach=(JSONObject)extractValue(jsonObject, "JSONObject", "tattach");
						// The "attachment" key is left out entirely when tattach is absent.
						// Callers get null from get("attachment") and cannot rely on an empty
						// string as they can for market entries.
						if (tattach!=null) {
							map.put("attachment",(String)extractValue(tattach, "String", "attachment"));
						}
						content.add(map);
					}
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		// Entries parsed before a failure stay in the returned list. Non-1 status gives an empty
		// list.
		return content;
	}
	// 解析帖子
	public HashMap<String, Object> parsePostsMap(String response) {
		String status = null, message = null;
		HashMap<String, Object> responseMap =null;
		try {
			JSONObject json=new JSONObject(response);
			status = json.getInt("status") + "";
			message = json.getString("msg").toString().trim();
			
			if (status.equals("1")) {
				// The map exists only for status 1. On any other status, or any failure, null is
				// returned.
				responseMap = new HashMap<String, Object>();
				List<HashMap<String, Object>> nice_list = new ArrayList<HashMap<String, Object>>();
				JSONArray posts = json.getJSONArray("posts");
				// Every field below is required. One post missing, say, "thumb" makes the whole
				// result null.
				for (int i = 0; i < posts.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = posts.getJSONObject(i);
					map.put("tag", "posts");
					map.put("type", jsonObject.getString("type").toString().trim());// 类型
					map.put("tid", jsonObject.getString("tid").toString().trim());// 帖子
					map.put("uname", jsonObject.getString("uname").toString().trim());// 会员备注昵称
					map.put("message", jsonObject.getString("message").toString().trim());// 回复的帖子内容
					map.put("dateline", jsonObject.getString("dateline").toString().trim());
					map.put("title", jsonObject.getString("title").toString().trim());
					map.put("thumb", jsonObject.getString("thumb").toString().trim());
					nice_list.add(map);
				}
				responseMap.put("posts", nice_list);
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
			responseMap=null;
		}
		return responseMap;
	}

	/**
	 * Parses a content list of messages. The tag picks which payload field each entry carries.
	 */
	public List<HashMap<String, Object>>parseContentList(JSONObject response, String tag){
		String status = null, message = null;
		List<HashMap<String, Object>>responseList =new ArrayList<HashMap<String,Object>>();
		try {
			status = response.getInt("status") + "";
			message = response.getString("msg").toString().trim();
			if (status.equals("1")) {
				JSONArray Messages = response.getJSONArray("content");
				for (int i = 0; i < Messages.length(); i++) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					JSONObject jsonObject = Messages.getJSONObject(i);
					// The tag decides the payload field: "idetify", spelled as it stands, reads
					// "cost" and leaves "message" unset. Any other tag reads "message". A null tag
					// throws on the first entry and keeps only the entries already added.
					if (tag.equals("idetify")) {
						map.put("cost", jsonObject.getString("cost").toString().trim());
					}else{
						map.put("message", jsonObject.getString("message").toString().trim());
					}
					// pid is the only optional field per entry. Every other field is read with
					// getString and must be present.
					map.put("pid", extractValue(jsonObject, "String", "pid"));
					map.put("type", jsonObject.getString("type").toString().trim());// 类型
					map.put("uid", jsonObject.getString("uid").toString().trim());
					map.put("tid", jsonObject.getString("tid").toString().trim());// 帖子id
					map.put("time", jsonObject.getString("time").toString().trim());
					map.put("avatar", jsonObject.getString("avatar").toString().trim());
					map.put("uname", jsonObject.getString("uname").toString().trim());
					// attachs is stored as its string form, not parsed into a list as in the
					// thread parsers.
					map.put("attachs", jsonObject.getString("attachs").toString().trim());
					map.put("isread", jsonObject.getString("isread").toString().trim());// 是否读过
					
					JSONObject honor=(JSONObject)extractValue(jsonObject, "JSONObject", "honor");
					List<String>honorList=new ArrayList<String>();
					if (honor!=null) {
						JSONArray icon=(JSONArray) extractValue(honor, "JSONArray", "icon");
						if(icon!=null&&icon.length()>0){
							for (int ii = 0; ii < icon.length(); ii++) {
								String data=icon.getString(ii);
								honorList.add(data);
							}
						}
					}
					
					map.put("url",(String)extractValue(honor, "String", "url"));
					map.put("honorList",honorList);
					responseList.add(map);
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
			LogUtils.log("/////////////",e.toString());
		}
		return responseList;
	}
}
