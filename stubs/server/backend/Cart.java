// Stand-in for the app's backend server, which can't be had here: putting goods and cars in the
// shopping cart. Table cart, one row per item of a user:
//   {id, order_no (the row's own number; the app deletes by it), user_id, type (1 goods, 2 new car,
//    3 used car), goods_id (goods id, or car id for types 2 and 3), number, staff_id (adviser chosen),
//    store_id (the item's store), create_time}.
// Adding an item already in the cart with the same adviser adds to its number. The list groups the
// user's items by store, newest first.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Cart {

    static final String CART = "cart";

    private Cart() {
    }

    static void register(Routes r) {
        r.add("/add_goods_cart", Cart::add);
        r.add("/del_goods_cart", Cart::delete);
        r.add("/api/cart/list", Cart::list);
    }

    /** goods_id, number, staff_id, type. */
    private static JsonObject add(Req req) {
        JsonObject user = req.requireLogin();
        int type = req.num("type", 1);
        int itemId = req.num("goods_id", 0);
        JsonObject item;
        if (type == 1) {
            item = req.state.byId("goods", itemId);
        } else if (type == 2 || type == 3) {
            item = Cars.car(req.state, itemId);
            if (item != null && Api.i(item, "kind") != type - 1) {
                item = null;
            }
        } else {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "商品类型错误");
        }
        if (item == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "商品不存在");
        }
        JsonObject staff = Stores.chosenStaff(req);
        int number = Math.max(1, req.num("number", 1));
        int userId = Api.i(user, "id");
        int staffId = Api.i(staff, "id");
        JsonObject row = req.state.first(CART, c -> Api.i(c, "user_id") == userId && Api.i(c, "type") == type
                && Api.i(c, "goods_id") == itemId && Api.i(c, "staff_id") == staffId);
        if (row != null) {
            row.addProperty("number", Api.i(row, "number") + number);
        } else {
            row = new JsonObject();
            row.addProperty("order_no", req.state.newOrderNo());
            row.addProperty("user_id", userId);
            row.addProperty("type", type);
            row.addProperty("goods_id", itemId);
            row.addProperty("number", number);
            row.addProperty("staff_id", staffId);
            row.addProperty("store_id", Api.i(item, "store_id"));
            row.addProperty("create_time", Api.now());
            req.state.insert(CART, row);
        }
        return Orders.placed(row, "添加到购物车成功");
    }

    /** order_no, type: removes the user's cart row; 41 when there is none. */
    private static JsonObject delete(Req req) {
        JsonObject user = req.requireLogin();
        String orderNo = req.str("order_no");
        int type = req.num("type", 0);
        JsonObject row = req.state.first(CART, c -> Api.i(c, "user_id") == Api.i(user, "id")
                && Api.s(c, "order_no").equals(orderNo) && Api.i(c, "type") == type);
        if (row == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "购物车中没有该商品");
        }
        req.state.table(CART).remove(row);
        return Api.ok("删除成功");
    }

    /**
     * page, size: the user's cart by store, one page of stores, as TrolleyModel {store_id, store_name,
     * amount (the store's goods in yuan), list:[{order_no, goods_id, type, number, title, promote_word,
     * guide_price, promote_price (a number), pay_money, banner, banner_thumb}]}.
     */
    private static JsonObject list(Req req) {
        JsonObject user = req.requireLogin();
        int userId = Api.i(user, "id");
        List<JsonObject> rows = req.state.where(CART, c -> Api.i(c, "user_id") == userId);
        Map<Integer, JsonObject> stores = new LinkedHashMap<>();
        for (JsonObject c : Orders.newestFirst(rows)) {
            int type = Api.i(c, "type");
            int itemId = Api.i(c, "goods_id");
            JsonObject item = type == 1 ? req.state.byId("goods", itemId) : Cars.car(req.state, itemId);
            if (item == null) {
                continue;
            }
            int storeId = Api.i(c, "store_id");
            JsonObject group = stores.computeIfAbsent(storeId, id -> {
                JsonObject store = req.state.store(id);
                JsonObject o = new JsonObject();
                o.addProperty("store_id", id);
                o.addProperty("store_name", store == null ? "" : Api.s(store, "name"));
                o.addProperty("amount", 0.0);
                o.add("list", new JsonArray());
                return o;
            });
            int number = Api.i(c, "number");
            double price = Api.d(item, "promote_price");
            JsonObject o = new JsonObject();
            o.addProperty("order_no", Api.s(c, "order_no"));
            o.addProperty("goods_id", itemId);
            o.addProperty("type", type);
            o.addProperty("number", number);
            o.addProperty("title", Api.s(item, "title"));
            o.addProperty("promote_word", Api.s(item, "promote_word"));
            o.addProperty("guide_price", Api.s(item, "guide_price"));
            o.addProperty("promote_price", price);
            o.addProperty("pay_money", Api.money(type == 1 ? price * number : 0));
            o.addProperty("banner", type == 1 ? Api.s(item, "banner") : Api.s(item, "img"));
            o.addProperty("banner_thumb", type == 1 ? Api.s(item, "banner_thumb") : Api.s(item, "img"));
            group.getAsJsonArray("list").add(o);
            if (type == 1) {
                group.addProperty("amount", Api.d(group, "amount") + price * number);
            }
        }
        List<JsonObject> out = new ArrayList<>(stores.values());
        for (JsonObject group : out) {
            group.addProperty("amount", Api.money(Api.d(group, "amount")));
        }
        return Api.page(out, req);
    }
}
