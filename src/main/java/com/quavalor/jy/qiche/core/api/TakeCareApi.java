package com.quavalor.jy.qiche.core.api;

/**
 * @ClassName: TakeCareApi.java
 * @Description: 保养相关接口
 */
public interface TakeCareApi {

    /**
     * 获取保养页面数据
     *
     * @param store_id  门店id
     * @param car_id    车辆id
     * @param longitude 经度
     * @param latitude  纬度
     */
    void tcOrderPage(int store_id, int car_id, String longitude, String latitude, ApiResult
            listener);

    /**
     * 保养员订单列表
     *
     * @param page   页码
     * @param size   数量
     * @param status 订单状态
     */
    void tcStaffOrderList(int page, int size, int status, ApiResult listener);

    /**
     * 提交用户订单
     *
     * @param car_id      车辆id
     * @param store_id    门店id
     * @param staff_id    保养员id
     * @param mileage     当前里程
     * @param items       保养项目
     * @param pay_money   支付额度
     * @param packages    套餐id
     * @param quantum     时间段范围
     * @param date        日期
     * @param arrive_type 到店类型
     */
    void tcOrderCommit(int car_id, int store_id, int staff_id, String mileage, String items,
                       String pay_money, String packages, String quantum, String date,
                       int arrive_type, ApiResult listener);

    /**
     * 更换项目选择页面
     *
     * @param store_id 门店id
     * @param mileage  里程
     * @param model_id 车型id
     */
    void tcChangeItems(int store_id, int mileage, int model_id, ApiResult listener);

    /**
     * 订单详情
     *
     * @param order_no 订单编号
     */
    void tcOrderDetail(String order_no, ApiResult listener);

    /**
     * 保养师确认增减项目
     *
     * @param order_no       订单号
     * @param addition_name  项目名称
     * @param addition_price 项目价格
     */
    void tcStaffAddition(String order_no, String addition_name, String addition_price,
                         ApiResult listener);


}
