/*
 * Robolectric tests for the search results list, its paging, the salary filter, the three sort
 * tabs and the map view, all against the stub search backend. results() builds the performSearch
 * intent that Results reads, and loaded() waits for the asynchronously filled list to reach a
 * given size. Results pages are 15 rows, and loading the next page is triggered by selecting the
 * last row.
 */
package talrevo.oilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import talrevo.oilandgas.Provider.JobResult;
import talrevo.oilandgas.host.AppTest;
import talrevo.oilandgas.host.Host;

public class ResultsTest extends AppTest {

	/**
	 * Builds the same search extras the home screen sends, with the category empty. Callers add
	 * salary, sort, position or searchid extras on top.
	 */
	static Intent results(String keywords, String location) {
		Bundle search = new Bundle();
		search.putString("homecommand", "performSearch");
		search.putString("keywords", keywords);
		search.putString("locationText", location);
		search.putString("category", "");
		return new Intent(RuntimeEnvironment.getApplication(), Results.class).putExtras(search);
	}

	/**
	 * Waits until the adapter is set and, when count is 0 or more, until exactly count rows are
	 * shown; a negative count accepts any size. This is needed because pages are appended
	 * asynchronously.
	 */
	static ListView loaded(Activity results, int count) {
		ListView list = results.findViewById(android.R.id.list);
		Host.waitFor(() -> list.getAdapter() != null && (count < 0 || list.getCount() == count));
		return list;
	}

	@Test
	public void resultsPageSortOpenAJobAndEditOrStartASearch() {
		Activity results = Host.start(Results.class, results("", ""));
		ListView list = loaded(results, 15);
		// The default order is Top 20, so its button is disabled as the current choice.
		assertFalse(results.findViewById(R.id.btnTop20).isEnabled());
		Host.click(results, R.id.btnNewest);
		// The Newest button is disabled only once the new order is active. The list is then
		// reloaded and its first row changes.
		Host.waitFor(() -> !results.findViewById(R.id.btnNewest).isEnabled());
		list = loaded(results, 15);
		assertEquals("Drilling Manager", list.getAdapter().getItem(0).toString());

		list.performItemClick(null, 0, 0);
		Intent details = Host.waitForStarted(JobDetails.class);
		// A job row opens JobDetails with its id and import date.
		assertEquals(123, details.getIntExtra("id", 0));
		assertEquals("2026-12-15", details.getStringExtra("importdate"));

		Host.click(results, R.id.btnNewSearch);
		assertEquals("true", Host.waitForStarted(SavedSearches.class).getStringExtra("newsearch"));
		Host.click(results, R.id.btnEdit);
		// Without a searchid, Edit just finishes and goes back to the form that started the
		// search.
		assertTrue(results.isFinishing());
		Activity saved = Host.start(Results.class, results("", "").putExtra("searchid", 7));
		Host.click(saved, R.id.btnEdit);
		// With a searchid, Edit opens JobSearch on that saved search.
		assertEquals(7, Host.waitForStarted(JobSearch.class).getIntExtra("searchid", 0));
	}

	@Test
	public void scrollingToTheEndLoadsPagesUntilAShortOne() {
		Activity results = Host.start(Results.class, results("", ""));
		ListView list = loaded(results, 15);
		// Selecting the last row loads the next page: 15 rows become 30, then 36. The third page
		// has only 6 rows, which marks the end of the results.
		list.setSelection(14);
		list = loaded(results, 30);
		list.setSelection(29);
		list = loaded(results, 36);
		Host.service.requests.clear();
		list.setSelection(35);
		// Gives pending work a turn, so any page request the selection caused would already be
		// logged.
		Host.waitFor(() -> true);
		assertEquals(36, list.getCount());
		assertFalse(Host.service.requests.stream().anyMatch(r -> r.startsWith("/jobs/search")));
	}

	@Test
	public void salaryBandWithAnyJobTypeMatchesYearlyPayAndNoMatchSaysSo() {
		// The 50 to 80 salary band, with any job type, keeps the one Peterhead job whose yearly
		// pay falls in it.
		Activity band = Host.start(Results.class, results("", "Peterhead").putExtra("minSalary", 50).putExtra("maxSalary", 80));
		assertEquals("ROV Pilot Technician", loaded(band, 1).getAdapter().getItem(0).toString());
		Activity results = Host.start(Results.class, results("astronaut", ""));
		Host.waitFor(() -> results.findViewById(R.id.txtNoResults).getVisibility() == View.VISIBLE);
		// When nothing matches, the no-results text replaces the list instead of showing an empty
		// list.
		assertEquals(View.GONE, results.findViewById(android.R.id.list).getVisibility());
	}

	public static class MultiResultsSearch extends JobSearch {
		@Override
		public Resources getResources() {
			// Turns on multi-results mode, so a search opens ResultsMulti instead of a single
			// Results list.
			return Host.strings(this, super.getResources(), R.string.enable_multi_results, "true");
		}
	}

