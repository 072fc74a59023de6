/*
 * Drives the home tab, merchant search, the mine tab (tab 3) and the account screens it opens
 * under Robolectric. Each test registers canned backend answers, builds the activity with setup()
 * so its loads start, waits on the matching request and then checks views, started intents,
 * dialogs and toasts. The backend helper, logIn, answered, awaitNth, row and text come from
 * AppTestBase. Routes must be registered before the activity is built, because setup already sends
 * the requests. Shared state runs through MyApplication.mainTab, which picks the HomeActivity tab,
 * and through the "solraro" preferences that hold the search history.
 */
package com.solraro.demo.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.home.HomeFragment;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;

import com.solraro.demo.AppTestBase;
import com.solraro.demo.HomeActivity;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.MyApplication;
import com.solraro.demo.R;
import com.solraro.demo.XieyiActivity;
import com.solraro.demo.hotel.DingweiActivity;
import com.solraro.demo.hotel.JiudianXiangqingActivity;
import com.solraro.demo.mine.CardsActivity;
import com.solraro.demo.mine.GuanyuWomenActivity;
import com.solraro.demo.mine.KeyongYueActivity;
import com.solraro.demo.mine.MessageActivity;
import com.solraro.demo.mine.MessageXiangqingActivity;
import com.solraro.demo.mine.MianfeiZhudian2Activity;
import com.solraro.demo.mine.MianfeiZhudianActivity;
import com.solraro.demo.mine.MineFragment;
import com.solraro.demo.mine.SelectDateActivity;
import com.solraro.demo.mine.SettingActivity;
import com.solraro.demo.mine.TuijianActivity;
import com.solraro.demo.mine.ShangjiaRuzhu2Activity;
import com.solraro.demo.mine.WodeKefuActivity;
import com.solraro.demo.mine.XinshouJiaochengActivity;
import com.solraro.demo.mine.YijianFankuiActivity;
import com.solraro.demo.mine.ZaixianKefuActivity;

import backend.BackendStandIn;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileInputStream;
import java.util.Calendar;

/** Home and discovery screens with the date filter, and the mine page (HomeActivity tab 3) that starts them. */
public class HomeJobsTest extends AppTestBase {

    /**
     * Body of the invite QR answer, given as a quoted JSON string holding an image data URI; the
     * tests only check that the image view ends up with a drawable.
     */
    private static final String QR = "\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==\"";
    /**
     * Toast text the app shows on a 401 answer in place of the server's own message; compare the
     * 500 cases, where the server message is what gets toasted.
     */
    private static final String EXPIRED = "登录信息已失效，请重新登录";
    /**
     * Two-row merchant page used by the feed and search tests. Row 0 (category 1, operationMode 1)
     * behaves as a hotel with the own-operated badge, and row 1 (category 2, operationMode 0) as a
     * merchant without it. The homeFeedLoadsNextMerchantPage test rewrites the exact text
     * "hasNextPage":false, so that substring must stay as written.
     */
    private static final String SELLERS = "{\"hasNextPage\":false,\"list\":["
            + "{\"name\":\"邕江大酒店\",\"rate\":\"4.8\",\"shortAddress\":\"青秀区\",\"distanceStr\":\"1.2km\",\"nowPrice\":\"268\","
            + "\"tag\":\"免费停车,含早\",\"sellerId\":\"11\",\"category\":\"1\",\"operationMode\":\"1\",\"images\":[]},"
            + "{\"name\":\"老友粉小馆\",\"rate\":\"4.6\",\"shortAddress\":\"兴宁区\",\"distanceStr\":\"800m\",\"nowPrice\":\"18\","
            + "\"tag\":\"人气美食\",\"sellerId\":\"12\",\"category\":\"2\",\"operationMode\":\"0\",\"images\":[]}]}";

