package com.tv189.edu.netroid.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.duowan.mobile.netroid.Listener;
import com.tv189.edu.netroid.LocalServer;
import com.tv189.edu.util.FileUtils;

import ch.boye.httpclientandroidlib.entity.ContentType;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalvafen.tv189.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class UploadRequestTest {

    /**
     * Keeps the response body; the tests wait until text is non-null, so a listener that never
     * gets onSuccess shows up as a timeout.
     */
    static class Answer extends Listener<String> {
        String text;

        @Override
        public void onSuccess(String response) {
            text = response;
        }
    }

    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        server.reply("/up", "{\"code\":0}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fileGoesAsMultipart() throws Exception {
        File wav = new File(RuntimeEnvironment.getApplication().getFilesDir(), "1.wav");
        FileUtils.writeFile(wav, "RIFF-sound");
        final Answer answer = new Answer();
        FileUploadStringRequest request = new FileUploadStringRequest(server.url("/up"), answer);
        request.addFile("file", wav, ContentType.DEFAULT_BINARY, "1.wav");
        request.addPostPara("uid", "u7");
        LocalServer.queue().add(request);
        // Waits for the listener to store the body; reading server.hits before this would race the
        // queue's own thread.
        LocalServer.await(() -> answer.text != null);

        assertEquals("{\"code\":0}", answer.text);
        LocalServer.Hit hit = server.hits.get(0);
        // The boundary is made anew for each request, so only the prefix is fixed.
        assertTrue(hit.contentType, hit.contentType.startsWith("multipart/form-data; boundary="));
        String body = hit.text();
        assertTrue(body, body.contains("name=\"file\"; filename=\"1.wav\""));
        assertTrue(body, body.contains("RIFF-sound"));
        assertTrue(body, body.contains("name=\"uid\"") && body.contains("u7"));
    }

    @Test
    public void textGoesAsUtf8Body() throws Exception {
        final Answer answer = new Answer();
        PostTextStringRequest request = new PostTextStringRequest(server.url("/up"), answer);
        request.addText("{\"uid\":\"u7\",\"answers\":[\"答案\"]}");
        LocalServer.queue().add(request);
        LocalServer.await(() -> answer.text != null);

        LocalServer.Hit hit = server.hits.get(0);
        assertEquals("text/plain; charset=UTF-8", hit.contentType);
        // The non-ASCII answer checks that the body reaches the server unchanged under the
        // declared UTF-8 charset.
        assertEquals("{\"uid\":\"u7\",\"answers\":[\"答案\"]}", hit.text());
    }
}
