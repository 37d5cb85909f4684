/*
 * A Parcelable record of one book's download state, sent from the download service to the book
 * management screen. The parcel constructor reads eight strings, then the four flags packed into
 * one boolean array, then the progress int array and finally the DownLoadInfo. writeToParcel
 * writes them in exactly the same order. Any field added or moved must change both methods the
 * same way, or every value read after that point will be wrong.
 */
package com.zalvafen.tv189.elippadtm.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import com.tv189.edu.update.ilip.entity.DownLoadInfo;

/**
 * 后台下载服务交给课本管理界面的一本书的下载状态
 */
public class LiteBookItem implements Parcelable {
	private String bookId;
	private String bookName;
	private String bookType;
	// 本地封面文件名（在dir下）
	private String coverName;
	// 服务端封面地址
	private String coverPath;
	private String dir;
	private String status;
	private String validityPeriod;
	private boolean canDelete;
	private boolean updating;
	private boolean firstDownload;
	private boolean needUpdate;
	private int[] progress;
	private DownLoadInfo downLoadInfo;

	public LiteBookItem() {
	}

	/**
	 * Used only by CREATOR. The read order must match writeToParcel field for field.
	 */
	private LiteBookItem(Parcel in) {
		bookId = in.readString();
		bookName = in.readString();
		bookType = in.readString();
		coverName = in.readString();
		coverPath = in.readString();
		dir = in.readString();
		status = in.readString();
		validityPeriod = in.readString();
		// Four slots because writeToParcel packs exactly four flags. The index order 0–3 must stay
		// canDelete, updating, firstDownload, needUpdate on both sides.
		boolean[] flags = new boolean[4];
		in.readBooleanArray(flags);
		canDelete = flags[0];
		updating = flags[1];
		firstDownload = flags[2];
		needUpdate = flags[3];
		// createIntArray returns null when a null array was written, so a missing progress value
		// stays null after the round trip.
		progress = in.createIntArray();
		// The class loader of DownLoadInfo is passed so that the parceled object can be rebuilt in
		// the receiving process.
		downLoadInfo = in.readParcelable(DownLoadInfo.class.getClassLoader());
	}

	/**
	 * The CREATOR field that Parcelable requires. The platform uses it to rebuild items and arrays
	 * of items from a parcel.
	 */
	public static final Creator<LiteBookItem> CREATOR = new Creator<LiteBookItem>() {
		@Override
		public LiteBookItem createFromParcel(Parcel source) {
			return new LiteBookItem(source);
		}

		@Override
		public LiteBookItem[] newArray(int size) {
			return new LiteBookItem[size];
		}
	};

	@Override
	public int describeContents() {
		// Zero because no file descriptors are written.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the same order that the private constructor reads.
		dest.writeString(bookId);
		dest.writeString(bookName);
		dest.writeString(bookType);
		dest.writeString(coverName);
		dest.writeString(coverPath);
		dest.writeString(dir);
		dest.writeString(status);
		dest.writeString(validityPeriod);
		// The four flags go into one boolean array, which the constructor reads back into a
		// four-slot array.
		dest.writeBooleanArray(new boolean[] { canDelete, updating, firstDownload, needUpdate });
		dest.writeIntArray(progress);
		// The flags passed in are handed on to the nested DownLoadInfo.
		dest.writeParcelable(downLoadInfo, flags);
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getBookName() {
		return bookName;
	}

	public void setBookName(String bookName) {
		this.bookName = bookName;
	}

	public void setBookType(String bookType) {
		this.bookType = bookType;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValidityPeriod() {
		return validityPeriod;
	}

	public void setValidityPeriod(String validityPeriod) {
		this.validityPeriod = validityPeriod;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}

	public boolean isFirstDownload() {
		return firstDownload;
	}

	public void setFirstDownload(boolean firstDownload) {
		this.firstDownload = firstDownload;
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	/**
	 * Returns the stored array itself, so changes made by a caller also show up in this item.
	 */
	public int[] getProgress() {
		return progress;
	}

	public void setProgress(int[] progress) {
		this.progress = progress;
	}

	public DownLoadInfo getDownLoadInfo() {
		return downLoadInfo;
	}

	public void setDownLoadInfo(DownLoadInfo downLoadInfo) {
		this.downLoadInfo = downLoadInfo;
	}
}
