package com.tv189.edu.netroid.sendcache;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.duowan.mobile.netroid.NetroidError;
import com.duowan.mobile.netroid.Request;
import com.duowan.mobile.netroid.stack.HurlStack;
import com.tv189.edu.netroid.LocalServer;
import com.tv189.edu.netroid.request.PostTextStringRequest;
import com.tv189.edu.netroid.util.NoDeliveryBasicNetwork;
import com.tv189.edu.util.ConnectivityDetector;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalvafen.tv189.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class BundleQueueTest {

    /** Posts its texts one after the other, as ResultReportBundle posts a report and its files. */
    public static class TextBundle extends OrderedRequestBundle<String> {
        private String mUrl;
        private JSONArray mTexts;
        /**
         * toJson does not write mNext, so a bundle read back from the cache starts again from its
         * first text.
         */
        private int mNext;

        /**
         * The fields stay null until fromJson fills them.
         */
        public TextBundle() {
        }

        TextBundle(String url, String... texts) {
            mUrl = url;
            mTexts = new JSONArray(Arrays.asList(texts));
        }

        @Override
        protected void fromJson(String json) {
            try {
                JSONObject o = new JSONObject(json);
                mUrl = o.getString("url");
                mTexts = o.getJSONArray("texts");
            } catch (JSONException e) {
                // Unreadable JSON surfaces unchecked.
                throw new RuntimeException(e);
            }
        }

        @Override
        protected String toJson() {
            try {
                return new JSONObject().put("url", mUrl).put("texts", mTexts).toString();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        protected Request<String> takeReqeust() {
            // Gives null once every text has been taken.
            if (mNext == mTexts.length()) {
                return null;
            }
            // No listener: the test checks what the server received, not the responses.
            PostTextStringRequest request = new PostTextStringRequest(mUrl, null);
            request.addText(mTexts.optString(mNext++));
            return request;
        }

        /**
         * Every hook below returns true, so the test exercises only queueing, caching and order.
         */
        @Override
        protected boolean onPrePerform() {
            return true;
        }

        @Override
        protected boolean onRequestPreSend(int reqSeq, Request<String> reqeust) {
            return true;
        }

        @Override
        protected boolean onRequestSuccess(int reqSeq, String response) {
            return true;
        }

        @Override
        protected boolean onRequestError(int reqSeq, NetroidError error) {
            return true;
        }

        @Override
        protected boolean onPerformed() {
            return true;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets every network to the same state, then broadcasts CONNECTIVITY_ACTION so that listeners
     * read the new state.
     */
    private void setNetwork(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : cm.getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        }
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private BundleQueue startQueue(LocalServer server, String cacheFile) throws Exception {
        // The ping goes to the local server, so the detector reports a connection only while that
        // server answers; 2000 is the probe's timeout.
        ConnectivityDetector detector = new ConnectivityDetector(app).setPingAddress("127.0.0.1:" + server.port(), 2000);
        BundleQueue queue = new BundleQueue(app, new BundleCache(app, cacheFile), detector, null,
                new NoDeliveryBasicNetwork(new HurlStack("test", null), "UTF-8"));
        queue.start();
        return queue;
    }

    @Test
    public void bundlesKeptOfflineAreSentInOrderWhenNetworkReturns() throws Exception {
        final LocalServer server = new LocalServer();
        server.reply("/report", "{\"code\":0}");
        // Both queues use this one file; only through it do the bundles outlive the first queue.
        String cacheFile = new File(app.getFilesDir(), "bundle_cache.json").getPath();
        setNetwork(false);
        BundleQueue offline = startQueue(server, cacheFile);
        offline.add(new TextBundle(server.url("/report"), "a1", "a2"));
        offline.add(new TextBundle(server.url("/report"), "b1"));
        // Gives the offline queue time to act; zero hits afterwards shows that nothing was sent
        // without a network.
        Thread.sleep(300);
        offline.stop();
        assertEquals(0, server.hits.size());

        // Started while still offline: the new queue must find the bundles in the cache file and
        // send them once the broadcast reports the network back.
        BundleQueue restarted = startQueue(server, cacheFile);
        setNetwork(true);
        // Three hits: a1 and a2 from the first bundle, then b1.
        LocalServer.await(() -> server.hits.size() == 3);
        restarted.stop();
        server.stop();

        List<String> sent = new ArrayList<String>();
        for (LocalServer.Hit hit : server.hits) {
            sent.add(hit.text());
        }
        // Bundles in the order they were added, and each bundle's texts in their own order.
        assertEquals(Arrays.asList("a1", "a2", "b1"), sent);
    }
}
