/*
 * Update handler for a book pair that exposes the server and local Book, and the local package
 * builder, by casting the base copies to the book types.
 */
package com.tv189.edu.update.ilip;

import com.tv189.edu.update.UpdateLog;
import com.tv189.edu.update.ilip.entity.Book;
import com.tv189.edu.update.zip.ZipUpdateHandler;

public class BookUpdateHandler extends ZipUpdateHandler {
	public BookUpdateHandler(BookServerCopy serverCopy, BookLocalCopy localCopy, UpdateLog log) {
		super(serverCopy, localCopy, log);
	}

    /**
     * get mServerBook
     * @return 服务器书籍；可能为null
     */
    public Book getServerBook() {
        // The server copy may be absent, so it is null-checked; the local copy is cast without a
        // check.
        return (null == mServerCopy ? null : ((BookServerCopy)mServerCopy).getBook());
    }

    /**
     * get mLocalBook
     * @return 本地书籍；可能为null
     */
    public Book getLocalBook() {
        return ((BookLocalCopy)mLocalCopy).getBook();
    }
    
    public PackageListBuilder getPackageListBuilder() {
        return ((BookLocalCopy)mLocalCopy).getPackageListBuilder();
    }
}
