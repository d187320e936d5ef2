/*
 * Holds a user's id, nickname and header image id as mapped from JSON by Gson, with code constants
 * for sex and user type.
 */
package com.renretec.mag.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 用户实体类
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Sex codes start at 1, type codes at 0; no field in this class stores either.
     */
    public static final int SEX_MAN = 1;

    public static final int SEX_WOMAN = 2;

    public static final int TYPE_NORMAL = 0;

    public static final int TYPE_EXPERT = 1;

    public static final int TYPE_SUPER = 2;

    public static final int TYPE_TRADER = 3;

    @Expose
    @SerializedName("userid")
    public String mId;

    @Expose
    @SerializedName("nickname")
    public String mNikename;

    @Expose
    @SerializedName("head_imid")
    public String mHeaderImageId;

}
