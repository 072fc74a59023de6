// Stand-in for the Baidu location SDK (com.baidu.location). Listener base class that
// LocationClient calls with each location result; on this machine that is a "no fix" result
// unless a test hands in a fix (see LocationClient.setTestFix).
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
