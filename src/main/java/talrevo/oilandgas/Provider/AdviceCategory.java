/*
 * Holds an advice category's name and page URL; toString returns the name, so a list adapter shows
 * it without extra code.
 */
package talrevo.oilandgas.Provider;

/**
 * An advice category: its name, shown in the list, and the URL of its page.
 */
public class AdviceCategory {
	private String c_strName;
	private String c_strURL;
	
	public AdviceCategory(String strName, String strURL) {
		c_strName = strName;
		c_strURL = strURL;
	}
	
	public String getURL() {
		return c_strURL;
	}
	
	@Override
	public String toString() {
		return c_strName;
	}
}
