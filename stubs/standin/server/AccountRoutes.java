// Stand-in for the app's platform server: the account paths (host config, login, user info, SMS codes, registration,
// province/city/school/class lists, changes of profile, password, phone and class, avatar upload).
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

final class AccountRoutes {

    private static final String[] PROFILE = {"schoolNo", "gradeNo", "classNo", "studentNo", "userName", "nickName",
            "headUrl", "birthday", "gender"};
    private static final Random RANDOM = new Random();

    static void register(PlatformServer server) {
        server.on("testConfigPS.php", AccountRoutes::hostConfig);
        server.on("user/login.json", AccountRoutes::login);
        server.on("user/getUserInfo.json", AccountRoutes::userInfo);
        server.on("sms/sendMsg.json", AccountRoutes::sendSms);
        server.on("user/axRegister.json", AccountRoutes::registerUser);
        server.on("user/findAllProvince.json", AccountRoutes::provinces);
        server.on("user/findCityByProvinceId.json", AccountRoutes::cities);
        server.on("device/getSchoolByCityId.json", AccountRoutes::schoolsOfCity);
        server.on("device/getClassesBySchoolId.json", AccountRoutes::gradesOfSchool);
        server.on("user/findProvinceCityBySchool.json", AccountRoutes::placeOfSchool);
        server.on("classVerifyAction/modifyClass.json", AccountRoutes::classRequest);
        server.on("user/modifyUserInfo.json", AccountRoutes::modifyUserInfo);
        server.on("user/modifyUserPwd.json", AccountRoutes::modifyPassword);
        server.on("user/modifyPhone.json", AccountRoutes::modifyPhone);
        server.on("user/uploadPic.json", AccountRoutes::uploadPicture);
    }

    /** HostConfig: the stand-in itself is the api, upload and res host. */
    static Object hostConfig(Call call) {
        JsonObject info = new JsonObject();
        info.addProperty("apihost", call.server.baseUrl());
        info.addProperty("uploadhost", call.server.baseUrl());
        info.addProperty("reshost", call.server.baseUrl());
        return PlatformServer.ok(info);
    }

    /**
     * ResponseInfo&lt;UserInfoBean&gt;, with a new token; loginType 4 logs in with the account's QR code instead of
     * its password. A wrong account, password or code answers code 1.
     */
    static Object login(Call call) {
        JsonObject user;
        if ("4".equals(call.param("loginType"))) {
            user = call.store.find("users", "accountNo", call.param("accountNo"));
            if (user == null || !user.has("qrCode") || !user.get("qrCode").getAsString().equals(call.param("qrCode"))) {
                return PlatformServer.answer(1, "二维码无效");
            }
            synchronized (call.store) {
                user.addProperty("token", UUID.randomUUID().toString().replace("-", ""));
            }
        } else {
            user = call.store.login(call.param("accountNo"), call.param("password"));
        }
        if (user == null) {
            return PlatformServer.answer(1, "账号或密码错误");
        }
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("qrCode");
        return PlatformServer.ok(info);
    }

    /** ResponseResultUserinfos&lt;List&lt;UserInfoBean&gt;&gt;: the users matching the given fields, one page of them. */
    static Object userInfo(Call call) {
        List<JsonObject> found = call.store.where("users", "accountNo", call.param("accountNo"),
                "userType", call.param("userType"), "schoolNo", call.param("schoolNo"),
                "gradeNo", call.param("gradeNo"), "classNo", call.param("classNo"));
        int size = call.intParam("pageSize", 20);
        int from = Math.max(call.intParam("currentPage", 1) - 1, 0) * size;
        JsonArray users = new JsonArray();
        for (JsonObject user : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            JsonObject info = publicInfo(user);
            info.remove("token");
            users.add(info);
        }
        JsonObject answer = PlatformServer.answer(0, "成功");
        answer.addProperty("result", 0);
        answer.addProperty("total", String.valueOf(found.size()));
        answer.add("userInfos", users);
        return answer;
    }

    /** A new 6-digit code for the phone and purpose (type), kept as the SMS the user reads; the tests read it there. */
    static Object sendSms(Call call) {
        String phone = call.param("phone");
        if (phone == null || !phone.matches("1\\d{10}")) {
            return PlatformServer.answer(1, "手机号码错误");
        }
        JsonObject sms = new JsonObject();
        sms.addProperty("phone", phone);
        sms.addProperty("type", call.param("type"));
        sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
        call.store.add("sms", sms);
        return PlatformServer.answer(0, "发送成功");
    }

