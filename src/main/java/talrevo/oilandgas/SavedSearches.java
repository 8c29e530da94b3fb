/*
 * Shows the user's saved job searches in a list and routes from it to the other screens. Tapping a
 * row opens a results screen with that search's parameters. The New and per-row edit buttons open
 * JobSearch, and the delete button removes the search and rebuilds the list. RefreshSearches
 * reloads everything from JobProvider on each resume and after each delete. On the first resume it
 * also opens JobSearch by itself when nothing is saved. alSavedSearches and the adapter's array
 * come from the same load, so a row position indexes both.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.SearchParameters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class SavedSearches extends Activity {
	private ListView lvSearches;
	private SearchParameters[] arrSavedSearches;
	private ArrayList<SearchParameters> alSavedSearches;
	private SavedSearchAdapter searchesAdapter;
	/**
	 * True until the end of the first onResume, so the automatic jump to a new search on an empty
	 * list happens at most once per activity instance.
	 */
	private boolean blnFirstLoad = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.saved_searches);
	    new JobProvider(this).BuildNavBar("Search");
	    
	    // Get a typeface
	    TextView view = (TextView) findViewById(R.id.txtViewTitle);
	    view.setTypeface(Typeface.createFromAsset(getAssets(), "erasbd.ttf"));
	    
	    // Set up the saved searches list
	    lvSearches = (ListView) findViewById(android.R.id.list);
	    lvSearches.setOnItemClickListener(mSearchClicked);
	    // Bind 'New' button click event
	    Button btnNewSearch = (Button) findViewById(R.id.btnNew);
	    btnNewSearch.setOnClickListener(newSearchClick);
	    
	    // Get default tracker and log an app view hit
	    Tracker t = ((OilAndGasApp) getApplication()).getTracker(
	    	    OilAndGasApp.TrackerName.APP_TRACKER);
	    t.setScreenName("SplashScreen");
	    t.send(new HitBuilders.AppViewBuilder().build());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Refresh the saved searches
        RefreshSearches();
        // Cleared only after the refresh, so RefreshSearches still sees the first load; later
        // refreshes, including those after a delete, leave an empty list on screen.
        blnFirstLoad = false;
	}
	
	private void RefreshSearches() {
		// A new adapter is built from a fresh load each time rather than updating the old one, so
		// the list matches what JobProvider returns now.
		JobProvider objDP = new JobProvider(getApplicationContext());
	    alSavedSearches = objDP.GetSavedSearches();
	    arrSavedSearches = alSavedSearches.toArray(new SearchParameters[0]);
	    searchesAdapter = new SavedSearchAdapter(this, R.layout.saved_search_item, arrSavedSearches);
        lvSearches.setAdapter(searchesAdapter);
        
        // Open the new search screen if requested, or on first load with no saved searches
        if (getIntent().getExtras() != null && getIntent().getExtras().getString("newsearch") != null &&
        		getIntent().getExtras().getString("newsearch").equals("true") || 
        	blnFirstLoad && (alSavedSearches == null || alSavedSearches.size() == 0)) {
        	// && binds tighter than ||, so the test is (extra newsearch equals "true") or (first
        	// load and no saved searches). The extra is removed before opening JobSearch so a
        	// later refresh of the same intent does not open it again.
        	getIntent().removeExtra("newsearch");
        	newSearch();
        }
	}
	
	private View.OnClickListener newSearchClick = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			newSearch();
		}
    };
    
    public void newSearch() {
    	Intent iSearch = new Intent(SavedSearches.this,JobSearch.class);
		// Id 0 is what a new search passes, while editSearch passes the id of an existing search.
		iSearch.putExtra("searchid", 0);
		startActivity(iSearch);
    }
	
	private void performSearch(int position) {
		// Get parameters of searched selected
		boolean blnEnableMultiResults = Boolean.parseBoolean(getString(R.string.enable_multi_results));
		// The row position matches alSavedSearches because the adapter's array was built from this
		// same list.
		SearchParameters objSearch = alSavedSearches.get(position);
		Intent iResults;
		
		if (blnEnableMultiResults) {
			iResults = new Intent(SavedSearches.this,ResultsMulti.class);
		} else {
			iResults = new Intent(SavedSearches.this,Results.class);
		}
		
		Bundle bSearchParams = new Bundle();
		// Every field of the saved search is copied under its own key, plus homecommand and the
		// search id; renaming a key here means changing the screen that reads it.
		bSearchParams.putString("homecommand", "performSearch");
		bSearchParams.putString("keywords", objSearch.getKeywords());
		bSearchParams.putString("locationText", objSearch.getLocation());
		bSearchParams.putInt("locationID", objSearch.getLocationID()); 
		bSearchParams.putInt("radius", objSearch.getRadius()); 
		bSearchParams.putDouble("longitude", objSearch.getLongitude());
		bSearchParams.putDouble("latitude", objSearch.getLatitude());
		bSearchParams.putBoolean("regional", objSearch.getIsRegional());
		bSearchParams.putInt("minSalary", objSearch.getMinSalaryK());
		bSearchParams.putInt("maxSalary", objSearch.getMaxSalaryK()); 
		bSearchParams.putInt("contract", objSearch.getJobContractID()); 
		bSearchParams.putString("category", objSearch.getCategory());
		bSearchParams.putInt("searchid", objSearch.getID());
		iResults.putExtras(bSearchParams);
		startActivity(iResults);
	}
	
	private void editSearch(int intSearchID) {
		// Launch edit screen
		Intent iSearch = new Intent(SavedSearches.this,JobSearch.class);
		iSearch.putExtra("searchid", intSearchID);
		startActivity(iSearch);
	}
	
	private AdapterView.OnItemClickListener mSearchClicked = new AdapterView.OnItemClickListener() {
		@Override 
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
			performSearch(position);
		}
	};
	
	/**
	 * Renders each SearchParameters as its toString text, with edit and delete buttons wired to
	 * that search's id.
	 */
	public class SavedSearchAdapter extends ArrayAdapter<SearchParameters> {
		private SearchParameters[] items;
		private int[] colors = new int[] { Color.WHITE };
		public SavedSearchAdapter(Context context, int textViewResourceId, SearchParameters[] items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when the ListView supplies one; only a fresh row is inflated,
			// with no parent so it is not attached here.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.saved_search_item, null);
			}
			SearchParameters o = items[position];
            if (o != null) {
                TextView txtSearchTitle = (TextView) v.findViewById(R.id.txtSearchTitle);
                ImageButton btnEdit = (ImageButton) v.findViewById(R.id.btnEdit);
                ImageButton btnDelete = (ImageButton) v.findViewById(R.id.btnDelete);

                if (txtSearchTitle != null) {
                	txtSearchTitle.setText(o.toString());
                }
                // Listeners are set on every getView call, replacing those left on a recycled row,
                // so the buttons act on the search now shown in that row.
                if (btnEdit != null) {
                	btnEdit.setOnClickListener(new OnSavedSearchButtonClickListener(o.getID()));  
                }
                if (btnDelete != null) {
                	btnDelete.setOnClickListener(new OnSavedSearchButtonClickListener(o.getID()));
                }
            }
            // With one colour in colors, position % 1 is always 0, so every row is white; two
            // entries would alternate by row.
            int colorPos = position % colors.length;
            v.setBackgroundColor(colors[colorPos]);
            return v;
		}
	}
	
	/**
	 * One listener class serves both buttons: it tells them apart by view id and carries the
	 * search id captured when the row was bound.
	 */
	private class OnSavedSearchButtonClickListener implements View.OnClickListener {
		private int c_searchID;
		OnSavedSearchButtonClickListener(int searchID) {
			c_searchID = searchID;
		}
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.btnEdit) {
				editSearch(c_searchID);
			} else if (v.getId() == R.id.btnDelete) {
				deleteSearch(c_searchID);
			}
		}
	}
	
	protected void deleteSearch(int intSearchID) {
		JobProvider objDP = new JobProvider(this);
		objDP.DeleteSearch(intSearchID);
		// The list is rebuilt from the provider so the deleted row disappears; blnFirstLoad is
		// already false here, so an emptied list stays on this screen.
		RefreshSearches();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back sends the whole task to the background, and the event is still passed to super
            // afterwards.
            moveTaskToBack(true);
        }

        return super.onKeyDown(keyCode, event);
    }
}
