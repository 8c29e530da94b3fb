/*
 * Plain mutable holder for a summary value's name, value and count, filled in through setters
 * after construction; the fields start as null, null and 0.
 */
package talrevo.oilandgas.Provider;

/**
 * One value of a search summary field, such as a location with its job count.
 */
public class FieldSummaryValue {
	private String _Name;
	private String _Value;
	private int _Count;
	
	public void set_Name(String strName) {
		_Name = strName;
	}
	
	public void set_Value(String strValue) {
		_Value = strValue;
	}
	
	public String get_Value() {
		return _Value;
	}
	
	public void set_Count(int intCount) {
		_Count = intCount;
	}
	
	public int get_Count() {
		return _Count;
	}
}
