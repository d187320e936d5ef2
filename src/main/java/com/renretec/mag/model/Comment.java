/*
 * Holds one comment and its author's name and image id, as mapped from JSON by Gson.
 */
package com.renretec.mag.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 评论实体类
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("cmtid")
    public String mId;

    @Expose
    @SerializedName("uid")
    public String mUserId;

    @Expose
    @SerializedName("uname")
    public String mUserName;

    @Expose
    @SerializedName("head_img_id")
    public String mUserHeaderImageId;

    @Expose
    @SerializedName("content")
    public String mContent;

    @Expose
    @SerializedName("time")
    private long mTime;

    /**
     * Returns the stored value times 1000, e.g. 1500 gives 1500000; setTime stores its argument
     * unscaled, so a set value reads back 1000 times larger.
     */
    public long getTime() {
        return mTime * 1000;
    }

    public void setTime(long time) {
        mTime = time;
    }

}
