/*
 * Holds one category node read from JSON by Gson, with its tags.
 */
package com.renretec.mag.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("clsid")
    public String mId;

    @Expose
    @SerializedName("name")
    public String mName;

    /**
     * Each child is another Category, so the JSON nesting builds a tree of any depth.
     */
    @Expose
    @SerializedName("children")
    public ArrayList<Category> mChildren;

    @Expose
    @SerializedName("tagArr")
    public ArrayList<Tag> mTagList;

}
