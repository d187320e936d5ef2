/*
 * Exposes a SQLite table of cached files, cache_content, through a content provider whose URIs
 * name either the whole table or one row by numeric id. Each row records a URL and a local file
 * path, along with post hash, expiry, auth level, update time and access time. Queries stamp the
 * access time of the matching rows. Updates can swap in a new file and remove the file the row
 * pointed to before. Deletes remove each row's file from disk before removing the rows. The
 * database is opened lazily through DatabaseHelper, and changes are sent to content observers so
 * their cursors can refresh.
 */
package com.renretec.mag.cache;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

public class CacheProvider extends ContentProvider {

    /**
     * Authority for the two paths registered in the static block, so a row URI ends in
     * cache_content followed by a number such as cache_content/42.
     */
    private static final String AUTHORITY = "com.renretec.mag.lady.cache";

    /**
     * Matcher code for the bare table path cache_content.
     */
    private static final int CACHES = 1;

    /**
     * Matcher code for cache_content/<number>, where the number is the row _id read from path
     * segment 1.
     */
    private static final int CACHE_ID = 2;

    private static final UriMatcher sUriMatcher;

    private static final String DATABASE_NAME = "cache.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Base URI of the authority with no table path; it matches neither registered pattern, so
     * passing it to query, update, insert, delete or getType throws IllegalArgumentException.
     */
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

    private SQLiteOpenHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is created or opened on the first
        // getWritableDatabase call made by a provider method.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    protected void finalize() throws Throwable {
        if (mOpenHelper != null) {
            mOpenHelper.close();
            mOpenHelper = null;
        }
        super.finalize();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String where, String[] whereArgs,
            String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables("cache_content");

