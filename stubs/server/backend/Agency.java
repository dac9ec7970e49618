// Stand-in for the app's backend server, which can't be had here: agency service orders (kind 8) —
// the store does an errand for the customer's car (seed agency_items: annual inspection, transfer...).
// Order fields of the kind: item_id, item (its name), car_id, car {car_id, model, license_no, vin,
// owner_name, owner_phone} with the plate, VIN and owner as the customer sent them.
// Statuses (§7 of notes/api.md): add u1/s1, /api/order/contact by the staff member s2, comment u2.
package backend;

import com.google.gson.JsonObject;

final class Agency {

    private Agency() {
    }

    static void register(Routes r) {
        r.add("/api/agency/order/page", Agency::page);
        r.add("/api/agency/order/add", Agency::add);
        r.add("/api/agency/order/detail", Agency::detail);
    }

    /** store_id?, car_id, longitude, latitude → d {car, store, staff (the store's service adviser), items}. */
    private static JsonObject page(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = Care.pageCar(req, user);
        JsonObject store = Insurance.pageStore(req, Orders.TYPE_AGENCY);
        JsonObject d = new JsonObject();
        d.add("car", Insurance.carBean(req.state, car));
        d.add("store", Api.store(store));
        JsonObject staff = Insurance.storeStaff(req.state, store, 7);
        if (staff != null) {
            d.add("staff", staff);
        }
        d.add("items", Api.array(req.state.table("agency_items")));
        return Api.ok(d);
    }

    /** store_id, staff_id, item_id, car_id, license_no, vin, owner_name, owner_phone → a new order, order_no. */
    private static JsonObject add(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = UserCars.ownCar(req, user, req.num("car_id", 0));
        JsonObject store = Insurance.pageStore(req, Orders.TYPE_AGENCY);
        JsonObject staff = Insurance.orderStaff(req, store);
        JsonObject item = req.state.byId("agency_items", req.num("item_id", 0));
        if (item == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "代办项目不存在");
        }
        JsonObject order = Orders.create(req.state, Orders.TYPE_AGENCY, Api.i(user, "id"),
                Api.i(store, "id"), Api.i(staff, "id"));
        order.addProperty("item_id", Api.i(item, "id"));
        order.addProperty("item", Api.s(item, "name"));
        order.addProperty("car_id", Api.i(car, "id"));
        JsonObject c = new JsonObject();
        c.addProperty("car_id", Api.i(car, "id"));
        c.addProperty("model", UserCars.name(req.state, car));
        c.addProperty("license_no", sentOr(req, "license_no", Api.s(car, "license_no")));
        c.addProperty("vin", sentOr(req, "vin", Api.s(car, "vin")));
        c.addProperty("owner_name", sentOr(req, "owner_name", Api.s(car, "owner_name")));
        c.addProperty("owner_phone", sentOr(req, "owner_phone", Api.s(car, "owner_mobile")));
        order.add("car", c);
        order.addProperty("license_no", Api.s(c, "license_no"));
        return Orders.placed(order, "提交成功");
    }

    private static String sentOr(Req req, String key, String def) {
        return req.has(key) ? req.str(key) : def;
    }

    /** order_no → d: the shared order detail plus item (name), item_id, car, car_id. */
    private static JsonObject detail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_AGENCY);
        JsonObject d = Orders.detail(req.state, order);
        d.addProperty("item", Api.s(order, "item"));
        d.addProperty("item_id", Api.i(order, "item_id"));
        d.add("car", order.get("car").deepCopy());
        d.addProperty("car_id", Api.i(order, "car_id"));
        return Api.ok(d);
    }
}
