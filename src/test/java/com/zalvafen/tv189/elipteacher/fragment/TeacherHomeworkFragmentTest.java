package com.zalvafen.tv189.elipteacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;
import com.zalvafen.tv189.HomeworkPad;
import com.zalvafen.tv189.ShelfFixture;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elipteacher.HomeworkActivity;
import com.zalvafen.tv189.elipteacher.MainActivity;
import com.zalvafen.tv189.pearson.R;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import standin.server.PlatformServer;

/**
 * J34: the teacher's homework app (the local H5 page of the homework tab), and, on a pad without it, the homework
 * web pages: the card of the class's newest open homework (MyHomeworkNewFragment) and the page it opens
 * (HomeworkActivity).
 */
@RunWith(AppTestRunner.class)
public class TeacherHomeworkFragmentTest {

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

    /**
     * Builds the JSON the page hands to sendRequest; callback becomes successCb, the name
     * HomeworkPad.callback then reads the answer from, and every error goes to "failed".
     */
    private static String request(String type, String path, String params, String callback) {
        return "{\"type\":\"" + type + "\",\"urlHost\":\"http://homework.example/\",\"urlPath\":\"" + path
                + "\",\"params\":" + params + ",\"successCb\":\"" + callback + "\",\"errorCb\":\"failed\",\"passField\":\"\"}";
    }

    @Test
    public void theAppHasTheClassListsItsHomeworkAndAssignsNew() {
        WebView page = HomeworkPad.page(HomeworkPad.home(host, server, MainActivity.class, "teacher01", "t123456"));
        // The dots in the path are escaped and r is any three decimals, e.g.
        // index.html?token=<token>&accountNo=teacher01&cid=301&uc=2&r=0.123.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().matches("file://"
                + Environment.getExternalStorageDirectory() + "/\\.tech/index\\.html\\?token="
                + ElipApp.getInstance().getUserInfo().getToken() + "&accountNo=teacher01&cid=301&uc=2&r=0\\.\\d{3}"));

        HomeworkPad.call(page, "sendRequest", request("0", "tech/index.php",
                "{\"tid\":\"2001\",\"cid\":\"301\",\"method\":\"all\"}", "works"));
        JsonObject work = HomeworkPad.callback(host, page, "works").getAsJsonArray("info").get(0).getAsJsonObject();
        assertEquals("901", work.get("id").getAsString());
        // Done over total: both of the class's two students have answered homework 901.
        assertEquals("2/2", work.get("done").getAsInt() + "/" + work.get("total").getAsInt());

        HomeworkPad.call(page, "sendRequest", request("1", "tech/assign.php", "{\"tid\":\"2001\",\"cid\":\"301\","
                + "\"title\":\"Unit 2 跟读\",\"content\":\"red, yellow, blue\",\"endTime\":\"2099-01-01 20:00:00\"}", "assigned"));
        JsonObject assigned = HomeworkPad.callback(host, page, "assigned").getAsJsonObject("info");
        assertEquals("Unit 2 跟读", server.store.find("homework", "id", assigned.get("id").getAsString())
                .get("title").getAsString());
        // An assignment with empty title, content and end time is refused, and the refusal comes
        // back as msg.
        HomeworkPad.call(page, "sendRequest", request("1", "tech/assign.php", "{\"tid\":\"2001\",\"cid\":\"301\","
                + "\"title\":\"\",\"content\":\"\",\"endTime\":\"\"}", "refused"));
        assertEquals("请填写作业内容", HomeworkPad.callback(host, page, "refused").get("msg").getAsString());
    }

    /** The teacher's home on a pad without the local homework app, the homework tab open. */
    private MainActivity webHomework() {
        MainActivity home = HomeworkPad.start(host, server, MainActivity.class, "teacher01", "t123456");
        // The file must exist after start, since delete returns false otherwise, and be gone
        // before the homework tab opens, so the tab falls back to the web pages.
        assertTrue(new File(Environment.getExternalStorageDirectory(), ".tech/index.html").delete());
        return HomeworkPad.homeworkTab(host, home);
    }

    @Test
    public void withoutTheAppTheCardOpensTheNewestOpenHomeworksPage() throws Exception {
        // The end time lies far ahead, so 903 stays open and, being the class's newest, is the one
        // the card offers.
        JsonObject work = JsonParser.parseString("{\"id\":\"903\",\"title\":\"Unit 2 跟读\",\"teacherId\":\"2001\","
                + "\"classId\":\"301\",\"content\":\"red\",\"startTime\":\"2024-09-20 08:00:00\",\"endTime\":\"2099-01-01 20:00:00\"}")
                .getAsJsonObject();
        server.store.add("homework", work);
        MainActivity home = webHomework();
        // The card loads asynchronously; no_homework_tv turns GONE only once an open homework is
        // shown.
        ShelfFixture.await(host, () -> home.findViewById(R.id.no_homework_tv).getVisibility() == View.GONE);
        home.findViewById(R.id.homework_uncompleted_layout).performClick();
        host.run(1000);

        HomeworkActivity pages = host.top(HomeworkActivity.class);
        String url = shadowOf(HomeworkPad.page(pages)).getLastLoadedUrl();
        // The query must hold cid, id and tid together in this order, e.g.
        // ...?...&cid=301&id=903&tid=2001&...
        assertTrue(url, url.startsWith(server.baseUrl() + "tech/techallwork.php?") && url.contains("&cid=301&id=903&tid=2001&"));
        InputStream served = new URL(url).openStream();
        // With \A as delimiter the first token is the whole stream; next() throws if the page is
        // empty.
        String html = new Scanner(served, "UTF-8").useDelimiter("\\A").next();
        served.close();
        // Neither student has answered 903 yet.
        assertTrue(html, html.contains("<li>李明 未完成</li><li>张红 未完成</li>"));

        JsonObject teacher = JsonParser.parseString(HomeworkPad.api(HomeworkPad.page(pages)).getTeacherInfo())
                .getAsJsonObject();
        assertEquals("1", teacher.get("type").getAsString());
        assertEquals("王芳", teacher.getAsJsonObject("info").get("userName").getAsString());
        assertEquals(ElipApp.getInstance().getUserInfo().getToken(), HomeworkPad.api(HomeworkPad.page(pages)).getToken());
    }

    @Test
    public void whenAllHaveHandedInTheCardSaysThereIsNoNewHomework() {
        MainActivity home = webHomework(); // 901, the class's one homework, is answered by both its students
        ShelfFixture.await(host, () -> home.findViewById(R.id.no_homework_tv).isShown());
        assertEquals("没有新作业", ((android.widget.TextView) home.findViewById(R.id.no_homework_tv)).getText().toString());
        home.findViewById(R.id.homework_uncompleted_layout).performClick();
        host.run(500);
        assertEquals("没有新作业", ShadowToast.getTextOfLatestToast());
        // With no open homework the click only toasts and opens no page.
        assertNull(host.top(HomeworkActivity.class));
    }
}
