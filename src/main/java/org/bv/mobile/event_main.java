/*
 * Shows a server's event list and lets the user switch between the upcoming, registered and past
 * filters, volunteer for or leave an event, mark attendance, open an event's details, and log out.
 * The launching intent must carry a "sessionid" string list: index 0 is the session id and index 1
 * the CSRF token. onStart creates the shared progress dialog and starts an HttpRequestTask, which
 * downloads the events and rebuilds the scroll view on the UI thread. Each card's button starts a
 * VolunterActionTask, which posts the action and then reloads the same filter through
 * filterEvents. Both task types use the static HTTP client and server name held on MainActivity.
 */
package org.bv.mobile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.bv.mobileportal.activities.MainActivity;
import org.bv.mobileportal.activities.NgoDetailsResponse;
import org.bv.mobileportal.activities.event_details;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class event_main extends Activity {

	/**
	 * One listener serves the three filter buttons. It maps each view id to the value sent as the
	 * "filter" query parameter: the upcoming button sends "upcoming", the registered button sends
	 * "register" and the completed button sends "old".
	 */
	final View.OnClickListener mGlobal_OnClickListener = new View.OnClickListener(){
	    public void onClick(final View v) {
	    	// dialog is assigned in onStart before this listener is attached there, so it is set
	    	// by the time a click arrives. The HttpRequestTask hides it once the list is drawn.
	    	dialog.show();
            switch(v.getId()) {
                case R.id.view_up_coming_events:
                	filterEvents("upcoming");
                	break;
                case R.id.view_regd_events:
                	filterEvents("register");
                	break;
                case R.id.view_comp_events:
                	filterEvents("old");
                break;
            }
        }
    };

		/**
		 * Shared spinner dialog. onStart creates it and shows it before each load or action, and
		 * the tasks' UI-thread code hides it with hide() so the same instance can be shown again.
		 */
		ProgressDialog dialog;
		
		@Override
	     protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // requestWindowFeature must run before setContentView or the framework throws.
	        // setFeatureInt, called after the content is set, then installs the custom title
	        // layout.
	        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
	        setContentView(R.layout.activity_event_main);
	        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.customtitle);
	    }
		
		@SuppressLint("NewApi")
		public void onBackPressed() {
			// Back moves the whole task behind other apps instead of finishing this activity, so
			// the screen comes back unchanged when the task is resumed.
			moveTaskToBack(true);
		}
	     
		@SuppressLint("NewApi")
		@Override
		protected void onStart() {
			// onStart runs each time the activity becomes visible, so the list is reloaded on
			// every return, for example from the details screen or the calendar app.
			super.onStart();
			
			dialog = new ProgressDialog(event_main.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); // Progress dialog type 
																//(spinner or horizontal)
			dialog.setMessage("Loading. Please wait..."); // set message
			dialog.setIndeterminate(true);
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
			
			Intent intentparams = getIntent();
			// getExtras returns null when the intent has no extras, and then the task setup at the
			// end of this method throws. The login flow must therefore always pass the "sessionid"
			// list.
			Bundle extraBundle = intentparams.getExtras();
			
			Button logoutButton= (Button) findViewById(R.id.logoutButton);
			logoutButton.setOnClickListener(
			new View.OnClickListener()
			{
				 // Logout clears the stored login, opens MainActivity, and then ends the server
				 // session in the background.
				 @Override
				  public void onClick(View v) { 
					 try {
		            	  
		            	  SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
		            	    SharedPreferences.Editor Ed = sp.edit();

		            	    // Clear the stored credentials
		            	    Ed.putString("Username", null);
		            	    Ed.putString("password", null);

		            	    // commit writes the cleared values synchronously, so they are already
		            	    // stored when MainActivity starts below.
		            	    Ed.commit();
		                    // call intent activity 
		                	 Intent i = new Intent(getBaseContext(), MainActivity.class);
		                	 // MainActivity is started before the DELETE goes out, so the next
		                	 // screen does not wait for the server.
		                	 startActivity(i);
		            	  
		                	 // These locals shadow the ones declared in onStart but read the same
		                	 // launching intent.
		                	 Intent intentparams = getIntent();
		         			 Bundle extraBundle = intentparams.getExtras();
		                	 
							HttpDelete httpdeletereq = new HttpDelete(MainActivity.serverName + "/api/v1/user/session");
							// Only the CSRF token at index 1 is sent. The session id at index 0 is
							// not used by this request.
							httpdeletereq.setHeader("X-CSRFToken", extraBundle.getStringArrayList("sessionid").get(1));
							
							// The blocking HTTP call runs off the UI thread, after the tasks
							// already queued. Any exception is only logged.
							AsyncTask.execute(new Runnable() {
								@Override
								public void run() {
									try {
										HttpResponse httpresponse = MainActivity.httpclient.execute(httpdeletereq);

										// The body is read only so that the entity is consumed and
										// the shared client's connection is freed; its text is
										// discarded.
										EntityUtils.toString(httpresponse.getEntity());

										// After the DELETE, a list request is started with no
										// category, so it fetches the unfiltered list.
										new HttpRequestTask().execute();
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
			);
			
			findViewById(R.id.view_up_coming_events).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.view_comp_events).setOnClickListener(mGlobal_OnClickListener);
			findViewById(R.id.view_regd_events).setOnClickListener(mGlobal_OnClickListener);
			
			HttpRequestTask task = new HttpRequestTask();
			// This first load sets no category, so the full list is requested and drawn with the
			// upcoming background colour.
			task.sessionId = extraBundle.getStringArrayList("sessionid").get(0);
			task.csrfToken =  extraBundle.getStringArrayList("sessionid").get(1);
			task.execute();
		
		}

		@Override
		protected void onStop() {
			super.onStop();
			// onStart makes a new dialog each time, so this one is released here.
			dialog.dismiss();
		}
		
		/**
		 * Starts a separate HttpRequestTask for one filter on each call. Quick taps can therefore
		 * run several loads at once, and whichever finishes last fills the screen.
		 */
		public void filterEvents(String category){
			Intent intentparams = getIntent();
			Bundle extraBundle = intentparams.getExtras();
			HttpRequestTask task = new HttpRequestTask();
			task.sessionId = extraBundle.getStringArrayList("sessionid").get(0);
			task.csrfToken =  extraBundle.getStringArrayList("sessionid").get(1);
			// A null or empty category means the request carries no filter parameter.
			task.category = category;
			task.execute();
		}

		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.menu_event_main, menu);
			return true;
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// Handle action bar item clicks here. The action bar will
			// automatically handle clicks on the Home/Up button, so long
			// as you specify a parent activity in AndroidManifest.xml.
			int id = item.getItemId();

			// The settings item is consumed without doing anything.
			if (id == R.id.action_settings) {
				return true;
			}
			else if(id == R.id.action_logout) {

				try {

					// This branch repeats the logout button's steps: clear the stored login, open
					// MainActivity, then send the session DELETE.
					SharedPreferences sp = getSharedPreferences("Login", MODE_PRIVATE);
					SharedPreferences.Editor Ed = sp.edit();



					Ed.putString("Username", null);
					Ed.putString("password", null);

					Ed.commit();
					// call intent activity
					Intent i = new Intent(getBaseContext(), MainActivity.class);
					startActivity(i);
					


					// Like the logout button, this DELETE sends the CSRF token passed in from login,
					// off the UI thread.
					HttpDelete httpdeletereq = new HttpDelete(MainActivity.serverName + "/api/v1/user/session");
					httpdeletereq.setHeader("X-CSRFToken", getIntent().getExtras().getStringArrayList("sessionid").get(1));

					AsyncTask.execute(new Runnable() {
						@Override
						public void run() {
							try {
								HttpResponse httpresponse = MainActivity.httpclient.execute(httpdeletereq);

								EntityUtils.toString(httpresponse.getEntity());

								// As in the logout button, an unfiltered list load follows the
								// DELETE.
								new HttpRequestTask().execute();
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
				return true;
			}

			// Items not handled above go to the default handling.
			return super.onOptionsItemSelected(item);
		}

		/**
		 * Posts one register or attendance action for one event, then updates that card's button.
		 * The card's click listener sets every field before execute: the event id and JSON, the
		 * action path segment ("register" or "attended"), the view ids used to find the button and
		 * card again, and the category to reload afterwards.
		 */
		private class VolunterActionTask extends AsyncTask<Void, Void, NgoDetailsResponse> {
			/**
			 * View ids come from HttpRequestTask, where cards use 1000 plus the event index and
			 * buttons use 2000 plus the index. For example, the third event's card is 1002 and its
			 * button is 2002.
			 */
			public int buttonId;
			public int layoutInnerId;
			public String eventId = "";
			JSONObject eventObj = new JSONObject();
			public String action = "";
			public String category;

		    @Override
		    protected NgoDetailsResponse doInBackground(Void... params) {
		      try {
		        JSONObject jsonobj = new JSONObject();

		        jsonobj.put("id",eventId);

		        new StringEntity (jsonobj.toString());

		        Intent intentparams = event_main.this.getIntent();
				Bundle extraBundle = intentparams.getExtras();
				
		        // For action "register" and event id 42 the URL is serverName +
		        // "/api/v1/event/register/42". The same path is posted whichever label the button
		        // shows.
		        HttpPost httppostreq = new HttpPost(MainActivity.serverName + "/api/v1/event/" + action + "/" + eventId);
		        // The CSRF token is sent under two header names, both taken from index 1 of the
		        // sessionid list.
		        httppostreq.setHeader("X-CSRFToken", extraBundle.getStringArrayList("sessionid").get(1));
		        httppostreq.setHeader("HTTP_X_CSRFTOKEN", extraBundle.getStringArrayList("sessionid").get(1));
		        //Setting all headers
		        httppostreq.setHeader("Content-Type", "application/atom+xml");


		        HttpResponse httpresponse = MainActivity.httpclient.execute(httppostreq);

		        String result = EntityUtils.toString(httpresponse.getEntity());
		        // The button is looked up here only to read its label, which decides whether the
		        // calendar entry is offered.
		        final Button bt = (Button) event_main.this.findViewById(buttonId);

		        
		        String resId = "";
		        
		        // A body that is not a JSON object leaves resId empty and falls through to the
		        // failure toast. A JSON object without "id" makes getString throw, which is
		        // handled by the catch at the end.
		        if(isValid(result)){
		        	JSONObject responseObj = new JSONObject(result);
		        	resId = responseObj.getString("id");
		        } 
		        
		        // Success means the reply parsed as a JSON object and carried a non-empty id.
		        if(result != null && !resId.equals("")){

			         // The label is checked before the UI update flips it, so the calendar is
			         // offered only when the user is volunteering, not when unregistering.
			         if(bt.getText().equals("I Volunteer")){

			        	 Date date = new Date();
			        		Date endDate = new Date();
			        		// The server times end in a literal Z, so the parser's zone is set to
			        		// GMT. If either parse fails, that bound keeps the current time from
			        		// the Date initialisers.
			        		SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
			        		format.setTimeZone(TimeZone.getTimeZone("GMT"));
			        		try {
			        			date = format.parse(eventObj.getString("start_date"));
			        			endDate = format.parse(eventObj.getString("end_date"));
			        		} catch (ParseException e) {
			        			e.printStackTrace();
			        		}

			        	// Builds a calendar insert intent prefilled with title, location,
			        	// description and times. The user confirms the entry in the calendar app;
			        	// this code writes nothing itself.
			        	Intent calIntent = new Intent(Intent.ACTION_INSERT);
			        	calIntent.setType("vnd.android.cursor.item/event");
			        	calIntent.putExtra(Events.TITLE, eventObj.getString("title"));
			        	

			        	JSONArray address = eventObj.getJSONArray("address");
			        	
						// Each address overwrites the EVENT_LOCATION extra, so the calendar
						// receives the last address in the array.
						for (int i = 0; i < address.length(); i++) {
					          TextView eventAddress = new TextView(event_main.this);
					          JSONObject addressInst = new JSONObject(address.get(i).toString());
					          eventAddress.setTextColor(Color.BLACK);
					          eventAddress.setText(Html.fromHtml("Address: " + addressInst.getString("address1") + " " +  addressInst.getString("state")));
					          
					          calIntent.putExtra(Events.EVENT_LOCATION, "Address: " + addressInst.getString("address1") + " " +  addressInst.getString("state"));
						}
					          

					    	calIntent.putExtra(Events.DESCRIPTION, eventObj.getString("description"));

			        	
			        	

			        	 // The Calendar objects only turn the parsed dates into epoch milliseconds
			        	 // for the begin and end extras.
			        	 Calendar startDate = Calendar.getInstance();
			        	 startDate.setTime(date);
			        	 Calendar endDateCal = Calendar.getInstance();
			        	 endDateCal.setTime(endDate);
			        	 
			        	 calIntent.putExtra(Events.ALL_DAY, false);
			        	 calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startDate.getTimeInMillis());
			        	 calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateCal.getTimeInMillis());
			        	 
			        	event_main.this.startActivity(calIntent);
			        	 
			         }

			         // The button and card are recoloured only here, after the server has accepted
			         // the action. Then the list is reloaded with the category it was drawn with.
			         event_main.this.runOnUiThread(
			        	       new Runnable() {
			        	         @Override
			        	         public void run() {
			        	        	 // hide rather than dismiss keeps the dialog for the next
			        	        	 // action.
			        	        	 dialog.hide();
			        	        	 Button bt = (Button) event_main.this.findViewById(buttonId);
			        	        	 LinearLayout layoutInner= (LinearLayout) findViewById(layoutInnerId);

			        				 // The new state is chosen from the current label. For
			        				 // example, "I Volunteer" becomes a green "Unregister" button
			        				 // on a light-green card, the same colours HttpRequestTask
			        				 // uses when an event's register flag is true.
			        				 if(bt.getText().equals("I Volunteer")){
			        	        		 bt.setText("Unregister");
			        	        		 bt.setBackgroundColor(Color.rgb(34, 177, 76));
			        	        		 layoutInner.setBackgroundColor(Color.rgb(205, 250, 177));
			        					 Toast.makeText(getApplicationContext(), "Successfully Registered", Toast.LENGTH_LONG).show();
					        			 // Reloading the same category refreshes the counts and
					        			 // drops events that no longer match the filter.
					        			 filterEvents(category);
			        	        	 }else if(bt.getText().equals("Unregister")){
			        	        		 bt.setText("I Volunteer");
			        	        		 bt.setBackgroundColor(Color.rgb(71, 166, 235));
			        	        		 layoutInner.setBackgroundColor(Color.rgb(225, 225, 225));
			        					 Toast.makeText(getApplicationContext(), "Successfully Unregistered", Toast.LENGTH_LONG).show();
					        			 filterEvents(category);
			        	        	 }	
			        				
			        	        	 // The attendance labels appear only on buttons built for the
			        	        	 // "old" filter, so at most one of the two pairs of checks
			        	        	 // matches a given button.
			        	        	 if(bt.getText().equals("Yes, I Attended")){
			        	        		 bt.setText("Un-attended");
			        	        		 bt.setBackgroundColor(Color.rgb(238, 156, 45));
			        	        	 }else if(bt.getText().equals("Un-attended")){
			        	        		 bt.setText("Yes, I Attended");
			        	        		 bt.setBackgroundColor(Color.rgb(32, 109, 198));
				        			}

			        	         }
			        	       });
			         }
			         else{
			        	 
			         // Reached when the reply was not a JSON object with a non-empty id; the
			         // dialog is hidden and the user is told to retry.
			         event_main.this.runOnUiThread(
		        	       new Runnable() {
		        	         @Override
		        	         public void run() {
		        	        	 dialog.hide();
		        				 Toast.makeText(getApplicationContext(), "Falied to Register/UnRegister, please try again later", Toast.LENGTH_LONG).show();
		        	         }
		        	       });
			         
			         }

		      } catch (Exception e) {
		    	// Here the dialog is not hidden directly. The reload started below hides it once
		    	// its list is drawn.
		    	event_main.this.runOnUiThread(
		       	       new Runnable() {
		       	         @Override
		       	         public void run() {
		       				Toast.makeText(getApplicationContext(), "Falied to Register/UnRegister, please try again later", Toast.LENGTH_LONG).show();
		       	         }
		       	       });
		        Log.e("MainActivity", e.getMessage(), e);

		        filterEvents(category);
		      }
		      // The task returns nothing, and onPostExecute is empty, because all UI work is
		      // posted through runOnUiThread above.
		      return null;
		    }

		    @Override
		    protected void onPostExecute(NgoDetailsResponse result) {

		    }
		    
		    /**
		     * Returns true only when the text parses as a JSON object. Array text such as "[1]" or
		     * plain text makes the constructor throw JSONException and gives false.
		     */
		    public boolean isValid(String json) {
		    	boolean valid = false;

		    	try {
		    	   new JSONObject(json);
		    	   valid = true; 
		    	} catch (JSONException ex) {

		    	}
		    	
		    	return valid;
		    }
		  }
		
		
		/**
		 * Fetches the event list for one filter and rebuilds the whole scroll view on the UI
		 * thread. category is null for a full list, or one of "upcoming", "register" or "old".
		 */
		private class HttpRequestTask extends AsyncTask<Void, Void, NgoDetailsResponse> {
			public String sessionId;
			public String csrfToken;
			public String category;
			

		    @Override
		    protected NgoDetailsResponse doInBackground(Void... params) {
		      try {
		    	  
		    	String getURL = MainActivity.serverName + "/api/v1/event/";
		      	  
		      	  // For example, category "register" gives serverName +
		      	  // "/api/v1/event/?filter=register", while null or "" gives the bare path.
		      	  if((category != null) && (category.length() > 0)){
		      		  getURL += "?filter=" + category;
		      	  }
		      	  
		      	  
		        HttpGet get = new HttpGet(getURL);
				try {
					HttpResponse httpresponse = MainActivity.httpclient.execute(get);
		
					String result = EntityUtils.toString(httpresponse.getEntity());
					
					// The reply must be an object with a "count" object and a "data" array.
					// Missing keys throw JSONException, which the outer catch logs, leaving the
					// screen as it was.
					final JSONObject responseObj = new JSONObject(result);
					// Both parts are rebuilt from their text into final locals so the UI runnable
					// can read them.
					final JSONObject eventCounts = new JSONObject(responseObj.getJSONObject("count").toString());

					final JSONArray events = new JSONArray (responseObj.get("data").toString());
				 
					event_main.this.runOnUiThread(
		       	       new Runnable() {
		       	         @Override
		       	         public void run() {
		       				
			       	            try {
			       	            	ScrollView scrollView = (ScrollView) findViewById(R.id.eventdetailsView);
			       	            	
			       	            	// The background colour follows the filter. Null, as on the
			       	            	// first load, is treated as upcoming, "register" is green, and
			       	            	// any other value, such as "old", is yellow.
			       	            	if((category == null) || category.equals("upcoming")){
			       	            		scrollView.setBackgroundColor(Color.rgb(170, 230, 255));
									}else if(category.equals("register")){
										scrollView.setBackgroundColor(Color.rgb(207, 245, 219));
									}else{
										scrollView.setBackgroundColor(Color.rgb(255, 252, 186));
									}
			       	            	
			       	            	
			       	            	// Counts are updated only when "count" has keys; it then must
			       	            	// hold all three count keys, or get throws and the rebuild
			       	            	// stops.
			       	            	if(eventCounts.length() > 0){
			       	            		
			       	            		TextView countUpComigingText = (TextView) findViewById(R.id.textViewCountUp);
			       	            		TextView countRegText = (TextView) findViewById(R.id.textViewCountReg);
			       	            		TextView countCompText = (TextView) findViewById(R.id.textViewCountComp);
			       	            		countUpComigingText.setText(eventCounts.get("upcoming_count").toString());
			       	            		countRegText.setText(eventCounts.get("register_count").toString());
			       	            		countCompText.setText(eventCounts.get("old_count").toString());
			       	            		
			       	            	}
			       	            	
			       	            	ScrollView mainView = (ScrollView) findViewById(R.id.eventdetailsView);
									// Old cards are removed first. A ScrollView holds a single
									// child, so all cards go into one vertical layout that is
									// added at the end.
									mainView.removeAllViews();
									dialog.hide();
									
									LinearLayout layoutMain= new LinearLayout(event_main.this);
									layoutMain.setOrientation(LinearLayout.VERTICAL);
									layoutMain.removeAllViews();
									LinearLayout.LayoutParams myparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
									LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
									
									if(events.length() > 0){
										for (int eventIndex = 0; eventIndex < events.length(); eventIndex++) {
											final JSONObject eventObj = new JSONObject(events.get(eventIndex).toString()); 
											final LinearLayout layoutInner= new LinearLayout(event_main.this);
											// The 1000-based id lets VolunterActionTask find this
											// card again after the click.
											layoutInner.setId(eventIndex + 1000);
											// lp is one shared object for every card, so setting
											// the same margins on each pass has no effect beyond
											// the first.
											lp.setMargins(20, 20, 20, 20);
											layoutInner.setOrientation(LinearLayout.VERTICAL);
											
											// Registered events get a light-green card and others
											// grey; VolunterActionTask uses the same two colours
											// when it flips a card.
											if(eventObj.getBoolean("register")){
												layoutInner.setBackgroundColor(Color.rgb(205, 250, 177));
											}else{
												layoutInner.setBackgroundColor(Color.rgb(225, 225, 225));
											}
											layoutInner.setPadding(20, 30, 20, 30);
											
											
											
											TextView eventTitle = new TextView(event_main.this);
											eventTitle.setText(Html.fromHtml("Event: " + "<b>" + eventObj.getString("title") + "</b>"));
											eventTitle.setTextColor(Color.BLACK);
											layoutInner.addView(eventTitle);
											
											
											Date date = new Date();
											Date endDate = new Date();
											SimpleDateFormat format = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
											format.setTimeZone(TimeZone.getTimeZone("GMT"));
											// The display formats use the device's default zone,
											// so GMT server times are shown in local time. The end
											// time is shown as a time only, after the full start
											// date.
											SimpleDateFormat newFormat = new SimpleDateFormat("MMM-dd yyyy hh:mm a");
											SimpleDateFormat onlyTime = new SimpleDateFormat("hh:mm a");
											try {
												date = format.parse(eventObj.getString("start_date"));
												endDate = format.parse(eventObj.getString("end_date"));
											} catch (ParseException e) {
												e.printStackTrace();
											}
											
											TextView eventStartDate = new TextView(event_main.this);
											eventStartDate.setText(Html.fromHtml("Date: " + "<b>" 
											+ newFormat.format(date) + " - " + onlyTime.format(endDate) + "</b>"));
											eventStartDate.setTextColor(Color.BLACK);
											layoutInner.addView(eventStartDate);

											// Each event must have user.organization.title, or the
											// rebuild stops at the catch below.
											JSONObject orgDetails = eventObj.getJSONObject("user").getJSONObject("organization");
											TextView ngoNaame = new TextView(event_main.this);
											ngoNaame.setText(Html.fromHtml("By: " + "<b>" + orgDetails.getString("title") + "</b>"));
											ngoNaame.setTextColor(Color.BLACK);
											layoutInner.addView(ngoNaame);
											
											JSONArray address = eventObj.getJSONArray("address");
											for (int i = 0; i < address.length(); i++) {
										          TextView eventAddress = new TextView(event_main.this);
										          JSONObject addressInst = new JSONObject(address.get(i).toString());
										          eventAddress.setTextColor(Color.BLACK);
										          eventAddress.setText(Html.fromHtml("Address: " + "<b> " + addressInst.getString("address1") + " " + addressInst.getString("state") + "</b>"));
										          layoutInner.addView(eventAddress);
											}
										     
										    JSONArray contact = eventObj.getJSONArray("contact");
										    TextView eventContact = new TextView(event_main.this);
										    String contactStr = "Contact: ";
										    
									        // Each contact adds its type and value, then a line
									        // break and non-breaking spaces, so the next contact
									        // is indented under the first one instead of starting
									        // at the left edge.
									        for (int i = 0; i < contact.length(); i++) {
									        	JSONObject contactInst = new JSONObject(contact.get(i).toString());
									        	contactStr += " " + contactInst.getString("contact_type") + " :" + "<b> " + contactInst.getString("contact") + "</b><br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;";
									        }
									        
									        eventContact.setText(Html.fromHtml(contactStr));
									        eventContact.setTextColor(Color.BLACK);
								          	layoutInner.addView(eventContact);	
								          	
								          	// Held in a final local so the click listeners below
								          	// can capture it.
								          	final String eventId = eventObj.get("id").toString();
								          	
								          	// The "old" filter shows an attendance button that
								          	// posts the "attended" action. Every other filter,
								          	// including null, shows the register button.
								          	if(category != null && category.equals("old")){
								          		
								          		Button btn = new Button(event_main.this);
								          		if(eventObj.getBoolean("attended")){
								          			btn.setText("Un-attended");
								          			btn.setBackgroundColor(Color.rgb(238, 156, 45));
								          		}else{
								          			btn.setText("Yes, I Attended");
								          			btn.setBackgroundColor(Color.rgb(32, 109, 198));
								          		}
								          		
								          		
								          		btn.setTextColor(Color.WHITE);
												btn.setLayoutParams(myparams);
												// The 2000-based id is what v.getId() returns in the
												// listener below and what the task uses to find this
												// button.
												btn.setId((eventIndex + 2000));
												
												
												btn.setOnClickListener(new View.OnClickListener() {
									                @Override
									                public void onClick(View v) {
									                	// The dialog shown here is hidden by
									                	// VolunterActionTask or by the reload it starts.
									                	dialog.show();
									                	VolunterActionTask task = new VolunterActionTask();
									                	task.eventId = eventId;
									                	task.eventObj = eventObj;
									                	task.action = "attended";
									                	task.buttonId = v.getId();
									                	task.category = category;
									                	task.layoutInnerId = layoutInner.getId();
									                	task.execute();
									                }
									            });
												layoutInner.addView(btn);
								          	}
								          	else{
								          		
								          		Button btn = new Button(event_main.this);
								          		if(eventObj.getBoolean("register")){
								          			btn.setText("Unregister");
								          			btn.setBackgroundColor(Color.rgb(34, 177, 76));
								          		}else{
								          			btn.setText("I Volunteer");
								          			btn.setBackgroundColor(Color.rgb(71, 166, 235));
								          		}
								          		
								          		
								          		btn.setTextColor(Color.WHITE);
												btn.setLayoutParams(myparams);
												btn.setId((eventIndex + 2000));
												
												
												btn.setOnClickListener(new View.OnClickListener() {
									                @Override
									                public void onClick(View v) {
									                	// Same task as the attendance button, with action
									                	// "register"; the label at click time decides the
									                	// calendar step and how the button flips.
									                	dialog.show();
									                	VolunterActionTask task = new VolunterActionTask();
									                	task.eventId = eventId;
									                	task.eventObj = eventObj;
									                	task.action = "register";
									                	task.buttonId = v.getId();
									                	task.category = category;
									                	task.layoutInnerId = layoutInner.getId();
									                	task.execute();
									                }
									            });
												layoutInner.addView(btn);
								          	}
								          	
								          	// A tap elsewhere on the card opens event_details with
								          	// the event JSON and the same sessionid list. Taps on
								          	// the button are handled by the button and do not
								          	// reach the card.
								          	layoutInner.setOnClickListener(new View.OnClickListener()
											{
												 @Override
												  public void onClick(View v) {
													 Intent i = new Intent(getBaseContext(),event_details.class);
				                                     i.putExtra("event_details", eventObj.toString());
				                                     i.putExtra("sessionid", getIntent().getStringArrayListExtra("sessionid"));
				                                     startActivity(i);
												 }
											}
											);
								          	
					                           layoutMain.addView(layoutInner, lp);
										}
									}else{
										 LinearLayout layoutInner= new LinearLayout(event_main.this);
										 // This placeholder is the only card when the list is
										 // empty, so its id cannot collide with an event card.
										 layoutInner.setId(1001);
										
										 layoutInner.setOrientation(LinearLayout.VERTICAL);
										 layoutInner.setBackgroundColor(Color.rgb(225, 225, 225));
										layoutInner.setPadding(20, 30, 20, 30);
										// setBackgroundResource replaces the grey colour set just
										// above with the rounded drawable.
										layoutInner.setBackgroundResource(R.drawable.button_round);
										

										TextView eventTitle = new TextView(event_main.this);
						          	    eventTitle.setText(Html.fromHtml("<b>" + "No Events" + "</b>"));
						          	    eventTitle.setTextColor(Color.BLACK);
						          	    
						          	    layoutInner.addView(eventTitle);
						          	    
						          	    layoutMain.addView(layoutInner, lp);
										
									}
						          	
									
											mainView.addView(layoutMain);
											dialog.hide();
								    
			       	            	}catch (JSONException e) {
					        		 // A JSON error partway through leaves the scroll view empty,
					        		 // because the old cards were removed and layoutMain is added
					        		 // only at the end. The dialog was already hidden before the
					        		 // cards were built.
					        		 Log.e("MainActivity", e.getMessage(), e);
					        	    }
		       	         }
		      		 		});
				} catch (IOException e) {
				// A network failure is only printed; no toast is shown, and the dialog and list
				// stay as they were.
				e.printStackTrace();
				}
		      } catch (Exception e) {
		        Log.e("MainActivity", e.getMessage(), e);
		      }
		      return null;
		    }

		  }
	
	}
