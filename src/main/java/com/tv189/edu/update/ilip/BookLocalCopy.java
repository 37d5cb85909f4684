/*
 * Represents one downloaded book folder: reads the book JSON "<key>.txt" (a Response wrapping a
 * Book) for the version and, if present, the record file "B_S_<key>.txt" listing the book's
 * packages. Record lines are split on "|" into BookPackage entries whose URLs are built from the
 * resource host. Media entries other than video are collected and merged into the folder's
 * "book.txt" at the last line. Every initialisation creates a fresh PackageListBuilder, which
 * reads "book.txt" and calls buildListAfterDownloadBook for server packages. After a delete or
 * unzip, initFromDir runs again so version, book and builder match the folder.
 */
package com.tv189.edu.update.ilip;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.tv189.edu.netroid.ilip.request.HttpRequestBaseBuilder;
import com.tv189.edu.update.DotVersion;
import com.tv189.edu.update.DownloadManager;
import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.ilip.entity.BookPackage;
import com.tv189.edu.update.ilip.entity.Response;
import com.tv189.edu.update.zip.FolderLocalCopy;
import com.tv189.edu.update.zip.ZipPackage;
import com.tv189.edu.util.FileUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

/**
 * 本地Book副本
 */
public class BookLocalCopy extends FolderLocalCopy {

    /**
     * With key "abc" the record file is "abc/B_S_abc.txt", while the book JSON is "abc/abc.txt".
     */
    private static final String RECORD_FILE_HEAD = "B_S_";
    private static final String TXT_SUFFIX = ".txt";
    private Book mBook;
    private DownloadManager mDownloader;
    /**
     * Holds the parent directory path, not the book folder; buildListAfterDownloadBook and
     * saveConfig append the bookId to it.
     */
    private String mBookDir;

    /**
     * Replaced on every initFromDir, and the previous builder is cleaned first.
     */
    private PackageListBuilder mPackageListBuilder;

    public BookLocalCopy(String recordKey, File parentDir, ExecutorService executor, DownloadManager downloader,
                         UpdateLog log) {
        // Must be set before initFromDir, because reading the record file during init calls
        // saveConfig, which builds its path from mBookDir.
        mBookDir = parentDir.toString();
        initFromDir(recordKey, parentDir, executor, downloader, log);
    }

    /**
     * 根据目录得到书籍json文件。
     * @param dir 书籍目录。
     * @return 书籍json文件
     */
    private File getBookJson(File dir) {
        return new File(dir, dir.getName() + TXT_SUFFIX);
    }

    private File getBookRecord(File dir) {
        return new File(dir, RECORD_FILE_HEAD + dir.getName() + TXT_SUFFIX);
    }

