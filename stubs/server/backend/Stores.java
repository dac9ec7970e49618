// Stand-in for the app's backend server, which can't be had here: the home page, stores (list by
// keyword, brand and distance, detail with photos and comments), the stores' messages, and the staff
// (a store's advisers of a role, an adviser's profile with the comments on them). Comments are the
// rows of the table comments: {id, type (order kind), order_no, store_id, staff_id, user_id, content,
// score ("4.0"), create_time}.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class Stores {

    private static final String MSGS = "store_msgs";

    private Stores() {
    }

    static void register(Routes r) {
        r.add("/api/sys/app/home", Stores::home);
        r.add("/get_store_list", Stores::storeList);
        r.add("/get_store_desc", Stores::storeDesc);
        r.add("/query_store_comment", Stores::storeComments);
        r.add("/get_store_msg_list", Stores::msgList);
        r.add("/get_store_msg_desc", Stores::msgDesc);
        r.add("/api/staff/list", Stores::staffList);
        r.add("/api/staff/detail", Stores::staffDetail);
    }

    // ---- helpers for other areas ----

    /** The staff member (a user of type 2) with the id, or null. */
    static JsonObject staffUser(State state, int id) {
        JsonObject u = state.user(id);
        return u != null && Api.i(u, "type") == 2 ? u : null;
    }

    /** The staff member staff_id the customer chose for an order; 41 "请选择顾问" when there is none. */
    static JsonObject chosenStaff(Req req) {
        JsonObject staff = staffUser(req.state, req.num("staff_id", 0));
        if (staff == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "请选择顾问");
        }
        return staff;
    }

    /** The position sent as longitude/latitude, or null when none is ("", unparsable, or the app's "1","1"). */
    static double[] position(Req req) {
        try {
            double lon = Double.parseDouble(req.str("longitude"));
            double lat = Double.parseDouble(req.str("latitude"));
            if (lon == 1 && lat == 1 || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
                return null;
            }
            return new double[]{lon, lat};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Great-circle distance in km from the position {lon, lat} to the store. */
    static double distance(JsonObject store, double[] pos) {
        double lat1 = Math.toRadians(pos[1]);
        double lat2 = Math.toRadians(Api.d(store, "latitude"));
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(Api.d(store, "longitude") - pos[0]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Comments newest first. */
    static List<JsonObject> newestFirst(List<JsonObject> comments) {
        List<JsonObject> out = new ArrayList<>(comments);
        out.sort(Comparator.comparing((JsonObject c) -> Api.s(c, "create_time"))
                .thenComparing(c -> Api.i(c, "id")).reversed());
        return out;
    }

    /** CommentModel: the comment with its writer's name and head, and the staff member's name. */
    static JsonObject comment(State state, JsonObject c) {
        JsonObject o = Api.copy(c);
        JsonObject writer = state.user(Api.i(c, "user_id"));
        o.addProperty("username", writer == null ? "" : Api.s(writer, "username"));
        o.addProperty("head", writer == null ? "" : Api.s(writer, "head"));
        o.addProperty("avatar", writer == null ? "" : Api.s(writer, "head"));
        JsonObject staff = state.user(Api.i(c, "staff_id"));
        o.addProperty("staff_name", staff == null ? "" : Api.s(staff, "username"));
        return o;
    }

    private static JsonArray comments(State state, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject c : rows) {
            a.add(comment(state, c));
        }
        return a;
    }

    // ---- endpoints ----

    /** Banners and categories from the seed home setting; recommended goods from its goods ids. */
    private static JsonObject home(Req req) {
        JsonObject home = req.state.setting("home");
        JsonArray recommend = new JsonArray();
        for (JsonElement id : home.getAsJsonArray("recommend_goods")) {
            JsonObject g = req.state.byId("goods", id.getAsInt());
            if (g == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("goods_id", Api.i(g, "id"));
            o.addProperty("title", Api.s(g, "title"));
            o.addProperty("name", Api.s(g, "name"));
            o.addProperty("banner", Api.s(g, "banner"));
            o.addProperty("banner_thumb", Api.s(g, "banner_thumb"));
            o.addProperty("guide_price", Api.s(g, "guide_price"));
            o.addProperty("promote_price", Api.s(g, "promote_price"));
            recommend.add(o);
        }
        JsonObject reply = Api.ok();
        reply.add("ad_list", home.get("ad_list").deepCopy());
        reply.add("cate_list", home.get("cate_list").deepCopy());
        reply.add("recommand_list", recommend);
        return reply;
    }

    /**
     * keyword (name, short name or address), brand_id (0 all), longitude/latitude: nearest first when a
     * position is given (each store then carries its distance in km), else by id; num per page.
     */
    private static JsonObject storeList(Req req) {
        String keyword = req.str("keyword");
        int brandId = req.num("brand_id", 0);
        List<JsonObject> rows = req.state.where("stores", s -> {
            if (!keyword.isEmpty() && !(Api.s(s, "name").contains(keyword)
                    || Api.s(s, "short_name").contains(keyword) || Api.s(s, "address").contains(keyword))) {
                return false;
            }
            if (brandId > 0) {
                for (JsonElement b : s.getAsJsonArray("brands")) {
                    if (b.getAsInt() == brandId) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        });
        double[] pos = position(req);
        if (pos != null) {
            rows.sort(Comparator.comparingDouble(s -> distance(s, pos)));
        }
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject s : rows) {
            JsonObject o = Api.store(s);
            if (pos != null) {
                o.addProperty("distance", String.format(Locale.US, "%.1f", distance(s, pos)));
            }
            out.add(o);
        }
        return Api.page(out, req);
    }

    private static JsonObject storeRow(Req req) {
        JsonObject store = req.state.store(req.num("id", 0));
        if (store == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "门店不存在");
        }
        return store;
    }

    /** id, score_num: the store with comment_num and its latest score_num comments (list_comment). */
    private static JsonObject storeDesc(Req req) {
        JsonObject store = storeRow(req);
        int id = Api.i(store, "id");
        List<JsonObject> all = newestFirst(req.state.where(Orders.COMMENTS, c -> Api.i(c, "store_id") == id));
        int n = Math.max(0, req.num("score_num", 5));
        JsonObject o = Api.store(store);
        o.addProperty("comment_num", all.size());
        o.add("list_comment", comments(req.state, all.subList(0, Math.min(n, all.size()))));
        return Api.okFlat(o);
    }

    /** id, page, num: one page of the store's comments, newest first, as list_comment. */
    private static JsonObject storeComments(Req req) {
        int id = Api.i(storeRow(req), "id");
        List<JsonObject> all = newestFirst(req.state.where(Orders.COMMENTS, c -> Api.i(c, "store_id") == id));
        int size = req.size();
        int from = (req.page() - 1) * size;
        JsonObject reply = Api.ok();
        reply.add("list_comment", comments(req.state,
                all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()))));
        reply.addProperty("max_page", (all.size() + size - 1) / size);
        return reply;
    }

    /** The stores' messages, newest first: [{id, name, brief, img, create_time, store_id}]. */
    private static JsonObject msgList(Req req) {
        req.requireLogin();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : req.state.table(MSGS)) {
            JsonObject o = Api.copy(m);
            o.remove("desc");
            rows.add(o);
        }
        rows.sort(Comparator.comparing((JsonObject m) -> Api.s(m, "create_time")).reversed());
        return Api.page(rows, req);
    }

    /** id: the message's HTML as desc. */
    private static JsonObject msgDesc(Req req) {
        req.requireLogin();
        JsonObject m = req.state.byId(MSGS, req.num("id", 0));
        if (m == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "消息不存在");
        }
        JsonObject reply = Api.ok();
        reply.addProperty("id", Api.i(m, "id"));
        reply.addProperty("name", Api.s(m, "name"));
        reply.addProperty("desc", Api.s(m, "desc"));
        return reply;
    }

    /** store_id, type (role: 6 sales, 7 service, 8 insurance), page, size: the store's staff of the role. */
    private static JsonObject staffList(Req req) {
        int storeId = req.num("store_id", 0);
        int role = req.num("type", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : req.state.where("users", u -> Api.i(u, "type") == 2 && Api.i(u, "store_id") == storeId
                && (role <= 0 || Api.i(u, "staff_type") == role))) {
            rows.add(Api.staff(req.state, u));
        }
        return Api.page(rows, req);
    }

    /** staff_id, page, size: {staff: StaffInfo, comment: one page of the comments on them (size 0: none)}. */
    private static JsonObject staffDetail(Req req) {
        JsonObject staff = staffUser(req.state, req.num("staff_id", 0));
        if (staff == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "顾问不存在");
        }
        int id = Api.i(staff, "id");
        List<JsonObject> all = newestFirst(req.state.where(Orders.COMMENTS, c -> Api.i(c, "staff_id") == id));
        int size = req.num("size", 0);
        List<JsonObject> page = new ArrayList<>();
        if (size > 0) {
            int from = (req.page() - 1) * size;
            page = all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
        }
        JsonObject d = new JsonObject();
        d.add("staff", Api.staffInfo(req.state, staff));
        d.add("comment", comments(req.state, page));
        JsonObject reply = Api.ok(d);
        reply.addProperty("max_page", size > 0 ? (all.size() + size - 1) / size : 0);
        return reply;
    }
}
