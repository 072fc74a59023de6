package app.support;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of overlays drawn on one map together, added with addToMap and taken off with clear.
 * Subclasses say what to draw.
 */
public abstract class OverlayManager {

    public BaiduMap baiduMap;
    public List<Overlay> overlays = new ArrayList<>();

    public OverlayManager(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    /**
     * What this group draws.
     */
    public abstract List<OverlayOptions> getOverlayOptions();

    /**
     * Draws the group, replacing what it drew before.
     */
    public void addToMap() {
        clear();
        for (OverlayOptions options : getOverlayOptions()) {
            overlays.add(baiduMap.addOverlay(options));
        }
    }

    /**
     * Takes the group's overlays off the map. Overlays added by others stay.
     */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.remove();
        }
        overlays.clear();
    }

    /**
     * Moves and zooms the map so that every point of the group is in view.
     */
    public void zoomToSpan() {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        boolean hasPoint = false;
        for (OverlayOptions options : getOverlayOptions()) {
            if (options instanceof PolylineOptions) {
                for (LatLng point : ((PolylineOptions) options).getPoints()) {
                    builder.include(point);
                    hasPoint = true;
                }
            } else if (options instanceof MarkerOptions) {
                builder.include(((MarkerOptions) options).getPosition());
                hasPoint = true;
            }
        }
        if (hasPoint) {
            baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
        }
    }

    /**
     * A route as one line through the way points of all its steps, in order. A route with fewer
     * than two points draws nothing.
     */
    public static List<OverlayOptions> routeOptions(RouteLine<? extends RouteStep> routeLine, int color) {
        List<OverlayOptions> result = new ArrayList<>();
        if (routeLine == null || routeLine.getAllStep() == null) {
            return result;
        }
        List<LatLng> points = new ArrayList<>();
        for (RouteStep step : routeLine.getAllStep()) {
            if (step.getWayPoints() != null) {
                points.addAll(step.getWayPoints());
            }
        }
        if (points.size() >= 2) {
            result.add(new PolylineOptions().points(points).color(color));
        }
        return result;
    }
}
