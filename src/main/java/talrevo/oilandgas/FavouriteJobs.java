/*
 * Shows the saved shortlist of jobs and lets the user open one, delete one or clear them all. The
 * list is reloaded from JobProvider in onResume and again after every deletion. RefreshData sets
 * both the array the adapter shows and the array that item clicks index into, and it sets them to
 * the same array. A tap on a row copies that job's fields into a Bundle and opens JobDetails with
 * it. Each visit to the screen is also reported to the app's analytics tracker.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.JobResult;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class FavouriteJobs extends ListActivity {
	
	private FavouriteJobsAdapter resultsAdapter;
	private JobResult[] arrSavedJobs;
	private JobProvider objDP;

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favourite_jobs);
        objDP = new JobProvider(this);
        objDP.BuildNavBar("Saved");
        
        Typeface.createFromAsset(getAssets(), "erasbd.ttf");
        
        Button btnRemoveAllFavouriteJobs = (Button)findViewById(R.id.btnRemoveAllFavouriteJobs);
        btnRemoveAllFavouriteJobs.setOnClickListener(mRemoveAllClick);
        
        Tracker t = ((OilAndGasApp) getApplication()).getTracker(
				OilAndGasApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Shortlist");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
    }
	
	 @Override
	    public void onResume() {
	        super.onResume();
	        
	        // Reloading here, and not only in onCreate, picks up jobs saved or deleted on other
	        // screens (such as the save button in JobDetails) when the user comes back.
	        RefreshData();
	  }
	 
	 private void RefreshData() {
		 // Both the field and the adapter are replaced on each call. The old adapter is dropped
		 // instead of being updated in place.
		 arrSavedJobs = objDP.GetSavedJobs();
		 resultsAdapter = new FavouriteJobsAdapter(this, R.layout.result_item, arrSavedJobs);
		 setListAdapter(resultsAdapter);
	 }
	 
	 @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
	        
		 	// position can index arrSavedJobs directly because the adapter was built on this same
		 	// array.
		 	JobResult objJobResult = arrSavedJobs[position];
	        //pass bundle of job result to the job details activity
	        Intent iDetails = new Intent(this, JobDetails.class);
	        // These keys are the ones JobDetails reads in onCreate. There importdate is optional
	        // and only used when present.
	        Bundle bJobDetails = new Bundle();
	        bJobDetails.putInt("id", objJobResult.getID());
	        bJobDetails.putString("link", objJobResult.getLink());
	        bJobDetails.putString("title", objJobResult.getTitle());
	        bJobDetails.putString("location", objJobResult.getLocation());
	        bJobDetails.putString("salary", objJobResult.getSalary());
	        bJobDetails.putString("summary", objJobResult.getSummary());
	        bJobDetails.putString("importdate", objJobResult.getImportDate());
	        iDetails.putExtras(bJobDetails);
	        
	        startActivity(iDetails);
	        
	        super.onListItemClick(l, v, position, id);
	    }
	 
	 private View.OnClickListener mRemoveAllClick = new View.OnClickListener() {
	        public void onClick(View v) {
	               // Clears the provider's store first, then reloads so the list shows empty
	               // straight away.
	               objDP.RemoveAllSavedJobs();
	               RefreshData();
	           }
	       };
	       
	       /**
	        * Binds each saved job to a favourite_job_item row showing its title and location, with
	        * a delete button.
	        */
	       public class FavouriteJobsAdapter extends ArrayAdapter<JobResult> {

		        private JobResult[] items;
		        /**
		         * With one colour, position % colors.length is always 0, so every row is white.
		         * For example, position 5 gives 5 % 1 = 0, which selects Color.WHITE.
		         */
		        private int[] colors = new int[] { Color.WHITE };

		        public FavouriteJobsAdapter(Context context, int textViewResourceId, JobResult[] items) {
		            super(context, textViewResourceId, items);
		            this.items = items;
		        }

		        @Override
		        public View getView(int position, View convertView, ViewGroup parent) {
		            View v = convertView;
		            // The ListView recycles rows, so a new row is inflated only when there is no
		            // old one to reuse.
		            if (v == null) {
		                LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		                v = vi.inflate(R.layout.favourite_job_item, null);
		            }
		            JobResult o = items[position];
		            if (o != null) {
		                    TextView txtFavouriteJobTitle = (TextView) v.findViewById(R.id.txtFavouriteJobTitle);
		                    TextView txtFavouriteJobLocation = (TextView) v.findViewById(R.id.txtFavouriteJobLocation);
		                    ImageButton btnDelete = (ImageButton)v.findViewById(R.id.btnDeleteFavouriteJob);
		                    
		                    if (txtFavouriteJobTitle != null) {
		                          // The title text comes from JobResult.toString(), not
		                          // getTitle().
		                          txtFavouriteJobTitle.setText(o.toString());                            }
		                    if(txtFavouriteJobLocation != null) {
		                          txtFavouriteJobLocation.setText(o.getLocation());
		                    }
		                    
		                    if (btnDelete != null) {
		                    	// A new listener is set on every bind, so a recycled row's button
		                    	// carries the ID of the job it now shows.
		                    	btnDelete.setOnClickListener(new OnFavouriteJobButtonClickListener(o.getID()));
		                    }
		            }
					// Set the background color for this position
		            int colorPos = position % colors.length;
		            v.setBackgroundColor(colors[colorPos]);
		            return v;
		        }
		    }
	       
	       //click listener for the delete buttons within the list
			private class OnFavouriteJobButtonClickListener implements View.OnClickListener {
				/**
				 * ID of the job to delete, captured when the row was bound.
				 */
				private int c_jobID;
				
				OnFavouriteJobButtonClickListener(int jobID) {
					c_jobID = jobID;
				}
				
				public void onClick(View v) {
	                // Acts only for clicks from the delete button. It deletes by ID and then
	                // reloads the whole list, which rebinds every row.
	                if (v.getId() == R.id.btnDeleteFavouriteJob) {
	                	objDP.DeleteSavedJob(c_jobID);
        				RefreshData();
	                }
		        }
			}
}
