/*
 * Shows job search results, built from the starting intent's extras, as a list that loads more
 * pages as the user scrolls. onResume either reuses the array kept across a configuration change
 * or starts run on a worker thread, and run fetches the first page into arrJobResults. The handler
 * then rebuilds the list adapter on the UI thread. Scrolling to the end calls LoadMore, which
 * fetches the page at intPage, appends it and posts to the same handler. The Newest and Top 20
 * buttons rerun the first-page search with or without date sorting, and blnLoadingMore and
 * blnMoreResults control when another page may load.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.JobResult;
import talrevo.oilandgas.Provider.JobResultAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Results extends Activity implements Runnable {
		
	private ListView lvResults;
	
	private JobResultAdapter resultsAdapter;
	/**
	 * Every result shown so far, in list order. The adapter, item clicks and the scroll check all
	 * index into it, and each appended page replaces it with a longer copy.
	 */
	private JobResult[] arrJobResults;
		
	private Button btnTop20, btnNewest, btnNewSearch, btnJobsOnMap; 
	private TextView txtViewTitle, txtNoResults;
	
	private Bundle bSearchParams;	
	/**
	 * Saved search id from the extras, 0 when absent. With 0 the edit button just closes this
	 * screen; otherwise it opens JobSearch on that search.
	 */
	private int c_searchID;
		
	/**
	 * Set by the Newest button and cleared by Top 20. It makes run and LoadMore request "Date"
	 * sorting instead of any sort in the extras, and it decides which of the two sort buttons the
	 * handler disables.
	 */
	private boolean blnNewest;
	
	private JobProvider objDP;
	
	/**
	 * Results per request. A page of exactly this size is taken to mean more pages may follow.
	 */
	private final int pageSize = 15;
	
	private ProgressDialog pd;
			
	private View.OnClickListener editSearch = new View.OnClickListener() {
		public void onClick(View v) {
			if (c_searchID == 0){
				finish();
			} else {				
				Intent i = new Intent(Results.this, JobSearch.class);
				i.putExtra("searchid", c_searchID);
				startActivity(i);	
			}
				
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.results);
        
        objDP = new JobProvider(this);             
                         
        objDP.BuildNavBar("Search");       
        
        if (getIntent().getExtras().containsKey("searchid")) {
        	c_searchID = getIntent().getIntExtra("searchid", 0);
        }
        else
        {
        	c_searchID = 0;
        }

        lvResults = (ListView)findViewById(android.R.id.list);
        lvResults.setOnScrollListener(resultsScrolled);
                
        btnJobsOnMap = (Button)findViewById(R.id.btnJobsOnMap);
        btnNewSearch = (Button)findViewById(R.id.btnNewSearch);
        txtNoResults = (TextView)findViewById(R.id.txtNoResults);
        txtViewTitle = (TextView)findViewById(R.id.txtViewTitle);
        btnTop20 = (Button)findViewById(R.id.btnTop20);
        btnNewest = (Button)findViewById(R.id.btnNewest);
        Button btnEdit = (Button)findViewById(R.id.btnEdit);
        
        btnNewest.setOnClickListener(newestClick);
        btnTop20.setOnClickListener(top20Click);
        btnEdit.setOnClickListener(editSearch);        
        
        Typeface.createFromAsset(getAssets(), "erasbd.ttf");
        
        // Holds every search parameter that run and LoadMore send, and is handed on unchanged to
        // the map screen.
        bSearchParams = getIntent().getExtras();
                
        // The map button shows only when the string resource enables it and this screen was not
        // opened from the map, which adds "fromMap" to the extras.
        if (getString(R.string.enable_results_on_map).equals("true") && !bSearchParams.containsKey("fromMap")){
        	btnJobsOnMap.setVisibility(View.VISIBLE);
        }
        else
        {
        	btnJobsOnMap.setVisibility(View.GONE);        	
        }
        
        btnNewSearch.setOnClickListener(NewSearchClick);
        btnJobsOnMap.setOnClickListener(JobsOnMapClick);
        
        // Get tracker.
		Tracker t = ((OilAndGasApp) getApplication()).getTracker(
            OilAndGasApp.TrackerName.APP_TRACKER);
	 
	    // Set screen name.
	    t.setScreenName("Job Results");
	 
	    // Send a screen view.
	    t.send(new HitBuilders.AppViewBuilder().build());
    }
    
    @Override
    public void onResume() {    	
    	super.onResume();    
    	
    	// arrJobResults is null only on a fresh instance, so returning from another screen keeps
    	// the list as it is. After a rotation the retained array is redrawn through the handler
    	// without a new search.
    	Object data = getLastNonConfigurationInstance();
    	if (arrJobResults == null) 
        {
    		if (data != null) 
        	{
        		this.arrJobResults = (JobResult[])data;
        		this.handler.sendEmptyMessage(0);
        	} 
        	else
        	{
        		pd = ProgressDialog.show(this, "Searching...", "Searching for matching jobs", true, false);
        		Thread thread = new Thread(this);
        		thread.start();	
        	}		
        }
    }
    
    /**
     * Hands the current results to the next instance after a configuration change; onResume reads
     * them back.
     */
    public Object onRetainNonConfigurationInstance() {		
		return this.arrJobResults;
	}    
    
    /**
     * run resets intPage, so re-sorting replaces the list rather than extending it.
     */
    private View.OnClickListener newestClick = new View.OnClickListener(){
    	public void onClick(View v) {
    		blnNewest = true;
    		
    		pd = ProgressDialog.show(Results.this, "Searching...", "Searching for matching jobs", true, false);
    		Thread thread = new Thread(Results.this);
    		thread.start();
    	}				
    };
    
    private View.OnClickListener top20Click = new View.OnClickListener(){
    	public void onClick(View v) {
    		blnNewest = false;
    		
    		pd = ProgressDialog.show(Results.this, "Searching...", "Searching for matching jobs", true, false);
    		Thread thread = new Thread(Results.this);
    		thread.start();
    	}				
    };
    
    private View.OnClickListener NewSearchClick = new View.OnClickListener(){
        public void onClick(View v) {
        	Intent intent = new Intent(Results.this, SavedSearches.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);	
        	
        	intent.putExtra("tab", "search");
        	intent.putExtra("newsearch", "true");
    		
    		startActivity(intent);
        }
    };
    
    private View.OnClickListener JobsOnMapClick = new View.OnClickListener(){
        public void onClick(View v) {
        	Intent intent = new Intent(Results.this, ResultsOnMap.class);
        	intent.putExtras(bSearchParams);
        	startActivity(intent);
        }
    };
    
    /**
     * Runs on a worker thread and stores page 0 as the whole result set. A full page of 15 sets
     * blnMoreResults and moves intPage to 1, so the next scroll load asks for page 1. A shorter
     * page, including an empty one, marks the end of the results.
     */
    public void run() {
    	// Run as background thread as this can be a looooong task
    	// A new search or sort starts again from the first page.
    	intPage = 0;
    	
    	String strLocationText = bSearchParams.getString("locationText");
        int intLocationID = bSearchParams.getInt("locationID");
        
        String strSort = "";
    	if (blnNewest) {
    		strSort = "Date";
    	}
    	else if (bSearchParams.containsKey("sort")) {
    		strSort = bSearchParams.getString("sort");
    	}
    	
    	// Salaries in the extras are in thousands and are multiplied up, so 40 becomes 40000. Keys
    	// missing from the bundle read as 0 for numbers and null for strings.
    	JobResult[] arrNewJobResults = objDP.SearchJobs(
    			this.getString(R.string.search_url),
        		bSearchParams.getString("keywords"), 
        		strLocationText, 
        		intLocationID, 
        		bSearchParams.getInt("radius"), 
        		bSearchParams.getInt("minSalary") * 1000,
        		bSearchParams.getInt("maxSalary") * 1000,
        		bSearchParams.getString("category"),
        		bSearchParams.getInt("contract"),
        		strSort,
        		bSearchParams.getDouble("longitude"),
        		bSearchParams.getDouble("latitude"),
        		bSearchParams.getBoolean("regional"),
        		pageSize,
        		intPage);
    	
    	if (arrNewJobResults != null && arrNewJobResults.length == pageSize) {
			blnMoreResults = true;
			intPage++;
			
			// Copies the 15 results into a fresh array of the same size before the handler reads
			// it.
			arrJobResults = new JobResult[pageSize];
			
			for(int i = 0; i<pageSize; i++) {
				arrJobResults[i] = arrNewJobResults[i];
			}			
		}
		else
		{
			blnMoreResults = false;
			arrJobResults = arrNewJobResults;			
		}
		
        handler.sendEmptyMessage(0); 
    }         
        
    /**
     * Created with the activity, so its messages run on the UI thread after every search or page
     * load. It sets the sort button states, closes the progress dialog, and shows either the empty
     * message or the list. It then sets a new adapter over the whole array, which resets the
     * scroll, so it restores the row saved in intPreMorePosition. Clearing blnLoadingMore here
     * lets the next scroll request another page.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage (Message msg)
        {
        	try		
	    	{
        		if (blnNewest) {
        			btnTop20.setEnabled(true);
        			btnNewest.setEnabled(false);
        		}
        		else 
        		{
        			btnTop20.setEnabled(false);
        			btnNewest.setEnabled(true);
        		}
        		
        		// Remove processing ui as we have our results
                if (pd != null && pd.isShowing()) {
        			pd.dismiss();
        		}
                              
                if (arrJobResults.length == 0) // No results
        		{
        			//Show no results and hide list
        			txtNoResults.setVisibility(View.VISIBLE);
        			lvResults.setVisibility(View.GONE);        			
        		}
                else
                {
                	txtNoResults.setVisibility(View.GONE);
        			lvResults.setVisibility(View.VISIBLE);
                }
        		
        		//Create Array Adapter that to populate the listView with JobResults and then populate it                                        			
        		resultsAdapter = new JobResultAdapter(Results.this, R.layout.result_item, arrJobResults);        		
        		lvResults.setAdapter(resultsAdapter);
        		lvResults.setOnItemClickListener(mJobClicked);    
        		
        		blnLoadingMore = false;
        		lvResults.setSelection(intPreMorePosition);        		
           	}
	    	catch (Exception e) { }
        }        
    };    

	private AdapterView.OnItemClickListener mJobClicked = new AdapterView.OnItemClickListener()
    {
        // position indexes arrJobResults directly, which matches the adapter because both are
        // built from the same array.
        public void onItemClick (AdapterView<?> parent, View v, int position, long id)
        {
        	// Get the item that was clicked
        	JobResult objJobResult = arrJobResults[position];        	
        	
        	//Use an intent to pass to the job details activity
        	Intent iDetails = new Intent(Results.this, JobDetails.class);
        	// Copies the result's fields into extras for JobDetails; importdate is added only when
        	// present.
        	Bundle bJobDetails = new Bundle();
        	bJobDetails.putInt("id", objJobResult.getID());
        	bJobDetails.putString("link", objJobResult.getLink());
        	bJobDetails.putString("title", objJobResult.getTitle());
        	bJobDetails.putString("location", objJobResult.getLocation());
        	bJobDetails.putString("salary", objJobResult.getSalary());
        	bJobDetails.putString("summary", objJobResult.getSummary());
        	if (objJobResult.getImportDate() != null) { 
        		bJobDetails.putString("importdate", objJobResult.getImportDate()); 
        	}        	
        	iDetails.putExtras(bJobDetails);
        	startActivity(iDetails);
        }
    };
    
    /**
     * First visible row at the last scroll event. The handler reapplies it after every refresh,
     * including a re-sort, so the view does not jump back to the top.
     */
    private int intPreMorePosition;
    
    private AbsListView.OnScrollListener resultsScrolled = new AbsListView.OnScrollListener() {
    	
    	public void onScroll(AbsListView view, int firstCompleteItem, int onScreenCount, int numResults) {        	
    		
    		intPreMorePosition = firstCompleteItem;
    		 			    		
    		// Fires when the last visible row reaches the end of arrJobResults: with 10 as the
    		// first visible row and 5 rows on screen, 10 + 5 >= 15 loads page 1. blnLoadingMore
    		// stops repeated scroll events from starting a second load until the handler clears
    		// it, and blnMoreResults stops loading after a short page.
    		if (arrJobResults != null && (onScreenCount + firstCompleteItem >= arrJobResults.length) && !blnLoadingMore && blnMoreResults){
    			blnLoadingMore = true;
    			intPreMorePosition = firstCompleteItem;
    			Toast toast = Toast.makeText(Results.this, "Loading more results...", Toast.LENGTH_SHORT); 
    			toast.show();
    			LoadMore();
    		}
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) { }
    };
    
    private boolean blnLoadingMore = false;
    private boolean blnMoreResults = false;
    private int intPage = 0;
    
    /**
     * Fetches the page at intPage with the same parameters and sort rule as run, then appends it.
     * For example, 15 shown rows plus 7 from page 1 give a 22-entry array and clear
     * blnMoreResults, so scrolling stops loading.
     */
    private void LoadMore() {
    	
    	new Thread(new Runnable() { 
            	public void run() {   
            		
                	String strLocationText = bSearchParams.getString("locationText");
                    int intLocationID = bSearchParams.getInt("locationID");
                    
                    JobResult[] arrNewJobResults;
                    
                    String strSort = "";
                	if (blnNewest) {
                		strSort = "Date";
                	}
                	else if (bSearchParams.containsKey("sort")) {
                		strSort = bSearchParams.getString("sort");
                	}
                    
                	arrNewJobResults = objDP.SearchJobs(
                			Results.this.getString(R.string.search_url),
                    		bSearchParams.getString("keywords"), 
                    		strLocationText, 
                    		intLocationID, 
                    		bSearchParams.getInt("radius"), 
                    		bSearchParams.getInt("minSalary") * 1000,
                    		bSearchParams.getInt("maxSalary") * 1000,
                    		bSearchParams.getString("category"),
                    		bSearchParams.getInt("contract"),
                    		strSort,
                    		bSearchParams.getDouble("longitude"),
                    		bSearchParams.getDouble("latitude"),
                    		bSearchParams.getBoolean("regional"),
                    		pageSize,
        	        		intPage);
										
					if (arrNewJobResults != null && arrNewJobResults.length == pageSize) {
						blnMoreResults = true;
						intPage++;
					}
					else
					{
						blnMoreResults = false;
					}
					
					// A failed search returns no results rather than stopping the thread
					if (arrNewJobResults == null) {
						arrNewJobResults = new JobResult[0];
					}
            		        		                		
            		// At most pageSize new entries are appended, so the new length is the old
            		// length plus min(new count, 15).
            		JobResult[] tempJobResults = new JobResult[arrJobResults.length + Math.min(arrNewJobResults.length, pageSize)];
            		
            		for(int i = 0; i<arrJobResults.length; i++) {
            			tempJobResults[i] = arrJobResults[i];
                	}
                	
            		for(int i = 0; i<arrNewJobResults.length;i++ ) {
            			
            			if (i < pageSize) { // Don't record more than pageSize, if an earlier page has been retrieved, this could be more.
            				tempJobResults[arrJobResults.length + i] = arrNewJobResults[i];
            			}
            			else
            			{
            				break;
            			}
            		}
            		
            		// The array is replaced as a whole, and the handler then rebuilds the adapter
            		// from it.
            		arrJobResults = tempJobResults;
            		
                	handler.sendEmptyMessage(0); 
            }
        }).start();
    }
}
