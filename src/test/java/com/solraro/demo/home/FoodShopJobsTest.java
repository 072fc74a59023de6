/*
 * Exercises the food and shop screens: merchant lists, merchant detail, reviews, package booking
 * with a pay-channel pick, payment authorisation, QR-code routing and amount payments. Each test
 * registers backend answers with ok or route before building its activity, because the activities
 * send requests during setup. It then takes the recorded request with await or awaitNth and checks
 * its params, path or token. Payments end in a six-digit PIN typed into the activity's own dialog
 * field with typePin. Outcomes are read from started intents, toasts, dialogs and activity fields,
 * and shared JSON bodies come from the constants and the comment helper.
 */
package com.solraro.demo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.solraro.demo.AppTestBase;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.Web3Activity;
import com.solraro.demo.Web4Activity;

import backend.BackendStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Food, leisure and local services, and shop payments, with the channel pick and payment authorisation they run. */
public class FoodShopJobsTest extends AppTestBase {

    /**
     * A one-page list (hasNextPage false) with a single merchant; its sellerId 7 is what the
     * detail intent is expected to carry.
     */
    private static final String MERCHANTS = "{\"hasNextPage\":false,\"list\":[{\"name\":\"老友粉小馆\",\"rate\":\"4.5\","
            + "\"shortAddress\":\"青秀区\",\"distanceStr\":\"1.2km\",\"nowPrice\":\"25\",\"tag\":\"粉面\",\"sellerId\":\"7\","
            + "\"category\":\"2\",\"operationMode\":\"1\",\"images\":[]}]}";
    /**
     * Two channels in order: row 0, 余额 with type 1, is the default pick, and row 1, 银行卡 with type
     * 2 and bankId 9, is what tests click to switch to type 2.
     */
    private static final String PAY_TYPES = "[{\"imgUrl\":\"\",\"name\":\"余额\",\"money\":\"100.00\",\"type\":\"1\",\"bankId\":\"\"},"
            + "{\"imgUrl\":\"\",\"name\":\"银行卡\",\"money\":\"\",\"type\":\"2\",\"bankId\":\"9\"}]";
    /**
     * A payment answer; costTotal 88 is expected to show as 88.00, and sn SN1 is passed on to the
     * receipt screen.
     */
    private static final String RECEIPT = "{\"costTotal\":\"88\",\"sn\":\"SN1\",\"addTime\":\"2024-05-01 12:00\","
            + "\"payTypeIcon\":\"\",\"payTypeStr\":\"银行卡\"}";

