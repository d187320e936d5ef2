/*
 * Describes one piece of a post, where mType takes one of the five ELEMENT codes and mText and
 * mHref carry its content.
 */
package com.renretec.mag.model;

import java.io.Serializable;

/**
 * 帖子元素
 */
public class PostElement implements Serializable {

    public static final int ELEMENT_TEXT = 0;
    public static final int ELEMENT_AT = 1;
    public static final int ELEMENT_TOPIC = 2;
    public static final int ELEMENT_EMOTION = 3;
    public static final int ELEMENT_LINK = 4;

    public int mType;
    public String mText;
    public String mHref;

}
