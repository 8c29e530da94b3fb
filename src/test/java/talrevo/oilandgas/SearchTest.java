/*
 * Exercises the JobSearch form and the LocationSelect town check under Robolectric, against the
 * job service that Host starts once for all tests. A form saves its search when it pauses, so each
 * test sets fields first and then pauses, and reads the result back through a fresh DBAdapter.
 * Uploads are counted from Host.service.requests, which is shared across tests and so is cleared
 * just before the pause being measured. Dropdown modes are switched by subclasses whose
 * getResources answers other values for a few strings through Host.strings, and the results of
 * other activities are fed back to the form with shadowOf(form).receiveResult.
 */
package talrevo.oilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import talrevo.oilandgas.Provider.DBAdapter;
import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.SearchParameters;
import talrevo.oilandgas.host.AppTest;
import talrevo.oilandgas.host.Host;

public class SearchTest extends AppTest {

	/**
	 * A "searchid" of 0 opens a blank "New Search" form, while a stored row id opens that row as
	 * "Edit Search", as the tests below assert.
	 */
	private static Intent search(int id) {
		return new Intent(RuntimeEnvironment.getApplication(), JobSearch.class).putExtra("searchid", id);
	}

	/**
	 * Opens its own adapter on each call, so it reads whatever the activity wrote, and closes it
	 * before returning the list.
	 */
	private static List<SearchParameters> saved() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		List<SearchParameters> all = db.getAllSearches();
		db.close();
		return all;
	}

	/**
	 * Counts only "/notify/upload" paths, and holds the list's monitor while streaming because the
	 * service records requests while the test reads them.
	 */
	private static long uploads() {
		synchronized (Host.service.requests) {
			return Host.service.requests.stream().filter(r -> r.equals("/notify/upload")).count();
		}
	}

	@Test
	public void newSearchFormShowsLabelsAndIsSavedOnceThenUpdatedAndUploaded() {
		// setup() runs create, start, postCreate and resume, so the form is fully shown before the
		// fields are set.
		ActivityController<JobSearch> controller = Robolectric.buildActivity(JobSearch.class, search(0)).setup();
		JobSearch form = controller.get();
		assertEquals("New Search", ((TextView) form.findViewById(R.id.txtPopup)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.trKeywordsFreeText).getVisibility());
		assertEquals(View.GONE, form.findViewById(R.id.trCountryDropdown).getVisibility());
		assertEquals(View.VISIBLE, form.findViewById(R.id.trSalary).getVisibility());
		((SeekBar) form.findViewById(R.id.sbRadius)).setProgress(100);
		// At its top position the radius bar shows "National" instead of a distance.
		assertEquals("National", ((TextView) form.findViewById(R.id.tvMiles)).getText().toString());
		((SeekBar) form.findViewById(R.id.sbRadius)).setProgress(40);
		// The last radius position set, 40, is the one the pause below stores.
		assertEquals("40 miles", ((TextView) form.findViewById(R.id.tvMiles)).getText().toString());
		((SeekBar) form.findViewById(R.id.sbSalary)).setProgress(70);
		// Salary position 70 shows the £30k - £50k band, which is stored below as a minimum of 30.
		assertEquals("£30k - £50k", ((TextView) form.findViewById(R.id.tvSalary)).getText().toString());
		((RadioGroup) form.findViewById(R.id.rgJobContract)).check(R.id.scbOptionPerm);
		((EditText) form.findViewById(R.id.txtKeywords)).setText("drilling");

		// Clearing happens only here, so that the single upload waited for comes from this pause
		// and not from setup.
		Host.service.requests.clear();
		// Pausing saves the form, and with notifications on it also uploads, which can finish
		// after pause returns; hence the wait.
		controller.pause();
		Host.waitFor(() -> uploads() == 1);
		SearchParameters stored = saved().get(0);
		assertEquals("drilling", stored.getKeywords());
		assertEquals(40, stored.getRadius());
		assertEquals(30, stored.getMinSalaryK());
		// The permanent contract button is stored as contract id 1.
		assertEquals(1, stored.getJobContractID());
		// Notifications are on by default, since the toggle is never touched in this test.
		assertTrue(stored.getEnableNotifications());

		// A second pause after an edit must update the same row: one row is expected, now holding
		// the new keywords.
		controller.resume();
		((EditText) form.findViewById(R.id.txtKeywords)).setText("subsea");
		controller.pause();
		assertEquals(1, saved().size());
		assertEquals("subsea", saved().get(0).getKeywords());
	}

	@Test
	public void searchWithNotificationsOffIsNotUploaded() throws Exception {
		ActivityController<JobSearch> controller = Robolectric.buildActivity(JobSearch.class, search(0)).setup();
		((ToggleButton) controller.get().findViewById(R.id.chkNotifications)).setChecked(false);
		Host.service.requests.clear();
		controller.pause();
		// No upload is expected, so there is nothing to wait for; the 500 ms pause gives a late
		// upload time to arrive before the count is taken.
		Thread.sleep(500);
		assertEquals(0, uploads());
		// The search is still saved, only with notifications off.
		assertFalse(saved().get(0).getEnableNotifications());
	}

	@Test
	public void editedSearchKeepsItsSalaryRangeContractAndRadius() {
		// Builds a stored search directly, with salary range 3, contract 2 and radius 0, and no
		// form involved.
		SearchParameters search = new SearchParameters();
		search.setKeywords("geologist");
		search.setSalaryRange(3);
		search.setJobContractID(2);
		search.setRadius(0);
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// insertSearch gives the new row id as a long; it is cast because the "searchid" extra is
		// an int.
		int id = (int) db.insertSearch(search);
		db.close();

		ActivityController<JobSearch> controller = Robolectric.buildActivity(JobSearch.class, search(id)).setup();
		JobSearch form = controller.get();
		assertEquals("Edit Search", ((TextView) form.findViewById(R.id.txtPopup)).getText().toString());
		assertEquals("geologist", ((EditText) form.findViewById(R.id.txtKeywords)).getText().toString());
		// Contract id 2 is shown as the temporary button.
		assertEquals(R.id.scbOptionTemp, ((RadioGroup) form.findViewById(R.id.rgJobContract)).getCheckedRadioButtonId());
		// Salary range 3 is shown as £50k - £80k, and radius 0 gives the same "National" as the
		// top of the bar.
		assertEquals("£50k - £80k", ((TextView) form.findViewById(R.id.tvSalary)).getText().toString());
		assertEquals("National", ((TextView) form.findViewById(R.id.tvMiles)).getText().toString());
		// Pausing with no edits saves the form again, and the asserts check that the round trip
		// keeps radius 0, range 3 (minimum 50, maximum 80) and contract 2.
		controller.pause();
		SearchParameters stored = saved().get(0);
		assertEquals(0, stored.getRadius());
		assertEquals(3, stored.getSalaryRange());
		assertEquals(50, stored.getMinSalaryK());
		assertEquals(80, stored.getMaxSalaryK());
		assertEquals(2, stored.getJobContractID());
	}

	/**
	 * Makes JobSearch read "dropdown" for both the keyword and the location type strings, so both
	 * become spinners filled from the service.
	 */
	public static class DropdownSearch extends JobSearch {
		@Override
		public Resources getResources() {
			return Host.strings(this, super.getResources(), R.string.search_keyword_type, "dropdown", R.string.search_location_type, "dropdown");
		}
	}

	/**
	 * Overrides only the location type, as "dropdownhardcode", which gives the fixed three-entry
	 * country list seen below.
	 */
	public static class FixedListSearch extends JobSearch {
		@Override
		public Resources getResources() {
			return Host.strings(this, super.getResources(), R.string.search_location_type, "dropdownhardcode");
		}
	}

	@Test
	public void dropdownsComeFromTheServiceAndAllMeansNoFilter() {
		// Left while the categories still load: saved with no category
		Lock categoriesLoading = ReflectionHelpers.getStaticField(JobProvider.class, "categoriesLock");
		// While the test thread holds JobProvider's static categoriesLock, read by reflection, the
		// categories cannot load, so this form saves before any category exists and an empty
		// category is expected.
		categoriesLoading.lock();
		try {
			Robolectric.buildActivity(DropdownSearch.class, search(0)).setup().pause();
		} finally {
			// Unlocking in finally lets the categories load for the rest of the test even if setup
			// throws.
			categoriesLoading.unlock();
		}
		assertEquals("", saved().get(0).getCategory());

		// A second form, started with the lock free, does load its spinners.
		JobSearch form = Host.start(DropdownSearch.class, search(0));
		Spinner categories = form.findViewById(R.id.spKeywords);
		Spinner countries = form.findViewById(R.id.spLocation);
		Spinner regions = form.findViewById(R.id.spRegion);
		// Both lists fill off the main thread, so the wait polls until each adapter has entries.
		Host.waitFor(() -> categories.getCount() > 0 && countries.getCount() > 0);
		assertEquals("All", categories.getItemAtPosition(0));
		assertEquals("Drilling", categories.getItemAtPosition(1));
		assertEquals("United Kingdom, Scotland", countries.getItemAtPosition(5));

		// Picking a country loads its regions: 8 entries, with "All Counties" first.
		countries.setSelection(5);
		Host.waitFor(() -> regions.getCount() > 0);
		assertEquals("All Counties", regions.getItemAtPosition(0));
		assertEquals("Aberdeen", regions.getItemAtPosition(1));
		assertEquals(8, regions.getCount());

		// With the category left at "All", the Results intent carries an empty category, so "All"
		// applies no filter.
		Host.click(form, R.id.btnSearch);
		Intent all = Host.waitForStarted(Results.class);
		assertEquals("", all.getStringExtra("category"));
		assertEquals("United Kingdom, Scotland", all.getStringExtra("locationText"));
		categories.setSelection(1);
		// The first country entry sends an empty locationText, and the category sends its label.
		countries.setSelection(0);
		Host.click(form, R.id.btnSearch);
		Intent drilling = Host.waitForStarted(Results.class);
		assertEquals("Drilling", drilling.getStringExtra("category"));
		assertEquals("", drilling.getStringExtra("locationText"));
		// Results started with the Drilling intent is handed to ResultsTest.loaded with a count of
		// 5.
		ResultsTest.loaded(Host.start(Results.class, drilling), 5);

		// A fixed country with no regions closes its loading dialog
		Spinner fixed = Host.start(FixedListSearch.class, search(0)).findViewById(R.id.spLocation);
		Host.waitFor(() -> fixed.getCount() == 3);
		// The dialog showing now is kept so that the wait below can tell a newer one from it;
		// picking the entry at position 1 must end with a newer dialog that is no longer showing.
		Dialog countriesLoading = ShadowDialog.getLatestDialog();
		fixed.setSelection(1);
		Host.waitFor(() -> ShadowDialog.getLatestDialog() != countriesLoading && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void whereAmIFillsTheNearestTownIntoTheSearch() {
		// Both location permissions are granted first, so the form's request for a position is not
		// refused.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The network provider is enabled and given a last known fix, for which the test expects
		// the town "Peterhead".
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(57.49);
		here.setLongitude(-1.81);
		shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);

		JobSearch form = Host.start(JobSearch.class, search(0));
		// The town is filled in later, so the test waits for any text before comparing it.
		Host.click(form, R.id.btnGetLocation);
		EditText town = form.findViewById(R.id.txtLocation);
		Host.waitFor(() -> town.getText().length() > 0);
		assertEquals("Peterhead", town.getText().toString());
		Host.click(form, R.id.btnSearch);
		// A town filled in this way goes straight to Results, with no town check in between.
		assertEquals("Peterhead", Host.waitForStarted(Results.class).getStringExtra("locationText"));
	}

	@Test
	public void typedTownIsCheckedAndThePickedTownGoesOnToResults() {
		ActivityController<JobSearch> controller = Robolectric.buildActivity(JobSearch.class, search(0)).setup();
		JobSearch form = controller.get();
		((EditText) form.findViewById(R.id.txtLocation)).setText("inver");
		// A partial town such as "inver" starts LocationSelect instead of Results.
		Host.click(form, R.id.btnSearch);
		Intent cancelled = Host.waitForStarted(LocationSelect.class);
		// The check was cancelled after the form paused: searching again checks the town again
		controller.pause().resume();
		shadowOf(form).receiveResult(cancelled, Activity.RESULT_CANCELED, null);
		Host.click(form, R.id.btnSearch);
		Intent check = Host.waitForStarted(LocationSelect.class);
		assertEquals("inver", check.getStringExtra("locationtext"));

		// The check intent is started for real; the list adapter appears only once the lookup
		// returns.
		Activity select = Host.start(LocationSelect.class, check);
		ListView towns = select.findViewById(R.id.lvLocations);
		Host.waitFor(() -> towns.getAdapter() != null);
		assertEquals("Please select a town:", ((TextView) select.findViewById(R.id.txtMessage)).getText().toString());
		assertEquals("Inverness, Highland", towns.getAdapter().getItem(0).toString());
		assertEquals("Invergordon, Highland", towns.getAdapter().getItem(1).toString());
		// Clicking position 1 picks Invergordon, and the activity sets RESULT_OK.
		towns.performItemClick(null, 1, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());

		// Passing the pick back to the form makes it start Results with the picked name and
		// locationID 5.
		shadowOf(form).receiveResult(check, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		Intent results = Host.waitForStarted(Results.class);
		assertEquals("Invergordon", results.getStringExtra("locationText"));
		assertEquals(5, results.getIntExtra("locationID", 0));
		// Within the default 30 miles of Invergordon: its 2 jobs and Inverness's 2
		ResultsTest.loaded(Host.start(Results.class, results), 4);
	}

	@Test
	public void townCheckReturnsAnExactMatchAtOnceReportsNoneAndCanBeClosed() {
		// "ABERDEEN" matches one town whatever its case, so the check finishes at once with the
		// stored spelling and exactmatch set.
		Activity exact = Host.start(LocationSelect.class, new Intent().putExtra("locationtext", "ABERDEEN"));
		Host.waitFor(exact::isFinishing);
		assertEquals("Aberdeen", shadowOf(exact).getResultIntent().getStringExtra("locationtext"));
		assertTrue(shadowOf(exact).getResultIntent().getBooleanExtra("exactmatch", false));

		// With no locationtext the check only has to close its loading dialog; nothing else is
		// asserted.
		Host.start(LocationSelect.class, new Intent());
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// A town with no match shows a message and a button found by its text "Close"; clicking it
		// finishes with RESULT_CANCELED.
		Activity none = Host.start(LocationSelect.class, new Intent().putExtra("locationtext", "Atlantis"));
		TextView message = none.findViewById(R.id.txtMessage);
		Host.waitFor(() -> message.getText().length() > 0);
		assertEquals("No towns found matching Atlantis", message.getText().toString());
		ArrayList<View> buttons = new ArrayList<>();
		none.getWindow().getDecorView().findViewsWithText(buttons, "Close", View.FIND_VIEWS_WITH_TEXT);
		buttons.get(0).performClick();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}
}
