// Stand-in for the map SDK's map view, written from the app's calls. A plain View that holds a centre, a zoom level
// (6 to 19), a path and markers, and paints them on a plain background over 256-pixel Web-Mercator tiles. A finger
// drag moves the centre; zooming in and out is animated by DraggingAnimateThread, with this view as its callback.
package com.cysanix.Tmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.LinkedHashMap;

public class TMapView extends View implements DraggingAnimateThread.DraggingCallback {

	public enum TMapLogoPositon { POSITION_BOTTOMRIGHT }

	public interface OnApiKeyListenerCallback {
		void SKPMapApikeySucceed();
		void SKPMapApikeyFailed(String errorMsg);
	}

	public interface OnEnableScrollWithZoomLevelCallback {
		void onEnableScrollWithZoomLevelEvent(float zoom, TMapPoint centerPoint);
	}

	public interface OnDisableScrollWithZoomLevelCallback {
		void onDisableScrollWithZoomLevelEvent(float zoom, TMapPoint centerPoint);
	}

	/** Fractional Web-Mercator tile numbers, read by DraggingAnimateThread. */
	static class MapUtils {
		double getTileNumberX(double zoom, double lon, double lat) {
			return (lon + 180) / 360 * Math.pow(2, zoom);
		}

		double getTileNumberY(double zoom, double lon, double lat) {
			double rad = Math.toRadians(lat);
			return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2 * Math.pow(2, zoom);
		}
	}

	/** Tile rows count downwards (southwards), which DraggingAnimateThread reads as a positive order. */
	static class MapLayer {
		int getVIndexOrder() {
			return 1;
		}
	}

	private static final int TILE_SIZE = 256;

	final MapUtils mapUtils = new MapUtils();
	final MapLayer map = new MapLayer();

	private final DraggingAnimateThread mAnimator = new DraggingAnimateThread(this);
	private final Paint mPaint = new Paint();
	private volatile double mLatitude;
	private volatile double mLongitude;
	private volatile float mZoom = 16;
	private volatile float mRotate;
	private TMapPolyLine mPath;
	private Bitmap mPathStartIcon;
	private Bitmap mPathEndIcon;
	private final LinkedHashMap<String, TMapMarkerItem> mMarkers = new LinkedHashMap<String, TMapMarkerItem>();
	private OnEnableScrollWithZoomLevelCallback mEnableScrollListener;
	private OnDisableScrollWithZoomLevelCallback mDisableScrollListener;
	private float mTouchX;
	private float mTouchY;
	private boolean mDragging;

	String apiKey;
	OnApiKeyListenerCallback apiKeyListener;
	int language;
	boolean iconVisibility;
	int mapType;
	boolean compassMode;
	boolean trackingMode;
	TMapLogoPositon logoPosition;

	public TMapView(Context context) {
		super(context);
		mAnimator.setDraggingCallback(this);
	}

	public void setSKPMapApiKey(String key) {
		// The key is only stored. It is never checked, and the listener set below is never called,
		// whereas the SDK's view authenticates the key and reports the result through
		// OnApiKeyListenerCallback.
		apiKey = key;
	}

	public void setOnApiKeyListener(OnApiKeyListenerCallback listener) {
		apiKeyListener = listener;
	}

	public void setLanguage(int language) {
		this.language = language;
	}

