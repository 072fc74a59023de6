// Stand-in for the Baidu map SDK (com.baidu.mapapi). The coordinate systems a caller can pick
// with SDKInitializer.setCoordType; nothing converts between them on this machine.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
