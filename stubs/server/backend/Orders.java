// Stand-in for the app's backend server, which can't be had here: the one order table shared by every
// kind of order, the helpers the order areas build on, and the endpoints common to all kinds — paying
// (/alipay), the payment notice, "contacted", comments and hiding an order from the customer.
//
// Table orders, one row per order:
//   id, order_no (unique string), type (kind, TYPE_* below), user_id (the customer), store_id, staff_id,
//   user_status and staff_status (the tab an order sits in on each side, see §7 of notes/api.md; every
//   kind starts at 1/1), create_time, pay_time ("" until paid),
//   money: pay_money (yuan, the amount to pay for care and goods orders, then the amount paid),
//   pay_type (0 none, 1 Alipay, 2 UnionPay, 3 balance, 4 at the store), pay_method (its label),
//   bonus_money (envelopes spent), bonus (array of the user_bonus ids spent), paid (true once the money
//   was taken; false for pay-at-store), pay_at_store,
//   user_deleted (hidden from the customer by /del_order), commented, comment_id,
//   plus the kind's own fields, set by the area that creates it (new car: car_id, car_kind, color,
//   earnest, real_price, other_info, approved; look: car_id, car_kind, color, contact_name,
//   contact_phone, arrive_time; ...).
// Red envelopes offered on an order ("bonus" of a detail, "id;id;" sent to /alipay) are rows of
// user_bonus: bonus_id there is the user_bonus row id.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.BiFunction;

final class Orders {

    static final String ORDERS = "orders";
    static final String COMMENTS = "comments";

    static final int TYPE_NEW_CAR = 1;
    static final int TYPE_LOOK = 2;
    static final int TYPE_CARE = 3;
    static final int TYPE_REPAIR = 4;
    static final int TYPE_INSURANCE = 5;
    static final int TYPE_POINTS = 6;
    static final int TYPE_GOODS = 7;
    static final int TYPE_AGENCY = 8;

    /** Kind names, by type, for balance entries and messages. */
    private static final String[] KIND_NAMES = {
            "", "新车订单", "看车订单", "保养订单", "维修订单", "保险订单", "积分订单", "汽车用品订单", "代办订单"
    };

    /** The customer's last status of each kind (commented, done), by type. */
    private static final int[] LAST_USER_STATUS = {0, 3, 2, 3, 2, 4, 2, 3, 2};

    private static final String[] PAY_METHODS = {"", "支付宝支付", "银联卡支付", "余额支付", "到店支付"};

    /** The app has no code of its own for a short balance or an order in the wrong state; it toasts m. */
    static final int ERR_BALANCE_LACK = Codes.ERR_INTEGRAL_LACK;
    static final int ERR_ORDER_STATE = Codes.ERR_ORDER_TYPE;

    private Orders() {
    }

    static void register(Routes r) {
        r.add("/alipay", Orders::pay);
        r.add("/alipay_notify", Orders::payNotify);
        r.add("/api/order/contact", Orders::contact);
        r.add("/api/comments/add", Orders::addComment);
        r.add("/del_order", Orders::deleteOrder);
    }

    // ---- helpers for the order areas ----

    /**
     * A new order of the kind for the customer at the store, handled by the staff member: order_no,
     * statuses 1/1, create_time and empty money fields. The caller adds its kind's fields. Counts the
     * order on the store (order_num).
     */
    static JsonObject create(State state, int type, int userId, int storeId, int staffId) {
        JsonObject o = new JsonObject();
        o.addProperty("order_no", state.newOrderNo());
        o.addProperty("type", type);
        o.addProperty("user_id", userId);
        o.addProperty("store_id", storeId);
        o.addProperty("staff_id", staffId);
        o.addProperty("user_status", 1);
        o.addProperty("staff_status", 1);
        o.addProperty("create_time", Api.now());
        o.addProperty("pay_time", "");
        o.addProperty("pay_money", "0.00");
        o.addProperty("pay_type", 0);
        o.addProperty("pay_method", "");
        o.addProperty("bonus_money", "0.00");
        o.add("bonus", new JsonArray());
        o.addProperty("paid", false);
        o.addProperty("pay_at_store", false);
        o.addProperty("user_deleted", false);
        o.addProperty("commented", false);
        o.addProperty("comment_id", 0);
        state.insert(ORDERS, o);
        JsonObject store = state.store(storeId);
        if (store != null) {
            store.addProperty("order_num", Api.i(store, "order_num") + 1);
        }
        return o;
    }

