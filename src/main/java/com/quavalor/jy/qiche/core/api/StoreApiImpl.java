/*
 * Sends the store-related requests. Each method builds the full address from Constant.DOMAIN and a
 * path, fills a string map with its arguments, and passes it to OkHttp with a StringParser keyed
 * by that path. Every call is asynchronous and reports only through the ApiResult listener. All
 * requests go out as GET except addSecondCar, which uses OkHttp.post.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: StoreApiImpl.java
 * @Description: 门店相关接口实现
 */
public class StoreApiImpl implements StoreApi {

    private static final String TAG = "StoreApiImpl";

    private static StoreApiImpl instance = new StoreApiImpl();

    public static StoreApiImpl getDefault() {
        return instance;
    }

    @Override
    public void getShortStoreList(int cityId, String longitude, String latitude, ApiResult listener) {
        String url = Constant.DOMAIN + "/get_short_store_list";
        Map<String, String> data = new HashMap<>();
        // A cityId of zero or below is left out rather than sent, so 0 gives a request with only
        // longitude and latitude.
        if (cityId > 0) {
            data.put("cityId", cityId + "");
        }
        data.put("longitude", longitude);
        data.put("latitude", latitude);
        OkHttp.get(url, data, new StringParser("/get_short_store_list", listener));
    }

    @Override
    public void getStoreList(int num, int page, String keyword, int brand_id, String longitude, String latitude, ApiResult listener) {
        String url = Constant.DOMAIN + "/get_store_list";
        Map<String, String> data = new HashMap<>();
        data.put("num", "" + num);
        data.put("page", "" + page);
        // keyword is omitted when null or empty, while brand_id is always sent, even when zero.
        if (!TextUtils.isEmpty(keyword)) {
            data.put("keyword", "" + keyword);
        }
        data.put("brand_id", "" + brand_id);
        data.put("longitude", longitude);
        data.put("latitude", latitude);
        OkHttp.get(url, data, new StringParser("/get_store_list", listener));
    }

    @Override
    public void getStoreDesc(int storeId, int score_num, ApiResult listener) {
        String url = Constant.DOMAIN + "/get_store_desc";
        Map<String, String> data = new HashMap<>();
        // The store id goes out under "id" here, "storeId" in getStoreScore and "store_id" in the
        // other methods, so each key must match its own endpoint.
        data.put("id", storeId + "");
        data.put("score_num", score_num + "");
        OkHttp.get(url, data, new StringParser("/get_store_desc", listener));
    }

    @Override
    public void getStoreScore(int storeId, int num, int page, ApiResult listener) {
        String url = Constant.DOMAIN + "/get_store_score";
        Map<String, String> data = new HashMap<>();
        data.put("storeId", storeId + "");
        data.put("num", num + "");
        data.put("page", page + "");
        OkHttp.get(url, data, new StringParser("/get_store_score", listener));
    }

    @Override
    public void addSecondCar(int store_id, String model, String city, int mileage, String register_date, String color, String contact_name, String contact_phone, ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/used/add";
        Map<String, String> data = new HashMap<>();
        data.put("store_id", store_id + "");
        data.put("model", model);
        data.put("city", city);
        data.put("mileage", "" + mileage);
        data.put("register_date", register_date);
        data.put("color", color);
        data.put("contact_name", contact_name);
        data.put("contact_phone", contact_phone);
        // The string fields are put in unchecked, so a null reaches OkHttp.post as is.
        OkHttp.post(url, data, new StringParser("/api/car/used/add", listener));
    }

    @Override
    public void getQuantumsList(int store_id, int q_type, String date, ApiResult listener) {
        String url = Constant.DOMAIN + "/get_quantums_list";
        Map<String, String> data = new HashMap<>();
        data.put("store_id", store_id + "");
        data.put("q_type", q_type + "");
        // date is passed through unchanged in whatever format the caller supplies.
        data.put("date", date);
        OkHttp.get(url, data, new StringParser("/get_quantums_list", listener));
    }
}