    // The home grid's 美食 entry opens the list with listType 2; the sort tabs reload it; an item opens the
    // merchant detail.
    @Test
    public void merchantsByCategoryAndSort() {
        // Registered before build because the list request goes out during setup.
        backend.ok("GET", "/api/seller/food", MERCHANTS);
        MeishiActivity activity = Robolectric.buildActivity(MeishiActivity.class,
                new Intent().putExtra("listType", "2")).setup().get();
        BackendStandIn.Request first = backend.await("GET", "/api/seller/food");
        // The first load passes listType through from the intent and starts at sort type 1 and
        // page 1.
        assertEquals("2", first.param("listType"));
        assertEquals("1", first.param("type"));
        assertEquals("1", first.param("page"));
        // The title comes from listType: 2 gives 餐饮美食.
        assertEquals("餐饮美食", text(activity, R.id.tv_title));

        // The tv_julizuijin tab reloads with type 2; awaitNth with 2 takes the second request to
        // the same path.
        activity.findViewById(R.id.tv_julizuijin).performClick();
        assertEquals("2", awaitNth("GET", "/api/seller/food", 2).param("type"));

        View item = row(activity.findViewById(R.id.rv_recyclerview), 0);
        assertEquals("老友粉小馆", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The click target is cl_item inside the row, and the detail intent carries the row's
        // sellerId.
        item.findViewById(R.id.cl_item).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeishiXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("7", detail.getStringExtra("sellerId"));
    }

    // Merchant header, its packages and a review preview; a package's 预订 opens the package booking with
    // goodsId and sellerId.
    @Test
    public void merchantDetailWithPackagesAndReviews() {
        // commentCount 4 is what the tv_leiji text is built from, as 累计评价4条> with its trailing
        // space.
        backend.ok("GET", "/api/seller/food/7", "{\"name\":\"老友粉小馆\",\"rate\":\"4.5\",\"tag\":\"粉面\",\"tel\":\"0771-1\","
                + "\"commentCount\":\"4\",\"images\":[]}");
        // Four reviews are served in one page; with them the preview shows tv_more.
        backend.ok("GET", "/api/seller/food/goods/comment", "{\"hasNextPage\":false,\"list\":["
                + comment("a") + "," + comment("b") + "," + comment("c") + "," + comment("d") + "]}");
        backend.ok("GET", "/api/seller/food/goods/7", "{\"list\":[{\"id\":\"31\",\"name\":\"双人套餐\",\"nowPrice\":\"88\","
                + "\"markedPrice\":\"128\",\"discount\":\"6.9\",\"sales\":\"10\"}]}");
        MeishiXiangqingActivity activity = Robolectric.buildActivity(MeishiXiangqingActivity.class,
                new Intent().putExtra("sellerId", "7")).setup().get();
        // All three loads happen during setup, so their order here does not matter; only the
        // comment request's sellerId is checked.
        backend.await("GET", "/api/seller/food/7");
        backend.await("GET", "/api/seller/food/goods/7");
        assertEquals("7", backend.await("GET", "/api/seller/food/goods/comment").param("sellerId"));

        assertEquals("老友粉小馆", text(activity, R.id.tv_name));
        assertEquals("累计评价4条> ", text(activity, R.id.tv_leiji));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_more).getVisibility());

        View pkg = row(activity.findViewById(R.id.rv_recyclerview), 0);
        assertEquals("双人套餐", ((TextView) pkg.findViewById(R.id.tv_name)).getText().toString());
        // A package's tv_yuding passes that package's id 31 as goodsId, together with the sellerId
        // the screen was opened with.
        pkg.findViewById(R.id.tv_yuding).performClick();
        Intent book = shadowOf(activity).getNextStartedActivity();
        assertEquals(MeishiYudingActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("31", book.getStringExtra("goodsId"));
        assertEquals("7", book.getStringExtra("sellerId"));

        // tv_more opens the full review list for the same sellerId.
        activity.findViewById(R.id.tv_more).performClick();
        Intent reviews = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZaixianDianpingActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("7", reviews.getStringExtra("sellerId"));

        // The share icon only shows a not-yet-open toast and starts nothing.
        activity.findViewById(R.id.iv_fenxiang).performClick();
        assertEquals("功能尚未开放，敬请期待", ShadowToast.getTextOfLatestToast());
    }

    // The full review list for a merchant, paged: a further page is appended.
    @Test
    public void merchantReviews() {
        // hasNextPage true is what allows the later load-more.
        backend.ok("GET", "/api/seller/food/goods/comment", "{\"hasNextPage\":true,\"list\":[" + comment("好吃") + "]}");
        ZaixianDianpingActivity activity = Robolectric.buildActivity(ZaixianDianpingActivity.class,
                new Intent().putExtra("sellerId", "7")).setup().get();
        BackendStandIn.Request request = backend.await("GET", "/api/seller/food/goods/comment");
        assertEquals("7", request.param("sellerId"));
        assertEquals("1", request.param("page"));
        assertEquals(1, activity.comments.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ns_scrollview).getVisibility());
        assertEquals("好吃", ((TextView) row(activity.findViewById(R.id.rv_recyclerview), 0)
                .findViewById(R.id.tv_pinglun)).getText().toString());

