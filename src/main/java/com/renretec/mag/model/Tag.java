/*
 * Holds one tag's id and name, mapped by Gson from the tid and tname keys.
 */
package com.renretec.mag.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Tag {

    @Expose
    @SerializedName("tid")
    public String mId;

    @Expose
    @SerializedName("tname")
    public String mName;

}
