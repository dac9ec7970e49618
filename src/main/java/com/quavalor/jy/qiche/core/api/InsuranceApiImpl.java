/*
 * Sends the app's insurance requests (order pages and details, order creation, quotes and
 * confirmation, item and package lists, and insurance records) to the server and hands each
 * response to a caller-supplied ApiResult. Every method joins Constant.DOMAIN with a relative path
 * and collects its parameters as strings. It then calls OkHttp.get, OkHttp.post or OkHttp.enqueue,
 * together with a StringParser built from the relative path and the listener. The only state is
 * the one shared instance, so calls need no particular order.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class InsuranceApiImpl implements InsuranceApi {
    /**
     * Created eagerly when the class loads and returned by getDefault, so all callers share this
     * object; it keeps no per-call state.
     */
    private static InsuranceApiImpl instance = new InsuranceApiImpl();

    public static InsuranceApiImpl getDefault() {
        return instance;
    }

    /**
     * Joins the domain and the path with no separator added, so any slash between them must come
     * from one of the two strings; every path in this class starts with one.
     */
    private String getUrl(String url) {
        return Constant.DOMAIN + url;
    }

    /**
     * 根据服务项目查询保险项目（承保、延保、救援）列表
     *
     * @param store_id    门店ID
     * @param car_id      汽车ID
     * @param longitude   当前门店位置经度
     * @param latitude    当前门店位置纬度
     * @param listener
     */
    @Override
    public void insuranceOrderPage(int store_id, int car_id, String longitude, String latitude, ApiResult listener) {
        String url = "/api/insurance/order/page";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // Ids become strings by concatenation with an empty string, so a store_id of 7 is sent as
        // "7".
        data.put("store_id", "" + store_id);
        data.put("car_id", "" + car_id);
        // Each coordinate is left out of the query when it is null or empty, since
        // TextUtils.isEmpty is true for both.
        if (!TextUtils.isEmpty(longitude))
            data.put("longitude", longitude);
        if (!TextUtils.isEmpty(latitude))
            data.put("latitude", latitude);
        // OkHttp receives the full URL, while the StringParser is built with only the relative
        // path; every request in this class splits it the same way.
        OkHttp.get(url, data, new StringParser("/api/insurance/order/page", listener));
    }

    /**
     * 保险项目详情
     *
     * @param order_no 订单号
     * @param listener
     */
    @Override
    public void insuranceOrderDetail(String order_no, ApiResult listener) {
        String url = "/api/insurance/order/detail";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // order_no goes into the map as given, with no null or empty check, unlike the optional
        // coordinates in insuranceOrderPage.
        data.put("order_no", order_no);
        OkHttp.get(url, data, new StringParser("/api/insurance/order/detail", listener));
    }

    /**
     * 生成保险项目订单
     *
     * @param car_id  汽车ID
     * @param staff_id  员工ID
     * @param items   保险项目ID
     * @param company_id 服务公司ID
     * @param address 用户地址ID
     */
    @Override
    public void insuranceOrderAdd(int car_id, int store_id, int staff_id, String items, String company_id, String address, ApiResult listener) {
        String url = "/api/insurance/order/add";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("car_id", "" + car_id);
        data.put("store_id", "" + store_id);
        data.put("staff_id", "" + staff_id);
        data.put("items", items);
        data.put("company_id",company_id);
        data.put("address", address);
        // Creating an order is a POST; items, company_id and address are sent as the caller's
        // strings without any check.
        OkHttp.post(url, data, new StringParser("/api/insurance/order/add", listener));
    }

    /**
     * 已、未完成订单保险项目列表
     *
     * @param page        第几页
     * @param size        每页大小
     * @param status      1：完成 2：未完成
     * @param listener
     */
    @Override
    public void insuranceOrderList(int page,int size,int status, ApiResult listener) {
        String url = "/api/insurance/order/list";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        // String.valueOf gives the same text as the "" + form used elsewhere, so page 2, size 10
        // and status 1 are sent as "2", "10" and "1".
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("status", String.valueOf(status));
        OkHttp.get(url, data, new StringParser("/api/insurance/order/list", listener));
    }

    /**
     * 项目列表（用于用户查看各类保险分类）
     *
     * @param listener
     */
    @Override
    public void insuranceItems(ApiResult listener) {
        String url = "/api/insurance/items/page";
        url = getUrl(url);
        // No parameters are sent, so this uses the OkHttp.get overload that takes no map.
        OkHttp.get(url, new StringParser("/api/insurance/items/page", listener));
    }

    /**
     * 根据保险项目查询承保 延保 救援列表
     *
     * @param package_id    保险类型ID
     * @param listener
     */
    @Override
    public void insurancePackages(String package_id, ApiResult listener) {
        String url = "/api/insurance/packages";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("package_id", package_id);
        OkHttp.get(url, data, new StringParser("/api/insurance/packages", listener));
    }

    /**
     * 新增 保险记录
     *
     * @param car_id            汽车ID
     * @param date              日期
     * @param company           保险公司
     * @param desc              备注
     */
    @Override
    public void insuranceRecordAdd(int car_id, String date,String mileage, String company, String desc, ApiResult listener) {
        String url = "/api/insurance/record/add";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("car_id", String.valueOf(car_id));
        data.put("date", date);
        data.put("company", company);
        data.put("desc", desc);
        // mileage is put into the map whatever its value, while the multipart overload below
        // leaves it out when it is null.
        data.put("mileage", mileage);
        OkHttp.post(url, data, new StringParser("/api/insurance/record/add", listener));
    }
    //带图片
    public void insuranceRecordAdd(int car_id, String date, String mileage, String company, String desc,File image1,File image2,File image3, ApiResult listener) {
        // When photos are attached, this overload builds a multipart/form-data body by hand and
        // sends a prebuilt Request through OkHttp.enqueue. For that reason url stays relative
        // here, and getUrl is applied only when the Request is built.
        String url = "/api/insurance/record/add";
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));
        builder.addFormDataPart("car_id",String.valueOf(car_id));
        builder.addFormDataPart("date",date);
        builder.addFormDataPart("company",company);
        builder.addFormDataPart("desc",desc);
        // mileage is the only text field skipped when null; car_id, date, company and desc are
        // always added.
        if (mileage != null) {
            builder.addFormDataPart("mileage",mileage);
        }
        if (image1 != null) {
            RequestBody imgBody = RequestBody.create(MediaType.parse("image/*"),image1);
            builder.addFormDataPart("image1",image1.getName(),imgBody);
        }
        if (image2 != null) {
            RequestBody imgBody = RequestBody.create(MediaType.parse("image/*"),image2);
            builder.addFormDataPart("image2",image2.getName(),imgBody);
        }
        if (image3 != null) {
            RequestBody imgBody = RequestBody.create(MediaType.parse("image/*"),image3);
            builder.addFormDataPart("image3",image3.getName(),imgBody);
        }
        RequestBody requestBody = builder.build();
        Request request = new Request.Builder().url(getUrl(url)).post(requestBody).build();
        // The parser gets the relative path, as in the map-based overload, because url was never
        // reassigned to the full address.
        OkHttp.enqueue(request, new StringParser(url, listener));
    }

    /**
     * 保险记录
     *
     * @param car_id          汽车ID
     * @param page        页码
     * @param size        每页大小
     */
    @Override
    public void insuranceRecordList(int car_id, int page, int size, ApiResult listener) {
        String url = "/api/insurance/record/list";
        url = getUrl(url);
        Map<String, String> data = new HashMap<>();
        data.put("car_id", String.valueOf(car_id));
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        OkHttp.get(url, data, new StringParser("/api/insurance/record/list", listener));
    }

    /**
     * 员工工单保险工单列表
     *
     * @param page        页码
     * @param size        每页大小
     * @param status      1:已完成  2：未完成
     * @param listener
     */
    @Override
    public void insuranceStaffOrderList(int page, int size,int status ,ApiResult listener) {
        // The domain is joined inline here rather than through getUrl, which yields the same
        // address.
        String url = Constant.DOMAIN + "/api/insurance/staff/order/list";
        Map<String,String> data = new HashMap<>();
        data.put("page", ""+page);
        data.put("size", ""+size);
        data.put("status", ""+status);
        OkHttp.get(url, data, new StringParser("/api/insurance/staff/order/list", listener));
    }

    /**
     * 员工:保险工单报价
     *
     * @param order_no         订单号
     * @param quote       报价
     * @param listener
     */
    @Override
    public void insuranceStaffQuote(String order_no,String quote ,ApiResult listener) {
        // The quote is sent via POST as the caller's string, with no conversion or check.
        String url = Constant.DOMAIN + "/api/insurance/order/quote";
        Map<String,String> data = new HashMap<>();
        data.put("order_no", order_no);
        data.put("quote", quote);
        OkHttp.post(url, data, new StringParser("/api/insurance/order/quote", listener));
    }

    /**
     * 用户:确认订单
     *
     * @param order_no         订单号
     * @param listener
     */
    @Override
    public void insuranceConfirmOrder(String order_no ,ApiResult listener) {
        String url = Constant.DOMAIN + "/api/insurance/order/confirm";
        Map<String,String> data = new HashMap<>();
        data.put("order_no", order_no);
        OkHttp.post(url, data, new StringParser("/api/insurance/order/confirm", listener));
    }
}
