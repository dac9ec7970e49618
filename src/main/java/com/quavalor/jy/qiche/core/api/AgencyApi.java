/*
 * Declares the agency order calls. Each method returns nothing and reports its outcome through the
 * ApiResult passed as its last argument.
 */
package com.quavalor.jy.qiche.core.api;

import com.quavalor.jy.qiche.models.AgencyOrder;

public interface AgencyApi {

    void orderAdd(AgencyOrder order, ApiResult result);
    void orderList(int page, int size, int status, ApiResult result);
    void orderPage(int store_id, int car_id, String longitude, String latitude, ApiResult result);
    void orderDetail(String order_no, ApiResult result);
    void staffAgencyOrderList(int page, int size, int status, ApiResult result);
}
