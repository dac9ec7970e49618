/*
 * Builds and sends the statistics GET requests. Each method joins a path to Constant.DOMAIN
 * through getUrl and puts its arguments into a string map of query parameters. It then hands both
 * to OkHttp.get along with a StringParser that reports back to the caller's ApiResult. staffPage
 * and staffOrderList take a numeric type, and the per-category wrappers such as preSales or
 * goodsOrderList only call one of them with a fixed type. The class keeps no per-request state, so
 * one shared instance serves every call, and results arrive only through the listener, never as a
 * return value.
 */
package com.quavalor.jy.qiche.core.api;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: StatisticsApiImpl.java
 * @Description: 统计相关接口实现
 */
public class StatisticsApiImpl implements StatisticsApi {

    /**
     * Created eagerly when the class loads. getDefault hands out this one object, which works
     * because the class holds no other fields.
     */
    private static StatisticsApiImpl instance = new StatisticsApiImpl();

    public static StatisticsApiImpl getDefault() {
        return instance;
    }

    /**
     * Prepends the server base so each method names only its path. The same path string is also
     * passed to StringParser as the flag, for example "/api/statistics/staff/page", so the
     * listener can tell which request answered.
     */
    private String getUrl(String url) {
        return Constant.DOMAIN + url;
    }

    /**
     * Shared request for the staff summary page. preSales, afterSales and insurance call it with
     * type 1, 2 and 3 respectively.
     */
    @Override
    public void staffPage(String month, int staff_id, int type, ApiResult listener) {
        String url = getUrl("/api/statistics/staff/page");
        Map<String, String> data = new HashMap<>();
        data.put("month", month);
        // Ints become decimal strings by concatenation, so staff_id 12 becomes "12". month is sent
        // exactly as given, with no format check here.
        data.put("staff_id", "" + staff_id);
        data.put("type", "" + type);
        // Returns at once. Success, server errors and transport failures all reach listener later
        // through StringParser, as onApiSuccess or onApiFailure with this path as flag.
        OkHttp.get(url, data, new StringParser("/api/statistics/staff/page", listener));
    }

    /**
     * Shared request for staff order lists. The wrappers pass carOrderList 1, lookOrderList 2,
     * careOrderList 3, repairOrderList 4, insuranceOrderList 5, integralOrderList 6,
     * goodsOrderList 7 and agencyOrderList 8, so another category only needs another wrapper
     * passing its own number.
     */
    @Override
    public void staffOrderList(String month, int staff_id, int type, ApiResult listener) {
        String url = getUrl("/api/statistics/staff/order/list");
        Map<String, String> data = new HashMap<>();
        data.put("month", month);
        data.put("staff_id", "" + staff_id);
        data.put("type", "" + type);
        OkHttp.get(url, data, new StringParser("/api/statistics/staff/order/list", listener));
    }

    @Override
    public void preSales(String month, int staff_id, ApiResult listener) {
        // Type 1 on the staff page endpoint; changing this number changes the request for every
        // caller of preSales.
        staffPage(month, staff_id, 1, listener);
    }

    @Override
    public void lookOrderList(String month, int staff_id, ApiResult listener) {
        // Type 2 here while carOrderList uses 1, so the numbers do not follow the order of methods
        // in the file.
        staffOrderList(month, staff_id, 2, listener);
    }

    @Override
    public void carOrderList(String month, int staff_id, ApiResult listener) {
        staffOrderList(month, staff_id, 1, listener);
    }

    @Override
    public void afterSales(String month, int staff_id, ApiResult listener) {
        staffPage(month, staff_id, 2, listener);
    }

    @Override
    public void careOrderList(String month, int staff_id, ApiResult listener) {
        staffOrderList(month, staff_id, 3, listener);
    }

    @Override
    public void repairOrderList(String month, int staff_id, ApiResult listener) {
        staffOrderList(month, staff_id, 4, listener);
    }

    @Override
    public void agencyOrderList(String month, int staff_id, ApiResult listener) {
        // The value passed, not the position of the method, decides the request; 8 appears here
        // ahead of 6 and 7.
        staffOrderList(month, staff_id, 8, listener);
    }

    @Override
    public void integralOrderList(String month, int staff_id, ApiResult listener) {
        staffOrderList(month, staff_id, 6, listener);
    }

