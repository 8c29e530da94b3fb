/*
 * Adds logout to the account API: it removes the stored user ID, so GetUserID returns null
 * afterwards.
 */
package talrevo.oilandgas.Provider;

import android.content.Context;

/**
 * The account as the menu and Main see it: logging out forgets the user that OilAndGasAPI stored.
 */
public class MyJobGroupProvider extends OilAndGasAPI {
	
	public MyJobGroupProvider(Context appContext) {
		super(appContext);
	}
	
	public void logout() {
		SetUserID(null);
	}
}
