/*
 * Issues the system requests: home page data, payment info, payment notification, order contact
 * and version check. Each method joins its path to Constant.DOMAIN via getUrl and hands OkHttp a
 * StringParser keyed by that same path, so results reach the listener asynchronously.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: SystemApiImpl.java
 * @Description: 系统相关接口实现
 */
public class SystemApiImpl implements SystemApi {

    /** 单例 */
    private static SystemApiImpl instance = new SystemApiImpl();

    public static SystemApiImpl getDefault() {
        return instance;
    }

    private String getUrl(String url){
        return Constant.DOMAIN+url;
    }

    @Override
    public void getHomepage(ApiResult listener) {
        String url = getUrl("/api/sys/app/home");
        // Uses the OkHttp.get overload without a parameter map, as getAlipayNofity does with post,
        // so this request carries no parameters.
        OkHttp.get(url, new StringParser("/api/sys/app/home", listener));
    }

    @Override
    public void getAlipayInfo(String order_no, int order_type, int pay_type, String money, String bonus, String bonus_money, ApiResult listener) {
        String url = getUrl("/alipay");
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        data.put("order_type", order_type+"");
        data.put("pay_type", pay_type+"");
        data.put("money", money);
        // bonus and bonus_money are each sent only when non-empty. A payment without a coupon
        // therefore sends just order_no, order_type, pay_type and money.
        if (!TextUtils.isEmpty(bonus)) {
            data.put("bonus", bonus);
        }
        if (!TextUtils.isEmpty(bonus_money)) {
            data.put("bonus_money", bonus_money);
        }
        OkHttp.post(url, data, new StringParser("/alipay", listener));
    }

    @Override
    public void getAlipayNofity(ApiResult listener) {
        String url = getUrl("/alipay_notify");
        OkHttp.post(url, new StringParser("/alipay_notify", listener));
    }

    @Override
    public void orderContact(String order_no, int type, ApiResult listener) {
        String url = getUrl("/api/order/contact");
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        data.put("type", type+"");
        // Posted rather than sent as GET, with type converted to a decimal string.
        OkHttp.post(url, data, new StringParser("/api/order/contact", listener));
    }

    @Override
    public void getLatestVersion(String ver, String device, ApiResult listener) {
        String url = getUrl("/new_ver");
        Map<String, String> data = new HashMap<>();
        // ver and device go in unchecked, null included.
        data.put("ver", ver);
        data.put("device", device);
        OkHttp.get(url, data, new StringParser("/new_ver", listener));
    }
}
