// Stand-in for the JPush SDK (cn.jpush.android.service). The SDK's service base class, which an
// app subclasses and declares so the SDK can run in its process; with no push connection on this
// machine it does no work and cannot be bound.
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class JCommonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
