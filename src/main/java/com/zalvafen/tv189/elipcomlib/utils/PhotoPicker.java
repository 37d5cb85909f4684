/*
 * Starts the gallery or the camera from a host activity and passes the chosen image on to a crop
 * screen. The gallery uses request code 201 and the camera uses 200. The host hands the returned
 * Intent to handleResult, which opens ModifyCropActivity with request code 202. The camera writes
 * to ImageSaver's fixed file, and handleResult reads that same file back.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.zalvafen.tv189.elippadtm.crop.ModifyCropActivity;

public class PhotoPicker {

	private Activity activity;
	private ImageSaver fileManager;

	public PhotoPicker(Activity activity) {
		this.activity = activity;
		fileManager = new ImageSaver();
	}

	public void openGallery() {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setType("image/*");
			activity.startActivityForResult(intent, 201);
		} catch (Exception e) {
			Toast.makeText(activity, "初始化相册失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void openCamera() {
		try {
			boolean hasSdCard = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED);
			// Without mounted storage nothing is started and no message is shown.
			if (hasSdCard) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(fileManager.getPictureFile()));
				activity.startActivityForResult(intent, 200);
			}

		} catch (Exception e) {
			Toast.makeText(activity, "初始化相机失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public void handleResult(Intent data) {
		try {
			Intent intent = new Intent(activity, ModifyCropActivity.class);
			Bundle bundle = new Bundle();
			// A gallery pick brings its image back as a Uri. A null Intent or a missing Uri is
			// treated as a camera result, so the capture file's path is sent instead. One of the
			// two extras is non-null and the other is null.
			if (data != null && data.getData() != null) {
				bundle.putParcelable("HeadImageUri", data.getData());
				bundle.putString("HeadImagePath", null);
			} else {
				bundle.putParcelable("HeadImageUri", null);
				bundle.putString("HeadImagePath", fileManager.getPictureFile().getAbsolutePath());
			}
			intent.putExtras(bundle);
			activity.startActivityForResult(intent, 202);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
