/*
 * Stores saved searches in a single SQLite table and converts between rows and SearchParameters
 * objects. A caller creates the adapter with a context, calls open before any query or write, and
 * calls close afterwards. The helper creates the table the first time the database is opened.
 * ToValues and FromCursor are the two halves of the mapping, and FromCursor depends on COLUMNS
 * listing the columns in the same order as the CREATE statement.
 */
package talrevo.oilandgas.Provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * SQLite store of the saved searches, one row a search.
 */
public class DBAdapter {
	private static final String DATABASE_NAME = "jobsearch.db";
	/**
	 * Raising this number makes onUpgrade run on the next open, which drops the table and every
	 * saved search with it.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_SEARCHES = "searches";
	private static final String KEY_ID = "_id";
	/**
	 * The order matters because FromCursor reads by position: index 0 is _id, 1 is keywords, and
	 * so on up to 13, salaryrange. Inserting a name in the middle shifts every later index.
	 */
	private static final String[] COLUMNS = { KEY_ID, "keywords", "location", "locationid", "radius",
			"longitude", "latitude", "isregional", "minsalaryk", "maxsalaryk", "jobcontractid", "category",
			"enablenotifications", "salaryrange" };
	
	private DatabaseHelper c_dbHelper;
	/**
	 * Null until open is called, and every query and write goes through it, so calling them before
	 * open throws a NullPointerException.
	 */
	private SQLiteDatabase c_db;
	
	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			// Booleans are stored as INTEGER 0 or 1 because SQLite has no boolean type, and
			// AUTOINCREMENT keeps the IDs of deleted rows from being handed out again.
			db.execSQL("CREATE TABLE " + TABLE_SEARCHES + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "keywords TEXT, location TEXT, locationid INTEGER, radius INTEGER, longitude REAL, latitude REAL, "
					+ "isregional INTEGER, minsalaryk INTEGER, maxsalaryk INTEGER, jobcontractid INTEGER, category TEXT, "
					+ "enablenotifications INTEGER, salaryrange INTEGER)");
		}
		
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// An upgrade keeps nothing: the old table is dropped and recreated empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_SEARCHES);
			onCreate(db);
		}
	}
	
	public DBAdapter(Context context) {
		c_dbHelper = new DatabaseHelper(context);
	}
	
	public DBAdapter open() {
		// The first call creates the database file and runs onCreate; it throws if the database
		// cannot be opened.
		c_db = c_dbHelper.getWritableDatabase();
		return this;
	}
	
	public void close() {
		// Closing the helper closes the database, but c_db still refers to it, so open must be
		// called again before further use.
		c_dbHelper.close();
	}
	
	/**
	 * Returns the new row's ID, which is the search's ID from then on.
	 */
	public long insertSearch(SearchParameters objSearch) {
		// The new search's _id is chosen by SQLite because ToValues never sets it, and
		// SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be written.
		return c_db.insert(TABLE_SEARCHES, null, ToValues(objSearch));
	}
	
	public boolean updateSearch(int intSearchID, SearchParameters objSearch) {
		// Returns true when at least one row had this ID; an unknown ID changes nothing and gives
		// false.
		return c_db.update(TABLE_SEARCHES, ToValues(objSearch), KEY_ID + " = ?", new String[] { String.valueOf(intSearchID) }) > 0;
	}
	
	public boolean deleteSearch(int intSearchID) {
		// Returns false when no row had this ID, so deleting twice gives true and then false.
		return c_db.delete(TABLE_SEARCHES, KEY_ID + " = ?", new String[] { String.valueOf(intSearchID) }) > 0;
	}
	
	/**
	 * Returns null when no search has this ID.
	 */
	public SearchParameters getSearch(int intSearchID) {
		// The ID is bound through the ? argument rather than pasted into the SQL.
		Cursor cursor = c_db.query(TABLE_SEARCHES, COLUMNS, KEY_ID + " = ?", new String[] { String.valueOf(intSearchID) }, null, null, null);
		try {
			// moveToFirst is false for an empty result, which gives the null, and the finally
			// closes the cursor on both paths.
			return cursor.moveToFirst() ? FromCursor(cursor) : null;
		} finally {
			cursor.close();
		}
	}
	
	public ArrayList<SearchParameters> getAllSearches() {
		ArrayList<SearchParameters> alSearches = new ArrayList<SearchParameters>();
		// Ordered by _id, and AUTOINCREMENT IDs only grow, so searches come back in the order they
		// were inserted.
		Cursor cursor = c_db.query(TABLE_SEARCHES, COLUMNS, null, null, null, null, KEY_ID);
		try {
			while (cursor.moveToNext()) {
				alSearches.add(FromCursor(cursor));
			}
		} finally {
			cursor.close();
		}
		return alSearches;
	}
	
	/**
	 * _id is left out, so inserts let SQLite assign it and updates never change a row's key; the
	 * two flags become 1 or 0 to match their INTEGER columns.
	 */
	private static ContentValues ToValues(SearchParameters objSearch) {
		ContentValues values = new ContentValues();
		values.put("keywords", objSearch.getKeywords());
		values.put("location", objSearch.getLocation());
		values.put("locationid", objSearch.getLocationID());
		values.put("radius", objSearch.getRadius());
		values.put("longitude", objSearch.getLongitude());
		values.put("latitude", objSearch.getLatitude());
		values.put("isregional", objSearch.getIsRegional() ? 1 : 0);
		values.put("minsalaryk", objSearch.getMinSalaryK());
		values.put("maxsalaryk", objSearch.getMaxSalaryK());
		values.put("jobcontractid", objSearch.getJobContractID());
		values.put("category", objSearch.getCategory());
		values.put("enablenotifications", objSearch.getEnableNotifications() ? 1 : 0);
		values.put("salaryrange", objSearch.getSalaryRange());
		return values;
	}
	
	/**
	 * Reads each value by its index in COLUMNS. Any stored value other than 1 in isregional or
	 * enablenotifications reads as false.
	 */
	private static SearchParameters FromCursor(Cursor cursor) {
		SearchParameters objSearch = new SearchParameters();
		objSearch.setID(cursor.getInt(0));
		objSearch.setKeywords(cursor.getString(1));
		objSearch.setLocation(cursor.getString(2));
		objSearch.setLocationID(cursor.getInt(3));
		objSearch.setRadius(cursor.getInt(4));
		objSearch.setLongitude(cursor.getDouble(5));
		objSearch.setLatitude(cursor.getDouble(6));
		objSearch.setIsRegional(cursor.getInt(7) == 1);
		objSearch.setMinSalaryK(cursor.getInt(8));
		objSearch.setMaxSalaryK(cursor.getInt(9));
		objSearch.setJobContractID(cursor.getInt(10));
		objSearch.setCategory(cursor.getString(11));
		objSearch.setEnableNotifications(cursor.getInt(12) == 1);
		objSearch.setSalaryRange(cursor.getInt(13));
		return objSearch;
	}
}
