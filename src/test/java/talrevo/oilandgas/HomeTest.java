/*
 * Robolectric tests that drive app launch, the saved-search list, the tabbed home screen, the
 * options menu, the nav bar and the job-alert service against a stub backend whose request log is
 * Host.service.requests. Each test seeds search rows straight into the database with saveSearch,
 * or logs a user in through OilAndGasAPI. It then starts screens through Host or an
 * ActivityController and checks the intents they start, their views, the Tracker log and the
 * notifications posted. The request log is shared across tests, so tests that check requests clear
 * it first. The nested subclasses override getResources through Host.strings to switch one string
 * resource, such as a search mode or the tab list, for a single test.
 */
package talrevo.oilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import talrevo.oilandgas.Provider.DBAdapter;
import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.OilAndGasAPI;
import talrevo.oilandgas.Provider.SearchParameters;
import talrevo.oilandgas.host.AppTest;
import talrevo.oilandgas.host.Host;

public class HomeTest extends AppTest {

	/**
	 * Writes a search row directly through DBAdapter, skipping the search form, and returns its
	 * id. The adapter is opened and closed here, so no connection stays open while the screens
	 * under test read the table.
	 */
	static int saveSearch(String keywords, String location, boolean notify) {
		SearchParameters search = new SearchParameters();
		search.setKeywords(keywords);
		search.setLocation(location);
		search.setEnableNotifications(notify);
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		// insertSearch returns a long, and it is narrowed to int because the screens pass search
		// ids as int extras and tests compare them with getIntExtra.
		int id = (int) db.insertSearch(search);
		db.close();
		return id;
	}

