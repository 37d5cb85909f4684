package com.zalvafen.tv189.elipcomlib.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;
import com.zalvafen.tv189.ReaderPage;
import com.zalvafen.tv189.ShelfFixture;
import com.zalvafen.tv189.cwext.UrlHolder;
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
    private ReaderPage reader;
    private int checks;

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
     * What the page's own check asks the platform, as the page asks it: this user's status for the book. Each check
     * names its own callback, so that an earlier check's answer is not taken for it.
     */
    private String statusByThePagesCheck() {
        String checked = "checked" + ++checks;
        reader.bridge("sendRequest", "{\"type\":\"0\",\"urlHost\":\"" + UrlHolder.getApiUrlHost() + "\",\"urlPath\":"
                + "\"eduGoodsAction/downloadGoodsResource.json\",\"params\":{\"resourceId\":\"501\",\"uid\":\"3001\"},"
                + "\"successCb\":\"" + checked + "\",\"errorCb\":\"offline\",\"passField\":\"\"}");
        return reader.callback(checked).getAsJsonObject("info").getAsJsonArray("goodsResourcesList").get(0)
                .getAsJsonObject().get("status").getAsString();
    }

    @Test
    public void theReaderOpensTheUnitAndPlaysRecordsAndSavesForThePage() throws Exception {
        reader = ReaderPage.open(host, server);
        assertTrue(shadowOf(reader.page).getLastLoadedUrl().startsWith("file://" + SDCARD
                + "/.readbook/index.html?isFree=0&id=501&unitId=50101&unitList=[50101, 50102]&channel=1000&uc=2"));
        assertEquals("S001", statusByThePagesCheck());

        String audio = SDCARD + "/.TYSXBOOK/501/1.mp3";
        Files.write(new File(audio).toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1500, 0));
        reader.bridge("voicePlay", "{\"Params\":{\"action\":\"Play\",\"path\":\"" + audio + "\"},\"successCb\":\"played\",\"passField\":\"1\"}");
        host.run(2000);
        assertEquals(2, reader.callback("played").get("type").getAsInt());

        String record = "{\"param\":{\"action\":\"%s\",\"filePath\":\"/LANGWEN/501/\",\"fileName\":\"1\",\"time\":60},"
                + "\"successCb\":\"recorded\",\"passField\":\"1\"}";
        reader.bridge("voiceRecord", String.format(record, "Start"));
        host.run(1000);
        reader.bridge("voiceRecord", String.format(record, "Stop"));
        assertEquals(SDCARD + "/LANGWEN/501/1.aac", reader.callback("recorded").get("voicePath").getAsString());

        reader.bridge("setFileContent", "{\"text\":\"Hello, Tom!\",\"params\":{\"filePath\":\"/LANGWEN/501/\",\"fileName\":"
                + "\"note_50101.txt\"},\"successCb\":\"saved\",\"errorCb\":\"saved\",\"passField\":\"\"}");
        assertEquals("Hello, Tom!", new String(Files.readAllBytes(new File(SDCARD, "LANGWEN/501/note_50101.txt").toPath()),
                StandardCharsets.UTF_8));
    }

    @Test
    public void anExpiredBookStaysLockedUntilItIsBoughtFromInsideTheReader() throws Exception {
        JsonObject expired = new JsonObject();
        expired.addProperty("userId", "3001");
        expired.addProperty("goodsId", "701");
        expired.addProperty("bookId", "501");
        expired.addProperty("status", "1");
        expired.addProperty("validityPeriod", "2020-01-01 00:00:00");
        server.store.add("purchases", expired);
        reader = ReaderPage.openAsStored(host, server);
        assertTrue(shadowOf(reader.page).getLastLoadedUrl().contains("/.readbook/index.html?isFree=0&id=501&unitId=50101"));
        assertEquals("S003", statusByThePagesCheck());

        // the buying screen (J27) is stood in for: the test takes its intent, buys, and answers OK as it would
        reader.bridge("buyGoods", "{\"params\":{\"resourceId\":\"501\"},\"successCb\":\"\",\"errorCb\":\"\",\"passField\":\"\"}");
        Intent buy = shadowOf(host.app).getNextStartedActivity();
        assertEquals(DialogClickReadCardActivationActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("501", buy.getStringExtra(DialogClickReadCardActivationActivity.resourceIdKey));
        assertEquals("S003", statusByThePagesCheck());

        server.store.grant("3001", "701");
        shadowOf(reader.reader).receiveResult(buy, Activity.RESULT_OK, null);
        String reloaded = shadowOf(reader.page).getLastLoadedUrl();
        assertTrue(reloaded, reloaded.contains("/.readbook/index.html?isFree=0&id=501&unitId=50101"));
        host.run(500);
        assertNotNull(host.top(ClickReadActivity.class));
        assertEquals("S001", statusByThePagesCheck());
    }

    /** J47: a video the camera app records for the page is transcoded to the page's path, told to it and uploaded. */
    @Test
    public void aVideoTheCameraAppRecordsIsTranscodedToThePagesPathToldAndUploaded() throws Exception {
        reader = ReaderPage.open(host, server);
        reader.bridge("videoRecord", "{\"filePath\":\"/LANGWEN/501/video.mp4\",\"videoQualty\":1,\"videoSize\":0,"
                + "\"videoDuration\":60,\"successCb\":\"recordedVideo\",\"errorCb\":\"\",\"passField\":\"\"}");
        host.run(500);
        Intent camera = host.others.get(host.others.size() - 1); // on this CPU the system's camera app records
        byte[] recorded = "a recorded video".getBytes(StandardCharsets.UTF_8);
        Files.write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), recorded);
        host.otherAppEnded(Activity.RESULT_OK, null);
        assertEquals(SDCARD + "/LANGWEN/501/video.mp4", reader.callback("recordedVideo").get("filePath").getAsString());
        assertArrayEquals(recorded, Files.readAllBytes(new File(SDCARD, "LANGWEN/501/video.mp4").toPath()));
        ShelfFixture.await(host, () -> !server.store.where("courseFiles", "fileName", "video.mp4").isEmpty());
        assertEquals("/LANGWEN/501/", server.store.where("courseFiles", "fileName", "video.mp4").get(0)
                .get("filePath").getAsString());
    }

    @Test
    public void aNoteMissingOnThePadIsDownloadedFromTheCloud() throws Exception {
        server.on("upload/LANGWEN/501/note_50101.txt", call -> "Hello, Tom!".getBytes(StandardCharsets.UTF_8));
        reader = ReaderPage.open(host, server);
        reader.bridge("getFileContent", "{\"filePath\":\"/LANGWEN/501/note_50101.txt\",\"needOnline\":\"1\","
                + "\"outputType\":0,\"successCb\":\"note\",\"passField\":\"\"}");
        File note = new File(SDCARD, "LANGWEN/501/note_50101.txt");
        ShelfFixture.await(host, note::isFile);
        assertEquals("Hello, Tom!", new String(Files.readAllBytes(note.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aVideoThePageShowsFullscreenCoversTheReader() throws Exception {
        reader = ReaderPage.open(host, server);
        View video = new View(reader.reader);
        shadowOf(reader.page).getWebChromeClient().onShowCustomView(video, () -> { });
        assertEquals(reader.reader.findViewById(R.id.homework_rl), video.getParent());
        assertEquals(View.GONE, reader.page.getVisibility());
        shadowOf(reader.page).getWebChromeClient().onHideCustomView();
        assertEquals(View.VISIBLE, reader.page.getVisibility());
    }

    /** Robolectric's removeDialog forgets the screen's dialog without dismissing it: the case reads what the screen holds. */
    @Test
    public void theLoadingDialogIsGoneOnceThePageHasLoaded() throws Exception {
        reader = ReaderPage.open(host, server);
        String url = shadowOf(reader.page).getLastLoadedUrl();
        shadowOf(reader.page).getWebViewClient().onPageStarted(reader.page, url, null);
        assertTrue(shadowOf(reader.reader).getDialogById(1).isShowing());
        shadowOf(reader.page).getWebViewClient().onPageFinished(reader.page, url);
        assertNull(shadowOf(reader.reader).getDialogById(1));
    }
}
