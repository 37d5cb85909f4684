// Stand-in for the homework server (homework.example): what the H5 homework apps ask through the pad (stud/*,
// tech/index.php, tech/assign.php), the teacher's homework web pages (tech/*.php) and the student's web portal page.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

final class HomeworkRoutes {

    static void register(PlatformServer server) {
        server.on("stud/works.php", HomeworkRoutes::studentWorks);
        server.on("stud/submit.php", HomeworkRoutes::submit);
        server.on("tech/index.php", HomeworkRoutes::classWorks);
        server.on("tech/assign.php", HomeworkRoutes::assign);
        server.page("tech/techworks.php", HomeworkRoutes::worksPage);
        server.page("tech/techstaywork.php", HomeworkRoutes::stayWorksPage);
        server.page("tech/techallwork.php", HomeworkRoutes::workPage);
        server.page("portal/student/pad.php", HomeworkRoutes::portal);
    }

    /** The homework of the student's (uid) class, each with status 1 when the student has handed it in, else 0. */
    static Object studentWorks(Call call) {
        JsonObject student = call.store.find("users", "userId", call.param("uid"));
        if (student == null) {
            return PlatformServer.answer(1, "学生不存在");
        }
        JsonArray works = new JsonArray();
        for (JsonObject work : call.store.where("homework", "classId", student.get("classNo").getAsString())) {
            JsonObject item = work.deepCopy();
            item.addProperty("status", done(call.store, call.param("uid"), id(work)) ? 1 : 0);
            works.add(item);
        }
        return PlatformServer.ok(works);
    }

    /** A student's report, message {"uid","homeworkId",…}: kept; refused for an unknown student or homework. */
    static Object submit(Call call) {
        String message = call.param("message");
        JsonObject report = message == null ? new JsonObject() : JsonParser.parseString(message).getAsJsonObject();
        String uid = report.has("uid") ? report.get("uid").getAsString() : null;
        String workId = report.has("homeworkId") ? report.get("homeworkId").getAsString() : null;
        if (uid == null || call.store.where("users", "userId", uid, "userType", "1").isEmpty()
                || call.store.find("homework", "id", workId) == null) {
            return PlatformServer.answer(1, "没有该学生或作业");
        }
        report.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        call.store.add("homeworkReports", report);
        return PlatformServer.ok(null);
    }

    /**
     * The teacher's (tid) homework of class cid with each one's handed-in count ("done") of the class's students
     * ("total"); method "new" answers the newest one that not all have handed in, or none.
     */
    static Object classWorks(Call call) {
        List<JsonObject> works = works(call.store, call.param("cid"), call.param("tid"));
        if (!"new".equals(call.param("method"))) {
            return PlatformServer.ok(works);
        }
        JsonObject newest = null;
        for (JsonObject work : works) {
            if (work.get("done").getAsInt() < work.get("total").getAsInt() && (newest == null
                    || work.get("startTime").getAsString().compareTo(newest.get("startTime").getAsString()) > 0)) {
                newest = work;
            }
        }
        return PlatformServer.ok(newest);
    }

