/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which a renderer provides on a device and
 * no registry serves. It keeps the state the app sets and finds tapped items, and draws no map.
 */
package com.google.android.maps;

import android.app.Activity;

/** The activity that holds a MapView. */
public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
