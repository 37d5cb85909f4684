/*
 * Manages the local head image files and uploads one to the server. generateHeadImagePath returns
 * the elip/headimage folder on external storage, creating it when it is missing, or null when
 * storage is not mounted. Both file helpers pass that null on to their callers.
 * createCropedHeadImageFile writes a bitmap there as JPEG, and doUploadHeadImg queues a multipart
 * request whose result goes to the listener.
 */
package com.zalvafen.tv189.elippadtm.mod.account;

import android.graphics.Bitmap;
import android.os.Environment;
import android.text.TextUtils;

import ch.boye.httpclientandroidlib.entity.ContentType;

import com.duowan.mobile.netroid.Listener;
import com.google.gson.reflect.TypeToken;
import com.zalvafen.tv189.elipcomlib.request.ElipRequestUrlBuilder;
import com.zalvafen.tv189.elipcomlib.request.RequestManager;
import com.tv189.edu.netroid.ilip.request.ResponseInfo;
import com.tv189.edu.netroid.request.FileUploadGsonRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class HeadImageMod {

	public HeadImageMod() {

	}

	/**
	 * 获取原始头像文件，其所在目录如果不存在，则先创建
	 * 
	 * @return 如果sdk卡未挂载，则返回null，否则返回头像文件
	 */
	public File createHeadImageFile() {
		String headDir = generateHeadImagePath();
		// Only builds the File object; nothing is written or created on disk here.
		return TextUtils.isEmpty(headDir) ? null : new File(headDir,
				"elip_headImage.jpg");
	}

	/**
	 * 生成裁剪后的头像的文件
	 * 
	 * @param headImage
	 *            ，裁剪后的头像内容
	 * @return 返回头像文件，如果sd卡未挂载，则返回null
	 */
	public File createCropedHeadImageFile(Bitmap headImage) {
		File file = null;
		String headDir = generateHeadImagePath();
		if (!TextUtils.isEmpty(headDir)) {
			// The fixed name means each crop overwrites the previous one.
			file = new File(headDir, "headImage.jpg");
			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// Quality 100 asks for the highest JPEG quality.
				headImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						// Closing again in finally covers the paths where an exception skipped the
						// close in the try block.
						fos.close();
					} catch (IOException e) {
					}
				}
			}
		}
		return file;
	}

	/**
	 * 生成头像的存储目录名，并确保文件夹已经创建
	 * 
	 * @return 如果安全卡未挂载，则返回null，否则返回字符串路径。如果目录不存在则会先创建目录。
	 */
	public String generateHeadImagePath() {
		String headPath = null;
		// 首先判断外围存储卡存在
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// 其次使用外部Environment.getExternalStorageDirectory()目录
			File headDir = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/elip/headimage");
			if (null != headDir && !headDir.exists()) {
				// mkdirs also creates the elip parent folder if it is missing.
				headDir.mkdirs();
			}
			headPath = headDir.getAbsolutePath();
		}
		return headPath;
	}

	/**
	 * 上传头像到服务端
	 * 
	 * @param headImage
	 * @param listener
	 */
	public void doUploadHeadImg(
			File headImage,
			Listener<ResponseInfo<String>> listener) {
		// A null file is ignored, and no request is sent.
		if (null != headImage) {
			FileUploadGsonRequest<ResponseInfo<String>> request = new FileUploadGsonRequest<ResponseInfo<String>>(
					ElipRequestUrlBuilder.getInstance().getUploadPicUrl(),
					new TypeToken<ResponseInfo<String>>() {
					}, listener);
			String picBaseName = headImage.getName();
			// The file goes in the headpic part as generic binary content, with its own name as
			// the upload filename. The same name is also sent as the fileName post field.
			request.addFile("headpic", headImage, ContentType.DEFAULT_BINARY,
					picBaseName);
			request.addPostPara("fileName", headImage.getName());
			request.setTag(14);
			RequestManager.getInstance().getQueue().add(request);
		}
	}
}
