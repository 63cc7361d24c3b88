/*
 * Handles the logout button on an event_details screen: clears the stored login credentials, opens
 * MainActivity, then sends a DELETE for the server session on a background thread and, if that
 * succeeds, runs the activity's HttpRequestTask.
 */
package org.bv.mobileportal.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.util.EntityUtils;

class LogoutClickListener implements View.OnClickListener
{
	//logout button
	final event_details eventDetails;

	LogoutClickListener(event_details eventDetails)
	{
		this.eventDetails  = eventDetails;
	}
	@Override
	public void onClick(View v)
	{
				/* make changes in sharedpreferences */
		try {
			SharedPreferences sp = eventDetails.getSharedPreferences("Login",Context.MODE_PRIVATE);
			SharedPreferences.Editor Ed = sp.edit();
			Ed.putString("Username", null);
			Ed.putString("password", null);
			Ed.commit();

			Intent i = new Intent(eventDetails.getBaseContext(), MainActivity.class);
			eventDetails.startActivity(i);
			Intent intentparams = eventDetails.getIntent();
			Bundle extraBundle = intentparams.getExtras();
			HttpDelete     httpdeletereq = new HttpDelete(MainActivity.serverName + "/api/v1/user/session");
			// Element 1 of the sessionid list in the launching intent supplies the CSRF token; a
			// missing extra or a shorter list throws, and the outer catch logs it.
			httpdeletereq.setHeader("X-CSRFToken", extraBundle.getStringArrayList("sessionid").get(1));
			// the blocking call runs off the UI thread
			AsyncTask.execute(new Runnable() {
				@Override
				public void run() {
					try {
						HttpResponse response = MainActivity.httpclient.execute(httpdeletereq);
						// Reading the entity fully consumes the response, releasing the shared
						// client's connection before the next request.
						EntityUtils.toString(response.getEntity());
						eventDetails.new HttpRequestTask().execute();
					}
					catch (Exception e) {
						Log.e("MainActivity", e.getMessage(), e);
					}
				}
			});
		}
		catch (Exception e) {
			Log.e("MainActivity", e.getMessage(), e);
		}
	}
}
