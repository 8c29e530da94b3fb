/*
 * Contact screen: six buttons open a map search for one of three office addresses or offer a call
 * to one of three numbers, and four image buttons start an email or open social-network pages.
 * onCreate looks up every button and attaches its listener. Map and web buttons fire ACTION_VIEW
 * intents directly. Call buttons go through MakeCall, which asks for confirmation and dials only
 * on OK, while the email button opens a mail chooser addressed to the contact address from string
 * resources.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

public class  Contact extends Activity {
	Button btnMapLondon;
	Button btnCallLondon;
	Button btnMapHongKong;
	Button btnCallHongKong;
	Button btnMapSingapore;
	Button btnCallSingapore;
	ImageButton btnEmail;
	ImageButton btnTwitter;
	ImageButton btnFacebook;	
	ImageButton btnLinkedIn;	
	
    /**
     * Set by MakeCall and read by the dialog's OK handler, so the call dials whatever number the
     * latest MakeCall stored.
     */
    private String c_strPhoneNumber;
    
    private View.OnClickListener mapLondonClick=new View.OnClickListener() {
    	public void onClick(View arg0) {
    		// A geo URI with centre 0,0 and a q parameter asks the map app to search for the given
    		// address text.
    		Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
            		Uri.parse("geo:0,0?q=1 Example Road"));
    		startActivity(intent);
        }   
    };
    
    private View.OnClickListener callLondonClick=new View.OnClickListener() {
    	public void onClick(View arg0) {
    		// Passes the number in international form; MakeCall shows a confirmation dialog before
    		// anything is dialled.
    		MakeCall("+15550100001");
        }   
    };	    
    
    private View.OnClickListener mapHongKongClick=new View.OnClickListener() {
    	public void onClick(View arg0) {
    		Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
            		Uri.parse("geo:0,0?q=2 Example Road"));
    		startActivity(intent);
        }   
    };

    private View.OnClickListener callHongKongClick=new View.OnClickListener() {
    	public void onClick(View arg0) {
    		MakeCall("+15550100002");
        }   
    };
    
    private View.OnClickListener callSingaporeClick=new View.OnClickListener() {
    	public void onClick(View arg0) {
    		MakeCall("+15550100003");
        }   
    };
    
    private View.OnClickListener mapSingaporeClick=new View.OnClickListener() {
    	public void onClick(View arg0) {
    		Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
            		Uri.parse("geo:0,0?q=3 Example Road"));
    		startActivity(intent);
        }   
    };    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact);
        
        JobProvider objDP = new JobProvider(this);
		objDP.BuildNavBar("Contact");
        
        btnMapLondon = (Button) findViewById(R.id.btnMapLondon);
        btnCallLondon = (Button) findViewById(R.id.btnCallLondon);        
        btnMapHongKong = (Button) findViewById(R.id.btnMapHongKong);
        btnCallHongKong = (Button) findViewById(R.id.btnCallHongKong);        
        btnMapSingapore = (Button) findViewById(R.id.btnMapSingapore);
        btnCallSingapore = (Button) findViewById(R.id.btnCallSingapore);        
        
        btnEmail=(ImageButton)findViewById(R.id.btnEmail);
        btnTwitter=(ImageButton)findViewById(R.id.btnTwitter);
        btnFacebook=(ImageButton)findViewById(R.id.btnFacebook);
        btnLinkedIn=(ImageButton)findViewById(R.id.btnLinkedIn);
        
        btnMapLondon.setOnClickListener(mapLondonClick); 
        btnCallLondon.setOnClickListener(callLondonClick);        
        btnMapHongKong.setOnClickListener(mapHongKongClick);
        btnCallHongKong.setOnClickListener(callHongKongClick);        
        btnMapSingapore.setOnClickListener(mapSingaporeClick);
        btnCallSingapore.setOnClickListener(callSingaporeClick);        
        
        // Opens a mail chooser with a fixed subject, an empty body and the recipient taken from
        // the contact_us_email string resource.
        btnEmail.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        		Intent iEmailJob=new Intent(android.content.Intent.ACTION_SEND);
            	iEmailJob.setType("text/html");
            	iEmailJob.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact Us Message - Android App");
            	// An empty body makes Html.fromHtml return empty text, so the message starts blank
            	// for the user to fill in.
            	String strBody="";
            	String strEmail = getString(R.string.contact_us_email);
            	iEmailJob.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strBody));
            	iEmailJob.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { strEmail });
            	startActivity(Intent.createChooser(iEmailJob, "Send mail..."));
            }
        });
        
        // The Facebook, Twitter and LinkedIn addresses come from string resources, so each button
        // opens whatever page its resource holds.
        btnFacebook.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
        			String strURL=getString(R.string.facebook_url);
                	Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
                    		Uri.parse(strURL));
            		startActivity(intent);
            }   
        }); 
        
        btnTwitter.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
            	String strURL=getString(R.string.twitter_url);
            	Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
                		Uri.parse(strURL));
        		startActivity(intent);
            }   
        });      
        
        btnLinkedIn.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View arg0) {
            	String strURL=getString(R.string.linkedin_url);
            	Intent intent=new Intent(android.content.Intent.ACTION_VIEW,
                		Uri.parse(strURL));
        		startActivity(intent);
            }   
        });         
	}
    
    private void MakeCall(final String strPhoneNumber)
    {
    	c_strPhoneNumber = strPhoneNumber;    	
    	// The message reads "Call <number> now?", built by concatenating the number between the
    	// two fixed parts.
    	new AlertDialog.Builder(this)
        .setMessage("Call ".concat(strPhoneNumber.concat(" now?")))
        .setTitle("Call")
        .setCancelable(true)
        .setNeutralButton(android.R.string.ok,
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            	try {
            		// ACTION_CALL dials directly without showing the dialer, which needs the
            		// CALL_PHONE permission; a missing permission or handler throws, and that case
            		// is caught below.
            		Intent intent = new Intent(Intent.ACTION_CALL);
        			intent.setData(Uri.parse("tel:".concat(c_strPhoneNumber)));
            		startActivity(intent);
            	}
            	catch(Exception callEx) {
            		// Any failure to start the call shows an error alert and logs the exception
            		// instead of crashing the activity.
            		JobProvider objDP = new JobProvider(Contact.this);
        			objDP.alertbox("Error","Failed to invoke call");
        			Log.e("AP Travel", "Falied to invoke call", callEx);
            	}
            }
          })
        .show();    	 	
    }
    
    /**
     * Builds the same contact message as the email button, but takes the recipient as a parameter
     * and uses the MIME type "text/Message".
     */
    private void SendEmail(String strEmail)
    {
    	Intent iEmailJob=new Intent(android.content.Intent.ACTION_SEND);
    	iEmailJob.setType("text/Message");
    	iEmailJob.putExtra(android.content.Intent.EXTRA_SUBJECT, "Contact Us Message - Android App");
    	
    	String strBody="";
    	
    	// The body is empty, so the mail app opens with only the subject and recipient filled in.
    	iEmailJob.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(strBody));
    	iEmailJob.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { strEmail });
    	startActivity(Intent.createChooser(iEmailJob, "Send mail..."));    	
    }   
}
