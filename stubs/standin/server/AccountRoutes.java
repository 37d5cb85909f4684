// Stand-in for the app's platform server: the paths of the start and login (host config, login, user info).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

final class AccountRoutes {

    static void register(PlatformServer server) {
        server.on("testConfigPS.php", AccountRoutes::hostConfig);
        server.on("user/login.json", AccountRoutes::login);
        server.on("user/getUserInfo.json", AccountRoutes::userInfo);
    }

    /** HostConfig: the stand-in itself is the api, upload and res host. */
    static Object hostConfig(Call call) {
        JsonObject info = new JsonObject();
        info.addProperty("apihost", call.server.baseUrl());
        info.addProperty("uploadhost", call.server.baseUrl());
        info.addProperty("reshost", call.server.baseUrl());
        return PlatformServer.ok(info);
    }

    /** ResponseInfo&lt;UserInfoBean&gt;, with a new token; a wrong account or password answers code 1. */
    static Object login(Call call) {
        JsonObject user = call.store.login(call.param("accountNo"), call.param("password"));
        if (user == null) {
            return PlatformServer.answer(1, "账号或密码错误");
        }
        JsonObject info = user.deepCopy();
        info.remove("password");
        return PlatformServer.ok(info);
    }

    /** ResponseResultUserinfos&lt;List&lt;UserInfoBean&gt;&gt;: the users matching the given fields, one page of them. */
    static Object userInfo(Call call) {
        List<JsonObject> found = call.store.where("users", "accountNo", call.param("accountNo"),
                "userType", call.param("userType"), "schoolNo", call.param("schoolNo"),
                "gradeNo", call.param("gradeNo"), "classNo", call.param("classNo"));
        // queryType 4 (a class's students): the whole class, the pad shows it 6 a page from the first answer
        int size = "4".equals(call.param("queryType")) ? found.size() : call.intParam("pageSize", 20);
        int from = Math.max(call.intParam("currentPage", 1) - 1, 0) * size;
        JsonArray users = new JsonArray();
        for (JsonObject user : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            JsonObject info = user.deepCopy();
            info.remove("password");
            info.remove("token");
            users.add(info);
        }
        JsonObject answer = PlatformServer.answer(0, "成功");
        answer.addProperty("result", 0);
        answer.addProperty("total", String.valueOf(found.size()));
        answer.add("userInfos", users);
        return answer;
    }
}
