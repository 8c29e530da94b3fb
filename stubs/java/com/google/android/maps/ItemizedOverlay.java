/*
 * Stand-in for Google Maps v1 (com.google.android.maps), which a renderer provides on a device and
 * no registry serves. It keeps the state the app sets and finds tapped items, and draws no map.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/** A list of markers that subclasses supply through createItem and size. */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	private final List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again from the subclass. */
	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	protected boolean onTap(int index) {
		return false;
	}

	/** A tap at a point taps the item standing there. */
	@Override
	public boolean onTap(GeoPoint p, MapView mapView) {
		for (int i = 0; i < items.size(); i++) {
			GeoPoint itemPoint = items.get(i).getPoint();
			// Only a tap at exactly the item's microdegree coordinates hits here, whereas the
			// library hit-tests each marker's drawn bounds.
			if (itemPoint.getLatitudeE6() == p.getLatitudeE6() && itemPoint.getLongitudeE6() == p.getLongitudeE6()) {
				return onTap(i);
			}
		}
		return false;
	}
}
