// Stand-in for the app's backend server, which can't be had here: repair bookings — the booking page
// (the user's car, the store with today's time slots, the user), booking with up to three photos
// (multipart image1..3, stored and served under /uploads/) and the order detail. The staff member's
// "contacted" is Orders' /api/order/contact.
// A repair order (Orders' table, type 4) adds: car_id, contact_name, contact_phone, date, quantum,
// desc, list_img [{img, thumb}].
package backend;

import com.google.gson.JsonObject;

final class Repair {

    private Repair() {
    }

    static void register(Routes r) {
        r.add("/api/repair/order/page", Repair::page);
        r.add("/api/repair/order/add", Repair::add);
        r.add("/api/repair/order/detail", Repair::detail);
    }

    /** store_id, car_id, longitude?, latitude? → d {car, store (+ today's quantums), user}; 44/49/50 as care. */
    private static JsonObject page(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = Care.pageCar(req, user);
        JsonObject store = Care.pageStore(req, car, Orders.TYPE_REPAIR);
        JsonObject d = new JsonObject();
        d.add("car", Care.carShape(req.state, car));
        d.add("store", Care.storeWithSlots(req.state, store, Orders.TYPE_REPAIR, Api.today()));
        d.add("user", Api.user(user));
        return Api.ok(d);
    }

    /** Multipart car_id, store_id, staff_id, contact_name, contact_phone, date, quantum, desc?, image1..3?. */
    private static JsonObject add(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = UserCars.ownCar(req, user, req.num("car_id", 0));
        JsonObject store = Care.serviceStore(req.state, req.num("store_id", 0), Orders.TYPE_REPAIR);
        String name = req.str("contact_name");
        String phone = req.str("contact_phone");
        if (name.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写姓名");
        }
        if (phone.isEmpty()) {
            throw Api.fail(Codes.ERR_SYSTEM, "请填写电话号码");
        }
        JsonObject staff = Care.checkBooking(req, store, Orders.TYPE_REPAIR);
        JsonObject order = Orders.create(req.state, Orders.TYPE_REPAIR, Api.i(user, "id"), Api.i(store, "id"),
                Api.i(staff, "id"));
        order.addProperty("car_id", Api.i(car, "id"));
        order.addProperty("contact_name", name);
        order.addProperty("contact_phone", phone);
        order.addProperty("date", req.str("date"));
        order.addProperty("quantum", req.str("quantum"));
        order.addProperty("desc", req.str("desc"));
        order.add("list_img", req.images());
        return Orders.placed(order, "预约成功");
    }

    /**
     * order_no → d {store, staff, user, car, car_id, create_time, order_no, contact_name, contact_phone,
     * date, quantum, desc, list_img, mileage (the car's)}.
     */
    private static JsonObject detail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_REPAIR);
        JsonObject d = Orders.detail(req.state, order);
        JsonObject car = req.state.byId(UserCars.CARS, Api.i(order, "car_id"));
        if (car != null) {
            d.add("car", Care.carShape(req.state, car));
            d.addProperty("mileage", Api.s(car, "mileage"));
        }
        d.addProperty("car_id", Api.i(order, "car_id"));
        for (String k : new String[]{"contact_name", "contact_phone", "date", "quantum", "desc"}) {
            d.addProperty(k, Api.s(order, k));
        }
        d.add("list_img", order.get("list_img").deepCopy());
        return Api.ok(d);
    }
}
