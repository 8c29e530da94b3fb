/*
 * Represents a job as shown in lists and on the details screen, and can be stored as one string.
 * ToPrefsString URL-encodes the ID, link, title, location, salary, summary and import date, writes
 * '~' for null, and joins them with ';'. The String constructor splits that string and decodes the
 * fields back. Only those seven fields survive the round trip; the reference, email, phone,
 * contract and coordinates come back as null or 0.
 */
package talrevo.oilandgas.Provider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * A job: the summary from a search, and the details filled in from the job details lookup.
 */
public class JobResult {
	/**
	 * ToPrefsString URL-encodes each field, so a field never holds this separator, the null
	 * marker, or the '|' that separates saved jobs.
	 */
	private static final String FIELD_DELIMITER = ";";
	/**
	 * URLEncoder turns a real '~' into %7E, so an encoded field equals this marker only when the
	 * value was null.
	 */
	private static final String NULL_FIELD = "~";
	
	private int c_intID;
	private String c_strLink;
	private String c_strTitle;
	private String c_strLocation;
	private String c_strSalary;
	private String c_strSummary;
	private String c_strImportDate;
	private String c_strJobRef;
	private String c_strEmail;
	private String c_strPhone;
	private int c_intContractID;
	private double c_dblLongitude;
	private double c_dblLatitude;
	
	public JobResult(int intID, String strLink, String strTitle, String strLocation, String strSalary, String strSummary) {
		c_intID = intID;
		c_strLink = strLink;
		c_strTitle = strTitle;
		c_strLocation = strLocation;
		c_strSalary = strSalary;
		c_strSummary = strSummary;
	}
	
	/**
	 * Rebuilds a job stored by ToPrefsString.
	 */
	public JobResult(String strPrefs) {
		// The -1 limit keeps trailing empty fields, so an empty import date still yields seven
		// entries; without it, split would drop the last one and arrFields[6] would throw.
		String[] arrFields = strPrefs.split(FIELD_DELIMITER, -1);
		// A malformed ID throws NumberFormatException, and a string with fewer than seven fields
		// throws ArrayIndexOutOfBoundsException.
		c_intID = Integer.parseInt(Decode(arrFields[0]));
		c_strLink = Decode(arrFields[1]);
		c_strTitle = Decode(arrFields[2]);
		c_strLocation = Decode(arrFields[3]);
		c_strSalary = Decode(arrFields[4]);
		c_strSummary = Decode(arrFields[5]);
		c_strImportDate = Decode(arrFields[6]);
	}
	
	public String ToPrefsString() {
		return Encode(String.valueOf(c_intID)) + FIELD_DELIMITER + Encode(c_strLink) + FIELD_DELIMITER
				+ Encode(c_strTitle) + FIELD_DELIMITER + Encode(c_strLocation) + FIELD_DELIMITER
				+ Encode(c_strSalary) + FIELD_DELIMITER + Encode(c_strSummary) + FIELD_DELIMITER
				+ Encode(c_strImportDate);
	}
	
	/**
	 * Null becomes '~', and every other value is URL-encoded; for example, a title A; B is stored
	 * as A%3B+B, so it can hold neither separator.
	 */
	private static String Encode(String strValue) {
		if (strValue == null) {
			return NULL_FIELD;
		}
		try {
			return URLEncoder.encode(strValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this only turns a checked
			// exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}
	
	private static String Decode(String strValue) {
		// Only an exact '~' means null; a stored %7E decodes to a real tilde.
		if (strValue.equals(NULL_FIELD)) {
			return null;
		}
		try {
			return URLDecoder.decode(strValue, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
	
	public int getID() {
		return c_intID;
	}
	
	public String getLink() {
		return c_strLink;
	}
	
	public String getTitle() {
		return c_strTitle;
	}
	
	public String getLocation() {
		return c_strLocation;
	}
	
	public String getSalary() {
		return c_strSalary;
	}
	
	public String getSummary() {
		return c_strSummary;
	}
	
	public String getImportDate() {
		return c_strImportDate;
	}
	
	public void setImportDate(String strImportDate) {
		c_strImportDate = strImportDate;
	}
	
	public String getJobRef() {
		return c_strJobRef;
	}
	
	public void setJobRef(String strJobRef) {
		c_strJobRef = strJobRef;
	}
	
	public void setEmail(String strEmail) {
		c_strEmail = strEmail;
	}
	
	public String getPhone() {
		return c_strPhone;
	}
	
	public void setPhone(String strPhone) {
		c_strPhone = strPhone;
	}
	
	public int getContractID() {
		return c_intContractID;
	}
	
	public void setContractID(int intContractID) {
		c_intContractID = intContractID;
	}
	
	public double getLongitude() {
		return c_dblLongitude;
	}
	
	public void setLongitude(double dblLongitude) {
		c_dblLongitude = dblLongitude;
	}
	
	public double getLatitude() {
		return c_dblLatitude;
	}
	
	public void setLatitude(double dblLatitude) {
		c_dblLatitude = dblLatitude;
	}
	
	/**
	 * The title is what an ArrayAdapter shows when it fills a plain row from this object.
	 */
	@Override
	public String toString() {
		return c_strTitle;
	}
}
