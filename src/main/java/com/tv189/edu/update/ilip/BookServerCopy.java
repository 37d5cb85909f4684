/*
 * Server-side copy of a book, wrapping a Book entity. When a Book is given, ZipServerCopy.init
 * receives the bookId as key, the book's version and path, and a "<bookId>.download" folder under
 * the download directory. The no-argument constructor, used for a missing server half, leaves
 * everything unset.
 */
package com.tv189.edu.update.ilip;

import com.tv189.edu.update.DotVersion;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.zip.ZipServerCopy;

import java.io.File;
import java.util.concurrent.ExecutorService;

/**
 * 书籍服务器副本
 */
public class BookServerCopy extends ZipServerCopy {

    private static final String DOWNLOAD_DIR_SUFFIX = ".download";

    private Book mBook;  // Book对象,可以为空

    public BookServerCopy() {
    }


    public BookServerCopy(Book book, File downloadDir, ExecutorService executor, DownloadManager downloader, UpdateLog log) {
        initFromBook(book, downloadDir, executor, downloader, log);
    }

    /**
     * 从指定Book开始初始化。
     * @param book 指定Book
     */
    private void initFromBook(Book book, File downloadDir, ExecutorService executor,
                              DownloadManager downloader, UpdateLog log) {
        // These are checked before the book, so missing configuration throws even when the book is
        // null.
        if (null == downloadDir || null == executor || null == downloader) {
            throw new RuntimeException("please call config first!");
        }

        if (downloadDir.isFile()) {
            throw new RuntimeException(downloadDir.getAbsolutePath() + " is a file");
        }

        mBook = book;
        // With a null book init is skipped, and getBook returns null.
        if (null != mBook) {
            init(mBook.bookId, new DotVersion(mBook.version), mBook.path,
                    new File(downloadDir, mBook.bookId + DOWNLOAD_DIR_SUFFIX), executor, downloader, log, mBook.bookId,
                    false, false);
        }
    }

    /**
     * 获取书籍。
     * @return 书籍对象；null表示不存在
     */
    public Book getBook() {
        return mBook;
    }
}
