// Stand-in for the app's backend server, which can't be had here: putting goods and cars in the
// shopping cart. Table cart, one row per item of a user:
//   {id, order_no (the row's own number; the app deletes by it), user_id, type (1 goods, 2 new car,
//    3 used car), goods_id (goods id, or car id for types 2 and 3), number, staff_id (adviser chosen),
//    store_id (the item's store), create_time}.
// Adding an item already in the cart with the same adviser adds to its number.
package backend;

import com.google.gson.JsonObject;

final class Cart {

    static final String CART = "cart";

    private Cart() {
    }

    static void register(Routes r) {
        r.add("/add_goods_cart", Cart::add);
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
        JsonObject staff = Stores.staffUser(req.state, req.num("staff_id", 0));
        if (staff == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "请选择顾问");
        }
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
        JsonObject reply = Api.ok("添加到购物车成功");
        reply.addProperty("order_no", Api.s(row, "order_no"));
        return reply;
    }
}
