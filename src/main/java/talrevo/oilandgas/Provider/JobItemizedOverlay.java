/*
 * Holds a list of map markers. A tap records the marker's index and shows a dialog with the
 * marker's title and snippet. The screen registers the button listener, and when the button fires,
 * the listener reads getDialogClickedIndex to learn which marker was tapped. Each tap overwrites
 * that index.
 */
package talrevo.oilandgas.Provider;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * Map markers that, when tapped, show the item's title and snippet with a button that hands the
 * tapped index to the screen's listener.
 */
public class JobItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	private ArrayList<OverlayItem> c_alOverlays = new ArrayList<OverlayItem>();
	private Context c_context;
	private String c_strButtonText;
	private DialogInterface.OnClickListener c_viewJobsClickListener;
	private int c_intDialogClickedIndex;
	
	public JobItemizedOverlay(Drawable defaultMarker, Context context, String strButtonText) {
		super(defaultMarker);
		c_context = context;
		c_strButtonText = strButtonText;
	}
	
	public void addOverlay(OverlayItem overlay) {
		c_alOverlays.add(overlay);
		// populate has to follow every change to the list so the overlay re-reads size and
		// createItem; without it a new marker would be neither drawn nor tappable.
		populate();
	}
	
	/**
	 * With no listener set, the dialog still shows the button, but pressing it only closes the
	 * dialog.
	 */
	public void setViewJobsClickListener(DialogInterface.OnClickListener listener) {
		c_viewJobsClickListener = listener;
	}
	
	public int getDialogClickedIndex() {
		return c_intDialogClickedIndex;
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return c_alOverlays.get(i);
	}
	
	@Override
	public int size() {
		return c_alOverlays.size();
	}
	
	@Override
	protected boolean onTap(int index) {
		// Stored before the dialog opens, so the button's listener reads the index of this tap and
		// not an earlier one.
		c_intDialogClickedIndex = index;
		OverlayItem item = c_alOverlays.get(index);
		new AlertDialog.Builder(c_context)
				.setTitle(item.getTitle())
				.setMessage(item.getSnippet())
				.setPositiveButton(c_strButtonText, c_viewJobsClickListener)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		// Returning true marks the tap as handled by this overlay.
		return true;
	}
}
