// Stand-in for the app's backend server, which can't be had here: the staff side of the orders — each
// staff member's order lists by kind and staff status (§7 of notes/api.md), the store managers' list
// of new-car price changes to audit, the salesperson's price change and the manager's audit, the
// extra item a service adviser adds to a maintenance order, and the staff member's signature.
// List rows are StaffNCOrderListItem: the customer (user_name, user_phone, avatar), the order
// (order_no, create_time, status = the staff status) and the fields of its kind.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

final class StaffOrders {

    /** The roles that audit new-car prices: the store manager and the store's sales manager. */
    private static final int STORE_MANAGER = 3;
    private static final int SALES_MANAGER = 4;

    private StaffOrders() {
    }

    static void register(Routes r) {
        r.add("/api/car/staff/order/list", req -> list(req, Orders.TYPE_NEW_CAR));
        r.add("/api/look/staff/order/list", req -> list(req, Orders.TYPE_LOOK));
        r.add("/api/care/staff/order/list", req -> list(req, Orders.TYPE_CARE));
        r.add("/api/repair/staff/order/list", req -> list(req, Orders.TYPE_REPAIR));
        r.add("/api/insurance/staff/order/list", req -> list(req, Orders.TYPE_INSURANCE));
        r.add("/api/agency/staff/order/list", req -> list(req, Orders.TYPE_AGENCY));
        r.add("/api/goods/staff/order/list", req -> list(req, Orders.TYPE_GOODS));
        r.add("/api/integral/staff/order/list", req -> list(req, Orders.TYPE_POINTS));
        r.add("/api/car/manager/order/list", StaffOrders::managerList);
        r.add("/api/car/staff/order/alter", StaffOrders::alter);
        r.add("/api/car/staff/order/audit", StaffOrders::audit);
        r.add("/api/care/staff/confirm", StaffOrders::careConfirm);
        r.add("/api/staff/signature", StaffOrders::signature);
    }

