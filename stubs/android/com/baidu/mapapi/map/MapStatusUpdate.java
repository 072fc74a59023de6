// Stand-in for the Baidu map SDK (com.baidu.mapapi.map). A change of map status, either to a given
// status or to fit a box of points; BaiduMap applies it.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {

    final MapStatus status;
    final LatLngBounds bounds;

    MapStatusUpdate(MapStatus status, LatLngBounds bounds) {
        this.status = status;
        this.bounds = bounds;
    }
}
