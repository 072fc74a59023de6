/*
 * Robolectric tests that drive the investment screens against the scripted `backend` from
 * AppTestBase: the product list and ticker on home tab 2, product detail and quantity rules, the
 * purchase flow with agreement, signature and PIN, lease details, purchase records and the
 * contract PDF, the principal-return calendar, and partner commissions. Each test registers canned
 * replies with `backend.ok`, `route` or `raw` before building an activity, because `setup()`
 * already fires that screen's requests. It then awaits the recorded requests to check method,
 * path, host and parameters, and asserts the rendered text, toasts, dialogs and started intents.
 * The helpers at the end build home tab 2, supply the extras the buy screen reads, draw a
 * signature and pick started intents out of the queue.
 */
package com.solraro.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.star.ui.StarFragment;

import com.solraro.demo.home.HehuorenActivity;
import com.solraro.demo.home.PurchaseDetailsActivity;
import com.solraro.demo.home.QianmingActivity;
import com.solraro.demo.home.ZhifuActivity;
import com.solraro.demo.mine.BenjinDaoqiActivity;
import com.solraro.demo.mine.CalendarActivity;
import com.solraro.demo.mine.GuanyuWomenActivity;
import com.solraro.demo.mine.HuiyuanbanliXieyiActivity;
import com.solraro.demo.mine.InvestDetailActivity;
import com.solraro.demo.mine.InvestRecordActivity;
import com.solraro.demo.mine.SelectDateActivity;
import com.solraro.demo.mine.ShenqingXiangqingActivity;
import com.solraro.demo.star.BaozuXiangqingActivity;

import backend.BackendStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** Investing and the rules it rests on. */
public class InvestJobsTest extends AppTestBase {

