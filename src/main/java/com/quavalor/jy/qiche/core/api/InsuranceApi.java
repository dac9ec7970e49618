/*
 * Declares the insurance calls: item and package lookups, order creation, listing, detail,
 * confirmation and staff quoting, and record add and list. Each method returns nothing and reports
 * through its trailing ApiResult. Orders are addressed by order_no strings, while store, package
 * and staff are int ids.
 */
package com.quavalor.jy.qiche.core.api;

public interface InsuranceApi {

    void insuranceItems(ApiResult result);
    void insuranceOrderAdd(int store_id, int category_package_id, int bind_staff_id, String license_no, String owner_name, String owner_phone, ApiResult result);
    void insuranceOrderList(int page, int num, int status, ApiResult result);
    void insuranceOrderPage(int store_id, int car_id, String longitude, String latitude, ApiResult result);
    void insurancePackages(String id, ApiResult result);
    void insuranceOrderDetail(String orderNo, ApiResult result);
    void insuranceRecordAdd(int type, String title, String remark, String amount, String proof, ApiResult result);
    void insuranceRecordList(int page, int num, int type, ApiResult result);
    void insuranceConfirmOrder(String order_no, ApiResult result);
    void insuranceStaffQuote(String order_no, String amount, ApiResult result);

    void insuranceStaffOrderList(int page, int num, int status, ApiResult result);
}
