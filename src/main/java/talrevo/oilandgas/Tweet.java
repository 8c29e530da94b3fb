/*
 * Lets the user post a reply to Twitter through oAuthTwitterProvider. onCreate fills the message
 * from the tweet_text extra and shows the buttons that match whether Twitter access is already set
 * up. The tweet button either starts that setup or posts at once. Posting runs on a background
 * thread, this class's run, behind a progress dialog, and handler brings the outcome back to the
 * UI thread. The provider and the pending message are static, so the next instance of this screen
 * shares them.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.ActivityWithMenu;
import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.oAuthTwitterProvider;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;

import org.apache.http.client.ClientProtocolException;

public class Tweet extends ActivityWithMenu implements Runnable {
	private TextView txtAuthStatus;
	private EditText txtTweetMessage;
	private Button btnTweetTest;
	private Button btnForgetOAuth;
	private ProgressDialog pd;
	/**
	 * Created only by the first onCreate that finds it null, so the authentication state it holds
	 * is shared by every instance of this screen.
	 */
	protected static oAuthTwitterProvider oaProvider;
	private JobProvider objDP;
	/**
	 * Static so text stored before setup is still there for the instance whose onResume posts it.
	 */
	protected static String strMessageToTweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tweet);
		objDP = new JobProvider(this);
		txtAuthStatus = (TextView) findViewById(R.id.txtAuthStatus);
		txtTweetMessage = (EditText) findViewById(R.id.txtTweetMessage);
		btnTweetTest = (Button) findViewById(R.id.btnTweetTest);
		btnForgetOAuth = (Button) findViewById(R.id.btnForgetOAuth);
		btnForgetOAuth.setOnClickListener(signOutClickListener);
		// Check if authentication has ever occurred
		if (oaProvider == null) {
			oaProvider = new oAuthTwitterProvider(this);
		}
		
		// Check if tweet text set to default
		Intent intent = this.getIntent();
		Bundle extras = intent.getExtras();
		// The value noreply is never shown as the message; any other non-null text is.
		if (extras != null && extras.getString("tweet_text") != null && !extras.getString("tweet_text").contentEquals("noreply")) {
			txtTweetMessage.setText(extras.getString("tweet_text"));
		}
		
		// Check if Twitter authentication is already setup
		if (oaProvider.isTwitterEnabled()) {
			txtAuthStatus.setText("You are already authenticated to reply");
			// Show buttons
			btnTweetTest.setVisibility(View.VISIBLE);
			btnForgetOAuth.setVisibility(View.VISIBLE);
		} else {
			txtAuthStatus.setText("You are not currently authenticated");
			btnForgetOAuth.setVisibility(View.INVISIBLE);
		}
		
		btnTweetTest.setOnClickListener(tweetClickListener);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Check if token has come from callback
		Intent intent = getIntent();
		Uri uri = null;
		Bundle extras = null;
		try {
			extras = intent.getExtras();
		} catch (Exception e) {
			
		}
		// Only an intent without tweet_text is treated as a return from authorisation: its data
		// URI, possibly null, goes to GetToken and the stored message is posted. An OAuth failure
		// is printed and nothing is posted.
		if (extras == null || extras.getString("tweet_text") == null) {
			try {
				uri = intent.getData();
				oaProvider.GetToken(uri);
				Tweet();
			} catch (OAuthMessageSignerException e) {
				e.printStackTrace();
			} catch (OAuthNotAuthorizedException e) {
				e.printStackTrace();
			} catch (OAuthExpectationFailedException e) {
				e.printStackTrace();
			} catch (OAuthCommunicationException e) {
				e.printStackTrace();
			}
		}
		
	}

	View.OnClickListener signOutClickListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Remove authentication settings
			oaProvider.ForgetToken();
			txtAuthStatus.setText("You are not currently authenticated");
			// Only the tweet button is hidden; the forget button stays visible.
			btnTweetTest.setVisibility(View.INVISIBLE);
		}
	};
	
	View.OnClickListener tweetClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// When Twitter is not yet enabled the message is only stored, not posted, and it is
			// stored even if EnableTwitter threw.
			if (!oaProvider.isTwitterEnabled()) {
				try {
					oaProvider.EnableTwitter();
					btnTweetTest.setVisibility(View.VISIBLE);
				} catch (OAuthMessageSignerException e) {
					e.printStackTrace();
				} catch (OAuthNotAuthorizedException e) {
					e.printStackTrace();
				} catch (OAuthExpectationFailedException e) {
					e.printStackTrace();
				} catch (OAuthCommunicationException e) {
					e.printStackTrace();
				}
				strMessageToTweet = txtTweetMessage.getText().toString();
			} else {
				strMessageToTweet = txtTweetMessage.getText().toString();
				Tweet();
			}
		}
    };
    
    private void Tweet() {
    	// The dialog is indeterminate and cannot be cancelled, so it stays up until handler
    	// dismisses it.
    	pd = ProgressDialog.show(this, "Tweeting...", "Tweeting your reply", true, false);
        Thread thread = new Thread(this);
    	thread.start();
    }
    
    @Override
	public void run() {
    	boolean blnPosted = false;
    	try {
			oaProvider.Tweet(strMessageToTweet,null);
			blnPosted = true;
		} catch (OAuthMessageSignerException e) {
			e.printStackTrace();
		} catch (OAuthExpectationFailedException e) {
			e.printStackTrace();
		} catch (OAuthCommunicationException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (OAuthNotAuthorizedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	// Sent whether or not posting succeeded, so the dialog always closes. 1 means posted, and
    	// the activity finishes; 0 shows an error and keeps the reply on screen.
    	handler.sendEmptyMessage(blnPosted ? 1 : 0);
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and can dismiss pd
     * and finish the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	pd.dismiss();
        	if (msg.what == 1) {
        		finish();
        	} else {
        		objDP.alertbox("Error", "There was a problem posting your reply");
        	}
        }
    };
}
