/*
 * Launch screen that hands off to SavedSearches almost at once while a separate thread refreshes
 * data from the service. A one-shot Timer firing after 10 ms and any touch both go through
 * CloseSplash. Its _active flag lets only the first call start SavedSearches and finish this
 * activity. The refresh thread is not tied to the activity and keeps running after it finishes.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.ClientProtocolException;

public class SplashScreen extends Activity {
	private boolean _active = true;
    private Timer splashTimer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_screen);
        splashTimer = new Timer();
        Thread thr = new Thread(null, new CheckMessages(), "CheckMessages");
        thr.start();
        
        // Get default tracker and log an app view hit
	    Tracker t = ((OilAndGasApp) getApplication()).getTracker(
	    	    OilAndGasApp.TrackerName.APP_TRACKER);
	    t.setScreenName("SplashScreen");
	    t.send(new HitBuilders.AppViewBuilder().build());
        
        // With a 10 ms delay the splash closes almost at once, and that call comes from the timer
        // thread rather than the UI thread.
        splashTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				CloseSplash();
			}
		}, 10);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	 boolean result = super.onTouchEvent(event);
    	 CloseSplash();
    	 return result;
    }
    
    private void CloseSplash() {
    	if(_active) {  
             _active = false;
             // The one-shot timer is done with, so its thread ends.
             splashTimer.cancel();
             Intent intent = new Intent().setClass(SplashScreen.this, SavedSearches.class);
             // CLEAR_TOP with SINGLE_TOP reuses an existing SavedSearches in the task, dropping
             // anything above it, instead of stacking a second copy.
             intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
             intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
             startActivity(intent);
             this.finish();
         }	
    }
    
    class CheckMessages implements Runnable {

		@Override
		public void run() {
			// Refresh categories, locations and startup message from service
			JobProvider objDP = new JobProvider(getApplicationContext());
			
			try {
				// Categories and locations are fetched only when the matching search field is
				// configured as a dropdown; the startup message is always requested.
				String strKeywordType = getString(R.string.search_keyword_type);
				String strLocationType = getString(R.string.search_location_type);
				
				if (strKeywordType.equals("dropdown")) {
					objDP.GetBrowseCategories();
				}
				if (strLocationType.equals("dropdown")) {
					objDP.GetBrowseLocations(null);
				}
				objDP.GetStartupMessage();
				
			} catch (PackageManager.NameNotFoundException e) {
				// Each failure is printed and swallowed, and the rest of the try is skipped: an
				// IOException from GetBrowseCategories means locations and the startup message are
				// not requested.
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
    }
}
