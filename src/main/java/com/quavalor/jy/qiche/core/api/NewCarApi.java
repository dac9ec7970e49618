package com.quavalor.jy.qiche.core.api;

public interface NewCarApi {

    /**
     * 二手车以及新车列表
     *
     * @param page
     * @param size
     * @param listener
     */
    void getCarList(int page, int size, ApiResult listener);

    /**
     * 二手车列表
     *
     * @param page
     * @param size
     * @param listener
     */
    void getSecondHandCarList(int page, int size, ApiResult listener);

    /**
     * 二手车列表
     *
     * @param page     第几页
     * @param size     每页显示数量
     * @param storeId  门店ID
     * @param keyword  关键字
     * @param sort     排序 0.默认 1:升序 2:将 3:降序 4：降序
     * @param minPrice 最小价格
     * @param maxPrice 最大价格
     * @param listener
     */
    void carUsedList(int page, int size, int storeId, String keyword, int sort, String minPrice, String maxPrice, ApiResult listener);

    /**
     * 二手车详情
     *
     * @param storeId
     * @param listener
     */
    void getSecondHandCarDetail(int storeId, ApiResult listener);

    /**
     * 获取二手车品牌
     *
     * @param parentId 不填
     * @param type     不填
     */
    void getCarBrand(int parentId, int type, ApiResult listener);

    /**
     * 获取厂商
     *
     * @param brandId  汽车品牌ID
     * @param seriesId 汽车系列ID
     * @param listener
     */
    void getCarModels(int brandId, int seriesId, ApiResult listener);

    /**
     * 获取汽车车系
     *
     * @param brandId  品牌ID
     * @param listener
     */
    void getCarSeries(int brandId, ApiResult listener);

    /**
     * 新车详情
     *
     * @param id       车型ID
     * @param listener
     */
    void getCarDetail(int id, ApiResult listener);

    /**
     * 经销商管理-》工单列表
     *
     * @param page     第几页
     * @param size     每页大小
     * @param status   -1:带提交  0：已提交 1：已完结 3:预约成功
     * @param listener
     */
    void ncManagerOrderList(int page, int size, int status, ApiResult listener);

    /**
     * 经销商管理-》审核预约
     *
     * @param order_no 订单号
     * @param status   0：未审核   1：待完成 2：已完成 3：未完成
     * @param listener
     */
    void ncManagerAudit(String order_no, int status, ApiResult listener);

    /**
     * 经销商员工->预约车
     */
    void bookCarOrder(int storeId, int staff_id, int car_id, ApiResult listener);

    /**
     * 经销商订单详情
     *
     * @param order_no 订单号
     * @param listener
     */
    void ncOrderDetail(String order_no, ApiResult listener);

    /**
     * 经销商订单详情->查看详情
     *
     * @param order_no 订单号
     * @param listener
     */
    void bookCarOrderDetail(String order_no, ApiResult listener);

    /**
     * 员工->新车汽车列表
     *
     * @param page     第几页
     * @param size     每页大小
     * @param status   -1:带提交  0：已提交 1：已完结 3:预约成功
     * @param listener
     */
    void ncStaffBookingOrderList(int page, int size, int status, ApiResult listener);

    /**
     * 员工->新车汽车列表
     *
     * @param page     第几页
     * @param size     每页大小
     * @param status   -1:带提交  0：未审核 1：审核完成 2:审核失败
     * @param listener
     */
    void ncStaffOrderList(int page, int size, int status, ApiResult listener);

    /**
     * 员工->提交新车订单
     *
     * @param car_id 车型ID
     * @param storeId    门店ID
     * @param staffId     员工ID
     * @param desc     备注
     * @param listener
     */
    void ncOrderCommit(int car_id, int storeId, int staffId, String desc, ApiResult listener);


    /**
     * 员工修改订单姓名或电话或地址
     */
    void ncStaffAlter(String orderNo, String name, String phone, String address, ApiResult listener);

    /**
     * 车辆参数配置查询（生产中车辆参数配置+已预售车辆参数配置）
     * @param id       0:生产中车辆参数配置 1:已预售车辆参数配置
     */
    void carParamSettings(int id, int carImageId, ApiResult listener);

    /**
     * 车辆限制不限制
     */
    void carCalculate(int carLevelId, ApiResult listener);

    /**
     * 添加预约车订单
     */
    void addBookCarOrder(int carId, int staffId, int storeId,String bestret, String origret, String returntype, String isfright,ApiResult listener);
}
