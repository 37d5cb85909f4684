package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.zalvafen.tv189.cwext.ResultReportService;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingBean;

public class AppUtils3 {

    /**
     * 口语评测录音上传：交给 ResultReportService 排队上传 /LANGWEN/<fileName>/<fileName>.wav
     */
    public static void uploadFile(String filePath, String fileName, String isTransCode, String resourceId,
                                  String transType, String userType, String serviceType, Context context) {
        String wavPath = VoiceRatingBean.getVoiceDir() + fileName + "/" + fileName + VoiceRatingBean.getVoicewav();
        Intent intent = new Intent(context, ResultReportService.class);
        intent.putExtra(ResultReportService.VOICE_FLAGS, ResultReportService.VOICE_FLAGS);
        intent.putExtra(ResultReportService.EXTRA_RECORD, "");
        intent.putExtra(ResultReportService.EXTRA_UPLOAD_FILES, new String[] { (filePath == null ? "" : filePath) + fileName });
        intent.putExtra(ResultReportService.EXTRA_BASE_DIR, wavPath);
        intent.putExtra("isTransCode", isTransCode);
        intent.putExtra("resourceId", resourceId);
        intent.putExtra("transType", transType);
        intent.putExtra("userType", userType);
        intent.putExtra("serviceType", serviceType);
        intent.putExtra("version", String.valueOf(getVersionCode(context)));
        context.startService(intent);
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
