/*
 * Runs audio conversions through one shared FFmpegConvert on background threads. Each convert call
 * starts a new ConvertThread whose name picks the converter method. The thread stores that
 * method's int result in isSucceed, which callers read through getIsSucceed while polling
 * getprogress for the converter's progress. stopConvert forwards to the same converter.
 */
package com.tv189.edu.util;

import com.tysx.ffmpeg.FFmpegConvert;

/**
 * 工具类，主要添加音频转码方法.
 *
 */
public class ConvertUtils {

    private FFmpegConvert ffmpegConvert = null;

    private int progress = 0;

    /**
     * Stays -1 until a conversion thread stores FFmpegConvert's return value; each later
     * conversion overwrites it.
     */
    private int isSucceed = -1;

    public int getIsSucceed() {
        return isSucceed;
    }

    public ConvertUtils() {
        ffmpegConvert = new FFmpegConvert();
    }

    public void stopConvert() {
        if (ffmpegConvert != null) {
            ffmpegConvert.stopConvert();
        }
    }

    public void convertWavToMp3(String inputFile, String outputFile) {
        ConvertThread convert = new ConvertThread("convertWavToMp3", inputFile, outputFile, null);
        convert.start();
    }

    public void convertPCMToMp3(String inputFile, String outputFile) {
        ConvertThread convert = new ConvertThread("convertPCMToMp3", inputFile, outputFile, null);
        convert.start();
    }

    public void convertMp3ToMp3(String inputFile, String outputFile) {
        // Only this variant passes a bitrate, given as a string and parsed with Integer.valueOf
        // inside the thread.
        ConvertThread convert = new ConvertThread("convertMp3ToMp3", inputFile, outputFile, "16");
        convert.start();
    }

    public void convert(String inputFile, String outputFile) {
        ConvertThread convert = new ConvertThread("convert", inputFile, outputFile, null);
        convert.start();
    }

    /**
     * 得到转换进度.
     *
     */
    public int getprogress() {
        // Asks the converter each time; the field only keeps the last value read.
        progress = ffmpegConvert.getConvertProgress();
        return progress;
    }

    private class ConvertThread extends Thread {
        String inputFileName = null;
        String outputFileName = null;
        String threadName = null;
        String bitRate = null;

        public ConvertThread(String threadName, String inputFile, String outputFile, String bitRate) {
            super(threadName);
            this.threadName = threadName;
            this.inputFileName = inputFile;
            this.outputFileName = outputFile;
            this.bitRate = bitRate;
        }

        @Override
        public void run() {
            if (ffmpegConvert == null) {
                return;
            }
            // The thread name selects the converter method; a name matching none leaves isSucceed
            // unchanged.
            if (threadName.equals("convertWavToMp3")) {
                isSucceed = ffmpegConvert.convertWavToMp3(inputFileName, outputFileName);
            } else if (threadName.equals("convertPCMToMp3")) {
                isSucceed = ffmpegConvert.convertPCMToMp3(inputFileName, outputFileName);
            } else if (threadName.equals("convert")) {
                isSucceed = ffmpegConvert.convert(inputFileName, outputFileName);
            } else if (threadName.equals("convertMp3ToMp3")) {
                isSucceed = ffmpegConvert.convertMp3ToMp3(inputFileName, outputFileName,
                        Integer.valueOf(bitRate));
            }
        }
    }

    public void convertWithCommand(String vFilePath) {
        // Calls the converter directly on the caller's thread rather than through a ConvertThread.
        ffmpegConvert.convertWithCommand(vFilePath);
    }
}
