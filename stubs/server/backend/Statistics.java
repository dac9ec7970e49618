// Stand-in for the app's backend server, which can't be had here: the statistics of leaders and staff
// (§13 of notes/api.md), every figure counted from the orders, comments and points orders in the
// state. month is "yyyyMM" and picks the orders (and comments) created in that month.
//
// What the figures count:
//   sold cars — new-car orders (kind 1) settled at /alipay (pay_time set); earnest and real_price of
//     those, by series or by adviser;
//   after-sale orders — kinds 3..8, every status, by kind or by adviser;
//   points sales — the points paid on points orders (kind 6); goods and care sales — pay_money of
//     the settled goods (7) and care (3) orders;
//   comments — the comments on pre-sale (kinds 1, 2) or after-sale (3..8) orders, by star.
// A leader sees every store (role 1, brand manager) or their own store (roles 2..5).
// A staff member's own page counts every order of theirs of the kinds of their role; its amount is
// the money taken (pay_money of the settled orders).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

final class Statistics {

    /** The after-sale kinds in the order the order-type chart lists them. */
    private static final int[] AFTER_SALE = {Orders.TYPE_CARE, Orders.TYPE_REPAIR, Orders.TYPE_INSURANCE,
            Orders.TYPE_POINTS, Orders.TYPE_GOODS, Orders.TYPE_AGENCY};
    /** The kinds on a service adviser's page, as the page lists them. */
    private static final int[] SERVICE = {Orders.TYPE_CARE, Orders.TYPE_REPAIR, Orders.TYPE_AGENCY,
            Orders.TYPE_POINTS, Orders.TYPE_GOODS};

    private Statistics() {
    }

    static void register(Routes r) {
        r.add("/api/statistics/leader/page", Statistics::leaderPage);
        r.add("/api/statistics/store/series/volume", Statistics::seriesVolume);
        r.add("/api/statistics/series/order/list", Statistics::seriesOrders);
        r.add("/api/statistics/staff/volume/detail", Statistics::staffVolume);
        r.add("/api/statistics/staff/volume/list", Statistics::staffVolumeOrders);
        r.add("/api/statistics/comments/detail", Statistics::commentsDetail);
        r.add("/api/statistics/comments/list", Statistics::commentsList);
        r.add("/api/statistics/order/type/detail", Statistics::orderTypeDetail);
        r.add("/api/statistics/order/type/list", Statistics::orderTypeList);
        r.add("/api/statistics/integral/detail", Statistics::integralDetail);
        r.add("/api/statistics/integral/list", Statistics::integralList);
        r.add("/api/statistics/goods/detail", Statistics::goodsDetail);
        r.add("/api/statistics/goods/list", Statistics::goodsList);
        r.add("/api/statistics/care/detail", Statistics::careDetail);
        r.add("/api/statistics/care/list", Statistics::careList);
        r.add("/api/statistics/staff/page", Statistics::staffPage);
        r.add("/api/statistics/staff/order/list", Statistics::staffOrderList);
    }

    // ---- what is counted ----

    private static String month(Req req) {
        return req.has("month") ? req.str("month") : Api.month();
    }

    /** A row (order or comment) created in the month: create_time "yyyy-MM-dd ..." against "yyyyMM". */
    private static boolean inMonth(JsonObject row, String month) {
        String t = Api.s(row, "create_time");
        return t.length() >= 7 && (t.substring(0, 4) + t.substring(5, 7)).equals(month);
    }

    private static boolean settled(JsonObject order) {
        return !Api.s(order, "pay_time").isEmpty();
    }

    private static boolean afterSale(int type) {
        return type >= Orders.TYPE_CARE && type <= Orders.TYPE_AGENCY;
    }

    private static boolean soldCar(JsonObject o) {
        return Api.i(o, "type") == Orders.TYPE_NEW_CAR && settled(o);
    }

    /** The month's orders that pass the test, newest first. */
    private static List<JsonObject> orders(State state, String month, Predicate<JsonObject> test) {
        return Orders.newestFirst(state.where(Orders.ORDERS, o -> inMonth(o, month) && test.test(o)));
    }

