// Stand-in for the app's backend server, which can't be had here: the customer's wallet — balance
// history (balance_log {user_id, money (+/-), create_time, desc, order_no?}, written by /alipay's
// balance payments), points history (integral_log {user_id, integral (+/-), create_time, desc,
// order_no?}, written by redemptions and by the points a balance payment earns), the red envelopes
// the customer holds (user_bonus {id, user_id, bonus_id, used, order_no?, create_time}) and the
// campaign envelopes and coupons to claim (seed bonus {id, name, type 1 coupon / 2 envelope,
// store_id, money, validity (last day, yyyy-MM-dd), desc}).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Wallet {

    /** The app has no code of its own for an envelope claimed twice; it toasts m. */
    static final int ERR_RECEIVED = Codes.ERR_FAV_EXIST;

    private Wallet() {
    }

    static void register(Routes r) {
        r.add("/get_user_balance_list", Wallet::balanceList);
        r.add("/get_user_integral_list", Wallet::integralList);
        r.add("/get_user_bonus_list", Wallet::bonusList);
        r.add("/get_receive_bonus_list", Wallet::receiveList);
        r.add("/receive_bonus", Wallet::receive);
    }

    /** Points a payment of the amount (yuan) earns: one a yuan, written to the points history. */
    static void earnPoints(State state, JsonObject user, JsonObject order, double amount) {
        int points = (int) Math.floor(amount);
        if (points <= 0) {
            return;
        }
        user.addProperty("integral", Api.i(user, "integral") + points);
        JsonObject log = new JsonObject();
        log.addProperty("user_id", Api.i(user, "id"));
        log.addProperty("integral", points);
        log.addProperty("create_time", Api.now());
        log.addProperty("desc", Orders.kindName(Api.i(order, "type")) + "赠送积分");
        log.addProperty("order_no", Api.s(order, "order_no"));
        state.insert("integral_log", log);
    }

    /** page, num: total (the balance now) and the entries, newest first. */
    private static JsonObject balanceList(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject reply = Api.page(history(req.state, "balance_log", user), req);
        reply.addProperty("total", Api.d(user, "balance"));
        return reply;
    }

    /** page, num: total (the points now) and the entries, newest first. */
    private static JsonObject integralList(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject reply = Api.page(history(req.state, "integral_log", user), req);
        reply.addProperty("total", Api.i(user, "integral"));
        return reply;
    }

    private static List<JsonObject> history(State state, String table, JsonObject user) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : Orders.newestFirst(state.where(table, x -> Api.i(x, "user_id") == Api.i(user, "id")))) {
            JsonObject o = Api.copy(row);
            o.remove("user_id");
            out.add(o);
        }
        return out;
    }

    /** type 1 current (not used, not expired), 2 used, 3 expired (not used); none: all the user holds. */
    private static JsonObject bonusList(Req req) {
        JsonObject user = req.requireLogin();
        int type = req.num("type", 0);
        String today = Api.today();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ub : Orders.newestFirst(req.state.where("user_bonus", b -> Api.i(b, "user_id") == Api.i(user, "id")))) {
            JsonObject campaign = req.state.byId("bonus", Api.i(ub, "bonus_id"));
            if (campaign == null) {
                continue;
            }
            boolean used = Api.b(ub, "used");
            boolean expired = Api.s(campaign, "validity").compareTo(today) < 0;
            int kind = used ? 2 : expired ? 3 : 1;
            if (type == 0 || type == kind) {
                JsonObject o = bonus(req.state, campaign);
                o.addProperty("id", Api.i(ub, "id"));
                o.addProperty("bonus_id", Api.i(campaign, "id"));
                o.addProperty("received", 1);
                out.add(o);
            }
        }
        return Api.ok(Api.array(out));
    }

    /**
     * type? (1 coupons, 2 envelopes), cityId?, brandId? (the issuing store's city and brands): the
     * campaigns still running, each with received 1 when the user holds one.
     */
    private static JsonObject receiveList(Req req) {
        JsonObject user = req.requireLogin();
        int type = req.num("type", 0);
        int cityId = req.num("cityId", 0);
        int brandId = req.num("brandId", 0);
        String today = Api.today();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject campaign : req.state.table("bonus")) {
            JsonObject store = req.state.store(Api.i(campaign, "store_id"));
            if (Api.s(campaign, "validity").compareTo(today) < 0
                    || type > 0 && Api.i(campaign, "type") != type
                    || cityId > 0 && (store == null || Api.i(store, "cityId") != cityId)
                    || brandId > 0 && (store == null || !sellsBrand(store, brandId))) {
                continue;
            }
            JsonObject o = bonus(req.state, campaign);
            o.addProperty("received", held(req.state, user, campaign) == null ? 0 : 1);
            out.add(o);
        }
        return Api.ok(Api.array(out));
    }

    /** id (a campaign): the user gets one envelope of it; 41 unknown or over, "已领取" when held already. */
    private static JsonObject receive(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject campaign = req.state.byId("bonus", req.num("id", 0));
        if (campaign == null || Api.s(campaign, "validity").compareTo(Api.today()) < 0) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "红包不存在或已过期");
        }
        if (held(req.state, user, campaign) != null) {
            throw Api.fail(ERR_RECEIVED, "已领取");
        }
        JsonObject ub = new JsonObject();
        ub.addProperty("user_id", Api.i(user, "id"));
        ub.addProperty("bonus_id", Api.i(campaign, "id"));
        ub.addProperty("used", false);
        ub.addProperty("create_time", Api.now());
        req.state.insert("user_bonus", ub);
        return Api.ok("领取成功");
    }

    /** UserBonusModel of a campaign: id, name, store_name, validity, desc, money, store_id, type. */
    private static JsonObject bonus(State state, JsonObject campaign) {
        JsonObject store = state.store(Api.i(campaign, "store_id"));
        JsonObject o = new JsonObject();
        o.addProperty("id", Api.i(campaign, "id"));
        o.addProperty("name", Api.s(campaign, "name"));
        o.addProperty("store_id", Api.i(campaign, "store_id"));
        o.addProperty("store_name", store == null ? "" : Api.s(store, "name"));
        o.addProperty("validity", Api.s(campaign, "validity"));
        o.addProperty("desc", Api.s(campaign, "desc"));
        o.addProperty("money", Api.money(Api.d(campaign, "money")));
        o.addProperty("type", Api.i(campaign, "type"));
        return o;
    }

    private static JsonObject held(State state, JsonObject user, JsonObject campaign) {
        return state.first("user_bonus", b -> Api.i(b, "user_id") == Api.i(user, "id")
                && Api.i(b, "bonus_id") == Api.i(campaign, "id"));
    }

    private static boolean sellsBrand(JsonObject store, int brandId) {
        if (store.has("brands")) {
            for (JsonElement e : store.getAsJsonArray("brands")) {
                if (e.getAsInt() == brandId) {
                    return true;
                }
            }
        }
        return false;
    }
}
