// Stand-in for the app's backend server, which can't be had here. It does the server's work on
// in-memory state seeded from stubs/server/seed.json: every endpoint answers on GET and POST with HTTP
// 200 and a JSON envelope {"c":0,"m":"...",...} (codes as in the app's Constant.API_RETURN_CODE), the
// session is a cookie set by /login and /register, and it serves the files it hands out.
//
// Run it alone (from the repository root, so that stubs/server/seed.json is found):
//   javac -d <classes> -cp <gson jar> $(find stubs/server -name '*.java')
//   java -cp <classes>:<gson jar> backend.StandInServer 18080
// and point the app at it with -Djyqc.domain=http://127.0.0.1:18080.
//
// Areas: each part of the API is one class with a static register(Routes r) that adds its paths,
// r.add("/path", Area::handler), handler = JsonObject handle(Req req); list it in AREAS below.
// Shared helpers are in Api (replies, errors, paging, shapes), Req (parameters, uploads, session)
// and State (tables seeded from seed.json).
//
// In tests: StandInServer.ensureStarted() (port of the system property jyqc.domain) once per JVM;
// StandInServer.lastSmsCode(mobile) gives the SMS code last sent to a number. Both work across class
// loaders (Robolectric may load these classes once per sandbox): the running port and the SMS codes
// are kept in JVM-wide system properties.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

public final class StandInServer {

    public static final int DEFAULT_PORT = 18080;

    /** JVM-wide record of the port a stand-in server of this JVM listens on. */
    private static final String PORT_PROPERTY = "standin.server.port";
    /** JVM-wide record of SMS codes: SMS_PROPERTY + mobile -> code. */
    static final String SMS_PROPERTY = "standin.sms.";

    /** The areas of the API; each adds its endpoints to the routing table. One line per area. */
    private static final List<Consumer<Routes>> AREAS = Arrays.asList(
            Accounts::register,
            Orders::register,
            Stores::register,
            Cars::register,
            Favourites::register,
            Cart::register,
            Goods::register,
            Integral::register,
            Chat::register,
            UserCars::register,
            CarRecords::register,
            Feedback::register,
            Violations::register,
            Insurance::register,
            Agency::register,
            UserOrders::register,
            Wallet::register,
            Care::register,
            Repair::register,
            StaffOrders::register,
            Statistics::register
    );

    private static StandInServer running;

    private final HttpServer http;
    private final ExecutorService workers;
    private final State state;
    private final Routes routes = new Routes();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    private StandInServer(int port) throws IOException {
        state = new State();
        for (Consumer<Routes> area : AREAS) {
            area.accept(routes);
        }
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(workers);
    }

    /** Starts a server on the port (0 = any free port) and makes it the one tests reach. */
    public static synchronized StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        running = server;
        System.setProperty(PORT_PROPERTY, String.valueOf(server.port()));
        return server;
    }

    /**
     * Starts the server on the port unless one of this JVM already listens there (idempotent, for tests).
     * Returns the server when it was started through this class loader, null when another class loader's
     * copy of these classes runs it. Started from a daemon thread, so that the server's dispatcher thread
     * does not keep the test JVM alive.
     */
    public static synchronized StandInServer ensureStarted(int port) {
        String runningPort = System.getProperty(PORT_PROPERTY);
        if (runningPort != null) {
            if (Integer.parseInt(runningPort) != port) {
                throw new IllegalStateException("stand-in server already runs on port " + runningPort);
            }
            return running;
        }
        StandInServer[] started = new StandInServer[1];
        Throwable[] failure = new Throwable[1];
        Thread starter = new Thread(() -> {
            try {
                started[0] = new StandInServer(port);
                started[0].http.start();
            } catch (IOException | RuntimeException | Error e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stand-in server could not start on port " + port, failure[0]);
        }
        running = started[0];
        System.setProperty(PORT_PROPERTY, String.valueOf(port));
        return running;
    }

    /** ensureStarted on the port of the system property jyqc.domain (e.g. http://127.0.0.1:18080). */
    public static StandInServer ensureStarted() {
        String domain = System.getProperty("jyqc.domain");
        int port = domain == null ? -1 : URI.create(domain).getPort();
        return ensureStarted(port > 0 ? port : DEFAULT_PORT);
    }

    public synchronized void stop() {
        http.stop(0);
        workers.shutdownNow();
        synchronized (StandInServer.class) {
            if (running == this) {
                running = null;
                System.clearProperty(PORT_PROPERTY);
            }
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public State state() {
        return state;
    }

    /** The SMS code last sent to the mobile number by a stand-in server of this JVM, or null. */
    public static String lastSmsCode(String mobile) {
        return System.getProperty(SMS_PROPERTY + mobile);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (StaticFiles.serves(state, path)) {
                StaticFiles.serve(ex, state, path);
                return;
            }
            Req req = null;
            JsonObject reply;
            try {
                req = Req.read(ex, state);
                Routes.Handler handler = routes.get(path);
                if (handler == null) {
                    System.err.println("stand-in server: no endpoint " + path);
                    reply = Api.error(Codes.ERR_SYSTEM, "接口不存在: " + path);
                } else {
                    synchronized (state) {
                        reply = handler.handle(req);
                    }
                }
            } catch (Api.ApiError e) {
                reply = Api.error(e.code, e.getMessage());
            } catch (Exception e) {
                System.err.println("stand-in server: " + path + " failed");
                e.printStackTrace();
                reply = Api.error(Codes.ERR_SYSTEM, "服务器错误");
            }
            if (req != null) {
                for (String cookie : req.setCookies) {
                    ex.getResponseHeaders().add("Set-Cookie", cookie);
                }
            }
            byte[] body = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } finally {
            ex.close();
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("stand-in server listening on http://127.0.0.1:" + port);
    }
}
