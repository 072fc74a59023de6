/*
 * Robolectric tests that drive the app's order screens against a scripted backend. Each test logs
 * in, registers canned JSON answers for each method and route template, opens a screen, waits for
 * the request that screen should send, and then checks that request's parameters and token, the
 * texts shown, any dialogs and toasts, and which screen is started next. The helpers share the
 * main looper: texts and idleFor advance it, clickDialogButton idles it, and next pops started
 * intents in the order they were launched. awaitNext keeps a count for each route, so repeated
 * requests to the same path within one test are awaited one after another.
 */
package com.solraro.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.order.list.OrderListFragment;
import backend.BackendStandIn;
import backend.StartProgram;
import com.solraro.demo.home.ZhifuXiangqing2Activity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;
import com.solraro.demo.mine.DaipingjiaActivity;
import com.solraro.demo.mine.DengdaiZhifuActivity;
import com.solraro.demo.mine.DingdanQuxiaoActivity;
import com.solraro.demo.mine.FabiaoPingjiaActivity;
import com.solraro.demo.mine.PingjiaChenggongActivity;
import com.solraro.demo.mine.ShenqingTuikuanActivity;
import com.solraro.demo.mine.WodeDingdanActivity;
import com.solraro.demo.mine.YifaqiTuikuanActivity;
import com.solraro.demo.mine.YudingChenggongActivity;
import com.solraro.demo.order.DingdanDaizhifuActivity;
import com.solraro.demo.order.OrderDetailActivity;
import com.solraro.demo.order.ShenqingTuikuan2Activity;
import com.solraro.demo.order.TuikuanJinduActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.List;

/** Orders: order lists, order details, cancel, refund, refund progress, review. */
public class OrdersJobsTest extends AppTestBase {

    /**
     * Hotel order JSON template whose two %s slots take the order status and its label. Every
     * other field is fixed, so tests can rely on id 7, hotelId 31, sn SN7, costTotal 400.00, a
     * stay from 2024-05-02 to 2024-05-04, a 15-minute gap between nowTime and autoCancelTime, and
     * a hotelOrderRefund block with status 2. Because the template goes through String.format, any
     * literal percent sign added here must be written as %%.
     */
    private static final String HOTEL_ORDER = "{\"id\":\"7\",\"status\":\"%s\",\"statusStr\":\"%s\",\"autoCancelTime\":\"2024-05-01 10:00:00\","
            + "\"nowTime\":\"2024-05-01 09:45:00\",\"hotelId\":\"31\",\"hotelName\":\"邕江大酒店\",\"image\":\"\",\"roomtypeName\":\"大床房\","
            + "\"count\":\"1\",\"nowPrice\":\"200\",\"tenant\":\"张三\",\"mobile\":\"13800000000\",\"startTime\":\"2024-05-02\","
            + "\"leaveTime\":\"2024-05-04\",\"sn\":\"SN7\",\"addTime\":\"2024-05-01 09:30:00\",\"payTypeIcon\":\"\",\"payTypeName\":\"余额\","
            + "\"costTotal\":\"400.00\",\"roomType\":\"1\",\"consumeDiscount\":100,\"couponDiscount\":100,\"hotelPhone\":\"0771-1\","
            + "\"hotelOrderRefund\":{\"status\":2,\"addTime\":\"05-01 10:00\",\"passTime\":\"05-01 11:00\",\"backTime\":\"05-02 09:00\","
            + "\"apply\":\"400\",\"fee\":\"0\",\"refund\":\"400\",\"cancelTip\":\"\"}}";

    /**
     * For example, hotelOrder("1", "待消费") yields an order whose status is "1" and whose statusStr
     * is 待消费. The order id stays "7" whatever is passed.
     */
    private static String hotelOrder(String status, String statusStr) {
        return String.format(HOTEL_ORDER, status, statusStr);
    }

    /**
     * Count of requests already consumed by awaitNext for each route, keyed as "METHOD path".
     * JUnit 4 makes a fresh instance for each test method, so every test starts from zero.
     */
    private final java.util.Map<String, Integer> seen = new java.util.HashMap<>();

    /** Waits for the next answered request to method and path (each call expects one more). */
    private BackendStandIn.Request awaitNext(String method, String path) {
        // The key uses the concrete path, such as "/api/hotel/order/7", not the "{id}" template
        // the answer was registered under.
        String key = method + " " + path;
        int before = seen.getOrDefault(key, 0);
        // Blocks until the number of answered requests for this route rises above what earlier
        // calls already consumed, with a limit of 10000. In nextStepFollowsTheStatus, four screens
        // each load "/api/hotel/order/7". On the fourth call, before is 3, so it waits for the
        // fourth request instead of returning at once on an earlier one.
        BackendStandIn.idleUntil(() -> answered(method, path) > before, 10000);
        // Records one more consumed request, so the next call for the same key waits for a further
        // request.
        seen.put(key, before + 1);
        // Returns the recorded request, whose param values, token and files the tests inspect.
        return backend.await(method, path);
    }

