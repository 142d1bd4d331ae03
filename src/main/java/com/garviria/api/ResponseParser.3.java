package com.garviria.api;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts server JSON replies into plain maps and lists whose keys match the JSON field names.
 * Each parser catches every exception and returns what it had built so far, so a caller may get a
 * partial result instead of an error.
 */
public class ResponseParser {
	
	public static ResponseParser instance;
	private String analysisTag="AnalysisData";

	/**
	 * 解析邀请好友
	 * @param jsonObject
	 */
	public HashMap<String,Object> parseInviteInfo(JSONObject jsonObject) {
		// This map is returned even on failure. If "content" is missing it comes back empty. If
		// "invlist" is missing it holds the six header fields but no "list" and no reward entries.
		HashMap<String,Object> map = new HashMap<String,Object>();
		try{
			JSONObject content = jsonObject.getJSONObject("content");
			Object uname = this.extractValue(content, "String", "uname");
			Object avatar = this.extractValue(content, "String", "avatar");
			Object invcode = this.extractValue(content, "String", "invcode");
			Object gold = this.extractValue(content, "String", "gold");
			Object money = this.extractValue(content, "String", "money");
			Object shareurl = this.extractValue(content, "String", "shareurl");
			
			map.put("uname", uname);
			map.put("avatar", avatar);
			map.put("invcode", invcode);
			map.put("gold", gold);
			map.put("money", money);
			map.put("shareurl", shareurl);
			
			// getJSONArray throws when the key is absent or is not an array. That jumps to the
			// catch and skips the i_gold, i_money and i_prize blocks below.
			JSONArray invlist = content.getJSONArray("invlist");//列表
			List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
			if(invlist!=null){//不为空
				if( invlist.length()>0 ){
					for( int i=0; i < invlist.length() ; i++ ){
						HashMap<String,Object> map_list = new HashMap<String,Object>();
						JSONObject object = invlist.getJSONObject(i);
						Object iuname;
						Object iavatar;
						Object ititle;
						Object ireward;
						
						iavatar = this.extractValue(object, "String", "avatar");
						iuname = this.extractValue(object, "String", "uname");
						ititle = this.extractValue(object, "String", "title");
						ireward = this.extractValue(object, "String", "reward");
						
						map_list.put("avatar", iavatar);
						map_list.put("uname", iuname);
						map_list.put("title", ititle);
						map_list.put("reward", ireward);
						
						list.add(map_list);
						
					}
				}
			}
			map.put("list", list);
			
			
			// Only the first element of each reward array is read, here and for i_money and
			// i_prize. When an array is empty or absent its key is left out of the map, not set to
			// null.
			JSONArray i_gold = (JSONArray)this.extractValue(content, "JSONArray", "i_gold");
			if ( i_gold!=null&&i_gold.length()>0 ) {
				JSONObject iobject = i_gold.getJSONObject(0);
				Object type = this.extractValue(iobject, "String", "type");
				Object num = this.extractValue(iobject, "String", "num");
				Object amount = this.extractValue(iobject, "String", "amount");
				HashMap<String,Object> map_iobject = new HashMap<String,Object>();
				
				map_iobject.put("type", type);
				map_iobject.put("num", num);
				map_iobject.put("amount", amount);
				map.put("i_gold", map_iobject);
			}
			
			JSONArray i_money = (JSONArray)this.extractValue(content, "JSONArray", "i_money");
			if ( i_money!=null&&i_money.length()>0 ) {
				HashMap<String,Object> map_imoney = new HashMap<String,Object>();
				JSONObject iobject = i_money.getJSONObject(0);
				Object type = this.extractValue(iobject, "String", "type");
				Object num = this.extractValue(iobject, "String", "num");
				Object amount = this.extractValue(iobject, "String", "amount");
				
				map_imoney.put("type", type);
				map_imoney.put("num", num);
				map_imoney.put("amount", amount);
				map.put("i_money", map_imoney);
			}
			
			JSONArray i_prize = (JSONArray)this.extractValue(content, "JSONArray", "i_prize");
			if ( i_prize!=null&&i_prize.length()>0 ) {
				HashMap<String,Object> map_iprize = new HashMap<String,Object>();
				JSONObject iobject = i_prize.getJSONObject(0);
				Object rid = this.extractValue(iobject, "String", "rid");
				Object title = this.extractValue(iobject, "String", "title");
				Object image = this.extractValue(iobject, "String", "image");
				Object num = this.extractValue(iobject, "String", "num");
				Object rnum = this.extractValue(iobject, "String", "rnum");
				
				map_iprize.put("rid", rid);
				map_iprize.put("title", title);
				map_iprize.put("image", image);
				map_iprize.put("num", num);
				map_iprize.put("rnum", rnum);
				map.put("i_prize", map_iprize);
			
			}
			
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("/////////////", e.toString());
		
		}
			
		return map;
			
	}
	
