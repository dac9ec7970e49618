package com.quavalor.jy.qiche.core.api;

public interface StaffApi {
    /**
     * [绑定员工]
     *
     * @param user_id
     * @param staff_id
     * @param listener
     */
    void userBindStaff(int user_id, int staff_id, ApiResult listener);

    /**
     * [员工详情] 获取员工信息
     *
     * @param staff_id 员工id
     * @param page     分页参数
     * @param size     分页参数
     * @param listener
     */
    void getStaffDetail(int staff_id, int page, int size, ApiResult listener);

    /**
     * [员工列表] 根据经销商 ID 获取员工列表
     *
     * @param store_id
     * @param type     员工类型
     * @param page
     * @param size
     * @param listener
     */
    void getStaffList(int store_id, int type, int page, int size, ApiResult listener);
}
