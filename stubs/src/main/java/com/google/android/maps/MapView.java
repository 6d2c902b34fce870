/*
 * Stand-in for the Maps v1 add-on library: a plain View with a centre and a zoom level, projecting
 * positions to pixels with the Web Mercator projection of 256-pixel tiles. It fetches no tiles: it
 * draws only a plain background, light for the map and dark for the satellite mode. While it is
 * clickable, a drag pans it: the point under the finger stays under it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
	private static final int MAX_ZOOM = 21;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private boolean satellite = false;
	private final MapController controller = new MapController(this);
	private float lastX, lastY;

	public MapView(Context context, String apiKey) {
		super(context);
	}

	public MapController getController() {
		return controller;
	}

	public int getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) out = new Point();
				out.x = (int) Math.round(worldX(in.getLongitudeE6()) - worldX(center.getLongitudeE6()) + getWidth() / 2.0);
				out.y = (int) Math.round(worldY(in.getLatitudeE6()) - worldY(center.getLatitudeE6()) + getHeight() / 2.0);
				return out;
			}

			@Override
			public GeoPoint fromPixels(int x, int y) {
				double wx = worldX(center.getLongitudeE6()) + x - getWidth() / 2.0;
				double wy = worldY(center.getLatitudeE6()) + y - getHeight() / 2.0;
				double longitude = wx / worldSize() * 360.0 - 180.0;
				double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy / worldSize()))));
				return new GeoPoint((int) Math.round(latitude * 1e6), (int) Math.round(longitude * 1e6));
			}
		};
	}

	private double worldSize() {
		return 256.0 * (1 << zoom);
	}

	private double worldX(int longitudeE6) {
		return (longitudeE6 / 1e6 + 180.0) / 360.0 * worldSize();
	}

	private double worldY(int latitudeE6) {
		double sin = Math.sin(Math.toRadians(latitudeE6 / 1e6));
		return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? Color.rgb(0x2e, 0x4a, 0x2e) : Color.rgb(0xee, 0xe8, 0xd5));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isClickable()) return super.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			controller.setCenter(getProjection().fromPixels(
					Math.round(getWidth() / 2f - (event.getX() - lastX)), Math.round(getHeight() / 2f - (event.getY() - lastY))));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
