/*
 * Plots per-location job counts for the search in the extras as map markers. AddJobsToMap either
 * reuses a summary array kept across a configuration change or starts run on a worker thread to
 * fetch location summaries. RenderJobsOnMap turns each summary with coordinates into a marker and
 * records the bounding box and mean centre. The handler then zooms and moves the map to fit the
 * markers, and tapping a marker's View Jobs button opens Results narrowed to that point.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.FieldSummaryValue;
import talrevo.oilandgas.Provider.JobItemizedOverlay;
import talrevo.oilandgas.Provider.JobProvider;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

public class ResultsOnMap extends MapActivity implements Runnable {
	
		
	private MapView myMapView;
	
	private Bundle bSearchParams;
	
	MapController myMC;
	
	private GeoPoint geoPoint;
	
	private double latitude = 53.0;
	private double longitude = 1.0;
	private Button btnNewSearch, btnJobsInList;
		
	JobItemizedOverlay itemizeoverlay;
	
	JobProvider objDP;
	
	/**
	 * Location summaries from the last fetch. Each value is a pipe-separated string whose field 0
	 * is read as the place name, field 6 as longitude and field 7 as latitude.
	 */
	private FieldSummaryValue[] arrFieldResults;
	
	/**
	 * The index in arrFieldResults of each marker, in marker order, since summaries without
	 * coordinates get no marker.
	 */
	private ArrayList<Integer> alMarkerResults = new ArrayList<Integer>();
	
	private ProgressDialog pd;
	
	/**
	 * Bounding box of the plotted markers in microdegrees. A value of 0 means unset, so the first
	 * marker fills all four.
	 */
	private int intMinLat, intMaxLat, intMinLong, intMaxLong;
					
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.results_on_map);
		
		objDP = new JobProvider(this);
		
		bSearchParams = getIntent().getExtras();
		
		myMapView = (MapView)findViewById(R.id.myGMap);
        
        btnNewSearch = (Button)findViewById(R.id.btnNewSearch);
        btnJobsInList = (Button)findViewById(R.id.btnJobsInList);
        
        btnNewSearch.setOnClickListener(NewSearchClick);
        btnJobsInList.setOnClickListener(ViewListClick);
        
        AddJobsToMap();
        
        myMapView.setBuiltInZoomControls(true);
        myMapView.displayZoomControls(true);
	}
	
	private View.OnClickListener ViewListClick = new View.OnClickListener(){
        public void onClick(View v) {
        	finish();
        }
    };
    
    private View.OnClickListener NewSearchClick = new View.OnClickListener(){
        public void onClick(View v) {
        	Intent intent = new Intent(ResultsOnMap.this, Main.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
        	
        	intent.putExtra("tab", "search");
        	intent.putExtra("newsearch", "true");
    		
    		startActivity(intent);
        }
    };
	
	/**
	 * Keeps the summaries for the next instance after a configuration change; AddJobsToMap reads
	 * them back.
	 */
	public Object onRetainNonConfigurationInstance() {
		return this.arrFieldResults;
	}
	
    private void AddJobsToMap()
    {
    	// On a recreated instance the retained summaries are drawn at once on the UI thread, and
    	// the handler fits the map without a new fetch.
    	Object data = getLastNonConfigurationInstance();
    	
    	if (data != null) 
    	{
    		this.arrFieldResults = (FieldSummaryValue[])data;
    		RenderJobsOnMap();
    		this.handler.sendEmptyMessage(0);
    	} 
    	else 
    	{
    		pd = ProgressDialog.show(this, "Searching...", "Searching for matching jobs", true, false);
    		Thread thread = new Thread(this);
    		thread.start();
    	}
    }
	
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){        

        // super's result stands for any other key, so the back key still closes the screen.
        boolean handled = super.onKeyDown(keyCode, event);
                        
        if (keyCode==KeyEvent.KEYCODE_I){
            myMapView.getController().setZoom(myMapView.getZoomLevel()+1);
            handled=true;
        }else if(keyCode==KeyEvent.KEYCODE_O){
            myMapView.getController().setZoom(myMapView.getZoomLevel()-1);
            handled=true;
        }else if(keyCode==KeyEvent.KEYCODE_S){
            myMapView.setSatellite(true);
            handled=true;
        }else if(keyCode==KeyEvent.KEYCODE_M){
            myMapView.setSatellite(false);
            handled=true;
        }
        return handled;
    }
    
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Runs on a worker thread. It asks for a "LocationSummary" grouping with both salary bounds
	 * passed as 0, so salary does not narrow the map.
	 */
	public void run() {
		
		String strLocationText = bSearchParams.getString("locationText");
        int intLocationID = bSearchParams.getInt("locationID");
                        
        arrFieldResults = objDP.SummarizeJobs(
        		this.getString(R.string.search_url),
        		bSearchParams.getString("keywords"), 
        		strLocationText, 
        		intLocationID, 
        		bSearchParams.getInt("radius"), 
        		0,
        		0,
        		"LocationSummary",
        		bSearchParams.getDouble("longitude"),
        		bSearchParams.getDouble("latitude"),
        		bSearchParams.getBoolean("regional"));
        
        // The map view is drawn on the UI thread; the handler's message follows it there.
        runOnUiThread(new Runnable() {
        	public void run() {
        		RenderJobsOnMap();
        	}
        });
        
		handler.sendEmptyMessage(0); 		
	}	
	
	/**
	 * Both callers run this on the UI thread. Degrees are scaled by 1E6 to the integer
	 * microdegrees GeoPoint takes, so 57.5 becomes 57500000. A summary with either coordinate
	 * equal to 0 gets no marker, and alMarkerResults records its index so marker order maps back
	 * to arrFieldResults.
	 */
	private void RenderJobsOnMap() {

    	List<Overlay> mapOverlays = myMapView.getOverlays();
        Drawable drawable = this.getResources().getDrawable(R.drawable.androidmarker);
        itemizeoverlay = new JobItemizedOverlay(drawable, this, "View Jobs");                 
         
        itemizeoverlay.setViewJobsClickListener(onViewJobsItemClick);
                        
        long lngTotalLat = 0;
        long lngTotalLong = 0;
                
        for (int i = 0; i < arrFieldResults.length; i++)
        {
        	// The pipe is escaped because split takes a regular expression.
        	String lng = arrFieldResults[i].get_Value().split("\\|")[6];
        	String lat = arrFieldResults[i].get_Value().split("\\|")[7];
        	String loc = arrFieldResults[i].get_Value().split("\\|")[0];
        	
        	int intLong = (int)(Double.parseDouble(lng) * 1E6);
        	int intLat = (int)(Double.parseDouble(lat) * 1E6);
        	
        	if (intLong != 0 && intLat != 0) {
        		GeoPoint point = new GeoPoint(intLat, intLong);
        		OverlayItem overlayItem = new OverlayItem(point, loc, arrFieldResults[i].get_Count() + " matching jobs here!");
        		itemizeoverlay.addOverlay(overlayItem);
        		alMarkerResults.add(i);
        		
        		lngTotalLat = lngTotalLat + intLat;
        		lngTotalLong = lngTotalLong + intLong;
        		
        		// Min and max treat 0 as unset, which matches the 0 skip above.
        		if (intMaxLat == 0 || intLat > intMaxLat) { intMaxLat = intLat; }
        		if (intMinLat == 0 || intLat < intMinLat) { intMinLat = intLat; }
        		if (intMaxLong == 0 || intLong > intMaxLong) { intMaxLong = intLong; }
        		if (intMinLong == 0 || intLong < intMinLong) { intMinLong = intLong; }
        	}	
        }
       
        mapOverlays.add(itemizeoverlay);
        
        // The centre is the average of the markers' coordinates, so 57000000 and 58000000 give
        // 57500000. With no markers geoPoint stays null, and the handler's span maths throws
        // into its empty catch.
        if (itemizeoverlay.size() >0)
        {
        	geoPoint = new GeoPoint(
        			(int) (lngTotalLat / itemizeoverlay.size()), 
        			(int) (lngTotalLong / itemizeoverlay.size()));
        }
        
       myMapView.setSatellite(false);
    }
	
	/**
	 * getDialogClickedIndex gives the tapped marker's position among those added, and
	 * alMarkerResults turns it into the summary index. That point's coordinates replace those in
	 * the search extras, with radius 1 and regional off, and "fromMap" hides the map button on the
	 * opened Results.
	 */
	public DialogInterface.OnClickListener onViewJobsItemClick = new DialogInterface.OnClickListener() {
    	public void onClick(DialogInterface dialog, int which) {    
        	Intent intent = new Intent(ResultsOnMap.this, Results.class);
        	
        	int intResult = alMarkerResults.get(itemizeoverlay.getDialogClickedIndex());
        	String lng = arrFieldResults[intResult].get_Value().split("\\|")[6];
        	String lat = arrFieldResults[intResult].get_Value().split("\\|")[7];
        	
        	bSearchParams.remove("longitude");
        	bSearchParams.remove("latitude");
        	bSearchParams.remove("radius");
        	bSearchParams.remove("regional");
        	
        	bSearchParams.putDouble("longitude", Double.parseDouble(lng));
        	bSearchParams.putDouble("latitude", Double.parseDouble(lat));        	        	
        	bSearchParams.putInt("radius", 1);
        	bSearchParams.putBoolean("regional", false);
        	bSearchParams.putString("fromMap", "true");        	
        	intent.putExtras(bSearchParams);        	
        	
        	startActivity(intent);
        }
    };
    
