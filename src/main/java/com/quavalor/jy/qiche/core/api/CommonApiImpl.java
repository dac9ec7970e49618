/*
 * Implements CommonApi, plus chat, peccancy and feedback calls, as one shared instance. Most
 * methods join an ApiTag path to Constant.DOMAIN and put their arguments into a string map. They
 * then call OkHttp.get or OkHttp.post with a StringParser carrying the same path and the caller's
 * ApiResult. sendMsg instead builds a multipart OkHttp request itself and passes it to
 * OkHttp.enqueue.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;
import android.util.Log;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.ApiTag;
import com.quavalor.jy.qiche.core.http.OkHttp;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class CommonApiImpl implements CommonApi {

    private static CommonApiImpl instance = new CommonApiImpl();

    public static CommonApiImpl getDefault(){
        return instance;
    }

    private String getUrl(String url){
        return Constant.DOMAIN + url;
    }


    @Override
    public void getCityList(int storeId, ApiResult result) {
        String url = getUrl(ApiTag.GET_CITY_LIST);

        Map<String,String> data = new HashMap<>();
        if (storeId > 0) {
            data.put("storeId", String.valueOf(storeId));
        }
        OkHttp.get(url, data, new StringParser(ApiTag.GET_CITY_LIST, result));
    }


    public void sendMsg(String recvId, int msg_type, int length, String text, File file, String uuid, ApiResult result){
        String url = getUrl(ApiTag.SEND_MSG);

        MultipartBody.Builder requestBody = new MultipartBody.Builder().setType(MediaType.parse("multipart/form-data"));

        requestBody.addFormDataPart("recvId", recvId);
        requestBody.addFormDataPart("msg_type", String.valueOf(msg_type));
        requestBody.addFormDataPart("length", String.valueOf(length));
        requestBody.addFormDataPart("uuid", uuid);

        switch (String.valueOf(msg_type)) {
            case "1":
                // String.valueOf turns a null text into the four-character string "null" rather
                // than throwing.
                requestBody.addFormDataPart("text", String.valueOf(text));
                break;
            case "2":
                requestBody.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/png"), file));
                break;
            case "3":
                requestBody.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("audio/*"), file));
                break;
            case "4":
                requestBody.addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("video/*"), file));
                break;

        }


        RequestBody requestBodys = requestBody.build();
        // The request is built here rather than through OkHttp.post because the body is multipart,
        // not a string map.
        Request request = new Request.Builder().url(url).post(requestBodys).build();

        OkHttp.enqueue(request, new StringParser(ApiTag.SEND_MSG, result));
    }

    /**
     * Delegates with a null id, which the overload below treats like an empty id and leaves out of
     * the query.
     */
    public void getUnreadMsg(ApiResult result) {
        getUnreadMsg(null, result);
    }

    public void getUnreadMsg(String id, ApiResult result) {
        String url = getUrl(ApiTag.GET_UNREAD_MSG);

        Map<String, String> data = new HashMap<>();
        // A null or empty id leaves the parameter out of the request.
        if (!TextUtils.isEmpty(id)) {
            data.put("id",id);
        }

        OkHttp.get(url, data, new StringParser(ApiTag.GET_UNREAD_MSG, result));
    }

    public void getHistoryMsg(String id, String time, int num, ApiResult result) {
        String url = getUrl(ApiTag.GET_HISTORY_MSG);

        Map<String, String> data = new HashMap<>();
        data.put("id",id);
        data.put("time", time);
        data.put("num", String.valueOf(num));

        OkHttp.get(url, data, new StringParser(ApiTag.GET_HISTORY_MSG, result));
    }

    public void getChatUserInfo(String account, int type, ApiResult result) {
        String url = getUrl(ApiTag.GET_CHAT_USER_INFO);

        Map<String, String> data = new HashMap<>();
        data.put("account", account);
        data.put("type", String.valueOf(type));

        OkHttp.get(url, data, new StringParser(ApiTag.GET_CHAT_USER_INFO, result));
    }

    public void getPeccancyCityList(ApiResult result) {
        String url = getUrl(ApiTag.GET_PECCANCY_CITY_LIST);
        OkHttp.get(url, new StringParser(ApiTag.GET_PECCANCY_CITY_LIST, result));
    }

    /**
     * classno carries the vin argument, and classno and engineno are added only when they are
     * non-null. hphm and city_code are always put, even when null.
     */
    public void getPeccancyInfo(String hphm, String cityCode, String vin, String ngineno, ApiResult result) {
        String url = getUrl(ApiTag.GET_PECCANCY_INFO);
        Map<String, String> data = new HashMap<>();
        data.put("hphm", hphm);//号牌号码
        data.put("city_code", cityCode);//所在城市对应的车管所代码
        if (vin != null) {
            data.put("classno", vin);//车架号
        }
        if (ngineno != null) {
            data.put("engineno", ngineno);//发动机号
        }
        OkHttp.post(url, data, new StringParser(ApiTag.GET_PECCANCY_INFO, result));
    }

    @Override
    public void getIllegalInfo(String hphm, String city_code, String classno, String engineno, ApiResult result) {


    }

    public void setUserFeedback(String content, ApiResult result) {
        String url = getUrl(ApiTag.USER_FEEDBACK);
        Map<String, String> data = new HashMap<>();
        data.put("content", content);
        OkHttp.post(url, data, new StringParser(ApiTag.USER_FEEDBACK, result));
    }

    @Override
    public void userAddComment(String typeCode, String orderNo, String content, String score, ApiResult result) {
        // url holds only the bare path. It is joined to the domain in the post call below, and
        // StringParser receives the bare path.
        String url = ApiTag.USER_ADD_COMMENT;
        Log.d("", "userAddComment() called with: type = [" + typeCode + "], order_no = [" + orderNo + "], content = [" + content + "], score = [" + score + "], listener = [" + result + "]");

        Map<String,String> data = new HashMap<>();
        data.put("type", typeCode);
        data.put("order_no", orderNo);
        data.put("content", content);
        data.put("score", score);
        OkHttp.post(getUrl(url), data, new StringParser(url, result));
    }

    @Override
    public void getStaffComment(int staffId, int page, int pageSize, ApiResult result) {
        // The staff and store comment calls use the same parameter layout: the id, the page, and
        // pageSize sent under the key num.
        String url = ApiTag.GET_STAFF_COMMENT;
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(staffId));
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(pageSize));

        OkHttp.get(getUrl(url), data, new StringParser(url, result));
    }

    @Override
    public void userStoreComment(int storeId, int page, int pageSize, ApiResult result) {
        String url = ApiTag.GET_STORE_COMMENT;
        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(storeId));
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(pageSize));

        OkHttp.get(getUrl(url), data, new StringParser(url, result));
    }
}
