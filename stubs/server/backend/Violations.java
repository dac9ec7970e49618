// Stand-in for the app's backend server, which can't be had here: the violation query. A violation
// record service can't be had, so the cities (peccancy_cities) and the records per plate and city
// (violations {hphm, city_code, lists [{date, area, act, fen, money}]}) are seeded.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class Violations {

    private Violations() {
    }

    static void register(Routes r) {
        r.add("/api/common/peccancy/page", Violations::cities);
        r.add("/api/common/peccancy/inquire", Violations::inquire);
    }

    /** d [{name, code, abbr, classno, engineno}]: the cities that can be queried. */
    private static JsonObject cities(Req req) {
        return Api.ok(Api.array(req.state.table("peccancy_cities")));
    }

    /** hphm (full plate), city_code, classno?, engineno? → d {hphm, city_code, lists}; none → empty lists. */
    private static JsonObject inquire(Req req) {
        String code = req.str("city_code");
        if (req.state.first("peccancy_cities", c -> Api.s(c, "code").equals(code)) == null) {
            throw Api.fail(Codes.ERR_NOT_EXIST, "暂不支持该城市的违章查询");
        }
        String plate = req.str("hphm").replace(" ", "").toUpperCase();
        JsonObject found = req.state.first("violations", v -> Api.s(v, "city_code").equals(code)
                && Api.s(v, "hphm").toUpperCase().equals(plate));
        JsonObject d = new JsonObject();
        d.addProperty("hphm", plate);
        d.addProperty("city_code", code);
        d.add("lists", found == null ? new JsonArray() : found.getAsJsonArray("lists").deepCopy());
        return Api.ok(d);
    }
}
