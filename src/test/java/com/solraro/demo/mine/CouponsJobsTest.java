package com.solraro.demo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.solraro.demo.AppTestBase;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;
import com.solraro.demo.home.CardPackageActivity;
import com.solraro.demo.hotel.HotelActivity;

import backend.BackendStandIn;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Coupons and vouchers. */
public class CouponsJobsTest extends AppTestBase {

    /**
     * Two unused coupons whose row order matters: row 0 is type 3 and leads to the hotel list, row
     * 1 is type 2 and leads to the investing tab.
     */
    private static final String COUPONS = "{\"list\":["
            + "{\"id\":7,\"name\":\"酒店消费券\",\"remark\":\"全场通用\",\"value\":\"50\",\"startTime\":\"2024-01-01\","
            + "\"endTime\":\"2024-12-31\",\"status\":0,\"type\":3},"
            + "{\"id\":8,\"name\":\"财富券\",\"remark\":\"理财加息\",\"value\":\"2\",\"startTime\":\"2024-02-01\","
            + "\"endTime\":\"2024-11-30\",\"status\":0,\"type\":2}],"
            + "\"background\":\"\",\"no\":\"\",\"color\":\"\",\"hasNextPage\":false}";

    /**
     * A single bank card; the resale screen shows branch, card type and the last four digits, and
     * sends the id c1 as bankCardId.
     */
    private static final String CARD = "[{\"icon\":\"\",\"branch\":\"工商银行\",\"cardType\":\"储蓄卡\","
            + "\"accountNo\":\"6222****1234\",\"id\":\"c1\"}]";

    /**
     * Reads the tab index that a screen stores on the application object before starting
     * HomeActivity, so a check is only meaningful right after such a navigation.
     */
    private static int mainTab() {
        return ((MyApplication) RuntimeEnvironment.getApplication()).mainTab;
    }

    /** As AppTestBase's, and exactly n such requests answered so far. */
    @Override
    protected BackendStandIn.Request awaitNth(String method, String path, int n) {
        // The parent waits until at least n matching requests exist; the count check below then
        // fails if a screen sent an extra request, for example a third load where two are
        // expected.
        super.awaitNth(method, path, n);
        assertEquals(n, answered(method, path));
        // Returns the latest matching request, which after the count check is exactly the nth one.
        return backend.last(method, path);
    }

    // The unused coupons load; "use" on a hotel coupon opens the hotel list, on another type the investing tab.
    @Test
    public void myCouponsAndUse() {
        // Logging in before opening makes the screen attach tok-1 to the request, which is checked
        // as request.token.
        logIn("tok-1", "13800000000");
        backend.ok("GET", "/api/coupon/user", COUPONS);
        CardsActivity activity = open(CardsActivity.class, new Intent());
        BackendStandIn.Request request = backend.await("GET", "/api/coupon/user");

        assertEquals("tok-1", request.token);
        // The screen starts on the unused tab, so its first load asks for status 0.
        assertEquals("0", request.param("status"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ns_scrollview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cl_card).getVisibility());
        View hotel = row(activity.getWindow().getDecorView(), R.id.rv_recyclerview, 0);
        assertEquals("酒店消费券", text(hotel.findViewById(R.id.tv_title)));
        // The validity line is built from startTime and endTime of the first coupon.
        assertEquals("限2024-01-01至2024-12-31使用", text(hotel.findViewById(R.id.tv_limitdate)));
        View wealth = row(activity.getWindow().getDecorView(), R.id.rv_recyclerview, 1);
        // The percent marker shows on the type 2 row.
        assertEquals(View.VISIBLE, wealth.findViewById(R.id.tv_percent).getVisibility());

        // Using a type 2 coupon starts HomeActivity with tab 2 and finishes the coupon screen.
        click(wealth.findViewById(R.id.tv_qushiyong));
        assertEquals(HomeActivity.class.getName(), nextClass(activity));
        assertEquals(2, mainTab());
        assertTrue(activity.isFinishing());

        // A new screen loads again, so this is the second request for the path overall.
        CardsActivity again = open(CardsActivity.class, new Intent());
        awaitNth("GET", "/api/coupon/user", 2);
        // Row 0 is the type 3 coupon, which opens HotelActivity instead of the home screen.
        click(row(again.getWindow().getDecorView(), R.id.rv_recyclerview, 0).findViewById(R.id.tv_qushiyong));
        assertEquals(HotelActivity.class.getName(), nextClass(again));
        assertTrue(again.isFinishing());
    }

