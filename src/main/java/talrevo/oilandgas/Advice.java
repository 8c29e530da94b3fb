/*
 * Downloads an RSS feed on a worker thread and shows its items as a list, and tapping an item
 * opens AdviceDetail with that item's fields. run assigns rssItems off the UI thread and then
 * posts an empty message, so the handler builds the adapter on the UI thread only after the list
 * exists. A progress dialog covers the download, and its back key stops the worker through
 * stopThread. The finished list is handed across configuration changes, so a rotation reuses it
 * instead of fetching again.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.RSSItem;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class Advice extends ListActivity implements Runnable {

	/**
	 * Non-null while a download thread is active. startThread and stopThread read and write it
	 * under the activity's lock, which keeps the start check and the assignment together.
	 */
	private volatile Thread runner;
	/**
	 * Assigned by the worker thread in run, then read on the UI thread by the handler, the click
	 * handler and onRetainNonConfigurationInstance.
	 */
	private ArrayList<RSSItem> rssItems;
	private ProgressDialog pd;
	private Bundle bBundle;

		
	/**
	 * Created during construction on the UI thread, so messages sent from run are handled there,
	 * where the list adapter may be set.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				if(pd != null) {
					if (pd.isShowing()) {
						pd.dismiss();
					}
				}
				
				// Passing a correctly sized array lets toArray fill it in place, in the same order
				// as rssItems, so list positions match indexes in rssItems.
				RSSItem[] aRSS=new RSSItem[rssItems.size()];
				aRSS=rssItems.toArray(aRSS);
				ArrayAdapter<RSSItem> rssAdapter=new ArrayAdapter<RSSItem>(Advice.this,R.layout.advice_item,aRSS);
				setListAdapter(rssAdapter);			
			}
			catch(Exception ex) {
				
			}
		}
	};
	
	/**
	 * The dialog is shown as non-cancelable, so this listener is what makes back work during a
	 * download: it stops the worker and reports the key as consumed.
	 */
	private DialogInterface.OnKeyListener pdListen = new DialogInterface.OnKeyListener()
	{
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event)
		{
			boolean consumed = false;
			if (keyCode == KeyEvent.KEYCODE_BACK && pd != null)
			{
				if (pd.isShowing())
				{
					stopThread();
					consumed = true;
				}
			}

			return consumed;
		}
	};
	
	@Override 
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		bBundle = getIntent().getExtras();
		setContentView(R.layout.advice);
		JobProvider objDP = new JobProvider(this);
		objDP.BuildNavBar("Advice");		

		// On orientation change, reuse the retained items instead of downloading again
		Object data = getLastNonConfigurationInstance();
		if (data != null)
		{
			rssItems=(ArrayList<RSSItem>) data;
			// The retained list goes through the same handler path as a fresh download, so the
			// adapter is built in one place only.
			handler.sendEmptyMessage(0);
		}
		else
		{
			startThread();
		}			
	}
	
	private synchronized void startThread()
	{
		if (runner == null)
		{
			// The trailing arguments make the dialog indeterminate and not cancelable.
			pd = ProgressDialog.show(this, "Downloading Content...", "Loading articles, please wait...", true, false);
			pd.setOnKeyListener(pdListen);
			
			runner = new Thread(this);
			runner.start();
		}
	}

	private synchronized void stopThread()
	{
		if (runner != null)
		{
			Thread moribund = runner;
			// The field is cleared before the interrupt, so a later startThread sees no active
			// runner and can start a new download.
			runner = null;
			moribund.interrupt();

			if (pd != null)
			{
				if (pd.isShowing())
				{
					pd.dismiss();
				}
			}
		}
	}
	
	@Override
	public Object onRetainNonConfigurationInstance()
	{
		// This value becomes getLastNonConfigurationInstance in the next instance's onCreate. It
		// is null if the download has not finished, in which case the new instance downloads
		// again.
		return rssItems;
	}	
	
	@Override 
	protected void onListItemClick(ListView l, View v, int position, long id) { 
		RSSItem riClicked=rssItems.get(position);

		Intent i = new Intent(this, AdviceDetail.class);             
        Bundle bAdvice = new Bundle();
        bAdvice.putString("title", riClicked.get_title());
        bAdvice.putString("creator", riClicked.get_creator());
        bAdvice.putString("link", riClicked.get_link());
        // The date is optional, and the key is left out when it is null, so AdviceDetail reads
        // null for "date".
        if(riClicked.get_date()!=null)
        {
        	bAdvice.putString("date", riClicked.get_date().toString());
        }
        bAdvice.putString("guid", riClicked.get_guid());
        bAdvice.putString("description", riClicked.get_description_html());
        i.putExtras(bAdvice );  
        startActivity(i);
	}

	public void run()
	{
        JobProvider objDP = new JobProvider(getApplicationContext()); 
        rssItems=objDP.GetRSS(getString(R.string.advice_url));
        // Signals the UI-thread handler only after rssItems has been assigned.
        handler.sendEmptyMessage(0); 	
	}	
}
