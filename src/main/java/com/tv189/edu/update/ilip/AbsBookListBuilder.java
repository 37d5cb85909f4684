/*
 * Builds the list of book update handlers by pairing server and local book copies through the
 * AbsZipListBuilder base. Local copies come from each subfolder of the zips directory, except
 * "cache" and "resource". Server copies are delivered by subclasses through getServerCopys; the
 * background server step here does nothing. Each pair becomes a BookUpdateHandler, and a missing
 * half is filled with an empty copy. cleanList clears each handler's package list and pauses
 * downloads before dropping the list.
 */
package com.tv189.edu.update.ilip;

import com.tv189.edu.update.CopiesPairHelper;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.Listener;
import com.tv189.edu.update.UpdateHandler;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.zip.AbsZipListBuilder;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;

public abstract class AbsBookListBuilder extends AbsZipListBuilder<BookUpdateHandler, BookServerCopy, BookLocalCopy> {

    public AbsBookListBuilder(File zipsDir, ExecutorService executor,
                              DownloadManager downloader, UpdateLog log) {
        super(zipsDir, executor, downloader, log);
    }

    /**
     * 产生一个服务器副本。
     * @param local 本地副本
     * @return 服务器副本
     */
    @Override
    protected BookServerCopy genEmptyServerCopy(BookLocalCopy local) {
        return new BookServerCopy();
    }

    /**
     * 产生一个本地副本。
     * @param server 服务器副本
     * @return 本地副本
     */
    @Override
    protected BookLocalCopy genEmptyLocalCopy(BookServerCopy server) {
        // The empty local copy uses the server key as its folder name under mZipsDir. A server
        // book with no local folder therefore maps to a folder that may not exist yet, and
        // BookLocalCopy then gives it version "0".
        return new BookLocalCopy(server.getKey(), mZipsDir, mExecutor, mDownloader, mLog);
    }

    /**
     * 从给定的Pair中新建一个Item。
     * @param pair 一Pair
     * @return 新产生的Item。
     */
    @Override
    protected BookUpdateHandler newItemFromPair(CopiesPairHelper.Pair<BookServerCopy, BookLocalCopy> pair) {
        return new BookUpdateHandler(pair.serverCopy, pair.localCopy, mLog);
    }

    /**
     * 后台获取服务器副本，空实现。
     */
    @Override
    protected void getServerCopysInBg() throws Exception {
    }

    /**
     * 后台执行获取本地副本。
     * @throws Exception
     */
    @Override
    protected void getLocalCopysInBg() throws Exception {
        // 获取子文件夹并排除cache和resource目录
        File[] children = mZipsDir.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                // Each accepted folder name becomes a book key; "cache" and "resource" are skipped
                // so they are not treated as books.
                return pathname.isDirectory() &&
                        !"cache".equals(pathname.getName()) &&
                        !"resource".equals(pathname.getName());
            }
        });

        // 没有zip包的情况。
        if (null == children) {
            // listFiles returns null when the directory is missing or cannot be read, so an empty
            // list is set instead and later pairing never sees null.
            mLocalCopyList = new ArrayList<>(0);
            return;
        }

        // 生成本地副本列表
        mLocalCopyList = new ArrayList<>(children.length);
        for (File child : children) {
            mLocalCopyList.add(new BookLocalCopy(child.getName(),
                    mZipsDir, mExecutor, mDownloader, mLog));
        }
    }

    /**
     * 清空mItemList以便回收。
     */
    @Override
    public void cleanList() {
        if (null != mItemList) {
            for (BookUpdateHandler item : mItemList) {
                // Each handler's package list is cleaned first, and a handler still DOWNLOADING is
                // paused, so no download keeps running for an item that is about to be dropped.
                item.getPackageListBuilder().cleanList();
                if (item.getState() == UpdateHandler.State.DOWNLOADING) {
                    item.pasueUpdate();
                }
            }
            // After this the list is null until the next build.
            mItemList = null;
        }
    }

    /**
     * 获取一个服务器书籍副本列表。
     * @param listener 获取完毕后设置给listener
     */
    @Override
    protected abstract void getServerCopys(Listener listener);
}
