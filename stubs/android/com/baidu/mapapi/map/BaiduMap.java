// Stand-in for the Baidu map SDK (com.baidu.mapapi.map). The map behind a MapView. There are no
// map tiles on this machine: the map keeps its status, its my-location layer state and the list
// of overlays added (getOverlayOptions lets a test see what is drawn), and applies status changes
// at once instead of animating them. Until a status sets one, the map has no centre (target null).
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    /** Degrees of longitude per pixel at zoom level 18; each level up halves it. */
    private static final double DEGREES_PER_PIXEL_AT_18 = 360.0 / 40075016.0;
    private static final float MIN_ZOOM = 4f;
    private static final float MAX_ZOOM = 21f;

    final List<Overlay> overlays = new ArrayList<>();
    private final View view;
    private MapStatus mapStatus = new MapStatus(null, 12f);
    private boolean myLocationEnabled;
    private MyLocationData locationData;
    private MyLocationConfiguration locationConfiguration =
            new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);

    BaiduMap(View view) {
        this.view = view;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    public void setMyLocationConfiguration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public MyLocationConfiguration getLocationConfiguration() {
        return locationConfiguration;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(this, options);
        overlays.add(overlay);
        return overlay;
    }

    /** The options of every overlay now on the map, oldest first. */
    public List<OverlayOptions> getOverlayOptions() {
        List<OverlayOptions> result = new ArrayList<>();
        for (Overlay overlay : overlays) {
            result.add(overlay.options);
        }
        return result;
    }

    public void clear() {
        overlays.clear();
    }

    public MapStatus getMapStatus() {
        return mapStatus;
    }

    public void setMapStatus(MapStatusUpdate update) {
        LatLng target = mapStatus.target;
        float zoom = mapStatus.zoom;
        if (update.status != null) {
            if (update.status.target != null) {
                target = update.status.target;
            }
            if (!Float.isNaN(update.status.zoom)) {
                zoom = update.status.zoom;
            }
        }
        if (update.bounds != null) {
            target = update.bounds.getCenter();
            zoom = fitZoom(update.bounds, zoom);
        }
        mapStatus = new MapStatus(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    /**
     * The largest zoom level at which the box fits in the view, treating degrees as flat. With a
     * view that has no size yet, or a box that is a single point, the zoom stays as it is.
     */
    private float fitZoom(LatLngBounds bounds, float zoom) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return zoom;
        }
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double span = Math.max(latSpan / view.getHeight(), lngSpan / view.getWidth());
        if (span <= 0) {
            return zoom;
        }
        return (float) Math.floor(18 + Math.log(DEGREES_PER_PIXEL_AT_18 / span) / Math.log(2));
    }
}