    /** New homework for class cid from its teacher tid (title, content, endTime); refused for another's class. */
    static Object assign(Call call) {
        String cid = call.param("cid");
        String tid = call.param("tid");
        if (!teaches(call.store, tid, cid)) {
            return PlatformServer.answer(1, "不是该班的老师");
        }
        if (blank(call.param("title")) || blank(call.param("content"))) {
            return PlatformServer.answer(2, "请填写作业内容");
        }
        int id = 900;
        for (JsonObject work : call.store.list("homework")) {
            id = Math.max(id, Integer.parseInt(id(work)));
        }
        JsonObject work = new JsonObject();
        work.addProperty("id", String.valueOf(id + 1));
        work.addProperty("title", call.param("title"));
        work.addProperty("teacherId", tid);
        work.addProperty("classId", cid);
        work.addProperty("content", call.param("content"));
        work.addProperty("startTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        work.addProperty("endTime", call.param("endTime"));
        call.store.add("homework", work);
        return PlatformServer.ok(work);
    }

    /** Page: all the homework of the class. */
    static Object worksPage(Call call) {
        return page("全部作业", rows(works(call.store, call.param("cid"), call.param("tid")), false));
    }

    /** Page: the homework of the class that not all have handed in. */
    static Object stayWorksPage(Call call) {
        return page("待完成作业", rows(works(call.store, call.param("cid"), call.param("tid")), true));
    }

    /** Page: one homework (id) of the class, and who has handed it in. */
    static Object workPage(Call call) {
        JsonObject work = call.store.find("homework", "id", call.param("id"));
        if (work == null || !work.get("classId").getAsString().equals(call.param("cid"))) {
            return page("作业", "<p>没有该作业</p>");
        }
        StringBuilder body = new StringBuilder("<h2>" + text(work, "title") + "</h2><p>" + text(work, "content")
                + "</p><ul>");
        for (JsonObject student : call.store.where("users", "userType", "1", "classNo", call.param("cid"))) {
            body.append("<li>").append(text(student, "userName"))
                    .append(done(call.store, id(student, "userId"), id(work)) ? " 已完成" : " 未完成").append("</li>");
        }
        return page("作业详情", body.append("</ul>").toString());
    }

    /** The student's web portal, a page of its own (student-pad.html beside the data file). */
    static Object portal(Call call) throws Exception {
        return new String(Files.readAllBytes(new File(new File(PlatformServer.DATA_FILE).getParentFile(),
                "student-pad.html").toPath()), StandardCharsets.UTF_8);
    }

    private static List<JsonObject> works(Store store, String cid, String tid) {
        List<JsonObject> students = store.where("users", "userType", "1", "classNo", cid);
        List<JsonObject> works = new ArrayList<JsonObject>();
        for (JsonObject work : store.where("homework", "classId", cid, "teacherId", tid)) {
            int done = 0;
            for (JsonObject student : students) {
                done += done(store, id(student, "userId"), id(work)) ? 1 : 0;
            }
            JsonObject item = work.deepCopy();
            item.addProperty("done", done);
            item.addProperty("total", students.size());
            works.add(item);
        }
        return works;
    }

    /** Handed in: a report from the H5 app, or the courseware's answers for it. */
    private static boolean done(Store store, String uid, String workId) {
        return !store.where("homeworkReports", "uid", uid, "homeworkId", workId).isEmpty()
                || !store.where("answers", "studentId", uid, "homeworkId", workId).isEmpty();
    }

    private static boolean teaches(Store store, String tid, String cid) {
        for (JsonElement grade : store.object("school").getAsJsonArray("grades")) {
            for (JsonElement c : grade.getAsJsonObject().getAsJsonArray("classes")) {
                JsonObject item = c.getAsJsonObject();
                if (item.get("classId").getAsString().equals(cid) && item.get("teacherId").getAsString().equals(tid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String rows(List<JsonObject> works, boolean open) {
        StringBuilder rows = new StringBuilder("<table>");
        for (JsonObject work : works) {
            if (!open || work.get("done").getAsInt() < work.get("total").getAsInt()) {
                rows.append("<tr><td>").append(text(work, "title")).append("</td><td>").append(text(work, "endTime"))
                        .append("</td><td>").append(work.get("done")).append('/').append(work.get("total"))
                        .append("</td></tr>");
            }
        }
        return rows.append("</table>").toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p id=\"teacher\"></p>" + body + "<script>document.getElementById('teacher').textContent"
                + " = JSON.parse(phoneApi.getTeacherInfo()).info.userName;</script></body></html>";
    }

    private static String text(JsonObject item, String field) {
        return item.has(field) && !item.get(field).isJsonNull() ? item.get(field).getAsString()
                .replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") : "";
    }

    private static boolean blank(String value) {
        return value == null || value.trim().isEmpty();
    }

    private static String id(JsonObject work) {
        return id(work, "id");
    }

    private static String id(JsonObject item, String field) {
        return item.get(field).getAsString();
    }
}
