package backend;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.solraro.demo.HomeActivity;
import com.solraro.demo.MainActivity;
import com.solraro.demo.R;
import com.solraro.demo.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): runs the launcher under Robolectric with the backend stand-in serving
 * stubs/backend/start-routes.json, follows the app's own chain MainActivity -> StartActivity ->
 * HomeActivity the way a first-time user does, and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        try (BackendStandIn backend = BackendStandIn.start()) {
            backend.load(new FileInputStream("stubs/backend/start-routes.json"));
            HomeActivity home = launch(backend);
            System.out.println("== " + home.getClass().getSimpleName());
            for (String text : visibleTexts(home.getWindow().getDecorView())) {
                System.out.println(text);
            }
        }
    }

    /** Launcher, guide pages, splash (permissions granted as the user would), home; the home feed loaded. */
    public static HomeActivity launch(BackendStandIn backend) {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== MainActivity: " + String.join(" | ", visibleTexts(main.getWindow().getDecorView())));
        ((ViewPager) main.findViewById(R.id.vp_content)).setCurrentItem(2);
        main.findViewById(R.id.btn_start).performClick();
        Intent splash = shadowOf(main).getNextStartedActivity();

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.VIBRATE);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, splash).setup().get();
        System.out.println("== StartActivity: " + String.join(" | ", visibleTexts(start.getWindow().getDecorView())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent homeIntent = shadowOf(start).getNextStartedActivity();

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        backend.await("GET", "/api/seller/indexRecommend");
        backend.await("GET", "/api/notice/list");
        backend.await("GET", "/api/advert/list");
        return home;
    }

    /** The texts of the shown TextViews (and their subclasses), in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
