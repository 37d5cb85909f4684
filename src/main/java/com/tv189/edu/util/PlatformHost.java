package com.tv189.edu.util;

/**
 * The one setting that points the platform hosts the code fixes (config.example, homework.example, 203.0.113.x, ...)
 * at another server: the system property "elip.platform", e.g. http://127.0.0.1:8090/. Unset, URLs stay as they are.
 */
public final class PlatformHost {

    public static final String PROPERTY = "elip.platform";

    private PlatformHost() {
    }

    public static String map(String url) {
        String base = System.getProperty(PROPERTY);
        int host = url == null ? -1 : url.indexOf("://") + 3;
        if (base == null || base.length() == 0 || host < 3) {
            return url;
        }
        int path = url.indexOf('/', host);
        String name = url.substring(host, path < 0 ? url.length() : path).split(":")[0];
        if (!name.endsWith(".example") && !name.startsWith("203.0.113.")) {
            return url;
        }
        return base.replaceAll("/+$", "") + (path < 0 ? "/" : url.substring(path));
    }
}
