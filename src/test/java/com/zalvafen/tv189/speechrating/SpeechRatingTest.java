package com.zalvafen.tv189.speechrating;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Environment;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tv189.edu.util.EasyClient;
import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;
import com.zalvafen.tv189.ReaderPage;
import com.zalvafen.tv189.ShelfFixture;
import com.zalvafen.tv189.cwext.ExtensionService;
import com.zalvafen.tv189.cwext.UploadDirCleanService;
import com.zalvafen.tv189.elipstudent.DoHomeworkActivity;
import com.zalvafen.tv189.interfaces.JsInvokeJavaInterface;
import com.zalvafen.tv189.pearson.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import standin.server.PlatformServer;

/**
 * J36: a spoken answer is recorded and rated. SpeechRatingService runs in a process of its own (":speechrating"),
 * so its callers in the app's process may wait for its answer; no rating engine is on this machine, so a rating ends
 * in the engine's error, which the callers hand on.
 */
@RunWith(AppTestRunner.class)
public class SpeechRatingTest {

    private static final File SDCARD = Environment.getExternalStorageDirectory();
    private PlatformServer server;
    private final AppHost host = new AppHost(null);
    private final Voice voice = new Voice();

    @Before
    public void setUp() throws Exception {
        server = AppHost.platform();
        // Every AudioRecord read in these tests is answered by voice.
        ShadowAudioRecord.setSource(voice);
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    @Test
    public void theCoursewareRecordsThePupilThroughTheRatingService() throws Exception {
        BlockingQueue<String> errors = new LinkedBlockingQueue<String>();
        EasyClient engine = new EasyClient(host.app, ExtensionService.ACTION_REQUEST, ExtensionService.ACTION_RESPONSE,
                ExtensionService.ACTION_CALLBACK);
        // Any callback from the extension service counts as an error, and the record test expects
        // none.
        engine.setCallback(data -> errors.add(data.getString(ExtensionService.EXTRA_JSON)));

        JsonObject started = request(engine, ExtensionService.CMD_RECORD_START, "{\"file\":\"501_50101/q1.wav\"}");
        assertEquals("501_50101/q1.wav", started.getAsJsonObject("para").get("file").getAsString());
        // At least two reads must reach the recorder before it is stopped, so the file holds
        // samples to compare.
        voice.waitFor(2);
        request(engine, ExtensionService.CMD_RECORD_STOP, "{}");
        byte[] recorded = recording(new File(UploadDirCleanService.getUploadDirPath(), "501_50101/q1.wav"));
        // Every read the recorder took must land in the file, in order and with nothing added.
        assertArrayEquals(voice.said(), recorded);
        assertTrue(errors.toString(), errors.isEmpty());
    }

    @Test
    public void thePortalsRatingRecordsTheAnswerTellsThePageThereIsNoEngineAndPlaysItBack() throws Exception {
        host.launch(DoHomeworkActivity.class);
        WebView page = (WebView) host.top(DoHomeworkActivity.class).findViewById(R.id.eduWebView);
        JsInvokeJavaInterface api = (JsInvokeJavaInterface) shadowOf(page).getJavascriptInterface("phoneApi");

        // WebView calls its bridge on a thread of its own; startRating runs there while the await
        // keeps the app running.
        onBridgeThread(() -> {
            api.startRating("{\"type\":1,\"fileName\":\"LANGWEN/hw901.wav\",\"ratingText\":\"Hello, Tom!\",\"filePath\":\"\"}");
            return null;
        });
        voice.waitFor(2);
        onBridgeThread(() -> {
            api.stopRating(JsInvokeJavaInterface.TYPE_CHIVOX);
            return null;
        });
        ShelfFixture.await(host, () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:showRatingResult("));
        // The page is told through a javascript: URL, with the JSON's quotes escaped inside a
        // single-quoted argument.
        assertEquals("javascript:showRatingResult('{\\\"error\\\": \\\"no speech rating engine\\\"}')",
                shadowOf(page).getLastLoadedUrl());
        byte[] answer = recording(new File(SDCARD, "LANGWEN/hw901.wav"));
        assertArrayEquals(voice.said(), answer);

        ByteArrayOutputStream played = new ByteArrayOutputStream();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.write(data, 0, data.length));
        onBridgeThread(() -> {
            api.playRadio("LANGWEN/hw901.wav");
            return null;
        });
        // Playback must yield exactly the recorded samples, without the 44-byte header.
        assertArrayEquals(answer, played.toByteArray());
    }

    @Test
    public void theReadersRatingWithIFlytekRecordsTheAnswerAndTellsThePageThereIsNoEngine() throws Exception {
        ReaderPage reader = ReaderPage.open(host, server);
        reader.bridge("voiceRating", "{\"type\":1,\"params\":{\"fileName\":\"501_50101_1\",\"sentence\":\"Hello, Tom!\"},"
                + "\"successCb\":\"rated\",\"passField\":\"1\"}");
        voice.waitFor(2);
        reader.bridge("voiceRating", "{\"type\":2,\"params\":{}}");
        JsonObject rated = reader.callback("rated");
        assertEquals(JsInvokeJavaInterface.CMD_ERROR_NOTIFY, rated.get("code").getAsInt());
        assertEquals("no speech rating engine(-1)", rated.get("result").getAsString());
        assertEquals("no speech rating engine(-1)", ShadowToast.getTextOfLatestToast());
        // The reader keeps the answer at LANGWEN/<fileName>/<fileName>.wav, e.g.
        // LANGWEN/501_50101_1/501_50101_1.wav.
        byte[] answer = recording(new File(SDCARD, "LANGWEN/501_50101_1/501_50101_1.wav"));
        assertArrayEquals(voice.said(), answer);
    }

    /** The engine's request over its channel to the pad, answered while the app runs. */
    private JsonObject request(EasyClient engine, int code, String para) throws Exception {
        Bundle cmd = new Bundle();
        // para is put in unquoted, so it must already be JSON text.
        cmd.putString(ExtensionService.EXTRA_JSON, "{\"code\":" + code + ",\"para\":" + para + "}");
        Bundle answer = onBridgeThread(() -> engine.sendCmd(cmd));
        return JsonParser.parseString(answer.getString(ExtensionService.EXTRA_JSON)).getAsJsonObject();
    }

    /** Calls in from another thread (the WebView's bridge, another app) while the app runs, as on the pad. */
    private <T> T onBridgeThread(Callable<T> call) throws Exception {
        // Running the call on the test thread would hold the app still while the call waits for
        // its answer; task.get rethrows a failure as ExecutionException.
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        ShelfFixture.await(host, task::isDone);
        return task.get();
    }

    /** The samples of a finished 16 kHz mono 16-bit WAV recording, once the recorder has closed it. */
    private byte[] recording(File wav) throws IOException {
        // The recorder is done once the data size at offset 40 matches the file, e.g. 64000 for a
        // 64044-byte file.
        ShelfFixture.await(host, () -> wav.length() > 44 && header(wav).getInt(40) == wav.length() - 44);
        ByteBuffer header = header(wav);
        assertEquals("RIFF", new String(header.array(), 0, 4));
        // Offset 24 holds the sample rate and offset 22 the channel count, both little-endian as
        // in every WAV header.
        assertEquals(16000, header.getInt(24));
        assertEquals(1, header.getShort(22));
        byte[] all = Files.readAllBytes(wav.toPath());
        return Arrays.copyOfRange(all, 44, all.length);
    }

    private static ByteBuffer header(File wav) {
        try {
            // copyOf pads a shorter file with zeros, so getInt(40) never reads past the end; the
            // IOException is wrapped so this can run inside the await's lambda.
            return ByteBuffer.wrap(Arrays.copyOf(Files.readAllBytes(wav.toPath()), 44)).order(ByteOrder.LITTLE_ENDIAN);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The pupil at the pad's microphone, heard in real time (16 kHz, 16 bits, mono); all that was heard is kept. */
    private static class Voice implements ShadowAudioRecord.AudioRecordSource {

        private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
        private int reads;
        private byte sample;

        @Override
        public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
            try {
                // 16000 samples a second of 2 bytes is 32 bytes a millisecond, so a 3200-byte read
                // takes 100 ms, as a live microphone would.
                Thread.sleep(sizeInBytes / 32);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Filling, keeping and counting happen under one lock, so said() and waitFor never see
            // a read half done; the sleep stays outside it so waitFor is not held up.
            synchronized (this) {
                for (int i = 0; i < sizeInBytes; i++) {
                    // Each byte is 7 more than the one before, wrapping past 127, so a dropped or
                    // reordered read shows up in the comparison.
                    audioData[offsetInBytes + i] = sample += 7;
                }
                heard.write(audioData, offsetInBytes, sizeInBytes);
                reads++;
                notifyAll();
            }
            return sizeInBytes;
        }

        /** Waits while the recorder takes this many more reads of the pupil's speech. */
        synchronized void waitFor(int more) throws InterruptedException {
            long end = System.currentTimeMillis() + 30000;
            // The target counts from the reads already taken; waits are one second long so the
            // 30-second limit is checked even if no read ever comes.
            for (int until = reads + more; reads < until; wait(1000)) {
                assertTrue("nothing recorded", System.currentTimeMillis() < end);
            }
        }

        synchronized byte[] said() {
            return heard.toByteArray();
        }
    }
}
