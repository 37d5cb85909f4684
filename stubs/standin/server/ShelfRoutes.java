// Stand-in for the app's platform server: the student home and the book shelf (class, homework state, book
// permissions, notices, a book's goods and their status for the reader).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ShelfRoutes {

    private static final String TIME = "yyyy-MM-dd HH:mm:ss";

    static void register(PlatformServer server) {
        server.on("device/getSchoolGradeClass.json", ShelfRoutes::gradeClass);
        server.on("courseWareAction/getWorkListByAll.json", ShelfRoutes::studentHomework);
        server.on("eduGoodsAction/getBookPermission.json", ShelfRoutes::bookPermissions);
        server.on("user/findRemindByAidOrBcl.json", ShelfRoutes::reminds);
        server.on("eduGoodsAction/downloadGoodsResource.json", ShelfRoutes::goodsResources);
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

    /** ResponseInfo&lt;List&lt;PermissionBean&gt;&gt;: one per book the user holds (S001 bought, S003 expired, S004 trial). */
    static Object bookPermissions(Call call) {
        Map<String, JsonObject> books = new LinkedHashMap<String, JsonObject>();
        for (JsonObject purchase : call.store.where("purchases", "userId", call.param("uid"))) {
            String bookId = purchase.get("bookId").getAsString();
            if (!books.containsKey(bookId)) {
                JsonObject perm = new JsonObject();
                perm.addProperty("bookId", bookId);
                perm.addProperty("status", "S002");
                books.put(bookId, perm);
            }
            hold(call.store, books.get(bookId), purchase);
        }
        return PlatformServer.ok(page(call, new ArrayList<JsonObject>(books.values())));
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

    /**
     * GoodResource for the goods with goodsId, or the goods selling the book or package resourceId: its books with
     * this user's status (S001 bought, S002 not, S003 expired, S004 trial). auth G0001: it is sold in goods.
     */
    static Object goodsResources(Call call) {
        String goodsId = call.param("goodsId");
        String resourceId = call.param("resourceId");
        String uid = call.param("uid");
        JsonArray books = new JsonArray();
        for (JsonObject goods : call.store.list("goods")) {
            boolean sells = goods.get("goodsId").getAsString().equals(goodsId)
                    || goods.get("bookId").getAsString().equals(resourceId);
            for (JsonElement res : goods.getAsJsonArray("resources")) {
                sells |= res.getAsJsonObject().get("resourceId").getAsString().equals(resourceId);
            }
            if (!sells) {
                continue;
            }
            String bookId = goods.get("bookId").getAsString();
            JsonObject book = call.store.find("books", "bookId", bookId);
            JsonObject item = new JsonObject();
            item.addProperty("bookId", bookId);
            item.addProperty("bookName", book.get("bookName").getAsString());
            item.addProperty("coverPath", call.server.baseUrl() + "res/" + book.get("coverName").getAsString());
            item.addProperty("status", "S002");
            for (JsonObject purchase : call.store.where("purchases", "userId", uid,
                    "goodsId", goods.get("goodsId").getAsString())) {
                hold(call.store, item, purchase);
            }
            books.add(item);
        }
        JsonObject info = new JsonObject();
        if (books.size() > 0) {
            info.addProperty("auth", "G0001");
        }
        info.add("goodsResourcesList", books);
        return PlatformServer.ok(info);
    }

    /** Gives the item the purchase's status and end, unless it already holds the book unexpired. */
    private static void hold(Store store, JsonObject item, JsonObject purchase) {
        if (!item.get("status").getAsString().matches("S00[14]")) {
            item.addProperty("status", status(store, purchase));
            item.addProperty("validityPeriod", validity(store, purchase));
        }
    }

    private static String status(Store store, JsonObject purchase) {
        if (purchase.has("status") && "4".equals(purchase.get("status").getAsString())) {
            return "S004";
        }
        return millis(validity(store, purchase)) < System.currentTimeMillis() ? "S003" : "S001";
    }

    /** The purchase's end: kept on it, or set from the goods' validity (days) the first time it is asked for. */
    private static String validity(Store store, JsonObject purchase) {
        synchronized (store) {
            if (!purchase.has("validityPeriod")) {
                int days = store.find("goods", "goodsId", purchase.get("goodsId").getAsString())
                        .get("validityPeriod").getAsInt();
                purchase.addProperty("validityPeriod",
                        new SimpleDateFormat(TIME).format(new Date(System.currentTimeMillis() + days * 86400000L)));
            }
            return purchase.get("validityPeriod").getAsString();
        }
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
