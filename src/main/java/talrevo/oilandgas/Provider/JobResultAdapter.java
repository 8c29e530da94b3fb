/*
 * Array adapter for job results that inflates the given row layout and fills its title, location,
 * salary and date views from each JobResult.
 */
package talrevo.oilandgas.Provider;

import talrevo.oilandgas.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Fills a result row with a job's title, location, salary and date.
 */
public class JobResultAdapter extends ArrayAdapter<JobResult> {
	private JobResult[] items;
	private int c_intLayoutID;
	
	public JobResultAdapter(Context context, int textViewResourceId, JobResult[] items) {
		super(context, textViewResourceId, items);
		this.items = items;
		// The constructor's resource ID is kept as the whole row layout to inflate, so the layout
		// must contain all four text views named in getView.
		c_intLayoutID = textViewResourceId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Reuses convertView when the list passes one, so rows scrolled out of view are refilled
		// instead of inflated again.
		if (v == null) {
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated with no parent, so the list does not apply the row root's layout_
			// parameters.
			v = vi.inflate(c_intLayoutID, null);
		}
		JobResult o = items[position];
		if (o != null) {
			((TextView) v.findViewById(R.id.txtTitle)).setText(o.getTitle());
			((TextView) v.findViewById(R.id.txtLocation)).setText(o.getLocation());
			((TextView) v.findViewById(R.id.txtSalary)).setText(o.getSalary());
			((TextView) v.findViewById(R.id.txtDatePosted)).setText(o.getImportDate());
		}
		return v;
	}
}
