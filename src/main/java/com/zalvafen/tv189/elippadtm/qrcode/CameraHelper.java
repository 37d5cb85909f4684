/*
 * Opens the default camera, picks the supported preview size closest to the screen and sets
 * portrait display. open must succeed before getCamera or getScreenSize return anything useful,
 * and release closes the camera.
 */
package com.zalvafen.tv189.elippadtm.qrcode;

import android.app.Activity;
import android.graphics.Point;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

/**
 * 打开后置摄像头，预览尺寸取最接近屏幕的一档，竖屏显示
 */
public class CameraHelper {
	private Activity activity;
	private Camera camera;
	private Point previewSize;

	public CameraHelper(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Failures from Camera.open are turned into IOException, so callers handle a single checked
	 * type.
	 */
	public void open() throws IOException {
		try {
			camera = Camera.open();
		} catch (RuntimeException e) {
			throw new IOException(e);
		}
		if (camera == null) {
			throw new IOException("no camera");
		}
		Point screen = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(screen);
		// Preview sizes are listed in landscape, so the screen is described by its long and short
		// sides to compare in the same orientation.
		int screenLong = Math.max(screen.x, screen.y);
		int screenShort = Math.min(screen.x, screen.y);
		Camera.Parameters parameters = camera.getParameters();
		Camera.Size best = parameters.getPreviewSize();
		List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				// Closeness is the sum of the width and height differences. For a 1280x800 screen,
				// 1280x720 scores 80 and beats 1024x768, which scores 288. Ties keep the size
				// found first.
				if (Math.abs(size.width - screenLong) + Math.abs(size.height - screenShort)
						< Math.abs(best.width - screenLong) + Math.abs(best.height - screenShort)) {
					best = size;
				}
			}
		}
		parameters.setPreviewSize(best.width, best.height);
		camera.setParameters(parameters);
		// The preview is rotated 90 degrees so it shows upright on a portrait screen. Frames
		// themselves stay in landscape.
		camera.setDisplayOrientation(90);
		previewSize = new Point(best.width, best.height);
	}

	public Camera getCamera() {
		return camera;
	}

	/**
	 * 预览帧的尺寸（横向），与屏幕最接近
	 */
	public Point getScreenSize() {
		return previewSize;
	}

	/**
	 * Safe to call again: camera is cleared to null, so a second call does nothing.
	 */
	public void release() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}
}
