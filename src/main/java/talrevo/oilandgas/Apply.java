/*
 * Lets the user pick a stored CV and then email a job application with it attached. The select
 * button opens UserCVs in "select_cv" mode for a result, and onActivityResult stores the returned
 * file name. The apply button builds an ACTION_SEND intent whose body carries the job details from
 * the launching intent and whose attachment is that file in the app's private files directory.
 * Without a non-empty CV name, apply only shows an error alert.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

public class Apply extends Activity {
	JobProvider objDP;
	private Button btnApply;
	private Button btnSelectCV;
	private TextView txtCVFilename;
	
	
	private String strJobTitle;
	private String strJobLink;
	private String strJobLocation;
	private String strJobSummary;
	private String strEmail;
	private String strCVFilename;
	/**
	 * Request code that onActivityResult matches to recognise the CV picker's result.
	 */
	private static final int PICK_CV=1;
	
	
	private View.OnClickListener selectCVClick=new View.OnClickListener() {
		public void onClick(View arg0) {
			Intent intent=new Intent(Apply.this,UserCVs.class);
			intent.putExtra("mode", "select_cv");
			startActivityForResult(intent, PICK_CV);
        }   
    };	
	
	private View.OnClickListener applyClick=new View.OnClickListener() {
		public void onClick(View arg0) {
			// The name is null before any pick and may be empty if UserCVs returned one; both
			// cases give the same alert.
			if(strCVFilename!=null)
			{
				if(strCVFilename.equals("")==false)
				{
					Intent iEmailJob=new Intent(android.content.Intent.ACTION_SEND);
	            	iEmailJob.setType("text/html");
	            	// For example, a title of "Driller" gives the subject "Job Application:Driller
	            	// [via <app name> Android App]", with no space after the colon.
	            	iEmailJob.putExtra(android.content.Intent.EXTRA_SUBJECT, "Job Application:" + strJobTitle + " [via " + getString(R.string.app_name) + " Android App]");
	            	// Html.fromHtml turns the markup into styled text, so the link becomes a
	            	// clickable span and each br becomes a line break.
	            	iEmailJob.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml("<br />" +
	            			"I would like to apply for the following job, which I found via your Android App:" + "<a href=\"" + strJobLink + "\">" + strJobLink + "</a>" +
	            					"<br /><br />" +
	            			"Please find my CV attached to this message." + "<br /><br />" +
	            			"Here are some more details about the job I wish to apply for:<br />" +
	            			"Job Title:" + strJobTitle + "<br />" +
	            			"Location:" + strJobLocation + "<br />" +
	            			"Summary:" + strJobSummary
	            		));
	            	
	            	// EXTRA_EMAIL takes an array of recipients; here it is the single address from
	            	// the launching intent's "email" extra.
	            	iEmailJob.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { strEmail });
	            	// The attachment path is the files directory plus the stored name, for example
	            	// "cv.pdf" gives the file cv.pdf directly inside getFilesDir, passed as a file
	            	// Uri.
	            	iEmailJob.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(getFilesDir() + "/" + strCVFilename)));
	            	// The chooser lets the user pick which mail app sends the message.
	            	startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
				}
				else { objDP.alertbox("Error","You have not selected a CV"); }				
			}
			else { objDP.alertbox("Error","You have not selected a CV"); }
        }    	
    };	
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply);
        
        txtCVFilename = (TextView) findViewById(R.id.txtCVFilename);
        btnApply = (Button) findViewById(R.id.btnApply);
        btnSelectCV=(Button)findViewById(R.id.btnSelectCV);
        
        objDP=new JobProvider(this);
        objDP.BuildNavBar("Search");
        
        btnApply.setOnClickListener(applyClick);
        btnSelectCV.setOnClickListener(selectCVClick);
        
        Intent intent=getIntent();
        strJobTitle=intent.getStringExtra("title");
        strJobLink=intent.getStringExtra("link");
        strJobLocation=intent.getStringExtra("location");
        strJobSummary=intent.getStringExtra("summary");
        strEmail=intent.getStringExtra("email");
	}
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
         super.onActivityResult(requestCode, resultCode, data);
         // Other request codes and cancelled results leave the current selection unchanged.
         if (requestCode == PICK_CV)
         {
        	 if (resultCode == RESULT_OK) 
        	 {
        		 strCVFilename = data.getStringExtra("cv_filename");
            	 txtCVFilename.setText(data.getStringExtra("cv_filename"));
            	 // Green text marks that a CV has been chosen.
            	 txtCVFilename.setTextColor(Color.GREEN);
        	 }
         }
    }	
}
