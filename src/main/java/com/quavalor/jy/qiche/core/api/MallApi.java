package com.quavalor.jy.qiche.core.api;

public interface MallApi {
    /**
     * 商城-获取汽车用品分类列表
     * /get_goods_category_list
     */
    void getGoodsCategoryList(ApiResult listener);

    /**
     * 商城-查询汽车用品列表（可根据关键词搜索）
     * @param page 第几页
     * @param num 每页显示数量
     * @param sort 排序
     * @param storeId 门店Id
     * @param categoryId 汽车用品分类id
     * @param min_price 最低价格
     * @param max_price 最高价格
     * @param key 关键词
     */
    void getCarGoodsList(int page, int num, int sort, int cityId, int storeId, int categoryId,
                         int min_price, int max_price, String key,ApiResult listener);

    /**
     * 商城-汽车用品详情
     * @param id 商品id
     */
    void getGoodsDesc(int id, ApiResult listener);

    /**
     * 商城-查询积分商品列表
     * @param page 第几页
     * @param num 每页显示数量
     */
    void getIntegralGoodsList(int page, int num, int cityId, int storeId, int min_integral, int max_integral, ApiResult listener);

    /**
     * 商城-查询积分商品详情
     * @param integralGoodsId 积分商品id
     */
    void getIntegralGoodsDesc(int integralGoodsId,ApiResult listener);

    /**
     * 商城-将汽车用品添加到购物车
     * @param goods_id 汽车用品id
     * @param number 汽车用品数量
     * @param staff_id 员工id
     * @param type 汽车用品类型 0：用品 1：积分商品
     */
    void addGoodsCart(int goods_id, int number, int staff_id, int type, ApiResult listener);

    /**
     * 商城-汽车用品列表
     * @param page 第几页
     * @param size 每页显示数量
     */
    void cartList(int page, int size, ApiResult listener);

    /**
     * 商城-将汽车用品删除购物车
     * @param order_no 订单号
     * @param type 汽车用品类型 0：用品 1：积分商品
     */
    void delGoodsCart(String order_no, int type, ApiResult listener);

    /**
     * 商城-汽车用品提交订单
     * @param goods_id 汽车用品id
     * @param number 汽车用品数量
     * @param staff_id 员工id
     */
    void submitGoodsOrder(int goods_id, int number, int staff_id, ApiResult listener);

    /**
     * 商城-积分商品提交订单
     * @param insurance_goods_id 积分商品id
     * @param number 积分商品数量
     * @param staff_id 员工id
     */
    void submitIntegralGoodsOrder(int insurance_goods_id, int number, int staff_id, ApiResult listener);

    /**
     * 商城-用品订单详情
     * @param order_no 订单号
     */
    void goodsOrderDetail(String order_no,ApiResult listener);

    /**
     * 商城-积分订单详情
     * @param order_no 订单号
     */
    void integralOrderDetail(String order_no,ApiResult listener);

    /**
     * 员工-工单汽车用品订单列表
     * @param page 第几页
     * @param size 每页显示数量
     * @param status 状态 0：为支付 1：完成 2：待入库 3：已配送
     */
    void staffGoodsOrderList(int page, int size, int status, ApiResult listener);

    /**
     * 员工-工单积分商城订单列表
     * @param page 第几页
     * @param size 每页显示数量
     * @param status 状态 0：为支付 1：完成 2：待入库 3：已配送
     */
    void staffIntegralMallOrderList(int page, int size, int status, ApiResult listener);
}
