/*
 * Runs a template refresh as a chain of messages on one handler: 1 loads the local template list,
 * 2 fetches the server list, 3 compares the two and records how many templates need updating, and
 * 4 passes that list to TemplateStore.applyUpdates. Message 5 carries a URL to download, but it is
 * not sent from this class; the handler is given to TemplateStore when it is built. Each
 * successful download raises a shared counter, and when it reaches the recorded total the full
 * server list is written to the config file and the service stops. The counters and the three
 * lists are shared state across these steps.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.toolbox.FileDownloader;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvafen.tv189.elipcomlib.beans.TemplateBean;
import com.zalvafen.tv189.elipcomlib.beans.TemplateListBean;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elippadtm.template.TemplateStore;
import com.tv189.edu.netroid.ilip.net.HttpRequest;
import com.tv189.edu.netroid.ilip.request.Response;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TemplateUpgradeService extends Service {

    /**
     * Raised only in the download success callback; compared with needUpdateCount to detect
     * completion. Both are reset in onStartCommand.
     */
    private int updatedCount = 0;// 统计已完成更新的模板数
    private int needUpdateCount = 0;// 统计需更新的模板总数

    private ArrayList<TemplateBean> serverTemplates;// 取自网络的模板信息
    private ArrayList<TemplateBean> localTemplates;// 当前本地存储的模板信息
    private ArrayList<TemplateBean> updateTemplates;// 所有需要更新的模板的信息

    private FileDownloader downloader;
    private TemplateStore templateManager;
    private File configFile;

    // 创建模板更新的handler
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Each case either sends the next message or starts async work whose callback sends
            // it, so the steps run in order 1 → 2 → 3 → 4.
            switch (msg.what) {
                case 1:
                    Log.i("TemplateUpgradeService", "GET_LOCAL_TEMPLATE_CONFIG");
                    localTemplates = templateManager.loadLocalTemplates();
                    handler.sendEmptyMessage(2);
                    break;

                case 2:
                    Log.i("TemplateUpgradeService", "GET_SERVER_TEMPLATE_CONFIG");
                    fetchServerTemplates();

                    break;

                case 3:
                    Log.i("TemplateUpgradeService", "START_ANALYSIS_TEMPLATE");
                    // Needs both lists; serverTemplates is set by the fetch callback before
                    // message 3 is sent.
                    updateTemplates = templateManager.compareTemplates(serverTemplates, localTemplates);// 对服务器和本地模板信息进行对比分析，获取需要更新的模板
                    if(updateTemplates != null && updateTemplates.size() >0){
                        // Set before message 4 starts any update, because onSuccess compares
                        // against this total.
                        needUpdateCount = updateTemplates.size();
                        handler.sendEmptyMessage(4);
                    }else{
                        // Null or empty result means nothing to update; the config file is left
                        // unchanged.
                        stopSelf();
                    }

                    break;

                case 4:
                    Log.i("TemplateUpgradeService", "START_UPDATE_TEMPLATE");
                    templateManager.applyUpdates(updateTemplates);
                    break;

                case 5:
                    Log.i("TemplateUpgradeService", "START_DOWNLOAD_TEMPLATE");
                    String url = (String) msg.obj;
                    downloadTemplate(url);
                    break;
            }
        };
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("TemplateUpgradeService", "onCreate");
        // The second argument is Netroid's parallel task count, so downloads run one at a time.
        downloader = new FileDownloader(RequestManager.getInstance().getQueue(), 1);
        // TemplateStore gets the handler so it can post back into this message chain.
        templateManager = new TemplateStore(handler);
        super.onCreate();
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("TemplateUpgradeService", "onStartCommand");
        // Counters are reset on every start so a repeated start counts a fresh batch.
        this.updatedCount = 0;
        this.needUpdateCount = 0;
        this.configFile = new File(TemplateStore.configPath);// 模板配置文本文件
        // Starts the chain; the rest runs through handler messages.
        handler.sendEmptyMessage(1);
        return super.onStartCommand(intent, flags, startId);
    }

    protected void downloadTemplate(String url){
        Log.i("TemplateUpgradeService", "downloadTemplate  >>>url:" + url);
        // The target path joins TemplateStore.baseUrl with the file name FileUtils3.getFileName
        // takes from the URL.
        downloader.add(TemplateStore.baseUrl + FileUtils3.getFileName(url),url,new Listener<Void>(){

            @Override
            public void onSuccess(Void response) {
                updatedCount++;
                Log.i("TemplateUpgradeService", "alreadyUpdateCount = " + updatedCount + "  >>>  needUpdateCount" + needUpdateCount);
                // 如果已全部更新则将模板配置信息写入本地文件
                if(updatedCount == needUpdateCount){
                    // The old file is deleted and recreated empty, so the write below replaces all
                    // earlier content.
                    if (configFile.exists()) {
                        configFile.delete();
                    }
                    try {
                        configFile.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    JsonArray array = new JsonArray();
                    TemplateBean tb;
                    JsonObject item;
                    // Writes the whole server list, not just the updated entries, so the next
                    // comparison treats every server version as local. Each entry looks like
                    // {"ver":…,"url":…,"swfname":…}.
                    for (int i = 0; i < serverTemplates.size(); i++) {
                        tb = serverTemplates.get(i);
                        item = new JsonObject();
                        item.addProperty("ver", tb.getVer());
                        item.addProperty("url", tb.getUrl());
                        item.addProperty("swfname", tb.getSwfName());

                        array.add(item);
                    }

                    Log.i("TemplateUpgradeService", "content = " + array.toString());
                    FileUtils3.writeFile(TemplateStore.configPath, array.toString());
                    stopSelf();
                }

            }
        });
    }

    private void fetchServerTemplates() {
        templateManager.fetchServerConfig(new HttpRequest.OnResponseListener() {

            @Override
            public void responseSuccess(Object responseObj) {
                onServerConfigReceived((ResponseInfo<TemplateListBean>) responseObj);
            }

            // No message is sent here, so on error the chain stops at step 2 and the service keeps
            // running.
            @Override
            public void responseError(Response errorInfo) {

            }

            public void onServerConfigReceived(ResponseInfo<TemplateListBean> response) {
                serverTemplates = response.getInfo().getTemplate();
                Log.i("TemplateUpgradeService", "info: serverTemplatesInfo != null"+String.valueOf(serverTemplates != null));
                // A null or empty server list also ends the chain without calling stopSelf.
                if ( serverTemplates != null && serverTemplates.size()>0) {
                    handler.sendEmptyMessage(3);
                }
            }
        });
    }

}
