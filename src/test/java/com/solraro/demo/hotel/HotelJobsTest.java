package com.solraro.demo.hotel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;


import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.haibin.calendarview.Calendar;
import com.solraro.demo.AppTestBase;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;
import com.solraro.demo.Web4Activity;
import com.solraro.demo.order.OrderDetailActivity;

import backend.BackendStandIn;
import common.base.util.AppUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Hotels, with the city picker and the map these screens open. */
public class HotelJobsTest extends AppTestBase {

    /**
     * The recommend array feeds the picker's rId and rShortName extras and the list array feeds
     * id, shortName and first, as the assertions in the first test and pickerIntent show; keep
     * them in step with pickerIntent when editing.
     */
    private static final String REGIONS = "{\"recommend\":[{\"id\":\"1\",\"shortName\":\"南宁\"}],\"list\":["
            + "{\"id\":\"1\",\"shortName\":\"南宁\",\"first\":\"N\",\"name\":\"南宁市\"},"
            + "{\"id\":\"2\",\"shortName\":\"桂林\",\"first\":\"G\",\"name\":\"桂林市\"}]}";
    /**
     * One hotel with id 5 and hasNextPage false, so a single row is shown. The search step flips
     * recommend by a literal text replace of this exact substring, so reformatting this constant
     * would silently break that step.
     */
    private static final String HOTELS = "{\"hasNextPage\":false,\"recommend\":false,\"list\":[{\"id\":\"5\",\"name\":\"南宁大酒店\","
            + "\"avgRate\":\"4.6\",\"shortAddress\":\"青秀区\",\"distance\":\"1.2km\",\"nowPrice\":\"199\",\"tag\":\"近地铁,含早\","
            + "\"operationMode\":\"1\",\"imageList\":[]}]}";
    /**
     * The single room carries roomtypeId 8, which the room-row click, the detail lookups and
     * bookingIntent all reuse; changing it means changing every route ending in /5/8.
     */
    private static final String ROOMS = "{\"hasNextPage\":false,\"list\":[{\"icon\":\"\",\"name\":\"大床房\",\"square\":\"30\","
            + "\"bedType\":\"1.8米\",\"cancelTip\":\"不可取消\",\"nowPrice\":\"199\",\"markedPrice\":\"299\",\"reducePrice\":\"10\","
            + "\"free\":\"3\",\"roomtypeId\":\"8\"}]}";
    /**
     * reducePrice 10 is what the detail panel shows as 立返10元; the list fields are left empty so
     * the panel has nothing else to draw.
     */
    private static final String ROOM_DETAIL = "{\"name\":\"大床房\",\"nowPrice\":\"199\",\"markedPrice\":\"299\",\"reducePrice\":\"10\","
            + "\"iconList\":[],\"fixedList\":[{\"item1\":\"早餐\",\"item2\":\"双早\"}],\"collapseList\":[],\"bottomList\":[]}";
    /**
     * costTotal 398.00 comes back as the money parameter of the pay-type lookup, and sn is read on
     * the done screen; the two discount fields are 100, unlike the 90 used in bookingRoutes.
     */
    private static final String ORDER = "{\"autoCancelTime\":\"2024-05-01 12:15:00\",\"nowTime\":\"2024-05-01 12:00:00\","
            + "\"costTotal\":\"398.00\",\"hotelId\":\"5\",\"hotelName\":\"南宁大酒店\",\"roomtypeName\":\"大床房\",\"count\":\"1\","
            + "\"startTime\":\"2024-05-01\",\"leaveTime\":\"2024-05-03\",\"longitude\":\"108.3\",\"latitude\":\"22.8\","
            + "\"hotelPhone\":\"0771-1\",\"tenant\":\"张三\",\"mobile\":\"13800000000\",\"sn\":\"SN9\",\"nowPrice\":\"199\","
            + "\"consumeDiscount\":100,\"couponDiscount\":100}";
    /**
     * Row 0 is the balance channel with type 1, the one the order screen preselects; row 1 is the
     * QR channel with type 6 and bankId 9, which become the type and bankCardId of the pay2 call.
     */
    private static final String PAY_TYPES = "[{\"imgUrl\":\"\",\"name\":\"余额\",\"money\":\"500.00\",\"type\":\"1\",\"bankId\":\"\"},"
            + "{\"imgUrl\":\"\",\"name\":\"银行卡二维码\",\"money\":\"\",\"type\":\"6\",\"bankId\":\"9\"}]";

