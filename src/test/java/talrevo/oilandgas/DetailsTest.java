/*
 * Robolectric tests of the job details screen, its map screen, the login screen, applying for jobs
 * and the saved-jobs shortlist. They run against the service reachable through Host, which records
 * applications in Host.service. Job 101 has full details including contract, phone and
 * coordinates; job 103 takes applications on the employer's own site; job 999 has no details. Each
 * test drives screens through Host helpers and checks the intents and dialogs that result.
 */
package talrevo.oilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.JobResult;
import talrevo.oilandgas.Provider.OilAndGasAPI;
import talrevo.oilandgas.host.AppTest;
import talrevo.oilandgas.host.Host;

public class DetailsTest extends AppTest {

	/**
	 * Builds the intent JobDetails is opened with: the summary fields go in as extras, and the
	 * link carries the job ID as its id query parameter.
	 */
	static Intent details(int id, String title) {
		Bundle job = new Bundle();
		job.putInt("id", id);
		job.putString("link", "http://localhost:8765/jobs/view?id=" + id);
		job.putString("title", title);
		job.putString("location", "Aberdeen, Aberdeenshire");
		job.putString("salary", "£72,000 per annum");
		job.putString("summary", "The summary");
		return new Intent(RuntimeEnvironment.getApplication(), JobDetails.class).putExtras(job);
	}

