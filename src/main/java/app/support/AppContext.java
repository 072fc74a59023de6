package app.support;

import android.app.Application;
import android.content.Context;

import org.xutils.x;

import common.base.util.AppUtils;

/**
 * Holds the application context for code that has no screen at hand, and readies what needs it
 * at start: xUtils and the saved login token.
 */
public class AppContext {

    private static Context context;

    public static void init(Application application) {
        context = application.getApplicationContext();
        x.Ext.init(application);
        AppUtils.refreshToken();
    }

    public static Context getContext() {
        return context;
    }
}
