// Stand-in for Mapbox 9's MapView (a native renderer): makes its MapboxMap on onCreate, hands it to
// getMapAsync callers on the main looper, keeps markers and camera there, and draws a placeholder
// (a solid colour with each marker's icon where it falls) instead of map tiles.
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private static final String STATE_CAMERA = "mapbox_cameraPosition";

    private final List<OnMapReadyCallback> mapReadyCallbacks = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MapboxMap createdMap;
    private MapboxMap mapboxMap;
    private boolean destroyed;

    private final Runnable mapReady = new Runnable() {
        @Override
        public void run() {
            if (destroyed) {
                return;
            }
            mapboxMap = createdMap;
            List<OnMapReadyCallback> callbacks = new ArrayList<>(mapReadyCallbacks);
            mapReadyCallbacks.clear();
            for (OnMapReadyCallback callback : callbacks) {
                callback.onMapReady(mapboxMap);
            }
        }
    };

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * The Mapbox view throws a MapboxConfigurationException when Mapbox.getInstance has not been
     * called first. This stub makes no such check and only makes the view draw its grey
     * placeholder.
     */
    private void init() {
        setWillNotDraw(false);
        setBackgroundColor(Color.rgb(0xD6, 0xD6, 0xD6));
    }

    public void onCreate(Bundle savedInstanceState) {
        if (createdMap != null) {
            return;
        }
        createdMap = new MapboxMap(this);
        if (savedInstanceState != null) {
            double[] camera = savedInstanceState.getDoubleArray(STATE_CAMERA);
            if (camera != null) {
                createdMap.restoreCameraPosition(new CameraPosition(new LatLng(camera[0], camera[1]), camera[2]));
            }
        }
        mainHandler.post(mapReady);
    }

    /** Calls back at once when the map is ready, otherwise once it is (on the main looper). */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mapboxMap == null) {
            mapReadyCallbacks.add(callback);
        } else {
            callback.onMapReady(mapboxMap);
        }
    }

    public void onStart() {
        invalidate();
    }

    public void onResume() {
        invalidate();
    }

    // Nothing renders continuously here, so pausing, stopping and low memory have nothing to release.
    public void onPause() {
    }

    public void onStop() {
    }

    public void onLowMemory() {
    }

    public void onDestroy() {
        destroyed = true;
        mainHandler.removeCallbacks(mapReady);
        mapReadyCallbacks.clear();
        if (createdMap != null) {
            createdMap.onDestroy();
        }
        mapboxMap = null;
    }

    /**
     * Only the target and zoom are saved here, as a double array. The Mapbox view saves the whole
     * camera, including bearing and tilt, together with its UI settings.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (createdMap != null) {
            CameraPosition camera = createdMap.getCameraPosition();
            outState.putDoubleArray(STATE_CAMERA,
                    new double[]{camera.target.getLatitude(), camera.target.getLongitude(), camera.zoom});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mapboxMap == null) {
            return;
        }
        for (Marker marker : mapboxMap.getMarkers()) {
            float[] point = mapboxMap.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon().getBitmap();
            canvas.drawBitmap(icon, point[0] - icon.getWidth() / 2f, point[1] - icon.getHeight(), null);
        }
    }
}
