package com.quavalor.jy.qiche.core.api;

/**
 * @ClassName: StoreApi.java
 * @Description: 门店相关接口
 */
public interface StoreApi {

    /**
     * 门店简要列表
     */
    void getShortStoreList(int cityId, String longitude, String latitude, ApiResult listener);

    /**
     * 获取周围门店列表
     *
     * @param num       需要加载的门店数量
     * @param page      页码
     * @param keyword   门店关键字
     * @param brand_id  品牌id
     * @param longitude 经度
     * @param latitude  纬度
     */
    void getStoreList(int num, int page, String keyword, int brand_id, String longitude, String latitude, ApiResult
            listener);

    /**
     * 获取门店详情
     *
     * @param storeId   门店id
     * @param score_num 评价数量
     */
    void getStoreDesc(int storeId, int score_num, ApiResult listener);

    /**
     * 获取评论
     *
     * @param storeId 门店id
     * @param num     数量
     * @param page    页码
     */
    void getStoreScore(int storeId, int num, int page, ApiResult listener);

    /**
     * 上传二手车信息
     *
     * @param store_id      门店id
     * @param model         车型
     * @param city          城市
     * @param mileage       里程
     * @param register_date 上牌日期
     * @param color         颜色
     * @param contact_name  联系人
     * @param contact_phone 联系人电话
     */
    void addSecondCar(int store_id, String model, String city, int mileage, String register_date, String color, String
            contact_name, String contact_phone, ApiResult listener);

    /**
     * 获取接待时间段
     *
     * @param store_id 门店id
     * @param q_type   服务类型
     * @param date     日期
     */
    void getQuantumsList(int store_id, int q_type, String date, ApiResult listener);
}
