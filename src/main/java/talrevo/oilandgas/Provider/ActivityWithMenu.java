/*
 * Base activity that adds the shared main menu to any subclass, unless the subclass sets
 * c_blnDisableMenu before the menu is created.
 */
package talrevo.oilandgas.Provider;

import talrevo.oilandgas.R;

import android.app.Activity;
import android.view.Menu;

public class ActivityWithMenu extends Activity {
	protected boolean c_blnDisableMenu = false;
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		// The plain-activity twin of TabActivityWithMenu: the same shared menu and actions.
		if (!c_blnDisableMenu) {
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    // A new JobProvider is made on each menu creation to attach the menu items' actions to
	    // this activity.
	    JobProvider jp = new JobProvider(this);
	    jp.BuildMenuActions(this, menu);
		}
	    return super.onCreateOptionsMenu(menu);
	}
}
