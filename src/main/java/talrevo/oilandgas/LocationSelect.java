package talrevo.oilandgas;

import talrevo.oilandgas.Provider.ATBLocationMatched;
import talrevo.oilandgas.Provider.JobProvider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Takes typed town text from the "locationtext" extra, matches it on a worker thread and returns
 * the chosen location to the caller.
 */
public class LocationSelect extends Activity implements Runnable{
	
	private Intent iResult;
	private ListView lvLocations;
	private JobProvider objDP;
	private TextView txtMessage;
	private ProgressDialog pd;
	private ArrayList<ATBLocationMatched> alMatchedLocations;
	private ATBLocationMatched objMatchedLoc;
	/*
	 * Exact match flag, passed back to the caller with the result
	 */
	private boolean c_blnExactMatch = false;
	
	String c_strNewLoc;
	
	
	@Override
	public void onCreate(Bundle icicle) {
	    super.onCreate(icicle);

	    setContentView(R.layout.location_select);
	    //Show the progress dialog and run appropriate job query
		pd = ProgressDialog.show(this, "Checking Town...", "Checking town name", true, false);
		
		txtMessage = (TextView)findViewById(R.id.txtMessage);
	    objDP = new JobProvider(getApplicationContext());
	    
	    //Get intent parameters to control what we're willing to match
	    c_strNewLoc = getIntent().getStringExtra("locationtext");

	  //start a new thread to run our location query
	    Thread t = new Thread(this);
	    // The query runs off the UI thread, and the handler brings the result back to the UI
	    // thread, where views may be touched.
	    t.start();
	    
	}
	
	
	private AdapterView.OnItemClickListener mLocationClicked = new AdapterView.OnItemClickListener() {
    	@Override
    	public void onItemClick(AdapterView<?> parent, final View view,
    			final int position, long arg3) {
    		selectLocation(position);
    	}
	};
	
	private void selectLocation(int intPosition){
		// Get the location from the selected index
		objMatchedLoc = alMatchedLocations.get(intPosition);
		sendResult();
	}
	
	/**
	 * Callers must set objMatchedLoc first. Results carry name, id and the exact-match flag.
	 */
	private void sendResult(){
		// Send a result to the caller
		iResult = new Intent();
		iResult.putExtra("locationtext", objMatchedLoc.getName());
		iResult.putExtra("locationid", objMatchedLoc.getID());
		iResult.putExtra("exactmatch", c_blnExactMatch);
		setResult(RESULT_OK, iResult);
		finish();
	}

	
	/**
	 * Finishing without setResult gives the caller RESULT_CANCELED.
	 */
	public void closeDialog(View theButton){
		finish();
	}
	
	@Override
	public void run() {
		// Null or empty text sends no message, so handleMessage never runs for it. The dialog is
		// just closed (dismiss may be called from any thread), and the close button cancels.
		if (c_strNewLoc == null || c_strNewLoc.equals("")){
			pd.dismiss();
		} else{
			//Run the location query, get ArrayList of matches
			alMatchedLocations = objDP.MatchLocations(getString(R.string.match_location_url), c_strNewLoc);
			handler.sendEmptyMessage(0);
		}
	}
	
	//Handles the result of the location match query
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pd.dismiss();
			// run assigns alMatchedLocations before sending the message, so the list is set here.
			// An empty list leaves the activity open with a message.
			if (alMatchedLocations.size()==0){
				//No matches returned, bail
				txtMessage.setText("No towns found matching ".concat(c_strNewLoc));
			} else if (alMatchedLocations.get(0).getExact()){
				//First in the list is a match, send it back
				objMatchedLoc = alMatchedLocations.get(0);
				// Only the first entry is tested for an exact match. The pick-from-list path keeps
				// the flag false.
				c_blnExactMatch = true;
				sendResult();
			} else {
				//No exact match, show the towns to the user and get them to select
				txtMessage.setText("Please select a town:");
				//Fill the listview with towns, clicking them will return them
		    	lvLocations = (ListView)findViewById(R.id.lvLocations);
				// Rows show each location's toString(). Row positions equal list indices, which
				// selectLocation relies on.
				ArrayAdapter<ATBLocationMatched> adapter = 
					new ArrayAdapter<ATBLocationMatched>(LocationSelect.this,R.layout.location_select_item,alMatchedLocations.toArray(new ATBLocationMatched[] {}));
				lvLocations.setAdapter(adapter);
				lvLocations.setOnItemClickListener(mLocationClicked);
			} 
		}
	};

}
