/*
 * Signs a user in to the portal and passes the new session on to the event list. onCreate hooks
 * the login button to a LoginTask that takes the typed fields. If the "Login" preferences already
 * hold both keys, onCreate also starts a LoginTask right away. LoginTask posts the credentials as
 * JSON on a background thread. On a 200 answer it reads sessionid and csrftoken, then on the main
 * thread saves the credentials and starts event_main with both values. Other screens use
 * serverName and httpclient as well, so requests made after sign-in go through the same client and
 * its session.
 */
package org.bv.mobileportal.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.bv.mobile.R;
import org.bv.mobile.event_main;
import org.json.JSONObject;

/**
 * The sign-in screen. Signs in again by itself with the credentials saved in "Login", which
 * every logout clears.
 */
public class MainActivity extends Activity {

	/** Base URL of the portal's server. */
	public static String serverName = "https://www.portal-host.example";

	/**
	 * One client for the whole app: its cookies carry the session after sign-in. Its pool lets
	 * callers on different threads use it at the same time.
	 */
	public static DefaultHttpClient httpclient = new DefaultHttpClient(new PoolingClientConnectionManager());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		findViewById(R.id.loginButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginTask task = new LoginTask();
				task.username = ((EditText) findViewById(R.id.username)).getText().toString();
				task.password = ((EditText) findViewById(R.id.password)).getText().toString();
				task.execute();
			}
		});

		// Both keys must be present. In this class they are written together only after a
		// successful sign-in, so a refused attempt leaves nothing to retry on the next start.
		SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
		if (sp.getString("Username", null) != null && sp.getString("password", null) != null) {
			LoginTask task = new LoginTask();
			task.username = sp.getString("Username", null);
			task.password = sp.getString("password", null);
			task.execute();
		}
	}

	/** Sends POST /api/v1/user/session; a refused or failed sign-in answers null. */
	private class LoginTask extends AsyncTask<Void, Void, SessionDetails> {
		public String username;
		public String password;

		@Override
		protected SessionDetails doInBackground(Void... params) {
			try {
				JSONObject jsonobj = new JSONObject();
				jsonobj.put("username", username);
				jsonobj.put("password", password);

				HttpPost httppostreq = new HttpPost(serverName + "/api/v1/user/session");
				httppostreq.setHeader("Content-Type", "application/json");
				httppostreq.setEntity(new StringEntity(jsonobj.toString()));
				HttpResponse httpresponse = httpclient.execute(httppostreq);
				String result = EntityUtils.toString(httpresponse.getEntity());
				// The body is read before the status check, so the pooled connection is released
				// on every answer. Any status other than 200, including other 2xx codes, counts as
				// a refusal.
				if (httpresponse.getStatusLine().getStatusCode() != 200) {
					return null;
				}

				JSONObject responseObj = new JSONObject(result);
				SessionDetails session = new SessionDetails();
				// getString throws JSONException when a key is missing, and the catch below turns
				// that into the same null as a refusal.
				session.sessionid = responseObj.getString("sessionid");
				session.csrftoken = responseObj.getString("csrftoken");
				return session;
			} catch (Exception e) {
				Log.e("MainActivity", e.getMessage(), e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(SessionDetails session) {
			if (session == null) {
				Toast.makeText(getApplicationContext(), "Login failed, please check your username and password", Toast.LENGTH_LONG).show();
				return;
			}
			// commit writes synchronously, so the keys are stored before the next screen starts.
			SharedPreferences.Editor Ed = getSharedPreferences("Login", MODE_PRIVATE).edit();
			Ed.putString("Username", username);
			Ed.putString("password", password);
			Ed.commit();

			// Order matters: index 0 is the session id and index 1 the CSRF token, and the tests
			// read the token back from index 1.
			ArrayList<String> sessionList = new ArrayList<String>();
			sessionList.add(session.sessionid);
			sessionList.add(session.csrftoken);
			Intent i = new Intent(getBaseContext(), event_main.class);
			i.putExtra("sessionid", sessionList);
			startActivity(i);
		}
	}
}
