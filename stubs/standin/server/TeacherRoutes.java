// Stand-in for the app's platform server: the teacher's paths (the classes taught, a class's answers, students
// removed and join requests approved, the homework analytics per class and per student, a unit's learning, the
// message board), each answered from the store. Counts, rates and averages are computed over the asked days from
// the store's homework, answers and remarks; an answer with a score is a voice answer, any other is objective
// (right when isRight is 1).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

final class TeacherRoutes {

    /** A figure of a row of the analytics: added to the row for its students; false when they have none. */
    private interface Figure {
        boolean add(Call call, JsonObject row, List<JsonObject> works, List<JsonObject> students, boolean wholeClass);
    }

    static void register(PlatformServer server) {
        server.on("user/queryTeacherRelationship.json", TeacherRoutes::relationships);
        server.on("answerInfoAction/queryClassAllInfo.json", TeacherRoutes::classAnswers);
        server.on("answerInfoAction/queryUnitInfoByDay.json", TeacherRoutes::unitLearning);
        server.on("classVerifyAction/getClassVerifyList.json", TeacherRoutes::joinRequests);
        final PlatformServer.Route requests = server.route("classVerifyAction/modifyClass.json");
        server.on("classVerifyAction/modifyClass.json", call -> "delete".equals(call.param("actionType"))
                ? removeStudents(call) : "verify".equals(call.param("actionType")) ? verify(call)
                : requests != null ? requests.answer(call) : PlatformServer.answer(1, "不支持的操作"));
        analytics(server, "WorkCounts", TeacherRoutes::workCount, "count");
        analytics(server, "CoursewareCounts", TeacherRoutes::answerCount, "count");
        analytics(server, "FinishRate", TeacherRoutes::finishRate, "finishWorks", "works");
        analytics(server, "Evaluation", TeacherRoutes::remarks);
        server.on("dataanalysisAction/searchAllClassAnswer.json", call -> classRows(call, TeacherRoutes::objective,
                "countTrue", "allAnswer"));
        server.on("dataanalysisAction/searchAllStudentAnswer.json", call -> studentRows(call,
                TeacherRoutes::objective, "countTrue", "allAnswer"));
        server.on("dataanalysisAction/searchAllClassAvgScore.json", call -> classRows(call, TeacherRoutes::voice,
                "realScore"));
        server.on("dataanalysisAction/searchAllStudentAvgScore.json", call -> studentRows(call,
                TeacherRoutes::voice, "realScore"));
        server.on("userMessageAction/searchMessage.json", TeacherRoutes::messages);
        server.on("userMessageAction/saveReply.json", TeacherRoutes::saveReply);
        server.on("userMessageAction/delMessageOrReply.json", TeacherRoutes::deleteReplies);
    }

    /** dataanalysisAction/get&lt;name&gt;.json per class of the teacher, getPersonal&lt;name&gt;.json per student of a class. */
    private static void analytics(PlatformServer server, String name, Figure figure, String... sortBy) {
        server.on("dataanalysisAction/get" + name + ".json", call -> classRows(call, figure, sortBy));
        server.on("dataanalysisAction/getPersonal" + name + ".json", call -> studentRows(call, figure, sortBy));
    }

    /** ClassBindInfo: the teacher's classes, as a JSON text in relationships. */
    static Object relationships(Call call) {
        JsonObject school = call.store.object("school");
        JsonArray classes = new JsonArray();
        for (JsonObject taught : taught(call.store, call.param("userId"))) {
            JsonObject item = new JsonObject();
            item.addProperty("schoolNo", school.get("schoolNo").getAsString());
            item.addProperty("schoolName", school.get("school").getAsString());
            item.addProperty("gradeNo", taught.get("gradeId").getAsString());
            item.addProperty("gradeName", taught.get("gradeName").getAsString());
            item.addProperty("classNo", taught.get("classId").getAsString());
            item.addProperty("className", taught.get("className").getAsString());
            classes.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "0");
        answer.addProperty("relationships", classes.toString());
        return answer;
    }

