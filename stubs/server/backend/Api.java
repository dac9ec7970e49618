// Stand-in for the app's backend server, which can't be had here: helpers shared by the area classes —
// reply envelopes {"c":0,"m":"...",...}, business errors, paging, reading JSON rows, dates, and the
// object shapes several areas send (store, staff, user).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class Api {

    /** A business error: the reply becomes {"c":code,"m":message}. */
    public static final class ApiError extends RuntimeException {
        public final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Api() {
    }

    // ---- replies ----

    /** Use as: throw Api.fail(Codes.ERR_NOT_EXIST, "订单不存在"); */
    public static ApiError fail(int code, String message) {
        return new ApiError(code, message);
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("c", code);
        o.addProperty("m", message);
        return o;
    }

    public static JsonObject ok() {
        return ok("成功");
    }

    public static JsonObject ok(String message) {
        return error(Codes.ERR_SUCCESS, message);
    }

    /** Success with the payload under "d". */
    public static JsonObject ok(JsonElement d) {
        JsonObject o = ok();
        o.add("d", d);
        return o;
    }

    /** Success with every key of flat copied to the top level, beside c and m. */
    public static JsonObject okFlat(JsonObject flat) {
        JsonObject o = ok();
        for (String k : flat.keySet()) {
            o.add(k, flat.get(k));
        }
        return o;
    }

    /**
     * One page of rows (page 1-based): "d" holds the page, "max_page" the number of pages and "cnt" the
     * number of rows, at the top level. A page past the end gives an empty "d".
     */
    public static JsonObject page(List<? extends JsonElement> rows, int page, int size) {
        JsonObject o = ok(slice(rows, page, size));
        o.addProperty("max_page", (rows.size() + size - 1) / size);
        o.addProperty("cnt", rows.size());
        return o;
    }

    public static JsonObject page(List<? extends JsonElement> rows, Req req) {
        return page(rows, req.page(), req.size());
    }

    public static JsonArray slice(List<? extends JsonElement> rows, int page, int size) {
        JsonArray d = new JsonArray();
        int from = (Math.max(1, page) - 1) * size;
        for (int i = from; i < rows.size() && i < from + size; i++) {
            d.add(rows.get(i));
        }
        return d;
    }

    public static JsonArray array(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    // ---- reading rows (numbers may be stored as JSON numbers or strings) ----

    public static int i(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        String s = e.getAsString();
        return s.isEmpty() ? 0 : (int) Double.parseDouble(s);
    }

    public static double d(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        String s = e.getAsString();
        return s.isEmpty() ? 0 : Double.parseDouble(s);
    }

    public static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static boolean b(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    /** A deep copy, so a reply can be changed without touching the stored row. */
    public static JsonObject copy(JsonObject o) {
        return o.deepCopy();
    }

    /** Money in yuan as the app shows it: "12.50". */
    public static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    // ---- dates ----

    /** "yyyy-MM-dd HH:mm:ss", the one date-time format of the app (create_time, message time). */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** "yyyy-MM-dd". */
    public static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** "yyyyMM", the statistics month. */
    public static String month() {
        return new SimpleDateFormat("yyyyMM", Locale.US).format(new Date());
    }

    // ---- shapes sent by several areas ----

    /** Store (StoreModel): the seed row with id and storeId; internal keys (brands, services, slots) ride along. */
    public static JsonObject store(JsonObject row) {
        JsonObject o = copy(row);
        o.addProperty("id", i(row, "id"));
        o.addProperty("storeId", i(row, "id"));
        return o;
    }

    /** Staff (StaffModel) from a staff user row: id and staff_id, name, avatar, phone, score (a string). */
    public static JsonObject staff(State state, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(user, "id"));
        o.addProperty("staff_id", i(user, "id"));
        o.addProperty("name", s(user, "username"));
        o.addProperty("avatar", s(user, "head"));
        o.addProperty("phone", s(user, "mobile"));
        o.addProperty("score", s(user, "score"));
        o.addProperty("signature", s(user, "signature"));
        o.addProperty("staff_type", i(user, "staff_type"));
        o.addProperty("store_id", i(user, "store_id"));
        o.addProperty("store_name", storeName(state, user));
        return o;
    }

    /** StaffInfoModel: staff plus store_name and comment_num (comments written on this staff member). */
    public static JsonObject staffInfo(State state, JsonObject user) {
        JsonObject o = staff(state, user);
        int id = i(user, "id");
        o.addProperty("comment_num", state.where("comments", c -> i(c, "staff_id") == id).size());
        return o;
    }

    /** User inside order details (UserModel): phone, plus id, username and head. */
    public static JsonObject user(JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(user, "id"));
        o.addProperty("username", s(user, "username"));
        o.addProperty("name", s(user, "username"));
        o.addProperty("phone", s(user, "mobile"));
        o.addProperty("mobile", s(user, "mobile"));
        o.addProperty("head", s(user, "head"));
        return o;
    }

    /** UserInfo (/get_user_desc): username mobile head sex birthday email store staff_type signature, id, type. */
    public static JsonObject userInfo(State state, JsonObject user) {
        JsonObject o = new JsonObject();
        o.addProperty("id", i(user, "id"));
        o.addProperty("type", i(user, "type"));
        o.addProperty("username", s(user, "username"));
        o.addProperty("mobile", s(user, "mobile"));
        o.addProperty("head", s(user, "head"));
        o.addProperty("sex", s(user, "sex"));
        o.addProperty("birthday", s(user, "birthday"));
        o.addProperty("email", s(user, "email"));
        o.addProperty("store", storeName(state, user));
        o.addProperty("store_id", i(user, "store_id"));
        o.addProperty("staff_type", i(user, "staff_type"));
        o.addProperty("signature", s(user, "signature"));
        return o;
    }

    private static String storeName(State state, JsonObject user) {
        JsonObject store = state.store(i(user, "store_id"));
        return store == null ? "" : s(store, "name");
    }
}
