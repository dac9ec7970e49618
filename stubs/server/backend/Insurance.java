// Stand-in for the app's backend server, which can't be had here: insurance orders (kind 5). The
// customer asks for a quote with car, store, adviser, address, insurer (seed insurance_companies) and
// cover items (seed insurance_items, some with choices); the store's insurance agent quotes a price;
// the customer confirms it, then comments (Orders). Order fields of the kind: car_id, car (the car as
// it was asked for, CarBean below), license_no, company_id, company (insurer name), address,
// items [{id (item id), name (with the choice, e.g. "第三者责任险(100万)"), choice_id}], quote ("" until quoted).
// Statuses (§7 of notes/api.md): add u1/s1, quote u2/s2, confirm u3/s3, comment u4.
// The page helper choosing the store of a service is shared with Agency.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class Insurance {

    /** The service number of insurance in a store's services (the order kind). */
    static final int SERVICE = Orders.TYPE_INSURANCE;

    private Insurance() {
    }

    static void register(Routes r) {
        r.add("/api/insurance/order/page", Insurance::page);
        r.add("/api/insurance/items/page", Insurance::items);
        r.add("/api/insurance/order/add", Insurance::add);
        r.add("/api/insurance/order/detail", Insurance::detail);
        r.add("/api/insurance/order/quote", Insurance::quote);
        r.add("/api/insurance/order/confirm", Insurance::confirm);
    }

    // ---- helpers shared with the other service pages (the customer's car: Care.pageCar) ----

    /**
     * The store store_id (50 when unknown, 49 when it does not offer the service); without a store id
     * the store offering the service nearest to longitude/latitude, or the first one when no position
     * is sent.
     */
    static JsonObject pageStore(Req req, int service) {
        int storeId = req.num("store_id", 0);
        if (storeId > 0) {
            return Care.serviceStore(req.state, storeId, service);
        }
        List<JsonObject> stores = req.state.where("stores", s -> Care.offers(s, service));
        if (stores.isEmpty()) {
            throw Api.fail(Codes.ERR_OUT_STORE_BUSINESS, "暂无提供此项服务的门店");
        }
        double[] pos = Stores.position(req);
        return pos == null ? stores.get(0)
                : stores.stream().min(Comparator.comparingDouble(s -> Stores.distance(s, pos))).get();
    }

    /** The store's first staff member of the role, as StaffModel, or null. */
    static JsonObject storeStaff(State state, JsonObject store, int role) {
        JsonObject u = state.first("users", x -> Api.i(x, "type") == 2
                && Api.i(x, "store_id") == Api.i(store, "id") && Api.i(x, "staff_type") == role);
        return u == null ? null : Api.staff(state, u);
    }

    /** The staff member staff_id working at the store (41 otherwise). */
    static JsonObject orderStaff(Req req, JsonObject store) {
        JsonObject staff = Stores.staffUser(req.state, req.num("staff_id", 0));
        if (staff == null || Api.i(staff, "store_id") != Api.i(store, "id")) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "顾问不存在");
        }
        return staff;
    }

    /**
     * The page's CarBean of a user car: id and car_id, brand_id, model (model name), license_no, vin,
     * owner_name, owner_phone, city, expire_date, company.
     */
    static JsonObject carBean(State state, JsonObject car) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Api.i(car, "id"));
        o.addProperty("car_id", Api.i(car, "id"));
        JsonObject series = state.byId("series", Api.i(car, "model_id"));
        o.addProperty("brand_id", series == null ? 0 : Api.i(series, "brand_id"));
        o.addProperty("model", UserCars.name(state, car));
        o.addProperty("license_no", Api.s(car, "license_no"));
        o.addProperty("vin", Api.s(car, "vin"));
        o.addProperty("owner_name", Api.s(car, "owner_name"));
        o.addProperty("owner_phone", Api.s(car, "owner_mobile"));
        o.addProperty("city", Api.s(car, "city"));
        o.addProperty("expire_date", Api.s(car, "expire_date"));
        o.addProperty("company", Api.s(car, "company"));
        return o;
    }

    // ---- endpoints ----

    /** store_id, car_id, longitude?, latitude? → d {car, store, staff (the store's insurance agent)}. */
    private static JsonObject page(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = Care.pageCar(req, user);
        JsonObject store = pageStore(req, SERVICE);
        JsonObject d = new JsonObject();
        d.add("car", carBean(req.state, car));
        d.add("store", Api.store(store));
        JsonObject staff = storeStaff(req.state, store, 8);
        if (staff != null) {
            d.add("staff", staff);
        }
        return Api.ok(d);
    }

    /** d {companies [{id, name}], items [{id, name, choices [{id, choice}]}]}. */
    private static JsonObject items(Req req) {
        req.requireLogin();
        JsonObject d = new JsonObject();
        d.add("companies", Api.array(req.state.table("insurance_companies")));
        d.add("items", Api.array(req.state.table("insurance_items")));
        return Api.ok(d);
    }

    /**
     * car_id, store_id, staff_id, items ("id;id;": an item's id, or for an item with choices the id of
     * the choice), company_id, address → a new order, order_no.
     */
    private static JsonObject add(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = UserCars.ownCar(req, user, req.num("car_id", 0));
        JsonObject store = pageStore(req, SERVICE);
        JsonObject staff = orderStaff(req, store);
        JsonObject company = req.state.byId("insurance_companies", req.num("company_id", 0));
        if (company == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "请选择保险公司");
        }
        JsonArray items = chosenItems(req);
        if (items.size() == 0) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "请选择保险项目");
        }
        String address = req.str("address");
        if (address.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写详细地址");
        }
        JsonObject order = Orders.create(req.state, Orders.TYPE_INSURANCE, Api.i(user, "id"),
                Api.i(store, "id"), Api.i(staff, "id"));
        order.addProperty("car_id", Api.i(car, "id"));
        order.add("car", carBean(req.state, car));
        order.addProperty("license_no", Api.s(car, "license_no"));
        order.addProperty("company_id", Api.i(company, "id"));
        order.addProperty("company", Api.s(company, "name"));
        order.addProperty("address", address);
        order.add("items", items);
        order.addProperty("quote", "");
        return Orders.placed(order, "提交成功");
    }

    /** The cover items named in req.items; 41 for an id that is neither an item nor a choice. */
    private static JsonArray chosenItems(Req req) {
        JsonArray out = new JsonArray();
        for (String part : req.str("items").split(";")) {
            if (part.trim().isEmpty()) {
                continue;
            }
            int id;
            try {
                id = Integer.parseInt(part.trim());
            } catch (NumberFormatException e) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "保险项目不存在");
            }
            JsonObject chosen = null;
            for (JsonObject item : req.state.table("insurance_items")) {
                JsonArray choices = item.getAsJsonArray("choices");
                if (Api.i(item, "id") == id && choices.size() == 0) {
                    chosen = new JsonObject();
                    chosen.addProperty("id", id);
                    chosen.addProperty("name", Api.s(item, "name"));
                    chosen.addProperty("choice_id", 0);
                }
                for (JsonElement c : choices) {
                    JsonObject choice = c.getAsJsonObject();
                    if (Api.i(choice, "id") == id) {
                        chosen = new JsonObject();
                        chosen.addProperty("id", Api.i(item, "id"));
                        chosen.addProperty("name", Api.s(item, "name") + "(" + Api.s(choice, "choice") + ")");
                        chosen.addProperty("choice_id", id);
                    }
                }
            }
            if (chosen == null) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "保险项目不存在");
            }
            out.add(chosen);
        }
        return out;
    }

    /** order_no → d: the shared order detail plus car, car_id, address, company, quote, items [{id, name, price}]. */
    private static JsonObject detail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_INSURANCE);
        JsonObject d = Orders.detail(req.state, order);
        d.add("car", order.get("car").deepCopy());
        d.addProperty("car_id", Api.i(order, "car_id"));
        d.addProperty("address", Api.s(order, "address"));
        d.addProperty("company", Api.s(order, "company"));
        d.addProperty("quote", Api.s(order, "quote"));
        JsonArray items = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("id", Api.i(item, "id"));
            o.addProperty("name", Api.s(item, "name"));
            o.addProperty("price", "");
            items.add(o);
        }
        d.add("items", items);
        return Api.ok(d);
    }

    /** order_no, quote (yuan): the order's staff member quotes an order not yet quoted → u2/s2. */
    private static JsonObject quote(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.byNo(req.state, req.str("order_no"));
        if (order == null || Api.i(order, "type") != Orders.TYPE_INSURANCE
                || Api.i(order, "staff_id") != Api.i(user, "id")) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "订单不存在");
        }
        if (Api.i(order, "staff_status") != 1) {
            throw Api.fail(Orders.ERR_ORDER_STATE, "该订单已报价");
        }
        double quote = req.dbl("quote", -1);
        if (quote <= 0) {
            throw Api.fail(Codes.ERR_SYSTEM, "请输入正确的报价");
        }
        order.addProperty("quote", Api.money(quote));
        order.addProperty("user_status", 2);
        order.addProperty("staff_status", 2);
        return Api.ok("报价成功");
    }

    /** order_no: the customer accepts the quote of an order waiting for it → u3/s3. */
    private static JsonObject confirm(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.ofCustomer(req, user, Orders.TYPE_INSURANCE);
        if (Api.i(order, "user_status") == 1) {
            throw Api.fail(Orders.ERR_ORDER_STATE, "订单尚未报价");
        }
        if (Api.i(order, "user_status") != 2) {
            throw Api.fail(Orders.ERR_ORDER_STATE, "订单已确认");
        }
        order.addProperty("user_status", 3);
        order.addProperty("staff_status", 3);
        return Api.ok("提交成功");
    }
}
