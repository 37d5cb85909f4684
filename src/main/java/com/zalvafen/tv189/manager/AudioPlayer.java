/*
 * Plays a 16-bit mono 16 kHz WAV file from external storage through a streaming AudioTrack,
 * skipping its header. play blocks the calling thread until the file ends or the playing flag is
 * cleared, then stops and releases the track and closes the file.
 */
package com.zalvafen.tv189.manager;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Environment;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AudioPlayer {
	
	static private AudioPlayer instance = null;
	private static int channels = 1;
	private static int bitsPerSample = 16;
	private static int sampleRate =16000;
	private static int bufferDurationMs = 100;
	
	private AudioTrack audioTrack;
	/**
	 * Volatile so that a change made on another thread is seen by the read loop in play; play sets
	 * it on entry and clears it in finally.
	 */
	private volatile boolean playing = false;
	private ExecutorService executor = Executors.newFixedThreadPool(3);
	
	static public AudioPlayer getInstance() {
		if (instance == null) {
			instance = new AudioPlayer();
		}
		return instance;
	}
	
	private AudioPlayer() {
	}
	
	public void play(final String path){
    	playing = true;
		RandomAccessFile file = null;
    	try {
    		// Bytes needed for bufferDurationMs of audio: 1*16000*16*100/1000/8 = 3200.
    		// Multiplying before dividing keeps integer division from truncating early.
    		int bufferSize = channels*sampleRate*bitsPerSample*bufferDurationMs/1000/8;
    		int minbuffer = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT);
    		// A track cannot be built below the platform minimum, so the larger of the two sizes
    		// is used.
    		bufferSize = minbuffer > bufferSize ? minbuffer: bufferSize;
    		byte[] buffer = new byte[bufferSize];
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,  
					 AudioFormat.CHANNEL_OUT_MONO,AudioFormat.ENCODING_PCM_16BIT,  
					 bufferSize, AudioTrack.MODE_STREAM);  
			file = new RandomAccessFile(Environment.getExternalStorageDirectory()+"/"+path,"r");
			
			// skip the 44-byte WAV header
			file.seek(44);
			audioTrack.play();
			// Each pass writes only the bytes actually read, so a short final chunk is not padded;
			// a read of -1 ends the loop.
			while(playing){
				int read = file.read(buffer,0,buffer.length);
				if(read!=-1){
					audioTrack.write(buffer, 0, read);
				}
				else{
					break;
				}
			}
			audioTrack.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
				playing = false;
				// Runs on both a normal end and an exception. The track is stopped only if it is
				// not already stopped, and it is always released.
				if(audioTrack!=null){
					if(audioTrack.getPlayState()!= AudioTrack.PLAYSTATE_STOPPED){
						audioTrack.stop();
					}
					audioTrack.release();
				}
				if(file!=null){
					file.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
