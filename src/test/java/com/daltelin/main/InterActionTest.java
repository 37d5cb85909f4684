package com.daltelin.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cybergarage.net.HostInterface;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;

/**
 * Three tablets on this host's loopback (one address each, as each tablet has its own IP on a classroom LAN). Other
 * runs of the app on this machine are heard on the same group: the tablets' names and messages carry this run's tag,
 * the tablets keep only this run's, and their messages are commands (JSON, as the pads send) no pad acts on.
 */
@RunWith(AppTestRunner.class)
public class InterActionTest {

    private static final String RUN = AppHost.lan(0);

    static class Tablet implements OnInterActionListener {
        final List<String> received = new CopyOnWriteArrayList<String>();
        final List<String> sent = new CopyOnWriteArrayList<String>();
        final List<String> failed = new CopyOnWriteArrayList<String>();
        volatile List<String> members = Collections.emptyList();

        public void onSendSuccess(String url, String friendlyName, String msg, ResponseInfo<HttpUtils> response) {
            // Callbacks from other runs on the same group are dropped by the RUN check.
            if (friendlyName.contains(RUN)) {
                sent.add(msg);
            }
        }

        public void onSendFailed(String url, String friendlyName, String msg, HttpException error, String errorMsg) {
            if (friendlyName.contains(RUN)) {
                failed.add(msg);
            }
        }

        public void onSendFailed(String url) {
        }

        public void onMsgReceived(String msg) {
            if (msg.contains(RUN)) {
                received.add(msg);
            }
        }

        public void onMemberChanged(List<String> list) {
            members = list;
        }

        public void onLoadingCompare(int memberCount, int lastCount) {
        }
    }

    private static String name(String uid) {
        return "{\"sendertype\":\"1\",\"uid\":\"" + uid + "@" + RUN + "\",\"nickname\":\"<" + uid + ">\"}";
    }

    /**
     * The text ends with RUN so that onMsgReceived keeps it.
     */
    private static String say(String text) {
        return "{\"commandAction\":\"" + text + " " + RUN + "\"}";
    }

    private static InterAction otherTablet(String ip, String name, Tablet listener) throws Exception {
        // Sets the host interface to ip and then builds a further InterAction through its
        // non-public (String, listener) constructor.
        HostInterface.setInterface(ip);
        Constructor<InterAction> c = InterAction.class.getDeclaredConstructor(String.class, OnInterActionListener.class);
        c.setAccessible(true);
        return c.newInstance(name, listener);
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to 30 s, idling the main looper each round so callbacks posted to it run.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** This run's tablets among the members, sorted. */
    private static List<String> ours(List<String> members) {
        // The closing quote after RUN keeps a run tag that is a prefix of another run's tag from
        // matching. Sorting makes the lists independent of discovery order.
        List<String> copy = new ArrayList<String>();
        for (String member : members) {
            if (member.contains("@" + RUN + "\"")) {
                copy.add(member);
            }
        }
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void tabletsAnnounceFindEachOtherAndExchangeMessages() throws Exception {
        final Tablet teacher = new Tablet(), s1 = new Tablet(), s2 = new Tablet();
        HostInterface.setInterface(AppHost.lan(1));
        final InterAction t = InterAction.newInstance(name("t"), teacher);
        final InterAction a = otherTablet(AppHost.lan(2), name("s1"), s1);
        final InterAction b = otherTablet(AppHost.lan(3), name("s2"), s2);
        try {
            t.start();
            a.start();
            b.start();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Each tablet must list the other two but not itself.
                    return ours(teacher.members).size() == 2 && ours(s1.members).size() == 2
                            && ours(s2.members).size() == 2;
                }
            });
            assertEquals(Arrays.asList(name("s1"), name("s2")), ours(t.getFriendlyNameList()));
            assertEquals(Arrays.asList(name("s2"), name("t")), ours(a.getFriendlyNameList()));

            t.sendToAll(say("open page 3"));
            a.sendTo(name("t"), say("done"));
            // "gone" was never started, so this send must fail, land in teacher.failed and be
            // delivered nowhere.
            t.sendTo(name("gone"), say("lost"));
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // sendToAll reaches two members, so the teacher counts two successes plus one
                    // for the failed send.
                    return teacher.sent.size() == 2 && teacher.failed.size() == 1 && s1.sent.size() == 1;
                }
            });
            assertEquals(Arrays.asList(say("open page 3")), s1.received);
            assertEquals(Arrays.asList(say("open page 3")), s2.received);
            assertEquals(Arrays.asList(say("done")), teacher.received);
            assertEquals(Arrays.asList(say("lost")), teacher.failed);
            assertFalse(teacher.received.contains(say("lost")));
        } finally {
            // Runs even when the test fails, so later tests start with no interface override and
            // no running tablets.
            HostInterface.setInterface(null);
            AppHost.stopLan(t);
            AppHost.stopLan(a);
            AppHost.stopLan(b);
        }
    }
}
