/*
 * Supplies reply rows for a message board list, each drawn by a MessageBoardReplyItemView with its
 * reply button hidden and style 1. The adapter keeps the caller's list object and only changes its
 * contents, both in updateReplies and through the caller's own changes to that list.
 * fitListViewHeight measures every row of a ListView's adapter. It then sets the list's height to
 * the sum of those heights plus the dividers, so the list shows all its rows without scrolling on
 * its own.
 */
package com.zalvafen.tv189.elipteacher.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalvafen.tv189.elipcomlib.beans.MsgWordsBean.ReplyListInfo;
import com.zalvafen.tv189.elipteacher.view.MessageBoardReplyItemView;

import java.util.ArrayList;
import java.util.List;

public class MessageBoardReplyAdapter2 extends BaseAdapter {

    /**
     * 回复删除后的通知，参数为被删除回复的id
     */
    public interface OnReplyDeletedListener {
        void onDeleted(String messageId);
    }

    private Context context;
    private List<ReplyListInfo> replyList;

    public MessageBoardReplyAdapter2(Context context, List<ReplyListInfo> replyList) {
        this.context = context;
        // A null list becomes an empty one, so getCount and updateReplies never meet null.
        // Otherwise the caller's list is kept by reference, not copied.
        this.replyList = (replyList == null) ? new ArrayList<ReplyListInfo>() : replyList;
    }

    public void updateReplies(List<ReplyListInfo> replyList) {
        // The held list is cleared and refilled in place rather than replaced. A null argument
        // simply leaves the adapter empty.
        this.replyList.clear();
        if (replyList != null) {
            this.replyList.addAll(replyList);
        }
    }

    @Override
    public int getCount() {
        return replyList.size();
    }

    @Override
    public Object getItem(int position) {
        return replyList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is just the position, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view = convertView;

        if (view == null) {
            // The reply button and style are set only when a row view is first created. Recycled
            // views keep those settings, and only setData runs for every position.
            view = new MessageBoardReplyItemView(context);
            // 隐藏回复按钮
            ((MessageBoardReplyItemView) view).setShowReplyButton(false);
            ((MessageBoardReplyItemView) view).setStyle(1);
        }
        ((MessageBoardReplyItemView) view).setData(replyList.get(position));
        return view;
    }

    public void fitListViewHeight(ListView listView) {
        // 先获取ListView的适配器
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null) {
            int totalHeight = 0;
            for (int index = 0; index < adapter.getCount(); index++) {
                // 将每一项的高度都添加进来
                View view = adapter.getView(index, null, listView);
                // measure(0, 0) passes an UNSPECIFIED spec of size 0, so each row reports its
                // natural height.
                view.measure(0, 0);
                totalHeight += view.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();

            // 最后设置高度
            params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
            listView.setLayoutParams(params);
        }
    }
}