    private static void idleFor(long millis) {
        // Moves the main looper clock forward, running posted and delayed work that falls due
        // within that span, such as countdown ticks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent withId(Class<?> screen, String id) {
        // Every detail screen here is launched with its order or hotel id, as a string, under the
        // "id" extra.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("id", id);
    }

    private static List<String> texts(View view) {
        // Idles first so list adapters and posted bindings have drawn before the texts are
        // gathered. Without this, freshly loaded rows can be missing.
        idleFor(100);
        return StartProgram.visibleTexts(view);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // Reading the next started activity removes it from Robolectric's queue. Successive calls
        // therefore check launches in order, and a later assertNull means nothing else was
        // started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no screen started, expected " + expected.getSimpleName(), intent);
        // Compares the full class name of the started component, so a screen with the same simple
        // name in another package would fail.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The message of the latest appcompat or framework alert dialog. */
    private static String dialogMessage() {
        // Works for both appcompat and framework alert dialogs, because both place their message
        // in android.R.id.message.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private static void clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The two AlertDialog classes share no common button method, so the latest dialog is cast
        // to whichever kind it is. Any other dialog type ends in a ClassCastException. The which
        // argument is a DialogInterface.BUTTON_* constant.
        if (dialog instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(which).performClick();
        } else {
            ((android.app.AlertDialog) dialog).getButton(which).performClick();
        }
        // Idles so that work posted by the button handler, such as a network call or a screen
        // start, runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private HomeActivity openOrdersTab() {
        // setup() takes the activity through create, start and resume, so the tab views exist
        // before the click. The order tab's fragment sits at index 1 of home.fragments.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_tab_order).performClick();
        return home;
    }

    // ---- My orders by status (HomeActivity tab 1) ----

    @Test
    public void ordersTabListsOrdersByStatusAndOpensTheDetail() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/order", "{\"hasNextPage\":false,\"list\":["
                + "{\"orderId\":\"7\",\"sellerName\":\"邕江大酒店\",\"status\":\"0\",\"statusStr\":\"待支付\",\"goodsName\":\"大床房\","
                + "\"count\":\"2\",\"startTime\":\"05-02\",\"leaveTime\":\"05-04\",\"costTotal\":\"400.00\",\"orderType\":\"1\",\"roomType\":\"1\","
                + "\"autoCancelTime\":\"2024-05-01 10:00:00\",\"nowTime\":\"2024-05-01 09:45:00\",\"category\":\"1\"},"
                + "{\"orderId\":\"8\",\"sellerName\":\"老友粉小馆\",\"status\":\"1\",\"statusStr\":\"待消费\",\"goodsName\":\"双人餐\","
                + "\"costTotal\":\"58.00\",\"orderType\":\"2\",\"addTime\":\"2024-05-01 12:00:00\",\"category\":\"2\"}]}");
        HomeActivity home = openOrdersTab();
        BackendStandIn.Request all = awaitNext("GET", "/api/order");
        // The tab's first load sends status 99 and asks for page 1 in pages of 20, carrying the
        // token set by logIn.
        assertEquals("99", all.param("status"));
        assertEquals("1", all.param("page"));
        assertEquals("20", all.param("pageSize"));
        assertEquals("tk", all.token);

        OrderListFragment orders = (OrderListFragment) home.fragments[1];
        List<String> shown = texts(orders.getView());
        // Room orders show the goods name with the room count: goodsName 大床房 and count 2 give
        // "大床房（2间）". The date range comes from startTime and leaveTime.
        assertTrue(shown.toString(), shown.contains("大床房（2间）"));
        assertTrue(shown.toString(), shown.contains("05-02 - 05-04"));
        // The second order has no stay dates, so its row shows addTime instead. For the unpaid
        // row, nowTime 09:45:00 to autoCancelTime 10:00:00 leaves 15 minutes. The label reads
        // 00:15 or, after a tick, 00:14, and the prefix 00:1 accepts both.
        assertTrue(shown.toString(), shown.contains("2024-05-01 12:00:00"));
        // the unpaid order counts down from the server's nowTime to autoCancelTime
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("待支付, 00:1")));

        // Each tab click sends a fresh list request. These are the second and third "/api/order"
        // requests: the tv_daizhifu tab asks for status 0 and the tv_tuikuan tab for status 4.
        orders.getView().findViewById(R.id.tv_daizhifu).performClick();
        assertEquals("0", awaitNext("GET", "/api/order").param("status"));
        orders.getView().findViewById(R.id.tv_tuikuan).performClick();
        assertEquals("4", awaitNext("GET", "/api/order").param("status"));

        // Rows are reached as RecyclerView children, so they must already be laid out. The
        // category-1 room order opens OrderDetailActivity and the category-2 order opens
        // DingdanDaizhifuActivity, each with its orderId under "id".
        RecyclerView list = orders.getView().findViewById(R.id.rv_recyclerview);
        list.getChildAt(0).findViewById(R.id.cl_item).performClick();
        assertEquals("7", next(home, OrderDetailActivity.class).getStringExtra("id"));
        list.getChildAt(1).findViewById(R.id.cl_item).performClick();
        assertEquals("8", next(home, DingdanDaizhifuActivity.class).getStringExtra("id"));
    }

    @Test
    public void expiredLoginShowsTheLoginPanelInsteadOfTheList() {
        // There is no logIn here, and the list route answers 401. The fragment hides its scroll
        // view, shows the cl_login panel, and that panel's tv_login opens LoginActivity.
        backend.route("GET", "/api/order", 401, "请先登录", null);
        HomeActivity home = openOrdersTab();
        awaitNext("GET", "/api/order");
        View page = home.fragments[1].getView();
        assertEquals(View.VISIBLE, page.findViewById(R.id.cl_login).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ns_scrollview).getVisibility());

        page.findViewById(R.id.tv_login).performClick();
        next(home, LoginActivity.class);
    }

    @Test
    public void serverErrorShowsItsMessage() {
        logIn("tk", "13800000000");
        // A 500 answer's message is shown verbatim as a toast.
        backend.route("GET", "/api/order", 500, "系统繁忙", null);
        openOrdersTab();
        awaitNext("GET", "/api/order");
        assertTrue(ShadowToast.showedToast("系统繁忙"));
    }

    // ---- Hotel order detail and its next step ----

    @Test
    public void unpaidHotelOrderIsPaidWithTheChosenPayTypeAndPassword() {
        logIn("tk", "13800000000");
        // Opening an unpaid detail makes two requests in order: first the order, then pay types
        // built from it. These carry type 2, money taken from costTotal 400.00, and id taken from
        // hotelId 31.
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("0", "待支付"));
        backend.ok("GET", "/api/hotel/order/payType", "[{\"imgUrl\":\"\",\"name\":\"余额\",\"money\":\"900\",\"type\":\"1\",\"bankId\":\"\"},"
                + "{\"imgUrl\":\"\",\"name\":\"积分\",\"money\":\"50\",\"type\":\"2\",\"bankId\":\"\"}]");
        backend.ok("POST", "/api/hotel/order/pay/{id}", "{\"sn\":\"SN7\",\"addTime\":\"2024-05-01 09:50:00\",\"payTypeIcon\":\"\","
                + "\"payTypeName\":\"积分\",\"costTotal\":\"400.00\"}");
        OrderDetailActivity detail = open(OrderDetailActivity.class, withId(OrderDetailActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        BackendStandIn.Request payTypes = awaitNext("GET", "/api/hotel/order/payType");
        assertEquals("2", payTypes.param("type"));
        assertEquals("400.00", payTypes.param("money"));
        assertEquals("31", payTypes.param("id"));
        assertEquals("去支付", text(detail, R.id.tv_quzhifu));
        // The night count comes from the stay dates: 2024-05-02 to 2024-05-04 is two nights, hence
        // "2晚".
        assertEquals("入住时间：2024-05-02至2024-05-04 2晚", text(detail, R.id.tv_shiyongshijian));

        detail.findViewById(R.id.tv_quzhifu).performClick();
        // The pay dialog opens with the first pay type, 余额. Tapping cl_type opens
        // detail.payTypeDialog, and picking its second row (积分, type 2) replaces the shown choice.
        Dialog payDialog = ShadowDialog.getLatestDialog();
        assertEquals("余额", ((TextView) payDialog.findViewById(R.id.tv_fangshi)).getText().toString());
        // pick the second pay type in the pay-type sheet
        payDialog.findViewById(R.id.cl_type).performClick();
        // Idles so the pay-type sheet's list lays out its rows before getChildAt reads them.
        idleFor(100);
        RecyclerView sheet = detail.payTypeDialog.findViewById(R.id.rv_recyclerview);
        sheet.getChildAt(1).findViewById(R.id.ll_item).performClick();
        assertEquals("积分", ((TextView) payDialog.findViewById(R.id.tv_fangshi)).getText().toString());
        payDialog.findViewById(R.id.tv_zhifu).performClick();

        Dialog pad = ShadowDialog.getLatestDialog();
        // Six keypad taps, ll_1 through ll_6, enter the digits sent as payPassword "123456". The
        // 500 ms idle gives the keypad's work after the last digit time to run.
        for (int key : new int[]{R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6}) {
            pad.findViewById(key).performClick();
        }
        idleFor(500);
        // The pay POST carries the type picked in the sheet, not the default, and the receipt
        // screen is started with the pay type name 积分.
        BackendStandIn.Request pay = awaitNext("POST", "/api/hotel/order/pay/7");
        assertEquals("2", pay.param("type"));
        assertEquals("123456", pay.param("payPassword"));
        Intent receipt = next(detail, ZhifuXiangqing2Activity.class);
        assertEquals("积分", receipt.getStringExtra("payTypeStr"));
    }

    @Test
    public void nextStepFollowsTheStatus() {
        logIn("tk", "13800000000");
        // With status 1 (待消费), the main button reads 申请退款 and opens the hotel refund request,
        // passing the order id and sn.
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("1", "待消费"));
        OrderDetailActivity paid = open(OrderDetailActivity.class, withId(OrderDetailActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        assertEquals("申请退款", text(paid, R.id.tv_quzhifu));
        paid.findViewById(R.id.tv_quzhifu).performClick();
        Intent refund = next(paid, ShenqingTuikuanActivity.class);
        assertEquals("7", refund.getStringExtra("id"));
        assertEquals("SN7", refund.getStringExtra("sn"));

        // With status 2 (待评价), the same button opens the review form for order 7. Each reopening
        // re-registers the route, and the awaitNext count makes each wait target that screen's own
        // load.
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("2", "待评价"));
        OrderDetailActivity used = open(OrderDetailActivity.class, withId(OrderDetailActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        used.findViewById(R.id.tv_quzhifu).performClick();
        assertEquals("7", next(used, FabiaoPingjiaActivity.class).getStringExtra("id"));

        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("4", "退款中"));
        OrderDetailActivity refunding = open(OrderDetailActivity.class, withId(OrderDetailActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        // With status 4, the amount line switches to a 退款金额 label and the button leads to refund
        // progress.
        assertEquals("退款金额：￥400.00", text(refunding, R.id.tv_shifujine));
        refunding.findViewById(R.id.tv_quzhifu).performClick();
        assertEquals("7", next(refunding, TuikuanJinduActivity.class).getStringExtra("id"));

        // rebook: the hotel detail screen reads the hotel under "id"
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("5", "已取消"));
        // With status 5, the button reads 去预订 and opens the hotel screen with hotelId 31, not the
        // order id.
        OrderDetailActivity cancelled = open(OrderDetailActivity.class, withId(OrderDetailActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        assertEquals("去预订", text(cancelled, R.id.tv_quzhifu));
        cancelled.findViewById(R.id.tv_quzhifu).performClick();
        assertEquals("31", next(cancelled, JiudianXiangqingActivity.class).getStringExtra("id"));
    }

    @Test
    public void expiredLoginOpensLogin() {
        // Unlike the orders tab, the detail screen reacts to a 401 with a toast and then starts
        // LoginActivity.
        backend.route("GET", "/api/hotel/order/{id}", 401, "请先登录", null);
        OrderDetailActivity detail = open(OrderDetailActivity.class, withId(OrderDetailActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        next(detail, LoginActivity.class);
    }

    // ---- Merchant order detail ----

    private static final String SELLER_ORDER = "{\"id\":\"8\",\"status\":\"%s\",\"statusStr\":\"%s\",\"sellerId\":\"51\","
            + "\"sellerName\":\"老友粉小馆\",\"autoCancelTime\":\"2024-05-01 10:00:00\",\"nowTime\":\"2024-05-01 09:45:00\","
            + "\"goodsList\":[{\"image\":\"\",\"name\":\"双人餐\",\"count\":\"1\",\"price\":\"58.00\"}],\"sn\":\"SN8\","
            + "\"addTime\":\"2024-05-01 12:00:00\",\"payTypeIcon\":\"\",\"payTypeStr\":\"余额\",\"moneyTotal\":\"60.00\","
            + "\"discountAmount\":\"2.00\",\"costTotal\":\"58.00\",\"orderRefund\":{\"status\":1,\"addTime\":\"05-01 12:10\","
            + "\"passTime\":\"05-01 13:00\",\"backTime\":\"\",\"refund\":\"58.00\"}}";

    @Test
    public void merchantOrderDetailLeadsToItsRefund() {
        logIn("tk", "13800000000");
        // The merchant template's own status slot is quoted, while orderRefund.status is a bare
        // number 1. refundProgressShowsEachStepReached relies on that difference.
        backend.ok("GET", "/api/seller/order/detail/{id}", String.format(SELLER_ORDER, "1", "待消费"));
        DingdanDaizhifuActivity detail = open(DingdanDaizhifuActivity.class, withId(DingdanDaizhifuActivity.class, "8"));
        awaitNext("GET", "/api/seller/order/detail/8");
        List<String> shown = texts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("双人餐"));
        // The shown 实付金额 of 58.00 matches costTotal. In this data it also equals moneyTotal 60.00
        // less discountAmount 2.00.
        assertTrue(shown.toString(), shown.contains("实付金额：￥58.00"));
        assertEquals("申请退款", text(detail, R.id.tv_quzhifu));
        detail.findViewById(R.id.tv_quzhifu).performClick();
        // The merchant refund screen receives the first goods name, 双人餐, under the roomtypeName
        // extra.
        Intent refund = next(detail, ShenqingTuikuan2Activity.class);
        assertEquals("8", refund.getStringExtra("id"));
        assertEquals("双人餐", refund.getStringExtra("roomtypeName"));
    }

    @Test
    public void unpaidMerchantOrderCannotBePaid() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/seller/order/detail/{id}", String.format(SELLER_ORDER, "0", "待支付"));
        DingdanDaizhifuActivity detail = open(DingdanDaizhifuActivity.class, withId(DingdanDaizhifuActivity.class, "8"));
        awaitNext("GET", "/api/seller/order/detail/8");
        // For an unpaid merchant order, the button shows the 功能尚未开放 toast and starts no screen.
        detail.findViewById(R.id.tv_quzhifu).performClick();
        assertEquals("功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    // ---- Legacy hotel order list and its read-only pages ----

    @Test
    public void legacyOrderListOpensThePageOfEachStatus() {
        logIn("tk", "13800000000");
        // The legacy list reads from "/api/hotel/order", and its rows carry "id" rather than
        // "orderId".
        backend.ok("GET", "/api/hotel/order", "{\"hasNextPage\":false,\"list\":["
                + "{\"id\":\"7\",\"hotelName\":\"邕江大酒店\",\"status\":\"0\",\"statusStr\":\"待支付\",\"roomtypeName\":\"大床房\",\"count\":\"1\","
                + "\"startTime\":\"05-02\",\"leaveTime\":\"05-04\",\"costTotal\":\"400.00\",\"autoCancelTime\":\"2024-05-01 10:00:00\","
                + "\"nowTime\":\"2024-05-01 09:45:00\"},"
                + "{\"id\":\"9\",\"hotelName\":\"邕江大酒店\",\"status\":\"2\",\"statusStr\":\"待评价\",\"roomtypeName\":\"双床房\",\"count\":\"1\","
                + "\"startTime\":\"04-02\",\"leaveTime\":\"04-03\",\"costTotal\":\"200.00\"}]}");
        WodeDingdanActivity list = open(WodeDingdanActivity.class, new Intent());
        awaitNext("GET", "/api/hotel/order");
        List<String> shown = texts(list.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("双床房（1间）"));
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("待支付, 00:1")));

        RecyclerView rows = list.findViewById(R.id.rv_recyclerview);
        rows.getChildAt(0).findViewById(R.id.cl_item).performClick();
        // Each row opens the page that matches its status: status 0 opens DengdaiZhifuActivity and
        // status 2 opens DaipingjiaActivity.
        assertEquals("7", next(list, DengdaiZhifuActivity.class).getStringExtra("id"));
        rows.getChildAt(1).findViewById(R.id.cl_item).performClick();
        Intent toReview = next(list, DaipingjiaActivity.class);
        assertEquals("9", toReview.getStringExtra("id"));

        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("2", "待评价"));
        DaipingjiaActivity page = open(DaipingjiaActivity.class, toReview);
        // The page requests by the intent's id 9, even though the registered body says id 7. The
        // request path follows the intent, while the shown fields, such as SN7, follow the body.
        awaitNext("GET", "/api/hotel/order/9");
        assertEquals("邕江大酒店", text(page, R.id.tv_name));
        assertEquals("SN7", text(page, R.id.tv_dingdanhao));
        page.findViewById(R.id.tv_pingjia).performClick();
        assertEquals("9", next(page, FabiaoPingjiaActivity.class).getStringExtra("id"));
    }

    // ---- Cancel an unpaid hotel order ----

    @Test
    public void cancellingAnUnpaidOrderAsksFirstThenShowsTheCancelledOrder() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("0", "待支付"));
        // The DELETE answer's body is the literal true, which the cancel flow treats as success.
        backend.ok("DELETE", "/api/hotel/book/{id}", "true");
        DengdaiZhifuActivity page = open(DengdaiZhifuActivity.class, withId(DengdaiZhifuActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        assertEquals("大床房（1间）", text(page, R.id.tv_title));

        page.findViewById(R.id.tv_quxiaodingdan).performClick();
        // Tapping cancel only asks first. No request is sent until the positive button is pressed.
        assertEquals("您确定要取消订单吗？", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        BackendStandIn.Request cancel = awaitNext("DELETE", "/api/hotel/book/7");
        assertEquals("tk", cancel.token);
        // On success, the page starts the cancelled-order screen for the same id and finishes
        // itself.
        assertEquals("7", next(page, DingdanQuxiaoActivity.class).getStringExtra("id"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void refusedCancelKeepsThePage() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("0", "待支付"));
        // The same flow with body false starts nothing and leaves the page open.
        backend.ok("DELETE", "/api/hotel/book/{id}", "false");
        DengdaiZhifuActivity page = open(DengdaiZhifuActivity.class, withId(DengdaiZhifuActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        page.findViewById(R.id.tv_quxiaodingdan).performClick();
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        awaitNext("DELETE", "/api/hotel/book/7");
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
    }

    // ---- Cancel a paid booking ----

    @Test
    public void cancellingAPaidBookingLeadsToTheRefundRequest() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("1", "待消费"));
        YudingChenggongActivity page = open(YudingChenggongActivity.class, withId(YudingChenggongActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        // Confirming the cancel of a paid booking sends no request. It goes straight to the refund
        // request, passing costTotal 400.00 as an extra.
        page.findViewById(R.id.tv_quxiao).performClick();
        assertEquals("您确定要取消预订吗？", dialogMessage());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent refund = next(page, ShenqingTuikuanActivity.class);
        assertEquals("7", refund.getStringExtra("id"));
        assertEquals("400.00", refund.getStringExtra("costTotal"));
    }

    // ---- Hotel refund request ----

    private static Intent refundIntent(Class<?> screen) {
        // These are the extras both refund screens read besides id. The merchant test reuses this
        // intent, so its requests also go to id 7.
        return withId(screen, "7").putExtra("hotelName", "邕江大酒店").putExtra("roomtypeName", "大床房").putExtra("count", "1")
                .putExtra("startTime", "2024-05-02").putExtra("leaveTime", "2024-05-04").putExtra("sn", "SN7")
                .putExtra("costTotal", "400.00").putExtra("payName", "余额").putExtra("roomType", "1");
    }

    @Test
    public void hotelRefundNeedsAReasonThenShowsItsProgress() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/hotel/book/confirm/{id}", "{\"apply\":\"400\",\"fee\":\"40.5\",\"refund\":\"359.5\",\"cancelTip\":\"逾期收取一晚房费\"}");
        backend.ok("PUT", "/api/hotel/book/confirm/{id}", null);
        ShenqingTuikuanActivity page = open(ShenqingTuikuanActivity.class, refundIntent(ShenqingTuikuanActivity.class));
        assertEquals("tk", awaitNext("GET", "/api/hotel/book/confirm/7").token);
        // Amounts are shown with two decimals: refund "359.5" becomes 359.50, and in the breakdown
        // dialog fee "40.5" becomes 40.50.
        assertEquals("359.50", text(page, R.id.tv_money));

        // Tapping cl_money opens the fee breakdown dialog. The test taps its cl_dialog area before
        // going on.
        page.findViewById(R.id.cl_money).performClick();
        Dialog amounts = ShadowDialog.getLatestDialog();
        assertEquals("逾期费用：¥40.50元", ((TextView) amounts.findViewById(R.id.tv_fee)).getText().toString());
        assertEquals("实退金额：¥359.50元", ((TextView) amounts.findViewById(R.id.tv_refund)).getText().toString());
        amounts.findViewById(R.id.cl_dialog).performClick();

        // With an empty reason, an alert appears and backend.last finds no PUT, so nothing was
        // sent.
        page.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("哎呀，需要填写原因才能申请退款哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(backend.last("PUT", "/api/hotel/book/confirm/7"));

        ((TextView) page.findViewById(R.id.et_content)).setText("  行程有变  ");
        // The reason is trimmed before sending: "  行程有变  " goes out as "行程有变". On success,
        // progress opens with isSeller false.
        page.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("行程有变", awaitNext("PUT", "/api/hotel/book/confirm/7").param("reason"));
        Intent progress = next(page, TuikuanJinduActivity.class);
        assertEquals("7", progress.getStringExtra("id"));
        assertFalse(progress.getBooleanExtra("isSeller", false));
    }

    @Test
    public void refusedRefundShowsTheServerMessage() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/hotel/book/confirm/{id}", "{\"apply\":\"400\",\"fee\":\"0\",\"refund\":\"400\",\"cancelTip\":\"\"}");
        // When the PUT answers 500, its message appears as a toast and no progress screen starts.
        backend.route("PUT", "/api/hotel/book/confirm/{id}", 500, "订单已入住，无法退款", null);
        ShenqingTuikuanActivity page = open(ShenqingTuikuanActivity.class, refundIntent(ShenqingTuikuanActivity.class));
        awaitNext("GET", "/api/hotel/book/confirm/7");
        ((TextView) page.findViewById(R.id.et_content)).setText("行程有变");
        page.findViewById(R.id.tv_tijiao).performClick();
        awaitNext("PUT", "/api/hotel/book/confirm/7");
        assertEquals("订单已入住，无法退款", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    // ---- Merchant refund request ----

    @Test
    public void merchantRefundNeedsAReasonThenShowsTheSellerProgress() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/seller/book/confirm/{id}", "{\"apply\":\"58\",\"fee\":\"0\",\"refund\":\"58\",\"cancelTip\":\"\"}");
        backend.ok("PUT", "/api/seller/book/confirm/{id}", null);
        ShenqingTuikuan2Activity page = open(ShenqingTuikuan2Activity.class, refundIntent(ShenqingTuikuan2Activity.class));
        awaitNext("GET", "/api/seller/book/confirm/7");
        // The merchant refund loads from the seller confirm route. Its refund of "58" is shown as
        // 58.00, and the same empty-reason rule applies.
        assertEquals("58.00", text(page, R.id.tv_money));

        page.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("哎呀，需要填写原因才能申请退款哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(backend.last("PUT", "/api/seller/book/confirm/7"));

        ((TextView) page.findViewById(R.id.et_content)).setText("不想要了");
        page.findViewById(R.id.tv_tijiao).performClick();
        assertEquals("不想要了", awaitNext("PUT", "/api/seller/book/confirm/7").param("reason"));
        Intent progress = next(page, TuikuanJinduActivity.class);
        // Merchant progress is opened with isSeller true, which switches it to the seller detail
        // route.
        assertTrue(progress.getBooleanExtra("isSeller", false));
    }

    // ---- Refund progress ----

    @Test
    public void refundProgressShowsEachStepReached() {
        logIn("tk", "13800000000");
        backend.ok("GET", "/api/hotel/order/{id}", hotelOrder("4", "退款中"));
        TuikuanJinduActivity hotel = open(TuikuanJinduActivity.class, withId(TuikuanJinduActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        // The hotel order's refund status 2 shows the third step, cl_item32, and names the 余额 pay
        // type in tv_typeName.
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.cl_item32).getVisibility());
        assertEquals("您的退款金额已转入余额账户", text(hotel, R.id.tv_typeName));

        backend.ok("GET", "/api/seller/order/detail/{id}", String.format(SELLER_ORDER, "4", "退款中"));
        // With isSeller set, progress loads the seller detail instead. Refund status 1 fills
        // passTime into tv_date2 and shows cl_item22, but leaves cl_item32 invisible.
        TuikuanJinduActivity seller = open(TuikuanJinduActivity.class, withId(TuikuanJinduActivity.class, "8").putExtra("isSeller", true));
        awaitNext("GET", "/api/seller/order/detail/8");
        assertEquals("05-01 13:00", text(seller, R.id.tv_date2));
        assertEquals(View.VISIBLE, seller.findViewById(R.id.cl_item22).getVisibility());
        assertEquals(View.INVISIBLE, seller.findViewById(R.id.cl_item32).getVisibility());

        // a merchant order refunded (status 4, refund step 2): its detail's 退款进度 names the pay type
        backend.ok("GET", "/api/seller/order/detail/{id}", String.format(SELLER_ORDER, "4", "退款中").replace("\"status\":1", "\"status\":2"));
        DingdanDaizhifuActivity detail = open(DingdanDaizhifuActivity.class, withId(DingdanDaizhifuActivity.class, "8"));
        awaitNext("GET", "/api/seller/order/detail/8");
        detail.findViewById(R.id.tv_quzhifu).performClick();
        // Opening the intent the detail button started gives the progress screen exactly the
        // extras the detail supplied. Its load is the third seller-detail request in this test.
        TuikuanJinduActivity refunded = open(TuikuanJinduActivity.class, next(detail, TuikuanJinduActivity.class));
        awaitNext("GET", "/api/seller/order/detail/8");
        assertEquals("您的退款金额已转入余额账户", text(refunded, R.id.tv_typeName));

        // The legacy refund page is still answered by the hotelOrder("4") route registered above.
        // It shows the amount 400.00 and the same pay-type text.
        YifaqiTuikuanActivity legacy = open(YifaqiTuikuanActivity.class, withId(YifaqiTuikuanActivity.class, "7"));
        awaitNext("GET", "/api/hotel/order/7");
        assertEquals("您的退款金额已转入余额账户", text(legacy, R.id.tv_typeName));
        assertEquals("400.00", text(legacy, R.id.tv_money));
    }

    // ---- Review a stay ----

    private static Intent reviewIntent() {
        // These are the stay extras the review form reads alongside the order id.
        return withId(FabiaoPingjiaActivity.class, "7").putExtra("hotelName", "邕江大酒店").putExtra("roomtypeName", "大床房")
                .putExtra("count", "1").putExtra("startTime", "2024-05-02").putExtra("leaveTime", "2024-05-04").putExtra("roomType", "1");
    }

    @Test
    public void reviewNeedsARatingAndSendsRatingsTextAndPhoto() throws Exception {
        logIn("tk", "13800000000");
        backend.ok("POST", "/api/hotel/comment/order/{id}", null);
        // The storage permission is granted before the screen opens, so the photo button goes
        // straight to the gallery picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FabiaoPingjiaActivity page = open(FabiaoPingjiaActivity.class, reviewIntent());

        page.findViewById(R.id.btn_tijiao).performClick();
        // Submitting with no rating shows an alert, and the request log stays empty.
        assertEquals("茫茫人海中遇到您，给个星鼓励下呗", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(backend.requests().isEmpty());

        // one photo picked from the gallery
        page.findViewById(R.id.ll_tianjiaozhaopian).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("content://media/external/images/media/1");
        // A real 2x2 PNG is registered as the content behind the Uri so the screen can decode it.
        // The picker result then returns that Uri with RESULT_OK, and the counter reads 1 of 6.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(page.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals("添加照片(1/6)", text(page, R.id.tv_tianjiaozhaopian));

        ((RatingBar) page.findViewById(R.id.rb_fuwutaidu)).setRating(4);
        // The rating label follows the bar as "4分". Bars left untouched are sent as "0", as the
        // asserts below show.
        assertEquals("4分", text(page, R.id.tv_fuwutaidu_fenshu));
        ((TextView) page.findViewById(R.id.et_content)).setText("干净整洁");
        page.findViewById(R.id.btn_tijiao).performClick();
        BackendStandIn.Request review = awaitNext("POST", "/api/hotel/comment/order/7");
        assertEquals("4", review.param("serviceRate"));
        assertEquals("0", review.param("facilityRate"));
        assertEquals("0", review.param("healthRate"));
        assertEquals("干净整洁", review.param("content"));
        // The one picked photo travels as exactly one file part. A successful POST then opens the
        // success screen.
        assertEquals(review.files.toString(), 1, review.files.size());
        next(page, PingjiaChenggongActivity.class);
    }

    @Test
    public void photosNeedTheStoragePermission() {
        FabiaoPingjiaActivity page = open(FabiaoPingjiaActivity.class, reviewIntent());
        page.findViewById(R.id.ll_tianjiaozhaopian).performClick();
        // Without the grant, tapping the photo button starts Android's permission request instead
        // of the picker. The denial is then delivered directly, with the request code the screen
        // is expected to use.
        Intent ask = shadowOf(page).getNextStartedActivity();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", ask.getAction());
        page.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("请开启读写存储空间的权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void reviewSuccessPageGoesHome() {
        PingjiaChenggongActivity done = open(PingjiaChenggongActivity.class, new Intent());
        // The home button sets mainTab on MyApplication to 0, starts HomeActivity and finishes
        // this page.
        done.findViewById(R.id.btn_shouye).performClick();
        next(done, HomeActivity.class);
        assertEquals(0, ((MyApplication) done.getApplication()).mainTab);
        assertTrue(done.isFinishing());
    }
}