    // The home tab loads adverts, notices and the recommended merchants; a hotel row opens the hotel
    // detail with the stay dates, a merchant row opens the merchant detail.
    @Test
    public void homeFeedOpensHotelOrMerchantDetail() throws Exception {
        // Loads the default answers for the start-up requests; the indexRecommend answer
        // registered next is the one this feed shows, as the row names checked below prove.
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        backend.ok("GET", "/api/seller/indexRecommend", SELLERS);
        // setup() takes the activity through create, start and resume, so the home fragment sends
        // its advert, notice and merchant loads here.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        BackendStandIn.Request sellers = backend.await("GET", "/api/seller/indexRecommend");
        backend.await("GET", "/api/advert/list");
        // The first merchant load always asks for page 1; the paging test expects 2 on the next
        // one.
        assertEquals("1", sellers.param("page"));
        // No location fix here: the failed result's placeholder coordinates are not sent.
        assertEquals("0.0", sellers.param("latitude"));
        // fragments is indexed by tab; index 0 is the home tab, in the same way that mainTab 3
        // later pairs with fragments[3].
        HomeFragment fragment = (HomeFragment) home.fragments[0];
        View view = fragment.getView();
        // The scroll view is checked as visible only after the loads above have answered.
        assertEquals(View.VISIBLE, view.findViewById(R.id.ns_scrollview).getVisibility());

        RecyclerView list = view.findViewById(R.id.rv_recyclerview);
        View hotel = row(list, 0);
        assertEquals("邕江大酒店", text(hotel, R.id.tv_name));
        // The rate string is shown with a suffix appended, so "4.8" becomes "4.8分".
        assertEquals("4.8分", text(hotel, R.id.tv_fenshu));
        // The tag field holds comma-separated tags; this view shows the second one, so "免费停车,含早"
        // yields "含早".
        assertEquals("含早", text(hotel, R.id.tv_zhuti2));
        // operationMode "1" shows the own-operated badge; the next line checks that "0" hides it
        // with GONE, not INVISIBLE.
        assertEquals(View.VISIBLE, hotel.findViewById(R.id.tv_ziying).getVisibility());
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.tv_ziying).getVisibility());

        // getNextStartedActivity pops the started intents in order, so each click is followed by
        // exactly one pop to keep later checks lined up.
        hotel.findViewById(R.id.cl_item).performClick();
        Intent detail = shadowOf(home).getNextStartedActivity();
        assertEquals(JiudianXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("id"));
        // The hotel detail receives the fragment's own stay dates unchanged, so whatever the date
        // filter holds travels with the click.
        assertEquals(fragment.startDate, detail.getStringExtra("startTime"));
        assertEquals(fragment.endDate, detail.getStringExtra("endTime"));

        // The merchant row passes its id under "sellerId", while the hotel row above uses "id";
        // the two detail screens read different keys.
        row(list, 1).findViewById(R.id.cl_item).performClick();
        detail = shadowOf(home).getNextStartedActivity();
        // MeishiXiangqingActivity and HomeSousuoActivity have no import, so they resolve from this
        // test's package, com.solraro.demo.home.
        assertEquals(MeishiXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("sellerId"));

        // The search bar opens the keyword search screen without sending a request.
        view.findViewById(R.id.cl_search).performClick();
        assertEquals(HomeSousuoActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    // Error paths: an expired login on the merchant list opens the login screen; a server message is toasted.
    @Test
    public void homeFeedExpiredLoginAndServerError() throws Exception {
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        // route answers with a status and a server message instead of a body; a 401 here must lead
        // to the login screen.
        backend.route("GET", "/api/seller/indexRecommend", 401, "token失效", null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        backend.await("GET", "/api/seller/indexRecommend");
        // The 401 path toasts the fixed expiry text, not the server's "token失效".
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        // The merchant list's 401 also starts LoginActivity from the hosting activity.
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // Reroutes only the notice list to a 500, then calls loadNotices directly to send one
        // fresh request.
        backend.route("GET", "/api/notice/list", 500, "公告服务维护中", null);
        ((HomeFragment) home.fragments[0]).loadNotices();
        backend.await("GET", "/api/notice/list");
        // On a non-401 error the server's message is toasted as is.
        assertEquals("公告服务维护中", ShadowToast.getTextOfLatestToast());
    }

    // The home tab's update prompt (the app update on the home side): a newer version with update notes opens
    // the prompt, which closes on its cancel icon; a newer version without notes prompts nothing.
    @Test
    public void homeUpdatePromptNeedsNewerVersionAndNotes() throws Exception {
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        // androidVersion 2.0 is newer than the installed version and the notes are not empty, so
        // the home tab must show its update dialog.
        backend.ok("GET", "/api/index/about", "{\"androidVersion\":\"2.0\",\"androidUpdate\":\"修复已知问题\","
                + "\"androidDownloadUrl\":\"https://app.service.example/download/app.apk\"}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        backend.await("GET", "/api/index/about");
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The dialog's content view shows the update notes from androidUpdate.
        assertEquals("修复已知问题", text(prompt.findViewById(android.R.id.content), R.id.tv_content));

        // The cancel icon dismisses the dialog; without it the next check could see a dialog still
        // open from this step.
        prompt.findViewById(R.id.iv_quxiao).performClick();
        assertFalse(prompt.isShowing());

        // Same newer version but empty notes: no prompt may appear.
        backend.ok("GET", "/api/index/about", "{\"androidVersion\":\"2.0\",\"androidUpdate\":\"\"}");
        ((HomeFragment) home.fragments[0]).loadAboutInfo();
        // Waits for the second answer so that the check below runs after the new about request has
        // been handled, not against the first one.
        BackendStandIn.idleUntil(() -> answered("GET", "/api/index/about") >= 2, 10000);
        backend.await("GET", "/api/index/about");
        // getLatestDialog is still the dismissed first prompt, so "not showing" proves that no new
        // dialog was opened.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A three-part version newer than the installed 1.0 prompts too.
        backend.ok("GET", "/api/index/about", "{\"androidVersion\":\"1.0.1\",\"androidUpdate\":\"修复已知问题\"}");
        ((HomeFragment) home.fragments[0]).loadAboutInfo();
        // Third about answer: 1.0.1 against the installed 1.0, so the version comparison must
        // treat the extra third part as newer.
        BackendStandIn.idleUntil(() -> answered("GET", "/api/index/about") >= 3, 10000);
        backend.await("GET", "/api/index/about");
        // This time the latest dialog is the new prompt, and it is showing.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    // Pulling up on the home feed fetches the next page of recommended merchants.
    @Test
    public void homeFeedLoadsNextMerchantPage() throws Exception {
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        // Flips hasNextPage to true so that the feed allows a load-more; with false, autoLoadMore
        // would fetch nothing.
        backend.ok("GET", "/api/seller/indexRecommend", SELLERS.replace("\"hasNextPage\":false", "\"hasNextPage\":true"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        backend.await("GET", "/api/seller/indexRecommend");
        // Counts the answered merchant loads first, so awaitNth can pick exactly the request that
        // load-more adds.
        int loads = answered("GET", "/api/seller/indexRecommend");
        ((HomeFragment) home.fragments[0]).refreshLayout.autoLoadMore();
        // The load-more request must ask for page 2, one past the first page.
        assertEquals("2", awaitNth("GET", "/api/seller/indexRecommend", loads + 1).param("page"));
    }

    // Home-side update: the prompt's 更新 fetches the APK from androidDownloadUrl and starts the install intent.
    @Test
    public void homeUpdateDownloadsApkAndStartsInstall() throws Exception {
        forgetFileProviderRoots();
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        backend.ok("GET", "/api/index/about", "{\"androidVersion\":\"2.0\",\"androidUpdate\":\"修复已知问题\","
                + "\"androidDownloadUrl\":\"https://app.service.example/download/app.apk\"}");
        // Serves raw bytes with the package-archive MIME type for the download path taken from
        // androidDownloadUrl; only the resulting intent is checked, not the bytes.
        backend.raw("GET", "/download/app.apk", "application/vnd.android.package-archive", "PK-apk".getBytes());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        backend.await("GET", "/api/index/about");
        // The 更新 button in the prompt starts the APK download.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_gengxin).performClick();
        backend.await("GET", "/download/app.apk");
        // The download and install start happen asynchronously; peek waits without popping, so the
        // get on the next line still receives the intent.
        BackendStandIn.idleUntil(() -> shadowOf(home).peekNextStartedActivity() != null, 10000);
        Intent install = shadowOf(home).getNextStartedActivity();
        // The install is started as ACTION_VIEW on the file with the package-archive type.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    // Home feed city match: the fallback 南宁市 standing last in the region list names the title, and the next
    // merchant load (a pull refresh) carries its id.
    @Test
    public void lastCityInRegionListIsMatched() {
        // No start-routes file here: only the region list is given, with the fallback city 南宁市 as
        // the last entry, so the match must check the list through to its end.
        backend.ok("GET", "/api/region", "{\"recommend\":[],\"list\":[{\"id\":\"440100\",\"shortName\":\"广州\","
                + "\"first\":\"G\",\"name\":\"广州市\"},{\"id\":\"450100\",\"shortName\":\"南宁\",\"first\":\"N\",\"name\":\"南宁市\"}]}");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View page = home.fragments[0].getView();
        // The title shows the matched region's shortName, so "南宁" appears once the region answer
        // has been matched.
        BackendStandIn.idleUntil(() -> "南宁".equals(text(page, R.id.tv_current_city)), 10000);
        // Counts answered merchant loads before the refresh, so the next awaitNth gets the
        // refresh's request.
        int loads = answered("GET", "/api/seller/indexRecommend");
        ((HomeFragment) home.fragments[0]).refreshLayout.autoRefresh();
        // The pull-refresh load carries the matched region's id, here 450100.
        assertEquals("450100", awaitNth("GET", "/api/seller/indexRecommend", loads + 1).param("regionId"));
    }

    // The city entry hands the region lists to the picker; the picked region reloads the merchants for it.
    @Test
    public void pickCityReloadsMerchantsForRegion() throws Exception {
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waits for both the region list and the first merchant load, so the picker gets filled
        // lists and the later count starts from a settled value.
        backend.await("GET", "/api/region");
        backend.await("GET", "/api/seller/indexRecommend");
        HomeFragment fragment = (HomeFragment) home.fragments[0];

        fragment.getView().findViewById(R.id.ll_dingwei).performClick();
        Intent picker = shadowOf(home).getNextStartedActivity();
        assertEquals(DingweiActivity.class.getName(), picker.getComponent().getClassName());
        // The picker extras are parallel lists: the same index in rShortName, id and first
        // describes one region, here entry 1.
        assertEquals("广州", picker.getStringArrayListExtra("rShortName").get(1));
        assertEquals("440100", picker.getStringArrayListExtra("id").get(1));
        assertEquals("G", picker.getStringArrayListExtra("first").get(1));
        // current_city carries the full city name, not the short one shown in the title.
        assertEquals("南宁市", picker.getStringExtra("current_city"));

        int before = answered("GET", "/api/seller/indexRecommend");
        // Hands back the picked region as if from request code 1; regionId and shortName are the
        // extras the fragment reads.
        shadowOf(home).receiveResult(picker, 1, new Intent().putExtra("regionId", "440100").putExtra("shortName", "广州"));
        // The reload after the pick is asynchronous, so the test waits for the merchant count to
        // grow before reading the request.
        BackendStandIn.idleUntil(() -> answered("GET", "/api/seller/indexRecommend") > before, 10000);
        // The reload asks for the picked region's id.
        assertEquals("440100", backend.await("GET", "/api/seller/indexRecommend").param("regionId"));
        // The title switches to the picked shortName.
        assertEquals("广州", text(fragment.getView(), R.id.tv_current_city));
    }

    // Hot keywords and history on the search screen, live suggestions while typing, the IME search opens the
    // result list (saved to the history), and a result row opens the merchant detail.
    @Test
    public void searchMerchantsByKeyword() {
        // Hot keywords arrive as a bare JSON array of strings.
        backend.ok("GET", "/api/seller/food/keyRecommend", "[\"火锅\",\"酒店\"]");
        backend.ok("GET", "/api/seller/search/seller", "{\"list\":[{\"name\":\"火锅城\",\"count\":\"3\"}]}");
        HomeSousuoActivity search = Robolectric.buildActivity(HomeSousuoActivity.class).setup().get();
        backend.await("GET", "/api/seller/food/keyRecommend");
        // One chip per hot keyword, in answer order.
        assertEquals(2, search.hotTagLayout.getChildCount());
        assertEquals("火锅", text(search.hotTagLayout.getChildAt(0), R.id.tv_item));

        // Typing alone sends the suggestion query with the typed text as keyWord; no IME action is
        // needed.
        search.searchInput.setText("火锅");
        BackendStandIn.Request suggest = backend.await("GET", "/api/seller/search/seller");
        assertEquals("火锅", suggest.param("keyWord"));
        View suggestion = row(search.searchResultView, 0);
        // The suggestion's count is shown wrapped in a label: count "3" becomes "约3个结果".
        assertEquals("约3个结果", text(suggestion, R.id.tv_desc));

        // The IME search action both opens the result list and stores the keyword in the "history"
        // preference.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(HomeSousuo2Activity.class.getName(), results.getComponent().getClassName());
        assertEquals("火锅", results.getStringExtra("keyWord"));
        // The history is kept as a string in the shared preferences; this only checks that it
        // contains the keyword.
        assertTrue(prefs().getString("history", "").contains("火锅"));

        backend.ok("GET", "/api/seller/food", SELLERS);
        // Built from the started intent so the result list reads the keyWord extra and repeats it
        // in its query and title.
        HomeSousuo2Activity list = Robolectric.buildActivity(HomeSousuo2Activity.class, results).setup().get();
        BackendStandIn.Request request = backend.await("GET", "/api/seller/food");
        assertEquals("火锅", request.param("keyWord"));
        assertEquals("火锅", text(list, R.id.tv_title));
        // Row 1 of the merchant page is the non-hotel merchant and opens the merchant detail with
        // sellerId.
        View merchant = row(list.findViewById(R.id.rv_recyclerview), 1);
        assertEquals("老友粉小馆", text(merchant, R.id.tv_name));
        merchant.findViewById(R.id.cl_item).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(MeishiXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("sellerId"));
        // Row 0 of the same list is the hotel and opens the hotel detail with id, as on the home
        // tab.
        row(list.findViewById(R.id.rv_recyclerview), 0).findViewById(R.id.cl_item).performClick();
        detail = shadowOf(list).getNextStartedActivity();
        assertEquals(JiudianXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("11", detail.getStringExtra("id"));
    }

    // Rules: an empty keyword searches nothing; clearing the history empties it; an empty result shows "no result".
    @Test
    public void emptyKeywordAndClearedHistory() {
        // Seeds the history as a JSON array string; commit writes it before the activity reads it
        // during setup.
        prefs().edit().putString("history", "[\"面\"]").commit();
        backend.ok("GET", "/api/seller/food/keyRecommend", "[]");
        backend.ok("GET", "/api/seller/search/seller", "{\"list\":[]}");
        HomeSousuoActivity search = Robolectric.buildActivity(HomeSousuoActivity.class).setup().get();
        backend.await("GET", "/api/seller/food/keyRecommend");
        // One chip for the one seeded history entry.
        assertEquals(1, search.historyTagLayout.getChildCount());

        // A keyword of only spaces counts as empty.
        search.searchInput.setText("  ");
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // No result screen is started for the blank keyword.
        assertNull(shadowOf(search).getNextStartedActivity());

        search.searchInput.setText("无此店");
        backend.await("GET", "/api/seller/search/seller");
        // An empty suggestion list shows the no-result layout.
        assertEquals(View.VISIBLE, search.noResultLayout.getVisibility());
        // The no-result text wraps the keyword in quotes after a prefix.
        assertEquals("搜索“无此店”", search.noResultText.getText().toString());

        // The clear icon removes both the history chips and the stored list.
        search.findViewById(R.id.iv_qingchu).performClick();
        assertEquals(0, search.historyTagLayout.getChildCount());
        // Clearing stores an empty JSON array, not an absent key.
        assertEquals("[]", prefs().getString("history", ""));
    }

    // The new-user gift is claimable, claiming it shows the claimed dialog, and "去看看" opens the coupons.
    @Test
    public void claimNewUserGift() {
        // Logs in with token t1, which the claim request must carry.
        logIn("t1", "13800000000");
        // The claim-status answer "false" means not yet claimed, so the button stays enabled.
        backend.ok("GET", "/api/coupon/issue/user/1", "false");
        // The claim itself answers with no body.
        backend.ok("PUT", "/api/coupon/issue/1", null);
        XinshouLibaoActivity activity = Robolectric.buildActivity(XinshouLibaoActivity.class).setup().get();
        backend.await("GET", "/api/coupon/issue/user/1");
        Button claim = activity.findViewById(R.id.btn_lingqu);
        assertTrue(claim.isEnabled());

        claim.performClick();
        // The claim PUT goes out with the logged-in token.
        assertEquals("t1", backend.await("PUT", "/api/coupon/issue/1").token);
        assertEquals("已领取", claim.getText().toString());
        // After a claim the button shows the claimed text and is disabled, so a second claim
        // cannot be sent.
        assertFalse(claim.isEnabled());
        // The claimed dialog is a layout inside the activity, shown by visibility, not a Dialog.
        assertEquals(View.VISIBLE, activity.dialog2Layout.getVisibility());

        // 去看看 opens the coupon list and hides the claimed layout with INVISIBLE.
        activity.findViewById(R.id.tv_qukankan2).performClick();
        assertEquals(CardsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.INVISIBLE, activity.dialog2Layout.getVisibility());
    }

    // Rules: an already claimed gift keeps the button off; logged out, the login dialog leads to LoginActivity;
    // back goes to the home tab.
    @Test
    public void claimedGiftAndLoggedOut() {
        // The answer "true" means already claimed; the button is disabled straight from the status
        // load.
        backend.ok("GET", "/api/coupon/issue/user/1", "true");
        XinshouLibaoActivity claimed = Robolectric.buildActivity(XinshouLibaoActivity.class).setup().get();
        backend.await("GET", "/api/coupon/issue/user/1");
        assertFalse(claimed.findViewById(R.id.btn_lingqu).isEnabled());

        // A 401 on the status load shows the in-page login layout rather than starting the login
        // screen at once.
        backend.route("GET", "/api/coupon/issue/user/1", 401, "未登录", null);
        XinshouLibaoActivity activity = Robolectric.buildActivity(XinshouLibaoActivity.class).setup().get();
        // Waits for the second status answer, since the first instance's request was answered
        // earlier.
        BackendStandIn.idleUntil(() -> answered("GET", "/api/coupon/issue/user/1") >= 2, 10000);
        backend.await("GET", "/api/coupon/issue/user/1");
        assertEquals(View.VISIBLE, activity.dialogLayout.getVisibility());
        // The login layout's button is what starts LoginActivity.
        activity.findViewById(R.id.tv_qudenglu).performClick();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ((MyApplication) RuntimeEnvironment.getApplication()).mainTab = 2;
        // Return resets mainTab to the home tab, starts HomeActivity and finishes; mainTab was set
        // to 2 first so that the reset is visible.
        activity.findViewById(R.id.tv_return).performClick();
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, ((MyApplication) RuntimeEnvironment.getApplication()).mainTab);
        assertTrue(activity.isFinishing());
    }

    // The beginner videos list; the search box filters by title; a video opens in the player.
    @Test
    public void beginnerVideos() {
        // Two tutorial videos; image fields are empty so that no image load is involved.
        backend.ok("GET", "/api/user/help/video", "{\"hasNextPage\":false,\"list\":["
                + "{\"image\":\"\",\"title\":\"如何预订酒店\",\"video\":\"https://app.service.example/v/1.mp4\"},"
                + "{\"image\":\"\",\"title\":\"如何付款\",\"video\":\"https://app.service.example/v/2.mp4\"}]}");
        XinshouZhinanActivity activity = Robolectric.buildActivity(XinshouZhinanActivity.class).setup().get();
        BackendStandIn.Request request = backend.await("GET", "/api/user/help/video");
        // The video list asks for page 1 with a page size of 20.
        assertEquals("1", request.param("page"));
        assertEquals("20", request.param("pageSize"));
        assertEquals(2, activity.videoList.size());

        // The search box filters the loaded list by title; the size drops with no backend wait, so
        // the filter works on the local list.
        activity.searchEdit.setText("付款");
        assertEquals(1, activity.videoList.size());
        // After filtering, row 0 is the second video, so the player must receive that video's
        // address.
        View item = row(activity.recyclerView, 0);
        assertEquals("如何付款", text(item, R.id.tv_title));
        item.findViewById(R.id.cl_item).performClick();
        // The video overlay is a layout made visible over the list, with the player inside it.
        assertEquals(View.VISIBLE, activity.clVideo.getVisibility());
        JCVideoPlayerStandard player = activity.vvideo;
        assertEquals("https://app.service.example/v/2.mp4", player.url);

        // Clicking the overlay hides it with INVISIBLE.
        activity.clVideo.performClick();
        assertEquals(View.INVISIBLE, activity.clVideo.getVisibility());
    }

    // The tutorials list; an entry opens its page in the agreement viewer.
    @Test
    public void tutorials() {
        // Tutor entries use item1 as the title, item2 as the list image and item3 as the page the
        // entry opens.
        backend.ok("GET", "/api/user/help/tutor", "[{\"item1\":\"注册教程\",\"item2\":\"https://app.service.example/t/1.png\","
                + "\"item3\":\"https://app.service.example/t/1-detail.png\"}]");
        XinshouJiaochengActivity activity = Robolectric.buildActivity(XinshouJiaochengActivity.class).setup().get();
        backend.await("GET", "/api/user/help/tutor");
        row(activity.findViewById(R.id.rv_recyclerview), 0).findViewById(R.id.cl_item).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(XieyiActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("注册教程", page.getStringExtra("title"));
        // The viewer gets item3, not the list image item2.
        assertEquals("https://app.service.example/t/1-detail.png", page.getStringExtra("url"));
    }

    // The message list; an unread message opens its detail, which marks it read; back returns result 3.
    @Test
    public void readMessages() {
        // Message 5 is type 0 and unread (status 0); message 6 is type 1 and already read (status
        // 1).
        backend.ok("GET", "/api/message/list", "{\"hasNextPage\":false,\"list\":["
                + "{\"id\":\"5\",\"type\":\"0\",\"status\":\"0\",\"title\":\"系统升级\",\"addTime\":\"2024-05-01\",\"content\":\"<p>升级</p>\"},"
                + "{\"id\":\"6\",\"type\":\"1\",\"status\":\"1\",\"title\":\"五一活动\",\"addTime\":\"2024-04-30\",\"content\":\"<p>活动</p>\"}]}");
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        backend.await("GET", "/api/message/list");
        View unread = row(activity.recyclerView, 0);
        // Type 0 maps to the system header 系统消息; type 1 maps to the activity header 活动消息 checked
        // below.
        assertEquals("系统消息", text(unread, R.id.tv_title));
        assertEquals("系统升级", text(unread, R.id.tv_title2));
        // Status 0 shows the red dot.
        assertEquals(View.VISIBLE, unread.findViewById(R.id.iv_message_redpoint).getVisibility());
        assertEquals("活动消息", text(row(activity.recyclerView, 1), R.id.tv_title));

        unread.findViewById(R.id.cl_item).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageXiangqingActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("5", detail.getStringExtra("id"));
        assertEquals("2024-05-01", detail.getStringExtra("date"));
        assertEquals("0", detail.getStringExtra("type"));

        // The route is registered with an {id} placeholder, while the await below asks for the
        // concrete path with id 5.
        backend.ok("PUT", "/api/message/read/{id}", null);
        // Opening the detail from the list's intent sends the mark-read PUT for its id.
        MessageXiangqingActivity read = Robolectric.buildActivity(MessageXiangqingActivity.class, detail).setup().get();
        backend.await("PUT", "/api/message/read/5");
        assertEquals("系统消息", text(read, R.id.tv_head));
        assertEquals("系统升级", text(read, R.id.tv_title));

        // Any result from the detail clears the red dot; the check reads the same row view
        // captured before the click.
        shadowOf(activity).receiveResult(detail, 0, null);
        assertEquals(View.INVISIBLE, unread.findViewById(R.id.iv_message_redpoint).getVisibility());

        row(activity.recyclerView, 1).findViewById(R.id.cl_item).performClick();
        // A read message's row starts a screen whose intent carries no id.
        assertNull(shadowOf(activity).getNextStartedActivity().getStringExtra("id"));

        activity.findViewById(R.id.tv_return).performClick();
        // Back hands result code 3 to the caller; the mine page reloads the user info on that
        // code.
        assertEquals(3, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    // The invite QR code is shown; sharing goes through ShareSDK; saving says so; the friend list opens.
    @Test
    public void inviteQrAndShare() {
        // The invite screen loads the QR body on start.
        backend.ok("GET", "/api/user/qrcode", QR);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        // The QR request always carries channelId 15.
        assertEquals("15", backend.await("GET", "/api/user/qrcode").param("channelId"));
        assertNotNull(((ImageView) activity.findViewById(R.id.iv_erweima)).getDrawable());

        activity.findViewById(R.id.tv_weixin).performClick();
        // The WeChat button goes through OnekeyShare, and the last share shown targets the Wechat
        // platform.
        assertEquals(Wechat.NAME, OnekeyShare.getLastShown().getPlatform());

        activity.findViewById(R.id.tv_shouji).performClick();
        // Saving to the phone is confirmed with this toast.
        assertEquals("已保存至手机相册", ShadowToast.getTextOfLatestToast());

        // The friend-list entry opens the referral list.
        activity.findViewById(R.id.tv_haoyouliebiao).performClick();
        assertEquals(TuijianActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // Error path: an expired login opens the login screen for a result; leaving it without logging in
    // reloads nothing (no new login screen), and coming back logged in loads the QR again.
    @Test
    public void expiredLoginReloadsAfterLogin() {
        // A 401 on the QR load must start login for a result.
        backend.route("GET", "/api/user/qrcode", 401, "未登录", null);
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
        backend.await("GET", "/api/user/qrcode");
        assertEquals(EXPIRED, ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // A cancelled login hands nothing back to reload with.
        shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
        // idleUntil returns false when the condition never holds within the timeout, so a false
        // here proves that no second QR request was sent within 1000 ms.
        assertFalse(BackendStandIn.idleUntil(() -> answered("GET", "/api/user/qrcode") >= 2, 1000));
        // A cancelled login also starts no second login screen.
        assertNull(shadowOf(activity).getNextStartedActivity());

        logIn("t2", "13800000000");
        backend.ok("GET", "/api/user/qrcode", QR);
        // Result code 3 from the login screen triggers a fresh QR load, which now carries the new
        // token t2.
        shadowOf(activity).receiveResult(login, 3, new Intent());
        BackendStandIn.idleUntil(() -> answered("GET", "/api/user/qrcode") >= 2, 10000);
        assertEquals("t2", backend.await("GET", "/api/user/qrcode").token);
    }

    // The referral count and list; a day range from the date filter reloads it with startTime and endTime.
    @Test
    public void referralsFilteredByDate() {
        logIn("t3", "13800000000");
        backend.ok("GET", "/api/user/referee", "{\"relationCount\":\"2\",\"hasNextPage\":false,\"list\":["
                + "{\"avator\":\"\",\"realName\":\"李四\",\"mobile\":\"139****0000\",\"addTime\":\"2024-05-02\"}]}");
        TuijianActivity activity = Robolectric.buildActivity(TuijianActivity.class).setup().get();
        BackendStandIn.Request first = backend.await("GET", "/api/user/referee");
        // The referral list sends the token as a query parameter as well.
        assertEquals("t3", first.param("token"));
        // relationCount is shown inside a label: "2" becomes "好友人数：2人".
        assertEquals("好友人数：2人", text(activity, R.id.tv_renshu));
        assertEquals("李四", text(row(activity.recyclerView, 0), R.id.tv_name));

        activity.findViewById(R.id.ll_select_date).performClick();
        Intent select = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectDateActivity.class.getName(), select.getComponent().getClassName());
        // Built from the started intent so the date screen returns its result to the referral
        // screen.
        SelectDateActivity dates = Robolectric.buildActivity(SelectDateActivity.class, select).setup().get();
        dates.startPicker.setTimeMillis(millis(2024, 5, 1));
        // Setting the picker time does not report a pick, so onSelected is called directly as the
        // picker's listener would.
        dates.onSelected(dates.startPicker, millis(2024, 5, 1));
        dates.findViewById(R.id.tv_complete).performClick();
        // Completion always answers with result code 1002, which the caller checks.
        assertEquals(1002, shadowOf(dates).getResultCode());
        Intent range = shadowOf(dates).getResultIntent();
        // Type "1" marks a day range, with tv_start and tv_end holding the two dates.
        assertEquals("1", range.getStringExtra("type"));
        assertEquals("2024-05-01", range.getStringExtra("tv_start"));

        // Hands the range back with the same code, which triggers the filtered reload.
        shadowOf(activity).receiveResult(select, 1002, range);
        BackendStandIn.idleUntil(() -> answered("GET", "/api/user/referee") >= 2, 10000);
        BackendStandIn.Request filtered = backend.await("GET", "/api/user/referee");
        assertEquals("2024-05-01", filtered.param("startTime"));
        // The end date is not set here; whatever the date screen returned must be sent unchanged.
        assertEquals(range.getStringExtra("tv_end"), filtered.param("endTime"));
        // The chosen start date is echoed on the referral screen.
        assertEquals("2024-05-01", text(activity, R.id.tv_select_start));
    }

    // Date filter rules: the end never goes before the start; the month mode returns type 2 with the month;
    // return sends type "null".
    @Test
    public void dateFilterRules() {
        SelectDateActivity activity = Robolectric.buildActivity(SelectDateActivity.class).setup().get();
        // End first, then a start after it, to test the end being pushed forward.
        activity.endPicker.setTimeMillis(millis(2024, 5, 10));
        activity.startPicker.setTimeMillis(millis(2024, 5, 12));
        // Picking a start later than the end moves the end to the start.
        activity.onSelected(activity.startPicker, millis(2024, 5, 12));
        assertEquals("2024-05-12", text(activity, R.id.tv_end));
        // Picking an end before the start is refused; the end stays at the start.
        activity.onSelected(activity.endPicker, millis(2024, 5, 3));
        assertEquals("2024-05-12", text(activity, R.id.tv_end));
        // The end picker itself is reset too, not only the label.
        assertEquals(millis(2024, 5, 12), activity.endPicker.getTimeMillis());

        // Tapping the end label swaps the visible picker from start to end.
        activity.findViewById(R.id.tv_end).performClick();
        assertEquals(View.VISIBLE, activity.endPicker.getVisibility());
        assertEquals(View.INVISIBLE, activity.startPicker.getVisibility());

        // The mode toggle switches to month selection and relabels it.
        activity.findViewById(R.id.ll_select_date).performClick();
        assertEquals(View.VISIBLE, activity.monthLayout.getVisibility());
        assertEquals("按月选择", text(activity, R.id.tv_select_text));
        // A month pick is returned as year and month joined by a hyphen, with the month
        // zero-padded.
        activity.onSelected(activity.monthPicker, millis(2024, 3, 1));
        activity.findViewById(R.id.tv_complete2).performClick();
        // Month completion returns type "2" with tv_month.
        Intent month = shadowOf(activity).getResultIntent();
        assertEquals("2", month.getStringExtra("type"));
        assertEquals("2024-03", month.getStringExtra("tv_month"));

        SelectDateActivity cancelled = Robolectric.buildActivity(SelectDateActivity.class).setup().get();
        // Return on a fresh screen still answers 1002, with type as the string "null", not a
        // missing extra.
        cancelled.findViewById(R.id.tv_return).performClick();
        assertEquals(1002, shadowOf(cancelled).getResultCode());
        assertEquals("null", shadowOf(cancelled).getResultIntent().getStringExtra("type"));
    }

    // The invitation counts; redeeming claims the coupon when not yet claimed, then shows the code.
    @Test
    public void freeStayInvitation() {
        logIn("t4", "13800000000");
        // Target 5 invites, 2 done, plus an activity period and one hotel entry.
        backend.ok("GET", "/api/activity/invite/info", "{\"standard\":\"5\",\"success\":\"2\",\"during\":\"5月1日-5月31日\","
                + "\"hotels\":[{\"item1\":\"邕江大酒店\",\"item2\":\"1晚\"}]}");
        backend.ok("GET", "/api/coupon/issue/user/2", "false");
        backend.ok("PUT", "/api/coupon/issue/2", null);
        MianfeiZhudianActivity activity = Robolectric.buildActivity(MianfeiZhudianActivity.class).setup().get();
        backend.await("GET", "/api/activity/invite/info");
        // The target is shown with a suffix: "5" becomes "5人".
        assertEquals("5人", text(activity, R.id.tv_renshu));
        assertEquals("您已成功邀请2人", text(activity, R.id.tv_yiyaoqingrenshu));
        assertEquals("活动时间：5月1日-5月31日", text(activity, R.id.tv_limit_time));

        // Redeeming first asks whether coupon 2 is claimed; "false" leads to the claim PUT, and
        // only then to the code screen.
        activity.findViewById(R.id.tv_lijiduihuan).performClick();
        backend.await("GET", "/api/coupon/issue/user/2");
        backend.await("PUT", "/api/coupon/issue/2");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MianfeiZhudian2Activity.class.getName(), next.getComponent().getClassName());

        backend.ok("GET", "/api/activity/invite/code", "{\"code\":\"ABC123\",\"isExchange\":\"0\","
                + "\"startTime\":\"2024-05-01\",\"endTime\":\"2024-06-30\"}");
        // The code screen loads the invite code on start.
        MianfeiZhudian2Activity code = Robolectric.buildActivity(MianfeiZhudian2Activity.class, next).setup().get();
        backend.await("GET", "/api/activity/invite/code");
        assertEquals("ABC123", text(code, R.id.tv_duihuanma));
        // The validity label joins startTime and endTime with a hyphen after the label text.
        assertEquals("兑换有效期限：2024-05-01-2024-06-30", text(code, R.id.tv_youxiaoqi));
        // isExchange "0" keeps the redeemed stamp hidden.
        assertEquals(View.INVISIBLE, code.findViewById(R.id.iv_yiduihuan).getVisibility());
    }

    // Rules: an already claimed coupon goes straight to the code; a server message is toasted.
    @Test
    public void claimedCouponAndServerError() {
        // Zero invites, an empty period and no hotels must still load.
        backend.ok("GET", "/api/activity/invite/info", "{\"standard\":\"5\",\"success\":\"0\",\"during\":\"\",\"hotels\":[]}");
        backend.ok("GET", "/api/coupon/issue/user/2", "true");
        MianfeiZhudianActivity activity = Robolectric.buildActivity(MianfeiZhudianActivity.class).setup().get();
        backend.await("GET", "/api/activity/invite/info");
        // With the coupon already claimed ("true"), redeeming goes straight to the code screen.
        activity.findViewById(R.id.tv_lijiduihuan).performClick();
        backend.await("GET", "/api/coupon/issue/user/2");
        assertEquals(MianfeiZhudian2Activity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // last returns null, so no claim PUT was sent for an already claimed coupon.
        assertNull(backend.last("PUT", "/api/coupon/issue/2"));

        // A 500 on the claim check toasts the server message and must not navigate.
        backend.route("GET", "/api/coupon/issue/user/2", 500, "活动已结束", null);
        activity.findViewById(R.id.tv_lijiduihuan).performClick();
        // Waits for the second status answer before checking the toast.
        BackendStandIn.idleUntil(() -> answered("GET", "/api/coupon/issue/user/2") >= 2, 10000);
        backend.await("GET", "/api/coupon/issue/user/2");
        assertEquals("活动已结束", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // The FAQ, the hotline dial dialog, the static chat and the feedback page.
    @Test
    public void customerService() {
        // No routes are registered: the FAQ, hotline and chat content are built into the screens.
        WodeKefuActivity activity = Robolectric.buildActivity(WodeKefuActivity.class).setup().get();
        View group = row(activity.recyclerView, 0);
        // Tapping a FAQ group header must not fail; nothing else is checked here.
        group.findViewById(R.id.cl_item1).performClick();

        activity.findViewById(R.id.tv_dianhua).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // The dial button uses ACTION_DIAL, which opens the dialer with the number without placing
        // the call.
        dialog.findViewById(R.id.tv_hujiao).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:12345678900", dial.getDataString());

        activity.findViewById(R.id.tv_zaixian).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZaixianKefuActivity.class.getName(), chat.getComponent().getClassName());
        ZaixianKefuActivity chatScreen = Robolectric.buildActivity(ZaixianKefuActivity.class, chat).setup().get();
        // The chat screen shows a fixed set of 15 entries.
        assertEquals(15, chatScreen.recyclerView.getAdapter().getItemCount());
        // No backend request was sent by any step so far in this test.
        assertTrue(backend.requests().isEmpty());

        activity.findViewById(R.id.tv_yijian).performClick();
        assertEquals(YijianFankuiActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The about page loads its two images and the video from the user info.
    @Test
    public void aboutThePlatform() {
        // The about page reads its two images and the video address from the user info.
        backend.ok("GET", "/api/user/info", "{\"aboutUsUpperUrl\":\"https://app.backend.example/a.png\","
                + "\"vcrUrl\":\"https://app.backend.example/v.mp4\",\"aboutUsBottomUrl\":\"https://app.backend.example/b.png\"}");
        GuanyuWomenActivity activity = Robolectric.buildActivity(GuanyuWomenActivity.class).setup().get();
        backend.await("GET", "/api/user/info");
        assertEquals("https://app.backend.example/v.mp4", activity.videoPlayer.url);
        assertEquals(View.VISIBLE, activity.videoPlayer.getVisibility());

        // A 401 on the user info sends a second instance of the about page to the login screen.
        backend.route("GET", "/api/user/info", 401, "未登录", null);
        GuanyuWomenActivity expired = Robolectric.buildActivity(GuanyuWomenActivity.class).setup().get();
        // Waits for the second user-info answer, the one belonging to this second instance.
        BackendStandIn.idleUntil(() -> answered("GET", "/api/user/info") >= 2, 10000);
        backend.await("GET", "/api/user/info");
        assertEquals(LoginActivity.class.getName(),
                shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    // The mine page (tab 3): shows the user's phone and contribution value and opens the screens with the extras
    // they read; a screen handing back result 3 reloads the user info.
    @Test
    public void minePage_opensAccountScreensWithTheirExtras() throws Exception {
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        logIn("t5", "13812345678");
        backend.ok("GET", "/api/user/user", "{\"mobile\":\"13812345678\",\"realName\":\"张三\",\"changeMobile\":\"0\","
                + "\"transfer\":\"1\",\"recharge\":\"1\",\"withdraw\":\"0\"}");
        backend.ok("GET", "/api/user/level", "{\"devote\":\"120\"}");
        ((MyApplication) RuntimeEnvironment.getApplication()).mainTab = 3;
        // With mainTab set to 3 first, HomeActivity opens on the mine tab, so its user and level
        // loads start during setup.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The user load carries the logged-in token t5.
        assertEquals("t5", backend.await("GET", "/api/user/user").token);
        backend.await("GET", "/api/user/level");
        MineFragment mine = (MineFragment) home.fragments[3];
        View view = mine.getView();
        // The phone is masked: the first three and last four digits stay and the middle four
        // become stars.
        assertEquals("138****5678", text(view, R.id.tv_phone));
        assertEquals("120", text(view, R.id.tv_devote));

        // The balance screen receives the transfer, recharge and withdraw flags from the user
        // answer.
        view.findViewById(R.id.tv_keyongyue).performClick();
        Intent balance = shadowOf(home).getNextStartedActivity();
        assertEquals(KeyongYueActivity.class.getName(), balance.getComponent().getClassName());
        assertEquals("1", balance.getStringExtra("transfer"));
        assertEquals("1", balance.getStringExtra("recharge"));
        assertEquals("0", balance.getStringExtra("withdraw"));

        // The contribution entry passes the level's devote value along.
        view.findViewById(R.id.tv_jingyanzhi).performClick();
        assertEquals("120", shadowOf(home).getNextStartedActivity().getStringExtra("devote"));

        view.findViewById(R.id.tv_shezhi).performClick();
        Intent setting = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
        // Settings receives changeMobile from the user answer.
        assertEquals("0", setting.getStringExtra("changeMobile"));

        // The phone row passes the full, unmasked number.
        view.findViewById(R.id.cl_phone).performClick();
        assertEquals("13812345678", shadowOf(home).getNextStartedActivity().getStringExtra("mobile"));

        // ids and screens are parallel arrays: clicking ids[i] must start screens[i], so both must
        // keep the same order and length.
        int[] ids = {R.id.tv_xinshoulibao, R.id.tv_xinshouzhinan, R.id.tv_xinshoujiaocheng, R.id.tv_xiaoxi,
                R.id.tv_fenxiang, R.id.tv_mianfeizhudian, R.id.tv_kefu, R.id.tv_shangjia};
        Class<?>[] screens = {XinshouLibaoActivity.class, XinshouZhinanActivity.class, XinshouJiaochengActivity.class,
                MessageActivity.class, ShareActivity.class, MianfeiZhudianActivity.class, WodeKefuActivity.class,
                ShangjiaRuzhu2Activity.class};
        for (int i = 0; i < ids.length; i++) {
            view.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        // Reopens messages to get an intent to answer with result code 3.
        view.findViewById(R.id.tv_xiaoxi).performClick();
        Intent messages = shadowOf(home).getNextStartedActivity();
        // Counts user loads first, so the reload after the result can be detected.
        int before = answered("GET", "/api/user/user");
        shadowOf(home).receiveResult(messages, 3, new Intent());
        BackendStandIn.idleUntil(() -> answered("GET", "/api/user/user") > before, 10000);
        // Asserted after the wait, so a reload that never happens fails here instead of hanging.
        assertTrue(answered("GET", "/api/user/user") > before);
    }

    // Mine page error path: logged out, the user info answers 401 and the login screen opens.
    @Test
    public void minePage_expiredLoginOpensLogin() throws Exception {
        backend.load(new FileInputStream("stubs/backend/start-routes.json"));
        // Logged out, the mine tab's user load answers 401.
        backend.route("GET", "/api/user/user", 401, "未登录", null);
        ((MyApplication) RuntimeEnvironment.getApplication()).mainTab = 3;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        backend.await("GET", "/api/user/user");
        // showedToast matches any toast shown, not only the latest one.
        assertTrue(ShadowToast.showedToast(EXPIRED));
        // Drains the queue of started intents until LoginActivity appears.
        assertTrue(started(home, LoginActivity.class));
        // The level load is never sent when the user load fails, so it follows a successful user
        // load.
        assertNull(backend.last("GET", "/api/user/level"));
    }

    /**
     * Preference file that the search screen uses for the "history" key, as a JSON array string.
     */
    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("solraro", Context.MODE_PRIVATE);
    }

    /** Whether any of the activities started from activity so far is the given screen. */
    private static boolean started(Activity activity, Class<?> screen) {
        // Each pass pops one started intent, so the queue is consumed up to and including the
        // match; later checks on this activity will not see them.
        for (Intent next = shadowOf(activity).getNextStartedActivity(); next != null;
                next = shadowOf(activity).getNextStartedActivity()) {
            // Intents with no component, such as implicit ones like a dial intent, are skipped.
            if (next.getComponent() != null && screen.getName().equals(next.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Takes a one-based month; the Calendar month is zero-based, so month 5 is stored as index 4.
     */
    private static long millis(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the time-of-day fields, so two calls with the same day give equal values,
        // as the end-picker check compares.
        calendar.clear();
        calendar.set(year, month - 1, day);
        return calendar.getTimeInMillis();
    }
}
