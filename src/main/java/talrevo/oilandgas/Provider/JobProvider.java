/*
 * Connects the app's screens to on-device storage, to remote XML and text endpoints, and to a few
 * shared UI pieces. Saved jobs, the generated user ID and the CV names are kept in shared
 * preferences. Saved searches are read and deleted through a DBAdapter, and picked files are
 * copied into app-private storage. Network lookups take their URLs from string resources, read one
 * element name with a SimpleXMLParser, and turn each record's Hashtable of fields into a result
 * object. The user ID from getUserID is attached to search, summary and notification requests. The
 * two browse caches and their locks are static, so every instance shares them.
 */
package talrevo.oilandgas.Provider;

import talrevo.oilandgas.AdviceCategories;
import talrevo.oilandgas.Contact;
import talrevo.oilandgas.FavouriteJobs;
import talrevo.oilandgas.JobSearch;
import talrevo.oilandgas.Main;
import talrevo.oilandgas.R;
import talrevo.oilandgas.SavedSearches;
import talrevo.oilandgas.UserCVs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Instance state is only the context and the listener fields; each request builds a fresh parser
 * or HTTP client, so nothing about a connection carries over between calls.
 */
public class JobProvider {
	
	/**
	 * Key under which the user ID string is stored in the PREFS_USER file.
	 */
	private static final String USERID_NAME = "ATBJobSearchUserID";
	/**
	 * Separator between search IDs in the plain-text response read by CheckForJobNotifications.
	 */
	private static final String SEARCHID_DELIMITER = ",";
	/**
	 * StringTokenizer treats each character of this string as a delimiter, so any '|' or run of
	 * them splits jobs and empty tokens are dropped; a '|' inside a job's ToPrefsString would
	 * therefore split that job in two.
	 */
	private static final String JOB_DELIMITER = "|||";
	/**
	 * Used both as the preferences file name and as the single key inside it, whose value holds
	 * the whole saved-jobs list.
	 */
	private static final String PREFS_SAVEDJOBS = "ATBJobSearchSavedJobs";
	/**
	 * Preferences file that holds the user ID and the CV list.
	 */
	private static final String PREFS_USER = "ATBJobSearchUserPrefs";
	/**
	 * Key for the comma-joined CV names inside the PREFS_USER file.
	 */
	private static final String PREFS_CVS = "ATBJobSearchCVs";

	// Create a ReentrantLock 
	private static final Lock categoriesLock = new ReentrantLock();
	/**
	 * A separate lock, so a location load never waits on a category load and the reverse.
	 */
	private static final Lock locationLock = new ReentrantLock();
	
	/**
	 * Null until GetBrowseCategories fills it; after that the same list object is handed to every
	 * caller.
	 */
	private static ArrayList<String> c_alBrowseCats;
	/**
	 * Holds only the country-level list fetched with no region; region lists are fetched on each
	 * call and never stored here.
	 */
	private static ArrayList<String> c_alBrowseLocs;
	
	/**
	 * BuildNavBar casts this to Activity, and alertbox and the click listeners open dialogs and
	 * start screens with it, so those calls need an Activity context.
	 */
	private Context c_appContext;
	
	public JobProvider(Context appContext) {
		c_appContext = appContext;
	}
	
	/**
	 * Creates a random UUID on the first call and stores it, so every later call and later app run
	 * returns the same ID. A stored value that does not parse as a UUID makes fromString throw
	 * IllegalArgumentException.
	 */
	public UUID getUserID() {
		UUID uUserID;
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		
		if (settings.getString(USERID_NAME, null) == null) {
			uUserID = UUID.randomUUID();
			SharedPreferences.Editor editor = settings.edit();
			editor.putString(USERID_NAME, uUserID.toString());
			// commit writes synchronously, so the ID is on disk before it is returned.
			editor.commit();
		} else {
			uUserID = UUID.fromString(settings.getString(USERID_NAME, null));
		}
		
		return uUserID;
	}
	
	
	/**
	 * Splits the stored string into jobs and rebuilds each one with the JobResult(String)
	 * constructor, which has to read the form that ToPrefsString writes. A missing key reads as
	 * "", which gives a zero-length array.
	 */
	public JobResult[] GetSavedJobs() {
		//Read saved jobs from preferences
		JobResult[] results;
		
		SharedPreferences settings = 
		c_appContext.getSharedPreferences(PREFS_SAVEDJOBS, Context.MODE_PRIVATE);

		String strSavedJobs = settings.getString(PREFS_SAVEDJOBS, "");
	    StringTokenizer jobTokenizer = new StringTokenizer(strSavedJobs, JOB_DELIMITER);
        // countTokens sizes the array exactly, so the loop below fills every slot.
        results = new JobResult[jobTokenizer.countTokens()];
        JobResult job;
        String strJob;
        
        int intPos = 0;
		while (jobTokenizer.hasMoreTokens())
        {
			strJob = jobTokenizer.nextToken();
			job = new JobResult(strJob);
			results[intPos++] = job;
        }

		return results;
	}
	
	/**
	 * Read-modify-write on the whole stored list. A job whose ID matches one already stored is not
	 * added. Otherwise it is appended after the existing jobs, so the stored order is the order in
	 * which jobs were saved.
	 */
	public void SaveJob(JobResult job) {
		Boolean blnAlreadySaved = false;
		
		JobResult[] arrSavedJobs;
		arrSavedJobs = GetSavedJobs();
		
		//Is this job already saved?
		for (int intI = 0; intI < arrSavedJobs.length; intI++) {
			if (arrSavedJobs[intI].getID() == job.getID()) {
				blnAlreadySaved = true;
			}
		}
		
		if (!blnAlreadySaved) {
			JobResult[] arrResults;
			// Copies into an array one longer. With 3 saved jobs the new array has length 4 and
			// the new job goes at index 3.
			arrResults = new JobResult[arrSavedJobs.length + 1];
			
			for (int intI = 0; intI < arrSavedJobs.length; intI++) {
				arrResults[intI] = arrSavedJobs[intI];
			}
			
			arrResults[arrSavedJobs.length] = job;
			
			SaveSavedJobs(arrResults);
		}
	}
	
