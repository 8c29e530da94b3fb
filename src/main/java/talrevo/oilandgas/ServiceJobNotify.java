/*
 * Background service that polls JobProvider for saved searches with new jobs and posts a
 * notification for each one found. onCreate sets up the provider, user id and notification manager
 * and starts a Timer. The first check runs an hour later and then every hour, and onDestroy
 * cancels the timer. Binding is not supported, since onBind returns null.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.SearchParameters;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class ServiceJobNotify extends Service {
	private Timer pollJobsTimer;
	// Update interval (60 minutes)
	private static final long UPDATE_INTERVAL = 60 * 60000;
	// Update delay (60 minutes)
	private static final long UPDATE_DELAY = 60 * 60000;
	private JobProvider objDP;
	private UUID c_userID;
	private NotificationManager notificationMgr;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// Initialise 
		objDP = new JobProvider(getApplicationContext());
		c_userID = objDP.getUserID();
		notificationMgr = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		pollJobsTimer = new Timer();
		// The task runs on the Timer's own thread, not the main thread; fixed-rate scheduling
		// keeps the hourly cadence measured from the start rather than from the end of each check.
		pollJobsTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
            	CheckForJobNotifications();
            }
        }, UPDATE_DELAY, UPDATE_INTERVAL);
	}
	
	/**
	 * Stops the hourly check with the service.
	 */
	@Override
	public void onDestroy() {
		pollJobsTimer.cancel();
		super.onDestroy();
	}
	
	public void UploadSearchNotifications() {
		objDP.UploadSearches();
	}
	
	private void CheckForJobNotifications() {
		// Check for new jobs
		JobProvider objDP = new JobProvider(this.getApplicationContext());
		ArrayList<Integer> alNewJobSearches = objDP.CheckForJobNotifications();
		// Notify user of new jobs
		if (alNewJobSearches == null) {
			return;
		} else {
			for (int i=0; i<alNewJobSearches.size();i++) {
				Integer intSearchID = alNewJobSearches.get(i);
				SearchParameters objSearch = objDP.GetSavedSearch(intSearchID);
				// Each id is turned into its saved search, and that search's toString text
				// replaces [search_description] in the message resource.
				DisplayNotificationMessage(getString(R.string.notification_message).replace("[search_description]", objSearch.toString()));
			}
		}
	}
	
	private void DisplayNotificationMessage(String strMessage){
	    // Define notification
	    Notification notification = new Notification(R.drawable.icon, strMessage, System.currentTimeMillis());
	    PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, Main.class), 0);
	    notification.setLatestEventInfo(this, getString(R.string.app_name), strMessage, contentIntent);
	    notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
	    // Send notification
	    notificationMgr.notify(R.id.app_notification_id, notification);
	}
}