    /**
     * One-product list page with `hasNextPage` false, so no second page is requested. `count` 120
     * and `saleCount` 30 give the 25.00% sold figure checked on the list and lease screens, and
     * the single `roomVoList` entry supplies the type and room lists passed to the buy screen.
     */
    private static final String BIDS = "{\"hasNextPage\":false,\"list\":[{\"id\":3,\"name\":\"稳健1期\",\"money\":\"100\","
            + "\"month\":12,\"yearRate\":8,\"count\":120,\"saleCount\":30,\"status\":1,\"icon\":\"\",\"couponDiscount\":\"1\","
            + "\"agreementUrl\":\"https://h5.example/xieyi\",\"subtitle\":\"邕江大酒店\",\"roomTitle\":\"江景房\","
            + "\"leaseMode\":\"包租\",\"leaseProfit\":\"年化8%\",\"leaseMarketTotal\":\"36000\",\"roomVoList\":[{\"type\":\"大床房\","
            + "\"marketPrice\":\"300\",\"groupPrice\":\"200\",\"count\":\"5\",\"days\":\"30\",\"image\":\"\",\"room\":\"801\"}]}]}";
    /**
     * Detail reply for product 3. `singleCount` 20 is the per-purchase limit that
     * `quantityLimitsAndRanking` lowers to 2 with a string replace, and `agreementUrl` is the page
     * that the protocol link opens.
     */
    private static final String DETAIL = "{\"id\":\"3\",\"name\":\"稳健1期\",\"money\":\"100\",\"month\":12,\"yearRate\":8,"
            + "\"count\":120,\"saleCount\":30,\"singleCount\":20,\"bonus\":1.5,\"bonusType\":\"代金券\",\"guarantee\":\"资质齐全\","
            + "\"projectCode\":\"P1\",\"remark\":\"项目说明\",\"agreementUrl\":\"https://h5.example/xieyi\",\"type\":\"团购\"}";
    /**
     * A single payment channel of type "1", which becomes the channel shown by default and the
     * `type` parameter of the balance purchase.
     */
    private static final String BALANCE = "[{\"imgUrl\":\"\",\"name\":\"余额\",\"money\":\"500\",\"type\":\"1\",\"bankId\":\"\"}]";
    /**
     * A minimal PDF text with two page objects. It is served as raw bytes so the contract viewer
     * can report a page count of 2.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n"
            + "2 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF";

    // Tab 2 lists the products (with ticker and strategy); the header buttons open their screens.
    @Test
    public void productsStrategyAndTicker() {
        logIn("tok", "13800000000");
        // `starTab` registers the list, broadcast and strategy replies before building
        // HomeActivity, so the fragment's first loads find them.
        HomeActivity home = starTab();
        StarFragment star = (StarFragment) home.fragments[2];
        // `await` returns the recorded request once it arrives. The query of the first load is
        // status 99, page 1 and 20 rows per page.
        BackendStandIn.Request list = backend.await("GET", "/api/bid/list/");
        assertEquals("api.rental.example", host(list));
        assertEquals("99", list.param("status"));
        assertEquals("1", list.param("page"));
        assertEquals("20", list.param("pageSize"));
        backend.await("GET", "/api/bid/strategy");
        backend.await("GET", "/api/bid/list/broadcast");
        // The broadcast reply's text is stored on the fragment unchanged.
        assertEquals("张**购买了稳健1期", star.broadcast);

        View item = row(star.recyclerView, 0);
        assertEquals("稳健1期", text(item, R.id.tv_name));
        // `yearRate` 8 is rendered with two decimals and a percent sign, giving 8.00%.
        assertEquals("8.00%", text(item, R.id.tv_lilv));
        assertEquals("12个月", text(item, R.id.tv_month));
        // Sold share is `saleCount` over `count`: 30 / 120 = 0.25, shown as 25.00%.
        assertEquals("25.00%", text(item, R.id.tv_percent));
        assertEquals("100元", text(item, R.id.tv_money));
        // The scroll view is visible only after a successful list. Compare with the INVISIBLE
        // check in `listAndBuyErrors`.
        assertEquals(View.VISIBLE, star.scrollView.getVisibility());

        View page = star.getView();
        page.findViewById(R.id.tv_gonglue).performClick();
        // Fragment clicks start activities through the host, so the host's shadow is read. Each
        // `getNextStartedActivity` call consumes one intent, so the four clicks are checked in the
        // order they were made.
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(XieyiActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("团购攻略", guide.getStringExtra("title"));
        // The strategy reply, a JSON string, becomes the `url` extra of the guide screen.
        assertEquals("https://h5.example/gonglue", guide.getStringExtra("url"));
        page.findViewById(R.id.tv_hehuoren).performClick();
        assertEquals(HehuorenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.tv_jilu).performClick();
        assertEquals(InvestRecordActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        page.findViewById(R.id.tv_guanyuwomen).performClick();
        assertEquals(GuanyuWomenActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // Errors: any non-200 list reply (the list has no 401 branch) shows the server's message and keeps the page hidden;
    // a 401 on the buy check opens the login screen.
    @Test
    public void listAndBuyErrors() {
        // Serves the list with code 500 and an error message instead of BIDS.
        HomeActivity home = starTab(500);
        StarFragment star = (StarFragment) home.fragments[2];
        backend.await("GET", "/api/bid/list/");
        // the other tabs' own requests (unanswered here) toast too, so look for this one among all toasts
        assertTrue(ShadowToast.showedToast("未登录"));
        // After the failed load the page stays INVISIBLE rather than showing an empty list.
        assertEquals(View.INVISIBLE, star.scrollView.getVisibility());

        // Re-registering the list with the good reply lets the refresh fill row 0. `awaitNth(...,
        // 2)` waits for that second call, because the first is already recorded.
        backend.ok("GET", "/api/bid/list/", BIDS);
        star.refreshLayout.autoRefresh();
        awaitNth("GET", "/api/bid/list/", 2);
        // Logging in only now means the token checked on the user request below is "old".
        logIn("old", "13800000000");
        // A 401 on the user check is what sends the buy button to the login screen.
        backend.route("GET", "/api/user/user", 401, "token过期", null);
        row(star.recyclerView, 0).findViewById(R.id.tv_goumai).performClick();
        assertEquals("old", backend.await("GET", "/api/user/user").token);
        assertTrue(ShadowToast.showedToast("登录信息已失效，请重新登录"));
        // `lastStarted` drains other queued intents until it finds the login screen.
        assertEquals(LoginActivity.class.getName(), lastStarted(home, LoginActivity.class).getComponent().getClassName());
    }

    // From the list, 购买 checks login, then the real name and opens ZhifuActivity with the product's extras.
    @Test
    public void buyChecksLoginAndRealName() {
        HomeActivity home = starTab();
        StarFragment star = (StarFragment) home.fragments[2];
        backend.await("GET", "/api/bid/list/");
        // The buy button is fetched once and clicked three times, each click under a different
        // session or reply.
        View buy = row(star.recyclerView, 0).findViewById(R.id.tv_goumai);

        buy.performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login.isShowing());
        login.findViewById(R.id.tv_queding).performClick();
        assertEquals(LoginActivity.class.getName(), lastStarted(home, LoginActivity.class).getComponent().getClassName());
        assertTrue(backend.requests().stream().noneMatch(r -> r.path.equals("/api/user/user")));

        logIn("tok", "13800000000");
        // An empty `realName` makes the check show the prompt that leads to PerfectActivity
        // instead of the buy screen.
        backend.ok("GET", "/api/user/user", "{\"realName\":\"\"}");
        buy.performClick();
        assertEquals("api.rental.example", host(backend.await("GET", "/api/user/user")));
        Dialog perfect = ShadowDialog.getLatestDialog();
        perfect.findViewById(R.id.tv_queding).performClick();
        assertEquals(PerfectActivity.class.getName(), lastStarted(home, PerfectActivity.class).getComponent().getClassName());

        // Replacing the reply with a filled name lets the third click pass. `awaitNth` uses 2
        // because the second click already made the first recorded call.
        backend.ok("GET", "/api/user/user", "{\"realName\":\"张三\"}");
        buy.performClick();
        awaitNth("GET", "/api/user/user", 2);
        Intent pay = lastStarted(home, ZhifuActivity.class);
        // The extras come from BIDS row 0: `money` becomes `jine` as a string, `month`, `yearRate`
        // and `count` are longs, and the `roomVoList` fields become parallel string lists, one
        // element per room.
        assertEquals("100", pay.getStringExtra("jine"));
        assertEquals("3", pay.getStringExtra("id"));
        assertEquals(12L, pay.getLongExtra("month", 0));
        assertEquals(8L, pay.getLongExtra("yearRate", 0));
        assertEquals(120L, pay.getLongExtra("count", 0));
        assertEquals("江景房", pay.getStringExtra("roomTitle"));
        assertEquals(Arrays.asList("大床房"), pay.getStringArrayListExtra("typeList"));
        assertEquals(Arrays.asList("801"), pay.getStringArrayListExtra("roomList"));
    }

    // The row's 查看 opens the detail; quantity quick-add, protocol first, then 立即抢购 -> the buy screen,
    // whose 查看 shows the row's room types (the lease details).
    @Test
    public void productDetail() {
        logIn("tok", "13800000000");
        HomeActivity home = starTab();
        StarFragment star = (StarFragment) home.fragments[2];
        backend.await("GET", "/api/bid/list/");
        row(star.recyclerView, 0).findViewById(R.id.tv_chakan).performClick();
        Intent open = lastStarted(home, PurchaseDetailsActivity.class);
        assertEquals("3", open.getStringExtra("id"));

        backend.ok("GET", "/api/bid/detail/{id}", DETAIL);
        backend.ok("GET", "/api/user/money", "{\"moneyFree\":\"250.00\",\"voucher\":\"10\"}");
        backend.ok("GET", "/api/bid/record/{id}", "{\"hasNextPage\":false,\"list\":[{\"avator\":\"\",\"mobile\":\"138****0000\","
                + "\"money\":\"100\",\"count\":\"3\",\"addTime\":\"2024-05-01\"}]}");
        // Building from the captured intent carries `id` "3" into the detail screen.
        PurchaseDetailsActivity detail = Robolectric.buildActivity(PurchaseDetailsActivity.class, open).setup().get();
        BackendStandIn.Request request = backend.await("GET", "/api/bid/detail/{id}");
        assertEquals("api.platform.example", host(request));
        assertEquals("/api/bid/detail/3", request.path);
        assertEquals("1", backend.await("GET", "/api/bid/record/{id}").param("page"));
        backend.await("GET", "/api/user/money");
        assertEquals("稳健1期", text(detail, R.id.tv_title));
        assertEquals("8%", text(detail, R.id.tv_rate));
        // Remaining shares are `count` minus `saleCount`: 120 − 30 = 90.
        assertEquals("剩余90份", text(detail, R.id.tv_shengyu));
        assertEquals(25, ((MyHorizontalProgressView) detail.findViewById(R.id.myhprogress)).getProgress());
        assertEquals("250.00", text(detail, R.id.tv_yue2));
        assertEquals("2", text(detail, R.id.tv_yue5));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.ns_scrollview).getVisibility());
        // A record row of money 100 and count 3 is shown as 300.00元.
        assertEquals("300.00元", text(row(detail.recyclerView, 0), R.id.tv_money));

        // The quick-add sets the quantity to 5, so the total is 5 × 100 = 500.00.
        detail.findViewById(R.id.tv_add5).performClick();
        assertEquals("5", text(detail, R.id.et_number));
        assertTrue(text(detail, R.id.tv_zongji).contains("500.00"));
        // Buying before the protocol has been opened only shows the read-the-agreement toast and
        // starts nothing.
        detail.findViewById(R.id.tv_lijiqg).performClick();
        assertEquals("请仔细阅读协议", ShadowToast.getTextOfLatestToast());
        detail.findViewById(R.id.tv_protocol).performClick();
        Intent protocol = shadowOf(detail).getNextStartedActivity();
        assertEquals("https://h5.example/xieyi", protocol.getStringExtra("url"));
        // Coming back from the protocol screen, even with RESULT_CANCELED, is enough for the next
        // tap to proceed.
        shadowOf(detail).receiveResult(protocol, Activity.RESULT_CANCELED, null);
        detail.findViewById(R.id.tv_lijiqg).performClick();
        Intent buy = shadowOf(detail).getNextStartedActivity();
        assertEquals(ZhifuActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("3", buy.getStringExtra("id"));
        // `jine` carries the computed total 500.00 and `num` carries the quantity 5.
        assertEquals("500.00", buy.getStringExtra("jine"));
        assertEquals(5, buy.getIntExtra("num", 0));

        ZhifuActivity pay = Robolectric.buildActivity(ZhifuActivity.class, buy).setup().get();
        pay.findViewById(R.id.tv_chakan).performClick();
        // `next` takes the intent the buy screen just started, so the lease screen gets the extras
        // the buy screen holds.
        BaozuXiangqingActivity lease = Robolectric.buildActivity(BaozuXiangqingActivity.class, next(pay)).setup().get();
        assertEquals("大床房", text(row(lease.findViewById(R.id.rv_recyclerview), 0), R.id.tv_item1));
        assertEquals("12个月", text(lease, R.id.tv_month));
    }

    // Rules: quantity stays between 1 and the single-purchase limit; the ranking tab loads the ranking.
    @Test
    public void quantityLimitsAndRanking() {
        // Lowers the single-purchase limit to 2 so that two taps on add reach it.
        backend.ok("GET", "/api/bid/detail/{id}", DETAIL.replace("\"singleCount\":20", "\"singleCount\":2"));
        backend.ok("GET", "/api/user/money", "{\"moneyFree\":\"0\",\"voucher\":\"0\"}");
        backend.ok("GET", "/api/bid/record/{id}", "{\"hasNextPage\":false,\"list\":[]}");
        backend.ok("GET", "/api/bid/rank/{id}", "{\"hasNextPage\":false,\"list\":[{\"avator\":\"\",\"mobile\":\"139****0000\","
                + "\"money\":\"900\",\"lastTime\":\"2024-05-02\",\"rankId\":\"1\"}]}");
        PurchaseDetailsActivity detail = Robolectric.buildActivity(PurchaseDetailsActivity.class,
                new Intent().putExtra("id", "3")).setup().get();
        // Waiting for the money call, the last of the load requests checked here, keeps the clicks
        // from racing the screen's loading.
        backend.await("GET", "/api/user/money");
        // Subtract at the minimum leaves the quantity at 1. The two adds that follow stop at the
        // limit of 2 rather than reaching 3.
        detail.findViewById(R.id.iv_sub).performClick();
        assertEquals("1", text(detail, R.id.et_number));
        detail.findViewById(R.id.iv_add).performClick();
        detail.findViewById(R.id.iv_add).performClick();
        assertEquals("2", text(detail, R.id.et_number));
        assertEquals("（注：单次充值限2份）", text(detail, R.id.tv_select_max));

        // The ranking tab requests the rank list for the same product id and fills the shared
        // recycler view with it.
        detail.findViewById(R.id.tv_paihang).performClick();
        assertEquals("/api/bid/rank/3", backend.await("GET", "/api/bid/rank/{id}").path);
        assertEquals("900元", text(row(detail.recyclerView, 0), R.id.tv_money));
        // The selected ranking tab is disabled, so tapping it again does not reload the list.
        assertFalse(detail.findViewById(R.id.tv_paihang).isEnabled());
    }

    // Amount as a multiple of the unit price, agreement, signature, balance channel, PIN -> InvestDetail.
    @Test
    public void buyAProduct() {
        logIn("tok", "13800000000");
        // Registers detail, pay-type and coupon replies for ZhifuActivity. The purchase reply "88"
        // is a JSON string that becomes the new record's id.
        zhifuRoutes(BALANCE);
        backend.ok("POST", "/api/bid/user/", "\"88\"");
        ZhifuActivity pay = Robolectric.buildActivity(ZhifuActivity.class, starExtras()).setup().get();
        assertEquals("app.service.example", host(backend.await("GET", "/api/bid/detail/{id}")));
        BackendStandIn.Request types = backend.await("GET", "/api/hotel/order/payType");
        // The pay-type request asks with `type` 1.
        assertEquals("1", types.param("type"));
        backend.await("GET", "/api/coupon/recommend/product");
        assertEquals("稳健1期", text(pay, R.id.tv_name));
        // The amount hint is built from the product's unit price of 100.
        assertEquals("（需为100元的倍数）", text(pay, R.id.tv_type));
        assertEquals("余额", text(pay, R.id.tv_fangshi));
        assertEquals(View.VISIBLE, pay.confirmButton.getVisibility());

        type(pay, R.id.et_money, "250");
        pay.findViewById(R.id.tv_tongyi).performClick();
        assertTrue(pay.confirmButton.isEnabled());
        pay.confirmButton.performClick();
        assertEquals("请输入100的倍数", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.et_money, "300");
        pay.confirmButton.performClick();
        assertEquals("请签名确认办理协议", ShadowToast.getTextOfLatestToast());

        pay.findViewById(R.id.tv_qianming).performClick();
        Intent signIntent = shadowOf(pay).getNextStartedActivity();
        assertEquals(QianmingActivity.class.getName(), signIntent.getComponent().getClassName());
        assertEquals("https://h5.example/xieyi", signIntent.getStringExtra("agreementUrl"));
        // Result code 2 is the code QianmingActivity sets in `sign`, and it marks the signature as
        // done.
        shadowOf(pay).receiveResult(signIntent, 2, sign(signIntent));
        assertEquals("已签名", text(pay, R.id.tv_qianming));

        pay.confirmButton.performClick();
        // The PIN dialog posts the purchase once six digits are typed.
        typePin(ShadowDialog.getLatestDialog(), "123456");
        BackendStandIn.Request buy = backend.await("POST", "/api/bid/user/");
        assertEquals("1", buy.param("type"));
        assertEquals("123456", buy.param("pay"));
        assertEquals("3", buy.param("bidId"));
        // Count is amount over unit price: 300 / 100 = 3. `couponId` is 0 because the coupon
        // recommendation reply has no body.
        assertEquals("3", buy.param("count"));
        assertEquals("0", buy.param("couponId"));
        assertTrue(buy.param("sign").startsWith("data:image/png;base64,"));
        Intent done = shadowOf(pay).getNextStartedActivity();
        assertEquals(InvestDetailActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("88", done.getStringExtra("id"));
        // `isFinish` is true and the buy screen finishes, so going back does not return to it.
        assertTrue(done.getBooleanExtra("isFinish", false));
        assertTrue(pay.isFinishing());
    }

    // Buying with the bank-card QR channel: a 501 asks for the SMS code, then authorise, sign the contract, open it.
    @Test
    public void authorisationOn501() {
        logIn("tok", "13800000000");
        // The mobile number saved under "mobile" in the "solraro" preferences is the one whose
        // last four digits the authorisation dialog shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("solraro", 0).edit().putString("mobile", "13800001234").commit();
        // A type-6 channel with `bankId` 9 sends the purchase to `/api/bid/user2/` with
        // `bankCardId` 9.
        zhifuRoutes("[{\"imgUrl\":\"\",\"name\":\"银行卡\",\"money\":\"\",\"type\":\"6\",\"bankId\":\"9\"}]");
        // Code 501 on the purchase opens the SMS authorisation dialog instead of the result
        // screen.
        backend.route("POST", "/api/bid/user2/", 501, "请先授权", null);
        backend.ok("POST", "/api/user/sendKaKaCertificationSms", null);
        backend.route("POST", "/api/user/userAuthorize", 508, "已授权", null);
        backend.ok("POST", "/api/user/signContract", "\"https://sign.example/contract?id=1\"");
        ZhifuActivity pay = Robolectric.buildActivity(ZhifuActivity.class, starExtras()).setup().get();
        backend.await("GET", "/api/coupon/recommend/product");
        // An amount of 0 is refused with the same multiple-of-100 toast.
        type(pay, R.id.et_money, "0");
        pay.findViewById(R.id.tv_tongyi).performClick();
        pay.confirmButton.performClick();
        assertEquals("请输入100的倍数", ShadowToast.getTextOfLatestToast());
        type(pay, R.id.et_money, "100");
        pay.findViewById(R.id.tv_qianming).performClick();
        Intent signIntent = shadowOf(pay).getNextStartedActivity();
        shadowOf(pay).receiveResult(signIntent, 2, sign(signIntent));
        pay.confirmButton.performClick();
        typePin(ShadowDialog.getLatestDialog(), "123456");
        BackendStandIn.Request qr = backend.await("POST", "/api/bid/user2/");
        assertEquals("9", qr.param("bankCardId"));
        assertEquals("6", qr.param("type"));

        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth.isShowing());
        assertTrue(((TextView) auth.findViewById(R.id.tv_phone)).getText().toString().endsWith("1234"));
        auth.findViewById(R.id.tv_getcode).performClick();
        backend.await("POST", "/api/user/sendKaKaCertificationSms");
        // After the SMS request the get-code button is disabled.
        assertFalse(auth.findViewById(R.id.tv_getcode).isEnabled());
        auth.findViewById(R.id.tv_queding).performClick();
        // Confirming with an empty code only shows a toast and posts nothing.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        ((EditText) auth.findViewById(R.id.et_code)).setText("6666");
        auth.findViewById(R.id.tv_queding).performClick();
        assertEquals("6666", backend.await("POST", "/api/user/userAuthorize").param("code"));
        backend.await("POST", "/api/user/signContract");
        Intent contract = shadowOf(pay).getNextStartedActivity();
        assertEquals(Web4Activity.class.getName(), contract.getComponent().getClassName());
        // The signed-contract reply, a JSON string, becomes the `url` of the web screen.
        assertEquals("https://sign.example/contract?id=1", contract.getStringExtra("url"));
    }

    // 查看 on the buy screen hands the product's extras to the lease details; a room's count opens its dialog.
    @Test
    public void leaseDetails() {
        // This test does not log in. The buy and lease screens read everything they display from
        // the extras and the registered replies.
        zhifuRoutes(BALANCE);
        ZhifuActivity pay = Robolectric.buildActivity(ZhifuActivity.class, starExtras()).setup().get();
        backend.await("GET", "/api/coupon/recommend/product");
        pay.findViewById(R.id.tv_chakan).performClick();
        Intent open = shadowOf(pay).getNextStartedActivity();
        assertEquals(BaozuXiangqingActivity.class.getName(), open.getComponent().getClassName());

        BaozuXiangqingActivity lease = Robolectric.buildActivity(BaozuXiangqingActivity.class, open).setup().get();
        assertEquals("邕江大酒店", text(lease, R.id.tv_name));
        assertEquals("8.00%", text(lease, R.id.tv_lilv));
        assertEquals("12个月", text(lease, R.id.tv_month));
        assertEquals("25.00%", text(lease, R.id.tv_percent));
        assertEquals("江景房", text(lease, R.id.tv_jiudian));
        View room = row(lease.findViewById(R.id.rv_recyclerview), 0);
        assertEquals("大床房", text(room, R.id.tv_item1));
        // The room row shows the market price, 300, not the group price, 200.
        assertEquals("300元", text(room, R.id.tv_item2));
        assertEquals("36000元", text(row(lease.findViewById(R.id.rv_recyclerview2), 0), R.id.tv_money));
        assertEquals("包租", text(row(lease.findViewById(R.id.rv_recyclerview3), 0), R.id.tv_desc));

        // The count cell opens the in-page overlay with that room's type and number. The close
        // icon hides it with GONE, not INVISIBLE.
        room.findViewById(R.id.tv_item4).performClick();
        assertEquals(View.VISIBLE, lease.findViewById(R.id.cl_dialog).getVisibility());
        assertEquals("大床房", text(lease, R.id.tv_xiangqing_title));
        assertEquals("801", text(lease, R.id.tv_xiangqing_fanghao));
        lease.findViewById(R.id.iv_xiangqing_close).performClick();
        assertEquals(View.GONE, lease.findViewById(R.id.cl_dialog).getVisibility());
        lease.findViewById(R.id.tv_xieyi).performClick();
        assertEquals("https://h5.example/xieyi", shadowOf(lease).getNextStartedActivity().getStringExtra("url"));
    }

    // Records (from the products tab's 记录) -> detail -> the contract PDF, saved to the gallery.
    @Test
    public void recordsDetailAndContract() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/bid/user/", "{\"total\":\"300.00\",\"hasNextPage\":false,\"list\":[{\"id\":\"88\","
                + "\"name\":\"稳健1期\",\"addTime\":\"2024-05-01\",\"money\":\"100\",\"count\":\"3\"}]}");
        InvestRecordActivity records = Robolectric.buildActivity(InvestRecordActivity.class).setup().get();
        BackendStandIn.Request list = backend.await("GET", "/api/bid/user/");
        assertEquals("1", list.param("page"));
        assertEquals("购买金额：¥300.00元", text(records, R.id.tv_total));
        View item = row(records.recyclerView, 0);
        // Row money is unit price times count: 100 × 3 = 300.00元.
        assertEquals("300.00元", text(item, R.id.tv_money));
        item.findViewById(R.id.cl_item).performClick();
        Intent open = shadowOf(records).getNextStartedActivity();
        assertEquals("88", open.getStringExtra("id"));

        backend.ok("GET", "/api/bid/invest/detail/{id}", "{\"count\":3,\"money\":\"100\",\"name\":\"稳健1期\",\"coupon\":\"无\","
                + "\"voucher\":\"15\",\"payTypeIcon\":\"\",\"payTypeName\":\"余额\",\"addTime\":\"2024-05-01\",\"projectCode\":\"P1\","
                + "\"voucherBack\":\"5\",\"finishTime\":\"2025-05-01\",\"month\":\"12\","
                + "\"agreementUrl\":\"https://app.service.example/files/88.pdf\"}");
        InvestDetailActivity detail = Robolectric.buildActivity(InvestDetailActivity.class, open).setup().get();
        assertEquals("/api/bid/invest/detail/88", backend.await("GET", "/api/bid/invest/detail/{id}").path);
        // The detail shows money times count, 100 × 3 = 300.00元, not the unit price.
        assertEquals("300.00元", text(detail, R.id.tv_money));
        assertEquals("12个月", text(detail, R.id.tv_month));
        assertEquals("余额", text(detail, R.id.tv_fangshi));
        assertEquals("P1", text(detail, R.id.tv_banlidanhao));
        detail.findViewById(R.id.rl_item).performClick();
        Intent contract = shadowOf(detail).getNextStartedActivity();
        assertEquals(HuiyuanbanliXieyiActivity.class.getName(), contract.getComponent().getClassName());

        // ISO_8859_1 maps each character of the ASCII PDF text to exactly one byte.
        backend.raw("GET", "/files/88.pdf", "application/pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
        HuiyuanbanliXieyiActivity viewer = Robolectric.buildActivity(HuiyuanbanliXieyiActivity.class, contract).setup().get();
        // Download and parsing finish off the test's thread, so `idleUntil` polls for up to 10000
        // ms until the viewer counts both pages.
        assertTrue(BackendStandIn.idleUntil(() -> viewer.pdfView.getPageCount() == 2, 10000));
        viewer.findViewById(R.id.tv_save).performClick();
        // Saving is also asynchronous, so the polling waits for the saved-to-gallery toast.
        assertTrue(BackendStandIn.idleUntil(() -> "已保存至手机相册".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // A contract without an address says that the download failed.
        Robolectric.buildActivity(HuiyuanbanliXieyiActivity.class, new Intent().putExtra("id", "89")).setup();
        // With no `agreementUrl` extra the viewer has nothing to fetch and ends on the
        // download-failed toast.
        assertTrue(BackendStandIn.idleUntil(() -> "文件下载失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    // Rules: the month filter reloads page 1 with the month's range; an empty list shows the empty view; 401 -> login.
    @Test
    public void dateFilterEmptyListAndExpiredLogin() {
        // An empty list with total 0 shows the `ll_no_data` view.
        backend.ok("GET", "/api/bid/user/", "{\"total\":\"0\",\"hasNextPage\":false,\"list\":[]}");
        InvestRecordActivity records = Robolectric.buildActivity(InvestRecordActivity.class).setup().get();
        backend.await("GET", "/api/bid/user/");
        assertEquals(View.VISIBLE, records.findViewById(R.id.ll_no_data).getVisibility());

        records.findViewById(R.id.ll_select_date).performClick();
        Intent select = shadowOf(records).getNextStartedActivity();
        assertEquals(SelectDateActivity.class.getName(), select.getComponent().getClassName());
        // Result code 1002 with `type` "2" selects month mode. "2024-02" is expanded to the whole
        // month, ending on the 29th because 2024 is a leap year.
        shadowOf(records).receiveResult(select, 1002, new Intent().putExtra("type", "2").putExtra("tv_month", "2024-02"));
        BackendStandIn.Request filtered = awaitNth("GET", "/api/bid/user/", 2);
        assertEquals("2024-02-01", filtered.param("startTime"));
        assertEquals("2024-02-29", filtered.param("endTime"));
        assertEquals("2024-02", text(records, R.id.tv_select_month));

        // A 401 on the record list shows the expired-login toast and starts LoginActivity from the
        // records screen.
        backend.route("GET", "/api/bid/user/", 401, "未登录", null);
        records.refreshLayout.autoRefresh();
        awaitNth("GET", "/api/bid/user/", 3);
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(records).getNextStartedActivity().getComponent().getClassName());
    }

    // The calendar's due principal, pick items, PIN -> apply for the return -> result -> home tab 0.
    @Test
    public void earningsCalendarAndPrincipalReturn() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/bid/user/earnings/apply", "[{\"id\":\"1\",\"name\":\"稳健1期\",\"planTime\":\"2024-05-01\","
                + "\"principal\":\"100.5\"},{\"id\":\"2\",\"name\":\"稳健2期\",\"planTime\":\"2024-05-02\",\"principal\":\"20\"}]");
        backend.ok("GET", "/api/bid/user/earnings", "{\"backList\":[\"2024-05-01\"],\"pendingList\":[\"2024-06-01\"],"
                + "\"principalBack\":\"100\",\"principalPending\":\"200\",\"voucherBack\":\"5\",\"voucherPending\":\"6\"}");
        backend.ok("PUT", "/api/bid/user/earnings/apply", null);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        assertEquals("service.example", host(backend.await("GET", "/api/bid/user/earnings/apply")));
        BackendStandIn.Request earnings = backend.await("GET", "/api/bid/user/earnings");
        // The `date` parameter is the current month in yyyy-MM format, so the expected value is
        // computed from the clock at assertion time.
        assertEquals(new SimpleDateFormat("yyyy-MM").format(new Date()), earnings.param("date"));
        assertEquals("120.50", text(calendar, R.id.tv_money));
        assertEquals("您有2笔项目本金到期，可申请返还", text(calendar, R.id.tv_count));
        assertEquals("本金100元", text(calendar, R.id.tv_yifanbenji));
        assertEquals("代金券6元", text(calendar, R.id.tv_weifanlirun));
        assertEquals(View.VISIBLE, calendar.findViewById(R.id.ns_scrollview).getVisibility());
        assertTrue(calendar.findViewById(R.id.tv_shengqing).isEnabled());

        calendar.findViewById(R.id.tv_shengqing).performClick();
        Intent apply = shadowOf(calendar).getNextStartedActivity();
        assertEquals(BenjinDaoqiActivity.class.getName(), apply.getComponent().getClassName());
        BenjinDaoqiActivity due = Robolectric.buildActivity(BenjinDaoqiActivity.class, apply).setup().get();
        // Each row shows the principal as received, "100.5", while the sum above is formatted to
        // two decimals.
        assertEquals("100.5元", text(row(due.recyclerView, 0), R.id.tv_money));
        row(due.recyclerView, 0).findViewById(R.id.cl_item).performClick();
        row(due.recyclerView, 1).findViewById(R.id.cl_item).performClick();
        // With rows 0 and 1 selected in that order, the apply request sends the ids joined by a
        // comma, "1,2", with the typed PIN.
        due.findViewById(R.id.btn_shenqing).performClick();
        typePin(ShadowDialog.getLatestDialog(), "123456");
        BackendStandIn.Request put = backend.await("PUT", "/api/bid/user/earnings/apply");
        assertEquals("backend.example", host(put));
        assertEquals("1,2", put.param("ids"));
        assertEquals("123456", put.param("pay"));
        Intent result = shadowOf(due).getNextStartedActivity();
        assertEquals(ShenqingXiangqingActivity.class.getName(), result.getComponent().getClassName());
        // A successful apply opens the result screen and finishes the selection screen.
        assertTrue(due.isFinishing());

        ShenqingXiangqingActivity done = Robolectric.buildActivity(ShenqingXiangqingActivity.class, result).setup().get();
        ((MyApplication) RuntimeEnvironment.getApplication()).mainTab = 2;
        done.findViewById(R.id.btn_shouye).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((MyApplication) RuntimeEnvironment.getApplication()).mainTab);
    }

    // Rules: a second tap unselects an item; a refused PIN shows the server's message and stays.
    @Test
    public void selectionToggleAndRefusal() {
        backend.route("PUT", "/api/bid/user/earnings/apply", 500, "支付密码错误", null);
        // The four lists are index-aligned: position i of each list describes the same due item.
        Intent apply = new Intent().putStringArrayListExtra("id", new ArrayList<>(Arrays.asList("1", "2")))
                .putStringArrayListExtra("name", new ArrayList<>(Arrays.asList("稳健1期", "稳健2期")))
                .putStringArrayListExtra("planTime", new ArrayList<>(Arrays.asList("2024-05-01", "2024-05-02")))
                .putStringArrayListExtra("principal", new ArrayList<>(Arrays.asList("100", "20")));
        BenjinDaoqiActivity due = Robolectric.buildActivity(BenjinDaoqiActivity.class, apply).setup().get();
        View first = row(due.recyclerView, 0).findViewById(R.id.cl_item);
        first.performClick();
        row(due.recyclerView, 1).findViewById(R.id.cl_item).performClick();
        // The second tap on row 0 removes id "1", leaving only "2" selected.
        first.performClick();
        assertEquals(Arrays.asList("2"), due.selectedIds);
        due.findViewById(R.id.btn_shenqing).performClick();
        typePin(ShadowDialog.getLatestDialog(), "654321");
        assertEquals("2", backend.await("PUT", "/api/bid/user/earnings/apply").param("ids"));
        // A 500 reply shows the server's message and leaves the screen open, so the user can try
        // another PIN.
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(due.isFinishing());
    }

    // Commissions total, direct partners and a partner's purchase records; the indirect tab's partner detail.
    @Test
    public void partnerCommissions() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/user/pushMoneyTotal", "{\"total\":\"88.00\"}");
        backend.ok("GET", "/api/user/partners/{type}", "{\"totalCount\":\"1\",\"hasNextPage\":false,\"list\":[{\"id\":\"7\","
                + "\"avator\":\"\",\"realName\":\"李四\",\"mobile\":\"139****0000\",\"levelCode\":\"V1\",\"addTime\":\"2024-05-01\","
                + "\"buyTotal\":\"300\",\"pushMoney\":\"12.5\",\"shareCount\":\"2\"}]}");
        backend.ok("GET", "/api/user/partnerPurchaseRecord/{id}", "{\"hasNextPage\":false,\"list\":[{\"month\":\"12\","
                + "\"money\":\"300\",\"count\":\"3\",\"addTime\":\"2024-05-01\"}]}");
        backend.ok("GET", "/api/user/partnerDetail/{id}", "{\"totalCount\":\"1\",\"distribute\":{\"buyTotal\":\"300\","
                + "\"pushMoney\":\"12\",\"shareBuyCount\":\"1\",\"shareCount\":\"2\"},\"indirect\":{\"buyTotal\":\"100\","
                + "\"pushMoney\":\"3\",\"shareBuyCount\":\"0\",\"shareCount\":\"1\"}}");
        HehuorenActivity partners = Robolectric.buildActivity(HehuorenActivity.class).setup().get();
        BackendStandIn.Request total = backend.await("GET", "/api/user/pushMoneyTotal");
        assertEquals("shop.example", host(total));
        // Tab 1 is the direct tab: both the total and the partner list are requested with type 1.
        assertEquals("1", total.param("type"));
        BackendStandIn.Request list = backend.await("GET", "/api/user/partners/{type}");
        assertEquals("/api/user/partners/1", list.path);
        assertEquals("1", list.param("page"));
        assertEquals("88.00元", text(partners, R.id.tv_money));
        assertEquals("推荐人数：1人", text(partners, R.id.tv_tuijian));
        View item = row(partners.rv_recyclerview, 0);
        assertEquals("李四", text(item, R.id.tv_name));
        assertEquals("300.00元", text(item, R.id.tv_zongyeji));
        // `pushMoney` 12.5 is shown with two decimals as 12.50元.
        assertEquals("12.50元", text(item, R.id.tv_money));

        item.findViewById(R.id.tv_chakan).performClick();
        assertEquals("/api/user/partnerPurchaseRecord/7", backend.await("GET", "/api/user/partnerPurchaseRecord/{id}").path);
        assertTrue(partners.purchaseRecordDialog.isShowing());
        assertEquals("300.00", text(row(partners.purchaseRecordDialog.findViewById(R.id.rv_recyclerview), 0), R.id.tv_money));
        // Tapping the dialog's `cl_dialog` area closes the purchase-record dialog.
        partners.purchaseRecordDialog.findViewById(R.id.cl_dialog).performClick();
        assertFalse(partners.purchaseRecordDialog.isShowing());

        // Switching to the indirect tab requests the total and the partner list again with type 2.
        // In that tab, view opens the partner-detail dialog instead of the records.
        partners.findViewById(R.id.tv_jianjie).performClick();
        assertEquals("2", awaitNth("GET", "/api/user/pushMoneyTotal", 2).param("type"));
        assertEquals("/api/user/partners/2", awaitNth("GET", "/api/user/partners/2", 1).path);
        assertEquals("累计间接经销提成", text(partners, R.id.tv_ticheng));
        row(partners.rv_recyclerview, 0).findViewById(R.id.tv_chakan).performClick();
        assertEquals("/api/user/partnerDetail/7", backend.await("GET", "/api/user/partnerDetail/{id}").path);
        Dialog detail = ShadowDialog.getLatestDialog();
        // The detail dialog shows the `indirect` buy total, 100, and the `distribute` buy total,
        // 300, each formatted as ￥…00元.
        assertEquals("￥100.00元", ((TextView) detail.findViewById(R.id.tv_jianjieyeji)).getText().toString());
        assertEquals("￥300.00元", ((TextView) detail.findViewById(R.id.tv_jingxiaoyeji)).getText().toString());
        assertEquals("1人", ((TextView) detail.findViewById(R.id.tv_jianjierenshu)).getText().toString());
    }

    // Rules: no purchase records -> "暂无记录" toast instead of the dialog; a non-200 total shows its message.
    @Test
    public void noRecordsAndErrors() {
        backend.ok("GET", "/api/user/pushMoneyTotal", "{\"total\":\"0\"}");
        backend.ok("GET", "/api/user/partners/{type}", "{\"totalCount\":\"1\",\"hasNextPage\":false,\"list\":[{\"id\":\"7\","
                + "\"realName\":\"李四\",\"buyTotal\":\"0\",\"pushMoney\":\"0\"}]}");
        backend.ok("GET", "/api/user/partnerPurchaseRecord/{id}", "{\"hasNextPage\":false,\"list\":[]}");
        HehuorenActivity partners = Robolectric.buildActivity(HehuorenActivity.class).setup().get();
        backend.await("GET", "/api/user/partners/{type}");
        row(partners.rv_recyclerview, 0).findViewById(R.id.tv_chakan).performClick();
        backend.await("GET", "/api/user/partnerPurchaseRecord/{id}");
        // An empty record list shows the no-records toast and never opens the dialog.
        assertEquals("暂无记录", ShadowToast.getTextOfLatestToast());
        assertFalse(partners.purchaseRecordDialog.isShowing());

        // From here the total fails with 500 and its message.
        backend.route("GET", "/api/user/pushMoneyTotal", 500, "统计中", null);
        partners.findViewById(R.id.tv_jianjie).performClick();
        awaitNth("GET", "/api/user/pushMoneyTotal", 2);
        assertEquals("统计中", ShadowToast.getTextOfLatestToast());
        // Only the first partner-list request exists, so the failed total on the tab switch is not
        // followed by a list reload.
        assertEquals(1, backend.requests().stream().filter(r -> r.path.startsWith("/api/user/partners/")).count());
    }

    // ---- helpers ----

    /** HomeActivity opened on tab 2 the way the "go invest" buttons leave MyApplication.mainTab. */
    private HomeActivity starTab() {
        // The default serves BIDS with code 200.
        return starTab(200);
    }

