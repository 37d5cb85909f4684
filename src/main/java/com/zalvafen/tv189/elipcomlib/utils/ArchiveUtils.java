/*
 * Unpacks .zip archives with java.util.zip and .rar archives with junrar into an output folder.
 * Before each file is written, checkInside checks that its resolved path stays inside that folder.
 * Any failure is passed back to the caller, and unrar closes its open streams first.
 */
package com.zalvafen.tv189.elipcomlib.utils;

import android.util.Log;

import com.github.junrar.Archive;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ArchiveUtils {

    /**
     * 解压.zip文件
     *
     * @param filename //文件名
     * @param outpath  //输出路径
     */
    public static void unzip(String filename, String outpath) throws Exception {
        Log.v("XZip", "UnZipFolder(String, String)");
        try {
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(filename));
            ZipEntry zipEntry;
            String szName = "";

            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outpath + File.separator + szName);
                    if (!folder.exists()) {
                        folder.mkdirs();
                    }
                } else {
                    //获取文件的输出流
                    File file = new File(outpath + File.separator + szName);
                    checkInside(file, outpath);
                    // The parent folder must already exist, for example from an earlier directory
                    // entry; otherwise createNewFile throws.
                    file.createNewFile();
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    out.close();
                }
            }
            inZip.close();
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. Appending the separator stops "/out" from
     * accepting "/outside/x", and an entry "../x" under "/sdcard" resolves to "/x" and is
     * rejected.
     */
    private static void checkInside(File target, String outpath) throws IOException {
        String base = new File(outpath).getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Entry is outside of the target directory: " + target.getPath());
        }
    }

    @Override
    public void finalize() throws Throwable {

    }

    /**
     * 解压.rar包
     *
     * @param filename //文件名
     * @param outpath  //输出路径
     * @throws Exception
     */
    public static void unrar(String filename, String outpath) throws Exception {
        FileOutputStream fos = null;
        Archive archive = null;
        try {
            archive = new Archive(new File(filename));
            FileHeader file = archive.nextFileHeader();
            // 每个条目都会在目标路径后追加一个分隔符
            String baseDir = outpath;

            while (file != null) {
                if (!file.isDirectory()) {
                    String entryName = file.getFileName().trim();
                    String name;
                    // Entry names are converted to the platform separator: backslashes become
                    // slashes on '/' systems, and the reverse elsewhere.
                    if (File.separator.equals("/")) {
                        //For Linux system
                        baseDir += "/";
                        name = baseDir + entryName.replaceAll("\\\\", "/");
                    } else {
                        name = baseDir + entryName.replaceAll("/", "\\\\");
                    }
                    checkInside(new File(name), outpath);
                    // The entry's parent folder, up to the last separator, is created before the
                    // file is opened.
                    File f1 = new File(name.substring(0, name.lastIndexOf(File.separator)));
                    if (!f1.exists() || !f1.isDirectory()) {
                        f1.mkdirs();
                    }
                    fos = new FileOutputStream(new File(name));
                    archive.extractFile(file, fos);
                    fos.close();
                }
                file = archive.nextFileHeader();
            }
            archive.close();
        } catch (Throwable e) {
            if (null != fos) {
                try {
                    fos.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            if (null != archive) {
                try {
                    archive.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            throw e;
        }
    }

}
