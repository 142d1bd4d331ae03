package com.garviria.api;
import com.garviria.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 将数据解析成对应的数据类型
 */
public class ResponseParser {

    public static ResponseParser instance;

    /**
     * 解析得到删除模块 删除理由列表
     */
    public List<HashMap<String, Object>> getDeleteReasons(JSONObject objectData) {
        try {
            List<HashMap<String, Object>> list = new ArrayList<>();
            // The (int) cast unboxes the result; if status comes back null it throws, and the
            // catch returns null. Every parser here reads status this way.
            int status = (int) extractValue(objectData, "int", "status");
            String msg = (String) extractValue(objectData, "String", "msg");
            if (status == 1) {
                JSONArray contentArray = (JSONArray) extractValue(objectData, "JSONArray", "content");
                // A status other than 1, or a missing or empty content array, gives an empty list.
                // Only an exception gives null.
                if (contentArray != null && contentArray.length() > 0) {
                    HashMap<String, Object> moduleMap = null;
                    //手动添加"无删除理由"选项
                    moduleMap = new HashMap<String, Object>();
                    // A fixed "no reason" option always comes first. The returned list is
                    // therefore one longer than content, and server reason i sits at index i + 1.
                    // For example, three reasons from the server give four rows, with the third
                    // reason at index 3. The option is only added when content has at least one
                    // entry.
                    moduleMap.put("detail", "无删除理由");
                    moduleMap.put("isSelect", false);
                    list.add(moduleMap);

                    for (int i = 0; i < contentArray.length(); i++) {
                        moduleMap = new HashMap<String, Object>();
                        // Every row starts unselected. trim strips whitespace around the server
                        // text.
                        moduleMap.put("detail", contentArray.getString(i).trim());
                        moduleMap.put("isSelect", false);
                        list.add(moduleMap);
                    }
                }
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            // null here means an exception was thrown. A status other than 1 gives an empty list
            // instead.
            return null;
        }
    }
    /**
     * 解析得到SelfSellInfo
     */
    public HashMap<String, Object> getSelfSellInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> selfSellInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            String msg = (String) extractValue(objectData, "String", "msg");
            // A status other than 1 returns null here, not an empty map.
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                selfSellInfoMap.put("goodsNum", extractValue(content, "String", "goodsNum"));
                selfSellInfoMap.put("username", extractValue(content, "String", "username"));
                selfSellInfoMap.put("mobile", extractValue(content, "String", "mobile"));
                selfSellInfoMap.put("orderNum", extractValue(content, "String", "orderNum"));
                selfSellInfoMap.put("serviceNum", extractValue(content, "String", "serviceNum"));
                selfSellInfoMap.put("auctionNum", extractValue(content, "String", "auctionNum"));
                selfSellInfoMap.put("state", extractValue(content, "String", "state"));
                selfSellInfoMap.put("shopid", extractValue(content, "String", "shopid"));
                selfSellInfoMap.put("uid", extractValue(content, "String", "uid"));
                selfSellInfoMap.put("isShop", extractValue(content, "String", "isShop"));
                selfSellInfoMap.put("title", extractValue(content, "String", "title"));
                selfSellInfoMap.put("views", extractValue(content, "String", "views"));
                selfSellInfoMap.put("isChange", extractValue(content, "String", "isChange"));
                selfSellInfoMap.put("yesterdayViews", extractValue(content, "String", "yesterdayViews"));
                selfSellInfoMap.put("favouriteNum", extractValue(content, "String", "favouriteNum"));
                selfSellInfoMap.put("collects", extractValue(content, "String", "collects"));
                selfSellInfoMap.put("authSurplus", extractValue(content, "String", "authSurplus"));
                //店铺的logo和cover
                selfSellInfoMap.put("logo", extractValue(content, "String", "logo"));
                selfSellInfoMap.put("cover", extractValue(content, "String", "cover"));
                selfSellInfoMap.put("pricecarriage", extractValue(content, "String", "pricecarriage"));
                //服务号的数据
                selfSellInfoMap.put("isAdd", extractValue(content, "boolean", "isAdd"));
                selfSellInfoMap.put("serviceNums", extractValue(content, "String", "serviceNums"));
                selfSellInfoMap.put("orderNums", extractValue(content, "String", "orderNums"));
                selfSellInfoMap.put("auctionNums", extractValue(content, "String", "auctionNums"));
                selfSellInfoMap.put("coupons", extractValue(content, "String", "coupons"));
                // The full map is logged before it is returned, including username and mobile.
                LogUtils.log("SelfPlaySellActivity", selfSellInfoMap.toString());
            } else {
                return null;
            }
            return selfSellInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

