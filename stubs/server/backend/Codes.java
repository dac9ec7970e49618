// Stand-in for the app's backend server, which can't be had here: the reply codes, named as in the
// app's Constant.API_RETURN_CODE.
package backend;

/**
 * Fixed integer reply codes that route handlers pass to Api.fail when a request cannot be served.
 */
public final class Codes {
    public static final int ERR_SUCCESS = 0;
    public static final int ERR_SYSTEM = 500;
    public static final int ERR_CAPTCHA = 20;
    public static final int ERR_MAIL_EXIST = 22;
    public static final int ERR_PHONE_EXIST = 21;
    public static final int ERR_ACCOUNT_EXIST = 23;
    public static final int ERR_OLDPWD = 4;
    public static final int ERR_USER_NOTEXIST = 6;
    public static final int ERR_PWD = 5;
    public static final int ERR_NOT_LATANDLON = 37;
    public static final int NOT_LOGIN = 40004;
    public static final int ERR_NOT_EXIST = 41;
    public static final int ERR_FAV_ITEM_NOT_EXIST = 42;
    public static final int ERR_FAV_EXIST = 43;
    public static final int ERR_ADD_USER_CAR = 44;
    public static final int ERR_ORDER_TYPE = 45;
    public static final int ERR_INTEGRAL_LACK = 46;
    public static final int ERR_OUT_STORE_BUSINESS = 49;
    public static final int ERR__STORE_NOT_EXIST = 50;

    private Codes() {
    }
}
