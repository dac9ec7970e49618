// Stand-in for the app's backend server, which can't be had here: its in-memory state.
// Every array of seed.json becomes a table (a list of JSON rows, keyed as the app reads them); every
// object stays a single setting (app, home). Areas add their own tables at run time (orders, cart,
// favourites, messages...) simply by naming them: table(name) creates an empty one.
// Handlers run one at a time (StandInServer holds the State's lock); the methods below take the same lock,
// so that tests reading the tables from their own thread never meet a handler halfway through a change.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class State {

    private static final String SEED_FILE = "stubs/server/seed.json";

    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private final Map<String, JsonObject> settings = new HashMap<>();
    private final Map<String, Integer> lastIds = new HashMap<>();
    /** session token -> user id */
    final Map<String, Integer> sessions = new HashMap<>();
    /** mobile -> last SMS code sent and not used yet */
    final Map<String, String> smsCodes = new HashMap<>();
    private int orderSeq;

    final Path uploads;

    State() throws IOException {
        JsonObject seed = readSeed();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) {
                    rows.add(row.getAsJsonObject());
                }
            } else if (e.getValue().isJsonObject()) {
                settings.put(e.getKey(), e.getValue().getAsJsonObject());
            }
        }
        uploads = Files.createTempDirectory("standin-server").resolve("uploads");
        Files.createDirectories(uploads);
    }

    private static JsonObject readSeed() throws IOException {
        Path file = Paths.get(SEED_FILE);
        if (Files.exists(file)) {
            try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(r).getAsJsonObject();
            }
        }
        // run from elsewhere than the repository root: the seed copied onto the classpath
        try (InputStream in = State.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new IOException(SEED_FILE + " not found (run from the repository root)");
            }
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    // ---- tables ----

    /** The live rows of a table; an unknown name gives a new empty table. */
    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** A single seed setting, e.g. setting("app").get("version"). */
    public synchronized JsonObject setting(String name) {
        return settings.get(name);
    }

    public synchronized List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                out.add(row);
            }
        }
        return out;
    }

    public synchronized JsonObject first(String table, Predicate<JsonObject> test) {
        for (JsonObject row : table(table)) {
            if (test.test(row)) {
                return row;
            }
        }
        return null;
    }

    /** The row whose "id" equals id, or null. */
    public JsonObject byId(String table, int id) {
        return first(table, row -> row.has("id") && Api.i(row, "id") == id);
    }

    /** Next unused "id" of a table (never reused, also after deletions). */
    public synchronized int nextId(String table) {
        int last = lastIds.computeIfAbsent(table, k -> {
            int max = 0;
            for (JsonObject row : table(k)) {
                if (row.has("id")) {
                    max = Math.max(max, Api.i(row, "id"));
                }
            }
            return max;
        });
        lastIds.put(table, last + 1);
        return last + 1;
    }

    /** Adds the row, giving it the next "id" when it has none. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        if (!row.has("id")) {
            row.addProperty("id", nextId(table));
        }
        table(table).add(row);
        return row;
    }

    /** A unique order number: time stamp plus a sequence. */
    public String newOrderNo() {
        orderSeq++;
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orderSeq % 10000);
    }

    // ---- users (customers type 1 and staff type 2; a staff member's user id is the staff id) ----

    public JsonObject user(int id) {
        return byId("users", id);
    }

    public JsonObject userByMobile(String mobile) {
        return first("users", u -> Api.s(u, "mobile").equals(mobile));
    }

    public JsonObject store(int id) {
        return byId("stores", id);
    }

    // ---- uploads ----

    /** Keeps an uploaded file; it is then served under the returned Upload's path (/uploads/...). */
    Req.Upload saveUpload(String field, String fileName, String contentType, byte[] data) throws IOException {
        String ext = "";
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1) {
            ext = fileName.substring(dot).replaceAll("[^A-Za-z0-9.]", "");
        }
        String name = System.currentTimeMillis() + "_" + nextId("_uploads") + ext;
        Path file = uploads.resolve(name);
        Files.write(file, data);
        return new Req.Upload(field, fileName, contentType, file, "/uploads/" + name);
    }
}
