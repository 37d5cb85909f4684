// Stand-in for the app's platform server: the student home and the book shelf (class, homework state, book
// permissions, notices, a book's goods and their status for the reader).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

final class ShelfRoutes {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(PlatformServer server) {
        server.on("device/getSchoolGradeClass.json", ShelfRoutes::gradeClass);
        server.on("courseWareAction/getWorkListByAll.json", ShelfRoutes::studentHomework);
        server.on("user/findRemindByAidOrBcl.json", ShelfRoutes::reminds);
    }

    /** ClsListBean&lt;List&lt;SchoolGradeClass&gt;&gt;: the school's classes with the given classId (all without one). */
    static Object gradeClass(Call call) {
        String classId = call.param("classId");
        JsonArray classes = new JsonArray();
        for (JsonElement grade : call.store.object("school").getAsJsonArray("grades")) {
            for (JsonElement c : grade.getAsJsonObject().getAsJsonArray("classes")) {
                JsonObject item = c.getAsJsonObject().deepCopy();
                if (classId == null || classId.equals(item.get("classId").getAsString())) {
                    item.addProperty("gradeId", grade.getAsJsonObject().get("gradeId").getAsString());
                    item.addProperty("gradeName", grade.getAsJsonObject().get("gradeName").getAsString());
                    classes.add(item);
                }
            }
        }
        return PlatformServer.ok(classes);
    }

    /**
     * StuHomeworkInfoBean: the homework of the student's class, each with its completeStatus for this student:
     * 1 answered, 3 not answered and open, 4 not answered and past its end; status 0 asks for all.
     */
    static Object studentHomework(Call call) {
        JsonObject student = call.store.find("users", "userId", call.param("studentId"));
        if (student == null) {
            return PlatformServer.answer(1, "学生不存在");
        }
        int status = call.intParam("status", 0);
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject work : call.store.where("homework", "classId", student.get("classNo").getAsString())) {
            JsonObject item = work.deepCopy();
            int complete = !call.store.where("answers", "homeworkId", work.get("id").getAsString(),
                    "studentId", call.param("studentId")).isEmpty() ? 1
                    : millis(work.get("endTime").getAsString()) > System.currentTimeMillis() ? 3 : 4;
            item.addProperty("completeStatus", complete);
            if (status == 0 || status == complete) {
                found.add(item);
            }
        }
        return PlatformServer.ok(page(call, found));
    }

    /** MainMessageBean: the notices of the business channel, newest first. */
    static Object reminds(Call call) {
        List<JsonObject> found = call.store.where("reminds", "businessChannel", call.param("businessChannel"));
        JsonArray info = new JsonArray();
        for (int i = found.size() - 1; i >= 0; i--) {
            info.add(found.get(i));
        }
        return PlatformServer.ok(info);
    }

    private static long millis(String time) {
        try {
            return new SimpleDateFormat(TIME).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    private static JsonArray page(Call call, List<JsonObject> found) {
        int size = call.intParam("pageSize", 20);
        int from = Math.max(call.intParam("currentPage", 1) - 1, 0) * size;
        JsonArray items = new JsonArray();
        for (JsonObject item : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            items.add(item);
        }
        return items;
    }
}
