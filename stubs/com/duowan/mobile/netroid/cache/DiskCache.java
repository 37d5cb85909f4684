// Stand-in for Netroid's DiskCache (com.duowan.mobile.netroid.cache): answers kept as files until they expire,
// oldest dropped past the size limit.
package com.duowan.mobile.netroid.cache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {

    public static class Entry {
        public final byte[] data;
        public final String charset;
        public long expireTime;

        public Entry(byte[] data, String charset) {
            this.data = data;
            this.charset = charset;
        }

        public boolean isExpired() {
            return expireTime < System.currentTimeMillis();
        }
    }

    private final File mRootDir;
    private final int mMaxBytes;

    public DiskCache(File rootDir, int maxBytes) {
        mRootDir = rootDir;
        mMaxBytes = maxBytes;
    }

    public synchronized Entry getEntry(String key) {
        File file = fileOf(key);
        if (!file.exists()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            if (!key.equals(in.readUTF())) {
                return null;
            }
            String charset = in.readUTF();
            long expireTime = in.readLong();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            Entry entry = new Entry(data, charset);
            entry.expireTime = expireTime;
            return entry;
        } catch (IOException e) {
            file.delete();
            return null;
        } finally {
            close(in);
        }
    }

    public synchronized void putEntry(String key, Entry entry) {
        mRootDir.mkdirs();
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(fileOf(key)));
            out.writeUTF(key);
            out.writeUTF(entry.charset);
            out.writeLong(entry.expireTime);
            out.writeInt(entry.data.length);
            out.write(entry.data);
        } catch (IOException e) {
            fileOf(key).delete();
        } finally {
            close(out);
        }
        trim();
    }

    private void trim() {
        File[] files = mRootDir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (int i = 0; total > mMaxBytes && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private File fileOf(String key) {
        return new File(mRootDir, Integer.toHexString(key.hashCode()) + "-" + key.length());
    }

    private static void close(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException ignored) {
        }
    }
}
