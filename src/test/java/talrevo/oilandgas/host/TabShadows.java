/*
 * Lets tabbed screens run their real framework code under Robolectric, with the
 * LocalActivityManager shadow creating each tab's activity itself. started maps tab ids to
 * controllers in start order, currentId names the tab shown, and resumed records whether the host
 * has been resumed. That flag decides whether switching tabs pauses the old one and resumes the
 * new one, and dispatchResume, dispatchPause, dispatchStop and dispatchDestroy carry the host's
 * lifecycle down to the tabs.
 */
package talrevo.oilandgas.host;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host side of tabbed screens: Robolectric fakes TabHost, TabActivity and ActivityGroup, so these
 * empty shadows let the real classes run, and the LocalActivityManager shadow starts each tab's
 * activity inside its TabActivity the way the device does.
 */
public class TabShadows {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class TabActivities {
		@RealObject
		LocalActivityManager real;
		/**
		 * Insertion order makes dispatchStop and removeAllActivities act on tabs in the order they
		 * were first started.
		 */
		private final Map<String, ActivityController<? extends Activity>> started = new LinkedHashMap<>();
		private String currentId;
		private boolean resumed;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			ActivityController<? extends Activity> child = started.get(id);
			if (resumed && currentId != null && !id.equals(currentId)) {
				started.get(currentId).pause();
			}
			if (child == null) {
				Activity parent = ReflectionHelpers.getField(real, "mParent");
				child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
				// The callbacks are registered before create so that Adopt runs in
				// onActivityPreCreated, ahead of the child's onCreate.
				child.get().registerActivityLifecycleCallbacks(new Adopt(parent));
				// postCreate is given null because there is no saved state to restore.
				child.create().start().postCreate(null);
				started.put(id, child);
			}
			if (resumed && !id.equals(currentId)) {
				child.resume();
			}
			currentId = id;
			return child.get().getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return currentId == null ? null : started.get(currentId).get();
		}

		@Implementation
		protected String getCurrentId() {
			return currentId;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return started.containsKey(id) ? started.get(id).get() : null;
		}

		@Implementation
		protected void dispatchResume() {
			resumed = true;
			if (currentId != null) {
				started.get(currentId).resume();
			}
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			// The resumed check keeps a tab from being paused twice when the host pauses again.
			if (resumed && currentId != null) {
				started.get(currentId).pause();
			}
			resumed = false;
		}

		@Implementation
		protected void dispatchStop() {
			// Stops every started tab, not only the current one.
			started.values().forEach(ActivityController::stop);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			// All tabs are destroyed whether or not the host is finishing.
			removeAllActivities();
		}

		@Implementation
		protected void removeAllActivities() {
			started.values().forEach(ActivityController::destroy);
			started.clear();
			currentId = null;
		}

		@Implementation
		protected Window destroyActivity(String id, boolean finish) {
			// An unknown id returns null without touching any tab.
			ActivityController<? extends Activity> child = started.remove(id);
			if (child == null) {
				return null;
			}
			child.destroy();
			return child.get().getWindow();
		}
	}

	/** Makes the tab's activity a child of the TabActivity before its onCreate runs. */
	private static class Adopt implements Application.ActivityLifecycleCallbacks {
		private final Activity parent;

		Adopt(Activity parent) {
			this.parent = parent;
		}

		@Override
		public void onActivityPreCreated(Activity child, Bundle state) {
			// Sets the framework field, the window container and the shadow's parent, so getParent
			// and the window both point at the TabActivity while onCreate runs.
			ReflectionHelpers.setField(Activity.class, child, "mParent", parent);
			child.getWindow().setContainer(parent.getWindow());
			((ShadowActivity) Shadow.extract(child)).setParent(parent);
		}

		/**
		 * Only the pre-create step does anything; the other callbacks are required by the
		 * interface and left empty.
		 */
		public void onActivityCreated(Activity a, Bundle b) { }
		public void onActivityStarted(Activity a) { }
		public void onActivityResumed(Activity a) { }
		public void onActivityPaused(Activity a) { }
		public void onActivityStopped(Activity a) { }
		public void onActivitySaveInstanceState(Activity a, Bundle b) { }
		public void onActivityDestroyed(Activity a) { }
	}
}
