/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which a renderer provides on a device and
 * no registry serves. It keeps the state the app sets and finds tapped items, and draws no map.
 */
package com.google.android.maps;

/** Something laid over the map; a tap at a point is offered to each overlay. */
public abstract class Overlay {
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
