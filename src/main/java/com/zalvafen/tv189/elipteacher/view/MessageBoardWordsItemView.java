package com.zalvafen.tv189.elipteacher.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.MsgListInfo;
import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.ReplyListInfo;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

/**
 * 留言板的一条留言：留言内容、其下的回复和回复输入框
 */
public class MessageBoardWordsItemView extends LinearLayout {

	public interface OnClickSendWordsListener {
		void onSendWords(String content, int messageId);
	}

	private ImageView avatarView;
	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private LinearLayout repliesLayout;
	private EditText replyEdit;
	private MsgListInfo message;
	private OnClickSendWordsListener sendListener;

	public MessageBoardWordsItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.messageboard_words_item, this, true);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nameView = (TextView) findViewById(R.id.tv_name);
		timeView = (TextView) findViewById(R.id.tv_time);
		contentView = (TextView) findViewById(R.id.tv_content);
		repliesLayout = (LinearLayout) findViewById(R.id.ll_replies);
		replyEdit = (EditText) findViewById(R.id.et_reply);
		findViewById(R.id.bt_send).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sendListener != null && message != null) {
					sendListener.onSendWords(replyEdit.getText().toString().trim(), message.getId());
					replyEdit.setText("");
				}
			}
		});
	}

	public void setOnClickSendWordsListener(OnClickSendWordsListener listener) {
		this.sendListener = listener;
	}

	public void setData(MsgListInfo message) {
		this.message = message;
		nameView.setText(message.getUname());
		timeView.setText(message.getCreateTime());
		contentView.setText(message.getContent());
		if (TextUtils.isEmpty(message.getUavatar())) {
			avatarView.setImageResource(R.drawable.noheadphoto);
		} else {
			Netroid.displayImage(message.getUavatar(), avatarView);
		}
		repliesLayout.removeAllViews();
		if (message.getReplyList() != null) {
			for (final ReplyListInfo reply : message.getReplyList()) {
				MessageBoardReplyItemView replyView = new MessageBoardReplyItemView(getContext());
				replyView.setStyle(0);
				replyView.setShowReplyButton(true);
				replyView.setData(reply);
				// 回复某条回复：在输入框前加上对方名字
				replyView.findViewById(R.id.bt_reply).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						replyEdit.setText("@" + reply.getUname() + " ");
						replyEdit.setSelection(replyEdit.getText().length());
						replyEdit.requestFocus();
					}
				});
				repliesLayout.addView(replyView);
			}
		}
	}
}
