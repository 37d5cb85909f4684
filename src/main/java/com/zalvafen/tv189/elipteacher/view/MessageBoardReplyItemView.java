package com.zalvafen.tv189.elipteacher.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.ReplyListInfo;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.Netroid;

/**
 * 留言板的一条回复
 */
public class MessageBoardReplyItemView extends LinearLayout {

	private ImageView avatarView;
	private TextView nameView;
	private TextView timeView;
	private TextView contentView;
	private View replyButton;

	public MessageBoardReplyItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.messageboard_reply_item, this, true);
		avatarView = (ImageView) findViewById(R.id.iv_avatar);
		nameView = (TextView) findViewById(R.id.tv_name);
		timeView = (TextView) findViewById(R.id.tv_time);
		contentView = (TextView) findViewById(R.id.tv_content);
		replyButton = findViewById(R.id.bt_reply);
	}

	public void setShowReplyButton(boolean show) {
		replyButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param style 0 留言下的回复（不显示头像），1 回复列表中的一行
	 */
	public void setStyle(int style) {
		avatarView.setVisibility(style == 1 ? View.VISIBLE : View.GONE);
	}

	public void setData(ReplyListInfo reply) {
		nameView.setText(reply.getUname());
		timeView.setText(reply.getCreateTime());
		contentView.setText(reply.getContent());
		if (avatarView.getVisibility() == View.VISIBLE) {
			if (TextUtils.isEmpty(reply.getUavatar())) {
				avatarView.setImageResource(R.drawable.noheadphoto);
			} else {
				Netroid.displayImage(reply.getUavatar(), avatarView);
			}
		}
	}
}
