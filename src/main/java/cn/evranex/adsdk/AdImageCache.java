/*
 * Fetches ad images by URL and keeps a copy of each in the app's cache folder, keyed by the last
 * path segment of the URL. loadDrawable and openStream follow the same path. They list the cache
 * folder and use the first file whose name matches case-insensitively; otherwise they download the
 * image, save it through saveStream and reopen the saved file. Before saving, trimCache removes
 * the oldest files once the listing holds 40 or more. Both loaders return null when the URL is
 * empty or the download fails.
 */
package cn.evranex.adsdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Ad images and gifs, kept in the app's cache folder.
 */
public class AdImageCache {

	public AdImageCache() {
	}

	/**
	 * Returns a decoded Drawable or null. A cached file that fails to decode is skipped and the
	 * search goes on, so a corrupt entry leads to a fresh download that overwrites it.
	 */
	public static Drawable loadDrawable(Context context, String loadURL) {
		Drawable d = null;
		if (loadURL == null || "".equals(loadURL))
			return null;
		FileInputStream fis = null;
		File cacheDir = context.getCacheDir();
		File[] cachedFiles = cacheDir.listFiles();
		String fileName = getFileName(loadURL);
		for (int i = 0; cachedFiles != null && i < cachedFiles.length; i++) {
			File f = cachedFiles[i];
			if (f.getName().equalsIgnoreCase(fileName)) {
				try {
					Log.i("IMAGECACHE", "read img from cache");
					fis = new FileInputStream(f);
					Drawable db = Drawable.createFromStream(fis, null);
					if (db != null) {
						return db;
					} else {
						continue;
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		InputStream is = null;
		try {

			URL u = new URL(loadURL);

			URLConnection connection = u.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setUseCaches(true);
			connection.connect();

			// get a Drawable from an input stream
			is = connection.getInputStream();
			try {
				// The listing was taken before the download, so with 40 files trimCache deletes
				// one, making room for the file about to be written.
				if (cachedFiles != null && cachedFiles.length >= 40)
					trimCache(cachedFiles);

				if (is != null) {
					saveStream(is, cacheDir.getPath() + "/" + fileName);
					// Decoding reads the saved copy because saveStream has already drained the
					// network stream.
					FileInputStream savedIn = new FileInputStream(new File(
							cacheDir.getPath() + "/" + fileName));
					d = Drawable.createFromStream(savedIn, null);
					savedIn.close();
					return d;
				}
			} catch (FileNotFoundException e) {
				Log.i("IMAGECACHE", "the logo was not upload so lost the file name");
				e.printStackTrace();
			} finally {
				if (is != null)
					is.close();
			}

		} catch (Exception e) {
			Log.e("IMAGECACHE", e.getMessage(), e);
		}
		return d;
	}

	/**
	 * Keeps the text after the last slash, e.g. a path ending in /img/a.png gives a.png; a URL
	 * ending in a slash gives null.
	 */
	public static String getFileName(String loadURL) {
		if (loadURL == null || "".equals(loadURL))
			return null;
		String fileName = null;
		try {
			fileName = loadURL.substring(loadURL.lastIndexOf("/") + 1);
			if ("".equals(fileName))
				fileName = null;
		} catch (Exception e) {
		}
		return fileName;
	}

	/**
	 * Copies the stream to localFile in 1 KB chunks until read returns -1. On any failure the
	 * partial file is deleted so a later lookup doesn't find a truncated copy; the error is not
	 * reported to the caller.
	 */
	private static void saveStream(InputStream is, String localFile) {
		FileOutputStream out = null;
		ByteArrayOutputStream bos = null;
		try {
			File f = new File(localFile);
			out = new FileOutputStream(f);
			byte b[] = new byte[1024];
			while (true) {
				int count = is.read(b);
				if (-1 != count) {
					out.write(b, 0, count);
				} else {
					out.flush();
					break;
				}
			}
		} catch (Exception e) {
			// if have error that we will delete the file
			new File(localFile).delete();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sorts the files oldest first by last-modified time and deletes excess + 1 of them; with 43
	 * files, excess is 3 and the four oldest go, leaving 39 before the new file is added.
	 */
	public static void trimCache(File[] arr) {
		List<File> list = new ArrayList<File>();
		for (File f : arr)
			list.add(f);
		Collections.sort(list, new FileAgeComparator());
		int excess = arr.length - 40;
		for (int k = 0; k < excess + 1; k++) {
			list.get(k).delete(); // remove the oldest file
		}
	}

	/**
	 * open a gif stream
	 */
	public static InputStream openStream(Context context, String loadURL) {

		// Returns an open stream that the caller must close: a FileInputStream on the cached file,
		// or on the freshly saved copy after a download. Returns null when the URL is empty or the
		// download throws IOException.
		if (loadURL == null || "".equals(loadURL))
			return null;

		InputStream is = null;

		File cacheDir = context.getCacheDir();

		File[] cachedFiles = cacheDir.listFiles();

		String fileName = getFileName(loadURL);
		// if have cache ? use cache.if not download image from server
		for (int i = 0; cachedFiles != null && i < cachedFiles.length; i++) {
			File f = cachedFiles[i];
			if (f.getName().equalsIgnoreCase(fileName)) {
				try {
					Log.i("IMAGECACHE",
							"read gif " + fileName + " from cache");

					return new FileInputStream(f);
				} catch (IOException e) {
					Log.e("IMAGECACHE", e.getMessage(), e);
				}
			}
		}

		try {
			URL u = new URL(loadURL);

			URLConnection connection = u.openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setUseCaches(true);
			connection.connect();

			is = connection.getInputStream();

			if (cachedFiles != null && cachedFiles.length >= 40) { // trim cache
				trimCache(cachedFiles);
			}
			// save cache
			if (is != null) {
				Log.i("IMAGECACHE", "read gif from server");
				saveStream(is, cacheDir.getPath() + "/" + fileName);
				// the download stream is used up by saving; read the saved copy
				is.close();
				is = new FileInputStream(new File(cacheDir.getPath() + "/" + fileName));
			}

		} catch (IOException e) {
			e.printStackTrace();
			is = null;
		}

		return is;
	}

	/**
	 * Orders files by lastModified ascending, so index 0 after sorting is the oldest; two nulls
	 * compare equal.
	 */
	public static class FileAgeComparator implements Comparator {
		@Override
		public int compare(Object f1, Object f2) {
			return (f1 == null && f2 == null) ? 0 : Long.compare(((File) f1)
					.lastModified(), ((File) f2).lastModified());
		}
	}

}
