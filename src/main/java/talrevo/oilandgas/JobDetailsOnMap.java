/*
 * Shows a single job as a marker on a Google map. It is built from the extras JobDetails forwards,
 * plus the coordinates taken from the downloaded details. onCreate rebuilds a JobResult from those
 * extras. AddJobToMap then converts the coordinates to the map's integer microdegree form, adds a
 * marker when both are non-zero, and centres the map there. The buttons and the marker's dialog
 * either close this screen to return to JobDetails or go back to Main for a new search. Some keys
 * zoom the map or switch satellite view.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.FieldSummaryValue;
import talrevo.oilandgas.Provider.JobItemizedOverlay;
import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.JobResult;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.List;

public class JobDetailsOnMap extends MapActivity {

	MapController myMC;
    private double latitude = 53.0;
    private double longitude = 1.0;
    JobProvider objDP;
    private FieldSummaryValue[] arrFieldResults;
    private int intMinLat, intMaxLat, intMinLong, intMaxLong;
    private MapView myMapView;
    JobItemizedOverlay itemizeoverlay;
    private Bundle bSearchParams;
    private ProgressDialog pd;
    private Button btnNewSearch, btnJobDetails;
    private JobResult c_objJobDetails;
    
    private GeoPoint geoPoint;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.job_details_on_map);
        objDP = new JobProvider(this);
         
        Bundle bJobDetails = getIntent().getExtras();
        c_objJobDetails = new JobResult(bJobDetails.getInt("id"), bJobDetails.getString("link"), bJobDetails.getString("title"),bJobDetails.getString("location"),bJobDetails.getString("salary"), bJobDetails.getString("summary"));
        // getDouble gives 0.0 when no coordinates were sent, and AddJobToMap treats that as having
        // no location.
        c_objJobDetails.setLongitude(bJobDetails.getDouble("long"));
        c_objJobDetails.setLatitude(bJobDetails.getDouble("lat"));
        
        myMapView = (MapView) findViewById(R.id.myGMap);
		btnNewSearch = (Button) findViewById(R.id.btnNewSearch);
		btnJobDetails = (Button) findViewById(R.id.btnJobDetails);
		
		btnNewSearch.setOnClickListener(NewSearchClick);
		btnJobDetails.setOnClickListener(ViewDetailsClick);
        
        AddJobToMap();
         
        myMapView.setBuiltInZoomControls(true);
        myMapView.displayZoomControls(true);
	}
	
	 @Override
	protected boolean isRouteDisplayed() {
	    // MapActivity requires this method, and no route is drawn on this map.
	    return false;
	}
	
	 private void AddJobToMap() {
		List<Overlay> mapOverlays = myMapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.androidmarker);
		// Label of the marker dialog's button. Pressing it calls onViewJobsItemClick.
		itemizeoverlay = new JobItemizedOverlay(drawable, this, "View Job Details");
		
		itemizeoverlay.setViewJobsClickListener(onViewJobsItemClick);
				
		int intLong;
		int intLat;

				
			String loc = c_objJobDetails.getLocation();
			
			// GeoPoint takes microdegrees, so degrees are multiplied by 1,000,000 and truncated.
			// For example, latitude 57.5 becomes 57500000.
			intLong = (int) (c_objJobDetails.getLongitude() * 1000000);
			intLat = (int) (c_objJobDetails.getLatitude() * 1000000);
			
			// A zero in either axis means no marker is added, but the overlay is still attached,
			// possibly empty.
			if (!(intLong == 0 || intLat == 0))
			{
				GeoPoint point = new GeoPoint(intLat, intLong);
				
				OverlayItem overlayItem = new OverlayItem(point, loc, c_objJobDetails.getTitle());
				itemizeoverlay.addOverlay(overlayItem);				
			}
		
		mapOverlays.add(itemizeoverlay);
		
		// The centre is built from the same values even when there is no marker, so a job without
		// coordinates centres on 0,0.
		geoPoint = new GeoPoint( 
			 intLat, intLong);
		myMapView.setSatellite(false);
			
		// Any exception from the controller is ignored, leaving the map at its default view.
		try {
			MapController myMC = myMapView.getController();
			// The span is in microdegrees, so 100000 is 0.1 degree in both latitude and longitude.
			myMC.zoomToSpan(100000, 100000);
			if (geoPoint != null) {
				myMC.animateTo(geoPoint);
			}
		} catch (Exception e) {
		}
		
	}
	 
	private View.OnClickListener ViewDetailsClick = new View.OnClickListener() {
        // Finishing returns to the JobDetails screen that opened this one.
        public void onClick(View v) {
        	//go back to details view
        	finish();
        }
    };
    
	 private View.OnClickListener NewSearchClick = new View.OnClickListener() {
        public void onClick(View v) {
        	//go back to see the jobs found first tab
        	Intent intent = new Intent(JobDetailsOnMap.this, Main.class);
        	// If Main is already in the task, CLEAR_TOP closes the screens above it, including
        	// this one, and delivers the two extras to it.
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	intent.putExtra("tab", "search");
        	intent.putExtra("newsearch", "true");
	   	    startActivity(intent);
        }
    };
    
    public DialogInterface.OnClickListener onViewJobsItemClick = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {

        		// Same effect as the job details button, closing the map and returning to
        		// JobDetails.
        		finish();
        }
      };
    
	@Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) {
	  // super always runs first, and its result stands for any other key, so the back key still
	  // closes the screen. One of the four key codes below also counts as handled.
	  boolean handled = super.onKeyDown(keyCode, event);
	  if (keyCode == KeyEvent.KEYCODE_I) {
	   myMapView.getController().setZoom(myMapView.getZoomLevel() + 1);
	   handled = true;
	  } else if (keyCode == KeyEvent.KEYCODE_O) {
	   myMapView.getController().setZoom(myMapView.getZoomLevel() - 1);
	   handled = true;
	  } else if (keyCode == KeyEvent.KEYCODE_S) {
	   myMapView.setSatellite(true);
	   handled = true;
	  } else if (keyCode == KeyEvent.KEYCODE_M) {
	   myMapView.setSatellite(false);
	   handled = true;
	  }
	  return handled;
	 }

}