    private static Predicate<JsonObject> ofStore(int storeId) {
        return o -> Api.i(o, "store_id") == storeId;
    }

    private static Predicate<JsonObject> ofStaff(int staffId) {
        return o -> Api.i(o, "staff_id") == staffId;
    }

    private static Predicate<JsonObject> ofType(int type) {
        return o -> Api.i(o, "type") == type;
    }

    private static double sum(List<JsonObject> rows, String key) {
        double s = 0;
        for (JsonObject o : rows) {
            s += Api.d(o, key);
        }
        return s;
    }

    /** The comment's star, 1..5, from its score ("4.0"). */
    private static int star(JsonObject comment) {
        return (int) Math.max(1, Math.min(5, Math.round(Api.d(comment, "score"))));
    }

    /** Comment kinds: 1 (or the list screens' 3) pre-sale, 2 (or 9) after-sale. */
    private static boolean commentOfKind(JsonObject c, int kind) {
        boolean after = afterSale(Api.i(c, "type"));
        return kind == 2 || kind == 9 ? after : !after;
    }

    // ---- who sees what ----

    /** The stores the logged-in leader may see: all for role 1, their own for roles 2..5. */
    private static List<JsonObject> leaderStores(Req req) {
        JsonObject user = req.requireLogin();
        int role = Api.i(user, "staff_type");
        if (Api.i(user, "type") != 2 || role < 1 || role > 5) {
            throw Api.fail(Codes.ERR_SYSTEM, "无权查看统计");
        }
        if (role == 1) {
            return req.state.table("stores");
        }
        return req.state.where("stores", s -> Api.i(s, "id") == Api.i(user, "store_id"));
    }

    /** The store req.store_id, which the leader must be allowed to see. */
    private static JsonObject leaderStore(Req req) {
        int id = req.num("store_id", 0);
        for (JsonObject s : leaderStores(req)) {
            if (Api.i(s, "id") == id) {
                return s;
            }
        }
        throw Api.fail(Codes.ERR__STORE_NOT_EXIST, "门店不存在");
    }

    /** The staff member req.staff_id, of a store the leader may see. */
    private static JsonObject leaderStaff(Req req) {
        JsonObject staff = Stores.staffUser(req.state, req.num("staff_id", 0));
        if (staff != null) {
            for (JsonObject s : leaderStores(req)) {
                if (Api.i(s, "id") == Api.i(staff, "store_id")) {
                    return staff;
                }
            }
        }
        throw Api.fail(Codes.ERR_NOT_EXIST, "员工不存在");
    }

    // ---- shapes ----

    private static String name(State state, int userId) {
        JsonObject u = state.user(userId);
        return u == null ? "" : Api.s(u, "username");
    }

    /** {user_name, order_no, staff_name} of an order (or a comment). */
    private static JsonObject row(State state, JsonObject o) {
        JsonObject r = new JsonObject();
        r.addProperty("user_name", name(state, Api.i(o, "user_id")));
        r.addProperty("order_no", Api.s(o, "order_no"));
        r.addProperty("staff_name", name(state, Api.i(o, "staff_id")));
        return r;
    }

    private static JsonObject moneyRow(State state, JsonObject o) {
        JsonObject r = row(state, o);
        r.addProperty("pay_money", Api.money(Api.d(o, "pay_money")));
        return r;
    }

    private static JsonObject storeDetail(JsonObject store, JsonArray list) {
        JsonObject d = new JsonObject();
        d.addProperty("store_name", Api.s(store, "name"));
        d.add("list", list);
        return d;
    }

