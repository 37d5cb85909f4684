/*
 * Runs a teacher message board with two tabs, messages and replies. The chosen tab is saved under
 * "FlagsMessage" (1 for messages, 2 for replies), restored when the view is built, and page 1 of
 * that tab is loaded at the same time. loadMessages fetches 10 items per page for boardId through
 * MsgWordsRequester and hands the result to wordsView or replyView according to type. Replies are
 * not fetched separately: they are flattened from each message's reply list, and switching to the
 * reply tab rebuilds them from the messages already held by wordsView's adapter. Deleting a reply
 * asks that adapter to drop the replies of the affected message.
 */
package com.zalvafen.tv189.elipteacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean;
import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.MsgListInfo;
import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.ReplyListInfo;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.message.MsgWordsRequester;
import com.zalvafen.tv189.elipcomlib.fragment.BaseFragment;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipteacher.adapter.MessageBoardReplyAdapter2.OnReplyDeletedListener;
import com.zalvafen.tv189.elipteacher.view.MessageBoardReplyView;
import com.zalvafen.tv189.elipteacher.view.MessageBoardWordsView;
import com.zalvafen.tv189.elipteacher.view.MessageBoardWordsView.OnRefreshListener;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MyMessageBoardNewFragment extends BaseFragment implements
		View.OnClickListener, OnReplyDeletedListener, OnRefreshListener {

	private MessageBoardWordsView wordsView; // 消息列表的View
	private MessageBoardReplyView replyView; // 回复列表的View
	private Button wordsButton; // 消息切换按钮
	private Button replyButton; // 回复切换按钮

	private MsgWordsRequester messageBoardApi; // 留言板Api请求接口
	private String boardId = "";

	/**
	 * boardId is set only here and by loadMessages.
	 */
	public MyMessageBoardNewFragment(String boardId) {
		this.boardId = boardId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageBoardApi = new MsgWordsRequester();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mymessageboard_new_layout, container, false);
		wordsButton = (Button) view.findViewById(R.id.messageboard_button_words);
		replyButton = (Button) view.findViewById(R.id.messageboard_button_reply);
		
		wordsView = (MessageBoardWordsView) view.findViewById(R.id.messageboard_view_words);
		replyView = (MessageBoardReplyView) view.findViewById(R.id.messageboard_view_reply);
		// Defaults to 1 when unset. A value other than 1 or 2 leaves both views visible and
		// neither button highlighted.
		int flagsMessage = PreferenceUtils.getInstance(getActivity()).getInt("FlagsMessage", 1);
		
		if(flagsMessage == 1){
			wordsButton.setTextColor(getResources().getColor(R.color.black));
			wordsButton.setBackgroundResource(R.drawable.messageboard_titlebar_button_pressed);
			replyView.setVisibility(View.GONE);
		}else if(flagsMessage == 2){
			replyButton.setTextColor(getResources().getColor(R.color.black));
			replyButton.setBackgroundResource(R.drawable.messageboard_titlebar_button_pressed);
			wordsView.setVisibility(View.GONE);
		}
		
		// 设置点击事件
		wordsButton.setOnClickListener(this);
		replyButton.setOnClickListener(this);

		wordsView.setOnRefreshListener(this);
		replyView.setOnRefreshListener(this);
		replyView.setOnDeleteListener(this);
		// The first load passes refresh=true, so the target view's refresh flag is set to 1.
		loadMessages(1, flagsMessage, boardId, true);
		return view;
	}

	public void loadMessages(final int page,
			final int type, String boardId, final boolean refresh) {
		// Storing the id here lets onRefresh and onLoadMore reuse the same board.
		this.boardId = boardId;
		messageBoardApi.fetchTeacherMessages(boardId, "0", page,
				10,
				new ResponseCallback<MsgWordsBean>() {
					@Override
					public void onSuccess(MsgWordsBean response) {
						// type picks the view to update; any other value ignores the response.
						if (type == 1) {
							wordsView.onRefreshComplete();
							// Only the initial load passes true, because onRefresh and onLoadMore
							// always pass false.
							if (refresh) {
								wordsView.setmRefreshFlags(1);
							}
							wordsView.setMessages(extractMessageList(response));
						} else if (type == 2) {
							replyView.onRefreshComplete();
							if (refresh) {
								replyView.setmRefreshFlags(1);
							}
							List<ReplyListInfo> replies = extractReplyList(response);
							replyView.setReplies(replies);
						}
					}

					@Override
					public void onError(Response error) {
						// On error the refresh indicator is stopped and the view receives null
						// instead of a list.
						if (type == 1) {
							wordsView.onRefreshComplete();
							wordsView.setMessages(null);
						} else if (type == 2) {
							replyView.onRefreshComplete();
							replyView.setReplies(null);
						}
					}
				});
	}

	private List<MsgListInfo> extractMessageList(MsgWordsBean response) {
		List<MsgListInfo> listInfos = null;
		// Any exception while reading the response, such as a missing info object, yields null.
		try {
			listInfos = response.getInfo().getMessageList();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return listInfos;
	}	
	
	private List<ReplyListInfo> extractReplyList(MsgWordsBean response) {
		return collectReplies(extractMessageList(response));
	}
	
	/**
	 * Returns null for a null list. Otherwise it concatenates reply lists in message order,
	 * skipping null messages and null reply lists; for example, messages with 2, 0 and 3 replies
	 * give 5 replies.
	 */
	private List<ReplyListInfo> collectReplies(List<MsgListInfo> messages) {
		List<ReplyListInfo> replies = null;
		if (messages == null) {
			replies = null;
		} else {
			replies = new ArrayList<MsgWordsBean.ReplyListInfo>();
			for (int i = 0; i < messages.size(); i++) {
				MsgListInfo msg = messages.get(i);
				if (msg == null) {
					continue;
				}
				List<ReplyListInfo> info = msg.getReplyList();
				if (info != null) {
					replies.addAll(info);
				}
			}
		}
		return replies;
	}

	@Override
	public void onClick(View v) {

		// Stays 1 if the clicked id matches neither button.
		int contentType = 1;

		// 重置所有按钮背景
		wordsButton.setTextColor(getResources()
				.getColor(R.color.black_transparent));
		replyButton.setTextColor(getResources()
				.getColor(R.color.black_transparent));
		wordsButton.setBackgroundResource(R.drawable.messageboard_titlebar_button_normal);
		replyButton.setBackgroundResource(R.drawable.messageboard_titlebar_button_normal);

		// 隐藏View
		wordsView.setVisibility(View.GONE);
		replyView.setVisibility(View.GONE);
		switch (v.getId()) {

		case R.id.messageboard_button_words:
			// 添加按钮背景，显示消息列表
			contentType = 1;
			wordsButton.setTextColor(getResources().getColor(R.color.black));
			wordsButton.setBackgroundResource(R.drawable.messageboard_titlebar_button_pressed);
			wordsView.setVisibility(View.VISIBLE);
			wordsView.getAdapter().notifyDataSetChanged();
			break;
		case R.id.messageboard_button_reply:
			// 添加按钮背景，显示回复列表
			contentType = 2;
			replyButton.setTextColor(getResources().getColor(R.color.black));
			replyButton.setBackgroundResource(R.drawable.messageboard_titlebar_button_pressed);
			replyView.setVisibility(View.VISIBLE);
			replyView.setFocusedRefresh(true);
			// The reply tab is built from the messages already shown in the message tab, so no
			// network request is made here, and page 1 is passed.
			List<MsgListInfo> messages = wordsView.getAdapter().getMsgList();
			replyView.updateReplies(collectReplies(messages), 1);
			break;
		}
		// 将标记存入SharedPreference
		PreferenceUtils.getInstance(getActivity()).putInt(
				"FlagsMessage", contentType);
	}

	/**
	 * Refresh and load-more both go through loadMessages with refresh=false and the stored board
	 * id.
	 */
	@Override
	public void onRefresh(int page, int type) {
		loadMessages(page, type, boardId, false);
	}

	@Override
	public void onLoadMore(int page, int type) {
		loadMessages(page, type, boardId, false);
	}

	@Override
	public void onDeleted(String messageId) {
		wordsView.getAdapter().deleteReplies(messageId);
	}

}
