/*
 * Shows one job, starting from the fields passed in the launching Intent. When string resources
 * enable it, the full description and contract type are then filled in from a background download.
 * run() does the download on a worker thread, stores the result in c_objFullDetails and posts to
 * handler, which updates the views on the main thread. That result is also retained across
 * configuration changes, so a rotated screen does not download again. Buttons save, email, call,
 * map or apply for the job. Applying needs a logged-in user, may first go through Login, runs on a
 * worker thread and reports back through applyHandler.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.JobResult;
import talrevo.oilandgas.Provider.OilAndGasAPI;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class JobDetails extends Activity implements Runnable {
	private ProgressDialog pd;
	private TextView txtDescription, txtContractType, txtContractTypeLabel;
	private Bundle bJobDetails;
	private Button saveJob;
	private JobResult c_objJobDetails; //job result object passed from the search results to initialise the view
	private JobResult c_objFullDetails; //full object retrieved from the api
	/**
	 * Request code for the Login activity. onActivityResult matches on it to carry on with the
	 * application after a successful login.
	 */
	private static final int LOGIN = 1;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.job_details);
        
        //attach the job result from search results to a new object
        bJobDetails = getIntent().getExtras();
        // The caller, such as FavouriteJobs, writes these keys. A missing id reads as 0 and
        // missing strings read as null.
        c_objJobDetails = new JobResult(bJobDetails.getInt("id"), bJobDetails.getString("link"), bJobDetails.getString("title"), bJobDetails.getString("location"), bJobDetails.getString("salary"), bJobDetails.getString("summary"));
        // importdate is optional, and the posted date and its label are hidden below when it is
        // absent.
        if (bJobDetails.containsKey("importdate"))
        {
        	c_objJobDetails.setImportDate(bJobDetails.getString("importdate"));
        }
        
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtContractType = (TextView) findViewById(R.id.txtContractType);
        TextView txtLocation = (TextView) findViewById(R.id.txtLocation);
        TextView txtSalary = (TextView) findViewById(R.id.txtSalary);
        Button btnApply = (Button)findViewById(R.id.btnApply);
        
        txtDescription = (TextView)findViewById(R.id.txtDescription);
        // Lets the description scroll inside its own TextView.
        txtDescription.setMovementMethod(new ScrollingMovementMethod());
        
        txtContractTypeLabel = (TextView) findViewById(R.id.txtContractTypeLabel);
        
        TextView txtDatePosted = (TextView) findViewById(R.id.txtDatePosted);
        
        TextView txtDateLabel = (TextView) findViewById(R.id.txtDateLabel);
        TextView txtSalaryLabel = (TextView) findViewById(R.id.txtSalaryLabel);

        txtTitle.setText(c_objJobDetails.getTitle());
        txtLocation.setText(c_objJobDetails.getLocation());
        // Salary and its label are hidden when the salary is null, the text "null", empty, or
        // exactly " -  per annum ".
        if (c_objJobDetails.getSalary()==null || c_objJobDetails.getSalary().equals("null") || c_objJobDetails.getSalary().equals("") || c_objJobDetails.getSalary().equals(" -  per annum ")) {
        	txtSalary.setVisibility(View.GONE);
        	txtSalaryLabel.setVisibility(View.GONE);
        } else {
        	txtSalary.setText(c_objJobDetails.getSalary());
        }
        
        //default to summary, but then get full job details from API and bind
        txtDescription.setText(c_objJobDetails.getSummary());
        
        if (c_objJobDetails.getImportDate()==null) {
        	txtDatePosted.setVisibility(View.GONE);
        	txtDateLabel.setVisibility(View.GONE);
        } else {
        	txtDatePosted.setText(c_objJobDetails.getImportDate());
        }
        
        Typeface.createFromAsset(getAssets(), "erasbd.ttf");
        
        Button btnCall = (Button) findViewById(R.id.btnCallJob);
        // Feature switches are string resources compared with "true". Any other value hides the
        // feature.
        if (getString(R.string.enable_job_call).equals("true")) {
        	btnCall.setOnClickListener(callClick);
        	btnCall.setVisibility(View.VISIBLE);
        } else {
        	btnCall.setVisibility(View.GONE);
        }
                
        saveJob = (Button)findViewById(R.id.btnSaveJob);
        saveJob.setOnClickListener(saveJobClick);
        btnApply.setOnClickListener(applyClick);
        
        Button emailJob = (Button)findViewById(R.id.btnEmailJob);
        emailJob.setOnClickListener(emailJobClick);
        
        JobProvider objDP = new JobProvider(this);
        objDP.BuildNavBar("Search");
        
        //check if job is already in shortlist
        JobResult[] arrSavedJobs = objDP.GetSavedJobs();
        //default to true
        saveJob.setEnabled(true);
        // Disables the save button when any shortlisted job has the same ID. The loop checks every
        // entry instead of stopping at the first match.
        for (int i = 0; i < arrSavedJobs.length; i++)
        {
        	if (arrSavedJobs[i].getID() == c_objJobDetails.getID()) {
        		saveJob.setEnabled(false);
        	}
        }
        
        boolean blnEnableJobOnMap = getString(R.string.enable_job_on_map).equals("true");
        
        Button btnMapJob = (Button)findViewById(R.id.btnMapJob);
        if (blnEnableJobOnMap)
        {
        	btnMapJob.setVisibility(View.VISIBLE);
        	btnMapJob.setOnClickListener(mapJobClick);
        } else {
        	btnMapJob.setVisibility(View.GONE);
        }
        
        // Full details are also fetched when the map is enabled, because the coordinates sent to
        // the map come only from them.
        if (getString(R.string.enable_full_job_details_download).equals("true") || blnEnableJobOnMap)
        {
        	// Holds what onRetainNonConfigurationInstance returned before a configuration change
        	// such as rotation.
        	Object data = getLastNonConfigurationInstance();
        	if (data != null) {
        		//previous results saved from screen lifecycle - use these instead of refreshing from the API
        		c_objFullDetails = (JobResult) data;
        		// Reuses the retained details and lets handler bind them just as a finished
        		// download would.
        		handler.sendEmptyMessage(0);
        	} else {
  	            //download full job details
  	            pd = ProgressDialog.show(this, "Downloading...", "Getting job details", true, false);
  	            // run() does the download on a new thread. The dialog cannot be cancelled by the
  	            // user (last argument false) and stays up until handler dismisses it.
  	            new Thread(this).start();
        	}
        }
        
        Tracker t = ((OilAndGasApp) getApplication()).getTracker(
				OilAndGasApp.TrackerName.APP_TRACKER);

		// Set screen name.
		t.setScreenName("Job Details");

		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());
    }
	
	public Object onRetainNonConfigurationInstance() {
	    // Returns null if the download has not finished yet, and then the next onCreate starts the
	    // download again.
	    return c_objFullDetails;
	}
	
	/**
	 * Closes a download's progress dialog that is still open, so its window does not outlive
	 * this activity.
	 */
	@Override
	protected void onDestroy() {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		super.onDestroy();
	}
	
	//on call button click display confirm dialogue box
	View.OnClickListener callClick = new View.OnClickListener() {
        public void onClick(View v) {
        	MakeCall();
        }
    };
    
    //view job on map click
    View.OnClickListener mapJobClick = new View.OnClickListener() {
        public void onClick(View v) {
        	Intent iMapJob = new Intent(JobDetails.this,JobDetailsOnMap.class); 
     	    iMapJob.putExtras(bJobDetails);
     	    // Coordinates come from the full details. The original extras are passed on as well so
     	    // the map screen can rebuild the job. Without full details no coordinates are sent, and
     	    // the map shows no marker.
     	    if (c_objFullDetails != null) {
     	    	iMapJob.putExtra("long", c_objFullDetails.getLongitude());
     	    	iMapJob.putExtra("lat", c_objFullDetails.getLatitude());
     	    }
     	    startActivity(iMapJob);
        }
    };
    
    View.OnClickListener emailJobClick = new View.OnClickListener() {
        public void onClick(View v) {
        	EmailJob();
        }
    };
    
    /**
     * Created with the activity on the main thread, so messages posted from worker threads are
     * handled there and may touch views. The message content is ignored.
     */
    private Handler handler = new Handler() {
  	   @Override
  	   public void handleMessage(Message msg) {
  		 
  		  try
		  {
  			  //returned results from the API
                  if (pd!=null && pd.isShowing()) {
                  	pd.dismiss();
                  }
                  
                  // A null result leaves the summary from the Intent on screen.
                  if (c_objFullDetails != null) {
                  	//replace summary (limited text) with detailed description
                  	txtDescription.setText(Html.fromHtml(c_objFullDetails.getSummary()));
                  	
                  	// Contract IDs 1, 2 and 3 map to a label. Any other value, 0 for example,
                  	// hides both the contract type and its label.
                  	if (c_objFullDetails.getContractID() == 1) {
                  		txtContractType.setText("Permanent");
                  	} else if (c_objFullDetails.getContractID() == 2) {
                  		txtContractType.setText("Temporary");
                  	} else if (c_objFullDetails.getContractID() == 3) {
                  		txtContractType.setText("Contract");
                  	} else {
                  		txtContractType.setVisibility(View.GONE);
                  		txtContractTypeLabel.setVisibility(View.GONE);
                  	}
                  }
          	
		  } catch(Exception ex) {
			  // Any exception while binding is logged, and the screen keeps whatever it already
			  // showed.
			  Log.e("Job Details", "Failed to show job details", ex);
		  }
  	             	      
  	    }
  	};
    
    View.OnClickListener saveJobClick = new View.OnClickListener() {
        public void onClick(View v) {
        	JobProvider objDP = new JobProvider(JobDetails.this);
        	// Saves the job as it was passed in, not the downloaded full details.
        	objDP.SaveJob(c_objJobDetails);
        	
        	//disable save button
        	saveJob.setEnabled(false);

        	Tracker t = ((OilAndGasApp) getApplication()).getTracker(
					OilAndGasApp.TrackerName.APP_TRACKER);

			// Build and send an Event.
			t.send(new HitBuilders.EventBuilder().setCategory("Account")
					.setAction("Favourite").setLabel("Favourite Job").build());

        	
        	objDP.alertbox("Information","Job saved to your shortlist");
        }
    };
    
    /**
     * Shared by applyForJob, which calls Apply on it, and applyHandler, which afterwards reads the
     * apply URL and result message from it.
     */
    OilAndGasAPI objAPI = new OilAndGasAPI(this);
    
    private Handler applyHandler = new Handler() {
    	@Override
    	public void handleMessage(Message msg) {
    		//returned results from the API
                if (pd!=null && pd.isShowing()) {
                	pd.dismiss();
                }
                
                // 1 means Apply returned true. 0 means it returned false or threw.
                if (msg.what == 1) {
                	// When the service gives an apply URL, the user is asked to finish on the web,
                	// and OK opens that URL with ACTION_VIEW.
                	if (objAPI.getApplyUrl() != null) {
                		
                		new AlertDialog.Builder(JobDetails.this).setMessage(objAPI.getApplyResult()).setTitle("Apply on the web").setNegativeButton("Cancel", null).setCancelable(true).setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                		 public void onClick(DialogInterface dialog, int whichButton) 
                		 {
                			 Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(objAPI.getApplyUrl()));
                			 startActivity(intent);
                	     }
                	   }).show();
                	} else {
                		
                		// The application event is tracked only when no web step follows.
                		Tracker t = ((OilAndGasApp) getApplication()).getTracker(
        						OilAndGasApp.TrackerName.APP_TRACKER);

        				// Build and send an Event.
        				t.send(new HitBuilders.EventBuilder().setCategory("Jobs")
        						.setAction("Application").setLabel("Job Application").build());
                                        		
                	alertbox("Success",objAPI.getApplyResult());
                	}
                } else {
                	alertbox("Error",objAPI.getApplyResult());
                }
    	}
    };
    
    View.OnClickListener applyClick = new View.OnClickListener() {
        public void onClick(View v) {
        	
        	// This instance only checks the stored user ID. The application itself goes through
        	// the field objAPI in applyForJob.
        	OilAndGasAPI objAPI = new OilAndGasAPI(JobDetails.this);
           	
           	// A null or empty user ID means no one is logged in.
           	if (objAPI.GetUserID() == null || objAPI.GetUserID().equals("")) {
           		//need to login first
        		Intent intent = new Intent(JobDetails.this, Login.class); 
	     	    intent.putExtra("link", c_objJobDetails.getLink());
	     	    intent.putExtra("title", c_objJobDetails.getTitle());
	     	    intent.putExtra("location", c_objJobDetails.getLocation());
	     	    // Sends the full description if it has been downloaded, otherwise the summary.
	     	    intent.putExtra("summary", (c_objFullDetails != null ? c_objFullDetails : c_objJobDetails).getSummary());
	     	    // The outcome comes back in onActivityResult with request code LOGIN.
	     	    startActivityForResult(intent, LOGIN);
           	} else {
           		//already logged in
           		applyForJob();
        	}
        }
    };
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
       switch (requestCode) {
       case LOGIN:
         // A cancelled or failed login does nothing more, and the user can press apply again.
         if (resultCode == RESULT_OK) {
           //user has logged in, now apply for job
           applyForJob();
         }
         break;

       default:
         break;
       }
     }
    
    //actually "apply for job" by sending the application using the API
    private void applyForJob()
    {
    	// Runs the network call off the main thread, then posts the outcome to applyHandler so the
    	// dialogs are shown on the main thread.
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				boolean blnResult = false;
        		try {
        			// If either exception is thrown, blnResult stays false and the outcome is
        			// reported as an error. Without full details the summary, which has no job
        			// reference, is sent, and the service's answer is shown.
        			blnResult = objAPI.Apply(objAPI.GetUserID(), (c_objFullDetails != null ? c_objFullDetails : c_objJobDetails).getJobRef());
        		} catch (ClientProtocolException e) {
    				e.printStackTrace();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
        		if (blnResult) {
        			applyHandler.sendEmptyMessage(1);
        		} else {
        			applyHandler.sendEmptyMessage(0);
        		}
			}
		}).start();
    }
	
	private void MakeCall() {
		
		// The number comes from the full details. Without one there is nothing to call, which is
		// shown as the same failure.
		if (c_objFullDetails == null || c_objFullDetails.getPhone() == null) {
			alertbox("Error", "Failed to invoke call");
			return;
		}
		// Asks for confirmation before dialling, showing the number from the full details in the
		// message.
		new AlertDialog.Builder(this).setMessage("Call ".concat(c_objFullDetails.getPhone()).concat(" now?")).setTitle("Call").setCancelable(true).setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
		 public void onClick(DialogInterface dialog, int whichButton) 
		 {
		  try {
			  // ACTION_CALL dials directly. Any exception from starting it, such as a refused
			  // permission, is caught, logged and shown in an alert.
			  Intent call = new Intent(Intent.ACTION_CALL);
			  call.setData(Uri.parse("tel:".concat(c_objFullDetails.getPhone())));
			  startActivity(call);
		  } catch (Exception ex) {
			  JobProvider objDP = new JobProvider(JobDetails.this);
			  objDP.alertbox("Error", "Failed to invoke call");
			  Log.e("Job Details", "Falied to invoke call", ex);
		  }
       	}
       }).show();
	}
	
	/**
	 * Shows a dialog whose single OK button only closes it.
	 */
	private void alertbox(String title , String mymessage)
    {
      new AlertDialog.Builder(this).setMessage(mymessage).setTitle(title).setCancelable(true).setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
       public void onClick(DialogInterface dialog, int whichButton) {}
       }).show(); 
    }
	
	private void EmailJob() {
		Intent iEmailJob = new Intent(Intent.ACTION_SEND);
	    // The body is built as HTML and turned into styled text by Html.fromHtml, so the job link
	    // becomes a URL span.
	    iEmailJob.setType("text/html");
	    // The subject is the app name, then " Job: ", then the job title.
	    iEmailJob.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Job: " + c_objJobDetails.getTitle());
	    iEmailJob.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<br /><a href=\"" + c_objJobDetails.getLink() + "\">" + c_objJobDetails.getLink() + "</a><br /><br />Job Title:" + c_objJobDetails.getTitle() + "<br /><br />Location:" +c_objJobDetails.getLocation() + "<br /><br />Summary:" +c_objJobDetails.getSummary()));
	    // A chooser lets the user pick the mail app each time.
	    startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
	}

	/**
	 * Worker-thread body started from onCreate through new Thread(this). It touches no views, only
	 * storing the result and posting to handler.
	 */
	public void run() {
		JobProvider objDP = new JobProvider(this);
    	// The result may be null, which handler allows for by keeping the summary.
    	c_objFullDetails = objDP.GetJobDetails(c_objJobDetails.getID());
    	handler.sendEmptyMessage(0);
	}

}
