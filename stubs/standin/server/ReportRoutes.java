// Stand-in for the app's platform server: the student reports (performance summary, star ranking, study calendar and
// a day's details, per-book overview, answer counters and history, teacher remarks, progress curves), each computed
// from the store's answers and remarks. An answer with a score is a voice answer; any other is objective (isRight 1).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class ReportRoutes {

    static void register(PlatformServer server) {
        server.on("dataanalysisAction/searchPerformance.json", ReportRoutes::performance);
        server.on("dataanalysisAction/searchRank.json", ReportRoutes::rank);
        server.on("dataanalysisAction/searchLearnTimeList.json", ReportRoutes::studiedDays);
        server.on("dataanalysisAction/searchLearnDetailList.json", ReportRoutes::dayDetails);
        server.on("answerInfoAction/getBookStudent.json", ReportRoutes::books);
        server.on("answerInfoAction/queryStuWorkAndAnswerInfo.json", ReportRoutes::answerCounts);
        server.on("answerInfoAction/historyAnswerInfo.json", ReportRoutes::answerHistory);
        server.on("dataanalysisAction/searchTeacherComment.json", ReportRoutes::remarks);
        server.on("dataanalysisAction/searchPregressCurves.json", ReportRoutes::curves);
    }

    /** PerformanceDataBean: days since registration, stars, share of the school's other students with fewer, answers, objective accuracy, voice average. */
    static Object performance(Call call) {
        JsonObject student = call.store.find("users", "userId", call.param("studentId"));
        if (student == null) {
            return PlatformServer.answer(1, "学生不存在");
        }
        List<JsonObject> answers = answers(call.store, call.param("studentId"), null, null);
        int stars = stars(answers);
        int objective = 0;
        int right = 0;
        int voices = 0;
        double score = 0;
        for (JsonObject answer : answers) {
            if (answer.has("score")) {
                voices++;
                score += answer.get("score").getAsDouble();
            } else {
                objective++;
                right += answer.get("isRight").getAsInt() == 1 ? 1 : 0;
            }
        }
        JsonObject info = new JsonObject();
        if (student.has("regDate")) {
            String reg = student.get("regDate").getAsString();
            info.addProperty("regDateStr", reg);
            info.addProperty("countDay", ChronoUnit.DAYS.between(LocalDate.parse(reg), LocalDate.now()));
        }
        info.addProperty("countStarsByPerson", stars);
        info.addProperty("coutBeatPercent", aheadOf(call.store, student, "schoolNo", null, stars));
        info.addProperty("countWorkAnswer", answers.size());
        info.addProperty("countObjectivcePercent", objective == 0 ? 0 : Math.round(right * 100f / objective));
        info.addProperty("countAvgVoiceScore", voices == 0 ? 0 : Math.round(score * 10 / voices) / 10.0);
        return PlatformServer.ok(info);
    }

    /**
     * RankingResponse: the students of the class (or school) by stars won in the month (type 1, timeStr yyyy-MM) or
     * the week from Monday timeStr, those who answered nothing then left out; a page of them, or with studentId only
     * that student's place (in the school when no class or school is given).
     */
    static Object rank(Call call) {
        String time = call.param("timeStr");
        boolean month = "1".equals(call.param("type"));
        String from = month ? time + "-01" : time;
        String to = month ? time + "-31" : LocalDate.parse(time).plusDays(6).toString();
        String classId = given(call.param("classId"));
        String schoolId = given(call.param("schoolId"));
        JsonObject me = call.store.find("users", "userId", given(call.param("studentId")));
        if (me != null && classId == null && schoolId == null) {
            schoolId = me.get("schoolNo").getAsString();
        }
        List<JsonObject> ranked = new ArrayList<JsonObject>();
        for (JsonObject student : call.store.where("users", "userType", "1", "classNo", classId, "schoolNo", schoolId)) {
            String id = student.get("userId").getAsString();
            List<JsonObject> answers = answers(call.store, id, from, to);
            if (!answers.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", id);
                item.addProperty("userId", id);
                item.addProperty("nickName", student.get("nickName").getAsString());
                item.addProperty("className", student.get("classes").getAsString());
                item.addProperty("totleStars", String.valueOf(stars(answers)));
                ranked.add(item);
            }
        }
        ranked.sort(Comparator.comparingInt((JsonObject item) -> -item.get("totleStars").getAsInt()));
        for (JsonObject item : ranked) {
            int above = 0;
            for (JsonObject other : ranked) {
                above += other.get("totleStars").getAsInt() > item.get("totleStars").getAsInt() ? 1 : 0;
            }
            item.addProperty("rank", String.valueOf(above + 1));
        }
        List<JsonObject> shown = new ArrayList<JsonObject>();
        if (me != null) {
            for (JsonObject item : ranked) {
                if (item.get("userId").getAsString().equals(me.get("userId").getAsString())) {
                    shown.add(item);
                }
            }
        } else {
            shown = page(call, ranked);
        }
        JsonObject info = new JsonObject();
        info.add("starsRankList", array(shown));
        info.addProperty("total", me != null ? shown.size() : ranked.size());
        return PlatformServer.ok(info);
    }

    /** LearnTimeBean: the days (yyyy-MM-dd) of the month createTime (yyyy-MM) on which the student answered. */
    static Object studiedDays(Call call) {
        String month = call.param("createTime");
        Map<String, JsonObject> days = new TreeMap<String, JsonObject>();
        for (JsonObject answer : answers(call.store, call.param("studentId"), month + "-01", month + "-31")) {
            JsonObject day = new JsonObject();
            day.addProperty("alreadyTime", day(answer));
            days.put(day(answer), day);
        }
        return PlatformServer.ok(array(days.values()));
    }

    /** BookStudyInfoBean: a page of what the student answered on the day createTime: book, unit and topic, time, stars. */
    static Object dayDetails(Call call) {
        String day = call.param("createTime");
        JsonArray details = new JsonArray();
        for (JsonObject answer : page(call, answers(call.store, call.param("studentId"), day, day))) {
            JsonObject book = call.store.find("books", "bookId", answer.get("bookId").getAsString());
            JsonObject item = new JsonObject();
            JsonObject unit = book.getAsJsonArray("units").get(unit(book, answer)).getAsJsonObject();
            item.addProperty("content", book.get("bookName").getAsString() + " " + unit.get("unitName").getAsString()
                    + " " + answer.get("topic").getAsString());
            item.addProperty("formatTime", answer.get("createTime").getAsString().substring(11, 16));
            item.addProperty("stars", answer.get("starts").getAsInt());
            details.add(item);
        }
        return PlatformServer.ok(details);
    }

    /** StudentBookBean: a page of the books the student answered in: share of units studied, stars, seconds, last day. */
    static Object books(Call call) {
        List<JsonObject> answers = answers(call.store, call.param("uid"), null, null);
        List<JsonObject> books = new ArrayList<JsonObject>();
        for (JsonObject book : call.store.list("books")) {
            List<JsonObject> inBook = new ArrayList<JsonObject>();
            List<String> units = new ArrayList<String>();
            for (JsonObject answer : answers) {
                if (answer.get("bookId").getAsString().equals(book.get("bookId").getAsString())) {
                    inBook.add(answer);
                    if (!units.contains(answer.get("unitId").getAsString())) {
                        units.add(answer.get("unitId").getAsString());
                    }
                }
            }
            if (!inBook.isEmpty()) {
                JsonObject item = new JsonObject();
                item.addProperty("bookId", book.get("bookId").getAsInt());
                item.addProperty("bookName", book.get("bookName").getAsString());
                item.addProperty("coverPath", call.server.baseUrl() + "res/" + book.get("coverName").getAsString());
                item.addProperty("progress", units.size() * 100 / book.getAsJsonArray("units").size());
                item.addProperty("allStar", String.valueOf(stars(inBook)));
                item.addProperty("allUseTime", String.valueOf(seconds(inBook)));
                item.addProperty("lastStudyTime", day(inBook.get(inBook.size() - 1)).replace('-', '.'));
                books.add(item);
            }
        }
        JsonObject info = new JsonObject();
        info.add("data", array(page(call, books)));
        return PlatformServer.ok(info);
    }

    /**
     * StuAllAnsBean: the student's stars, answers, seconds, last study time, objective accuracy and the share of the
     * class's other students with fewer stars (referRate), up to the day of date.
     */
    static Object answerCounts(Call call) {
        String uid = call.param("uid");
        JsonObject student = call.store.find("users", "userId", uid);
        if (student == null) {
            return PlatformServer.answer(1, "学生不存在");
        }
        String to = call.param("date").substring(0, 10);
        List<JsonObject> answers = answers(call.store, uid, null, to);
        int objective = 0;
        int right = 0;
        for (JsonObject answer : answers) {
            if (!answer.has("score")) {
                objective++;
                right += answer.get("isRight").getAsInt() == 1 ? 1 : 0;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("starCount", String.valueOf(stars(answers)));
        info.addProperty("answerCount", String.valueOf(answers.size()));
        info.addProperty("studyTime", String.valueOf(seconds(answers)));
        info.addProperty("correctRate", String.valueOf(objective == 0 ? 0 : Math.round(right * 100f / objective)));
        info.addProperty("referRate", String.valueOf(aheadOf(call.store, student, "classNo", to, stars(answers))));
        if (!answers.isEmpty()) {
            info.addProperty("lastStudyTime", answers.get(answers.size() - 1).get("createTime").getAsString());
        }
        return PlatformServer.ok(info);
    }

    /** StuRecodeAnswerBean: a page of the student's answers from queryTime to queryEndTime (yyyyMMdd); none answers code 1. */
    static Object answerHistory(Call call) {
        String from = call.param("queryTime").replaceAll("(\\d{4})(\\d\\d)(\\d\\d)", "$1-$2-$3");
        String to = call.param("queryEndTime").replaceAll("(\\d{4})(\\d\\d)(\\d\\d)", "$1-$2-$3");
        JsonArray data = new JsonArray();
        for (JsonObject answer : page(call, answers(call.store, call.param("userId"), from, to))) {
            JsonObject book = call.store.find("books", "bookId", answer.get("bookId").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("unitId", String.valueOf(unit(book, answer) + 1));
            for (String field : new String[] {"topic", "usageType", "isRight", "starts"}) {
                if (answer.has(field)) {
                    item.add(field, answer.get(field));
                }
            }
            data.add(item);
        }
        if (data.size() == 0) {
            return PlatformServer.answer(1, "暂无答题数据");
        }
        JsonObject info = new JsonObject();
        info.add("data", data);
        info.addProperty("page", call.intParam("currentPage", 1));
        info.addProperty("size", call.intParam("pageSize", 20));
        return PlatformServer.ok(info);
    }

    /** TeacherCommentBean: the teacher's remarks on the student from startTime to endTime, each with its count, most first. */
    static Object remarks(Call call) {
        Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
        int all = 0;
        for (JsonObject remark : call.store.where("remarks", "studentId", call.param("studentId"))) {
            if (within(day(remark), call.param("startTime"), call.param("endTime"))) {
                counts.merge(remark.get("teacherRemark").getAsString(), 1, Integer::sum);
                all++;
            }
        }
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("teacherRemark", count.getKey());
            item.addProperty("countTeacherRemark", count.getValue());
            item.addProperty("countTeacherRemarkAll", all);
            list.add(item);
        }
        list.sort(Comparator.comparingInt((JsonObject item) -> -item.get("countTeacherRemark").getAsInt()));
        JsonObject info = new JsonObject();
        info.add("searchTeacherRemarkList", array(list));
        return PlatformServer.ok(info);
    }

    /**
     * ImproveLineDataBean: from startTime to endTime, per month (yyyy-MM) the objective answers and those right and the
     * voice average; the counts of homework answered in, objective and voice answers.
     */
    static Object curves(Call call) {
        Map<String, int[]> objective = new TreeMap<String, int[]>();
        Map<String, double[]> voice = new TreeMap<String, double[]>();
        List<String> homework = new ArrayList<String>();
        int objectives = 0;
        int voices = 0;
        for (JsonObject answer : answers(call.store, call.param("studentId"), call.param("startTime"), call.param("endTime"))) {
            String month = day(answer).substring(0, 7);
            if (answer.has("score")) {
                voices++;
                double[] sum = voice.computeIfAbsent(month, m -> new double[2]);
                sum[0] += answer.get("score").getAsDouble();
                sum[1]++;
            } else {
                objectives++;
                int[] count = objective.computeIfAbsent(month, m -> new int[2]);
                count[0] += answer.get("isRight").getAsInt() == 1 ? 1 : 0;
                count[1]++;
            }
            if (answer.has("homeworkId") && !homework.contains(answer.get("homeworkId").getAsString())) {
                homework.add(answer.get("homeworkId").getAsString());
            }
        }
        JsonArray objectiveList = new JsonArray();
        for (Map.Entry<String, int[]> month : objective.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("dateTime", month.getKey());
            item.addProperty("countCorrectOne", month.getValue()[0]);
            item.addProperty("countWorkAll", month.getValue()[1]);
            objectiveList.add(item);
        }
        JsonArray voiceList = new JsonArray();
        for (Map.Entry<String, double[]> month : voice.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("dateTime", month.getKey());
            item.addProperty("avgScorce", Math.round(month.getValue()[0] * 10 / month.getValue()[1]) / 10.0);
            voiceList.add(item);
        }
        JsonObject info = new JsonObject();
        info.addProperty("countWorkRecord", homework.size());
        info.addProperty("countObjectivce", objectives);
        info.addProperty("countVoice", voices);
        info.add("objectivceList", objectiveList);
        info.add("voiceList", voiceList);
        return PlatformServer.ok(info);
    }

    /** The share (percent) of the other students of the student's school or class (field) with fewer stars up to to. */
    private static int aheadOf(Store store, JsonObject student, String field, String to, int stars) {
        List<JsonObject> others = store.where("users", "userType", "1", field, student.get(field).getAsString());
        others.remove(student);
        int beaten = 0;
        for (JsonObject other : others) {
            beaten += stars(answers(store, other.get("userId").getAsString(), null, to)) < stars ? 1 : 0;
        }
        return others.isEmpty() ? 0 : beaten * 100 / others.size();
    }

    /** The student's answers on the days from..to (yyyy-MM-dd, both kept; null: open), oldest first. */
    private static List<JsonObject> answers(Store store, String studentId, String from, String to) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        for (JsonObject answer : store.where("answers", "studentId", studentId)) {
            if (studentId != null && within(day(answer), from, to)) {
                found.add(answer);
            }
        }
        found.sort(Comparator.comparing((JsonObject answer) -> answer.get("createTime").getAsString()));
        return found;
    }

    private static boolean within(String day, String from, String to) {
        return (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
    }

    private static String day(JsonObject item) {
        return item.get("createTime").getAsString().substring(0, 10);
    }

    private static int stars(List<JsonObject> answers) {
        int stars = 0;
        for (JsonObject answer : answers) {
            stars += answer.get("starts").getAsInt();
        }
        return stars;
    }

    private static long seconds(List<JsonObject> answers) {
        long seconds = 0;
        for (JsonObject answer : answers) {
            seconds += answer.get("useTime").getAsLong();
        }
        return seconds;
    }

    /** The place of the answer's unit in its book. */
    private static int unit(JsonObject book, JsonObject answer) {
        for (int i = 0; i < book.getAsJsonArray("units").size(); i++) {
            if (book.getAsJsonArray("units").get(i).getAsJsonObject().get("unitId").getAsString()
                    .equals(answer.get("unitId").getAsString())) {
                return i;
            }
        }
        throw new IllegalStateException("no unit " + answer.get("unitId") + " in book " + book.get("bookId"));
    }

    /** The app sends an empty value for "any". */
    private static String given(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static List<JsonObject> page(Call call, List<JsonObject> items) {
        int size = call.intParam("pageSize", 20);
        int from = Math.max(call.intParam("currentPage", 1) - 1, 0) * size;
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }

    private static JsonArray array(Iterable<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }
}
