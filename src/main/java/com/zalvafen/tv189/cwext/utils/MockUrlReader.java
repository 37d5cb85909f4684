/*
 * Reads API and upload base URLs from another app's content provider, falling back to defaults
 * supplied by the caller. The first row of the query is copied into a map keyed by column name,
 * and the map is kept only if the row's signature check passes. An unsigned or altered row
 * therefore yields the default, exactly as a missing provider, an empty cursor or an empty column
 * does.
 */
package com.zalvafen.tv189.cwext.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.tv189.edu.util.Md5Helper;

import java.util.Map;
import java.util.TreeMap;

public class MockUrlReader {

    private static final String AUTHORITY = "com.zalvafen.tv189.elipmockinfo.info";
    private static final String URL_URI = "content://" + AUTHORITY + "/url_info";

    public static String readApiUrl(Context context, String defaultUrl) {
        Uri uri = Uri.parse(URL_URI);
        String url = querySingleValue(context, uri, "api_url", defaultUrl);
        return url;
    }

    public static String readUploadUrl(Context context, String defaultUrl) {
        Uri uri = Uri.parse(URL_URI);
        String url = querySingleValue(context, uri, "upload_url", defaultUrl);
        return url;
    }

    /**
     * Runs a fresh provider query on every call; returns defaultValue when the map is null, the
     * column is absent, or its value is null or empty.
     */
    private static String querySingleValue(Context context, Uri uri,
            String column, String defaultValue) {
        Map<String, String> data = queryData(context, uri);
        String url = null;
        if (data != null) {
            url = data.get(column);
        }
        
        return TextUtils.isEmpty(url) ? defaultValue : url;
    }

    /**
     * Reads only the first row, taking every column as a string keyed by its column name, and
     * closes the cursor whether or not a row was found. A failed signature discards the whole map,
     * so no column from that row is used.
     */
    private static Map<String, String> queryData(Context context, Uri uri) {
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(uri, null, null, null, null);
        Map<String, String> data = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                data = new TreeMap<String, String>();
                int columns = cursor.getColumnCount();
                String[] values = new String[columns];
                for (int i = 0; i < columns; i++) {
                    values[i] = cursor.getString(i);
                    data.put(cursor.getColumnName(i), values[i]);
                }
                if (!checkSign(values)) {
                    data = null;
                }
            }
            cursor.close();
        }
        return data;
    }

    // The last value is the MD5 of all preceding values followed by the secret key.
    private static boolean checkSign(String[] values) {
        // Values are joined in cursor column order: with columns a, b, sig, the hash of a then b
        // then the key must equal sig. A null column adds the text "null" to the joined string,
        // and fewer than two columns always fails.
        boolean result = false;
        if (values != null) {
            if (values.length < 2) {
                result = false;
            } else {
                int last = values.length - 1;
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < last; i++) {
                    sb.append(values[i]);
                }
                String sign = sb.append("SIGN_SECRET_KEY_PLACEHOLDER").toString();
                if (Md5Helper.encode(sign).equals(values[last])) {
                    result = true;
                }
            }
        }
        return result;
    }

}
