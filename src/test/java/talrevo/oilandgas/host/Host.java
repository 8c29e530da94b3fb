/*
 * Keeps the service instances in static fields that outlive each test, so state such as
 * service.requests carries over unless a test clears it. Waiting means repeatedly idling the main
 * looper until a condition holds or 15 seconds pass, and started activities are taken one at a
 * time from the application shadow, each one consumed as it is read.
 */
package talrevo.oilandgas.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.JobService;
import stubs.TwitterStandIn;

/** The host's part in tests: the stand-in services, the main looper and started activities. */
public final class Host {
	public static JobService service;
	public static TwitterStandIn twitter;

	/**
	 * The null check under the class lock starts the servers once per JVM; every later test reuses
	 * them on the fixed port.
	 */
	public static synchronized void startServices() throws Exception {
		if (service == null) {
			service = JobService.start(JobService.PORT, new File("stubs/jobservice.xml"));
			twitter = TwitterStandIn.start(new File("stubs/twitter.p12"), "stubpass".toCharArray());
		}
	}

	/** Idles the main looper until the condition holds, while worker threads finish. */
	public static void waitFor(BooleanSupplier condition) {
		// The condition is checked after each idle, and the 10 ms sleep between tries lets worker
		// threads post their results.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> activity, Intent intent) {
		return Robolectric.buildActivity(activity, intent).setup().get();
	}

	/** Waits for the next activity started, and starts it. */
	public static Activity follow(Class<? extends Activity> expected) {
		Intent intent = waitForStarted(expected);
		return start(expected, intent);
	}

	public static Intent waitForStarted(Class<?> expected) {
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so each call sees the next one;
		// the one-slot array carries it out of the lambda.
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// A null expected class accepts any activity; otherwise a different class fails the test
		// with its name.
		if (expected != null && !next[0].getComponent().getClassName().equals(expected.getName())) {
			throw new AssertionError("Started " + next[0].getComponent().getClassName());
		}
		return next[0];
	}

	/** Waits for an alert and gives its message. */
	public static String alert() {
		// ProgressDialog is an AlertDialog subclass, so it is excluded to keep loading dialogs
		// from being taken as alerts.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	public static void clickAlert(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		// Idling after the click runs whatever the click posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Weak keys drop an activity's entry once the activity is collected, and one Resources object
	 * per activity is reused on every getResources call.
	 */
	private static final Map<Activity, Resources> flagged = Collections.synchronizedMap(new WeakHashMap<>());

	/** An activity's resources answering other values for some strings (id, value, ...), as a test's flag. */
	public static Resources strings(Activity activity, Resources base, Object... idsAndValues) {
		// computeIfAbsent keeps the pairs from the first call for each activity. The copy shares
		// base's implementation, so only getString(int) is redirected: for
		// (R.string.search_location_type, "dropdownhardcode"), asking for that id gives
		// "dropdownhardcode" and any other id falls through to base. Pairs alternate Integer id
		// and String value.
		return flagged.computeIfAbsent(activity, a -> new Resources(base.getClassLoader()) {
			{
				setImpl(base.getImpl());
			}

			@Override
			public String getString(int asked) {
				for (int i = 0; i < idsAndValues.length; i += 2) {
					if ((Integer) idsAndValues[i] == asked) {
						return (String) idsAndValues[i + 1];
					}
				}
				return super.getString(asked);
			}
		});
	}
}
