// Stand-in for the app's backend server, which can't be had here: the user's cars — add or edit
// (an edit is found by VIN, the app sends no car id), list, default, delete and detail (staff may read
// any customer's car). Rows of the table user_cars: {id, user_id, model_id (series id), license_no,
// vin, engine_no, owner_name, owner_mobile, user_name, user_mobile, city, company, expire_date,
// mileage, is_default}; name and logo come from the series and its brand.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class UserCars {

    static final String CARS = "user_cars";

    private static final String[] FIELDS = {
            "license_no", "vin", "engine_no", "owner_name", "owner_mobile", "user_name", "user_mobile",
            "city", "company", "expire_date", "mileage"
    };

    private UserCars() {
    }

    static void register(Routes r) {
        r.add("/api/user/car/add_or_alter", UserCars::addOrAlter);
        r.add("/api/user/car/list", UserCars::list);
        r.add("/api/user/car/default", UserCars::setDefault);
        r.add("/api/user/car/delete", UserCars::delete);
        r.add("/api/user/car/detail", UserCars::detail);
    }

    // ---- lookups used by other areas ----

    /** The user's default car, or null when the user has none. */
    static JsonObject defaultCar(State state, int userId) {
        JsonObject car = state.first(CARS, c -> Api.i(c, "user_id") == userId && Api.b(c, "is_default"));
        return car != null ? car : state.first(CARS, c -> Api.i(c, "user_id") == userId);
    }

    /** The logged-in user's car car_id; 41 when it is not theirs. */
    static JsonObject ownCar(Req req, JsonObject user, int carId) {
        JsonObject car = req.state.byId(CARS, carId);
        if (car == null || Api.i(car, "user_id") != Api.i(user, "id")) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "车辆不存在");
        }
        return car;
    }

    /** As ownCar, but staff (type 2) may read any customer's car. */
    static JsonObject readableCar(Req req, JsonObject user, int carId) {
        if (Api.i(user, "type") == 2) {
            JsonObject car = req.state.byId(CARS, carId);
            if (car == null) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "车辆不存在");
            }
            return car;
        }
        return ownCar(req, user, carId);
    }

    /** The car's model (series) name. */
    static String name(State state, JsonObject car) {
        JsonObject series = state.byId("series", Api.i(car, "model_id"));
        return series == null ? "" : Api.s(series, "name");
    }

    /** The logo path of the car's brand. */
    static String logo(State state, JsonObject car) {
        JsonObject series = state.byId("series", Api.i(car, "model_id"));
        JsonObject brand = series == null ? null : state.byId("brands", Api.i(series, "brand_id"));
        return brand == null ? "" : Api.s(brand, "logo");
    }

    // ---- endpoints ----

    /**
     * type 1 adds a car (the user's first car becomes the default); type 2 edits the user's car with
     * the VIN sent. Fields: model_id, license_no, vin, engine_no, owner_name, owner_mobile, user_name,
     * user_mobile, city, company, expire_date, mileage.
     */
    private static JsonObject addOrAlter(Req req) {
        JsonObject user = req.requireLogin();
        int userId = Api.i(user, "id");
        String vin = req.str("vin");
        JsonObject existing = req.state.first(CARS, c -> Api.i(c, "user_id") == userId
                && Api.s(c, "vin").equalsIgnoreCase(vin));
        if (req.num("type", 1) == 2) {
            if (existing == null) {
                throw Api.fail(Codes.ERR_NOT_EXIST, "车辆不存在");
            }
            if (req.has("model_id")) {
                setModel(req, existing);
            }
            copyFields(req, existing);
            return Api.ok("修改成功");
        }
        if (existing != null) {
            throw Api.fail(Codes.ERR_ADD_USER_CAR, "该车架号的车辆已添加");
        }
        JsonObject car = new JsonObject();
        car.addProperty("user_id", userId);
        setModel(req, car);
        copyFields(req, car);
        car.addProperty("is_default", defaultCar(req.state, userId) == null);
        req.state.insert(CARS, car);
        return Api.ok("添加成功");
    }

    private static void setModel(Req req, JsonObject car) {
        int modelId = req.num("model_id", 0);
        if (req.state.byId("series", modelId) == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "车型不存在");
        }
        car.addProperty("model_id", modelId);
    }

    private static void copyFields(Req req, JsonObject car) {
        for (String key : FIELDS) {
            car.addProperty(key, req.str(key));
        }
    }

    /** d [{id, name, logo, is_default, license_no}], the user's cars in the order added. */
    private static JsonObject list(Req req) {
        JsonObject user = req.requireLogin();
        int userId = Api.i(user, "id");
        JsonArray d = new JsonArray();
        for (JsonObject car : req.state.where(CARS, c -> Api.i(c, "user_id") == userId)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", Api.i(car, "id"));
            o.addProperty("name", name(req.state, car));
            o.addProperty("logo", logo(req.state, car));
            o.addProperty("is_default", Api.b(car, "is_default"));
            o.addProperty("license_no", Api.s(car, "license_no"));
            d.add(o);
        }
        return Api.ok(d);
    }

    private static JsonObject setDefault(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = ownCar(req, user, req.num("car_id", 0));
        int userId = Api.i(user, "id");
        for (JsonObject c : req.state.where(CARS, c -> Api.i(c, "user_id") == userId)) {
            c.addProperty("is_default", c == car);
        }
        return Api.ok("已设为默认车辆");
    }

    /** Deleting the default car makes the user's first remaining car the default. */
    private static JsonObject delete(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = ownCar(req, user, req.num("car_id", 0));
        req.state.table(CARS).remove(car);
        if (Api.b(car, "is_default")) {
            int userId = Api.i(user, "id");
            JsonObject next = req.state.first(CARS, c -> Api.i(c, "user_id") == userId);
            if (next != null) {
                next.addProperty("is_default", true);
            }
        }
        return Api.ok("删除成功");
    }

    /** d CarDetailModel: the row's fields plus name, logo and account (the owner's mobile). */
    private static JsonObject detail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = readableCar(req, user, req.num("car_id", 0));
        JsonObject o = new JsonObject();
        o.addProperty("id", Api.i(car, "id"));
        o.addProperty("model_id", String.valueOf(Api.i(car, "model_id")));
        o.addProperty("name", name(req.state, car));
        o.addProperty("logo", logo(req.state, car));
        for (String key : FIELDS) {
            o.addProperty(key, Api.s(car, key));
        }
        o.addProperty("is_default", Api.b(car, "is_default"));
        JsonObject owner = req.state.user(Api.i(car, "user_id"));
        o.addProperty("account", owner == null ? "" : Api.s(owner, "mobile"));
        return Api.ok(o);
    }
}