    /** ClsAllAnsBean: the stars and seconds of the class's students' answers up to the day of date. */
    static Object classAnswers(Call call) {
        List<JsonObject> students = call.store.where("users", "userType", "1", "schoolNo", call.param("schoolno"),
                "gradeNo", call.param("gradeno"), "classNo", call.param("classno"));
        if (call.param("classno") == null || students.isEmpty()) {
            return PlatformServer.answer(1, "班级没有学生");
        }
        int stars = 0;
        long seconds = 0;
        for (JsonObject answer : answers(call.store, students, null, day(call.param("date")))) {
            stars += answer.get("starts").getAsInt();
            seconds += answer.get("useTime").getAsLong();
        }
        JsonObject info = new JsonObject();
        info.addProperty("starCount", String.valueOf(stars));
        info.addProperty("studyTime", String.valueOf(seconds));
        return PlatformServer.ok(info);
    }

    /** StuEDUnitAnsBean: the student's answers in the book's unit up to the day of date, each as its usage type. */
    static Object unitLearning(Call call) {
        JsonObject student = call.store.find("users", "userId", call.param("uid"));
        if (student == null) {
            return PlatformServer.answer(1, "学生不存在");
        }
        JsonArray learning = new JsonArray();
        for (JsonObject answer : answers(call.store, Collections.singletonList(student), null,
                day(call.param("date")))) {
            if (answer.has("unitId") && answer.get("bookId").getAsString().equals(call.param("bookid"))
                    && answer.get("unitId").getAsString().equals(call.param("unitid"))) {
                JsonObject item = new JsonObject();
                item.addProperty("type", answer.get("usageType").getAsString());
                learning.add(item);
            }
        }
        JsonObject info = new JsonObject();
        info.add("learning", learning);
        return PlatformServer.ok(info);
    }

    /**
     * ClassVerifyStudengListBean: the open requests to join the teacher's classes (or the given one), all of them:
     * the pad shows them 6 a page from the first answer.
     */
    static Object joinRequests(Call call) {
        String classId = call.param("classId");
        JsonArray info = new JsonArray();
        for (JsonObject request : call.store.where("classVerify", "status", "0")) {
            String to = request.get("classId").getAsString();
            if (teaches(call.store, call.param("teacherId"), to) && (classId == null || classId.isEmpty()
                    || classId.equals(to))) {
                JsonObject item = new JsonObject();
                item.addProperty("id", request.get("id").getAsString());
                item.addProperty("userName", request.get("userName").getAsString());
                item.addProperty("headUrl", request.get("headUrl").getAsString());
                info.add(item);
            }
        }
        JsonObject answer = PlatformServer.ok(info);
        answer.addProperty("total", info.size());
        return answer;
    }

    /** actionType delete: the students (userId, comma-separated) leave the class classId. */
    static Object removeStudents(Call call) {
        int removed = 0;
        synchronized (call.store) {
            for (String id : call.param("userId").split(",")) {
                for (JsonObject student : call.store.where("users", "userId", id, "userType", "1",
                        "classNo", call.param("classId"))) {
                    student.addProperty("classNo", "");
                    student.addProperty("classes", "");
                    removed++;
                }
            }
        }
        return removed == 0 ? PlatformServer.answer(1, "学生不在该班级") : PlatformServer.answer(0, "删除成功");
    }

