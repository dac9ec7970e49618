/*
 * Collects app-wide constants: storage folders under the SD card root, request codes, preference
 * keys, order type codes sent as strings, and keys for data passed between screens. It also holds
 * server result codes, user type and staff role codes with a leader check, and chat message types.
 * DOMAIN comes from the "jyqc.domain" system property and falls back to the built-in address when
 * the property is unset. The folder paths are computed once, when the class is first initialized.
 */
package com.quavalor.jy.qiche;

import com.quavalor.jy.qiche.utils.FileUtil;

import java.io.File;

public class Constant {

    private static final String APP_NAME = "jyqc";
    /**
     * 网络域名
     */
    public static final String DOMAIN = System.getProperty("jyqc.domain", "http://203.0.113.10:80");
    public static final String PACKAGE_NAME = "com.quavalor.jy.qiche";
    /**
     * Static fields initialize in textual order, so this path must stay declared before the
     * subfolder paths built from it. If the root were "/mnt/sdcard", this would give
     * "/mnt/sdcard/jyqc/" and PICS "/mnt/sdcard/jyqc/pics/". The trailing separator lets callers
     * append file names directly.
     */
    public static final String PROJECT_FOLDER_PATH = FileUtil.getSDCardRootPath() + File.separator
            + APP_NAME + File.separator;
    public static final String CASH = PROJECT_FOLDER_PATH + "cash" + File.separator;
    public static final String PICS = PROJECT_FOLDER_PATH + "pics" + File.separator;
    public static final String AUDIOS = PROJECT_FOLDER_PATH + "audios" + File.separator;
    public static final String LOGS = PROJECT_FOLDER_PATH + "logs" + File.separator;

    // 拍照
    public static final int REQUEST_TAKE_PHOTO = 1001;
    // 相册
    public static final int REQUEST_PHOTO_SELECTED = 1002;

    // 登录相关
    public static final String SP_ACCOUNT = "account";
    public static final String SP_PASSWORD = "password";
    public static final String SP_USER_TYPE = "type";

    /**
     * 订单类型
     */
    // 新车
    public static final String ORDER_TYPE_NEW_CAR = "1";
    // 浏览车辆
    public static final String ORDER_TYPE_BROWSE_CAR = "2";
    // 维车
    public static final String ORDER_TYPE_MAINTAIN_CAR = "3";
    // 修车
    public static final String ORDER_TYPE_REPAIR_CAR = "4";
    // 优先保险
    public static final String ORDER_TYPE_INSURANCE = "5";
    // 积分商城
    public static final String ORDER_TYPE_POINTS_STORE = "6";
    // 车品商城
    public static final String ORDER_TYPE_CAR_GOODS = "7";
    // 车服同盟
    public static final String ORDER_TYPE_SERVICE_AGNET = "8";

    public static final String IS_FROM_SECONDHAND = "secondhand_car_brand";
    // 门店类型
    public static final String IS_SECONDHAND_STORE_TYPE = "secondhand_store_type";
    // 促销活动短名称
    public static final String STORE_SHORT_NAME = "store_short_name";

    public static final String MSG_NOTIFY_REFRESH_DB = "msg_notify_refresh_db";
    // 只有持有此签名级权限的应用（即本应用）发出的刷新广播才会被接收
    public static final String MSG_NOTIFY_PERMISSION = "com.quavalor.jy.qiche.permission.MSG_NOTIFY";

    // 修改新车截图后跳转
    public static final int REQUEST_CHANGE_CAR = 2001;
    /**
     * 每页数据大小
     */
    public static final int SIZE_PER_PAGE = 20;

    /**
     * 添加车辆请求
     */
    public static final String ADD_CAR_REQUEST = "addCar";
    /**
     * 添加新气泡请求
     */
    public static final String ADD_SESSION_REQUEST = "addSession";

    /**
     * Compared against the server's result code. Only 0 means success, and NOT_LOGIN lies far
     * outside the small-number range the other codes use.
     */
    public static class API_RETURN_CODE {
        // 成功返回
        public static final int ERR_SUCCESS = 0;
        // 系统错误
        public static final int ERR_SYSTEM = 500;
        // 验证码输入错误
        public static final int ERR_CAPTCHA = 20;
        // 输入的邮箱已经存在
        public static final int ERR_MAIL_EXIST = 22;
        // 输入的电话已经存在
        public static final int ERR_PHONE_EXIST = 21;
        // 输入的帐号已经存在
        public static final int ERR_ACCOUNT_EXIST = 23;
        // 旧密码错误
        public static final int ERR_OLDPWD = 4;
        // 用戶不存在
        public static final int ERR_USER_NOTEXIST = 6;
        // 密码错误
        public static final int ERR_PWD = 5;
        // 经纬度楼盘无有效经纬度
        public static final int ERR_NOT_LATANDLON = 37;
        // 未登录
        public static final int NOT_LOGIN = 40004;

