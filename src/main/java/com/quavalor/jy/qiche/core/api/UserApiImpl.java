/*
 * Implements UserApi, plus further car, balance, points, bonus and message calls, by turning each
 * call's arguments into a request to one server path. Each method joins its path onto
 * Constant.DOMAIN through getUrl and packs its arguments into a string map. It then builds a
 * StringParser from the same path and the caller's ApiResult, and hands the URL, map and parser to
 * OkHttp.get or OkHttp.post. updateHead is the exception: it builds a multipart Request itself and
 * passes it to OkHttp.enqueue. The class holds no per-call state, so the one shared instance can
 * serve every caller.
 */
package com.quavalor.jy.qiche.core.api;

import android.text.TextUtils;
import android.util.Log;

import com.quavalor.jy.qiche.Constant;
import com.quavalor.jy.qiche.core.http.OkHttp;
import com.quavalor.jy.qiche.models.CarDetailModel;
import com.quavalor.jy.qiche.models.UserInfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UserApiImpl implements UserApi {
    private static final String TAG = "UserApiImpl";

    /**
     * Created eagerly when the class loads, so getDefault never returns null and every caller
     * shares this object.
     */
    private static UserApiImpl instance = new UserApiImpl();

    public static UserApiImpl getDefault() {
        return instance;
    }

    /**
     * Plain concatenation with no separator added, so a path such as "/login" is appended to
     * Constant.DOMAIN exactly as written.
     */
    private String getUrl(String url) {
        return Constant.DOMAIN + url;
    }

    /**
     * Sends account and type in a GET to /get_sms_captcha. type is passed through unchanged, so
     * the values it may take are set by the caller.
     */
    @Override
    public void getSmsCaptcha(String account, String type, ApiResult listener) {
        String url = getUrl("/get_sms_captcha");
        Map<String, String> data = new HashMap<>();
        data.put("account", account);
        data.put("type", type);
        // The parser is given the same path string that built the URL. Every method in this class
        // keeps that pairing, so when you change a path, change both uses.
        StringParser parser = new StringParser("/get_sms_captcha", listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * 登陆
     *
     * @param account 手机号
     * @param pwd     密码
     */
    @Override
    public void login(String account, String pwd, ApiResult listener) {
        String url = getUrl("/login");

        Map<String, String> data = new HashMap<>();
        data.put("account", account);
        data.put("pwd", pwd);
        StringParser parser = new StringParser("/login", listener);
        OkHttp.post(url, data, parser);
    }

    @Override
    public void logout(String userId, ApiResult listener) {

    }

    /**
     * 退出登陆
     */
    @Override
    public void logout(ApiResult listener) {
        String url = getUrl("/logout");

        StringParser parser = new StringParser("/logout", listener);
        // Passes an empty string instead of a parameter map, so this request carries no fields of
        // its own.
        OkHttp.post(url, "", parser);
    }

    /**
     * All four values are put in the map even when they are null or empty, because nothing is
     * checked here before posting.
     */
    @Override
    public void register(String account, String username, String pwd, String vcode, ApiResult listener) {
        String url = getUrl("/register");

        Map<String, String> data = new HashMap<>();
        data.put("account", account);
        data.put("username", username);
        data.put("pwd", pwd);
        data.put("vcode", vcode);

        StringParser parser = new StringParser("/register", listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * The keys here are oldPwd and newPwd in camel case, while retrieve sends new_pwd. Keep each
     * spelling as it is when editing either method.
     */
    @Override
    public void changePwd(String oldPwd, String newPwd, ApiResult listener) {
        String url = getUrl("/change_pwd");

        Map<String, String> data = new HashMap<>();
        data.put("oldPwd", oldPwd);
        data.put("newPwd", newPwd);

        StringParser parser = new StringParser("/change_pwd", listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Takes no old password: it posts account, new_pwd and vcode to /retrieve, all three
     * unchanged.
     */
    @Override
    public void retrieve(String account, String newPwd, String vcode, ApiResult listener) {
        String url = getUrl("/retrieve");

        Map<String, String> data = new HashMap<>();
        data.put("account", account);
        data.put("new_pwd", newPwd);
        data.put("vcode", vcode);

        StringParser parser = new StringParser("/retrieve", listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Builds a multipart form with a single part named head that carries the file's contents and
     * file name. The part is always labelled image/png, whatever the file holds. head must be
     * non-null, because getName is called on it while the body is built.
     */
    @Override
    public void updateHead(File head, ApiResult listener) {
        String url = getUrl("/update_head");
        RequestBody requestBody;
        MultipartBody.Builder builder = new MultipartBody.Builder();
        requestBody = builder.setType(MultipartBody.FORM)
                .addFormDataPart("head", head.getName(), RequestBody.create(MediaType.parse("image/png"), head)).build();
        // Skips OkHttp.get and OkHttp.post and hands a finished Request to OkHttp.enqueue, because
        // a multipart body cannot be given as a string map.
        Request request = new Request.Builder().url(url).post(requestBody).build();
        StringParser parser = new StringParser("/update_head", listener);
        OkHttp.enqueue(request, parser);
    }

    /**
     * Sends only the profile fields that are non-empty, since TextUtils.isEmpty is true for both
     * null and "". For example, with username "A", sex "" and the other two fields null, the map
     * holds only username=A. userInfo itself must be non-null.
     */
    @Override
    public void setUserInfo(UserInfo userInfo, ApiResult listener) {
        String url = getUrl("/set_user_desc");
        Log.d(TAG, "setUserInfo.userInfo = " + userInfo);
        Map<String, String> data = new HashMap<>();
        if (!TextUtils.isEmpty(userInfo.getUsername())) {
            data.put("username", userInfo.getUsername());
        }
        if (!TextUtils.isEmpty(userInfo.getSex())) {
            data.put("sex", userInfo.getSex());
        }
        if (!TextUtils.isEmpty(userInfo.getBirthday())) {
            data.put("birthday", userInfo.getBirthday());
        }
        if (!TextUtils.isEmpty(userInfo.getEmail())) {
            data.put("email", userInfo.getEmail());
        }
        Log.d(TAG, "setUserInfo.data = " + data);
        StringParser parser = new StringParser("/set_user_desc", listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Uses the OkHttp.get overload that takes no map, because this request has no parameters.
     */
    @Override
    public void getUserInfo(ApiResult listener) {
        String url = getUrl("/get_user_desc");

        StringParser parser = new StringParser("/get_user_desc", listener);
        OkHttp.get(url, parser);
    }

    /**
     * Uses the same /get_user_balance_list path as userGetBalance below, but sends neither page
     * nor num.
     */
    @Override
    public void getUserBalance(ApiResult listener) {
        String url = getUrl("/get_user_balance_list");

        StringParser parser = new StringParser("/get_user_balance_list", listener);
        OkHttp.get(url, parser);
    }

    /**
     * Forwards page as the string it is given. userGetBonus below uses the same path but sends a
     * numeric type instead of a page.
     */
    @Override
    public void getUserBonus(String page, ApiResult listener) {
        String methodName = "/get_user_bonus_list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", page);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * Worked case: with type 1, cityId 0 and brandId 5, the map holds type=1 and brandId=5, and
     * cityId is left out. userGetBonusAvailable below calls the same path with no parameters.
     */
    @Override
    public void getUserBonusAvailable(int type, int cityId, int brandId, ApiResult listener) {
        String methodName = "/get_receive_bonus_list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("type", "" + type);
        if (cityId > 0) {
            data.put("cityId", "" + cityId);
        }
        if (brandId > 0) {
            data.put("brandId", "" + brandId);
        }

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * Posts type plus twelve car fields taken from car. Each field is put even when it is null,
     * and car must be non-null because every getter is called on it.
     */
    @Override
    public void userAddCar(String type, CarDetailModel car, ApiResult listener) {
        String methodName = "/api/user/car/add_or_alter";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("model_id", car.getModel_id());
        data.put("license_no", car.getLicense_no());
        data.put("vin", car.getVin());
        data.put("owner_name", car.getOwner_name());
        data.put("owner_mobile", car.getOwner_mobile());
        data.put("user_name", car.getUser_name());
        data.put("user_mobile", car.getUser_mobile());
        data.put("engine_no", car.getEngine_no());
        data.put("city", car.getCity());
        data.put("company", car.getCompany());
        data.put("expire_date", car.getExpire_date());
        data.put("mileage", car.getMileage());

        Log.d(TAG, "userAddCar.data = " + data);
        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Not declared in UserApi, like every later method except the favourite, order-list and
     * userDelOrder overrides. Callers must hold UserApiImpl itself to reach it.
     */
    public void userCarSetDefault(String carId, ApiResult listener) {
        String methodName = "/api/user/car/default";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("car_id", carId);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    public void userCarDelete(String carId, ApiResult listener) {
        String methodName = "/api/user/car/delete";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("car_id", carId);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Every call under /api/user/car, this read included, goes through OkHttp.post, with car_id as
     * the only field.
     */
    public void userCarDetail(String carId, ApiResult listener) {
        String methodName = "/api/user/car/detail";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("car_id", carId);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Uses the OkHttp.post overload that takes no map, and sends no parameters.
     */
    public void userCarList(ApiResult listener) {
        String methodName = "/api/user/car/list";
        String url = getUrl(methodName);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, parser);
    }

    @Override
    public void userFavouriteAdd(String type, String item_id, ApiResult listener) {
        String methodName = "/api/user/favorite/add";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("item_id", item_id);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * The arguments come in the order item_id then type, the reverse of userFavouriteAdd, while
     * the map keys are the same in both. Swapping the arguments at a call site would put each
     * value under the wrong key.
     */
    @Override
    public void userFavouriteDel(String item_id, String type, ApiResult listener) {
        String methodName = "/api/user/favorite/delete";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("item_id", item_id);
        data.put("type", type);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * page and size arrive as strings and are forwarded unchecked, whereas the order lists below
     * take ints.
     */
    @Override
    public void userFavouriteList(String page, String size, String type, ApiResult listener) {
        String methodName = "/api/user/favorite/list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", page);
        data.put("size", size);
        data.put("type", type);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * "" + page gives the same decimal string as String.valueOf(page) in the lists below, so all
     * six build the same query shape. For example, page 2, size 10 and status 0 send page=2,
     * size=10 and status=0.
     */
    @Override
    public void userBrowseCarOrderList(int page, int size, int status, ApiResult listener) {
        String methodName = "/api/look/order/list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", "" + page);
        data.put("size", "" + size);
        data.put("status", "" + status);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    @Override
    public void userNewCarOrderList(int page, int size, int status, ApiResult listener) {
        String methodName = "/api/car/order/list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("status", String.valueOf(status));

        // Logs the three arguments at debug level before sending. The browse-car list above does
        // not log them.
        Log.d(TAG, "userNewCarOrderList() called with: " + "page = [" + page + "], size = [" + size + "], status = [" + status + "]");

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    @Override
    public void userCarGoodsOrderList(int page, int size, int status, ApiResult listener) {
        String methodName = "/api/goods/order/list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("status", String.valueOf(status));

        Log.d(TAG, "userCarGoodsOrderList() called with: " + "page = [" + page + "], size = [" + size + "], status = [" + status + "]");

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    @Override
    public void userPointsGoodsOrderList(int page, int size, int status, ApiResult listener) {
        String methodName = "/api/integral/order/list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("status", String.valueOf(status));

        Log.d(TAG, "userPointsGoodsOrderList() called with: " + "page = [" + page + "], size = [" + size + "], status = [" + status + "]");

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    @Override
    public void userCarRepairOrderList(int page, int size, int status, ApiResult listener) {
        String methodName = "/api/repair/order/list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("status", String.valueOf(status));

        Log.d(TAG, "userCarRepairOrderList() called with: " + "page = [" + page + "], size = [" + size + "], status = [" + status + "]");

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    @Override
    public void userCarMaintainOrderList(int page, int size, int status, ApiResult listener) {
        String methodName = "/api/care/order/list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("size", String.valueOf(size));
        data.put("status", String.valueOf(status));

        Log.d(TAG, "userCarMaintainOrderList() called with: " + "page = [" + page + "], size = [" + size + "], status = [" + status + "]");

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * Posts type and order_no unchanged to a single /del_order path.
     */
    @Override
    public void userDelOrder(String type, String order_no, ApiResult listener) {
        String methodName = "/del_order";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        data.put("order_no", order_no);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Pages with page and num, whereas the order lists use size. userGetPoints and
     * userGetStoreMsgList also use the key num.
     */
    public void userGetBalance(int page, int num, ApiResult listener) {
        String methodName = "/get_user_balance_list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(num));

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    public void userGetPoints(int page, int num, ApiResult listener) {
        String methodName = "/get_user_integral_list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(num));

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * Same path as getUserBonus, but it sends a numeric type as a decimal string instead of a
     * page.
     */
    public void userGetBonus(int type, ApiResult listener) {
        String methodName = "/get_user_bonus_list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("type", String.valueOf(type));

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * The only bonus call sent through OkHttp.post. The id goes out as a decimal string.
     */
    public void userReceiveBonus(int id, ApiResult listener) {
        String methodName = "/receive_bonus";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.post(url, data, parser);
    }

    /**
     * Parameterless form of getUserBonusAvailable: the same path, with no type, cityId or brandId.
     */
    public void userGetBonusAvailable(ApiResult listener) {
        String methodName = "/get_receive_bonus_list";
        String url = getUrl(methodName);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, parser);
    }

    public void userGetHomeInfo(ApiResult listener) {
        String methodName = "/user_home";
        String url = getUrl(methodName);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, parser);
    }

    public void userGetStoreMsgList(int page, int num, ApiResult listener) {
        String methodName = "/get_store_msg_list";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        data.put("num", String.valueOf(num));

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * Fetches one store message by id with a GET, the id sent as a decimal string.
     */
    public void userGetStoreMsgDetail(int id, ApiResult listener) {
        String methodName = "/get_store_msg_desc";
        String url = getUrl(methodName);

        Map<String, String> data = new HashMap<>();
        data.put("id", String.valueOf(id));

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, data, parser);
    }

    /**
     * A bare GET with no parameters. The answer arrives only through the listener, and nothing in
     * this class stores it.
     */
    public void userCheckIsLogin(ApiResult listener) {
        String methodName = "/api/user/is_login";
        String url = getUrl(methodName);

        StringParser parser = new StringParser(methodName, listener);
        OkHttp.get(url, parser);
    }
}
