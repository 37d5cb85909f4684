// Stand-in for the app's platform server: the upgrade paths (apps, courseware templates, H5 modules) and their files.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

final class UpgradeRoutes {

    static void register(PlatformServer server) throws IOException {
        for (String list : new String[] {"apps", "templates", "modules"}) {
            for (JsonObject item : server.store.list(list)) {
                server.store.zip(item.get("file").getAsString(), item.getAsJsonObject("files"));
            }
        }
        server.on("amsAction/updateCourseWareApp.json", UpgradeRoutes::courseWareApps);
        server.on("user/fileUpdate.json", UpgradeRoutes::templates);
        server.on("user/staticFileUpdate.json", UpgradeRoutes::modules);
    }

    /** ResponseInfo&lt;ArrayList&lt;AppInfoEntity&gt;&gt;: the asked apps newer than the given version, or to be removed (isupdate 5). */
    static Object courseWareApps(Call call) {
        List<String> ids = Arrays.asList(String.valueOf(call.param("appIds")).split(","));
        String version = call.param("version");
        JsonArray apps = new JsonArray();
        for (JsonObject app : call.store.list("apps")) {
            if (ids.contains(app.get("appId").getAsString()) && (app.get("isupdate").getAsInt() == 5
                    || version == null || newer(app.get("version").getAsString(), version))) {
                apps.add(item(call, app, "path", "appId", "appName", "name", "version", "isupdate"));
            }
        }
        return PlatformServer.ok(apps);
    }

    /** ResponseInfo&lt;TemplateListBean&gt;: every template with its version and file URL. */
    static Object templates(Call call) {
        JsonArray templates = new JsonArray();
        for (JsonObject template : call.store.list("templates")) {
            templates.add(item(call, template, "url", "swfname", "ver"));
        }
        JsonObject info = new JsonObject();
        info.add("template", templates);
        return PlatformServer.ok(info);
    }

    /** ResponseInfo&lt;ArrayList&lt;HtmlInfo&gt;&gt;: every H5 module package with its version and file URL. */
    static Object modules(Call call) {
        JsonArray modules = new JsonArray();
        for (JsonObject module : call.store.list("modules")) {
            modules.add(item(call, module, "filePath", "fileName", "version", "updateType", "upgradeType"));
        }
        return PlatformServer.ok(modules);
    }

    /** The record's fields as the app reads them, with the URL of its file under the given name. */
    private static JsonObject item(Call call, JsonObject from, String urlField, String... fields) {
        JsonObject item = new JsonObject();
        for (String field : fields) {
            item.add(field, from.get(field));
        }
        item.addProperty(urlField, call.server.baseUrl() + "res/" + from.get("file").getAsString());
        return item;
    }

    /** Whether the dotted version a is above b. */
    private static boolean newer(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d > 0;
            }
        }
        return false;
    }
}