    private HomeActivity starTab(int listCode) {
        // A non-200 code is served with the not-logged-in message and no body. Code 200 gets BIDS.
        backend.route("GET", "/api/bid/list/", listCode, listCode == 200 ? "成功" : "未登录", listCode == 200 ? BIDS : null);
        backend.ok("GET", "/api/bid/list/broadcast", "{\"broadcast\":\"张**购买了稳健1期\"}");
        backend.ok("GET", "/api/bid/strategy", "\"https://h5.example/gonglue\"");
        ((MyApplication) RuntimeEnvironment.getApplication()).mainTab = 2;
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The extras StarFragment's message 203 passes to ZhifuActivity for the product in BIDS. */
    private static Intent starExtras() {
        // These values mirror BIDS row 0. `yearRate`, `month`, `saleCount` and `count` are longs,
        // and the room fields are one-element lists.
        return new Intent().putExtra("jine", "100").putExtra("id", "3").putExtra("couponDiscount", "1")
                .putExtra("icon", "").putExtra("yearRate", 8L).putExtra("month", 12L).putExtra("money", "100")
                .putExtra("saleCount", 30L).putExtra("count", 120L).putExtra("agreementUrl", "https://h5.example/xieyi")
                .putExtra("subtitle", "邕江大酒店").putExtra("roomTitle", "江景房").putExtra("leaseMode", "包租")
                .putExtra("leaseProfit", "年化8%").putExtra("leaseMarketTotal", "36000")
                .putStringArrayListExtra("typeList", list("大床房")).putStringArrayListExtra("marketPriceList", list("300"))
                .putStringArrayListExtra("groupPriceList", list("200")).putStringArrayListExtra("countList", list("5"))
                .putStringArrayListExtra("daysList", list("30")).putStringArrayListExtra("imageList", list(""))
                .putStringArrayListExtra("roomList", list("801"));
    }

    /**
     * Replies every ZhifuActivity test needs at setup: a detail with unit price 100, the given
     * channel list and an empty coupon recommendation.
     */
    private void zhifuRoutes(String payTypes) {
        backend.ok("GET", "/api/bid/detail/{id}", "{\"id\":\"3\",\"money\":\"100\",\"month\":12,\"name\":\"稳健1期\","
                + "\"singleCount\":5,\"yearRate\":8,\"agreementUrl\":\"https://h5.example/xieyi\"}");
        backend.ok("GET", "/api/hotel/order/payType", payTypes);
        backend.ok("GET", "/api/coupon/recommend/product", null);
    }

    /**
     * Returns a mutable ArrayList, the type `putStringArrayListExtra` requires.
     */
    private static ArrayList<String> list(String... values) {
        return new ArrayList<>(Arrays.asList(values));
    }

    /** The most recent started activity of the given class (fragment starts go through the host). */
    private static Intent lastStarted(Activity host, Class<?> screen) {
        // Each loop step consumes a queued intent, so intents skipped here are no longer returned
        // by later `getNextStartedActivity` calls.
        Intent intent;
        while ((intent = shadowOf(host).getNextStartedActivity()) != null) {
            // Intents without a component, such as implicit ones, are skipped rather than
            // compared.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        // Running out of queued intents without a match fails the test.
        throw new AssertionError("not started: " + screen.getName());
    }

    /** Runs the signature screen as ZhifuActivity starts it: touch the hint, draw, confirm; returns its result. */
    private static Intent sign(Intent signIntent) {
        QianmingActivity pad = Robolectric.buildActivity(QianmingActivity.class, signIntent).setup().get();
        long now = SystemClock.uptimeMillis();
        // Touching the hint view first clears the way to draw. The DOWN and MOVE events on the pad
        // then make a stroke from (10,10) to (60,40), sharing one down time.
        pad.findViewById(R.id.tv_sign).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.signView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.signView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.findViewById(R.id.tv_queren).performClick();
        // The pad reports code 2, the result code the buy screen expects back.
        assertEquals(2, shadowOf(pad).getResultCode());
        return shadowOf(pad).getResultIntent();
    }

    private static String host(BackendStandIn.Request request) {
        // Strips a trailing port, so "h:8080" becomes "h" while a host without a port is returned
        // unchanged.
        return request.host.replaceAll(":\\d+$", "");
    }
}
