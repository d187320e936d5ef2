/*
 * Utility routines for the cache layer: building the final request URL, creating uniquely named
 * files to save downloads into, and checking JSON responses from the server. decodeUrl lets the
 * manager's IUrlTranslator rewrite the request, then adds the GET parameters to the URL.
 * generateSaveFile picks a directory and a unique name, then creates the empty file so that later
 * callers see the name as taken. checkResponse turns malformed responses and error-marked
 * responses into CacheException.
 */
package com.renretec.mag.cache;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.renretec.mag.cache.exception.CacheError;
import com.renretec.mag.cache.exception.CacheException;
import com.renretec.mag.util.RandomUtil;
import com.renretec.mag.util.StringUtil;

import java.io.File;
import java.io.IOException;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Helpers {

    /**
     * Lets the url translator decode the request's url and, for get requests,
     * appends the request parameters as query parameters.
     * 
     * @param context
     * @param manager
     * @param reqInfo request information
     * @return new uri
     */
    static String decodeUrl(Context context, CacheManager manager, RequestInfo reqInfo) {
        IUrlTranslator translator = manager.getUrlTranslator();
        // The URL is read from reqInfo.mUri only after this call, so any rewrite the translator
        // makes to reqInfo is used.
        translator.decodeUrl(context, reqInfo);

        String url = reqInfo.mUri;
        // Only GET requests put their parameters in the URL; for example, path /a with the pair
        // (k, v) becomes /a?k=v, with Uri.Builder encoding names and values. POST parameters stay
        // in reqInfo.
        if (reqInfo.mResMethod == ResMethod.get) {
            if (reqInfo.mRequestParams != null && reqInfo.mRequestParams.size() > 0) {
                Uri.Builder builder = Uri.parse(url).buildUpon();
                for (NameValuePair pair : reqInfo.mRequestParams) {
                    builder.appendQueryParameter(pair.getName(), pair.getValue());
                }
                url = builder.toString();
            }

        }
        return url;
    }

    /**
     * Creates a filename (where the file should be saved) from info about a
     * download.
     */
    static synchronized File generateSaveFile(Context context, ResType type, String url,
            int destination) throws GenerateSaveFileError, IOException {
        // The method is synchronized so that two callers cannot choose the same name between the
        // existence check in chooseUniqueFilename and createFile. The base name is the type plus
        // the current millisecond, such as image-<millis>, and a sequence number is appended to
        // it.
        File parent = locateDestinationDirectory(context, destination);

        String filename = type.name() + "-" + System.currentTimeMillis();
        String fullfilename = chooseUniqueFilename(parent.getPath() + File.separator + filename);
        File file = new File(fullfilename);
        // Creating the empty file right away reserves the name for later calls; the boolean from
        // createFile is not checked.
        createFile(file);
        return file;
    }

    private static File locateDestinationDirectory(Context context, int destination)
            throws GenerateSaveFileError {
        // Destination 1 selects the app's internal cache directory, and every other value selects
        // the shared download directory.
        return destination == 1 ? getCacheDestination(context)
                : getExternalDestination();
    }

    private static File getExternalDestination() throws GenerateSaveFileError {
        // make sure the directory exists
        File externalStorage = new File(CacheConstants.DEFAULT_DL_SUBDIR);
        // The directory is created on first use, along with any missing parents.
        if (!externalStorage.exists()) {
            if (!externalStorage.mkdirs()) {
                throw new GenerateSaveFileError(492,
                        "unable to create cache downloads directory " + externalStorage.getPath());
            }
        }
        return externalStorage;
    }

    private static File getCacheDestination(Context context) {
        return context.getCacheDir();
    }

    /**
     * Checked error that keeps its status and message in its own fields; the Exception message
     * itself is not set.
     */
    public static class GenerateSaveFileError extends Exception {
        String mMessage;

        int mStatus;

        public GenerateSaveFileError(int status, String message) {
            mStatus = status;
            mMessage = message;
        }
    }

    /*
     * find an unused file name by appending a randomly increasing number until
     * no collision is detected; give up after 81 attempts.
     */
    private static String chooseUniqueFilename(String name) throws GenerateSaveFileError {
        int sequence = 1;
        // magnitude runs 1, 10, ..., 100000000 and stops before exceeding int range. Each miss
        // adds RandomUtil.randomInt(magnitude) + 1 to the sequence, so the gaps between tried
        // numbers widen tenfold every nine misses, starting from name plus "1".
        for (int magnitude = 1; magnitude < 1000000000; magnitude *= 10) {
            for (int iteration = 0; iteration < 9; ++iteration) {
                String fullName = name + sequence;
                if (!new File(fullName).exists()) {
                    return fullName;
                }
                sequence += RandomUtil.randomInt(magnitude) + 1;
            }
        }
        throw new GenerateSaveFileError(492,
                "failed to generate an unused filename on internal download storage");
    }

    /**
     * Creates the filesystem file, so we can get unique filenames.
     */
    static boolean createFile(File file) throws IOException {
        // make sure the directory exists
        File directory = file.getParentFile();
        if (directory != null) {
            if (!directory.exists()) {
                directory.mkdirs();
            }
        }
        // Returns false, without an error, when the file already exists; any missing parent
        // directories were created just above.
        return file.createNewFile();
    }

    /**
     * A null response passes with no checks. Otherwise the text is stripped and must start with {
     * and end with }, and only text containing an mcphp.fail or mcphp.fatal marker is parsed for
     * an error.
     */
    public static void checkResponse(String json) throws CacheException {
        if (json != null) {
            json = StringUtil.strip(json);
            if ((!json.startsWith("{")) || (!json.endsWith("}"))) {
                throw new CacheException(new CacheError(-1,
                        "Ilegal http response.", json));
            } else {
                if (json.indexOf("mcphp.fail") >= 0 || json.indexOf("mcphp.fatal") >= 0) {
                    CacheError error = parseJson(json);
                    if (error != null)
                        throw new CacheException(error);
                }
            }
        }
    }

    private static CacheError parseJson(String json) {
        try {
            // The err field becomes the error message; only mcphp.u_input.login_fail maps to code
            // -7, and anything else maps to -1. Unparseable JSON surfaces as an unchecked
            // RuntimeException rather than a CacheException.
            JSONObject obj = new JSONObject(json);
            String errorString = obj.optString("err");
            int errorCode = -1;

            if (TextUtils.equals(errorString, "mcphp.u_input.login_fail")) {
                errorCode = -7;
            }
            return new CacheError(errorCode, errorString, json);
        } catch (JSONException e) {
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
