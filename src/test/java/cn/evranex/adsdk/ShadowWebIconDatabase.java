package cn.evranex.adsdk;

import android.content.ContentResolver;
import android.webkit.WebIconDatabase;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Android's WebIconDatabase comes from the WebView provider, which Robolectric lacks: one that keeps no icons. */
@Implements(WebIconDatabase.class)
public class ShadowWebIconDatabase {

	@Implementation
	protected static WebIconDatabase getInstance() {
		return new WebIconDatabase() {
			public void open(String path) {
			}

			public void close() {
			}

			public void removeAllIcons() {
			}

			public void requestIconForPageUrl(String url, IconListener listener) {
			}

			public void bulkRequestIconForPageUrl(ContentResolver cr, String where, IconListener listener) {
			}

			public void retainIconForPageUrl(String url) {
			}

			public void releaseIconForPageUrl(String url) {
			}
		};
	}
}
