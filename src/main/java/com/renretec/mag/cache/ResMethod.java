package com.renretec.mag.cache;

/**
 * Method of request.
 */
public enum ResMethod {
    get, post;
}
