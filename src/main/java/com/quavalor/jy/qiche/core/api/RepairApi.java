package com.quavalor.jy.qiche.core.api;

import java.io.File;

public interface RepairApi {
    void repairOrderPage(int store_id,int car_id,String longitude,String latitude, ApiResult listener);

    /**
     * 上传保养工单
     * @param car_id
     * @param store_id
     * @param staff_id
     * @param contact_name
     * @param contact_phone
     * @param date
     * @param quantum
     * @param desc
     * @param image1
     * @param image2
     * @param image3
     * @param listener
     */
    void addRepairOrder(int car_id,
                     int store_id,
                     int staff_id,
                     String contact_name,
                     String contact_phone,
                     String date,
                     String quantum,
                     String desc,
                     File image1,
                     File image2,
                     File image3,
                     ApiResult listener);
    void staffRepairOrderList(int page,int size,int status, ApiResult listener);
    void repairOrderDetail(String order_no, ApiResult listener);
}
