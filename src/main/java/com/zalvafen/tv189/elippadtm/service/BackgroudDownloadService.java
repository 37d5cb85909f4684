/*
 * Runs as an Android service that fetches the user's book permissions, prepares a LiteBookManager
 * over the local download directory, and drives per-book downloads for bound clients. Each start
 * command reads book ids and a display position from the intent, builds a new manager and requests
 * permissions. When the permissions changed or no preparation has succeeded yet, the manager is
 * prepared and each of its book handlers is mirrored into a LiteBookItem map; otherwise the map is
 * rebuilt from the handlers already held. Clients bind through the AIDL stub, register two weakly
 * held callbacks, and then add, remove or reset tasks by book id. Those calls look handlers up by
 * id, so they need a finished preparation. Progress, completion and errors flow back as callback
 * calls, as a foreground notification while downloading, and as a summary value in statusFlags; a
 * "STOP_SERVICE" broadcast stops the service.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.activity.BookManagerActivity2;
import com.zalvafen.tv189.elipcomlib.beans.DownLoadBean;
import com.zalvafen.tv189.elipcomlib.beans.OutlinePermission;
import com.zalvafen.tv189.elipcomlib.beans.PermissionBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.data.request.PermissionOrderService;
import com.zalvafen.tv189.elipcomlib.e.resource.ResourceApi;
import com.zalvafen.tv189.elipcomlib.request.ResponseCallback;
import com.zalvafen.tv189.elipcomlib.utils.AppUtils;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elipcomlib.utils.ToastUtils;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.zalvafen.tv189.elippadtm.aidl.BackgroundDownload;
import com.zalvafen.tv189.elippadtm.aidl.BookManagerAIDL;
import com.zalvafen.tv189.elippadtm.aidl.LiteBookItem;
import com.zalvafen.tv189.elippadtm.aidl.MyBookAIDL;
import com.zalvafen.tv189.pearson.R;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;
import com.tv189.edu.update.UpdateHandler;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.entity.DownLoadInfo;
import com.tv189.edu.update.ilip.entity.GoodResource;
import com.tv189.edu.update.ilip.entity.Response;
import com.tv189.edu.update.ilip.util.LiteBookHandler;
import com.tv189.edu.update.ilip.util.LiteBookManager;
import com.tv189.edu.update.ilip.util.MainLooperListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BackgroudDownloadService extends Service{


    /**
     * Created lazily on first use, either by showNotification or by a task's onExecute.
     */
    private NotificationManager notificationManager;
    /**
     * Used once per start command to fetch the permissions of the current user.
     */
    private PermissionOrderService permissionRequester;
    /**
     * Taken from the application in onCreate and reused for every request; later start commands do
     * not refresh it.
     */
    private UserInfoBean userInfo;
    /**
     * Replaced on every start command by initDownloadManager. Handlers from an earlier manager
     * stay in downloadingHandlers until a later successful prepare puts new ones under the same
     * book ids.
     */
    private LiteBookManager liteBookManager;
    /**
     * Set true once a prepare succeeds. It is cleared by a new bookIds extra, a failed prepare and
     * onDestroy. handleIntent also sets it when the books being updated already match the
     * requested ids. While it is true and permissions are unchanged, a start command skips the
     * prepare step.
     */
    private boolean prepared = false;
    /**
     * Per-book snapshots keyed by book id, returned as is to clients by getTasks. buildBookItem
     * rebuilds an entry whenever an event for that book is reported.
     */
    private Map<String,LiteBookItem> bookItems = new HashMap<>();
    /**
     * Snapshot of the book that last finished; it must be set before showNotification(1) reads its
     * name.
     */
    private LiteBookItem finishedItem;
    /**
     * Holds 64 while any item is updating; with nothing updating it becomes 32 on the success
     * paths or 128 on the error paths. updateDoneState and updateErrorState change it and report
     * whether it already had that value.
     */
    private int statusFlags;
    /**
     * Ids sent in the last resource request: intent ids first when the position is "left", then
     * permission ids, with duplicates kept. hasPermissionChanged also checks new ids against this
     * list.
     */
    private ArrayList<String> bookIdList = new ArrayList<>();
    private List bookList = new ArrayList();
    /**
     * Comma-separated ids from the last start intent that carried a non-empty value; later intents
     * without the extra keep it.
     */
    private String bookIds;
    /**
     * Only the value "left" makes bookIds take part in fetching and in the prepared check.
     */
    private String showPosition;
    /**
     * Handler per book id, filled after a successful prepare. The task calls in the binder look
     * ids up here without a missing-id check.
     */
    private Map<String,LiteBookHandler> downloadingHandlers;
    /**
     * Held weakly, so each use checks both the reference and its referent; a collected client
     * simply stops getting calls.
     */
    private WeakReference<BookManagerAIDL> bookCallback;

    /**
     * Receives the average progress and each change of statusFlags.
     */
    private WeakReference<MyBookAIDL> permissionCallback;


    /**
     * Used on error paths. It returns false only when this call changed statusFlags, so callers
     * notify the observer once per change. Any updating item forces 64; with none the value
     * becomes 128. It reads the snapshots in bookItems, so updating states are as of their last
     * rebuild. Example: flags at 64 and no item updating means it sets 128 and returns false, so
     * the observer is told 128; the next call returns true and nothing is sent.
     */
    private boolean updateErrorState(){
        for(Map.Entry<String,LiteBookItem> item:bookItems.entrySet()){
            if(item.getValue().isUpdating()){
                if(statusFlags != 64) {
                    statusFlags = 64;
                    return false;
                }else {
                    return true;
                }
            }
        }
        if(statusFlags != 128){
            statusFlags = 128;
            return false;
        }
        return true;
    }

    /**
     * Same rule as updateErrorState, but with nothing updating the resting value is 32.
     */
    private boolean updateDoneState(){
        for(Map.Entry<String,LiteBookItem> item:bookItems.entrySet()){
            if(item.getValue().isUpdating()){
                if(statusFlags != 64){
                    statusFlags = 64;
                    return false;
                }else{
                    return true;
                }
            }
        }

        if(statusFlags != 32){
            statusFlags = 32;
            return false;
        }else{
            return true;
        }
    }

    /**
     * Integer mean of getProgressPercent over the items flagged as updating, or 100 when none are.
     * Example: two updating items at 26 and 51 give 77/2 = 38.
     */
    private int getAverageProgress(){
        int result = 0;
        int count = 0;
        for(Map.Entry<String,LiteBookItem> item:bookItems.entrySet()){
            if(item.getValue().isUpdating()){
                result += getProgressPercent(item.getValue());
                count++;
            }
        }
        return count == 0 ? 100 :result/count;
    }


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BDService","onCreate");

        permissionRequester = new PermissionOrderService();
        userInfo = ElipApp.getInstance().getUserInfo();
        downloadingHandlers = new HashMap<>();
        // 注册一个广播，用于接收停止服务的通知
        IntentFilter filter = new IntentFilter();
        filter.addAction("STOP_SERVICE");
        // Paired with unregisterReceiver in onDestroy, which would throw if this registration had
        // not happened.
        registerReceiver(stopReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("BDService","onStartCommand");
        // handleIntent must run first, because the manager's fetcher and the permission handler
        // read the bookIds, showPosition and prepared values it sets.
        handleIntent(intent);
        initDownloadManager();

        // After a process kill the system does not restart the service with a null intent; a new
        // start call is needed.
        return START_NOT_STICKY;
    }

    private void handleIntent(Intent intent){
        // A null intent keeps the stored values, and the "left" check below may still set prepared
        // from them.
        if(intent != null){
            // Any bookIds extra, even an empty string, clears prepared so the next permission
            // reply prepares again; without the extra the current value is kept.
            prepared = (intent.getStringExtra("bookIds") != null) ? false : prepared;
            if(!TextUtils.isEmpty(intent.getStringExtra("bookIds"))){
                bookIds = intent.getStringExtra("bookIds");
            }
            if(!TextUtils.isEmpty(intent.getStringExtra("showPosition"))){
                showPosition = intent.getStringExtra("showPosition");
            }
        }
        // When the books currently updating already form the requested id list, the earlier
        // preparation is reused.
        if(showPosition != null && showPosition.equals("left") && !TextUtils.isEmpty(bookIds)){
            StringBuilder builder = new StringBuilder();
            for(Map.Entry<String,LiteBookHandler> handler:downloadingHandlers.entrySet()){
                if(handler.getValue().isUpdating()){
                    builder.append(handler.getKey()).append(',');
                }
            }
            if(!builder.toString().isEmpty()){
                // Strips the trailing comma. Example: updating "a" and "b" give "a,b," and then
                // "a,b", which must equal bookIds exactly, order included, to set prepared.
                builder.replace(builder.toString().length()-1,builder.toString().length(),"");
                if (builder.toString().equals(bookIds)) {
                    prepared = true;
                }
                Log.i("BDService", "updatingBook2:" + builder + "  bookIds:" + bookIds + " hasPrepare:" + prepared);
            }
        }
    }

    /**
     * Turns the handler's two-element progress array into a percentage. A first element of -1 maps
     * a second element of 0 to 0 and of 1 to 100. Otherwise a zero first element gives 0, and any
     * other value scales the second element over the first into 98 points and adds 2. Example:
     * {200, 50} gives 50*98/200 = 24, plus 2 = 26.
     */
    private int getProgressPercent(LiteBookItem item) {
        int[] bookProgress = item.getProgress();
        if (bookProgress[0] == -1) {
            if (bookProgress[1] == 0) {
                return 0;
            }
            if (bookProgress[1] == 1) {
                return 100;
            }
        }
        return (bookProgress[0] == 0 ? bookProgress[0] : ((bookProgress[1] * 98) / bookProgress[0] + 2));
    }

    /**
     * Stores the first DownLoadInfo as a baseline and replaces it only after at least two whole
     * seconds. The speed is therefore measured over that interval, and calls in between change
     * nothing and reach no client.
     */
    private void reportProgress(LiteBookHandler handler,UpdateHandler<?> updateHandler, long total, long current) {
        DownLoadInfo old = handler.getDownLoadInfo();
        // A new record with the current time, both byte counts and the key plus ".zip".
        DownLoadInfo info = new DownLoadInfo(System.currentTimeMillis(), current, total, updateHandler.getKey() + ".zip");
        if (old == null) {
            handler.setDownLoadInfo(info);
        } else {
            // Whole seconds by integer division, so 1999 ms counts as 1 and is skipped.
            long time = (System.currentTimeMillis() - old.getLastTime()) / 1000;
            if (time >= 2) {
                // Example: 3,000,000 bytes in 2 s is 1,500,000 B/s. That is above 1000*1000, so
                // 1500000/1048576 shows "1.43 MB/s". At 1500 B/s the result is "1.46 KB/s". Zero
                // or negative growth keeps "0 KB/s".
                float speedFloat = (1F * (current - old.getCurrent()) / time);
                String speed = "0 KB/s";
                if (speedFloat > 1000 * 1000) {
                    speed = String.format("%.2f", speedFloat / 1024 / 1024) + " MB/s";
                } else if (speedFloat > 1000) {
                    speed = String.format("%.2f", speedFloat / 1024) + " KB/s";
                } else if (speedFloat > 0) {
                    speed = String.format("%.2f", speedFloat) + " B/s";
                }
                info.setSpeed(speed);
                handler.setDownLoadInfo(info);
                try {
                        // Only the two-second refresh pushes the rebuilt item to the client, with
                        // code 2.
                        if(bookCallback != null && bookCallback.get() != null)
                        bookCallback.get().addToShelf(buildBookItem(handler.getBookId()),handler.getBookId(),2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Creates the download directory if missing and builds a new manager whose fetcher asks the
     * server for the resources of the gathered ids. It then requests the user's permissions; the
     * reply decides whether the new manager is prepared.
     */
    private void initDownloadManager(){
        File imgFileDir = new File(DownLoadBean.getDownloadDir());
        if (!imgFileDir.exists()) {
            imgFileDir.mkdirs();
        }
        liteBookManager = new LiteBookManager(imgFileDir, 5, new LiteBookManager.ServerDataFetcher() {
                @Override
                public void fetch(final LiteBookManager.FetcherCallBack callBack) {
                    // The fetcher rebuilds bookIdList on each call, so it reflects the latest
                    // intent and the permissions stored in ElipApp.
                    callBack.onStart();
                    ArrayList<PermissionBean> permissionBeans = ElipApp.getInstance().getPermissions();
                    Log.i("BDService","permissionBeans size:"+permissionBeans.size());
                    // Clearing here means hasPermissionChanged compares against the ids of the
                    // latest fetch only.
                    if(bookIdList.size() > 0) {
                        bookIdList.clear();
                    }
                    if (!TextUtils.isEmpty(showPosition) && !TextUtils.isEmpty(bookIds) && "left".equals(showPosition)) {
                        String[] tempList = bookIds.split(",");

                        if (tempList != null && tempList.length > 0) {
                            for (int i = 0; i < tempList.length; i++) {
                                bookIdList.add(tempList[i]);
                            }
                        }
                    }
                    if (permissionBeans != null && permissionBeans.size() > 0) {
                        for (int i = 0; i < permissionBeans.size(); i++) {
                            bookIdList.add(permissionBeans.get(i).getBookId());
                        }
                    }
                    // Joins the ids with commas and no trailing comma: ["a","b"] gives "a,b", and
                    // an empty list sends an empty string.
                    String requestIdList = "";
                    for (int i = 0; i < bookIdList.size(); i++) {
                        if (i == bookIdList.size() - 1) {
                            requestIdList += bookIdList.get(i);
                        } else {
                            requestIdList += bookIdList.get(i) + ",";
                        }
                    }

                    // Requests resources with an empty first argument, the joined ids, the user id
                    // and "0". On success the goods resource list, or null for a null response,
                    // goes to the manager.
                    new ResourceApi().getGoodResource("", requestIdList, userInfo.getUserId(), "0", new ResponseCallback<Response<GoodResource>>() {
                        @Override
                        public void onSuccess(Response<GoodResource> goodResourceResponse) {
                            Log.i("BDService", "downloadBookInfoHasPayed onSuccess");
                            callBack.onSuccess(goodResourceResponse != null ? goodResourceResponse.info.getGoodsResourcesList() : null);
                        }

                        @Override
                        public void onError(com.tv189.edu.netroid.ilip.request.Response response) {
                            // A failed request is reported through onSuccess with null, so the
                            // manager sees the same null for a network error as for a null
                            // response.
                            callBack.onSuccess(null);
                        }
                    });
                }
            }, new UpdateLog() {
                // The logger forwards each level to Log and always uses the tag "BDService" in
                // place of the given one.
                @Override
                public void i(String tag, String msg) {
                    Log.i("BDService", msg);
                }

                @Override
                public void e(String tag, String msg) {
                    Log.e("BDService", msg);
                }

                @Override
                public void d(String tag, String msg) {
                    Log.d("BDService", msg);
                }
            }
        );
        // Runs right after the new manager is built. Its reply either prepares that manager or
        // rebuilds the snapshots from the existing handlers.
        permissionRequester.requestPermissions(userInfo.getUserId(), userInfo.getToken(), new HttpRequest.OnResponseListener() {
            @Override
            public void responseSuccess(Object o) {
                handlePermissions((ResponseInfo<ArrayList<PermissionBean>>) o);
            }

            public void handlePermissions(ResponseInfo<ArrayList<PermissionBean>> response) {
                Log.d("BDService", "getPermission responseSuccess");

                boolean notPrepared = !prepared;
                // The non-short-circuit "|" always evaluates hasPermissionChanged; either a change
                // or a missing preparation leads to a full prepare.
                if (hasPermissionChanged(response.getInfo()) | notPrepared) {
                    // Stores the new permissions in the app before preparing, because the fetcher
                    // reads them from ElipApp when it builds the request.
                    ElipApp.getInstance().setPermissions(response.getInfo());
                    OutlinePermission permission = new OutlinePermission(response.getInfo(), getMacAddress7());
                    // Passes the Wi-Fi MAC address and the JSON of an OutlinePermission built from
                    // the new permissions to FileUtils3.saveJson.
                    FileUtils3.saveJson(getMacAddress7(), new Gson().toJson(permission), BackgroudDownloadService.this);
                    Log.d("BDService", "prepare");

                    // The manager's phases are relayed to the client with a null item, id "0" and
                    // code 8: startDownload before the work, stopAll on success, resumeDownload on
                    // error and cancelDownload at the end.
                    liteBookManager.prepare(new MainLooperListener() {
                        @Override
                        public void afterPreExecute() {
                            super.afterPreExecute();
                            try {
                                if(bookCallback != null && bookCallback.get() != null)
                                bookCallback.get().startDownload((LiteBookItem) null,"0", 8);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void afterExecute() {
                            super.afterExecute();

                        }

                        @Override
                        public void afterSuccess() {
                            prepared = true;
                            // bookItems is emptied and refilled from the new manager.
                            // downloadingHandlers is not cleared: entries are overwritten by book
                            // id, so handlers for ids no longer returned stay reachable by the
                            // task calls.
                            if(bookItems.size() >0){
                                bookItems.clear();
                                bookItems.clear();
                            }
                            for (LiteBookHandler localBook : liteBookManager.getBookHandlers()) {
                                Log.i("BDService","==========="+localBook.getLocalBookVersion());
                                final LiteBookHandler finalLocalBook = localBook;
                                // finalLocalBook binds this handler for the anonymous listener, so
                                // progress goes through reportProgress for the right book; state
                                // changes are ignored here.
                                localBook.setStateChangerListener(new UpdateHandler.StateChangeListener() {
                                    @Override
                                    public void onProgressChanged(UpdateHandler<?> updateHandler, long total, long current) {
                                        reportProgress(finalLocalBook, updateHandler, total, current);
                                    }
                                    @Override
                                    public void onStateChanged(UpdateHandler<?> updateHandler, UpdateHandler.State state) {
                                    }
                                });
                                LiteBookItem mBookItem = new LiteBookItem();
                                if(localBook.getServerBook() != null && !TextUtils.isEmpty(localBook.getServerBook().coverPath)){
                                    mBookItem.setCoverPath(localBook.getServerBook().coverPath);
                                }
                                if(localBook.getBook() != null && !TextUtils.isEmpty(localBook.getBook().coverName)){
                                    mBookItem.setCoverName(localBook.getBook().coverName);
                                }
                                mBookItem.setDir(localBook.getDir().toString());
                                mBookItem.setCanDelete(localBook.canDelete());
                                mBookItem.setDownLoadInfo(localBook.getDownLoadInfo());
                                if(localBook.getServerBook() != null){
                                    if(!TextUtils.isEmpty(localBook.getServerBook().validityPeriod)){
                                        // Keeps the first ten characters of the validity period.
                                        mBookItem.setValidityPeriod(localBook.getServerBook().validityPeriod.substring(0, 10));
                                    }
                                    if(!TextUtils.isEmpty(localBook.getServerBook().status)){
                                        mBookItem.setStatus(localBook.getServerBook().status);
                                    }
                                }
                                mBookItem.setProgress(localBook.getProgress());
                                mBookItem.setUpdating(localBook.isUpdating());
                                mBookItem.setFirstDownload(localBook.isFirstDownload());
                                // NEED_UPDATE and UPDATING both count as needing an update.
                                if(localBook.getState().equals(LiteBookHandler.State.NEED_UPDATE) || localBook.getState().equals(LiteBookHandler.State.UPDATING)){
                                    mBookItem.setNeedUpdate(true);
                                }else{
                                    mBookItem.setNeedUpdate(false);
                                }
                                Log.i("BDService", "mBookItem.isUpdating()" + localBook.getBookId() + localBook.isUpdating() + "BDServiceonStartCommand");
                                mBookItem.setBookId(localBook.getBookId());
                                if(localBook.getBook() != null){
                                    mBookItem.setBookType(localBook.getBook().getBookType());
                                    mBookItem.setBookName(localBook.getBook().getBookName());
                                }
                                bookItems.put(localBook.getBookId(), mBookItem);
                                downloadingHandlers.put(localBook.getBookId(),localBook);
                            }
                            Log.i("BDService", "mDownloadingBookList.size:" + bookItems.size());
                            try {
                                if(bookCallback != null && bookCallback.get() != null)
                                bookCallback.get().stopAll();
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            prepared = true;
                        }

                        @Override
                        public void afterError(Throwable ex) {
                            // Clearing prepared makes the next start command try the prepare
                            // again.
                            prepared = false;
                            try {
                                if(bookCallback != null && bookCallback.get() != null)
                                bookCallback.get().resumeDownload((LiteBookItem) null,"0", 8);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }finally {
                                prepared = false;
                            }
                            Toast.makeText(getBaseContext(), getString(R.string.book_manager_prepare_error), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void afterFinish() {

                            try {
                                if(bookCallback != null && bookCallback.get() != null)
                                bookCallback.get().cancelDownload("0",8);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                    });
                }else {
                    // Permissions are unchanged and a preparation already succeeded. bookItems is
                    // rebuilt from the handlers already held, without touching the new manager,
                    // and the client gets stopAll as it would after a prepare.
                    bookItems.clear();
                    for(Map.Entry<String,LiteBookHandler> localBook:downloadingHandlers.entrySet()){
                        LiteBookItem item = new LiteBookItem();
                        if(localBook.getValue().getBook() != null &&!TextUtils.isEmpty(localBook.getValue().getBook().coverPath) ){
                            item.setCoverPath(localBook.getValue().getBook().coverPath);
                        }
                        if(localBook.getValue().getBook() != null && !TextUtils.isEmpty(localBook.getValue().getBook().coverName)){
                            item.setCoverName(localBook.getValue().getBook().coverName);
                        }
                        item.setDir(localBook.getValue().getDir().toString());
                        item.setCanDelete(localBook.getValue().canDelete());
                        item.setDownLoadInfo(localBook.getValue().getDownLoadInfo());
                        if(localBook.getValue().getServerBook() != null){
                            if(!TextUtils.isEmpty(localBook.getValue().getServerBook().validityPeriod)){
                                item.setValidityPeriod(localBook.getValue().getServerBook().validityPeriod.substring(0, 10));
                            }
                            if(!TextUtils.isEmpty(localBook.getValue().getServerBook().status)){
                                item.setStatus(localBook.getValue().getServerBook().status);
                            }
                        }
                        item.setProgress(localBook.getValue().getProgress());
                        item.setUpdating(localBook.getValue().isUpdating());
                        item.setFirstDownload(localBook.getValue().isFirstDownload());
                        if(localBook.getValue().getBook() != null){
                            item.setBookType(localBook.getValue().getBook().getBookType());
                            item.setBookName(localBook.getValue().getBook().getBookName());
                        }
                        // Same rule as the prepare path: NEED_UPDATE or UPDATING marks the item as
                        // needing an update.
                        if(localBook.getValue().getState().equals(LiteBookHandler.State.NEED_UPDATE) || localBook.getValue().getState().equals(LiteBookHandler.State.UPDATING)){
                            item.setNeedUpdate(true);
                        }else{
                            item.setNeedUpdate(false);
                        }
                        item.setBookId(localBook.getValue().getBookId());
                        Log.i("BDService", "hasPrepare afterSuccess :     "+ item.toString());
                        bookItems.put(localBook.getValue().getBookId(),item);
                    }
                    Log.i("BDService", "mDownloadingBookList.size:" + bookItems.size());
                    try {
                        if(bookCallback != null && bookCallback.get() != null)
                        bookCallback.get().stopAll();
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void responseError(com.tv189.edu.netroid.ilip.request.Response response) {
                // Shows the server message. No prepare runs, and prepared keeps its value.
                ToastUtils.showToast(BackgroudDownloadService.this, response.getMsg());
            }
        });
    }

    /**
     * Returns the MAC address reported by the current Wi-Fi connection info; it is the value
     * passed to FileUtils3.saveJson.
     */
    private String getMacAddress7() {
        WifiManager wifiMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        return wifiInf.getMacAddress();
    }

    /**
     * Returns true when the count differs from the permissions stored in ElipApp. With equal
     * counts, it returns true only if some new book id is absent from bookIdList. Example: two
     * stored permissions, new ids {A,B} and bookIdList [X,A,B] give false; new ids {A,C} give
     * true.
     */
    private boolean hasPermissionChanged(ArrayList<PermissionBean> permissionBeans) {
        List<PermissionBean> oldPermissions = ElipApp.getInstance().getPermissions();
        if (permissionBeans.size() == oldPermissions.size()) {
            List<String> temp = new ArrayList<>();
            for (PermissionBean permissionBean : permissionBeans) {
                temp.add(permissionBean.getBookId());
            }
            // One flag per new id, set when a match is found; any flag left false means a change.
            boolean[] contains = new boolean[temp.size()];
            int index = 0;
            for (String bookId : temp) {
                for (String oldId : bookIdList) {
                    if (oldId.equals(bookId)) {
                        contains[index] = true;
                        break;
                    }
                }
                index++;
            }
            for (boolean b : contains) {
                if (!b) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Builds a fresh snapshot from the handler for the id, stores it in bookItems in place of any
     * older one, and returns it. The id must already be in downloadingHandlers. Every client event
     * goes through here, so getTasks sees the latest state.
     */
    private LiteBookItem buildBookItem(String currentBookId){
        LiteBookHandler localBook = downloadingHandlers.get(currentBookId);
        LiteBookItem item = new LiteBookItem();
        if(localBook.getBook() != null &&!TextUtils.isEmpty(localBook.getBook().coverPath) ){
            item.setCoverPath(localBook.getBook().coverPath);
        }
        if(localBook.getBook() != null && !TextUtils.isEmpty(localBook.getBook().coverName)){
            item.setCoverName(localBook.getBook().coverName);
        }
        item.setDir(localBook.getDir().toString());
        item.setCanDelete(localBook.canDelete());
        item.setDownLoadInfo(localBook.getDownLoadInfo());
        if(localBook.getServerBook() != null && localBook.getServerBook().validityPeriod != null){
            item.setValidityPeriod(localBook.getServerBook().validityPeriod.substring(0, 10));
        }
        item.setProgress(localBook.getProgress());
        item.setUpdating(localBook.isUpdating());
        item.setFirstDownload(localBook.isFirstDownload());
        if(localBook.getBook() != null){
            item.setBookName( localBook.getBook().getBookName());
            item.setBookType(localBook.getBook().getBookType());
        }
        if(localBook.getState().equals(LiteBookHandler.State.NEED_UPDATE) || localBook.getState().equals(LiteBookHandler.State.UPDATING)){
            item.setNeedUpdate(true);
        }else{
            item.setNeedUpdate(false);
        }

        if(localBook.getServerBook() != null && !TextUtils.isEmpty(localBook.getServerBook().status)){
            item.setStatus(localBook.getServerBook().status);
        }
        item.setBookId(localBook.getBookId());
        Log.i("BDService", item.toString());
        bookItems.put(localBook.getBookId(),item);

        return bookItems.get(localBook.getBookId());
    }

    /**
     * Counts the handlers still updating; callers use zero to leave foreground mode and post the
     * summary notification.
     */
    private int getUpdatingCount(){
        int result = 0;
        if(downloadingHandlers != null) {
            for (Map.Entry<String, LiteBookHandler> localBook : downloadingHandlers.entrySet()) {
                if (localBook.getValue().isUpdating()) {
                    result++;
                }
            }
        }
        return result;
    }

    /**
     * Posts the summary notification under id 2, apart from the foreground id 1. Flag 1 is for
     * completion and names finishedItem, 2 is for failure and 3 is for a stop; any other flag gets
     * no text. Touching it opens BookManagerActivity2.
     */
    private void showNotification(int flag){
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, BookManagerActivity2.class),0);
        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.icon_small_logo);
        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_large_logo));
        builder.setAutoCancel(true);
        switch (flag) {
            case 1:
                builder.setTicker("【"+finishedItem.getBookName()+"】已下载完毕");
                builder.setContentTitle("课本下载已完成");
                builder.setContentText("触摸可管理课本下载");
                break;
            case 2:
                builder.setTicker("下载失败！");
                builder.setContentTitle("课本下载失败");
                builder.setContentText("触摸可管理课本下载");
                break;
            case 3:
                builder.setTicker("下载任务已停止");
                builder.setContentTitle("课本下载暂停");
                builder.setContentText("触摸可管理课本下载");
                break;
        }
        Notification notification = builder.getNotification();

        int notificationId = 2;
        notificationManager.notify(notificationId, notification);
    }


    /**
     * Binder handed to every client. Its task methods look books up in downloadingHandlers, so
     * they rely on a finished preparation.
     */
    private BackgroundDownload.Stub binder = new BackgroundDownload.Stub() {
        @Override
        public void registerListener(BookManagerAIDL callback) throws RemoteException {
            Log.i("BDService","registeCallback");
            // A later registration replaces the earlier client.
            bookCallback = new WeakReference<>(callback);
        }

        @Override
        public void registerObserver(final MyBookAIDL indexCallback) throws RemoteException {
            permissionCallback = new WeakReference<MyBookAIDL>(indexCallback);
        }

        @Override
        public void addTask(final String bookId) throws RemoteException {
            // Starts the handler's update. The listener turns each phase into notifications,
            // client calls with code 2, and changes of statusFlags.
            downloadingHandlers.get(bookId).startUpdate(userInfo.getUserId(), new MainLooperListener() {
                // Set in afterSuccess, so afterFinish skips the error status for a download that
                // succeeded.
                private boolean succeeded = false;

                @Override
                public void onExecute() {
                    Log.i("BDService", "mDownloadingHandlers startUpdate onExecute pos" + bookId);
                    // The foreground notification opens BookManagerActivity2 with the extra "flag"
                    // set to true; FLAG_UPDATE_CURRENT updates the extras of an existing matching
                    // pending intent.
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(BackgroudDownloadService.this);
                    Intent intent = new Intent(BackgroudDownloadService.this, BookManagerActivity2.class);
                    intent.putExtra("flag", true);
                    PendingIntent contentIntent = PendingIntent.getActivity(BackgroudDownloadService.this, 0, intent ,PendingIntent.FLAG_UPDATE_CURRENT);

                    builder.setContentIntent(contentIntent);
                    builder.setSmallIcon(R.drawable.icon_small_logo);
                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon_large_logo));
                    builder.setTicker("下载任务进行中...");
                    builder.setContentTitle("课本正在下载...");
                    builder.setContentText("下载任务进行中");
                    Notification notification = builder.getNotification();
                    // 将service置为前台服务
                    startForeground(1, notification);
                    if (notificationManager == null) {
                        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                    }
                    // 清除下载结束时的Notification
                    notificationManager.cancel(2);
                    try {
                        if(bookCallback != null && bookCallback.get() != null)
                        bookCallback.get().startDownload(buildBookItem(bookId),bookId,2);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void afterSuccess() {
                    Log.i("BDService", "afterSuccess");
                    succeeded = true;
                    // Only the last running download leaves foreground mode and posts the
                    // completion notice naming this book.
                    if (getUpdatingCount() == 0) {
                        // 停止前台服务，参数表示是否移除之前的notification
                        stopForeground(true);
                        finishedItem = buildBookItem(bookId);
                        showNotification(1);
                    }
                    try {
                        if(bookCallback != null && bookCallback.get() != null)
                        bookCallback.get().pauseDownload(buildBookItem(bookId),bookId,2);
                        // updateDoneState returns false only when statusFlags changed, so the
                        // observer is told once per change.
                        if(!updateDoneState() && permissionCallback != null && permissionCallback.get() != null){
                            permissionCallback.get().setSortOrder(statusFlags);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterProgressUpdated(long total, long current) {
                    // Each progress callback refreshes the client's item and sends the observer
                    // the mean progress over the updating items.
                    Log.i("BDService", "afterProgressUpdatedtotal:" + total + "current:" + current);
                    try {

                        if(bookCallback != null && bookCallback.get() != null)
                        bookCallback.get().addToShelf(buildBookItem(bookId),bookId,2);
                        if(permissionCallback != null && permissionCallback.get() != null) {
                            permissionCallback.get().deleteBook(getAverageProgress());
                            if(!updateDoneState())
                            permissionCallback.get().setSortOrder(statusFlags);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterError(Throwable ex) {
                    Log.i("BDService", "afterError:" + ex.toString());
                    // Same rule as on success: the failure notice appears only when no other
                    // download is still running.
                    if (getUpdatingCount() == 0 ) {
                        stopForeground(true);
                        showNotification(2);
                    }
                    try {
                        if(bookCallback != null && bookCallback.get() != null)
                        bookCallback.get().resumeDownload(buildBookItem(bookId),bookId,2);
                        if(!updateErrorState() && permissionCallback != null && permissionCallback.get() != null){
                            permissionCallback.get().setSortOrder(statusFlags);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void afterFinish() {
                    try {
                        if(bookCallback != null && bookCallback.get() != null)
                        bookCallback.get().cancelDownload(bookId ,2);
                        // After a success this is skipped; otherwise the error status is applied
                        // if it is not already set.
                        if(!succeeded && !updateErrorState() && permissionCallback != null && permissionCallback.get() != null){
                            permissionCallback.get().setSortOrder(statusFlags);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void removeTask(String bookId) throws RemoteException {
            Log.i("BDService", "stopUpdate");
            downloadingHandlers.get(bookId).stopUpdate();
            if(bookCallback != null && bookCallback.get() != null)
            bookCallback.get().addToShelf(buildBookItem(bookId),bookId,2);
            if(!updateDoneState() && permissionCallback != null && permissionCallback.get() != null){
                permissionCallback.get().setSortOrder(statusFlags);
            }
            if (getUpdatingCount() == 0) {
                stopForeground(true);
                showNotification(3);
            }
        }

        @Override
        public void setPaused(final String bookId, boolean paused) throws RemoteException {
            // Only paused == false acts: the handler's delete runs and, on success, the book is
            // marked for a first download again. paused == true does nothing.
            if (!paused) {
                downloadingHandlers.get(bookId).delete(new MainLooperListener() {
                    @Override
                    public void afterSuccess() {
                        downloadingHandlers.get(bookId).setFirstDownload(true);
                        bookItems.get(bookId).setFirstDownload(true);
                        if(bookCallback != null && bookCallback.get() != null) {
                            try {
                                // For an authorized book the client gets a null item; otherwise it
                                // gets the rebuilt one, both with code 4.
                                if(AppUtils.isBookAuthorized(bookId))
                                bookCallback.get().pauseDownload(null , bookId, 4);
                                else
                                bookCallback.get().pauseDownload(buildBookItem(bookId) , bookId, 4);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                    @Override
                    public void afterError(Throwable ex) {
                        ex.printStackTrace();
                        // An empty exception message falls back to the generic string resource.
                        if (TextUtils.isEmpty(ex.getMessage())) {
                            Toast.makeText(BackgroudDownloadService.this, getString(R.string.error_occur_when_deleting), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(BackgroudDownloadService.this, ex.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        try {
                            if(bookCallback != null &&bookCallback.get()!= null)
                            bookCallback.get().resumeDownload(buildBookItem(bookId),bookId,4);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

        @Override
        public Map getTasks() throws RemoteException {
            return bookItems;
        }

        @Override
        public void clearTasks() throws RemoteException {
            // Sends the current statusFlags. This call does not check permissionCallback, so
            // registerObserver must have run first.
            permissionCallback.get().setSortOrder(statusFlags);
        }

    };


    @Override
    public boolean onUnbind(Intent intent) {
        Log.i("BDService", "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Log.i("BDService", "onDestroy");

        // Balances the registration made in onCreate.
        unregisterReceiver(stopReceiver);
        prepared = false;
        super.onDestroy();
    }
    /**
     * 广播接收器-停止服务
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only this exact action stops the service. stopSelf ends the started state, and
            // clients still bound keep it alive until they unbind.
            if ("STOP_SERVICE".equals(intent.getAction())) {
                stopSelf();
            }
        }

    };
}
