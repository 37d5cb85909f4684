package com.tv189.edu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalvafen.tv189.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(AppTestRunner.class)
public class ConnectivityDetectorTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A concurrent list, since the listener may add from a thread other than the waiting one.
     */
    private final List<String> results = new CopyOnWriteArrayList<String>();
    private final ConnectivityDetector.OnFinishListener listener = new ConnectivityDetector.OnFinishListener() {
        @Override public void onConnected() { results.add("connected"); }
        @Override public void onNoConnectivity() { results.add("none"); }
    };
    // the probe only opens a connection, so a listening socket is the whole "server"
    private ServerSocket probed;

    @Before
    public void listen() throws Exception {
        probed = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
    }

    @After
    public void close() throws Exception {
        // Closing an already closed ServerSocket does nothing, so the test that closes it early
        // also passes here.
        probed.close();
    }

    private ConnectivityDetector detector(int port) {
        return new ConnectivityDetector(app).setPingAddress("127.0.0.1:" + port, 2000);
    }

    /**
     * Runs the main looper on each pass, since the result may be posted there; gives up after 10 s
     * of real time.
     */
    private String awaitResult() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (results.isEmpty()) {
            assertTrue("no result", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Only the first result counts.
        return results.get(0);
    }

    private void setNetwork(int type, NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
    }

    @Test
    public void connectedAndServerAnswers() throws Exception {
        detector(probed.getLocalPort()).startDetect(listener);
        assertEquals("connected", awaitResult());
    }

    @Test
    public void connectedButServerUnreachableIsNoConnectivity() throws Exception {
        int port = probed.getLocalPort();
        // Nothing listens on the port any more, so the probe is refused although the network is
        // up.
        probed.close();
        detector(port).startDetect(listener);
        assertEquals("none", awaitResult());
    }

    @Test
    public void waitsForTheNetworkToComeUpThenProbes() throws Exception {
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        detector(probed.getLocalPort()).startDetect(listener);
        // Three seconds of looper time with both networks down and no result: the detector waits
        // instead of reporting no connectivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(results.isEmpty());

        // Wifi comes up first; the broadcast then tells the detector to probe.
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("connected", awaitResult());
    }
}
