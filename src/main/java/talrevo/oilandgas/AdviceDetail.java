/*
 * Shows one advice entry in a WebView in one of two modes, chosen by whether the incoming extras
 * contain a "url" key. With a URL it loads that page under a progress dialog, which the
 * WebViewClient's onPageFinished dismisses through loadedHandler. Otherwise it fills the title,
 * date and creator views and renders the passed description HTML.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdviceDetail extends Activity {
	WebView wvContent;
	ProgressDialog pdLoading;
	
	@Override protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.advice_detail);
	    JobProvider objDP = new JobProvider(this);
	    objDP.BuildNavBar("Advice");
		TextView txtTitle=(TextView)findViewById(R.id.txtTitle);
		TextView txtDate=(TextView)findViewById(R.id.txtDate);
		TextView txtCreator=(TextView)findViewById(R.id.txtCreator);
		TextView txtDescription=(TextView)findViewById(R.id.txtDescription);		
		LinearLayout llForm=(LinearLayout)findViewById(R.id.llForm);
		LinearLayout llWebView=(LinearLayout)findViewById(R.id.llWebView);
		wvContent=(WebView)findViewById(R.id.wvContent);
        Bundle bAdviceDetails=getIntent().getExtras();
        
        // AdviceCategories sends only "url", while Advice sends title, creator, date, link, guid
        // and description without "url".
        if(bAdviceDetails.containsKey("url"))
        {
        	llWebView.setVisibility(View.VISIBLE);
        	llForm.setVisibility(View.GONE);
        	wvContent.getSettings().setBuiltInZoomControls(true);
        	// onPageFinished is set only in this branch, so loadedHandler, and its use of
        	// pdLoading, runs only after pdLoading has been created below.
        	wvContent.setWebViewClient(new WebViewClient() {
    			@Override public void onPageFinished(WebView view, String url)
    			{
    				loadedHandler.sendEmptyMessage(0);
    			}
    		});
    		
        	String strUrl=bAdviceDetails.getString("url");
    		pdLoading=ProgressDialog.show(this, "Loading...", "Please wait, loading content...");
    		wvContent.loadUrl(strUrl);        	
        }
        else
        {
        	llWebView.setVisibility(View.VISIBLE);
        	llForm.setVisibility(View.GONE);
        	txtDescription.setVisibility(View.GONE);        	
    		txtTitle.setText(bAdviceDetails.getString("title"));
    		txtDate.setText(bAdviceDetails.getString("date"));
    		txtCreator.setText(bAdviceDetails.getString("creator"));
    		// The base URL lets relative links and images in the description resolve; the null
    		// arguments use the default encoding and no history URL.
    		wvContent.loadDataWithBaseURL(getString(R.string.advice_base_url), bAdviceDetails.getString("description"), "text/html", null, null);
        }		
	}	
    
    private Handler loadedHandler = new Handler()
	{
		@Override public void handleMessage(Message msg)
		{
			pdLoading.dismiss();
			// zoomOut returns false once the minimum zoom is reached, so this loop zooms the
			// loaded page all the way out.
			while (wvContent.zoomOut()) { }
		}
	};	
}
