// Stand-in for the app's backend server, which can't be had here: maintenance (care) orders — the
// booking page (the user's car, the store with today's time slots, the care items and packages due
// for the car's mileage and model), the items again for another mileage, a store's time slots of a
// day, booking and the order detail. Paying is Orders' /alipay.
//
// Seed: care_items {id, cate_type (1 basic, 2 periodic, 3 parts), name, guide_price, promote_price,
// package_id (0 none), interval_km (0 = always offered, else offered from that mileage on),
// models? (series ids; absent = every model)}; care_packages {package_id, name, banner, items [ids],
// original_price, price, saved_money}; stores {services [order kinds offered], slots ["09:00-10:00"],
// slot_capacity (orders of one kind a slot takes on a day)}.
// A care order (Orders' table, type 3) adds: car_id, mileage, items [item ids], packages [package
// ids], date (yyyy-MM-dd), quantum (the slot), arrive_type (1 to the store, 2 picked up),
// addition_name, addition_price (the staff member's extra item, added to pay_money).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

final class Care {

    private static final String ITEMS = "care_items";
    private static final String PACKAGES = "care_packages";

    private Care() {
    }

    static void register(Routes r) {
        r.add("/api/care/order/page", Care::page);
        r.add("/api/care/items", Care::items);
        r.add("/get_quantums_list", Care::quantumsList);
        r.add("/api/care/order/add", Care::add);
        r.add("/api/care/order/detail", Care::detail);
    }

    // ---- helpers shared with Repair, Insurance and Agency ----

    /** The car of an order page: car_id, or the user's default car; 44 when the user has none. */
    static JsonObject pageCar(Req req, JsonObject user) {
        int carId = req.num("car_id", 0);
        if (carId > 0) {
            return UserCars.ownCar(req, user, carId);
        }
        JsonObject car = UserCars.defaultCar(req.state, Api.i(user, "id"));
        if (car == null) {
            throw Api.fail(Codes.ERR_ADD_USER_CAR, "您还没有添加车辆，请先添加车辆");
        }
        return car;
    }

