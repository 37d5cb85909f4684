// Stand-in for the app's platform server: one request, with its parameters from the query and the posted body.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Call {

    public final PlatformServer server;
    public final Store store;
    /** Query parameters, then those of a form body or of the app's URL-encoded {key:"value",…} body. */
    public final Map<String, String> params = new HashMap<String, String>();
    /** The posted body as sent (raw text posts, uploads). */
    public final byte[] body;

    Call(PlatformServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.store = server.store;
        readPairs(ex.getRequestURI().getRawQuery());
        body = readAll(ex.getRequestBody());
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            readPairs(text);
        } else if (text.startsWith("%7B")) {
            readObject(URLDecoder.decode(text, "UTF-8"));
        }
    }

    /** The parameter's value, or null when the request has none (the app drops empty ones). */
    public String param(String name) {
        return params.get(name);
    }

    public int intParam(String name, int otherwise) {
        String value = params.get(name);
        return value == null ? otherwise : Integer.parseInt(value);
    }

    private void readPairs(String pairs) throws IOException {
        if (pairs == null) {
            return;
        }
        for (String pair : pairs.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
    }

    private void readObject(String json) {
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(new JsonReader(new StringReader(json)))
                    .getAsJsonObject().entrySet()) {
                params.put(e.getKey(), e.getValue().getAsString());
            }
        } catch (RuntimeException notJson) {
            // a value holding quotes: the route reads the raw body
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
