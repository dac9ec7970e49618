/*
 * Declares shared lookups for cities, store and staff comments and illegal info, plus comment
 * posting, each answering through its ApiResult argument.
 */
package com.quavalor.jy.qiche.core.api;

public interface CommonApi {

    void getCityList(int storeId, ApiResult result);

    void userStoreComment(int storeId, int page, int pageSize,ApiResult result);

    void getIllegalInfo(String hphm, String city_code, String classno, String engineno, ApiResult result);

    void userAddComment(String typeCode, String orderNo, String content, String score, ApiResult result);

    void getStaffComment(int staffId, int page, int pageSize, ApiResult result);
}
