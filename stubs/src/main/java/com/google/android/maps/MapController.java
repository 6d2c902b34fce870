/*
 * Stand-in for the Maps v1 add-on library: moves and zooms its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mapView.center = point;
		mapView.invalidate();
	}

	/** Returns the zoom level set, kept within 1 and the view's maximum. */
	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(zoomLevel, mapView.getMaxZoomLevel()));
		mapView.invalidate();
		return mapView.zoom;
	}

	/** Returns false when the zoom level could not change. */
	public boolean zoomIn() {
		int zoom = mapView.zoom;
		return setZoom(zoom + 1) != zoom;
	}

	public boolean zoomOut() {
		int zoom = mapView.zoom;
		return setZoom(zoom - 1) != zoom;
	}
}
