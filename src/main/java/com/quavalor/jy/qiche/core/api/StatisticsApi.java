/*
 * Declares the statistics queries for store leaders and staff. Each takes its filters plus an
 * ApiResult that receives the outcome, and nothing is returned directly. Dates arrive as strings
 * named date or time, or as a start and end pair, and their position in the argument list varies
 * between methods.
 */
package com.quavalor.jy.qiche.core.api;

public interface StatisticsApi {

    /**
     * final on an interface parameter has no effect on implementing methods, which may declare the
     * parameter without it.
     */
    void leaderPage(String date, int store_id, final ApiResult listener);

    void staffPage(String date, int store_id, int staff_id, final ApiResult listener);

    /**
     * page and staff_id are adjacent ints, so swapping them still compiles. The same holds for
     * page and series_id in seriesVolumeOrderList and for the other page-first methods.
     */
    void commentList(int page,int staff_id,String startDate,String endDate, final ApiResult listener);

    void commentDetail(int page,int staff_id,String time, final ApiResult listener);

    void lookOrderList(String date,int staff_id, final ApiResult listener);

    void staffOrderList(String date,int page,int staff_id, final ApiResult listener);

    void carOrderList(String date,int staff_id, final ApiResult listener);

    void seriesVolumeOrderList(int page,int series_id,String time, final ApiResult listener);

    void staffVolumeOrderList(int page,int staff_id,String time, final ApiResult listener);

    void careOrderList(String date,int staff_id, final ApiResult listener);

    void agencyOrderList(String date,int staff_id, final ApiResult listener);

    void repairOrderList(String date,int staff_id, final ApiResult listener);

    void insuranceOrderList(String time,int staff_id, final ApiResult listener);

    void goodsOrderList(String time,int staff_id, final ApiResult listener);

    void preSales(String time,int staff_id, final ApiResult listener);

    void seriesVolumeDetail(int store_id,String time, final ApiResult listener);

    void staffVolumeDetail(int page,int staff_id,String time, final ApiResult listener);

    void careList(int page,String time, final ApiResult listener);

    void careDetail(int page,String time, final ApiResult listener);

    void orderTypeList(int page,int staff_id,String time, final ApiResult listener);

    void orderTypeDetail(int page,String time, final ApiResult listener);

    void insurance(String time,int staff_id, final ApiResult listener);

    void afterSales(String time,int staff_id, final ApiResult listener);

    /**
     * staff_id comes before time here, the reverse of goodsOrderList, so callers must follow each
     * signature rather than a common pattern.
     */
    void goodsList(int staff_id,String time, final ApiResult listener);

    void goodsDetail(int staff_id,String time, final ApiResult listener);

    void integralList(int store_id,String time, final ApiResult listener);

    void integralDetail(int store_id,String time, final ApiResult listener);

    void integralOrderList(String time,int staff_id, final ApiResult listener);

}
