/*
 * Stand-in for the map add-on's Projection: turns a GeoPoint into screen pixels.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);
}
