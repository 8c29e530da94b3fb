/*
 * Fetches the advice categories for this app's identifier on a worker thread and lists them, and
 * choosing one opens AdviceDetail with that category's URL. run fills cats and then posts to the
 * handler, which dismisses the progress dialog and binds the array to the list. The array is
 * retained across configuration changes, so a rotation skips the download.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.AdviceCategory;
import talrevo.oilandgas.Provider.JobProvider;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.net.MalformedURLException;

public class AdviceCategories extends ListActivity implements Runnable {
	private AdviceCategory[] cats;
	private ProgressDialog pd;
	
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
				
				
				// ArrayAdapter fills each simple_list_item_1 row with the category's toString
				// text.
				ArrayAdapter<AdviceCategory> catAdapter=new ArrayAdapter<AdviceCategory>(AdviceCategories.this,android.R.layout.simple_list_item_1,cats);
				setListAdapter(catAdapter);			
			}
			catch(Exception ex) {
				
			}
		}
	};	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.advice_categories);
	    JobProvider objDP = new JobProvider(this);
	    objDP.BuildNavBar("Info");
		
		Object data = getLastNonConfigurationInstance();
		if (data != null)
		{
			cats = (AdviceCategory[])data;
			handler.sendEmptyMessage(0);
		}		
		else {
			// The dialog is started only on a fresh load; a retained array goes straight to the
			// handler.
			pd= ProgressDialog.show(this, "Downloading Content...", "Loading categories, please wait...", true, false);
			Thread thread=new Thread(this);
			thread.start();
		}		
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		return cats;
	}	

	public void run()
	{
        JobProvider objDP = new JobProvider(getApplicationContext()); 
        try {
			cats = objDP.GetAdviceCategories(getString(R.string.app_identifier));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} 
        // The handler is signalled even after a MalformedURLException, so the progress dialog is
        // dismissed in either case.
        handler.sendEmptyMessage(0);
	}	
	
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) { 
		// Only "url" is sent, which makes AdviceDetail take its web-page branch.
		String strURL =cats[position].getURL();
		
		 Intent i = new Intent(this, AdviceDetail.class);             
		 Bundle bAdvice = new Bundle();
		 bAdvice.putString("url", strURL);
		 i.putExtras(bAdvice );  
		 startActivity(i);
	}
}