	/**
	 * Returns only once the description differs from the summary extra, which is how the test
	 * knows the full details have arrived.
	 */
	private static JobDetails loaded(Intent intent) {
		JobDetails details = Host.start(JobDetails.class, intent);
		TextView description = details.findViewById(R.id.txtDescription);
		Host.waitFor(() -> !description.getText().toString().equals("The summary"));
		return details;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void detailsShowSummaryThenFullDetailsAndSaveEmailCallAndMap() {
		// After create alone, the description still holds the summary passed in the intent.
		ActivityController<JobDetails> controller = Robolectric.buildActivity(JobDetails.class, details(101, "Senior Drilling Engineer")).create();
		assertEquals("The summary", text(controller.get(), R.id.txtDescription));
		JobDetails details = loaded(details(101, "Senior Drilling Engineer"));
		assertTrue(text(details, R.id.txtDescription).startsWith("Lead the well planning team"));
		assertEquals("Permanent", text(details, R.id.txtContractType));

		Host.click(details, R.id.btnSaveJob);
		// A fresh screen for the same job also starts with the button disabled, so the saved state
		// comes from storage rather than from this activity.
		assertFalse(details.findViewById(R.id.btnSaveJob).isEnabled());
		assertEquals("Job saved to your shortlist", Host.alert());
		assertFalse(Host.start(JobDetails.class, details(101, "Senior Drilling Engineer")).findViewById(R.id.btnSaveJob).isEnabled());

		Host.click(details, R.id.btnEmailJob);
		// The mail intent is the EXTRA_INTENT of the started intent, as it is when a chooser wraps
		// it.
		Intent email = Host.waitForStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Oil and Gas Jobs Job: Senior Drilling Engineer", email.getStringExtra(Intent.EXTRA_SUBJECT));

		Host.click(details, R.id.btnCallJob);
		assertEquals("Call +441224000101 now?", Host.alert());
		// The call dialog's confirming button is the neutral one, and clicking it starts an
		// ACTION_CALL with a tel: URI built from the job's phone number.
		Host.clickAlert(AlertDialog.BUTTON_NEUTRAL);
		Intent call = Host.waitForStarted(null);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:+441224000101", call.getDataString());

		Host.click(details, R.id.btnMapJob);
		Intent map = Host.waitForStarted(JobDetailsOnMap.class);
		// The coordinates come from the full details and reach the map screen as the lat and long
		// extras.
		assertEquals(57.1497, map.getDoubleExtra("lat", 0), 1e-9);
		assertEquals(-2.0943, map.getDoubleExtra("long", 0), 1e-9);
	}

	@Test
	public void jobOnMapHasOneMarkerUnlessItHasNoCoordinates() {
		Intent intent = details(101, "Senior Drilling Engineer").setClass(RuntimeEnvironment.getApplication(), JobDetailsOnMap.class);
		Activity map = Host.start(JobDetailsOnMap.class, intent.putExtra("lat", 57.1497).putExtra("long", -2.0943));
		MapView mapView = map.findViewById(R.id.myGMap);
		assertEquals(1, ((ItemizedOverlay<?>) mapView.getOverlays().get(0)).size());
		// The map is centred on the job: 57.1497 degrees becomes 57149700 in microdegrees.
		assertEquals(57149700, mapView.getMapCenter().getLatitudeE6());
		Host.click(map, R.id.btnNewSearch);
		// New search returns to Main with newsearch set to the string true, not a boolean.
		assertEquals("true", Host.waitForStarted(Main.class).getStringExtra("newsearch"));
		Host.click(map, R.id.btnJobDetails);
		// Job details finishes the map screen rather than starting another details screen.
		assertTrue(map.isFinishing());

		// Coordinates of exactly 0,0 are treated as unknown, so no marker is added.
		Activity nowhere = Host.start(JobDetailsOnMap.class, intent.putExtra("lat", 0.0).putExtra("long", 0.0));
		assertEquals(0, ((ItemizedOverlay<?>) ((MapView) nowhere.findViewById(R.id.myGMap)).getOverlays().get(0)).size());
		// The back key is sent as a down and then an up event, and together they finish the
		// screen.
		nowhere.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		nowhere.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(nowhere.isFinishing());
	}

	@Test
	public void jobWithNoFullDetailsStillOpensLoginMapCallAndApply() throws Exception {
		JobDetails details = Host.start(JobDetails.class, details(999, "Closed Job"));
		// Waits until the latest dialog stops showing, which for job 999 means the lookup ended
		// without details.
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		Host.click(details, R.id.btnApply);
		// Logged out, Apply opens Login, and the job's summary travels with it.
		assertEquals("The summary", Host.waitForStarted(Login.class).getStringExtra("summary"));
		Host.click(details, R.id.btnMapJob);
		// Without details there are no coordinates, so the map intent carries no lat extra.
		assertFalse(Host.waitForStarted(JobDetailsOnMap.class).hasExtra("lat"));
		Host.click(details, R.id.btnCallJob);
		// Without a phone number, Call shows an error instead of starting a call.
		assertEquals("Failed to invoke call", Host.alert());
		Host.clickAlert(AlertDialog.BUTTON_NEUTRAL);
		// Logging in directly through the API stores a user ID, so the next Apply posts to the
		// service, which refuses the closed job.
		new OilAndGasAPI(RuntimeEnvironment.getApplication()).Login("jsmith", "drill123");
		Host.click(details, R.id.btnApply);
		assertEquals("This job is no longer open", Host.alert());
	}

	@Test
	public void applyingLoggedOutAsksForLoginRefusesAWrongPasswordThenSends() {
		JobDetails details = loaded(details(101, "Senior Drilling Engineer"));
		Host.click(details, R.id.btnApply);
		Intent loginIntent = Host.waitForStarted(Login.class);
		// Robolectric only records a started intent, so the captured intent is opened here as a
		// real Login activity.
		Activity login = Host.start(Login.class, loginIntent);
		((EditText) login.findViewById(R.id.txtUsername)).setText("jsmith");
		((EditText) login.findViewById(R.id.txtPassword)).setText("wrong");
		Host.click(login, R.id.btnLogin);
		assertEquals("Wrong user name or password", Host.alert());
		// A wrong password keeps Login open so the user can try again.
		assertFalse(login.isFinishing());

		((EditText) login.findViewById(R.id.txtPassword)).setText("drill123");
		Host.click(login, R.id.btnLogin);
		Host.waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// On success Login returns RESULT_OK with the user ID from the service in the userid
		// extra.
		assertEquals("U1001", shadowOf(login).getResultIntent().getStringExtra("userid"));

		// Delivering Login's result to the details screen sends the application straight away,
		// without a second click on Apply.
		shadowOf(details).receiveResult(loginIntent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
		assertEquals("Your application for Senior Drilling Engineer has been sent to hr@northsea-drilling.example", Host.alert());
		// The service records each application as the user ID and the job reference separated by a
		// space; job 101's reference is OG-101.
		assertTrue(Host.service.applications.contains("U1001 OG-101"));
	}

	@Test
	public void applyingForAWebJobOffersTheEmployersPage() throws Exception {
		// Logged in beforehand, so Apply posts at once and the reply names the employer's page.
		new OilAndGasAPI(RuntimeEnvironment.getApplication()).Login("akhan", "subsea99");
		JobDetails details = loaded(details(103, "HSE Advisor"));
		Host.click(details, R.id.btnApply);
		assertTrue(Host.alert().startsWith("The employer takes applications for HSE Advisor on its own site"));
		// The positive button opens that page as an ACTION_VIEW intent.
		Host.clickAlert(AlertDialog.BUTTON_POSITIVE);
		Intent web = Host.waitForStarted(null);
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://localhost:8765/jobs/view?id=103&apply=1", web.getDataString());
	}

	@Test
	public void loginCanEmailTheJobOrBeCancelled() {
		// Login needs only the title and link extras for its send button to build the email.
		Activity login = Host.start(Login.class, new Intent().putExtra("title", "Geophysicist").putExtra("link", "http://x/1"));
		Host.click(login, R.id.btnSend);
		Intent email = Host.waitForStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Oil and Gas Jobs Job: Geophysicist", email.getStringExtra(Intent.EXTRA_SUBJECT));
		Host.click(login, R.id.btnCancel);
		assertTrue(login.isFinishing());
		// Cancel finishes Login with RESULT_CANCELED, so no application follows.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
	}

	@Test
	public void unknownJobHasNoDetails() {
		// GetJobDetails returns null for a job the service does not know.
		assertNull(new JobProvider(RuntimeEnvironment.getApplication()).GetJobDetails(999));
	}

	@Test
	public void shortlistListsOpensDeletesAndClearsSavedJobs() {
		JobProvider provider = new JobProvider(RuntimeEnvironment.getApplication());
		// Jobs are saved directly through JobProvider, so the shortlist has to read them from
		// storage when it starts.
		provider.SaveJob(new JobResult(101, "l1", "Senior Drilling Engineer", "Aberdeen, Aberdeenshire", "s", "sum"));
		provider.SaveJob(new JobResult(124, "l2", "Geophysicist", "Stavanger, Rogaland", "s", "sum"));
		FavouriteJobs shortlist = Host.start(FavouriteJobs.class, new Intent());
		ListView list = shortlist.getListView();
		assertEquals(2, list.getCount());
		// Asks the adapter for row 1 directly to check what the second saved job shows.
		android.view.View row = list.getAdapter().getView(1, null, list);
		assertEquals("Geophysicist", ((TextView) row.findViewById(R.id.txtFavouriteJobTitle)).getText().toString());
		assertEquals("Stavanger, Rogaland", ((TextView) row.findViewById(R.id.txtFavouriteJobLocation)).getText().toString());

		// Tapping a row opens that job's details, identified by its ID.
		list.performItemClick(row, 1, 0);
		assertEquals(124, Host.waitForStarted(JobDetails.class).getIntExtra("id", 0));
		// The row's delete button removes only that job, here 124, and the list refreshes while
		// job 101 remains saved.
		row.findViewById(R.id.btnDeleteFavouriteJob).performClick();
		assertEquals(1, shortlist.getListView().getCount());
		assertEquals(101, provider.GetSavedJobs()[0].getID());
		// Remove all clears every saved job and empties the list.
		Host.click(shortlist, R.id.btnRemoveAllFavouriteJobs);
		assertEquals(0, shortlist.getListView().getCount());
	}
}
