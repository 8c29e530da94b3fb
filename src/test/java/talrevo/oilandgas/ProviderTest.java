/*
 * Tests for the data layer: the saved-job shortlist kept by JobProvider, search rows kept by
 * DBAdapter, and the XML and RSS readers fed by the local stub server or a temporary file.
 */
package talrevo.oilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import talrevo.oilandgas.Provider.DBAdapter;
import talrevo.oilandgas.Provider.JobProvider;
import talrevo.oilandgas.Provider.JobResult;
import talrevo.oilandgas.Provider.RSSItem;
import talrevo.oilandgas.Provider.SearchParameters;
import talrevo.oilandgas.Provider.SimpleXMLParser;
import talrevo.oilandgas.host.AppTest;

public class ProviderTest extends AppTest {

	@Test
	public void savedJobKeepsEveryFieldThroughTheShortlist() {
		JobProvider provider = new JobProvider(RuntimeEnvironment.getApplication());
		// The fields hold separators such as |, ;, &, ~ and a newline, plus an empty salary, so
		// the stored string form must round-trip them unchanged.
		JobResult odd = new JobResult(7, "http://x/?a=1&b=2|3", "Rig | Crew; 100%", "Bergen, Vestland", "", "Line one\nline ~two");
		provider.SaveJob(odd);
		JobResult dated = new JobResult(8, "l", "Diver", "Lerwick", "€1", "s");
		dated.setImportDate("2026-12-01");
		provider.SaveJob(dated);
		// The same job is saved twice, yet only two jobs are listed, so saving is keyed on the job
		// id.
		provider.SaveJob(dated);

		JobResult[] saved = provider.GetSavedJobs();
		assertEquals(2, saved.length);
		assertEquals(odd.ToPrefsString(), saved[0].ToPrefsString());
		assertEquals("Rig | Crew; 100%", saved[0].getTitle());
		assertEquals("Line one\nline ~two", saved[0].getSummary());
		// An import date that was never set reads back as null, not as an empty string.
		assertNull(saved[0].getImportDate());
		assertEquals("2026-12-01", saved[1].getImportDate());
		provider.DeleteSavedJob(7);
		assertEquals(8, provider.GetSavedJobs()[0].getID());
	}

	@Test
	public void searchesAreInsertedUpdatedReadAndDeleted() {
		DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication()).open();
		SearchParameters search = new SearchParameters();
		search.setCategory("Subsea");
		search.setLocation("Stavanger");
		search.setIsRegional(true);
		int id = (int) db.insertSearch(search);
		// With no keywords, the title uses the category before "in location".
		assertEquals("Subsea in Stavanger", db.getSearch(id).toString());
		assertTrue(db.getSearch(id).getIsRegional());

		search.setKeywords("pipeline");
		search.setEnableNotifications(true);
		// An update keeps the row id. Once keywords are set, they replace the category in the
		// title.
		db.updateSearch(id, search);
		SearchParameters read = db.getAllSearches().get(0);
		assertEquals(id, read.getID());
		assertEquals("pipeline in Stavanger", read.toString());
		assertTrue(read.getEnableNotifications());

		db.deleteSearch(id);
		// A deleted id reads back as null, not as an exception.
		assertNull(db.getSearch(id));
		assertTrue(db.getAllSearches().isEmpty());
		db.close();
	}

	@Test
	public void xmlParserReadsAttributesAndChildElementsAndSurvivesNoServer() throws Exception {
		SimpleXMLParser towns = new SimpleXMLParser();
		// parseData gathers one Hashtable for each element with the given name. For "loc" the keys
		// are that element's attributes.
		towns.parseData(new URL("http://localhost:8765/locations/match?location=aber"), "loc");
		List<Hashtable<String, String>> found = towns.getResults();
		assertEquals(2, found.size());
		assertEquals("Aberdeen", found.get(0).get("n"));
		assertEquals("false", found.get(0).get("x"));
		assertEquals("Fife", found.get(1).get("c"));

		SimpleXMLParser feed = new SimpleXMLParser();
		// For "item" the keys are child element names, and the description keeps its markup as
		// text.
		feed.parseData(new URL("http://localhost:8765/advice/feed"), "item");
		assertEquals("Lars Hauge", feed.getResults().get(1).get("author"));
		assertEquals("<p>Expect questions on your last project; bring numbers on production, safety and cost.</p>", feed.getResults().get(1).get("description"));

		SimpleXMLParser none = new SimpleXMLParser();
		// Nothing listens on port 1. The failed connection leaves the results empty and throws
		// nothing.
		none.parseData(new URL("http://localhost:1/nothing"), "loc");
		assertTrue(none.getResults().isEmpty());
	}

	@Test
	public void feedItemWithNoDateIsListedUndated() throws Exception {
		File feed = File.createTempFile("feed", ".xml");
		Files.writeString(feed.toPath(), "<rss><channel><item><title>Undated</title><description>d</description></item></channel></rss>");
		// A file URI works as a feed source. An item with no date is still listed, with a null
		// date.
		List<RSSItem> items = new JobProvider(RuntimeEnvironment.getApplication()).GetRSS(feed.toURI().toString());
		assertEquals("Undated", items.get(0).get_title());
		assertNull(items.get(0).get_date());
	}
}
