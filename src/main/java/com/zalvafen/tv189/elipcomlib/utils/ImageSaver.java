/*
 * Builds file locations for pictures in a fixed folder on external storage and writes bitmaps
 * there as JPEG. getPictureDirectory creates the folder when storage is mounted and returns null
 * otherwise, and the other two methods then return null.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaver{

	public File getPictureFile(){
		String path = getPictureDirectory();
		if(TextUtils.isEmpty(path)){
			return null;
		}else{
			// The name is fixed, so each call gives the same file and a new capture replaces the
			// previous one.
			File file = new File(path,"tp_takePicture.jpg");
			return file;
		}
	}
	
	public File saveBitmap(Bitmap bitmap){
		String path = getPictureDirectory();
		File f = null;
		if(!TextUtils.isEmpty(path)) {
			 // The millisecond timestamp keeps names distinct unless two saves fall in the same
			 // millisecond.
			 f = new File(path, "takePicture" + System.currentTimeMillis() + ".jpg");
			FileOutputStream fos = null;
			try {
				 fos = new FileOutputStream(f);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
					}
				}
			}

		}
		return f;
	}

	public String getPictureDirectory() {
		boolean hasSdCard = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if(!hasSdCard){
			return null;
		}else{
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/tp/takePicture");
			if (file != null && !file.exists()) {
				file.mkdirs();
			}
		return file.getAbsolutePath();
		}
	}
}