    private static JsonObject requireStaff(Req req) {
        JsonObject user = req.requireLogin();
        if (Api.i(user, "type") != 2) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "您不是员工");
        }
        return user;
    }

    private static boolean isManager(JsonObject staff) {
        int role = Api.i(staff, "staff_type");
        return role == STORE_MANAGER || role == SALES_MANAGER;
    }

    /** The staff member's own order req.order_no of the kind (41 otherwise). */
    private static JsonObject ownOrder(Req req, JsonObject staff, int type) {
        JsonObject order = Orders.byNo(req.state, req.str("order_no"));
        if (order == null || Api.i(order, "type") != type || Api.i(order, "staff_id") != Api.i(staff, "id")) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "订单不存在");
        }
        return order;
    }

    // ---- lists ----

    /** page, size, status (the staff tab; 0 = every tab): the staff member's orders of the kind, newest first. */
    private static JsonObject list(Req req, int type) {
        JsonObject staff = requireStaff(req);
        return Orders.page(req, Orders.ofStaff(req.state, Api.i(staff, "id"), type, req.num("status", 0)), StaffOrders::row);
    }

    /** page, size, status 2..4 (0 = all three): the new-car orders of the manager's store in that staff status. */
    private static JsonObject managerList(Req req) {
        JsonObject staff = requireStaff(req);
        if (!isManager(staff)) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "您不是门店经理");
        }
        int status = req.num("status", 0);
        int storeId = Api.i(staff, "store_id");
        return Orders.page(req, Orders.newestFirst(req.state.where(Orders.ORDERS, o -> Api.i(o, "type") == Orders.TYPE_NEW_CAR
                && Api.i(o, "store_id") == storeId && Api.i(o, "staff_status") >= 2 && Api.i(o, "staff_status") <= 4
                && (status == 0 || Api.i(o, "staff_status") == status))), StaffOrders::row);
    }

    /** StaffNCOrderListItem of an order. */
    static JsonObject row(State state, JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("order_no", Api.s(order, "order_no"));
        o.addProperty("create_time", Api.s(order, "create_time"));
        o.addProperty("status", Api.i(order, "staff_status"));
        JsonObject customer = state.user(Api.i(order, "user_id"));
        o.addProperty("user_name", customer == null ? "" : Api.s(customer, "username"));
        o.addProperty("user_phone", customer == null ? "" : Api.s(customer, "mobile"));
        o.addProperty("avatar", customer == null ? "" : Api.s(customer, "head"));
        o.addProperty("pay_money", Api.money(Api.d(order, "pay_money")));
        o.addProperty("pay_method", Api.s(order, "pay_method"));
        switch (Api.i(order, "type")) {
            case Orders.TYPE_NEW_CAR:
                car(state, order, o);
                o.addProperty("earnest", Api.money(Api.d(order, "earnest")));
                o.addProperty("real_price", Api.s(order, "real_price"));
                JsonObject manager = state.first("users", u -> Api.i(u, "type") == 2
                        && Api.i(u, "store_id") == Api.i(order, "store_id") && Api.i(u, "staff_type") == SALES_MANAGER);
                if (manager != null) {
                    JsonObject m = new JsonObject();
                    m.addProperty("phone", Api.s(manager, "mobile"));
                    o.add("manager", m);
                }
                break;
            case Orders.TYPE_LOOK:
                car(state, order, o);
                break;
            case Orders.TYPE_CARE:
                o.addProperty("license_no", licenseNo(state, order));
                o.add("items", careRows(state, order, "items", "care_items", "id"));
                o.add("pcakages", careRows(state, order, "packages", "care_packages", "package_id"));
                o.add("packages", careRows(state, order, "packages", "care_packages", "package_id"));
                break;
            case Orders.TYPE_REPAIR:
                o.addProperty("license_no", licenseNo(state, order));
                o.addProperty("quantum", Api.s(order, "quantum"));
                o.addProperty("desc", Api.s(order, "desc"));
                break;
            case Orders.TYPE_INSURANCE:
                o.addProperty("license_no", licenseNo(state, order));
                o.addProperty("company", Api.s(order, "company"));
                break;
            case Orders.TYPE_AGENCY:
                o.addProperty("item", Api.s(order, "item"));
                break;
            case Orders.TYPE_GOODS:
                goods(state.byId("goods", Api.i(order, "goods_id")), o);
                break;
            case Orders.TYPE_POINTS:
                goods(state.byId(Integral.INTEGRAL_GOODS, Api.i(order, "integral_goods_id")), o);
                o.addProperty("integral", Api.i(order, "integral"));
                break;
            default:
                break;
        }
        return o;
    }

    private static void car(State state, JsonObject order, JsonObject o) {
        JsonObject car = Cars.car(state, Api.i(order, "car_id"));
        if (car != null) {
            for (String k : new String[]{"title", "img", "guide_price", "promote_price", "promote_word"}) {
                o.addProperty(k, Api.s(car, k));
            }
        }
    }

    private static void goods(JsonObject g, JsonObject o) {
        if (g != null) {
            for (String k : new String[]{"title", "banner", "guide_price", "promote_price"}) {
                o.addProperty(k, Api.s(g, k));
            }
        }
    }

    /** The plate kept on the order, else the plate of the customer's car the order is for. */
    private static String licenseNo(State state, JsonObject order) {
        if (!Api.s(order, "license_no").isEmpty()) {
            return Api.s(order, "license_no");
        }
        JsonObject car = state.byId(UserCars.CARS, Api.i(order, "car_id"));
        return car == null ? "" : Api.s(car, "license_no");
    }

    /** [{cate_type, name}] of a care order's items or packages, kept on the order as seed ids (key). */
    private static JsonArray careRows(State state, JsonObject order, String field, String table, String key) {
        JsonArray out = new JsonArray();
        if (!order.has(field)) {
            return out;
        }
        for (JsonElement id : order.getAsJsonArray(field)) {
            JsonObject seed = state.first(table, x -> Api.i(x, key) == id.getAsInt());
            if (seed != null) {
                JsonObject o = new JsonObject();
                o.addProperty("cate_type", Api.i(seed, "cate_type"));
                o.addProperty("name", Api.s(seed, "name"));
                out.add(o);
            }
        }
        return out;
    }

    // ---- actions ----

    /**
     * order_no, real_price? (万), earnest? (yuan), other_info?: the order's salesperson changes the price
     * of an unpaid order waiting for a price (staff status 1) or refused by the manager (4); it goes to
     * the manager's check (2).
     */
    private static JsonObject alter(Req req) {
        JsonObject staff = requireStaff(req);
        JsonObject order = ownOrder(req, staff, Orders.TYPE_NEW_CAR);
        int status = Api.i(order, "staff_status");
        if (status != 1 && status != 4 || Api.i(order, "pay_type") != 0) {
            throw Api.fail(Orders.ERR_ORDER_STATE, "该订单当前不能修改价格");
        }
        if (!req.has("real_price") && !req.has("earnest") && !req.has("other_info")) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写修改内容");
        }
        double price = req.dbl("real_price", Api.d(order, "real_price"));
        double earnest = req.dbl("earnest", Api.d(order, "earnest"));
        if (price <= 0 || earnest <= 0) {
            throw Api.fail(Codes.ERR_SYSTEM, "请输入正确的金额");
        }
        order.addProperty("real_price", Api.money(price));
        order.addProperty("earnest", Api.money(earnest));
        if (req.has("other_info")) {
            order.addProperty("other_info", req.str("other_info"));
        }
        order.addProperty("approved", false);
        order.addProperty("staff_status", 2);
        return Api.ok("修改成功");
    }

    /** order_no, audit_result (1 pass, 2 not): a manager of the order's store audits a changed price → 3 / 4. */
    private static JsonObject audit(Req req) {
        JsonObject staff = requireStaff(req);
        JsonObject order = Orders.byNo(req.state, req.str("order_no"));
        if (order == null || Api.i(order, "type") != Orders.TYPE_NEW_CAR || !isManager(staff)
                || Api.i(staff, "store_id") != Api.i(order, "store_id")) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "订单不存在");
        }
        if (Api.i(order, "staff_status") != 2) {
            throw Api.fail(Orders.ERR_ORDER_STATE, "该订单不在待审核状态");
        }
        int result = req.num("audit_result", 0);
        if (result != 1 && result != 2) {
            throw Api.fail(Codes.ERR_SYSTEM, "审核结果错误");
        }
        order.addProperty("approved", result == 1);
        order.addProperty("staff_status", result == 1 ? 3 : 4);
        return Api.ok("提交成功");
    }

    /**
     * order_no, addition_name, addition_price (yuan): the order's service adviser adds an extra item to
     * an unprocessed, unpaid maintenance order; its price is added to the amount to pay (staff status 2).
     */
    private static JsonObject careConfirm(Req req) {
        JsonObject staff = requireStaff(req);
        JsonObject order = ownOrder(req, staff, Orders.TYPE_CARE);
        if (Api.i(order, "staff_status") != 1 || Api.i(order, "pay_type") != 0) {
            throw Api.fail(Orders.ERR_ORDER_STATE, "该订单已处理");
        }
        String name = req.str("addition_name").trim();
        double price = req.dbl("addition_price", -1);
        if (name.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请添加增项！");
        }
        if (price < 0) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写正确的增项价格");
        }
        order.addProperty("addition_name", name);
        order.addProperty("addition_price", Api.money(price));
        order.addProperty("pay_money", Api.money(Api.d(order, "pay_money") + price));
        order.addProperty("staff_status", 2);
        return Api.ok("提交成功");
    }

    /** signature (up to 30 characters): the staff member's signature, shown on their profile to customers. */
    private static JsonObject signature(Req req) {
        JsonObject staff = requireStaff(req);
        String signature = req.str("signature").trim();
        if (signature.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写签名");
        }
        staff.addProperty("signature", signature.length() > 30 ? signature.substring(0, 30) : signature);
        return Api.ok("保存成功");
    }
}
