package app.support;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.List;

/**
 * Draws a driving route as a line on the map.
 */
public class DrivingRouteOverlay extends OverlayManager {

    /**
     * The route to draw, set before addToMap.
     */
    public DrivingRouteLine routeLine;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return routeOptions(routeLine, Color.rgb(0x1E, 0x90, 0xFF));
    }
}
