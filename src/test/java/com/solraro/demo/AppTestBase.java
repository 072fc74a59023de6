package com.solraro.demo;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import backend.BackendStandIn;
import common.base.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
