package com.garviria.api;

import com.garviria.modle.CommunityModle;
import com.garviria.modle.PersonModle;
import com.garviria.modle.TagInfo;
import com.garviria.modle.TagItem;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

// Turns the JSON of a community page into a map of tag information, posts and related tags.
public class ResponseParser {
	// singleInstance
	public static ResponseParser instance;

	private String analysisTag = "AnalysisData";

	/**
	 * Parses a community response into a map with the keys "isShow", "tagInfo", "since_time",
	 * "recommond", "list" and "relateTagList". It returns null if any exception is thrown while
	 * parsing. It returns an empty, non-null map when status is not 1, so callers must tell
	 * "failed" apart from "nothing to show". The type argument picks the layout of "list": 6 is
	 * the ranking, 5 is detailed posts, and any other value gives the plain post list.
	 */
	public HashMap<String, Object> parseCommunityData(JSONObject data, int type) {
		HashMap<String, Object> commdAnalyData = null;

		try {
			// The cast to Integer is unboxed to int. A null status therefore throws
			// NullPointerException, and the method returns null rather than an empty map.
			int status = (Integer) this.extractValue(data, "int", "status");
			String error  = (String) this.extractValue(data, "String", "msg");

			// The map is created only after status and msg are read, so a failure in either of
			// them still yields null.
			commdAnalyData = new HashMap<String, Object>();

			// Only status 1 is parsed. Any other status leaves the map empty.
			if (status == 1) {
				JSONObject tagInfoObj = null;
				List<PersonModle> tagInfoJoinList = new ArrayList<PersonModle>();
				List<CommunityModle> communityList = new ArrayList<CommunityModle>();
				TagInfo tagInfo = new TagInfo();
				List<HashMap<String, Object>> varRecommond = new ArrayList<HashMap<String, Object>>();
				List<HashMap<String, Object>> varRelate = new ArrayList<HashMap<String, Object>>();

				JSONObject dataObj = (JSONObject) this.extractValue(data, "JSONObject", "content");

				if (dataObj != null) {
					// "isShow" is present only when a "content" object exists.
					commdAnalyData.put("isShow", this.extractValue(dataObj, "String", "isShow"));

					tagInfoObj = (JSONObject) this.extractValue(dataObj, "JSONObject", "tagInfo");

					// 得到数据中的tagInfo 标签内容头
					if (tagInfoObj != null) {
						tagInfo.setTagid((String) this.extractValue(tagInfoObj, "String", "tagid"));
						tagInfo.setTagname((String) this.extractValue(tagInfoObj, "String", "tagname"));
						tagInfo.setTagfollow((String) this.extractValue(tagInfoObj, "String", "tag_follow"));
						tagInfo.setTagmessage((String) this.extractValue(tagInfoObj, "String", "tagmessage"));
						tagInfo.setIsAct((String) this.extractValue(tagInfoObj, "String", "isAct"));
						tagInfo.setIcon_image((String) this.extractValue(tagInfoObj, "String", "icon_image"));
						tagInfo.setBackground_image((String) this.extractValue(tagInfoObj, "String", "background_image"));
						tagInfo.setJoin_count((String) this.extractValue(tagInfoObj, "String", "join_count"));
						tagInfo.setThreads((String) this.extractValue(tagInfoObj, "String", "threads"));
						// 参与用户列表
						JSONArray join_list = (JSONArray) this.extractValue(tagInfoObj, "JSONArray", "join_list");
						// Empty or absent arrays are skipped. The list stays empty but is never
						// null.
						if (join_list != null && join_list.length() > 0) {
							for (int t = 0; t < join_list.length(); t++) {
								JSONObject item = join_list.getJSONObject(t);
								PersonModle personModle = new PersonModle();

								personModle.setUid((String) this.extractValue(item, "String", "uid"));
								personModle.setAvatar((String) this.extractValue(item, "String", "avatar"));

								tagInfoJoinList.add(personModle);
							}
						}
					}

					// 话题排行==================
					if (type == 6) {
						CommunityModle cmmd = new CommunityModle();
						JSONObject list = (JSONObject) this.extractValue(dataObj, "JSONObject", "list");

						List<PersonModle> managers = new ArrayList<PersonModle>();
						List<PersonModle> contributes = new ArrayList<PersonModle>();
						List<PersonModle> approves = new ArrayList<PersonModle>();
						if (list != null) {
							// 管理员列表
							JSONArray managerList = (JSONArray) this.extractValue(list, "JSONArray", "manager");
							if (managerList != null && managerList.length() > 0) {
								for (int i = 0; i < managerList.length(); i++) {
									PersonModle modle = new PersonModle();

									JSONObject item = managerList.getJSONObject(i);
									modle.setUid((String) this.extractValue(item, "String", "uid"));
									modle.setUname((String) this.extractValue(item, "String", "uname"));
									modle.setAvatar((String) this.extractValue(item, "String", "avatar"));

									managers.add(modle);
								}
							}
							// 贡献领主列表
							JSONArray contributesList = (JSONArray) this.extractValue(list, "JSONArray", "contributes");
							if (contributesList != null && contributesList.length() > 0) {
								for (int i = 0; i < contributesList.length(); i++) {
									PersonModle modle = new PersonModle();

									JSONObject item = contributesList.getJSONObject(i);
									modle.setUid((String) this.extractValue(item, "String", "uid"));
									modle.setUname((String) this.extractValue(item, "String", "uname"));
									modle.setAvatar((String) this.extractValue(item, "String", "avatar"));
									modle.setContributes((String) this.extractValue(item, "String", "contributes"));

									contributes.add(modle);
								}
							}
							// 点赞领主列表
							JSONArray nicesList = (JSONArray) this.extractValue(list, "JSONArray", "approves");
							if (nicesList != null && nicesList.length() > 0) {
								for (int i = 0; i < nicesList.length(); i++) {
									PersonModle modle = new PersonModle();
									JSONObject item = nicesList.getJSONObject(i);

									modle.setUid((String) this.extractValue(item, "String", "uid"));
									modle.setUname((String) this.extractValue(item, "String", "uname"));
									modle.setAvatar((String) this.extractValue(item, "String", "avatar"));
									modle.setApproves((String) this.extractValue(item, "String", "approves"));

									approves.add(modle);
								}
							}
						}
						// These are set even when "list" is absent, so consumers get empty lists,
						// not nulls.
						cmmd.setManagerList(managers);
						cmmd.setContributesList(contributes);
						// Approves leaders are stored through setNice, the same setter type 5 uses
						// for its per-post like list.
						cmmd.setNice(approves);
						cmmd.setRightUrl((String) this.extractValue(list, "String", "rightUrl"));
						// "manager" marks this entry as the ranking card. The default branch marks
						// its entries "nomal", and type 5 entries get no tag at all.
						cmmd.setTagListType("manager");
						communityList.add(cmmd);
					}
					else if (type == 5) {
						JSONArray dataList = null;

						// isNull is true both for a missing key and for a JSON null. getJSONArray
						// throws if the value is present but is not an array, and the whole parse
						// then returns null.
						if (dataObj.isNull("list")) {
							dataList = null;
						} else {
							dataList = dataObj.getJSONArray("list");
						}
						if (dataList != null) {
							if (dataList.length() > 0) {
								for (int i = 0; i < dataList.length(); i++) {
									CommunityModle cmmd = new CommunityModle();
									JSONObject listItem = dataList.getJSONObject(i);

									// In this branch every string field follows the same rule:
									// missing or null becomes "", otherwise the value is trimmed.
									// Fields are never left null.
									cmmd.setTid(listItem.isNull("tid") ? "" : listItem.getString("tid").toString().trim());
									cmmd.setType((listItem.isNull("type") ? "" : listItem.getString("type").toString().trim()));
									cmmd.setMessage((listItem.isNull("message") ? "" : listItem.getString("message").toString().trim()));
									cmmd.setDateline((listItem.isNull("dateline") ? "" : listItem.getString("dateline").toString().trim()));
									cmmd.setUid((listItem.isNull("uid") ? "" : listItem.getString("uid").toString().trim()));
									cmmd.setUname((listItem.isNull("uname") ? "" : listItem.getString("uname").toString().trim()));
									cmmd.setFromtype((listItem.isNull("fromtype") ? "" : listItem.getString("fromtype").toString().trim()));

									JSONObject qestionDataObj = (JSONObject) this.extractValue(listItem, "JSONObject", "article");

									if (qestionDataObj != null) {
										cmmd.setArticleid((String) this.extractValue(qestionDataObj, "String", "id"));
										cmmd.setArticletype((String) this.extractValue(qestionDataObj, "String", "type"));
										cmmd.setArticletitle((String) this.extractValue(qestionDataObj, "String", "title"));
										cmmd.setArticlebrief((String) this.extractValue(qestionDataObj, "String", "brief"));
									}

									cmmd.setViews((listItem.isNull("views") ? "" : listItem
											.getString("views").toString().trim()));
									cmmd.setReplies((listItem.isNull("replies") ? "" : listItem
											.getString("replies").toString().trim()));
									cmmd.setApproves((listItem.isNull("approves") ? "" : listItem
											.getString("approves").toString().trim()));
									// follow is read with getInt, unlike its siblings. A value
									// that cannot be read as a number throws, and the whole parse
									// returns null.
									cmmd.setFollow((listItem.isNull("follow") ? "" : String.valueOf(listItem
											.getInt("follow"))));
									cmmd.setIsnice((listItem.isNull("isnice") ? "" : String.valueOf(listItem
											.getString("isnice"))));
									cmmd.setTip((listItem.isNull("tip") ? "" : listItem.getString("tip").toString().trim()));
									cmmd.setAvatar((listItem.isNull("avatar") ? "" : listItem.getString("avatar").toString().trim()));

									// type 为 "2" 的帖子带有 ask 列表
									if ((listItem.isNull("type") ? "" : listItem.getString("type").trim()).equals("2")) {
										JSONArray askArrList = null;
										if (listItem.isNull("ask")) {
											askArrList = null;
										} else {
											askArrList = listItem.getJSONArray("ask");
										}
										List<String> askList = new ArrayList<String>();
										if (askArrList != null && askArrList.length() > 0) {
											for (int j = 0; j < askArrList.length(); j++) {
												askList.add(askArrList.getString(j));
											}
										}

										cmmd.setAskList(askList);
									}

									// 成就-----------------
									JSONArray achuveListArr = null;
									// Achievements attached to the post itself. Each entry may
									// carry an optional "message" object with rule and difference
									// texts.
									if (listItem.isNull("achieve")) {
										achuveListArr = null;
									} else {
										achuveListArr = listItem.getJSONArray("achieve");
									}
									List<PersonModle> achivList = new ArrayList<PersonModle>();
									if (achuveListArr != null && achuveListArr.length() > 0) {
										for (int j = 0; j < achuveListArr.length(); j++) {
											JSONObject achuveObj = achuveListArr.getJSONObject(j);

											PersonModle modle = new PersonModle();
											modle.setTitle((achuveObj.isNull("title") ? "" : achuveObj.getString("title").trim()));
											modle.setGrade((achuveObj.isNull("grade") ? "" : achuveObj.getString("grade").trim()));
											modle.setTitleImage((achuveObj.isNull("titleImage") ? "" : achuveObj.getString("titleImage")
													.trim()));
											modle.setGradeImage((achuveObj.isNull("gradeImage") ? "" : achuveObj.getString("gradeImage")
													.trim()));

											JSONObject messageObj = null;
											if (achuveObj.isNull("message")) {
												messageObj = null;
											} else {
												messageObj = achuveObj.getJSONObject("message");
											}
											// When "message" is absent, ruleText and differText
											// are left unset rather than set to "".
											if (messageObj != null) {
												modle.setRuleText(messageObj.isNull("ruleText") ? "" : messageObj.getString("ruleText")
														.trim());
												modle.setDifferText(messageObj.isNull("differText") ? "" : messageObj.getString("differText")
														.trim());
											}

											achivList.add(modle);
										}
									}
									cmmd.setAchieveList(achivList);

									// 等级-----------------
									JSONObject levelObj = null;
									if (listItem.isNull("level")) {
										levelObj = null;
									} else {
										levelObj = listItem.getJSONObject("level");
									}

									if (levelObj != null) {
										cmmd.setLevel((levelObj.isNull("level") ? "" : levelObj.getString("level").trim()));
										cmmd.setGrouptitle((levelObj.isNull("grouptitle") ? "" : levelObj.getString("grouptitle").trim()));
									}

									// 标签信息
									List<TagItem> tagList = new ArrayList<TagItem>();

									// Image tags sit under "attachs". Without that object the post
									// gets an empty tag list.
									JSONObject attachsObj = null;
									if (listItem.isNull("attachs")) {
										attachsObj = null;
									} else {
										attachsObj = listItem.getJSONObject("attachs");
									}

									if (attachsObj != null) {
										cmmd.setAttachment((attachsObj.isNull("attachment") ? "" : attachsObj.getString("attachment")
												.toString().trim()));
										cmmd.setAttach_count((attachsObj.isNull("attach_count") ? "" : attachsObj.getString("attach_count")
												.toString().trim()));

										JSONArray tagArrList = null;
										if (attachsObj.isNull("tags")) {
											tagArrList = null;
										} else {
											tagArrList = attachsObj.getJSONArray("tags");
										}
										if (tagArrList != null && tagArrList.length() > 0) {
											for (int j = 0; j < tagArrList.length(); j++) {
												TagItem tagItem = new TagItem();

												JSONObject tagObj = tagArrList.getJSONObject(j);
												tagItem.setTagid(tagObj.isNull("tagid") ? "" : tagObj.getString("tagid").trim());
												tagItem.setTagname(tagObj.isNull("tagname") ? "" : tagObj.getString("tagname").trim());
												// A missing "x" leaves X unset. An empty or
												// unparseable value becomes 0.0. For example, "12.5"
												// gives 12.5 and "abc" gives 0.0.
												if (!tagObj.isNull("x")) {
													String x = tagObj.getString("x").trim();
													if (!x.equals("")) {
														try {
															tagItem.setX(Double.valueOf(x));
														} catch (Exception ex) {
															tagItem.setX(0.0);
														}
													} else {
														tagItem.setX(0.0);
													}

												}
												// Same rule as x: missing leaves Y unset, and empty
												// or unparseable gives 0.0.
												if (!tagObj.isNull("y")) {
													String y = tagObj.getString("y").trim();
													if (!y.equals("")) {
														try {
															tagItem.setY(Double.valueOf(y));
														} catch (Exception ex) {
															tagItem.setY(0.0);
														}
													} else {
														tagItem.setY(0.0);
													}
												}

												// isAct defaults to "0" here, not "". Tags from
												// "alltaginfo" below are read through extractValue
												// and get no such default.
												tagItem.setTagType((tagObj.isNull("isAct") ? "0" : String.valueOf(tagObj.getString("isAct")
														.trim())));
												tagItem.setDirection((tagObj.isNull("direction") ? "" : tagObj.getString("direction").trim()));

												tagList.add(tagItem);
											}
										}
									}
									cmmd.setTags(tagList);

									// 所有标签信息
									List<TagItem> alltaginfoList = new ArrayList<TagItem>();
									JSONArray alltaginfoArr = (JSONArray) this.extractValue(listItem, "JSONArray", "alltaginfo");
									if (alltaginfoArr != null && alltaginfoArr.length() > 0) {
										for (int j = 0; j < alltaginfoArr.length(); j++) {
											TagItem item = new TagItem();
											JSONObject obj = alltaginfoArr.getJSONObject(j);
											item.setTagid((String) this.extractValue(obj, "String", "tagid"));
											item.setTagname((String) this.extractValue(obj, "String", "tagname"));
											item.setTagType((String) this.extractValue(obj, "String", "isAct"));

											alltaginfoList.add(item);
										}
									}
									cmmd.setAllTagList(alltaginfoList);

									// Each entry is a one-key map holding only "attachment".
									List<HashMap<String, Object>> allattachList = new ArrayList<HashMap<String, Object>>();
									JSONArray allattachArr = (JSONArray) this.extractValue(listItem, "JSONArray", "allattach");
									if (allattachArr != null && allattachArr.length() > 0) {
										for (int j = 0; j < allattachArr.length(); j++) {
											JSONObject item = allattachArr.getJSONObject(j);
											HashMap<String, Object> map = new HashMap<String, Object>();
											map.put("attachment", this.extractValue(item, "String", "attachment"));
											allattachList.add(map);
										}
									}
									cmmd.setAllattachList(allattachList);

									// 点赞-----------------
									JSONArray niceListArr = null;
									// Per-post like list. Each entry carries uid, uname and
									// avatar, each trimmed or "".
									if (listItem.isNull("nice")) {
										niceListArr = null;
									} else {
										niceListArr = listItem.getJSONArray("nice");
									}
									List<PersonModle> niceList = new ArrayList<PersonModle>();
									if (niceListArr != null && niceListArr.length() > 0) {
										for (int j = 0; j < niceListArr.length(); j++) {
											PersonModle modle = new PersonModle();
											JSONObject item = niceListArr.getJSONObject(j);

											modle.setUid((item.isNull("uid") ? "" : item.getString("uid").trim()));
											modle.setUname((item.isNull("uname") ? "" : item.getString("uname").trim()));
											modle.setAvatar((item.isNull("avatar") ? "" : item.getString("avatar").trim()));

											niceList.add(modle);
										}
									}
									cmmd.setNice(niceList);

									// 帖子==================
									JSONArray postArr = null;
									// Replies under the post. Each one carries its own achievement
									// list and level, parsed with the same rules as the post's
									// own.
									if (listItem.isNull("post")) {
										postArr = null;
									} else {
										postArr = listItem.getJSONArray("post");
									}
									List<PersonModle> postList = new ArrayList<PersonModle>();
									if (postArr != null && postArr.length() > 0) {
										for (int j = 0; j < postArr.length(); j++) {
											PersonModle modle = new PersonModle();
											JSONObject item = postArr.getJSONObject(j);

											modle.setPid((item.isNull("pid") ? "" : item.getString("pid").trim()));
											modle.setUname((item.isNull("uname") ? "" : item.getString("uname").trim()));
											modle.setUid((item.isNull("uid") ? "" : item.getString("uid").trim()));
											modle.setMessage((item.isNull("message") ? "" : item.getString("message").trim()));
											modle.setApproves((item.isNull("approves") ? "" : item.getString("approves").trim()));
											modle.setDateline((item.isNull("dateline") ? "" : item.getString("dateline").trim()));
											modle.setIsheart((item.isNull("isheart") ? "" : item.getString("isheart").trim()));
											modle.setAvatar((item.isNull("avatar") ? "" : item.getString("avatar").trim()));
											modle.setIsSupport((item.isNull("isSupport") ? "" : item.getString("isSupport").trim()));
											modle.setAuthor((item.isNull("author") ? "" : item.getString("author").toString().trim()));

											// A fresh list per reply, so replies never share
											// achievement lists.
											JSONArray achuveListArr1 = null;
											if (item.isNull("achieve")) {
												achuveListArr1 = null;
											} else {
												achuveListArr1 = item.getJSONArray("achieve");
											}
											List<PersonModle> achivList1 = new ArrayList<PersonModle>();
											if (achuveListArr1 != null && achuveListArr1.length() > 0) {
												for (int k = 0; k < achuveListArr1.length(); k++) {
													JSONObject achuveObj = achuveListArr1.getJSONObject(k);

													PersonModle itemPm = new PersonModle();

													itemPm.setTitle((achuveObj.isNull("title") ? "" : achuveObj.getString("title").trim()));
													itemPm.setGrade((achuveObj.isNull("grade") ? "" : achuveObj.getString("grade").trim()));
													itemPm.setTitleImage((achuveObj.isNull("titleImage") ? "" : achuveObj.getString("titleImage")
															.trim()));
													itemPm.setGradeImage((achuveObj.isNull("gradeImage") ? "" : achuveObj.getString("gradeImage")
															.trim()));

													JSONObject messageObj = null;
													if (achuveObj.isNull("message")) {
														messageObj = null;
													} else {
														messageObj = achuveObj.getJSONObject("message");
													}
													if (messageObj != null) {
														itemPm.setRuleText(messageObj.isNull("ruleText") ? "" : messageObj.getString("ruleText")
																.trim());
														itemPm.setDifferText(messageObj.isNull("differText") ? "" : messageObj.getString(
																"differText").trim());
													}

													achivList1.add(itemPm);
												}
											}
											modle.setAchieveList(achivList1);

											// 等级-----------------
											JSONObject levelObj1 = null;
											if (item.isNull("level")) {
												levelObj1 = null;
											} else {
												levelObj1 = item.getJSONObject("level");
											}

											// Without a "level" object, level and grouptitle stay
											// unset on the reply.
											if (levelObj1 != null) {
												modle.setLevel((levelObj1.isNull("level") ? "" : levelObj1.getString("level").trim()));
												modle.setGrouptitle((levelObj1.isNull("grouptitle") ? "" : levelObj1.getString("grouptitle")
														.trim()));
											}

											postList.add(modle);
										}
									}
									cmmd.setPost(postList);

									// Only fully parsed posts are added. An exception in any post
									// aborts the whole parse rather than skipping that post.
									communityList.add(cmmd);
								}
							}
						}
					}
					else {
						// Default layout: flat posts read through extractValue, with a single
						// attachment string and no nested lists.
						JSONArray dataList = null;
						dataList = (JSONArray) this.extractValue(dataObj, "JSONArray", "list");

						if (dataList != null && dataList.length() > 0) {
							for (int i = 0; i < dataList.length(); i++) {
								CommunityModle cmmd = new CommunityModle();
								JSONObject listItem = dataList.getJSONObject(i);

								// The literal "nomal" is kept exactly as written, since it is the
								// value stored on the model.
								cmmd.setTagListType("nomal");
								cmmd.setTid((String) this.extractValue(listItem, "String", "tid"));
								cmmd.setType((String) this.extractValue(listItem, "String", "type"));
								cmmd.setMessage((String) this.extractValue(listItem, "String", "message"));
								cmmd.setDateline((String) this.extractValue(listItem, "String", "dateline"));
								cmmd.setUid((String) this.extractValue(listItem, "String", "uid"));
								cmmd.setUname((String) this.extractValue(listItem, "String", "uname"));
								cmmd.setViews((String) this.extractValue(listItem, "String", "views"));
								cmmd.setReplies((String) this.extractValue(listItem, "String", "replies"));
								cmmd.setApproves((String) this.extractValue(listItem, "String", "approves"));
								cmmd.setFollow((String) this.extractValue(listItem, "String", "follow"));
								cmmd.setLocation((String) this.extractValue(listItem, "String", "location"));
								cmmd.setIsnice((String) this.extractValue(listItem, "String", "isnice"));
								cmmd.setTip((String) this.extractValue(listItem, "String", "tip"));
								cmmd.setAvatar((String) this.extractValue(listItem, "String", "avatar"));

								// Only "attachment" is taken from "attachs". Tags and counts are
								// ignored in this layout.
								JSONObject attachs = (JSONObject) this.extractValue(listItem, "JSONObject", "attachs");
								if (attachs != null) {
									cmmd.setAttachment((String) this.extractValue(attachs, "String", "attachment"));
								}

								communityList.add(cmmd);
							}
						}
					}

					// 推荐话题列表
					JSONArray recommond = (JSONArray) this.extractValue(dataObj, "JSONArray", "recommond");

					if (recommond != null && recommond.length() > 0) {
						for (int i = 0; i < recommond.length(); i++) {
							HashMap<String, Object> item = new HashMap<String, Object>();
							// The element is cast to JSONObject. Any other element type throws
							// ClassCastException, which the outer catch turns into a null result.
							JSONObject variables = (JSONObject) recommond.get(i);

							item.put("tid", this.extractValue(variables, "String", "tid"));
							item.put("skiptype", this.extractValue(variables, "String", "skiptype"));
							item.put("infoid", this.extractValue(variables, "String", "infoid"));
							item.put("title", this.extractValue(variables, "String", "title"));
							item.put("type", this.extractValue(variables, "String", "type"));
							item.put("attach", this.extractValue(variables, "String", "attach"));

							varRecommond.add(item);
						}
					}

					// 关联话题标签
					JSONArray relateArr = (JSONArray) this.extractValue(dataObj, "JSONArray", "relate");

					// Related tags become plain maps with tagid, tagname, icon, uses and isAct.
					if (relateArr != null && relateArr.length() > 0) {
						for (int t = 0; t < relateArr.length(); t++) {
							HashMap<String, Object> map = new HashMap<String, Object>();

							JSONObject tagObj = relateArr.getJSONObject(t);
							map.put("tagid", (String) this.extractValue(tagObj, "String", "tagid"));
							map.put("tagname", (String) this.extractValue(tagObj, "String", "tagname"));
							map.put("icon", (String) this.extractValue(tagObj, "String", "icon"));
							map.put("uses", (String) this.extractValue(tagObj, "String", "uses"));
							map.put("isAct", (String) this.extractValue(tagObj, "String", "isAct"));

							varRelate.add(map);
						}
					}
				}

				// The join list is attached even when empty, and tagInfo is always put into the
				// map, even without a "tagInfo" object in the data.
				tagInfo.setJoin_list(tagInfoJoinList);

				commdAnalyData.put("tagInfo", tagInfo);

				commdAnalyData.put("since_time", this.extractValue(dataObj, "String", "since_time"));
				commdAnalyData.put("recommond", varRecommond);
				commdAnalyData.put("list", communityList);
				commdAnalyData.put("relateTagList", varRelate);
			}

		} catch (Exception e) {

			e.getStackTrace();
			LogUtils.log("/////////////", e.toString());

			// null is the only failure signal returned to callers. The exception is only logged.
			commdAnalyData = null;

		}

		return commdAnalyData;
	}
}
