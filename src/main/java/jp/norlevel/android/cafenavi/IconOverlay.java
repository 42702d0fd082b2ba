/*
 * Draws a fixed set of bitmaps on a map, each at its geographic point shifted by a pixel offset
 * worked out once in the constructor.
 */
package jp.norlevel.android.cafenavi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

 public class IconOverlay extends Overlay {
	private final Bitmap[] mIcon;
	private final int[] mIconOffsetX;
	private final int[] mIconOffsetY;
    private final GeoPoint[] mPoint;
    private final int mCount;
    
    public IconOverlay(Bitmap[] icons, GeoPoint[] points) {
    	mIcon = icons;
    	mPoint = points;
    	mIconOffsetX = new int[icons.length];
    	mIconOffsetY = new int[icons.length];
        // The count comes from points, so icons needs at least that many entries. Entry 0 is
        // centred on its point; later entries sit with their bottom centre on the point, so a
        // 20×30 pin gets the offset (−10, −30).
        mCount = points.length;
    	mIconOffsetX[0] = -mIcon[0].getWidth() / 2;
    	mIconOffsetY[0] = -mIcon[0].getHeight() / 2;
        for(int i = 1; i < mCount; ++i) {
        	mIconOffsetX[i] = -mIcon[i].getWidth() / 2;
        	mIconOffsetY[i] = -mIcon[i].getHeight();
        }
    }
    
    /**
     * A single icon, centred on its point.
     */
    public IconOverlay(Bitmap icon, GeoPoint point) {
    	mIcon = new Bitmap[1];
    	mPoint = new GeoPoint[1];
    	mIconOffsetX = new int[1];
    	mIconOffsetY = new int[1];
        mCount = 1;
        
        mIcon[0] = icon;
        mPoint[0] = point;
        mIconOffsetX[0] = -mIcon[0].getWidth() / 2;
        mIconOffsetY[0] = -mIcon[0].getHeight() / 2;
    }
    
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		super.draw(canvas, mapView, shadow);
		// Drawing only on the non-shadow pass paints each icon once per frame.
		if(!shadow) {
	        Projection projection = mapView.getProjection();
	        Point point = new Point();
            for(int i = 0; i < mCount; ++i) {
            	projection.toPixels(mPoint[i], point);
            	point.offset(mIconOffsetX[i], mIconOffsetY[i]);
            	canvas.drawBitmap(mIcon[i], point.x, point.y, null);
            }
        }
	}
 }