	public void setIconVisibility(boolean visible) {
		iconVisibility = visible;
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public void setCompassMode(boolean compass) {
		// Compass and tracking modes are only stored. Unlike the SDK's view in these modes,
		// nothing here turns the map with the device heading or follows the device's location.
		compassMode = compass;
	}

	public void setTrackingMode(boolean tracking) {
		trackingMode = tracking;
	}

	public void setTMapLogoPosition(TMapLogoPositon position) {
		logoPosition = position;
	}

	public void setOnEnableScrollWithZoomLevelListener(OnEnableScrollWithZoomLevelCallback listener) {
		mEnableScrollListener = listener;
	}

	public void setOnDisableScrollWithZoomLevelListener(OnDisableScrollWithZoomLevelCallback listener) {
		mDisableScrollListener = listener;
	}

	public void setCenterPoint(double longitude, double latitude) {
		mLongitude = longitude;
		mLatitude = latitude;
		postInvalidate();
	}

	public TMapPoint getCenterPoint() {
		return new TMapPoint(mLatitude, mLongitude);
	}

	public void setZoomLevel(int zoomLevel) {
		mZoom = Math.max(6, Math.min(19, zoomLevel));
		postInvalidate();
	}

	public int getZoomLevel() {
		return Math.round(mZoom);
	}

	public int getZoom() {
		return getZoomLevel();
	}

	public TMapPoint getLeftTopPoint() {
		return toPoint(centerX() - getWidth() / 2f, centerY() - getHeight() / 2f);
	}

	public TMapPoint getRightBottomPoint() {
		return toPoint(centerX() + getWidth() / 2f, centerY() + getHeight() / 2f);
	}

	/** Shows the given path in place of the one shown before. */
	public void addTMapPath(TMapPolyLine path) {
		mPath = path;
		postInvalidate();
	}

	public void removeTMapPath() {
		mPath = null;
		postInvalidate();
	}

	/** The icons drawn at the start and at the end of the path. */
	public void setTMapPathIcon(Bitmap start, Bitmap end) {
		mPathStartIcon = start;
		mPathEndIcon = end;
	}

	/** Adds the marker, replacing any marker held under the same id. */
	public void addMarkerItem(String id, TMapMarkerItem marker) {
		mMarkers.put(id, marker);
		postInvalidate();
	}

	public void MapZoomIn() {
		if (getZoomLevel() < 19) {
			mAnimator.startDraggingZooming(mZoom, getZoomLevel() + 1);
		}
	}

	public void MapZoomOut() {
		if (getZoomLevel() > 6) {
			mAnimator.startDraggingZooming(mZoom, getZoomLevel() - 1);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mTouchX = event.getX();
			mTouchY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging) {
				mDragging = true;
				if (mEnableScrollListener != null) {
					mEnableScrollListener.onEnableScrollWithZoomLevelEvent(mZoom, getCenterPoint());
				}
			}
			drag(mTouchX, mTouchY, event.getX(), event.getY(), false);
			mTouchX = event.getX();
			mTouchY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				if (mDisableScrollListener != null) {
					mDisableScrollListener.onDisableScrollWithZoomLevelEvent(mZoom, getCenterPoint());
				}
			}
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Only a flat background colour is painted here, and no map tiles are fetched or drawn,
		// unlike the SDK's view, which shows the map itself beneath the path and markers.
		canvas.drawColor(0xFFE8E4D8);
		canvas.save();
		canvas.rotate(mRotate, getWidth() / 2f, getHeight() / 2f);
		TMapPolyLine path = mPath;
		if (path != null && !path.points.isEmpty()) {
			mPaint.setColor(path.lineColor);
			mPaint.setStrokeWidth(path.lineWidth);
			for (int i = 1; i < path.points.size(); i++) {
				TMapPoint a = path.points.get(i - 1);
				TMapPoint b = path.points.get(i);
				canvas.drawLine(screenX(a), screenY(a), screenX(b), screenY(b), mPaint);
			}
			drawIcon(canvas, mPathStartIcon, path.points.get(0));
			drawIcon(canvas, mPathEndIcon, path.points.get(path.points.size() - 1));
		}
		for (TMapMarkerItem marker : mMarkers.values()) {
			if (marker.visible == 2) {
				drawIcon(canvas, marker.icon, marker.getTMapPoint());
			}
		}
		canvas.restore();
	}

	private void drawIcon(Canvas canvas, Bitmap icon, TMapPoint point) {
		if (icon != null) {
			canvas.drawBitmap(icon, screenX(point) - icon.getWidth() / 2f, screenY(point) - icon.getHeight() / 2f, null);
		}
	}

	// World pixels at the current zoom, and their conversion to screen pixels and back to a point.

	private double centerX() {
		return mapUtils.getTileNumberX(mZoom, mLongitude, mLatitude) * TILE_SIZE;
	}

	private double centerY() {
		return mapUtils.getTileNumberY(mZoom, mLongitude, mLatitude) * TILE_SIZE;
	}

	private float screenX(TMapPoint p) {
		return (float) (mapUtils.getTileNumberX(mZoom, p.getLongitude(), p.getLatitude()) * TILE_SIZE - centerX() + getWidth() / 2f);
	}

	private float screenY(TMapPoint p) {
		return (float) (mapUtils.getTileNumberY(mZoom, p.getLongitude(), p.getLatitude()) * TILE_SIZE - centerY() + getHeight() / 2f);
	}

	private TMapPoint toPoint(double x, double y) {
		double world = TILE_SIZE * Math.pow(2, mZoom);
		double lon = x / world * 360 - 180;
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
		return new TMapPoint(lat, lon);
	}

	// DraggingAnimateThread.DraggingCallback: the animator moves, zooms and turns the map through these.

	@Override
	public void drag(float startX, float startY, float endX, float endY, boolean callListener) {
		TMapPoint p = toPoint(centerX() - (endX - startX), centerY() - (endY - startY));
		setCenterPoint(p.getLongitude(), p.getLatitude());
	}

	@Override
	public void zoom(float zoom, boolean callListener) {
		mZoom = zoom;
		postInvalidate();
	}

	@Override
	public void zoomStart(int startZoom, int endZoom) {
	}

	@Override
	public void zoomEnd(float zoom) {
		setZoomLevel(Math.round(zoom));
	}

	@Override
	public void setTMapPoint(double latitude, double longitude, boolean callListener) {
		setCenterPoint(longitude, latitude);
	}

	@Override
	public void rotate(float degree) {
		mRotate = degree;
		postInvalidate();
	}

	@Override
	public float getRotateData() {
		return mRotate;
	}
}
