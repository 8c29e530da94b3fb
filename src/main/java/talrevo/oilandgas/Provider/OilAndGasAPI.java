/*
 * Talks to the job board's account service over HTTP POST and keeps the logged-in user's ID in
 * private shared preferences. Login and Apply each build a parameter list, send it through Post,
 * parse the reply as Java properties, and keep the message for getLoginResult or getApplyResult. A
 * reply counts as success only when result equals ok. Both calls throw when the request itself
 * fails.
 */
package talrevo.oilandgas.Provider;

import talrevo.oilandgas.R;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * The job board account: logs in, remembers who is logged in and sends applications. The service
 * answers with lines of name=value: result (ok or error), message, and userid or url.
 */
public class OilAndGasAPI {
	/**
	 * Preferences file shared by every instance, so a login through one object is seen by
	 * GetUserID on another.
	 */
	private static final String PREFS_ACCOUNT = "OilAndGasAccount";
	private static final String USERID_NAME = "UserID";
	
	private Context c_appContext;
	private String c_strLoginResult;
	private String c_strApplyResult;
	private String c_strApplyUrl;
	
	/**
	 * Only keeps the context, which may not be ready yet for resources or preferences.
	 */
	public OilAndGasAPI(Context appContext) {
		c_appContext = appContext;
	}
	
	/**
	 * The user ID stored by the last successful login, or null when nobody is logged in.
	 */
	public String GetUserID() {
		return c_appContext.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE).getString(USERID_NAME, null);
	}
	
	protected void SetUserID(String strUserID) {
		SharedPreferences.Editor editor = c_appContext.getSharedPreferences(PREFS_ACCOUNT, Context.MODE_PRIVATE).edit();
		// Null removes the key rather than storing a value, so GetUserID falls back to its null
		// default.
		if (strUserID == null) {
			editor.remove(USERID_NAME);
		} else {
			editor.putString(USERID_NAME, strUserID);
		}
		// commit finishes writing before it returns, so a GetUserID right after already sees the
		// change.
		editor.commit();
	}
	
	public boolean Login(String strUsername, String strPassword) throws ClientProtocolException, IOException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("username", strUsername));
		postParameters.add(new BasicNameValuePair("password", strPassword));
		Properties pAnswer = Post(R.string.login_url, postParameters);
		
		// The fixed text is used whenever the reply has no message, which includes the case where
		// Post got no answer at all.
		c_strLoginResult = pAnswer.getProperty("message", "The login service could not be reached");
		// Success needs both result=ok and a userid. An ok reply without a userid returns false
		// and leaves any stored user unchanged.
		if (IsOK(pAnswer) && pAnswer.getProperty("userid") != null) {
			SetUserID(pAnswer.getProperty("userid"));
			return true;
		}
		return false;
	}
	
	public String getLoginResult() {
		return c_strLoginResult;
	}
	
	public boolean Apply(String strUserID, String strJobRef) throws ClientProtocolException, IOException {
		ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
		postParameters.add(new BasicNameValuePair("userid", strUserID));
		postParameters.add(new BasicNameValuePair("jobref", strJobRef));
		// The source value comes from a string resource and names the app sending the application.
		postParameters.add(new BasicNameValuePair("source", c_appContext.getString(R.string.app_identifier)));
		Properties pAnswer = Post(R.string.apply_url, postParameters);
		
		c_strApplyResult = pAnswer.getProperty("message", "The application service could not be reached");
		// Read whatever the result, so it is null whenever the reply names no url.
		c_strApplyUrl = pAnswer.getProperty("url");
		// Unlike Login, Apply stores nothing in preferences; its outcome lives only in the return
		// value and the two getters.
		return IsOK(pAnswer);
	}
	
	public String getApplyResult() {
		return c_strApplyResult;
	}
	
	/**
	 * The web page where the last application must be finished, or null.
	 */
	public String getApplyUrl() {
		return c_strApplyUrl;
	}
	
	/**
	 * An unanswered request gives no properties.
	 */
	private Properties Post(int intUrlID, ArrayList<NameValuePair> postParameters) throws ClientProtocolException, IOException {
		JobProvider objDP = new JobProvider(c_appContext);
		String strAnswer = objDP.ExecuteHTTPPost(c_appContext.getString(intUrlID), postParameters);
		Properties pAnswer = new Properties();
		// A null answer skips load and leaves an empty Properties object, so every getProperty
		// falls back to its default.
		if (strAnswer != null) {
			// Each line is read as key=value, so a reply of result=ok and userid=42 on two lines
			// gives two properties; a backslash in a value is read as an escape.
			pAnswer.load(new StringReader(strAnswer));
		}
		return pAnswer;
	}
	
	private static boolean IsOK(Properties pAnswer) {
		// Comparing from the literal makes a missing result false instead of throwing, and the
		// match is case-sensitive, so OK fails.
		return "ok".equals(pAnswer.getProperty("result"));
	}
}