    @Override
    public void goodsOrderList(String month, int staff_id, ApiResult listener) {
        staffOrderList(month, staff_id, 7, listener);
    }

    @Override
    public void insurance(String month, int staff_id, ApiResult listener) {
        staffPage(month, staff_id, 3, listener);
    }

    @Override
    public void insuranceOrderList(String month, int staff_id, ApiResult listener) {
        staffOrderList(month, staff_id, 5, listener);
    }

    /**
     * Same pattern as staffPage but without staff_id, so the request carries only month and type.
     */
    @Override
    public void leaderPage(String month, int type, ApiResult listener) {
        String url = getUrl("/api/statistics/leader/page");
        Map<String, String> data = new HashMap<>();
        data.put("month", month);
        data.put("type", "" + type);
        OkHttp.get(url, data, new StringParser("/api/statistics/leader/page", listener));
    }

    /**
     * Store-level detail requests such as this one key on store_id. The list requests
     * integralList, goodsList and careList key on staff_id instead.
     */
    @Override
    public void seriesVolumeDetail(int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/store/series/volume");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/store/series/volume", listener));
    }

    /**
     * Needs both store_id and series_id plus month; all ints are sent even when zero.
     */
    @Override
    public void seriesVolumeOrderList(int store_id, int series_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/series/order/list");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        data.put("series_id", "" + series_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/series/order/list", listener));
    }

    /**
     * Here type comes first in the parameter list, unlike the staff page methods where it comes
     * after staff_id.
     */
    @Override
    public void staffVolumeDetail(int type, int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/staff/volume/detail");
        Map<String, String> data = new HashMap<>();
        data.put("type", "" + type);
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/staff/volume/detail", listener));
    }

    @Override
    public void staffVolumeOrderList(int type, int staff_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/staff/volume/list");
        Map<String, String> data = new HashMap<>();
        data.put("type", "" + type);
        data.put("staff_id", "" + staff_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/staff/volume/list", listener));
    }

    @Override
    public void commentDetail(int type, int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/comments/detail");
        Map<String, String> data = new HashMap<>();
        data.put("type", "" + type);
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/comments/detail", listener));
    }

    /**
     * score is put into the map as given, null included, unlike the ints, which are always
     * converted. What a null value does is up to OkHttp.get.
     */
    @Override
    public void commentList(int type, int store_id, String month, String score, ApiResult listener) {
        String url = getUrl("/api/statistics/comments/list");
        Map<String, String> data = new HashMap<>();
        data.put("type", "" + type);
        data.put("store_id", "" + store_id);
        data.put("month", month);
        data.put("score", score);
        OkHttp.get(url, data, new StringParser("/api/statistics/comments/list", listener));
    }

    /**
     * Sends no type; orderTypeList below adds type on top of the same store_id and month.
     */
    @Override
    public void orderTypeDetail(int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/order/type/detail");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/order/type/detail", listener));
    }

    @Override
    public void orderTypeList(int type, int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/order/type/list");
        Map<String, String> data = new HashMap<>();
        data.put("type", "" + type);
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/order/type/list", listener));
    }

    @Override
    public void integralDetail(int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/integral/detail");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/integral/detail", listener));
    }

    /**
     * Keys on staff_id rather than store_id, like goodsList and careList.
     */
    @Override
    public void integralList(int staff_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/integral/list");
        Map<String, String> data = new HashMap<>();
        data.put("staff_id", "" + staff_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/integral/list", listener));
    }

    @Override
    public void goodsDetail(int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/goods/detail");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/goods/detail", listener));
    }

    @Override
    public void goodsList(int staff_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/goods/list");
        Map<String, String> data = new HashMap<>();
        data.put("staff_id", "" + staff_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/goods/list", listener));
    }

    @Override
    public void careDetail(int store_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/care/detail");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/care/detail", listener));
    }

    @Override
    public void careList(int staff_id, String month, ApiResult listener) {
        String url = getUrl("/api/statistics/care/list");
        Map<String, String> data = new HashMap<>();
        data.put("staff_id", "" + staff_id);
        data.put("month", month);
        OkHttp.get(url, data, new StringParser("/api/statistics/care/list", listener));
    }

}
