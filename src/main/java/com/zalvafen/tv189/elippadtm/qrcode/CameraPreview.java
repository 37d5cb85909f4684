/*
 * A SurfaceView that shows the camera preview. When the surface is created, the camera is given
 * the surface. When it changes, the preview is restarted with the scan callback attached and one
 * autofocus is requested. A null camera makes every callback return without doing anything.
 */
package com.zalvafen.tv189.elippadtm.qrcode;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * 摄像头预览，预览开始后把每一帧交给扫码回调并自动对焦
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		// The view registers itself for surface callbacks, which drive the whole preview setup.
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (camera == null || holder.getSurface() == null) {
			return;
		}
		try {
			camera.stopPreview();
			camera.setPreviewDisplay(holder);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// Only one autofocus is requested here. Any repeat depends on the focus callback.
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
