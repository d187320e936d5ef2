/*
 * Identifies an entry by its own id and name plus its parent's and grandparent's ids, three levels
 * deep.
 */
package com.renretec.mag.model;

/**
 * 子条目实体类
 */
public class Subscription {

    public String mGrandId;

    public String mParentId;

    public String mParentName;

    public String mId;

    public String mName;

    public Subscription(String gId, String pId, String id, String name) {
        mGrandId = gId;
        mParentId = pId;
        mId = id;
        mName = name;
    }

    /**
     * Adds the parent's name, which the four-argument constructor leaves null; the argument order
     * puts id before parentName.
     */
    public Subscription(String gId, String pId, String id, String parentName, String name) {
        this(gId, pId, id, name);
        mParentName = parentName;
    }

    @Override
    public String toString() {
        return "Subscription [mGrandId=" + mGrandId + ", mParentId=" + mParentId + ", mParentName=" + mParentName + ", mId=" + mId + ", mName=" + mName + "]";
    }

}
