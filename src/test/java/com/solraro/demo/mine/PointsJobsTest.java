/*
 * Robolectric tests drive the membership and points screens against a BackendStandIn backend. Each
 * test registers canned answers with backend.ok or error answers with backend.route, opens an
 * activity through open, and waits for the resulting requests with await or awaitNth. It then
 * checks the shown texts, the list rows (through row, which lays the list out first), the latest
 * toast and the next started intent. Tests that call logIn expect the token in the requests. Other
 * tests run with the empty token the base class sets before each test. The awaitNth override makes
 * every counted wait exact.
 */
package com.solraro.demo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.solraro.demo.AppTestBase;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;

import backend.BackendStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Membership and points. */
public class PointsJobsTest extends AppTestBase {

    /**
     * One mall item in JSON with every value as a string. pointsMall expects "财富券2%" built from
     * name and value, "完成3/10" from tradeCount and count, and score 300 passed on to the detail.
     * The num of 7 it expects at the submit step equals count 10 minus tradeCount 3.
     */
    private static final String MALL_ITEM = "{\"name\":\"财富券\",\"value\":\"2\",\"tradeCount\":\"3\",\"count\":\"10\","
            + "\"score\":\"300\",\"manual\":\"说明文\",\"notice\":\"须知文\",\"help\":\"帮助文\",\"couponId\":\"c5\"}";

    /** As AppTestBase's, and exactly n such requests answered so far. */
    @Override
    protected BackendStandIn.Request awaitNth(String method, String path, int n) {
        // The base version idles until at least n matching requests are answered; its returned
        // request is discarded here.
        super.awaitNth(method, path, n);
        // Requires exactly n, so an extra reload (for example a third GET where two were expected)
        // fails the test instead of passing silently.
        assertEquals(n, answered(method, path));
        // Returns the latest matching request, so the arrow check reads the date of the third GET
        // rather than an earlier one.
        return backend.last(method, path);
    }

    /**
     * Builds the "yyyy-MM" month string the sign-in screen sends as its date parameter, shifted by
     * offset months from now.
     */
    private static String month(int offset) {
        Calendar calendar = Calendar.getInstance();
        // Moves to day 1 before shifting, so the result always falls in the target month; for
        // example, offset -1 taken in March yields the February string.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, offset);
        return new SimpleDateFormat("yyyy-MM").format(calendar.getTime());
    }

