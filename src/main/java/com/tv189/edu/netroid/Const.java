/*
 * Shared constants: the user agent string, a 2 MiB memory cache size, and the 50 MiB disk cache
 * size and its folder name.
 */
package com.tv189.edu.netroid;

/**
 * Netroid constant parameters.
 */
class Const {

    public static final String USER_AGENT = "netroid.cn";
    public static final int HTTP_MEMORY_CACHE_SIZE = 2 * 1024 * 1024;
    public static final int HTTP_DISK_CACHE_SIZE = 50 * 1024 * 1024;
    public static final String HTTP_DISK_CACHE_DIR_NAME = "netroid";

}
