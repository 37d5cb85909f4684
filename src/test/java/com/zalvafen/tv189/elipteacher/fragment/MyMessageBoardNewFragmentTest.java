package com.zalvafen.tv189.elipteacher.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvafen.tv189.AppHost;
import com.zalvafen.tv189.AppTestRunner;
import com.zalvafen.tv189.ShelfFixture;
import com.zalvafen.tv189.TeacherPad;
import com.zalvafen.tv189.elipteacher.MainActivity;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.PlatformServer;

/** J33: the teacher reads his message board and its replies, replies, and deletes a reply. */
@RunWith(AppTestRunner.class)
public class MyMessageBoardNewFragmentTest {

    private PlatformServer server;
    private final AppHost host = new AppHost(null);
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        server = AppHost.platform();
        // An extra message without replies, stored before the home starts so the board's first
        // load already lists it; the board test expects it above the meeting notice, newest first,
        // so its createTime must stay the later one.
        JsonObject message = new JsonObject();
        message.addProperty("id", 1299);
        message.addProperty("teacherUid", "2001");
        message.addProperty("uid", "3002");
        message.addProperty("uname", "小红妈妈");
        message.addProperty("content", "小红明天请假。");
        message.addProperty("createTime", "2024-09-10 07:30:00");
        message.add("replyList", new JsonArray());
        server.store.add("messages", message);
        home = TeacherPad.home(host, server);
        TeacherPad.tab(host, home, R.id.bt_myMessageBoard);
    }

    @After
    public void tearDown() {
        host.close();
        server.stop();
    }

    private ListView list(int id) {
        // The board's ListView is the first child of the container with this id, not the container
        // itself.
        return (ListView) ((ViewGroup) home.findViewById(id)).getChildAt(0);
    }

    /** The message's row on the board, as its adapter shows it now. */
    private View row(String content) {
        for (View row : TeacherPad.rows(list(R.id.messageboard_view_words))) {
            if (content.equals(((TextView) row.findViewById(R.id.tv_content)).getText().toString())) {
                return row;
            }
        }
        // Null while no shown row has this content, which is what the awaits below poll on.
        return null;
    }

    private static List<String> texts(List<View> rows, int id) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows) {
            texts.add(((TextView) row.findViewById(id)).getText().toString());
        }
        return texts;
    }

    private List<String> storedReplies() {
        List<String> replies = new ArrayList<String>();
        // Reads message 1201's replies in the order the store keeps them; the reply and delete
        // assertions expect these to be the meeting notice's replies.
        server.store.find("messages", "id", "1201").getAsJsonArray("replyList")
                .forEach(r -> replies.add(r.getAsJsonObject().get("content").getAsString()));
        return replies;
    }

    @Test
    public void theBoardShowsMessagesNewestFirstWithRepliesAndTheTeacherRepliesAndDeletesAReply() {
        // The board loads asynchronously, so nothing is read until the meeting notice's row
        // exists.
        ShelfFixture.await(host, () -> row("本周五开家长会，请准时参加。") != null);
        List<String> board = texts(TeacherPad.rows(list(R.id.messageboard_view_words)), R.id.tv_content);
        assertTrue(board.indexOf("小红明天请假。") < board.indexOf("本周五开家长会，请准时参加。"));
        View meeting = row("本周五开家长会，请准时参加。");
        ViewGroup replies = (ViewGroup) meeting.findViewById(R.id.ll_replies);
        assertEquals("收到", ((TextView) replies.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());

        ((EditText) meeting.findViewById(R.id.et_reply)).setText("好的，周五见");
        meeting.findViewById(R.id.bt_send).performClick();
        ShelfFixture.await(host, () -> ShadowToast.showedToast("回复成功"));
        assertEquals(java.util.Arrays.asList("收到", "好的，周五见"), storedReplies());
        // The row is looked up again rather than reusing meeting, since after the refresh the
        // shown row need not be the same view.
        assertEquals(2, ((ViewGroup) row("本周五开家长会，请准时参加。").findViewById(R.id.ll_replies)).getChildCount());

        home.findViewById(R.id.messageboard_button_reply).performClick();
        // Gives the switch to the reply view time to take effect before isShown is checked.
        host.run(300);
        assertTrue(home.findViewById(R.id.messageboard_view_reply).isShown());
        ListView replyList = list(R.id.messageboard_view_reply);
        assertEquals(java.util.Arrays.asList("收到", "好的，周五见"), texts(TeacherPad.rows(replyList), R.id.tv_content));

        // Position 0 is the oldest reply, so the delete below must leave only the teacher's new
        // one, both in the store and on the board.
        replyList.getOnItemLongClickListener().onItemLongClick(replyList, TeacherPad.rows(replyList).get(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShelfFixture.await(host, () -> TeacherPad.rows(replyList).size() == 1);
        assertEquals(java.util.Collections.singletonList("好的，周五见"), storedReplies());
        assertEquals(java.util.Collections.singletonList("好的，周五见"),
                texts(TeacherPad.rows(replyList), R.id.tv_content));
        assertEquals(1, ((ViewGroup) row("本周五开家长会，请准时参加。").findViewById(R.id.ll_replies)).getChildCount());
    }

    @Test
    public void anEmptyReplyIsNotSent() {
        ShelfFixture.await(host, () -> row("本周五开家长会，请准时参加。") != null);
        // The reply field is left empty: the send must be refused with a toast and leave the
        // stored replies as they were.
        row("本周五开家长会，请准时参加。").findViewById(R.id.bt_send).performClick();
        host.run(1000);
        assertTrue(ShadowToast.showedToast("回复的内容不能为空,请您先输入..."));
        assertEquals(java.util.Collections.singletonList("收到"), storedReplies());
    }
}
