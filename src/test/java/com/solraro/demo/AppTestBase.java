package com.solraro.demo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendStandIn;
import common.base.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Runs a test against the backend stand-in, logged out unless the test logs in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected BackendStandIn backend;

    @Before
    public void startBackend() throws Exception {
        AppUtils.token = "";
        backend = BackendStandIn.start();
    }

    @After
    public void stopBackend() {
        backend.close();
    }

    /** Logs in the way LoginActivity leaves it: the token in memory and in the preferences. */
    protected void logIn(String token, String mobile) {
        AppUtils.token = token;
        RuntimeEnvironment.getApplication().getSharedPreferences("solraro", Context.MODE_PRIVATE).edit()
                .putString("token", token).putString("mobile", mobile).commit();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    protected static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    protected static String text(View view, int id) {
        return text(view.findViewById(id));
    }

    protected static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    protected static String nextClass(Activity activity) {
        return next(activity).getComponent().getClassName();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent.setClassName("com.solraro.demo", type.getName())).setup().get();
    }

    /** Types the digits on the shared PIN pad (ll_1..ll_9 = 1..9, ll_11 = 0) and lets the 500 ms submit run. */
    protected static void typePin(Dialog dialog, String pin) {
        int[] keys = {R.id.ll_11, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6, R.id.ll_7,
                R.id.ll_8, R.id.ll_9};
        for (char digit : pin.toCharArray()) {
            dialog.findViewById(keys[digit - '0']).performClick();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** The screen opens with no dialog left up (a loading dialog shows only while a request runs). */
    protected static void assertNoDialogShowing() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    /**
     * FileProvider keeps the roots it resolved in a static cache; each Robolectric test has a new
     * data folder, so a cache left by an earlier test would point at the old one.
     */
    protected static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** The bound row at position, laid out first if the list has not been. */
    protected static View row(RecyclerView list, int position) {
        idle();
        if (list.findViewHolderForAdapterPosition(position) == null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
        }
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** A row's view of the RecyclerView recyclerId under root, laid out (again) so that its holder is bound. */
    protected static View row(View root, int recyclerId, int position) {
        RecyclerView recyclerView = root.findViewById(recyclerId);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        recyclerView.layout(0, 0, 1080, 4000);
        return recyclerView.getLayoutManager().findViewByPosition(position);
    }

    protected static View row(Activity activity, int recyclerId, int position) {
        return row(activity.getWindow().getDecorView(), recyclerId, position);
    }

    /** How many requests to method and exact path have been answered so far. */
    protected int answered(String method, String path) {
        int count = 0;
        for (BackendStandIn.Request request : backend.requests()) {
            if (request.answered && request.method.equals(method) && request.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** Idles until the n-th request to method and exact path has been answered and handled. */
    protected BackendStandIn.Request awaitNth(String method, String path, int n) {
        BackendStandIn.idleUntil(() -> answered(method, path) >= n, 10000);
        return backend.await(method, path);
    }
}
