/*
 * Sends the new-car, used-car, viewing-booking and car-order requests to the server. Each method
 * appends a fixed path to Constant.DOMAIN and packs its arguments into a string map. It then hands
 * the URL, the map and a StringParser to OkHttp.get or OkHttp.post. The StringParser is built from
 * that same path and the caller's ApiResult. Every method returns void, so that listener is the
 * only route back to the caller. Nothing is kept between calls except the shared singleton, so the
 * methods can be called in any order.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.util.HashMap;
import java.util.Map;

public class NewCarApiImpl implements NewCarApi{
    private static final String TAG = "NewCarApiImpl";

    /**
     * Returns the instance created when the class is initialised, so callers from outside always
     * get a ready object even though the field is declared below this method.
     */
    public static NewCarApiImpl getDefault(){
        return instance;
    }
    private static NewCarApiImpl instance = new NewCarApiImpl();

    @Override
    public void getCarBrand(int store_id,int type,final ApiResult listener) {
        // Ints become query values by concatenation with an empty string, so store_id 12 is sent
        // as "12" and a negative id such as -1 as "-1", with no range check.
        String url = Constant.DOMAIN + "/api/car/brands";
        Map<String, String> data = new HashMap<>();
        data.put("store_id",""+store_id);
        data.put("type",""+type);
        // The label given to StringParser is the same literal as the path in the URL, a pattern
        // every method here follows, so the two must be changed together when an endpoint moves.
        OkHttp.get(url, data, new StringParser("/api/car/brands", listener));
    }

    @Override
    public void getCarSeries(int brand_id,final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/series";
        Map<String, String> data = new HashMap<>();
        data.put("brand_id",""+brand_id);
        OkHttp.get(url, data, new StringParser("/api/car/series", listener));
    }

    @Override
    public void getCarModels(int brand_id,int status,final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/brand/models";
        Map<String, String> data = new HashMap<>();
        data.put("brand_id",""+brand_id);
        data.put("status",""+status);
        OkHttp.get(url, data, new StringParser("/api/car/brand/models", listener));
    }

    @Override
    public void getCarList(int store_id,int model_id, final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/new/list";
        Map<String, String> data = new HashMap<>();
        data.put("store_id",""+store_id);
        data.put("model_id",""+model_id);
        OkHttp.get(url, data, new StringParser("/api/car/new/list", listener));
    }

    @Override
    public void getSecondHandCarList(int store_id, int model_id, final ApiResult listener) {
        // Shares its endpoint with carUsedList below. This variant sends store and model ids,
        // while carUsedList sends paging plus optional search filters instead.
        String url = Constant.DOMAIN + "/api/car/used/list";
        Map<String, String> data = new HashMap<>();
        data.put("store_id",""+store_id);
        data.put("model_id",""+model_id);
        OkHttp.get(url, data, new StringParser("/api/car/used/list", listener));
    }

    @Override
    public void getCarDetail(int car_id, final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/new/detail";
        Map<String, String> data = new HashMap<>();
        data.put("car_id",""+car_id);
        OkHttp.get(url, data, new StringParser("/api/car/new/detail", listener));
    }

    @Override
    public void getSecondHandCarDetail(int car_id, final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/used/detail";
        Map<String, String> data = new HashMap<>();
        data.put("car_id",""+car_id);
        OkHttp.get(url, data, new StringParser("/api/car/used/detail", listener));
    }

    @Override
    public void bookCarOrder(int car_id,int type,int staff_id, final ApiResult listener) {
        // Sent as a GET with car, type and staff ids. The sibling addBookCarOrder posts to the
        // /add path under the same prefix.
        String url = Constant.DOMAIN + "/api/look/order/page";
        Map<String, String> data = new HashMap<>();
        data.put("car_id",""+car_id);
        data.put("type",""+type);
        data.put("staff_id",""+staff_id);
        OkHttp.get(url, data, new StringParser("/api/look/order/page", listener));
    }

    @Override
    public void addBookCarOrder(int type, int car_id, int staff_id, String color, String contact_name, String contact_phone, String arrive_time, final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/look/order/add";
        Map<String, String> data = new HashMap<>();
        data.put("type",""+type);
        data.put("car_id",""+car_id);
        data.put("staff_id",""+staff_id);
        // TextUtils.isEmpty is true for both null and "", so in either case color is left out of
        // the form rather than sent blank. The contact fields and arrive_time are put
        // unconditionally.
        if (!TextUtils.isEmpty(color)) {
            data.put("color",color);
        }
        data.put("contact_name",contact_name);
        data.put("contact_phone",contact_phone);
        data.put("arrive_time",arrive_time);
        OkHttp.post(url, data, new StringParser("/api/look/order/add", listener));
    }

    @Override
    public void bookCarOrderDetail(String order_no, final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/look/order/detail";
        Map<String, String> data = new HashMap<>();
        data.put("order_no",order_no);
        OkHttp.get(url, data, new StringParser("/api/look/order/detail", listener));

    }

    @Override
    public void ncOrderCommit(int type, int car_id, int staff_id,String color,final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/order/add";
        Map<String, String> data = new HashMap<>();
        data.put("type",""+type);
        data.put("car_id",""+car_id);
        data.put("staff_id",""+staff_id);
        // Same optional-color rule as addBookCarOrder, but with no contact details or arrival
        // time.
        if (!TextUtils.isEmpty(color)) {
            data.put("color",color);
        }
        OkHttp.post(url, data, new StringParser("/api/car/order/add", listener));
    }

    @Override
    public void ncOrderDetail(String order_no, final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/order/detail";
        Map<String, String> data = new HashMap<>();
        data.put("order_no",order_no);
        OkHttp.get(url, data, new StringParser("/api/car/order/detail", listener));
    }

    @Override
    public void ncStaffOrderList(int page,int size,int status,final ApiResult listener) {
        // The three paged order lists differ only by path: staff car orders, staff booking orders
        // and manager car orders. Each sends page, size and status unchanged.
        String url = Constant.DOMAIN + "/api/car/staff/order/list";
        Map<String, String> data = new HashMap<>();
        data.put("page",""+page);
        data.put("size",""+size);
        data.put("status",""+status);

        OkHttp.get(url, data, new StringParser("/api/car/staff/order/list", listener));

    }

    @Override
    public void ncStaffBookingOrderList(int page, int size, int status,final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/look/staff/order/list";
        Map<String, String> data = new HashMap<>();
        data.put("page",""+page);
        data.put("size",""+size);
        data.put("status",""+status);

        OkHttp.get(url, data, new StringParser("/api/look/staff/order/list", listener));
    }

    @Override
    public void ncManagerOrderList(int page, int size, int status, final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/manager/order/list";
        Map<String, String> data = new HashMap<>();
        data.put("page",""+page);
        data.put("size",""+size);
        data.put("status",""+status);

        OkHttp.get(url, data, new StringParser("/api/car/manager/order/list", listener));
    }

    @Override
    public void ncManagerAudit(String order_no, int audit_result, final ApiResult listener) {
        // Posted under the staff order path. audit_result goes as its decimal string, e.g. 1
        // becomes "1".
        String url = Constant.DOMAIN + "/api/car/staff/order/audit";

        Map<String, String> data = new HashMap<>();
        data.put("order_no",order_no);
        data.put("audit_result",""+audit_result);

        OkHttp.post(url, data, new StringParser("/api/car/staff/order/audit", listener));
    }

    @Override
    public void ncStaffAlter(String order_no,String real_price, String earnest, String other_info,final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/staff/order/alter";

        Map<String, String> data = new HashMap<>();
        // Only order_no is always sent. Each of the three edit fields is added only when
        // non-empty, so a call with real_price "200000" and the others null posts just order_no
        // and real_price.
        data.put("order_no",order_no);

        if (!TextUtils.isEmpty(real_price)) {
            data.put("real_price",real_price);
        }
        if (!TextUtils.isEmpty(earnest)) {
            data.put("earnest",earnest);
        }
        if (!TextUtils.isEmpty(other_info)) {
            data.put("other_info",other_info);
        }
        OkHttp.post(url, data, new StringParser("/api/car/staff/order/alter", listener));

    }

    @Override
    public void carParamSettings(int car_id,int type,final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/param_settings";
        Map<String, String> data = new HashMap<>();
        data.put("car_id",""+car_id);
        data.put("type",""+type);
        OkHttp.get(url, data, new StringParser("/api/car/param_settings", listener));
    }

    @Override
    public void carCalculate(int car_id,final ApiResult listener) {
        String url = Constant.DOMAIN + "/api/car/calculate";
        Map<String, String> data = new HashMap<>();
        data.put("car_id",""+car_id);
        OkHttp.get(url, data, new StringParser("/api/car/calculate", listener));
    }

    @Override
    public void carUsedList(int page, int size, int level, String displacement, int brandId, String min_price, String max_price, final ApiResult listener) {
//        /api/car/used/list (入参 page , size , level , displacement , brandId , min_price , max_price) 具备条件搜索
        String url = Constant.DOMAIN + "/api/car/used/list";

        Map<String, String> data = new HashMap<>();
        data.put("page",""+page);
        data.put("size",""+size);

        // level and brandId treat zero or any negative value as no filter. With level 0 and
        // brandId 3, the query carries only page, size and brandId=3.
        if (level > 0) {
            data.put("level",""+level);
        }
        if (!TextUtils.isEmpty(displacement)) {
            data.put("displacement",displacement);
        }
        if (brandId > 0) {
            data.put("brandId",""+brandId);
        }
        // The price bounds are checked separately, so either can be given alone for a one-sided
        // range. Leaving both null or empty sends no price filter at all.
        if (!TextUtils.isEmpty(min_price)) {
            data.put("min_price",min_price);
        }
        if (!TextUtils.isEmpty(max_price)) {
            data.put("max_price",max_price);
        }

        OkHttp.get(url, data, new StringParser("/api/car/used/list", listener));

    }
}
