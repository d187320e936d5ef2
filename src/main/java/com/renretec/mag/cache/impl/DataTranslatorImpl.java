/*
 * Turns a content URI into data according to the request's resource type. An api request becomes
 * the text read from the URI, an image request becomes a Drawable decoded in RGB_565, and any
 * other case hands back the URI itself. translator picks the branch, and the two private readers
 * open the URI through the context's ContentResolver. On failure the readers log the error and
 * return null instead of throwing.
 */
package com.renretec.mag.cache.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.renretec.mag.cache.IDataTranslator;
import com.renretec.mag.cache.RequestInfo;
import com.renretec.mag.cache.ResType;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DataTranslatorImpl implements IDataTranslator {

    private static final String TAG = DataTranslatorImpl.class.getSimpleName();

    /**
     * Returns null on FileNotFoundException without a retry. Any other exception closes the first
     * stream, reopens the URI and decodes once more. The finally block closes whichever stream was
     * opened last.
     */
    private Drawable getImageData(Context context, Uri uri) {
        InputStream is = null;
        Drawable dr = null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // RGB_565 stores two bytes per pixel and no alpha channel, so a decoded image takes half
        // the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        try {
            is = context.getContentResolver().openInputStream(uri);
            dr = new BitmapDrawable(BitmapFactory.decodeStream(is, null, options));
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found error when create Drawable from URI=" + uri, e);
        } catch (Exception e) {
            Log.e(TAG, "Do retry, after unknow error when create Drawable from URI=" + uri, e);
            try {
                if (is != null) {
                    is.close();
                }
                is = context.getContentResolver().openInputStream(uri);
                dr = new BitmapDrawable(BitmapFactory.decodeStream(is, null, options));
            } catch (Exception ex) {
                Log.e(TAG, "Failed. Unknow error when create Drawable from URI=" + uri, e);
            }
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }

        return dr;
    }

    /**
     * Lines are appended without their separators, so content "a\nb" comes back as "ab". Null is
     * returned when opening or reading fails.
     */
    private String getAPIData(Context context, Uri uri) {
        InputStream is = null;
        BufferedReader reader = null;

        try {
            StringBuffer fileContent = new StringBuffer();
            is = context.getContentResolver().openInputStream(uri);
            reader = new BufferedReader(new InputStreamReader(is));

            String line;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }

            // Returning from inside try still runs the finally block, so both the stream and the
            // reader are closed on success too.
            return fileContent.toString();
        } catch (FileNotFoundException e) {
            Log.e(TAG, "file not found error when get api data from URI=" + uri, e);
        } catch (Exception e) {
            Log.e(TAG, "Translate to JSONObject failed.", e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        return null;
    }

    @Override
    public Object translator(Context ctx, RequestInfo ri, Uri uri) {
        // The URI is the fallback result. It is returned unchanged when ctx, ri, ri's type or uri
        // is null, or when the type is neither api nor image.
        Object data = uri;

        ResType type = null;
        if (ri != null) {
            type = ri.mType;
        }

        if (ctx != null && type != null && uri != null) {
            switch (type) {
            case api:
                data = getAPIData(ctx, uri);
                break;
            case image:
                data = getImageData(ctx, uri);
                break;
            }
        }

        return data;
    }

}
