/*
 * Runs each subclass's tests under Robolectric and calls Host.startServices before every test,
 * which starts the services only on the first call.
 */
package talrevo.oilandgas.host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every test runs the app under Robolectric with the stand-in services up. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	@Before
	public void startServices() throws Exception {
		Host.startServices();
	}
}
