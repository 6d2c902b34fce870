/*
 * Stand-in for the Maps v1 add-on library: converts between positions and the pixels of a MapView.
 */
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	Point toPixels(GeoPoint in, Point out);

	GeoPoint fromPixels(int x, int y);
}
