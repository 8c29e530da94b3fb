/*
 * Creates tab specs whose indicator is a custom inflated layout rather than a plain text label.
 */
package talrevo.oilandgas.Provider;

import talrevo.oilandgas.R;

import android.app.TabActivity;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

/**
 * Builds tabs whose indicator is an inflated layout holding the label in tabLayoutText1.
 */
public class CustomTab {
	
	public static TabHost.TabSpec Create(TabActivity activity, int intLayoutID, String strLabel) {
		// The layout must contain a TextView with the ID tabLayoutText1; otherwise findViewById
		// returns null and setText throws.
		View vIndicator = activity.getLayoutInflater().inflate(intLayoutID, null);
		TextView txtLabel = (TextView) vIndicator.findViewById(R.id.tabLayoutText1);
		txtLabel.setText(strLabel);
		// The label also serves as the tab's tag.
		return activity.getTabHost().newTabSpec(strLabel).setIndicator(vIndicator);
	}
}
