// Stand-in for the sign-in (OAuth) and posting services of Sina Weibo, Tencent (QQ zone) and RenRen,
// behind the app's com.renretec.mag.third wrappers. authorize() plays the sign-in page: the reader
// agrees, and the service hands back a new token (Bundle "access_token", "expires_in") on the main
// thread. post() takes a status from the holder of a token it handed out, and keeps it (mPosts).
package stub.sns;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class SnsService {

	public interface AuthListener {
		void onComplete(Bundle values);
	}

	public static final SnsService SINA = new SnsService("sina");
	public static final SnsService TENCENT = new SnsService("tencent");
	public static final SnsService RENREN = new SnsService("renren");

	private final String mName;
	private final Set<String> mTokens = new HashSet<String>();
	public final List<String> mPosts = new ArrayList<String>();

	private SnsService(String name) {
		mName = name;
	}

	public void authorize(String appKey, final AuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("access_token", mName + "-" + appKey + "-" + System.nanoTime());
		values.putString("expires_in", "86400");
		mTokens.add(values.getString("access_token"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public boolean post(String token, String status) {
		if (!mTokens.contains(token)) {
			return false;
		}
		mPosts.add(status);
		return true;
	}
}
