package com.zalvafen.tv189.elipcomlib.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

/**
 * 文件读写工具；授权缓存（OutlinePermission 的 JSON）以 Wi-Fi MAC 为名存放在应用私有目录
 */
public class FileUtils3 {

    /**
     * A null path gives false rather than throwing; isFileExist and isFileExists below return the
     * same result.
     */
    public static boolean fileExists(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean isFileExist(String path) {
        return fileExists(path);
    }

    public static boolean isFileExists(String path) {
        return fileExists(path);
    }

    /** 建好父目录 */
    public static void prepareFile(String path) {
        // A bare file name has no parent, so nothing is created; an existing parent is left as it
        // is.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    /** 建好父目录和空文件 */
    public static File createFile(String path) {
        // An existing file is kept unchanged. An IOException is only logged, so the returned File
        // may not exist on disk.
        prepareFile(path);
        File file = new File(path);
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static File createFile(String dir, String fileName) {
        return createFile(new File(dir, fileName).getPath());
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean writeFile(String path, String text) {
        try {
            // Stores the text as UTF-8. Returns false only when an IOException reaches here.
            saveStreamToFile(path, new ByteArrayInputStream(text.getBytes("UTF-8")));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void saveStreamToFile(String path, InputStream in) throws IOException {
        prepareFile(path);
        // FileOutputStream truncates any existing file, so the old content is replaced rather than
        // appended to.
        OutputStream out = new FileOutputStream(path);
        try {
            copy(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /** 文件不存在时返回空内容 */
    public static StringBuilder readFile(String path, String charset) {
        // A missing file or a read error is only logged; the result holds whatever was read before
        // it, which is empty for a missing file.
        StringBuilder builder = new StringBuilder();
        try {
            Reader reader = new InputStreamReader(new FileInputStream(path), charset);
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) > 0) {
                builder.append(buf, 0, n);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return builder;
    }

    /**
     * Any read failure gives null, never partial bytes.
     */
    public static byte[] readFileBytes(File file) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            InputStream in = new FileInputStream(file);
            try {
                copy(in, out);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.toByteArray();
    }

    /** 应用私有目录下的文件 */
    public static void writeFile(Context context, String content, String fileName) {
        // The name is resolved under getFilesDir(). A name containing '/' gets its subdirectories
        // created by prepareFile.
        writeFile(new File(context.getFilesDir(), fileName).getPath(), content);
    }

    public static String readFile(Context context, String fileName) {
        File file = new File(context.getFilesDir(), fileName);
        // null means the file does not exist, while an existing empty file gives "".
        return file.exists() ? readFile(file.getPath(), "UTF-8").toString() : null;
    }

    public static void saveToFile(Context context, String json, String fileName) {
        writeFile(context, json, fileName);
    }

    public static String readFromFile(Context context, String fileName) {
        return readFile(context, fileName);
    }

    /**
     * Every key/value helper below ends up here, so the key is the file name under getFilesDir().
     */
    public static void putString(String key, String value, Context context) {
        writeFile(context, value, key);
    }

    public static String getString(String key, Context context) {
        return readFile(context, key);
    }

    public static void writeFile(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static void saveToFile(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static void savePermission(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static void saveJson(String key, String value, Context context) {
        putString(key, value, context);
    }

    public static String readPermissionFile(String key, Context context) throws IOException {
        // A missing file becomes an IOException that names the key; an empty file still returns
        // "".
        String json = getString(key, context);
        if (json == null) {
            throw new IOException("no permission file " + key);
        }
        return json;
    }

    /** 目录下每本书的 config.txt 路径 */
    public static ArrayList<String> getFilePaths(String dir) {
        // Looks only one level down: each direct child that holds a regular config.txt. A missing
        // or unreadable directory gives an empty list.
        ArrayList<String> paths = new ArrayList<String>();
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                File config = new File(file, "config.txt");
                if (config.isFile()) {
                    paths.add(config.getPath());
                }
            }
        }
        return paths;
    }

    /** URL 或路径中的文件名（去掉查询串） */
    public static String getFileName(String url) {
        String path = url.split("\\?")[0];
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    public static long getDirSize(String dir) {
        long size = 0;
        File[] files = new File(dir).listFiles();
        if (files != null) {
            for (File file : files) {
                // Recursive sum of file lengths; directory entries themselves add nothing.
                size += file.isDirectory() ? getDirSize(file.getPath()) : file.length();
            }
        }
        return size;
    }

    public static String formatSize(long size) {
        // The threshold is 1048576 bytes: 1572864 gives "1.50MB" and 512 gives "0.50KB".
        if (size >= 1024 * 1024) {
            return String.format("%.2fMB", size / 1024f / 1024f);
        }
        return String.format("%.2fKB", size / 1024f);
    }

    public static String getFileMd5(File file) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) > 0) {
                digest.update(buf, 0, n);
            }
            in.close();
            // BigInteger(1, …) reads the digest as positive and %032x pads leading zeros, so the
            // result is always 32 hex digits. Any failure gives null.
            return String.format("%032x", new BigInteger(1, digest.digest()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Closes neither stream; the callers do that.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
    }
}
