// Stand-in for the Baidu map SDK (com.baidu.mapapi.map). One overlay on a BaiduMap, as returned by
// addOverlay; remove() takes it off the map's overlay list.
package com.baidu.mapapi.map;

public class Overlay {

    final BaiduMap map;
    final OverlayOptions options;

    Overlay(BaiduMap map, OverlayOptions options) {
        this.map = map;
        this.options = options;
    }

    public void remove() {
        map.overlays.remove(this);
    }
}
