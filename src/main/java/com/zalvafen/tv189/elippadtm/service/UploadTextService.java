/*
 * Re-sends answer records that were saved to the upload directory as JSON files whose names end in
 * "&fail.<ext>". For each one it rebuilds a POST with the stored message, platform type, optional
 * user token, app id and device id. The file content goes as the text body through the shared
 * request queue. On success the file is renamed to "&success" and the directory size is checked.
 * Either a success or an error response calls stopSelf.
 */
package com.zalvafen.tv189.elippadtm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.duowan.mobile.netroid.Listener;
import com.duowan.mobile.netroid.NetroidError;
import com.google.gson.Gson;
import com.zalvafen.tv189.elipcomlib.beans.JsRequestBean;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elipcomlib.config.AppConfig;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.tv189.edu.netroid.request.PostTextStringRequest;
import com.tv189.edu.util.PlatformHost;
import com.tv189.edu.util.URLUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传互动答题题目、答案及答案正确情况（文本）
 */

public class UploadTextService extends Service {

    /**
     * Overwritten on each loop pass; the callbacks use only the final local filePath.
     */
    private String message;// 需上传数据
    private String uploadUrl;// 答题记录Url

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("UploadTextService", "onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("UploadTextService", "onStartCommand");

        int result = 0;

        ArrayList<String> list = new ArrayList<String>();
        File f = new File(JsRequestBean.getUploadDir());
        // The filter keeps plain files and skips subdirectories.
        String[] fileNames = f.list(new FilenameFilter() {

            @Override
            public boolean accept(File dir, String filename) {
                return new File(dir, filename).isFile();
            }
        });
        if (fileNames != null && fileNames.length > 0) {
            // 获取需要处理的目录
            for (String uploadFile : fileNames) {
                // Takes the text from the last '&' up to the last '.', e.g. "123&fail.json" →
                // "&fail". A name without '&' or a later '.' makes substring throw.
                if (uploadFile.substring(uploadFile.lastIndexOf("&"), uploadFile.lastIndexOf(".")).equals("&fail")) {
                    list.addAll(Arrays.asList(uploadFile));
                }
            }

            if (list != null && list.size() > 0) {
                uploadPendingFiles(list);
                // The super result is returned only when uploads were queued; otherwise 0 is
                // returned after stopSelf.
                result = super.onStartCommand(intent, flags, startId);
            }else{
                UploadTextService.this.stopSelf();
            }
        } else {
            UploadTextService.this.stopSelf();
        }

        return result;
    }
    private void uploadPendingFiles(final ArrayList<String> list){
        for(int i=0;i<list.size();i++){

            Log.i("UploadTextService", "list.get(i)="+list.get(i));

            // The directory string is joined without a separator, so it is expected to end with
            // one.
            final String filePath = JsRequestBean.getUploadDir() + list.get(i);

            String content = FileUtils3.readFile(filePath, "UTF-8").toString();

            // 从文件中重新获取上传数据
            Gson gson = new Gson();
            JsRequestBean bean = gson.fromJson(content, JsRequestBean.class);

            uploadUrl = PlatformHost.map(bean.getUrlHost() + bean.getUrlPath());
            // The stored params are read as a HashMap and only its "message" entry is resent.
            message = (String) ((HashMap) bean.getParams()).get("message");

            // 请求参数
            List<NameValuePair> param = new ArrayList<NameValuePair>();
            param.add(new BasicNameValuePair("message", message));
            param.add(new BasicNameValuePair("platformType", String.valueOf(16)));

            // 操作者信息
            UserInfoBean user = ElipApp.getInstance().getUserInfo();
            // The token is added only for a logged-in user with a non-empty token.
            if (user != null && !TextUtils.isEmpty(user.getToken())) {
                param.add(new BasicNameValuePair("token", user.getToken()));// 操作者token
            }

            param.add(new BasicNameValuePair("appId", "YOUR_APP_ID"));// 应用ApplicationID
            param.add(new BasicNameValuePair("devId", AppConfig.channelCode));// 机子ID

            // 请求地址
            String url = buildUrl(uploadUrl, param);
            PostTextStringRequest request = new PostTextStringRequest(url, new Listener<String>() {


                @Override
                public void onSuccess(String response) {
                    Log.i("UploadTextService", "success="+response);
                    File file = new File(filePath);
                    // Swapping the marker keeps the file out of the next scan, which picks only
                    // "&fail" names; replace acts on the whole path string.
                    String newDirName = filePath.replace("&fail", "&success");
                    file.renameTo(new File(newDirName));
                    long fileSize = FileUtils3.getDirSize(JsRequestBean.getUploadDir());
                    Log.i("UploadTextService","===fileSize===="+FileUtils3.formatSize(fileSize));
                    // The threshold is 100 × 1024³ = 107,374,182,400 bytes. File.delete removes a
                    // directory only when it is empty.
                    if(fileSize >= 100L * 1024 * 1024 * 1024){
                        // 按最大目录设计
                        File fileDir = new File(JsRequestBean.getUploadDir());
                        fileDir.delete();
                    }

                    // The first response, success or error, stops the service even when several
                    // files were queued.
                    UploadTextService.this.stopSelf();
                }

                @Override
                public void onError(NetroidError error) {
                    Log.i("UploadTextService", "error="+error.toString());
                    UploadTextService.this.stopSelf();
                }
            });
            // The full JSON file goes as the body, while the message also travels in the query
            // string.
            request.addText(content);
            // 只记录不带参数的地址，避免token写入日志
            Log.i("UploadTextService", "url="+uploadUrl+", fileContent="+content);
            request.setTag(23);

            RequestManager.getInstance().getQueue().add(request);


        }
    }
    private String buildUrl(String uri, List<NameValuePair> param) {
        StringBuilder urlBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(uri) && param != null && param.size() > 0) {
            urlBuilder.append(uri);
            if (!uri.contains("?")) {
                urlBuilder.append("?");
            } else if (!uri.endsWith("?") && !uri.endsWith("&")) {
                urlBuilder.append("&");
            }
            urlBuilder.append(URLUtil.encodeUrl(param, true));
        }
        return urlBuilder.toString();
    }

}