    /** actionType verify: the teacher (userId) approves (type 1) or refuses (type 2) the requests (id, comma-separated). */
    static Object verify(Call call) {
        String type = call.param("type");
        if (!"1".equals(type) && !"2".equals(type)) {
            return PlatformServer.answer(1, "审核类型错误");
        }
        int done = 0;
        synchronized (call.store) {
            for (String id : call.param("id").split(",")) {
                for (JsonObject request : call.store.where("classVerify", "id", id, "status", "0")) {
                    JsonObject to = taughtClass(call.store, call.param("userId"), request.get("classId").getAsString());
                    if (to == null) {
                        continue;
                    }
                    request.addProperty("status", type);
                    JsonObject student = call.store.find("users", "userId", request.get("userId").getAsString());
                    if ("1".equals(type) && student != null) {
                        student.addProperty("gradeNo", to.get("gradeId").getAsString());
                        student.addProperty("grade", to.get("gradeName").getAsString());
                        student.addProperty("classNo", to.get("classId").getAsString());
                        student.addProperty("classes", to.get("className").getAsString());
                    }
                    done++;
                }
            }
        }
        return done == 0 ? PlatformServer.answer(1, "没有待审核的申请") : PlatformServer.answer(0, "审核成功");
    }

    /** Rows of the teacher's classes (classId, className, name), each with the figure for its students. */
    private static Object classRows(Call call, Figure figure, String... sortBy) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject taught : taught(call.store, call.param("teacherId"))) {
            String classId = taught.get("classId").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("classId", classId);
            row.addProperty("className", taught.get("className").getAsString());
            row.addProperty("name", taught.get("className").getAsString());
            if (figure.add(call, row, works(call, classId), students(call.store, classId), true)) {
                rows.add(row);
            }
        }
        return PlatformServer.ok(sorted(rows, sortBy));
    }

    /** Rows of the students of the class classId (userId, studentId, accountNo, name, studentName), each with the figure. */
    private static Object studentRows(Call call, Figure figure, String... sortBy) {
        String classId = call.param("classId");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject student : students(call.store, classId)) {
            String name = student.has("userName") ? student.get("userName").getAsString()
                    : student.get("accountNo").getAsString();
            JsonObject row = new JsonObject();
            row.addProperty("classId", classId);
            row.addProperty("userId", student.get("userId").getAsString());
            row.addProperty("studentId", student.get("userId").getAsString());
            row.addProperty("accountNo", student.get("accountNo").getAsString());
            row.addProperty("name", name);
            row.addProperty("studentName", name);
            if (figure.add(call, row, works(call, classId), Collections.singletonList(student), false)) {
                rows.add(row);
            }
        }
        return PlatformServer.ok(sorted(rows, sortBy));
    }

    /** count: the class's homework set in the days; for a student, those of them he answered. */
    private static boolean workCount(Call call, JsonObject row, List<JsonObject> works, List<JsonObject> students,
            boolean wholeClass) {
        row.addProperty("count", wholeClass ? works.size() : done(call.store, works, students));
        return true;
    }

    /** count: the answers given in the days. */
    private static boolean answerCount(Call call, JsonObject row, List<JsonObject> works, List<JsonObject> students,
            boolean wholeClass) {
        row.addProperty("count", answers(call.store, students, from(call), to(call)).size());
        return true;
    }

    /** works: the homework set in the days, once per student; finishWorks: those answered. */
    private static boolean finishRate(Call call, JsonObject row, List<JsonObject> works, List<JsonObject> students,
            boolean wholeClass) {
        row.addProperty("works", works.size() * students.size());
        row.addProperty("finishWorks", done(call.store, works, students));
        return !works.isEmpty() && !students.isEmpty();
    }

    /** allAnswer: the objective answers given in the days; countTrue: the right ones. */
    private static boolean objective(Call call, JsonObject row, List<JsonObject> works, List<JsonObject> students,
            boolean wholeClass) {
        int all = 0;
        int right = 0;
        for (JsonObject answer : answers(call.store, students, from(call), to(call))) {
            if (!answer.has("score")) {
                all++;
                right += answer.get("isRight").getAsInt() == 1 ? 1 : 0;
            }
        }
        row.addProperty("allAnswer", all);
        row.addProperty("countTrue", right);
        return all > 0;
    }

    /** realScore: the average score of the voice answers given in the days (one decimal). */
    private static boolean voice(Call call, JsonObject row, List<JsonObject> works, List<JsonObject> students,
            boolean wholeClass) {
        int voices = 0;
        double score = 0;
        for (JsonObject answer : answers(call.store, students, from(call), to(call))) {
            if (answer.has("score")) {
                voices++;
                score += answer.get("score").getAsDouble();
            }
        }
        row.addProperty("realScore", voices == 0 ? 0 : Math.round(score * 10 / voices) / 10.0);
        return voices > 0;
    }

    /** countTeacherRemark: the teacher's remarks on the students in the days; teacherRemark: the latest of them. */
    private static boolean remarks(Call call, JsonObject row, List<JsonObject> works, List<JsonObject> students,
            boolean wholeClass) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject student : students) {
            for (JsonObject remark : call.store.where("remarks", "studentId", student.get("userId").getAsString(),
                    "teacherId", call.param("teacherId"))) {
                if (within(day(remark.get("createTime").getAsString()), from(call), to(call))) {
                    found.add(remark);
                }
            }
        }
        found.sort(Comparator.comparing((JsonObject remark) -> remark.get("createTime").getAsString()));
        row.addProperty("countTeacherRemark", found.size());
        if (!found.isEmpty()) {
            row.addProperty("teacherRemark", found.get(found.size() - 1).get("teacherRemark").getAsString());
        }
        return !found.isEmpty();
    }

    /** MsgWordsBean: a page (pno, psize) of the messages on the teacher's board, newest first, with their replies. */
    static Object messages(Call call) {
        String teacher = call.param("teacherUid");
        List<JsonObject> board = board(call.store, teacher);
        board.sort(Comparator.comparing((JsonObject message) -> message.get("createTime").getAsString()).reversed());
        int size = call.intParam("psize", 10);
        int from = Math.max(call.intParam("pno", 1) - 1, 0) * size;
        JsonArray list = new JsonArray();
        synchronized (call.store) {
            for (JsonObject message : board.subList(Math.min(from, board.size()), Math.min(from + size, board.size()))) {
                list.add(message.deepCopy());
            }
        }
        JsonObject info = new JsonObject();
        info.add("messageList", list);
        return PlatformServer.ok(info);
    }

    /** A reply (uid, uname, uavatar, content) to the message messageId, kept under it. */
    static Object saveReply(Call call) {
        String content = call.param("content");
        if (content == null || content.trim().isEmpty()) {
            return PlatformServer.answer(1, "回复内容不能为空");
        }
        synchronized (call.store) {
            JsonObject message = call.store.find("messages", "id", call.param("messageId"));
            if (message == null) {
                return PlatformServer.answer(1, "留言不存在");
            }
            int last = 0;
            for (JsonObject other : call.store.list("messages")) {
                for (JsonElement reply : other.getAsJsonArray("replyList")) {
                    last = Math.max(last, reply.getAsJsonObject().get("id").getAsInt());
                }
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("id", last + 1);
            reply.addProperty("messageId", message.get("id").getAsInt());
            for (String field : new String[] {"uid", "uname", "uavatar", "content"}) {
                reply.addProperty(field, call.param(field));
            }
            reply.addProperty("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            message.getAsJsonArray("replyList").add(reply);
        }
        return PlatformServer.answer(0, "回复成功");
    }

    /** type 2: the replies replyIds (comma-separated) on the board of uid are deleted. */
    static Object deleteReplies(Call call) {
        if (!"2".equals(call.param("type")) || call.param("replyIds") == null) {
            return PlatformServer.answer(1, "不支持的删除");
        }
        List<String> ids = Arrays.asList(call.param("replyIds").split(","));
        int deleted = 0;
        synchronized (call.store) {
            for (JsonObject message : board(call.store, call.param("uid"))) {
                JsonArray replies = message.getAsJsonArray("replyList");
                for (int i = replies.size() - 1; i >= 0; i--) {
                    if (ids.contains(replies.get(i).getAsJsonObject().get("id").getAsString())) {
                        replies.remove(i);
                        deleted++;
                    }
                }
            }
        }
        return deleted == 0 ? PlatformServer.answer(1, "回复不存在") : PlatformServer.answer(0, "删除成功");
    }

    /** The messages on the teacher's board: left for him (teacherUid) or by him. */
    private static List<JsonObject> board(Store store, String teacher) {
        List<JsonObject> board = store.where("messages", "teacherUid", teacher);
        for (JsonObject own : store.where("messages", "uid", teacher)) {
            if (!board.contains(own)) {
                board.add(own);
            }
        }
        return board;
    }

    /** The school's classes the teacher teaches, each with its gradeId and gradeName. */
    private static List<JsonObject> taught(Store store, String teacherId) {
        List<JsonObject> classes = new ArrayList<JsonObject>();
        for (JsonElement grade : store.object("school").getAsJsonArray("grades")) {
            for (JsonElement c : grade.getAsJsonObject().getAsJsonArray("classes")) {
                JsonObject item = c.getAsJsonObject();
                if (item.has("teacherId") && item.get("teacherId").getAsString().equals(teacherId)) {
                    item = item.deepCopy();
                    item.addProperty("gradeId", grade.getAsJsonObject().get("gradeId").getAsString());
                    item.addProperty("gradeName", grade.getAsJsonObject().get("gradeName").getAsString());
                    classes.add(item);
                }
            }
        }
        return classes;
    }

    private static JsonObject taughtClass(Store store, String teacherId, String classId) {
        for (JsonObject taught : taught(store, teacherId)) {
            if (taught.get("classId").getAsString().equals(classId)) {
                return taught;
            }
        }
        return null;
    }

    private static boolean teaches(Store store, String teacherId, String classId) {
        return taughtClass(store, teacherId, classId) != null;
    }

    private static List<JsonObject> students(Store store, String classId) {
        return store.where("users", "userType", "1", "classNo", classId == null ? "" : classId);
    }

    /** The class's homework set (startTime) in the asked days. */
    private static List<JsonObject> works(Call call, String classId) {
        List<JsonObject> works = new ArrayList<JsonObject>();
        for (JsonObject work : call.store.where("homework", "classId", classId)) {
            if (within(day(work.get("startTime").getAsString()), from(call), to(call))) {
                works.add(work);
            }
        }
        return works;
    }

    /** How many of the works the students answered, once per student and work. */
    private static int done(Store store, List<JsonObject> works, List<JsonObject> students) {
        int done = 0;
        for (JsonObject work : works) {
            for (JsonObject student : students) {
                done += store.where("answers", "homeworkId", work.get("id").getAsString(),
                        "studentId", student.get("userId").getAsString()).isEmpty() ? 0 : 1;
            }
        }
        return done;
    }

    /** The students' answers given from the day from to the day to (null: open). */
    private static List<JsonObject> answers(Store store, List<JsonObject> students, String from, String to) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject student : students) {
            for (JsonObject answer : store.where("answers", "studentId", student.get("userId").getAsString())) {
                if (within(day(answer.get("createTime").getAsString()), from, to)) {
                    found.add(answer);
                }
            }
        }
        return found;
    }

    /** Ascending by the figure (the first field over the second, when given), so the pad's tabs show both orders. */
    private static List<JsonObject> sorted(List<JsonObject> rows, String... sortBy) {
        if (sortBy.length > 0) {
            rows.sort(Comparator.comparingDouble((JsonObject row) -> row.get(sortBy[0]).getAsDouble()
                    / (sortBy.length > 1 ? Math.max(row.get(sortBy[1]).getAsDouble(), 1) : 1)));
        }
        return rows;
    }

    private static String from(Call call) {
        return call.param("startTime");
    }

    private static String to(Call call) {
        return call.param("endTime");
    }

    private static boolean within(String day, String from, String to) {
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
    }

    private static String day(String time) {
        return time == null ? null : time.substring(0, Math.min(10, time.length()));
    }
}
