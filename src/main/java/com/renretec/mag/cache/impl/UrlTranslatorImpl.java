/*
 * Extends a request's parameter list with the fields its authorization level calls for. It copies
 * mParams in, resolves the level, adds a session pair for levels above client, and adds fixed
 * client fields plus a signature for levels above base. The signature covers every pair already in
 * the list when it is computed, so the order of appends matters: the session goes in before
 * signing, and sign goes in last.
 */
package com.renretec.mag.cache.impl;

import android.content.Context;

import com.renretec.mag.Account;
import com.renretec.mag.cache.CacheConstants;
import com.renretec.mag.cache.IUrlTranslator;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.util.codec.MD5;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UrlTranslatorImpl implements IUrlTranslator, CacheConstants {

    private static final String PARAM_API_SIG = "sign";

    private static final String PARAM_API_KEY = "api_key";

    private static final String PARAM_FORMAT = "fromat";

    private static final String PARAM_FROM = "from";

    private static final String PARAM__IE = "_ie";

    private static final String PARAM_VERSION = "v";

    private static final String PARAM_SESSION = "youasession";
    
    private static final String PARAM_NEED_COMPRESS = "needCompress";


    @Override
    public void decodeUrl(Context context, RequestInfo requestInfo) {
        appendUriParameter(context, requestInfo);
    }

    /**
     * Appends the request parameters required by the request's authorization level.
     *
     * @param context
     *            caller context
     * @param requestInfo
     *            request whose parameter list is extended
     */
    private static void appendUriParameter(Context context, RequestInfo requestInfo) {
        // An existing list is added to, not replaced, so running decodeUrl twice on one request
        // appends every pair a second time.
        if (requestInfo.mRequestParams == null) {
            requestInfo.mRequestParams = new ArrayList<NameValuePair>();
        }

        if (requestInfo.mParams != null) {
            requestInfo.mRequestParams.addAll(requestInfo.mParams);
        }

        int authLevel = requestInfo.mAuthLevel;

        // Out-of-range levels are clamped first, so the AUTO check only runs for values inside the
        // range. A level clamped to AUTHLEVEL_BASE gets no certification fields.
        if (authLevel < RequestInfo.AUTHLEVEL_BASE) {
            authLevel = RequestInfo.AUTHLEVEL_BASE;
        } else if (authLevel > RequestInfo.AUTHLEVEL_MAX) {
            authLevel = RequestInfo.AUTHLEVEL_MAX;
        } else if (requestInfo.mAuthLevel == RequestInfo.AUTHLEVEL_AUTO) {
            // An AUTO level resolves to USER when the account is logged in and to CLIENT
            // otherwise.
            if (Account.getInstance(context.getApplicationContext()).isLogin()) {
                authLevel = RequestInfo.AUTHLEVEL_USER;
            } else {
                authLevel = RequestInfo.AUTHLEVEL_CLIENT;
            }
        }

        // The session pair is appended before appendCertification runs, so it is part of the
        // signed input.
        if (authLevel > RequestInfo.AUTHLEVEL_CLIENT) {
            appendUserInfo(context, requestInfo.mRequestParams);
        }

        if (authLevel > RequestInfo.AUTHLEVEL_BASE) {
            appendCertification(context, requestInfo, requestInfo.mRequestParams);
        }
    }

    private static void appendCertification(Context context, RequestInfo requestInfo, List<NameValuePair> params) {
        params.add(new BasicNameValuePair(PARAM_API_KEY, "2"));
        params.add(new BasicNameValuePair(PARAM_FROM, "JT"));
        params.add(new BasicNameValuePair(PARAM_FORMAT, "JSON"));
        params.add(new BasicNameValuePair(PARAM__IE, "utf-8"));
        params.add(new BasicNameValuePair(PARAM_VERSION, "6"));
        // needCompress is added only when mCompress is set. It is then signed like the other
        // pairs.
        if(requestInfo.mCompress){
        	params.add(new BasicNameValuePair(PARAM_NEED_COMPRESS, "1"));
        }
        // The signature is computed over everything appended so far and added last, so it is never
        // part of its own input.
        params.add(new BasicNameValuePair(PARAM_API_SIG, genAPIsig(params)));
    }

    private static void appendUserInfo(Context context, List<NameValuePair> params) {
        Account account = Account.getInstance(context.getApplicationContext());
        params.add(new BasicNameValuePair(PARAM_SESSION, account.getSession()));
    }

    private static String genAPIsig(List<NameValuePair> params) {
        List<String> paramStrList = new ArrayList<String>();
        for (NameValuePair nameValuePair : params) {
            // Each pair becomes "name=value". A null name or value is written as the text "null"
            // by String.valueOf and StringBuilder.append.
            paramStrList.add(new StringBuilder(String.valueOf(nameValuePair.getName())).append("=").append(
                    nameValuePair.getValue()).toString());
        }
        return getSign(paramStrList);
    }

    private static String getSign(List<String> params) {
        // Sorting the whole "name=value" strings makes the signature independent of append order.
        // For example, "api_key=2" sorts before "v=6".
        Collections.sort(params, new ParamComparator());
        StringBuffer sb = new StringBuffer();
        for (String str : params) {
            sb.append(str);
            sb.append("&");
        }
        // The joined input has the form "a=1&b=2&key=" followed by a fixed string. It is
        // MD5-hashed to hex and then URL-encoded.
        sb.append("key=");
        sb.append("SIGN_SECRET_PLACEHOLDER");
        return URLEncoder.encode(MD5.md5Hex(sb.toString()));
    }

    private static class ParamComparator implements Comparator<String> {
        @Override
        public int compare(String lhs, String rhs) {
            return lhs.compareTo(rhs);
        }
    };
}
