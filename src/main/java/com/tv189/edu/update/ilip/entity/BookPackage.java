package com.tv189.edu.update.ilip.entity;

/**
 * A resource package of a book: a zip or a media file listed in B_S_&lt;bookId&gt;.txt, and as a downloaded package in book.txt.
 */
public class BookPackage {

	private String type;
	private String path;
	private String bookId;
	private String packageName;
	private String version;
	private boolean hasDownload;
	// not written to book.txt: the book holds its packages
	private transient Book parent;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setHasDownload(boolean hasDownload) {
		this.hasDownload = hasDownload;
	}

	public void setParent(Book parent) {
		this.parent = parent;
	}
}
