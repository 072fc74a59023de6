package common.base.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.baidu.location.BDLocation;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.HttpManager;
import org.xutils.x;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.support.AppContext;

/**
 * App-wide helpers: the login token, toasts, the loading dialog, the status bar, and the stay-date
 * arithmetic the booking screens share.
 */
public class AppUtils {

    /** Login token, sent as the "token" header; empty when logged out. */
    public static String token = "";

    // The activity that the next argument-less showLoading() shows its dialog on.
    private static Activity loadingActivity;
    private static Dialog loadingDialog;

    private static final String DAY = "yyyy-MM-dd";
    private static final String MONTH_TITLE = "yyyy年MM月";
    private static final String[] WEEKDAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static void setStatusBar(Activity activity, boolean darkText, int colorRes) {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(activity, colorRes));
        if (darkText && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /** Whether a location result holds a fix (GPS, cache, offline or network) rather than an error code. */
    public static boolean hasFix(BDLocation location) {
        int type = location.getLocType();
        return type == BDLocation.TypeGpsLocation || type == BDLocation.TypeCacheLocation
                || type == BDLocation.TypeOffLineLocation || type == BDLocation.TypeNetWorkLocation;
    }

    /** Compares dotted version names part by part as whole numbers, so "1.10" is newer than "1.9". */
    public static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            int x = i < pa.length ? Integer.parseInt(pa[i].trim()) : 0;
            int y = i < pb.length ? Integer.parseInt(pb[i].trim()) : 0;
            if (x != y) {
                return x < y ? -1 : 1;
            }
        }
        return 0;
    }

    public static boolean hasNotch(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            return insets != null && insets.getDisplayCutout() != null;
        }
        return false;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** Binds the loading dialog to this activity, for the argument-less show and hide calls. */
    public static void initLoading(Activity activity) {
        loadingActivity = activity;
    }

    public static void showLoading(Activity activity) {
        initLoading(activity);
        showLoading();
    }

    public static void showLoading() {
        hideLoading();
        if (loadingActivity == null || loadingActivity.isFinishing()) {
            return;
        }
        loadingDialog = new Dialog(loadingActivity);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(new ProgressBar(loadingActivity));
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    public static void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }

    public static void hideKeyboard() {
        if (loadingActivity != null && loadingActivity.getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) loadingActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(loadingActivity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /** Reads the saved login token back from the preferences, before a request sends it. */
    public static void refreshToken() {
        Context context = AppContext.getContext();
        if (context != null) {
            token = context.getSharedPreferences("solraro", Context.MODE_PRIVATE).getString("token", token);
        }
    }

    public static IWXAPI createWxApi(Context context, String appId) {
        return WXAPIFactory.createWXAPI(context, appId);
    }

    public static HttpManager http() {
        return x.http();
    }

    public static String maskPhone(String phone) {
        if (phone == null || phone.length() < 11) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** Check-in default: today, yyyy-MM-dd. */
    public static String defaultStartDate() {
        return new SimpleDateFormat(DAY, Locale.CHINA).format(new Date());
    }

    /** Check-out default: tomorrow, yyyy-MM-dd. */
    public static String defaultEndDate() {
        return addDays(defaultStartDate(), 1);
    }

    public static String addDays(String date, int days) {
        Calendar calendar = parse(date, DAY);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(DAY, Locale.CHINA).format(calendar.getTime());
    }

    /** Nights between two yyyy-MM-dd dates. */
    public static int daysBetween(String start, String end) {
        long millis = parse(end, DAY).getTimeInMillis() - parse(start, DAY).getTimeInMillis();
        return (int) Math.round(millis / 86400000.0);
    }

    /** yyyy-MM-dd to "MM月dd日". */
    public static String formatDate(String date) {
        return new SimpleDateFormat("MM月dd日", Locale.CHINA).format(parse(date, DAY).getTime());
    }

    /** yyyy-MM-dd to "周一" ... "周日". */
    public static String formatWeekday(String date) {
        return WEEKDAYS[parse(date, DAY).get(Calendar.DAY_OF_WEEK) - 1];
    }

    /** "yyyy年MM月" to the month before. */
    public static String previousMonth(String month) {
        return shiftMonth(month, -1);
    }

    /** "yyyy年MM月" to the month after. */
    public static String nextMonth(String month) {
        return shiftMonth(month, 1);
    }

    /** A yyyy-MM-dd date to the last day of its month. */
    public static String getMonthEnd(String date) {
        Calendar calendar = parse(date, DAY);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return new SimpleDateFormat(DAY, Locale.CHINA).format(calendar.getTime());
    }

    private static String shiftMonth(String month, int amount) {
        Calendar calendar = parse(month, MONTH_TITLE);
        calendar.add(Calendar.MONTH, amount);
        return new SimpleDateFormat(MONTH_TITLE, Locale.CHINA).format(calendar.getTime());
    }

    private static Calendar parse(String text, String pattern) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat(pattern, Locale.CHINA).parse(text));
        } catch (ParseException e) {
            throw new IllegalArgumentException(text, e);
        }
        return calendar;
    }
}
