package com.zalvafen.tv189.elipcomlib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;
import com.zalvafen.tv189.ShelfFixture;
import com.zalvafen.tv189.cwext.UrlHolder;
import com.zalvafen.tv189.elipcomlib.beans.UnitBean;
import com.zalvafen.tv189.elipstudent.MainActivity;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.pearson.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.server.PlatformServer;

/**
 * J18: a unit read in the H5 reader page. No JavaScript runs here: the test calls the page's bridge (phoneApi) as the
 * page does and reads the callbacks the pad loads into it.
 */
@RunWith(AppTestRunner.class)
public class ClickReadActivityTest {

    private static final File SDCARD = Environment.getExternalStorageDirectory();
    private PlatformServer server;
    private final AppHost host = new AppHost(null);
    private WebView page;

    @Before
    public void setUp() throws Exception {
        server = AppHost.platform();
        ShelfFixture.storeUser("student01", "s123456");
        ShelfFixture.download("501", ShelfFixture.BOOK_501);
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    /** From the shelf to unit 1 of book 501 in the reader. */
    private ClickReadActivity readUnitOne() {
        MainActivity home = ShelfFixture.home(host, MainActivity.class);
        home.findViewById(R.id.vpkvmanger).findViewWithTag("501").performClick();
        host.run(1000);
        ShelfFixture.tagged(host.top().getWindow().getDecorView(),
                tag -> tag instanceof UnitBean && "50101".equals(((UnitBean) tag).getUnitId())).performClick();
        host.run(500);
        ClickReadActivity reader = host.top(ClickReadActivity.class);
        page = (WebView) reader.findViewById(R.id.eduWebView);
        ShelfFixture.await(host, () -> String.valueOf(shadowOf(page).getLastLoadedUrl()).contains("index.html"));
        return reader;
    }

    private String bridge(String command, String json) {
        return ((JsInvokeJavaInterface) shadowOf(page).getJavascriptInterface("phoneApi")).invokeJsApi(command, json);
    }

    /** The argument of the page function the pad called last, which must be this one. */
    private JsonObject callback(String function) {
        String js = shadowOf(page).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:" + function + "('"));
        String arg = js.substring(js.indexOf('\'') + 1, js.indexOf('\'', js.indexOf('\'') + 1));
        return JsonParser.parseString(new String(Base64.decode(arg, Base64.DEFAULT), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** What the page's own check asks the platform, as the page asks it: this user's status for the book. */
    private String statusByThePagesCheck() {
        bridge("sendRequest", "{\"type\":\"0\",\"urlHost\":\"" + UrlHolder.getApiUrlHost() + "\",\"urlPath\":"
                + "\"eduGoodsAction/downloadGoodsResource.json\",\"params\":{\"resourceId\":\"501\",\"uid\":\"3001\"},"
                + "\"successCb\":\"checked\",\"errorCb\":\"offline\",\"passField\":\"\"}");
        ShelfFixture.await(host, () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:checked"));
        return callback("checked").getAsJsonObject("info").getAsJsonArray("goodsResourcesList").get(0)
                .getAsJsonObject().get("status").getAsString();
    }

    @Test
    public void theReaderOpensTheUnitAndPlaysRecordsAndSavesForThePage() throws Exception {
        server.store.grant("3001", "701");
        readUnitOne();
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file://" + SDCARD
                + "/.readbook/index.html?isFree=0&id=501&unitId=50101&unitList=[50101, 50102]&channel=1000&uc=2"));
        assertEquals("S001", statusByThePagesCheck());

        String audio = SDCARD + "/.TYSXBOOK/501/1.mp3";
        Files.write(new File(audio).toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1500, 0));
        bridge("voicePlay", "{\"Params\":{\"action\":\"Play\",\"path\":\"" + audio + "\"},\"successCb\":\"played\",\"passField\":\"1\"}");
        host.run(2000);
        assertEquals(2, callback("played").get("type").getAsInt());

        String record = "{\"param\":{\"action\":\"%s\",\"filePath\":\"/LANGWEN/501/\",\"fileName\":\"1\",\"time\":60},"
                + "\"successCb\":\"recorded\",\"passField\":\"1\"}";
        bridge("voiceRecord", String.format(record, "Start"));
        host.run(1000);
        bridge("voiceRecord", String.format(record, "Stop"));
        assertEquals(SDCARD + "/LANGWEN/501/1.aac", callback("recorded").get("voicePath").getAsString());

        bridge("setFileContent", "{\"text\":\"Hello, Tom!\",\"params\":{\"filePath\":\"/LANGWEN/501/\",\"fileName\":"
                + "\"note_50101.txt\"},\"successCb\":\"saved\",\"errorCb\":\"saved\",\"passField\":\"\"}");
        assertEquals("Hello, Tom!", new String(Files.readAllBytes(new File(SDCARD, "LANGWEN/501/note_50101.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void anExpiredBookStaysLockedUntilItIsBoughtFromInsideTheReader() {
        JsonObject expired = new JsonObject();
        expired.addProperty("userId", "3001");
        expired.addProperty("goodsId", "701");
        expired.addProperty("bookId", "501");
        expired.addProperty("status", "1");
        expired.addProperty("validityPeriod", "2020-01-01 00:00:00");
        server.store.add("purchases", expired);
        ClickReadActivity reader = readUnitOne();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/.readbook/index.html?isFree=0&id=501&unitId=50101"));
        assertEquals("S003", statusByThePagesCheck());

        // the buying screen (J27) is stood in for: the test takes its intent, buys, and answers OK as it would
        bridge("buyGoods", "{\"params\":{\"resourceId\":\"501\"},\"successCb\":\"\",\"errorCb\":\"\",\"passField\":\"\"}");
        Intent buy = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DialogClickReadCardActivationActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("501", buy.getStringExtra(DialogClickReadCardActivationActivity.resourceIdKey));
        assertEquals("S003", statusByThePagesCheck());

        server.store.grant("3001", "701");
        shadowOf(reader).receiveResult(buy, Activity.RESULT_OK, null);
        String reloaded = shadowOf(page).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.contains("/.readbook/index.html?isFree=0&id=501&unitId=50101"));
        host.run(500);
        assertNotNull(host.top(ClickReadActivity.class));
        assertEquals("S001", statusByThePagesCheck());
    }

    /** J47: a video the camera app records for the page is transcoded to the page's path, told to it and uploaded. */
    @Test
    public void aVideoTheCameraAppRecordsIsTranscodedToThePagesPathToldAndUploaded() throws Exception {
        server.store.grant("3001", "701");
        readUnitOne();
        bridge("videoRecord", "{\"filePath\":\"/LANGWEN/501/video.mp4\",\"videoQualty\":1,\"videoSize\":0,"
                + "\"videoDuration\":60,\"successCb\":\"recordedVideo\",\"errorCb\":\"\",\"passField\":\"\"}");
        host.run(500);
        Intent camera = host.others.get(host.others.size() - 1); // on this CPU the system's camera app records
        byte[] recorded = "a recorded video".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), recorded);
        host.otherAppEnded(Activity.RESULT_OK, null);
        ShelfFixture.await(host, () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:recordedVideo"));
        assertEquals(SDCARD + "/LANGWEN/501/video.mp4", callback("recordedVideo").get("filePath").getAsString());
        assertArrayEquals(recorded, Files.readAllBytes(new File(SDCARD, "LANGWEN/501/video.mp4").toPath()));
        ShelfFixture.await(host, () -> !server.store.where("courseFiles", "fileName", "video.mp4").isEmpty());
        assertEquals("/LANGWEN/501/", server.store.where("courseFiles", "fileName", "video.mp4").get(0)
                .get("filePath").getAsString());
    }
}
