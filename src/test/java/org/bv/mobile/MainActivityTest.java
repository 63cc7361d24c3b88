/*
 * Tests the sign-in screen against a server that is started before each test and destroyed after
 * it. A good password must start event_main with a two-item session list and save the credentials.
 * A wrong one must show a toast, start nothing and save nothing. Saved credentials must sign in
 * without any tap. login reads the same "Login" preferences that MainActivity writes, so the tests
 * can set and check them directly.
 */
package org.bv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import java.io.IOException;

import org.bv.mobileportal.activities.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	Process server;
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences login = app.getSharedPreferences("Login", 0);

	@Before
	public void startServer() throws IOException {
		server = PortalStub.start();
	}

	@After
	public void stopServer() {
		server.destroy();
	}

	@Test
	public void launcherOpensSignInThatStartsTheEventListAndSavesCredentials() {
		// The app's launcher entry must resolve to the sign-in screen.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());

		Intent list = PortalStub.signIn("asha", "volunteer1");

		assertEquals(event_main.class.getName(), list.getComponent().getClassName());
		// The two items are the session id and the CSRF token.
		assertEquals(2, list.getStringArrayListExtra("sessionid").size());
		assertEquals("asha", login.getString("Username", null));
		assertEquals("volunteer1", login.getString("password", null));
	}

	@Test
	public void refusedSignInSaysSoAndStays() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.username)).setText("asha");
		((EditText) activity.findViewById(R.id.password)).setText("wrong");
		activity.findViewById(R.id.loginButton).performClick();

		// LoginTask runs in the background. Idling the main looper until a toast appears lets
		// onPostExecute run.
		PortalStub.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("Login failed, please check your username and password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
		// A refused sign-in must leave the saved credentials unset, so the next launch does not
		// retry them.
		assertNull(login.getString("Username", null));
	}

	@Test
	public void savedCredentialsSignInOnStart() {
		// commit writes synchronously, so the values are in place when setup runs onCreate and its
		// check for saved credentials.
		login.edit().putString("Username", "ravi").putString("password", "volunteer2").commit();

		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// peek leaves the recorded intent in place, so getNextStartedActivity below can still take
		// it.
		PortalStub.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(event_main.class.getName(), list.getComponent().getClassName());
		assertEquals(2, list.getStringArrayListExtra("sessionid").size());
	}
}
