/*
 * Shows a grid of five tool entries, each with a label, an icon and an Intent for an activity, and
 * starts the Intent of the tapped cell. The first cell shows a red dot until needsRefresh is set,
 * either by tapping that cell or through setNeedsRefresh; each resume while the flag is set
 * redraws the grid and sends a broadcast with closeFlag. pendingAction chooses a tip: 1 shows a
 * tip over the second cell and 2 over the first cell, each after 500 ms, while 0 removes the tip
 * extras from the first two Intents. Tips are checked when the view is created and each time the
 * fragment is unhidden; showing a tip adds a flag extra to its Intent and sets pendingAction back
 * to 0.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.activity.BookManagerActivity2;
import com.zalvafen.tv189.elipcomlib.activity.BookStoreActivity;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.activity.AboutUsActivity;
import com.zalvafen.tv189.elippadtm.activity.AccountSetActivity;
import com.zalvafen.tv189.elippadtm.activity.UpgradeAndRecoverActivity;
import com.zalvafen.tv189.elippadtm.views.BookTipView;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;
import java.util.List;

public class TreasureBoxFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private GridView gridView;
    /**
     * Taken from the system service in onCreate and used by the adapter, not the inflater passed
     * to onCreateView.
     */
    private LayoutInflater inflater;
    private Context context;
    private List<TreasureItem> treasureItems;
    private Typeface typeface;
    /**
     * 0 means no tip and clears the tip extras, 1 means the store tip and 2 means the manager tip.
     * It is set back to 0 after a tip is built and after any grid tap.
     */
    private int pendingAction;
    /**
     * Becomes true when the first cell is tapped; while true, the red dot on that cell is hidden.
     */
    private boolean needsRefresh;

    public TreasureBoxFragment() {
        super();
    }

    /**
     * Read the next time showPendingTips or onResume runs.
     */
    public void setPendingAction(int pendingAction) {
        this.pendingAction = pendingAction;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        typeface = ElipApp.getInstance().getTypeface();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_treasurebox_layout, container, false);
        gridView = (GridView) v.findViewById(R.id.treasure_grid);
        // Order matters: index 0 must be the book manager and index 1 the store, because the tip
        // methods and their extras use these fixed positions.
        treasureItems = new ArrayList<TreasureBoxFragment.TreasureItem>();

        TreasureItem item = new TreasureItem();
        item.textRes = R.string.treasure_bookmgr;
        item.iconRes = R.drawable.tools_icon01;
        item.intent = new Intent(context, BookManagerActivity2.class);
        treasureItems.add(item);

        item = new TreasureItem();
        item.textRes = R.string.treasure_bookstore;
        item.iconRes = R.drawable.book_store;
        item.intent = new Intent(context, BookStoreActivity.class);
        treasureItems.add(item);

        item = new TreasureItem();
        item.textRes = R.string.treasure_account;
        item.iconRes = R.drawable.tools_icon02;
        item.intent = new Intent(context, AccountSetActivity.class);
        treasureItems.add(item);

        item = new TreasureItem();
        item.textRes = R.string.treasure_upgrade;
        item.iconRes = R.drawable.tools_icon06;
        item.intent = new Intent(context, UpgradeAndRecoverActivity.class);
        treasureItems.add(item);

        item = new TreasureItem();
        item.textRes = R.string.treasure_aboutus;
        item.iconRes = R.drawable.tools_icon07;
        item.intent = new Intent(context, AboutUsActivity.class);
        treasureItems.add(item);

        gridView.setAdapter(new TreasureAdapter());
        gridView.setOnItemClickListener(this);

        return v;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The Intent comes from the tag that getView sets on each cell.
        Intent intent = (Intent) view.getTag();
        // Tapping the first cell hides its dot on the next redraw and starts the broadcast in
        // onResume.
        if (position == 0) {
            needsRefresh = true;
        }
        if (intent != null) {
            startActivity(intent);
        }

        // With this back at 0, the next onResume strips the tip extras, so a tip flag goes out
        // with only one launch.
        pendingAction = 0;
    }

    /**
     * Shown again through a hide/show transaction rather than a new view, so tips are checked here
     * as well.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            showPendingTips();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showPendingTips();
    }

    @Override
    public void onResume() {
        super.onResume();
        // needsRefresh is not cleared here, so the redraw and the broadcast happen on every resume
        // until setNeedsRefresh(false) is called.
        if (needsRefresh) {
            ((BaseAdapter) gridView.getAdapter()).notifyDataSetChanged();

            Intent intent = new Intent();
            intent.setAction("com.zalvafen.tv189.ACTION_JUDGE_BOOK_ISDOWNLOADALL");
            intent.putExtra("closeFlag", true);
            getActivity().sendBroadcast(intent);

        }

        switch (pendingAction) {
        case 0:
            treasureItems.get(0).intent.removeExtra("showManagerTip");
            treasureItems.get(1).intent.removeExtra("showStoreTip");
            break;
        }

    }

    /**
     * Backs the grid directly with treasureItems; every item id is 0.
     */
    private class TreasureAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return treasureItems.size();
        }

        @Override
        public Object getItem(int position) {
            return treasureItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when there is one and stores the item's Intent as the cell tag for
         * onItemClick.
         */
        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if (convertView != null) {
                v = convertView;
            } else {
                v = inflater.inflate(R.layout.griditem_treasurebox, parent, false);
            }
            TreasureItem item = treasureItems.get(position);
            ImageView imageView = (ImageView) v.findViewById(R.id.griditem_img);
            TextView textView = (TextView) v.findViewById(R.id.griditem_txt);
            final View dot = v.findViewById(R.id.dot_red);


            textView.setTypeface(typeface);
            textView.setText(item.textRes);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getResources().getDimension(
                    R.dimen.text_sixteen_sp));
            textView.setTextColor(getResources().getColor(R.color.treasure_box_text_color));
            // The dot on the first cell stays visible until needsRefresh turns true.
            if (position == 0) {
                if(!needsRefresh){
                imageView.setImageResource(R.drawable.tools_icon01);
                dot.setVisibility(View.VISIBLE);
                }else{
                    dot.setVisibility(View.GONE);
                    imageView.setImageResource(item.iconRes);
                }
            }else {
                imageView.setImageResource(item.iconRes);
            }
            v.setTag(item.intent);
            return v;
        }
    }

    private static class TreasureItem {
        int textRes;
        int iconRes;
        Intent intent;
    }

    public void setNeedsRefresh(boolean isRefresh){
        needsRefresh = isRefresh;
    }

    /**
     * Needs an attached activity for its main looper. The delayed tip methods return early if the
     * grid has no child views yet, and in that case pendingAction stays set.
     */
    private void showPendingTips() {
        switch (pendingAction) {
        case 0:
            treasureItems.get(0).intent.removeExtra("showManagerTip");
            treasureItems.get(1).intent.removeExtra("showStoreTip");
            break;
        case 1:
        new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {

            @Override
            public void run() {
                showStoreTip();
            }}, 500);
        break;
        case 2:
            new Handler(getActivity().getMainLooper()).postDelayed(new Runnable() {

                @Override
                public void run() {
                    showManagerTip();
                }}, 500);
            break;
        }
    }

    /**
     * Anchors to getChildAt(0), the first visible grid cell. The layout puts the tip one anchor
     * height above the anchor; for example, a rect with top 400 and height 100 gives top 300. The
     * tip is shown and the extra added only while the fragment is visible, but pendingAction is
     * reset either way.
     */
    private void showManagerTip() {
        if(gridView==null || gridView.getChildCount()==0){
            return;
        }
        BookTipView tipView = new BookTipView(getActivity()).anchorTo(gridView.getChildAt(0),
                R.layout.tips_book_manager, new BookTipView.TipLayoutCallback() {
                    @Override
                    public void layout(float scaleFactor, float displayHeight, RectF rect, BookTipView.TipPosition position) {
                        position.left = scaleFactor - rect.width();
                        position.top = rect.top - rect.height();
                    };
                });
        if (isVisible()) {
            tipView.show();
            treasureItems.get(0).intent.putExtra("showManagerTip", true);
        }
        pendingAction = 0;
    }

    /**
     * Same as showManagerTip but anchored to the second visible cell, using the store layout and
     * the showStoreTip extra on the second Intent.
     */
    public void showStoreTip() {
        if(gridView==null || gridView.getChildCount()==0){
            return;
        }
        BookTipView tipView = new BookTipView(getActivity()).anchorTo(gridView.getChildAt(1),
                R.layout.tips_book_store, new BookTipView.TipLayoutCallback() {
                    @Override
                    public void layout(float scaleFactor, float displayHeight, RectF rect, BookTipView.TipPosition position) {
                        position.left = scaleFactor - rect.width();
                        position.top = rect.top - rect.height();
                    };
                });
        if (isVisible()) {
            tipView.show();
            treasureItems.get(1).intent.putExtra("showStoreTip", true);
        }
        pendingAction = 0;
    }

}
