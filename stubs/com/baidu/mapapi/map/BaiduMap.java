// Stand-in for the Baidu map SDK's BaiduMap: keeps the map status, overlays, the info window and the
// my-location data of a MapView and calls the listeners. A status change (setMapStatus/animateMapStatus)
// calls the OnMapStatusChangeListener; a tap on the MapView calls the OnMarkerClickListener for the
// top marker under it, else the OnMapClickListener.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	/** a tap this close to a marker (in pixels) clicks it */
	private static final int TOUCH_SLOP = 40;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerDragListener {
	}

	final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapView view;
	private MapStatus status = new MapStatus(Places.here(), 12);
	private int mapType = MAP_TYPE_NORMAL;
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private OnMarkerClickListener markerClickListener;
	private OnMapStatusChangeListener statusListener;
	private OnMapClickListener mapClickListener;
	private OnMarkerDragListener markerDragListener;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public float getMinZoomLevel() {
		return 3;
	}

	public MapStatus getMapStatus() {
		return status;
	}

	/**
	 * All three status callbacks fire at once and synchronously here; the Baidu SDK calls them
	 * while the map moves.
	 */
	public void setMapStatus(MapStatusUpdate u) {
		float zoom = Float.isNaN(u.zoom) ? status.zoom : Math.max(getMinZoomLevel(), Math.min(getMaxZoomLevel(), u.zoom));
		status = new MapStatus(u.target != null ? u.target : status.target, zoom);
		if (statusListener != null) {
			statusListener.onMapStatusChangeStart(status);
			statusListener.onMapStatusChange(status);
			statusListener.onMapStatusChangeFinish(status);
		}
		placeInfoWindow();
	}

	public void animateMapStatus(MapStatusUpdate u) {
		setMapStatus(u);
	}

	/**
	 * durationMs is ignored and the map jumps at once; the Baidu SDK animates over that time.
	 */
	public void animateMapStatus(MapStatusUpdate u, int durationMs) {
		setMapStatus(u);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/**
	 * Kept but never drawn here; the Baidu SDK shows a location marker on the map.
	 */
	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay o = options.build();
		o.map = this;
		overlays.add(o);
		return o;
	}

	public void clear() {
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			o.remove();
		}
		hideInfoWindow();
	}

	/** shows the window's view in the MapView above its point; a null window is ignored */
	public void showInfoWindow(InfoWindow window) {
		if (window == null) {
			return;
		}
		hideInfoWindow();
		infoWindow = window;
		if (window.view.getParent() instanceof ViewGroup) {
			((ViewGroup) window.view.getParent()).removeView(window.view);
		}
		view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		placeInfoWindow();
	}

	private void placeInfoWindow() {
		if (infoWindow != null) {
			Point p = getProjection().toScreenLocation(infoWindow.position);
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) infoWindow.view.getLayoutParams();
			lp.leftMargin = p.x;
			lp.topMargin = p.y - infoWindow.yOffset;
			infoWindow.view.setLayoutParams(lp);
		}
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerClickListener = l;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) {
		statusListener = l;
	}

	public void setOnMapClickListener(OnMapClickListener l) {
		mapClickListener = l;
	}

	/**
	 * Never called here, because markers can't be dragged; the Baidu SDK reports drags of
	 * draggable markers.
	 */
	public void setOnMarkerDragListener(OnMarkerDragListener l) {
		markerDragListener = l;
	}

	public Projection getProjection() {
		return new Projection(status, view.getWidth(), view.getHeight());
	}

	/** a tap on the map view at (x, y) */
	void tap(int x, int y) {
		Projection pr = getProjection();
		Marker hit = null;
		for (Overlay o : overlays) {
			if (o instanceof Marker && ((Marker) o).position != null && (hit == null || o.zIndex >= hit.zIndex)) {
				Point p = pr.toScreenLocation(((Marker) o).position);
				if (Math.abs(p.x - x) <= TOUCH_SLOP && Math.abs(p.y - y) <= TOUCH_SLOP) {
					hit = (Marker) o;
				}
			}
		}
		if (hit != null && markerClickListener != null && markerClickListener.onMarkerClick(hit)) {
			return;
		}
		if (hit == null && mapClickListener != null) {
			mapClickListener.onMapClick(pr.fromScreenLocation(new Point(x, y)));
		}
	}
}
