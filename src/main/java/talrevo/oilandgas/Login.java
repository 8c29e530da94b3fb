/*
 * Runs a login screen. The login click shows a progress dialog and checks the typed username and
 * password on a worker thread. It then sends message 1 (success) or 0 (failure) to a handler,
 * which handles the result on the UI thread. On success the activity returns the API's user id
 * with RESULT_OK. On failure it shows the API's login message in an alert. Cancel returns the same
 * user id extra with RESULT_CANCELED. A separate Send button shares the job passed in the
 * launching intent through an email chooser.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.OilAndGasAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class Login extends Activity {

	OilAndGasAPI objAPI;
	ProgressDialog pd;
	TextView txtUsername;
	TextView txtPassword;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		// objAPI keeps the state of the last login, which the handler and cancel listener later
		// read through GetUserID and getLoginResult.
		objAPI = new OilAndGasAPI(this);
		txtUsername = (TextView) findViewById(R.id.txtUsername);
		txtPassword = (TextView) findViewById(R.id.txtPassword);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		Button btnCancel = (Button) findViewById(R.id.btnCancel);
		Button btnSend = (Button) findViewById(R.id.btnSend);

		btnLogin.setOnClickListener(loginClick);
		btnCancel.setOnClickListener(cancelClick);
		// The Send button is independent of login: it only shares the job details carried by the
		// launching intent.
		btnSend.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				EmailJob();
			}});
		
		// Get tracker and send a screen view
		Tracker t = ((OilAndGasApp) getApplication()).getTracker(OilAndGasApp.TrackerName.APP_TRACKER);
		t.setScreenName("Login");
		t.send(new HitBuilders.AppViewBuilder().build());
		
	}
	
	private void EmailJob(){
		//Send an intent to start the email activity
	    Intent iEmailJob = new Intent(Intent.ACTION_SEND);
	    iEmailJob.setType("text/html");
	    // A missing "title" extra is concatenated as the text "null", and the same applies to
	    // link, location and summary in the body.
	    iEmailJob.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.app_name) + " Job: " + getIntent().getStringExtra("title"));

	    iEmailJob.putExtra(
	            Intent.EXTRA_TEXT, 
	            Html.fromHtml("" +
	                    "<br /><a href=\"" +
	                    getIntent().getStringExtra("link") + "\">" +
	                    getIntent().getStringExtra("link") + "</a>" +
	                    "<br /><br />" +
	                    "Job Title:" + getIntent().getStringExtra("title") +
	                    "<br /><br />" +
	                    "Location:" + getIntent().getStringExtra("location") +
	                    "<br /><br />" +
	                    "Summary:" + getIntent().getStringExtra("summary")
	            )
	    );
	    //Actually start the activity
	    startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
	}
	
	private View.OnClickListener loginClick = new View.OnClickListener(){
	       public void onClick(final View v) {
	    	   // The dialog is not cancelable, so only the handler's dismiss removes it once the
	    	   // worker replies.
	    	   pd = ProgressDialog.show(Login.this, "Logging in", "Logging in, please wait...", true, false);
       		Thread t = new Thread(new Runnable(){
       			public void run(){
       				boolean blnResult = false;
					try {
						// The network call runs off the UI thread; the text fields are only read
						// here, not changed.
						blnResult = objAPI.Login(txtUsername.getText().toString(),txtPassword.getText().toString());
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					// Exactly one message is sent per attempt: what 1 for success, what 0 for
					// anything else.
					if (blnResult){ handler.sendEmptyMessage(1); }
					else{ handler.sendEmptyMessage(0); }
       			}
       		});
       		t.start();
	       }
	};
	
	/**
	 * The Handler is built while the activity is constructed on the main thread, so handleMessage
	 * runs on the UI thread where dialogs and finish are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ((pd != null) && pd.isShowing()) {
				pd.dismiss();
			}
			if (msg.what == 1){
				
				//Tracker for Analytics
				Tracker t = ((OilAndGasApp) getApplication()).getTracker(OilAndGasApp.TrackerName.APP_TRACKER);
			    t.send(new HitBuilders.EventBuilder().setCategory("Account").setAction("Login").setLabel("Login").build());
				// Send back the userid when we login
				Intent iResult = new Intent();
				iResult.putExtra("userid", objAPI.GetUserID());
				setResult(RESULT_OK, iResult);
				finish();
			}else{
				// The alert text comes from the API's own result for this attempt, not from the
				// exception.
				alertbox("Error",objAPI.getLoginResult());
			}
		}
	};

	private Button.OnClickListener cancelClick = new Button.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent iResult = new Intent();
			iResult.putExtra("userid", objAPI.GetUserID());
			setResult(RESULT_CANCELED, iResult);
			finish();
		}
	};
	
	private void alertbox(String title, String mymessage) {
		new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title)
				.setCancelable(true)
				.setNeutralButton(android.R.string.ok,				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
					}
				}).show();
	}

}
