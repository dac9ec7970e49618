/*
 * Holds the server API's request paths as string constants and has no behaviour of its own. The
 * API implementation classes append a path to Constant.DOMAIN to build the request URL. They also
 * pass the same constant to StringParser as its first argument, so one value is both the endpoint
 * and the tag for that call. Some paths sit under /api/ and are grouped by resource; others are
 * bare single segments such as /login. CommonApiImpl joins both kinds to the domain in the same
 * way.
 */
package com.quavalor.jy.qiche.core;

public class ApiTag {
    /**
     * User-car paths share the /api/user/car/ prefix. USER_ADD_CAR is one path for both adding and
     * altering, so the URL alone does not say which of the two a request means.
     */
    public static final String USER_CHECK_ISLOGIN = "/api/user/is_login";
    public static final String USER_ADD_CAR = "/api/user/car/add_or_alter";
    public static final String USER_CAR_LIST = "/api/user/car/list";
    public static final String USER_DEL_CAR = "/api/user/car/delete";
    public static final String USER_CAR_DETAIL = "/api/user/car/detail";
    public static final String USER_CAR_SET_DEFAULT = "/api/user/car/default";

    /**
     * These order paths use two server prefixes. Most sit under /api/car/, but the booking list
     * and booking detail at the end sit under /api/look/, the prefix that BOOKCAR_ORDER and
     * ADD_BOOKCAR_ORDER also use.
     */
    public static final String NC_STAFF_ORDER_LIST = "/api/car/staff/order/list";
    public static final String NC_ORDER_COMMIT = "/api/car/order/add";
    public static final String NC_ORDER_DETAIL = "/api/car/order/detail";
    public static final String NC_MANAGER_AUDIT = "/api/car/staff/order/audit";
    public static final String NC_MANAGER_ORDER_LIST = "/api/car/manager/order/list";
    public static final String NC_STAFF_ALTER = "/api/car/staff/order/alter";
    public static final String NC_STAFF_BOOKING_ORDER_LIST = "/api/look/staff/order/list";
    public static final String NC_BOOKCAR_ORDER_DETAIL = "/api/look/order/detail";

    /**
     * Care paths sit under /api/care/. TC_STAFF_ADDITION points at a confirm endpoint and
     * TC_CHANGE_ITEMS at the items path, so these names do not follow the last path segment.
     */
    public static final String TC_ORDER_COMMIT = "/api/care/order/add";
    public static final String TC_ORDER_PAGE = "/api/care/order/page";
    public static final String TC_STAFF_ORDER_LIST = "/api/care/staff/order/list";
    public static final String TC_STAFF_ADDITION = "/api/care/staff/confirm";
    public static final String TC_CHANGE_ITEMS = "/api/care/items";
    public static final String TC_ORDER_DETAIL = "/api/care/order/detail";


    /**
     * Repair order paths follow the same page, add, staff list and detail pattern as the care
     * orders, under /api/repair/.
     */
    public static final String REPAIR_ORDER_PAGE = "/api/repair/order/page";
    public static final String ADD_REPAIR_ORDER = "/api/repair/order/add";
    public static final String REPAIR_STAFF_ORDER_LIST = "/api/repair/staff/order/list";
    public static final String REPAIR_ORDER_DETAIL = "/api/repair/order/detail";

    /**
     * Both paths sit under /api/look/order/, the prefix shared with the booking entries above and
     * with USER_BROWSE_CAR_LIST.
     */
    public static final String BOOKCAR_ORDER = "/api/look/order/page";
    public static final String ADD_BOOKCAR_ORDER = "/api/look/order/add";

    /**
     * GET_CAR_LIST and GET_CAR_DETAIL sit under /api/car/new/, while the brands and calculate
     * paths hang directly off /api/car/.
     */
    public static final String GET_CAR_LIST = "/api/car/new/list";
    public static final String GET_CAR_DETAIL = "/api/car/new/detail";
    public static final String GET_CAR_BRAND = "/api/car/brands";
    public static final String API_CAR_CALCULATE = "/api/car/calculate";

