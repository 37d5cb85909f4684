/*
 * Message board reply: a string code and MsgInfo, which holds a list of MsgListInfo messages. Each
 * message carries an id, author name, avatar, content, creation time and its ReplyListInfo
 * replies. ReplyListInfo has setters for every field except id, so a reply can be filled in field
 * by field.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import java.util.ArrayList;
import java.util.List;

/**
 * 留言板：留言列表及每条留言的回复
 */
public class MsgWordsBean {

	private String code;
	private MsgInfo info;

	public String getCode() {
		return code;
	}

	public MsgInfo getInfo() {
		return info;
	}

	public static class MsgInfo {
		private List<MsgListInfo> messageList;

		public List<MsgListInfo> getMessageList() {
			return messageList;
		}
	}

	public static class MsgListInfo {
		private int id;
		private String uname;
		private String uavatar;
		private String content;
		private String createTime;
		/**
		 * Starts as an empty list rather than null, so getReplyList can be iterated even when no
		 * replies were added, unless a null is assigned.
		 */
		private List<ReplyListInfo> replyList = new ArrayList<ReplyListInfo>();

		public int getId() {
			return id;
		}

		public String getUname() {
			return uname;
		}

		public String getUavatar() {
			return uavatar;
		}

		public String getContent() {
			return content;
		}

		public String getCreateTime() {
			return createTime;
		}

		public List<ReplyListInfo> getReplyList() {
			return replyList;
		}
	}

	public static class ReplyListInfo {
		private int id;
		private String uid;
		private String uname;
		private String uavatar;
		private int messageId;
		private String content;
		private String createTime;

		public int getId() {
			return id;
		}

		public String getUname() {
			return uname;
		}

		public String getUavatar() {
			return uavatar;
		}

		public String getContent() {
			return content;
		}

		public String getCreateTime() {
			return createTime;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public void setUname(String uname) {
			this.uname = uname;
		}

		public void setUavatar(String uavatar) {
			this.uavatar = uavatar;
		}

		public void setMessageId(int messageId) {
			this.messageId = messageId;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public void setCreateTime(String createTime) {
			this.createTime = createTime;
		}
	}
}
