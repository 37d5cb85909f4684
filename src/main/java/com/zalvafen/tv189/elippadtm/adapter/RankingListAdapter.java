/*
 * Adapts a list of StarRankItem to rows of the star ranking. Each row shows rank, nickname, class,
 * star total and a portrait, and the row whose rank equals myRank gets an orange background. The
 * list is held by reference, so changes to it show up after the caller notifies the adapter.
 */
package com.zalvafen.tv189.elippadtm.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.entity.StarRankItem;
import com.zalvafen.tv189.pearson.R;

import java.util.List;

/**
 * 星星排名列表，自己的名次高亮显示
 */
public class RankingListAdapter extends BaseAdapter {
	private Context context;
	private List<StarRankItem> items;
	/**
	 * Compared as a string with each item's rank to pick the highlighted row. If it is null, no
	 * row matches.
	 */
	private String myRank;

	public RankingListAdapter(Context context, List<StarRankItem> items, String myRank) {
		this.context = context;
		this.items = items;
		this.myRank = myRank;
	}

	/**
	 * This only stores the value. The caller must call notifyDataSetChanged to repaint the
	 * highlight.
	 */
	public void setMyRank(String myRank) {
		this.myRank = myRank;
	}

	@Override
	public int getCount() {
		// items must be non-null because its size is read directly.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are rebound in full below, so no field from a previous item is left
		// showing.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.rc_item_star_ranking, parent, false);
		}
		StarRankItem item = items.get(position);
		TextView rankText = (TextView) convertView.findViewById(R.id.tv_rc_item_star_ranking_numb);
		TextView nameText = (TextView) convertView.findViewById(R.id.tv_rc_item_star_ranking_name);
		TextView classText = (TextView) convertView.findViewById(R.id.tv_rc_item_star_ranking_class);
		TextView starsText = (TextView) convertView.findViewById(R.id.tv_rc_item_star_ranking_star_numb);
		ImageView portrait = (ImageView) convertView.findViewById(R.id.iv_rc_item_star_ranking_portrait);
		rankText.setText(item.getRank());
		nameText.setText(item.getNickName());
		classText.setText(item.getClassName());
		starsText.setText(item.getTotleStars());
		// Only the rank and name use the app-wide typeface.
		rankText.setTypeface(ElipApp.getInstance().getTypeface());
		nameText.setTypeface(ElipApp.getInstance().getTypeface());
		// An empty or null URL shows the default no-photo image. Otherwise the image loader
		// fetches the portrait into the view.
		if (TextUtils.isEmpty(item.getHeadUrl())) {
			portrait.setImageResource(R.drawable.noheadphoto);
		} else {
			ImageLoader.getInstance().displayImage(item.getHeadUrl(), portrait);
		}
		// Every row sets its background each time it is bound, either orange or transparent, so a
		// recycled row never keeps an old highlight. For example, with myRank "3", only the row
		// whose rank is "3" turns orange.
		convertView.setBackgroundResource(item.getRank() != null && item.getRank().equals(myRank) ? R.color.theme_orange
				: android.R.color.transparent);
		return convertView;
	}
}
