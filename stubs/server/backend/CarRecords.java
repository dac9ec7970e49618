// Stand-in for the app's backend server, which can't be had here: a car's history kept by its owner —
// maintenance, repair and insurance records with up to three photos each, their paged lists, and the
// car header of the record screens. Tables care_records, repair_records, insurance_records:
// {id, car_id, user_id, date, desc, mileage, company, list_img [{img, thumb}], create_time}.
package backend;

import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;

final class CarRecords {

    private static final String CARE = "care_records";
    private static final String REPAIR = "repair_records";
    private static final String INSURANCE = "insurance_records";

    private CarRecords() {
    }

    static void register(Routes r) {
        r.add("/api/care/record/page", CarRecords::page);
        r.add("/api/care/record/add", req -> add(req, CARE));
        r.add("/api/repair/record/add", req -> add(req, REPAIR));
        r.add("/api/insurance/record/add", req -> add(req, INSURANCE));
        r.add("/api/care/record/list", req -> list(req, CARE));
        r.add("/api/repair/record/list", req -> list(req, REPAIR));
        r.add("/api/insurance/record/list", req -> list(req, INSURANCE));
    }

    /** car_id → d {brand (the brand's logo path), car_id, model (model name)}: the header of all three kinds. */
    private static JsonObject page(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject car = UserCars.readableCar(req, user, req.num("car_id", 0));
        JsonObject d = new JsonObject();
        d.addProperty("brand", UserCars.logo(req.state, car));
        d.addProperty("car_id", Api.i(car, "id"));
        d.addProperty("model", UserCars.name(req.state, car));
        return Api.ok(d);
    }

    /** Multipart car_id, date, desc, mileage? (care, insurance), company? (insurance), image1..3? */
    private static JsonObject add(Req req, String table) {
        JsonObject user = req.requireLogin();
        JsonObject car = UserCars.ownCar(req, user, req.num("car_id", 0));
        JsonObject record = new JsonObject();
        record.addProperty("car_id", Api.i(car, "id"));
        record.addProperty("user_id", Api.i(user, "id"));
        record.addProperty("date", req.str("date"));
        record.addProperty("desc", req.str("desc"));
        record.addProperty("mileage", req.str("mileage"));
        record.addProperty("company", req.str("company"));
        record.add("list_img", req.images());
        record.addProperty("create_time", Api.now());
        req.state.insert(table, record);
        return Api.ok("添加成功");
    }

    /** page, size, car_id → max_page, cnt, d [MaintainRecordModel], latest date first. */
    private static JsonObject list(Req req, String table) {
        JsonObject user = req.requireLogin();
        int carId = Api.i(UserCars.readableCar(req, user, req.num("car_id", 0)), "id");
        List<JsonObject> rows = req.state.where(table, r -> Api.i(r, "car_id") == carId);
        rows.sort(Comparator.comparing((JsonObject r) -> Api.s(r, "date"))
                .thenComparingInt(r -> Api.i(r, "id")).reversed());
        return Api.page(rows, req);
    }
}