    /**
     * The store of an order page: store_id (50 unknown, 49 when it does not offer the kind), or with
     * none the store offering the kind that sells the car's brand — nearest to the position sent,
     * else the first; any store offering the kind when none sells the brand.
     */
    static JsonObject pageStore(Req req, JsonObject car, int type) {
        int storeId = req.num("store_id", 0);
        if (storeId > 0) {
            return serviceStore(req.state, storeId, type);
        }
        int brandId = brandId(req.state, car);
        List<JsonObject> offering = req.state.where("stores", s -> offers(s, type));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject s : offering) {
            if (contains(s.getAsJsonArray("brands"), brandId)) {
                rows.add(s);
            }
        }
        if (rows.isEmpty()) {
            rows = offering;
        }
        if (rows.isEmpty()) {
            throw Api.fail(Codes.ERR_OUT_STORE_BUSINESS, "附近暂无提供该服务的门店");
        }
        double[] pos = Stores.position(req);
        if (pos != null) {
            rows.sort(Comparator.comparingDouble(s -> Stores.distance(s, pos)));
        }
        return rows.get(0);
    }

    /** The store with the id that offers the order kind: 50 unknown, 49 not offered. */
    static JsonObject serviceStore(State state, int storeId, int type) {
        JsonObject store = state.store(storeId);
        if (store == null) {
            throw Api.fail(Codes.ERR__STORE_NOT_EXIST, "门店不存在");
        }
        if (!offers(store, type)) {
            throw Api.fail(Codes.ERR_OUT_STORE_BUSINESS, "该门店暂不提供此项服务");
        }
        return store;
    }

    static boolean offers(JsonObject store, int type) {
        return store.has("services") && contains(store.getAsJsonArray("services"), type);
    }

    private static boolean contains(JsonArray ids, int id) {
        if (ids != null) {
            for (JsonElement e : ids) {
                if (e.getAsInt() == id) {
                    return true;
                }
            }
        }
        return false;
    }

    private static int brandId(State state, JsonObject car) {
        JsonObject series = state.byId("series", Api.i(car, "model_id"));
        return series == null ? 0 : Api.i(series, "brand_id");
    }

    /** The user's car inside an order: {id, car_id, brand_id, model_id, model, mileage, license_no, logo}. */
    static JsonObject carShape(State state, JsonObject car) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Api.i(car, "id"));
        o.addProperty("car_id", Api.i(car, "id"));
        o.addProperty("brand_id", brandId(state, car));
        o.addProperty("model_id", Api.i(car, "model_id"));
        o.addProperty("model", UserCars.name(state, car));
        o.addProperty("title", UserCars.name(state, car));
        o.addProperty("mileage", Api.s(car, "mileage"));
        o.addProperty("license_no", Api.s(car, "license_no"));
        o.addProperty("logo", UserCars.logo(state, car));
        return o;
    }

    /** Store with quantums: its slots of the kind on the date. */
    static JsonObject storeWithSlots(State state, JsonObject store, int type, String date) {
        JsonObject o = Api.store(store);
        o.add("quantums", quantums(state, store, type, date));
        return o;
    }

    /** [{time, selectable}]: a slot is not selectable once it holds slot_capacity orders of the kind that day. */
    static JsonArray quantums(State state, JsonObject store, int type, String date) {
        JsonArray out = new JsonArray();
        JsonArray slots = store.has("slots") ? store.getAsJsonArray("slots") : new JsonArray();
        for (JsonElement slot : slots) {
            JsonObject q = new JsonObject();
            q.addProperty("time", slot.getAsString());
            q.addProperty("selectable", booked(state, store, type, date, slot.getAsString()) < Api.i(store, "slot_capacity"));
            out.add(q);
        }
        return out;
    }

    private static int booked(State state, JsonObject store, int type, String date, String slot) {
        int storeId = Api.i(store, "id");
        return state.where(Orders.ORDERS, o -> Api.i(o, "type") == type && Api.i(o, "store_id") == storeId
                && Api.s(o, "date").equals(date) && Api.s(o, "quantum").equals(slot)).size();
    }

    /**
     * The checks of a booking shared by care and repair: the staff member works at the store, the date
     * is a real day not before today, the slot is one of the store's and not full.
     */
    static JsonObject checkBooking(Req req, JsonObject store, int type) {
        JsonObject staff = Stores.staffUser(req.state, req.num("staff_id", 0));
        if (staff == null || Api.i(staff, "store_id") != Api.i(store, "id")) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "请选择服务顾问");
        }
        String date = req.str("date");
        if (!isDate(date) || date.compareTo(Api.today()) < 0) {
            throw Api.fail(Codes.ERR_SYSTEM, "设置日期应大于当前日期");
        }
        String slot = req.str("quantum");
        boolean known = false;
        for (JsonElement e : store.getAsJsonArray("slots")) {
            known |= e.getAsString().equals(slot);
        }
        if (!known) {
            throw Api.fail(Codes.ERR_SYSTEM, "请选择预约时段");
        }
        if (booked(req.state, store, type, date, slot) >= Api.i(store, "slot_capacity")) {
            throw Api.fail(Codes.ERR_SYSTEM, "当前预约时段人数已满，请选择其它时段");
        }
        return staff;
    }

    private static boolean isDate(String s) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        f.setLenient(false);
        try {
            return s.length() == 10 && f.parse(s) != null;
        } catch (ParseException e) {
            return false;
        }
    }

    // ---- care items ----

    /** {cates [{cate_type, items}] for types 1..3, packages}: what is due at the mileage for the model. */
    private static JsonObject offer(State state, int mileage, int modelId) {
        JsonArray[] byType = {new JsonArray(), new JsonArray(), new JsonArray()};
        Set<Integer> packageIds = new LinkedHashSet<>();
        for (JsonObject item : state.table(ITEMS)) {
            int interval = Api.i(item, "interval_km");
            boolean forModel = !item.has("models") || contains(item.getAsJsonArray("models"), modelId);
            int type = Api.i(item, "cate_type");
            if (type < 1 || type > 3 || !forModel || interval > 0 && mileage < interval) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Api.i(item, "id"));
            o.addProperty("cate_type", type);
            o.addProperty("name", Api.s(item, "name"));
            o.addProperty("guide_price", Api.s(item, "guide_price"));
            o.addProperty("promote_price", Api.s(item, "promote_price"));
            o.addProperty("package_id", Api.i(item, "package_id"));
            byType[type - 1].add(o);
            if (Api.i(item, "package_id") > 0) {
                packageIds.add(Api.i(item, "package_id"));
            }
        }
        JsonArray cates = new JsonArray();
        for (int i = 0; i < 3; i++) {
            JsonObject c = new JsonObject();
            c.addProperty("cate_type", i + 1);
            c.add("items", byType[i]);
            cates.add(c);
        }
        JsonArray packages = new JsonArray();
        for (int id : packageIds) {
            JsonObject p = carePackage(state, id);
            if (p != null) {
                packages.add(Api.copy(p));
            }
        }
        JsonObject d = new JsonObject();
        d.add("cates", cates);
        d.add("packages", packages);
        return d;
    }

    private static JsonObject carePackage(State state, int packageId) {
        return state.first(PACKAGES, p -> Api.i(p, "package_id") == packageId);
    }

    /** "id;id;" as ids; 41 for a part that is not a number. */
    private static List<Integer> ids(String list) {
        List<Integer> out = new ArrayList<>();
        for (String part : list.split(";")) {
            if (!part.trim().isEmpty()) {
                try {
                    out.add(Integer.parseInt(part.trim()));
                } catch (NumberFormatException e) {
                    throw Api.fail(Codes.ERR_NOT_EXIST, "保养项目不存在");
                }
            }
        }
        return out;
    }

    // ---- endpoints ----

    /** store_id, car_id, longitude?, latitude? → d {car, store (+ today's quantums), cates, packages}. */
    private static JsonObject page(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = pageCar(req, user);
        JsonObject store = pageStore(req, car, Orders.TYPE_CARE);
        JsonObject d = offer(req.state, Api.i(car, "mileage"), Api.i(car, "model_id"));
        d.add("car", carShape(req.state, car));
        d.add("store", storeWithSlots(req.state, store, Orders.TYPE_CARE, Api.today()));
        return Api.ok(d);
    }

    /** store_id, mileage, model_id → d {cates, packages} for that mileage. */
    private static JsonObject items(Req req) {
        req.requireLogin();
        serviceStore(req.state, req.num("store_id", 0), Orders.TYPE_CARE);
        return Api.ok(offer(req.state, req.num("mileage", 0), req.num("model_id", 0)));
    }

    /** store_id, q_type (3 care, 4 repair), date → d [{time, selectable}]. */
    private static JsonObject quantumsList(Req req) {
        JsonObject store = req.state.store(req.num("store_id", 0));
        if (store == null) {
            throw Api.fail(Codes.ERR__STORE_NOT_EXIST, "门店不存在");
        }
        return Api.ok(quantums(req.state, store, req.num("q_type", Orders.TYPE_CARE), req.str("date")));
    }

    /**
     * car_id, store_id, staff_id, mileage, items ("id;"), packages ("package_id;"), quantum, date,
     * arrive_type → flat order_no. pay_money is the sum of the items' promote prices and the
     * packages' prices (each package once); the client's pay_money is not trusted.
     */
    private static JsonObject add(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = UserCars.ownCar(req, user, req.num("car_id", 0));
        JsonObject store = serviceStore(req.state, req.num("store_id", 0), Orders.TYPE_CARE);
        List<Integer> itemIds = ids(req.str("items"));
        Set<Integer> packageIds = new LinkedHashSet<>(ids(req.str("packages")));
        if (itemIds.isEmpty() && packageIds.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请选择保养项目");
        }
        double total = 0;
        JsonArray items = new JsonArray();
        for (int id : itemIds) {
            JsonObject item = req.state.byId(ITEMS, id);
            if (item == null) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "保养项目不存在");
            }
            total += Api.d(item, "promote_price");
            items.add(id);
        }
        JsonArray packages = new JsonArray();
        for (int id : packageIds) {
            JsonObject p = carePackage(req.state, id);
            if (p == null) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "保养套餐不存在");
            }
            total += Api.d(p, "price");
            packages.add(id);
        }
        JsonObject staff = checkBooking(req, store, Orders.TYPE_CARE);
        JsonObject order = Orders.create(req.state, Orders.TYPE_CARE, Api.i(user, "id"), Api.i(store, "id"),
                Api.i(staff, "id"));
        order.addProperty("car_id", Api.i(car, "id"));
        order.addProperty("mileage", req.str("mileage"));
        order.add("items", items);
        order.add("packages", packages);
        order.addProperty("date", req.str("date"));
        order.addProperty("quantum", req.str("quantum"));
        order.addProperty("arrive_type", req.num("arrive_type", 1) == 1 ? 1 : 2);
        order.addProperty("addition_name", "");
        order.addProperty("addition_price", "0.00");
        order.addProperty("pay_money", Api.money(total));
        return Orders.placed(order, "预约成功");
    }

    /**
     * order_no → d ConfirmOrder: Orders.detail (store, staff, user, pay_money, bonus...) with car,
     * car_id, mileage, date, quantum, arrive_type, items [{id, name, price}], packages [{package_id,
     * name, price}], addition_name, adition_price / addition_price.
     */
    private static JsonObject detail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_CARE);
        JsonObject d = Orders.detail(req.state, order);
        JsonObject car = req.state.byId(UserCars.CARS, Api.i(order, "car_id"));
        if (car != null) {
            d.add("car", carShape(req.state, car));
        }
        d.addProperty("car_id", Api.i(order, "car_id"));
        for (String k : new String[]{"mileage", "date", "quantum", "addition_name"}) {
            d.addProperty(k, Api.s(order, k));
        }
        d.addProperty("arrive_type", Api.i(order, "arrive_type"));
        d.addProperty("adition_price", Api.s(order, "addition_price"));
        d.addProperty("addition_price", Api.s(order, "addition_price"));
        JsonArray items = new JsonArray();
        for (JsonElement id : order.getAsJsonArray("items")) {
            JsonObject item = req.state.byId(ITEMS, id.getAsInt());
            if (item != null) {
                JsonObject o = new JsonObject();
                o.addProperty("id", Api.i(item, "id"));
                o.addProperty("cate_type", Api.i(item, "cate_type"));
                o.addProperty("name", Api.s(item, "name"));
                o.addProperty("price", Api.s(item, "promote_price"));
                items.add(o);
            }
        }
        d.add("items", items);
        JsonArray packages = new JsonArray();
        for (JsonElement id : order.getAsJsonArray("packages")) {
            JsonObject p = carePackage(req.state, id.getAsInt());
            if (p != null) {
                JsonObject o = new JsonObject();
                o.addProperty("package_id", Api.i(p, "package_id"));
                o.addProperty("name", Api.s(p, "name"));
                o.addProperty("price", Api.s(p, "price"));
                packages.add(o);
            }
        }
        d.add("packages", packages);
        return Api.ok(d);
    }
}
