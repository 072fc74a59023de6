/*
 * Drives the start-up screens under Robolectric. A first launch loads the backend routes and must
 * reach HomeActivity showing both fed names. A later launch, with a stored isFirst of false, must
 * send MainActivity straight to StartActivity and finish it. HomeActivity must open on the tab
 * that the application's mainTab names. Each test sets preferences or application state before
 * building an activity, because the screens read that state during setup.
 */
package com.solraro.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import backend.StartProgram;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.util.List;

/** The start chain: launcher -> guide -> splash -> home, with the home feed from the backend. */
public class StartChainTest extends AppTestBase {

    @Test
    public void firstStartFollowsGuideAndSplashToHomeFeed() throws Exception {
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        HomeActivity home = StartProgram.launch(backend);

        List<String> texts = StartProgram.visibleTexts(home.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("邕江大酒店"));
        assertTrue(texts.toString(), texts.contains("老友粉小馆"));
        // getBoolean defaults to true here, so this passes only if the start chain itself wrote
        // isFirst as false.
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("solraro", Context.MODE_PRIVATE)
                .getBoolean("isFirst", true));
    }

    @Test
    public void laterStartSkipsTheGuide() {
        // commit writes before returning, so the flag is stored before MainActivity reads it in
        // setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("solraro", Context.MODE_PRIVATE).edit()
                .putBoolean("isFirst", false).commit();
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabFollowsMainTab() {
        ((MyApplication) RuntimeEnvironment.getApplication()).mainTab = 3;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(3, home.currentTab);
        // Tab 3 being visible while fragment 0 is not shows that the index selects which fragment
        // is shown, not only the value of currentTab.
        assertTrue(home.fragments[3].isVisible());
        assertFalse(home.fragments[0].isVisible());
    }
}
