// Stand-in for the MobSDK core (com.mob), which ShareSDK needs initialised. It keeps the
// application context it is given; nothing is registered with a server on this machine.
package com.mob;

import android.content.Context;

public class MobSDK {

    private static Context context;

    public static void init(Context context) {
        MobSDK.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
