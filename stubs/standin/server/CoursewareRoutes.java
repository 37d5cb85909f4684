// Stand-in for the app's platform server: the courseware results (cwext.UrlHolder): answer reports and recordings.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;

final class CoursewareRoutes {

    static void register(PlatformServer server) {
        server.on("userAnswer/addAnwsers.json", CoursewareRoutes::addAnswers);
        server.on("elip/file/upload", CoursewareRoutes::upload);
    }

    /** Body {"uid","answers"}: kept with the pad's serial; refused for a uid that is no student, or no answers. */
    static Object addAnswers(Call call) {
        JsonObject report = JsonParser.parseString(new String(call.body, StandardCharsets.UTF_8)).getAsJsonObject();
        JsonElement answers = report.get("answers");
        String uid = report.get("uid").getAsString();
        if (call.store.where("users", "userId", uid, "userType", "1").isEmpty()) {
            return PlatformServer.answer(1, "用户不存在");
        }
        if (answers == null || (answers.isJsonArray() ? answers.getAsJsonArray().size() == 0
                : !answers.isJsonObject() || answers.getAsJsonObject().size() == 0)) {
            return PlatformServer.answer(2, "没有答案");
        }
        report.addProperty("serial", call.param("serial"));
        call.store.add("courseAnswers", report);
        return PlatformServer.ok(null);
    }

    /** Multipart: the file part and the fields (uid, filePath, fileName, isTransCode …); kept with the file's bytes. */
    static Object upload(Call call) {
        byte[] body = call.body;
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = text.substring(0, text.indexOf("\r\n"));
        JsonObject file = new JsonObject();
        for (int at = text.indexOf(boundary); ; ) {
            int head = at + boundary.length() + 2;
            int next = text.indexOf(boundary, head);
            if (next < 0) {
                break;
            }
            int data = text.indexOf("\r\n\r\n", head) + 4;
            String headers = text.substring(head, data);
            String name = headers.replaceAll("(?s).*?name=\"([^\"]*)\".*", "$1");
            byte[] value = Arrays.copyOfRange(body, data, next - 2);
            if (headers.contains("filename=")) {
                file.addProperty("data", Base64.getEncoder().encodeToString(value));
            } else {
                file.addProperty(name, new String(value, StandardCharsets.UTF_8));
            }
            at = next;
        }
        if (!file.has("data") || !file.has("uid")) {
            return PlatformServer.answer(1, "缺少文件");
        }
        call.store.add("courseFiles", file);
        return PlatformServer.ok(file.get("filePath").getAsString() + file.get("fileName").getAsString());
    }
}