	/**
	 * Removes every stored entry with that ID, not just the first, then rewrites the list. An ID
	 * that is not present rewrites the list unchanged.
	 */
	public void DeleteSavedJob(int intJobID) {
		JobResult[] arrSavedJobs;
		arrSavedJobs = GetSavedJobs();
		
		int intI; 
			
		ArrayList<JobResult> arrResultJobs = new ArrayList<JobResult>();
		for (intI = 0; intI < arrSavedJobs.length; intI++) {
			if (arrSavedJobs[intI].getID() != intJobID) {
				arrResultJobs.add(arrSavedJobs[intI]);
			}
		}
		
		JobResult[] arrResults = arrResultJobs.toArray(new JobResult[arrResultJobs.size()]);
		
		SaveSavedJobs(arrResults);		
	}
	
	/**
	 * Replaces the entire stored value with the jobs' ToPrefsString forms joined by JOB_DELIMITER.
	 * An empty array stores "", which GetSavedJobs reads back as no jobs.
	 */
	public void SaveSavedJobs(JobResult[] arrSavedJobs ) {
		   String strSavedJobs = "";
		   JobResult job;

		   SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_SAVEDJOBS, Context.MODE_PRIVATE);
		   
		   for (int intI = 0; intI < arrSavedJobs.length; intI++)
		   {
			   job = arrSavedJobs[intI];
			   
			   if (strSavedJobs != "") {
				   strSavedJobs = strSavedJobs.concat(JOB_DELIMITER);
			   }
			   
			   strSavedJobs = strSavedJobs.concat(job.ToPrefsString());
		   }
		   