    /**
     * 解析得到ShopInfo
     */
    public Object getShopInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> shopInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                // The return type is Object, so the flag entry is what marks this map as shop
                // info. A status other than 1 returns null.
                shopInfoMap.put("flag", "ShopInfo");
                shopInfoMap.put("shopid", extractValue(content, "String", "shopid"));
                shopInfoMap.put("uid", extractValue(content, "String", "uid"));
                shopInfoMap.put("relName", extractValue(content, "String", "relName"));
                shopInfoMap.put("isShop", extractValue(content, "String", "isShop"));
                shopInfoMap.put("title", extractValue(content, "String", "title"));
                shopInfoMap.put("mobile", extractValue(content, "String", "mobile"));
                shopInfoMap.put("logo", extractValue(content, "String", "logo"));
                shopInfoMap.put("isChange", extractValue(content, "String", "isChange"));
                shopInfoMap.put("addressDetail", extractValue(content, "String", "addressDetail"));
                return shopInfoMap;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到ShopInfoChange
     */
    public Object getShopInfoChange(JSONObject objectData) {
        try {
            HashMap<String, Object> shopInfoChangeMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            String msg = (String) extractValue(objectData, "String", "msg");
            if (status == 1) {
                // Only the flag and the server msg are returned. A status other than 1 and an
                // exception both give null, so a null result does not say which happened.
                shopInfoChangeMap.put("flag", "ShopInfoChange");
                shopInfoChangeMap.put("msg", msg);
                return shopInfoChangeMap;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }
    /**
     * 解析得到StatusOkFlag
     */
    public Object getStatusOkFlag(JSONObject objectData) {
        try {
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                // Success is reported as the string "1", not a boolean. Any other status, or an
                // exception, gives null.
                return "1";
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * 解析得到statusReturn状态
     */
    public Object getMessageIfOk(JSONObject objectData) {
        try {
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                // msg is only read when status is 1. Null covers other statuses and exceptions
                // alike.
                String message = (String) extractValue(objectData, "String", "msg");
                return message;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
        }
        return null;
    }

    /**
     * 解析得到BuyGoodsInfo
     */
    public HashMap<String, Object> getBuyGoodsInfo(JSONObject objectData) {
        JSONObject goodsInfo = null;
        JSONObject shopInfo = null;
        JSONObject addressInfo = null;
        try {
            HashMap<String, Object> buyGoodsInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                //商品信息
                goodsInfo = (JSONObject) extractValue(content, "JSONObject", "goodsInfo");
                // The flag entry marks this map as buy-goods data. The goods, shop and address
                // blocks are merged into this one map, so their key names must stay distinct.
                buyGoodsInfoMap.put("flag", "buyGoods");
                buyGoodsInfoMap.put("message", extractValue(goodsInfo, "String", "message"));
                buyGoodsInfoMap.put("sum", extractValue(goodsInfo, "String", "sum"));
                buyGoodsInfoMap.put("gid", extractValue(goodsInfo, "String", "gid"));
                buyGoodsInfoMap.put("thumb", extractValue(goodsInfo, "String", "thumb"));
                buyGoodsInfoMap.put("price", extractValue(goodsInfo, "String", "price"));
                buyGoodsInfoMap.put("pricecarriage", extractValue(goodsInfo, "String", "pricecarriage"));
                buyGoodsInfoMap.put("num", extractValue(goodsInfo, "String", "num"));
                //店铺信息
                shopInfo = (JSONObject) extractValue(content, "JSONObject", "shopInfo");
                buyGoodsInfoMap.put("shopid", extractValue(shopInfo, "String", "shopid"));
                buyGoodsInfoMap.put("logo", extractValue(shopInfo, "String", "logo"));
                buyGoodsInfoMap.put("title", extractValue(shopInfo, "String", "title"));
                //是否存在默认地址
                boolean existAdress = (Boolean) extractValue(content, "boolean", "existAdress");
                buyGoodsInfoMap.put("existAddress", existAdress);
                // The address keys are only written when a default address exists, so osaid, uid,
                // username, detail and mobile are absent otherwise. These values come from
                // addressInfo, not from the goods or shop blocks sharing this map.
                if (existAdress) {
                    addressInfo = (JSONObject) extractValue(content, "JSONObject", "addressInfo");
                    buyGoodsInfoMap.put("osaid", extractValue(addressInfo, "String", "osaid"));
                    buyGoodsInfoMap.put("uid", extractValue(addressInfo, "String", "uid"));
                    buyGoodsInfoMap.put("username", extractValue(addressInfo, "String", "username"));
                    buyGoodsInfoMap.put("detail", extractValue(addressInfo, "String", "detail"));
                    buyGoodsInfoMap.put("mobile", extractValue(addressInfo, "String", "mobile"));
                }
                LogUtils.log("status", status + "");
            } else {
                return null;
            }
            return buyGoodsInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

    /**
     * 解析得到OrderConfirmInfo
     */
    public Object getOrderConfirmInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> OrderComfirmInfoMap = new HashMap<>();
            // The whole payload is logged before status is checked. A null objectData throws on
            // toString, and the catch returns null.
            LogUtils.log("OrderComfirmActivity", objectData.toString());
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                //订单信息
                JSONObject orderInfo = (JSONObject) extractValue(content, "JSONObject", "orderInfo");
                OrderComfirmInfoMap.put("title", extractValue(orderInfo, "String", "title"));
                OrderComfirmInfoMap.put("ordersn", extractValue(orderInfo, "String", "ordersn"));
                OrderComfirmInfoMap.put("num", extractValue(orderInfo, "String", "num"));
                OrderComfirmInfoMap.put("thumb", extractValue(orderInfo, "String", "thumb"));
                OrderComfirmInfoMap.put("price", extractValue(orderInfo, "String", "price"));
                OrderComfirmInfoMap.put("pricecarriage", extractValue(orderInfo, "String", "pricecarriage"));
                OrderComfirmInfoMap.put("sum", extractValue(orderInfo, "String", "sum"));
                OrderComfirmInfoMap.put("gid", extractValue(orderInfo, "String", "gid"));
            }
            // A status other than 1 returns an empty map here, not null. Only an exception gives
            // null.
            return OrderComfirmInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到WxPayInfo
     */
    public Object getWxPayInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> wxPayInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                // The type entry marks this map as a WXPay result. A status other than 1 returns
                // an empty map without it.
                wxPayInfoMap.put("type", "WXPay");
                JSONObject wxReturn = (JSONObject) extractValue(content, "JSONObject", "wxReturn");
                wxPayInfoMap.put("return_code", extractValue(wxReturn, "String", "return_code"));
                wxPayInfoMap.put("return_msg", extractValue(wxReturn, "String", "return_msg"));
                wxPayInfoMap.put("appid", extractValue(wxReturn, "String", "appid"));
                wxPayInfoMap.put("mch_id", extractValue(wxReturn, "String", "mch_id"));
                wxPayInfoMap.put("nonce_str", extractValue(wxReturn, "String", "nonce_str"));
                wxPayInfoMap.put("sign", extractValue(wxReturn, "String", "sign"));
                wxPayInfoMap.put("result_code", extractValue(wxReturn, "String", "result_code"));
                wxPayInfoMap.put("prepay_id", extractValue(wxReturn, "String", "prepay_id"));
                wxPayInfoMap.put("trade_type", extractValue(wxReturn, "String", "trade_type"));
                wxPayInfoMap.put("time_stamp", extractValue(wxReturn, "String", "time_stamp"));
                wxPayInfoMap.put("package", extractValue(wxReturn, "String", "package"));
                //订单号
                wxPayInfoMap.put("ordersn", extractValue(content, "String", "ordersn"));
            }
            return wxPayInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到TradeStateInfo
     */
    public HashMap<String, Object> getTradeStateInfo(JSONObject objectData) {
        try {
            HashMap<String, Object> tradeStateInfoMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                JSONObject goodsInfo = (JSONObject) extractValue(content, "JSONObject", "goodsInfo");
                // tradeState is unboxed and boxed again. A null value throws, and the whole result
                // becomes null, goodsInfo fields included.
                tradeStateInfoMap.put("tradeState", ((Boolean) extractValue(content, "boolean", "tradeState")).booleanValue());
                tradeStateInfoMap.put("title", extractValue(goodsInfo, "String", "title"));
                tradeStateInfoMap.put("ordersn", extractValue(goodsInfo, "String", "ordersn"));
                tradeStateInfoMap.put("num", extractValue(goodsInfo, "String", "num"));
                tradeStateInfoMap.put("thumb", extractValue(goodsInfo, "String", "thumb"));
                tradeStateInfoMap.put("price", extractValue(goodsInfo, "String", "price"));
                tradeStateInfoMap.put("sum", extractValue(goodsInfo, "String", "sum"));
                tradeStateInfoMap.put("gid", extractValue(goodsInfo, "String", "gid"));
                tradeStateInfoMap.put("payType", extractValue(goodsInfo, "String", "payType"));
                tradeStateInfoMap.put("payTime", extractValue(goodsInfo, "String", "payTime"));
            }
            // A status other than 1 returns an empty map, with no tradeState entry.
            return tradeStateInfoMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到买家订单信息(订单列表)
     */
    public List<HashMap<String, Object>> getBuyerOrderList(JSONObject objectData) {
        HashMap<String, Object> buyerOrderMap = null;
        try {
            List<HashMap<String, Object>> buyerOrderList = new ArrayList<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                JSONArray listArray = (JSONArray) extractValue(content, "JSONArray", "list");
                if (listArray != null && listArray.length() > 0) {
                    JSONObject tempObject = null;
                    // A list element that is not a JSON object makes getJSONObject throw, and the
                    // whole list is lost to a null result. A status other than 1 returns null. An
                    // absent or empty list returns an empty list.
                    for (int i = 0; i < listArray.length(); i++) {
                        buyerOrderMap = new HashMap<>();
                        tempObject = listArray.getJSONObject(i);
                        buyerOrderMap.put("ordersn", extractValue(tempObject, "String", "ordersn"));
                        buyerOrderMap.put("dateline", extractValue(tempObject, "String", "dateline"));
                        buyerOrderMap.put("buy_username", extractValue(tempObject, "String", "buy_username"));
                        buyerOrderMap.put("price", extractValue(tempObject, "String", "price"));
                        buyerOrderMap.put("title", extractValue(tempObject, "String", "title"));
                        buyerOrderMap.put("thumb", extractValue(tempObject, "String", "thumb"));
                        buyerOrderMap.put("num", extractValue(tempObject, "String", "num"));
                        buyerOrderMap.put("sum", extractValue(tempObject, "String", "sum"));
                        buyerOrderMap.put("stat", extractValue(tempObject, "String", "stat"));
                        buyerOrderMap.put("statTip", extractValue(tempObject, "String", "statTip"));
                        buyerOrderMap.put("preNav", extractValue(tempObject, "String", "preNav"));
                        buyerOrderMap.put("deliveryurl", extractValue(tempObject, "String", "deliveryurl"));
                        buyerOrderList.add(buyerOrderMap);
                    }
                }
            } else {
                return null;
            }
            return buyerOrderList;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

    /**
     * 解析得到卖家订单信息(订单详情)
     */
    public HashMap<String, Object> getSellerOrderDetail(JSONObject objectData) {
        HashMap<String, Object> sellerOrderMap = null;
        try {
            sellerOrderMap = new HashMap<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                // A status other than 1 returns an empty map with no flag entry. Only an exception
                // returns null.
                sellerOrderMap.put("flag", "sellerOrderDetail");
                //买家信息
                JSONObject userInfo = (JSONObject) extractValue(content, "JSONObject", "userInfo");
                sellerOrderMap.put("buyerUid", extractValue(userInfo, "String", "buyerUid"));
                sellerOrderMap.put("buyerAddress", extractValue(userInfo, "String", "buyerAddress"));
                sellerOrderMap.put("buyerName", extractValue(userInfo, "String", "buyerName"));
                sellerOrderMap.put("mobile", extractValue(userInfo, "String", "mobile"));
                sellerOrderMap.put("buyerMessage", extractValue(userInfo, "String", "buyerMessage"));
                sellerOrderMap.put("officialuid", extractValue(userInfo, "String", "officialuid"));
                //商品参数
                JSONObject goods = (JSONObject) extractValue(content, "JSONObject", "goods");
                sellerOrderMap.put("price", extractValue(goods, "String", "price"));
                sellerOrderMap.put("thumb", extractValue(goods, "String", "thumb"));
                sellerOrderMap.put("num", extractValue(goods, "String", "num"));
                // Both goods and shopInfo carry "title", and both go into one flat map. So they
                // are stored as goods_title and shopInfo_title, and one does not overwrite the
                // other. Renaming either key changes what readers of this map must look up.
                sellerOrderMap.put("goods_title", extractValue(goods, "String", "title"));
                sellerOrderMap.put("gid", extractValue(goods, "String", "gid"));
                sellerOrderMap.put("pricecarriage", extractValue(goods, "String", "pricecarriage"));
                sellerOrderMap.put("sum", extractValue(goods, "String", "sum"));
                sellerOrderMap.put("type", extractValue(goods, "String", "type"));
                //订单参数
                JSONObject order = (JSONObject) extractValue(content, "JSONObject", "order");
                sellerOrderMap.put("sendTime", extractValue(order, "String", "sendTime"));
                sellerOrderMap.put("orderTime", extractValue(order, "String", "orderTime"));
                sellerOrderMap.put("nav", extractValue(order, "String", "nav"));
                sellerOrderMap.put("preNav", extractValue(order, "String", "preNav"));
                sellerOrderMap.put("statTip", extractValue(order, "String", "statTip"));
                sellerOrderMap.put("countdownTip", extractValue(order, "String", "countdownTip"));
                sellerOrderMap.put("deliverysn", extractValue(order, "String", "deliverysn"));
                sellerOrderMap.put("deliverytitle", extractValue(order, "String", "deliverytitle"));
                sellerOrderMap.put("deliverycon", extractValue(order, "String", "deliverycon"));
                sellerOrderMap.put("deliverytime", extractValue(order, "String", "deliverytime"));
                sellerOrderMap.put("stat", extractValue(order, "String", "stat"));
                sellerOrderMap.put("deliveryurl", extractValue(order, "String", "deliveryurl"));
                //获取使用优惠券的面额
                sellerOrderMap.put("couponAmount", extractValue(order, "String", "couponAmount"));
                //店铺信息
                JSONObject shopInfo = (JSONObject) extractValue(content, "JSONObject", "shopInfo");
                sellerOrderMap.put("shopid", extractValue(shopInfo, "String", "shopid"));
                sellerOrderMap.put("shopInfo_title", extractValue(shopInfo, "String", "title"));
                sellerOrderMap.put("logo", extractValue(shopInfo, "String", "logo"));
                //申请信息
                JSONObject apply = (JSONObject) extractValue(content, "JSONObject", "apply");
                sellerOrderMap.put("reason", extractValue(apply, "String", "reason"));
                sellerOrderMap.put("amount", extractValue(apply, "String", "amount"));
                sellerOrderMap.put("reaMessage", extractValue(apply, "String", "reaMessage"));
                JSONArray image = (JSONArray) extractValue(apply, "JSONArray", "image");
                List<String> attachment = new ArrayList<>();
                // The attachment key is only put when at least one image exists. With no images,
                // get("attachment") returns null, not an empty list.
                if (image != null && image.length() > 0) {
                    for (int i = 0; i < image.length(); i++) {
                        // Each image entry must be a JSON object holding an "attachment" string.
                        // org.json's getJSONObject throws on any other element, and the catch then
                        // drops the whole detail map and returns null.
                        JSONObject tempObject = image.getJSONObject(i);
                        String photoItem = (String) extractValue(tempObject, "String", "attachment");
                        attachment.add(photoItem);
                    }
                    sellerOrderMap.put("attachment", attachment);
                }
                //拒绝内容
                JSONObject refuse = (JSONObject) extractValue(content, "JSONObject", "refuse");
                // Both apply and refuse use "reason", "reaMessage" and "image". The refuse values
                // get a refuse prefix so that the apply values stored above survive in the same
                // map.
                sellerOrderMap.put("refuseReason", extractValue(refuse, "String", "reason"));
                sellerOrderMap.put("refuseReaMessage", extractValue(refuse, "String", "reaMessage"));
                JSONArray refuseImage = (JSONArray) extractValue(refuse, "JSONArray", "image");
                List<String> refuseAttachment = new ArrayList<>();
                // Same rule as attachment: refuseAttachment is absent, not empty, when there are
                // no refuse images.
                if (refuseImage != null && refuseImage.length() > 0) {
                    for (int i = 0; i < refuseImage.length(); i++) {
                        JSONObject tempObject = refuseImage.getJSONObject(i);
                        String photoItem = (String) extractValue(tempObject, "String", "attachment");
                        refuseAttachment.add(photoItem);
                    }
                    sellerOrderMap.put("refuseAttachment", refuseAttachment);
                }
                //卖家信息
                JSONObject sellerInfo = (JSONObject) extractValue(content, "JSONObject", "sellerInfo");
                sellerOrderMap.put("sellerAddress", extractValue(sellerInfo, "String", "sellerAddress"));
                sellerOrderMap.put("sellerName", extractValue(sellerInfo, "String", "sellerName"));
                sellerOrderMap.put("sellerMobile", extractValue(sellerInfo, "String", "sellerMobile"));
            }
            return sellerOrderMap;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }
    /**
     * 解析得到卖家订单信息(订单列表)
     */
    public List<HashMap<String, Object>> getSellerOrderList(JSONObject objectData) {
        HashMap<String, Object> sellerOrderMap = null;
        JSONObject tempObject = null;
        try {
            List<HashMap<String, Object>> sellerOrderList = new ArrayList<>();
            int status = (int) extractValue(objectData, "int", "status");
            if (status == 1) {
                JSONObject content = (JSONObject) extractValue(objectData, "JSONObject", "content");
                JSONArray listArray = (JSONArray) extractValue(content, "JSONArray", "list");
                if (listArray != null && listArray.length() > 0) {
                    // A list element that is not a JSON object makes getJSONObject throw, which
                    // drops the whole list and returns null. A status other than 1 also returns
                    // null. An absent or empty list returns an empty list.
                    for (int i = 0; i < listArray.length(); i++) {
                        sellerOrderMap = new HashMap<>();
                        tempObject = listArray.getJSONObject(i);
                        sellerOrderMap.put("ordersn", extractValue(tempObject, "String", "ordersn"));
                        sellerOrderMap.put("dateline", extractValue(tempObject, "String", "dateline"));
                        sellerOrderMap.put("price", extractValue(tempObject, "String", "price"));
                        // This row uses the same goods_title key as getSellerOrderDetail. The
                        // title from shopInfo is stored as shopInfo_title.
                        sellerOrderMap.put("goods_title", extractValue(tempObject, "String", "title"));
                        sellerOrderMap.put("thumb", extractValue(tempObject, "String", "thumb"));
                        sellerOrderMap.put("num", extractValue(tempObject, "String", "num"));
                        sellerOrderMap.put("shopid", extractValue(tempObject, "String", "shopid"));
                        sellerOrderMap.put("gid", extractValue(tempObject, "String", "gid"));
                        sellerOrderMap.put("type", extractValue(tempObject, "String", "type"));
                        sellerOrderMap.put("sum", extractValue(tempObject, "String", "sum"));
                        sellerOrderMap.put("pricecarriage", extractValue(tempObject, "String", "pricecarriage"));
                        sellerOrderMap.put("nav", extractValue(tempObject, "String", "nav"));
                        sellerOrderMap.put("preNav", extractValue(tempObject, "String", "preNav"));
                        sellerOrderMap.put("statTip", extractValue(tempObject, "String", "statTip"));
                        sellerOrderMap.put("isBinding", extractValue(tempObject, "String", "isBinding"));
                        sellerOrderMap.put("stat", extractValue(tempObject, "String", "stat"));
                        sellerOrderMap.put("deliveryurl", extractValue(tempObject, "String", "deliveryurl"));
                        sellerOrderMap.put("deliverytit", extractValue(tempObject, "String", "deliverytit"));
                        JSONObject shopInfoObject = (JSONObject) extractValue(tempObject, "JSONObject", "shopInfo");
                        if (shopInfoObject != null) {
                            sellerOrderMap.put("shopInfo_title", extractValue(shopInfoObject, "String", "title"));
                            sellerOrderMap.put("logo", extractValue(shopInfoObject, "String", "logo"));
                            sellerOrderMap.put("sellerUid", extractValue(shopInfoObject, "String", "sellerUid"));
                        }else {
                            sellerOrderMap.put("shopInfo_title","");
                            sellerOrderMap.put("logo","");
                            sellerOrderMap.put("sellerUid","");
                        }
                        sellerOrderList.add(sellerOrderMap);
                    }
                }
            } else {
                return null;
            }
            return sellerOrderList;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.log("/////////////", e.toString());
            return null;
        }
    }

}
