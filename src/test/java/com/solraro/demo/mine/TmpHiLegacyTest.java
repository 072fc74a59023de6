package com.solraro.demo.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.solraro.demo.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TmpHiLegacyTest extends AppTestBase {
    static final String C = "{\"list\":[{\"id\":7,\"name\":\"A\",\"value\":\"5\",\"status\":0,\"type\":1}],\"hasNextPage\":false}";
    private void check(Class<? extends android.app.Activity> type, int tab) {
        backend.ok("GET", "/api/coupon/user", C);
        android.app.Activity a = Robolectric.buildActivity(type).setup().get();
        long until = System.currentTimeMillis() + 1500;
        backend.idleUntil(() -> System.currentTimeMillis() > until, 3000);
        RecyclerView rv = a.findViewById(R.id.rv_recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        rv.layout(0,0,1080,4000);
        rv.getLayoutManager().findViewByPosition(0).findViewById(R.id.tv_qushiyong).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals(tab, ((MyApplication) RuntimeEnvironment.getApplication()).mainTab);
    }
    @Test public void yishiyong() { check(YishiyongCardsActivity.class, 2); }
    @Test public void yishixiao() { check(YishixiaoCardsActivity.class, 2); }
}