    // The month's sign-in data shows; signing in toasts and reloads; the arrows load other months.
    @Test
    public void dailySignIn() {
        // Logged in so the screen's requests carry tok-1, which the later asserts check.
        logIn("tok-1", "13800000000");
        // signList holds two dates of the current month, which the screen shows as "当月累计签到2天".
        // scoreTomorrow 6 appears in the next-day text, and signed false keeps the sign-in button
        // visible.
        backend.ok("GET", "/api/user/sign", "{\"score\":120,\"scoreCode\":\"V1\",\"scoreToday\":5,\"scoreTomorrow\":6,"
                + "\"signed\":false,\"signList\":[\"" + month(0) + "-01\",\"" + month(0) + "-02\"]}");
        // The POST is answered with an empty body; the screen only needs a success to toast and
        // reload.
        backend.ok("POST", "/api/user/sign", null);
        HuiyuanQiandaoActivity activity = open(HuiyuanQiandaoActivity.class, new Intent());
        // The first GET on opening asks for the current month.
        BackendStandIn.Request load = backend.await("GET", "/api/user/sign");
        assertEquals(month(0), load.param("date"));
        assertEquals("tok-1", load.token);

        assertEquals("120", text(activity, R.id.tv_jifen));
        assertEquals("V1", text(activity, R.id.tv_level));
        assertEquals("明日签到可领取6积分", text(activity, R.id.tv_next_jifenzhi));
        assertEquals("当月累计签到2天", text(activity, R.id.tv_days));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_qiandao).getVisibility());

        // Signing in posts and toasts, then reloads the month, which is why the second GET is
        // awaited.
        click(activity, R.id.tv_qiandao);
        assertEquals("tok-1", backend.await("POST", "/api/user/sign").token);
        assertEquals("签到成功", ShadowToast.getTextOfLatestToast());
        awaitNth("GET", "/api/user/sign", 2);

        // The left arrow loads the previous month as the third GET, so its date must equal
        // month(-1).
        click(activity, R.id.iv_left);
        assertEquals(month(-1), awaitNth("GET", "/api/user/sign", 3).param("date"));
        // nextClass takes the next started intent off the activity's queue, so each click's target
        // is checked in order.
        click(activity, R.id.tv_mingxi);
        assertEquals(JifenMingxiActivity.class.getName(), nextClass(activity));
        click(activity, R.id.tv_huiyuandengji);
        assertEquals(HuiyuanDengjiActivity.class.getName(), nextClass(activity));
    }

    // Sign-in error paths: a refused sign-in toasts the message; an expired login opens LoginActivity.
    @Test
    public void signInErrors() {
        // No logIn here, so the requests carry the empty token. The route answers 500 with a
        // message the screen toasts as given.
        backend.ok("GET", "/api/user/sign", "{\"signed\":false}");
        backend.route("POST", "/api/user/sign", 500, "今日已签到", null);
        HuiyuanQiandaoActivity activity = open(HuiyuanQiandaoActivity.class, new Intent());
        backend.await("GET", "/api/user/sign");
        click(activity, R.id.tv_qiandao);
        backend.await("POST", "/api/user/sign");
        assertEquals("今日已签到", ShadowToast.getTextOfLatestToast());

        // The same POST path is routed again, now to 401, so the second sign-in hits the
        // expired-login branch.
        backend.route("POST", "/api/user/sign", 401, "未登录", null);
        click(activity, R.id.tv_qiandao);
        // Exactly two POSTs answered: the refused one and the 401.
        awaitNth("POST", "/api/user/sign", 2);
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // The 401 answer shows a fixed re-login toast instead of the server's "未登录" and opens
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(), nextClass(activity));
    }

    // The points history shows the total and the rows; a chosen month filters the list.
    @Test
    public void pointsHistory() {
        logIn("tok-1", "13800000000");
        // The path keeps its trailing slash; answered and await compare exact paths.
        backend.ok("GET", "/api/user/score/", "{\"total\":\"120\",\"hasNextPage\":false,\"list\":["
                + "{\"icon\":\"\",\"sourceName\":\"签到\",\"value\":\"5\",\"addTime\":\"2024-05-01\"}]}");
        JifenMingxiActivity activity = open(JifenMingxiActivity.class, new Intent());
        assertEquals("tok-1", backend.await("GET", "/api/user/score/").token);

        assertEquals("会员积分：120", text(activity, R.id.tv_jifen));
        View line = row(activity, R.id.rv_recyclerview, 0);
        assertEquals("签到", text(line.findViewById(R.id.tv_name)));
        // The plain value "5" is shown with a leading plus.
        assertEquals("+5", text(line.findViewById(R.id.tv_jifen)));

        click(activity, R.id.ll_select_date);
        Intent pick = next(activity);
        assertEquals(SelectDateActivity.class.getName(), pick.getComponent().getClassName());
        // Feeds a date-picker result back to the screen: type "1" with a start and end date. The
        // screen then reloads with startTime and endTime and shows the selection bar.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("type", "1").putExtra("tv_start", "2024-05-01").putExtra("tv_end", "2024-05-31"));
        BackendStandIn.Request filtered = awaitNth("GET", "/api/user/score/", 2);
        assertEquals("2024-05-01", filtered.param("startTime"));
        assertEquals("2024-05-31", filtered.param("endTime"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_select).getVisibility());
    }

    // Error path: a failed history load toasts the server's message.
    @Test
    public void pointsHistoryError() {
        backend.route("GET", "/api/user/score/", 500, "查询失败", null);
        JifenMingxiActivity activity = open(JifenMingxiActivity.class, new Intent());
        backend.await("GET", "/api/user/score/");
        assertEquals("查询失败", ShadowToast.getTextOfLatestToast());
        // After a failed load the content scroll view is left INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ns_scrollview).getVisibility());
    }

    // The level table has a header row and one row a level.
    @Test
    public void memberLevels() {
        // Two levels come back, but the adapter holds three items because position 0 is a header
        // row; V2 therefore sits at position 2.
        backend.ok("GET", "/api/user/score/rank", "[{\"name\":\"V1\",\"discount\":\"9.8\",\"value\":\"1000\"},"
                + "{\"name\":\"V2\",\"discount\":\"9.5\",\"value\":\"5000\"}]");
        HuiyuanDengjiActivity activity = open(HuiyuanDengjiActivity.class, new Intent());
        backend.await("GET", "/api/user/score/rank");

        // 2 levels plus 1 header row give 3 items.
        assertEquals(3, ((RecyclerView) activity.findViewById(R.id.rv_recyclerview)).getAdapter().getItemCount());
        assertEquals("等级", text(row(activity, R.id.rv_recyclerview, 0).findViewById(R.id.tv_level)));
        View second = row(activity, R.id.rv_recyclerview, 2);
        assertEquals("V2", text(second.findViewById(R.id.tv_level)));
        assertEquals("5000", text(second.findViewById(R.id.tv_leijijifen)));
    }

    // The mall shows the points and the wealth coupons; an item opens its detail, whose tabs and button work.
    @Test
    public void pointsMall() {
        logIn("tok-1", "13800000000");
        // The mall reads the user's points from the sign-in data; here score arrives as the string
        // "1000".
        backend.ok("GET", "/api/user/sign", "{\"score\":\"1000\",\"scoreCode\":\"V1\",\"signed\":true}");
        backend.ok("GET", "/api/coupon/trade/score", "{\"hasNextPage\":false,\"list\":[" + MALL_ITEM + "]}");
        HuiyuanJifenActivity activity = open(HuiyuanJifenActivity.class, new Intent());
        // The mall first lists type "2", the wealth coupons.
        assertEquals("2", backend.await("GET", "/api/coupon/trade/score").param("type"));
        backend.await("GET", "/api/user/sign");

        assertEquals("1000", text(activity, R.id.tv_jifen));
        View item = row(activity, R.id.rv_recyclerview, 0);
        assertEquals("财富券2%", text(item.findViewById(R.id.tv_title)));
        assertEquals("完成3/10", text(item.findViewById(R.id.tv_progress)));
        click(item.findViewById(R.id.cl_item));
        Intent detail = next(activity);
        assertEquals(JifenDuihuanActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the item price (300) and the user's points (1000), which the
        // exchange screen later divides.
        assertEquals("300", detail.getStringExtra("score"));
        assertEquals("1000", detail.getStringExtra("jifen"));

        JifenDuihuanActivity exchange = open(JifenDuihuanActivity.class, detail);
        assertEquals("财富券2%", text(exchange, R.id.tv_title));
        assertEquals("300", text(exchange, R.id.tv_jifen));
        assertEquals("说明文", text(exchange, R.id.tv_content));
        // Each tab swaps the same tv_content text: manual first, then notice, then help.
        click(exchange, R.id.tv_xuzhi);
        assertEquals("须知文", text(exchange, R.id.tv_content));
        click(exchange, R.id.tv_bangzhu);
        assertEquals("帮助文", text(exchange, R.id.tv_content));
        click(exchange, R.id.btn_quduihuan);
        Intent submit = next(exchange);
        assertEquals(DuihuanKaquanActivity.class.getName(), submit.getComponent().getClassName());
        assertEquals("c5", submit.getStringExtra("couponId"));
        // The remaining count handed on is 7 (10 minus 3), the upper bound the exchange screen
        // uses.
        assertEquals(7, submit.getIntExtra("num", 0));

        // The cash-coupon tab reloads the list with type "1" as the second request.
        click(activity, R.id.tv_xianjinquan);
        assertEquals("1", awaitNth("GET", "/api/coupon/trade/score", 2).param("type"));
        click(activity, R.id.tv_mingxi);
        assertEquals(DuihuanMingxiActivity.class.getName(), nextClass(activity));
    }

    // The screen opens with no loading dialog left up; the maximum is min(points / price, remaining); "全部" fills it;
    // the exchange leads to the result screen.
    @Test
    public void exchangePointsForCoupons() {
        logIn("tok-1", "13800000000");
        backend.ok("PUT", "/api/coupon/trade/score", null);
        // Points 1000 and price 300 allow 1000 / 300 = 3 in whole numbers. The remaining count is
        // 7, so the maximum is min(3, 7) = 3.
        Intent intent = new Intent().putExtra("jifen", "1000").putExtra("score", "300").putExtra("couponId", "c5")
                .putExtra("num", 7);
        DuihuanKaquanActivity activity = open(DuihuanKaquanActivity.class, intent);
        // Opening must not leave a loading dialog up, since no request runs at start.
        assertNoDialogShowing();
        assertEquals("可兑换数量：3张", text(activity, R.id.tv_count));
        // "全部" writes the computed maximum, 3, into the number field.
        click(activity, R.id.tv_quanbu);
        assertEquals("3", text(activity, R.id.et_number));
        click(activity, R.id.btn_tijiao);
        BackendStandIn.Request request = backend.await("PUT", "/api/coupon/trade/score");
        assertEquals("tok-1", request.token);
        assertEquals("c5", request.param("couponId"));
        // The exchange sends couponId and the typed count as request values.
        assertEquals("3", request.param("count"));
        Intent done = next(activity);
        assertEquals(DuihuanXiangqingActivity.class.getName(), done.getComponent().getClassName());
        // The input screen finishes once the result screen starts.
        assertTrue(activity.isFinishing());

        DuihuanXiangqingActivity result = open(DuihuanXiangqingActivity.class, done);
        click(result, R.id.btn_goumai);
        assertEquals(HomeActivity.class.getName(), nextClass(result));
        // The result button records tab 2 on the application before opening HomeActivity.
        assertEquals(2, ((MyApplication) RuntimeEnvironment.getApplication()).mainTab);
        assertTrue(result.isFinishing());
    }

    // Rule: nothing left to exchange disables submit; a refused exchange toasts the server's message.
    @Test
    public void exchangeLimitsAndRefusal() {
        // num 0 makes the maximum min(3, 0) = 0, so submit is disabled although the points would
        // buy 3.
        Intent none = new Intent().putExtra("jifen", "1000").putExtra("score", "300").putExtra("couponId", "c5")
                .putExtra("num", 0);
        DuihuanKaquanActivity empty = open(DuihuanKaquanActivity.class, none);
        assertEquals("可兑换数量：0张", text(empty, R.id.tv_count));
        assertFalse(empty.findViewById(R.id.btn_tijiao).isEnabled());

        backend.route("PUT", "/api/coupon/trade/score", 500, "积分不足", null);
        // putExtra changes the same intent, so this screen opens with num 5 and the same points
        // and price.
        DuihuanKaquanActivity activity = open(DuihuanKaquanActivity.class, none.putExtra("num", 5));
        ((EditText) activity.findViewById(R.id.et_number)).setText("1");
        // The count is set without idling; click idles afterwards before the request is awaited.
        click(activity, R.id.btn_tijiao);
        backend.await("PUT", "/api/coupon/trade/score");
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        // On a refused exchange the screen toasts and stays open.
        assertFalse(activity.isFinishing());
    }

    // The exchange history sends the token as a query value and shows the spent points and rows.
    @Test
    public void exchangeHistory() {
        logIn("tok-1", "13800000000");
        backend.ok("GET", "/api/coupon/user/trade", "{\"score\":\"600\",\"hasNextPage\":false,\"list\":["
                + "{\"name\":\"财富券\",\"addTime\":\"2024-05-02\",\"value\":\"-300\",\"icon\":\"\"}]}");
        DuihuanMingxiActivity activity = open(DuihuanMingxiActivity.class, new Intent());
        // Unlike the other screens, this one sends the token as a query value named token.
        assertEquals("tok-1", backend.await("GET", "/api/coupon/user/trade").param("token"));

        assertEquals("兑换积分：600", text(activity, R.id.tv_jifen));
        View line = row(activity, R.id.rv_recyclerview, 0);
        assertEquals("财富券", text(line.findViewById(R.id.tv_name)));
        assertEquals("-300", text(line.findViewById(R.id.tv_jifen)));
        // The empty-list placeholder stays GONE when rows come back.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_data).getVisibility());
    }

    // Contribution value from the mine page: the rank table, then the records, the rules and the current value.
    @Test
    public void contributionValue() {
        logIn("tok-1", "13800000000");
        // The rank table loads first. The test expects records, rules and level requests to follow
        // it (compare contributionRankError).
        backend.ok("GET", "/api/user/devote/rank", "[{\"name\":\"V1\",\"value\":\"100\",\"consumeDiscount\":\"9.5\"}]");
        backend.ok("GET", "/api/user/devote", "{\"hasNextPage\":false,\"list\":["
                + "{\"sourceName\":\"消费\",\"addTime\":\"2024-05-03\",\"value\":\"-5\",\"icon\":\"\"}]}");
        backend.ok("GET", "/api/user/devote/gettype", "{\"itemList\":[{\"item1\":\"签到\",\"item2\":\"+1\",\"item3\":\"每日\"}],"
                + "\"moreList\":[{\"item1\":\"\",\"item2\":\"邀请好友\",\"item3\":\"+10\"}]}");
        backend.ok("GET", "/api/user/level", "{\"devote\":\"60\"}");
        // The devote extra is shown at once (50), before any answer arrives; the level answer
        // later replaces it with 60.
        JingyanzhiActivity activity = open(JingyanzhiActivity.class, new Intent().putExtra("devote", "50"));
        assertEquals("50", text(activity, R.id.tv_value));
        backend.await("GET", "/api/user/devote/rank");
        backend.await("GET", "/api/user/devote");
        backend.await("GET", "/api/user/devote/gettype");
        backend.await("GET", "/api/user/level");

        assertEquals("60", text(activity, R.id.tv_value));
        View rank = row(activity, R.id.rv_recyclerview, 0);
        assertEquals("V1", text(rank.findViewById(R.id.tv_dengji)));
        assertEquals("9.5", text(rank.findViewById(R.id.tv_zhekou)));

        // The rules tab shows ll_middle. itemList fills rv_recyclerview3 and moreList fills
        // rv_recyclerview4.
        click(activity, R.id.tv_fangshi);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_middle).getVisibility());
        assertEquals("签到", text(row(activity, R.id.rv_recyclerview3, 0).findViewById(R.id.tv_dengji)));
        assertEquals("邀请好友", text(row(activity, R.id.rv_recyclerview4, 0).findViewById(R.id.tv_title)));

        // The records tab shows rv_recyclerview2 and hides the first section.
        click(activity, R.id.tv_mingxi);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_recyclerview2).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_first).getVisibility());
        assertEquals("-5", text(row(activity, R.id.rv_recyclerview2, 0).findViewById(R.id.tv_value)));
    }

    // Error path: a failed rank load toasts the message and sends none of the follow-up requests.
    @Test
    public void contributionRankError() {
        backend.route("GET", "/api/user/devote/rank", 500, "服务异常", null);
        JingyanzhiActivity activity = open(JingyanzhiActivity.class, new Intent().putExtra("devote", "50"));
        backend.await("GET", "/api/user/devote/rank");
        assertEquals("服务异常", ShadowToast.getTextOfLatestToast());
        // backend.last returns null because no level request was ever sent after the rank failure.
        assertEquals(null, backend.last("GET", "/api/user/level"));
        // As with the points history, the content stays INVISIBLE after the failed first load.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ns_scrollview).getVisibility());
    }
}
