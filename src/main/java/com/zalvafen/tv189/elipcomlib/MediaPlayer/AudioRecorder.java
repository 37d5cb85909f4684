/*
 * Records microphone audio into an AAC (ADTS) file under external storage and reports the loudest
 * level since the last reading in decibels. The constructor fixes the output path once. start()
 * checks storage, creates the folder, configures the single MediaRecorder and starts it. stop()
 * stops and releases that recorder, which is never recreated, so each instance records only once.
 */
package com.zalvafen.tv189.elipcomlib.MediaPlayer;

import android.media.MediaRecorder;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class AudioRecorder  {



    final MediaRecorder recorder = new MediaRecorder();
    /**
     * Divisor for the raw amplitude; with 1 the decibel value is 20*log10(raw), e.g. 32767 gives
     * about 90.3 dB.
     */
    private int referenceAmplitude = 1;
    final String outputPath;

    private static int SAMPLE_RATE = 48000; //48000Hz=48kHz

    public AudioRecorder(String outputFile) {
        this.outputPath = resolvePath(outputFile);
    }
    /**
     * Adds ".aac" only when the name has no dot anywhere, then puts the external storage root in
     * front with no separator, so callers pass a leading "/": "/rec/a" becomes root +
     * "/rec/a.aac".
     */
    private String resolvePath(String outputFile) {


        String resolvedPath = "";

        String extension = "";

        if (!outputFile.contains(".")) {
            extension += ".aac";
        }

        resolvedPath += outputFile + extension;
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        resolvedPath = root + resolvedPath;
        return resolvedPath;
    }
    public void start() throws IOException {
        String state = android.os.Environment.getExternalStorageState();
        // Fails early with the current state in the message, before any file or recorder work.
        if(!state.equals(android.os.Environment.MEDIA_MOUNTED))  {
            throw new IOException("SD Card is not mounted,It is  " + state + ".");
        }
        // make sure the directory we plan to store the recording in exists
        File directory = new File(outputPath).getParentFile();
        // mkdirs runs only when the folder is missing; if it cannot be created, recording never
        // starts.
        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("Path to file could not be created");
        }

        // MediaRecorder needs this order: source, then output format, then encoder and its
        // settings, then output file, prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioSamplingRate(SAMPLE_RATE);//设置采样率 单位Hz
        recorder.setAudioEncodingBitRate(128000);//设置码率 单位bps
        recorder.setOutputFile(outputPath);
        recorder.prepare();
        recorder.start();


    }

    /**
     * After release the recorder cannot be used again, so a later start() on this instance will
     * fail.
     */
    public void stop() throws IOException {
        recorder.stop();
        recorder.release();

    }




    /**
     * getMaxAmplitude returns the peak since its previous call, so each call starts a new window.
     * Readings of 1 or less, such as silence or before start, give 0.0 instead of a zero or
     * negative log.
     */
    public double getAmplitude() {
        double amplitudeDb = 0.0;
        if (recorder != null) {
            // Max is 32767
            double amplitude = (double) recorder.getMaxAmplitude() / referenceAmplitude;
            if (amplitude > 1) {
                amplitudeDb = 20 * Math.log10(amplitude);
            }
        }

        return amplitudeDb;
    }
}
