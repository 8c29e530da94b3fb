/*
 * Hosts three result tabs, each a Results activity given a copy of this screen's search extras
 * plus its own "sort" value: "Date", empty, and "Distance". The middle tab, labelled Top 20, is
 * selected first.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.CustomTab;
import talrevo.oilandgas.Provider.JobProvider;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

public class ResultsMulti extends TabActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.results_multi);
        
        JobProvider objDP = new JobProvider(this);
        
        objDP.BuildNavBar("Search");
        
        SetupTabs();
	}

    
    
	private void SetupTabs()
    {
        Intent newIntent;
        TabHost tHost;
        TabHost.TabSpec tSpec;        	
        
        tHost = getTabHost();
        // Removing existing tabs first keeps a repeat call from adding duplicates.
        tHost.clearAllTabs();
        
        // Newest
        newIntent = new Intent().setClass(this, Results.class);
        newIntent.putExtras(getIntent().getExtras());
        newIntent.putExtra("sort", "Date");        
        
        tSpec = CustomTab.Create(this, R.layout.tab_main, "Newest");
        tSpec.setContent(newIntent);
        tHost.addTab(tSpec);
        
        // Top 20
        newIntent = new Intent().setClass(this, Results.class);
        newIntent.putExtras(getIntent().getExtras());
        // Results sends the extras' sort value unless its Newest button is pressed, so this tab
        // searches with an empty sort.
        newIntent.putExtra("sort", "");
        
        
        tSpec = CustomTab.Create(this, R.layout.tab_main, "Top 20");
        tSpec.setContent(newIntent);
        tHost.addTab(tSpec);
        
        // Nearest
        newIntent = new Intent().setClass(this, Results.class);
        newIntent.putExtras(getIntent().getExtras());
        newIntent.putExtra("sort", "Distance");
        
        
        tSpec = CustomTab.Create(this, R.layout.tab_main, "Nearest");
        tSpec.setContent(newIntent);
        tHost.addTab(tSpec);
        
        
        // Index 1 is the Top 20 tab, because tabs are numbered in the order they are added.
        tHost.setCurrentTab(1);
    }
}