	@Test
	public void launchFetchesStartupMessageAndOpensSavedSearchesThenANewSearch() {
		// Cleared so that the request checks below only see traffic from this launch.
		Host.service.requests.clear();
		Host.start(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
		Host.follow(SavedSearches.class);
		// A searchid of 0 means a new, unsaved search. The -1 default tells a missing extra apart
		// from 0.
		assertEquals(0, Host.waitForStarted(JobSearch.class).getIntExtra("searchid", -1));
		// The startup-message request is made asynchronously, so the test waits for it before
		// checking that nothing else was fetched.
		Host.waitFor(() -> Host.service.requests.stream().anyMatch(r -> r.startsWith("/messages?v=1.0&source=android-oilandgas")));
		// With the default keyword and location types, launch never requests the browse lists; the
		// dropdown test below shows the opposite case.
		assertFalse(Host.service.requests.stream().anyMatch(r -> r.startsWith("/browse")));
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("screen=SplashScreen")));
	}

	/**
	 * Sets both the keyword and location input types to "dropdown", which makes launch fetch the
	 * category and location lists.
	 */
	public static class DropdownSplash extends SplashScreen {
		@Override
		public Resources getResources() {
			return Host.strings(this, super.getResources(), R.string.search_keyword_type, "dropdown", R.string.search_location_type, "dropdown");
		}
	}

	@Test
	public void launchInDropdownModesRefreshesCategoriesAndLocations() {
		// Clearing the static caches forces a refetch. Without this, lists cached by an earlier
		// test could satisfy the launch and no browse request would be made.
		ReflectionHelpers.setStaticField(JobProvider.class, "c_alBrowseCats", null);
		ReflectionHelpers.setStaticField(JobProvider.class, "c_alBrowseLocs", null);
		Host.service.requests.clear();
		Host.start(DropdownSplash.class, new Intent(Intent.ACTION_MAIN));
		// The messages request marks that launch's network work has run, so the browse requests
		// can be checked after it.
		Host.waitFor(() -> Host.service.requests.stream().anyMatch(r -> r.startsWith("/messages")));
		assertTrue(Host.service.requests.stream().anyMatch(r -> r.startsWith("/browse/categories?siteid=12")));
		assertTrue(Host.service.requests.stream().anyMatch(r -> r.startsWith("/browse/structured?siteid=12&level=country")));
	}

	@Test
	public void savedSearchesRunEditDeleteAndNew() {
		int first = saveSearch("engineer", "Aberdeen", false);
		// Empty keywords make the title read "All jobs in Norway" instead of "keywords in
		// location".
		int second = saveSearch("", "Norway", false);
		ActivityController<SavedSearches> controller = Robolectric.buildActivity(SavedSearches.class).setup();
		SavedSearches screen = controller.get();
		ListView list = screen.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		// Builds a fresh view for item 0. Clicks on that row and on its Edit and Delete buttons
		// act on the first search.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("engineer in Aberdeen", ((TextView) row.findViewById(R.id.txtSearchTitle)).getText().toString());
		assertEquals("All jobs in Norway", list.getAdapter().getItem(1).toString());

		// Opening a row runs the saved search: Results gets that search's keywords and its row id.
		list.performItemClick(row, 0, 0);
		Intent results = Host.waitForStarted(Results.class);
		assertEquals("engineer", results.getStringExtra("keywords"));
		assertEquals(first, results.getIntExtra("searchid", 0));

		row.findViewById(R.id.btnEdit).performClick();
		assertEquals(first, Host.waitForStarted(JobSearch.class).getIntExtra("searchid", 0));
		Host.click(screen, R.id.btnNew);
		assertEquals(0, Host.waitForStarted(JobSearch.class).getIntExtra("searchid", -1));

		// Deleting row 0 removes the first search and refreshes the list in place, leaving only
		// the second row.
		row.findViewById(R.id.btnDelete).performClick();
		assertEquals(1, list.getCount());
		assertEquals(second, ((SearchParameters) list.getAdapter().getItem(0)).getID());

		// Back on this screen moves the task to the background instead of finishing the activity.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(screen).isTaskMovedToBack());
	}

	@Test
	public void homeTabsFollowConfigurationStartAlertsAndLogOutOnStop() throws Exception {
		// A logged-in user gives the stop step below a stored user id to clear.
		new OilAndGasAPI(RuntimeEnvironment.getApplication()).Login("jsmith", "drill123");
		// The "tab" extra picks the opening tab by name: "saved_jobs" selects index 1, which hosts
		// FavouriteJobs.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class,
				new Intent(RuntimeEnvironment.getApplication(), Main.class).putExtra("tab", "saved_jobs")).setup();
		TabHost tabs = controller.get().getTabHost();
		assertEquals(4, tabs.getTabWidget().getChildCount());
		assertEquals("Contact", ((TextView) tabs.getTabWidget().getChildAt(3).findViewById(R.id.tabLayoutText1)).getText().toString());
		assertEquals(1, tabs.getCurrentTab());
		assertTrue(controller.get().getCurrentActivity() instanceof FavouriteJobs);
		// After the user switches tabs, a pause and resume keeps tab 0 instead of going back to
		// the tab named in the launch extra.
		tabs.setCurrentTab(0);
		controller.pause().resume();
		assertEquals(0, tabs.getCurrentTab());
		// Bringing up the home screen also starts the job-alert service.
		assertEquals(ServiceJobNotify.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

		// Stopping the home screen logs the user out, so GetUserID returns null afterwards.
		controller.pause().stop();
		assertNull(new OilAndGasAPI(RuntimeEnvironment.getApplication()).GetUserID());
	}

	@Test
	public void homeCommandPerformSearchPutsResultsInTheFirstTab() {
		// The performSearch home command passes its search fields as extras. Location and category
		// are empty, so only the keywords filter.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Main.class)
				.putExtra("homecommand", "performSearch").putExtra("keywords", "subsea").putExtra("locationText", "").putExtra("category", "");
		Main main = Host.start(Main.class, intent);
		assertEquals(0, main.getTabHost().getCurrentTab());
		// The first tab hosts Results, which loads its list asynchronously; hence the wait for an
		// adapter.
		Results results = (Results) main.getCurrentActivity();
		ListView list = results.findViewById(android.R.id.list);
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals("Subsea Controls Engineer", list.getAdapter().getItem(0).toString());
	}

	@Test
	public void menuOpensConfiguredTabsAndLogsOut() throws Exception {
		new OilAndGasAPI(RuntimeEnvironment.getApplication()).Login("jsmith", "drill123");
		Main main = Host.start(Main.class, new Intent(RuntimeEnvironment.getApplication(), Main.class));
		Menu menu = shadowOf((Activity) main).getOptionsMenu();
		// Each menu item carries a prebuilt intent: new search opens JobSearch, and the others
		// reopen the home screen with a "tab" name.
		assertEquals(JobSearch.class.getName(), menu.findItem(R.id.menu_new_search).getIntent().getComponent().getClassName());
		assertEquals("recent_searches", menu.findItem(R.id.menu_recent_searches).getIntent().getStringExtra("tab"));
		assertEquals("saved_jobs", menu.findItem(R.id.menu_saved_jobs).getIntent().getStringExtra("tab"));
		assertEquals("contact", menu.findItem(R.id.menu_contact).getIntent().getStringExtra("tab"));
		// performIdentifierAction returns true only when the item is handled. Logout shows an
		// alert and clears the stored user id.
		assertTrue(menu.performIdentifierAction(R.id.menu_logout, 0));
		assertEquals("Logged out", Host.alert());
		assertNull(new OilAndGasAPI(RuntimeEnvironment.getApplication()).GetUserID());
	}

	/**
	 * Limits the configured tabs to two, so menu items for the other sections should be hidden.
	 * Tweet serves only as an activity that shows this options menu.
	 */
	public static class TwoTabTweet extends Tweet {
		@Override
		public Resources getResources() {
			return Host.strings(this, super.getResources(), R.string.main_tabs, "saved_searches,favourite_jobs");
		}
	}

	@Test
	public void menuHidesItemsWhoseTabIsNotConfigured() {
		Tweet tweet = Host.start(TwoTabTweet.class, new Intent().putExtra("tweet_text", "x"));
		Menu menu = shadowOf((Activity) tweet).getOptionsMenu();
		// Visibility follows the configured tabs: the recent-searches item shows for
		// saved_searches and saved jobs for favourite_jobs, while advice and contact have no tab
		// here.
		assertTrue(menu.findItem(R.id.menu_recent_searches).isVisible());
		assertTrue(menu.findItem(R.id.menu_saved_jobs).isVisible());
		assertFalse(menu.findItem(R.id.menu_advice).isVisible());
		assertFalse(menu.findItem(R.id.menu_contact).isVisible());
	}

	@Test
	public void navBarHighlightsItsSectionAndOpensSearchesAndFavourites() {
		// This screen opens a new search at once, as in the launch test, so that start is consumed
		// before the nav-bar checks.
		Activity searches = Host.start(SavedSearches.class, new Intent());
		Host.waitForStarted(JobSearch.class);
		// The current section's label is drawn in white and the other labels are not.
		assertEquals(Color.WHITE, ((TextView) searches.findViewById(R.id.txtMenu2)).getCurrentTextColor());
		assertFalse(Color.WHITE == ((TextView) searches.findViewById(R.id.txtMenu4)).getCurrentTextColor());
		Host.click(searches, R.id.llMenu4);
		Activity favourites = Host.follow(FavouriteJobs.class);
		assertEquals(Color.WHITE, ((TextView) favourites.findViewById(R.id.txtMenu4)).getCurrentTextColor());
		Host.click(favourites, R.id.llMenu2);
		Host.waitForStarted(SavedSearches.class);
	}

	@Test
	public void alertServiceNotifiesOncePerSearchWithNewJobs() throws Exception {
		// Both searches have alerts on, but on the stub backend only the first has new jobs, so
		// one notification is expected.
		saveSearch("engineer", "Aberdeen", true);
		saveSearch("zzz", "", true);
		ServiceController<ServiceJobNotify> controller = Robolectric.buildService(ServiceJobNotify.class).create();
		ServiceJobNotify service = controller.get();
		// Uploads the alert searches before the check is run by hand below.
		service.UploadSearchNotifications();
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

		// The check is private, so it is called through reflection instead of waiting for the
		// service's timer.
		ReflectionHelpers.callInstanceMethod(service, "CheckForJobNotifications");
		List<Notification> notifications = shadowOf(manager).getAllNotifications();
		assertEquals(1, notifications.size());
		assertEquals("New jobs for engineer in Aberdeen", shadowOf(notifications.get(0)).getContentText().toString());
		// Tapping the notification opens the home screen.
		assertEquals(Main.class.getName(), shadowOf(notifications.get(0).contentIntent).getSavedIntent().getComponent().getClassName());

		// A second check after clearing posts nothing, so the same new jobs are not reported
		// twice.
		manager.cancelAll();
		ReflectionHelpers.callInstanceMethod(service, "CheckForJobNotifications");
		assertEquals(0, shadowOf(manager).getAllNotifications().size());

		// The timer is read before destroy. java.util.Timer throws IllegalStateException on
		// schedule once it is cancelled, which proves destroy cancelled it. 3600000 ms is one
		// hour.
		Timer hourly = ReflectionHelpers.getField(service, "pollJobsTimer");
		controller.destroy();
		assertThrows(IllegalStateException.class, () -> hourly.schedule(new TimerTask() {
			public void run() {
			}
		}, 3600000));
	}
}
