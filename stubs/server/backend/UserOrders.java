// Stand-in for the app's backend server, which can't be had here: the customer's eight order lists
// (page, size, status = the customer's tab, §7 of notes/api.md), newest first, without the orders the
// customer deleted. Each row is the list model of its kind (models/User*OrderModel): the shared
// order_no, status, store and staff fields plus what the kind's row shows.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class UserOrders {

    private UserOrders() {
    }

    static void register(Routes r) {
        r.add("/api/car/order/list", req -> list(req, Orders.TYPE_NEW_CAR));
        r.add("/api/look/order/list", req -> list(req, Orders.TYPE_LOOK));
        r.add("/api/care/order/list", req -> list(req, Orders.TYPE_CARE));
        r.add("/api/repair/order/list", req -> list(req, Orders.TYPE_REPAIR));
        r.add("/api/insurance/order/list", req -> list(req, Orders.TYPE_INSURANCE));
        r.add("/api/integral/order/list", req -> list(req, Orders.TYPE_POINTS));
        r.add("/api/goods/order/list", req -> list(req, Orders.TYPE_GOODS));
        r.add("/api/agency/order/list", req -> list(req, Orders.TYPE_AGENCY));
    }

    private static JsonObject list(Req req, int type) {
        JsonObject user = req.requireLogin();
        return Orders.page(req, Orders.ofUser(req.state, Api.i(user, "id"), type, req.num("status", 0)), UserOrders::row);
    }

    private static JsonObject row(State state, JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("order_id", Api.i(order, "id"));
        o.addProperty("order_no", Api.s(order, "order_no"));
        o.addProperty("status", Api.i(order, "user_status"));
        o.addProperty("create_time", Api.s(order, "create_time"));
        int storeId = Api.i(order, "store_id");
        JsonObject store = state.store(storeId);
        o.addProperty("store_id", storeId);
        o.addProperty("storeId", storeId);
        o.addProperty("store_name", store == null ? "" : Api.s(store, "name"));
        JsonObject staff = state.user(Api.i(order, "staff_id"));
        o.addProperty("staff_id", Api.i(order, "staff_id"));
        o.addProperty("staff_name", staff == null ? "" : Api.s(staff, "username"));
        o.addProperty("staff_phone", staff == null ? "" : Api.s(staff, "mobile"));
        o.addProperty("head", staff == null ? "" : Api.s(staff, "head"));
        o.addProperty("head_thumb", staff == null ? "" : Api.s(staff, "head"));
        o.addProperty("pay_money", Api.money(Api.d(order, "pay_money")));
        o.addProperty("pay_method", Api.s(order, "pay_method"));
        switch (Api.i(order, "type")) {
            case Orders.TYPE_NEW_CAR:
            case Orders.TYPE_LOOK:
                carFields(state, order, o);
                break;
            case Orders.TYPE_CARE:
                careFields(state, order, o);
                break;
            case Orders.TYPE_REPAIR:
                JsonObject car = state.byId(UserCars.CARS, Api.i(order, "car_id"));
                o.addProperty("desc", Api.s(order, "desc"));
                o.addProperty("mileage", car == null ? 0 : Api.i(car, "mileage"));
                o.addProperty("order_quantum", (Api.s(order, "date") + " " + Api.s(order, "quantum")).trim());
                break;
            case Orders.TYPE_INSURANCE:
                JsonObject bean = order.has("car") ? order.getAsJsonObject("car") : new JsonObject();
                JsonObject brand = state.byId("brands", Api.i(bean, "brand_id"));
                o.addProperty("brand", brand == null ? "" : Api.s(brand, "name"));
                o.addProperty("company", Api.s(order, "company"));
                JsonArray items = new JsonArray();
                for (JsonElement e : array(order, "items")) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", Api.i(e.getAsJsonObject(), "id"));
                    item.addProperty("name", Api.s(e.getAsJsonObject(), "name"));
                    items.add(item);
                }
                o.add("items", items);
                break;
            case Orders.TYPE_POINTS:
                goodsFields(state.byId(Integral.INTEGRAL_GOODS, Api.i(order, "integral_goods_id")), o);
                o.addProperty("integral", Api.i(order, "integral"));
                o.addProperty("city", cityName(state, store));
                break;
            case Orders.TYPE_GOODS:
                goodsFields(state.byId(Goods.GOODS, Api.i(order, "goods_id")), o);
                break;
            case Orders.TYPE_AGENCY:
                o.addProperty("item_name", Api.s(order, "item"));
                break;
            default:
                break;
        }
        return o;
    }

    /** New-car and viewing rows: the car's title, image and prices, the colour, earnest and agreed price. */
    private static void carFields(State state, JsonObject order, JsonObject o) {
        JsonObject car = Cars.car(state, Api.i(order, "car_id"));
        o.addProperty("car_id", Api.i(order, "car_id"));
        o.addProperty("color", Api.s(order, "color"));
        if (car != null) {
            o.addProperty("title", Api.s(car, "title"));
            o.addProperty("img", Api.s(car, "img"));
            o.addProperty("thumb", Api.s(car, "img"));
            o.addProperty("guide_price", Api.s(car, "guide_price"));
            o.addProperty("promote_price", Api.s(car, "promote_price"));
        }
        o.addProperty("earnest", Api.money(Api.d(order, "earnest")));
        o.addProperty("real_price", Api.s(order, "real_price"));
    }

    /** Maintenance rows: the chosen items (with their kind) and packages, from the seed tables. */
    private static void careFields(State state, JsonObject order, JsonObject o) {
        JsonArray items = new JsonArray();
        for (JsonElement e : array(order, "items")) {
            JsonObject item = state.byId("care_items", e.getAsInt());
            if (item != null) {
                JsonObject i = new JsonObject();
                for (String k : new String[]{"id", "cate_type", "name", "guide_price", "promote_price"}) {
                    i.add(k, item.get(k));
                }
                items.add(i);
            }
        }
        o.add("items", items);
        JsonArray packages = new JsonArray();
        for (JsonElement e : array(order, "packages")) {
            JsonObject pack = state.first("care_packages", p -> Api.i(p, "package_id") == e.getAsInt());
            if (pack != null) {
                JsonObject p = new JsonObject();
                p.addProperty("package_id", Api.i(pack, "package_id"));
                p.addProperty("name", Api.s(pack, "name"));
                p.addProperty("price", Api.s(pack, "price"));
                p.addProperty("ori_price", Api.s(pack, "original_price"));
                p.addProperty("banner", Api.s(pack, "banner"));
                p.addProperty("banner_thumb", Api.s(pack, "banner_thumb"));
                packages.add(p);
            }
        }
        o.add("packages", packages);
    }

    /** Goods and points goods rows: goods_id, title, banner and prices of the goods. */
    private static void goodsFields(JsonObject goods, JsonObject o) {
        if (goods == null) {
            return;
        }
        o.addProperty("goods_id", Api.i(goods, "id"));
        for (String k : new String[]{"title", "banner", "banner_thumb", "guide_price", "promote_price"}) {
            o.addProperty(k, Api.s(goods, k));
        }
        o.addProperty("desc", Api.s(goods, "brief"));
    }

    private static String cityName(State state, JsonObject store) {
        JsonObject city = store == null ? null
                : state.first("cities", c -> Api.i(c, "cityId") == Api.i(store, "cityId"));
        return city == null ? "" : Api.s(city, "cityName");
    }

    private static JsonArray array(JsonObject order, String key) {
        return order.has(key) && order.get(key).isJsonArray() ? order.getAsJsonArray(key) : new JsonArray();
    }
}
