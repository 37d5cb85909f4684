// Stand-in for httpclientandroidlib's TextUtils (ch.boye.httpclientandroidlib.util).
package ch.boye.httpclientandroidlib.util;

public final class TextUtils {
    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }
}
