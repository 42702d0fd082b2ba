/*
 * Stand-in for the map add-on's MapController: sets the centre and zoom of its MapView.
 */
package com.google.android.maps;

public class MapController {
	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.mCenter = point;
		mMapView.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mMapView.mZoomLevel = zoomLevel;
		mMapView.invalidate();
		return mMapView.mZoomLevel;
	}
}
