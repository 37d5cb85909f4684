package com.zalvafen.tv189.elipteacher.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean;
import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.ReplyListInfo;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.message.MsgWordsRequester;
import com.zalvafen.tv189.elipcomlib.utils.UserInfoManager;
import com.zalvafen.tv189.elipteacher.adapter.MessageBoardReplyAdapter2;
import com.zalvafen.tv189.elipteacher.adapter.MessageBoardReplyAdapter2.OnReplyDeletedListener;
import com.tv189.edu.netroid.ilip.request.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 回复列表：滑到底部加载下一页，长按一条回复可删除
 */
public class MessageBoardReplyView extends LinearLayout implements AbsListView.OnScrollListener {

	private ListView listView;
	private TextView footerView;
	private MessageBoardReplyAdapter2 adapter;
	private List<ReplyListInfo> replies = new ArrayList<ReplyListInfo>();
	private MessageBoardWordsView.OnRefreshListener refreshListener;
	private OnReplyDeletedListener deleteListener;
	private MsgWordsRequester requester = new MsgWordsRequester();
	private int page = 1;
	private int mRefreshFlags; // 1 刷新第一页，2 加载下一页
	private boolean loading;
	private boolean hasMore;
	private boolean focusedRefresh;

	public MessageBoardReplyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adapter = new MessageBoardReplyAdapter2(context, null);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				confirmDelete(replies.get(position));
				return true;
			}
		});
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (replies.isEmpty()) {
					refresh();
				} else {
					loadMore();
				}
			}
		});
	}

	public void setOnRefreshListener(MessageBoardWordsView.OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnDeleteListener(OnReplyDeletedListener listener) {
		this.deleteListener = listener;
	}

	public void setmRefreshFlags(int flags) {
		this.mRefreshFlags = flags;
	}

	/**
	 * 切换到回复列表时，下次更新后回到列表顶部
	 */
	public void setFocusedRefresh(boolean focused) {
		this.focusedRefresh = focused;
	}

	public void onRefreshComplete() {
		loading = false;
		updateFooter();
	}

	public void setReplies(List<ReplyListInfo> list) {
		if (mRefreshFlags == 1) {
			updateReplies(list, 1);
		} else if (list != null) {
			updateReplies(list, page + 1);
		} else {
			updateFooter();
		}
	}

	public void updateReplies(List<ReplyListInfo> list, int page) {
		this.page = page;
		if (page == 1) {
			replies.clear();
		}
		if (list != null) {
			replies.addAll(list);
		}
		adapter.updateReplies(replies);
		adapter.notifyDataSetChanged();
		// 回复按留言分页，留言满一页时可能还有下一页
		hasMore = list != null && !list.isEmpty();
		if (focusedRefresh) {
			listView.setSelection(0);
			focusedRefresh = false;
		}
		updateFooter();
	}

	private void refresh() {
		if (refreshListener != null && !loading) {
			loading = true;
			mRefreshFlags = 1;
			updateFooter();
			refreshListener.onRefresh(1, 2);
		}
	}

	private void loadMore() {
		if (refreshListener != null && !loading && hasMore) {
			loading = true;
			mRefreshFlags = 2;
			updateFooter();
			refreshListener.onLoadMore(page + 1, 2);
		}
	}

	private void confirmDelete(final ReplyListInfo reply) {
		new AlertDialog.Builder(getContext()).setMessage("删除这条回复？")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteReply(reply);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	private void deleteReply(final ReplyListInfo reply) {
		UserInfoBean userInfo = UserInfoManager.getInstance(getContext()).getUserInfo();
		final String replyId = String.valueOf(reply.getId());
		requester.markMessagesRead(userInfo == null ? "" : userInfo.getUserId(), "2", replyId,
				new ResponseCallback<MsgWordsBean>() {
					@Override
					public void onSuccess(MsgWordsBean data) {
						if (data != null && "0".equals(data.getCode())) {
							replies.remove(reply);
							adapter.updateReplies(replies);
							adapter.notifyDataSetChanged();
							updateFooter();
							if (deleteListener != null) {
								deleteListener.onDeleted(replyId);
							}
						} else {
							Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(Response response) {
						Toast.makeText(getContext(), "删除失败", Toast.LENGTH_SHORT).show();
					}
				});
	}

	private void updateFooter() {
		if (loading) {
			footerView.setText("加载中...");
		} else if (replies.isEmpty()) {
			footerView.setText("暂无回复，点击刷新");
		} else {
			footerView.setText(hasMore ? "加载更多" : "没有更多了");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= replies.size() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
