/*
 * Shares mutable settings and an Android Context through public static fields.
 */
package app.config;

import android.content.Context;

public final class CommonConfig {
    public static int codeOne = 285;
    public static byte flag = 1;
    public static int codeTwo = 290;
    public static Context context;
    public static int appState;
}
