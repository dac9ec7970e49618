// Stand-in for the app's backend server, which can't be had here: the routing table, path -> handler.
// Each area class adds its paths in its static register(Routes).
package backend;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

public final class Routes {

    /** One endpoint: returns the whole reply envelope, or throws Api.ApiError for a business error. */
    public interface Handler {
        JsonObject handle(Req req) throws Exception;
    }

    private final Map<String, Handler> table = new HashMap<>();

    public void add(String path, Handler handler) {
        if (table.put(path, handler) != null) {
            throw new IllegalStateException("route registered twice: " + path);
        }
    }

    Handler get(String path) {
        return table.get(path);
    }
}
