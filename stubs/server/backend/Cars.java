// Stand-in for the app's backend server, which can't be had here: new and used cars on sale — brands,
// series, lists with their filters, detail, parameter sheet and calculator data — the viewing booking
// (look order, kind 2) and the car order with its earnest (kind 1), and the "sell my car" leads.
// Cars are the seed rows of cars: kind 1 new / 2 used, store_id, brand_id, model_id (series id),
// prices in 万, earnest in yuan, level (1 SUV, 2 MPV, 3 sedan, 4 sports, 5 business), displacement (L),
// volume (cars sold), colors (new) or color (used), list_img, params, faq, calculator data.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Cars {

    static final String CARS = "cars";
    private static final String LEADS = "used_car_leads";

    private Cars() {
    }

    static void register(Routes r) {
        r.add("/api/car/brands", Cars::brands);
        r.add("/api/car/brand/models", Cars::series);
        r.add("/api/car/new/list", req -> list(req, 1));
        r.add("/api/car/used/list", req -> list(req, 2));
        r.add("/api/car/new/detail", Cars::detail);
        r.add("/api/car/used/detail", Cars::detail);
        r.add("/api/car/param_settings", Cars::params);
        r.add("/api/car/calculate", Cars::calculate);
        r.add("/api/look/order/page", Cars::lookPage);
        r.add("/api/look/order/add", Cars::lookAdd);
        r.add("/api/look/order/detail", Cars::lookDetail);
        r.add("/api/car/order/add", Cars::orderAdd);
        r.add("/api/car/order/detail", Cars::orderDetail);
        r.add("/api/car/used/add", Cars::sellMyCar);
    }

    // ---- helpers for other areas ----

    /** The car on sale with the id, or null. */
    static JsonObject car(State state, int id) {
        return state.byId(CARS, id);
    }

    /**
     * CarItem: the car row without its parameter sheet and FAQ, with store_name and, for the user (may
     * be null), is_favorite (favourite type 2 new / 3 used).
     */
    static JsonObject item(State state, JsonObject car, JsonObject user) {
        JsonObject o = Api.copy(car);
        o.remove("params");
        o.remove("faq");
        o.addProperty("id", Api.i(car, "id"));
        o.addProperty("car_id", Api.i(car, "id"));
        JsonObject store = state.store(Api.i(car, "store_id"));
        o.addProperty("store_name", store == null ? "" : Api.s(store, "name"));
        o.addProperty("is_favorite", user != null
                && Favourites.isFavourite(state, Api.i(user, "id"), Api.i(car, "kind") == 1 ? 2 : 3, Api.i(car, "id")));
        return o;
    }

    private static JsonObject carRow(Req req) {
        JsonObject car = car(req.state, req.num("car_id", 0));
        if (car == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "车辆不存在");
        }
        return car;
    }

    // ---- brands, series, lists ----

    /**
     * store_id (0 all), type 1 new / 2 used: the brands with cars of that kind (at the store). Used cars
     * can be of any brand, so type 2 without a store lists every brand (the car-model pickers use it).
     */
    private static JsonObject brands(Req req) {
        int storeId = req.num("store_id", 0);
        int kind = req.num("type", 1) == 2 ? 2 : 1;
        JsonArray d = new JsonArray();
        for (JsonObject b : sortedBrands(req.state)) {
            int id = Api.i(b, "id");
            boolean any = kind == 2 && storeId <= 0 || req.state.first(CARS, c -> Api.i(c, "brand_id") == id
                    && Api.i(c, "kind") == kind && (storeId <= 0 || Api.i(c, "store_id") == storeId)) != null;
            if (any) {
                d.add(Api.copy(b));
            }
        }
        return Api.ok(d);
    }

    private static List<JsonObject> sortedBrands(State state) {
        List<JsonObject> rows = new ArrayList<>(state.table("brands"));
        rows.sort(Comparator.comparing((JsonObject b) -> Api.s(b, "letter")).thenComparing(b -> Api.i(b, "id")));
        return rows;
    }

    /** brand_id, status 1 (series with new cars on sale) / 0 (every series of the brand). */
    private static JsonObject series(Req req) {
        int brandId = req.num("brand_id", 0);
        boolean onSale = req.num("status", 1) == 1;
        JsonArray d = new JsonArray();
        for (JsonObject s : req.state.where("series", s -> Api.i(s, "brand_id") == brandId)) {
            int id = Api.i(s, "id");
            if (onSale && req.state.first(CARS, c -> Api.i(c, "model_id") == id && Api.i(c, "kind") == 1) == null) {
                continue;
            }
            d.add(Api.copy(s));
        }
        return Api.ok(d);
    }

    /**
     * Cars of the kind, filtered by what is sent: store_id, model_id (series), level, displacement
     * ("min-max" litres), brandId, min_price / max_price (万). Paged with max_page when page is sent,
     * else the whole list.
     */
    private static JsonObject list(Req req, int kind) {
        int storeId = req.num("store_id", 0);
        int modelId = req.num("model_id", 0);
        int level = req.num("level", 0);
        int brandId = req.num("brandId", 0);
        double minPrice = req.dbl("min_price", -1);
        double maxPrice = req.dbl("max_price", -1);
        double[] range = displacement(req.str("displacement"));
        JsonObject user = req.user();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : req.state.table(CARS)) {
            double price = Api.d(c, "promote_price");
            double litres = Api.d(c, "displacement");
            if (Api.i(c, "kind") != kind
                    || storeId > 0 && Api.i(c, "store_id") != storeId
                    || modelId > 0 && Api.i(c, "model_id") != modelId
                    || level > 0 && Api.i(c, "level") != level
                    || brandId > 0 && Api.i(c, "brand_id") != brandId
                    || minPrice >= 0 && price < minPrice
                    || maxPrice > 0 && price > maxPrice
                    || range != null && (litres < range[0] - 1e-9 || litres > range[1] + 1e-9)) {
                continue;
            }
            rows.add(item(req.state, c, user));
        }
        return req.has("page") ? Api.page(rows, req) : Api.ok(Api.array(rows));
    }

    private static double[] displacement(String s) {
        int dash = s.indexOf('-');
        if (dash < 0) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(s.substring(0, dash)), Double.parseDouble(s.substring(dash + 1))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- detail, parameters, calculator ----

    /**
     * car_id: {car (with is_favorite), store (the selling store), faq, nums {city_num, store_num, volume}
     * (sales of the series, of the car's kind, in the store's city and at the store, and of this car),
     * likes (up to 4 similar cars of the same kind)}.
     */
    private static JsonObject detail(Req req) {
        JsonObject car = carRow(req);
        State state = req.state;
        JsonObject store = state.store(Api.i(car, "store_id"));
        int series = Api.i(car, "model_id");
        int cityId = store == null ? 0 : Api.i(store, "cityId");
        int cityNum = 0;
        int storeNum = 0;
        int kind = Api.i(car, "kind");
        for (JsonObject c : state.where(CARS, c -> Api.i(c, "model_id") == series && Api.i(c, "kind") == kind)) {
            JsonObject s = state.store(Api.i(c, "store_id"));
            if (s != null && Api.i(s, "cityId") == cityId) {
                cityNum += Api.i(c, "volume");
            }
            if (Api.i(c, "store_id") == Api.i(car, "store_id")) {
                storeNum += Api.i(c, "volume");
            }
        }
        JsonObject nums = new JsonObject();
        nums.addProperty("city_num", String.valueOf(cityNum));
        nums.addProperty("store_num", String.valueOf(storeNum));
        nums.addProperty("volume", String.valueOf(Api.i(car, "volume")));

        JsonObject d = new JsonObject();
        d.add("car", item(state, car, req.user()));
        if (store != null) {
            d.add("store", Api.store(store));
        }
        d.add("faq", car.has("faq") ? car.get("faq").deepCopy() : new JsonArray());
        d.add("nums", nums);
        d.add("likes", likes(state, car));
        return Api.ok(d);
    }

    /** Other cars of the kind, same level first, then nearest in price. */
    private static JsonArray likes(State state, JsonObject car) {
        int id = Api.i(car, "id");
        int level = Api.i(car, "level");
        double price = Api.d(car, "promote_price");
        List<JsonObject> rows = state.where(CARS, c -> Api.i(c, "kind") == Api.i(car, "kind") && Api.i(c, "id") != id);
        rows.sort(Comparator.comparingInt((JsonObject c) -> Api.i(c, "level") == level ? 0 : 1)
                .thenComparingDouble(c -> Math.abs(Api.d(c, "promote_price") - price)));
        JsonArray out = new JsonArray();
        for (JsonObject c : rows.subList(0, Math.min(4, rows.size()))) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Api.i(c, "id"));
            o.addProperty("title", Api.s(c, "title"));
            o.addProperty("img", Api.s(c, "img"));
            o.addProperty("promote_price", Api.s(c, "promote_price"));
            out.add(o);
        }
        return out;
    }

    /** car_id: the parameter sheet [{group_name, list:[{name, value}]}]. */
    private static JsonObject params(Req req) {
        JsonObject car = carRow(req);
        return Api.ok(car.has("params") ? car.get("params").deepCopy() : new JsonArray());
    }

    /**
     * car_id: {title, promote_price, displacement, seat_num, rate, base_fee} for the cost calculator.
     * The calculator multiplies its rates by promote_price and adds it to the total in yuan, so here
     * promote_price is in yuan, not in 万 as everywhere else.
     */
    private static JsonObject calculate(Req req) {
        JsonObject car = carRow(req);
        JsonObject d = new JsonObject();
        d.addProperty("car_id", Api.i(car, "id"));
        d.addProperty("title", Api.s(car, "title"));
        d.addProperty("promote_price", Math.round(Api.d(car, "promote_price") * 10000));
        d.addProperty("displacement", Api.d(car, "displacement"));
        d.addProperty("seat_num", Api.i(car, "seat_num"));
        d.addProperty("rate", Api.d(car, "rate"));
        d.addProperty("base_fee", Api.d(car, "base_fee"));
        return Api.ok(d);
    }

    // ---- viewing booking (look order, kind 2) ----

    /** car_id, staff_id: {store (the car's), staff, car} for the booking form. */
    private static JsonObject lookPage(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = carRow(req);
        JsonObject staff = Stores.chosenStaff(req);
        JsonObject d = new JsonObject();
        JsonObject store = req.state.store(Api.i(car, "store_id"));
        if (store != null) {
            d.add("store", Api.store(store));
        }
        d.add("staff", Api.staff(req.state, staff));
        d.add("car", item(req.state, car, user));
        return Api.ok(d);
    }

    /** type, car_id, staff_id, color?, contact_name, contact_phone, arrive_time (today or later). */
    private static JsonObject lookAdd(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = carRow(req);
        JsonObject staff = Stores.chosenStaff(req);
        String name = req.str("contact_name");
        String phone = req.str("contact_phone");
        String date = req.str("arrive_time");
        if (name.isEmpty() || phone.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写联系人和电话");
        }
        if (!isDate(date) || date.compareTo(Api.today()) < 0) {
            throw Api.fail(Codes.ERR_SYSTEM, "设置日期应大于当前日期");
        }
        JsonObject order = Orders.create(req.state, Orders.TYPE_LOOK, Api.i(user, "id"),
                Api.i(car, "store_id"), Api.i(staff, "id"));
        order.addProperty("car_id", Api.i(car, "id"));
        order.addProperty("car_kind", Api.i(car, "kind"));
        order.addProperty("color", carColor(req, car));
        order.addProperty("contact_name", name);
        order.addProperty("contact_phone", phone);
        order.addProperty("arrive_time", date);
        return Orders.placed(order, "预约成功");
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

    /** The colour asked for, or the used car's own colour, or the new car's first colour. */
    private static String carColor(Req req, JsonObject car) {
        if (req.has("color")) {
            return req.str("color");
        }
        if (!Api.s(car, "color").isEmpty()) {
            return Api.s(car, "color");
        }
        JsonArray colors = car.has("colors") ? car.getAsJsonArray("colors") : new JsonArray();
        return colors.size() > 0 ? Api.s(colors.get(0).getAsJsonObject(), "name") : "";
    }

    /** order_no: {store, staff, user, car, create_time, order_no, contact_name, contact_phone, arrive_time, color}. */
    private static JsonObject lookDetail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_LOOK);
        JsonObject d = Orders.detail(req.state, order);
        JsonObject car = car(req.state, Api.i(order, "car_id"));
        if (car != null) {
            d.add("car", item(req.state, car, user));
        }
        d.addProperty("car_id", Api.i(order, "car_id"));
        for (String k : new String[]{"color", "contact_name", "contact_phone", "arrive_time"}) {
            d.addProperty(k, Api.s(order, k));
        }
        return Api.ok(d);
    }

    // ---- car order (kind 1) ----

    /** type (1 new, 2 used), car_id, staff_id, color?: an order with the car's earnest and price → order_no. */
    private static JsonObject orderAdd(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = carRow(req);
        JsonObject staff = Stores.chosenStaff(req);
        JsonObject order = Orders.create(req.state, Orders.TYPE_NEW_CAR, Api.i(user, "id"),
                Api.i(car, "store_id"), Api.i(staff, "id"));
        order.addProperty("car_id", Api.i(car, "id"));
        order.addProperty("car_kind", Api.i(car, "kind"));
        order.addProperty("color", carColor(req, car));
        order.addProperty("earnest", Api.money(Api.d(car, "earnest")));
        order.addProperty("real_price", Api.s(car, "promote_price"));
        order.addProperty("other_info", "");
        order.addProperty("approved", false);
        return Orders.placed(order, "下单成功");
    }

    /**
     * order_no: ConfirmOrder {store, staff, user, car, earnest, real_price, pay_money, pay_method,
     * bonus_money, bonus, other_info, staff_status, approved, create_time, order_no, color}.
     */
    private static JsonObject orderDetail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_NEW_CAR);
        JsonObject d = Orders.detail(req.state, order);
        JsonObject car = car(req.state, Api.i(order, "car_id"));
        if (car != null) {
            d.add("car", item(req.state, car, user));
        }
        d.addProperty("car_id", Api.i(order, "car_id"));
        d.addProperty("color", Api.s(order, "color"));
        d.addProperty("earnest", Api.money(Api.d(order, "earnest")));
        d.addProperty("real_price", Api.s(order, "real_price"));
        d.addProperty("other_info", Api.s(order, "other_info"));
        d.addProperty("approved", Api.b(order, "approved"));
        d.addProperty("isApproved", Api.b(order, "approved"));
        return Api.ok(d);
    }

    // ---- sell my car ----

    /** model, city, mileage, register_date, color, contact_name, contact_phone: kept as a lead. */
    private static JsonObject sellMyCar(Req req) {
        String name = req.str("contact_name");
        String phone = req.str("contact_phone");
        if (req.str("model").isEmpty() || name.isEmpty() || phone.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写完整的车辆和联系信息");
        }
        JsonObject user = req.user();
        JsonObject lead = new JsonObject();
        lead.addProperty("user_id", user == null ? 0 : Api.i(user, "id"));
        lead.addProperty("store_id", req.num("store_id", 0));
        for (String k : new String[]{"model", "city", "register_date", "color", "contact_name", "contact_phone"}) {
            lead.addProperty(k, req.str(k));
        }
        lead.addProperty("mileage", req.num("mileage", 0));
        lead.addProperty("create_time", Api.now());
        req.state.insert(LEADS, lead);
        return Api.ok("提交成功，顾问会尽快与您联系");
    }
}
