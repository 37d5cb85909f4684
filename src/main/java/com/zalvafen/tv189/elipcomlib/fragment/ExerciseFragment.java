/*
 * Shows the locally stored books as cover images, next to three tabs that open and close a bottom
 * panel and record a type and count for the host. onCreateView binds the views, builds the tabs
 * and starts LoadBooksTask. That task fills the book list from BookLoader in the background and
 * then shows either the covers or the empty text. Cover clicks go to the listener the host
 * supplies, and the host can read getSelectedType and getSelectedCount. onDestroy cancels the
 * task.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.utils.BitmapUtils;
import com.zalvafen.tv189.elipcomlib.utils.BookLoader;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.pearson.R;

import java.util.ArrayList;

public class ExerciseFragment extends BaseFragment {
    protected static String TAG = ExerciseFragment.class.getSimpleName();
    private LinearLayout bottomLayout;
    private LoadingDialog loadingDialog;
    private LinearLayout exerciseContainer;
    private LinearLayout bookContainer;
    private ArrayList<BookBean> books;
    private TextView emptyText;
    private RelativeLayout rootLayout;
    private int selectedType;
    private int selectedCount;
    private HorizontalScrollView scrollView;
    /**
     * Together with lastTabIndex, tracks whether the bottom panel is open and which tab opened it.
     */
    private Boolean panelOpen = false;
    /**
     * Each cover takes this value when it is built, so it must be set before the covers are added;
     * setting it later does not affect covers already shown.
     */
    private View.OnClickListener bookClickListener;
    private View.OnClickListener tabClickListener;
    private int lastTabIndex = 0;
    private LayoutInflater inflater;
    private ArrayList<TextView> unitNameViews;
    /**
     * Kept so that onDestroy can cancel a load that is still running.
     */
    private LoadBooksTask loadBooksTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exercise_layout, container, false);

        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        // Stored because addUnitTabs inflates its layout with it.
        this.inflater = inflater;
        // Must run before addUnitTabs, because it creates the tabClickListener the tabs are given;
        // otherwise the tabs would get a null listener.
        bindViews(view, inflater);
        addUnitTabs();
        loadBooksTask = new LoadBooksTask();
        // loadBooks runs on a background thread and showBooks on the UI thread afterwards.
        loadBooksTask.execute("");
        return view;
    }

    /**
     * Runs on the task's background thread; the old list is emptied and then replaced by the list
     * BookLoader returns.
     */
    public void reloadBooks() {
        if (books != null) {
            books.clear();
        }
        books = BookLoader.getLocalBooks();
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    private void bindViews(View v, LayoutInflater inflater) {
        rootLayout = (RelativeLayout) v.findViewById(R.id.rlkv_layout);
        emptyText = (TextView) v.findViewById(R.id.book_null);
        bookContainer = (LinearLayout) v.findViewById(R.id.exciese_book);
        bottomLayout = (LinearLayout) v.findViewById(R.id.bottom_lay);
        exerciseContainer = (LinearLayout) v.findViewById(R.id.exercise_lay);
        scrollView = (HorizontalScrollView) v.findViewById(R.id.horizontal_lay);
        tabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The tag is the tab index 0 to 2 set in addUnitTabs.
                int index = (Integer) view.getTag();
                // Tapping a different tab marks the panel closed, so the branch below opens it for
                // the new tab; tapping the same tab again toggles it.
                if (lastTabIndex != index) {
                    panelOpen = false;
                }
                if (panelOpen) {
                    // Closing keeps the type and count from the last tab that was opened.
                    bottomLayout.setVisibility(View.GONE);
                    panelOpen = false;
                } else {
                    // Tab 0 gives type 1 and count 1, tab 1 gives type 2 and count 1, and tab 2
                    // gives type -1 and count 4; each tab also sets its own panel background.
                    if (index == 0) {
                        selectedType = 1;
                        selectedCount = 1;
                        scrollView.setBackground(getActivity().getResources().getDrawable(R.drawable.pop_l));
                    } else if (index == 1) {
                        selectedType = 2;
                        selectedCount = 1;
                        scrollView.setBackground(getActivity().getResources().getDrawable(R.drawable.pop_m));
                    } else {
                        selectedType = -1;
                        selectedCount = 4;
                        scrollView.setBackground(getActivity().getResources().getDrawable(R.drawable.pop_r));
                    }

                    bottomLayout.setVisibility(View.VISIBLE);
                    panelOpen = true;
                }
                if (unitNameViews != null) {
                    for (int i = 0; i < (unitNameViews.size()); i++) {
                        // Only the tapped tab gets the pull-down arrow, and only while open. For
                        // example, tapping tab 1 twice leaves all three with the right arrow.
                        if (i == index && panelOpen) {
                            unitNameViews.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    getActivity().getResources().getDrawable(R.drawable.arrows_pulldown), null);
                        } else {
                            unitNameViews.get(i).setCompoundDrawablesWithIntrinsicBounds(null, null,
                                    getActivity().getResources().getDrawable(R.drawable.arrowright), null);
                        }
                    }
                }
                lastTabIndex = index;
            }
        };

    }

    /**
     * Clears the list and the container first, so calling this again does not duplicate the tabs.
     */
    private void addUnitTabs() {
        if (unitNameViews != null) {
            unitNameViews.clear();
        } else {
            unitNameViews = new ArrayList<TextView>();
        }
        clearContainer(exerciseContainer);
        final LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.exercise_gallery3_item, null);
        LinearLayout n1 = (LinearLayout) linearLayout.findViewById(R.id.layout_1);
        LinearLayout n2 = (LinearLayout) linearLayout.findViewById(R.id.layout_2);
        LinearLayout n3 = (LinearLayout) linearLayout.findViewById(R.id.layout_3);
        TextView unitname1 = (TextView) linearLayout.findViewById(R.id.unitname1);
        TextView unitname2 = (TextView) linearLayout.findViewById(R.id.unitname2);
        TextView unitname3 = (TextView) linearLayout.findViewById(R.id.unitname3);
        n1.setTag(0);
        n1.setOnClickListener(tabClickListener);
        n2.setTag(1);
        n2.setOnClickListener(tabClickListener);
        n3.setTag(2);
        n3.setOnClickListener(tabClickListener);
        exerciseContainer.addView(linearLayout);
        // List positions match the click tags, which the arrow loop in tabClickListener relies on.
        unitNameViews.add(0, unitname1);
        unitNameViews.add(1, unitname2);
        unitNameViews.add(2, unitname3);
    }

    /**
     * 添加子view
     */
    private void addBookItem(int i, LinearLayout layout, ArrayList<BookBean> books) {
        View itemView = null;
        itemView = LayoutInflater.from(getActivity()).inflate(R.layout.pop_exercise_item, null);
        BookViewHolder holder = new BookViewHolder();
        holder.cover = (ImageView) itemView.findViewById(R.id.img);

            // The cover path is sdPath, a slash and coverName; the BookBean tag lets the click
            // listener get the book from view.getTag().
            holder.cover.setImageBitmap(BitmapUtils.decodeFile(books.get(i).getSdPath()+ "/" + books.get(i).getCoverName()));
            holder.cover.setTag(books.get(i));
            holder.cover.setOnClickListener(bookClickListener);
        // The item view's tag is the book's position in the list.
        itemView.setTag(i);
        layout.addView(itemView);
    }

    private void addBookItems(ArrayList<BookBean> books, LinearLayout layout) {
        // A null or empty list adds nothing.
        if (books != null && books.size() > 0) {
            for (int i = 0; i < books.size(); i++) {
                addBookItem(i, layout, books);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    public class LoadBooksTask extends AsyncTask<String, Integer, Bundle> {
        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the background work starts.
            showLoading(getString(R.string.loading));
        }

        @Override
        protected Bundle doInBackground(String... p) {
            // Returns a null Bundle; the books are passed through the books field instead.
            return loadBooks(p);
        }

        @Override
        protected void onPostExecute(Bundle o) {
            showBooks(o);
        }

        @Override
        protected void onCancelled() {
            // onPostExecute does not run after cancellation, so the dialog is closed here instead.
            dismissLoading();
            super.onCancelled();
        }

        protected Bundle loadBooks(String... param) {
            reloadBooks();

            return null;
        }

        protected void showBooks(Bundle data) {
            super.onPostExecute(data);
            // With books, the empty text is hidden and the covers are rebuilt; otherwise the empty
            // text is shown and the book area is hidden.
            if (books != null && books.size() > 0) {
                emptyText.setVisibility(View.GONE);
                rootLayout.setVisibility(View.VISIBLE);
                clearContainer(bookContainer);
                addBookItems(books, bookContainer);

            } else {
                emptyText.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
            }

            // Closes the dialog in both branches.
            dismissLoading();
        }
    }

    private void clearContainer(LinearLayout con) {
        if (con != null) {
            // Clears the drawing cache and then removes all children; a null container is skipped.
            con.destroyDrawingCache();
            con.removeAllViews();
        }
    }

    class BookViewHolder {
        public ImageView cover;
    
    }


    public void setBookClickListener(View.OnClickListener bookClickListener) {
        this.bookClickListener = bookClickListener;
    }

    /**
     * 0 until a tab has been opened, then 1, 2 or -1.
     */
    public int getSelectedType() {
        return selectedType;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public void onDestroy() {
        // cancel(true) may interrupt the background thread; onCancelled then closes the loading
        // dialog.
        if (loadBooksTask != null) {
            loadBooksTask.cancel(true);
        }
        super.onDestroy();
    }

    private void showLoading(String msg) {
        // Each call makes a new dialog and keeps it so dismissLoading can close it.
        loadingDialog = LoadingDialog.show(getActivity(), "", msg, false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        // Closing before any dialog has been shown does nothing.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

}
