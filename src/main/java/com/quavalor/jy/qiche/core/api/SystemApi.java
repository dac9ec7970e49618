package com.quavalor.jy.qiche.core.api;

/**
 * @ClassName: SystemApi.java
 * @Description: 系统相关接口
 */
public interface SystemApi {

    /**
     * 获取首页配置等信息
     */
    void getHomepage(ApiResult listener);

    /**
     * 获取支付宝支付的信息
     *
     * @param order_no    订单号
     * @param order_type  订单类型
     * @param pay_type    支付类型
     * @param money       支付金额
     * @param bonus       优惠券号
     * @param bonus_money 优惠券额度
     */
    void getAlipayInfo(String order_no, int order_type, int pay_type, String money, String bonus, String bonus_money, ApiResult listener);

    /**
     * 支付宝支付通知
     */
    void getAlipayNofity(ApiResult listener);

    /**
     * 订单联系人
     *
     * @param order_no 订单号
     * @param type     订单类型
     */
    void orderContact(String order_no, int type, ApiResult listener);

    /**
     * 获取最新版本
     *
     * @param ver    版本号
     * @param device 设备类型
     */
    void getLatestVersion(String ver, String device, ApiResult listener);
}