    /**
     * API_CART_LIST sits under /api/cart/, unlike the car paths grouped around it.
     */
    public static final String GET_CAR_SERIES = "/api/car/series";
    public static final String GET_CAR_MODELS = "/api/car/brand/models";
    public static final String API_CAR_PARAM_SETTINGS = "/api/car/param_settings";
    public static final String API_CART_LIST = "/api/cart/list";

    /**
     * GET_SECONDHAND_CAR_LIST and API_CAR_USED_LIST hold the same string, so a tag compared with
     * either constant also matches requests built from the other.
     */
    public static final String GET_SECONDHAND_CAR_LIST = "/api/car/used/list";
    public static final String GET_SECONDHAND_CAR_DETAIL = "/api/car/used/detail";
    public static final String ADD_SECOND_CAR = "/api/car/used/add";
    public static final String API_CAR_USED_LIST = "/api/car/used/list";

    /**
     * ORDER_CONTACT is the only path directly under /api/order/.
     */
    public static final String ORDER_CONTACT = "/api/order/contact";


    /**
     * From here on, many paths are a single bare segment with no /api/ prefix. CommonApiImpl still
     * joins them to Constant.DOMAIN exactly as it does the /api/ paths, so the same domain value
     * has to serve both styles.
     */
    public static final String LOGIN = "/login";
    public static final String REGISTER = "/register";
    public static final String RETRIEVE = "/retrieve";
    public static final String GET_SMS_CAPTCHA = "/get_sms_captcha";

    /**
     * CommonApiImpl.getCityList calls GET_CITY_LIST and adds a storeId parameter only when the id
     * is positive.
     */
    public static final String USER_GET_HOME_INFO = "/user_home";
    public static final String GET_USER_DESC = "/get_user_desc";
    public static final String SET_USER_DESC = "/set_user_desc";
    public static final String GET_CITY_LIST = "/get_city_list";
    public static final String GET_STORE_LIST = "/get_store_list";
    public static final String GET_SHORT_STORE_LIST = "/get_short_store_list";

    public static final String GET_STORE_DESC = "/get_store_desc";
    public static final String GET_STORE_SCORE = "/get_store_score";

    /**
     * GET_HISTORY_MSG and GET_UNREAD_MSG are bare segments, while GET_CHAT_USER_INFO sits under
     * /api/common/. CommonApiImpl uses all three together with SEND_MSG further down.
     */
    public static final String GET_HISTORY_MSG = "/get_history_msg";
    public static final String GET_UNREAD_MSG = "/get_unread_msg";
    public static final String GET_CHAT_USER_INFO = "/api/common/user/info";
    /**
     * CommonApiImpl.userAddComment posts to this path with type, order_no, content and score
     * fields.
     */
    public static final String USER_ADD_COMMENT = "/api/comments/add";

    /**
     * Care records and repair records each have add, page and list paths, under /api/care/record/
     * and /api/repair/record/.
     */
    public static final String ADD_CARE_RECORD = "/api/care/record/add";
    public static final String CARE_RECORD_PAGE = "/api/care/record/page";
    public static final String CARE_RECORD_LIST = "/api/care/record/list";

    public static final String ADD_REPAIR_RECORD = "/api/repair/record/add";
    public static final String REPAIR_RECORD_PAGE = "/api/repair/record/page";
    public static final String REPAIR_RECORD_LIST = "/api/repair/record/list";

    /**
     * CommonApiImpl.setUserFeedback posts a single content field to USER_FEEDBACK. Favourites have
     * add, delete and list paths under /api/user/favorite/.
     */
    public static final String USER_FEEDBACK = "/api/sys/feedback";
    public static final String USER_ADD_FAVORITE = "/api/user/favorite/add";
    public static final String USER_DEL_FAVORITE = "/api/user/favorite/delete";
    public static final String USER_FAVORITE_LIST = "/api/user/favorite/list";
    /**
     * These per-user lists point at each service's own /order/list path. For example,
     * USER_CAR_MAINTAIN_LIST resolves to /api/care/order/list and USER_BROWSE_CAR_LIST to
     * /api/look/order/list.
     */
    public static final String USER_CAR_MAINTAIN_LIST = "/api/care/order/list";
    public static final String USER_CAR_REPAIR_LIST = "/api/repair/order/list";
    public static final String USER_CAR_GOODS_LIST = "/api/goods/order/list";
    public static final String USER_BROWSE_CAR_LIST = "/api/look/order/list";
    public static final String USER_NEW_CAR_LIST = "/api/car/order/list";
    /**
     * The staff and store comment paths are bare segments. CommonApiImpl queries both with id,
     * page and num parameters.
     */
    public static final String GET_STAFF_COMMENT = "/query_staff_comment";