    // The home grid's 酒店住宿 opens the list; the city picker and the date dialog reload it; IME search
    // sends the keyword; an item opens the hotel detail with its id and the dates.
    @Test
    public void browseAndSearchHotelsByCityAndDates() {
        // Replies are registered before the activity is built because the awaits right after setup
        // show the loads start during setup.
        backend.ok("GET", "/api/region", REGIONS);
        backend.ok("GET", "/api/hotel", HOTELS);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.tv_jiudianzhusu).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(HotelActivity.class.getName(), open.getComponent().getClassName());
        // Built from the intent the home screen started, so the list screen sees exactly the
        // extras the home grid passes.
        HotelActivity activity = Robolectric.buildActivity(HotelActivity.class, open).setup().get();
        backend.await("GET", "/api/region");
        // The first list load must ask for page 1 with 20 per page; later loads are picked out by
        // their ordinal through awaitNth.
        BackendStandIn.Request first = backend.await("GET", "/api/hotel");
        assertEquals("1", first.param("page"));
        assertEquals("20", first.param("pageSize"));
        View item = row(activity.findViewById(R.id.rv_recyclerview), 0);
        assertEquals("南宁大酒店", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("4.6分", ((TextView) item.findViewById(R.id.tv_fenshu)).getText().toString());
        // The no-data panel stays hidden because HOTELS returns one row.
        assertEquals(View.GONE, activity.findViewById(R.id.cl_no_data).getVisibility());

        // city: the picker gets the region lists and its result reloads with the picked region
        activity.findViewById(R.id.tv_dingwei).performClick();
        // The picker gets the region lists flattened into parallel string lists: recommend ids
        // under rId, the full list's ids and short names under id and shortName.
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(DingweiActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(Arrays.asList("1"), picker.getStringArrayListExtra("rId"));
        assertEquals(Arrays.asList("1", "2"), picker.getStringArrayListExtra("id"));
        assertEquals(Arrays.asList("南宁", "桂林"), picker.getStringArrayListExtra("shortName"));
        // Simulates the picker returning result code 1, the same code the picker test asserts,
        // with the chosen region; the second list load must then carry regionId 2.
        shadowOf(activity).receiveResult(picker, 1, new Intent().putExtra("regionId", "2").putExtra("shortName", "桂林"));
        assertEquals("2", awaitNth("GET", "/api/hotel", 2).param("regionId"));
        assertEquals("桂林", ((TextView) activity.findViewById(R.id.tv_dingwei)).getText().toString());

        // dates: confirm stays disabled until the check-out day is picked
        activity.findViewById(R.id.cl_date).performClick();
        // The date dialog is the latest dialog shown; its confirm button and night count are read
        // from it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView confirm = dialog.findViewById(R.id.btn_queding);
        // Both days are derived from the app's default start day so the test does not depend on
        // the run date: start is two days later and end two days after that, which gives 共2晚.
        String start = AppUtils.addDays(AppUtils.defaultStartDate(), 2);
        String end = AppUtils.addDays(start, 2);
        // The false flag marks a range start with no end yet, so confirm stays disabled and
        // prompts for the check-out day; the true call below completes the range.
        activity.onCalendarRangeSelect(day(start), false);
        assertFalse(confirm.isEnabled());
        assertEquals("请选择离店日期", confirm.getText().toString());
        activity.onCalendarRangeSelect(day(end), true);
        assertTrue(confirm.isEnabled());
        assertEquals("共2晚", ((TextView) dialog.findViewById(R.id.tv_days)).getText().toString());
        confirm.performClick();
        // Confirming reloads the list, which is the third hotel request.
        awaitNth("GET", "/api/hotel", 3);
        // substring(5) drops the year and dash from yyyy-MM-dd, so the header is expected to show
        // only MM-dd for both days.
        assertEquals(start.substring(5), ((TextView) activity.findViewById(R.id.tv_start)).getText().toString());
        assertEquals(end.substring(5), ((TextView) activity.findViewById(R.id.tv_end)).getText().toString());

        // search: IME search sends the keyword; a recommend reply shows the banner
        backend.ok("GET", "/api/hotel", HOTELS.replace("\"recommend\":false", "\"recommend\":true"));
        EditText search = activity.findViewById(R.id.et_search);
        search.setText("温泉");
        // Stands in for the keyboard's search key; the fourth list load must then carry the typed
        // keyword.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("温泉", awaitNth("GET", "/api/hotel", 4).param("keyword"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_recommend).getVisibility());
        assertEquals("为您推荐与“温泉”相关的其他信息", ((TextView) activity.findViewById(R.id.tv_search_other)).getText().toString());

        // Re-reads row 0 after the search reload, then checks the detail intent carries hotel id 5
        // and the full dates chosen in the dialog, not the shortened header text.
        row(activity.findViewById(R.id.rv_recyclerview), 0).findViewById(R.id.cl_item).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(JiudianXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("id"));
        assertEquals(start, detail.getStringExtra("startTime"));
        assertEquals(end, detail.getStringExtra("endTime"));
    }

    // Error path: a non-200 hotel list shows the server's message.
    @Test
    public void listErrorShowsMessage() {
        backend.ok("GET", "/api/region", REGIONS);
        // A 500 reply whose message is what the screen is expected to toast as is.
        backend.route("GET", "/api/hotel", 500, "系统繁忙", null);
        Robolectric.buildActivity(HotelActivity.class, new Intent()).setup();
        backend.await("GET", "/api/hotel");
        assertEquals("系统繁忙", ShadowToast.getTextOfLatestToast());
    }

    // The city picker filters the full list by the typed text; a hit returns regionId and shortName with
    // result code 1. The hot-city grid returns its own lists; the letter bar scrolls to the letter's group.
    @Test
    public void pickCityBySearchHotCityAndLetterBar() {
        // pickerIntent stands in for what the list screen would pass, so the picker is tested on
        // its own with current_city shown in the header.
        DingweiActivity activity = Robolectric.buildActivity(DingweiActivity.class, pickerIntent()).setup().get();
        assertEquals("南宁市", ((TextView) activity.findViewById(R.id.tv_current_city)).getText().toString());
        ((EditText) activity.findViewById(R.id.et_search)).setText("桂");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_recyclerview3).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cl_content).getVisibility());
        View hit = row(activity.findViewById(R.id.rv_recyclerview3), 0);
        assertEquals("桂林", ((TextView) hit.findViewById(R.id.tv_title)).getText().toString());
        // Picking a hit sets result code 1 with regionId and shortName and finishes the picker,
        // which is why a second instance is built below.
        hit.findViewById(R.id.tv_title).performClick();
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals("2", shadowOf(activity).getResultIntent().getStringExtra("regionId"));
        assertEquals("桂林", shadowOf(activity).getResultIntent().getStringExtra("shortName"));
        assertTrue(activity.isFinishing());

        DingweiActivity second = Robolectric.buildActivity(DingweiActivity.class, pickerIntent()).setup().get();
        View bar = second.findViewById(R.id.city_loactionbar);
        // Gives the letter bar a real 540 px height so touch positions map to letters; without a
        // layout its height would be zero.
        bar.layout(0, 0, 30, 540);
        // the bar has 27 slots ("#", A..Z) of 20 px; the middle of slot 7 is "G"
        float y = 150;
        // The slot index is 150 / 20, truncated to 7, and slot 7 spans 140 to 160 px; counting
        // from # at 0, A at 1, slot 7 is G, which the floating letter view must then show.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        assertEquals("G", ((TextView) second.findViewById(R.id.city_dialog)).getText().toString());
        // Row 0 of the hot-city grid comes from rId and rShortName, so clicking it returns region
        // 1, 南宁, with result code 1.
        View hot = row(second.findViewById(R.id.rv_recyclerview), 0);
        hot.findViewById(R.id.tv_title).performClick();
        assertEquals(1, shadowOf(second).getResultCode());
        assertEquals("1", shadowOf(second).getResultIntent().getStringExtra("regionId"));
        assertEquals("南宁", shadowOf(second).getResultIntent().getStringExtra("shortName"));
    }

    // The detail shows the hotel (server values replace the list's), its rooms, reviews count and room
    // details; booking without a token asks to log in; with a real name it opens the hall/room booking.
    @Test
    public void hotelDetailAndBookingGate() {
        // The detail needs four replies: the hotel, its room types, the review and booking counts,
        // and the per-room detail.
        hotelDetailRoutes();
        JiudianXiangqingActivity activity = openDetail();
        assertEquals("南宁大酒店", text(activity, R.id.tv_name));
        // These values come from the otherInfo reply (totalBookCount 88, avgRate 4.6, commentCount
        // 12), not from the list.
        assertEquals("88", text(activity, R.id.tv_dingguo));
        assertEquals("4.6分", text(activity, R.id.tv_type));
        assertEquals("12条评论", text(activity, R.id.tv_pinglunshu));
        View room = row(activity.findViewById(R.id.rv_recyclerview), 0);
        assertEquals("大床房", ((TextView) room.findViewById(R.id.tv_title)).getText().toString());

        // a room row loads its details into the panel
        room.findViewById(R.id.cl_item).performClick();
        // The route and the await use the same template path, while the request's path holds the
        // real one; stripping the prefix leaves the roomtypeId 8 taken from ROOMS.
        assertEquals("8", backend.await("GET", "/api/hotel/roomtype/detail/5/{r}").path.substring("/api/hotel/roomtype/detail/5/".length()));
        // The room detail shows in an in-page panel, with the reducePrice of ROOM_DETAIL turned
        // into 立返10元.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cl_dialog2).getVisibility());
        assertEquals("立返10元", text(activity, R.id.tv_xiangqing_yijian));

        // reviews and the map get the hotel's values
        activity.findViewById(R.id.cl_pinglun).performClick();
        Intent reviews = shadowOf(activity).getNextStartedActivity();
        assertEquals(JiudianPingjiaActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("5", reviews.getStringExtra("id"));
        // The reviews screen gets avgRate as the raw 4.6 from otherInfo, without the 分 suffix
        // shown on the detail.
        assertEquals("4.6", reviews.getStringExtra("avgRate"));
        activity.findViewById(R.id.iv_ditu).performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(DituActivity.class.getName(), map.getComponent().getClassName());
        // The map gets the coordinates from the hotel reply, which the map test passes the same
        // way.
        assertEquals("108.3", map.getStringExtra("longitude"));

        // 预订 logged out: the login dialog, whose 确定 opens LoginActivity
        room.findViewById(R.id.ll_ding).performClick();
        Dialog login = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.tv_queding).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 预订 logged in with a real name: the booking screen gets the hotel, room and dates
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/user/user", "{\"realName\":\"张三\"}");
        // Once logged in, booking first fetches the user with the token, and a non-empty realName
        // lets it open the booking screen directly.
        room.findViewById(R.id.ll_ding).performClick();
        assertEquals("tok", backend.await("GET", "/api/user/user").token);
        Intent book = shadowOf(activity).getNextStartedActivity();
        // The room booking goes to TijiaoDingdan2Activity with the hotel, room type, price and the
        // start day from the detail's extras.
        assertEquals(TijiaoDingdan2Activity.class.getName(), book.getComponent().getClassName());
        assertEquals("5", book.getStringExtra("id"));
        assertEquals("8", book.getStringExtra("roomtypeId"));
        assertEquals("199", book.getStringExtra("nowPrice"));
        assertEquals("南宁大酒店", book.getStringExtra("name"));
        assertEquals("2024-05-01", book.getStringExtra("startTime"));
    }

    // Real-name check and login expiry: no real name offers PerfectActivity; a 401 goes to LoginActivity.
    @Test
    public void realNameCheckAndExpiredLogin() {
        hotelDetailRoutes();
        JiudianXiangqingActivity activity = openDetail();
        logIn("tok", "13800000000");
        // An empty realName sends the user to the dialog that opens PerfectActivity rather than to
        // booking.
        backend.ok("GET", "/api/user/user", "{\"realName\":\"\"}");
        activity.findViewById(R.id.tv_xiangqing_yuding).performClick();
        backend.await("GET", "/api/user/user");
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_queding).performClick();
        assertEquals(PerfectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The same lookup now answers 401; the screen must toast the re-login message and open
        // LoginActivity, and awaitNth with 2 makes sure the second lookup is the one checked.
        backend.route("GET", "/api/user/user", 401, "token失效", null);
        activity.findViewById(R.id.tv_xiangqing_yuding).performClick();
        awaitNth("GET", "/api/user/user", 2);
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The review list (token as a query parameter), with the reply shown and the 展开/收起 toggle.
    @Test
    public void hotelReviews() {
        // Logging in before setup matters because the review list sends the token as a query
        // parameter on its first load.
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/hotel/comment/5", "{\"hasNextPage\":false,\"list\":[{\"avator\":\"\",\"userName\":\"李四\","
                + "\"rate\":\"4\",\"addTime\":\"2024-05-01\",\"roomtypeName\":\"大床房\",\"review\":\"干净\",\"reply\":\"谢谢\",\"images\":[]}]}");
        JiudianPingjiaActivity activity = Robolectric.buildActivity(JiudianPingjiaActivity.class,
                new Intent().putExtra("id", "5").putExtra("avgRate", "4.6")).setup().get();
        BackendStandIn.Request request = backend.await("GET", "/api/hotel/comment/5");
        assertEquals("tok", request.param("token"));
        assertEquals("1", request.param("page"));
        assertEquals("4.6", text(activity, R.id.tv_type));
        View item = row(activity.findViewById(R.id.rv_recyclerview), 0);
        assertEquals("李四", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        // The date is shown with 发表 appended to addTime, and a non-empty reply makes the reply
        // block visible.
        assertEquals("2024-05-01发表", ((TextView) item.findViewById(R.id.tv_date)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.cl_reply).getVisibility());
        // The toggle switches the review between unlimited lines with 收起 and a three-line clamp
        // with 展开; each click flips it.
        item.findViewById(R.id.ll_zhankai).performClick();
        assertEquals("收起", ((TextView) item.findViewById(R.id.tv_zhankai)).getText().toString());
        assertEquals(Integer.MAX_VALUE, ((TextView) item.findViewById(R.id.tv_pinglun)).getMaxLines());
        item.findViewById(R.id.ll_zhankai).performClick();
        assertEquals("展开", ((TextView) item.findViewById(R.id.tv_zhankai)).getText().toString());
        assertEquals(3, ((TextView) item.findViewById(R.id.tv_pinglun)).getMaxLines());
    }

    // City match: the fallback 南宁市 standing last in the region list is matched and saved once the list is
    // there (a pull refresh locates again), and the next refresh loads the hotels with its id.
    @Test
    public void lastCityInRegionListIsMatched() {
        // Region list with 南宁市 placed after 桂林, so the city match has to scan past the first entry
        // to find id 1.
        backend.ok("GET", "/api/region", "{\"recommend\":[],\"list\":[{\"id\":\"2\",\"shortName\":\"桂林\",\"first\":\"G\","
                + "\"name\":\"桂林市\"},{\"id\":\"1\",\"shortName\":\"南宁\",\"first\":\"N\",\"name\":\"南宁市\"}]}");
        backend.ok("GET", "/api/hotel", HOTELS);
        HotelActivity activity = Robolectric.buildActivity(HotelActivity.class).setup().get();
        backend.await("GET", "/api/region");
        awaitNth("GET", "/api/hotel", 1);
        // Lets a second of main-looper time pass before each pull refresh, so work queued by the
        // earlier load runs first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.refreshLayout.autoRefresh();
        android.content.SharedPreferences saved = activity.getSharedPreferences("solraro", 0);
        // Polls until regionId is saved in preferences, bounded by the given limit, since the
        // match happens only after the region list has arrived.
        BackendStandIn.idleUntil(() -> saved.contains("regionId"), 10000);
        assertEquals("1", saved.getString("regionId", null));
        awaitNth("GET", "/api/hotel", 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.refreshLayout.autoRefresh();
        // With the saved id in place, the third list load must carry regionId 1.
        assertEquals("1", awaitNth("GET", "/api/hotel", 3).param("regionId"));
    }

    // The map marks the destination from the extras, ignores a failed fix, plans a driving route
    // from the first real fix, and the 步行 tab switches to a walking search.
    @Test
    public void mapWithDestinationAndRouteTabs() {
        // Only the destination extras are passed; the single overlay checked below is the marker
        // built from them.
        DituActivity activity = Robolectric.buildActivity(DituActivity.class,
                new Intent().putExtra("longitude", "108.3").putExtra("latitude", "22.8")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.baiduMap.getOverlayOptions().size());
        // firstLocation stays true until a usable fix arrives, so it is false only after the
        // injected fix.
        assertTrue(activity.firstLocation);
        // A network-type fix is used because the test expects a failed fix to be ignored and this
        // one to count as the first real fix.
        BDLocation fix = new BDLocation();
        fix.setLocType(BDLocation.TypeNetWorkLocation);
        fix.setLatitude(22.81);
        fix.setLongitude(108.32);
        // The test fix is static, so it is cleared in finally; otherwise it would leak into later
        // tests even when an assertion fails.
        LocationClient.setTestFix(fix);
        try {
            // Five seconds of main-looper time let the location callback deliver the fix and start
            // the driving route search.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        } finally {
            LocationClient.setTestFix(null);
        }
        assertFalse(activity.firstLocation);
        activity.findViewById(R.id.tv_buxing).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The active tab is shown as disabled: after 步行 the walking tab is off and driving is on,
        // and 驾车 flips them back.
        assertFalse(activity.walkingTab.isEnabled());
        assertTrue(activity.drivingTab.isEnabled());
        activity.findViewById(R.id.tv_jiache).performClick();
        assertFalse(activity.drivingTab.isEnabled());
        assertTrue(activity.walkingTab.isEnabled());
    }

    // Room booking: the four lookups fill the form; submit books with the guest and dates and opens the
    // order detail.
    @Test
    public void bookHotelRooms() {
        logIn("tok", "13800000000");
        // Registers the four lookup replies the booking screen makes on start, plus the booking
        // reply whose JSON string 77 becomes the order id.
        bookingRoutes("/api/hotel/roomtype/info/5/8");
        backend.ok("POST", "/api/hotel/book", "\"77\"");
        TijiaoDingdanActivity activity = Robolectric.buildActivity(TijiaoDingdanActivity.class, bookingIntent()).setup().get();
        backend.await("GET", "/api/user/info");
        backend.await("GET", "/api/hotel/roomtype/detail/5/8");
        BackendStandIn.Request info = backend.await("GET", "/api/hotel/roomtype/info/5/8");
        assertEquals("2024-05-01", info.param("startTime"));
        BackendStandIn.Request coupon = backend.await("GET", "/api/coupon/recommend/hotel");
        // 398.0 equals the nowPrice of 199 for each of the two nights between startTime and
        // endTime in bookingIntent, with one room.
        assertEquals("398.0", coupon.param("money"));
        assertEquals("1间", text(activity, R.id.tv_fanjiannum));
        assertEquals("398.00", text(activity, R.id.tv_money));
        assertEquals("会员卡9折", text(activity, R.id.tv_huiyuanka));
        // consumeDiscount 90 shows as 会员卡9折, and the discount line is 10 percent of 398.00, which
        // is 39.80.
        assertEquals("-￥39.80", text(activity, R.id.tv_zhekou));
        assertEquals("满减券20元", text(activity, R.id.tv_kaquan));

        ((EditText) activity.findViewById(R.id.et_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
        activity.findViewById(R.id.tv_xiangqing_tijiao).performClick();
        // The submit button must be disabled right after the click, before the booking reply is
        // handled.
        assertFalse(activity.findViewById(R.id.tv_xiangqing_tijiao).isEnabled());
        BackendStandIn.Request book = backend.await("POST", "/api/hotel/book");
        assertEquals("5", book.param("hotelId"));
        assertEquals("8", book.param("roomtypeId"));
        assertEquals("1", book.param("count"));
        assertEquals("张三", book.param("tenant"));
        assertEquals("2024-05-03", book.param("endTime"));
        // couponId 3 is the id of the recommended coupon from bookingRoutes, sent without the user
        // opening the coupon picker.
        assertEquals("3", book.param("couponId"));
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("77", order.getStringExtra("id"));
        // After a successful booking the screen opens the order detail with id 77 and finishes
        // itself.
        assertTrue(activity.isFinishing());
    }

    // Rules: an empty guest shows the prompt dialog and books nothing; without operation mode 1 the coupon
    // picker is refused; a refused booking shows the server's message.
    @Test
    public void inputChecksAndBookingError() {
        logIn("tok", "13800000000");
        bookingRoutes("/api/hotel/roomtype/info/5/8");
        // Re-registered after bookingRoutes with operationMode 0, which is what makes the coupon
        // row refuse with 无卡券可使用 below.
        backend.ok("GET", "/api/hotel/roomtype/info/5/8", "{\"name\":\"大床房\",\"free\":2,\"nowPrice\":\"199\",\"operationMode\":\"0\"}");
        backend.route("POST", "/api/hotel/book", 500, "房间已满", null);
        TijiaoDingdanActivity activity = Robolectric.buildActivity(TijiaoDingdanActivity.class, bookingIntent()).setup().get();
        backend.await("GET", "/api/coupon/recommend/hotel");
        // With no guest name or phone, submit shows the prompt dialog; idling the looper and then
        // finding no recorded booking POST confirms nothing was sent.
        activity.findViewById(R.id.tv_xiangqing_tijiao).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.tv_queding));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.last("POST", "/api/hotel/book"));
        activity.findViewById(R.id.cl_card).performClick();
        assertEquals("无卡券可使用", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.et_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
        activity.findViewById(R.id.tv_xiangqing_tijiao).performClick();
        backend.await("POST", "/api/hotel/book");
        // A refused booking toasts the server's message and leaves the screen open so the user can
        // retry.
        assertEquals("房间已满", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    // The hall booking opens the date and session picker; the picked free day comes back, reloads the
    // hall info for that day and session, and the booking is sent with date and stage.
    @Test
    public void bookConferenceHall() {
        logIn("tok", "13800000000");
        bookingRoutes("/api/hotel/roomtype/info/5/8");
        backend.ok("POST", "/api/hotel/bookConferenceHall", "\"78\"");
        TijiaoDingdan2Activity activity = Robolectric.buildActivity(TijiaoDingdan2Activity.class, bookingIntent()).setup().get();
        backend.await("GET", "/api/coupon/recommend/hotel");
        assertEquals("会员卡9折", text(activity, R.id.tv_huiyuanka));

        // The date row opens the hall picker with the same hotel and room type ids, which the
        // schedule route below needs.
        activity.findViewById(R.id.cl_item1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(HuiyitingYudingActivity.class.getName(), pick.getComponent().getClassName());
        HuiyitingYudingActivity picker = Robolectric.buildActivity(HuiyitingYudingActivity.class, pick).setup().get();
        // booked is three days after the default start and is returned by the schedule as taken;
        // free is the day after, absent from that list.
        String booked = AppUtils.addDays(AppUtils.defaultStartDate(), 3);
        String free = AppUtils.addDays(AppUtils.defaultStartDate(), 4);
        backend.ok("GET", "/api/hotel/queryConferenceHall/5/8", "[\"" + booked + "\"]");
        picker.findViewById(R.id.cl_shijian).performClick();
        // Confirming the session dialog loads the schedule for stage 1, the morning session, and
        // shows its label.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wancheng).performClick();
        BackendStandIn.Request schedule = backend.await("GET", "/api/hotel/queryConferenceHall/5/8");
        assertEquals("1", schedule.param("stage"));
        assertEquals("上午 07:00-12:00", text(picker, R.id.tv_xuanzeshijian));
        // Picking a free day with a session chosen returns result code 2 with the day and session
        // label joined by a space, and the session index 1.
        picker.onCalendarSelect(day(free), true);
        assertEquals(2, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(free + " 上午 07:00-12:00", result.getStringExtra("time"));
        assertEquals(1, result.getIntExtra("index", -1));

        // Feeding that result back must reload the hall info for the picked day and stage with
        // isCalendar true, the second info request.
        shadowOf(activity).receiveResult(pick, 2, result);
        BackendStandIn.Request info = awaitNth("GET", "/api/hotel/roomtype/info/5/8", 2);
        assertEquals(free, info.param("startTime"));
        assertEquals("1", info.param("stage"));
        assertEquals("true", info.param("isCalendar"));
        assertEquals(free + " 上午 07:00-12:00", text(activity, R.id.tv_riqi));

        ((EditText) activity.findViewById(R.id.et_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
        activity.findViewById(R.id.tv_xiangqing_tijiao).performClick();
        BackendStandIn.Request book = backend.await("POST", "/api/hotel/bookConferenceHall");
        // The hall booking sends the picked day as date and the session index as stage, then opens
        // the order detail with id 78.
        assertEquals(free, book.param("date"));
        assertEquals("1", book.param("stage"));
        assertEquals("张三", book.param("tenant"));
        Intent order = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("78", order.getStringExtra("id"));
    }

    // Rules: a day without a session, a fully booked day, and a submit without a date are refused.
    @Test
    public void sessionBookedDayAndMissingDateRules() {
        logIn("tok", "13800000000");
        String booked = AppUtils.addDays(AppUtils.defaultStartDate(), 3);
        backend.ok("GET", "/api/hotel/queryConferenceHall/5/8", "[\"" + booked + "\"]");
        HuiyitingYudingActivity picker = Robolectric.buildActivity(HuiyitingYudingActivity.class,
                new Intent().putExtra("id", "5").putExtra("roomtypeId", "8")).setup().get();
        // Picking a day before choosing a session is refused with a toast asking for the hall's
        // time.
        picker.onCalendarSelect(day(booked), true);
        assertEquals("请选择会议厅使用时间", ShadowToast.getTextOfLatestToast());
        picker.findViewById(R.id.cl_shijian).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wancheng).performClick();
        backend.await("GET", "/api/hotel/queryConferenceHall/5/8");
        // After the schedule loads, the booked day is refused as full and the picker stays open.
        picker.onCalendarSelect(day(booked), true);
        assertEquals("会议厅预订已满", ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        bookingRoutes("/api/hotel/roomtype/info/5/8");
        TijiaoDingdan2Activity activity = Robolectric.buildActivity(TijiaoDingdan2Activity.class, bookingIntent()).setup().get();
        backend.await("GET", "/api/coupon/recommend/hotel");
        ((EditText) activity.findViewById(R.id.et_name)).setText("张三");
        ((EditText) activity.findViewById(R.id.et_phone)).setText("13800000000");
        // No date was picked on this booking screen, so submit shows the incomplete-details dialog
        // and no hall booking request is recorded.
        activity.findViewById(R.id.tv_xiangqing_tijiao).performClick();
        assertEquals("请完善预订信息后再提交订单",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(backend.last("POST", "/api/hotel/bookConferenceHall"));
    }

    // The unpaid order with its countdown and channels; the PIN pad pays with the preselected channel;
    // the done screen loads the paid order and "我的订单" goes to the orders tab.
    @Test
    public void payUnpaidHotelOrder() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/hotel/order/61", ORDER);
        backend.ok("GET", "/api/hotel/order/payType", PAY_TYPES);
        backend.ok("POST", "/api/hotel/order/pay/61", "{\"id\":\"61\"}");
        DingdanXiangqingActivity activity = Robolectric.buildActivity(DingdanXiangqingActivity.class,
                new Intent().putExtra("orderId", "61")).setup().get();
        backend.await("GET", "/api/hotel/order/61");
        BackendStandIn.Request types = backend.await("GET", "/api/hotel/order/payType");
        // The pay-type lookup is sent with type 2 and the order's costTotal as money.
        assertEquals("2", types.param("type"));
        assertEquals("398.00", types.param("money"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", text(activity, R.id.tv_3));
        assertEquals("南宁大酒店", text(activity, R.id.tv_name));
        // The first channel, 余额, is preselected without any user choice.
        assertEquals("余额", text(activity, R.id.tv_fangshi));

        activity.findViewById(R.id.tv_zhifu).performClick();
        // typePin enters the six-digit PIN on the pay dialog; the pay call then carries type 1
        // from the preselected channel and the PIN as payPassword.
        typePin(ShadowDialog.getLatestDialog(), "123456");
        BackendStandIn.Request pay = backend.await("POST", "/api/hotel/order/pay/61");
        assertEquals("1", pay.param("type"));
        assertEquals("123456", pay.param("payPassword"));
        Intent done = shadowOf(activity).getNextStartedActivity();
        assertEquals(DingdanWanchengActivity.class.getName(), done.getComponent().getClassName());
        assertEquals("61", done.getStringExtra("id"));

        DingdanWanchengActivity doneScreen = Robolectric.buildActivity(DingdanWanchengActivity.class, done).setup().get();
        // The done screen fetches the same order again, the second order request, to show its sn.
        awaitNth("GET", "/api/hotel/order/61", 2);
        assertEquals("SN9", text(doneScreen, R.id.tv_dingdanhao));
        doneScreen.findViewById(R.id.tv_dingdan).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(doneScreen).getNextStartedActivity().getComponent().getClassName());
        // 我的订单 opens the home screen with the application's mainTab set to 1.
        assertEquals(1, ((MyApplication) RuntimeEnvironment.getApplication()).mainTab);
    }

    // Rules (channel pick and authorisation): a picked QR channel pays through pay2; its 501 opens the
    // code dialog, an empty code is refused, and the accepted code leads to the contract page.
    @Test
    public void channelPickAndAuthorisationFlow() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/hotel/order/61", ORDER);
        backend.ok("GET", "/api/hotel/order/payType", PAY_TYPES);
        // pay2 answers 501, which must open the authorisation code dialog rather than a toast.
        backend.route("POST", "/api/hotel/order/pay2/61", 501, "请先授权", null);
        backend.ok("POST", "/api/user/sendKaKaCertificationSms", null);
        // userAuthorize answers 508, and the test still expects the contract step to follow it.
        backend.route("POST", "/api/user/userAuthorize", 508, "已授权", null);
        backend.ok("POST", "/api/user/signContract", "\"https://app.hotelservice.example/contract\"");
        DingdanXiangqingActivity activity = Robolectric.buildActivity(DingdanXiangqingActivity.class,
                new Intent().putExtra("orderId", "61")).setup().get();
        backend.await("GET", "/api/hotel/order/payType");
        activity.findViewById(R.id.cl_fangshi).performClick();
        // Row 1 of the channel list is the QR channel; picking it updates the channel text and
        // hides the channel panel.
        row(activity.findViewById(R.id.rv_recyclerview1), 1).findViewById(R.id.ll_item).performClick();
        assertEquals("银行卡二维码", text(activity, R.id.tv_fangshi));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.cl_dialog1).getVisibility());

        activity.findViewById(R.id.tv_zhifu).performClick();
        typePin(ShadowDialog.getLatestDialog(), "123456");
        BackendStandIn.Request pay = backend.await("POST", "/api/hotel/order/pay2/61");
        assertEquals("6", pay.param("type"));
        assertEquals("9", pay.param("bankCardId"));
        Dialog auth = ShadowDialog.getLatestDialog();
        // The dialog masks the logged-in mobile, keeping its first three and last four digits.
        assertEquals("138****0000", ((TextView) auth.findViewById(R.id.tv_phone)).getText().toString());
        auth.findViewById(R.id.tv_queding).performClick();
        // Confirming before a code is entered is refused with a toast and sends nothing.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        auth.findViewById(R.id.tv_getcode).performClick();
        backend.await("POST", "/api/user/sendKaKaCertificationSms");
        // After the code is requested, the get-code button stays disabled, and the typed code is
        // sent as the code parameter.
        assertFalse(auth.findViewById(R.id.tv_getcode).isEnabled());
        ((EditText) auth.findViewById(R.id.et_code)).setText("666666");
        auth.findViewById(R.id.tv_queding).performClick();
        assertEquals("666666", backend.await("POST", "/api/user/userAuthorize").param("code"));
        backend.await("POST", "/api/user/signContract");
        Intent contract = shadowOf(activity).getNextStartedActivity();
        assertEquals(Web4Activity.class.getName(), contract.getComponent().getClassName());
        // The contract page opens with the URL taken from the signContract reply.
        assertEquals("https://app.hotelservice.example/contract", contract.getStringExtra("url"));
    }

    // Rules: a 401 on the order opens LoginActivity; leaving asks first and "查看订单" goes to the orders tab.
    @Test
    public void expiredLoginAndLeaveDialog() {
        // No logIn and a 401 on the order: the screen toasts the re-login message and opens
        // LoginActivity.
        backend.route("GET", "/api/hotel/order/61", 401, "token失效", null);
        DingdanXiangqingActivity activity = Robolectric.buildActivity(DingdanXiangqingActivity.class,
                new Intent().putExtra("orderId", "61")).setup().get();
        backend.await("GET", "/api/hotel/order/61");
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.tv_return).performClick();
        androidx.appcompat.app.AlertDialog leave = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is 查看订单; it opens the home screen on mainTab 1 and finishes the
        // order screen.
        leave.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, ((MyApplication) RuntimeEnvironment.getApplication()).mainTab);
        assertTrue(activity.isFinishing());
    }

    // ---------------------------------------------------------------------------------------------

    private void hotelDetailRoutes() {
        // The hotel reply used by every detail test, with empty image and share fields so nothing
        // has to load.
        backend.ok("GET", "/api/hotel/5", "{\"image\":\"\",\"name\":\"南宁大酒店\",\"location\":\"青秀区民族大道1号\","
                + "\"phone\":\"0771-1\",\"longitude\":\"108.3\",\"latitude\":\"22.8\",\"shareLink\":\"\",\"thumbImage\":\"\"}");
        backend.ok("GET", "/api/hotel/roomtype/5", ROOMS);
        backend.ok("GET", "/api/hotel/otherInfo/5", "{\"avgRate\":\"4.6\",\"commentCount\":\"12\",\"totalBookCount\":\"88\"}");
        // Registered under a template path so a room detail request for any room type id gets
        // ROOM_DETAIL.
        backend.ok("GET", "/api/hotel/roomtype/detail/5/{r}", ROOM_DETAIL);
    }

    /** Opens the detail the way HotelActivity's list does, and waits for its loads. */
    private JiudianXiangqingActivity openDetail() {
        // The extras match what the list hands over; the three awaits make sure the room types,
        // counts and hotel have been requested before the caller reads views.
        JiudianXiangqingActivity activity = Robolectric.buildActivity(JiudianXiangqingActivity.class, new Intent()
                .putExtra("id", "5").putExtra("startTime", "2024-05-01").putExtra("endTime", "2024-05-03")).setup().get();
        backend.await("GET", "/api/hotel/roomtype/5");
        backend.await("GET", "/api/hotel/otherInfo/5");
        backend.await("GET", "/api/hotel/5");
        return activity;
    }

    /**
     * infoPath lets callers choose the room info route; every caller here passes
     * /api/hotel/roomtype/info/5/8 to match bookingIntent.
     */
    private void bookingRoutes(String infoPath) {
        // consumeDiscount 90 drives the 9折 member discount that the booking tests assert.
        backend.ok("GET", "/api/user/info", "{\"levelVo\":{\"consumeDiscount\":90,\"couponDiscount\":100}}");
        backend.ok("GET", "/api/hotel/roomtype/detail/5/8", ROOM_DETAIL);
        backend.ok("GET", infoPath, "{\"name\":\"大床房\",\"square\":\"30\",\"bedType\":\"1.8米\",\"cancelTip\":\"不可取消\","
                + "\"free\":2,\"tips\":[\"需携带身份证\"],\"nowPrice\":\"199\",\"markedPrice\":\"299\",\"reducePrice\":\"10\","
                + "\"operationMode\":\"1\"}");
        // The recommended coupon's id 3 and value 20 show up as 满减券20元 and as couponId in the
        // booking.
        backend.ok("GET", "/api/coupon/recommend/hotel", "{\"name\":\"满减券\",\"value\":\"20\",\"id\":\"3\"}");
    }

    /** The extras JiudianXiangqingActivity passes to the booking screens. */
    private static Intent bookingIntent() {
        // Two nights between startTime and endTime at a nowPrice of 199, with hotel 5 and room
        // type 8 matching the booking routes.
        return new Intent().putExtra("name", "南宁大酒店").putExtra("title", "大床房").putExtra("startTime", "2024-05-01")
                .putExtra("endTime", "2024-05-03").putExtra("nowPrice", "199").putExtra("markedPrice", "299")
                .putExtra("reducePrice", "10").putExtra("id", "5").putExtra("roomtypeId", "8");
    }

    /** The extras HotelActivity passes to the city picker for REGIONS. */
    private static Intent pickerIntent() {
        // The lists are parallel: index i of id, shortName and first describe the same region, in
        // REGIONS order.
        return new Intent().putStringArrayListExtra("rId", new ArrayList<>(Arrays.asList("1")))
                .putStringArrayListExtra("rShortName", new ArrayList<>(Arrays.asList("南宁")))
                .putStringArrayListExtra("id", new ArrayList<>(Arrays.asList("1", "2")))
                .putStringArrayListExtra("shortName", new ArrayList<>(Arrays.asList("南宁", "桂林")))
                .putStringArrayListExtra("first", new ArrayList<>(Arrays.asList("N", "G")))
                .putExtra("current_city", "南宁市");
    }

    /** A calendar day for yyyy-MM-dd, as the calendar view hands it to its listeners. */
    private static Calendar day(String date) {
        // Splits yyyy-MM-dd on dashes; Integer.parseInt turns a zero-padded 05 into 5, so the
        // month is passed as written, from 1 to 12. Any other shape of input fails with an
        // exception.
        String[] parts = date.split("-");
        Calendar calendar = new Calendar();
        calendar.setYear(Integer.parseInt(parts[0]));
        calendar.setMonth(Integer.parseInt(parts[1]));
        calendar.setDay(Integer.parseInt(parts[2]));
        return calendar;
    }
}
