/*
 * Declares the account calls of the client: SMS codes, login and logout, registration, password
 * changes, the profile, balance, bonuses, saved cars, favourites and order lists. Every method
 * returns void and passes its outcome to the ApiResult given last, so a caller gets results only
 * through that listener. UserApiImpl is the implementation shown, and all callers share one
 * instance of it.
 */
package com.quavalor.jy.qiche.core.api;

import com.quavalor.jy.qiche.models.CarDetailModel;
import com.quavalor.jy.qiche.models.UserInfo;

import java.io.File;

public interface UserApi {

    /**
     * 获取短信验证码
     *
     * @param account  用户手机号
     */
    void getSmsCaptcha(String account, String type, ApiResult listener);

    /**
     * 登录
     *
     * @param account  手机号
     * @param pwd      密码
     * @param listener 登录结果监听
     */
    void login(String account, String pwd, ApiResult listener);

    void logout(String userId, ApiResult listener);

    /**
     * 退出登录
     */
    void logout(ApiResult listener);

    /**
     * 注册
     *
     * @param account  手机号
     * @param username 姓名
     * @param pwd      密码
     * @param vcode    验证码
     * @param listener 注册结果监听
     */
    void register(String account, String username, String pwd, String vcode, ApiResult listener);

    /**
     * 修改密码
     *
     * @param oldPwd 原始密码
     * @param newPwd 新密码
     */
    void changePwd(String oldPwd, String newPwd, ApiResult listener);

    void retrieve(String account, String newPwd, String vcode, ApiResult listener);

    void updateHead(File head, ApiResult listener);

    void setUserInfo(UserInfo userInfo, ApiResult listener);

    void getUserInfo(ApiResult listener);

    void getUserBalance(ApiResult listener);

    void getUserBonus(String page, ApiResult listener);

    /**
     * cityId and brandId are plain ints, so a caller cannot pass null to leave them out; the
     * implementation leaves out any value of zero or below.
     */
    void getUserBonusAvailable(int type, int cityId, int brandId, ApiResult listener);

    void userAddCar(String type, CarDetailModel car, ApiResult listener);

    void userFavouriteAdd(String type, String item_id, ApiResult listener);

    void userFavouriteDel(String item_id, String type, ApiResult listener);

    void userFavouriteList(String page, String size, String type, ApiResult listener);

    /**
     * The six order-list methods share this page, size and status shape. The implementation sends
     * each value as a decimal string in a GET to that list's own path.
     */
    void userBrowseCarOrderList(int page, int size, int status, ApiResult listener);

    void userNewCarOrderList(int page, int size, int status, ApiResult listener);

    void userCarGoodsOrderList(int page, int size, int status, ApiResult listener);

    void userPointsGoodsOrderList(int page, int size, int status, ApiResult listener);

    void userCarRepairOrderList(int page, int size, int status, ApiResult listener);

    void userCarMaintainOrderList(int page, int size, int status, ApiResult listener);

    /**
     * 删除订单
     */
    void userDelOrder(String type, String order_no, ApiResult listener);
}
