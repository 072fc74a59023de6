// Stand-in for the Baidu map SDK (com.baidu.mapapi.map). Base of the descriptions a caller hands
// to BaiduMap.addOverlay.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
