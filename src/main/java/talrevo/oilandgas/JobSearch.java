/*
 * Builds the screen for creating or editing a saved job search, then sends its parameters to a
 * results screen. Resource strings choose which rows show and whether keywords and location come
 * from free text or from dropdowns. Dropdown lists, region lists and nearest-town lookups run on
 * worker threads, which store results in fields and post to Handlers; the Handlers update the
 * views on the main thread. GatherParameters copies the controls into objSearch, both before
 * searching and in onPause, where the search is inserted or updated in the database.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.ATBLocation;
import talrevo.oilandgas.Provider.DBAdapter;
import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.SalaryRange;
import talrevo.oilandgas.Provider.SearchParameters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;

public class JobSearch extends Activity implements SeekBar.OnSeekBarChangeListener, Runnable {

	JobProvider objDP;
	SearchParameters objSearch;
	TextView txtPopup, tvRadius, tvSalary;
	/**
	 * intSelectedRadius runs 0 to 100, where 100 means national. intSelectedSalary indexes
	 * alSalaryRanges. intSearchID is 0 for a search not yet saved.
	 */
	int intSelectedRadius, intSelectedSalary, intSearchID;
	SalaryRange srSelectedSalary;
	RadioGroup rgJobContract;
	EditText txtLocation, txtKeywords;
	Button btnCancel, btnSearch;
	RelativeLayout llNotifications;
	ToggleButton chkNotifications;
	SeekBar sbRadius, sbSalary;
	Spinner spLocation, spCounty, spKeywords;
	LocationManager locManager;
	ImageButton btnGetLocation;
	ImageView ivRefresh;
	ArrayList<SalaryRange> alSalaryRanges;
	boolean blnEnableJobContract, blnEnableRadius, blnEnableNotifications, blnEnableSalary;
	String strKeywordType, strLocationType;
	/**
	 * These lists are assigned on worker threads and read by the matching Handler once its empty
	 * message arrives.
	 */
	private ArrayList<String> alLocs, alRegions, alCats;
	private int countryPosition;
	ProgressDialog pdRegions, pdLocs, pdCategories;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views. It fills the category spinner and reselects the stored category,
	 * because the list may arrive after onCreate has already tried to select it.
	 */
	final Handler categoriesLoaded = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ArrayAdapter<String> aCategories = new ArrayAdapter<String>(JobSearch.this, android.R.layout.simple_spinner_item, alCats);
				aCategories.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spKeywords.setAdapter(aCategories);
				pdCategories.dismiss();
				for(int i=0;i<spKeywords.getCount();i++){
					if (spKeywords.getItemAtPosition(i).equals(objSearch.getCategory())){
						spKeywords.setSelection(i);
						break;				
					}
				}
			}
			catch (Exception e) { }
		}
	};	
	
	/**
	 * Fills the country spinner from alLocs and selects the entry equal to the stored location.
	 * When a match is found, the county spinner is enabled.
	 */
	final Handler countriesLoaded = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				ArrayAdapter<String> aCountries = new ArrayAdapter<String>(JobSearch.this, android.R.layout.simple_spinner_item, alLocs);
				aCountries.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spLocation.setAdapter(aCountries);
				pdLocs.dismiss();
				for(int i=0;i<spLocation.getCount();i++){
					if (spLocation.getItemAtPosition(i).equals(objSearch.getLocation())){
						spLocation.setSelection(i);
						spCounty.setEnabled(true);
						break;				
					}
				}
			}
			catch (Exception e) { }
		}
	};
	/**
	 * The first region entry is renamed "All Counties" before binding, so the top choice reads as
	 * no county filter. The stored location is then reselected among the regions.
	 */
	final Handler regionsLoaded = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if (alRegions != null && alRegions.size() > 0) alRegions.set(0, "All Counties");
				ArrayAdapter<String> aRegions = new ArrayAdapter<String>(JobSearch.this, android.R.layout.simple_spinner_item, alRegions);
				aRegions.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				spCounty.setAdapter(aRegions);
				pdRegions.dismiss();
				for(int i=0;i<spCounty.getCount();i++){
					if (spCounty.getItemAtPosition(i).equals(objSearch.getLocation())){
						spCounty.setSelection(i);
						break;				
					}
				}
			}
			catch (Exception e) { }
		}
	};

	/**
	 * The first country entry clears and disables the county spinner. Any other entry downloads
	 * its regions on a worker thread, and the county spinner is enabled at once, before they
	 * arrive.
	 */
	private AdapterView.OnItemSelectedListener countryChanged = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
			// Saved in a field because the worker thread below reads the selected position from
			// it.
			countryPosition = position;
			if (position == 0) {
				spCounty.setAdapter(null);
				spCounty.setEnabled(false);
			} else {
				pdRegions = ProgressDialog.show(JobSearch.this, "Downloading Content...", "Loading regions...", true, false);
				new Thread(new Runnable() {
					public void run() {
						try {
							// Regions are looked up by the part after ", "
							String strRegion = spLocation.getItemAtPosition(countryPosition).toString();
							// Regions are only fetched when the entry contains ", ". Otherwise no
							// request is made, regionsLoaded is not called and the dialog is just
							// closed (dismiss may be called from any thread).
							if (strRegion.contains(", ")) {
								// For an entry such as "Town, Region" this keeps "Region", the
								// text after the first ", ".
								strRegion = strRegion.split(", ")[1];
								alRegions = objDP.GetBrowseLocations(strRegion);
								regionsLoaded.sendEmptyMessage(0);
							} else {
								pdRegions.dismiss();
							}
						}
						catch (Exception e) { }
					}
				}).start();
				spCounty.setEnabled(true);
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
			spCounty.setAdapter(null);
			spCounty.setEnabled(false);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// objDP and locManager are set before super.onCreate, so they exist before any later
		// callback uses them.
		objDP = new JobProvider(this);
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);
		objDP.BuildNavBar("Search");

		blnEnableJobContract = getString(R.string.search_enable_jobtype).equals("true");
		blnEnableRadius = getString(R.string.search_enable_radius).equals("true");
		blnEnableNotifications = getString(R.string.search_enable_notifications).equals("true");
		blnEnableSalary = getString(R.string.search_enable_salary).equals("true");
		strKeywordType = getString(R.string.search_keyword_type);
		strLocationType = getString(R.string.search_location_type);
		// A searchid extra of 0, or none, starts a new search; any other value loads that saved
		// search.
		intSearchID = getIntent().getIntExtra("searchid", 0);
		
		// Get the controls
		txtPopup = (TextView) findViewById(R.id.txtPopup);
		txtKeywords = (EditText) findViewById(R.id.txtKeywords);
		txtLocation = (EditText) findViewById(R.id.txtLocation);
		sbRadius = (SeekBar) findViewById(R.id.sbRadius);
		sbSalary = (SeekBar) findViewById(R.id.sbSalary);
		tvRadius = (TextView) findViewById(R.id.tvMiles);
		tvSalary = (TextView) findViewById(R.id.tvSalary);
		btnGetLocation = (ImageButton) findViewById(R.id.btnGetLocation);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		chkNotifications = (ToggleButton) findViewById(R.id.chkNotifications);
		rgJobContract = (RadioGroup) findViewById(R.id.rgJobContract);
		spKeywords = (Spinner) findViewById(R.id.spKeywords);
		spLocation = (Spinner) findViewById(R.id.spLocation);
		spCounty = (Spinner) findViewById(R.id.spRegion);
		spLocation.setOnItemSelectedListener(countryChanged);
		llNotifications = (RelativeLayout) findViewById(R.id.llNotifications);
		ivRefresh = (ImageView) findViewById(R.id.ivRefresh);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {public void onClick(View arg0) {finish();}});
		
		Typeface.createFromAsset(getAssets(), "erasbd.ttf");
		
		TableRow trJobContract = (TableRow) findViewById(R.id.trJobContract);
		TableRow trRadius   = (TableRow) findViewById(R.id.trRadius);
		TableRow trKeywordsDropdown   = (TableRow) findViewById(R.id.trKeywordsDropdown);
		TableRow trKeywordsFreeText   = (TableRow) findViewById(R.id.trKeywordsFreeText);
		TableRow trTownFreetext   = (TableRow) findViewById(R.id.trTownFreetext);
		TableRow trCountryDropdown   = (TableRow) findViewById(R.id.trCountryDropdown);
		TableRow trRegionDropdown   = (TableRow) findViewById(R.id.trRegionDropdown);
		TableRow trSalary   = (TableRow) findViewById(R.id.trSalary);
		
		//Hide job contract if required
		if(blnEnableJobContract) trJobContract.setVisibility(View.VISIBLE);
		else trJobContract.setVisibility(View.GONE);
		
		//Hide radius if required
		if(blnEnableRadius) trRadius.setVisibility(View.VISIBLE);
		else trRadius.setVisibility(View.GONE);
		
		//Hide notifications if required
		if(blnEnableNotifications) llNotifications.setVisibility(View.VISIBLE);
		else llNotifications.setVisibility(View.GONE);

		//Hide salary if required
		if(blnEnableSalary) trSalary.setVisibility(View.VISIBLE);
		else trSalary.setVisibility(View.GONE);
		
		// "dropdownhardcode" uses a fixed category list with no network call. "dropdown" fetches
		// the list. Either way the progress dialog stays up until categoriesLoaded dismisses it.
		if (strKeywordType.equals("dropdown") || strKeywordType.equals("dropdownhardcode")){
			trKeywordsDropdown.setVisibility(View.VISIBLE);
			trKeywordsFreeText.setVisibility(View.GONE);
			pdCategories = ProgressDialog.show(JobSearch.this, "Downloading Content...", "Loading categories...", true, false);
			new Thread(new Runnable() {
				public void run() {
					if(strKeywordType.equals("dropdownhardcode")){
						alCats = new ArrayList<String>();
						alCats.add("Insurance");
						alCats.add("Asset Management");											
					} else{
						alCats = objDP.GetBrowseCategories();					
					}
					categoriesLoaded.sendEmptyMessage(0);
				}
			}).start();
			
		} else{
			trKeywordsDropdown.setVisibility(View.GONE);
			trKeywordsFreeText.setVisibility(View.VISIBLE);
		}
		
		// Same pattern for locations. Free-text mode hides both the country and the region rows.
		if (strLocationType.equals("dropdown") || strLocationType.equals("dropdownhardcode")){
			trCountryDropdown.setVisibility(View.VISIBLE);
			trTownFreetext.setVisibility(View.GONE);
			
			pdLocs = ProgressDialog.show(JobSearch.this, "Downloading Content...", "Loading countries...", true, false);
			new Thread(new Runnable() {
				public void run() {
					if(strLocationType.equals("dropdownhardcode")){
						alLocs = new ArrayList<String>();
						alLocs.add("London");
						alLocs.add("Rest Of UK");
						alLocs.add("Worldwide");
					}
					else{
						alLocs = objDP.GetBrowseLocations(null);
					} 
					countriesLoaded.sendEmptyMessage(0);
				}
			}).start();
		} else{
			trCountryDropdown.setVisibility(View.GONE);
			trRegionDropdown.setVisibility(View.GONE);
			trTownFreetext.setVisibility(View.VISIBLE);
		}
		
		// Load salary ranges
		alSalaryRanges = objDP.GetSalaryRanges(getResources().getXml(R.xml.salary_ranges)); 

		// For a new search, radius and salary index come from default resources, and notifications
		// start switched on.
		if (intSearchID == 0) {
			// Create blank search
			intSelectedRadius = Integer.parseInt(getString(R.string.default_radius));
			intSelectedSalary = Integer.parseInt(getString(R.string.default_salaryrange));
			objSearch = new SearchParameters();
			txtPopup.setText("New Search");
			chkNotifications.setChecked(true);
			
			// The county spinner stays off until a country other than the first entry is chosen.
			if(spCounty != null) spCounty.setEnabled(false);
			
		} else {
			// Load search
			DBAdapter db = new DBAdapter(this);
			db.open();
			objSearch = db.getSearch(intSearchID);
			intSelectedSalary=objSearch.getSalaryRange();
			
			// The lists load on worker threads, so they may not be bound yet and these loops can
			// find no items. The Handlers repeat the matching once the lists arrive.
			if (strKeywordType.equals("dropdown") || strKeywordType.equals("dropdownhardcode")){			
				for(int i=0;i<spKeywords.getCount();i++){				
					if (spKeywords.getItemAtPosition(i).equals(objSearch.getCategory())){
						spKeywords.setSelection(i);
						break;				
					}
				}
			}
			
			if (strLocationType.equals("dropdown") || strLocationType.equals("dropdownhardcode")){
				spCounty.setEnabled(false);
				for(int i=0;i<spLocation.getCount();i++){				
					if (spLocation.getItemAtPosition(i).equals(objSearch.getKeywords())){
						spLocation.setSelection(i);
						spCounty.setEnabled(true);
						break;				
					}
				}
				
				for(int i=0;i<spCounty.getCount();i++){
					if (spCounty.getItemAtPosition(i).equals(objSearch.getLocation())){
						spCounty.setSelection(i);
						break;				
					}
				}
			}
			// Contract IDs map to buttons as 0 any, 1 permanent, 2 temporary and 3 contract.
			// GatherParameters uses the reverse mapping, and unknown IDs fall back to any.
			if (blnEnableJobContract) {
				// Set job contract
				switch (objSearch.getJobContractID()) {
				case 0:
					rgJobContract.check(R.id.scbOptionAny);
					break;
				case 1:
					rgJobContract.check(R.id.scbOptionPerm);
					break;
				case 2:
					rgJobContract.check(R.id.scbOptionTemp);
					break;
				case 3:
					rgJobContract.check(R.id.scbOptionContract);
					break;
				default:
					rgJobContract.check(R.id.scbOptionAny);
					break;
				}
			}
			
			// Set location and keywords
			txtKeywords.setText(objSearch.getKeywords());
			txtLocation.setText(objSearch.getLocation());

			// Set radius
			intSelectedRadius = objSearch.getRadius();
			// A stored radius of 0 means national, so the bar is shown at 100. GatherParameters
			// turns 100 back into 0.
			if (intSelectedRadius == 0) intSelectedRadius = 100;

			// Set notifications
			chkNotifications.setChecked(objSearch.getEnableNotifications());			
			
			db.close();
			txtPopup.setText("Edit Search");
		}

		// Listeners are attached before the setProgress calls below, so those calls update the
		// labels and srSelectedSalary through onProgressChanged when they change the bar's value.
		sbRadius.setOnSeekBarChangeListener(this);
		sbSalary.setOnSeekBarChangeListener(this);
		btnGetLocation.setOnClickListener(btnGetLocationClick);
		btnSearch.setOnClickListener(btnSearchClick);		

		// Set radius
		sbRadius.setProgress(intSelectedRadius);

		// Set salary
		if (intSelectedSalary >= alSalaryRanges.size())	intSelectedSalary = alSalaryRanges.size() - 1;
		// Before this line a stored index past the end of the list is clamped to the last range.
		// The bar position is then set to the middle of that range's band, one step up, to match
		// the rounding in onProgressChanged. For example, with 5 ranges and index 2, progress is
		// (int)(100 × 3.5 / 5) = 70, and onProgressChanged gives (int)(0.7 × 5) − 1 = 2 again.
		srSelectedSalary = alSalaryRanges.get(intSelectedSalary);
		sbSalary.setProgress((int)(100.0*((1.5+intSelectedSalary)/alSalaryRanges.size())));

		OilAndGasApp application = (OilAndGasApp) getApplication();
		Tracker t = application.getTracker(OilAndGasApp.TrackerName.APP_TRACKER);
		t.setScreenName("Job Search");
		t.send(new HitBuilders.AppViewBuilder().build());
	}

	/**
	 * Picks an enabled coarse, low-power provider. It uses the last known fix when there is one;
	 * otherwise it waits for updates and shows the spinning indicator. The error alert is skipped
	 * when Build.PRODUCT is "sdk".
	 */
	public void getLocationClick(View btnGetLocation) {
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
		criteria.setPowerRequirement(Criteria.POWER_LOW);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setSpeedRequired(false);
		criteria.setCostAllowed(true);
		String strProvider = locManager.getBestProvider(criteria, true);

		if (strProvider == null &&  !Build.PRODUCT.equals("sdk")){
			alertbox("Error","Sorry, your location could not be found automatically");
		} else {
			Location locLast = locManager.getLastKnownLocation(strProvider);
			if(locLast == null){
				//Request location updates
				locManager.requestLocationUpdates(strProvider, 1800000, 2000, lListen);
				showLocationRefresh();
			} else {
				dblLatFound = locLast.getLatitude();
				dblLongFound = locLast.getLongitude();
				lookupLocationResult();
			}		
		}
	}

	private double dblLatFound, dblLongFound;
	/**
	 * Handles only the first location it receives: it stores the coordinates, unregisters itself
	 * and starts the town lookup.
	 */
	private final LocationListener lListen = new LocationListener() {
		public void onStatusChanged(String arg0, int arg1, Bundle arg2) { }
		public void onProviderEnabled(String provider) { }
		public void onProviderDisabled(String provider) { }
		public void onLocationChanged(Location location) {
			dblLatFound = (float)(location.getLatitude());
			dblLongFound = (float)(location.getLongitude());
			locManager.removeUpdates(lListen);
			lookupLocationResult();
		}
	};

	/**
	 * Starts run() on a new thread. That thread reads dblLatFound and dblLongFound, so they must
	 * be set before this call.
	 */
	private void lookupLocationResult(){
		showLocationRefresh();
		Thread thread = new Thread(this);
		thread.start();
	}

	private Drawable oldLocationDrawable;
	private boolean blnRefreshingLocation = false;
	/**
	 * The flag keeps the method from running twice. When there is no last known fix it is called
	 * from getLocationClick and again from lookupLocationResult; without the flag the second call
	 * would save the already-cleared drawable as oldLocationDrawable.
	 */
	private void showLocationRefresh(){
		if (!blnRefreshingLocation){
			blnRefreshingLocation = true;
			oldLocationDrawable = btnGetLocation.getDrawable();
			btnGetLocation.setImageDrawable(null);
			RotateAnimation anim = new RotateAnimation(0.0f, 360f,  Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			anim.setRepeatCount(Animation.INFINITE);
			anim.setDuration(1000);
			ivRefresh.setAnimation(anim);
			ivRefresh.setVisibility(View.VISIBLE);
		}
	}
	
	private ATBLocation nearestTown;
	@Override
	public void run() {
		// Runs on the worker thread started by lookupLocationResult. The result is kept in
		// nearestTown for the Handler to read on the main thread.
		nearestTown = objDP.GetNearestTown(getString(R.string.nearest_town_url), dblLatFound, dblLongFound);
		locationResultHandler.sendEmptyMessage(0);
	}

	/**
	 * Stops the indicator, restores the button image and clears the flag so a later click can
	 * start a new refresh. A town ID of 0 or below leaves the location fields unchanged.
	 */
	private Handler locationResultHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	ivRefresh.clearAnimation();
	    	ivRefresh.setVisibility(View.GONE);
	    	btnGetLocation.setImageDrawable(oldLocationDrawable);
	    	blnRefreshingLocation = false;
			if (nearestTown.getID() > 0) {
				txtLocation.setText(nearestTown.getName());
				objSearch.setLocation(nearestTown.getName());
				objSearch.setLocationID(nearestTown.getID());
			}
	    }
	};

	private void ShowResults() {
		// A resource flag chooses between the multi-result screen and the single-result screen.
		// Both receive the same extras, and "homecommand" is set to "performSearch".
		boolean blnEnableMultiResults = Boolean.parseBoolean(getString(R.string.enable_multi_results));
		Intent iResults;
	
		if (blnEnableMultiResults) {
			iResults = new Intent(JobSearch.this, ResultsMulti.class);
		} else {
			iResults = new Intent(JobSearch.this, Results.class);
		}
	
		Bundle bSearchParams = new Bundle();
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
		iResults.putExtras(bSearchParams);
		startActivity(iResults);
	}

	public void submitSearch(View btnSearch){
		// ShowResults runs only if GatherParameters returns true. It returns false when it has
		// opened LocationSelect instead.
		if (GatherParameters(true)) ShowResults(); 
	}

	private View.OnClickListener btnGetLocationClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			getLocationClick(arg0);
		}
	};

	private View.OnClickListener btnSearchClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			submitSearch(arg0);
		}
	};
	
	private View.OnClickListener btnCancelClick = new View.OnClickListener() {
		public void onClick(View arg0) {
			finish();
		}
	};

	private void alertbox(String title, String mymessage) {
		new AlertDialog.Builder(this)
				.setMessage(mymessage)
				.setTitle(title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
	}
	
	private static final int PICK_LOCATION = 1; 
	
	/**
	 * Copies the controls into objSearch. With blnValidateLocation true, a typed town that is not
	 * yet resolved to an ID ends this call early: LocationSelect is started and false is returned.
	 * onPause passes false, so saving never opens another screen.
	 */
	private boolean GatherParameters(boolean blnValidateLocation) {
		// Keywords
		if (strKeywordType.equals("dropdown") || strKeywordType.equals("dropdownhardcode")){
			// In dropdown mode the category replaces keywords. "All", or no selection while the
			// list loads, is stored as an empty category, meaning no filter.
			objSearch.setKeywords("");
			objSearch.setCategory((String)spKeywords.getSelectedItem());
			if (objSearch.getCategory() == null || objSearch.getCategory().equals("All")) objSearch.setCategory("");
		} else{
			objSearch.setKeywords(txtKeywords.getText().toString());
			objSearch.setCategory("");
		}

		String strNewLoc ="";
		// A dropdown location is stored as text only: the ID is cleared and the search is marked
		// regional. "All", or no selection, becomes an empty location.
		if (strLocationType.equals("dropdown") || strLocationType.equals("dropdownhardcode")){
			strNewLoc = (String)spLocation.getSelectedItem();
			if (strNewLoc == null || strNewLoc.equals("All")) strNewLoc = "";
			objSearch.setLocationID(0);
			objSearch.setIsRegional(true);
		} else{
			strNewLoc = txtLocation.getText().toString();
			String strOldLoc = objSearch.getLocation();
			if (blnValidateLocation){
				if (strNewLoc == null || strNewLoc.equals("")) {
					objSearch.setLocationID(0);
				} else {
					// A typed town that differs from the stored one, or has no location ID yet,
					// must be resolved to a location ID first. LocationSelect is opened and false
					// is returned, so the search is not shown yet. onActivityResult stores the
					// chosen name and ID and calls submitSearch again; stored and typed now match,
					// and the search goes through.
					if (strOldLoc == null || strOldLoc.equals("") || !objSearch.getLocation().equals(strNewLoc) || objSearch.getLocationID() == 0) {
						// New location - open lookup page
						Intent locIntent = new Intent(this, LocationSelect.class);
						locIntent.putExtra("locationtext", strNewLoc);
						startActivityForResult(locIntent, PICK_LOCATION);
						return false;
					}
				}
			} else if (strOldLoc == null || !strOldLoc.equals(strNewLoc)) {
				// Text saved unchecked, as on pause, has no location ID until it is looked up.
				objSearch.setLocationID(0);
			}
		}
		objSearch.setLocation(strNewLoc);
		
		// Radius
		if (blnEnableRadius) {
			// The radius is only written when the radius row is enabled; otherwise the stored
			// value is kept.
			if (intSelectedRadius == 100) objSearch.setRadius(0);
			else objSearch.setRadius(intSelectedRadius);
		}

		// Salary
		objSearch.setMinSalaryK(srSelectedSalary.getMinValue());
		objSearch.setMaxSalaryK(srSelectedSalary.getMaxValue());
		objSearch.setSalaryRange(intSelectedSalary);

		// Job contract
		if (blnEnableJobContract) {
			int intJobContractID = rgJobContract.getCheckedRadioButtonId();
			// If no button is checked, getCheckedRadioButtonId returns -1, no case matches, and
			// the previous contract ID is kept.
			switch (intJobContractID) {
			case R.id.scbOptionAny:
				objSearch.setJobContractID(0);
				break;
			case R.id.scbOptionTemp:
				objSearch.setJobContractID(2);
				break;
			case R.id.scbOptionContract:
				objSearch.setJobContractID(3);
				break;
			case R.id.scbOptionPerm:
				objSearch.setJobContractID(1);
				break;
			}
		}
		objSearch.setEnableNotifications(chkNotifications.isChecked());
		return true;
	}
	
	/**
	 * After a town is chosen, its name and ID are stored and the search is submitted again. Stored
	 * and typed text now match and the ID is set, so GatherParameters lets it through. A cancelled
	 * pick leaves everything as it was.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) { 
        case (PICK_LOCATION) : { 
          if (resultCode == Activity.RESULT_OK) {
        	objSearch.setLocation(data.getStringExtra("locationtext"));
  			objSearch.setLocationID(data.getIntExtra("locationid", 0));
  			txtLocation.setText(data.getStringExtra("locationtext"));
  			submitSearch(btnSearch);
          } 
          break; 
        } 
		} 
	}
	
	
	/**
	 * Saves the search every time the screen is paused. The first save inserts a row and keeps the
	 * returned ID, so later pauses update that row instead of inserting another.
	 */
	public void onPause(){
		super.onPause();
		GatherParameters(false);
		DBAdapter db = new DBAdapter(this);
		db.open();
		if (intSearchID == 0){
			intSearchID = (int)db.insertSearch(objSearch);
		}
		else{
			db.updateSearch(intSearchID, objSearch);
		}
		db.close();
		
		if (blnEnableNotifications) {
			// The upload runs on its own thread, and only when notifications are enabled by
			// resource.
			Thread thr = new Thread(null, new UploadSearches(), "UploadSearches");
			thr.start();
		}
	}
	
	/**
	 * Stops location updates still awaited for the location button.
	 */
	@Override
	protected void onDestroy() {
		locManager.removeUpdates(lListen);
		super.onDestroy();
	}
	
	/**
	 * Builds its own JobProvider from the application context, since it runs after the activity
	 * has been paused.
	 */
	class UploadSearches implements Runnable {
	    public void run() {
	    	JobProvider objDP = new JobProvider(getApplicationContext());
	    	objDP.UploadSearches();
	    }
	}
	
	public void onProgressChanged(SeekBar sbSource, int progress,
			boolean fromUser) {
		// Turns progress 0 to 100 into a range index by scaling to the list size and subtracting
		// one, with a floor of 0. For example, with 5 ranges, progress 30 gives (int)(1.5) − 1 =
		// 0. The label replaces "[currency]" with the currency_symbol resource.
		if (sbSource.equals(sbSalary) && alSalaryRanges.size() > 0) {
			int intIndex = (int) ((progress / 100f) * (alSalaryRanges.size()))-1;
			if (intIndex < 0) { intIndex = 0; }
			if (intIndex > alSalaryRanges.size()) {	intIndex = alSalaryRanges.size(); }
			intSelectedSalary = intIndex;
			srSelectedSalary = alSalaryRanges.get(intIndex);
			tvSalary.setText(srSelectedSalary.getName().replace("[currency]", getString(R.string.currency_symbol)));
		} else if (sbSource.equals(sbRadius)) {
			// Progress 100 is labelled "National", and GatherParameters stores it as radius 0.
			intSelectedRadius = progress;
			if (intSelectedRadius == 100){
				tvRadius.setText("National");
			}			
			else{
				tvRadius.setText(Integer.toString(intSelectedRadius)+" miles");
			}
			
		}
	}

	public void onStartTrackingTouch(SeekBar arg0) { }
	public void onStopTrackingTouch(SeekBar arg0) { }
}