    public static final String GET_STORE_COMMENT = "/query_store_comment";
    public static final String USER_DEL_ORDER = "/del_order";
    public static final String GET_USER_POINTS = "/get_user_integral_list";
    public static final String GET_USER_BONUS = "/get_user_bonus_list";
    public static final String GET_USER_BALANCE = "/get_user_balance_list";
    public static final String RECEIVE_USER_BONUS = "/receive_bonus";
    public static final String GET_USER_BONUS_AVAILABLE = "/get_receive_bonus_list";
    /**
     * SYS_HOMEPAGE sits under /api/sys/, while the two entries after it are bare segments.
     */
    public static final String SYS_HOMEPAGE = "/api/sys/app/home";
    public static final String SYS_ALIPAY = "/alipay";
    public static final String SYS_ALIPAY_NOTIFY = "/alipay_notify";
    /**
     * The integral-goods paths mirror the plain goods ones, with their own list, order submit and
     * detail paths.
     */
    public static final String ADD_GOODS_CART = "/add_goods_cart";
    public static final String GET_GOODS_CATEGORY_LIST = "/get_goods_category_list";
    public static final String SUBMIT_GOODS_ORDER = "/submit_goods_order";
    public static final String GET_GOODS_LIST = "/get_goods_list";
    public static final String DEL_GOODS_CART = "/del_goods_cart";
    public static final String GET_GOODS_DESC = "/get_goods_desc";
    public static final String GET_INTEGRAL_GOODS_LIST = "/get_integral_goods_list";
    public static final String SUBMIT_INTEGRAL_GOODS_ORDER = "/submit_integral_goods_order";
    public static final String GET_INTEGRAL_GOODS_DESC = "/get_integral_goods_desc";
    /**
     * CommonApiImpl.getPeccancyCityList sends a GET with no parameters to the page path.
     * getPeccancyInfo posts plate, city code and optional classno and engineno fields to the
     * inquire path.
     */
    public static final String GET_PECCANCY_CITY_LIST = "/api/common/peccancy/page";
    public static final String GET_PECCANCY_INFO = "/api/common/peccancy/inquire";
    public static final String GET_LATEST_VERSION = "/new_ver";
    public static final String CHANGE_PWD = "/change_pwd";
    public static final String GET_QUANTUMS = "/get_quantums_list";
    public static final String USER_GET_STORE_MSG_LIST = "/get_store_msg_list";
    public static final String USER_GET_STORE_MSG_DETAIL = "/get_store_msg_desc";
    public static final String SEND_MSG = "/send_msg";
    public static final String USER_POINTS_GOODS_LIST = "/api/integral/order/list";
    public static final String UPDATE_HEAD = "/update_head";
    public static final String LOGOUT = "/logout";
    /**
     * The staff list, signature, detail and bind paths share the /api/staff/ prefix.
     */
    public static final String STAFF_LIST = "/api/staff/list";
    public static final String STAFF_SET_SIGNATURE = "/api/staff/signature";
    public static final String STAFF_DETAIL = "/api/staff/detail";
    public static final String STAFF_BIND = "/api/staff/bind";

    /**
     * Staff-side order lists put /staff/ between the service name and /order/list, while the
     * matching detail paths have no /staff/ segment.
     */
    public static final String API_STAFF_INTEGRAL_MALL_ORDER_LIST = "/api/integral/staff/order/list";
    public static final String API_INTEGRAL_ORDER_DETAIL = "/api/integral/order/detail";
    public static final String API_GOODS_ORDER_DETAIL = "/api/goods/order/detail";
    public static final String API_STAFF_GOODS_ORDER_LIST = "/api/goods/staff/order/list";

