/*
 * Implements AgencyApi as one shared instance, obtained through getDefault, that holds no state of
 * its own. Each method builds the full URL by prefixing an ApiTag path with Constant.DOMAIN and
 * packs its arguments into a string map. It then hands the map to OkHttp with a StringParser built
 * from the same path and the caller's ApiResult. orderAdd posts, while the list, page and detail
 * calls use GET.
 */
package com.quavalor.jy.qiche.core.api;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.ApiTag;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.models.AgencyOrder;

import java.util.HashMap;
import java.util.Map;

public class AgencyApiImpl implements AgencyApi {

    /**
     * Created eagerly when the class loads; getDefault returns this same object on every call.
     */
    private static AgencyApiImpl instance = new AgencyApiImpl();

    public static AgencyApiImpl getDefault(){
        return instance;
    }

    private String getUrl(String url){
        return Constant.DOMAIN + url;
    }


    @Override
    public void orderAdd(AgencyOrder agencyOrder, ApiResult result) {
        String url = getUrl(ApiTag.API_AGENCY_ORDER_ADD);
        Map<String, String> data = new HashMap<>();
        // Each field is copied from the order as a string, exactly as the order's getters return
        // it, so ids travel in whatever text form the order holds.
        data.put("store_id", agencyOrder.getStore_id());
        data.put("staff_id", agencyOrder.getStaff_id());
        data.put("item_id", agencyOrder.getItem_id());
        data.put("car_id", agencyOrder.getCar_id());
        data.put("license_no", agencyOrder.getLicense_no());
        data.put("vin", agencyOrder.getVin());
        data.put("owner_name", agencyOrder.getOwner_name());
        data.put("owner_phone", agencyOrder.getOwner_phone());
        OkHttp.post(url, data, new StringParser(ApiTag.API_AGENCY_ORDER_ADD, result));
    }

    @Override
    public void orderList(int page, int size, int status, ApiResult result) {
        String url = getUrl(ApiTag.API_AGENCY_ORDER_LIST);
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("status", String.valueOf(status));
        OkHttp.get(url, data, new StringParser(ApiTag.API_AGENCY_ORDER_LIST, result));
    }

    @Override
    public void orderPage(int store_id, int car_id, String longitude, String latitude, ApiResult result) {
        String url = getUrl(ApiTag.API_AGENCY_ORDER_PAGE);
        Map<String, String> data = new HashMap<>();
        // store_id is sent only when it is greater than zero, so passing 0 leaves the parameter
        // out entirely. car_id, by contrast, is always sent, even as "0".
        if (store_id > 0) {
            data.put("store_id", String.valueOf(store_id));
        }
        data.put("car_id", "" + car_id);
        data.put("longitude", longitude);
        data.put("latitude", latitude);
        OkHttp.get(url, data, new StringParser(ApiTag.API_AGENCY_ORDER_PAGE, result));
    }

    @Override
    public void orderDetail(String order_no, ApiResult result) {
        String url = getUrl(ApiTag.API_AGENCY_ORDER_DETAIL);
        Map<String, String> data = new HashMap<>();
        data.put("order_no", order_no);
        OkHttp.get(url, data, new StringParser(ApiTag.API_AGENCY_ORDER_DETAIL, result));
    }

    @Override
    public void staffAgencyOrderList(int page, int size , int status, ApiResult result) {
        // Builds the URL inline instead of through getUrl; the resulting string is the same.
        String url = Constant.DOMAIN + ApiTag.API_AGENCY_STAFF_ORDER_LIST;
        Map<String, String> data = new HashMap<>();
        data.put("page", "" + page);
        data.put("size", "" + size);
        data.put("status", "" + status);
        OkHttp.get(url, data, new StringParser(ApiTag.API_AGENCY_STAFF_ORDER_LIST, result));
    }
}
