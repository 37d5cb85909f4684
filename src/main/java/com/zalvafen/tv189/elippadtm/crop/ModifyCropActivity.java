/*
 * Crops an avatar. onCreate decodes the image from the HeadImageUri extra, or from HeadImagePath
 * if there is no URI. It cuts the largest centered square and scales it to HEAD_SIZE pixels on
 * each side. Confirming returns the image as JPEG bytes in the "result" extra with RESULT_OK, and
 * any other click returns RESULT_CANCELED. If decoding fails, the activity shows a toast and
 * closes with RESULT_CANCELED.
 */
package com.zalvafen.tv189.elippadtm.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalvafen.tv189.pearson.R;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 头像裁剪：取图片（HeadImageUri 或 HeadImagePath）中间的正方形并缩放，确认后以JPEG数据（result）返回
 */
public class ModifyCropActivity extends Activity implements View.OnClickListener {
	/**
	 * Side length in pixels of the output avatar. It is also the target used to pick the decode
	 * sample size.
	 */
	private static final int HEAD_SIZE = 200;
	private Bitmap headImage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_crop);
		Bitmap source = decode((Uri) getIntent().getParcelableExtra("HeadImageUri"),
				getIntent().getStringExtra("HeadImagePath"));
		// decode returns null on any failure. The activity then returns at once, so headImage is
		// never used while unset.
		if (source == null) {
			Toast.makeText(this, R.string.unknowError, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// Centered square. For example, an 800x600 bitmap gives side 600 with offsets x=100 and
		// y=0.
		int side = Math.min(source.getWidth(), source.getHeight());
		Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2,
				side, side);
		// Scaled to exactly 200x200 with filtering, whatever the source size.
		headImage = Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
		((ImageView) findViewById(R.id.crop_image_iv)).setImageBitmap(headImage);
		findViewById(R.id.crop_sure_btn).setOnClickListener(this);
		findViewById(R.id.crop_cancel_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.crop_sure_btn) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// JPEG quality 90. The bytes go back to the caller in the intent extra instead of a
			// file.
			headImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
			setResult(RESULT_OK, new Intent().putExtra("result", out.toByteArray()));
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	/** 先读尺寸再按头像大小采样解码，避免大图占满内存 */
	private Bitmap decode(Uri uri, String path) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// With bounds-only decoding, only outWidth and outHeight are filled and no pixels are
			// allocated.
			options.inJustDecodeBounds = true;
			InputStream in = open(uri, path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// Shorter side divided by 200. A 1600x1200 image gives 1200/200 = 6. A 150-pixel image
			// gives 0, which is raised to 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / HEAD_SIZE);
			options.inJustDecodeBounds = false;
			in = open(uri, path);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A content URI wins over a file path when both are given.
	 */
	private InputStream open(Uri uri, String path) throws IOException {
		return uri != null ? getContentResolver().openInputStream(uri) : new FileInputStream(path);
	}
}