    /**
     * 从指定配置初始化。
     * @param recordKey 记录键
     * @param parentDir 父文件路径
     * @param executor 线程
     * @param downloader 下载器
     * @param log 日志
     */
    private void initFromDir(String recordKey, File parentDir, ExecutorService executor, DownloadManager downloader,
                             UpdateLog log) {
        if (null == parentDir || null == executor) {
            throw new RuntimeException("please call config first!");
        }

        if (parentDir.isFile()) {
            throw new RuntimeException(parentDir.getAbsolutePath() + " is a file");
        }

        File dir = new File(parentDir, recordKey);
        if (dir.isFile()) {
            throw new RuntimeException(dir.getAbsolutePath() + " is a file");
        }

        File bookRecord = getBookRecord(dir);
        // Stays "0" when the JSON file is absent or fails to parse, because exceptions are only
        // printed and init still runs with this value.
        String version = "0";
        Reader fileReader = null;
        // Set before reading because saveConfig writes "book.txt" into mDir while the record file
        // is being parsed.
        mDir = dir;
        mBook = null;
        // 读取默认配置文件。
        try {
            File bookFile = getBookJson(dir);
            if (bookFile.exists()) {
                fileReader = new FileReader(bookFile);
                // Gson needs the TypeToken to keep the generic Response<Book> type; the Book
                // itself is in the info field.
                Type bookType = new TypeToken<Response<Book>>(){}.getType();
                Response<Book> bookResponse = sGson.fromJson(fileReader, bookType);
                mBook = bookResponse.info;
                // A mismatched bookId throws, and the catch below swallows it, so mBook keeps the
                // parsed book but the version stays "0".
                if (!recordKey.equals(mBook.bookId)) {
                    throw new RuntimeException("bookId is different!");
                }
                version = mBook.version;
                // The package list is read only here and only when the record file exists.
                if (null != bookRecord && bookRecord.exists()) {
                    // 一次读取就将所有的文件建立完毕。
                    readPackagesFromFile(bookRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != fileReader) {
                try {
                    fileReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        init(recordKey, new DotVersion(version), dir, executor, log);
        mDownloader = downloader;
        // deleteInBg and overrideInBg re-enter initFromDir, so the old builder must be cleaned
        // before it is replaced.
        if (null != mPackageListBuilder) {
            mPackageListBuilder.cleanList();
        }
        mPackageListBuilder = new PackageListBuilder(this, mExecutor, mDownloader, mLog);

    }

    /**
     * 从记录文件重新读取包列表。
     */
    protected void buildListAfterDownloadBook() {
        // Requires mBook to be loaded. Since the bookId was checked to equal the key, this is the
        // same record file that initFromDir reads.
        readPackagesFromFile(getBookRecord(new File(mBookDir, mBook.bookId)));
    }

    /**
     * 逐行读取记录文件（各字段以|分隔），生成包列表。
     * @param recordFile 记录文件
     */
    private void readPackagesFromFile(File recordFile) {
        long currentTime = System.currentTimeMillis();
        ArrayList<BookPackage> packageList = new ArrayList<>();

        String str = FileUtils.readFile(recordFile, "UTF-8");
        // An empty or unreadable record returns early and leaves mBook.packageList and "book.txt"
        // unchanged.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        String[] s = str.split("\\n");
        Log.i(TAG, "str length:" + s.length + "str:" + str + "recordFile:" + recordFile);
        try {
            for (int i = 0; i< s.length; i++) {
                // The trailing "\r" is stripped so CRLF files split the same. Field 0 is the type,
                // field 1 the kind, field 2 a path.
                String[] array = s[i].replace("\r", "").split("\\|");
                // Zip lines need kind "zip" and last field "16". For example
                // "2|zip|a/b/pkg_1.2.zip|16" gives type "2", path host+"a/b/pkg_1.2.zip?plat=16",
                // name "pkg_1.2.zip" and version "1.2". Zip entries are not passed to saveConfig.
                if (array != null && array.length > 0 && array[1].equals("zip") && array[array.length - 1].equals("16")) {
                    BookPackage b = new BookPackage();
                    StringBuilder sb = new StringBuilder();
                    b.setType(array[0]);
                    sb.append(HttpRequestBaseBuilder.getResHost()).append(array[2]).append("?plat=16");
                    b.setPath(sb.toString());
                    b.setBookId(mBook.bookId);
                    String[] nameArray = array[2].split("/");
                    b.setPackageName(nameArray[nameArray.length - 1]);
                    String[] versionArray = array[2].split("_");
                    b.setVersion(versionArray[versionArray.length - 1].replace(".zip", ""));

                    packageList.add(b);
                    Log.i("zmf", "path:" + sb.toString() + ">>version:" + versionArray[versionArray.length - 1].replace(".zip", "") + ">>name:" + nameArray[nameArray.length - 1]);
                } else if (array != null && array.length > 0 && (array[1].equals("image") || array[1].equals("video") || array[1].equals("audio") || array[1].equals("swf"))) {
                    BookPackage b = new BookPackage();
                    b.setType(array[0]);
                    String version = array[array.length - 1];
                    String resName = array[array.length - 2];
                    String packageName = array[2];

                    String surfixTime = "&time=" + System.currentTimeMillis();

                    StringBuilder sb = new StringBuilder();
                    sb.append(HttpRequestBaseBuilder.getResHost()).append(resName).append("?plat=16").append(surfixTime);

                    b.setPath(sb.toString());

                    b.setVersion(version);
                    b.setParent(mBook);
                    b.setBookId(mBook.bookId);
                    resName = resName.substring(resName.lastIndexOf("/") + 1);
                    b.setPackageName(resName);
                    packageList.add(b);
                    // Video entries stay in the package list but are not recorded as downloaded in
                    // "book.txt".
                    if (!"video".equals(array[1])) {
                        saveConfig(b, false);
                    }
                }
                // On the last line, the collected entries are flushed to "book.txt"; this happens
                // even when that line matches neither kind.
                if (i == s.length - 1) {
                    saveConfig(null, true);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.e(TAG, "Read file:" + recordFile + " error!", e);
        }
        mBook.packageList = packageList;
        long endTime = System.currentTimeMillis();
        Log.i(TAG, "time consuming:" + (endTime - currentTime) + "ms,bookid:" + getBook().bookId);
    }

    /**
     * 获取Book。
     * @return Book；如果不存在返回null。
     */
    public Book getBook() {
        return mBook;
    }

    /**
     * 获取包列表构建器。
     * @return 包列表构建器
     */
    public PackageListBuilder getPackageListBuilder() {
        return mPackageListBuilder;
    }

    /**
     * 后台删除内容。
     * @throws Exception
     */
    @Override
    protected void deleteInBg() throws Exception {
        if (null != mPackageListBuilder) {
            mPackageListBuilder.cleanList();
        }

        // After the base deletion, the folder is re-read so that version, book and builder follow
        // what remains on disk.
        super.deleteInBg();
        // 重新创建从一个内容目录
        File parentDir = mDir.getParentFile();
        initFromDir(mKey, parentDir, mExecutor, mDownloader, mLog);
    }

    /**
     * 后台执行覆盖内容。
     * @param newZipPackage
     * @throws Exception
     */
    @Override
    protected void overrideInBg(ZipPackage newZipPackage) throws Exception {
        // 没有文件夹则创建。
        if (!mDir.exists()) {
            if (!mDir.mkdirs()) {
                throw new RuntimeException(mDir.getAbsolutePath() + " can not be created.");
            }
        }

        // 解压zip包
        if (!newZipPackage.unzip(mDir)) {
            throw new RuntimeException(newZipPackage.getAbsolutePath() + " can not be unzip to " + mDir.getAbsolutePath());
        }

        // 重新创建从一个内容目录
        File parentDir = mDir.getParentFile();
        // Re-reading after the unzip loads the new JSON and record file, which gives the new
        // version and package list.
        initFromDir(mKey, parentDir, mExecutor, mDownloader, mLog);
    }

    /**
     * Collects entries between saveConfig calls and is set back to null after each flush.
     */
    private List<BookPackage> bookPackageList;

    // 记录已下载的包，allDownloadFlag为true时合并写入book.txt
    private void saveConfig(BookPackage packageConfig, boolean allDownloadFlag) {
        // Only the name and version are copied, and each copy is marked as downloaded.
        if (!allDownloadFlag && null != packageConfig) {
            if (null == bookPackageList) {
                bookPackageList = new ArrayList<>();
            }
            BookPackage p = new BookPackage();
            p.setPackageName(packageConfig.getPackageName());
            p.setVersion(packageConfig.getVersion());
            p.setHasDownload(true);
            p.setHasDownload(true);
            bookPackageList.add(p);
        }
        if (allDownloadFlag) {
            // This is the same folder as mDir, because bookId was checked to equal the key.
            File file = new File(mBookDir + "/" + mBook.bookId, "book.txt");

            String jsonStr = FileUtils.readFile(file, "UTF-8");
            Book b = null;
            Log.i(TAG, "============jsonStr:" + jsonStr + "file.exists()" +  file.exists() + "file.isFile()" + file.isFile() + "file" + file.toString());

            if (!TextUtils.isEmpty(jsonStr)) {
                b = sGson.fromJson(jsonStr, Book.class);
            } else {
                b = new Book();
            }

            if (b.packageList == null) {
                b.packageList = new ArrayList<>();
            }
            // Saved entries with the same package name are removed, then the collected ones are
            // appended. For example, saved [a v1, b v1] with collected [a v2] becomes [b v1, a
            // v2].
            if (bookPackageList != null) {
                for (BookPackage p : bookPackageList) {
                    for (int i = b.packageList.size() - 1; i >= 0; i--) {
                        if (TextUtils.equals(p.getPackageName(), b.packageList.get(i).getPackageName())) {
                            b.packageList.remove(i);
                        }
                    }
                }
                b.packageList.addAll(bookPackageList);
            }
            bookPackageList = null;

            jsonStr = sGson.toJson(b);
            File destFile = new File(mDir, "book.txt");
            if (!FileUtils.writeFile(destFile, jsonStr)) {
                throw new RuntimeException("write package" + mKey + "error!");
            }
        }
    }
}
