/*
 * Stand-in for the map add-on's MapView. No map tiles are rendered: the view keeps the centre and
 * zoom that its controller sets, holds the overlay list and draws each overlay on a plain green
 * background, and projects positions onto its pixels around the centre. At zoom level z the world's
 * 360 degrees of longitude span 256 * 2^z pixels, as on the tiled map; latitude uses the same scale.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {
	GeoPoint mCenter = new GeoPoint(0, 0);
	int mZoomLevel = 1;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() { return mController; }

	public GeoPoint getMapCenter() { return mCenter; }

	public int getZoomLevel() { return mZoomLevel; }

	public List<Overlay> getOverlays() { return mOverlays; }

	public Projection getProjection() {
		return new Projection() {
			@Override
			public Point toPixels(GeoPoint in, Point out) {
				double pixelsPerE6 = 256 * Math.pow(2, mZoomLevel) / 360E6;
				if (out == null) {
					out = new Point();
				}
				out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mCenter.getLongitudeE6()) * pixelsPerE6);
				out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mCenter.getLatitudeE6()) * pixelsPerE6);
				return out;
			}
		};
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(0xFFC8E6C9);
		for (Overlay overlay : mOverlays) {
			overlay.draw(canvas, this, true);
			overlay.draw(canvas, this, false);
		}
	}
}
