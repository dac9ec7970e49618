/*
 * Sends the care requests for ordering, staff order handling and care records. Most methods fill a
 * string map and call OkHttp.get or OkHttp.post with a StringParser keyed by the path. The image
 * variant of addCareRecord instead builds a multipart body and a full okhttp3 Request itself, and
 * hands it to OkHttp.enqueue. URLs come either from getUrl or from Constant.DOMAIN directly, which
 * yields the same string. Results arrive only through the ApiResult listener.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;
import android.util.Log;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * @ClassName: TakeCareApiImpl.java
 * @Description: 保养相关接口实现
 */
public class TakeCareApiImpl implements TakeCareApi {

    /** 单例 */
    private static TakeCareApiImpl instance = new TakeCareApiImpl();

    public static TakeCareApiImpl getDefault() {
        return instance;
    }
    private String getUrl(String url){
        return Constant.DOMAIN+url;
    }

    @Override
    public void tcOrderPage(int store_id, int car_id, String longitude, String latitude,
                            ApiResult listener) {
        String url = getUrl("/api/care/order/page");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        data.put("car_id", "" + car_id);
        // Coordinates are optional: a null or empty longitude or latitude is left out. store_id
        // and car_id are always sent, even as 0.
        if (!TextUtils.isEmpty(longitude)) {
            data.put("longitude", longitude);
        }
        if (!TextUtils.isEmpty(latitude)) {
            data.put("latitude", latitude);
        }
        OkHttp.get(url, data, new StringParser("/api/care/order/page", listener));
    }

    @Override
    public void tcStaffOrderList(int page, int size, int status, ApiResult listener) {
        String url = Constant.DOMAIN + "/api/care/staff/order/list";
        Map<String, String> data = new HashMap<>();
        data.put("page", "" + page);
        data.put("size", "" + size);
        data.put("status", "" + status);
        OkHttp.get(url, data, new StringParser("/api/care/staff/order/list", listener));
    }

    /**
     * Posts ten fields. The string ones, such as items and packages, go in exactly as the caller
     * prepared them, with no encoding or empty check here.
     */
    @Override
    public void tcOrderCommit(int car_id, int store_id, int staff_id, String mileage, String
            items, String pay_money, String packages, String quantum, String date, int
                                      arrive_type, ApiResult listener) {
        String url = Constant.DOMAIN + "/api/care/order/add";
        Map<String, String> data = new HashMap<>();
        data.put("car_id", "" + car_id);
        data.put("store_id", "" + store_id);
        data.put("staff_id", "" + staff_id);
        data.put("mileage", mileage);
        data.put("items", items);
        data.put("pay_money", pay_money);
        data.put("packages", packages);
        data.put("quantum", quantum);
        data.put("date", date);
        data.put("arrive_type", arrive_type + "");
        OkHttp.post(url, data, new StringParser("/api/care/order/add", listener));
    }

    @Override
    public void tcChangeItems(int store_id, int mileage, int model_id, ApiResult listener) {
        String url = Constant.DOMAIN + "/api/care/items";
        Map<String, String> data = new HashMap<>();
        data.put("store_id", "" + store_id);
        // mileage is an int here but a String in tcOrderCommit and addCareRecord, so callers
        // convert it differently per endpoint.
        data.put("mileage", "" + mileage);
        data.put("model_id", "" + model_id);
        OkHttp.get(url, data, new StringParser("/api/care/items", listener));
    }

    @Override
    public void tcOrderDetail(String order_no, ApiResult listener) {
        String url = Constant.DOMAIN + "/api/care/order/detail";
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        OkHttp.get(url, data, new StringParser("/api/care/order/detail", listener));
    }

    @Override
    public void tcStaffAddition(String order_no, String addition_name, String addition_price, ApiResult listener) {
        // Posts the added item for staff confirmation; name and price are sent as strings exactly
        // as given.
        String url = Constant.DOMAIN + "/api/care/staff/confirm";
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        data.put("addition_name", addition_name);
        data.put("addition_price", addition_price);
        OkHttp.post(url, data, new StringParser("/api/care/staff/confirm", listener));
    }

    
    
    /**
     * 添加保养记录
     *
     */
    public  void addCareRecord(int car_id, String date, String mileage, String desc,  ApiResult listener) {
        // The bare path serves two roles: getUrl turns it into the address, and it is the
        // StringParser flag. It matches the flag of the multipart overload, so listeners see one
        // name for both.
        String url = "/api/care/record/add";
        Map<String, String> data = new HashMap<>();
        data.put("car_id", String.valueOf(car_id));
        data.put("mileage", mileage);
        data.put("date",date);
        data.put("desc", desc);

        // Logs every argument, listener included, at debug level before posting.
        Log.d("CareAPI", "addCareRecord() called with: car_id = [" + car_id + "], date = [" + date + "], mileage = [" + mileage + "], desc = [" + desc + "], listener = [" + listener + "]");

        OkHttp.post(getUrl(url), data, new StringParser(url, listener));
    }

    /**
     * Same endpoint and text fields as the map version, plus up to three optional image files. A
     * null file is skipped, so passing three nulls sends only the four text parts.
     */
    public void addCareRecord(int car_id, String date, String mileage, String desc, File image1, File image2, File image3,  ApiResult listener) {
        String url = "/api/care/record/add";
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"));
        builder.addFormDataPart("car_id", String.valueOf(car_id));
        // addFormDataPart needs a non-null value, so date, mileage and desc must not be null here,
        // unlike in the map-based overload.
        builder.addFormDataPart("date", date);
        builder.addFormDataPart("mileage", mileage);
        builder.addFormDataPart("desc", desc);
        Log.d("OkHttp", "addCareRecord() : car_id = [" + car_id + "], date = [" + date + "], mileage = [" + mileage + "], desc = [" + desc + "], image1 = [" + image1 + "], image2 = [" + image2 + "], image3 = [" + image3 + "], listener = [" + listener + "]");

        if(image1 != null){
            builder.addFormDataPart("image1",image1.getName(), RequestBody.create(MediaType.parse("image/*"), image1));
        }

        if(image2 != null){
            builder.addFormDataPart("image2",image2.getName(),RequestBody.create(MediaType.parse("image/*"), image2));
        }



        if(image3 != null){
            builder.addFormDataPart("image3",image3.getName(),RequestBody.create(MediaType.parse("image/*"), image3));
        }

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder()
                .url(getUrl(url))
                .post(requestBody)
                .build();
        // enqueue takes the prebuilt Request instead of a URL and map; the response still goes
        // through the same StringParser handling.
        OkHttp.enqueue(request, new StringParser(url, listener));
    }


    public void careRecordPage(int car_id, ApiResult listener) {
        String url = "/api/care/record/page";
        Map<String, String> data = new HashMap<>();

        data.put("car_id", String.valueOf(car_id));
        // Only car_id is sent, as a decimal string.
        OkHttp.get(getUrl(url),data, new StringParser(url, listener));
    }

    public void getCareRecordList(int page, int size, int car_id, ApiResult listener) {
        String url = "/api/care/record/list";
        Map<String, String> data = new HashMap<>();
        // Paging by page and size, filtered by car_id; all three are sent even when zero.
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("car_id", String.valueOf(car_id));
        OkHttp.get(getUrl(url),data, new StringParser(url, listener));

    }
}
