/*
 * Adds the shared main menu and JobProvider's menu actions to tab activities.
 */
package talrevo.oilandgas.Provider;

import talrevo.oilandgas.R;

import android.app.TabActivity;
import android.view.Menu;

public class TabActivityWithMenu extends TabActivity {
	/**
	 * Subclasses set this to true to show no menu items.
	 */
	protected boolean c_blnDisableMenu = false;
	
	@Override
	public boolean onCreateOptionsMenu (Menu menu) {
		if (!c_blnDisableMenu) {
	    getMenuInflater().inflate(R.menu.main_menu, menu);
	    JobProvider jp = new JobProvider(this);
	    jp.BuildMenuActions(this, menu);
		}
	    return super.onCreateOptionsMenu(menu);
	}
}