        backend.ok("GET", "/api/seller/food/goods/comment", "{\"hasNextPage\":false,\"list\":[" + comment("再来") + "]}");
        // autoLoadMore asks for page 2, and its one review is appended, so comments grows from 1
        // to 2 instead of being replaced.
        activity.refreshLayout.autoLoadMore();
        assertEquals("2", awaitNth("GET", "/api/seller/food/goods/comment", 2).param("page"));
        assertEquals(2, activity.comments.size());
    }

    // The review list's hotel variant (isHotel, which no caller sets) reads the hotel's comments by path.
    @Test
    public void hotelVariantReadsHotelComments() {
        // The route is registered with the {id} template; await matches on the template while path
        // holds the concrete id 12 from sellerId.
        backend.ok("GET", "/api/hotel/comment/{id}", "{\"hasNextPage\":false,\"list\":[" + comment("干净") + "]}");
        ZaixianDianpingActivity activity = Robolectric.buildActivity(ZaixianDianpingActivity.class,
                new Intent().putExtra("sellerId", "12").putExtra("isHotel", true)).setup().get();
        assertEquals("/api/hotel/comment/12", backend.await("GET", "/api/hotel/comment/{id}").path);
        assertEquals("干净", activity.comments.get(0).review);
    }

    // Buying a package: package detail, pay channels (the second one picked), six-digit PIN, payment, receipt.
    @Test
    public void buyFoodPackage() {
        // logIn stores token tok, which the payment request must carry, and the phone number used
        // later by the code dialog.
        logIn("tok", "13800001111");
        backend.ok("GET", "/api/seller/food/goods/detail/31", "{\"name\":\"双人套餐\",\"nowPrice\":\"88\",\"markedPrice\":\"128\","
                + "\"tipList\":[\"免预约\"],\"costDetailsList\":[{\"name\":\"老友粉\",\"count\":\"2\",\"price\":\"50\"}]}");
        backend.ok("GET", "/api/hotel/order/payType", PAY_TYPES);
        backend.ok("POST", "/api/seller/pay", RECEIPT);
        MeishiYudingActivity activity = Robolectric.buildActivity(MeishiYudingActivity.class,
                new Intent().putExtra("goodsId", "31").putExtra("sellerId", "7")).setup().get();
        backend.await("GET", "/api/seller/food/goods/detail/31");
        // Pay types for a package are asked with type 5 and money set to the package's nowPrice
        // 88.
        BackendStandIn.Request payTypes = backend.await("GET", "/api/hotel/order/payType");
        assertEquals("5", payTypes.param("type"));
        assertEquals("88", payTypes.param("money"));
        assertEquals("双人套餐", text(activity, R.id.tv_name));

        activity.findViewById(R.id.tv_yuding).performClick();
        Dialog book = ShadowDialog.getLatestDialog();
        // The booking dialog shows the first channel, 余额, before any pick.
        assertEquals("余额", ((TextView) book.findViewById(R.id.tv_fangshi)).getText().toString());
        book.findViewById(R.id.cl_type).performClick();
        // Picking row 1 in payTypeDialog updates the booking dialog's channel text and closes the
        // picker.
        row(activity.payTypeDialog.findViewById(R.id.rv_recyclerview), 1).findViewById(R.id.ll_item).performClick();
        assertEquals("银行卡", ((TextView) book.findViewById(R.id.tv_fangshi)).getText().toString());
        assertFalse(activity.payTypeDialog.isShowing());

        book.findViewById(R.id.tv_zhifu).performClick();
        // The last digit is corrected within the 500 ms wait: the booking is paid once.
        typePin(activity.payDialog, "12345");
        activity.payDialog.findViewById(R.id.ll_6).performClick();
        activity.payDialog.findViewById(R.id.ll_12).performClick();
        typePin(activity.payDialog, "6");
        BackendStandIn.Request pay = backend.await("POST", "/api/seller/pay");
        // idleUntil returning false means no second answer to the pay path within 1000 ms, so the
        // booking is submitted once.
        assertFalse(BackendStandIn.idleUntil(() -> answered("POST", "/api/seller/pay") > 1, 1000));
        assertEquals("7", pay.param("sellerId"));
        assertEquals("31", pay.param("goodsId"));
        // type 2 is the picked bank-card channel, not the default type 1.
        assertEquals("2", pay.param("type"));
        assertEquals("123456", pay.param("payPassword"));
        assertEquals("tok", pay.token);

        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhifuXiangqing2Activity.class.getName(), receipt.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(ZhifuXiangqing2Activity.class, receipt).setup().get();
        // The receipt screen formats costTotal 88 to two decimals as 88.00.
        assertEquals("88.00", text(shown, R.id.tv_money));
        assertEquals("SN1", text(shown, R.id.tv_dingdanbianhao2));
    }

    // Channel routing on the package booking: channel 6 submits nothing; channel 3 pays through the mini
    // program, whose 501 starts the payment authorisation: the SMS code (empty code refused), authorisation
    // (508 counts as success), the contract page.
    @Test
    public void channelRoutingAndPaymentAuthorisation() {
        logIn("tok", "13800001111");
        backend.ok("GET", "/api/seller/food/goods/detail/31", "{\"name\":\"双人套餐\",\"nowPrice\":\"88\"}");
        // Channel type 6 is first and so the default; type 3 is row 1.
        backend.ok("GET", "/api/hotel/order/payType", "[{\"name\":\"银行卡扫码\",\"type\":\"6\"},{\"name\":\"微信\",\"type\":\"3\"}]");
        // The mini-program payment answers 501 with a message, which starts the authorisation path
        // instead of a receipt.
        backend.route("POST", "/api/seller/order/pay3/mini/{id}", 501, "请先授权", null);
        backend.ok("POST", "/api/user/sendKaKaCertificationSms", null);
        // 508 is answered here and is expected to continue to the contract step as success.
        backend.route("POST", "/api/user/userAuthorize", 508, "已授权", null);
        backend.ok("POST", "/api/user/signContract", "\"https://app.booking.example/contract?id=1\"");
        MeishiYudingActivity activity = Robolectric.buildActivity(MeishiYudingActivity.class,
                new Intent().putExtra("goodsId", "31").putExtra("sellerId", "7")).setup().get();
        backend.await("GET", "/api/hotel/order/payType");

        activity.findViewById(R.id.tv_yuding).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_zhifu).performClick();
        typePin(activity.payDialog, "123456");
        // With channel 6 the PIN closes the dialog, and no POST of any kind is recorded.
        assertFalse(activity.payDialog.isShowing());
        assertTrue(backend.requests().stream().noneMatch(r -> r.method.equals("POST")));

        activity.findViewById(R.id.tv_yuding).performClick();
        Dialog book = ShadowDialog.getLatestDialog();
        book.findViewById(R.id.cl_type).performClick();
        // Switching to row 1 selects type 3, which routes to the mini-program path.
        row(activity.payTypeDialog.findViewById(R.id.rv_recyclerview), 1).findViewById(R.id.ll_item).performClick();
        book.findViewById(R.id.tv_zhifu).performClick();
        typePin(activity.payDialog, "654321");
        assertEquals("654321", backend.await("POST", "/api/seller/order/pay3/mini/{id}").param("payPassword"));

        // After the 501, the payDialog field holds the SMS-code dialog, so the same field refers
        // to a different dialog than before.
        Dialog code = activity.payDialog;
        assertTrue(code.isShowing());
        // The logged-in phone 13800001111 is shown with its middle four digits masked as
        // 138****1111.
        assertEquals("138****1111", ((TextView) code.findViewById(R.id.tv_phone)).getText().toString());
        // Confirming with an empty code only shows a toast and sends no authorisation request.
        code.findViewById(R.id.tv_queding).performClick();
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        code.findViewById(R.id.tv_getcode).performClick();
        backend.await("POST", "/api/user/sendKaKaCertificationSms");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One second after a code is sent, tv_getcode is still disabled while its wait runs.
        assertFalse(code.findViewById(R.id.tv_getcode).isEnabled());

        ((EditText) code.findViewById(R.id.et_code)).setText("2468");
        code.findViewById(R.id.tv_queding).performClick();
        // The typed code 2468 is sent as the code param, and signContract follows once the 508
        // answer is taken as success.
        assertEquals("2468", backend.await("POST", "/api/user/userAuthorize").param("code"));
        backend.await("POST", "/api/user/signContract");
        Intent contract = shadowOf(activity).getNextStartedActivity();
        // The signContract body is a JSON string; its unquoted value is passed as the url extra to
        // Web4Activity.
        assertEquals(Web4Activity.class.getName(), contract.getComponent().getClassName());
        assertEquals("https://app.booking.example/contract?id=1", contract.getStringExtra("url"));
    }

    // Error paths: a 401 on the pay types opens login; a non-200 detail shows the server's message.
    @Test
    public void loginExpiredAndServerMessage() {
        // A 500 with a message on the detail surfaces that message as a toast.
        backend.route("GET", "/api/seller/food/goods/detail/31", 500, "套餐已下架", null);
        MeishiYudingActivity activity = Robolectric.buildActivity(MeishiYudingActivity.class,
                new Intent().putExtra("goodsId", "31").putExtra("sellerId", "7")).setup().get();
        backend.await("GET", "/api/seller/food/goods/detail/31");
        assertEquals("套餐已下架", ShadowToast.getTextOfLatestToast());

        backend.ok("GET", "/api/seller/food/goods/detail/31", "{\"name\":\"双人套餐\",\"nowPrice\":\"88\"}");
        backend.route("GET", "/api/hotel/order/payType", 401, "token失效", null);
        // autoRefresh reloads the detail (now answered ok) and then the pay types, which now
        // answer 401.
        activity.refreshLayout.autoRefresh();
        backend.await("GET", "/api/hotel/order/payType");
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        // A 401 shows a fixed re-login text, not the server's own message, and starts
        // LoginActivity.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The confirm-order screen (started by nothing) loads the pay types (type 5) for its order, lets one be picked,
    // pays and opens the payment detail.
    @Test
    public void confirmAndPayFoodOrder() {
        logIn("tok", "13800001111");
        // The order load answers an empty object, which is enough for the pay-type request that
        // follows.
        backend.ok("GET", "/api/seller/food/", "{}");
        backend.ok("GET", "/api/hotel/order/payType", PAY_TYPES);
        backend.ok("POST", "/api/seller/pay", RECEIPT);
        QuerenDingdanActivity activity = Robolectric.buildActivity(QuerenDingdanActivity.class, new Intent()
                .putExtra("sellerId", "7").putExtra("goodsId", "31").putExtra("money", "88")).setup().get();
        backend.await("GET", "/api/seller/food/");
        BackendStandIn.Request types = backend.await("GET", "/api/hotel/order/payType");
        assertEquals("5", types.param("type"));
        assertEquals("88", types.param("money"));
        // Unlike the booking screen, this request also carries the order's sellerId 7 as id.
        assertEquals("7", types.param("id"));
        // orderItems holds one entry per channel, 2 here, and the second entry's remark holds that
        // channel's bankId 9.
        assertEquals(2, activity.orderItems.size());
        assertEquals("9", activity.orderItems.get(1).remark);

        activity.findViewById(R.id.tv_zhifu).performClick();
        Dialog order = ShadowDialog.getLatestDialog();
        assertEquals("余额", ((TextView) order.findViewById(R.id.tv_fangshi)).getText().toString());
        // tv_money shows the money extra 88 as passed, without reformatting.
        assertEquals("88", ((TextView) order.findViewById(R.id.tv_money)).getText().toString());
        order.findViewById(R.id.cl_type).performClick();
        row(activity.payTypeDialog.findViewById(R.id.rv_recyclerview), 1).findViewById(R.id.ll_item).performClick();
        assertEquals("银行卡", ((TextView) order.findViewById(R.id.tv_fangshi)).getText().toString());
        // payType follows the picked channel, 2 for row 1, and is what the payment sends.
        assertEquals("2", activity.payType);

        order.findViewById(R.id.tv_zhifu).performClick();
        // This screen keeps its PIN dialog in passwordDialog rather than payDialog.
        typePin(activity.passwordDialog, "112233");
        BackendStandIn.Request pay = backend.await("POST", "/api/seller/pay");
        assertEquals("2", pay.param("type"));
        assertEquals("112233", pay.param("payPassword"));
        assertEquals("7", pay.param("sellerId"));
        assertEquals("31", pay.param("goodsId"));
        // The receipt start is waited for up to 5000 ms, because it follows the payment answer and
        // is not immediate.
        assertTrue(BackendStandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000));
        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhifuXiangqing2Activity.class.getName(), receipt.getComponent().getClassName());
        // The receipt intent carries the answer's sn directly as an extra.
        assertEquals("SN1", receipt.getStringExtra("sn"));
    }

    // Food search with hot words and history: a tag returns its keyword (result 1) and moves to the front of
    // the history; an empty IME search does nothing.
    @Test
    public void foodSearchHistory() {
        // History is stored as a JSON array string, here with one entry.
        RuntimeEnvironment.getApplication().getSharedPreferences("solraro", Context.MODE_PRIVATE).edit()
                .putString("history", "[\"老友粉\"]").commit();
        backend.ok("GET", "/api/seller/food/keyRecommend", "[\"火锅\",\"烧烤\"]");
        MeishiSousuoActivity activity = Robolectric.buildActivity(MeishiSousuoActivity.class).setup().get();
        backend.await("GET", "/api/seller/food/keyRecommend");
        // One tag view is created per hot word and per history entry: 2 and 1.
        assertEquals(2, activity.hotTagsLayout.getChildCount());
        assertEquals(1, activity.historyTagsLayout.getChildCount());

        // An IME search with empty input returns without finishing.
        activity.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertFalse(activity.isFinishing());

        activity.hotTagsLayout.getChildAt(1).findViewById(R.id.tv_item).performClick();
        // Idling runs the work posted by the tag click, so the finish and result are set before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Child 1 is the second hot word, 烧烤; it is returned with result code 1.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("烧烤", shadowOf(activity).getResultIntent().getStringExtra("keyWord"));
        // The picked word is put at the front of the history, so the array becomes 烧烤 then 老友粉.
        assertEquals("[\"烧烤\",\"老友粉\"]", RuntimeEnvironment.getApplication()
                .getSharedPreferences("solraro", Context.MODE_PRIVATE).getString("history", ""));
    }

    // A decoded hotel pay code opens the payment screen for that hotel (camera error shown: no camera here).
    @Test
    public void scanHotelPayCode() {
        // Gives every media source a duration of 100 and no preparation delay, so the scanner's
        // media player does not fail on unknown sources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ErweimaActivity activity = Robolectric.buildActivity(ErweimaActivity.class).setup().get();
        // Opening the camera fails under Robolectric, so the error toast is expected while the
        // screen stays usable for scan results.
        assertEquals("打开相机出错", ShadowToast.getTextOfLatestToast());

        // A HotelId code opens FukuanActivity with id 57 and no payType extra, and the scanner
        // stays open.
        activity.scannerView.onScanResult("scanPay?HotelId=57");
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(FukuanActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("57", pay.getStringExtra("id"));
        assertNull(pay.getStringExtra("payType"));
        assertFalse(activity.isFinishing());
    }

    // Routing of the other codes: merchant code -> payment as "seller"; http(s) -> web page; else an error.
    @Test
    public void routesOtherCodes() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ErweimaActivity seller = Robolectric.buildActivity(ErweimaActivity.class).setup().get();
        // A SellerId code adds payType seller, which makes the payment screen use the merchant
        // endpoints.
        seller.scannerView.onScanResult("scanPay?SellerId=8");
        Intent pay = shadowOf(seller).getNextStartedActivity();
        assertEquals("8", pay.getStringExtra("id"));
        assertEquals("seller", pay.getStringExtra("payType"));

        ErweimaActivity web = Robolectric.buildActivity(ErweimaActivity.class).setup().get();
        // An http(s) code opens Web3Activity with the text as url, and the scanner finishes.
        web.scannerView.onScanResult("https://shop.example/p/1");
        Intent page = shadowOf(web).getNextStartedActivity();
        assertEquals(Web3Activity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://shop.example/p/1", page.getStringExtra("url"));
        assertTrue(web.isFinishing());

        ErweimaActivity other = Robolectric.buildActivity(ErweimaActivity.class).setup().get();
        other.scannerView.onScanResult("hello");
        assertEquals("识别信息错误", ShadowToast.getTextOfLatestToast());
        // Any unmatched code may have started only intents without a component (the permission
        // request), so the loop drains them and checks that none names an activity.
        for (Intent started; (started = shadowOf(other).getNextStartedActivity()) != null; ) {
            assertNull("only the permission request", started.getComponent());
        }
        assertTrue(other.isFinishing());
    }

    // Hotel payment: "付款给X", an amount, the PIN, the scan payment and the payee receipt.
    @Test
    public void payHotelAmount() {
        logIn("tok", "13800001111");
        backend.ok("GET", "/api/hotel/57", "{\"name\":\"邕江大酒店\"}");
        backend.ok("GET", "/api/hotel/order/payType", PAY_TYPES);
        backend.ok("POST", "/api/hotel/scanPay/57", "{}");
        FukuanActivity activity = Robolectric.buildActivity(FukuanActivity.class,
                new Intent().putExtra("id", "57")).setup().get();
        backend.await("GET", "/api/hotel/57");
        // Hotel pay types are asked with type 3, against 4 for merchants and 5 for packages.
        assertEquals("3", backend.await("GET", "/api/hotel/order/payType").param("type"));
        assertEquals("付款给邕江大酒店", text(activity, R.id.tv_fukuangei));
        // Before any pick, the default channel text is the first entry, 余额.
        assertEquals("余额", text(activity, R.id.tv_fangshi));

        activity.etMoney.setText("12.5");
        // Typing an amount requests the pay types again with that money, seen as the second
        // request.
        assertEquals("12.5", awaitNth("GET", "/api/hotel/order/payType", 2).param("money"));
        activity.findViewById(R.id.tv_fukuan).performClick();
        typePin(activity.mPayDialog, "123456");
        BackendStandIn.Request pay = backend.await("POST", "/api/hotel/scanPay/57");
        // Without a pick, the default channel type 1 is sent.
        assertEquals("1", pay.param("type"));
        assertEquals("123456", pay.param("payPassword"));
        assertEquals("12.5", pay.param("money"));

        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhifuXiangqingActivity.class.getName(), receipt.getComponent().getClassName());
        // After a successful payment the screen starts the receipt and finishes itself.
        assertTrue(activity.isFinishing());
        Activity shown = Robolectric.buildActivity(ZhifuXiangqingActivity.class, receipt).setup().get();
        // The receipt shows 12.5 as 12.50 and prefixes the payee with 收款方.
        assertEquals("12.50", text(shown, R.id.tv_money));
        assertEquals("收款方邕江大酒店", text(shown, R.id.tv_shoukuanfang));
    }

    // Merchant payment: the payee comes from the merchant, a picked channel is used, and the order receipt
    // follows.
    @Test
    public void payMerchantAmountWithPickedChannel() {
        logIn("tok", "13800001111");
        backend.ok("GET", "/api/seller/food/8", "{\"name\":\"老友粉小馆\"}");
        backend.ok("GET", "/api/hotel/order/payType", PAY_TYPES);
        backend.ok("POST", "/api/seller/scanPay", RECEIPT);
        FukuanActivity activity = Robolectric.buildActivity(FukuanActivity.class,
                new Intent().putExtra("id", "8").putExtra("payType", "seller")).setup().get();
        // The merchant detail request carries a longitude param, sent as 0 here.
        assertEquals("0", backend.await("GET", "/api/seller/food/8").param("longitude"));
        // With payType seller the pay types are asked with type 4.
        assertEquals("4", backend.await("GET", "/api/hotel/order/payType").param("type"));
        assertEquals("付款给老友粉小馆", text(activity, R.id.tv_fukuangei));

        activity.etMoney.setText("30");
        awaitNth("GET", "/api/hotel/order/payType", 2);
        activity.findViewById(R.id.cl_fangshi).performClick();
        // Here the channel list is the in-layout panel cl_dialog1 rather than a dialog; it is
        // shown on click and set INVISIBLE after a pick.
        assertEquals(View.VISIBLE, activity.cl_dialog1.getVisibility());
        row(activity.recyclerView, 1).findViewById(R.id.ll_item).performClick();
        assertEquals("银行卡", text(activity, R.id.tv_fangshi));
        assertEquals(View.INVISIBLE, activity.cl_dialog1.getVisibility());

        activity.findViewById(R.id.tv_fukuan).performClick();
        typePin(activity.mPayDialog, "123456");
        // Merchant payments go to a fixed path and name the merchant in sellerId instead of in the
        // path.
        BackendStandIn.Request pay = backend.await("POST", "/api/seller/scanPay");
        assertEquals("8", pay.param("sellerId"));
        assertEquals("30", pay.param("money"));
        assertEquals("2", pay.param("type"));

        Intent receipt = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZhifuXiangqing2Activity.class.getName(), receipt.getComponent().getClassName());
        assertEquals("SN1", receipt.getStringExtra("sn"));
    }

    // Payment rules: the amount keeps two decimals and a leading 0 takes only "."; Pay needs an amount > 0;
    // a 401 on the payment opens login, another code shows its message.
    @Test
    public void amountRulesAndPaymentErrors() {
        // No logIn here; the tests below only check the client's handling of the answers.
        backend.ok("GET", "/api/hotel/57", "{\"name\":\"邕江大酒店\"}");
        backend.ok("GET", "/api/hotel/order/payType", PAY_TYPES);
        FukuanActivity activity = Robolectric.buildActivity(FukuanActivity.class,
                new Intent().putExtra("id", "57")).setup().get();
        backend.await("GET", "/api/hotel/order/payType");
        View payButton = activity.findViewById(R.id.tv_fukuan);

        activity.etMoney.setText("12.345");
        // A third decimal is cut: 12.345 becomes 12.34.
        assertEquals("12.34", activity.etMoney.getText().toString());
        activity.etMoney.setText("05");
        // After a leading 0 only a dot may follow, so 05 becomes 0; a zero amount keeps pay
        // disabled.
        assertEquals("0", activity.etMoney.getText().toString());
        assertFalse(payButton.isEnabled());
        activity.etMoney.setText("0.");
        // 0. is still zero, so pay stays disabled.
        assertFalse(payButton.isEnabled());
        activity.etMoney.setText("8");
        assertTrue(payButton.isEnabled());

        // The 401 route is registered after setup and answers the next payment.
        backend.route("POST", "/api/hotel/scanPay/57", 401, "token失效", null);
        payButton.performClick();
        typePin(activity.mPayDialog, "123456");
        backend.await("POST", "/api/hotel/scanPay/57");
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Registering the same path again changes its answer to a 500 with a message; awaitNth
        // with 2 takes this second payment.
        backend.route("POST", "/api/hotel/scanPay/57", 500, "支付密码错误", null);
        payButton.performClick();
        typePin(activity.mPayDialog, "000000");
        awaitNth("POST", "/api/hotel/scanPay/57", 2);
        assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
        // A failed payment shows the server message and leaves the screen open for another try.
        assertFalse(activity.isFinishing());
    }

    /**
     * Builds one review object with the given text as review and fixed other fields, so lists can
     * be filled with distinguishable reviews.
     */
    private static String comment(String review) {
        return "{\"avator\":\"\",\"userName\":\"张三\",\"addTime\":\"2024-05-01\",\"rate\":\"5\",\"review\":\"" + review
                + "\",\"images\":[]}";
    }
}
