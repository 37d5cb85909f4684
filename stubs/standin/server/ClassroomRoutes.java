// Stand-in for the app's platform server: the classroom paths (the classes a teacher teaches, which the teacher's home
// chooses from; classroom control keeps to the chosen class's students on the LAN).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class ClassroomRoutes {

    static void register(PlatformServer server) {
        server.on("user/queryTeacherRelationship.json", ClassroomRoutes::relationships);
    }

    /** ClassBindInfo: the school's classes whose teacher is userId, as a JSON text in relationships. */
    static Object relationships(Call call) {
        JsonObject school = call.store.object("school");
        JsonArray classes = new JsonArray();
        for (JsonElement g : school.getAsJsonArray("grades")) {
            JsonObject grade = g.getAsJsonObject();
            for (JsonElement c : grade.getAsJsonArray("classes")) {
                JsonObject taught = c.getAsJsonObject();
                if (taught.get("teacherId").getAsString().equals(call.param("userId"))) {
                    JsonObject item = new JsonObject();
                    item.addProperty("schoolNo", school.get("schoolNo").getAsString());
                    item.addProperty("schoolName", school.get("school").getAsString());
                    item.addProperty("gradeNo", grade.get("gradeId").getAsString());
                    item.addProperty("gradeName", grade.get("gradeName").getAsString());
                    item.addProperty("classNo", taught.get("classId").getAsString());
                    item.addProperty("className", taught.get("className").getAsString());
                    classes.add(item);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("result", "0");
        answer.addProperty("relationships", classes.toString());
        return answer;
    }
}
