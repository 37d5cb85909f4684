// Stand-in for the project's ffmpeg JNI converter (com.tysx.ffmpeg.FFmpegConvert), which has no public build. It holds no
// codec: convert() copies the recording unchanged to the output path (the caller only uploads that file); the MP3
// conversions and commands encode nothing and return FAILED, the code ClickReadActivity reads as a failed conversion.
package com.tysx.ffmpeg;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FFmpegConvert {

    public static final int OK = 0;
    public static final int FAILED = 1;

    private volatile int mProgress;
    private volatile boolean mStopped;

    public int convert(String inputFile, String outputFile) {
        mStopped = false;
        mProgress = 0;
        File in = new File(inputFile);
        long total = Math.max(1, in.length());
        long done = 0;
        byte[] buf = new byte[64 * 1024];
        try (InputStream is = new FileInputStream(in); OutputStream os = new FileOutputStream(outputFile)) {
            int n;
            while ((n = is.read(buf)) != -1) {
                if (mStopped) {
                    return FAILED;
                }
                os.write(buf, 0, n);
                done += n;
                mProgress = (int) Math.min(99, done * 100 / total);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return FAILED;
        }
        mProgress = 100;
        return OK;
    }

    public int convertWavToMp3(String inputFile, String outputFile) {
        return FAILED;
    }

    public int convertPCMToMp3(String inputFile, String outputFile) {
        return FAILED;
    }

    public int convertMp3ToMp3(String inputFile, String outputFile, int bitRate) {
        return FAILED;
    }

    public int convertWithCommand(String command) {
        return FAILED;
    }

    public void stopConvert() {
        mStopped = true;
    }

    public int getConvertProgress() {
        return mProgress;
    }
}
