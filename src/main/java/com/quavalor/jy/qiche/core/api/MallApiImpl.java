/*
 * Sends the shop requests (goods categories, goods and points-goods lists and details, cart add,
 * remove and listing, order submission, order details and staff order lists) and passes each
 * response to a caller's ApiResult. Each method joins Constant.DOMAIN with a relative path and
 * fills a map of strings. Queries go through OkHttp.get and cart or order changes through
 * OkHttp.post, each with a StringParser built from the relative path and the listener. The two
 * goods list queries send their optional filters only when those hold a usable value, so zero or
 * an empty keyword means no filter.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.util.HashMap;
import java.util.Map;

public class MallApiImpl implements MallApi {
    /**
     * Eagerly created shared instance returned by getDefault; the class has no other fields, so
     * one object serves all callers and calls are independent.
     */
    private static MallApiImpl instance = new MallApiImpl();

    public static MallApiImpl getDefault() {
        return instance;
    }

    /**
     * Plain concatenation with no separator added; every path passed in starts with a slash.
     */
    private String getUrl(String url) {
        return Constant.DOMAIN + url;
    }

    /**
     * 商城-获取汽车用品分类列表
     * /get_goods_category_list
     */
    @Override
    public void getGoodsCategoryList(ApiResult listener) {
        String url = "/get_goods_category_list";
        url = getUrl(url);
        // No parameters are sent, so this uses the OkHttp.get overload without a map.
        OkHttp.get(url, new StringParser("/get_goods_category_list", listener));
    }

    /**
     * 商城-查询汽车用品列表（可根据关键词搜索）
     *
     * @param page       第几页
     * @param num        每页显示数量
     * @param sort       排序
     * @param storeId    门店Id
     * @param categoryId 汽车用品分类id
     * @param min_price  最低价格
     * @param max_price  最高价格
     * @param keyword    关键词
     */
    @Override
    public void getCarGoodsList(int page, int num, int sort, int cityId, int storeId, int categoryId,
                                int min_price, int max_price, String keyword, ApiResult listener) {
        String url = "/get_goods_list";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // page, num and sort are always sent, even when zero; only the filters below are optional.
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(num));
        data.put("sort", String.valueOf(sort));
        // Each numeric filter is added only when greater than zero, so 0 or a negative value drops
        // it. For example, cityId 0 sends no cityId while cityId 12 sends "12", and a minimum
        // price of 0 is never sent explicitly.
        if (cityId > 0)
            data.put("cityId", String.valueOf(cityId));
        if (storeId > 0)
            data.put("storeId", String.valueOf(storeId));
        if (categoryId > 0)
            data.put("categoryId", String.valueOf(categoryId));
        if (min_price > 0)
            data.put("min_price", String.valueOf(min_price));
        if (max_price > 0)
            data.put("max_price", String.valueOf(max_price));
        // The keyword is skipped when null or empty and otherwise sent under the name keyword,
        // though the interface calls this parameter key.
        if (!TextUtils.isEmpty(keyword))
            data.put("keyword", keyword);
        OkHttp.get(url, data, new StringParser("/get_goods_list", listener));
    }

    /**
     * 商城-汽车用品详情
     *
     * @param id 商品id
     */
    @Override
    public void getGoodsDesc(int id, ApiResult listener) {
        String url = "/get_goods_desc";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));
        OkHttp.get(url, data, new StringParser("/get_goods_desc", listener));
    }

    /**
     * 商城-查询积分商品列表
     *
     * @param page              第几页
     * @param num               每页显示数量
     */
    @Override
    public void getIntegralGoodsList(int page, int num, int cityId, int storeId, int min_integral, int max_integral, ApiResult listener) {
        String url = "/get_integral_goods_list";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(num));
        // Same rule as getCarGoodsList: city, store and the points range are sent only when above
        // zero. So min_integral 0 with max_integral 500 sends just max_integral=500, and this
        // query has no sort or keyword.
        if (cityId > 0)
            data.put("cityId", String.valueOf(cityId));
        if (storeId > 0)
            data.put("storeId", String.valueOf(storeId));
        if (min_integral > 0)
            data.put("min_integral", String.valueOf(min_integral));
        if (max_integral > 0)
            data.put("max_integral", String.valueOf(max_integral));
        OkHttp.get(url, data, new StringParser("/get_integral_goods_list", listener));
    }

    /**
     * 商城-查询积分商品详情
     *
     * @param integralGoodsId 积分商品id
     */
    @Override
    public void getIntegralGoodsDesc(int integralGoodsId, ApiResult listener) {
        String url = "/get_integral_goods_desc";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // The id goes out under the name integralGoodsId, while getGoodsDesc uses id for ordinary
        // goods.
        data.put("integralGoodsId", String.valueOf(integralGoodsId));
        OkHttp.get(url, data, new StringParser("/get_integral_goods_desc", listener));
    }

    /**
     * 商城-将汽车用品添加到购物车
     *
     * @param goods_id 汽车用品id
     * @param number   汽车用品数量
     * @param staff_id 员工id
     * @param type     汽车用品类型 0：用品 1：积分商品
     */
    @Override
    public void addGoodsCart(int goods_id, int number, int staff_id, int type, ApiResult listener) {
        String url = "/add_goods_cart";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("goods_id", String.valueOf(goods_id));
        data.put("number", String.valueOf(number));
        data.put("staff_id", String.valueOf(staff_id));
        data.put("type", String.valueOf(type));
        // Adding to the cart is a POST and no argument is checked, so a zero or negative number
        // reaches the server unchanged.
        OkHttp.post(url, data, new StringParser("/add_goods_cart", listener));
    }

    /**
     * 商城-将汽车用品删除购物车
     *
     * @param order_no 订单号
     * @param type     汽车用品类型 0：用品 1：积分商品
     */
    @Override
    public void delGoodsCart(String order_no, int type, ApiResult listener) {
        String url = "/del_goods_cart";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // A cart entry is removed by its order_no together with type, not by goods id; order_no is
        // put in as given, without a null or empty check.
        data.put("order_no", order_no);
        data.put("type", String.valueOf(type));
        OkHttp.post(url, data, new StringParser("/del_goods_cart", listener));
    }

    /**
     * 商城-汽车用品提交订单
     *
     * @param goods_id 汽车用品id
     * @param number   汽车用品数量
     * @param staff_id 员工id
     */
    @Override
    public void submitGoodsOrder(int goods_id, int number, int staff_id, ApiResult listener) {
        String url = "/submit_goods_order";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("goods_id", String.valueOf(goods_id));
        data.put("number", String.valueOf(number));
        data.put("staff_id", String.valueOf(staff_id));
        // A single goods id and quantity are submitted directly, with no reference to the cart.
        OkHttp.post(url, data, new StringParser("/submit_goods_order", listener));
    }

    /**
     * 商城-积分商品提交订单
     *
     * @param insurance_goods_id 积分商品id
     * @param number             积分商品数量
     * @param staff_id           员工id
     */
    @Override
    public void submitIntegralGoodsOrder(int insurance_goods_id, int number, int staff_id, ApiResult listener) {
        String url = "/submit_integral_goods_order";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // The points-goods id is sent under the name insurance_goods_id, so that parameter name
        // has to stay in step with the server.
        data.put("insurance_goods_id", String.valueOf(insurance_goods_id));
        data.put("number", String.valueOf(number));
        data.put("staff_id", String.valueOf(staff_id));
        OkHttp.post(url, data, new StringParser("/submit_integral_goods_order", listener));
    }

    /**
     * 商城-用品订单详情
     * @param order_no 订单号
     */
    @Override
    public void goodsOrderDetail(String order_no,ApiResult listener) {
        // Order details and the lists below use paths under /api/, unlike the top-level goods and
        // cart paths above; getUrl joins both forms the same way.
        String url = "/api/goods/order/detail";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        OkHttp.get(url, data, new StringParser("/api/goods/order/detail", listener));
    }

    /**
     * 商城-积分订单详情
     * @param order_no 订单号
     */
    @Override
    public void integralOrderDetail(String order_no,ApiResult listener) {
        String url = "/api/integral/order/detail";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        OkHttp.get(url, data, new StringParser("/api/integral/order/detail", listener));
    }

    /**
     * 商城-汽车用品列表
     *
     * @param page 第几页
     * @param size 每页显示数量
     */
    @Override
    public void cartList(int page, int size, ApiResult listener) {
        String url = "/api/cart/list";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // The cart list pages with size rather than the num used by the goods lists; both ints
        // become strings by concatenation, so page 1 gives "1".
        data.put("page", ""+page);
        data.put("size", ""+size);
        OkHttp.get(url, data, new StringParser("/api/cart/list", listener));
    }

    /**
     * 员工-工单汽车用品订单列表
     * @param page 第几页
     * @param size 每页显示数量
     * @param status 状态 0：为支付 1：完成 2：待入库 3：已配送
     */
    @Override
    public void staffGoodsOrderList(int page, int size, int status,ApiResult listener) {
        // The domain is joined inline instead of through getUrl, with the same result; status is
        // always sent, so this method cannot ask for all statuses at once.
        String url = Constant.DOMAIN + "/api/goods/staff/order/list";
        Map<String,String> data = new HashMap<>();
        data.put("page", ""+page);
        data.put("size", ""+size);
        data.put("status", ""+status);
        OkHttp.get(url, data, new StringParser("/api/goods/staff/order/list", listener));
    }

    /**
     * 员工-工单积分商城订单列表
     * @param page 第几页
     * @param size 每页显示数量
     * @param status 状态 0：为支付 1：完成 2：待入库 3：已配送
     */
    @Override
    public void staffIntegralMallOrderList(int page, int size, int status,ApiResult listener) {
        // Identical to staffGoodsOrderList except for the path; page, size and status are all sent
        // unconditionally.
        String url = Constant.DOMAIN + "/api/integral/staff/order/list";
        Map<String,String> data = new HashMap<>();
        data.put("page", ""+page);
        data.put("size", ""+size);
        data.put("status", ""+status);
        OkHttp.get(url, data, new StringParser("/api/integral/staff/order/list", listener));
    }
}
