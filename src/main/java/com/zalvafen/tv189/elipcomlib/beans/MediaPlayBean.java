/*
 * Playback parameters: a packed params string alongside separate path, action, type, duration and
 * resolution fields, plus a success callback name and a passField value. Only path, action, type,
 * duration and resolution have setters; params, successCb and passField are read-only here.
 * Parcelable lets the bean pass between Android components.
 */
package com.zalvafen.tv189.elipcomlib.beans;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * H5 播放媒体的参数（params 为 "path|action|type|duration|resolution"）
 */
public class MediaPlayBean implements Parcelable {
    private String params;
    private String path;
    private String action;
    private String type;
    private String duration;
    private String resolution;
    private String successCb;
    private String passField;

    public String getParams() {
        return params;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getSuccessCb() {
        return successCb;
    }

    public String getPassField() {
        return passField;
    }

    /**
     * Public no-argument constructor for creating an empty bean outside of parceling.
     */
    public MediaPlayBean() {
    }

    /**
     * Reads the eight strings in exactly the order writeToParcel writes them; a new field must be
     * added at the same place in both methods.
     */
    private MediaPlayBean(Parcel in) {
        params = in.readString();
        path = in.readString();
        action = in.readString();
        type = in.readString();
        duration = in.readString();
        resolution = in.readString();
        successCb = in.readString();
        passField = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(params);
        out.writeString(path);
        out.writeString(action);
        out.writeString(type);
        out.writeString(duration);
        out.writeString(resolution);
        out.writeString(successCb);
        out.writeString(passField);
    }

    public static final Creator<MediaPlayBean> CREATOR = new Creator<MediaPlayBean>() {
        @Override
        public MediaPlayBean createFromParcel(Parcel in) {
            return new MediaPlayBean(in);
        }

        @Override
        public MediaPlayBean[] newArray(int size) {
            return new MediaPlayBean[size];
        }
    };
}
