// Stand-in for the app's platform server: its store, seeded from platform-data.json, kept in memory.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Store {

    private final JsonObject data;
    private final File files;

    Store(File dataFile) throws IOException {
        Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8);
        try {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        files = Files.createTempDirectory("platform-files").toFile();
        files.deleteOnExit();
        for (JsonObject goods : list("goods")) {
            for (JsonElement res : goods.getAsJsonArray("resources")) {
                writeZip(res.getAsJsonObject());
            }
        }
    }

    /** The items of the named list, in a new list (users, books, goods, purchases, homework, answers, messages …). */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> items = new ArrayList<JsonObject>();
        if (data.has(name)) {
            for (JsonElement item : data.getAsJsonArray(name)) {
                items.add(item.getAsJsonObject());
            }
        }
        return items;
    }

    /** A top-level object of the data (school …), or null. */
    public synchronized JsonObject object(String name) {
        return data.has(name) ? data.getAsJsonObject(name) : null;
    }

    /** Items of the list whose fields equal the given values; a null value matches any (field, value, field, value …). */
    public synchronized List<JsonObject> where(String name, String... fieldsAndValues) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject item : list(name)) {
            boolean match = true;
            for (int i = 0; i < fieldsAndValues.length && match; i += 2) {
                String value = fieldsAndValues[i + 1];
                JsonElement field = item.get(fieldsAndValues[i]);
                match = value == null || (field != null && Objects.equals(field.getAsString(), value));
            }
            if (match) {
                found.add(item);
            }
        }
        return found;
    }

    public JsonObject find(String name, String field, String value) {
        List<JsonObject> found = where(name, field, value);
        return value == null || found.isEmpty() ? null : found.get(0);
    }

    /** Keeps what the app posts, so later reads see it. */
    public synchronized void add(String name, JsonObject item) {
        if (!data.has(name)) {
            data.add(name, new JsonArray());
        }
        data.getAsJsonArray(name).add(item);
    }

    /** The user with this account and password, given a new token; or null. */
    public synchronized JsonObject login(String accountNo, String password) {
        JsonObject user = find("users", "accountNo", accountNo);
        if (user == null || !user.get("password").getAsString().equals(password)) {
            return null;
        }
        user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
        return user;
    }

    /** A test's own purchase: nothing else marks goods as bought. */
    public void grant(String userId, String goodsId) {
        JsonObject purchase = new JsonObject();
        purchase.addProperty("userId", userId);
        purchase.addProperty("goodsId", goodsId);
        purchase.addProperty("bookId", find("goods", "goodsId", goodsId).get("bookId").getAsString());
        purchase.addProperty("status", "1");
        add("purchases", purchase);
    }

    /** A package's zip, made from the data at start (name: resourceId + ".zip"), or null. */
    public File file(String name) {
        File file = new File(files, name);
        return name.contains("/") || !file.isFile() ? null : file;
    }

    private void writeZip(JsonObject res) throws IOException {
        zip(res.get("resourceId").getAsString() + ".zip", res.getAsJsonObject("files"));
    }

    /** Makes a zip served under res/name (apps, templates, modules …) from its entries' texts. */
    public void zip(String name, JsonObject entries) throws IOException {
        File file = new File(files, name);
        file.deleteOnExit();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
        try {
            for (Map.Entry<String, JsonElement> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue().getAsString().getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } finally {
            zip.close();
        }
    }
}
