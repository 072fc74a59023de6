package app.support;

import android.graphics.Color;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.search.route.WalkingRouteLine;

import java.util.List;

/**
 * Draws a walking route as a line on the map.
 */
public class WalkingRouteOverlay extends OverlayManager {

    /**
     * The route to draw, set before addToMap.
     */
    public WalkingRouteLine routeLine;

    public WalkingRouteOverlay(BaiduMap baiduMap) {
        super(baiduMap);
    }

    @Override
    public List<OverlayOptions> getOverlayOptions() {
        return routeOptions(routeLine, Color.rgb(0x2E, 0x8B, 0x57));
    }
}