    /**
     * Agency and insurance use the same layout: /order/list and /order/detail per service, plus a
     * staff list with /staff/ after the service name.
     */
    public static final String API_AGENCY_ORDER_LIST = "/api/agency/order/list";
    public static final String API_INSURANCE_ORDER_LIST = "/api/insurance/order/list";
    public static final String API_AGENCY_ORDER_DETAIL = "/api/agency/order/detail";
    public static final String API_INSURANCE_ORDER_DETAIL = "/api/insurance/order/detail";

    public static final String API_AGENCY_STAFF_ORDER_LIST = "/api/agency/staff/order/list";
    public static final String API_INSURANCE_STAFF_ORDER_LIST = "/api/insurance/staff/order/list";

    /**
     * Statistics paths under /api/statistics/ mostly come in list and detail pairs per subject.
     * The series order list, staff order list, leader page, staff page and store series volume
     * stand alone.
     */
    public static final String API_STATISTICS_GOODS_LIST = "/api/statistics/goods/list";
    public static final String API_STATISTICS_GOODS_DETAIL = "/api/statistics/goods/detail";

    public static final String API_STATISTICS_INTEGRAL_LIST = "/api/statistics/integral/list";
    public static final String API_STATISTICS_INTEGRAL_DETAIL = "/api/statistics/integral/detail";

    public static final String API_STATISTICS_CARE_LIST = "/api/statistics/care/list";
    public static final String API_STATISTICS_CARE_DETAIL = "/api/statistics/care/detail";

    public static final String API_STATISTICS_SERIES_ORDER_LIST = "/api/statistics/series/order/list";

    public static final String API_STATISTICS_STAFF_ORDER_LIST = "/api/statistics/staff/order/list";


    public static final String API_STATISTICS_ORDER_TYPE_LIST = "/api/statistics/order/type/list";
    public static final String API_STATISTICS_ORDER_TYPE_DETAIL = "/api/statistics/order/type/detail";

    public static final String API_STATISTICS_STAFF_VOLUME_LIST = "/api/statistics/staff/volume/list";
    public static final String API_STATISTICS_STAFF_VOLUME_DETAIL = "/api/statistics/staff/volume/detail";

    public static final String API_STATISTICS_COMMENTS_LIST = "/api/statistics/comments/list";
    public static final String API_STATISTICS_COMMENTS_DETAIL = "/api/statistics/comments/detail";

    public static final String API_STATISTICS_LEADER_PAGE = "/api/statistics/leader/page";
    public static final String API_STATISTICS_STAFF_PAGE = "/api/statistics/staff/page";
    public static final String API_STATISTICS_STORE_SERIES_VOLUME = "/api/statistics/store/series/volume";

    /**
     * AgencyApiImpl.orderAdd posts to the add path, and orderPage sends a GET to the page path.
     */
    public static final String API_AGENCY_ORDER_ADD = "/api/agency/order/add";
    public static final String API_AGENCY_ORDER_PAGE = "/api/agency/order/page";

    /**
     * API_INSURANCE_CONFIRM_ORDER and API_INSURANCE_STAFF_QUOTE act on an existing order. They
     * match InsuranceApi's insuranceConfirmOrder and insuranceStaffQuote, both of which take an
     * order_no.
     */
    public static final String API_INSURANCE_ITEMS = "/api/insurance/items/page";
    public static final String API_INSURANCE_ORDER_ADD = "/api/insurance/order/add";
    public static final String API_INSURANCE_PACKAGES = "/api/insurance/packages";
    public static final String API_INSURANCE_RECORD_ADD = "/api/insurance/record/add";
    public static final String API_INSURANCE_RECORD_LIST = "/api/insurance/record/list";
    public static final String API_INSURANCE_RECORD_PAGE = "/api/insurance/record/page";
    public static final String API_INSURANCE_ORDER_PAGE = "/api/insurance/order/page";
    public static final String API_INSURANCE_CONFIRM_ORDER = "/api/insurance/order/confirm";
    public static final String API_INSURANCE_STAFF_QUOTE = "/api/insurance/order/quote";

}
