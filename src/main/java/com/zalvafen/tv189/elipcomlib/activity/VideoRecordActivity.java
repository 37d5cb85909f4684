/*
 * Records a video from the default camera into the path given by the launching intent, showing a
 * live preview and an elapsed/remaining time readout, then finishes with RESULT_OK. The intent
 * must carry "videoPath" and "videoDuration" (seconds as a decimal string); onCreate makes the
 * parent directory, opens the camera and registers the surface callbacks, which keep surfaceHolder
 * current for both preview and recorder. Pressing start either records at once or, after an
 * accelerometer event has been seen, waits for the next sensor event before calling
 * startRecording. A background timer thread posts messages to the handler that refresh the time
 * text and end recording when the duration runs out, and stopRecording finishes the activity.
 */
package com.zalvafen.tv189.elipcomlib.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvafen.tv189.pearson.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Pattern;

// 视频录制界面
public class VideoRecordActivity extends BaseActivity implements SensorEventListener, SurfaceHolder.Callback,
        View.OnClickListener {

    private MediaRecorder recorder;
    private SurfaceHolder surfaceHolder;
    private SurfaceView surfaceView;
    private String outputPath;
    private String videoPath = "";
    private Button startButton, stopButton;

    /**
     * Recording length in seconds, 180 until onCreate overwrites it from the intent; being static,
     * the value is shared by every instance of this activity.
     */
    private static int duration = 60 * 3;

    private Camera camera;

    /**
     * Incremented once per second by the timer thread and read on the UI thread by
     * updateTimeDisplay, so the display can lag the counter by one message.
     */
    private int elapsedSeconds = 0;
    /**
     * Set by the stop button and onPause; the timer thread checks it at the top of each loop and
     * exits when it is true.
     */
    private boolean stopRequested = false;

    private TextView timeView;

    private SensorManager sensorManager;
    /**
     * True while a start press is waiting for the next accelerometer event to actually begin
     * recording.
     */
    private boolean startPending;
    /**
     * Becomes true on the first sensor event and decides in onClick whether a start press is
     * deferred or immediate.
     */
    private boolean sensorReady = false;
    int screenWidth;
    int screenHeight;

    // 更新录制时长
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    updateTimeDisplay();
                    break;
                case 2:
                    stopRecording();
                    break;
            }
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        videoPath = intent.getStringExtra("videoPath");
        // Integer.valueOf has no fallback, so the intent must supply "videoDuration" as a plain
        // decimal number of seconds.
        duration = Integer.valueOf(intent.getStringExtra("videoDuration"));
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // 保持后亮
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 强制为横屏
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        // 使得surfaceview为全透

        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
        setContentView(R.layout.activity_videorecord_layout);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        camera = openCamera();
        initViews();

        // The pattern matches the trailing file name, so splitting on it leaves the directory
        // part, e.g. "/sdcard/v/a.mp4" gives "/sdcard/v/" as the first element.
        String[] mFileArray = Pattern.compile("[^/]*$").split(videoPath);
        Log.d("wrz", "mDir==" + mFileArray[0]);
        File mFile = new File(mFileArray[0]);
        if (!mFile.exists()) {
            mFile.mkdirs();
        }
        initSensor();
    }

    /**
     * 初始化传感器
     */
    private void initSensor() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        startPending = false;
    }

    /**
     * 初始化视图
     */

    private void initViews() {
        startButton = (Button) findViewById(R.id.activity_videorecord_layout_start);
        stopButton = (Button) findViewById(R.id.activity_videorecord_layout_stop);
        timeView = (TextView) findViewById(R.id.tv_video_time);
        startButton.setOnClickListener(this);
        startButton.setClickable(true);
        startButton.setBackgroundResource(R.drawable.video_btn_play_selected);
        stopButton.setOnClickListener(this);
        stopButton.setClickable(false);
        stopButton.setBackgroundResource(R.drawable.video_btn_pause_unselect);
        surfaceView = (SurfaceView) findViewById(R.id.activity_videorecord_layout_surfaceview);
        SurfaceHolder holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
    }

    /**
     * Leaves recorder null when no camera can be opened, which startRecording treats as a failure.
     * The MediaRecorder setters are called in the order the API requires: camera and sources, then
     * output format, then encoders and sizes, then the preview surface.
     */
    private void prepareRecorder() {
        recorder = new MediaRecorder();
        if (camera == null) {
            camera = openCamera();
        }
        if (camera == null) {
            recorder.release();
            recorder = null;
            return;
        }

        // The camera must be unlocked before MediaRecorder can take it over; abortRecording locks
        // it again if preparation fails.
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        if (getCpuModel() != null) {
            // A fixed frame size and 25 fps are set only for this exact CPU string; in landscape,
            // screenHeight is the short side, so a display shorter than 1080 pixels gets 960x720.
            if (getCpuModel().toString().trim().equalsIgnoreCase("ARMv7 Processor rev 3 (v7l)")) {
                if (screenHeight < 1080) {
                    recorder.setVideoSize(960, 720);
                }
                else {
                    recorder.setVideoSize(1440, 1080);
                }
                recorder.setVideoFrameRate(25);
            }
        }
        recorder.setAudioSamplingRate(48000);
        recorder.setAudioEncodingBitRate(64000);
        recorder.setVideoEncodingBitRate(720 * 1000);
        // Relies on surfaceCreated or surfaceChanged having stored surfaceHolder first; after
        // surfaceDestroyed it is null again.
        recorder.setPreviewDisplay(surfaceHolder.getSurface());
    }

    /**
     * Reads only the first line of /proc/cpuinfo and returns the text after the first colon and
     * its following whitespace, e.g. "Processor\t: ARMv7 Processor rev 3 (v7l)" yields "ARMv7
     * Processor rev 3 (v7l)". Returns null if the file cannot be opened or read.
     */
    public static String getCpuModel() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader br = new BufferedReader(fr);
            String text = br.readLine();
            String[] array = text.split(":\\s+", 2);
            for (int i = 0; i < array.length; i++) {
            }
            return array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int arg1, int arg2, int arg3) {
        // The preview is restarted on every size or format change so it draws into the current
        // surface; any exception here is ignored.
        this.surfaceHolder = surfaceHolder;
        if (camera == null) {
            camera = openCamera();
        }
        try {
            camera.stopPreview();
            camera.setPreviewDisplay(this.surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {

        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        try {
            if (camera == null) {
                camera = openCamera();
            }
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
        } catch (Exception e) {
            Log.d("VideoRecordActivity", "Error setting camera preview: " + e.getMessage());
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        surfaceView = null;
        this.surfaceHolder = null;
    }

    /**
     * Returns null instead of throwing when the camera is missing or already in use, so every
     * caller null-checks the result.
     */
    private Camera openCamera() {
        Camera camera = null;
        try {
            camera = Camera.open();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return camera;
    }

    /**
     * The buttons are switched before preparation and restored by abortRecording if the recorder
     * cannot be built, prepared or started.
     */
    private void startRecording() {
        startButton.setClickable(false);
        startButton.setBackgroundResource(R.drawable.video_btn_play_unenabled);
        stopButton.setClickable(true);
        stopButton.setBackgroundResource(R.drawable.video_btn_stop_selected);
        prepareRecorder();
        if (recorder == null) {
            abortRecording();
            return;
        }
        outputPath = videoPath;
        // 设置录制视频方向
        if (sensorManager != null) {
            // The hint depends only on whether a SensorManager was obtained, not on any measured
            // angle.
            recorder.setOrientationHint(90);// 90表示旋转了90度
        } else {
            recorder.setOrientationHint(0);
        }
        recorder.setOutputFile(outputPath);
        try {
            recorder.prepare();
            recorder.start();
            // The timer is started only after start() succeeds, so a failed start never runs the
            // countdown.
            startTimer();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            abortRecording();
        } catch (IOException e) {
            e.printStackTrace();
            abortRecording();
        }
    }

    // 录制无法开始时释放录制器并恢复界面
    private void abortRecording() {
        // The camera is relocked only when a recorder existed, because only then was it unlocked
        // in prepareRecorder.
        if (recorder != null) {
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.lock();
            }
        }
        startButton.setClickable(true);
        startButton.setBackgroundResource(R.drawable.video_btn_play_selected);
        stopButton.setClickable(false);
        stopButton.setBackgroundResource(R.drawable.video_btn_pause_unselect);
    }

    /**
     * Formats elapsed and remaining time as "0m:ss/0m:ss"; with duration 180 and elapsedSeconds 65
     * it shows "01:05/01:55". When the remaining time reaches zero it stops recording itself.
     */
    public void updateTimeDisplay() {
        int timeMinute = elapsedSeconds / 60;
        int timeSecond = elapsedSeconds % 60;
        int leftMinute = (duration - elapsedSeconds) / 60;
        int leftSecond = (duration - elapsedSeconds) % 60;
        String sTime = "0" + timeMinute + ":" + (timeSecond < 10 ? "0" + timeSecond : timeSecond) + "/0" + leftMinute
                + ":" + (leftSecond < 10 ? "0" + leftSecond : leftSecond);
        timeView.setText(sTime);
        if (leftMinute == 0 && leftSecond == 0) {
            stopRecording();
        }
    }

    /**
     * Can run more than once, e.g. from the zero check in updateTimeDisplay and from message 2;
     * later calls find recorder null and only reset the buttons and finish again.
     */
    public void stopRecording() {
        Log.d("VideoRecordActivity", "recordVideo-->stop");
        startButton.setClickable(true);
        stopButton.setClickable(false);
        startButton.setBackgroundResource(R.drawable.video_btn_play_selected);
        stopButton.setBackgroundResource(R.drawable.video_btn_pause_unselect);
        try {
            if (recorder != null) {
                recorder.setOnErrorListener(null);
                recorder.setPreviewDisplay(null);
                recorder.setOnErrorListener(null);
                try {
                    // The finally block releases the recorder and camera even if stop() throws.
                    recorder.stop();
                } finally {
                    recorder.release();
                    recorder = null;
                    releaseCamera();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {         // 退出
            // In the outer finally, so the activity returns RESULT_OK and closes whether or not
            // stopping succeeded.
            setResult(RESULT_OK, new Intent());
            this.finish();
        }
    }

    // 计时器，每隔一秒发送一个消息
    public void startTimer() {
        // Each pass posts a display refresh, then either posts the stop message once
        // elapsedSeconds reaches duration or sleeps a second and increments it. With duration 3,
        // refreshes show 0, 1, 2 and 3 seconds before the stop message is sent.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        if (stopRequested) {
                            break;
                        }
                        handler.sendEmptyMessage(1);
                        if (elapsedSeconds >= duration) {
                            handler.sendEmptyMessage(2);
                            break;
                        } else {
                            Thread.sleep(1000);
                            elapsedSeconds++;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // 关闭相机
    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        ;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_videorecord_layout_start:
                Log.d("tag", "是否为空================" + sensorManager.toString());
                // Once the sensor has reported, recording is deferred so that it begins from the
                // next onSensorChanged call.
                if (sensorManager != null && sensorReady) {
                    // 此时传感器还是可用的，等待事件回调发起的方式录制
                    startPending = true;
                } else {
                    // 没有加速度传感器，直接照正向进行录制了
                    startRecording();
                }
                startPending = sensorManager != null && sensorReady;
                break;
            case R.id.activity_videorecord_layout_stop:
                // Set before stopping so the timer thread ends and sends no further messages.
                stopRequested = true;
                stopRecording();
                break;
            default:
                break;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d("tag", "进入================" + startPending);
        // Any accelerometer event marks the sensor as usable for later start presses.
        sensorReady = true;
        if (startPending) {
            float x = -event.values[0];
            float y = -event.values[1];
            float z = -event.values[2];
            float magnitude = x * x + y * y;
            // Don't trust the angle if the magnitude is small compared to the z value
            if (magnitude * 4 >= z * z) {
                float oneEightyOverPi = 57.29577957855f;
                float angle = (float) Math.atan2(-y, x) * oneEightyOverPi;
                int orientation = 90 - Math.round(angle);
                // normalize to 0 - 359 range
                while (orientation >= 360) {
                    orientation -= 360;
                }
                while (orientation < 0) {
                    orientation += 360;
                }
            }
            // Cleared before startRecording so one start press begins only one recording.
            startPending = false;
            startRecording();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("tag", "onResume================" + sensorManager);
        // The accelerometer is registered on each resume and unregistered in onPause, so events
        // arrive only while the activity is in the foreground.
        if (sensorManager != null) {
            // 注册监听器
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onPause() {
        // 反注册监听器
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        // Stops the timer thread before leaving the foreground; a running recording is stopped,
        // which also finishes the activity.
        stopRequested = true;
        if (recorder != null) {
            stopRecording();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // releaseCamera ignores a null camera, so this is harmless after stopRecording has already
        // released it.
        releaseCamera();
    }

    @Override
    protected void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        // Stops and releases a recorder that is still active at destroy time, then frees the
        // camera.
        if (recorder != null) {
            recorder.setOnErrorListener(null);
            recorder.setPreviewDisplay(null);
            recorder.setOnErrorListener(null);
            recorder.stop();
            recorder.release();
            recorder = null;
        }

        releaseCamera();
        super.onDestroy();

    }
}