        // Table URIs leave row selection entirely to where; row URIs add an _id restriction that
        // SQLiteQueryBuilder ANDs with where.
        switch (sUriMatcher.match(uri)) {
            case CACHES:
                break;
            case CACHE_ID:
                // If the incoming URI is for a single row, you'll want to
                // constrain the query to that row.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Cursor ret = qb.query(db, projection, where, whereArgs, null, null, sortOrder);
        if (ret != null) {
            // Lets this cursor see later notifyChange calls made for uri.
            ret.setNotificationUri(getContext().getContentResolver(), uri);
            // Only non-empty results stamp access_time, using the same uri and where so that
            // exactly the rows just read are touched; this nested update carries only access_time,
            // so it skips update's file-replacement branch and sends no change notification.
            if (ret.getCount() > 0) {
                // update access time
                ContentValues values = new ContentValues();
                values.put("access_time", System.currentTimeMillis());
                update(uri, values, where, whereArgs);
            }
        }

        return ret;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // For a row URI the id becomes the leading condition: id 42 with where "URL=?" gives
        // "_id=42 AND (URL=?)", and an empty where gives just "_id=42".
        switch (sUriMatcher.match(uri)) {
            case CACHES:
                break;
            case CACHE_ID:
                String id = uri.getPathSegments().get(1);

                where = "_id=" + id
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Only recognized keys are copied from values, so unknown keys are dropped before they
        // reach SQLite.
        ContentValues cv = new ContentValues();

        String suri = values.getAsString("URL");
        if (suri != null) {
            cv.put("URL", suri);
        }

        String filePath = values.getAsString("file_path");

        // A new file path is accepted only when that file exists on disk. In that case update_time
        // is set, and post_hash, expires and auth_level are rewritten, each defaulting to 0 when
        // absent, so an update that omits them resets them.
        if (filePath != null && new File(filePath).exists()) {
            cv.put("file_path", filePath);
            cv.put("update_time", System.currentTimeMillis());

            Integer postHash = values.getAsInteger("post_hash");
            if (postHash != null) {
                cv.put("post_hash", postHash);
            } else {
                cv.put("post_hash", 0);
            }

            Long expires = values.getAsLong("expires");
            if (expires != null) {
                cv.put("expires", expires);
            } else {
                cv.put("expires", 0);
            }
            Integer authLevel = values.getAsInteger("auth_level");
            if (authLevel != null) {
                cv.put("auth_level", authLevel);
            } else {
                cv.put("auth_level", 0);
            }

            /*
             * get old filepath from database, if the filepath changed, delete
             * old file off cache.
             */
            Cursor cursor = query(uri, null, where, whereArgs, null);
            // The rows are read before db.update runs, so the cursor still holds the previous file
            // path; where already carries the _id condition here, and query adds it again, which
            // selects the same row.
            if (cursor != null) {
                int filePathIndex = cursor.getColumnIndex("file_path");
                String fpath = null;
                try {
                    int count = cursor.getCount();
                    // Only the last matching row's path is compared. On an empty result, position
                    // -1 makes getString throw; the exception is logged and fpath stays null, so
                    // no file is deleted.
                    cursor.moveToPosition(count - 1);
                    fpath = cursor.getString(filePathIndex);
                } catch (Exception e) {
                    Log.e("AppCache", "Unknow error:", e);
                } finally {
                    cursor.close();
                }
                // The old file is removed only when the row pointed at a different path, so
                // re-saving to the same file keeps it.
                if (fpath != null && !filePath.equals(fpath)) {
                    try {
                        File f = new File(fpath);
                        f.delete();
                    } catch (Exception e) {
                        Log.w("CacheLib", "Meet some error when delete expired file.", e);
                    }
                }
            }
        }
        // access_time is written on every call, so cv is never empty and the SQL update always has
        // a column to set.
        cv.put("access_time", System.currentTimeMillis());

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update("cache_content", cv, where, whereArgs);
        // 查询时只更新访问时间，不通知观察者，以免其无限重新查询
        if (count > 0 && cv.size() > 1)
            getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {

        // Validate the requested uri
        if (sUriMatcher.match(uri) != CACHES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Values are rebuilt from known keys only; URL is copied even when absent, which stores
        // NULL.
        ContentValues values = new ContentValues();
        values.put("URL", initialValues.getAsString("URL"));
        String filePath = initialValues.getAsString("file_path");
        // new File(null) throws NullPointerException, which is caught here, so a null or
        // nonexistent path leaves file_path out of the row.
        try {
            if (new File(filePath).exists()) {
                values.put("file_path", filePath);
            }
        } catch (Exception e) {
            Log.e("AppCache", "Cached File path is null.", e);
        }

        Integer postHash = initialValues.getAsInteger("post_hash");
        if (postHash == null) {
            values.put("post_hash", 0);
        } else {
            values.put("post_hash", postHash);
        }

        Long expires = initialValues.getAsLong("expires");
        if (expires == null) {
            values.put("expires", 0);
        } else {
            values.put("expires", expires);
        }

        // Both times come from one clock reading, so a fresh row has update_time equal to
        // access_time.
        Long now = System.currentTimeMillis();
        values.put("update_time", now);
        values.put("access_time", now);
        
        Integer authLevel = initialValues.getAsInteger("auth_level");
        if (authLevel == null) {
            values.put("auth_level", 0);
        } else {
            values.put("auth_level", authLevel);
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert("cache_content", null, values);
        // SQLiteDatabase.insert returns -1 on failure. The returned row URI is built on
        // CacheFiles.CONTENT_URI, and observers of that row URI are notified.
        if (rowId > 0) {
            Uri cacheUri = ContentUris.withAppendedId(CacheFiles.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(cacheUri, null);
            return cacheUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        switch (sUriMatcher.match(uri)) {
            case CACHES:
                break;
            case CACHE_ID:
                String id = uri.getPathSegments().get(1);
                where = "_id=" + id
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ')' : "");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /*
         * delete associated files/files of this table
         */
        Cursor cursor = query(uri, null, where, whereArgs, null);

        // Files are removed before the rows, because once the rows are gone their file_path values
        // can no longer be read; this query also stamps access_time on the rows about to be
        // deleted.
        if (cursor != null && cursor.moveToFirst()) {
            int filePathIndex = cursor.getColumnIndex("file_path");
            int count = cursor.getCount();
            for (int i = 0; i < count; i++) {
                cursor.moveToPosition(i);
                String fpath = cursor.getString(filePathIndex);
                // Rows without a file path have no file to remove.
                if (fpath != null) {
                    try {
                        File f = new File(fpath);
                        f.delete();
                    } catch (Exception e) {
                        Log.w("AppCache", "Meet some error when delete expired file.", e);
                    }
                }
            }
        }

        if (cursor != null)
            cursor.close();

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete("cache_content", where, whereArgs);
        // The notification is sent even when no row matched.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns the directory type for the table URI and the item type for a row URI.
        String type;
        switch (sUriMatcher.match(uri)) {
            case CACHES:
                type = "vnd.android.cursor.dir/com.renretec.mag.lady.cache";
                break;

            case CACHE_ID:
                type = "vnd.android.cursor.item/com.renretec.mag.lady.cache";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        return type;
    }

    /**
     * Owns cache.db at version 1 and delegates creating the table to CacheFiles.createTable.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            CacheFiles.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w("AppCache", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Any version change drops cache_content and recreates it, so cached rows are lost
            // while the files they referenced stay on disk.
            db.execSQL("DROP TABLE IF EXISTS cache_content");
            onCreate(db);
        }
    }

    static {
        // The # in the second pattern matches only a numeric segment, so a non-numeric id gets
        // NO_MATCH and is rejected.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, "cache_content", CACHES);
        sUriMatcher.addURI(AUTHORITY, "cache_content/#", CACHE_ID);
    }
}
