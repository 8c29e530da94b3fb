/*
 * Extends a looked-up town with its county and an exact-match flag, and joins name and county in
 * toString so a list adapter can show the row directly.
 */
package talrevo.oilandgas.Provider;

/**
 * A town matched against typed text, with its county and whether the name matched exactly.
 */
public class ATBLocationMatched extends ATBLocation {
	private boolean c_blnExact;
	private String c_strCounty;
	
	public ATBLocationMatched(int intID, String strName, boolean blnExact, String strCounty) {
		super(intID, strName);
		c_blnExact = blnExact;
		c_strCounty = strCounty;
	}
	
	public boolean getExact() {
		return c_blnExact;
	}
	
	/**
	 * The row text in LocationSelect: "Aberdeen, Aberdeenshire", or the name alone without a
	 * county.
	 */
	@Override
	public String toString() {
		// A null county and an empty one are handled the same way, so the name never gets a
		// dangling ", " after it.
		if (c_strCounty == null || c_strCounty.equals("")) {
			return getName();
		}
		return getName() + ", " + c_strCounty;
	}
}