        /**
         * Codes 41 to 50 carry no descriptions; 47 and 48 have no constant here.
         */
        public static final int ERR_NOT_EXIST = 41;

        public static final int ERR_FAV_ITEM_NOT_EXIST = 42;

        public static final int ERR_FAV_EXIST = 43;

        public static final int ERR_ADD_USER_CAR = 44;

        public static final int ERR_ORDER_TYPE = 45;

        public static final int ERR_INTEGRAL_LACK = 46;

        public static final int ERR_OUT_STORE_BUSINESS = 49;

        public static final int ERR__STORE_NOT_EXIST = 50;
    }

    /**
     * Keys for values passed between screens. Several names differ from their strings, for example
     * STAFF_BANNER holds "staff_cover" and STORE_BANNER holds "store_cover". Sender and receiver
     * must both use the constant, not a retyped string.
     */
    public static class KEY {
        /**
         * 经销商列表-门店ID
         */
        public static final String STORE_ID = "store_id";
        public static final String STORE_NAME = "store_name";
        // 区域ID
        public static final String CITY_ID = "city_id";
        /**
         * 经销商列表-品牌ID
         */
        public static final String BRAND_ID = "brand_id";
        /**
         * 消息详情
         */
        public static final String TITLE_ID = "titleId";

        public static final String POSITION = "position";

        public static final String STAFF_BANNER = "staff_cover";
        public static final String ADDRESS = "address";

        public static final String STORE_PROMOTE = "store_promote";

        /**
         * 订单确认
         */
        public static final String CAR_TYPE = "car_type";
        public static final String CAR_ID = "car_id";
        public static final String ORDER_NO = "order_no";
        public static final String STATUS = "status";

        public static final String BRAND_LOGO = "brand_logo";

        public static final String STORE_TYPE = "store_type";
        public static final String STORE_TEL = "store_tel";
        public static final String STORE_BANNER = "store_cover";

        public static final String STAFF_ID = "staff_id";
        public static final String STAFF_NAME = "staff_name";
        public static final String STAFF_SCORE = "staff_score";
        public static final String STAFF_TYPE = "staff_type";
        public static final String STORE_ADDRESS = "store_address";
        public static final String STAFF_TEL = "staff_tel";

        public static final String GOODS_ID = "goods_id";
    }

    /**
     * 用户类型
     */
    public static class UserType {
        /**
         * Two user types, 1 and 2; no constant here takes the value 0.
         */
        public static final int CUSTOM = 1;
        public static final int STAFF = 2;
    }

    /**
     * 员工角色
     */
    public static class StaffRoles {
        // 1品牌经理
        public static final int BRAND_DIRECTOR = 1;
        // 2服务经理
        public static final int SERVICE_DIRECTOR = 2;
        // 3店长
        public static final int STORE_MANAGER = 3;
        // 4销售经理
        public static final int STORE_SALES_MANAGER = 4;
        // 5服务经理
        public static final int STORE_SERVICE_MANAGER = 5;
        // 6销售员
        public static final int STAFF_SALE = 6;
        // 7服务员
        public static final int STAFF_SERVICE = 7;
        // 8代理
        public static final int STAFF_INSURANCE = 8;
        // 0普通会员
        public static final int STAFF_NONE = 0;

        /**
         * Leaders are roles 1 through 5 inclusive. For example, 3 returns true, while 0 (ordinary
         * member), 6, 7, 8 and any negative value return false. Renumbering the roles would shift
         * this range.
         */
        public static boolean isLeader(int roles) {
            return roles >= BRAND_DIRECTOR && roles <= STORE_SERVICE_MANAGER;
        }
    }

    /**
     * 聊天-消息类型
     */
    public static final int CHAT_MSG_TYPE_TEXT = 0x01;
    /**
     * Chat message types start at 1, so 0 matches none of them.
     */
    public static final int CHAT_MSG_TYPE_PICTURE = 0x02;
    public static final int CHAT_MSG_TYPE_VOICE = 0x03;
    public static final int CHAT_MSG_TYPE_VIDEO = 0x04;
}
