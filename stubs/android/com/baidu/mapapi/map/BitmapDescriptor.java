// Stand-in for the Baidu map SDK (com.baidu.mapapi.map). An icon for a map overlay, kept as the
// drawable resource it was made from; nothing renders map icons on this machine.
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
