// Stand-in for the app's backend server, which can't be had here: the user's favourites (关注) of goods
// and cars. Table favourites: {id, user_id, type (1 goods, 2 new car, 3 used car), item_id (goods id or
// car id), create_time}. Points goods are favourited by the app with type 1 too, so they are kept as
// the goods of that id.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class Favourites {

    static final String FAVOURITES = "favourites";

    private Favourites() {
    }

    static void register(Routes r) {
        r.add("/api/user/favorite/add", Favourites::add);
        r.add("/api/user/favorite/delete", Favourites::delete);
        r.add("/api/user/favorite/list", Favourites::list);
    }

    /** Whether the user has the item of the type (1 goods, 2 new car, 3 used car) in favourites. */
    static boolean isFavourite(State state, int userId, int type, int itemId) {
        return find(state, userId, type, itemId) != null;
    }

    private static JsonObject find(State state, int userId, int type, int itemId) {
        return state.first(FAVOURITES, f -> Api.i(f, "user_id") == userId && Api.i(f, "type") == type
                && Api.i(f, "item_id") == itemId);
    }

    /** The goods or car the favourite names, or null when there is none of that type. */
    private static JsonObject item(State state, int type, int itemId) {
        if (type == 1) {
            return state.byId("goods", itemId);
        }
        JsonObject car = Cars.car(state, itemId);
        return car != null && Api.i(car, "kind") == type - 1 ? car : null;
    }

    private static int type(Req req) {
        int type = req.num("type", 0);
        if (type < 1 || type > 3) {
            throw Api.fail(Codes.ERR_ORDER_TYPE, "收藏类型错误");
        }
        return type;
    }

    /** type, item_id: 42 for an unknown item, 43 when it is already a favourite. */
    private static JsonObject add(Req req) {
        JsonObject user = req.requireLogin();
        int type = type(req);
        int itemId = req.num("item_id", 0);
        if (item(req.state, type, itemId) == null) {
            throw Api.fail(Codes.ERR_FAV_ITEM_NOT_EXIST, "收藏的商品不存在");
        }
        if (isFavourite(req.state, Api.i(user, "id"), type, itemId)) {
            throw Api.fail(Codes.ERR_FAV_EXIST, "已经收藏过了");
        }
        JsonObject f = new JsonObject();
        f.addProperty("user_id", Api.i(user, "id"));
        f.addProperty("type", type);
        f.addProperty("item_id", itemId);
        f.addProperty("create_time", Api.now());
        req.state.insert(FAVOURITES, f);
        return Api.ok("收藏成功");
    }

    /** item_id, type: 42 when it is not a favourite. */
    private static JsonObject delete(Req req) {
        JsonObject user = req.requireLogin();
        JsonObject f = find(req.state, Api.i(user, "id"), type(req), req.num("item_id", 0));
        if (f == null) {
            throw Api.fail(Codes.ERR_FAV_ITEM_NOT_EXIST, "未收藏该商品");
        }
        req.state.table(FAVOURITES).remove(f);
        return Api.ok("取消收藏");
    }

    /**
     * page, size, type: the user's favourites of the type, newest first, as {id (item id), title, banner,
     * guide_price, promote_price, promote_word, type} (FavouriteCarModel / FavouriteGoodsModel).
     */
    private static JsonObject list(Req req) {
        JsonObject user = req.requireLogin();
        int type = type(req);
        int userId = Api.i(user, "id");
        List<JsonObject> favs = new ArrayList<>(req.state.where(FAVOURITES,
                f -> Api.i(f, "user_id") == userId && Api.i(f, "type") == type));
        Collections.reverse(favs);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject f : favs) {
            JsonObject item = item(req.state, type, Api.i(f, "item_id"));
            if (item == null) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", Api.i(item, "id"));
            o.addProperty("type", type);
            o.addProperty("title", Api.s(item, "title"));
            o.addProperty("banner", type == 1 ? Api.s(item, "banner") : Api.s(item, "img"));
            o.addProperty("banner_thumb", type == 1 ? Api.s(item, "banner_thumb") : Api.s(item, "img"));
            o.addProperty("guide_price", Api.s(item, "guide_price"));
            o.addProperty("promote_price", Api.s(item, "promote_price"));
            o.addProperty("promote_word", Api.s(item, "promote_word"));
            o.addProperty("create_time", Api.s(f, "create_time"));
            rows.add(o);
        }
        return Api.page(rows, req);
    }
}
