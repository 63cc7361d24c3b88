/*
 * Drives the event list screen against a server process that each test starts fresh, so
 * registrations do not carry over between tests. Every test signs in as the same user and opens
 * event_main. It then presses filters and card buttons, or Back, and waits through
 * PortalStub.waitFor for background loads to redraw. The helpers reach into the list by view id.
 * R.id.eventdetailsView is a ScrollView whose first child holds the cards. The first card is 1000
 * and its button 2000. Each filter is recognised by the background colour it gives the list.
 * Expected texts and counts come from the server's fixed data.
 */
package org.bv.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.CalendarContract;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;

import org.apache.http.client.methods.HttpDelete;
import org.bv.mobileportal.activities.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventMainTest {
	Process server;
	Intent list;
	event_main activity;

	@Before
	public void openList() throws IOException {
		server = PortalStub.start();
		list = PortalStub.signIn("asha", "volunteer1");
		activity = PortalStub.openList(list);
	}

	@After
	public void stopServer() {
		server.destroy();
	}

	ScrollView scroll() {
		return (ScrollView) activity.findViewById(R.id.eventdetailsView);
	}

	LinearLayout cards() {
		return (LinearLayout) scroll().getChildAt(0);
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Presses a filter button and waits for the list to take that filter's background colour. */
	void filter(int buttonId, int colour) {
		activity.findViewById(buttonId).performClick();
		PortalStub.waitFor(() -> ((ColorDrawable) scroll().getBackground()).getColor() == colour);
	}

	/** Presses the button of the first card and waits for it to show the label. */
	void press(String label) {
		activity.findViewById(2000).performClick();
		PortalStub.waitFor(() -> text(2000).equals(label));
	}

	@Test
	public void listShowsACardPerEventAndTheCounts() {
		// Six cards, while the counts show three upcoming and three completed with nothing
		// registered; index 1 is Reading Hour.
		assertEquals(6, cards().getChildCount());
		String card = PortalStub.text(cards().getChildAt(1));
		assertTrue(card, card.startsWith("Event: Reading Hour\nDate: "));
		assertTrue(card, card.contains("By: Open Books\nAddress: City Library, 12 Park Road Karnataka\nAddress: Ward 8 Community Hall Karnataka\n"));
		assertTrue(card, card.contains("Email : reading@openbooks.example") && card.contains("Phone : 080-1111-2222"));
		assertTrue(card, card.endsWith("I Volunteer\n"));
		assertEquals("3", text(R.id.textViewCountUp));
		assertEquals("0", text(R.id.textViewCountReg));
		assertEquals("3", text(R.id.textViewCountComp));
		// The progress dialog must be gone once the first load has drawn.
		assertFalse(activity.dialog.isShowing());
	}

	@Test
	public void filtersReloadTheListWithTheirColourAndButtons() {
		filter(R.id.view_comp_events, Color.rgb(255, 252, 186));
		assertEquals(3, cards().getChildCount());
		assertTrue(PortalStub.text(cards()).startsWith("Event: Food Drive\n"));
		// 2000 and 2002 are the buttons of the first and third cards.
		assertEquals("Yes, I Attended", text(2000));
		assertEquals("Yes, I Attended", text(2002));

		filter(R.id.view_regd_events, Color.rgb(207, 245, 219));
		assertEquals(1, cards().getChildCount());
		// With nothing registered, the list holds a single "No Events" text instead of cards.
		assertEquals("No Events\n", PortalStub.text(cards()));

		filter(R.id.view_up_coming_events, Color.rgb(170, 230, 255));
		assertEquals(3, cards().getChildCount());
		assertTrue(PortalStub.text(cards()).startsWith("Event: Beach Clean-up\n"));
		assertEquals("I Volunteer", text(2002));
	}

	@Test
	public void registeringOffersACalendarEntryAndUnregisteringTurnsItBack() throws Exception {
		// Pressing "I Volunteer" on the first upcoming card registers it, and the label turns to
		// "Unregister" once the server accepts.
		press("Unregister");
		assertEquals("Successfully Registered", ShadowToast.getTextOfLatestToast());
		assertEquals(Color.rgb(205, 250, 177), ((ColorDrawable) activity.findViewById(1000).getBackground()).getColor());
		// Registering also starts a calendar insert for that event.
		Intent calendar = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, calendar.getAction());
		assertEquals("Beach Clean-up", calendar.getStringExtra(CalendarContract.Events.TITLE));
		assertEquals("Address: Marina Beach Gate 3 Tamil Nadu", calendar.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
		assertEquals("Collect plastic along the shore.", calendar.getStringExtra(CalendarContract.Events.DESCRIPTION));
		// The times differ by 1931252400000 − 1931238000000 = 14400000 ms, which is 4 × 3600000,
		// so the entry spans four hours.
		assertEquals(1931238000000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
		assertEquals(1931252400000L, calendar.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		// The registered count may update after the label does, so it is awaited separately.
		PortalStub.waitFor(() -> text(R.id.textViewCountReg).equals("1"));

		press("I Volunteer");
		assertEquals("Successfully Unregistered", ShadowToast.getTextOfLatestToast());
		PortalStub.waitFor(() -> text(R.id.textViewCountReg).equals("0"));
		// Unregistering must not start another calendar entry.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void refusedActionShowsTheFailureAndKeepsTheLabel() throws Exception {
		// Ends the session outside the screen, sending the CSRF token from index 1 of the session
		// list as the X-CSRFToken header, so the screen's next action is refused.
		HttpDelete signOut = new HttpDelete(MainActivity.serverName + "/api/v1/user/session");
		signOut.setHeader("X-CSRFToken", list.getStringArrayListExtra("sessionid").get(1));
		// Closing the body returns the connection to the shared client's pool.
		MainActivity.httpclient.execute(signOut).getEntity().getContent().close();

		activity.findViewById(2000).performClick();

		PortalStub.waitFor(() -> ShadowToast.getLatestToast() != null);
		// The text is compared exactly, spelling included.
		assertEquals("Falied to Register/UnRegister, please try again later", ShadowToast.getTextOfLatestToast());
		// A refused action must leave the button label as it was.
		assertEquals("I Volunteer", text(2000));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void attendedTogglesOnCompletedEvents() {
		filter(R.id.view_comp_events, Color.rgb(255, 252, 186));
		// The attended state must survive switching filters, since each switch reloads the list
		// from the server.
		press("Un-attended");
		filter(R.id.view_up_coming_events, Color.rgb(170, 230, 255));
		filter(R.id.view_comp_events, Color.rgb(255, 252, 186));
		assertEquals("Un-attended", text(2000));
		press("Yes, I Attended");
	}

	@Test
	public void backSendsTheAppToTheBackground() {
		// Back must move the task to the background without finishing the list screen.
		activity.onBackPressed();
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
	}
}
