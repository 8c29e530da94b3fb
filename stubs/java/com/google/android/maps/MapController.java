/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which a renderer provides on a device and
 * no registry serves. It keeps the state the app sets and finds tapped items, and draws no map.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.center = point;
	}

	public boolean setZoom(int zoomLevel) {
		mapView.zoomLevel = Math.max(1, Math.min(MapView.MAX_ZOOM, zoomLevel));
		return true;
	}

	/** Zooms in as far as a span of these microdegrees still fits, one halving a level. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		double span = Math.max(Math.max(latSpanE6, lonSpanE6), 1);
		// Ignores the view's size, unlike the library; a 45,000,000 span gives level 3.
		setZoom((int) Math.floor(Math.log(360e6 / span) / Math.log(2)));
	}
}
