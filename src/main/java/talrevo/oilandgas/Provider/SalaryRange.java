/*
 * Immutable triple set once in the constructor; the getters return the raw bounds and the label
 * with its [currency] placeholder still in it.
 */
package talrevo.oilandgas.Provider;

/**
 * One entry of res/xml/salary_ranges.xml: bounds in thousands (0 meaning no bound) and a label
 * with [currency] where the currency sign goes.
 */
public class SalaryRange {
	private int c_intMinValue;
	private int c_intMaxValue;
	private String c_strName;
	
	public SalaryRange(int intMinValue, int intMaxValue, String strName) {
		c_intMinValue = intMinValue;
		c_intMaxValue = intMaxValue;
		c_strName = strName;
	}
	
	public int getMinValue() {
		return c_intMinValue;
	}
	
	public int getMaxValue() {
		return c_intMaxValue;
	}
	
	public String getName() {
		return c_strName;
	}
}
