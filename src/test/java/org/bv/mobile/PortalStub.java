package org.bv.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import org.bv.mobileportal.activities.MainActivity;
import org.robolectric.Robolectric;

/** Starts the stand-in server of stubs/ on loopback and drives the app against it. */
public class PortalStub {

	/** Starts stubs/portal_server.py on a free port and points the app at it. */
	public static Process start() throws IOException {
		// Port 0 lets the stub choose a free port. Its first output line is read as that port.
		Process server = new ProcessBuilder("python3", "stubs/portal_server.py", "0")
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		String port = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		// serverName is static, so every later request in this JVM goes to the stub over plain
		// http.
		MainActivity.serverName = "http://127.0.0.1:" + port;
		return server;
	}

	/** Lets background tasks and the main looper run until the condition holds, for ten seconds at most. */
	public static void waitFor(BooleanSupplier condition) {
		// 200 rounds with 50 ms sleeps gives about ten seconds, plus the time spent idling and
		// checking.
		for (int i = 0; i < 200; i++) {
			// Task results and runOnUiThread posts only run on the main looper when it is idled.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interrupt fails the test instead of being swallowed.
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out");
	}

	/** Signs in on the sign-in screen and answers the intent that it starts. */
	public static Intent signIn(String user, String password) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.loginButton).performClick();
		// peek leaves the intent in place for getNextStartedActivity.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Opens the event list with the intent that sign-in started, once its first load has drawn it. */
	public static event_main openList(Intent list) {
		event_main activity = Robolectric.buildActivity(event_main.class, list).setup().get();
		// The scroll view gains its child only once the first load has drawn.
		waitFor(() -> ((ScrollView) activity.findViewById(R.id.eventdetailsView)).getChildCount() > 0);
		return activity;
	}

	/** The texts a view and its children show, one a line; an empty field shows its hint. */
	public static String text(View view) {
		if (view instanceof TextView) {
			TextView shown = (TextView) view;
			// An empty field shows its hint in brackets, e.g. "[hint]", so blank inputs still
			// appear in the dump.
			return (shown.length() == 0 && shown.getHint() != null ? "[" + shown.getHint() + "]" : shown.getText()) + "\n";
		}
		String text = "";
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				text += text(((ViewGroup) view).getChildAt(i));
			}
		}
		return text;
	}

	/** What the activity's window shows, its title bar included. */
	public static String screen(Activity activity) {
		return text(activity.getWindow().getDecorView());
	}
}
