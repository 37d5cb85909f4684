package com.tv189.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.zalvafen.tv189.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class EasyServiceTest {

    // cwext.ExtensionService is not in the build yet: a service of the same kind stands in for it
    public static class EchoService extends EasyService {
        @Override protected String initActionResponse() { return "test.RESPONSE"; }
        @Override protected String initActionCallback() { return "test.CALLBACK"; }
        @Override protected Bundle recvCmd(Bundle param) {
            Bundle event = new Bundle();
            event.putString("event", "started " + param.getString("say"));
            callback(event);
            Bundle b = new Bundle();
            b.putString("echo", param.getString("say"));
            return b;
        }
    }

    @Test
    public void sendCmdIsAnsweredByTheServiceAndItsCallbackArrives() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final EasyClient client = new EasyClient(app, "test.REQUEST", "test.RESPONSE", "test.CALLBACK");
        final BlockingQueue<String> events = new ArrayBlockingQueue<String>(1);
        client.setCallback(new EasyClient.Callback() {
            @Override public void onNotify(Bundle data) { events.add(data.getString("event")); }
        });
        FutureTask<Bundle> call = new FutureTask<Bundle>(new Callable<Bundle>() {
            @Override public Bundle call() throws Exception {
                Bundle b = new Bundle();
                b.putString("say", "hello");
                return client.sendCmd(b);
            }
        });
        new Thread(call).start();

        Intent request;
        long end = System.currentTimeMillis() + 5000;
        while ((request = shadowOf(app).getNextStartedService()) == null) {
            assertTrue("no request", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        assertEquals("test.REQUEST", request.getAction());
        Robolectric.buildService(EchoService.class, request).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hello", call.get(5, TimeUnit.SECONDS).getString("echo"));
        assertEquals("started hello", events.poll(5, TimeUnit.SECONDS));
    }
}