    // Tabs: the used tab asks for status 1 and hides "use" on its rows.
    @Test
    public void couponTabsAskForTheirStatus() {
        // No login here; the same one-row reply answers both the initial load and the tab switch.
        backend.ok("GET", "/api/coupon/user", "{\"list\":[{\"id\":9,\"name\":\"现金券\",\"value\":\"10\",\"status\":1,\"type\":1}],"
                + "\"hasNextPage\":false}");
        CardsActivity activity = open(CardsActivity.class, new Intent());
        backend.await("GET", "/api/coupon/user");

        // Switching to the used tab reloads with status 1 and moves the underline from the unused
        // tab to the used tab.
        click(activity, R.id.tv_yishiyong);
        BackendStandIn.Request request = awaitNth("GET", "/api/coupon/user", 2);
        assertEquals("1", request.param("status"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_yishiyong_bottom).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_weishiyong_bottom).getVisibility());
        View used = row(activity.getWindow().getDecorView(), R.id.rv_recyclerview, 0);
        // Used rows hide both the use button and the expired label.
        assertEquals(View.INVISIBLE, used.findViewById(R.id.tv_qushiyong).getVisibility());
        assertEquals(View.INVISIBLE, used.findViewById(R.id.tv_yishixiao).getVisibility());
    }

    // Error paths: 401 shows the login toast and opens LoginActivity; another code toasts the server's message.
    @Test
    public void couponListErrors() {
        // With code 401 the screen shows its own login toast rather than the server message, and
        // sends the user to LoginActivity.
        backend.route("GET", "/api/coupon/user", 401, "未登录", null);
        CardsActivity activity = open(CardsActivity.class, new Intent());
        backend.await("GET", "/api/coupon/user");
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), nextClass(activity));

        // The route is replaced before the click, so only the second request gets the 500 reply.
        backend.route("GET", "/api/coupon/user", 500, "系统繁忙", null);
        // Switching to the expired tab triggers that second load.
        click(activity, R.id.tv_yishixiao);
        awaitNth("GET", "/api/coupon/user", 2);
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
        // After a failed load the list container is hidden.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ns_scrollview).getVisibility());
    }

    // Legacy screen (started by nothing): "use" on a hotel coupon goes to Home tab 1, the token as a query value.
    @Test
    public void legacyUnusedCardsUseGoesHome() {
        // This screen sends the token as a query parameter named token.
        logIn("tok-1", "13800000000");
        backend.ok("GET", "/api/coupon/user", COUPONS);
        WeishiyongCardsActivity activity = open(WeishiyongCardsActivity.class, new Intent());
        BackendStandIn.Request request = backend.await("GET", "/api/coupon/user");
        assertEquals("tok-1", request.param("token"));

        // Using the type 3 coupon here starts HomeActivity on tab 1, not the hotel list.
        click(row(activity.getWindow().getDecorView(), R.id.rv_recyclerview, 0).findViewById(R.id.tv_qushiyong));
        assertEquals(HomeActivity.class.getName(), nextClass(activity));
        assertEquals(1, mainTab());
    }

    // At checkout a coupon is usable only with enough amount and months; a usable one goes back as result 1.
    @Test
    public void chooseCouponAtCheckout() {
        logIn("tok-1", "13800000000");
        // Against an amount of 1000 and 6 months: coupon 1 needs 5000, more than 1000; coupon 2
        // needs 12 months, more than 6; coupon 3 needs 100 and 3 months, so only it is usable.
        backend.ok("GET", "/api/coupon/user", "{\"list\":["
                + "{\"id\":1,\"name\":\"大额券\",\"value\":\"50\",\"status\":0,\"type\":1,\"moneyLower\":\"5000\",\"monthLower\":0},"
                + "{\"id\":2,\"name\":\"长期券\",\"value\":\"30\",\"status\":0,\"type\":1,\"moneyLower\":\"100\",\"monthLower\":12},"
                + "{\"id\":3,\"name\":\"新手券\",\"value\":\"20\",\"status\":0,\"type\":1,\"moneyLower\":\"100\",\"monthLower\":3}],"
                + "\"hasNextPage\":false}");
        // as ZhifuActivity tv_caifuquan starts it
        Intent intent = new Intent().putExtra("jine", "1000").putExtra("month", 6L).putExtra("type", "1");
        // The amount arrives as the string extra jine, the term as the long extra month and the
        // coupon type as a string.
        CardPackageActivity activity = open(CardPackageActivity.class, intent);
        BackendStandIn.Request request = backend.await("GET", "/api/coupon/user");
        assertEquals("tok-1", request.param("token"));
        assertEquals("1", request.param("type"));
        assertEquals("0", request.param("status"));

        View root = activity.getWindow().getDecorView();
        View big = row(root, R.id.rv_recyclerview, 0);
        // An unusable row shows a disabled use button, but a tap on the row still answers with a
        // toast naming the unmet minimum.
        assertFalse(big.findViewById(R.id.tv_qushiyong).isEnabled());
        click(big.findViewById(R.id.cl_item));
        assertEquals("办理金额至少要达到5000元才可使用此券", ShadowToast.getTextOfLatestToast());
        click(row(root, R.id.rv_recyclerview, 1).findViewById(R.id.cl_item));
        assertEquals("办理周期至少要达到12个月才可使用此券", ShadowToast.getTextOfLatestToast());
        // Tapping unusable rows leaves the picker open.
        assertFalse(activity.isFinishing());

        // A usable row finishes with result code 1; couponId is the numeric id as a string,
        // caifuquan joins name, value and unit, and type comes back as a long parsed from the
        // string extra.
        click(row(root, R.id.rv_recyclerview, 2).findViewById(R.id.cl_item));
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("3", result.getStringExtra("couponId"));
        assertEquals("新手券20元", result.getStringExtra("caifuquan"));
        assertEquals(1L, result.getLongExtra("type", 0));
        assertEquals("20", result.getStringExtra("value"));
    }

    // A coupon without a minimum, opened without an amount, binds usable; a 200 reply without data keeps the rows.
    @Test
    public void couponWithoutMinimumAndReplyWithoutData() {
        // A coupon without moneyLower or monthLower, opened without jine or month, binds as
        // usable.
        backend.ok("GET", "/api/coupon/user", "{\"list\":[{\"id\":4,\"name\":\"通用券\",\"value\":\"10\","
                + "\"status\":0,\"type\":1}],\"hasNextPage\":false}");
        CardPackageActivity activity = open(CardPackageActivity.class, new Intent().putExtra("type", "1"));
        backend.await("GET", "/api/coupon/user");
        View root = activity.getWindow().getDecorView();
        assertTrue(row(root, R.id.rv_recyclerview, 0).findViewById(R.id.tv_qushiyong).isEnabled());

        // A 200 reply with no body is treated as a failed load.
        backend.ok("GET", "/api/coupon/user", null);
        // The refresh is triggered directly through the public refresh layout, which sends the
        // second request.
        activity.refreshLayout.autoRefresh();
        awaitNth("GET", "/api/coupon/user", 2);
        assertEquals("哎呀，请求超时啦，稍后再试试吧", ShadowToast.getTextOfLatestToast());
        // The failed reload keeps the earlier single coupon in the list.
        assertEquals(1, activity.coupons.size());
        click(row(root, R.id.rv_recyclerview, 0).findViewById(R.id.cl_item));
        // The kept row still selects and returns result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    // At checkout, "不使用" returns result 11.
    @Test
    public void checkoutWithoutCoupon() {
        // With an empty list, the only way out is the no-coupon button.
        backend.ok("GET", "/api/coupon/user", "{\"list\":[],\"hasNextPage\":false}");
        Intent intent = new Intent().putExtra("jine", "100.0").putExtra("month", 0).putExtra("type", "2");
        CardPackageActivity activity = open(CardPackageActivity.class, intent);
        backend.await("GET", "/api/coupon/user");
        click(activity, R.id.tv_bushiyong);
        // Declining a coupon returns result code 11 and closes the picker.
        assertEquals(11, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // The voucher balance shows, resale is offered and opens the resale screen with canUse.
    @Test
    public void voucherBalance() {
        logIn("tok-1", "13800000000");
        // Both the balance and the show flags must be scripted because the screen requests both on
        // open; resell 1 turns resale on.
        backend.ok("GET", "/api/voucher", "{\"canUse\":\"88.00\",\"today\":\"1.00\",\"resellTotal\":\"10.00\",\"total\":\"99.00\"}");
        backend.ok("GET", "/api/index/show", "{\"resell\":\"1\"}");
        DaijinquanActivity activity = open(DaijinquanActivity.class, new Intent());
        backend.await("GET", "/api/voucher");
        backend.await("GET", "/api/index/show");

        // canUse fills the main amount and total fills the cumulative line.
        assertEquals("88.00", text(activity, R.id.tv_money));
        assertEquals("99.00", text(activity, R.id.tv_leijiright));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_quzhuanmai).getVisibility());
        click(activity, R.id.btn_quzhuanmai);
        // The resale screen receives the current canUse as an extra, so it can show the limit
        // without waiting for its own load.
        Intent resale = next(activity);
        assertEquals(DaijinquanZhuanmaiActivity.class.getName(), resale.getComponent().getClassName());
        assertEquals("88.00", resale.getStringExtra("canUse"));
        click(activity, R.id.tv_mingxi);
        assertEquals(DaijinquanMingxiActivity.class.getName(), nextClass(activity));
    }

    // Voucher balance rule: resell "0" hides resale.
    @Test
    public void resaleHiddenWhenTurnedOff() {
        // The balance reply holds only canUse; the other fields are absent.
        backend.ok("GET", "/api/voucher", "{\"canUse\":\"5.00\"}");
        backend.ok("GET", "/api/index/show", "{\"resell\":\"0\"}");
        DaijinquanActivity activity = open(DaijinquanActivity.class, new Intent());
        // Only the show flags decide resale visibility, so only that request is awaited.
        backend.await("GET", "/api/index/show");
        // resell 0 hides both the resale button and the already-resold block.
        assertEquals(View.GONE, activity.findViewById(R.id.btn_quzhuanmai).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cl_yizhuanmai).getVisibility());
    }

    // The voucher history lists totals and rows; the type dropdown refilters; a row opens its detail.
    @Test
    public void voucherHistory() {
        logIn("tok-1", "13800000000");
        // One history row of type 3 with a balance of 80 after a change of -20.
        backend.ok("GET", "/api/voucher/detail", "{\"totalIn\":\"100\",\"totalOut\":\"20\",\"hasNextPage\":false,\"list\":["
                + "{\"icon\":\"\",\"typeName\":\"转卖\",\"current\":\"80\",\"addTime\":\"2024-05-01\",\"money\":\"-20\","
                + "\"type\":\"3\",\"id\":\"v1\"}]}");
        backend.ok("GET", "/api/voucher/detail/type", "[{\"type\":1,\"name\":\"收入\"},{\"type\":3,\"name\":\"转卖\"}]");
        DaijinquanMingxiActivity activity = open(DaijinquanMingxiActivity.class, new Intent());
        // Before any filter is chosen the history request sends type 99.
        assertEquals("99", backend.await("GET", "/api/voucher/detail").param("type"));
        backend.await("GET", "/api/voucher/detail/type");

        // Totals are shown with fixed prefixes and a currency sign before totalOut and totalIn.
        assertEquals("支出：¥20", text(activity, R.id.tv_zhichu));
        assertEquals("收入：¥100", text(activity, R.id.tv_shouru));
        View record = row(activity.getWindow().getDecorView(), R.id.rv_recyclerview, 0);
        // The row balance is built from the current field.
        assertEquals("余额80", text(record.findViewById(R.id.tv_yue)));
        // A row opens its detail screen with its type and id as string extras.
        click(record.findViewById(R.id.cl_item));
        Intent detail = next(activity);
        assertEquals(KeyongXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("3", detail.getStringExtra("type"));
        assertEquals("v1", detail.getStringExtra("id"));

        // Tapping the filter label opens the type dropdown.
        click(activity, R.id.tv_quanbu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_content2).getVisibility());
        // Dropdown row 1 is the type 3 entry; choosing it reloads with type 3, copies its name
        // into the label and hides the dropdown.
        click(row(activity.getWindow().getDecorView(), R.id.rv_recyclerview2, 1).findViewById(R.id.tv_title));
        assertEquals("3", awaitNth("GET", "/api/voucher/detail", 2).param("type"));
        assertEquals("转卖", text(activity, R.id.tv_quanbu));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cl_content2).getVisibility());
    }

    /**
     * Opening the resale screen sends one fee calculation, so the first submit is the second
     * calculate request.
     */
    private DaijinquanZhuanmaiActivity openResale() {
        backend.ok("GET", "/api/voucher", "{\"canUse\":\"88.00\"}");
        backend.ok("GET", "/api/user/bank", CARD);
        backend.ok("POST", "/api/money/fee/v2/calculate", "{\"rate\":\"1%\",\"count\":\"2\",\"fee\":\"0.50\"}");
        // canUse is passed as the balance screen passes it.
        DaijinquanZhuanmaiActivity activity = open(DaijinquanZhuanmaiActivity.class, new Intent().putExtra("canUse", "88.00"));
        backend.await("GET", "/api/voucher");
        backend.await("GET", "/api/user/bank");
        backend.await("POST", "/api/money/fee/v2/calculate");
        return activity;
    }

    /** Types the amount, submits, confirms the fee dialog and enters PIN 123456; returns the fee dialog. */
    private Dialog resell(DaijinquanZhuanmaiActivity activity, String money, int feeCalls) {
        ((EditText) activity.findViewById(R.id.et_money)).setText(money);
        // Idling lets the amount watcher run, which enables the submit button for a valid amount.
        idle();
        assertTrue(activity.findViewById(R.id.btn_tijiao).isEnabled());
        click(activity, R.id.btn_tijiao);
        // feeCalls counts the calculation sent on open, so 2 means the first submit.
        assertEquals(money, awaitNth("POST", "/api/money/fee/v2/calculate", feeCalls).param("money"));
        Dialog fee = ShadowDialog.getLatestDialog();
        // Confirming the fee dialog opens the PIN dialog.
        click(fee.findViewById(R.id.btn_zhuanmai));
        Dialog pin = ShadowDialog.getLatestDialog();
        // The six keys are pressed in order, and the withdraw request later carries 123456 as
        // payPassword.
        for (int id : new int[]{R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6}) {
            click(pin.findViewById(id));
        }
        // The withdraw request is sent after a delay once the sixth digit is in, so the clock is
        // advanced 500 ms before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Callers must script the withdraw reply or route before calling.
        backend.await("POST", "/api/money/withdraw");
        return fee;
    }

    // Resale with the fee dialog and the PIN; the result screen shows the order and goes home.
    @Test
    public void resellVouchers() {
        logIn("tok-1", "13800000000");
        // The withdraw reply is a bare JSON string, used as the order id for the result screen.
        backend.ok("POST", "/api/money/withdraw", "\"W9\"");
        DaijinquanZhuanmaiActivity activity = openResale();
        // Rate and the remaining free count come from the fee calculation made on open.
        assertEquals("代金券金额（收取转卖平台费1%）", text(activity, R.id.tv_percent));
        assertEquals("本月免费剩余转卖次数：2次", text(activity, R.id.tv_count));
        assertEquals("工商银行储蓄卡（1234）", text(activity, R.id.tv_yinhangka));

        Dialog fee = resell(activity, "50", 2);
        // The fee dialog shows 50 minus the 0.50 fee, 49.50, as the amount received.
        assertEquals("49.50", text(fee.findViewById(R.id.tv_money)));
        assertEquals("0.50", text(fee.findViewById(R.id.tv_pingtaifei)));
        BackendStandIn.Request withdraw = backend.last("POST", "/api/money/withdraw");
        assertEquals("50", withdraw.param("money"));
        assertEquals("123456", withdraw.param("payPassword"));
        assertEquals("c1", withdraw.param("bankCardId"));
        Intent result = next(activity);
        assertEquals(ZhuanmaiXiangqingActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("W9", result.getStringExtra("id"));

        // The detail route is scripted with a path template; the recorded request keeps the real
        // path with the order id.
        backend.ok("GET", "/api/voucher/detail/{id}", "{\"list\":[{\"key\":\"转卖金额\",\"value\":\"50.00\"}]}");
        ZhuanmaiXiangqingActivity done = open(ZhuanmaiXiangqingActivity.class, result);
        assertEquals("/api/voucher/detail/W9", backend.await("GET", "/api/voucher/detail/{id}").path);
        View line = row(done.getWindow().getDecorView(), R.id.rv_recyclerview, 0);
        assertEquals("转卖金额", text(line.findViewById(R.id.tv_text_left)));
        assertEquals("50.00", text(line.findViewById(R.id.tv_text_right)));
        // The home button starts HomeActivity on tab 0 and finishes the result screen.
        click(done, R.id.btn_home);
        assertEquals(HomeActivity.class.getName(), nextClass(done));
        assertEquals(0, mainTab());
        assertTrue(done.isFinishing());
    }

    // Resale rule: an amount above canUse is refused; a refused resale toasts the server's message.
    @Test
    public void resaleAboveAvailableAndRefusal() {
        // The refusal is scripted before opening; the test runs without login.
        backend.route("POST", "/api/money/withdraw", 500, "支付密码错误", null);
        DaijinquanZhuanmaiActivity activity = openResale();
        ((EditText) activity.findViewById(R.id.et_money)).setText("100");
        idle();
        // 100 exceeds the available 88.00, so the hint switches to a warning and submit is
        // disabled.
        assertEquals("金额已超过可转卖金额", text(activity, R.id.tv_canuse));
        assertFalse(activity.findViewById(R.id.btn_tijiao).isEnabled());

        ((EditText) activity.findViewById(R.id.et_money)).setText("10");
        idle();
        // Still 2 calculate requests: typing amounts sends none, only the open and this submit do.
        resell(activity, "10", 2);
        // A valid amount restores the available-amount hint.
        assertEquals("可转卖代金券：88.00元", text(activity, R.id.tv_canuse));
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // A refused resale shows the server message and opens no result screen.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
