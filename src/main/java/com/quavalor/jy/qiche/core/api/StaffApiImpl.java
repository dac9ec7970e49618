/*
 * Sends staff binding, staff lookup and signature requests. Each method builds the URL with getUrl
 * and fills a string map from its arguments. It then hands both to OkHttp.get or OkHttp.post,
 * together with a StringParser made from the bare path and the caller's ApiResult. The class holds
 * no state beyond the eagerly created instance returned by getDefault().
 */
package com.quavalor.jy.qiche.core.api;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.util.HashMap;
import java.util.Map;

public class StaffApiImpl implements StaffApi {

    public static StaffApiImpl getDefault() {
        return instance;
    }

    private static StaffApiImpl instance = new StaffApiImpl();

    private String getUrl(String url) {
        return Constant.DOMAIN + url;
    }

    /**
     * [绑定员工]
     *
     * @param user_id
     * @param staff_id
     * @param listener
     */
    @Override
    public void userBindStaff(int user_id, int staff_id, ApiResult listener) {
        String url = "/api/staff/bind";
        Map<String, String> data = new HashMap<>();
        // Both ids go out as decimal strings via String.valueOf, so 7 becomes "7". This is a POST,
        // unlike the two lookups below.
        data.put("user_id", String.valueOf(user_id));
        data.put("staff_id", String.valueOf(staff_id));
        OkHttp.post(getUrl(url), data, new StringParser(url, listener));
    }

    /**
     * [员工详情] 获取员工信息
     *
     * @param staff_id 员工id
     * @param page     分页参数
     * @param size     分页参数
     * @param listener
     */
    @Override
    public void getStaffDetail(int staff_id, int page, int size, ApiResult listener) {
        String url = "/api/staff/detail";
        Map<String, String> data = new HashMap<>();
        data.put("staff_id", String.valueOf(staff_id));
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        OkHttp.get(getUrl(url), data, new StringParser(url, listener));
    }

    /**
     * [员工列表] 根据经销商 ID 获取员工列表
     *
     * @param store_id
     * @param type     员工类型
     * @param page
     * @param size
     * @param listener
     */
    @Override
    public void getStaffList(int store_id, int type, int page, int size, ApiResult listener) {
        String url = "/api/staff/list";
        Map<String, String> data = new HashMap<>();
        // type and the paging values are passed through unchanged, with no check for zero or
        // negative numbers.
        data.put("store_id", String.valueOf(store_id));
        data.put("type", String.valueOf(type));
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        OkHttp.get(getUrl(url), data, new StringParser(url, listener));
    }

    /***
     *
     * 员工设置 签名
     *
     * @param signature  签名url
     * @param listener
     */
    public void setStaffSignature(String signature,ApiResult listener){
        // Not declared on StaffApi, so it is reachable only through this class. The signature
        // string is posted as given, with no null or empty check.
        String url = "/api/staff/signature";
        Map<String, String> data = new HashMap<>();
        data.put("signature", signature);
        OkHttp.post(getUrl(url), data, new StringParser(url, listener));
    }
}
