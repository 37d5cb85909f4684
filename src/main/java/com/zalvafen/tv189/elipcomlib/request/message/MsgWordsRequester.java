/*
 * Posts requests for message-board operations: listing a teacher's messages by page, saving a
 * reply, and posting message or reply ids to the URL from getDelMessageUrl. Each method builds a
 * string map of parameters, creates a POST request that Gson parses into MsgWordsBean, tags it,
 * and adds it to the shared RequestManager queue. Results reach the caller only through the
 * anonymous listener, which forwards success or error to the callback when one is given.
 */
package com.zalvafen.tv189.elipcomlib.request.message;

import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.tv189.edu.netroid.ilip.net.GsonRequest;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.HashMap;
import java.util.Map;

public class MsgWordsRequester {

    /**
     * Pages through the messages for teacherUid, with pno and psize sent as decimal strings; for
     * example, pno 2 and psize 20 become "2" and "20".
     */
    public void fetchTeacherMessages(String teacherUid, String status, int pno, int psize, final ResponseCallback<MsgWordsBean> callback) {
        HttpRequest<MsgWordsBean> httpRequest = new HttpRequest<MsgWordsBean>(new HttpRequest.OnResponseListener<MsgWordsBean>() {
            @Override
            public void responseSuccess(MsgWordsBean object) {
                deliverMsgWords(object);
            }

            public void deliverMsgWords(MsgWordsBean msgWordsBean) {
                // With no callback the parsed bean is discarded.
                if (callback != null) {
                    callback.onSuccess(msgWordsBean);
                }
            }

            @Override
            public void responseError(Response error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

        });
        Map<String, String> params = new HashMap<String, String>();
        // Status is sent only when it is exactly "1" or "2"; null, "0" or any other value leaves
        // the key out, so the request goes without a status entry.
        if (status != null && (status.equals("1") || status.equals("2"))) {
            params.put("status", status);
        }
        params.put("teacherUid", teacherUid);
        params.put("pno", String.valueOf(pno));
        params.put("psize", String.valueOf(psize));
        GsonRequest<MsgWordsBean> g =
            httpRequest.createDefaultPostGsonRequest(ElipRequestUrlBuilder.getInstance().getSearchMessageUrl(), params, new TypeToken<MsgWordsBean>(){});
        // Each of the three methods uses its own tag value.
        g.setTag(11);
        RequestManager.getInstance().getQueue().add(g);
    }

    /**
     * All five fields are put in the map as given, and a null value is stored as null because
     * HashMap accepts null values.
     */
    public void postReply(String uid, String uname, String uavatar, String content, String messageId, final ResponseCallback<MsgWordsBean> cb) {
        HttpRequest<MsgWordsBean> request = new HttpRequest<MsgWordsBean>(new HttpRequest.OnResponseListener<MsgWordsBean>() {
            @Override
            public void responseSuccess(MsgWordsBean object) {
                deliverMsgWords(object);

            }

            public void deliverMsgWords(MsgWordsBean msgWordsBean) {
                if (cb != null) {
                    cb.onSuccess(msgWordsBean);
                }
            }

            @Override
            public void responseError(Response error) {
                if (cb != null) {
                    cb.onError(error);
                }

            }

        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("uname", uname);
        params.put("uavatar", uavatar);
        params.put("content", content);
        params.put("messageId", messageId);
        GsonRequest<MsgWordsBean> g = request.createDefaultPostGsonRequest(ElipRequestUrlBuilder.getInstance().getSaveReplyUrl(), params, new TypeToken<MsgWordsBean>(){});
        g.setTag(12);
        RequestManager.getInstance().getQueue().add(g);
    }

    /**
     * The ids string goes under a key chosen by type: "1" sends messageIds, "2" sends replyIds,
     * and any other type, null included, sends only uid and type with no ids.
     */
    public void markMessagesRead(String uid, String type, String ids, final ResponseCallback<MsgWordsBean> callback) {
        HttpRequest<MsgWordsBean> request = new HttpRequest<MsgWordsBean>(new HttpRequest.OnResponseListener<MsgWordsBean>() {
            @Override
            public void responseSuccess(MsgWordsBean object) {
                deliverMsgWords(object);

            }

            public void deliverMsgWords(MsgWordsBean msgWordsBean) {
                if (callback != null) {
                    callback.onSuccess(msgWordsBean);
                }
            }

            @Override
            public void responseError(Response error) {
                if (callback != null) {
                    callback.onError(error);
                }
            }

        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("uid", uid);
        params.put("type", type);
        if (type != null && type.equals("1")) {
            params.put("messageIds", ids);
        } else if (type != null && type.equals("2")) {
            params.put("replyIds", ids);
        }
        // The URL from getDelMessageUrl is used whichever key the ids were put under.
        GsonRequest<MsgWordsBean> g = request.createDefaultPostGsonRequest(ElipRequestUrlBuilder.getInstance().getDelMessageUrl(), params, new TypeToken<MsgWordsBean>(){});
        g.setTag(13);
        RequestManager.getInstance().getQueue().add(g);

    }

}
