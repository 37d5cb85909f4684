/*
 * Static helpers for URLs and query strings. They check a URL's syntax or an image suffix, turn a
 * map into name-value pairs and join pairs into an ampersand-separated query, and get a file name
 * from a path or an HTTP response. getFilterConditions parses a query into a map and passes it to
 * converMapToList, whose list encodeUrl can turn back into text. No state is shared beyond the log
 * tag.
 */
package com.tv189.edu.util;

import android.text.TextUtils;

import com.duowan.mobile.netroid.NetroidLog;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class URLUtil {
	private static final String TAG = "URLUtil";

	public static boolean checkValidURL(String url) {
		try {
			if (TextUtils.isEmpty(url))
				return false;
			// Only the URL constructor's parse is checked; any exception it throws yields false
			// after logging.
			new URL(url.trim());
			return true;
		} catch (Exception e) {
			NetroidLog.e(TAG + "->MalformedURLException:" + url);
			return false;
		}
	}

	/**
	 * 判断给定的网络图片地址
	 * */
	public static boolean isValidateImgUrl(String imgUrl) {

		String[] pictureSuffixName = new String[] { ".jpg", ".jpeg", ".png", ".bmp", ".gif" };

		if (!TextUtils.isEmpty(imgUrl) && imgUrl.contains(".")) {
			// The suffix runs from the last dot to the end, matched ignoring case, so "photo.PNG"
			// passes but "a.jpg?x=1" gives ".jpg?x=1" and fails.
			String suffixName = imgUrl.substring(imgUrl.lastIndexOf("."));

			for (int i = 0; i < pictureSuffixName.length; i++) {

				if (pictureSuffixName[i].equalsIgnoreCase(suffixName)) {
					return true;
				}

			}
		}
		return false;
	}

	/**
	 * Convert map key-value to namevaluepair list
	 * 
	 * @param keyvalues
	 *            key-value map
	 * 
	 * @return namevaluepair list, is empty otherwise
	 */
	public static List<NameValuePair> converMapToList(Map<String, String> keyvalues) {
		List<NameValuePair> ret = new ArrayList<NameValuePair>();
		if (keyvalues == null || keyvalues.keySet().isEmpty()) {
			return ret;
		}
		Iterator<String> iter = keyvalues.keySet().iterator();
		if (iter != null) {
			while (iter.hasNext()) {
				String key = iter.next();
				String value = keyvalues.get(key);
				// Entries with an empty key or value are left out, so the list can be shorter than
				// the map, and its order follows the map's key iteration.
				if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
					continue;
				}
				NameValuePair keyvalue = new BasicNameValuePair(key, value);
				ret.add(keyvalue);
			}
		}
		return ret;
	}

	/**
	 * Creates a query string from a list of NameValuePairs joined by '&'.
	 * 
	 * @param parameters
	 *            a List of BasicNameValuePairs
	 * @param karov
	 *            escape or not
	 * @return the query string
	 */
	public static String encodeUrl(List<NameValuePair> parameters, boolean karov) {
		StringBuilder result = new StringBuilder();
		if (parameters == null) {
			return result.toString();
		}

		boolean first = true;

		int len = parameters.size();
		for (int i = 0; i < len; i++) {
			// The separator goes in before every entry after the first, before that entry's null
			// and empty checks run.
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			NameValuePair parameter = parameters.get(i);

			if (parameter == null) {
				continue;
			}

			String paraKey = TextUtils.isEmpty(parameter.getName()) ? "" : parameter.getName().trim();
			String paraValue = TextUtils.isEmpty(parameter.getValue()) ? "" : parameter.getValue().trim();

			if (TextUtils.isEmpty(paraKey) || TextUtils.isEmpty(paraValue)) {
				NetroidLog.e(TAG + "->invalid arguments:key=" + paraKey + ",value=" + paraValue);
				continue;
			}

			// With karov set, key and value are each encoded as UTF-8 form data (a space becomes
			// '+'); otherwise the trimmed text is appended as is.
			if (karov) {
				try {
					result.append(URLEncoder.encode(paraKey, "UTF-8") + "=" + URLEncoder.encode(paraValue, "UTF-8"));
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
			} else {
				result.append(paraKey + "=" + paraValue);
			}
		}

		return result.toString();
	}

	public static String getFileName(String pathandquery) {
		String fileName = null;
		if (!TextUtils.isEmpty(pathandquery) && pathandquery.contains("/") && pathandquery.contains("?")) {
			// Takes the text between the last '/' before the last '?' and that '?', so
			// "/dl/a.apk?v=2" gives "a.apk"; without both characters the result is null.
			fileName = pathandquery.substring(pathandquery.substring(0, pathandquery.lastIndexOf("?")).lastIndexOf("/") + 1, pathandquery.lastIndexOf("?"));
		}
		return fileName;
	}

	public static String getFileName(HttpURLConnection conn, String url) {
		String filename = null;
		if (conn != null) {
			int i = 0;
			// Header fields are read by index until a value comes back empty; a field such as the
			// status line can have no key, hence the key check below.
			while (true) {

				String mine = conn.getHeaderField(i);
				String key = conn.getHeaderFieldKey(i);

				if (TextUtils.isEmpty(mine)) {
					break;
				}

				if (!TextUtils.isEmpty(key) && "content-disposition".equals(key.toLowerCase())) {
					// The value is lowercased before matching and the group takes everything after
					// "filename=", so `attachment; filename="A.zip"` yields `"a.zip"` with its
					// quotes.
					Matcher m = Pattern.compile(".*filename=(.*)").matcher(mine.toLowerCase());
					if (m.find()) {
						filename = m.group(1);
						if (TextUtils.isEmpty(filename) && !TextUtils.isEmpty(url) && url.contains("/")) {
							if (url.contains("?")) {
								// This fallback cuts at the first '?', whereas getFileName(String)
								// cuts at the last.
								filename = url.substring(url.substring(0, url.indexOf("?")).lastIndexOf("/") + 1, url.indexOf("?"));
							} else {
								filename = url.substring(url.lastIndexOf("/") + 1);
							}
						}
					}
				}
				i++;
			}

			// With no name from the headers, the URL's last path segment is used; a null
			// connection returns null.
			if (TextUtils.isEmpty(filename) && !TextUtils.isEmpty(url) && url.contains("/")) {
				if (url.contains("?")) {
					filename = url.substring(url.substring(0, url.indexOf("?")).lastIndexOf("/") + 1, url.indexOf("?"));
				} else {
					filename = url.substring(url.lastIndexOf("/") + 1);
				}
			}
		}
		return filename;
	}

	/**
	 * Get filter conditions from RequestURL with NameValuePair.
	 * 
	 * @param requestUrl
	 * @param splitChar
	 *            separator used to join repeated values of a multiValuePara key
	 * @param multiValuePara
	 *            keys whose repeated values are joined by splitChar
	 * @return
	 */
	public static List<NameValuePair> getFilterConditions(String requestUrl, String splitChar, String[] multiValuePara) {
		List<NameValuePair> result = new ArrayList<NameValuePair>();
		Map<String, String> pairs = new HashMap<String, String>();
		if (!TextUtils.isEmpty(requestUrl) && requestUrl.contains("=")) {
			String[] keyAndValues = requestUrl.split("&");
			if (keyAndValues != null && keyAndValues.length > 0) {
				for (int i = 0; i < keyAndValues.length; i++) {
					String keyandValuesItem = keyAndValues[i];
					if (!TextUtils.isEmpty(keyandValuesItem) && keyandValuesItem.contains("=")) {
						// Limit -1 keeps a trailing empty string, so "k=" gives index 1 as ""; in
						// "a=b=c" the value is "b" and the rest is dropped.
						String[] keyandValue = keyandValuesItem.split("=", -1);
						if (!TextUtils.isEmpty(keyandValue[0])) {
							// A repeated key listed in multiValuePara (ignoring case) has its
							// value appended after splitChar: "t=1&t=2" with "," and {"t"} gives
							// "1,2". Other repeats keep the first value, and multiValuePara must
							// be non-null once a key repeats.
							if (pairs.containsKey(keyandValue[0])) {
								for (int j = 0; j < multiValuePara.length; j++) {
									String mvp = multiValuePara[j];
									if (keyandValue[0].equalsIgnoreCase(mvp)) {
										pairs.put(keyandValue[0], pairs.get(keyandValue[0]) + splitChar + keyandValue[1]);
									}
								}
							} else {
								String value = TextUtils.isEmpty(keyandValue[1]) ? "" : keyandValue[1];
								pairs.put(keyandValue[0], value);
							}
						}
					}
				}
			}
			// Keys with empty values are dropped by converMapToList, and the output follows
			// HashMap order rather than query order.
			result.addAll(converMapToList(pairs));

		}
		return result;
	}
}
