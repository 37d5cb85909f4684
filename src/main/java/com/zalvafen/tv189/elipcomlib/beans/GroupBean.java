/*
 * Describes one textbook group and passes it through a Parcel. The group data covers its type,
 * usage, limits, cover, template, local folder, remote path, version and free flag. writeToParcel
 * writes twelve strings and then the free flag as an int. The CREATOR creates an empty bean and
 * fills it through the setters in that same order. Numeric-looking values such as sort,
 * repeatCount and timeLimit stay strings, and this class does no parsing of them.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 课本分组信息
 * 
 * 
 */
public class GroupBean implements Parcelable {
	/**
	 * 分组ID
	 */
	private String groupId;
	/**
	 * 分组名称
	 */
	private String groupName;
	/**
	 * 分组排序
	 */
	private String sort;
	/**
	 * 分组类型
	 */
	private String groupType;
	/**
	 * 用途类型
	 */
	private String usageType;
	/**
	 * 重复次数
	 */
	private String repeatCount;
	/**
	 * 时间限制
	 */
	private String timeLimit;
	/**
	 * 封面图片
	 */
	private String coverName;
	/**
	 * 课后任务类型
	 */
	private String templateName;
	/**
	 * 文件夹路径
	 */
	private String sdPath;
	/**
	 * 七牛地址
	 */
	private String path;
	/**
	 * 当前版本
	 */
	private String version;
	/**
	 * 是否免费
	 */
	private int isFree;

	/**
	 * Maps the stored int to a boolean: only 1 gives true, and 0 or any other value such as 2 or
	 * -1 gives false. The raw int, not the boolean, is what gets parcelled.
	 */
	public boolean getIsFree() {
		return isFree == 1 ? true : false;
	}

	public void setIsFree(int isFree) {
		this.isFree = isFree;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getGroupType() {
		return groupType;
	}

	public void setGroupType(String groupType) {
		this.groupType = groupType;
	}

	public String getRepeatCount() {
		return repeatCount;
	}

	public void setRepeatCount(String repeatCount) {
		this.repeatCount = repeatCount;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getCoverName() {
		return coverName;
	}

	public void setCoverName(String coverName) {
		this.coverName = coverName;
	}

	public String getTemplateName() {
		return templateName;
	}

	public void setTemplateName(String templateName) {
		this.templateName = templateName;
	}

	public String getUsageType() {
		return usageType;
	}

	public void setUsageType(String usageType) {
		this.usageType = usageType;
	}

	public String getSdPath() {
		return sdPath;
	}

	public void setSdPath(String sdPath) {
		this.sdPath = sdPath;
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
	 * The reads follow writeToParcel one for one: groupId through version as strings, then isFree
	 * as an int. Adding a field means inserting it at the same position in both places.
	 */
	public static final Parcelable.Creator<GroupBean> CREATOR = new Creator<GroupBean>() {

		@Override
		public GroupBean createFromParcel(Parcel source) {
			GroupBean groupBean = new GroupBean();

			groupBean.setGroupId(source.readString());
			groupBean.setGroupName(source.readString());
			groupBean.setSort(source.readString());
			groupBean.setGroupType(source.readString());
			groupBean.setUsageType(source.readString());
			groupBean.setRepeatCount(source.readString());
			groupBean.setTimeLimit(source.readString());
			groupBean.setCoverName(source.readString());
			groupBean.setTemplateName(source.readString());
			groupBean.setSdPath(source.readString());
			groupBean.setPath(source.readString());
			groupBean.setVersion(source.readString());
			groupBean.setIsFree(source.readInt());

			return groupBean;
		}

		@Override
		public GroupBean[] newArray(int size) {
			return new GroupBean[size];
		}
	};

	/**
	 * isFree is written last as an int, so its read must also stay last in the CREATOR after the
	 * twelve strings.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(groupId);
		dest.writeString(groupName);
		dest.writeString(sort);
		dest.writeString(groupType);
		dest.writeString(usageType);
		dest.writeString(repeatCount);
		dest.writeString(timeLimit);
		dest.writeString(coverName);
		dest.writeString(templateName);
		dest.writeString(sdPath);
		dest.writeString(path);
		dest.writeString(version);
		dest.writeInt(isFree);
	}

	@Override
	public int describeContents() {
		return 0;
	}
}
