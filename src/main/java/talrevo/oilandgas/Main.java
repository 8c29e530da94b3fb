/*
 * Hosts the app's main tab screen. The tab list comes from the comma-separated main_tabs string
 * resource, and the tab labels come from main_tabs_labels. onCreate builds the tabs, and when the
 * launching intent carries homecommand=performSearch, the first tab instead shows Results with
 * that intent's extras. onNewIntent only stores new extras, and onResume then applies a one-time
 * "tab" selection and refreshes the labels. tabHost and the first-load flag are static, so they
 * are shared by every instance in the process. The activity also starts the notification service
 * when enabled and logs out through MyJobGroupProvider on every stop.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.MyJobGroupProvider;
import talrevo.oilandgas.Provider.TabActivityWithMenu;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.TextView;

public class Main extends TabActivityWithMenu{

    /**
     * Because the flag is static, only the first resume in the process forces tab 0; later
     * instances keep whatever tab is current.
     */
    private static boolean blnFirstLoad = true;
    private static  TabHost tabHost;
	private static TabHost.TabSpec spec1;
    private Bundle extras;
    
	 /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The service starts only if the search_enable_notifications resource is exactly "true".
    	StartNotifyService();
    	super.onCreate(savedInstanceState);

	    setContentView(R.layout.main);
	    //Check if we just performed a local search, if so show the results
	    Intent intent = getIntent();
	    extras = intent.getExtras();
	    if (extras != null && extras.containsKey("homecommand")){
	    	// The incoming intent is reused with its class changed to Results, so its search
	    	// extras reach the first tab.
	    	if ((extras.getString("homecommand").equals("performSearch"))){
	    		intent.setClass(this, Results.class);
	    		SetupTabs(intent);
	    		return;
	    	}
	    }
	    //No need to show results, set up the tabs normally
	    SetupTabs(null);
    }
	
    @Override
    protected void onNewIntent(Intent intent) {
    	// Only the extras are kept here; the tab switch happens in onResume, which runs after a
    	// new intent arrives.
    	this.extras = intent.getExtras();
    }

    @Override
    protected void onResume() {
    	super.onResume();
    	// These indices are fixed, so they match only when main_tabs lists the tabs in that order;
    	// an unknown name leaves the current tab as is.
    	if (extras != null && extras.containsKey("tab")){
	    	String tab = extras.getString("tab");
	    	if (tab.equals("recent_searches")){
	    		tabHost.setCurrentTab(0);
	    	} else if (tab.equals("saved_jobs")){
	    		tabHost.setCurrentTab(1);
	    	} else if (tab.equals("advice")){
	    		tabHost.setCurrentTab(2);
	    	} else if (tab.equals("contact")){
	    		tabHost.setCurrentTab(3);
	    	}
	    	// Applied once, so a later resume keeps the tab the user chose.
	    	extras.remove("tab");
    	} else if (blnFirstLoad) {
	    	tabHost.setCurrentTab(0);
    	}
    	UpdateTabColors();
    	blnFirstLoad = false;
    }
    
    /**
     * Logout runs on every stop, including when another screen covers this one; any exception is
     * ignored.
     */
    protected void onStop(){
    	super.onStop();
    	try{
    		MyJobGroupProvider objDP = new MyJobGroupProvider(this);
    		objDP.logout();
    	} catch (Exception e){
    		
    	}
    	
    }
    
    private void UpdateTabColors(){
		// Despite the method's name, it resets each tab's label text by position. The labels list
		// must have at least as many entries as there are tabs, or the indexing fails.
		String[] arrTabLabels = getString(R.string.main_tabs_labels).split(",");
		for(int i=0; i < tabHost.getTabWidget().getChildCount();i++) {  
			TextView txtTabText = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tabLayoutText1);
			txtTabText.setText(arrTabLabels[i]);
		}

    }
    
    private void StartNotifyService() {
    	// Check whether to enable notifications
    	if (getString(R.string.search_enable_notifications).equals("true")){
    		startService(new Intent(this, ServiceJobNotify.class));
		}
	}
    
    private void SetupTabs(Intent firstTabIntent){
	    tabHost = getTabHost();  // The activity TabHost
	    // Clearing first keeps a repeated setup from adding duplicate tabs.
	    tabHost.clearAllTabs();
	    TabHost.TabSpec spec;  // Reusable TabSpec for each tab
	    Intent intent;  // Reusable Intent for each tab
	    String[] arrMainTabs = getString(R.string.main_tabs).split(",");

	    tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			 @Override
			 public void onTabChanged(String tabId) {
				UpdateTabColors();
			 }
		 });   
	    


	    for (int i=0;i< arrMainTabs.length;i++){
	    	if (arrMainTabs[i].equals("saved_searches")){
	    		intent = new Intent().setClass(this, SavedSearches.class);
	    		// A "newsearch" extra on the launching intent is passed on to the saved-searches
	    		// tab.
	    		if (getIntent().getExtras() != null){
	    			if (getIntent().getExtras().getString("newsearch") !=null){
	    				intent.putExtra("newsearch", getIntent().getExtras().getString("newsearch"));
	    			}
	    		}
	    		spec = tabHost.newTabSpec("search").setIndicator(getLayoutInflater().inflate( R.layout.tab_main,null)).setContent(intent);
	    		
	    	} else if (arrMainTabs[i].equals("favourite_jobs")) {
	    		intent = new Intent().setClass(this, FavouriteJobs.class);
	    		spec = tabHost.newTabSpec("favourites").setIndicator(getLayoutInflater().inflate( R.layout.tab_main,null)).setContent(intent);
	    		
	    	} else if (arrMainTabs[i].equals("contact")) {
	    		intent = new Intent().setClass(this, Contact.class);
	    		spec = tabHost.newTabSpec("contact").setIndicator(getLayoutInflater().inflate( R.layout.tab_main,null)).setContent(intent);
	    		spec.setContent(intent);
	    		
	    	} else { //default advice tab
	    		intent = new Intent().setClass(this, AdviceDetail.class);
	    		Bundle bNews = new Bundle();
	    		bNews.putString("url", getString(R.string.advice_url));
	    	   	intent.putExtras(bNews);
	    		spec = tabHost.newTabSpec("advice").setIndicator(getLayoutInflater().inflate( R.layout.tab_main,null)).setContent(intent);
	    	}
	    	// Only position 0 can be replaced. For performSearch it shows Results instead of the
	    	// configured first tab, but keeps that tab's id and indicator.
	    	if(i ==0 && firstTabIntent != null){
	    		spec.setContent(firstTabIntent);
	    	} else {
		    	spec.setContent(intent);
	    	}
    		tabHost.addTab(spec);
	    }
	    
    }
    


}