    /** A new user from the form, when the account is free and the SMS code is the last one sent to the phone. */
    static Object registerUser(Call call) {
        String accountNo = call.param("accountNo");
        if (accountNo == null || call.param("password") == null) {
            return PlatformServer.answer(1, "账号和密码不能为空");
        }
        if (!smsCodeMatches(call, "register", call.param("chargePhone"))) {
            return PlatformServer.answer(1, "验证码错误");
        }
        JsonObject user = new JsonObject();
        synchronized (call.store) {
            if (call.store.find("users", "accountNo", accountNo) != null) {
                return PlatformServer.answer(1, "账号已存在");
            }
            int last = 0;
            for (JsonObject other : call.store.list("users")) {
                last = Math.max(last, Integer.parseInt(other.get("userId").getAsString()));
            }
            user.addProperty("userId", String.valueOf(last + 1));
            for (String field : new String[] {"accountNo", "password", "userType", "nickName", "userName",
                    "chargePhone", "schoolNo", "gradeNo", "classNo", "studentNo", "gender"}) {
                if (call.param(field) != null) {
                    user.addProperty(field, call.param(field));
                }
            }
            user.addProperty("state", "1");
            nameSchoolAndClass(call.store, user);
            call.store.add("users", user);
        }
        return PlatformServer.ok(publicInfo(user));
    }

    /** List&lt;ProvinceInfo&gt;: the provinces that have schools. */
    static Object provinces(Call call) {
        return PlatformServer.ok(places(call.store, null, null, "provinceId", "province"));
    }

    /** List&lt;ProvinceInfo&gt;: the cities of the province that have schools. */
    static Object cities(Call call) {
        return PlatformServer.ok(places(call.store, "provinceId", call.param("provinceId"), "cityId", "city"));
    }

    /** List&lt;Schoolinfo&gt;: the schools of the city (of all cities without one). */
    static Object schoolsOfCity(Call call) {
        return PlatformServer.ok(places(call.store, "cityId", call.param("cityId"), "schoolNo", "school"));
    }

    /** School: its grades and their classes. */
    static Object gradesOfSchool(Call call) {
        JsonObject school = school(call.store, call.param("schoolId"));
        if (school == null) {
            return PlatformServer.answer(1, "学校不存在");
        }
        JsonObject info = new JsonObject();
        info.add("grades", school.get("grades"));
        return PlatformServer.ok(info);
    }

    /** UserInfo: the province and city names of the school. */
    static Object placeOfSchool(Call call) {
        JsonObject school = school(call.store, call.param("schoolNo"));
        if (school == null) {
            return PlatformServer.answer(1, "学校不存在");
        }
        JsonObject info = new JsonObject();
        info.addProperty("provinceName", school.get("province").getAsString());
        info.addProperty("cityName", school.get("city").getAsString());
        return PlatformServer.ok(info);
    }

    /**
     * A request to join a class ("save") or move to another ("update"), from the message {userId, classId, oClassId};
     * kept for the class's teacher to approve.
     */
    static Object classRequest(Call call) {
        String action = call.param("actionType");
        if (!"save".equals(action) && !"update".equals(action) || call.param("message") == null) {
            return PlatformServer.answer(1, "不支持的操作: " + action);
        }
        JsonObject message = JsonParser.parseString(call.param("message")).getAsJsonObject();
        JsonObject user = call.store.find("users", "userId", message.get("userId").getAsString());
        if (user == null || !message.has("classId") || message.get("classId").isJsonNull()) {
            return PlatformServer.answer(1, "用户或班级不存在");
        }
        JsonObject request = new JsonObject();
        request.addProperty("id", UUID.randomUUID().toString().replace("-", ""));
        request.addProperty("userId", user.get("userId").getAsString());
        request.addProperty("userName", user.has("userName") ? user.get("userName").getAsString() : "");
        request.addProperty("headUrl", user.has("headUrl") ? user.get("headUrl").getAsString() : "");
        request.addProperty("classId", message.get("classId").getAsString());
        if (message.has("oClassId")) {
            request.addProperty("oClassId", message.get("oClassId").getAsString());
        }
        request.addProperty("status", "0");
        call.store.add("classVerify", request);
        return PlatformServer.answer(0, "申请已提交");
    }

    /** The given profile fields of the user with this account and token. */
    static Object modifyUserInfo(Call call) {
        JsonObject user = signedIn(call, "accountNo");
        if (user == null) {
            return PlatformServer.answer(2, "登录已失效");
        }
        synchronized (call.store) {
            for (String field : PROFILE) {
                if (call.param(field) != null) {
                    user.addProperty(field, call.param(field));
                }
            }
            nameSchoolAndClass(call.store, user);
        }
        return PlatformServer.ok(publicInfo(user));
    }

    /** The new password, when the old one is right. */
    static Object modifyPassword(Call call) {
        JsonObject user = signedIn(call, "accountNo");
        if (user == null) {
            return PlatformServer.answer(2, "登录已失效");
        }
        synchronized (call.store) {
            if (!user.get("password").getAsString().equals(call.param("password"))) {
                return PlatformServer.answer(1, "原密码错误");
            }
            user.addProperty("password", call.param("newPassword"));
        }
        return PlatformServer.answer(0, "修改成功");
    }

