/*
 * Shows the books that are both stored locally and covered by a permission as a two-per-page
 * swiping pager with dot indicators, together with a book-type filter popup, a message banner,
 * star and study-time stats, and a download progress indicator. When the app's auto-launch flag is
 * set, onResume starts LoadBooksTask for the local books and a permission request at the same
 * time. Each callback sets its own loaded flag, and the one that finds the other's flag already
 * set calls refreshBooks. refreshBooks matches books to permissions, builds the sorted type list,
 * and rebuilds the pages, dots and adapter. One shared click listener handles the filter, message
 * and cover taps. The host activity must implement TabSwitchListener, and a bound download service
 * drives the indicator through an AIDL callback.
 */
package com.zalvafen.tv189.elipcomlib.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.RemoteException;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.elipcomlib.activity.BookManagerActivity2;
import com.zalvafen.tv189.elipcomlib.activity.BookUnitListActivity;
import com.zalvafen.tv189.elipcomlib.activity.ClickReadActivity;
import com.zalvafen.tv189.elipcomlib.adapter.BookTypeAdapter;
import com.zalvafen.tv189.elipcomlib.beans.BookBean;
import com.zalvafen.tv189.elipcomlib.beans.ClsAllAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.MainMessageBean;
import com.zalvafen.tv189.elipcomlib.beans.OutlinePermission;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.StuAllAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.StuEDAnsBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.data.request.PermissionOrderService;
import com.zalvafen.tv189.elipcomlib.dialog.MessageDialogFragment;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.request.answer.AnswerApi;
import com.zalvafen.tv189.elipcomlib.request.message.MainMessageRequester;
import com.zalvafen.tv189.elipcomlib.request.message.MainMessageService;
import com.zalvafen.tv189.elipcomlib.utils.AppUtils;
import com.zalvafen.tv189.elipcomlib.utils.BookLoader;
import com.zalvafen.tv189.elipcomlib.utils.DateUtils;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.LogUtils;
import com.zalvafen.tv189.elipcomlib.utils.PreferenceUtils;
import com.zalvafen.tv189.elipcomlib.utils.StringUtils;
import com.zalvafen.tv189.elipcomlib.views.LoadingDialog;
import com.zalvafen.tv189.elipcomlib.views.MyImageView;
import com.zalvafen.tv189.elipcomlib.views.WrapContentHeightViewPager;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.aidl.BackgroundDownload;
import com.zalvafen.tv189.elippadtm.aidl.MyBookAIDL;
import com.zalvafen.tv189.elippadtm.service.BackgroudDownloadService;
import com.zalvafen.tv189.elippadtm.utils.AppLogger;
import com.zalvafen.tv189.elippadtm.views.DownloadIndicateView;
import com.zalvafen.tv189.elipstudent.MainActivity;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyBookMainFragment extends BaseFragment {

    /**
     * Tag used for the Log and AppLogger calls in this class.
     */
    protected static String TAG = MyBookMainFragment.class.getSimpleName();
    private View rootView;
    private WrapContentHeightViewPager viewPager;
    /**
     * One inflated layout per page, each holding two cover slots; the pager reaches them by
     * position modulo the list size.
     */
    private List<LinearLayout> pageViews;
    private TextView bookTypeFilterView;
    private BookPagerAdapter pagerAdapter;
    private List<String> bookTypeNames;
    /**
     * One dot image per page, kept in the same order as pageViews so both can be indexed with the
     * same modulo.
     */
    private ArrayList<View> dotViews;
    private List<PermissionBean> permissions;
    /**
     * Copy of the local books from the last LoadBooksTask run; refreshBooks matches it against
     * permissions.
     */
    private List<BookBean> bookList;
    /**
     * Books from bookList whose id matched a permission; cleared and refilled on every unfiltered
     * refreshBooks, with one entry added per matching permission.
     */
    private List<BookBean> permittedBooks;
    private UserInfoBean userInfo;
    private LayoutInflater inflater;
    /**
     * Book id to book, filled only for permitted books; the cover click listener uses it to find
     * the book it launches.
     */
    private Map<String, BookBean> bookMap;
    private TextView emptyBookText;
    /**
     * Set when the local book scan finishes; together with permissionsLoaded it decides which
     * callback calls refreshBooks.
     */
    private boolean booksLoaded;
    /**
     * Set when a permission result arrives, whether from the server or from the local cache.
     */
    private boolean permissionsLoaded;
    private PermissionOrderService permissionApi;
    private BookTypeAdapter bookTypeAdapter;
    private List<String> bookTypes;
    private View booksTypeView;
    private ListView bookTypeListView;
    /**
     * densityDpi of the default display; it picks the width and offset of the type popup.
     */
    private int screenDensity;
    private PopupWindow bookTypePopup;
    private MainMessageService mainMessageApi;
    /**
     * Latest non-empty message list from the server; the message dialogs read it and stay closed
     * while it is null.
     */
    private List<MainMessageBean.MessageData> mainMessages;
    private TextView newsTitleView;
    private TextView starNumberView;
    private TextView timeNumberView;
    // 从服务器获取老师作业最近完成情况
    private AnswerApi answerApi;
    private String userId;
    private ImageView newsIcon;
    private DownloadIndicateView downloadIndicator;
    private View newsDot;
    private RelativeLayout noBooksLayout;
    private RelativeLayout showNewsLayout;
    private ImageView messageCancelIcon;
    /**
     * Type label last chosen in the popup; the all-books label means no filter.
     */
    private String selectedBookType;
    /**
     * Books the pager shows in order, two per page: book 2p and book 2p+1 appear on page p.
     */
    private List<BookBean> displayedBooks;
    /**
     * Set once the user picks a type; while it is true, refreshBooks keeps displayedBooks and the
     * type list instead of rebuilding them from permissions.
     */
    private boolean filtered;
    private RelativeLayout kvLayout;
    private LinearLayout firstShowNewsLayout;
    private String classId;
    private Typeface typeface;
    private LoadingDialog loadingDialog;
    private BackgroundDownload downloadService;
    private Map<String, Integer> bookIndexes;
    private List<BookBean> filteredBooks;
    /**
     * Full permitted list in sorted type order; the type filter always works from this list, so
     * choosing another type never narrows an already filtered result.
     */
    private List<BookBean> allBooks;
    private String gradeId;
    private SharedPreferences prefs;
    private View.OnClickListener clickListener;
    private TextView noBooksMallButton;
    private TextView noBooksManagerButton;
    /**
     * Host activity cast in onAttach; used to switch tabs.
     */
    private TabSwitchListener host;
    /**
     * Ids from the last message batch that was handled; handleMessages checks it to skip a batch
     * whose newest id was already seen.
     */
    private List<String> shownMessageIds;
    /**
     * Permission snapshot read back from the local cache when the permission request fails.
     */
    private OutlinePermission outlinePermission;
    private final String bookInfoFileName = "booksInfo.txt";
    /**
     * Index of the dot that onPageSelected last highlighted, so it can be reset when another page
     * is selected.
     */
    private int previousPage = 0;
    /**
     * Values are String.valueOf(book.getType()); the click listener compares them with "5" to pick
     * the activity.
     */
    private Map<String, String> bookTypeById;//添加变量,通过点击获取bookid,进而获取type
    /**
     * Last position passed to onPageSelected.
     */
    private int currentPage = 0;
    /**
     * Preference key that holds the id of the newest message already handled, so the same batch is
     * not processed twice.
     */
    private String firstIdKey = "firstId";
    /**
     * Preference key whose value true means the messages count as read: the closed-letter icon is
     * shown and the dot is hidden.
     */
    private String showReminderKey = "show_reminder";
    /**
     * Kept so onDestroy can cancel a scan that is still running.
     */
    private LoadBooksTask loadBooksTask;

    /**
     * 设置新消息和图标的隐藏显示
     */

    private void showNewsPanel(boolean first) {
        // true collapses the first-show banner and shows the compact message layout; false shows
        // the banner and hides the compact layout.
        if (first) {
            firstShowNewsLayout.setVisibility(View.GONE);
            showNewsLayout.setVisibility(View.VISIBLE);

        } else {
            firstShowNewsLayout.setVisibility(View.VISIBLE);
            showNewsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置新消息的图标
     */
    private void updateNewsIcon(boolean read) {

        // true shows the closed-letter icon and hides the red dot; false shows the open letter and
        // the dot.
        if (read) {
            newsIcon.setImageResource(R.drawable.letter_off);
            newsDot.setVisibility(View.INVISIBLE);
        } else {
            newsIcon.setImageResource(R.drawable.letter_on);
            newsDot.setVisibility(View.VISIBLE);
        }
    }

    private void showLoading(int loadingStringRes) {
        // Any dialog that is still open is dismissed first, so repeated calls leave only the
        // newest dialog on screen.
        dismissLoading();
        loadingDialog = LoadingDialog.show(getActivity(), "", getString(loadingStringRes), false);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // cancel(true) stops onPostExecute from running, so a scan that ends after destruction
        // does not touch the released views.
        if (loadBooksTask != null) {
            loadBooksTask.cancel(true);
        }
        super.onDestroy();
        // The download connection is unbound only when the service is running; unbindService
        // throws on a connection that was never bound, which is why the call is wrapped in a
        // catch.
        if (AppUtils.isServiceRunning(getActivity(), "com.zalvafen.tv189.elippadtm.service.BackgroudDownloadService")) {
            try {
                getActivity().unbindService(downloadConnection);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Raising the auto-launch flag here makes the next onResume load the books and permissions
        // once.
        answerApi = new AnswerApi();
        ElipApp.getInstance().setAutoLaunch(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View convertView = inflater.inflate(R.layout.fragment_mybook_layout, container, false);

        // The user id becomes part of the preferences file name "session_table"+userId, so each
        // user keeps separate read flags for messages.
        userInfo = TMInfoClient.newInstance(getActivity()).getUserInfo();
        userId = userInfo.getUserId();
        prefs = getActivity().getSharedPreferences("session_table" + userId, Activity.MODE_PRIVATE);
        // The popup content is inflated once and reused by every PopupWindow that is created when
        // the filter is tapped.
        booksTypeView = inflater.inflate(R.layout.books_type_listview, null);
        bookTypeListView = (ListView) booksTypeView.findViewById(R.id.lv_booksType);
        LogUtils.error("MyBookMainFragment  onCreateView  start........");
        kvLayout = (RelativeLayout) convertView.findViewById(R.id.rlkv_layout);


        DisplayMetrics dm = new DisplayMetrics();
        shownMessageIds = new ArrayList<>();
        // Reads the display metrics so screenDensity can choose the popup size.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenDensity = dm.densityDpi;
        rootView = convertView;
        this.inflater = inflater;
        // Must run before bindViews: bindClickListeners passes the clickListener field, which
        // would still be null if the order were reversed.
        initListeners();
        bindViews(convertView, inflater);

        // With no stored value the default true shows the icon as read until a new message batch
        // clears it.
        updateNewsIcon(prefs.getBoolean(showReminderKey, true));//first show

        return convertView;
    }

    public void initListeners() {
        // Position indexes bookTypeNames, the same list the adapter shows, and its item 0 is the
        // all-books label that buildBookTypes inserts.
        bookTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("wrz", bookTypeNames.toString());
                selectedBookType = bookTypeNames.get(position);
                bookTypeFilterView.setText(selectedBookType);
                // The label is compared with the localized all_books string, so choosing it
                // restores the full sorted list.
                if (selectedBookType.equals(getResources().getString(R.string.all_books))) {
                    displayedBooks = new ArrayList<BookBean>(allBooks);
                } else {
                    // Filters by exact type match from allBooks. For example, if allBooks has
                    // types [A, A, B], choosing B leaves one book on one page.
                    if (filteredBooks == null) {
                        filteredBooks = new ArrayList<BookBean>();
                    }
                    filteredBooks.clear();
                    for (BookBean b : allBooks) {
                        if (selectedBookType.equals(b.getBookType())) {
                            filteredBooks.add(b);
                        }
                    }
                    displayedBooks = new ArrayList<BookBean>(filteredBooks);
                }
                // Setting this before refreshBooks makes it skip the permission matching, which
                // would otherwise replace displayedBooks with the unfiltered list.
                filtered = true;
                bookTypePopup.dismiss();
                refreshBooks();
            }
        });
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_bookstype) {
                    // Screens above 240 and up to 320 dpi get a 450 px wide popup at x-offset 40;
                    // all others get 300 px at offset 20.
                    if (screenDensity > 240 && screenDensity <= 320) {
                        bookTypePopup = new PopupWindow(booksTypeView, 450, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bookTypePopup.setFocusable(true);                                        //popwindow获取焦点
                        bookTypePopup.setOutsideTouchable(true);
                        bookTypePopup.showAsDropDown(bookTypeFilterView, 40, 0);
                    } else {
                        bookTypePopup = new PopupWindow(booksTypeView, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
                        bookTypePopup.setFocusable(true);                                        //popwindow获取焦点
                        bookTypePopup.setOutsideTouchable(true);
                        bookTypePopup.showAsDropDown(bookTypeFilterView, 20, 0);
                    }
                    // A touch that reaches the popup's content view is consumed and closes the
                    // popup; setFocusable(true) lets a touch outside the popup close it too.
                    bookTypePopup.getContentView().setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            bookTypePopup.setFocusable(true);              //popupwindow获取焦点
                            bookTypePopup.dismiss();                       //popupwindow消失
                            return true;
                        }
                    });
                } else if (v.getId() == R.id.tv_message) {
                    // Does nothing until requestMainMessages has stored a non-empty list. When it
                    // has, the messages are marked read, the banner collapses and the dialog
                    // opens.
                    if (mainMessages != null) {
                        showNewsPanel(true);
                        prefs.edit().putBoolean(showReminderKey, true).commit();
                        updateNewsIcon(true);
                        MessageDialogFragment dialog = new MessageDialogFragment();
                        dialog.setMessages(mainMessages);
                        // Skips showing the dialog when the activity is finishing, because a
                        // fragment transaction on a finishing activity can fail.
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        dialog.show(getFragmentManager(), "messageDialog");
                    }
                } else if (v.getId() == R.id.iv_message_cancel) {
                    // Dismissing with the cancel icon collapses the banner but stores false, so
                    // the icon keeps the unread dot.
                    showNewsPanel(true);
                    prefs.edit().putBoolean(showReminderKey, false).commit();
                    updateNewsIcon(false);
                } else if (v.getId() == R.id.rl_message_cancel_show_news) {
                    // With messages loaded, the compact layout opens the dialog; without them it
                    // only collapses. In both cases the messages are marked read.
                    if (mainMessages != null) {
                        MessageDialogFragment dialog = new MessageDialogFragment();
                        dialog.setMessages(mainMessages);
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        dialog.show(getFragmentManager(), "messageDialog");
                    } else {
                        showNewsPanel(true);
                    }
                    prefs.edit().putBoolean(showReminderKey, true).commit();
                    updateNewsIcon(true);
                } else if (v.getId() == R.id.bt_mybooks_none_mall) {
                    host.clearSelection();
                    host.selectTab(1);
                } else if (v.getId() == R.id.bt_mybooks_none_manager) {
                    host.clearSelection();
                    host.selectTab(2);
                } else {
                    // Any other view is a cover image; bindPage stores the book id as its tag.
                    String bookId = String.valueOf(v.getTag());

                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Called with the book from bookMap before the activity is chosen.
                    BookLoader.markRelatedDownloaded(bookMap.get(bookId));
                    Log.d("wrz", bookTypeById.get(bookId).toString());
                    // Type "5" opens ClickReadActivity with only the type and id. Every other type
                    // opens BookUnitListActivity with the whole BookBean, which must be Parcelable
                    // or the cast fails.
                    if ("5".equals(bookTypeById.get(bookId))) {
                        bundle.putString("type", bookTypeById.get(bookId));
                        bundle.putString("bookId", bookId);
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), ClickReadActivity.class);
                    } else {
                        bundle.putString("type", bookTypeById.get(bookId));
                        bundle.putParcelable("Book", (Parcelable) bookMap.get(bookId));
                        intent.putExtras(bundle);
                        intent.setClass(getActivity(), BookUnitListActivity.class);

                    }
                    startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the activity does not implement TabSwitchListener.
        host = (TabSwitchListener) (activity);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The per-user star and study-time stats are requested only for user type "1".
        if (userInfo != null && (userInfo.getUserType().equals("1"))) {
            loadStudentAnswers();
        }
        // The auto-launch flag makes the book scan and permission request run once after onCreate
        // rather than on every resume; the flag is cleared here and again in onBooksLoaded.
        if (ElipApp.getInstance().getAutoLaunch()) {
            loadBooksTask = new LoadBooksTask();
            // The string argument is ignored; loadBooksInBackground reads its books from
            // BookLoader.
            loadBooksTask.execute("");
            // Starts in parallel with the scan; whichever of the two finishes second triggers
            // refreshBooks.
            loadPermissions();
            ElipApp.getInstance().setAutoLaunch(false);
        }

        requestMainMessages();
        // Binds only to a download service that is already running, so resuming never starts it.
        if (AppUtils.isServiceRunning(getActivity(), "com.zalvafen.tv189.elippadtm.service.BackgroudDownloadService")) {
            bindDownloadService();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again after a tab switch, messages are fetched again and the
        // download indicator is redrawn.
        if (!hidden) {
            requestMainMessages();
            downloadIndicator.refresh();
        }
    }

    private void requestMainMessages() {
        if (mainMessageApi == null) {
            mainMessageApi = new MainMessageRequester();
        }
        mainMessageApi.loadMainMessage(new ResponseCallback<MainMessageBean>() {
            @Override
            public void onError(Response response) {
                AppLogger.debug(TAG, "getMainMessageList error:", response.getMsg());
            }

            @Override
            public void onSuccess(MainMessageBean mainMessageBean) {
                // A null or empty response leaves the previous list and banner as they were.
                if (mainMessageBean != null && mainMessageBean.getInfo() != null && mainMessageBean.getInfo().size() > 0) {
                    if (mainMessages == null) {
                        mainMessages = new ArrayList<>();
                    } else {
                        mainMessages.clear();
                    }
                    mainMessages.addAll(mainMessageBean.getInfo());
                    handleMessages(mainMessages);
                }
            }
        });
    }

    /**
     * Uses substring containment, not equality: for example, id "12" matches the stored entry
     * "123". Returns false for an empty list.
     */
    public boolean listContainsSubstring(String substring, List<String> list) {
        boolean flag = false;
        for (String item : list) {
            if (item.contains(substring)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    public void handleMessages(List<MainMessageBean.MessageData> messages) {
        // The first entry is treated as the newest message; callers pass only non-empty lists.
        String firstId = String.valueOf(messages.get(0).getId()).trim();
        // If this newest id matches the one already stored, the whole batch is skipped and the
        // icon and panel keep their state.
        if (!prefs.getString(firstIdKey, "").equals(firstId)) {
            if (shownMessageIds == null || !listContainsSubstring(firstId, shownMessageIds)) {
                if (shownMessageIds != null)
                    shownMessageIds.clear();
                for (int i = 0; i < messages.size(); i++) {
                    String messageId = String.valueOf(messages.get(i).getId()).trim();
                    // Each id is stored with false only if it has no entry yet, so flags already
                    // saved are kept.
                    if (!prefs.contains(messageId)) {
                        prefs.edit().putBoolean(messageId, false).commit();
                    }

                    shownMessageIds.add(String.valueOf(messages.get(i).getId()).trim());
                }
                newsTitleView.setText(messages.get(0).getTitle());
                // Recording the newest id and setting the reminder key to false makes the next
                // calls show the unread icon.
                prefs.edit().putString(firstIdKey, firstId).commit();
                prefs.edit().putBoolean(showReminderKey, false).commit();//first show
            }
            updateNewsIcon(prefs.getBoolean(showReminderKey, true));
            showNewsPanel(prefs.getBoolean(firstId, true));

        }
    }

    /**
     * Copies the items into a list owned by the fragment; the argument must not be null, or addAll
     * throws.
     */
    public void setBookList(List<BookBean> bookList) {
        if (this.bookList == null) {
            this.bookList = new ArrayList<BookBean>();
        } else {
            this.bookList.clear();
        }
        this.bookList.addAll(bookList);
    }

    public void loadStudentAnswers() {
        // Without a user id no request is made and the stats text stays as inflated.
        if (userId != null) {
            final String currentDate = DateUtils.getInstance().getCurrentDateTime();
            answerApi.loadStudentAnswers(currentDate, userId,
                    new ResponseCallback<StuAllAnsBean<StuAllAnsBean.AllAnsInfo>>() {

                        @Override
                        public void onError(Response response) {
                            if (response != null) {
                                LogUtils.error(response.getCode() + ": " + response.getMsg());
                            }
                            // On error, null is passed so the stats views fall back to their
                            // placeholder strings.
                            updateStudentStats(null);
                        }

                        @Override
                        public void onSuccess(StuAllAnsBean<StuAllAnsBean.AllAnsInfo> stuAllAns) {
                            updateStudentStats(stuAllAns);
                        }
                    });
        }

    }

    private void updateStudentStats(StuAllAnsBean<StuAllAnsBean.AllAnsInfo> stuAllAns) {
        StuAllAnsBean.AllAnsInfo info;
        // A missing response or info is replaced by an empty AllAnsInfo, whose null fields select
        // the placeholder strings below.
        if (stuAllAns != null && stuAllAns.getInfo() != null) {
            info = stuAllAns.getInfo();
        } else {
            info = new StuAllAnsBean.AllAnsInfo();
        }
        if (info == null || info.equals("")) {
            return;
        }

        String theStarCount = info.getStarCount();
        if (theStarCount == null) {
            Log.i(TAG, "theStarCount == null");
            starNumberView.setText(R.string.student_star);
        } else {
            // Shows the count, a line break and the label, for example "12\nI have".
            starNumberView.setText(theStarCount + "\n" + "I have");
        }
        String theStudyTime = info.getStudyTime();
        if (theStudyTime == null) {
            Log.i(TAG, "theStudyTime==null");
            timeNumberView.setText(R.string.student_time);
        } else {
            // The raw study time goes through StringUtils.formatMinutes and gets a "min" suffix.
            theStudyTime = StringUtils.formatMinutes(theStudyTime) + "min";
            timeNumberView.setText(theStudyTime + "\n" + "I did");
        }
    }

    public void loadClassAnswers() {
        final String currentDate = DateUtils.getInstance().getCurrentDateTime();
        // Grade and class ids come from PreferenceUtils and are empty strings when not stored.
        gradeId = PreferenceUtils.getInstance(getActivity()).getString("GradeId", "");
        classId = PreferenceUtils.getInstance(getActivity()).getString("ClassId",
                "");
        answerApi.loadClassAnswers(gradeId, classId, currentDate,
                new ResponseCallback<ClsAllAnsBean<StuEDAnsBean.EDAnsInfo>>() {

                    @Override
                    public void onSuccess(ClsAllAnsBean<StuEDAnsBean.EDAnsInfo> clsAllAns) {
                        updateClassStats(clsAllAns);
                    }

                    @Override
                    public void onError(Response response) {
                        if (response != null) {
                            LogUtils.error(response.getCode() + ": " + response.getMsg());
                        }
                        updateClassStats(null);
                    }
                });
    }

    private void updateClassStats(ClsAllAnsBean<StuEDAnsBean.EDAnsInfo> clsAllAns) {
        StuEDAnsBean.EDAnsInfo info;
        // Same fallback as updateStudentStats, but with class-level labels and placeholder
        // strings.
        if (clsAllAns != null && clsAllAns.getInfo() != null) {
            info = clsAllAns.getInfo();
        } else {
            info = new StuEDAnsBean.EDAnsInfo();
        }
        if (info == null || info.equals("")) {
            return;
        }

        String theStarCount = info.getStarCount();
        if (theStarCount == null) {
            Log.i(TAG, "theStarCount == null");
            starNumberView.setText(R.string.book_start);
        } else {
            // Shows the class star count with the "The Class" label below it.
            starNumberView.setText(theStarCount + "\n" + "The Class");
        }
        String theStudyTime = info.getStudyTime();
        if (theStudyTime == null) {
            Log.i(TAG, "theStudyTime==null");
            timeNumberView.setText(R.string.book_studytime);
        } else {
            theStudyTime = StringUtils.formatMinutes(theStudyTime) + "min";
            timeNumberView.setText(theStudyTime + "\n" + "The Class");
        }
    }

    private void bindViews(View mainView, LayoutInflater inflater) {
        // Only looks up the views; the pages and dots are built later by refreshBooks.
        viewPager = (WrapContentHeightViewPager) mainView.findViewById(R.id.vpkvmanger);
        emptyBookText = (TextView) mainView.findViewById(R.id.book_null);
        starNumberView = (TextView) mainView.findViewById(R.id.star_number);
        timeNumberView = (TextView) mainView.findViewById(R.id.time_number);
        bookTypeFilterView = (TextView) mainView.findViewById(R.id.tv_bookstype);
        newsTitleView = (TextView) mainView.findViewById(R.id.tv_message);
        showNewsLayout = (RelativeLayout) mainView.findViewById(R.id.rl_message_cancel_show_news);
        messageCancelIcon = (ImageView) mainView.findViewById(R.id.iv_message_cancel);
        firstShowNewsLayout = (LinearLayout) mainView.findViewById(R.id.ll_message_fiist_show_news);
        newsDot = mainView.findViewById(R.id.v_show_news);
        newsIcon = (ImageView) mainView.findViewById(R.id.iv_Message_news);
        downloadIndicator = (DownloadIndicateView) mainView.findViewById(R.id.indicate_download);
        noBooksLayout = (RelativeLayout) mainView.findViewById(R.id.rl_mybooks_none);
        noBooksMallButton = (TextView) mainView.findViewById(R.id.bt_mybooks_none_mall);
        noBooksManagerButton = (TextView) mainView.findViewById(R.id.bt_mybooks_none_manager);
        applyTypeface();
        // Depends on initListeners having created clickListener first.
        bindClickListeners();

    }

    private void applyTypeface() {
        typeface = ElipApp.getInstance().getTypeface();
        starNumberView.setTypeface(typeface);
        timeNumberView.setTypeface(typeface);
        bookTypeFilterView.setTypeface(typeface);
        newsTitleView.setTypeface(typeface);
    }

    private void bindClickListeners() {
        bookTypeFilterView.setOnClickListener(clickListener);
        newsTitleView.setOnClickListener(clickListener);
        showNewsLayout.setOnClickListener(clickListener);
        messageCancelIcon.setOnClickListener(clickListener);
        // The empty-state buttons clear the host's tab selection and then select tab 1 (mall
        // button) or tab 2 (manager button).
        noBooksMallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.clearSelection();
                host.selectTab(1);
            }
        });
        noBooksManagerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                host.clearSelection();
                host.selectTab(2);
            }
        });
        downloadIndicator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 64 is the indicator state that setSortOrder sets when it hides the indicator;
                // taps in that state do not open the manager.
                if (downloadIndicator.getState() != 64)
                    startActivity(new Intent(getActivity(), BookManagerActivity2.class));
            }
        });
    }

    /**
     * 当事件触发后刷新页面view
     */
    public void refreshBooks() {
        // Creates the collections on first use so the rest of the method can assume they exist.
        if (bookMap == null) {
            bookMap = new HashMap<>();
        }
        if (permittedBooks == null) {
            permittedBooks = new ArrayList<>();
        } else {
            permittedBooks.clear();
        }
        if (bookTypes == null) {
            bookTypes = new ArrayList<>();
        }
        if (bookIndexes == null) {
            bookIndexes = new HashMap<>();
        }
        if (bookTypeById == null) {
            bookTypeById = new HashMap<>();
        }
        // Only the unfiltered path rebuilds from bookList and permissions; a filtered refresh
        // reuses displayedBooks as the filter left it.
        if (!filtered) {
            bookTypes.clear();

            // Both lists must be non-empty; otherwise permittedBooks stays empty and neither the
            // type list nor the filter view is set up.
            if (bookList != null && !bookList.isEmpty() && permissions != null && !permissions.isEmpty()) {
                for (BookBean book : bookList) {                 //bookList来自loadbook  本地bookType
                    for (PermissionBean perm : permissions) {    //判断权限是否有该书籍
                        // Books and permissions are matched by bookId equality, so each permission
                        // must carry a non-null id.
                        if (perm.getBookId().equals(book.getBookId())) {
                            bookMap.put(book.getBookId(), book);  //把权限里的所有book+book.getbookid进bookmap
                            permittedBooks.add(book);
                            bookTypeById.put(book.getBookId(), String.valueOf(book.getType()));//每本书对应的type 添加

                        }
                    }
                }
            }

            if (!permittedBooks.isEmpty()) {  //判断是否有该书籍，
                // Fills bookTypeNames, displayedBooks and allBooks from permittedBooks.
                buildBookTypes();
                bookTypeFilterView.setVisibility(View.VISIBLE);//大于0时，有书籍分类，就显示所有书籍的上面的下拉框
            }
            if (bookTypeNames != null) {
                // The adapter is created once; the first time it is attached to the ListView, and
                // later calls just replace its data and notify.
                if (bookTypeAdapter == null) {
                    bookTypeAdapter = new BookTypeAdapter(getActivity());
                }
                if (bookTypeAdapter.getData() == null) {
                    bookTypeAdapter.setData(bookTypeNames);
                    bookTypeListView.setAdapter(bookTypeAdapter);
                } else {
                    bookTypeAdapter.setData(bookTypeNames);
                    bookTypeAdapter.notifyDataSetChanged();
                }
            }

        }

        //每次事件触发后，都会重建新的paver
        if (displayedBooks != null) {
            // Page count is the book count divided by two, rounded up, with a minimum of 1. For
            // example, 5 books give 3 pages, 4 give 2, and 0 give one empty page.
            int pageSize = 0;
            LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.lldot);
            // Old dots are removed so the dot row always matches the new page count.
            layout.removeAllViews();
            if (dotViews == null) {
                dotViews = new ArrayList<>();
            } else {
                dotViews.clear();
            }
            if (displayedBooks.size() % 2 == 0) {
                if (displayedBooks.size() == 0) {
                    pageSize = 1;
                } else {
                    pageSize = displayedBooks.size() / 2;
                }
            } else {

                pageSize = (displayedBooks.size() + 1) / 2;

            }

            for (int i = 0; i < pageSize; i++) {
                ImageView imageView = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
                params.setMargins(3, 0, 3, 0);
                // The first dot starts selected because the pager opens on its first item.
                if (i == 0) {
                    imageView.setBackgroundResource(R.drawable.icon_yuan_selected);
                } else {
                    imageView.setBackgroundResource(R.drawable.icon_yuan);
                }
                layout.addView(imageView, params);
                dotViews.add(imageView);
            }
            if (dotViews != null && dotViews.size() > 0) {
                dotViews.get(0).setBackgroundResource(R.drawable.icon_yuan_selected);
            }
            if (pageViews == null) {
                pageViews = new ArrayList<>();
            } else {
                pageViews.clear();
            }

            // Each page is a fresh, unbound layout; bindPage fills it when the adapter places it.
            for (int i = 0; i < pageSize; i++) {
                LinearLayout view = (LinearLayout) inflater.inflate(R.layout.image_gallery2_item, null);
                pageViews.add(view);
            }

        }

        // pageViews stays empty only when displayedBooks has never been set; then the empty-state
        // layout replaces the pager.
        if (pageViews == null || (pageViews != null && pageViews.size() == 0)) {
            viewPager.setVisibility(View.GONE);
            noBooksLayout.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            noBooksLayout.setVisibility(View.GONE);
            // A new adapter on each refresh makes the pager drop and rebuild all items; the host
            // is then switched to tab 0.
            pagerAdapter = new BookPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOnPageChangeListener(new PageChangeListener());
            host.selectTab(0);
        }
    }


    private void bindPage(List<LinearLayout> pageViews, int position) {

        // The position can run past the page count because the adapter adds two extra positions,
        // so the layout is taken modulo pageViews.size().
        TextView tv1 = (TextView) pageViews.get(position % pageViews.size()).findViewById(R.id.tv_tip_update1);
        TextView tv2 = (TextView) pageViews.get(position % pageViews.size()).findViewById(R.id.tv_tip_update2);
        tv1.setTypeface(typeface);
        tv2.setTypeface(typeface);
        tv1.setOnClickListener(clickListener);
        tv2.setOnClickListener(clickListener);
        MyImageView iv1 = (MyImageView) pageViews.get(position % pageViews.size()).findViewById(R.id.fragment_kv_image1);
        MyImageView iv2 = (MyImageView) pageViews.get(position % pageViews.size()).findViewById(R.id.fragment_kv_image2);
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisc(true).build();
        // The slots use the raw position: slot one shows book 2p if 2p+1 <= size. For example,
        // with 5 books, position 2 shows book 4 in slot one.
        if ((position * 2 + 1) <= displayedBooks.size() && displayedBooks.size() > 0) {
            ImageLoader.getInstance().displayImage(
                    "file://" + displayedBooks.get(position * 2).getSdPath() + "/"
                            + displayedBooks.get(position * 2).getCoverName(), iv1, options);
            iv1.setTag(displayedBooks.get(position * 2).getBookId());
            iv1.setVisibility(View.VISIBLE);
            iv1.setOnClickListener(clickListener);
        }
        // Slot two needs 2p+2 <= size; with 5 books at position 2 the check 6 <= 5 fails and iv2
        // is left untouched.
        if ((position * 2 + 2) <= displayedBooks.size() && displayedBooks.size() > 0) {
            ImageLoader.getInstance().displayImage(
                    "file://" + displayedBooks.get(position * 2 + 1).getSdPath() + "/"
                            + displayedBooks.get(position * 2 + 1).getCoverName(), iv2, options);
            iv2.setTag(displayedBooks.get(position * 2 + 1).getBookId());
            iv2.setVisibility(View.VISIBLE);
            iv2.setOnClickListener(clickListener);
        }

    }

    @Override
    public void onPause() {

        LogUtils.error("MyBookMainFragment  onPause");
        super.onPause();

    }

    public void buildBookTypes() {

        // Collects distinct non-null type names in the order they first appear among the permitted
        // books.
        List<String> bookTypeNamesTemp = null;
        if (bookTypeNamesTemp == null) {
            bookTypeNamesTemp = new ArrayList<String>();
        }
        // displayedBooks is emptied here and refilled below in grouped order.
        if (displayedBooks == null)
            displayedBooks = new ArrayList<>();
        else
            displayedBooks.clear();

        for (BookBean book : permittedBooks) {
            if (!bookTypeNamesTemp.contains(book.getBookType()) && book.getBookType() != null) {
                bookTypeNamesTemp.add(book.getBookType());
            }
        }
        // With no type on any book there is a single all-books entry, and books are shown in
        // permission-match order.
        if (bookTypeNamesTemp.size() == 0) {//如果没有bookType属性，则默认一个Type
            bookTypeNamesTemp.add(0, getResources().getString(R.string.all_books));
            bookTypeNames = new ArrayList<String>(bookTypeNamesTemp);
            displayedBooks = new ArrayList<>(permittedBooks);
            allBooks = new ArrayList<>(displayedBooks);
        } else {
            String[] sortedArray;
            // Pairwise swap sort, ascending by compareNames; it swaps only when the result is
            // exactly 1. For example, [b, a, ab] becomes [a, b, ab] and then [a, ab, b].
            sortedArray = (String[]) bookTypeNamesTemp.toArray(new String[bookTypeNamesTemp.size()]);
            for (int i = 0; i < sortedArray.length - 1; i++) {
                for (int j = i + 1; j < sortedArray.length; j++) {
                    if (compareNames(sortedArray[i], sortedArray[j]) == 1) {
                        String temp = sortedArray[i];
                        sortedArray[i] = sortedArray[j];
                        sortedArray[j] = temp;
                    }
                }
            }
            List<String> sortedTypes = Arrays.asList(sortedArray);
            bookTypeNames = new ArrayList<String>(sortedTypes);
            // Groups the books by sorted type, then appends the books that have no type at the
            // end.
            for (String nameType : bookTypeNames) {
                for (BookBean book : permittedBooks) {
                    if (book.getBookType() != null && book.getBookType().equals(nameType)) {
                        displayedBooks.add(book);//displayedBooks 按type区分Books排序好
                    }
                }
            }
            for (BookBean book : permittedBooks) {
                if (book.getBookType() == null) {
                    displayedBooks.add(book);
                }
            }
            // The all-books label is inserted after sorting, so it always stays at index 0.
            bookTypeNames.add(0, getResources().getString(R.string.all_books));

            // A separate copy, so filtering, which reads allBooks, is not affected when
            // displayedBooks is replaced.
            allBooks = new ArrayList<>(displayedBooks);
            Log.d("wrz", bookTypeNames.toString());
            Log.d("wrz", allBooks.toString());
        }
    }

    /**
     * Compares char by char, lexicographically; a shorter string that is a prefix of the other
     * comes first. For example, "ab" against "abc" matches two chars, then 2 < 3 gives -1.
     */
    public static int compareNames(String a, String b) {

        int[] aa = toCodePoints(a);
        int[] bb = toCodePoints(b);
        int min = aa.length < bb.length ? aa.length : bb.length;
        int i = 0;
        while (i < min) {
            if (compareInts(aa[i], bb[i]) != 0) {
                return compareInts(aa[i], bb[i]);
            }
            i++;
        }
        return compareInts(aa.length, bb.length);
    }

    private static int compareInts(int i, int j) {

        // Returns exactly -1, 0 or +1, which the sort relies on when it tests for 1.
        return (i > j) ? +1 : ((i < j) ? -1 : 0);
    }

    public static int[] toCodePoints(String str) {

        // Copies each UTF-16 char value, so a supplementary character gives two entries.
        char[] cha = str.toCharArray();
        int[] aa = new int[cha.length];
        for (int i = 0; i < cha.length; i++) {
            aa[i] = cha[i];
        }
        return aa;
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
            LogUtils.error("MyBookMainFragment  onPageScrollStateChanged " + pageViews.size());
            // State 0 is ViewPager's idle state; only after scrolling stops is the pager moved
            // from an extra position back to a real page.
            if (state == 0) {
                int current = viewPager.getCurrentItem();
                // The adapter count is pages + 2, so count - 2 is the last real position. For
                // example, with 3 pages the count is 5 and lastReItem is 3: position 0 jumps to 3
                // and position 4 jumps to 1.
                int lastReItem = viewPager.getAdapter().getCount() - 2;
                if (current == 0) {
                    viewPager.setCurrentItem(lastReItem, false);
                } else if (current > lastReItem) {
                    viewPager.setCurrentItem(1, false);
                }
                current = viewPager.getCurrentItem();
                // With two pages, positions 2 and 3 both map to dot 0.
                if (dotViews.size() == 2) {
                    if (current == 2) {
                        current = 0;
                    }
                    if (current == 3) {
                        current = 0;
                    }
                }
                // The dot for the settled page is highlighted; with 3 pages, position 3 lights dot
                // 0.
                dotViews.get(current % pageViews.size()).setBackgroundResource(R.drawable.icon_yuan_selected);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            LogUtils.error("MyBookMainFragment  onPageSelected " + pageViews.size() + "    position " + position);
            currentPage = position;
            // Positions beyond the page count are treated as 1 before the dot is chosen.
            if (position > pageViews.size()) {
                position = 1;
            }
            if (dotViews.size() == 2) {
                if (position == 2)
                    position = 0;
                if (position == 3)
                    position = 0;
            }
            dotViews.get(position % pageViews.size()).setBackgroundResource(R.drawable.icon_yuan_selected);
            // The previously highlighted dot goes back to normal only when the selection moved.
            if (position != previousPage) {
                dotViews.get(previousPage % pageViews.size()).setBackgroundResource(R.drawable.icon_yuan);
            }
            previousPage = position;

        }

    }

    /**
     * 获取本地有权限的书籍，然后获取权限判断可展示的书籍，然后展示
     */

    public class LoadBooksTask extends AsyncTask<String, Void, ArrayList<BookBean>> {//获取本地书籍


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the scan, so the loading dialog covers the whole load.
            showLoading(R.string.load_book);
        }

        @Override
        protected ArrayList<BookBean> doInBackground(String... params) {
            // Runs on a worker thread; it must not touch the views.
            return loadBooksInBackground(params);
        }

        @Override
        protected void onPostExecute(ArrayList<BookBean> books) {
            onBooksLoaded(books);
        }

        protected ArrayList<BookBean> loadBooksInBackground(String... params) {
            // The local books are read through BookLoader.getLocalBooks.
            return BookLoader.getLocalBooks();
        }

        protected void onBooksLoaded(ArrayList<BookBean> results) {
            // Runs on the UI thread after the scan; the flag must be set before the check below so
            // a later permission callback can see it.
            booksLoaded = true;
            setBookList(results);
            ElipApp.getInstance().setAutoLaunch(false);

            // If permissions already arrived, this call refreshes and resets both flags; otherwise
            // the permission callback refreshes when it arrives.
            if (permissionsLoaded) {//此处判断有个权限是否加载，加载后页面开始刷新
                refreshBooks();
                permissionsLoaded = false;
                booksLoaded = false;
            }

            // Dismissed whether or not a refresh ran.
            dismissLoading();
        }

    }


    ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binder is wrapped as the AIDL interface; the progress callback is registered and
            // then the service's task list is cleared.
            downloadService = BackgroundDownload.Stub.asInterface(service);
            try {
                downloadService.registerObserver(downloadCallback);
                downloadService.clearTasks();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Dropped when the service process goes away.
            downloadService = null;
            Log.i(TAG, "onServiceDisconnected");
        }
    };

    private void bindDownloadService() {
        Intent downloadServiceIntent = new Intent(getActivity(), BackgroudDownloadService.class);
        // BIND_AUTO_CREATE keeps the service alive while this binding holds.
        getActivity().bindService(downloadServiceIntent, downloadConnection, Context.BIND_AUTO_CREATE);
    }

    public void loadPermissions() {
        if (permissionApi == null) {
            permissionApi = new PermissionOrderService();
        }
        String token = ElipApp.getInstance().getToken();
        // Without a token or user id no request is sent, so permissionsLoaded stays false and this
        // path never calls refreshBooks.
        if (!TextUtils.isEmpty(token) && userInfo != null && !TextUtils.isEmpty(userInfo.getUserId())) {
            permissionApi.requestPermissions(userInfo.getUserId(), token, new HttpRequest.OnResponseListener() {
                @Override
                public void responseSuccess(Object o) {
                    handlePermissions((ResponseInfo<ArrayList<PermissionBean>>) o);
                }

                public void handlePermissions(ResponseInfo<ArrayList<PermissionBean>> info) {
                    // Set even for an empty or null result, so the books can still be refreshed.
                    permissionsLoaded = true;
                    if (info != null && info.getInfo() != null && info.getInfo().size() > 0) {
                        boolean expired = false;
                        for (PermissionBean perm : info.getInfo()) {
                            // Permissions with no validity date or one that has not expired are
                            // skipped; the first expired one notifies the activity and ends the
                            // loop.
                            if (perm.getValidityPeriod() == null || !AppUtils.isExpired(perm.getValidityPeriod())) {
                                continue;
                            }
                            expired = true;
                            // User type "1" casts to the MainActivity imported above; other types
                            // cast to the MainActivity in the elipteacher package.
                            if (userInfo.getUserType().equals("1")) {
                                ((MainActivity) getActivity()).onPermissionExpired();
                            } else {
                                ((com.zalvafen.tv189.elipteacher.MainActivity) getActivity()).onPermissionExpired();
                            }
                            break;
                        }
                        // With no expired permission, the same user-type split decides which
                        // activity method updates the tabs.
                        if (!expired && userInfo.getUserType().equals("1")) {
                            ((MainActivity) getActivity()).enableHomeworkTabs();
                        } else if (!expired) {
                            ((com.zalvafen.tv189.elipteacher.MainActivity) getActivity()).setTabBackgrounds();
                        }
                        permissions = info.getInfo();
                        ElipApp.getInstance().setPermissions(info.getInfo());
                        // The permission list and the MAC address are saved as JSON through
                        // FileUtils3, keyed by that address; responseError reads this cache back.
                        OutlinePermission outline = new OutlinePermission(info.getInfo(), getMacAddress());
                        FileUtils3.putString(getMacAddress(), new Gson().toJson(outline), getActivity());
                        Log.i(TAG, "responseSuccess: " + FileUtils3.getString(getMacAddress(), getActivity()));
                    }
                    // Refreshes only if the book scan finished first, then resets both flags for
                    // the next round.
                    if (booksLoaded) {
                        refreshBooks();
                        permissionsLoaded = false;
                        booksLoaded = false;
                    }
                }

                @Override
                public void responseError(Response response) {
                    // Only non-negative error codes fall back to the cached permission list.
                    if (response.getCode() >= 0) {
                        // 请求失败时使用本地缓存的权限
                        String json = FileUtils3.getString(getMacAddress(), getActivity());
                        if (!TextUtils.isEmpty(json)) {
                            outlinePermission = new Gson().fromJson(json, OutlinePermission.class);
                            permissions = outlinePermission.getPermissionBeens();
                            for (PermissionBean perm : permissions) {
                                // A cached permission whose status is not "S004" and whose
                                // validity period has expired gets status "S001".
                                if (!"S004".equals(perm.getStatus()) && AppUtils.isExpired(perm.getValidityPeriod())) {
                                    perm.setStatus("S001");
                                }
                            }
                            // The cache counts as a loaded permission result, so books that
                            // finished first are refreshed now.
                            permissionsLoaded = true;
                            if (booksLoaded) {
                                refreshBooks();
                            }
                        }
                        if (response != null && !TextUtils.isEmpty(response.getMsg())) {
                            Log.i(TAG, "getPermission failed" + response.getMsg());
                        }
                    }
                }
            });
        }
    }

    private String getMacAddress() {
        // "wifi" is the value of Context.WIFI_SERVICE; the address returned is the key for the
        // permission cache.
        return ((WifiManager) getActivity().getSystemService("wifi")).getConnectionInfo().getMacAddress();
    }

    private MyBookAIDL downloadCallback = new MyBookAIDL.Stub() {
        @Override
        public void setSortOrder(int state) throws RemoteException {
            Log.i(TAG, "state:" + state);
            // Service states 32, 64 and 128 map to indicator states 16, 32 and 64; state 128 also
            // hides the indicator, and any other state is ignored.
            switch (state) {
                case 32:
                    downloadIndicator.setVisibleState(View.VISIBLE);
                    downloadIndicator.setState(16);
                    break;
                case 64:
                    downloadIndicator.setVisibleState(View.VISIBLE);
                    downloadIndicator.setState(32);
                    break;
                case 128:
                    downloadIndicator.setState(64);
                    downloadIndicator.setVisibleState(View.GONE);
                    break;
            }

        }

        @Override
        public void deleteBook(int percent) throws RemoteException {
            Log.i(TAG, "process:" + percent);
            if (downloadIndicator.getVisibility() == View.GONE) {
                downloadIndicator.setVisibleState(View.VISIBLE);
                downloadIndicator.setProgress(percent);
            } else {
                downloadIndicator.setProgress(percent);
            }
        }

    };

    /**
     * Implemented by the host activity: index 0 is selected after each refresh, and 1 and 2 come
     * from the empty-state buttons.
     */
    public interface TabSwitchListener {
        void selectTab(int index);

        void clearSelection();
    }

    private class BookPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // No pages give 0 items and one page gives 1 item. Two or more pages get two extra
            // positions to allow wrap-around, so 3 pages give 5 items.
            if (pageViews == null || pageViews.size() == 0) {
                return 0;
            } else if (pageViews.size() == 1) {
                return pageViews.size();
            } else {
                return pageViews.size() + 2;
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Items are the page layouts themselves, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            LogUtils.error("MyBookMainFragment  destroyItem " + pageViews.size() + "      position =" + position);
            // One layout can back two positions, so after removal it is rebound and re-added if it
            // has no parent, keeping it visible for the other position.
            container.removeView((View) pageViews.get(position % pageViews.size()));
            if (pageViews.get(position % pageViews.size()).getParent() == null) {
                bindPage(pageViews, position);
                container.addView(pageViews.get(position % pageViews.size()));
            }

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LogUtils.error("MyBookMainFragment  instantiateItem " + pageViews.size() + "      position =" + position);
            // A page is bound and added only while the container holds no more children than there
            // are pages; the shared view is removed first because a View cannot be added to a
            // second parent.
            if (container.getChildCount() <= pageViews.size()) {
                if (container.getChildCount() != 0) {
                    container.removeView((View) pageViews.get(position % pageViews.size()));
                }
                bindPage(pageViews, position);
                container.addView(pageViews.get(position % pageViews.size()));
            }
            // Returns the shared page layout as the item key, matching isViewFromObject.
            return pageViews.get(position % pageViews.size());
        }
    }
}