    /** The reply to a new order: the message, and its order_no beside c and m. */
    static JsonObject placed(JsonObject order, String message) {
        JsonObject reply = Api.ok(message);
        reply.addProperty("order_no", Api.s(order, "order_no"));
        return reply;
    }

    /** The order with the number, or null. */
    static JsonObject byNo(State state, String orderNo) {
        if (orderNo == null || orderNo.isEmpty()) {
            return null;
        }
        return state.first(ORDERS, o -> Api.s(o, "order_no").equals(orderNo));
    }

    /**
     * The logged-in customer's order req.order_no: 41 when there is none or it is someone else's, 45 when
     * type > 0 and the order is of another kind.
     */
    static JsonObject ofCustomer(Req req, JsonObject user, int type) {
        JsonObject order = byNo(req.state, req.str("order_no"));
        if (order == null || Api.i(order, "user_id") != Api.i(user, "id")) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "订单不存在");
        }
        checkType(order, type);
        return order;
    }

    /** The order req.order_no as the logged-in user may read it (canRead); 41 otherwise, 45 for another kind. */
    static JsonObject readable(Req req, JsonObject user, int type) {
        JsonObject order = byNo(req.state, req.str("order_no"));
        if (order == null || !canRead(req.state, user, order)) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "订单不存在");
        }
        checkType(order, type);
        return order;
    }

    private static void checkType(JsonObject order, int type) {
        if (type > 0 && Api.i(order, "type") != type) {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "订单类型错误");
        }
    }

    /**
     * The customer, the order's staff member, the leaders (roles 2..5) of the order's store and the
     * brand manager (role 1) may read an order.
     */
    static boolean canRead(State state, JsonObject user, JsonObject order) {
        int id = Api.i(user, "id");
        if (Api.i(order, "user_id") == id || Api.i(order, "staff_id") == id) {
            return true;
        }
        if (Api.i(user, "type") != 2) {
            return false;
        }
        int role = Api.i(user, "staff_type");
        return role == 1 || role >= 2 && role <= 5 && Api.i(user, "store_id") == Api.i(order, "store_id");
    }

    /** The customer's orders of the kind in that status (0 = any), not hidden, newest first. */
    static List<JsonObject> ofUser(State state, int userId, int type, int status) {
        return newestFirst(state.where(ORDERS, o -> Api.i(o, "user_id") == userId && Api.i(o, "type") == type
                && (status == 0 || Api.i(o, "user_status") == status) && !Api.b(o, "user_deleted")));
    }

    /** The staff member's orders of the kind in that staff status (0 = any), newest first. */
    static List<JsonObject> ofStaff(State state, int staffId, int type, int staffStatus) {
        return newestFirst(state.where(ORDERS, o -> Api.i(o, "staff_id") == staffId && Api.i(o, "type") == type
                && (staffStatus == 0 || Api.i(o, "staff_status") == staffStatus)));
    }

    /** One page (Api.page) of the orders, each as the row its list shows. */
    static JsonObject page(Req req, List<JsonObject> orders, BiFunction<State, JsonObject, JsonObject> row) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : orders) {
            rows.add(row.apply(req.state, o));
        }
        return Api.page(rows, req);
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>(rows);
        out.sort(Comparator.comparing((JsonObject o) -> Api.s(o, "create_time")).thenComparing(o -> Api.i(o, "id")));
        Collections.reverse(out);
        return out;
    }

    /**
     * The part of an order detail (ConfirmOrderModel) every kind shares: order_no, create_time, status
     * (the customer's), staff_status, store, staff, user, money fields, and bonus — the customer's
     * envelopes usable at the store while a payable order is unpaid.
     */
    static JsonObject detail(State state, JsonObject order) {
        JsonObject d = new JsonObject();
        d.addProperty("order_no", Api.s(order, "order_no"));
        d.addProperty("type", Api.i(order, "type"));
        d.addProperty("create_time", Api.s(order, "create_time"));
        d.addProperty("status", Api.i(order, "user_status"));
        d.addProperty("staff_status", Api.i(order, "staff_status"));
        JsonObject store = state.store(Api.i(order, "store_id"));
        if (store != null) {
            d.add("store", Api.store(store));
        }
        JsonObject staff = state.user(Api.i(order, "staff_id"));
        if (staff != null) {
            d.add("staff", Api.staff(state, staff));
        }
        JsonObject customer = state.user(Api.i(order, "user_id"));
        if (customer != null) {
            d.add("user", Api.user(customer));
        }
        d.addProperty("pay_money", Api.money(Api.d(order, "pay_money")));
        d.addProperty("pay_method", Api.s(order, "pay_method"));
        d.addProperty("pay_time", Api.s(order, "pay_time"));
        d.addProperty("bonus_money", Api.money(Api.d(order, "bonus_money")));
        boolean unpaid = payable(Api.i(order, "type")) && Api.i(order, "user_status") == 1 && Api.i(order, "pay_type") == 0;
        d.add("bonus", unpaid ? usableBonus(state, Api.i(order, "user_id"), Api.i(order, "store_id")) : new JsonArray());
        d.addProperty("commented", Api.b(order, "commented"));
        return d;
    }

    /** The user's envelopes not used and not expired that the store accepts: [{bonus_id, name, money}]. */
    static JsonArray usableBonus(State state, int userId, int storeId) {
        JsonArray out = new JsonArray();
        for (JsonObject ub : usableEnvelopes(state, userId, storeId)) {
            JsonObject campaign = state.byId("bonus", Api.i(ub, "bonus_id"));
            JsonObject b = new JsonObject();
            b.addProperty("bonus_id", Api.i(ub, "id"));
            b.addProperty("name", Api.s(campaign, "name"));
            b.addProperty("money", Api.money(Api.d(campaign, "money")));
            b.addProperty("validity", Api.s(campaign, "validity"));
            b.addProperty("desc", Api.s(campaign, "desc"));
            out.add(b);
        }
        return out;
    }

    private static List<JsonObject> usableEnvelopes(State state, int userId, int storeId) {
        String today = Api.today();
        return state.where("user_bonus", ub -> {
            if (Api.i(ub, "user_id") != userId || Api.b(ub, "used")) {
                return false;
            }
            JsonObject campaign = state.byId("bonus", Api.i(ub, "bonus_id"));
            return campaign != null && Api.s(campaign, "validity").compareTo(today) >= 0
                    && (Api.i(campaign, "store_id") == 0 || Api.i(campaign, "store_id") == storeId);
        });
    }

    /** The kinds paid through /alipay: new car (earnest), care and goods. */
    static boolean payable(int type) {
        return type == TYPE_NEW_CAR || type == TYPE_CARE || type == TYPE_GOODS;
    }

    /** What the order costs before envelopes: the earnest of a new-car order, else pay_money. */
    static double due(JsonObject order) {
        return Api.i(order, "type") == TYPE_NEW_CAR ? Api.d(order, "earnest") : Api.d(order, "pay_money");
    }

    static String kindName(int type) {
        return type >= 1 && type < KIND_NAMES.length ? KIND_NAMES[type] : "订单";
    }

    /** The customer's status once the order is commented (the kind's last tab). */
    static int lastUserStatus(int type) {
        return LAST_USER_STATUS[type];
    }

    /**
     * The paid transition of the payable kinds (§7): new car u2/s5 (the car counts one more sale),
     * care u2/s3, goods u2/s2.
     */
    static void settled(State state, JsonObject order) {
        int type = Api.i(order, "type");
        order.addProperty("user_status", 2);
        if (type == TYPE_NEW_CAR) {
            order.addProperty("staff_status", 5);
            JsonObject car = Cars.car(state, Api.i(order, "car_id"));
            if (car != null) {
                car.addProperty("volume", Api.i(car, "volume") + 1);
            }
        } else if (type == TYPE_CARE) {
            order.addProperty("staff_status", 3);
        } else {
            order.addProperty("staff_status", 2);
        }
        order.addProperty("pay_time", Api.now());
    }

    // ---- endpoints ----

    /**
     * order_no, order_type (1, 3, 7), pay_type, bonus ("id;id;" user_bonus ids), money, bonus_money.
     * The amount is the order's due less the envelopes (never below 0); money and bonus_money as sent
     * are not trusted. 3: the balance pays now (or 46 "余额不足") and earns points (Wallet); 4: settled,
     * to be paid at the store; 1, 2: only the payment fields for the SDK — the order stays unpaid until
     * a payment comes back.
     */
    private static JsonObject pay(Req req) {
        JsonObject user = req.requireLogin();
        int type = req.num("order_type", 0);
        if (!payable(type)) {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "该订单无需支付");
        }
        JsonObject order = ofCustomer(req, user, type);
        if (Api.i(order, "user_status") != 1 || Api.i(order, "pay_type") != 0) {
            throw Api.fail(ERR_ORDER_STATE, "订单已支付");
        }
        int payType = req.num("pay_type", 0);
        if (payType < 1 || payType > 4) {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "请选择支付方式");
        }
        List<JsonObject> envelopes = chosenEnvelopes(req, user, order);
        double bonusMoney = 0;
        for (JsonObject ub : envelopes) {
            bonusMoney += Api.d(req.state.byId("bonus", Api.i(ub, "bonus_id")), "money");
        }
        double amount = Math.max(0, due(order) - bonusMoney);

        JsonObject reply;
        if (payType == 3) {
            double balance = Api.d(user, "balance");
            if (balance + 1e-9 < amount) {
                throw Api.fail(ERR_BALANCE_LACK, "余额不足");
            }
            if (amount > 0) {
                user.addProperty("balance", Math.round((balance - amount) * 100) / 100.0);
                JsonObject log = new JsonObject();
                log.addProperty("user_id", Api.i(user, "id"));
                log.addProperty("money", -amount);
                log.addProperty("create_time", Api.now());
                log.addProperty("desc", kindName(type) + "余额支付");
                log.addProperty("order_no", Api.s(order, "order_no"));
                req.state.insert("balance_log", log);
                Wallet.earnPoints(req.state, user, order, amount);
            }
            order.addProperty("paid", true);
            reply = Api.ok("支付成功");
        } else if (payType == 4) {
            order.addProperty("paid", false);
            order.addProperty("pay_at_store", true);
            reply = Api.ok("请到店支付");
        } else {
            return Api.okFlat(payFields(req.state, order, payType));
        }
        JsonArray used = new JsonArray();
        for (JsonObject ub : envelopes) {
            ub.addProperty("used", true);
            ub.addProperty("order_no", Api.s(order, "order_no"));
            used.add(Api.i(ub, "id"));
        }
        order.addProperty("pay_type", payType);
        order.addProperty("pay_method", PAY_METHODS[payType]);
        order.addProperty("pay_money", Api.money(amount));
        order.addProperty("bonus_money", Api.money(bonusMoney));
        order.add("bonus", used);
        settled(req.state, order);
        JsonObject fields = payFields(req.state, order, payType);
        for (String k : fields.keySet()) {
            reply.add(k, fields.get(k));
        }
        return reply;
    }

    /** The envelopes named in req.bonus: each the user's, unused, unexpired and good at the order's store. */
    private static List<JsonObject> chosenEnvelopes(Req req, JsonObject user, JsonObject order) {
        List<JsonObject> usable = usableEnvelopes(req.state, Api.i(user, "id"), Api.i(order, "store_id"));
        List<JsonObject> chosen = new ArrayList<>();
        for (String part : req.str("bonus").split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int id;
            try {
                id = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "红包不存在");
            }
            JsonObject ub = null;
            for (JsonObject u : usable) {
                if (Api.i(u, "id") == id) {
                    ub = u;
                }
            }
            if (ub == null) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "红包不可用");
            }
            if (!chosen.contains(ub)) {
                chosen.add(ub);
            }
        }
        return chosen;
    }

    /** AlipayPayModel: the merchant settings (seed pay) and, for this order, serial_no and tn. */
    private static JsonObject payFields(State state, JsonObject order, int payType) {
        JsonObject pay = state.setting("pay");
        JsonObject o = new JsonObject();
        o.addProperty("merId", Api.s(pay, "merId"));
        o.addProperty("alipay_accout", Api.s(pay, "alipay_accout"));
        o.addProperty("alipay_rsa_key", Api.s(pay, "alipay_rsa_key"));
        o.addProperty("alipay_pid", Api.s(pay, "alipay_pid"));
        o.addProperty("alipay_key", Api.s(pay, "alipay_key"));
        o.addProperty("serial_no", Api.s(order, "order_no"));
        o.addProperty("tn", payType == 2 ? "TN" + Api.s(order, "order_no") : "");
        o.addProperty("order_no", Api.s(order, "order_no"));
        return o;
    }

    private static JsonObject payNotify(Req req) {
        return Api.ok();
    }

    /** The order's staff member marks it contacted (staff status 2); the customer's call changes nothing. */
    private static JsonObject contact(Req req) {
        JsonObject user = req.requireLogin();
        int type = req.num("type", 0);
        if (type != TYPE_LOOK && type != TYPE_REPAIR && type != TYPE_AGENCY) {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "订单类型错误");
        }
        JsonObject order = readable(req, user, type);
        if (Api.i(order, "staff_id") == Api.i(user, "id") && Api.i(order, "staff_status") == 1) {
            order.addProperty("staff_status", 2);
        }
        return Api.ok("已联系");
    }

    /**
     * type, order_no, content, score ("4.0"): the customer's one comment on an order that waits for it.
     * Stored with the order's store and staff member; the staff member's score becomes the average of
     * the comments on them; the order moves to the customer's last status.
     */
    private static JsonObject addComment(Req req) {
        JsonObject user = req.requireLogin();
        int type = req.num("type", 0);
        if (type < TYPE_NEW_CAR || type > TYPE_AGENCY) {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "订单类型错误");
        }
        JsonObject order = ofCustomer(req, user, type);
        int last = lastUserStatus(type);
        if (Api.b(order, "commented") || Api.i(order, "user_status") == last) {
            throw Api.fail(ERR_ORDER_STATE, "该订单已评价");
        }
        if (Api.i(order, "user_status") != last - 1) {
            throw Api.fail(ERR_ORDER_STATE, "订单尚未完成，暂不能评价");
        }
        String content = req.str("content");
        if (content.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请添加评论！");
        }
        double score = Math.max(0, Math.min(5, req.dbl("score", 0)));
        JsonObject c = new JsonObject();
        c.addProperty("type", type);
        c.addProperty("order_no", Api.s(order, "order_no"));
        c.addProperty("store_id", Api.i(order, "store_id"));
        c.addProperty("staff_id", Api.i(order, "staff_id"));
        c.addProperty("user_id", Api.i(user, "id"));
        c.addProperty("content", content);
        c.addProperty("score", String.format(Locale.US, "%.1f", score));
        c.addProperty("create_time", Api.now());
        req.state.insert(COMMENTS, c);

        order.addProperty("commented", true);
        order.addProperty("comment_id", Api.i(c, "id"));
        order.addProperty("user_status", last);

        JsonObject staff = req.state.user(Api.i(order, "staff_id"));
        if (staff != null) {
            int staffId = Api.i(staff, "id");
            double sum = 0;
            List<JsonObject> all = req.state.where(COMMENTS, x -> Api.i(x, "staff_id") == staffId);
            for (JsonObject x : all) {
                sum += Api.d(x, "score");
            }
            staff.addProperty("score", String.format(Locale.US, "%.1f", sum / all.size()));
        }
        return Api.ok("评价成功");
    }

    /** Hides the order from the customer's lists; staff and statistics still see it. */
    private static JsonObject deleteOrder(Req req) {
        JsonObject user = req.requireLogin();
        int type = req.num("type", 0);
        if (type < TYPE_NEW_CAR || type > TYPE_AGENCY) {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "订单类型错误");
        }
        JsonObject order = ofCustomer(req, user, type);
        order.addProperty("user_deleted", true);
        return Api.ok("订单已删除");
    }
}
