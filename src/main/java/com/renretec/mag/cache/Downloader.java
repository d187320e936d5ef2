package com.renretec.mag.cache;

import android.content.Context;
import android.util.Log;

import com.renretec.mag.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Downloads a request into a file: GET of the url, or POST of the request's parameters to it.
 * java.net.HttpURLConnection goes through the JVM's proxy settings (http.proxyHost, http.proxyPort).
 */
public class Downloader {

    private static final String TAG = "Downloader";

    private final Context mContext;

    public Downloader(Context context) {
        mContext = context;
    }

    /**
     * Downloads into a new file of the cache (api responses) or the download directory.
     * 
     * @return the file, or null on failure
     */
    public File downloadFile(RequestInfo req, String url) {
        int destination = req.mType == ResType.api || !IOUtils.isSDCardExists() ? 1 : 0;
        File file;
        try {
            file = Helpers.generateSaveFile(mContext, req.mType, url, destination);
        } catch (Exception e) {
            Log.e(TAG, "can not create file for " + url, e);
            return null;
        }
        return download(req, url, file);
    }

    /**
     * Downloads the request's url into the given file.
     * 
     * @return the file, or null on failure
     */
    public File downloadFile(RequestInfo req, File file) {
        return download(req, req.mUri, file);
    }

    private File download(RequestInfo req, String url, File file) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(30000);
            if (req.mResMethod == ResMethod.post) {
                List<NameValuePair> params = req.mRequestParams != null ? req.mRequestParams : req.mParams;
                byte[] body = URLEncodedUtils.format(params != null ? params : new ArrayList<NameValuePair>(),
                        "UTF-8").getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            if ("gzip".equalsIgnoreCase(conn.getContentEncoding())) {
                in = new GZIPInputStream(in);
            }
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return file;
        } catch (Exception e) {
            Log.e(TAG, "download failed: " + url, e);
            file.delete();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
