package com.zalvafen.tv189.elipteacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.MsgListInfo;
import com.zalvafen.tv189.elipteacher.adapter.MessageBoardWordsAdapter;

import java.util.List;

/**
 * 留言列表：滑到底部加载下一页，列表为空时点击底部文字刷新
 */
public class MessageBoardWordsView extends LinearLayout implements AbsListView.OnScrollListener {

	/** 每页条数，与请求的psize一致 */
	static final int PAGE_SIZE = 10;

	public interface OnRefreshListener {
		void onRefresh(int page, int type);

		void onLoadMore(int page, int type);
	}

	private ListView listView;
	private TextView footerView;
	private MessageBoardWordsAdapter adapter;
	private OnRefreshListener refreshListener;
	private int page = 1;
	private int mRefreshFlags; // 1 刷新第一页，2 加载下一页
	private boolean loading;
	private boolean hasMore;

	public MessageBoardWordsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		listView = new ListView(context);
		addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footerView = new TextView(context);
		footerView.setGravity(Gravity.CENTER);
		addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		adapter = new MessageBoardWordsAdapter(context, null);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (adapter.getCount() == 0) {
					refresh();
				} else {
					loadMore();
				}
			}
		});
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public MessageBoardWordsAdapter getAdapter() {
		return adapter;
	}

	public void setmRefreshFlags(int flags) {
		this.mRefreshFlags = flags;
	}

	public void onRefreshComplete() {
		loading = false;
		updateFooter();
	}

	public void setMessages(List<MsgListInfo> messages) {
		if (mRefreshFlags == 1) {
			page = 1;
		} else if (messages != null) {
			page++;
		}
		adapter.updateMessages(messages, page);
		adapter.notifyDataSetChanged();
		hasMore = messages != null && messages.size() >= PAGE_SIZE;
		updateFooter();
	}

	private void refresh() {
		if (refreshListener != null && !loading) {
			loading = true;
			mRefreshFlags = 1;
			updateFooter();
			refreshListener.onRefresh(1, 1);
		}
	}

	private void loadMore() {
		if (refreshListener != null && !loading && hasMore) {
			loading = true;
			mRefreshFlags = 2;
			updateFooter();
			refreshListener.onLoadMore(page + 1, 1);
		}
	}

	private void updateFooter() {
		if (loading) {
			footerView.setText("加载中...");
		} else if (adapter.getCount() == 0) {
			footerView.setText("暂无留言，点击刷新");
		} else {
			footerView.setText(hasMore ? "加载更多" : "没有更多了");
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= adapter.getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
