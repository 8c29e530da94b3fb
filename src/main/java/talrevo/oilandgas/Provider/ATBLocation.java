/*
 * Immutable pair of a town's numeric ID and name, set once by the constructor and read back
 * through the two getters.
 */
package talrevo.oilandgas.Provider;

/**
 * A town found by the nearest-town lookup. An ID of 0 means none was found.
 */
public class ATBLocation {
	private int c_intID;
	private String c_strName;
	
	public ATBLocation(int intID, String strName) {
		c_intID = intID;
		c_strName = strName;
	}
	
	public int getID() {
		return c_intID;
	}
	
	public String getName() {
		return c_strName;
	}
}
