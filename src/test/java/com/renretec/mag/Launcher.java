package com.renretec.mag;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renretec.mag.ui.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import stub.StubServer;

/**
 * Starts the app as Android would, against the stand-in server, and prints what the welcome
 * screen and then the home screen show. Run: mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void run() throws Exception {
		StubServer server = StubServer.start();
		ShadowChoreographer.setPaused(true); // frames (layout, animations) run as the clock advances
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName(RuntimeEnvironment.getApplication(), WelcomeActivity.class.getName());
			Activity welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
			frame();
			print("Welcome screen", welcome);
			Intent next = null;
			for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end;) {
				frame();
				next = shadowOf(welcome).getNextStartedActivity();
			}
			if (next == null) {
				throw new AssertionError("the welcome screen did not hand on");
			}
			Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			Activity home = Robolectric.buildActivity(cls, next).setup().get();
			for (int i = 0; i < 60; i++) { // the home screen loads the tags' latest posts and images
				frame();
			}
			print("Home screen", home);
		} finally {
			server.stop();
		}
	}

	private static void frame() throws InterruptedException {
		Thread.sleep(30);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
	}

	private static void print(String title, Activity activity) {
		StringBuilder sb = new StringBuilder();
		texts(activity.getWindow().getDecorView(), sb);
		System.out.println("== " + title + " (" + activity.getClass().getSimpleName() + ")" + sb);
	}

	private static void texts(View v, StringBuilder sb) {
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append("\n  ").append(((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}
}
