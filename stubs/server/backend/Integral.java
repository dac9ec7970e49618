// Stand-in for the app's backend server, which can't be had here: the points shop — points goods
// list (filtered, paged) and detail, redeeming (order kind 6: the points are taken at once and a
// points entry is written to integral_log {id, user_id, integral (negative), create_time, desc,
// order_no}; 46 when the user's points don't suffice) and the points order detail. Points goods are
// the seed rows of integral_goods: {id, integralGoodsId, name, title, store_id, banner, banner_thumb,
// integral, volume, brief, desc, list_image, faq}. A points order keeps integral_goods_id, number and
// integral (the points paid).
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

final class Integral {

    static final String INTEGRAL_GOODS = "integral_goods";

    private Integral() {
    }

    static void register(Routes r) {
        r.add("/get_integral_goods_list", Integral::goodsList);
        r.add("/get_integral_goods_desc", Integral::goodsDesc);
        r.add("/submit_integral_goods_order", Integral::submitOrder);
        r.add("/api/integral/order/detail", Integral::orderDetail);
    }

    private static JsonObject goods(Req req, int id) {
        JsonObject g = req.state.byId(INTEGRAL_GOODS, id);
        if (g == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "积分商品不存在");
        }
        return g;
    }

    /** page, num, cityId, storeId, min_integral / max_integral (each only when above 0). */
    private static JsonObject goodsList(Req req) {
        int cityId = req.num("cityId", 0);
        int storeId = req.num("storeId", 0);
        int min = req.num("min_integral", 0);
        int max = req.num("max_integral", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : req.state.table(INTEGRAL_GOODS)) {
            int integral = Api.i(g, "integral");
            if (Goods.at(req.state, g, cityId, storeId)
                    && (min <= 0 || integral >= min) && (max <= 0 || integral <= max)) {
                out.add(Goods.listRow(g));
            }
        }
        return Api.page(out, req);
    }

    /** integralGoodsId: the points goods (IntegralGoodsDetailModel, flat) with its store. */
    private static JsonObject goodsDesc(Req req) {
        JsonObject g = goods(req, req.num("integralGoodsId", 0));
        return Api.okFlat(Goods.withStore(req.state, g));
    }

    /**
     * insurance_goods_id (the points goods id), number, staff_id: takes integral × number points from
     * the user (46 when short), writes the points entry, counts the sale and makes the order (status 1,
     * to comment).
     */
    private static JsonObject submitOrder(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject g = goods(req, req.num("insurance_goods_id", 0));
        JsonObject staff = Stores.chosenStaff(req);
        int number = Math.max(1, req.num("number", 1));
        int cost = Api.i(g, "integral") * number;
        int points = Api.i(user, "integral");
        if (points < cost) {
            throw Api.fail(Codes.ERR_INTEGRAL_LACK, "积分不足");
        }
        user.addProperty("integral", points - cost);
        JsonObject order = Orders.create(req.state, Orders.TYPE_POINTS, Api.i(user, "id"), Api.i(g, "store_id"),
                Api.i(staff, "id"));
        order.addProperty("integral_goods_id", Api.i(g, "id"));
        order.addProperty("number", number);
        order.addProperty("integral", cost);
        g.addProperty("volume", Api.i(g, "volume") + number);

        JsonObject log = new JsonObject();
        log.addProperty("user_id", Api.i(user, "id"));
        log.addProperty("integral", -cost);
        log.addProperty("create_time", Api.now());
        log.addProperty("desc", "积分兑换" + Api.s(g, "name"));
        log.addProperty("order_no", Api.s(order, "order_no"));
        req.state.insert("integral_log", log);

        return Orders.placed(order, "兑换成功");
    }

    /** order_no: IntegralGoodsOrderDetailModel under d — the shared order detail, integral, number and goods. */
    private static JsonObject orderDetail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_POINTS);
        JsonObject d = Orders.detail(req.state, order);
        d.addProperty("integral", Api.i(order, "integral"));
        d.addProperty("number", Api.i(order, "number"));
        JsonObject g = req.state.byId(INTEGRAL_GOODS, Api.i(order, "integral_goods_id"));
        if (g != null) {
            JsonObject o = Goods.inOrder(g);
            o.addProperty("integral", Api.i(g, "integral"));
            d.add("goods", o);
        }
        return Api.ok(d);
    }
}
