/*
 * Sets the API and upload hosts in UrlHolder when the app starts. It prefers values from
 * TMInfoClient and falls back to built-in defaults. Whenever the host-change broadcast arrives, it
 * rereads TMInfoClient to keep the hosts current. It also creates one Volley request queue, shared
 * through the static getRequestQueue.
 */
package com.zalvafen.tv189.cwext;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.zalvafen.tv189.cwext.utils.TMInfoClient;
import com.zalvafen.tv189.cwext.utils.TMInfoClient.HostInfo;

public class MyApplication extends Application {

    private static final String TAG = "MyApplication";
    private static final String ACTION_HOST_CHANGE = "com.zalvafen.tv189.elippadtm.hostinfo.ACTION_DATA_CHANGED";
    private static final String EXTRA_API_URL_HOST = "api_url";
    private static final String EXTRA_UPLOAD_URL_HOST = "upload_url";

    private static RequestQueue requestQueue;

    @Override
    public void onCreate() {
        // 初始化值
        String apiUrlHost = "https://api.service.example/ks/";
        String uploadUrlHost = "http://203.0.113.10:9334/";
        // Each host from TMInfoClient replaces its default only when it is non-empty. A missing or
        // partial HostInfo leaves the remaining defaults in place.
        HostInfo hostInfo = TMInfoClient.newInstance(this).getHostInfo();
        if (hostInfo != null) {
            if (!TextUtils.isEmpty(hostInfo.api)) {
                apiUrlHost = hostInfo.api;
            }
            if (!TextUtils.isEmpty(hostInfo.upload)) {
                uploadUrlHost = hostInfo.upload;
            }
        }
        UrlHolder.setApiUrlHost(apiUrlHost);
        UrlHolder.setUploadUrlHost(uploadUrlHost);
        Log.d(TAG, "apiUrlHost=" + UrlHolder.getApiUrlHost());
        Log.d(TAG, "uploadUrlHost=" + UrlHolder.getUploadUrlHost());

        // 注册广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_HOST_CHANGE);
        // On a change broadcast the hosts are reread. An empty or absent value keeps the current
        // UrlHolder value rather than bringing back the default.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                HostInfo info = TMInfoClient.newInstance(MyApplication.this).getHostInfo();
                String apiUrlHost = info != null ? info.api : null;
                String uploadUrlHost = info != null ? info.upload : null;
                if (!TextUtils.isEmpty(apiUrlHost)) {
                    UrlHolder.setApiUrlHost(apiUrlHost);
                }
                if (!TextUtils.isEmpty(uploadUrlHost)) {
                    UrlHolder.setUploadUrlHost(uploadUrlHost);
                }
                Log.d(TAG, "apiUrlHost=" + UrlHolder.getApiUrlHost());
                Log.d(TAG, "uploadUrlHost=" + UrlHolder.getUploadUrlHost());
            }
        }, filter);

        // The queue is created after the hosts are set. getRequestQueue returns null until this
        // onCreate has run.
        requestQueue = Volley.newRequestQueue(this, -1);
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
