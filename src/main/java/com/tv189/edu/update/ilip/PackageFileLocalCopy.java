/*
 * Local copy of one package, whose key and version come from "book.txt" rather than from files on
 * disk. initFromDir checks the parent directory and passes it as the folder to
 * FolderLocalCopy.init.
 */
package com.tv189.edu.update.ilip;

import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.Version;
import com.tv189.edu.update.zip.FolderLocalCopy;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 本地包
 */
public class PackageFileLocalCopy extends FolderLocalCopy {


    /**
     * PackageListBuilder passes "0.0" for an empty copy, or the saved version for an entry from
     * "book.txt".
     */
    public PackageFileLocalCopy(String key, File parent, ExecutorService executor,
                                UpdateLog log, Version version) {
        initFromDir(key, parent, executor, log, version);
    }

    /**
     * 从指定配置初始化。
     * @param key 键
     * @param parentDir 父文件路径
     * @param executor 线程
     * @param log 日志
     * @param version 版本
     */
    private void initFromDir(String key, File parentDir, ExecutorService executor, UpdateLog log, Version version) {
        // Preconditions: both must be set and parentDir must not be a file, otherwise a
        // RuntimeException is thrown.
        if (null == parentDir || null == executor) {
            throw new RuntimeException("please call config first!");
        }

        if (parentDir.isFile()) {
            throw new RuntimeException(parentDir.getAbsolutePath() + " is a File!");
        }

        File dir = new File(parentDir, key);
        if (parentDir.isFile()) {
            throw new RuntimeException(dir.getAbsolutePath() + " is a File!");
        }

        init(key, version, parentDir, executor, log);
    }

}
