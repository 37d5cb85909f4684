// Stand-in for the app's platform server: HTTP on 127.0.0.1, each path a small route over the Store.
package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlatformServer {

    public static final String DATA_FILE = "stubs/standin/server/platform-data.json";

    public interface Route {
        Object answer(Call call) throws Exception;
    }

    public final Store store;
    private final Map<String, Route> routes = new ConcurrentHashMap<String, Route>();
    private final HttpServer http;
    private final ExecutorService workers = Executors.newCachedThreadPool();
    private static final Gson GSON = new Gson();

    public PlatformServer(File dataFile, int port) throws IOException {
        store = new Store(dataFile);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(workers);
        AccountRoutes.register(this);
        UpgradeRoutes.register(this);
        CoursewareRoutes.register(this);
        ShelfRoutes.register(this);
        StoreRoutes.register(this);
    }

    /** Starts on the given port (0: a free one), seeded from the data file under the project root. */
    public static PlatformServer start(int port) throws IOException {
        PlatformServer server = new PlatformServer(new File(DATA_FILE), port);
        server.http.start();
        return server;
    }

    public void on(String path, Route route) {
        routes.put(path, route);
    }

    /** The base URL, ending in "/": the app's api, upload and res host. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        workers.shutdownNow();
    }

    public static JsonObject ok(Object info) {
        JsonObject answer = answer(0, "成功");
        answer.add("info", GSON.toJsonTree(info));
        return answer;
    }

    public static JsonObject answer(int code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        return answer;
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        int status = 200;
        String type = "application/json; charset=UTF-8";
        byte[] out;
        try {
            Route route = routes.get(path);
            File file = path.startsWith("res/") ? store.file(path.substring(4)) : null;
            Object answer = route == null ? null : route.answer(new Call(this, ex));
            if (answer instanceof byte[]) {
                type = "application/zip";
                out = (byte[]) answer;
            } else if (route != null) {
                out = GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else if (file != null) {
                type = "application/zip";
                out = Files.readAllBytes(file.toPath());
            } else {
                status = 404;
                out = GSON.toJson(answer(404, "no such path: " + path)).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            status = 500;
            out = GSON.toJson(answer(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        OutputStream body = ex.getResponseBody();
        body.write(out);
        body.close();
    }

    /** By hand, from the project root: prints the base URL and serves until stopped. */
    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).baseUrl());
    }
}
