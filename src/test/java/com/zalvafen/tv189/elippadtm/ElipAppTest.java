package com.zalvafen.tv189.elippadtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;
import com.zalvafen.tv189.cwext.UrlHolder;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elippadtm.activity.DefaultActivity;
import com.zalvafen.tv189.elippadtm.utils.UserPrefs;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.server.PlatformServer;

/** J9: an uncaught exception leaves a crash log and closes the app's screens. */
@RunWith(AppTestRunner.class)
public class ElipAppTest {

    private PlatformServer server;
    private AppHost host = new AppHost(null);

    @Before
    public void setUp() throws Exception {
        server = AppHost.platform();
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    /** A worker thread of the app fails; the JVM hands the exception to the app's default handler. */
    private File[] crash() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("lesson file missing");
        });
        worker.start();
        worker.join();
        host.run(1000);
        return new File(UserPrefs.getLogPath(host.app)).listFiles((dir, name) -> name.startsWith("T_"));
    }

    @Test
    public void crashOfALoggedInStudentIsLoggedUnderTheUser() throws Exception {
        Pad.startWithUser(host, "student01", "s123456");
        File[] logs = crash();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("T_\\d{14}_UID_3001\\.txt"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(log.contains("IllegalStateException: lesson file missing"));
        assertTrue(host.screens.isEmpty());
    }

    @Test
    public void crashBeforeAnyLoginIsLoggedToo() throws Exception {
        host.launch(DefaultActivity.class).run(5000);
        File[] logs = crash();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("T_\\d{14}_UID_\\.txt"));
    }

    @Test
    public void hostChangeSentByAnAppWithoutThePermissionLeavesTheHosts() throws Exception {
        String api = UrlHolder.getApiUrlHost();
        String upload = UrlHolder.getUploadUrlHost();
        String builder = ElipRequestUrlBuilder.getInstance().getUrlHost();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.launcher";
        shadowOf(host.app.getPackageManager()).installPackage(other);

        host.app.createPackageContext("com.example.launcher", 0).sendBroadcast(
                new Intent("com.zalvafen.tv189.elip.standalone.tm.hostinfo.ACTION_DATA_CHANGED")
                        .putExtra("api_url", "http://hosts.example/ks/")
                        .putExtra("upload_url", "http://hosts.example/upload/")
                        .putExtra("res_url", "http://hosts.example/res/"));
        host.run(1000);

        assertEquals(api, UrlHolder.getApiUrlHost());
        assertEquals(upload, UrlHolder.getUploadUrlHost());
        assertEquals(builder, ElipRequestUrlBuilder.getInstance().getUrlHost());
    }
}
