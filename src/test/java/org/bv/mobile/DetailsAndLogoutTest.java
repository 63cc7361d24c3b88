/*
 * Tests the event details screen and the three ways to sign out, against a server that
 * PortalStub.start launches for each test. Every test first signs in and opens the event list.
 * openDetails then taps a card and builds event_details from the intent that the tap records.
 * assertLoggedOut checks four things: the saved credentials are cleared, the sign-in screen is
 * started, the DELETE ran off the main thread, and the shared client's session is now refused.
 * signOutWatch is attached to MainActivity's static client around each test, because that client
 * outlives every test instance.
 */
package org.bv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.util.EntityUtils;
import org.bv.mobileportal.activities.MainActivity;
import org.bv.mobileportal.activities.event_details;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DetailsAndLogoutTest {
	Process server;
	Intent list;
	event_main events;
	/** Whether the sign-out's DELETE ran on the main thread, which a device refuses; set once its answer is in. */
	AtomicReference<Boolean> deletedOnMainThread = new AtomicReference<>();
	/**
	 * The interceptor runs on the thread that executed the request, so comparing loopers here
	 * tells which thread sent the DELETE.
	 */
	HttpResponseInterceptor signOutWatch = (response, context) -> {
		if (HttpClientContext.adapt(context).getRequest().getRequestLine().getMethod().equals("DELETE")) {
			deletedOnMainThread.set(Looper.myLooper() == Looper.getMainLooper());
		}
	};

	@Before
	public void openList() throws IOException {
		MainActivity.httpclient.addResponseInterceptor(signOutWatch);
		server = PortalStub.start();
		list = PortalStub.signIn("asha", "volunteer1");
		events = PortalStub.openList(list);
	}

	@After
	public void stopServer() {
		// Removal goes by class. Every instance of this lambda shares one class, so this removes
		// the interceptor that openList added.
		MainActivity.httpclient.removeResponseInterceptorByClass(signOutWatch.getClass());
		server.destroy();
	}

	/** Taps the second event's card and opens the details screen that it starts. */
	event_details openDetails() {
		events.findViewById(1001).performClick();
		Intent details = shadowOf(events).getNextStartedActivity();
		assertEquals(event_details.class.getName(), details.getComponent().getClassName());
		// The details screen must receive the same two-item session list that sign-in produced.
		assertEquals(list.getStringArrayListExtra("sessionid"), details.getStringArrayListExtra("sessionid"));
		// setup runs onCreate, which starts the fetch; the wait below lets the background task
		// finish and post the text.
		event_details activity = Robolectric.buildActivity(event_details.class, details).setup().get();
		TextView text = (TextView) activity.findViewById(R.id.eventDetailsText);
		PortalStub.waitFor(() -> text.getText().length() > 0);
		return activity;
	}

	void assertLoggedOut(Activity activity) throws IOException {
		SharedPreferences login = RuntimeEnvironment.getApplication().getSharedPreferences("Login", 0);
		assertNull(login.getString("Username", null));
		assertNull(login.getString("password", null));
		// getNextStartedActivity consumes the recorded start, so a second call would not see it.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// The DELETE can still be in flight after the screen switches, so this waits for the
		// interceptor before reading the flag.
		PortalStub.waitFor(() -> deletedOnMainThread.get() != null);
		assertFalse(deletedOnMainThread.get());
		// A follow-up request through the same client must get 403. This shows the server ended
		// the session, not only that the app forgot the credentials.
		HttpResponse response = MainActivity.httpclient.execute(new HttpGet(MainActivity.serverName + "/api/v1/event/"));
		EntityUtils.consume(response.getEntity());
		assertEquals(403, response.getStatusLine().getStatusCode());
	}

	@Test
	public void cardOpensTheDetailsOfItsEvent() {
		String details = ((TextView) openDetails().findViewById(R.id.eventDetailsText)).getText().toString();

		// Html.fromHtml renders each <br> as a newline and drops the bold tags, so the plain text
		// starts with the title line.
		assertTrue(details, details.startsWith("Reading Hour\nDate: "));
		assertTrue(details, details.contains("By: Open Books\n\nRead stories to children at the library.\n"));
		assertTrue(details, details.endsWith("\nAddress: City Library, 12 Park Road Karnataka\nAddress: Ward 8 Community Hall Karnataka"
				+ "\nContact: Email : reading@openbooks.example\nContact: Phone : 080-1111-2222"));
	}

	@Test
	public void logoutButtonOfTheListEndsTheSession() throws IOException {
		events.findViewById(R.id.logoutButton).performClick();
		assertLoggedOut(events);
	}

	@Test
	public void menuLogoutEndsTheSession() throws IOException {
		shadowOf(events).clickMenuItem(R.id.action_logout);
		assertLoggedOut(events);
	}

	@Test
	public void logoutButtonOfTheDetailsEndsTheSession() throws IOException {
		event_details details = openDetails();
		details.findViewById(R.id.logoutButton).performClick();
		assertLoggedOut(details);
	}
}
