package com.garviria.api;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns server JSON replies into HashMap and List structures. Each parser reads "status" as an int
 * and treats only 1 as success; any other status gives null. Exceptions never leave a parser: they
 * are printed and logged, and the method returns null, so callers must null-check every result.
 */
public class ResponseParser {

    public static ResponseParser instance;

    //解析拍卖时间
    public Object parseAuctionTimes (JSONObject jsonObject) {
        // Returns a List of maps, one per auction day, typed as Object, so callers must cast it.
        // obj is assigned only after every day is parsed, so a failure on any entry gives null
        // rather than a partial list.
        Object obj = null;

        try {

            // If status comes back null, unboxing to int throws NullPointerException, and the
            // catch turns that into a null result.
            int code = (Integer) extractValue(jsonObject, "int", "status");

            List<HashMap<String, Object>> rets = new ArrayList<>();

            if (code == 1) {
                // With status 1, an empty content array still yields an empty list, not null.
                JSONArray times = (JSONArray) extractValue(jsonObject, "JSONArray", "content");

                if (times.length() > 0 && times != null) {
                    for(int i = 0; i < times.length(); i++) {
                        HashMap<String,Object> auction = new HashMap<>();
                        JSONObject curTime = times.getJSONObject(i);
                        auction.put("date", extractValue(curTime, "String", "date"));
                        auction.put("timeid", extractValue(curTime, "String", "timeid"));
                        List<String> auctionTimes = new ArrayList<>();
                        JSONArray time = (JSONArray) extractValue(curTime, "JSONArray", "auctionTime");
                        if (time.length() > 0 && time != null) {
                            for (int j = 0; j < time.length(); j++) {
                                // Each slot must be a JSON string. Any other element type throws
                                // ClassCastException, and the whole result becomes null.
                                auctionTimes.add((String) time.get(j));
                            }
                        }
                        auction.put("auctionTime", auctionTimes);
                        rets.add(auction);
                    }
                }

                obj = rets;
            }
        }catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return obj;
    }
    //解析拍品列表
    public Object parseGoodsList (JSONObject jsonObject) {

        // Same contract as parseAuctionTimes: a List typed as Object, set only after all goods
        // parse, so one bad item discards the whole list.
        Object obj = null;

        try {
            int code = (Integer) extractValue(jsonObject, "int", "status");

            List<HashMap<String,Object>> goodsList = new ArrayList<HashMap<String, Object>>();

            if (code == 1) {
                JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
                JSONArray goods = (JSONArray) extractValue(content, "JSONArray", "goodsList");
                for (int i = 0; i < goods.length(); i++) {
                    HashMap<String,Object> curGoods = new HashMap<>();
                    JSONObject good = goods.getJSONObject(i);
                    // Every item in this list is tagged "3" whatever the server sent, so code
                    // reading "type" here always sees that value.
                    curGoods.put("type", "3");
                    curGoods.put("gid",extractValue(good, "String", "gid"));
                    curGoods.put("uid",extractValue(good, "String", "uid"));
                    curGoods.put("dateline",extractValue(good, "String", "dateline"));
                    curGoods.put("endtime",extractValue(good, "String", "endtime"));
                    curGoods.put("priceNum",extractValue(good, "String", "priceNum"));
                    curGoods.put("followNum",extractValue(good, "String", "followNum"));
                    curGoods.put("popularity",extractValue(good, "String", "popularity"));
                    curGoods.put("status",extractValue(good, "String", "status"));
                    curGoods.put("isEnd",extractValue(good, "String", "isEnd"));
                    curGoods.put("avatar",extractValue(good, "String", "avatar"));
                    curGoods.put("uname",extractValue(good, "String", "uname"));
                    curGoods.put("message",extractValue(good, "String", "message"));
                    // The reply key nowPrice is stored as nowprice, the key the detail and summary
                    // parsers also use.
                    curGoods.put("nowprice",extractValue(good, "String", "nowPrice"));
                    curGoods.put("isBiding", extractValue(good, "String", "isBiding"));
                    // Shop fields are renamed: title becomes shopName and logo becomes shopLogo,
                    // so consumers must read the new names.
                    curGoods.put("shopName", extractValue(good, "String", "title"));
                    curGoods.put("isRealName", extractValue(good, "String", "isRealName"));
                    curGoods.put("shopLogo", extractValue(good, "String", "logo"));
                    curGoods.put("countviews", extractValue(good, "String", "countviews"));
                    List<HashMap<String, Object>> attachs = new ArrayList<>();
                    JSONArray attach = (JSONArray) extractValue(good, "JSONArray", "attachs");
                    for (int j = 0; j < attach.length(); j++) {
                        HashMap<String,Object> curAttach = new HashMap<>();
                        JSONObject att = attach.getJSONObject(j);
                        curAttach.put("aid",extractValue(att, "String", "aid"));
                        curAttach.put("attachment",extractValue(att, "String", "attachment"));
                        // Width and height are kept as strings here but read as ints in
                        // parseAuctionGoodsDetail. Code that sizes images from both lists must
                        // handle both types.
                        curAttach.put("width",extractValue(att, "String", "width"));
                        curAttach.put("height",extractValue(att, "String", "height"));
                        curAttach.put("videoUrl", extractValue(att, "String", "videoUrl"));
                        attachs.add(curAttach);
                    }
                    curGoods.put("attachs", attachs);

                    List<HashMap<String, Object>> logs = new ArrayList<>();
                    // The reply's "post" array is stored under "log", not "post".
                    JSONArray log = (JSONArray) extractValue(good, "JSONArray", "post");
                    for (int j = 0; j < log.length(); j++) {
                        HashMap<String,Object> curLog = new HashMap<>();
                        JSONObject l = log.getJSONObject(j);
                        curLog.put("uid",extractValue(l, "String", "uid"));
                        curLog.put("uname",extractValue(l, "String", "uname"));
                        curLog.put("message",extractValue(l, "String", "message"));
                        logs.add(curLog);
                    }
                    curGoods.put("log", logs);
                    JSONArray icon = (JSONArray) extractValue(good, "JSONArray", "icon");
                    List<HashMap<String, Object>> imgs = new ArrayList<>();
                    for (int j = 0; j < icon.length(); j++) {
                        HashMap<String,Object> curImg = new HashMap<>();
                        JSONObject img = icon.getJSONObject(j);
                        curImg.put("type",extractValue(img, "String", "type"));
                        curImg.put("title",extractValue(img, "String", "title"));
                        curImg.put("logo",extractValue(img, "String", "logo"));
                        curImg.put("url",extractValue(img, "String", "url"));
                        imgs.add(curImg);
                    }
                    curGoods.put("icon", imgs);
                    goodsList.add(curGoods);
                }

                obj = goodsList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return obj;
    }
    //解析拍品详情
    public HashMap<String,Object> parseAuctionGoodsDetail (JSONObject jsonObject) {

        // result stays null until status is 1. It is returned only after every field and list is
        // built, so an exception anywhere gives null, never a half-filled map.
        HashMap<String,Object> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result = new HashMap<>();
                JSONObject content = (JSONObject) extractValue(jsonObject, "JSONObject", "content");
                // The flag tells this map apart from the other flagged parser outputs, such as
                // auctionAddPrice, auctionFollow and time.
                result.put("flag", "auctionGoodsDetail");
                result.put("gid", extractValue(content, "String", "gid"));//商品id
                result.put("shopid", extractValue(content, "String", "shopid"));//店铺id
                result.put("uid", extractValue(content, "String", "uid"));
                result.put("message", extractValue(content, "String", "message"));//商品名称
                result.put("dateline", extractValue(content, "String", "dateline"));//创建时间
                result.put("isBiding", extractValue(content, "String", "isBiding"));//当前是否有出价
                result.put("pricecarriage", extractValue(content, "String", "pricecarriage"));//运费
                result.put("isPost", extractValue(content, "String", "isPost"));
                result.put("isVideo", extractValue(content, "String", "isVideo"));//是否视频拍品
                result.put("strikeuid", extractValue(content, "String", "strikeuid"));//当前出价人id
                result.put("startprice", extractValue(content, "String", "startprice"));//起拍价格
                result.put("stepprice", extractValue(content, "String", "stepprice"));//每次加价范围
                result.put("nowprice", extractValue(content, "String", "nowprice"));//当前拍价
                result.put("endtime", extractValue(content, "String", "endtime"));
                result.put("priceNum", extractValue(content, "String", "priceNum"));
                result.put("followNum", extractValue(content, "String", "followNum"));//关注数
                result.put("popularity", extractValue(content, "String", "popularity"));//人气
                result.put("status", extractValue(content, "String", "status"));
                result.put("logo", extractValue(content, "String", "logo"));
                result.put("title", extractValue(content, "String", "title"));
                result.put("isRealName", extractValue(content, "String", "isRealName"));//是否实名认证
                result.put("evaluateNum", extractValue(content, "String", "evaluateNum"));
                result.put("collectNum", extractValue(content, "String", "collectNum"));
                result.put("isCollect", extractValue(content, "String", "isCollect"));
                result.put("avatar", extractValue(content, "String", "avatar"));
                result.put("uname", extractValue(content, "String", "uname"));
                result.put("isEnd", extractValue(content, "String", "isEnd"));
                result.put("isFollow", extractValue(content, "String", "isFollow"));
                // isAddress is read as a boolean, unlike the string flags around it.
                result.put("isAddress", extractValue(content, "boolean", "isAddress"));//是否有收货地址
                result.put("bailAmount", extractValue(content, "String", "bailAmount"));//保证金
                result.put("isValid", extractValue(content, "String", "isValid"));//是否有效
                result.put("validMsg", extractValue(content, "String", "validMsg"));//无效信息
                result.put("shareTitle", extractValue(content, "String", "shareTitle"));//拍品分享标题
                result.put("shareMessage", extractValue(content, "String", "shareMessage"));//拍品分享信息
                result.put("shareImage", extractValue(content, "String", "shareImage"));//拍品分享图片
                result.put("shareUrl", extractValue(content, "String", "shareUrl"));//拍品分享地址
                result.put("ordersn", extractValue(content, "String", "ordersn"));//订单号
                result.put("havePacket", extractValue(content, "String", "havePacket"));
                result.put("manager", extractValue(content, "String", "manager"));

                JSONArray attach = (JSONArray) extractValue(content, "JSONArray", "attachs");
                List<HashMap<String,Object>> attachList = new ArrayList<>();
                for (int j = 0; j < attach.length(); j++) {
                    HashMap<String,Object> curAttach = new HashMap<>();
                    JSONObject att = attach.getJSONObject(j);
                    curAttach.put("aid",extractValue(att, "String", "aid"));
                    curAttach.put("attachment",extractValue(att, "String", "attachment"));
                    // Here width and height are ints, not strings as in parseGoodsList.
                    curAttach.put("width",extractValue(att, "int", "width"));
                    curAttach.put("height",extractValue(att, "int", "height"));
                    curAttach.put("videoUrl", extractValue(att, "String", "videoUrl"));//视频链接
                    attachList.add(curAttach);
                }
                result.put("attachs", attachList);
                JSONArray post = (JSONArray) extractValue(content, "JSONArray", "post");
                List<HashMap<String,Object>> postList = new ArrayList<>();
                for (int i = 0; i < post.length(); i++) {
                    HashMap<String,Object> curPost = new HashMap<>();
                    JSONObject p = post.getJSONObject(i);
                    curPost.put("uid",extractValue(p, "String", "uid"));
                    curPost.put("auctionTime",extractValue(p, "String", "auctionTime"));
                    curPost.put("avatar",extractValue(p, "String", "avatar"));
                    curPost.put("uname",extractValue(p, "String", "uname"));
                    curPost.put("message",extractValue(p, "String", "message"));
                    curPost.put("isTop",extractValue(p, "String", "isTop"));
                    postList.add(curPost);
                }
                result.put("postList", postList);
                JSONArray evaluate = (JSONArray) extractValue(content, "JSONArray", "evaluateList");
                List<HashMap<String,Object>> evaluateList = new ArrayList<>();
                for (int i = 0; i < evaluate.length(); i++) {
                    HashMap<String,Object> curEvaluate = new HashMap<>();
                    JSONObject eva = evaluate.getJSONObject(i);
                    curEvaluate.put("id", extractValue(eva, "String", "id"));
                    curEvaluate.put("gid", extractValue(eva, "String", "gid"));
                    curEvaluate.put("type", extractValue(eva, "String", "type"));
                    curEvaluate.put("cover", extractValue(eva, "String", "cover"));
                    curEvaluate.put("ordersn", extractValue(eva, "String", "ordersn"));
                    curEvaluate.put("buyeruid", extractValue(eva, "String", "buyeruid"));//评论者
                    curEvaluate.put("level", extractValue(eva, "String", "level"));//评价等级
                    curEvaluate.put("message", extractValue(eva, "String", "message"));
                    curEvaluate.put("selleruid", extractValue(eva, "String", "selleruid"));//被评论商家
                    curEvaluate.put("post", extractValue(eva, "String", "post"));
                    curEvaluate.put("aids", extractValue(eva, "String", "aids"));
                    curEvaluate.put("dateline", extractValue(eva, "String", "dateline"));
                    curEvaluate.put("postTime", extractValue(eva, "String", "postTime"));
                    curEvaluate.put("username", extractValue(eva, "String", "username"));//评价者名字
                    curEvaluate.put("avatar", extractValue(eva, "String", "avatar"));
                    curEvaluate.put("donetime", extractValue(eva, "String", "donetime"));
                    curEvaluate.put("goodsMessage", extractValue(eva, "String", "goodsMessage"));
                    JSONArray evaliAttach = (JSONArray) extractValue(eva, "JSONArray", "attachs");
                    List<HashMap<String,Object>> evaliAttachList = new ArrayList<>();
                    for (int j = 0; j < evaliAttach.length(); j++) {
                        HashMap<String,Object> curEvaliAttach = new HashMap<>();
                        JSONObject evaliAtt = evaliAttach.getJSONObject(j);
                        curEvaliAttach.put("attachment",extractValue(evaliAtt, "String", "attachment"));//评论图片
                        evaliAttachList.add(curEvaliAttach);
                    }
                    curEvaluate.put("attachs", evaliAttachList);
                    evaluateList.add(curEvaluate);
                }
                result.put("evaluateList", evaluateList);
                JSONArray recommend = (JSONArray) extractValue(content, "JSONArray", "recommendList");
                List<HashMap<String,Object>> recommendList = new ArrayList<>();
                for (int i = 0; i < recommend.length(); i++) {
                    HashMap<String,Object> curRecommend = new HashMap<>();
                    JSONObject re = recommend.getJSONObject(i);
                    curRecommend.put("gid",extractValue(re, "String", "gid"));
                    curRecommend.put("message",extractValue(re, "String", "message"));
                    curRecommend.put("price",extractValue(re, "String", "price"));
                    curRecommend.put("type",extractValue(re, "String", "type"));
                    curRecommend.put("cover",extractValue(re, "String", "cover"));
                    curRecommend.put("nowprice",extractValue(re, "String", "nowprice"));
                    curRecommend.put("priceType",extractValue(re, "String", "priceType"));
                    curRecommend.put("tip",extractValue(re, "String", "tip"));
                    recommendList.add(curRecommend);
                }
                result.put("recommendList", recommendList);
                JSONArray icon = (JSONArray) extractValue(content, "JSONArray", "icon");
                List<HashMap<String, Object>> links = new ArrayList<>();
                for (int i = 0; i < icon.length(); i++) {
                    HashMap<String,Object> link = new HashMap<>();
                    JSONObject l = icon.getJSONObject(i);
                    link.put("type",extractValue(l, "String", "type"));//入口类型
                    link.put("title",extractValue(l, "String", "title"));
                    link.put("logo",extractValue(l, "String", "logo"));
                    link.put("url",extractValue(l, "String", "url"));
                    links.add(link);
                }
                result.put("icon", links);
                // A null or empty sellerIcon array gives an empty list under "sellerIcon".
                JSONArray sellericon = (JSONArray) getInstance().extractValue(content, "JSONArray", "sellerIcon");
               List<HashMap<String, Object>> sellerIconArr = new ArrayList<>();
                if(sellericon != null && sellericon.length() > 0){
                    for(int i = 0; i < sellericon.length(); i++){
                        HashMap<String,Object> sellerIcon = new HashMap<>();
                        JSONObject celler = sellericon.getJSONObject(i);
                        sellerIcon.put("title", getInstance().extractValue(celler, "String", "title"));
                        sellerIcon.put("type", getInstance().extractValue(celler, "String", "type"));
                        sellerIcon.put("logo", getInstance().extractValue(celler, "String", "logo"));
                        sellerIcon.put("url", getInstance().extractValue(celler, "String", "url"));
                        sellerIconArr.add(sellerIcon);
                    }
                }
                result.put("sellerIcon", sellerIconArr);
                // allRule is flattened into two top-level keys, allRuleLogo and allRuleUrl. Its
                // other fields are dropped.
                JSONObject allRule = (JSONObject) extractValue(content, "JSONObject", "allRule");
                result.put("allRuleLogo", extractValue(allRule, "String", "logo"));
                result.put("allRuleUrl", extractValue(allRule, "String", "url"));
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }

    //解析场次列表
    public ArrayList<HashMap<String,Object>> parseSceneTimeList (JSONObject jsonObject) {

        // Returns one map per log entry. It returns null on a status other than 1 or on any parse
        // failure.
        ArrayList<HashMap<String,Object>> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                // The reply key is spelled "senceTime" and is copied unchanged into every row, so
                // all rows carry the same value.
                String sceneTime = (String) extractValue(jsonObject, "String", "senceTime");
                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");
                result = new ArrayList<>();
                for (int i = 0; i < content.length(); i++) {
                    HashMap<String,Object> res = new HashMap<>();
                    JSONObject log = content.getJSONObject(i);
                    res.put("senceTime", sceneTime);
                    res.put("uid",extractValue(log, "String", "uid"));
                    res.put("auctionTime",extractValue(log, "String", "auctionTime"));
                    res.put("avatar",extractValue(log, "String", "avatar"));
                    res.put("uname",extractValue(log, "String", "uname"));
                    res.put("message",extractValue(log, "String", "message"));
                    res.put("isTop",extractValue(log, "String", "isTop"));
                    result.add(res);
                }
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //解析加价结果
    public HashMap<String, Object> parseAddPriceResult (JSONObject jsonObject) {

        // The map and flag are built before status is checked but returned only when status is 1.
        // Otherwise the caller gets null, and the server's msg is not passed on.
        HashMap<String, Object> result = null;

        try {

            result = new HashMap<>();
            result.put("flag", "auctionAddPrice");

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result.put("msg", extractValue(jsonObject, "String", "msg"));
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }

    //解析关注结果
    public HashMap<String, Object> parseFollowResult (JSONObject jsonObject) {

        // Same contract as parseAddPriceResult, flagged auctionFollow: null on any status other
        // than 1, so a failure msg never reaches the caller.
        HashMap<String, Object> result = null;

        try {
            result = new HashMap<>();
            result.put("flag", "auctionFollow");

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result.put("msg", extractValue(jsonObject, "String", "msg"));
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //解析取消关注结果
    public HashMap<String, Object> parseRemoveFollowResult (JSONObject jsonObject) {

        // Same contract as parseFollowResult, flagged auctionRemoveFollow.
        HashMap<String, Object> result = null;

        try {
            result = new HashMap<>();
            result.put("flag", "auctionRemoveFollow");

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result.put("msg", extractValue(jsonObject, "String", "msg"));
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //我的订单 拍品列表
    public List<HashMap<String, Object>> parseDealList (JSONObject jsonObject) {

        // goods is created before the status check, yet any status other than 1 returns null, not
        // this empty list.
        List<HashMap<String, Object>> goods = null;

        try {

            goods = new ArrayList<>();

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {

                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");

                for (int i = 0; i < content.length(); i++) {
                    // Each element must be a JSON object. Anything else throws ClassCastException,
                    // and the whole result is null.
                    JSONObject item = (JSONObject) content.get(i);
                    HashMap<String, Object> good = new HashMap<>();
                    good.put("gid", extractValue(item, "String", "gid"));
                    good.put("nowprice", extractValue(item, "String", "nowprice"));
                    good.put("endtime", extractValue(item, "String", "endtime"));
                    good.put("priceNum", extractValue(item, "String", "priceNum"));
                    good.put("followNum", extractValue(item, "String", "followNum"));
                    good.put("popularity", extractValue(item, "String", "popularity"));
                    good.put("isEdit", extractValue(item, "String", "isEdit"));
                    good.put("thumb", extractValue(item, "String", "thumb"));
                    good.put("message", extractValue(item, "String", "message"));
                    good.put("isEnd", extractValue(item, "String", "isEnd"));
                    good.put("time", extractValue(item, "String", "time"));
                    good.put("dealerUid", extractValue(item, "String", "dealerUid"));
                    good.put("dealerName", extractValue(item, "String", "dealerName"));
                    // The map key "vaild" matches the reply key exactly, spelling included. Any
                    // code reading it must use the same spelling.
                    good.put("vaild", extractValue(item, "String", "vaild"));
                    good.put("failReason", extractValue(item, "String", "failReason"));
                    good.put("isNotice", extractValue(item, "String", "isNotice"));
                    good.put("shareUrl", extractValue(item, "String", "shareUrl"));
                    good.put("shareTitle", extractValue(item, "String", "shareTitle"));
                    good.put("shareMessage", extractValue(item, "String", "shareMessage"));
                    good.put("shareImage", extractValue(item, "String", "shareImage"));
                    goods.add(good);
                }
                return goods;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //拍品摘要列表
    public Object parseGoodsSummaryList (JSONObject jsonObject) {

        // Returns a List typed as Object, assigned only after every item parses. It is null on a
        // status other than 1 or on a failure.
        Object obj = null;

        try {

            List<HashMap<String,Object>> goods = new ArrayList<>();

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {

                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");

                for (int i = 0; i < content.length(); i++) {
                    JSONObject item = (JSONObject) content.get(i);
                    HashMap<String, Object> good = new HashMap<>();
                    good.put("gid", extractValue(item, "String", "gid"));
                    good.put("nowprice", extractValue(item, "String", "nowprice"));
                    good.put("endtime", extractValue(item, "String", "endtime"));
                    good.put("priceNum", extractValue(item, "String", "priceNum"));
                    good.put("followNum", extractValue(item, "String", "followNum"));
                    good.put("popularity", extractValue(item, "String", "popularity"));
                    good.put("thumb", extractValue(item, "String", "thumb"));
                    good.put("message", extractValue(item, "String", "message"));
                    good.put("isEnd", extractValue(item, "String", "isEnd"));
                    goods.add(good);
                }
                obj = goods;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return obj;
    }
    //当前时间
    public HashMap<String, Object> parseCurrentTime (JSONObject jsonObject) {

        // Returns a map flagged "time", or null when status is not 1.
        HashMap<String, Object> res = null;

        try {
            res = new HashMap<>();
            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                res.put("flag", "time");
                // currentTime is kept as the string the server sent. Any arithmetic on it needs
                // the caller to parse it first.
                res.put("currentTime", extractValue(jsonObject, "String", "currentTime"));
                return res;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
    //解析收货地址列表
    public List<HashMap<String, Object>> parseAddressList (JSONObject jsonObject) {

        // With status 1, an empty content array gives an empty list. Null means a status other
        // than 1 or a parse failure.
        List<HashMap<String, Object>> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result = new ArrayList<>();
                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject address = content.getJSONObject(i);
                    HashMap<String, Object> addressObj = new HashMap<>();
                    addressObj.put("osaid", extractValue(address, "String", "osaid"));//收货地址id
                    addressObj.put("uid", extractValue(address, "String", "uid"));//用户id
                    addressObj.put("username", extractValue(address, "String", "username"));//用户名
                    addressObj.put("detail", extractValue(address, "String", "detail"));//地址信息
                    addressObj.put("mobile", extractValue(address, "String", "mobile"));//手机号
                    addressObj.put("isdefault", extractValue(address, "String", "isdefault"));//是否默认
                    result.add(addressObj);
                }
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }

    //解析评论列表
    public List<HashMap<String, Object>> parseCommentList (JSONObject jsonObject) {

        // With status 1, an empty content array gives an empty list. Null means a status other
        // than 1 or a parse failure.
        List<HashMap<String, Object>> result = null;

        try {

            int code = (Integer) extractValue(jsonObject, "int", "status");

            if (code == 1) {
                result = new ArrayList<>();
                JSONArray content = (JSONArray) extractValue(jsonObject, "JSONArray", "content");
                for (int i = 0; i < content.length(); i++) {
                    JSONObject comment = content.getJSONObject(i);
                    HashMap<String, Object> commentObj = new HashMap<>();
                    commentObj.put("id", extractValue(comment, "String", "id"));//评论id
                    commentObj.put("uid", extractValue(comment, "String", "uid"));//用户id
                    commentObj.put("type", extractValue(comment, "String", "type"));
                    commentObj.put("usertype", extractValue(comment, "String", "usertype"));//用户种类
                    commentObj.put("infoid", extractValue(comment, "String", "infoid"));
                    commentObj.put("infotype", extractValue(comment, "String", "infotype"));//消息类型
                    commentObj.put("message", extractValue(comment, "String", "message"));//评论内容
                    commentObj.put("cover", extractValue(comment, "String", "cover"));
                    commentObj.put("toinfoid", extractValue(comment, "String", "toinfoid"));
                    commentObj.put("gid", extractValue(comment, "String", "gid"));//拍品id
                    commentObj.put("fromuid", extractValue(comment, "String", "fromuid"));
                    commentObj.put("dateline", extractValue(comment, "String", "dateline"));//时间
                    commentObj.put("avatar", extractValue(comment, "String", "avatar"));//头像
                    commentObj.put("uname", extractValue(comment, "String", "uname"));//用户名称
                    result.add(commentObj);
                }
                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////",e.toString());
        }
        return null;
    }
}