    /** The orders grouped by staff member (first seen first): {staff_id, staff_name, key: value}. */
    private static JsonArray perStaff(State state, List<JsonObject> orders, String key, boolean money,
                                      ToDoubleFunction<JsonObject> value) {
        Map<Integer, Double> sums = new LinkedHashMap<>();
        for (JsonObject o : orders) {
            sums.merge(Api.i(o, "staff_id"), value.applyAsDouble(o), Double::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Double> e : sums.entrySet()) {
            JsonObject r = new JsonObject();
            r.addProperty("staff_id", e.getKey());
            r.addProperty("staff_name", name(state, e.getKey()));
            if (money) {
                r.addProperty(key, Api.money(e.getValue()));
            } else {
                r.addProperty(key, (int) Math.round(e.getValue()));
            }
            list.add(r);
        }
        return list;
    }

    // ---- leaders ----

    /** month, type → one PageItemBean per store the leader sees, every figure as text. */
    private static JsonObject leaderPage(Req req) {
        String month = month(req);
        int type = req.num("type", 0);
        int paidType = type == 8 ? Orders.TYPE_CARE : Orders.TYPE_GOODS;
        int kind = type == 9 ? 2 : 1;
        JsonArray d = new JsonArray();
        for (JsonObject store : leaderStores(req)) {
            List<JsonObject> all = orders(req.state, month, ofStore(Api.i(store, "id")));
            List<JsonObject> sold = new ArrayList<>();
            List<JsonObject> after = new ArrayList<>();
            List<JsonObject> points = new ArrayList<>();
            List<JsonObject> paid = new ArrayList<>();
            for (JsonObject o : all) {
                int t = Api.i(o, "type");
                if (soldCar(o)) {
                    sold.add(o);
                }
                if (afterSale(t)) {
                    after.add(o);
                }
                if (t == Orders.TYPE_POINTS) {
                    points.add(o);
                }
                if (t == paidType && settled(o)) {
                    paid.add(o);
                }
            }
            int storeId = Api.i(store, "id");
            int comments = req.state.where(Orders.COMMENTS, c -> Api.i(c, "store_id") == storeId
                    && inMonth(c, month) && commentOfKind(c, kind)).size();
            String integral = String.valueOf((int) sum(points, "integral"));

            JsonObject r = new JsonObject();
            r.addProperty("store_id", storeId);
            r.addProperty("short_name", Api.s(store, "short_name"));
            r.addProperty("volume", String.valueOf(sold.size()));
            r.addProperty("order_num", String.valueOf(type == 2 ? sold.size() : after.size()));
            r.addProperty("earnest_sum", Api.money(sum(sold, "earnest")));
            r.addProperty("real_price_sum", Api.money(sum(sold, "real_price")));
            r.addProperty("comment_num", String.valueOf(comments));
            r.addProperty("interal_sum", integral);
            r.addProperty("integral_sum", integral);
            r.addProperty("money_sum", Api.money(sum(paid, "pay_money")));
            d.add(r);
        }
        return Api.ok(d);
    }

    /** store_id, month → {store_name, list[{series_id, series_name, cnt}]}: cars sold per series. */
    private static JsonObject seriesVolume(Req req) {
        JsonObject store = leaderStore(req);
        Map<Integer, Integer> counts = new TreeMap<>();
        for (JsonObject o : orders(req.state, month(req), ofStore(Api.i(store, "id")).and(Statistics::soldCar))) {
            counts.merge(seriesOf(req.state, o), 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Integer> e : counts.entrySet()) {
            JsonObject series = req.state.byId("series", e.getKey());
            JsonObject r = new JsonObject();
            r.addProperty("series_id", e.getKey());
            r.addProperty("series_name", series == null ? "" : Api.s(series, "short_name"));
            r.addProperty("cnt", e.getValue());
            list.add(r);
        }
        return Api.ok(storeDetail(store, list));
    }

    private static int seriesOf(State state, JsonObject order) {
        JsonObject car = Cars.car(state, Api.i(order, "car_id"));
        return car == null ? 0 : Api.i(car, "model_id");
    }

    /** store_id, series_id, month → [{user_name, order_no, earnest, staff_name}] of the cars sold. */
    private static JsonObject seriesOrders(Req req) {
        JsonObject store = leaderStore(req);
        int seriesId = req.num("series_id", 0);
        JsonArray d = new JsonArray();
        for (JsonObject o : orders(req.state, month(req), ofStore(Api.i(store, "id")).and(Statistics::soldCar))) {
            if (seriesOf(req.state, o) == seriesId) {
                JsonObject r = row(req.state, o);
                r.addProperty("earnest", Api.money(Api.d(o, "earnest")));
                d.add(r);
            }
        }
        return Api.ok(d);
    }

    /** type 1: the cars sold, 2: the after-sale orders. */
    private static Predicate<JsonObject> volumeKind(Req req) {
        return req.num("type", 1) == 1 ? Statistics::soldCar : o -> afterSale(Api.i(o, "type"));
    }

    /** type, store_id, month → {store_name, list[{staff_id, staff_name, cnt}]}. */
    private static JsonObject staffVolume(Req req) {
        JsonObject store = leaderStore(req);
        List<JsonObject> rows = orders(req.state, month(req), ofStore(Api.i(store, "id")).and(volumeKind(req)));
        return Api.ok(storeDetail(store, perStaff(req.state, rows, "cnt", false, o -> 1)));
    }

    /** type, staff_id, month → [{user_name, order_no, earnest, pay_price, staff_name, type}]. */
    private static JsonObject staffVolumeOrders(Req req) {
        JsonObject staff = leaderStaff(req);
        JsonArray d = new JsonArray();
        for (JsonObject o : orders(req.state, month(req), ofStaff(Api.i(staff, "id")).and(volumeKind(req)))) {
            JsonObject r = row(req.state, o);
            r.addProperty("earnest", Api.money(Api.d(o, "earnest")));
            r.addProperty("pay_price", Api.money(Api.d(o, "pay_money")));
            r.addProperty("type", Api.i(o, "type"));
            d.add(r);
        }
        return Api.ok(d);
    }

    private static List<JsonObject> comments(Req req, JsonObject store) {
        int kind = req.num("type", 1);
        String month = month(req);
        return req.state.where(Orders.COMMENTS, c -> Api.i(c, "store_id") == Api.i(store, "id")
                && inMonth(c, month) && commentOfKind(c, kind));
    }

    /** type 1 pre-sale / 2 after-sale, store_id, month → {store_name, num_list: comments of 1..5 stars}. */
    private static JsonObject commentsDetail(Req req) {
        JsonObject store = leaderStore(req);
        int[] stars = new int[5];
        for (JsonObject c : comments(req, store)) {
            stars[star(c) - 1]++;
        }
        JsonArray nums = new JsonArray();
        for (int n : stars) {
            nums.add(n);
        }
        JsonObject d = new JsonObject();
        d.addProperty("store_name", Api.s(store, "name"));
        d.add("num_list", nums);
        return Api.ok(d);
    }

    /** type (1 or 3 pre-sale, 2 or 9 after-sale), store_id, month, score → [{user_name, order_no, staff_name, type}]. */
    private static JsonObject commentsList(Req req) {
        JsonObject store = leaderStore(req);
        int score = req.num("score", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : comments(req, store)) {
            if (star(c) == score) {
                rows.add(c);
            }
        }
        JsonArray d = new JsonArray();
        for (JsonObject c : Orders.newestFirst(rows)) {
            JsonObject r = row(req.state, c);
            r.addProperty("type", Api.i(c, "type"));
            d.add(r);
        }
        return Api.ok(d);
    }

    /** store_id, month → {store_name, list[{type, cnt}]}: the after-sale orders of each kind. */
    private static JsonObject orderTypeDetail(Req req) {
        JsonObject store = leaderStore(req);
        List<JsonObject> rows = orders(req.state, month(req), ofStore(Api.i(store, "id")));
        JsonArray list = new JsonArray();
        for (int type : AFTER_SALE) {
            int cnt = 0;
            for (JsonObject o : rows) {
                if (Api.i(o, "type") == type) {
                    cnt++;
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("type", type);
            r.addProperty("cnt", cnt);
            list.add(r);
        }
        return Api.ok(storeDetail(store, list));
    }

    /** type (order kind), store_id, month → [{user_name, order_no, staff_name}]. */
    private static JsonObject orderTypeList(Req req) {
        JsonObject store = leaderStore(req);
        JsonArray d = new JsonArray();
        for (JsonObject o : orders(req.state, month(req), ofStore(Api.i(store, "id")).and(ofType(req.num("type", 0))))) {
            d.add(row(req.state, o));
        }
        return Api.ok(d);
    }

    /** store_id, month → {store_name, list[{staff_id, staff_name, cnt}]}: points paid per adviser. */
    private static JsonObject integralDetail(Req req) {
        JsonObject store = leaderStore(req);
        List<JsonObject> rows = orders(req.state, month(req), ofStore(Api.i(store, "id")).and(ofType(Orders.TYPE_POINTS)));
        return Api.ok(storeDetail(store, perStaff(req.state, rows, "cnt", false, o -> Api.i(o, "integral"))));
    }

    /** staff_id, month → [{user_name, order_no, integral, staff_name}]. */
    private static JsonObject integralList(Req req) {
        JsonObject staff = leaderStaff(req);
        JsonArray d = new JsonArray();
        for (JsonObject o : orders(req.state, month(req), ofStaff(Api.i(staff, "id")).and(ofType(Orders.TYPE_POINTS)))) {
            JsonObject r = row(req.state, o);
            r.addProperty("integral", Api.i(o, "integral"));
            d.add(r);
        }
        return Api.ok(d);
    }

    /** The month's settled orders of the kind at the store. */
    private static List<JsonObject> paidOfStore(Req req, JsonObject store, int type) {
        return orders(req.state, month(req), ofStore(Api.i(store, "id")).and(ofType(type)).and(Statistics::settled));
    }

    private static JsonObject paidList(Req req, int type) {
        JsonObject staff = leaderStaff(req);
        JsonArray d = new JsonArray();
        for (JsonObject o : orders(req.state, month(req), ofStaff(Api.i(staff, "id")).and(ofType(type)).and(Statistics::settled))) {
            d.add(moneyRow(req.state, o));
        }
        return Api.ok(d);
    }

    /** store_id, month → {store_name, list[{staff_id, staff_name, cnt}]}: goods orders sold per adviser. */
    private static JsonObject goodsDetail(Req req) {
        JsonObject store = leaderStore(req);
        return Api.ok(storeDetail(store, perStaff(req.state, paidOfStore(req, store, Orders.TYPE_GOODS), "cnt", false, o -> 1)));
    }

    /** staff_id, month → [{user_name, order_no, pay_money, staff_name}] of the goods orders sold. */
    private static JsonObject goodsList(Req req) {
        return paidList(req, Orders.TYPE_GOODS);
    }

    /** store_id, month → {store_name, list[{staff_id, staff_name, money_sum}]}: care money per adviser. */
    private static JsonObject careDetail(Req req) {
        JsonObject store = leaderStore(req);
        return Api.ok(storeDetail(store, perStaff(req.state, paidOfStore(req, store, Orders.TYPE_CARE), "money_sum", true,
                o -> Api.d(o, "pay_money"))));
    }

    /** staff_id, month → [{user_name, order_no, pay_money, staff_name}] of the care orders paid. */
    private static JsonObject careList(Req req) {
        return paidList(req, Orders.TYPE_CARE);
    }

    // ---- staff ----

    private static JsonObject staffOf(Req req) {
        req.requireLogin();
        JsonObject staff = Stores.staffUser(req.state, req.num("staff_id", 0));
        if (staff == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "员工不存在");
        }
        return staff;
    }

    /**
     * month, staff_id, type 1 sales / 2 service / 3 insurance → {staff_name, amount, list}: the orders
     * of each kind ({order_type, order_num}) or, for insurance, of each staff status ({status, order_num}).
     */
    private static JsonObject staffPage(Req req) {
        JsonObject staff = staffOf(req);
        int type = req.num("type", 1);
        List<JsonObject> rows = orders(req.state, month(req), ofStaff(Api.i(staff, "id")));
        JsonArray list = new JsonArray();
        double amount = 0;
        if (type == 3) {
            for (int status = 1; status <= 3; status++) {
                int n = 0;
                for (JsonObject o : rows) {
                    if (Api.i(o, "type") == Orders.TYPE_INSURANCE && Api.i(o, "staff_status") == status) {
                        n++;
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("status", status);
                r.addProperty("order_num", n);
                list.add(r);
            }
        } else {
            int[] kinds = type == 1 ? new int[]{Orders.TYPE_NEW_CAR, Orders.TYPE_LOOK} : SERVICE;
            for (int kind : kinds) {
                int n = 0;
                for (JsonObject o : rows) {
                    if (Api.i(o, "type") == kind) {
                        n++;
                        if (settled(o) && Orders.payable(kind)) {
                            amount += Api.d(o, "pay_money");
                        }
                    }
                }
                JsonObject r = new JsonObject();
                r.addProperty("order_type", kind);
                r.addProperty("order_num", n);
                list.add(r);
            }
        }
        JsonObject d = new JsonObject();
        d.addProperty("staff_name", Api.s(staff, "username"));
        d.addProperty("amount", Api.money(amount));
        d.add("list", list);
        return Api.ok(d);
    }

    /**
     * month, staff_id, type (order kind): 1, 2 → [{series_name, cnt, amount, list[{user_name, order_no,
     * earnest, real_price, pay_money, create_time}]}] by car series; 5 → [{status, list[{user_name,
     * order_no}]}] by staff status; the others → {cnt, list[{user_name, order_no, pay_money}]}.
     */
    private static JsonObject staffOrderList(Req req) {
        JsonObject staff = staffOf(req);
        int type = req.num("type", 0);
        List<JsonObject> rows = orders(req.state, month(req), ofStaff(Api.i(staff, "id")).and(ofType(type)));
        if (type == Orders.TYPE_NEW_CAR || type == Orders.TYPE_LOOK) {
            Map<Integer, List<JsonObject>> bySeries = new TreeMap<>();
            for (JsonObject o : rows) {
                bySeries.computeIfAbsent(seriesOf(req.state, o), k -> new ArrayList<>()).add(o);
            }
            JsonArray d = new JsonArray();
            for (Map.Entry<Integer, List<JsonObject>> e : bySeries.entrySet()) {
                JsonObject series = req.state.byId("series", e.getKey());
                JsonArray list = new JsonArray();
                double amount = 0;
                for (JsonObject o : e.getValue()) {
                    JsonObject r = row(req.state, o);
                    r.addProperty("earnest", type == Orders.TYPE_NEW_CAR ? Api.money(Api.d(o, "earnest")) : "");
                    r.addProperty("real_price", Api.s(o, "real_price"));
                    r.addProperty("pay_money", type == Orders.TYPE_NEW_CAR ? Api.money(Api.d(o, "pay_money")) : "");
                    r.addProperty("create_time", Api.s(o, "create_time"));
                    list.add(r);
                    if (settled(o)) {
                        amount += Api.d(o, "pay_money");
                    }
                }
                JsonObject g = new JsonObject();
                g.addProperty("series_name", series == null ? "" : Api.s(series, "short_name"));
                g.addProperty("cnt", e.getValue().size());
                g.addProperty("amount", Api.money(amount));
                g.add("list", list);
                d.add(g);
            }
            return Api.ok(d);
        }
        if (type == Orders.TYPE_INSURANCE) {
            JsonArray d = new JsonArray();
            for (int status = 1; status <= 3; status++) {
                JsonArray list = new JsonArray();
                for (JsonObject o : rows) {
                    if (Api.i(o, "staff_status") == status) {
                        JsonObject r = row(req.state, o);
                        r.remove("staff_name");
                        list.add(r);
                    }
                }
                JsonObject g = new JsonObject();
                g.addProperty("status", status);
                g.add("list", list);
                d.add(g);
            }
            return Api.ok(d);
        }
        JsonArray list = new JsonArray();
        for (JsonObject o : rows) {
            JsonObject r = moneyRow(req.state, o);
            r.remove("staff_name");
            list.add(r);
        }
        JsonObject d = new JsonObject();
        d.addProperty("cnt", rows.size());
        d.add("list", list);
        return Api.ok(d);
    }
}
