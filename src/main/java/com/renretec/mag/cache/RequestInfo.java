/*
 * Mutable description of one cache request: resource type, uri, method, parameters, auth level,
 * lifetime and flags for cache use and compression. The constructor fills in defaults, and each
 * setter returns this so calls can be chained. setExpires turns the DEFAULT and NO_CACHE sentinels
 * into millisecond lifetimes and stores any other value as given. hashCode starts from the Object
 * identity hash, so two instances with equal fields still hash differently.
 */
package com.renretec.mag.cache;

import android.text.format.DateUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.util.LangUtils;

/**
 * Describes a cache request.
 */
public class RequestInfo {

    public static final int EXPIRES_DEFAULT = -1;

    public static final int EXPIRES_NO_LIMIT = -2;

    public static final int EXPIRES_NO_CACHE = -3;

    /**
     * Lowest authentication level.
     */
    public static final int AUTHLEVEL_BASE = 0;

    /**
     * Shares the value 0 with AUTHLEVEL_BASE, so the two cannot be told apart.
     */
    public static final int AUTHLEVEL_PUBLIC = 0;

    /**
     * client authentication needed.
     */
    public static final int AUTHLEVEL_CLIENT = 1;

    /**
     * login user authentication needed.
     */
    public static final int AUTHLEVEL_USER = 2;

    /**
     * auto-determined authentication.
     */
    public static final int AUTHLEVEL_AUTO = 3;

    /**
     * Our supported max authentication level.
     */
    public static final int AUTHLEVEL_MAX = 3;

    public RequestInfo(ResType type, String uri) {
        mType = type;
        mUri = uri;
        // Must run after mType is assigned, because the default lifetime depends on the type.
        setExpires(EXPIRES_DEFAULT);
        mCompress = true;
        mResMethod = ResMethod.get;
        mAuthLevel = AUTHLEVEL_CLIENT;
        mUseCache = true;
    }

    public RequestInfo setAuthLevel(int authLevel) {
        mAuthLevel = authLevel;
        return this;
    }

    public RequestInfo setExpires(int expires) {
        if (expires == EXPIRES_DEFAULT) {
            // For example, an image request gets 3 days, which is 259,200,000 ms, while types
            // other than api and image get 3 hours.
            if (mType == ResType.api) {
                mExpires = DateUtils.HOUR_IN_MILLIS;
            } else if (mType == ResType.image) {
                mExpires = DateUtils.DAY_IN_MILLIS * 3;
            } else {
                mExpires = DateUtils.HOUR_IN_MILLIS * 3;
            }
        } else if (expires == EXPIRES_NO_CACHE) {
            // NO_CACHE stores a lifetime of zero.
            mExpires = 0;
        } else {
            // Values such as EXPIRES_NO_LIMIT (-2) and explicit millisecond counts are stored
            // unchanged.
            mExpires = expires;
        }
        return this;
    }
    
    public RequestInfo setUseCache(boolean useCache) {
        mUseCache = useCache;
        return this;
    }

    public RequestInfo setCompress(boolean compress) {
        mCompress = compress;
        return this;
    }

    public RequestInfo setParams(List<NameValuePair> params) {
        mParams = params;
        return this;
    }

    public RequestInfo setMethod(ResMethod method) {
        mResMethod = method;
        return this;
    }

    @Override
    public int hashCode() {
        int hash = LangUtils.hashCode(super.hashCode(), mType);
        hash = LangUtils.hashCode(hash, mResMethod);
        hash = LangUtils.hashCode(hash, mUri);
        hash = LangUtils.hashCode(hash, mAuthLevel);
        hash = LangUtils.hashCode(hash, mExpires);
        hash = LangUtils.hashCode(hash, mParams);
        return hash;
    }

    public ResType mType;

    public String mUri;

    /**
     * Holds milliseconds, except that -2 is kept as given when passed to setExpires.
     */
    public long mExpires;

    public boolean mUseCache;
    
    public boolean mCompress;
    
    public List<NameValuePair> mParams;
   
    /** query parameters appended to the url for get requests */
    public List<NameValuePair> mRequestParams;
    
    public int mAuthLevel;

    public Object mObject;

    public ResMethod mResMethod;
}
