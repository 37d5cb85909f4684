package com.tv189.edu.update.ilip.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.tv189.edu.netroid.LocalServer;
import com.tv189.edu.netroid.ilip.request.HttpRequestBaseBuilder;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.zip.ZipPackage;
import com.tv189.edu.util.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalvafen.tv189.AppTestRunner;

/** The book shelf as BackgroudDownloadService drives it: list, download and install, update, delete. */
@RunWith(AppTestRunner.class)
public class LiteBookManagerTest {

    /**
     * Volatile: the callbacks set these, and the test reads them while it waits.
     */
    static class Result extends MainLooperListener {
        volatile boolean success, finished;
        volatile Throwable error;

        @Override public void afterSuccess() { success = true; }
        @Override public void afterError(Throwable e) { error = e; }
        @Override public void afterFinish() { finished = true; }
    }

    private static final String VIDEO = "not really a video";

    private LocalServer server;
    private final List<Book> offered = new ArrayList<Book>();
    private File root;
    private LiteBookManager manager;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        // The builder itself is not kept; the call is made only for its resource host setting.
        new HttpRequestBaseBuilder().setResHost(server.url("/"));
        root = new File(Environment.getExternalStorageDirectory(), ".TYSXBOOK");
        UpdateLog log = new UpdateLog() {
            public void i(String tag, String msg) {}
            public void d(String tag, String msg) {}
            public void e(String tag, String msg) {}
        };
        // The fetcher answers synchronously with whatever serveBook offered last.
        manager = new LiteBookManager(root, 5, new LiteBookManager.ServerDataFetcher() {
            public void fetch(LiteBookManager.FetcherCallBack callBack) {
                callBack.onStart();
                // A copy, so that serveBook's later clear() leaves the list already handed out
                // unchanged.
                callBack.onSuccess(new ArrayList<Book>(offered));
            }
        }, log);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Arguments come in pairs of entry name and text; an odd count throws on the last name.
     */
    private static byte[] zip(String... namesAndTexts) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            zip.putNextEntry(new ZipEntry(namesAndTexts[i]));
            zip.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        zip.close();
        return bytes.toByteArray();
    }

    /** Serves version `version` of book b1 with one zip package and one video, and offers it. */
    private void serveBook(String version, String pkg, String pkgFile) throws Exception {
        // The version is part of the path, so each version has its own URL.
        String bookZip = "/b1_" + version + ".zip";
        server.reply(bookZip, 200, "application/zip", zip(
                "b1.txt", "{\"code\":\"0\",\"info\":{\"bookId\":\"b1\",\"version\":\"" + version + "\",\"bookName\":\"B\"}}",
                "B_S_b1.txt", "2|zip|res/" + pkg + "|16\r\n1|video|intro|res/intro.mp4|1\r\n",
                "unit1/page.html", "v" + version));
        // The package's one file holds the package's name, so reading it back shows which package
        // was installed.
        server.reply("/res/" + pkg, 200, "application/zip", zip(pkgFile, pkg));
        server.reply("/res/intro.mp4", 200, "video/mp4", VIDEO.getBytes(StandardCharsets.UTF_8));
        Book book = new Book();
        book.bookId = "b1";
        book.version = version;
        book.path = server.url(bookZip);
        // The server offers only the book version served last.
        offered.clear();
        offered.add(book);
    }

    /**
     * Waits for the finish and fails the test on any error or missing success.
     */
    private Result run(Result r) throws Exception {
        final Result result = r;
        LocalServer.await(() -> result.finished);
        assertNull(result.error);
        assertTrue(result.success);
        return result;
    }

    private LiteBookHandler prepare(String bookId) throws Exception {
        // The instance initializer hands this listener to prepare.
        run(new Result() {{ manager.prepare(this); }});
        for (LiteBookHandler h : manager.getBookHandlers()) {
            if (h.getBookId().equals(bookId)) {
                return h;
            }
        }
        throw new AssertionError(bookId + " not listed");
    }

    private int hits(String path) {
        int n = 0;
        for (LocalServer.Hit hit : server.hits) {
            // A prefix match, so a URI with a query string still counts.
            n += hit.uri.startsWith(path) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void bookIsListedDownloadedUpdatedWithItsPackagesAndDeleted() throws Exception {
        // The resource directory is RESOURCE_PACKAGE followed directly by the book id.
        File resource = new File(ZipPackage.RESOURCE_PACKAGE + "b1");
        // b0 exists only on disk and is written before the first prepare.
        FileUtils.writeFile(new File(root, "b0/b0.txt"), "{\"code\":\"0\",\"info\":{\"bookId\":\"b0\",\"version\":\"3\"}}");
        serveBook("1.0", "pkg_1.zip", "pkg1/a.txt");

        // a book only on this tablet and a book only on the server
        assertEquals(LiteBookHandler.State.NO_UPDATE, prepare("b0").getState());
        final LiteBookHandler b1 = prepare("b1");
        assertEquals(2, manager.getBookHandlers().size());
        assertEquals(LiteBookHandler.State.NEW, b1.getState());

        run(new Result() {{ b1.startUpdate("u1", this); }});
        assertEquals("v1.0", FileUtils.readFile(new File(root, "b1/unit1/page.html")));
        assertEquals("pkg_1.zip", FileUtils.readFile(new File(resource, "pkg1/a.txt")));
        assertEquals(VIDEO, FileUtils.readFile(new File(resource, "intro.mp4")));
        assertEquals(LiteBookHandler.State.NO_UPDATE, b1.getState());
        // The download file in the cache is gone once the install is done.
        assertFalse(new File(root, "cache/b1.download").exists());

        // version 2.0 brings a new package; the video, unchanged, is not fetched again
        serveBook("2.0", "pkg_2.zip", "pkg2/b.txt");
        final LiteBookHandler b1v2 = prepare("b1");
        assertEquals(LiteBookHandler.State.NEED_UPDATE, b1v2.getState());
        run(new Result() {{ b1v2.startUpdate("u1", this); }});
        assertEquals("2.0", b1v2.getLocalBookVersion());
        assertEquals("v2.0", FileUtils.readFile(new File(root, "b1/unit1/page.html")));
        assertEquals("pkg_2.zip", FileUtils.readFile(new File(resource, "pkg2/b.txt")));
        // One hit across both installs: the unchanged video is not downloaded again.
        assertEquals(1, hits("/res/intro.mp4"));
        assertEquals(LiteBookHandler.State.NO_UPDATE, b1v2.getState());

        run(new Result() {{ b1v2.delete(this); }});
        assertFalse(new File(root, "b1").exists());
        // Deleting removes the book's resources as well as the book.
        assertFalse(resource.exists());
        // The server still offers b1, so after the delete it counts as new again.
        assertEquals(LiteBookHandler.State.NEW, b1v2.getState());
    }

    @Test
    public void packageThatCannotBeUnzippedIsAnErrorNotAnInstall() throws Exception {
        serveBook("1.0", "pkg_1.zip", "pkg1/a.txt");
        // Bytes that are not a zip, served for the package.
        server.reply("/res/pkg_1.zip", 200, "application/zip", "truncated".getBytes(StandardCharsets.UTF_8));
        final LiteBookHandler b1 = prepare("b1");
        final Result result = new Result() {{ b1.startUpdate("u1", this); }};
        // Not run(): an error is expected, so this waits only for the finish.
        LocalServer.await(() -> result.finished);
        assertTrue(result.error != null && !result.success);
        assertEquals(LiteBookHandler.State.NEED_UPDATE, b1.getState());
    }
}
