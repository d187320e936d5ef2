package com.renretec.mag.cache;

/**
 * Types of the request.
 */
public enum ResType {
    api, image, raw, unknow;
}
