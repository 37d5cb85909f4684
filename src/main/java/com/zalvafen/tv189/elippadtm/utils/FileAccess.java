/*
 * Wraps one RandomAccessFile opened read-write at a given offset, refusing to open when external
 * storage is not mounted. The instance methods share that handle, so the caller must call close
 * when finished. Static helpers read and write app-private files and read asset files, using the
 * default charset for text.
 */
package com.zalvafen.tv189.elippadtm.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;

/**
 * 读写文件的封装
 * 
 */
public class FileAccess implements Serializable {

	private static final long serialVersionUID = 1L;
	// 文件流对象
	private RandomAccessFile file;

	/**
	 * 调用访问默认文件的类的默认构造函数
	 * 
	 * @throws Exception
	 */
	public FileAccess() throws Exception {
		this("", 0);
	}

	/**
	 * 访问指定文件构造函数
	 * 
	 * @param fileName
	 * @param pos
	 * @throws IOException
	 * @throws RuntimeException
	 */
	public FileAccess(String fileName, long pos) throws RuntimeException,
			IOException {
		// This checks only that storage is mounted, whatever path is given.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			throw new RuntimeException("EXTERNAL_STORAGE_DEVICE_NOT_FOUND");
		}
		// 文件流
		this.file = new RandomAccessFile(fileName, "rw");
		// 定位文件「指针」位置
		this.file.seek(pos);
	}

	/**
	 * 设置文件大小
	 * 
	 * @param size
	 * @throws IOException
	 */
	public synchronized void setFileSize(long size) throws IOException {
		// Truncates the file when the new size is smaller and extends it when larger.
		this.file.setLength(size);
		return;
	}

	/**
	 * 写数组内容到文件
	 * 
	 * @param b
	 * @param off
	 * @param len
	 * @return 写入的长度
	 * @throws IOException
	 */
	public synchronized int write(byte[] b, int off, int len)
			throws IOException {
		// Synchronized, so concurrent writes do not interleave. Each write goes to the current
		// pointer, which then advances by len. RandomAccessFile either writes every byte or
		// throws, so len is returned unchanged.
		this.file.write(b, off, len);
		return len;
	}

	/**
	 * 获取文件的长度
	 * 
	 * @return 文件长度
	 * @throws IOException
	 */
	public long getFileLength() throws IOException {
		return this.file.length();
	}

	/**
	 * 关闭文件流连接
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException {
		LogUtils.debug("file closing");
		this.file.close();
	}

	/**
	 * 将数据写入私有文件
	 * 
	 * @param context
	 * @param fileName
	 * @param dataStr
	 * @return 是否写入成功
	 */
	public static boolean writeDataToFile(Context context, String fileName,
			String dataStr) {
		boolean isSuccess = false;
		// Empty data or an empty name returns false without opening anything. MODE_PRIVATE
		// replaces any existing content.
		if (!TextUtils.isEmpty(dataStr) && !TextUtils.isEmpty(fileName)) {
			FileOutputStream fos;
			try {
				fos = context.openFileOutput(fileName,
						Context.MODE_PRIVATE);
				fos.write(dataStr.getBytes());
				fos.close();
				isSuccess = true;
			} catch (FileNotFoundException e) {
				LogUtils.debug(e.getLocalizedMessage());
			} catch (IOException e) {
				LogUtils.debug(e.getLocalizedMessage());
			}
		}
		return isSuccess;

	}

	/**
	 * 读取私有文件内容
	 * 
	 * @param context
	 * @param fileName
	 * @return 文件内容
	 */
	public static String getFileData(Context context, String fileName) {
		// Returns an empty string when the file is missing or reading fails, and the error is only
		// logged. Bytes are collected in 1024-byte chunks and decoded once at the end.
		byte[] buffer = new byte[1024];
		StringBuffer strBuffer = new StringBuffer();
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			int len;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			while ((len = fis.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			strBuffer.append(new String(bos.toByteArray()));
		} catch (FileNotFoundException e) {
			LogUtils.debug(e.getLocalizedMessage());
		} catch (IOException e) {
			LogUtils.debug(e.getLocalizedMessage());
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return strBuffer.toString();

	}
	
	/***
	 * 从assets文件夹获取数据
	 * @param context
	 * @param jsonFileName
	 * @return jsonFileName的json数据
	 */
	 public static String getTestDataFromAssets(Context context,String jsonFileName) {

           // Any failure, including a missing asset, prints a stack trace and yields an empty
           // string.
           String result = "";
           try {
                AssetManager assetManager = context.getAssets();

                 InputStream is = assetManager.open(jsonFileName);

                if (is != null) {
                
                      byte[] data = readInputStream(is);

                        result =   new String(data);

                       is.close();
                 } else {

                     result =  "";

                 }

          } catch (Exception e) {

               e.printStackTrace();

          }
           return result;
     }

 
	/**
	 * 把输入流的内容全部读入一个byte数组中
	 * @param instream 输入流对象
	 * @return   返回byte数组
	 */
	public static byte[] readInputStream(InputStream instream) throws Exception {
		ByteArrayOutputStream outstream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		// Copies 1024 bytes at a time until read returns -1, then closes the stream itself.
		while ((len = instream.read(buffer)) != -1) {
			outstream.write(buffer, 0, len);
		}

		instream.close();
		return outstream.toByteArray();
	}
}
