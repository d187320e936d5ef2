/*
 * Records an offline download's id, name and state, where the state is meant to be one of the six
 * STATUS codes.
 */
package com.renretec.mag.model;

import java.io.Serializable;

/**
 * 离线下载数据实体类
 */
public final class Offline implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * 关闭
     */
    public static final int STATUS_DOWNLOAD_CLOSE = 0;

    /**
     * 等待下载
     */
    public static final int STATUS_DOWNLOAD_WAIT = 1;

    /**
     * 正在下载
     */
    public static final int STATUS_DOWNLOADING = 2;

    /**
     * 下载成功
     */
    public static final int STATUS_DOWNLOAD_SUCCESS = 3;

    /**
     * 下载失败
     */
    public static final int STATUS_DOWNLOAD_ERROR = 4;

    /**
     * 取消下载
     */
    public static final int STATUS_CANCEL = 5;

    public String mId;

    public String mName;

    /**
     * Plain int with no range check here; the constructor stores whatever it is given, including
     * values outside 0 to 5.
     */
    public int mStatus;

    public Offline(String id, String name, int status) {
        mId = id;
        mName = name;
        mStatus = status;
    }

}
