/*
 * Carries every setting of one job search. DBAdapter stores it column for column. It renders
 * itself either as a short description for lists or as a query string for the notification
 * service. Text fields start as empty strings rather than null, and numeric fields start at 0.
 */
package talrevo.oilandgas.Provider;

import java.net.URLEncoder;

/**
 * One saved search. Salaries are in thousands; contract IDs are 0 any, 1 permanent, 2 temporary
 * and 3 contract.
 */
public class SearchParameters {
	/**
	 * Starts at 0; FromCursor sets it from the row's _id, while insertSearch only returns the new
	 * ID and does not set it here.
	 */
	private int ID;
	private String keywords = "";
	private String location = "";
	private int locationID;
	private int radius;
	private double longitude;
	private double latitude;
	private boolean isRegional;
	private int minSalaryK;
	private int maxSalaryK;
	private int jobContractID;
	private String category = "";
	private boolean enableNotifications;
	private int salaryRange;
	
	public int getID() { return ID; }
	public void setID(int intID) { ID = intID; }
	public String getKeywords() { return keywords; }
	public void setKeywords(String strKeywords) { keywords = strKeywords; }
	public String getLocation() { return location; }
	public void setLocation(String strLocation) { location = strLocation; }
	public int getLocationID() { return locationID; }
	public void setLocationID(int intLocationID) { locationID = intLocationID; }
	public int getRadius() { return radius; }
	public void setRadius(int intRadius) { radius = intRadius; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double dblLongitude) { longitude = dblLongitude; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double dblLatitude) { latitude = dblLatitude; }
	public boolean getIsRegional() { return isRegional; }
	public void setIsRegional(boolean blnIsRegional) { isRegional = blnIsRegional; }
	public int getMinSalaryK() { return minSalaryK; }
	public void setMinSalaryK(int intMinSalaryK) { minSalaryK = intMinSalaryK; }
	public int getMaxSalaryK() { return maxSalaryK; }
	public void setMaxSalaryK(int intMaxSalaryK) { maxSalaryK = intMaxSalaryK; }
	public int getJobContractID() { return jobContractID; }
	public void setJobContractID(int intJobContractID) { jobContractID = intJobContractID; }
	public String getCategory() { return category; }
	public void setCategory(String strCategory) { category = strCategory; }
	public boolean getEnableNotifications() { return enableNotifications; }
	public void setEnableNotifications(boolean blnEnableNotifications) { enableNotifications = blnEnableNotifications; }
	public int getSalaryRange() { return salaryRange; }
	public void setSalaryRange(int intSalaryRange) { salaryRange = intSalaryRange; }
	
	/**
	 * The description shown for the search, such as "engineer in Aberdeen" or "All jobs".
	 */
	@Override
	public String toString() {
		// Keywords win over the category, which is used only when the keywords are null or empty.
		// For example, no keywords, category Drilling and location Aberdeen give Drilling in
		// Aberdeen.
		String strWhat = IsEmpty(keywords) ? category : keywords;
		if (IsEmpty(strWhat)) {
			strWhat = "All jobs";
		}
		// Without a location the phrase ends here, so a search with nothing set reads All jobs.
		if (!IsEmpty(location)) {
			strWhat = strWhat + " in " + location;
		}
		return strWhat;
	}
	
	/**
	 * The search as one query string for the notification service, salaries in full as yearly
	 * figures.
	 */
	public String toPOSTParameters(int intSiteID) {
		// The single-argument URLEncoder.encode uses the platform's default charset, and null text
		// goes out as an empty value. Salaries are multiplied by 1000, so a minimum of 45 becomes
		// minsalary=45000. The location is sent under the name lhcountry. Radius, coordinates and
		// the regional flag are not part of this query.
		return "id=" + ID
				+ "&searchtext=" + URLEncoder.encode(keywords == null ? "" : keywords)
				+ "&category=" + URLEncoder.encode(category == null ? "" : category)
				+ "&lhcountry=" + URLEncoder.encode(location == null ? "" : location)
				+ "&minsalary=" + (minSalaryK * 1000)
				+ "&maxsalary=" + (maxSalaryK * 1000)
				+ "&contract=" + jobContractID
				+ "&siteid=" + intSiteID;
	}
	
	private static boolean IsEmpty(String strValue) {
		// Null and empty count alike, while text of only spaces counts as not empty.
		return strValue == null || strValue.equals("");
	}
}
