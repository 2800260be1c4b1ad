// Stand-in for Mapbox 9's MapboxMap (drawn by a native renderer there): keeps the style URL, the
// markers and the camera; camera changes are applied at once and the MapView redrawn.
package com.mapbox.mapboxsdk.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.mapboxsdk.annotations.IconFactory;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public final class MapboxMap {

    static final double MAX_ZOOM = 25.5;
    static final double TILE_SIZE = 512.0;
    private static final double MAX_MERCATOR_LATITUDE = 85.051128779806;

    private final MapView mapView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<>();
    private long nextMarkerId;
    private Style style;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);

    MapboxMap(MapView mapView) {
        this.mapView = mapView;
    }

    /** Loads the style asynchronously: the callback runs on the main looper, unless another style was set meanwhile. */
    public void setStyle(String uri, final Style.OnStyleLoaded callback) {
        final Style requested = new Style(uri);
        style = requested;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (style == requested && callback != null) {
                    callback.onStyleLoaded(requested);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions markerOptions) {
        Marker marker = markerOptions.getMarker();
        if (marker.getIcon() == null) {
            marker.setIcon(IconFactory.getInstance(mapView.getContext()).defaultMarker());
        }
        marker.setId(nextMarkerId++);
        markers.add(marker);
        mapView.invalidate();
        return marker;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Removes every marker. */
    public void clear() {
        markers.clear();
        mapView.invalidate();
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        CameraPosition position = update.getCameraPosition(this);
        if (position != null) {
            cameraPosition = position;
            mapView.invalidate();
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    void restoreCameraPosition(CameraPosition position) {
        cameraPosition = position;
    }

    /**
     * The camera that shows the bounds inside the map view less the padding (left, top, right,
     * bottom, in pixels), in Web Mercator with 512-dp tiles. Before the view has a size the zoom is
     * left as it is and only the centre moves.
     */
    public CameraPosition getCameraForLatLngBounds(LatLngBounds bounds, int[] padding) {
        double west = mercatorX(bounds.getLonWest());
        double east = mercatorX(bounds.getLonEast());
        double north = mercatorY(bounds.getLatNorth());
        double south = mercatorY(bounds.getLatSouth());
        LatLng center = new LatLng(latitudeOf((north + south) / 2), ((west + east) / 2) * 360.0 - 180.0);

        float density = mapView.getResources().getDisplayMetrics().density;
        double width = (mapView.getWidth() - padding[0] - padding[2]) / density;
        double height = (mapView.getHeight() - padding[1] - padding[3]) / density;
        double zoom = cameraPosition.zoom;
        if (width > 0 && height > 0) {
            double scale = Math.min(width / (TILE_SIZE * (east - west)), height / (TILE_SIZE * (south - north)));
            zoom = Math.max(0, Math.min(MAX_ZOOM, Math.log(scale) / Math.log(2)));
        }
        return new CameraPosition(center, zoom);
    }

    /** Where a position falls in the map view, in pixels, for the current camera. */
    float[] toScreenLocation(LatLng position) {
        double worldSize = TILE_SIZE * Math.pow(2, cameraPosition.zoom) * mapView.getResources().getDisplayMetrics().density;
        double x = (mercatorX(position.getLongitude()) - mercatorX(cameraPosition.target.getLongitude())) * worldSize;
        double y = (mercatorY(position.getLatitude()) - mercatorY(cameraPosition.target.getLatitude())) * worldSize;
        return new float[]{(float) (mapView.getWidth() / 2.0 + x), (float) (mapView.getHeight() / 2.0 + y)};
    }

    void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        markers.clear();
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    private static double mercatorY(double latitude) {
        double lat = Math.toRadians(Math.max(-MAX_MERCATOR_LATITUDE, Math.min(MAX_MERCATOR_LATITUDE, latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    private static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }
}
