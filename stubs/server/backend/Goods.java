// Stand-in for the app's backend server, which can't be had here: the car goods shop — goods
// categories, the goods list (filtered, searched, sorted, paged) and detail, ordering goods (order
// kind 7; paid through /alipay in Orders) and the goods order detail — and the city and short store
// lists of the goods filter. Goods are the seed rows of goods: {id, goodsId, name, title, category_id,
// store_id, banner, banner_thumb, promote_word, guide_price, promote_price (yuan), volume, brief, desc,
// list_image, faq}. A goods order keeps goods_id, number and pay_money (promote price × number).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Goods {

    static final String GOODS = "goods";

    private Goods() {
    }

    static void register(Routes r) {
        r.add("/get_goods_category_list", Goods::categoryList);
        r.add("/get_goods_list", Goods::goodsList);
        r.add("/get_goods_desc", Goods::goodsDesc);
        r.add("/submit_goods_order", Goods::submitOrder);
        r.add("/api/goods/order/detail", Goods::orderDetail);
        r.add("/get_city_list", Goods::cityList);
        r.add("/get_short_store_list", Goods::shortStoreList);
    }

    // ---- helpers shared with the points shop (Integral) ----

    /** The city id of the goods' (or points goods') store, 0 when it has none. */
    static int cityOf(State state, JsonObject item) {
        JsonObject store = state.store(Api.i(item, "store_id"));
        return store == null ? 0 : Api.i(store, "cityId");
    }

    /** The list filter by the item's store: its city cityId and the store storeId, each only when above 0. */
    static boolean at(State state, JsonObject item, int cityId, int storeId) {
        return (cityId <= 0 || cityOf(state, item) == cityId) && (storeId <= 0 || Api.i(item, "store_id") == storeId);
    }

    /** A list row: the item without desc, faq and list_image. */
    static JsonObject listRow(JsonObject item) {
        JsonObject o = Api.copy(item);
        o.remove("desc");
        o.remove("faq");
        o.remove("list_image");
        return o;
    }

    /** The item as its detail sends it (flat), with its store. */
    static JsonObject withStore(State state, JsonObject item) {
        JsonObject o = Api.copy(item);
        JsonObject store = state.store(Api.i(item, "store_id"));
        if (store != null) {
            o.add("store", Api.store(store));
        }
        return o;
    }

    /** The item inside an order detail: goods_id, title, banner, banner_thumb. */
    static JsonObject inOrder(JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("goods_id", Api.i(item, "id"));
        o.addProperty("title", Api.s(item, "title"));
        o.addProperty("banner", Api.s(item, "banner"));
        o.addProperty("banner_thumb", Api.s(item, "banner_thumb"));
        return o;
    }

    private static JsonObject goods(Req req, int id) {
        JsonObject g = req.state.byId(GOODS, id);
        if (g == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "商品不存在");
        }
        return g;
    }

    // ---- endpoints ----

    private static JsonObject categoryList(Req req) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject c : req.state.table("goods_categories")) {
            rows.add(Api.copy(c));
        }
        return Api.ok(Api.array(rows));
    }

    /**
     * page, num, sort (0 by id, 1 price up, 2 price down, 3 sales up, 4 sales down), cityId, storeId,
     * categoryId, min_price / max_price (promote price, yuan; each only when above 0), keyword (name,
     * brief or promotion words).
     */
    private static JsonObject goodsList(Req req) {
        int cityId = req.num("cityId", 0);
        int storeId = req.num("storeId", 0);
        int categoryId = req.num("categoryId", 0);
        int min = req.num("min_price", 0);
        int max = req.num("max_price", 0);
        String keyword = req.str("keyword");
        List<JsonObject> rows = req.state.where(GOODS, g -> {
            double price = Api.d(g, "promote_price");
            return at(req.state, g, cityId, storeId)
                    && (categoryId <= 0 || Api.i(g, "category_id") == categoryId)
                    && (min <= 0 || price >= min)
                    && (max <= 0 || price <= max)
                    && (keyword.isEmpty() || Api.s(g, "name").contains(keyword)
                    || Api.s(g, "brief").contains(keyword) || Api.s(g, "promote_word").contains(keyword));
        });
        Comparator<JsonObject> order;
        switch (req.num("sort", 0)) {
            case 1:
                order = Comparator.comparingDouble(g -> Api.d(g, "promote_price"));
                break;
            case 2:
                order = Comparator.comparingDouble((JsonObject g) -> Api.d(g, "promote_price")).reversed();
                break;
            case 3:
                order = Comparator.comparingInt(g -> Api.i(g, "volume"));
                break;
            case 4:
                order = Comparator.comparingInt((JsonObject g) -> Api.i(g, "volume")).reversed();
                break;
            default:
                order = Comparator.comparingInt(g -> Api.i(g, "id"));
        }
        rows.sort(order);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : rows) {
            out.add(listRow(g));
        }
        return Api.page(out, req);
    }

    /** id: the goods (CarGoodsDetailModel, flat) with its store and is_favorite for the logged-in user. */
    private static JsonObject goodsDesc(Req req) {
        JsonObject g = goods(req, req.num("id", 0));
        JsonObject o = withStore(req.state, g);
        JsonObject user = req.user();
        o.addProperty("is_favorite", user != null
                && Favourites.isFavourite(req.state, Api.i(user, "id"), 1, Api.i(g, "id")));
        return Api.okFlat(o);
    }

    /** goods_id, number, staff_id: a new unpaid goods order at the goods' store; replies its order_no. */
    private static JsonObject submitOrder(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject g = goods(req, req.num("goods_id", 0));
        JsonObject staff = Stores.chosenStaff(req);
        int number = Math.max(1, req.num("number", 1));
        JsonObject order = Orders.create(req.state, Orders.TYPE_GOODS, Api.i(user, "id"), Api.i(g, "store_id"),
                Api.i(staff, "id"));
        order.addProperty("goods_id", Api.i(g, "id"));
        order.addProperty("number", number);
        order.addProperty("pay_money", Api.money(Api.d(g, "promote_price") * number));
        return Orders.placed(order, "下单成功");
    }

    /** order_no: CarGoodsOrderDetailModel under d — the shared order detail, number, user_status and goods. */
    private static JsonObject orderDetail(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject order = Orders.readable(req, user, Orders.TYPE_GOODS);
        JsonObject d = Orders.detail(req.state, order);
        d.addProperty("number", Api.i(order, "number"));
        d.addProperty("user_status", Api.i(order, "user_status"));
        JsonObject g = req.state.byId(GOODS, Api.i(order, "goods_id"));
        if (g != null) {
            JsonObject o = inOrder(g);
            o.addProperty("guide_price", Api.s(g, "guide_price"));
            o.addProperty("promote_price", Api.s(g, "promote_price"));
            o.addProperty("promote_word", Api.s(g, "promote_word"));
            d.add("goods", o);
        }
        return Api.ok(d);
    }

    /** storeId (> 0: the city of that store; else every city that has a store): [{cityId, cityName, id, name}]. */
    private static JsonObject cityList(Req req) {
        int storeId = req.num("storeId", 0);
        JsonArray d = new JsonArray();
        for (JsonObject c : req.state.table("cities")) {
            int cityId = Api.i(c, "cityId");
            boolean served = req.state.first("stores", s -> Api.i(s, "cityId") == cityId
                    && (storeId <= 0 || Api.i(s, "id") == storeId)) != null;
            if (served) {
                d.add(Api.copy(c));
            }
        }
        return Api.ok(d);
    }

    /** cityId (absent: all): the stores as [{storeId, id, short_name, name, cityId}]. */
    private static JsonObject shortStoreList(Req req) {
        int cityId = req.num("cityId", 0);
        JsonArray d = new JsonArray();
        for (JsonObject s : req.state.table("stores")) {
            if (cityId > 0 && Api.i(s, "cityId") != cityId) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("storeId", Api.i(s, "id"));
            o.addProperty("id", Api.i(s, "id"));
            o.addProperty("short_name", Api.s(s, "short_name"));
            o.addProperty("name", Api.s(s, "name"));
            o.addProperty("cityId", Api.i(s, "cityId"));
            d.add(o);
        }
        return Api.ok(d);
    }
}
