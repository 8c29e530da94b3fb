/*
 * Links the app to Twitter over OAuth 1.0a with Signpost and posts status updates with Apache
 * HttpClient. The key, secret and callback URL come from string resources. The access token pair
 * lives in private shared preferences, and a stored token counts as enabled. The calls must run in
 * order on one instance: EnableTwitter, then GetToken with the callback URI, then Tweet;
 * ForgetToken clears the pair.
 */
package talrevo.oilandgas.Provider;

import talrevo.oilandgas.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import oauth.signpost.OAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;
import oauth.signpost.commonshttp.CommonsHttpOAuthProvider;
import oauth.signpost.exception.OAuthCommunicationException;
import oauth.signpost.exception.OAuthExpectationFailedException;
import oauth.signpost.exception.OAuthMessageSignerException;
import oauth.signpost.exception.OAuthNotAuthorizedException;
import oauth.signpost.signature.HmacSha1MessageSigner;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class oAuthTwitterProvider {
	      private final String  PREFS_TWITTER = "TwitterOAuthPrefs",
	                          PREFS_TWITTER_TOKEN = "TwitterOAuthToken",
	                          PREFS_TWITTER_TOKENSECRET = "TwitterOAuthTokenSecret";
	      private String      CONSUMER_KEY,
	                          CONSUMER_SECRET,
	                          CALLBACK_URL;

	      private Context							c_appContext	= null;
	      private CommonsHttpOAuthConsumer		consumer		= null;
	      private OAuthProvider       			aOprovider		= null;
	      private HttpClient						client			= null;
	      
	      public oAuthTwitterProvider(Context appContext) {
	    	  c_appContext = appContext;
	    	  CONSUMER_KEY = appContext.getString(R.string.oauth_twitter_consumer_key);
	    	  CONSUMER_SECRET = appContext.getString(R.string.oauth_twitter_secret_key);
	    	  CALLBACK_URL = appContext.getString(R.string.oauth_twitter_callback_url);
	    	  consumer = new CommonsHttpOAuthConsumer(CONSUMER_KEY,CONSUMER_SECRET);
	    	  // Signs each request with HMAC-SHA1, keyed by the consumer secret plus the token
	    	  // secret.
	    	  consumer.setMessageSigner(new HmacSha1MessageSigner());
	    	  // The arguments are, in order, the request token, access token and authorization
	    	  // endpoints.
	    	  aOprovider = new CommonsHttpOAuthProvider(
	    					  "https://api.twitter.com/oauth/request_token",
	    					  "https://twitter.com/oauth/access_token",
	    					  "https://twitter.com/oauth/authorize");
	    	  client = new DefaultHttpClient();
	      }
	      
	      public boolean isTwitterEnabled() {
	    	  SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_TWITTER, Activity.MODE_PRIVATE);
	    	  // Only the token is checked, because GetToken always stores the secret alongside it.
	    	  return (settings.getString(PREFS_TWITTER_TOKEN, null) != null);
	      }
	      
	      public  void EnableTwitter() 
	    		  	throws OAuthMessageSignerException, 
	    		  			OAuthNotAuthorizedException, 
	    		  			OAuthExpectationFailedException, 
	    		  			OAuthCommunicationException {
	    	  SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_TWITTER, Activity.MODE_PRIVATE);
	          
	          // With no stored token, the browser step starts. retrieveRequestToken also leaves
	          // the request token on this consumer, and GetToken relies on it.
	          if (settings.getString(PREFS_TWITTER_TOKEN, null) == null) {
				final String authUrl = aOprovider.retrieveRequestToken(consumer, CALLBACK_URL);
				Intent iTwitter = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
				// Keeps the authorize page off the back stack once the user leaves it.
				iTwitter.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				c_appContext.startActivity(iTwitter);
	          } else {
	        	  // Already authorized: the stored pair goes back on the consumer, so signed calls
	        	  // skip the browser.
	        	  consumer.setTokenWithSecret(settings.getString(PREFS_TWITTER_TOKEN, null), settings.getString(PREFS_TWITTER_TOKENSECRET, null));
	          }	    	  
	      }

	      public void GetToken(Uri uri) 
	    		  	throws OAuthMessageSignerException, 
	    		  			OAuthNotAuthorizedException, 
	    		  			OAuthExpectationFailedException, 
	    		  			OAuthCommunicationException {
	          
			// Null URIs and URIs not starting with the callback URL are ignored.
			if (uri != null && uri.toString().startsWith(CALLBACK_URL)) {
				String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
	
					// Trades the request token and verifier for the access pair, which replaces
					// the consumer's token. This only works on the instance whose EnableTwitter
					// fetched the request token.
					aOprovider.retrieveAccessToken(consumer, verifier);
					SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_TWITTER, Activity.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					editor.putString(PREFS_TWITTER_TOKEN, consumer.getToken());
					editor.putString(PREFS_TWITTER_TOKENSECRET, consumer.getTokenSecret());
					// commit writes synchronously, so isTwitterEnabled reports true as soon as
					// this returns.
					editor.commit();
				}
	      }
	      
	      public void Tweet(String strMessage, String strReplyTo) 
	    		  			throws 	OAuthMessageSignerException, 
	    		  					OAuthExpectationFailedException, 
	    		  					OAuthCommunicationException, 
	    		  					ClientProtocolException, 
	    		  					IOException, 
	    		  					OAuthNotAuthorizedException {
	    	// A fresh provider's consumer has no token yet: EnableTwitter puts the stored pair on it.
	    	if (consumer.getToken() == null && isTwitterEnabled()) EnableTwitter();
	    	HttpPost post=new HttpPost("https://twitter.com/statuses/update.xml");
    			List<NameValuePair> nvps = new ArrayList<NameValuePair>(); 

    			nvps.add(new BasicNameValuePair("status",strMessage)); 
    			// With a null strReplyTo the post is a plain status; otherwise it answers that
    			// status id.
    			if (strReplyTo != null)
    				nvps.add(new BasicNameValuePair("in_reply_to_status_id",strReplyTo));			    			
    			post.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8)); 
    			
    			// Sends the whole body at once, without the Expect: 100-continue handshake.
    			post.getParams().setBooleanParameter("http.protocol.expect-continue", false);

    			// Signing comes after setEntity because Signpost adds form-encoded body parameters
    			// to the signature base string.
    			consumer.sign(post);
    		
    			HttpResponse response=client.execute(post);
   			   			
    			int statusCode=response.getStatusLine().getStatusCode();
    			String reason=response.getStatusLine().getReasonPhrase();
    			// Releases the body so the shared client's connection can be reused.
    			response.getEntity().consumeContent();
    			// Any status other than 200, such as 401 or 500, is logged with its reason phrase
    			// and raised as OAuthNotAuthorizedException.
    			if (statusCode!=200) {
    				Log.e("TwitterConnector", reason);
    				throw new OAuthNotAuthorizedException();
    			};
	      }
	      
	      /**
	       * After this, isTwitterEnabled returns false, while this instance's consumer keeps its
	       * in-memory token.
	       */
	      public void ForgetToken() {
	    	  SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_TWITTER, Activity.MODE_PRIVATE);
	    	  SharedPreferences.Editor editor = settings.edit();
	    	  editor.remove(PREFS_TWITTER_TOKEN);
	    	  editor.remove(PREFS_TWITTER_TOKENSECRET);
	    	  editor.commit();
	      }
}
