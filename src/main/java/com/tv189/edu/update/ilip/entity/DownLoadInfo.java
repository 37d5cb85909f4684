/*
 * Snapshot of download progress: a timestamp, bytes done, total size, a name and a speed string.
 * It implements Parcelable so it can pass between Android components, and writeToParcel and
 * CREATOR must handle the five fields in the same order.
 */
package com.tv189.edu.update.ilip.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Progress of a book download at one moment, with the speed worked out from the one before; travels in LiteBookItem.
 */
public class DownLoadInfo implements Parcelable {

	private long lastTime;
	private long current;
	private long total;
	private String name;
	private String speed;

	/**
	 * Speed is not taken here and stays null until setSpeed is called.
	 */
	public DownLoadInfo(long lastTime, long current, long total, String name) {
		this.lastTime = lastTime;
		this.current = current;
		this.total = total;
		this.name = name;
	}

	public long getLastTime() {
		return lastTime;
	}

	public long getCurrent() {
		return current;
	}

	public String getName() {
		return name;
	}

	public String getSpeed() {
		return speed;
	}

	public void setSpeed(String speed) {
		this.speed = speed;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(lastTime);
		dest.writeLong(current);
		dest.writeLong(total);
		dest.writeString(name);
		dest.writeString(speed);
	}

	public static final Creator<DownLoadInfo> CREATOR = new Creator<DownLoadInfo>() {
		@Override
		public DownLoadInfo createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three longs and the string are read
			// in the order they were written; speed is read last because it was written last.
			DownLoadInfo info = new DownLoadInfo(in.readLong(), in.readLong(), in.readLong(), in.readString());
			info.speed = in.readString();
			return info;
		}

		@Override
		public DownLoadInfo[] newArray(int size) {
			return new DownLoadInfo[size];
		}
	};
}
