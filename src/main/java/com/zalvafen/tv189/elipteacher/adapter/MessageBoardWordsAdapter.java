/*
 * Lists message-board messages, each drawn by a MessageBoardWordsItemView, and lets each row post
 * a reply. updateMessages appends one page of messages at a time and starts over on page 1. A
 * row's send callback rejects empty text and passes everything else to sendReply. sendReply posts
 * the reply through MsgWordsRequester, sending the current user's id, name and avatar. When the
 * response has code "0", it builds a local ReplyListInfo, appends it to that message's reply list
 * and refreshes the list. deleteReplies drops, from every message, the replies whose ids appear in
 * a comma-separated string.
 */
package com.zalvafen.tv189.elipteacher.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean;
import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.MsgListInfo;
import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.ReplyListInfo;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.message.MsgWordsRequester;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipteacher.view.MessageBoardWordsItemView;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

public class MessageBoardWordsAdapter extends BaseAdapter {

    private Context context;
    private List<MsgListInfo> msgList;
    private MsgWordsRequester replyRequester;
    private UserInfoBean userInfo;

    public MessageBoardWordsAdapter(Context context, List<MsgListInfo> msgList) {
        this.context = context;
        // A null list is swapped for an empty one. Otherwise the caller's list is held by
        // reference, and getMsgList hands that same object back.
        this.msgList = (msgList == null) ? new ArrayList<MsgListInfo>() : msgList;
        this.replyRequester = new MsgWordsRequester();
    }

    public void updateMessages(List<MsgListInfo> msgList, int pageIndex) {
        // Page 1 clears the rows first, so calls for pages 1, 2 and 3 accumulate while a new page
        // 1 starts over. A null list with page 1 just empties the adapter.
        if (pageIndex == 1) {
            this.msgList.clear();
        }
        if (msgList != null) {
            this.msgList.addAll(msgList);
        }
    }

    public List<MsgListInfo> getMsgList() {
        return msgList;
    }

    @Override
    public int getCount() {
        return msgList.size();
    }

    @Override
    public Object getItem(int position) {
        return msgList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = new MessageBoardWordsItemView(context);
        }
        ((MessageBoardWordsItemView) view).setOnClickSendWordsListener(new MessageBoardWordsItemView.OnClickSendWordsListener() {

            @Override
            public void onSendWords(String content, int messageId) {
                // Null or empty content only shows a toast, and no request is sent.
                if (TextUtils.isEmpty(content)) {
                    Toast.makeText(context, "回复的内容不能为空,请您先输入...", Toast.LENGTH_SHORT).show();
                } else {
                    sendReply(content, messageId, position);
                }
            }
        });
        ((MessageBoardWordsItemView) view).setData(msgList.get(position));
        return view;
    }

    private void sendReply(final String content, final int messageId, final int position) {
        // User info is read fresh on each send. If it is null, the id, name and avatar stay null
        // and the request still goes out with those nulls.
        userInfo = UserInfoManager.getInstance(context).getUserInfo();
        String uid = null;
        String uname = null;
        String uavatar = null;
        if (userInfo != null) {
            uid = userInfo.getUserId();
            // The name falls back to the account number when the user name is empty. The avatar
            // falls back to "" when the head URL is empty.
            uname = TextUtils.isEmpty(userInfo.getUserName()) ? userInfo.getAccountNo() : userInfo.getUserName();
            uavatar = TextUtils.isEmpty(userInfo.getHeadUrl()) ? "" : userInfo.getHeadUrl();
        }
        // These values are copied into final locals so the anonymous callback can store them in
        // the locally built reply.
        final String replyUid = uid;
        final String replyUname = uname;
        final String replyUavatar = uavatar;
        replyRequester.postReply(uid, uname, uavatar, content, String.valueOf(messageId), new ResponseCallback<MsgWordsBean>() {

            @Override
            public void onError(Response response) {
                Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(MsgWordsBean data) {
                // Only a non-null response with code "0" counts as success. A null response or any
                // other code shows the failure toast, just as a request error does.
                if (data != null && data.getCode().equals("0")) {
                    Toast.makeText(context, "回复成功", Toast.LENGTH_SHORT).show();
                    ReplyListInfo replyInfo = new ReplyListInfo();
                    replyInfo.setUid(replyUid);
                    replyInfo.setUname(replyUname);
                    replyInfo.setUavatar(replyUavatar);
                    replyInfo.setMessageId(messageId);
                    replyInfo.setContent(content);
                    replyInfo.setCreateTime(DateUtils.getInstance().getCurrentDateTime());
                    // The new reply is appended locally to the message at the position captured
                    // when the row was bound. Nothing is reloaded from the server before
                    // notifyDataSetChanged redraws the rows.
                    msgList.get(position).getReplyList().add(replyInfo);
                    notifyDataSetChanged();
                } else {
                    Toast.makeText(context, "回复失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void deleteReplies(String replys) {
        // A null string does nothing. "12,15" yields the ids "12" and "15". The parts are not
        // trimmed, so "12, 15" yields " 15", which matches no id.
        String[] Ids = (replys == null) ? null : replys.split(",");
        if (Ids != null) {
            for (int i = 0; i < msgList.size(); i++) {
                // 相关联的一条消息
                MsgListInfo tempListInfo = msgList.get(i);

                if (tempListInfo != null && tempListInfo.getReplyList() != null) {

                    // list中被删除的项，存到该list里面,然后再循环结束获取以后，一起删除
                    List<ReplyListInfo> newIntoList = new ArrayList<ReplyListInfo>();
                    for (int k = 0; k < tempListInfo.getReplyList().size(); k++) {

                        ReplyListInfo replyListInfo = tempListInfo.getReplyList().get(k);
                        for (int j = 0; j < Ids.length; j++) {
                            // 将待删除的Id字符串与所有的Id进行比较
                            if (Ids[j] != null && Ids[j].equals(replyListInfo.getId() + "")) {
                                newIntoList.add(replyListInfo);
                            }
                        }
                    }
                    if (newIntoList.size() > 0) {
                        tempListInfo.getReplyList().removeAll(newIntoList);
                    }
                }
            }
        }
    }
}
