package talrevo.oilandgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import talrevo.oilandgas.host.AppTest;
import talrevo.oilandgas.host.Host;

public class HomeTest extends AppTest {

	@Test
	public void launchFetchesStartupMessageAndOpensSavedSearches() {
		Host.service.requests.clear();
		Host.start(SplashScreen.class, new Intent(Intent.ACTION_MAIN));
		Host.waitForStarted(SavedSearches.class);
		Host.waitFor(() -> Host.service.requests.stream().anyMatch(r -> r.startsWith("/messages?v=1.0&source=android-oilandgas")));
		assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(l -> l.msg.contains("screen=SplashScreen")));
	}
}
