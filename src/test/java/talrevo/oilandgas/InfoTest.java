/*
 * Robolectric tests for the contact, advice, CV, apply and tweet screens, checking the intents
 * they start, the dialogs they show and the data they store. Network content comes from a local
 * stub server, and posted tweets are collected in Host.twitter. Host.waitForStarted(null) accepts
 * any started intent, which covers implicit intents such as map, dial, browser and email choosers.
 * Documents is a small content provider that stands in for a file manager sharing a CV, so the CV
 * import path can run through a real content URI.
 */
package talrevo.oilandgas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import talrevo.oilandgas.Provider.oAuthTwitterProvider;
import talrevo.oilandgas.host.AppTest;
import talrevo.oilandgas.host.Host;

public class InfoTest extends AppTest {

	/**
	 * Reads the displayed text of a TextView by id, for asserting on screen fields.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void contactMapsCallsEmailsAndLinks() {
		Activity contact = Host.start(Contact.class, new Intent());
		Host.click(contact, R.id.btnMapHongKong);
		// The map button builds a geo query from the office address instead of coordinates.
		assertEquals("geo:0,0?q=2 Example Road", Host.waitForStarted(null).getDataString());
		Host.click(contact, R.id.btnCallSingapore);
		// Calling asks for confirmation first. Only the neutral button goes on to start the tel:
		// intent.
		assertEquals("Call +15550100003 now?", Host.alert());
		Host.clickAlert(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("tel:+15550100003", Host.waitForStarted(null).getDataString());
		Host.click(contact, R.id.btnEmail);
		// The email is wrapped in a chooser, so the real message is the intent held in
		// EXTRA_INTENT.
		Intent email = Host.waitForStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@oilandgas.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		Host.click(contact, R.id.btnLinkedIn);
		// Social links come from string resources, so the test compares against the same resources
		// instead of fixed URLs.
		assertEquals(contact.getString(R.string.linkedin_url), Host.waitForStarted(null).getDataString());
		Host.click(contact, R.id.btnFacebook);
		assertEquals(contact.getString(R.string.facebook_url), Host.waitForStarted(null).getDataString());
		Host.click(contact, R.id.btnTwitter);
		assertEquals(contact.getString(R.string.twitter_url), Host.waitForStarted(null).getDataString());
	}

	@Test
	public void adviceDetailLoadsAPageOrShowsAnArticle() {
		// With a "url" extra the screen loads that page in its WebView and shows a progress dialog
		// while it loads.
		Activity page = Host.start(AdviceDetail.class, new Intent().putExtra("url", "http://localhost:8765/advice/page?cat=cv"));
		WebView web = page.findViewById(R.id.wvContent);
		assertEquals("http://localhost:8765/advice/page?cat=cv", shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Robolectric's WebView loads nothing, so the test fires onPageFinished itself. That
		// callback dismisses the dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://localhost:8765/advice/page?cat=cv");
		Host.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

		// With no "url" extra the screen shows an article from its extras. The description is
		// loaded as HTML data with a base URL, not as a page address.
		Activity article = Host.start(AdviceDetail.class, new Intent().putExtra("title", "Writing an offshore CV")
				.putExtra("date", "Mon Dec 07").putExtra("creator", "Morag Ellis").putExtra("description", "<html><b>BOSIET</b></html>"));
		assertEquals("Writing an offshore CV", text(article, R.id.txtTitle));
		assertEquals("Morag Ellis", text(article, R.id.txtCreator));
		assertEquals("Mon Dec 07", text(article, R.id.txtDate));
		assertEquals("<html><b>BOSIET</b></html>", shadowOf((WebView) article.findViewById(R.id.wvContent)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void adviceListsFeedArticlesAndOpensOne() {
		Advice advice = Host.start(Advice.class, new Intent());
		ListView list = advice.getListView();
		// The feed is fetched asynchronously, so the adapter appears only once loading ends.
		Host.waitFor(() -> list.getAdapter() != null);
		assertEquals(4, list.getCount());
		assertEquals("Writing an offshore CV", list.getAdapter().getItem(0).toString());
		shadowOf(list).performItemClick(0);
		Intent article = Host.waitForStarted(AdviceDetail.class);
		assertEquals("Morag Ellis", article.getStringExtra("creator"));
		// The article's description extra keeps its HTML markup, and only part of the date is
		// checked.
		assertTrue(article.getStringExtra("description").contains("<b>certificates</b>"));
		assertTrue(article.getStringExtra("date").contains("Dec 07"));
	}

	@Test
	public void adviceCategoriesOpenTheirPages() {
		AdviceCategories categories = Host.start(AdviceCategories.class, new Intent());
		ListView list = categories.getListView();
		Host.waitFor(() -> list.getAdapter() != null);
		// Clicking a category opens AdviceDetail in page mode with that category's URL.
		assertEquals("Interviews", list.getAdapter().getItem(1).toString());
		shadowOf(list).performItemClick(1);
		assertEquals("http://localhost:8765/advice/page?cat=interviews", Host.waitForStarted(AdviceDetail.class).getStringExtra("url"));
	}

	/** A document provider as a file manager shares a CV through. */
	public static class Documents extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Returns one row whose display name has a directory prefix. The import must drop that
		 * prefix, because the test expects the stored name to be just "cv.txt".
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor cursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			cursor.addRow(new Object[] { "shared/" + uri.getLastPathSegment() });
			return cursor;
		}
		/**
		 * Every URI reports a plain-text type.
		 */
		public String getType(Uri uri) { return "text/plain"; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void sharedCvIsCopiedListedAndPickedInSelectMode() throws Exception {
		Robolectric.setupContentProvider(Documents.class, "docs");
		Uri cv = Uri.parse("content://docs/cv.txt");
		// The copy is compared byte for byte with this array, so the import must preserve the
		// bytes exactly.
		byte[] pdf = { '%', 'P', 'D', 'F', '\r', '\n', (byte) 0xC7, 0, (byte) 0xFF, '\n', 'J', 'o' };
		// The resolver serves these bytes whenever the CV URI is opened.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(cv,
				() -> new ByteArrayInputStream(pdf));
		Activity none = Host.start(UserCVs.class, new Intent().putExtra("mode", "select_cv"));
		// Before any CV is imported, the screen shows its empty message.
		assertTrue(none.findViewById(R.id.txtNoCVs).isShown());

		// A VIEW intent with a content URI imports the document into the app's files directory and
		// confirms with an alert.
		Activity shared = Host.start(UserCVs.class, new Intent(Intent.ACTION_VIEW, cv));
		assertEquals("New CV added!", Host.alert());
		assertArrayEquals(pdf, Files.readAllBytes(new File(shared.getFilesDir(), "cv.txt").toPath()));
		assertEquals("cv.txt", ((ListView) shared.findViewById(R.id.lvCVs)).getAdapter().getItem(0));
		// The imported CV is still listed by a fresh instance, so the list comes from stored
		// files.
		assertEquals("cv.txt", ((ListView) Host.start(UserCVs.class, new Intent()).findViewById(R.id.lvCVs)).getAdapter().getItem(0));
		// Sharing a document with the same name again asks before overwriting instead of copying
		// silently.
		Host.start(UserCVs.class, new Intent(Intent.ACTION_VIEW, cv));
		assertEquals("A CV with this name already exists. Overwrite?", Host.alert());

		// In select mode the heading changes, and picking a row returns the file name as the
		// activity result.
		Activity select = Host.start(UserCVs.class, new Intent().putExtra("mode", "select_cv"));
		assertEquals("Select CV", text(select, R.id.txtHeading));
		shadowOf((ListView) select.findViewById(R.id.lvCVs)).performItemClick(0);
		assertEquals("cv.txt", shadowOf(select).getResultIntent().getStringExtra("cv_filename"));
	}

	@Test
	public void applyByEmailNeedsACvThenAttachesIt() {
		Activity apply = Host.start(Apply.class, new Intent().putExtra("title", "Geophysicist").putExtra("email", "careers@basin-geo.example"));
		// Apply highlights the second nav-bar section.
		assertEquals(Color.WHITE, ((TextView) apply.findViewById(R.id.txtMenu2)).getCurrentTextColor());
		Host.click(apply, R.id.btnApply);
		// Applying without a chosen CV only shows an alert and starts nothing.
		assertEquals("You have not selected a CV", Host.alert());
		Host.click(apply, R.id.btnSelectCV);
		Intent pick = Host.waitForStarted(UserCVs.class);
		assertEquals("select_cv", pick.getStringExtra("mode"));
		// Feeds back the result the CV picker would return, as if a CV had been chosen there.
		shadowOf(apply).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("cv_filename", "cv.txt"));
		assertEquals("cv.txt", text(apply, R.id.txtCVFilename));
		Host.click(apply, R.id.btnApply);
		Intent email = Host.waitForStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("careers@basin-geo.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The chosen CV is attached from the app's files directory as a file URI, and the subject
		// is the title after a fixed prefix.
		assertEquals(Uri.fromFile(new File(apply.getFilesDir(), "cv.txt")), email.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("Job Application:Geophysicist"));
	}

	@Test
	public void applyByFormNeedsAllFieldsThenEmailsThem() {
		Activity form = Host.start(ApplyComposeEmail.class, new Intent().putExtra("jobTitle", "Geophysicist").putExtra("email", "careers@basin-geo.example"));
		((EditText) form.findViewById(R.id.txtName)).setText("Jo Bloggs");
		((EditText) form.findViewById(R.id.txtEmail)).setText("jo@example.com");
		((EditText) form.findViewById(R.id.txtTelephone)).setText("0123");
		Host.click(form, R.id.btnSend);
		// All four fields are required, so leaving contact preferences empty blocks sending.
		assertEquals("Please fill in all fields", Host.alert());
		((EditText) form.findViewById(R.id.txtContactPrefs)).setText("Mornings");
		Host.click(form, R.id.btnSend);
		// When the form is complete, a notice comes first. Its neutral button opens the email
		// chooser.
		assertEquals("Please hit Send on the following email to apply for this role.", Host.alert());
		Host.clickAlert(AlertDialog.BUTTON_NEUTRAL);
		Intent email = Host.waitForStarted(null).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Application for the role of: Geophysicist", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The entered fields are written into the message body with labels.
		assertTrue(email.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("Contact Prefs: Mornings"));
		Host.click(form, R.id.btnCancel);
		assertTrue(form.isFinishing());
	}

	@Test
	public void tweetAuthorisesInTheBrowserPostsAndForgets() throws Exception {
		// Clearing the cached static provider makes Tweet build a new one, so its state comes only
		// from stored credentials.
		ReflectionHelpers.setStaticField(Tweet.class, "oaProvider", null);
		Activity tweet = Host.start(Tweet.class, new Intent().putExtra("tweet_text", "Hiring drillers"));
		assertEquals("You are not currently authenticated", text(tweet, R.id.txtAuthStatus));
		Host.click(tweet, R.id.btnTweetTest);
		Intent browser = Host.waitForStarted(null);
		// Without credentials, tweeting first sends the user to the browser to authorise a request
		// token.
		assertTrue(browser.getDataString().startsWith("https://twitter.com/oauth/authorize?oauth_token="));

		// The fake service answers the authorise URL with a redirect. Redirects are turned off so
		// the Location header, the app's callback URI, can be read.
		HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
		page.setInstanceFollowRedirects(false);
		Uri callback = Uri.parse(page.getHeaderField("Location"));
		// Opening Tweet with the callback finishes authorisation, posts the pending text and
		// closes the screen.
		Activity back = Host.start(Tweet.class, new Intent(Intent.ACTION_VIEW, callback));
		Host.waitFor(back::isFinishing);
		assertTrue(Host.twitter.statuses.contains("Hiring drillers"));

		// Cleared again to show that being authenticated now comes from stored tokens, not the
		// in-memory provider.
		ReflectionHelpers.setStaticField(Tweet.class, "oaProvider", null);
		Activity again = Host.start(Tweet.class, new Intent().putExtra("tweet_text", "Hiring divers"));
		assertEquals("You are already authenticated to reply", text(again, R.id.txtAuthStatus));
		Host.click(again, R.id.btnTweetTest);
		Host.waitFor(again::isFinishing);
		assertTrue(Host.twitter.statuses.contains("Hiring divers"));

		Activity forget = Host.start(Tweet.class, new Intent().putExtra("tweet_text", "x"));
		// Forgetting the OAuth details resets the status text and turns Twitter off in the
		// provider.
		Host.click(forget, R.id.btnForgetOAuth);
		assertEquals("You are not currently authenticated", text(forget, R.id.txtAuthStatus));
		assertFalse(new oAuthTwitterProvider(forget).isTwitterEnabled());
	}
}
