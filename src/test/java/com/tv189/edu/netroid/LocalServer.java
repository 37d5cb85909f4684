package com.tv189.edu.netroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.duowan.mobile.netroid.RequestQueue;
import com.sun.net.httpserver.HttpExchange;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;


/** HTTP server on 127.0.0.1 for the tests: answers each path as set, keeps every request it got. */
public class LocalServer {

    public static class Hit {
        public final String uri;
        public final String contentType;
        public final byte[] body;

        Hit(String uri, String contentType, byte[] body) {
            this.uri = uri;
            this.contentType = contentType;
            this.body = body;
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Handler threads add to this list while the test thread reads it.
     */
    public final List<Hit> hits = new CopyOnWriteArrayList<Hit>();
    private final Map<String, Object[]> mReplies = new ConcurrentHashMap<String, Object[]>();
    private final HttpServer mServer;

    public LocalServer() throws IOException {
        // Port 0 picks a free port; port() reports which one.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                hits.add(new Hit(ex.getRequestURI().toString(),
                        ex.getRequestHeaders().getFirst("Content-Type"), read(ex.getRequestBody())));
                // Replies are looked up by path only, so the query string does not matter. Unset
                // paths get a 404 with an empty body.
                Object[] reply = mReplies.get(ex.getRequestURI().getPath());
                if (reply == null) {
                    reply = new Object[] {404, "text/plain", new byte[0]};
                }
                byte[] body = (byte[]) reply[2];
                ex.getResponseHeaders().set("Content-Type", (String) reply[1]);
                // For HttpExchange, -1 means no body; 0 would mean chunked transfer.
                ex.sendResponseHeaders((Integer) reply[0], body.length == 0 ? -1 : body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        // A cached pool lets several requests be answered at the same time instead of one after
        // another.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    /** The app-wide queue ElipApp made. */
    public static RequestQueue queue() {
        return RequestManager.getInstance().getQueue();
    }

    public int port() {
        return mServer.getAddress().getPort();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + port() + path;
    }

    public void reply(String path, int status, String contentType, byte[] body) {
        // A later reply for the same path replaces the earlier one.
        mReplies.put(path, new Object[] {status, contentType, body});
    }

    public void reply(String path, String json) {
        reply(path, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Idles once before the first check, so work already queued on the main thread is counted.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
