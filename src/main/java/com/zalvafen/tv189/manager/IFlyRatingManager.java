/*
 * Runs iFlytek speech evaluation of English sentences through SpeechEvaluator. startRating may
 * first prepare a file for the recorded audio. It then builds a fresh evaluator configured for
 * that file and starts evaluation with the caller's listener, which receives the results.
 * stopRating stops the most recent evaluator.
 */
package com.zalvafen.tv189.manager;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.SpeechEvaluator;
import com.zalvafen.tv189.elipcomlib.beans.VoiceRatingBean;
import com.zalvafen.tv189.elipcomlib.utils.FileUtils3;

public class IFlyRatingManager {

    public enum State {
        NOTCONFIGED,
        STANDBY,
        RATING,
        RECORDING,
        PLAYING
    }

    public interface Stoppable {

    }

    protected static final String TAG = IFlyRatingManager.class.getSimpleName();
    private static IFlyRatingManager instance = null;
    private SpeechEvaluator evaluator;
    private String audioFilePath;
    private String referenceText;
    private boolean started = false;

    public static IFlyRatingManager getInstance(Context context) {
        if (instance == null) {
            instance = new IFlyRatingManager();
        }
        return instance;
    }

    private IFlyRatingManager() {

    }


    public void startRating(Context context, String voiceBeanId, String evaluateText, String referenceText,
                            EvaluatorListener listener) {
        audioFilePath = "";
        this.referenceText = referenceText;
        if (!TextUtils.isEmpty(voiceBeanId)) {
            // For voiceBeanId abc the file is getVoiceDir() + abc/abc.wav. With an empty id the
            // path stays empty and no recording path is set.
            audioFilePath = VoiceRatingBean.getVoiceDir() + voiceBeanId + "/" + voiceBeanId + ".wav";
            Log.i(TAG, "savefilePath: " + audioFilePath);
            FileUtils3.createFile(audioFilePath);
        }
        //设置语音评测资源
        initEvaluator(context, audioFilePath);
        startEvaluating(evaluateText, listener);
    }

    public void initEvaluator(Context context, String filePath) {
        // Each call replaces the evaluator field with a new instance, so stopRating acts only on
        // the latest one.
        evaluator = SpeechEvaluator.createEvaluator(context, null);
        evaluator.setParameter("language", "en_us");//评测语言
        evaluator.setParameter("category", "read_sentence");//评测题型
        evaluator.setParameter("text_encoding", "utf-8");//评测文本编码
        evaluator.setParameter("audio_format", "wav");//音频格式
        if (!TextUtils.isEmpty(filePath))//设置录音保存参数
            evaluator.setParameter("ise_audio_path", filePath);
        evaluator.setParameter("speech_timeout", "-1");
        evaluator.setParameter("result_level", "complete");//设置获取结果中verbose结点信息
    }

    private void startEvaluating(String evaluateText, EvaluatorListener listener) {
        Log.i(TAG, "startRating");
        // Without a listener, evaluation is not started, since results arrive only through the
        // listener.
        if (listener != null) {
            evaluator.startEvaluating(evaluateText, null, listener);
        }

    }

    /**
     * Does nothing if no rating has been started yet.
     */
    public void stopRating(Stoppable ratingEndListener) {
        if (evaluator != null) {
            evaluator.stopEvaluating();
        }
    }

}
