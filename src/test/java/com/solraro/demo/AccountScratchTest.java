package com.solraro.demo;

import org.junit.Test;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import backend.BackendStandIn;
import common.base.util.AppUtils;

// temporary debugging of xUtils across tests (accountA), to be deleted
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class AccountScratchTest extends AppTestBase {
    private void run(String name) {
        backend.raw("GET", "/a.bin", "application/octet-stream", "abc".getBytes());
        final String[] out = {null};
        RequestParams p = new RequestParams("https://app.service.example/a.bin");
        p.setSaveFilePath(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir() + "/Download/"); p.setAutoRename(false);
        AppUtils.http().get(p, new Callback.CommonCallback<java.io.File>() {
            public void onSuccess(java.io.File f) { out[0] = "ok " + f; }
            public void onError(Throwable t, boolean b) { t.printStackTrace(); out[0] = "err " + t; }
            public void onCancelled(Callback.CancelledException e) { out[0] = "cancel"; }
            public void onFinished() { }
        });
        BackendStandIn.idleUntil(() -> out[0] != null, 8000);
        System.err.println("SCRATCH " + name + ": " + out[0] + " requests=" + backend.requests());
    }
    @Test public void first() {
        backend.ok("POST", "/up", "{}");
        final String[] out = {null};
        RequestParams p = new RequestParams("https://app.service.example/up");
        p.setMultipart(true);
        p.addHeader("token", "t");
        try { java.io.File f = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "u.jpg"); f.getParentFile().mkdirs(); new java.io.FileOutputStream(f).write(1);
        p.addBodyParameter("file", f, "multipart/form-data", null); } catch (Exception e) { throw new RuntimeException(e); }
        AppUtils.http().post(p, new Callback.CommonCallback<org.json.JSONObject>() {
            public void onSuccess(org.json.JSONObject f) { out[0] = "ok " + f; }
            public void onError(Throwable t, boolean b) { t.printStackTrace(); out[0] = "err " + t; }
            public void onCancelled(Callback.CancelledException e) { out[0] = "cancel"; }
            public void onFinished() { }
        });
        BackendStandIn.idleUntil(() -> out[0] != null, 8000);
        System.err.println("SCRATCH first: " + out[0] + " requests=" + backend.requests());
    }
    @Test public void second() { run("second"); }
}