	/**
	 * 文章列表
	 * @param jsonObject
	 * @return
	 */
	public List<HashMap<String,Object>> parseDailyArticles(JSONObject jsonObject) {
		// Builds one map per element of "content", in array order. A failure partway keeps the
		// rows already added and drops the rest, so the list can be shorter than the array.
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray content = jsonObject.getJSONArray("content");
			
			for(int i=0; i<content.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject object = content.getJSONObject(i);
				// The cast throws ClassCastException if extractValue yields something other than a
				// String. That ends the loop through the catch.
				String image = (String)this.extractValue(object, "String", "image");
				String title = (String)this.extractValue(object, "String", "title");
				String brief = (String)this.extractValue(object, "String", "brief");
				String month = (String)this.extractValue(object, "String", "month");
				String day = (String)this.extractValue(object, "String", "day");
				String isCollect = (String)this.extractValue(object, "String", "isCollect");
				String id = (String)this.extractValue(object, "String", "id");
				
				map.put("image", image);
				map.put("title", title);
				map.put("brief", brief);
				map.put("month", month);
				map.put("day", day);
				map.put("isCollect", isCollect);
				map.put("id", id);
				
				list.add(map);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return list;
	}
	
	/**
	 * 通用JSON结果
	 * @param content
	 * @return
	 */
	public List<HashMap<String,Object>> parseResult(JSONObject content){
		// The list always holds at most one map. It is empty when "msg" or "status" cannot be
		// read, so check its size before calling get(0).
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		
		try{
			HashMap<String,Object> map = new HashMap<String,Object>();
			
			String msg = content.getString("msg");
			// org.json's getInt also accepts a numeric string such as "1" and throws for any other
			// text.
			int status = content.getInt("status");
			map.put("msg", msg);
			map.put("status", status);
			
			list.add(map);
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
		
		return list;
	}

	/**
	 * 解析收/支列表
	 * @param jsonObject
	 */
	public List<Map<String,Object>> parseIncomeList(JSONObject jsonObject) {
		// Unlike the other list parsers, this one returns null on any failure, including a missing
		// "content" key. An empty array yields an empty list.
		List<Map<String,Object>> tagsList = null;
		try{
			tagsList = new ArrayList<Map<String,Object>>();
			JSONArray array = jsonObject.getJSONArray("content");
			if ( array != null && array.length() > 0 ) {
				for ( int i = 0 ; i < array.length() ; i++ ) {
					JSONObject object = array.getJSONObject(i);
					
				    Object dateline = this.extractValue(object, "String", "dateline");
				    Object isincome = this.extractValue(object, "String", "isincome");
				    Object amount = this.extractValue(object, "String", "amount");
				    Object title = this.extractValue(object, "String", "title");
				    Object unique = this.extractValue(object, "String", "unique");
				    Object comment = this.extractValue(object, "String", "comment");
				    
				    Map<String,Object> map = new HashMap<String,Object>();
				    map.put("dateline", dateline);
				    map.put("isincome", isincome);
				    map.put("amount", amount);
				    map.put("title", title);
				    map.put("unique", unique);
				    map.put("comment", comment);
				    
				    tagsList.add(map);
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
			// Rows already parsed are dropped, so the caller sees either the full list or null,
			// never a partial list.
			tagsList = null;
		}
		return tagsList;
	}

	/**
	 * articleDetail
	 * @param jsonObject
	 * @return
	 */
	public HashMap<String, Object> parseArticleDetail(JSONObject jsonObject) {
		// The top-level fields are stored before "otherList" is read. If "otherList" is missing
		// they are still returned, just without "list".
		HashMap<String, Object> map = new HashMap<String,Object>();
		
		try{
			JSONObject content = jsonObject.getJSONObject("content");
			//文章主题
			String issue = (String)this.extractValue(content, "String", "title");
			String brief = (String)this.extractValue(content, "String", "brief");
			String collects = (String)this.extractValue(content, "String", "collects");
			String url = (String)this.extractValue(content, "String", "url");
			String shareurl = (String)this.extractValue(content, "String", "shareurl");
			String isCollect = (String)this.extractValue(content, "String", "isCollect");
			String image = (String)this.extractValue(content, "String", "image");
			String views = (String)this.extractValue(content, "String", "views");
			String posts = (String)this.extractValue(content, "String", "posts");
			
			// The article title is held in the variable issue but stored under "title", the same
			// key the other articles use.
			map.put("title", issue);
			map.put("brief", brief);
			map.put("collects", collects);
			map.put("url",url);
			map.put("shareurl",shareurl);
			map.put("isCollect", isCollect);
			map.put("image",image);
			map.put("views", views);
			map.put("posts",posts);
			
			//otherList 其他文章列表
			JSONArray othersArray = content.getJSONArray("otherList");
			List<HashMap<String,Object>> othersList = new ArrayList<HashMap<String,Object>>();
			
			if( othersArray != null && othersArray.length() > 0 ){
				
				for( int i=0; i<othersArray.length(); i++ ){
					HashMap<String,Object> otherArticle = new HashMap<String,Object>();
					
					JSONObject obj = othersArray.getJSONObject(i);
					
					// Reassigning issue, brief, image and collects here does not change the
					// top-level entries. The map already holds the earlier String references.
					issue = (String)this.extractValue(obj, "String", "title");
					brief = (String)this.extractValue(obj, "String", "brief");
					String id = (String)this.extractValue(obj, "String", "id");
					image = (String)this.extractValue(obj, "String", "image");
					String isCollectS = (String)this.extractValue(obj, "String", "isCollect");
					collects = (String)this.extractValue(obj, "String", "collects");
					
					otherArticle.put("title", issue);
					otherArticle.put("brief", brief);
					otherArticle.put("id", id);
					otherArticle.put("image", image);
					otherArticle.put("isCollect",isCollectS);
					otherArticle.put("collects",collects);
					
					
					
					othersList.add(otherArticle);
					
				}
				
			}
			
			map.put("list", othersList);
			
		}catch(Exception e){
			e.printStackTrace();
			
		}
		
		return map;
		
	}

	/**
	 * 解析评论列表
	 * @param jsonObject
	 */
	public List<HashMap<String,Object>> parseCommentList2(JSONObject jsonObject) {
		//全文评论列表
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray content = jsonObject.getJSONArray("content");
			for(int i=0; i<content.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject obj = content.getJSONObject(i);
				
				Object pid = this.extractValue(obj, "String", "pid");//评论ID
				Object author = this.extractValue(obj, "String", "author");//评论用户名
				Object uid = this.extractValue(obj, "String", "uid");//评论用户ID
				Object uname = this.extractValue(obj, "String", "uname");
				Object message = this.extractValue(obj, "String", "message");//评论内容
				Object dateline = this.extractValue(obj, "String", "dateline");//评论时间戳
				Object isheart = this.extractValue(obj, "String", "isheart");
				Object avatar = this.extractValue(obj, "String", "avatar");//用户头像
				Object approves = this.extractValue(obj, "String", "approves");
				Object isSupport = this.extractValue(obj, "String", "isSupport");
				 
				map.put("pid", pid);
				map.put("author", author);
				map.put("uid", uid);
				map.put("uname", uname);
				map.put("message", message);
				map.put("dateline", dateline);
				map.put("isheart", isheart);
				map.put("avatar", avatar);
				map.put("approves", approves);
				map.put("isSupport", isSupport);
				
				// Created for every comment, so "achieve_list" is always present and is empty when
				// the comment has no achievements.
				List<HashMap<String,Object>> list1 = new ArrayList<HashMap<String,Object>>();
				if(obj!=null){
				JSONArray achieve_list = (JSONArray)this.extractValue(obj, "JSONArray", "achieve");
				if(achieve_list != null){
					if( achieve_list.length() > 0 ){
							for(int k=0; k<achieve_list.length(); k++){
							HashMap<String,Object> map1 = new HashMap<String,Object>();
							JSONObject object = achieve_list.getJSONObject(k);
							Object title = this.extractValue(object, "String", "title");
							Object titleImage = this.extractValue(object, "String", "titleImage");
							Object grade = this.extractValue(object, "String", "grade");
							Object gradeImage = this.extractValue(object, "String", "gradeImage");
							
						    map1.put("title", title);//称号信息[map]
						    map1.put("titleImage", titleImage);//称号信息[map]
						    map1.put("grade", grade);//称号信息[map]
						    map1.put("gradeImage", gradeImage);//称号信息[map]
							
				    		// When "message" is absent, both text keys are set to empty strings.
				    		// Every achievement map therefore carries the same six keys.
				    		JSONObject message_obj = (JSONObject)this.extractValue(object, "JSONObject", "message");
							if(message_obj!=null){
						    	Object ruleText = this.extractValue(message_obj, "String", "ruleText");
						    	Object differText = this.extractValue(message_obj, "String", "differText");
						    	map1.put("ruleText", ruleText);
						    	map1.put("differText", differText);
							}else{
								map1.put("ruleText", "");
								map1.put("differText", "");
							}
							
							list1.add(map1);
						}
					}
				}
				}
			map.put("achieve_list", list1);
			 
			if(obj!=null){
				// "level" is always put, as an empty string when the nested level object is
				// missing.
				JSONObject level_obj = (JSONObject)this.extractValue(obj, "JSONObject", "level");
				if(level_obj!=null){
					Object level = this.extractValue(level_obj, "String", "level");
					map.put("level", level);
				}else{
					map.put("level", "");
				}
			}else{
				map.put("level", "");	
			}
				list.add(map);
			} 
			
		}catch( Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
			
		return list;
		
	}
	
	/**
	 * 标签列表
	 * @param jsonObject
	 * @return
	 */
	public List<HashMap<String,Object>> parseTagList2(JSONObject jsonObject) {
		// Rows parsed before a failure are kept. The list is empty if "content" cannot be read.
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray tarry = jsonObject.getJSONArray("content");
			for(int i=0; i<tarry.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject obj = tarry.getJSONObject(i);
				Object tagid = this.extractValue(obj, "String", "tagid");//tagid
				Object tagname = this.extractValue(obj, "String", "tagname");//标签名
				Object background = this.extractValue(obj, "String", "background");//背景图
				Object uses = this.extractValue(obj, "String", "uses");//使用次数
				Object status = this.extractValue(obj, "String", "status");//状态
				Object endTime = this.extractValue(obj, "String", "endTime");//结束时间
				
				map.put("tagid", tagid);
				map.put("tagname", tagname);
				map.put("background", background);
				map.put("uses", uses);
				map.put("status", status);
				map.put("endTime", endTime);
				
				list.add(map);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
			
		return list;
		
	}
	
	/**
	 * 文章列表
	 * @param jsonObject
	 * @return
	 */
	public List<HashMap<String,Object>> parseArticleList2(JSONObject jsonObject) {
		// Each row carries eleven keys, all read as strings. An exception partway returns only the
		// rows already added.
		List<HashMap<String,Object>> list = new ArrayList<HashMap<String,Object>>();
		try{
			JSONArray tarry = jsonObject.getJSONArray("content");
			for(int i=0; i<tarry.length(); i++){
				HashMap<String,Object> map = new HashMap<String,Object>();
				JSONObject obj = tarry.getJSONObject(i);
				
				Object id = this.extractValue(obj, "String", "id");// 文章id
				Object image = this.extractValue(obj, "String", "image");// 封面
				Object title = this.extractValue(obj, "String", "title");// 标题
				Object brief = this.extractValue(obj, "String", "brief");// 简介
				Object date = this.extractValue(obj, "String", "date");// 日期
				Object views = this.extractValue(obj, "String", "views");// 阅读数量
				Object collects = this.extractValue(obj, "String", "collects");// 收藏数量
				Object week = this.extractValue(obj, "String", "week");// 星期
				Object isCollect = this.extractValue(obj, "String", "isCollect");// 是否已经收藏
				Object posts = this.extractValue(obj, "String", "posts");// 评论数量
				Object isShow = this.extractValue(obj, "String", "isShow");
				
				map.put("id", id);
				map.put("image", image);
				map.put("title", title);
				map.put("brief", brief);
				map.put("date", date);
				map.put("views", views);
				map.put("collects", collects);
				map.put("week", week);
				map.put("isCollect", isCollect);
				map.put("posts", posts);
				map.put("isShow", isShow);
				
				list.add(map);
				
			}
			
		}catch(Exception e){
			e.printStackTrace();
			LogUtils.log("//////////", e.toString());
		}
			
		return list;
	}
	
}
