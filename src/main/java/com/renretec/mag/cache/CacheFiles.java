package com.renretec.mag.cache;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.File;

/**
 * The cache provider's table: one row per cached response file, keyed by url and parameters.
 */
public class CacheFiles {

    public static final Uri CONTENT_URI = Uri.parse("content://com.renretec.mag.lady.cache/cache_content");

    private static final String WHERE_REQUEST = "URL=? AND post_hash=?";

    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE cache_content (_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, file_path TEXT,"
                + " post_hash INTEGER, expires INTEGER, update_time INTEGER, access_time INTEGER, auth_level INTEGER);");
    }

    private static String[] requestArgs(RequestInfo req) {
        int hash = req.mParams == null ? 0 : req.mParams.hashCode();
        return new String[] { req.mUri, String.valueOf(hash) };
    }

    /**
     * @return the cached file of the request, or null if there is none or it expired.
     */
    public static File getCacheFile(Context context, CacheManager manager, RequestInfo req) {
        Cursor c = context.getContentResolver().query(CONTENT_URI,
                new String[] { "file_path", "expires", "update_time" }, WHERE_REQUEST, requestArgs(req), null);
        if (c == null) {
            return null;
        }
        try {
            if (!c.moveToFirst() || c.isNull(0)) {
                return null;
            }
            long expires = c.getLong(1);
            if (expires != RequestInfo.EXPIRES_NO_LIMIT && c.getLong(2) + expires <= System.currentTimeMillis()) {
                return null;
            }
            File file = new File(c.getString(0));
            return file.exists() ? file : null;
        } finally {
            c.close();
        }
    }

    static void insertCache(Context context, RequestInfo req, File file) {
        ContentValues values = new ContentValues();
        String[] args = requestArgs(req);
        values.put("URL", req.mUri);
        values.put("file_path", file.getAbsolutePath());
        values.put("post_hash", Integer.valueOf(args[1]));
        values.put("expires", req.mExpires);
        values.put("auth_level", req.mAuthLevel);
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(CONTENT_URI, new String[] { "_id" }, WHERE_REQUEST, args, null);
        boolean cached = c != null && c.getCount() > 0;
        if (c != null) {
            c.close();
        }
        if (cached) {
            resolver.update(CONTENT_URI, values, WHERE_REQUEST, args);
        } else {
            resolver.insert(CONTENT_URI, values);
        }
    }

    static void removeCache(Context context, String where, String[] args) {
        context.getContentResolver().delete(CONTENT_URI, where, args);
    }

    static void removeExpiredEntries(Context context) {
        context.getContentResolver().delete(CONTENT_URI, "expires>=0 AND update_time+expires<?",
                new String[] { String.valueOf(System.currentTimeMillis()) });
    }
}
