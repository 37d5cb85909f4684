/*
 * String helpers for URLs and file names: a check for image extensions, a query-string builder
 * over NameValuePair lists, a file-name extractor for URLs that have a query part, and a local
 * download path under external storage. The methods keep no state and do not call one another.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.List;

import org.apache.http.NameValuePair;

public class UrlUtils {
	
	
	public static boolean isImageFile(String fileName){
		boolean result = false;
		
		String[] extensions={".jpg",".jpeg",".png",".bmp",".gif"};
		
		if (TextUtils.isEmpty(fileName)) {
			return result;
		}else if(!fileName.contains(".")){
			return result;
		}
		
		// The extension is everything from the last dot, compared without regard to case.
		// photo.JPG matches; archive.tar.gz gives .gz and does not match; v1.2/file gives .2/file
		// and does not match.
		String extension = fileName.substring(fileName.lastIndexOf("."));
		result = false;
		for(int i=0;i<extensions.length;i++){
			if(extensions[i].equalsIgnoreCase(extension)){
				result = true;
				break;
			}
		}
		return result;
	}
	
	/**
	 * 根据参数拼装查询参数
	 * 
	 * @param argList
	 *            参数名和参数值
	 * @param isEncoding
	 *            是否进行URL编码
	 * @return String
	 */
	public static String buildQueryString(List<NameValuePair> argList,
			boolean isEncoding) {
		StringBuilder sb = new StringBuilder();

		// A list that AppUtils.isCollectionEmpty reports as empty yields an empty string.
		if (!AppUtils.isCollectionEmpty((Collection) argList)) {
			boolean isFirstArg = true;
			int size = argList.size();
			for (int i = 0; i < size; i++) {
				// The separator is written per list position, before the entry is checked, so a
				// null or rejected entry still adds its &.
				if (isFirstArg) {
					isFirstArg = false;
				} else {
					sb.append("&");
				}

				NameValuePair nv = argList.get(i);
				if (nv != null) {
					String key;
					if (StringUtils.isEmpty(nv.getName())) {
						key = "";
					} else {
						key = nv.getName().trim();
					}
					String value;

					if (StringUtils.isEmpty(nv.getValue())) {
						value = "";
					} else {
						value = nv.getValue().trim();
					}
					// Names and values are trimmed first, so whitespace-only text counts as empty;
					// such a pair is logged and left out. Example: a=1 and b=' 2 ' give a=1&b=2.
					if (!StringUtils.isEmpty(key)
							&& !StringUtils.isEmpty(value)) {
						try {
							// URLEncoder uses form encoding, so a space becomes + and non-ASCII
							// text is percent-encoded as UTF-8 bytes.
							if (isEncoding) {
								sb.append(URLEncoder.encode(key, "UTF-8") + "="
										+ (URLEncoder.encode(value, "UTF-8")));
							} else {
								sb.append(key + "=" + value);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} else {
						LogUtils.error("invalid arguments:key=" + key
								+ ",value=" + value);
					}
				}
			}
		}

		return sb.toString();
	}
	
	/**
	 * Extract file name from the file path
	 * For example:extractFileName("http://img.example/photo.jpg?imageView/0/q/80/w/120/h/180") 
	 * will return "photo.jpg"
	 * @param filePath
	 * @return file name
	 */
	public static String extractFileName(String filePath){
		if (StringUtils.isEmpty(filePath)) {//check if it's empty 
			return null;
		}else if(!filePath.contains("/") || !filePath.contains("?")){//check if contains the key chars '/' and '?';
			return null;
		}
		
		int end = filePath.lastIndexOf("?");//the end position
		// The search runs backward from the question mark. If the only slashes come after it,
		// start is -1 and the name runs from the beginning: c.png?w/1 gives c.png.
		int start = filePath.lastIndexOf("/", end);//the start position, the last '/' before '?'
		
		String fileName = filePath.substring(start+1, end);
		
		return fileName;
	}

	/** 下载文件在 /sdcard/KsDownload/ 下的本地路径 */
	public static String getLocalPath(String url) {
		// The last part comes from FileUtils3.getFileName; no directory is created or checked
		// here.
		return Environment.getExternalStorageDirectory().getPath() + "/KsDownload/" + FileUtils3.getFileName(url);
	}

}