private Handler handler = new Handler()
{
    @Override
    public void handleMessage (Message msg)
    {
    	try		
    	{
    		// Remove processing ui as we have our results
            if (pd != null && pd.isShowing()) {
    			pd.dismiss();
    		}            
    		
            // Each span is twice the larger distance from the centre to an edge, so the centred
            // view covers every marker. For example, latitudes 57000000 to 58000000 around a
            // centre of 57500000 give 500000 each way and a span of 1000000.
            int intSpanLat = Math.abs(intMaxLat - geoPoint.getLatitudeE6());
            int intSpanLat2 = Math.abs(geoPoint.getLatitudeE6() - intMinLat);
            int intSpanLong = Math.abs(intMaxLong - geoPoint.getLongitudeE6());
            int intSpanLong2 = Math.abs(geoPoint.getLongitudeE6() - intMinLong);
            
            int intSpanLatResult; 
            int intSpanLongResult;
            
            if (intSpanLat >= intSpanLat2) { intSpanLatResult = intSpanLat * 2; } else { intSpanLatResult = intSpanLat2 * 2; }
            if (intSpanLong >= intSpanLong2) { intSpanLongResult = intSpanLong * 2; } else { intSpanLongResult = intSpanLong2 * 2; }
                                    
            // A single marker gives a latitude span of 0, which this raises to 1000000, one
            // degree; the longitude span is left unchanged.
            if (intSpanLatResult < 1E6) { intSpanLatResult = (int) 1E6; }; // Make sure we do not have too big a zoom...
            
    		MapController myMC = myMapView.getController();        	
			myMC.zoomToSpan(intSpanLatResult,intSpanLongResult);
			if (geoPoint != null) { myMC.animateTo(geoPoint); }			
       	}
    	catch (Exception e) { }
    }        
};   
}