    /** The new bound phone, when the code is the last one sent to it. */
    static Object modifyPhone(Call call) {
        JsonObject user = signedIn(call, "userId");
        if (user == null) {
            return PlatformServer.answer(2, "登录已失效");
        }
        if (!smsCodeMatches(call, "modifyPhone", call.param("chargePhone"))) {
            return PlatformServer.answer(1, "验证码错误");
        }
        synchronized (call.store) {
            user.addProperty("chargePhone", call.param("chargePhone"));
        }
        return PlatformServer.answer(0, "修改成功");
    }

    /** ResponseInfo&lt;String&gt;: keeps the multipart's "headpic" file and answers its headUrl. */
    static Object uploadPicture(Call call) {
        Map<String, byte[]> parts = multipart(call.body);
        byte[] picture = parts.get("headpic");
        if (picture == null || picture.length == 0) {
            return PlatformServer.answer(1, "没有图片");
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("headUrl", "/" + UUID.randomUUID().toString().replace("-", "") + ".jpg");
        stored.addProperty("fileName", new String(parts.get("fileName"), StandardCharsets.UTF_8));
        stored.addProperty("data", Base64.getEncoder().encodeToString(picture));
        call.store.add("pictures", stored);
        return PlatformServer.ok(stored.get("headUrl").getAsString());
    }

    private static JsonObject publicInfo(JsonObject user) {
        JsonObject info = user.deepCopy();
        info.remove("password");
        info.remove("qrCode");
        return info;
    }

    /** The user found by the field, when the call carries the user's current token; or null. */
    private static JsonObject signedIn(Call call, String field) {
        JsonObject user = call.store.find("users", field, call.param(field));
        String token = call.param("token");
        return user != null && token != null && user.has("token") && token.equals(user.get("token").getAsString())
                ? user : null;
    }

    private static boolean smsCodeMatches(Call call, String type, String phone) {
        List<JsonObject> sent = call.store.where("sms", "phone", phone == null ? "" : phone, "type", type);
        return !sent.isEmpty() && sent.get(sent.size() - 1).get("code").getAsString().equals(call.param("code"));
    }

    /** The main school and the other schools of the data. */
    private static List<JsonObject> schools(Store store) {
        List<JsonObject> schools = new ArrayList<JsonObject>();
        if (store.object("school") != null) {
            schools.add(store.object("school"));
        }
        schools.addAll(store.list("schools"));
        return schools;
    }

    private static JsonObject school(Store store, String schoolNo) {
        for (JsonObject school : schools(store)) {
            if (school.get("schoolNo").getAsString().equals(schoolNo)) {
                return school;
            }
        }
        return null;
    }

    /** Distinct {id, name} of the schools' idField/nameField, of the schools whose filterField has the value. */
    private static JsonArray places(Store store, String filterField, String value, String idField, String nameField) {
        Map<String, String> found = new LinkedHashMap<String, String>();
        for (JsonObject school : schools(store)) {
            if (value == null || school.get(filterField).getAsString().equals(value)) {
                found.put(school.get(idField).getAsString(), school.get(nameField).getAsString());
            }
        }
        JsonArray places = new JsonArray();
        for (Map.Entry<String, String> place : found.entrySet()) {
            JsonObject item = new JsonObject();
            item.addProperty("id", place.getKey());
            item.addProperty("name", place.getValue());
            places.add(item);
        }
        return places;
    }

    /** Sets the school, grade and class names of the user from the numbers it holds. */
    private static void nameSchoolAndClass(Store store, JsonObject user) {
        JsonObject school = user.has("schoolNo") ? school(store, user.get("schoolNo").getAsString()) : null;
        if (school == null) {
            return;
        }
        user.addProperty("school", school.get("school").getAsString());
        for (JsonElement grade : school.getAsJsonArray("grades")) {
            for (JsonElement clazz : grade.getAsJsonObject().getAsJsonArray("classes")) {
                if (user.has("classNo") && clazz.getAsJsonObject().get("classId").getAsString()
                        .equals(user.get("classNo").getAsString())) {
                    user.addProperty("gradeNo", grade.getAsJsonObject().get("gradeId").getAsString());
                    user.addProperty("grade", grade.getAsJsonObject().get("gradeName").getAsString());
                    user.addProperty("classes", clazz.getAsJsonObject().get("className").getAsString());
                }
            }
        }
    }

    /** The parts of a multipart/form-data body by name (the body's first line is its boundary). */
    private static Map<String, byte[]> multipart(byte[] body) {
        Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        int eol = text.indexOf("\r\n");
        if (!text.startsWith("--") || eol < 0) {
            return parts;
        }
        String boundary = "\r\n" + text.substring(0, eol);
        for (int at = eol + 2, end; (end = text.indexOf(boundary, at)) > 0; at = end + boundary.length() + 2) {
            int head = text.indexOf("\r\n\r\n", at);
            int name = text.indexOf("name=\"", at);
            if (head < 0 || head > end || name < 0 || name > head) {
                break;
            }
            parts.put(text.substring(name + 6, text.indexOf('"', name + 6)),
                    text.substring(head + 4, end).getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }
}
