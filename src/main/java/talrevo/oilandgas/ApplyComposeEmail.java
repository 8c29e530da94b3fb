/*
 * Collects the applicant's name, email, telephone and contact preferences and emails them to the
 * address passed in the launching intent. Send first checks that no field is empty, then shows a
 * confirmation dialog whose OK button calls ApplyEmail. ApplyEmail builds an HTML body from the
 * fields and opens a mail chooser. Cancel just finishes the activity.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ApplyComposeEmail extends Activity {
	
	Button btnSend;
	Button btnCancel;
	
	EditText txtName;
	EditText txtEmail;
	EditText txtTelephone;
	EditText txtContactPrefs;
	
	String jobTitle;
	String jobLink;
	String jobLocation;
	String jobSummary;
	String strEmail;
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.apply_compose);
		
		JobProvider objDP = new JobProvider(this);
		objDP.BuildNavBar("Search");
		
		// jobTitle becomes part of the email subject, and the "email" extra becomes the recipient.
		jobTitle = getIntent().getStringExtra("jobTitle");
		jobLink = getIntent().getStringExtra("jobLink");		
		jobLocation = getIntent().getStringExtra("jobLocation");
		jobSummary = getIntent().getStringExtra("jobSummary");
		strEmail = getIntent().getStringExtra("email");	
		
		txtName = (EditText)findViewById(R.id.txtName);
		txtEmail = (EditText)findViewById(R.id.txtEmail);
		txtTelephone = (EditText)findViewById(R.id.txtTelephone);
		txtContactPrefs = (EditText)findViewById(R.id.txtContactPrefs);		
		btnSend = (Button)findViewById(R.id.btnSend);
		btnCancel = (Button)findViewById(R.id.btnCancel);
		
		Typeface.createFromAsset(getAssets(), "erasbd.ttf");
		
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0)
			{
				JobProvider objDP = new JobProvider(ApplyComposeEmail.this);				
				
				// Any empty field blocks sending; a field holding only spaces counts as filled,
				// since the text is compared to "" without trimming.
				if(txtName.getText().toString().equals("") || txtEmail.getText().toString().equals("") || txtTelephone.getText().toString().equals("") || txtContactPrefs.getText().toString().equals("")) {
					 objDP.alertbox("Error","Please fill in all fields");
					}
				else
				{
					// The dialog is cancelable, so back dismisses it without sending anything;
					// only the OK button continues.
					new AlertDialog.Builder(ApplyComposeEmail.this)
			        .setMessage("Please hit Send on the following email to apply for this role.")
			        .setTitle("Apply")
			        .setCancelable(true)
			        .setNeutralButton(android.R.string.ok,
			            new DialogInterface.OnClickListener() {
			            public void onClick(DialogInterface dialog, int whichButton) {
			              // Reads the fields when OK is pressed, so any edits made while the
			              // dialog was open are not possible to miss.
			              ApplyEmail();
			            }
			          })
			        .show();
				}				
			}			
		});
		
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View arg0)
			{
				finish();
			}			
		});
	}	
	
	private void ApplyEmail()
	{
		Intent iEmailJob=new Intent(android.content.Intent.ACTION_SEND);
    	iEmailJob.setType("text/html");
    	iEmailJob.putExtra(android.content.Intent.EXTRA_SUBJECT, "Application for the role of: " + jobTitle);
    	
    	// Each field line starts with a line break. For example, name "A" and email "b" give a
    	// body starting "<br />Name: A<br />Email: b", which opens with a blank line.
    	String strBody = "";
    	strBody += "<br />Name: " + txtName.getText().toString();
    	strBody += "<br />Email: " + txtEmail.getText().toString();
    	strBody += "<br />Telephone: " + txtTelephone.getText().toString();
    	strBody += "<br />Contact Prefs: " + txtContactPrefs.getText().toString();
    	
    	// fromHtml turns each br into a newline in the plain text handed to the mail app.
    	iEmailJob.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strBody));    	
    	iEmailJob.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { strEmail });
    	// The chooser lets the user pick which mail app sends the message.
    	startActivity(Intent.createChooser(iEmailJob, "Send mail..."));	
	}
}
