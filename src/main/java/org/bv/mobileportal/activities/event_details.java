/*
 * Shows the full details of one event. The id comes from the JSON in the "event_details" extra.
 * The whole list from /api/v1/event/ is searched for the matching entry, which is then rendered as
 * HTML text. The download, search and formatting happen in doInBackground, and only the finished
 * string is handed to the UI thread through runOnUiThread. The task's result is null and nothing
 * reads it. The request goes through MainActivity's shared client and server name, so it carries
 * the sign-in session.
 */
package org.bv.mobileportal.activities;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.bv.mobile.R;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Details of the event whose JSON came in the "event_details" extra, fetched again from the
 * server by HttpRequestTask.
 */
public class event_details extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A custom title must be requested before setContentView, because Android throws if a
		// window feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_event_details);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.customtitle);

		findViewById(R.id.logoutButton).setOnClickListener(new LogoutClickListener(this));
		new HttpRequestTask().execute();
	}

	class HttpRequestTask extends AsyncTask<Void, Void, NgoDetailsResponse> {

		@Override
		protected NgoDetailsResponse doInBackground(Void... params) {
			try {
				// Ids are compared as strings, so a numeric id and its string form, for example 7
				// and "7", still match.
				String eventId = new JSONObject(getIntent().getStringExtra("event_details")).get("id").toString();
				// The full event list is downloaded and searched. An answer that is not JSON or
				// has no "data" array throws and ends in the catch.
				HttpResponse httpresponse = MainActivity.httpclient.execute(new HttpGet(MainActivity.serverName + "/api/v1/event/"));
				JSONArray events = new JSONObject(EntityUtils.toString(httpresponse.getEntity())).getJSONArray("data");

				for (int eventIndex = 0; eventIndex < events.length(); eventIndex++) {
					JSONObject eventObj = events.getJSONObject(eventIndex);
					if (!eventObj.get("id").toString().equals(eventId)) {
						continue;
					}
					// Server times end in a literal Z, so the parser is pinned to GMT. The output
					// formats use the device's default zone, so for example 09:00Z prints as 02:30
					// PM in a UTC+5:30 zone.
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
					format.setTimeZone(TimeZone.getTimeZone("GMT"));
					SimpleDateFormat newFormat = new SimpleDateFormat("MMM-dd yyyy hh:mm a");
					SimpleDateFormat onlyTime = new SimpleDateFormat("hh:mm a");

					// Only the start carries a date; the end is printed as a time alone.
					String details = "<b>" + eventObj.getString("title") + "</b><br>"
							+ "Date: " + newFormat.format(format.parse(eventObj.getString("start_date")))
							+ " - " + onlyTime.format(format.parse(eventObj.getString("end_date"))) + "<br>"
							+ "By: " + eventObj.getJSONObject("user").getJSONObject("organization").getString("title") + "<br><br>"
							+ eventObj.getString("description") + "<br>";
					// Each address and contact adds its own line that begins with <br>. An event
					// with neither ends right after the description's <br>.
					JSONArray address = eventObj.getJSONArray("address");
					for (int i = 0; i < address.length(); i++) {
						details += "<br>Address: " + address.getJSONObject(i).getString("address1") + " " + address.getJSONObject(i).getString("state");
					}
					JSONArray contact = eventObj.getJSONArray("contact");
					for (int i = 0; i < contact.length(); i++) {
						details += "<br>Contact: " + contact.getJSONObject(i).getString("contact_type") + " : " + contact.getJSONObject(i).getString("contact");
					}

					// The anonymous Runnable needs an effectively final copy of the built string.
					final String text = details;
					// Views may only be touched on the UI thread, so the text is posted there from
					// the background thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((TextView) findViewById(R.id.eventDetailsText)).setText(Html.fromHtml(text));
						}
					});
				}
			} catch (Exception e) {
				// Any failure, such as a missing key or a date that will not parse, leaves the
				// details text empty.
				Log.e("MainActivity", e.getMessage(), e);
			}
			return null;
		}
	}
}
