/*
 * Prepares signed request parameters. addCommonParams puts fixed client fields, and the logged-in
 * user's token, into a map. signParams sorts a NameValuePair list by name, hashes the joined
 * name=value text with MD5, and appends time and sign pairs. buildUrl attaches parameters to a URL
 * as a query string. signParams sorts and adds to the list it is given, so that list must be
 * mutable.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.text.TextUtils;

import com.zalvafen.tv189.elipcomlib.config.AppConfig;
import com.zalvafen.tv189.elipcomlib.beans.UserInfoBean;
import com.zalvafen.tv189.elippadtm.ElipApp;
import com.tv189.edu.util.DateUtil;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SignUtils {
    /**
     * Changes and returns the same map, overwriting any existing values for these keys. token is
     * added only when a user is logged in with a non-empty token.
     */
    public static Map<String, String> addCommonParams(Map<String, String> map) {

        map.put("platformType", String.valueOf(16));
        UserInfoBean userInfo = ElipApp.getInstance().getUserInfo();
        if (null != userInfo && !TextUtils.isEmpty(userInfo.getToken())) {
            map.put("token", userInfo.getToken());
        }

        map.put("appId", "YOUR_APP_ID");
        map.put("devId", AppConfig.channelCode);
        return map;
    }

    public static List<NameValuePair> signParams(List<NameValuePair> nameValuePairs) {
        String sign = null;
        boolean isFirst = true;
        String timeStamp = DateUtil.getCurrTimeStamp();
        StringBuilder signTmp = new StringBuilder();

        // Sorts by String.compareTo on the names, which is case-sensitive, so uppercase names come
        // before lowercase ones.
        Collections.sort(nameValuePairs, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareParams((NameValuePair) lhs, (NameValuePair) rhs);
            }

            public int compareParams(NameValuePair n1, NameValuePair n2) {
                return n1.getName().compareTo(n2.getName());
            }
        });

        if (nameValuePairs.size() > 0) {
            int i = 0;
            int nameValuePairsSize = nameValuePairs.size();
            while (i < nameValuePairsSize) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    signTmp.append("&");
                }
                signTmp.append(nameValuePairs.get(i).getName() + "=" + nameValuePairs.get(i).getValue());
                i++;
            }
            // A trailing '&' follows the last pair: b=2 and a=1 sign the text a=1&b=2&, and an
            // empty list signs the empty string.
            signTmp.append("&");
        }

        try {
            sign = md5(signTmp.toString());

            // time and sign are added after hashing, so neither is part of the signed text; the
            // timestamp is only sent as a separate parameter.
            nameValuePairs.add(new BasicNameValuePair("time", timeStamp));
            nameValuePairs.add(new BasicNameValuePair("sign", sign));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return nameValuePairs;
    }

    protected static String md5(String string) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        char hexDigits[] = {
                '0', '1', '2', '3',
                '4', '5', '6', '7',
                '8', '9', 'a', 'b',
                'c', 'd', 'e', 'f'
        };

        try {
            // getBytes uses the platform default charset, so how non-ASCII values hash depends on
            // that charset.
            byte[] btInput = string.getBytes();
            // 获得MD5摘要算法的 MessageDigest 对象
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            // 使用指定的字节更新摘要
            mdInst.update(btInput);
            // 获得密文
            byte[] md = mdInst.digest();
            // 把密文转换成十六进制的字符串形式
            int j = md.length;
            char str[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte is sign-extended to int, and the mask keeps only the high nibble. Byte
                // 0xA3 (-93) becomes 0xFFFFFFA3, >>> 4 gives 0x0FFFFFFA, and the mask gives a; the
                // low nibble then gives 3. The 16 digest bytes become 32 characters.
                str[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String buildUrl(String url, List<NameValuePair> params) {
        StringBuilder urlBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(url)) {
            urlBuilder.append(url);
            // When the URL already has a query, '&' is inserted only if there are params and the
            // URL doesn't already end with ? or &. An empty url gives an empty string whatever the
            // params.
            if (url.contains("?")) {
                if (params != null && !params.isEmpty() && !url.endsWith("?") && !url.endsWith("&")) {
                    urlBuilder.append("&");
                }
                urlBuilder.append(UrlUtils.buildQueryString(params, true));
            } else if (params != null && !params.isEmpty()) {
                urlBuilder.append("?").append(UrlUtils.buildQueryString(params, true));
            }
        }
        return urlBuilder.toString();
    }
}
