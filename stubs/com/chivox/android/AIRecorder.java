// Stands in for Chivox's AIRecorder (com.chivox.android): records 16 kHz mono 16-bit PCM with AudioRecord into a
// WAV file, handing each buffer to the callback, and plays a WAV file back with AudioTrack, each on its own thread.
package com.chivox.android;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class AIRecorder {

    private static final int SAMPLE_RATE = 16000;
    private static final int HEADER_SIZE = 44;

    public interface Callback {
        void onStarted();

        void onStopped();

        void onData(byte[] data, int size);
    }

    private volatile Thread worker;

    public void start(final String path, final Callback callback) {
        begin(new Runnable() {
            @Override
            public void run() {
                record(path, callback);
            }
        });
    }

    public void playback(final String path, final Callback callback) {
        begin(new Runnable() {
            @Override
            public void run() {
                play(path, callback);
            }
        });
    }

    public void stop() {
        worker = null;
    }

    public boolean isRunning() {
        return worker != null;
    }

    private void begin(Runnable job) {
        Thread thread = new Thread(job, "AIRecorder");
        worker = thread;
        thread.start();
    }

    private boolean running() {
        return worker == Thread.currentThread();
    }

    private void record(String path, Callback callback) {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = null;
        RandomAccessFile out = null;
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (path != null) {
                out = new RandomAccessFile(path, "rw");
                out.setLength(0);
                out.write(new byte[HEADER_SIZE]);
            }
            recorder.startRecording();
            if (callback != null) {
                callback.onStarted();
            }
            byte[] buf = new byte[size];
            int n;
            while (running() && (n = recorder.read(buf, 0, size)) >= 0) {
                if (out != null) {
                    out.write(buf, 0, n);
                }
                if (callback != null && n > 0) {
                    callback.onData(buf, n);
                }
            }
            recorder.stop();
            if (out != null) {
                out.seek(0);
                out.write(wavHeader((int) out.length() - HEADER_SIZE));
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            close(out);
            finish(callback);
        }
    }

    private void play(String path, Callback callback) {
        AudioTrack track = null;
        RandomAccessFile in = null;
        try {
            in = new RandomAccessFile(path, "r");
            ByteBuffer header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
            in.readFully(header.array());
            int channels = header.getShort(22) == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
            int rate = header.getInt(24);
            int size = AudioTrack.getMinBufferSize(rate, channels, AudioFormat.ENCODING_PCM_16BIT);
            track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, channels, AudioFormat.ENCODING_PCM_16BIT, size,
                    AudioTrack.MODE_STREAM);
            track.play();
            if (callback != null) {
                callback.onStarted();
            }
            byte[] buf = new byte[size];
            int n;
            while (running() && (n = in.read(buf)) > 0) {
                track.write(buf, 0, n);
            }
            track.stop();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (track != null) {
                track.release();
            }
            close(in);
            finish(callback);
        }
    }

    private void finish(Callback callback) {
        if (running()) {
            worker = null;
        }
        if (callback != null) {
            callback.onStopped();
        }
    }

    private static byte[] wavHeader(int dataSize) {
        ByteBuffer b = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataSize);
        return b.array();
    }

    private static void close(RandomAccessFile file) {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