		   SharedPreferences.Editor editor = settings.edit();
		   editor.putString(PREFS_SAVEDJOBS, strSavedJobs);
		   editor.commit();
	}
	
	/**
	 * Removing the key rather than writing "" still reads back as empty, because GetSavedJobs
	 * defaults a missing key to "".
	 */
	public void RemoveAllSavedJobs() {
		SharedPreferences settings = c_appContext.getSharedPreferences(PREFS_SAVEDJOBS, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(PREFS_SAVEDJOBS);
		editor.commit();
	}
	
	/**
	 * The URL comes from the advice_category_url resource with its "[appid]" placeholder replaced
	 * by the app_identifier resource. Each "cat" element becomes a category with its "name" and
	 * "url" fields. A malformed URL is printed and rethrown to the caller.
	 */
	public AdviceCategory[] GetAdviceCategories(String strAppIdentifier) throws MalformedURLException {
		SimpleXMLParser sapAdviceCats = new SimpleXMLParser();
		
		try {
			URL url = new URL(c_appContext.getString(R.string.advice_category_url).replace("[appid]", c_appContext.getString(R.string.app_identifier)));
			
			sapAdviceCats.parseData(url, "cat");
			Iterator<Hashtable<String, String>> i = sapAdviceCats.getResults().iterator();
			ArrayList<AdviceCategory> alResults = new ArrayList<AdviceCategory>();
			
			AdviceCategory cat;
			
			while(i.hasNext()){
				Hashtable<String, String> h = i.next();
				cat = new AdviceCategory(h.get("name"), h.get("url"));
				alResults.add(cat);
			}
			
			return alResults.toArray(new AdviceCategory[] {});
		} catch (MalformedURLException e) {
			e.printStackTrace();
			throw e;
		}
		
	}
	
	/**
	 * Builds a GET query from every filter and reads the "job" elements from the response. Each
	 * Integer argument is turned into text with toString, so none of them may be null, and the
	 * string arguments passed to URLEncoder must not be null either.
	 */
	public JobResult[] SearchJobs(String strSearchURL, String strKeywords, String strLocationText, Integer intLocationID, Integer intRadiusMiles, 
			Integer intMinSalary, Integer intMaxSalary, String strCategory, Integer intContractID, String strSort, double dblLong, double dblLat, boolean blnIsRegional,
			int intMaxResults,int intPage) {
		
		SimpleXMLParser sapJobSearch = new SimpleXMLParser();
		ArrayList<JobResult> alResults = new ArrayList<JobResult>();
		
		URL url;
		
		// Joins with "&" when the base URL already has a query and with "?" otherwise. Text values
		// are form-encoded, so the keywords "oil rig" are sent as "oil+rig".
		String strFinalURL = strSearchURL.concat(strSearchURL.contains("?") ? "&" : "?").concat("searchtext=").concat(URLEncoder.encode(strKeywords))
				.concat("&lhcountry=").concat(URLEncoder.encode(strLocationText))
				.concat("&appname=").concat(URLEncoder.encode(GetAppIdentifier()))
				.concat("&minsalary=").concat(intMinSalary.toString())
				.concat("&maxsalary=").concat(intMaxSalary.toString())
				.concat("&contract=").concat(intContractID.toString())
				.concat("&category=").concat(URLEncoder.encode(strCategory))
				.concat("&locationid=").concat(intLocationID.toString())
				.concat("&radius=").concat(intRadiusMiles.toString())
				.concat("&lat=").concat(String.valueOf(dblLat))
				.concat("&long=").concat(String.valueOf(dblLong))
				.concat("&u=").concat(getUserID().toString())
				.concat("&maxresults=").concat(String.valueOf(intMaxResults))
				.concat("&page=").concat(String.valueOf(intPage));
		
		// siteid is added only when the resource is not empty.
		String strSiteID = c_appContext.getResources().getString(R.string.siteid);
		if (strSiteID != null)
		{
			if (!strSiteID.equals(""))
			{		
				strFinalURL = strFinalURL.concat("&siteid=" + strSiteID);
			}
		}
		
		// sort is optional and is appended without encoding, so it has to be URL-safe already.
		if (strSort != null){
			if (!strSort.equals(""))
			{	
				strFinalURL = strFinalURL.concat("&sort=" + strSort);
			}
		}

		// A malformed URL is only logged. The method then goes on to read whatever results the
		// parser holds.
		try {
			url = new URL(strFinalURL);
			sapJobSearch.parseData(url, "job");
		} catch (MalformedURLException e) {
			Log.e("JobProvider", e.toString());
		}
		
		Iterator<Hashtable<String, String>> i = sapJobSearch.getResults().iterator();
		JobResult job;
		while (i.hasNext()) {
			Hashtable<String, String> h = i.next();
			// The id must be numeric, or parseInt throws NumberFormatException. In the link,
			// "source=iphone" is replaced by this app's source value, so with app_identifier "abc"
			// it becomes "source=android-abc".
			job = new JobResult(Integer.parseInt(h.get("id")), 
					h.get("link").replace("source=iphone", "source=android-" + c_appContext.getString(R.string.app_identifier)),
					h.get("title"), 
					h.get("location"), 
					h.get("salary"), 
					h.get("summary")
					);
			// The import date is passed on as the raw string from the feed.
			job.setImportDate(h.get("importdate"));
			alResults.add(job);
		}
		
		return alResults.toArray(new JobResult[] {});
		
	}
	


	/**
	 * Walks a parser that the caller has already opened until END_DOCUMENT. Each "salaryRange"
	 * start tag yields a range built from its first and second attributes, taken by position and
	 * not by name, with the element text as the label. nextText moves the parser to the end tag
	 * before next() advances it. A parse or I/O error stops the walk and returns the ranges read
	 * so far.
	 */
	public ArrayList<SalaryRange> GetSalaryRanges(XmlPullParser xppSalaryRanges) {

		ArrayList<SalaryRange> alResults = new ArrayList<SalaryRange>();

		try {
			while (xppSalaryRanges.getEventType()!=XmlPullParser.END_DOCUMENT) {
				if (xppSalaryRanges.getEventType() == XmlPullParser.START_TAG && xppSalaryRanges.getName().equals("salaryRange")) {
					alResults.add(new SalaryRange(Integer.parseInt(xppSalaryRanges.getAttributeValue(0)), Integer.parseInt(xppSalaryRanges.getAttributeValue(1)), xppSalaryRanges.nextText()));
				}
				xppSalaryRanges.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return alResults;

	}

	/**
	 * Asks the server for counts of jobs per value of strSummarizeField, passed as navigatefields
	 * without encoding. A query string is always started with "?", so the base URL must not have
	 * one already.
	 */
	public FieldSummaryValue[] SummarizeJobs(String strSearchURL, String strKeywords, String strLocationText, Integer intLocationID, Integer intRadiusMiles, 
			Integer intMinSalary, Integer intMaxSalary, String strSummarizeField, double dblLong, double dblLat, boolean blnIsRegional) {

		SimpleXMLParser sapJobSearch = new SimpleXMLParser();
		ArrayList<FieldSummaryValue> alResults = new ArrayList<FieldSummaryValue>();
		URL url;
		
		String strFinalURL = strSearchURL.concat("?searchtext=").concat(URLEncoder.encode(strKeywords))
				.concat("&minsalary=").concat(intMinSalary.toString())
				.concat("&maxsalary=").concat(intMaxSalary.toString())
				.concat("&u=").concat(getUserID().toString())
				.concat("&navigatefields=").concat(strSummarizeField);
				
		
		// A regional search sends only the place text as "parent". In that case intLocationID and
		// intRadiusMiles are never read and may be null.
		if (blnIsRegional) {
			strFinalURL = strFinalURL.concat("&parent=").concat(URLEncoder.encode(strLocationText));
		} else {
			strFinalURL = strFinalURL.concat("&location=").concat(URLEncoder.encode(strLocationText))
					.concat("&locationid=").concat(intLocationID.toString())
					.concat("&radius=").concat(intRadiusMiles.toString())
					.concat("&lat=").concat(String.valueOf(dblLat))
					.concat("&long=").concat(String.valueOf(dblLong));
		}
		
		String strSiteID = c_appContext.getResources().getString(R.string.siteid);
		if (strSiteID != null)
		{
			if (!strSiteID.equals(""))
			{		
				strFinalURL = strFinalURL.concat("&siteid=" + strSiteID);
			}
		}
		
		try {
			url = new URL(strFinalURL);
			sapJobSearch.parseData(url, "fieldsummary");
		} catch (MalformedURLException e) {
			Log.e("JobProvider", e.toString());
		}
		
		Iterator<Hashtable<String, String>> i = sapJobSearch.getResults().iterator();
		
		FieldSummaryValue fieldValue;
		while (i.hasNext()) {
			Hashtable<String, String> h = i.next();
			
			// Each "fieldsummary" element gives a name, a value and a "frequency" that must parse
			// as an int.
			fieldValue = new FieldSummaryValue();
			fieldValue.set_Name(h.get("name"));
			fieldValue.set_Value(h.get("value"));
			fieldValue.set_Count(Integer.parseInt(h.get("frequency")));
			
			alResults.add(fieldValue);
		}
		
		return alResults.toArray(new FieldSummaryValue[] {});
		
	}
	
	/**
	 * dblLat and dblLong carry latitude and longitude. Only the first location returned is used.
	 * With none, the result has ID 0 and an empty name.
	 */
	public ATBLocation GetNearestTown(String strNearestTownURL, double dblLat, double dblLong) {
		ATBLocation alocResult = new ATBLocation(0, "");

		SimpleXMLParser sapTownLookup = new SimpleXMLParser();
		
		// Coordinates are written with String.valueOf, so latitude 57.15 and longitude -2.1 give
		// "?lat=57.15&long=-2.1".
		String strSearchURL = strNearestTownURL.concat("?lat=").concat(String.valueOf(dblLat))
				.concat("&long=").concat(String.valueOf(dblLong));
		
		URL url;
		try {
			url = new URL(strSearchURL);
			sapTownLookup.parseData(url, "loc");
		} catch (MalformedURLException e) {
			Log.e("JobProvider", e.toString());
		}
		
		Iterator<Hashtable<String, String>> i = sapTownLookup.getResults().iterator();
		
		if (i.hasNext()) {
			Hashtable<String, String> h = i.next();
			// The id must be numeric, or parseInt throws NumberFormatException.
			alocResult = new ATBLocation(Integer.parseInt(h.get("id")),h.get("name"));
		}

		return alocResult;
	}
	
	/**
	 * Returns every "loc" element that matches the typed place text, in response order. Each
	 * element supplies "id", "n", "x" and "c". Boolean.parseBoolean gives true only for "true" in
	 * any letter case, so a missing or other value gives false.
	 */
	public ArrayList<ATBLocationMatched> MatchLocations(String strURL, String strLocationText) {
		ArrayList<ATBLocationMatched> alocResult = new ArrayList<ATBLocationMatched>();

		SimpleXMLParser sapTownLookup = new SimpleXMLParser();
		
		String strSearchURL = strURL.concat("?location=").concat(URLEncoder.encode(strLocationText));
		
		URL url;
		try {
			url = new URL(strSearchURL);
			sapTownLookup.parseData(url, "loc");
		} catch (MalformedURLException e) {
			Log.e("JobProvider", e.toString());
		}
		
		Iterator<Hashtable<String, String>> i = sapTownLookup.getResults().iterator();
		
		
		while (i.hasNext()) {
			Hashtable<String, String> h = i.next();
			alocResult.add(new ATBLocationMatched(Integer.parseInt(h.get("id")),
					h.get("n"), 
					Boolean.parseBoolean(h.get("x")), 
					h.get("c")
					));
		}

		return alocResult;
	}

	/**
	 * Opens and closes its own database connection on each call.
	 */
	public void DeleteSearch(int intID) {
		DBAdapter db = new DBAdapter(c_appContext);
		db.open();
		db.deleteSearch(intID);
		db.close();
	}
	
	/**
	 * Reads each "item" element of a feed into an RSSItem, taking the title, link, description,
	 * author, publication date and guid.
	 */
	public ArrayList<RSSItem> GetRSS(String strURL) {
		ArrayList<RSSItem> alRSSItems = new ArrayList<RSSItem>();
		
		SimpleXMLParser sapRSS = new SimpleXMLParser();
		
		URL url;
		try {
			url = new URL(strURL);
			sapRSS.parseData(url, "item");
		} catch (MalformedURLException e) {
			Log.e("JobProvider", e.toString());
		}
		
		Iterator<Hashtable<String, String>> i = sapRSS.getResults().iterator();

		while (i.hasNext()) {
			Hashtable<String, String> h = i.next();
			
			RSSItem rssitem;
			
			rssitem = new RSSItem();
			rssitem.set_title(h.get("title"));
			rssitem.set_link(h.get("link"));
			rssitem.set_description(h.get("description"));
			
			String desc = null;
			try { 
				desc = rssitem.get_description();
			} catch (Exception e2) { }
			
			// An item with no description takes its summary instead.
			if (desc == null) {
				try { 
				rssitem.set_description(h.get("summary"));
				} catch (Exception e1) {}
			}
			
			// The feed's "author" field is stored as the creator.
			rssitem.set_creator(h.get("author"));
			// RSS dates use English day and month names, whatever the device's language.
			SimpleDateFormat formatter = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.ENGLISH);
			try {
				// The pattern expects the RSS pubDate form with day name, day, month name, year,
				// time and zone. A date that is missing or does not parse leaves the item's date
				// unset.
				if (h.get("pubDate") != null) {
					Date date = formatter.parse(h.get("pubDate"));
					rssitem.set_date(date);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// The guid is stored as given, with no check.
			rssitem.set_guid(h.get("guid"));
			
			alRSSItems.add(rssitem);
			
		}
		
		return alRSSItems;
	}


	
	/**
	 * Uses a new default client on each call. The body is read line by line and rejoined with the
	 * platform line separator, then the one trailing separator is dropped. For a body of "1,2" and
	 * "3" on two lines the result is those two lines with no final newline. An empty body gives
	 * "". If getContent throws IllegalStateException the method returns null, and every other
	 * failure is passed to the caller.
	 */
	public String ExecuteHTTPGet(String strURL) throws URISyntaxException, ClientProtocolException, IOException {
		BufferedReader in = null;
		String strResult = null;
		HttpClient client = new DefaultHttpClient();
		HttpGet request = new HttpGet();
		request.setURI(new URI(strURL));
		HttpResponse response = client.execute(request);
		try {
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			// The finally block closes the reader again if reading failed part way. A second close
			// on a closed BufferedReader has no effect.
			in.close();
			if (sb.length() > NL.length())
			{
				//remove last new line
				strResult = sb.substring(0, sb.length() - NL.length());
			}
			else
			{
				strResult = sb.toString();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strResult;
	}
	
	/**
	 * Sends the parameters form-encoded. Only URLs starting with "https" use createHttpClient with
	 * its timeouts. Any Exception is caught and logged and the method returns null, so callers
	 * never see the exceptions it declares. Unlike ExecuteHTTPGet, the trailing line separator is
	 * kept, so a body "ok" comes back as "ok" plus one separator.
	 */
	public String ExecuteHTTPPost(String strURL, ArrayList<NameValuePair> postParameters) throws ClientProtocolException, IOException {
		BufferedReader in = null;
		String strResult = null;
		try {
			HttpClient client;
			if (strURL.startsWith("https")) {
				client = createHttpClient();
			} else {
				client = new DefaultHttpClient();
			}
			HttpPost request = new HttpPost(strURL);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParameters); 
			request.setEntity(entity);
			HttpResponse response = client.execute(request);
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));	
			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}
			in.close();
			strResult = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return strResult;
	}

	/**
	 * Sets connection and socket timeouts of 10000 ms each, HTTP/1.1, ISO-8859-1 as the content
	 * charset, and Expect: 100-continue. Plain and SSL schemes are registered on ports 80 and 443.
	 * Each call returns a new client with its own single-connection manager.
	 */
	private DefaultHttpClient createHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, 10000); 
		HttpConnectionParams.setSoTimeout(params, 10000); 

		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, true);
		
		SchemeRegistry schReg = new SchemeRegistry();
		schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
		ClientConnectionManager conMgr = new SingleClientConnManager(params, schReg);

		return new DefaultHttpClient(conMgr, params);
	} 

	/**
	 * Opens the database, reads all saved searches and closes it again on each call.
	 */
	public ArrayList<SearchParameters> GetSavedSearches() {

		DBAdapter db = new DBAdapter(c_appContext);

		db.open();

		ArrayList<SearchParameters> alSavedSearches = db.getAllSearches();

		db.close();

		return alSavedSearches;
	}

	
	
	/**
	 * Opens and closes the database on each call. What comes back for an unknown ID is whatever
	 * DBAdapter.getSearch returns.
	 */
	public SearchParameters GetSavedSearch(int intSearchID) {
		DBAdapter db = new DBAdapter(c_appContext);

		db.open();

		SearchParameters objSearch = db.getSearch(intSearchID);

		db.close();

		return objSearch;
	}
	
	/**
	 * Sends all searches that have notifications turned on in one POST. Each parameter is named
	 * after the search's index in the full list, so enabled searches at indexes 0 and 2 are sent
	 * as "search_0" and "search_2". The siteid resource is parsed as an int for each enabled
	 * search and must be numeric. The response is ignored.
	 */
	public void UploadSearches() {
		//Upload each saved search in POST request to search notification provider
		ArrayList<SearchParameters> alSavedSearches = GetSavedSearches();
		boolean blnSomeNotifications = false;
		
    	ArrayList<NameValuePair> postParameters = new ArrayList<NameValuePair>();
    	StringBuffer strParms = new StringBuffer("");
    	
    	for (int i = 0; i < alSavedSearches.size(); i++) {
    		SearchParameters ssCurrent = alSavedSearches.get(i);
    		
    		if (ssCurrent.getEnableNotifications()) {
    			blnSomeNotifications = true;
    			postParameters.add(new BasicNameValuePair("search_" + Integer.toString(i), ssCurrent.toPOSTParameters(Integer.parseInt(c_appContext.getString(R.string.siteid)))));
    		}
    		
    	}
    	
    	// The identifying fields are added only when at least one search was added, so nothing is
    	// posted when notifications are all off.
    	if (blnSomeNotifications) {
	        postParameters.add(new BasicNameValuePair("source", c_appContext.getString(R.string.app_identifier)));
	        postParameters.add(new BasicNameValuePair("notifyid", getUserID().toString()));
	        postParameters.add(new BasicNameValuePair("platform", "2" ));
	
	        
			String strURL = c_appContext.getString(R.string.upload_search_notifications_url);
	        
			
			try {
				ExecuteHTTPPost(strURL, postParameters);
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			
    	
    	}
		
	}

	
	/**
	 * Asks the server which saved searches have new jobs for this user and returns their IDs. A
	 * response of "3,7" gives [3, 7]. If the request fails the list is empty. A token that does
	 * not parse as an int, such as " 7" with a leading space, makes parseInt throw
	 * NumberFormatException.
	 */
	public ArrayList<Integer> CheckForJobNotifications() {
		String result = null;
		String notifyURL = c_appContext.getString(R.string.check_notifications_url);
		notifyURL += "?notifyid=" + getUserID().toString();
		notifyURL += "&source=" + c_appContext.getString(R.string.app_identifier);
		notifyURL += "&platform=" + "2";
	

		try {
			result = ExecuteHTTPGet(notifyURL);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		ArrayList<Integer> alResults = new ArrayList<Integer>();
	
		// ExecuteHTTPGet returns null when it could not read a body, and this branch then gives
		// the same empty list.
		if (result != null) {
			StringTokenizer searchTokenizer = new StringTokenizer(result, SEARCHID_DELIMITER);
			while (searchTokenizer.hasMoreTokens())
	        {
				Integer intSearchID;
				String strToken = searchTokenizer.nextToken();
				if (strToken != null && strToken.length() > 0 ) {
				intSearchID = Integer.parseInt(strToken);
				alResults.add(intSearchID);
				}
	        }

			
			return alResults;
		} else {
			return alResults;
		}
	}
	
	/**
	 * Needs an Activity context whose layout has the menu slot views. It labels slots 2 and 4 and
	 * sets their click handlers. Only "Search" highlights slot 2 and only "Saved" highlights slot
	 * 4, matched exactly and case-sensitively; any other section highlights neither.
	 */
	public void BuildNavBar(String strSection) {
		
		TextView txtMenu2 = (TextView)((Activity) c_appContext).findViewById(R.id.txtMenu2);
		LinearLayout llMenu2 = (LinearLayout)((Activity) c_appContext).findViewById(R.id.llMenu2);
		ImageView ivMenu2 = (ImageView)((Activity) c_appContext).findViewById(R.id.ivMenu2);
		TextView txtMenu4 = (TextView)((Activity) c_appContext).findViewById(R.id.txtMenu4);
		LinearLayout llMenu4 = (LinearLayout)((Activity) c_appContext).findViewById(R.id.llMenu4);
		ImageView ivMenu4 = (ImageView)((Activity) c_appContext).findViewById(R.id.ivMenu4);
		
		
		txtMenu2.setText("Searches");
		txtMenu4.setText("Favourites");
		
		llMenu2.setOnClickListener(menu2Click);
		llMenu4.setOnClickListener(menu4Click);
		
		if (strSection.contentEquals("Search")) {
			llMenu2.setBackgroundDrawable(c_appContext.getResources().getDrawable(R.drawable.menu_highlight));
			txtMenu2.setTextColor(Color.WHITE);
			// Clearing the colour filter shows the icon of the selected slot untinted.
			ivMenu2.setColorFilter(null);
		} else if (strSection.contentEquals("Saved")) {
			llMenu4.setBackgroundDrawable(c_appContext.getResources().getDrawable(R.drawable.menu_highlight));
			txtMenu4.setTextColor(Color.WHITE);
			ivMenu4.setColorFilter(null);
		}
		
	}
	
    /**
     * The main_tabs resource is a comma-separated list of tab keys. A menu item is shown only when
     * its key is in that list and is hidden otherwise. Items are not trimmed, so "advice, contact"
     * would not match "contact". The tab intents use CLEAR_TOP with SINGLE_TOP, so an instance
     * already in the back stack is brought forward instead of another being stacked.
     */
    public void BuildMenuActions(Activity activity, Menu menu) {
		
    	String[] arrTabConfig = activity.getString(R.string.main_tabs).split(",");
    	
    	//Handle action bar menu clicks
  	Intent intent = new Intent(activity,JobSearch.class);
  	// A searchid of 0 opens the search screen with no saved search loaded.
  	intent.putExtra("searchid", 0);
  	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
  	intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
  	menu.findItem(R.id.menu_new_search).setIntent(intent);
  		
  		
  		MenuItem menuItem = menu.findItem(R.id.menu_recent_searches);
	    	if (ArrayContains(arrTabConfig, "saved_searches")) {
	    		Intent tabIntent = new Intent(activity,Main.class);
	    		tabIntent.putExtra("tab", "recent_searches");
		    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
		    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    	menuItem.setIntent(tabIntent);
	    	} else {
	    		menuItem.setVisible(false);
	    	}
	    	
        menuItem = menu.findItem(R.id.menu_saved_jobs);
    	if (ArrayContains(arrTabConfig, "favourite_jobs")) {
    		Intent tabIntent = new Intent(activity,Main.class);
    		tabIntent.putExtra("tab", "saved_jobs");
	    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	menu.findItem(R.id.menu_saved_jobs).setIntent(tabIntent);
    	} else {
    		menuItem.setVisible(false);
    	}
    	
        menuItem = menu.findItem(R.id.menu_advice);
    	if (ArrayContains(arrTabConfig, "advice")) {
    		Intent tabIntent = new Intent(activity,Main.class);
    		tabIntent.putExtra("tab", "advice");
	    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	menu.findItem(R.id.menu_advice).setIntent(tabIntent);
    	} else {
    		menuItem.setVisible(false);
    	}
    	
        menuItem = menu.findItem(R.id.menu_contact);
    	if (ArrayContains(arrTabConfig, "contact")) {
    		Intent tabIntent = new Intent(activity,Main.class);
    		tabIntent.putExtra("tab", "contact");
	    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
	    	tabIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    	menu.findItem(R.id.menu_contact).setIntent(tabIntent);
    	} else {
    		menuItem.setVisible(false);
    	}
    	
    	// The logout item is wired whatever main_tabs holds.
    	menu.findItem(R.id.menu_logout).setOnMenuItemClickListener(logoutClick);

    }
	
    /**
     * Compares with equals in a linear scan. Elements from split are never null.
     */
    private static boolean ArrayContains(String[] theArray, String value) {
        for (int i = 0; i < theArray.length; i++) {
            if (theArray[i].equals(value)) {
                return true;
            } 
        }

        return false;
    }
    
	/**
	 * Sends the app's version name, unencoded, together with its source identifier. It returns
	 * ExecuteHTTPGet's result, which may be null, and passes every checked exception to the
	 * caller.
	 */
	public String GetStartupMessage() throws NameNotFoundException, ClientProtocolException, URISyntaxException, IOException {
			String strURL =  c_appContext.getString(R.string.check_messages_url) + "?v=" + GetVersionName() + "&source=" + GetAppIdentifier();
			String strResult = ExecuteHTTPGet(strURL);
	
			return strResult;
	}
	
	/**
	 * getPackageInfo on the app's own package name; NameNotFoundException comes only from the
	 * package manager lookup.
	 */
	private String GetVersionName() throws NameNotFoundException {
		PackageManager pm = c_appContext.getPackageManager();
		PackageInfo pi;
		pi = pm.getPackageInfo(c_appContext.getPackageName(), 0);
		return pi.versionName;
	}
	
	/**
	 * The same "android-" prefix is written into job links by SearchJobs.
	 */
	private String GetAppIdentifier() {
		return "android-" + c_appContext.getString(R.string.app_identifier);
	}
	
	/**
	 * Fetches one job's full description, its reference, email, phone, contract and coordinates.
	 * The method returns null when the response has no "job" element. Title, link, location and
	 * salary are left as empty strings, so the caller must merge in the list fields it already
	 * holds.
	 */
	public JobResult GetJobDetails(int intJobID) {

		JobResult objJob = null;
		
		SimpleXMLParser sapJobDetails = new SimpleXMLParser();
		
		String strSearchURL = c_appContext.getString(R.string.job_details_url)
				.concat("?id=").concat(String.valueOf(intJobID))
				.concat("&extras=jobid,email");
		
		URL url;
		try {
			url = new URL(strSearchURL);
			sapJobDetails.parseData(url, "job");
		} catch (MalformedURLException e) {
			Log.e("JobProvider", e.toString());
		}
		
		Iterator<Hashtable<String, String>> i = sapJobDetails.getResults().iterator();
		
		if (i.hasNext()) {
			Hashtable<String, String> h = i.next();
			objJob = new JobResult(
						intJobID,
						"",
						"",
						"",
						"",
						h.get("desc")
					);
			objJob.setJobRef(h.get("jobid"));
			objJob.setEmail(h.get("email"));
			objJob.setPhone(h.get("phone"));
			String strCont = h.get("contract");
			// A contract value that is not numeric throws NumberFormatException out of this
			// method, because it sits outside the try block.
			if (strCont != null) {
				objJob.setContractID(Integer.valueOf(strCont));
			}
			
			// Longitude is parsed before latitude, so if the longitude value fails to parse the
			// latitude is skipped as well.
			try
			{
				String strLong = h.get("long");
				String strLat = h.get("lat");
				if (strLong != null) {
					objJob.setLongitude(Double.parseDouble(strLong));
				}
				
				if (strLat != null) {
					objJob.setLatitude(Double.parseDouble(strLat));
				}
			} catch (Exception e) {
				//Ignore any errors
			}
				
		}
		
		return objJob;
	}
	
	/**
	 * Shows a cancelable dialog on this provider's context, which must be an Activity. The empty
	 * handler is enough, because the neutral button closes the dialog on its own.
	 */
	public void alertbox(String title, String mymessage)
	{
		new AlertDialog.Builder(c_appContext)
		  .setMessage(mymessage)
		  .setTitle(title)
		  .setCancelable(true)
		  .setNeutralButton(android.R.string.ok,
		     new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton){}
		  })
		  .show();
		}
	
	/**
	 * The cache is a static field shared by every JobProvider, and so is categoriesLock, so calls
	 * from every provider are serialised. Once filled, the list is never reloaded.
	 */
	public ArrayList<String> GetBrowseCategories() {
		categoriesLock.lock();
		try {
	
		// Only the first call that finds the cache empty fetches; later callers wait on the lock
		// and then take the filled list.
		if (c_alBrowseCats == null) {
			SimpleXMLParser sapBrowseCats = new SimpleXMLParser();
			URL url;
	
			c_alBrowseCats = null;
	
			try {
				// The site ID is appended as a query parameter, so the base URL must not already
				// have one.
				url = new URL(c_appContext.getString(R.string.get_browse_categories_url).concat("?siteid=").concat(c_appContext.getString(R.string.siteid)));
				sapBrowseCats.parseData(url, "cat");
				Iterator<Hashtable<String, String>> i = sapBrowseCats.getResults().iterator();
				
				c_alBrowseCats = new ArrayList<String>();
				while(i.hasNext()){
					Hashtable<String, String> h = i.next();
					String cat = h.get("name");
					c_alBrowseCats.add(cat);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
	
			// Sorted in natural String order, with capitals before lowercase, and then "All" is
			// put first. ["Safety", "Drilling"] becomes ["All", "Drilling", "Safety"].
			Collections.sort(c_alBrowseCats);
			c_alBrowseCats.add(0, "All");
		}
		} finally {
			categoriesLock.unlock();
		}

		// Returns the shared list itself, so a caller that changes it changes the cache for every
		// provider.
		return c_alBrowseCats;

	}
	
	/**
	 * With a null region it returns the country-level list, fetched once and cached. With a region
	 * it returns that country's regions, fetched on every call. The lock is held for the whole
	 * fetch, including the early return of the cache. On any failure it returns the list as it
	 * stands: null if the failure came before the list was made, or entries so far without sorting
	 * or "All".
	 */
	public ArrayList<String> GetBrowseLocations(String strRegion) {
		locationLock.lock();
		ArrayList<String> locs = null;
		try {
	
		if (strRegion == null && c_alBrowseLocs != null) {
			return c_alBrowseLocs;
		}
		
		SimpleXMLParser sapBrowseLocs = new SimpleXMLParser();
		URL url;
		try {
			if (strRegion != null) {
				// Fills the URL template's placeholders. Only the region value is form-encoded.
				url = new URL(c_appContext.getString(R.string.get_browse_locations_url)
						.replace("[siteid]", c_appContext.getString(R.string.siteid))
						.replace("[level]", "region")
						.replace("[parentkey]", "country")
						.replace("[parentvalue]",URLEncoder.encode(strRegion))	
				);
			} else {
				url = new URL(c_appContext.getString(R.string.get_structured_locations_url)
						.replace("[siteid]", c_appContext.getString(R.string.siteid))
						.replace("[level]", "country")
				);
	
			}
			sapBrowseLocs.parseData(url, "loc");
			Iterator<Hashtable<String, String>> i = sapBrowseLocs.getResults().iterator();
			
			locs = new ArrayList<String>();
			while(i.hasNext()){
				Hashtable<String, String> h = i.next();
				String cat;
				// Country entries are labelled "Country, Region" when both are given, the region
				// alone when there is no country, and "?" when neither is.
				if (strRegion == null) {
					//Add Country, Region as Name
					String strCountry = h.get("country");
					String strRegionName = h.get("region");
					if (strCountry != null) {
						cat = strCountry;
						if (strRegionName != null) {
							cat = cat.concat(", ").concat(strRegionName);
						}
					} else {
						if (strRegionName != null) {
							cat = strRegionName;
						} else {
							cat = "?";
						}
					}
				} else {
					//Get Name Attribute
					cat = h.get("name");
				}
				locs.add(cat);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
	
		// Sorted, then "All" is put first, as for categories.
		Collections.sort(locs);
		locs.add(0, "All");
		
		//Save locations as singleton for all providers to use
		if (strRegion == null) {
			// Only the country-level list is cached, and every provider shares it.
			c_alBrowseLocs = locs;
		}
		return locs;
		} catch (Exception e) {
			//Return whatever was collected so far
			e.printStackTrace();
			return locs;
		} finally {
			locationLock.unlock();
		}
	}

	/**
	 * Splits the stored value on commas, so a CV name that contains a comma comes back as two
	 * entries. A missing key gives an empty list.
	 */
	public ArrayList<String> getSavedCVs() {
		
		ArrayList<String> cvs = new ArrayList<String>();
		SharedPreferences settings = 
		c_appContext.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		String strCVs = settings.getString(PREFS_CVS, null);
		
		if (strCVs != null) {
			for (String strCV : strCVs.split(",")) {
				cvs.add(strCV);
			}
		}
		
		return cvs;
	}
	
	/**
	 * Joins the names with commas and replaces the whole stored value.
	 */
	public void saveCVs(ArrayList<String> cvs) {
	
		SharedPreferences settings = 
		c_appContext.getSharedPreferences(PREFS_USER, Context.MODE_PRIVATE);
		
		Editor editor = settings.edit();
		String strCVs = "";
		
		for(String strCV : cvs) {
			if (!strCVs.equals("")) {
				strCVs += ",";
			}
			
			strCVs += strCV;
			
		}
		
		editor.putString(PREFS_CVS, strCVs);
		
		editor.commit();
	}
	
	
	/**
	 * Reads all of the picked content into memory in 8192-byte chunks, then writes it to an
	 * app-private file named strFilename, replacing any file of that name. It returns true only
	 * when both the read and the write finish. A URI that cannot be opened, or any other
	 * exception, gives false.
	 */
	public boolean copyFileToLocal(Uri uriFile, String strFilename) {
		boolean blnResult = false;
		
		//Copy file to local storage
        
        InputStream is;
		
        try {

			is = c_appContext.getContentResolver().openInputStream(uriFile);
			
	        byte[] buffer = new byte[8192];
	        int intRead;
	        boolean blnGotFile = false;
	        ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
	        
	        try {
				// Bytes are copied as they are, so line breaks and binary CVs survive.
				while ((intRead = is.read(buffer)) != -1) {
					fileContent.write(buffer, 0, intRead);
				}
				blnGotFile = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

	        // Nothing is written unless the whole read succeeded.
	        if (blnGotFile) {
	        	FileOutputStream fos;

				fos = c_appContext.openFileOutput(strFilename, Context.MODE_PRIVATE);
				try {
					fos.write(fileContent.toByteArray());
					blnResult = true;
				} catch (IOException e){
					e.printStackTrace();
				} finally {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}//Finally
	        }
        } catch (FileNotFoundException e1) {
		} catch (Exception ex) {
			//Ignore errors
		}
        
        return blnResult;
	}
	
    /**
     * Returning true marks the click as handled, so the item's own default action does not run.
     */
    private OnMenuItemClickListener logoutClick = new OnMenuItemClickListener(){  
        public boolean onMenuItemClick(MenuItem arg0){
        	MyJobGroupProvider dp = new MyJobGroupProvider(c_appContext);
        	dp.logout();
        	alertbox("Information", "Logged out");
        	return true;
        }
    };

	
	/**
	 * Started from the provider's context, which BuildNavBar already requires to be an Activity.
	 */
	private OnClickListener menu2Click = new OnClickListener(){  
	    public void onClick(View arg0){
	    	
	    	Intent intent = new Intent(c_appContext,SavedSearches.class);
	    	
	    	c_appContext.startActivity(intent);
	    }  
	};  
	
	/**
	 * Like the other slot listeners, it adds no intent flags, unlike the tab intents built in
	 * BuildMenuActions.
	 */
	private OnClickListener menu3Click = new OnClickListener(){  
	    public void onClick(View arg0){
	    	Intent intent = new Intent(c_appContext,AdviceCategories.class);
	    	c_appContext.startActivity(intent);
	    	
	    }  
	};  
	
	private OnClickListener menu4Click = new OnClickListener(){  
	    public void onClick(View arg0){
	    	Intent intent = new Intent(c_appContext,FavouriteJobs.class);
	    	c_appContext.startActivity(intent);
	    	
	    }  
	};  
	
	/**
	 * Opens the contact screen with a plain intent and no extras.
	 */
	private OnClickListener menu5Click = new OnClickListener(){  
	    public void onClick(View arg0){
	    	Intent intent = new Intent(c_appContext,Contact.class);
	    	c_appContext.startActivity(intent);
	    	
	    }  
	}; 
	
	/**
	 * Opens the CV list screen with a plain intent and no extras.
	 */
	private OnClickListener menu6Click = new OnClickListener(){  
	    public void onClick(View arg0){
	    	Intent intent = new Intent(c_appContext,UserCVs.class);
	    	c_appContext.startActivity(intent);
	    	
	    }  
	}; 
	
	
}
