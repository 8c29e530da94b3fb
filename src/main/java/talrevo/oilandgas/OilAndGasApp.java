/*
 * Keeps the application's analytics trackers: getTracker creates one for the configured property
 * the first time a kind is requested, caches it in the map, and returns that same instance on
 * every later call.
 */
package talrevo.oilandgas;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

/**
 * The application: hands out one analytics tracker for each kind, made on first use.
 */
public class OilAndGasApp extends Application {
	
	private static final String PROPERTY_ID = "UA-00000000-1";
	
	public enum TrackerName {
		APP_TRACKER, // Tracker used only in this app.
	}
	
	private HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	
	/**
	 * Synchronized so that two threads asking for the same kind at once cannot both create a
	 * tracker; the check and the put share one lock.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
