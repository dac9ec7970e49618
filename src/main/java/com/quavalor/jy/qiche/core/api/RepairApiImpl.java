/*
 * Sends the maintenance-order and maintenance-record requests. Plain calls go through OkHttp.get
 * or OkHttp.post with a string map. The two calls that carry photos, addRepairOrder and the file
 * overload of addRepairRecord, build an okhttp3 multipart body themselves and pass a finished
 * Request to OkHttp.enqueue. In every case the full URL is Constant.DOMAIN plus a fixed path, and
 * that bare path is handed to StringParser with the caller's ApiResult. The record methods are not
 * declared on RepairApi, so they are reached only through getDefault() on this class.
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

public class RepairApiImpl implements RepairApi {

    public static RepairApiImpl getDefault() {
        return instance;
    }

    private static RepairApiImpl instance = new RepairApiImpl();

    /**
     * Prefixes Constant.DOMAIN. staffRepairOrderList and repairOrderDetail concatenate inline
     * instead, with the same result.
     */
    private String getUrl(String url) {
        return Constant.DOMAIN + url;
    }

    /**
     * "保养页" 相关信息获取
     *
     * @param store_id
     * @param listener
     */
    @Override
    public void repairOrderPage(int store_id,int car_id, String longitude, String latitude, final ApiResult listener) {
        String url = getUrl("/api/repair/order/page");
        Map<String, String> data = new HashMap<>();
        data.put("store_id", store_id + "");
        data.put("car_id", car_id + "");
        // A null or empty longitude or latitude is left out. Each is checked separately, so one
        // can be sent without the other.
        if (!TextUtils.isEmpty(longitude)) {
            data.put("longitude", longitude);
        }
        if (!TextUtils.isEmpty(latitude)) {
            data.put("latitude", latitude);
        }

        OkHttp.get(url, data, new StringParser("/api/repair/order/page", listener));
    }

      @Override
    public void addRepairOrder(int car_id, int store_id, int staff_id, String contact_name, String contact_phone, String date, String quantum, String desc, File image1, File image2, File image3, ApiResult listener){
        String url = getUrl("/api/repair/order/add");
        // A multipart body is built here because OkHttp.get and post take only a Map<String,
        // String>, which cannot hold files. The multipart/form-data type set here is the same one
        // MultipartBody.FORM holds.
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MediaType.parse("multipart/form-data"));
        builder.addFormDataPart("car_id", car_id + "");
        builder.addFormDataPart("store_id", store_id + "");
        builder.addFormDataPart("staff_id", staff_id + "");
        builder.addFormDataPart("contact_name", contact_name);
        builder.addFormDataPart("contact_phone", contact_phone);
        builder.addFormDataPart("date", date);
        builder.addFormDataPart("quantum", quantum);
        // desc is skipped only when null. An empty string is still sent as an empty part, unlike
        // the TextUtils.isEmpty checks in the map-based calls.
        if (desc != null) {
            builder.addFormDataPart("desc", desc);
        }
        if (image1 != null) {
            builder.addFormDataPart("image1", image1.getName(), RequestBody.create(MediaType.parse("image/*"), image1));
        }
        if (image2 != null) {
            builder.addFormDataPart("image2", image2.getName(), RequestBody.create(MediaType.parse("image/*"), image2));
        }
        if (image3 != null) {
            builder.addFormDataPart("image3", image3.getName(), RequestBody.create(MediaType.parse("image/*"), image3));
        }

        RequestBody requestBody = builder.build();
        // The request is built here and queued directly, skipping the URL-plus-map helpers.
        // StringParser still receives only the bare path.
        Request request = new Request.Builder().url(url)
                .post(requestBody).build();
        OkHttp.enqueue(request, new StringParser("/api/repair/order/add", listener));
    }

      @Override
    public void staffRepairOrderList(int page, int size, int status, ApiResult listener) {
        String url = Constant.DOMAIN + "/api/repair/staff/order/list";
        Map<String, String> data = new HashMap<>();
        data.put("page", page + "");
        data.put("size", size + "");
        data.put("status", status + "");
        OkHttp.get(url, data, new StringParser("/api/repair/staff/order/list", listener));
    }

      @Override
    public void repairOrderDetail(String order_no, ApiResult listener) {
        String url = Constant.DOMAIN + "/api/repair/order/detail";
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        OkHttp.get(url, data, new StringParser("/api/repair/order/detail", listener));
    }

    /**
     * [保养] 上传保养记录
     *
     * @param car_id
     * @param date
     * @param mileage
     * @param desc
     * @param listener
     */
    public void addRepairRecord(int car_id, String date, String mileage, String desc, ApiResult listener) {
        // url holds only the path. getUrl adds the domain at the call, and the bare path doubles
        // as the StringParser label.
        String url = "/api/repair/record/add";
        Map<String, String> data = new HashMap<>();
        data.put("car_id", String.valueOf(car_id));
        data.put("date", date);
        data.put("desc", desc);
        // mileage is optional and omitted only when null. date and desc are always put into the
        // map.
        if (mileage != null) {
            data.put("mileage", mileage);
        }
        // Logs every argument, the listener included, under the CareAPI tag before sending.
        Log.d("CareAPI", "addCareRecord() called with: car_id = [" + car_id + "], date = [" + date + "], mileage = [" + mileage + "], desc = [" + desc + "], listener = [" + listener + "]");
        OkHttp.post(getUrl(url), data, new StringParser(url, listener));
    }

    /**
     * Same endpoint as the map version above, but sent as multipart so up to three optional photos
     * can go with the record. mileage is again left out only when null.
     */
    public void addRepairRecord(int car_id, String date, String mileage, String desc, File image1, File image2, File image3, ApiResult listener) {
        String url = "/api/repair/record/add";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
        builder.addFormDataPart("car_id", String.valueOf(car_id));

        builder.addFormDataPart("date", date);
        builder.addFormDataPart("desc", desc);
        if (mileage != null) {
            builder.addFormDataPart("mileage", mileage);
        }
        if (image1 != null) {
            builder.addFormDataPart("image1", image1.getName(), RequestBody.create(MediaType.parse("image/*"), image1));
        }
        if (image2 != null) {
            builder.addFormDataPart("image2", image2.getName(), RequestBody.create(MediaType.parse("image/*"), image2));
        }
        if (image3 != null) {
            builder.addFormDataPart("image3", image3.getName(), RequestBody.create(MediaType.parse("image/*"), image3));
        }

        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(getUrl(url))
                .post(requestBody).build();
        OkHttp.enqueue(request, new StringParser(url, listener));
    }

    /**
     * [保养] 获取保养记录详情
     *
     * @param car_id
     * @param listener
     */
    public void repairRecordPage(int car_id, ApiResult listener) {
        // A GET keyed only by car_id, with the domain added through getUrl.
        String url = "/api/repair/record/page";
        Map<String, String> data = new HashMap<>();
        data.put("car_id", String.valueOf(car_id));
        OkHttp.get(getUrl(url), data, new StringParser(url, listener));
    }

    /**
     * [保养] 获取保养记录列表
     *
     * @param page
     * @param size
     * @param car_id
     * @param listener
     */
    public void getRepairRecordList(int page, int size, int car_id, ApiResult listener) {
        // Sends page, size and car_id as decimal strings, with no range check on any of them.
        String url = "/api/repair/record/list";
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("car_id", String.valueOf(car_id));
        OkHttp.get(getUrl(url), data, new StringParser(url, listener));
    }
}
