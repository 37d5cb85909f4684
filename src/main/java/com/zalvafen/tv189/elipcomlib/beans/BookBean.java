/*
 * Describes a book with its units, download state and a linked book, and passes it between Android
 * components as a Parcelable. writeToParcel and CREATOR.createFromParcel move the fields in one
 * fixed order that differs from the declaration order. Any added or reordered field must change
 * both methods the same way, or every later value is read into the wrong field. The unit and group
 * lists are written as lists and read back with the matching class loader.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class BookBean implements Parcelable {

	private String bookType; 
	private int type;
	private String relatedBookId;
	private int relativeBookHasDown;
	
	private String relatedBookName;
	
	public String getBookType() {
		return bookType;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}
	
	
	
	public int getRelativeBookHasDown() {
		return relativeBookHasDown;
	}

	public void setRelativeBookHasDown(int relativeBookHasDown) {
		this.relativeBookHasDown = relativeBookHasDown;
	}

	public String getRelatedBookId() {
		return relatedBookId;
	}

	public void setRelatedBookId(String relatedBookId) {
		this.relatedBookId = relatedBookId;
	}

	public String getRelatedBookName() {
		return relatedBookName;
	}

	public void setRelatedBookName(String relatedBookName) {
		this.relatedBookName = relatedBookName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	private String bookId;
	private String bookName;
	private String coverName;
	private String path;
	private String version;

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String id) {
		this.bookId = id;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String name) {
		this.bookName = name;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * May be null. Parcel.writeList writes a null list as a marker that readArrayList turns back
	 * into null.
	 */
	private ArrayList<UnitBean> unitList;
	private String sdPath;
	private String downloadStatus;

	public ArrayList<UnitBean> getUnitList() {
		return unitList;
	}

	public void setUnitList(ArrayList<UnitBean> unitList) {
		this.unitList = unitList;
	}

	public String getSdPath() {
		return sdPath;
	}

	public void setSdPath(String sdPath) {
		this.sdPath = sdPath;
	}

	public String getDownloadStatus() {
		return downloadStatus;
	}

	public void setDownloadStatus(String downloadStatus) {
		this.downloadStatus = downloadStatus;
	}

	private int downloaded_count;
	private int total_count;
	private ArrayList<GroupBean> downloadedList;
	private ArrayList<GroupBean> downloadingList;
	private String isSelect;

	public int getDownloaded_count() {
		return downloaded_count;
	}

	public void setDownloaded_count(int downloaded_count) {
		this.downloaded_count = downloaded_count;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}

	public ArrayList<GroupBean> getDownloadedList() {
		return downloadedList;
	}

	public void setDownloadedList(ArrayList<GroupBean> downloadedList) {
		this.downloadedList = downloadedList;
	}

	public ArrayList<GroupBean> getDownloadingList() {
		return downloadingList;
	}

	public void setDownloadingList(ArrayList<GroupBean> downloadingList) {
		this.downloadingList = downloadingList;
	}

	public String getIsSelect() {
		return isSelect;
	}

	public void setIsSelect(String isSelect) {
		this.isSelect = isSelect;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// sdPath goes first even though it is declared later, so createFromParcel must read it
		// first too.
		dest.writeString(sdPath);
		dest.writeString(bookId);
		dest.writeString(bookName);
		dest.writeString(coverName);
		dest.writeString(path);
		dest.writeString(version);
		// writeList writes each element with Parcel.writeValue, so UnitBean items must be a type a
		// Parcel can write.
		dest.writeList(unitList);
		dest.writeInt(total_count);
		dest.writeInt(downloaded_count);
		dest.writeString(isSelect);
		dest.writeString(downloadStatus);
		dest.writeString(relatedBookId);
		// An int sits between two strings here. Reading it with readString would shift every field
		// that follows.
		dest.writeInt(relativeBookHasDown);
		dest.writeString(bookType);
		dest.writeInt(type);
		dest.writeString(relatedBookName);
		dest.writeList(downloadedList);
		dest.writeList(downloadingList);
	}

	/**
	 * Parcelable needs this public static field named CREATOR to rebuild instances.
	 */
	public static final Parcelable.Creator<BookBean> CREATOR = new Creator<BookBean>() {
		
		@Override
		public BookBean[] newArray(int size) {
			return new BookBean[size];
		}
		
		@Override
		public BookBean createFromParcel(Parcel source) {
			// Built with the no-argument constructor and filled through the setters in the order
			// the fields were written.
			BookBean bookBean = new BookBean();
			bookBean.setSdPath(source.readString());
			bookBean.setBookId(source.readString());
			bookBean.setBookName(source.readString());
			bookBean.setCoverName(source.readString());
			bookBean.setPath(source.readString());
			bookBean.setVersion(source.readString());
			// The class loader lets the parcel find UnitBean when it reads list items back, and
			// the list comes back as a new ArrayList.
			bookBean.setUnitList(source.readArrayList(UnitBean.class.getClassLoader()));
			bookBean.setTotal_count(source.readInt());
			bookBean.setDownloaded_count(source.readInt());
			bookBean.setIsSelect(source.readString());
			bookBean.setDownloadStatus(source.readString());
			bookBean.setRelatedBookId(source.readString());
			bookBean.setRelativeBookHasDown(source.readInt());
			bookBean.setBookType(source.readString());
			bookBean.setType(source.readInt());
			bookBean.setRelatedBookName(source.readString());
			// Downloaded list, then downloading list, matching the last two writes.
			bookBean.setDownloadedList(source.readArrayList(GroupBean.class.getClassLoader()));
			bookBean.setDownloadingList(source.readArrayList(GroupBean.class.getClassLoader()));
			return bookBean;
		}
	};
}
