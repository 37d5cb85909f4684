package com.zalvafen.tv189.interfaces;

import static org.junit.Assert.assertEquals;

import android.os.Environment;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;
import com.zalvafen.tv189.HomeworkPad;
import com.zalvafen.tv189.elipcomlib.activity.EduNewActivity;
import com.zalvafen.tv189.elipstudent.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.server.PlatformServer;

/** J42: the bridge's commands answer the page from the pad: stored values, books, files, media, rating. */
@RunWith(AppTestRunner.class)
public class JsInvokeJavaInterfaceTest {

    private static final File SDCARD = Environment.getExternalStorageDirectory();
    private PlatformServer server;
    private final AppHost host = new AppHost(null);

    @Before
    public void setUp() throws Exception {
        server = AppHost.platform();
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    @Test
    public void thePageKeepsValuesAndReadsTheDownloadedBooks() throws Exception {
        WebView page = HomeworkPad.page(HomeworkPad.home(host, server, MainActivity.class, "student01", "s123456"));
        HomeworkPad.call(page, "saveData", "{\"datas\":{\"lastWork\":\"901\"}}");
        // A key never saved comes back as an empty string, and the keys come back in the order
        // asked.
        assertEquals("{\"lastWork\":\"901\",\"other\":\"\"}",
                HomeworkPad.call(page, "getData", "{\"keys\":[\"lastWork\",\"other\"]}"));

        // Books lie under .TYSXBOOK/<bookId>/<bookId>.txt and coursewares under
        // .TYSXBOOK/<bookId>/<groupNode>/<groupId>.txt, here 501/2/7.txt.
        new File(SDCARD, ".TYSXBOOK/501/2").mkdirs();
        Files.write(new File(SDCARD, ".TYSXBOOK/501/501.txt").toPath(), "{\"bookId\":\"501\"}".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(SDCARD, ".TYSXBOOK/501/2/7.txt").toPath(), "{\"groupId\":\"7\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals(SDCARD + "/.TYSXBOOK/", HomeworkPad.call(page, "getResourcesURL", ""));
        // The file holds no line break, yet the read text ends with one.
        assertEquals("{\"bookId\":\"501\"}\n", json(HomeworkPad.call(page, "resolveBook", "501")).get("info").getAsString());
        assertEquals("文件不存在", json(HomeworkPad.call(page, "resolveBook", "502")).get("msg").getAsString());
        assertEquals("{\"groupId\":\"7\"}\n", json(HomeworkPad.call(page, "resolveCourseware",
                "{\"bookId\":\"501\",\"groupNode\":\"2\",\"groupId\":\"7\"}")).get("info").getAsString());

        HomeworkPad.call(page, "showToast", "已保存");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWorkPageReadsAndWritesFilesPlaysMediaAndIsToldTheRatingError() throws Exception {
        WebView list = HomeworkPad.page(HomeworkPad.home(host, server, MainActivity.class, "student01", "s123456"));
        // A relative url is opened in a new EduNewActivity; host.run lets it start before it is
        // looked up.
        HomeworkPad.call(list, "newActivity", "{\"type\":2,\"url\":\"/.stud/work.html?id=901\"}");
        host.run(1000);
        WebView page = HomeworkPad.page(host.top(EduNewActivity.class));

        // filePath is taken under external storage: fileExist below needs the absolute path
        // SDCARD/homework/901/answer.txt for the same file.
        HomeworkPad.call(page, "setFileContent", "{\"text\":\"Hello!\",\"params\":{\"filePath\":\"/homework/901/\","
                + "\"fileName\":\"answer.txt\"},\"successCb\":\"saved\",\"errorCb\":\"saved\",\"passField\":\"\"}");
        HomeworkPad.call(page, "fileExist", "{\"params\":\"" + SDCARD + "/homework/901/answer.txt\",\"successCb\":\"exists\"}");
        assertEquals("1", HomeworkPad.callback(host, page, "exists").get("info").getAsString());
        HomeworkPad.call(page, "getFileContent", "{\"filePath\":\"/homework/901/answer.txt\",\"needOnline\":\"0\","
                + "\"outputType\":0,\"successCb\":\"content\",\"passField\":\"\"}");
        assertEquals("Hello!", HomeworkPad.callback(host, page, "content").get("info").getAsString());
        HomeworkPad.call(page, "getFileContent", "{\"filePath\":\"/homework/901/none.txt\",\"needOnline\":\"0\","
                + "\"outputType\":0,\"successCb\":\"noContent\",\"passField\":\"\"}");
        // A file that does not exist is answered with code -1, not with empty text.
        assertEquals(-1, HomeworkPad.callback(host, page, "noContent").get("code").getAsInt());

        HomeworkPad.call(page, "voiceRating", "{\"type\":1,\"params\":{\"fileName\":\"901\",\"sentence\":\"Hello!\","
                + "\"filePath\":\"/homework/901/\",\"resourceId\":\"901\",\"isTransCode\":\"0\",\"transType\":\"0\","
                + "\"userType\":\"1\",\"serviceType\":\"1\"},\"successCb\":\"rated\",\"passField\":\"\"}");
        host.run(500); // the student reads the sentence aloud, and the page stops the recording
        HomeworkPad.call(page, "voiceRating", "{\"type\":2,\"params\":{},\"successCb\":\"rated\",\"passField\":\"\"}");
        JsonObject rated = HomeworkPad.callback(host, page, "rated");
        assertEquals(13, rated.get("code").getAsInt());
        assertEquals("no speech rating engine(-1)", rated.get("result").getAsString());

        // params is one string split by "|", the file path first.
        HomeworkPad.call(page, "mediaPlay", "{\"params\":\"/homework/901/none.mp4|play|1|10|720\",\"successCb\":"
                + "\"played\",\"passField\":\"\"}");
        host.run(500); // the player opens, and ends: there is no such file
        assertEquals("ended", HomeworkPad.callback(host, page, "played").get("action").getAsString());
    }
}