	@Test
	public void multiResultsShowThreeSortTabsOpenOnTop20() {
		// A searchid of 0 starts the form as a new search.
		Activity form = Host.start(MultiResultsSearch.class, new Intent().putExtra("searchid", 0));
		((EditText) form.findViewById(R.id.txtKeywords)).setText("engineer");
		Host.click(form, R.id.btnSearch);
		ResultsMulti multi = (ResultsMulti) Host.follow(ResultsMulti.class);
		TabHost tabs = multi.getTabHost();
		assertEquals(3, tabs.getTabWidget().getChildCount());
		assertEquals("Newest", ((TextView) tabs.getTabWidget().getChildAt(0).findViewById(R.id.tabLayoutText1)).getText().toString());
		// The tabs are Newest, Top 20 and Distance. The search opens on index 1, Top 20, whose
		// sort extra is empty.
		assertEquals(1, tabs.getCurrentTab());
		Activity top20 = multi.getCurrentActivity();
		assertEquals("", top20.getIntent().getStringExtra("sort"));
		assertEquals("engineer", top20.getIntent().getStringExtra("keywords"));
		assertEquals("Electrical Engineer", loaded(top20, -1).getAdapter().getItem(0).toString());
		tabs.setCurrentTab(2);
		assertEquals("Distance", multi.getCurrentActivity().getIntent().getStringExtra("sort"));
		// From a point nearer Aberdeen than Peterhead: Aberdeen's jobs first, in relevance order among themselves
		Intent nearest = new Intent(multi.getCurrentActivity().getIntent()).putExtra("latitude", 57.25).putExtra("longitude", -2.0);
		ListView byDistance = loaded(Host.start(Results.class, nearest), -1);
		assertEquals("Subsea Engineer", byDistance.getAdapter().getItem(0).toString());
		assertEquals("Electrical Engineer", byDistance.getAdapter().getItem(5).toString());
	}

	@Test
	public void mapShowsJobCountsAndAMarkerOpensResultsForThatPoint() {
		// Searching by location shows the map button, which passes the search on to ResultsOnMap.
		Activity list = Host.start(Results.class, results("engineer", "Scotland"));
		Button map = list.findViewById(R.id.btnJobsOnMap);
		assertEquals(View.VISIBLE, map.getVisibility());
		map.performClick();
		Intent mapIntent = Host.waitForStarted(ResultsOnMap.class);
		assertEquals("Scotland", mapIntent.getStringExtra("locationText"));
		Activity onMap = Host.start(ResultsOnMap.class, mapIntent);
		MapView mapView = onMap.findViewById(R.id.myGMap);
		// Zoom goes above 1 only once markers are loaded and the map is fitted to them.
		Host.waitFor(() -> mapView.getZoomLevel() > 1);
		@SuppressWarnings("unchecked")
		ItemizedOverlay<OverlayItem> markers = (ItemizedOverlay<OverlayItem>) mapView.getOverlays().get(0);
		assertEquals(3, markers.size());
		// Centre latitude is in microdegrees, so above 57000000 means north of 57 degrees.
		assertTrue(mapView.getMapCenter().getLatitudeE6() > 57000000);

		// Tapping a marker shows its job count. The positive button opens Results for that point.
		assertTrue(markers.onTap(new GeoPoint(57149700, -2094300), mapView));
		assertEquals("5 matching jobs here!", Host.alert());
		Host.clickAlert(AlertDialog.BUTTON_POSITIVE);
		Intent point = Host.waitForStarted(Results.class);
		// Forties Field, with no position, has no marker: Inverness's marker opens Inverness
		assertTrue(markers.onTap(new GeoPoint((int) (57.4778 * 1E6), (int) (-4.2247 * 1E6)), mapView));
		Host.alert();
		Host.clickAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(57.4778, Host.waitForStarted(Results.class).getDoubleExtra("latitude", 0), 1e-9);
		// The point search carries the marker's position in degrees (57149700 / 1E6 = 57.1497) and
		// a radius of 1.
		assertEquals(57.1497, point.getDoubleExtra("latitude", 0), 1e-9);
		assertEquals(1, point.getIntExtra("radius", 0));
		Activity pointResults = Host.start(Results.class, point);
		// A point search hides the map button, and its list holds exactly the marker's 5 jobs.
		assertEquals(View.GONE, pointResults.findViewById(R.id.btnJobsOnMap).getVisibility());
		assertEquals("Aberdeen, Aberdeenshire", ((JobResult) loaded(pointResults, 5).getAdapter().getItem(4)).getLocation());

		Host.click(onMap, R.id.btnNewSearch);
		// New search from the map opens the home screen with newsearch set to "true". Jobs in list
		// finishes the map and returns to the list.
		assertEquals("true", Host.waitForStarted(Main.class).getStringExtra("newsearch"));
		Host.click(onMap, R.id.btnJobsInList);
		assertTrue(onMap.isFinishing());

		Intent region = results("engineer", "United Kingdom, Scotland").putExtra("regional", true);
		// setClass keeps the search extras, so the regional search opens straight on the map with
		// the same three markers.
		MapView regionMap = Host.start(ResultsOnMap.class, region.setClass(list, ResultsOnMap.class)).findViewById(R.id.myGMap);
		Host.waitFor(() -> regionMap.getZoomLevel() > 1);
		assertEquals(3, ((ItemizedOverlay<?>) regionMap.getOverlays().get(0)).size());
	}
}
