/*
 * Runs JavaScript functions inside a WebView by building javascript: URLs and passing them to
 * loadUrl. Each string argument is placed inside a single-quoted JS literal, so it is first run
 * through escapeJsString or Base64-encoded. The two callJavascript variants also log the current
 * time after loading.
 */
package com.zalvafen.tv189.interfaces;

import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;

import com.zalvafen.tv189.elipcomlib.utils.DateUtils;

public class JsBridge {
    private static final String TAG = JsBridge.class.getSimpleName();

    public static void showRatingResult2(WebView wv, String result) {
        wv.loadUrl(String.format("javascript:showRatingResult('%s')", escapeJsString(result)));
    }

    public static void pageEnd2(WebView wv) {
        wv.loadUrl(String.format("javascript:pageEnd()"));
    }

    public static void showVolume2(WebView wv, String volume) {
        wv.loadUrl(String.format("javascript:showVolume('%s')", escapeJsString(volume)));
    }

    /**
     * Escapes one character at a time so the result can sit inside a quoted JS literal, so it's
     * becomes it\'s. A null input returns null, which String.format then writes as the text null
     * inside the quotes.
     */
    private static String escapeJsString(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                // The percent sign is written as \x25, so the URL text holds no percent sign while
                // the script still reads '%'.
                case '%': sb.append("\\x25"); break;
                // Angle brackets become hex escapes, so </script> turns into \x3c/script\x3e and
                // no literal tag text reaches the page.
                case '<': sb.append("\\x3c"); break;
                case '>': sb.append("\\x3e"); break;
                default:
                    if (c < 0x20 || c == '\u2028' || c == '\u2029') {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    //第一个参数Base64编码后传递过去
    public static void callJavascript(WebView wv, String js, String param1, String param2) {
        // Loading time
        wv.loadUrl("javascript:" + js + "('"
                + new String(Base64.encode(param1.getBytes(), android.util.Base64.DEFAULT))
                + "','" + escapeJsString(param2) + "')");
        String t = DateUtils.getInstance().getCurrentDateTime();
        Log.i(TAG, "===loadingfinish===" + t);

    }
    //Mode为0，表示第一个参数Base64编码后传递过去；否则直接传过去
    public static void callJavascriptWithMode(WebView wv, String js, String param1, String param2,int mode) {
        // Loading time
        String scriptStr="";
        // Mode 0 Base64-encodes param1, whose output holds no quote or backslash, and escapes only
        // param2. Any other mode escapes both, because mode 1 and the else branch build the same
        // string.
        if(mode==0){
            scriptStr = "javascript:" + js + "('"
                    + new String(Base64.encode(param1.getBytes(), android.util.Base64.DEFAULT))
                    + "','" + escapeJsString(param2) + "')";
        }else if (mode == 1) {
            scriptStr=String.format("javascript:"+js+"('%s','%s')",escapeJsString(param1),escapeJsString(param2));
        }else {
            scriptStr=String.format("javascript:"+js+"('%s','%s')",escapeJsString(param1),escapeJsString(param2));
        }
            wv.loadUrl(scriptStr);
            String t = DateUtils.getInstance().getCurrentDateTime();
            Log.i(TAG, "===loadingfinish===" + t);

    }
}
