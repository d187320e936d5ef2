/*
 * Describes a post as read from JSON with Gson: annotated fields map to the JSON keys, with nested
 * types for content, images and place. mShortContent and mIsLike carry no annotations, so a Gson
 * instance that skips unexposed fields neither reads nor writes them. The post and its nested
 * types are Serializable so they can be passed around whole. Identity rests on mId alone: equals
 * and hashCode ignore every other field.
 */
package com.renretec.mag.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.http.util.LangUtils;

/**
 * 帖子实体类
 */
public class Post implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int FROM_LEHO = 0;

    public static final int FROM_ANDROID = 1;

    public static final int FROM_IOS = 2;

    public static final int TYPE_ORIGIN = 0;

    public static final int TYPE_TRANSPORT = 1;

    public static final int TYPE_LIKE = 2;

    /**
     * mId is the only field that equals and hashCode look at.
     */
    @Expose
    @SerializedName("postid")
    public String mId;

    @Expose
    @SerializedName("user")
    public User mUser;

    @Expose
    @SerializedName("ref_url")
    public String mRefUrl;

    @Expose
    @SerializedName("va_post_content")
    public PostContent mContent;

    /**
     * 保存帖子内容的简洁内容
     */
    public String mShortContent;

    @Expose
    @SerializedName("va_img_info")
    public PostImage[] mImageArray;

    @Expose
    @SerializedName("place")
    public PostAddress mAddress;

    @Expose
    @SerializedName("like_num")
    public int mLikeCount;

    public boolean mIsLike;

    /**
     * 帖子内容对象
     */
    public static final class PostContent implements Serializable {

        @Expose
        @SerializedName("content")
        public String mContent;

        @Expose
        @SerializedName("price")
        public String mPrice;
    }

    /**
     * 图片ID对象
     * <p>
     * mId 图片ID
     */
    public static final class PostImage implements Serializable {

        @Expose
        @SerializedName("imageid")
        public String mId;

        @Expose
        @SerializedName("desc")
        public String mDesc;

    }

    /**
     * 地址对象
     */
    public static final class PostAddress implements Serializable {

        @Expose
        @SerializedName("place_name")
        public String mName;

        @Expose
        @SerializedName("place_x")
        public long mX;

        @Expose
        @SerializedName("place_y")
        public long mY;

        @Expose
        @SerializedName("address")
        public String mAddress;

    }

    /**
     * Equal ids give equal hashes, and a null mId always yields the same seed-derived value.
     */
    @Override
    public int hashCode() {
        // equals只比较mId
        return LangUtils.hashCode(LangUtils.HASH_SEED, mId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        try {
            // A null o casts fine, but post.mId then throws NullPointerException. A non-Post
            // throws ClassCastException. Both land in the catch and return false.
            Post post = (Post) o;

            // LangUtils.equals is null-safe, so two posts that both lack an id compare equal.
            if (!LangUtils.equals(mId, post.mId)) {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
