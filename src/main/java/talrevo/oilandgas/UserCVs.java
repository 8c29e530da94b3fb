/*
 * Lists the CV files kept by JobProvider, imports a new one shared through a content URI, and in
 * select_cv mode returns the tapped name to the caller. An import reads the file's display name
 * and asks before overwriting a CV with the same name. It then copies the file locally through the
 * provider, saves the updated name list and refreshes the view. alCVs holds the names loaded in
 * onCreate and is reloaded after each successful save.
 */
package talrevo.oilandgas;

import talrevo.oilandgas.Provider.JobProvider;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class UserCVs extends Activity {
	private ArrayList<String> alCVs;
	private ListView lvCVs;
	private TextView txtHeading;
	private TextView txtNoCVs;
	JobProvider objDP;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_cvs);
		lvCVs = (ListView) findViewById(R.id.lvCVs);
		txtHeading = (TextView) findViewById(R.id.txtHeading);
		txtNoCVs = (TextView) findViewById(R.id.txtNoCVs);
		lvCVs.setOnItemClickListener(cvClick);
		objDP = new JobProvider(this);
		objDP.BuildNavBar("CV");
		alCVs = objDP.getSavedCVs();
		Intent intent = getIntent();
		// Any other intent lists the stored CVs.
		if (intent.getStringExtra("mode") != null && intent.getStringExtra("mode").equals("select_cv")) {
			// Leave unchanged and reload
			txtHeading.setText("Select CV");
			// In this mode ReloadData shows the list and cvClick returns the chosen name.
			ReloadData();
		} else if (intent.getScheme() != null && intent.getScheme().equals("content")) {
			// Get new file
			txtHeading.setText("Your CVs");
			// A content URI means a file was shared to this screen to be imported.
			getNewFile();
		} else {
			ReloadData();
		}
	}
	
	private void getNewFile() {
		Intent intent = getIntent();
		Uri file = intent.getData();
		String strFilename = getContentName(getContentResolver(), file);
		// Names are matched by display name. Choosing "No" lists the stored CVs unchanged.
		if (alCVs.contains(strFilename)) {
			new AlertDialog.Builder(this)
	        .setMessage("A CV with this name already exists. "+ "Overwrite?")
	        .setTitle("Warning")
	        .setNeutralButton("Yes",
	                new DialogInterface.OnClickListener() {
	                    // SaveFile ends with its own ReloadData, so this second call redraws the
	                    // same data.
	                    public void onClick(DialogInterface dialog,int whichButton){
	                    	SaveFile();
	                    	ReloadData();
	                    }
	                })
	        .setNegativeButton("No",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog,int whichButton){
	                    	ReloadData();
	                    }
	                })
	        .show();
		} else {
			SaveFile();
		}
	}
	
	private void SaveFile() {
		// Save file to local storage
		Intent intent = getIntent();
		Uri file = intent.getData();
		String strFilename = getContentName(getContentResolver(), file);
		// The name is read again from the same intent URI, so it matches the one getNewFile
		// checked.
		if (objDP.copyFileToLocal(file, strFilename)) {
			// Add file name to array list
			if (!alCVs.contains(strFilename)) {
				alCVs.add(strFilename);
			}
    		objDP.saveCVs(alCVs);
    		// Notify the user that the CV is saved
    		objDP.alertbox("New CV", "New CV added!");
    		// Reloaded from the provider so alCVs matches what was actually saved.
    		alCVs = objDP.getSavedCVs();
		} else {
			objDP.alertbox("Error", "There was a problem saving your CV");
		}
		ReloadData();
	}

	/**
	 * Returns the display name with any path removed, or null when there is no cursor, no row or
	 * no DISPLAY_NAME column. The cursor is closed in finally, even on exceptions.
	 */
	private static String getContentName(ContentResolver resolver, Uri uri){
	    Cursor cursor = resolver.query(uri, null, null, null, null);
	    if (cursor == null) {
	        return null;
	    }
	    try {
	        if (!cursor.moveToFirst()) {
	            return null;
	        }
	        int nameIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DISPLAY_NAME);
	        if (nameIndex >= 0) {
	            String name = cursor.getString(nameIndex);
	            if (name != null) {
	                // Keeps only the part after the last slash, so docs/cv.pdf gives cv.pdf; a
	                // name with no slash gives lastIndexOf -1 + 1 = 0, the whole string.
	                name = name.substring(name.lastIndexOf('/') + 1);
	            }
	            return name;
	        } else {
	            return null;
	        }
	    } finally {
	        cursor.close();
	    }
	}
	
	private void ReloadData() {
		// The empty test uses the field, but the adapter gets a list freshly read from the
		// provider.
		if (alCVs != null && alCVs.size() != 0)  {
			txtNoCVs.setVisibility(View.GONE);
			lvCVs.setVisibility(View.VISIBLE);
			ArrayList<String> alCVs = objDP.getSavedCVs();
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, alCVs); 
			lvCVs.setAdapter(adapter);
		} else {
			lvCVs.setVisibility(View.GONE);
			txtNoCVs.setVisibility(View.VISIBLE);
		}
	}
	
	private AdapterView.OnItemClickListener cvClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0,
				View arg1, int position, long arg3) {
			Intent intent = getIntent();
			// Outside select_cv mode a tap does nothing. In it, the name at that position in alCVs
			// is returned with RESULT_OK and the screen closes.
			if (intent.getStringExtra("mode") != null && intent.getStringExtra("mode").equals("select_cv")) {
				Intent iResult = new Intent();
				iResult.putExtra("cv_filename", alCVs.get(position));
				setResult(RESULT_OK, iResult);
				finish();
			} 
		}
	};
}
