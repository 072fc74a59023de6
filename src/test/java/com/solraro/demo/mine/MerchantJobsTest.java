/*
 * Robolectric tests drive the merchant onboarding screens end to end: the application list routes
 * each row by its review status, a two-step form submits an application, the signing screen
 * gathers signature, seal and agreement consent, and the seal and agreement screens load and save
 * their data. Each test registers backend replies first, builds an activity, waits for the
 * matching recorded request, then checks views, toasts, request parameters and the next started
 * intent. Helpers at the end script the shared interactions: clicking a row for a given status,
 * walking the four-level region dialog, setting times, drawing a signature and making a small PNG.
 */
package com.solraro.demo.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solraro.demo.AppTestBase;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.PerfectActivity;
import com.solraro.demo.R;
import com.solraro.demo.home.QianmingActivity;
import com.solraro.demo.widget.PickTimeView3;

import backend.BackendStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Merchant onboarding and the rules it rests on. */
public class MerchantJobsTest extends AppTestBase {

    /**
     * A single application with sellerId "5"; the routing helper depends on this id, since it
     * waits for the resolved path ending in /applyResult/5.
     */
    private static final String APPLY_LIST = "[{\"sellerId\":\"5\",\"name\":\"老友粉小馆\",\"addTime\":\"2024-05-01\"}]";
    /**
     * Two objects declare /Type /Page, which is why both viewer tests expect a page count of 2;
     * ISO_8859_1 encoding turns each character into exactly one byte.
     */
    private static final String PDF = "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n"
            + "2 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n%%EOF";

    /**
     * Builds the applyResult reply in which only the two status fields vary, so each routing case
     * differs in status alone; the fixed fields are what later assertions read back, e.g. remark
     * and contact arrive as the remark and realName extras, and bankAccount is shown grouped as
     * "6222 0202 0000 1234".
     */
    private static String result(String audit, String second) {
        return "{\"contact\":\"张三\",\"name\":\"老友粉小馆\",\"regionStr\":\"广西 南宁市\",\"address\":\"民族大道1号\","
                + "\"tel\":\"0771-1\",\"email\":\"a@b.c\",\"businessStart\":\"09:00\",\"businessEend\":\"21:00\","
                + "\"bankName\":\"工商银行\",\"bankAccount\":\"6222020200001234\",\"businessLicense\":\"\","
                + "\"auditStatus\":\"" + audit + "\",\"secondAuditStatus\":\"" + second + "\",\"remark\":\"资料不全\","
                + "\"agreementUrl\":\"https://app.shop.example/files/5.pdf\"}";
    }

    // The list of my applications; a row opens the screen for its review state (audit 0 -> under review).
    @Test
    public void myApplicationsAndStatusRouting() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/seller/applyList", APPLY_LIST);
        // Registered before the click so the request the row click makes already has a reply.
        backend.ok("GET", "/api/seller/applyResult/{id}", result("0", "-1"));
        ShangjiaRuzhu2Activity activity = Robolectric.buildActivity(ShangjiaRuzhu2Activity.class).setup().get();
        assertEquals("tok", backend.await("GET", "/api/seller/applyList").token);

        // Index 0 is the only row, as APPLY_LIST holds one entry.
        View item = row(activity.findViewById(R.id.rv_recyclerview), 0);
        assertEquals("名称：老友粉小馆", ((TextView) item.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("入驻时间：2024-05-01", ((TextView) item.findViewById(R.id.tv_shijian)).getText().toString());
        // The empty view stays hidden because the list has a row; with a "[]" reply it becomes
        // VISIBLE, as in newApplicationWithRealName.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_data).getVisibility());

        item.findViewById(R.id.cl_item).performClick();
        // Replies are keyed by the template path with {id}, while the recorded request holds the
        // path resolved from the row's sellerId.
        assertEquals("/api/seller/applyResult/5", backend.await("GET", "/api/seller/applyResult/{id}").path);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShangjiaShenheActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("5", next.getStringExtra("sellerId"));
    }

    // Routing table: audit 1 with second -1/0/1/2, audit 2; an unknown second status opens nothing.
    @Test
    public void routingByAuditStatus() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/seller/applyList", APPLY_LIST);
        ShangjiaRuzhu2Activity activity = Robolectric.buildActivity(ShangjiaRuzhu2Activity.class).setup().get();
        backend.await("GET", "/api/seller/applyList");
        // The row view is looked up once and reused; each open() call swaps the reply and clicks
        // the same row again.
        View item = row(activity.findViewById(R.id.rv_recyclerview), 0).findViewById(R.id.cl_item);

        // The last argument counts applyResult requests so far, 1 to 6 over the six calls, so each
        // wait matches the request of that click and not an earlier one.
        Intent passed = open(activity, item, "1", "-1", 1);
        assertEquals(ShangjiaTongguoActivity.class.getName(), passed.getComponent().getClassName());
        assertTrue(passed.getBooleanExtra("isTongguo", false));
        assertEquals(ShangjiaShenhe2Activity.class.getName(), open(activity, item, "1", "0", 2).getComponent().getClassName());
        Intent agreement = open(activity, item, "1", "1", 3);
        assertEquals(ShangjiaXieyiActivity.class.getName(), agreement.getComponent().getClassName());
        assertEquals("https://app.shop.example/files/5.pdf", agreement.getStringExtra("agreementUrl"));
        assertTrue(agreement.getBooleanExtra("isTongguo", false));
        // Second status 2 reuses the passed screen with isTongguo false; the default of true in
        // the read below means a missing extra would fail the check.
        Intent failed = open(activity, item, "1", "2", 4);
        assertEquals(ShangjiaTongguoActivity.class.getName(), failed.getComponent().getClassName());
        assertFalse(failed.getBooleanExtra("isTongguo", true));
        Intent rejected = open(activity, item, "2", "-1", 5);
        assertEquals(ShangjiaWeitongguoActivity.class.getName(), rejected.getComponent().getClassName());
        assertEquals("资料不全", rejected.getStringExtra("remark"));
        assertEquals("张三", rejected.getStringExtra("realName"));
        // Second status "9" matches no case, so nothing is started and getNextStartedActivity
        // returns null.
        assertNull(open(activity, item, "1", "9", 6));
    }

    // Error paths: a non-200 list reply shows its message; 401 opens the login screen.
    @Test
    public void listErrors() {
        // A 500 reply whose message "服务繁忙" must appear verbatim as the toast.
        backend.route("GET", "/api/seller/applyList", 500, "服务繁忙", null);
        ShangjiaRuzhu2Activity activity = Robolectric.buildActivity(ShangjiaRuzhu2Activity.class).setup().get();
        backend.await("GET", "/api/seller/applyList");
        assertEquals("服务繁忙", ShadowToast.getTextOfLatestToast());
        // After a failed load the scroll content stays INVISIBLE.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.ns_scrollview).getVisibility());

        backend.route("GET", "/api/seller/applyList", 401, "未登录", null);
        // Refreshing triggers a second list request; awaitNth waits for that second one because
        // the first was the 500.
        activity.refreshLayout.autoRefresh();
        awaitNth("GET", "/api/seller/applyList", 2);
        // A 401 is handled apart from other errors: a fixed text replaces the server message "未登录"
        // and the login screen is started.
        assertEquals("登录信息已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // New application: iv_add checks the real name; with one it opens the form with the real name.
    @Test
    public void newApplicationWithRealName() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/seller/applyList", "[]");
        // This reply is only consumed after iv_add is clicked, since the real-name check runs on
        // that click and not on start.
        backend.ok("GET", "/api/user/user", "{\"realName\":\"张三\"}");
        ShangjiaRuzhu2Activity activity = Robolectric.buildActivity(ShangjiaRuzhu2Activity.class).setup().get();
        backend.await("GET", "/api/seller/applyList");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_data).getVisibility());

        activity.findViewById(R.id.iv_add).performClick();
        // host() drops any port, so only the host name is compared.
        assertEquals("app.shop.example", host(backend.await("GET", "/api/user/user")));
        Intent form = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShangjiaRuzhuActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("张三", form.getStringExtra("realName"));
    }

    // Without a real name: the real-name check's dialog offers PerfectActivity instead of the form.
    @Test
    public void noRealNameOffersPerfect() {
        backend.ok("GET", "/api/seller/applyList", "[]");
        backend.ok("GET", "/api/user/user", "{\"realName\":\"\"}");
        ShangjiaRuzhu2Activity activity = Robolectric.buildActivity(ShangjiaRuzhu2Activity.class).setup().get();
        backend.await("GET", "/api/seller/applyList");
        activity.findViewById(R.id.iv_add).performClick();
        backend.await("GET", "/api/user/user");

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_queding).performClick();
        assertEquals(PerfectActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(dialog.isShowing());
    }

    // Region (4 levels), hours, licence upload and texts enable step 1; step 2 submits the application -> the
    // application under review.
    @Test
    public void fillInAndSubmitMerchantData() throws Exception {
        logIn("tok", "13800000000");
        // The realName extra prefills the legal-representative field.
        ShangjiaRuzhuActivity form = Robolectric.buildActivity(ShangjiaRuzhuActivity.class,
                new Intent().putExtra("realName", "张三")).setup().get();
        assertEquals("张三", ((EditText) form.findViewById(R.id.et_farendaibiao)).getText().toString());
        // Submission starts disabled and stays so until every required piece below is filled.
        assertFalse(form.submitButton.isEnabled());

        pickRegion(form);
        assertEquals("广西  南宁市  青秀区  新竹街道", text(form, R.id.tv_dizhi));
        // addressId joins the four chosen ids from province to street with commas, while the label
        // joins the names with two spaces.
        assertEquals("45,4501,450103,45010301", form.addressId);
        // Both times stay null until picked, so an unpicked time cannot enable submission.
        assertTrue(form.startTime == null && form.endTime == null);
        pickTime(form, R.id.tv_kaishishijian, 9, 30);
        pickTime(form, R.id.tv_jieshushijian, 21, 0);
        // Hour 9 and minute 30 come out as "09:30", and minute 0 as "00" in "21:00": both parts
        // are zero-padded to two digits.
        assertEquals("09:30", text(form, R.id.tv_kaishishijian));
        assertEquals("21:00", text(form, R.id.tv_jieshushijian));

        backend.ok("POST", "/api/seller/businessLicenseUpload", "{\"url\":\"https://img.example/l.jpg\"}");
        // Granting storage access first makes the click open the image picker directly instead of
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.cl_tianjia).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri image = Uri.parse("content://media/external/images/media/1");
        // The picked image is read through the content resolver, so the URI must be backed by a
        // stream of real PNG bytes.
        shadowOf(form.getContentResolver()).registerInputStream(image, new ByteArrayInputStream(png()));
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        // The licence goes up as a multipart part named "file"; the message argument prints the
        // part names when the check fails.
        BackendStandIn.Request upload = backend.await("POST", "/api/seller/businessLicenseUpload");
        assertTrue(upload.files.toString(), upload.files.containsKey("file"));
        // After upload the add tile is hidden.
        assertEquals(View.INVISIBLE, form.findViewById(R.id.cl_tianjia).getVisibility());
        // Region, times and licence are still not enough; the four text fields below are also
        // required.
        assertFalse(form.submitButton.isEnabled());

        type(form, R.id.et_name, "老友粉小馆");
        type(form, R.id.et_dizhi, "民族大道1号");
        type(form, R.id.et_youxiang, "a@b.c");
        type(form, R.id.et_dianhua, "0771-1");
        // Only after name, address, email and phone are typed does submission become enabled.
        assertTrue(form.submitButton.isEnabled());
        form.submitButton.performClick();
        Intent step2 = shadowOf(form).getNextStartedActivity();
        assertEquals(ZhanghuXinxiActivity.class.getName(), step2.getComponent().getClassName());

        backend.ok("POST", "/api/seller/apply", "{\"sellerId\":\"9\"}");
        // The step-2 screen is built from the started intent, so every step-1 value must travel in
        // its extras; tv_name shows the name from them.
        ZhanghuXinxiActivity account = Robolectric.buildActivity(ZhanghuXinxiActivity.class, step2).setup().get();
        assertEquals("老友粉小馆", text(account, R.id.tv_name));
        type(account, R.id.et_kaihuyinhang, "工商银行");
        type(account, R.id.et_kaihuzhuanghao, "6222020200001234");
        assertEquals("6222 0202 0000 1234", text(account, R.id.et_kaihuzhuanghao));
        account.findViewById(R.id.btn_tijiao).performClick();
        BackendStandIn.Request apply = backend.await("POST", "/api/seller/apply");
        assertEquals("app.shop.example", host(apply));
        // A first application sends no sellerId; a re-apply sends one, as bankAccountAndReapply
        // checks.
        assertNull(apply.param("sellerId"));
        assertEquals("张三", apply.param("contact"));
        assertEquals("老友粉小馆", apply.param("name"));
        assertEquals("45,4501,450103,45010301", apply.param("regionIds"));
        assertEquals("民族大道1号", apply.param("address"));
        assertEquals("0771-1", apply.param("tel"));
        assertEquals("a@b.c", apply.param("email"));
        assertEquals("09:30", apply.param("businessStart"));
        assertEquals("21:00", apply.param("businessEend"));
        assertEquals("https://img.example/l.jpg", apply.param("businessLicense"));
        assertEquals("工商银行", apply.param("bankName"));
        assertEquals("6222020200001234", apply.param("bankAccount"));

        // On success the review screen opens with the sellerId from the reply ("9"), and step 2
        // finishes.
        Intent review = shadowOf(account).getNextStartedActivity();
        assertEquals(ShangjiaShenheActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("9", review.getStringExtra("sellerId"));
        assertTrue(account.isFinishing());
    }

    // Step 2 checks: bank name first, then the account; a re-apply (from ShangjiaWeitongguo) sends its sellerId.
    @Test
    public void bankChecksAndReapply() {
        // Built with the extras the list routing puts on the rejected screen.
        ShangjiaWeitongguoActivity rejected = Robolectric.buildActivity(ShangjiaWeitongguoActivity.class,
                new Intent().putExtra("remark", "资料不全").putExtra("sellerId", "5").putExtra("realName", "张三")).setup().get();
        assertEquals("资料不全", text(rejected, R.id.tv_content));
        rejected.findViewById(R.id.btn_shenqing).performClick();
        Intent again = shadowOf(rejected).getNextStartedActivity();
        assertEquals(ShangjiaRuzhuActivity.class.getName(), again.getComponent().getClassName());
        assertEquals("5", again.getStringExtra("sellerId"));
        assertTrue(rejected.isFinishing());

        // This 500 reply is registered in advance, but the first two submissions must fail
        // client-side without using it.
        backend.route("POST", "/api/seller/apply", 500, "开户行不存在", null);
        ZhanghuXinxiActivity account = Robolectric.buildActivity(ZhanghuXinxiActivity.class,
                new Intent().putExtra("sellerId", "5").putExtra("name", "老友粉小馆")).setup().get();
        account.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("请输入开户行", ShadowToast.getTextOfLatestToast());
        type(account, R.id.et_kaihuyinhang, "工商银行");
        account.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("请输入银行开户账号", ShadowToast.getTextOfLatestToast());
        // No request was made, proving both field checks run locally and in order: bank name
        // before account.
        assertTrue(backend.requests().isEmpty());

        type(account, R.id.et_kaihuzhuanghao, "123456");
        account.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("5", backend.await("POST", "/api/seller/apply").param("sellerId"));
        // A server failure shows the server message and keeps step 2 open.
        assertEquals("开户行不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(account.isFinishing());
    }

    // The application under review shows what was submitted; back returns to the list of applications.
    @Test
    public void applicationUnderReview() {
        logIn("tok", "13800000000");
        backend.ok("GET", "/api/seller/applyResult/{id}", result("0", "-1"));
        ShangjiaShenheActivity review = Robolectric.buildActivity(ShangjiaShenheActivity.class,
                new Intent().putExtra("sellerId", "5")).setup().get();
        BackendStandIn.Request request = backend.await("GET", "/api/seller/applyResult/{id}");
        assertEquals("app.merchant.example", host(request));
        assertEquals("/api/seller/applyResult/5", request.path);
        assertEquals("张三", text(review, R.id.tv_person));
        assertEquals("老友粉小馆", text(review, R.id.tv_name));
        assertEquals("广西 南宁市", text(review, R.id.tv_yingyedizhi));
        assertEquals("民族大道1号", text(review, R.id.tv_dizhi));
        assertEquals("09:00", text(review, R.id.tv_kaishishijian));
        assertEquals("21:00", text(review, R.id.tv_jieshushijian));
        assertEquals("工商银行", text(review, R.id.tv_kaihuhang));
        // The review screen groups the account number by four, the same as step 2.
        assertEquals("6222 0202 0000 1234", text(review, R.id.tv_zhanghao));

        // Back explicitly starts the list screen and finishes, rather than only finishing.
        review.findViewById(R.id.tv_return).performClick();
        assertEquals(ShangjiaRuzhu2Activity.class.getName(), shadowOf(review).getNextStartedActivity().getComponent().getClassName());
        assertTrue(review.isFinishing());
    }

    // Signature (QianmingActivity), existing e-seal and agreement, then saveSign closes the screen.
    @Test
    public void signTheAgreement() {
        logIn("tok", "13800000000");
        // The seal image is empty but the reply has an object, and sealCreated is still true; with
        // a null reply, as in sealAndSignatureChecks, it stays false.
        backend.ok("GET", "/api/seller/seal/{id}", "{\"seal\":\"\",\"name\":\"老友粉小馆印\",\"addTime\":\"2024-05-01\"}");
        backend.ok("POST", "/api/seller/saveSign", null);
        ShangjiaTongguoActivity activity = Robolectric.buildActivity(ShangjiaTongguoActivity.class,
                new Intent().putExtra("sellerId", "5").putExtra("isTongguo", true)).setup().get();
        assertEquals("/api/seller/seal/5", backend.await("GET", "/api/seller/seal/{id}").path);
        assertEquals("老友粉小馆印", text(activity, R.id.tv_quchuangjian));
        assertTrue(activity.sealCreated);

        // Submission checks run in the order signature, seal, agreement; each failing check only
        // shows its toast.
        activity.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("请签名确认", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.tv_quqianming).performClick();
        Intent signIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QianmingActivity.class.getName(), signIntent.getComponent().getClassName());
        Intent signed = sign(signIntent);
        // Result code 2 is what the signature pad returns, as sign() asserts; receiveResult hands
        // it to the activity as if the pad had finished.
        shadowOf(activity).receiveResult(signIntent, 2, signed);
        assertEquals("已签名", text(activity, R.id.tv_quqianming));

        activity.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("请同意平台商家入驻协议", ShadowToast.getTextOfLatestToast());
        // Tapping tv_tongyi records agreement, which was the last missing check.
        activity.findViewById(R.id.tv_tongyi).performClick();
        activity.findViewById(R.id.btn_tijiao).performClick();
        BackendStandIn.Request save = backend.await("POST", "/api/seller/saveSign");
        assertEquals("5", save.param("sellerId"));
        // The signature is sent as a PNG data URL.
        assertTrue(save.param("sign").startsWith("data:image/png;base64,"));
        assertTrue(activity.isFinishing());
    }

    // Rules: no seal yet -> "请创建电子印章"; the failed variant shows its texts; the pad needs a touch first.
    @Test
    public void sealAndSignatureChecks() {
        // A null reply means no seal exists yet.
        backend.ok("GET", "/api/seller/seal/{id}", null);
        ShangjiaTongguoActivity activity = Robolectric.buildActivity(ShangjiaTongguoActivity.class,
                new Intent().putExtra("sellerId", "5").putExtra("isTongguo", false)).setup().get();
        backend.await("GET", "/api/seller/seal/{id}");
        // isTongguo false switches the screen to its failed-state texts.
        assertEquals("商家入驻失败", text(activity, R.id.tv_state));
        assertFalse(activity.sealCreated);

        activity.findViewById(R.id.tv_quqianming).performClick();
        Intent signIntent = shadowOf(activity).getNextStartedActivity();
        QianmingActivity pad = Robolectric.buildActivity(QianmingActivity.class, signIntent).setup().get();
        // Confirming an untouched pad only toasts and leaves the pad open.
        pad.findViewById(R.id.tv_queren).performClick();
        assertEquals("请签名确认办理协议", ShadowToast.getTextOfLatestToast());
        assertFalse(pad.isFinishing());

        // The signature comes from a fresh pad via sign(); the agreement is still not given, yet
        // the seal check fires first.
        shadowOf(activity).receiveResult(signIntent, 2, sign(signIntent));
        activity.findViewById(R.id.btn_tijiao).performClick();
        assertEquals("请创建电子印章", ShadowToast.getTextOfLatestToast());
        // The create link opens the seal screen for the same sellerId.
        activity.findViewById(R.id.tv_quchuangjian).performClick();
        Intent seal = shadowOf(activity).getNextStartedActivity();
        assertEquals(YinzhangActivity.class.getName(), seal.getComponent().getClassName());
        assertEquals("5", seal.getStringExtra("sellerId"));
    }

    // The current seal, edit it (prefilled), preview toggle, save -> back.
    @Test
    public void editTheSeal() {
        logIn("tok", "13800000000");
        // The seal is a real base64 PNG so it can be decoded and shown; its three text fields
        // later prefill the edit form.
        backend.ok("GET", "/api/seller/seal/{id}", "{\"seal\":\"data:image/png;base64," + base64Png() + "\",\"name\":\"老友粉小馆\","
                + "\"addTime\":\"2024-05-01\",\"textUp\":\"老友粉小馆\",\"textMiddle\":\"合同专用章\",\"textBelow\":\"4501030001\"}");
        YinzhangActivity seals = Robolectric.buildActivity(YinzhangActivity.class,
                new Intent().putExtra("sellerId", "5")).setup().get();
        assertEquals("app.yunhomehome.com", host(backend.await("GET", "/api/seller/seal/{id}")));
        assertEquals(View.VISIBLE, seals.findViewById(R.id.cl_yinzhang).getVisibility());
        assertEquals("创建日期：2024-05-01", text(seals, R.id.tv_date));

        // The edit link carries the current texts, which is why the form below opens prefilled.
        seals.findViewById(R.id.tv_quxiugai).performClick();
        Intent edit = shadowOf(seals).getNextStartedActivity();
        assertEquals(YinzhangTijiaoActivity.class.getName(), edit.getComponent().getClassName());

        // The preview reply is a JSON string holding a data URL.
        backend.ok("POST", "/api/seller/sealPreview", "\"data:image/png;base64," + base64Png() + "\"");
        backend.ok("POST", "/api/seller/saveSeal", null);
        YinzhangTijiaoActivity form = Robolectric.buildActivity(YinzhangTijiaoActivity.class, edit).setup().get();
        assertEquals("合同专用章", text(form, R.id.et_hengxiangwen));
        // With all texts prefilled, submission is enabled at once.
        assertTrue(form.submitButton.isEnabled());
        type(form, R.id.et_xiaxianwen, "4501030002");
        // Preview sends the current field values, including the lower text just edited, while
        // textUp keeps its prefilled value.
        form.findViewById(R.id.tv_yulan).performClick();
        BackendStandIn.Request preview = backend.await("POST", "/api/seller/sealPreview");
        assertEquals("老友粉小馆", preview.param("textUp"));
        assertEquals("4501030002", preview.param("textBelow"));
        assertTrue(form.previewShown);
        // A second tap hides the preview again.
        form.findViewById(R.id.tv_yulan).performClick();
        assertFalse(form.previewShown);

        // Saving sends sellerId with the texts and finishes the form.
        form.findViewById(R.id.btn_tijiao).performClick();
        BackendStandIn.Request save = backend.await("POST", "/api/seller/saveSeal");
        assertEquals("5", save.param("sellerId"));
        assertEquals("老友粉小馆", save.param("name"));
        assertEquals("合同专用章", save.param("textMiddle"));
        assertTrue(form.isFinishing());
    }

    // Rules: no seal -> the empty view with 去创建; submit stays off until name, middle and lower text are given.
    @Test
    public void newSealNeedsAllTexts() {
        backend.ok("GET", "/api/seller/seal/{id}", null);
        YinzhangActivity seals = Robolectric.buildActivity(YinzhangActivity.class,
                new Intent().putExtra("sellerId", "5")).setup().get();
        backend.await("GET", "/api/seller/seal/{id}");
        assertEquals(View.VISIBLE, seals.findViewById(R.id.ll_no_data).getVisibility());
        assertEquals(View.GONE, seals.findViewById(R.id.cl_yinzhang).getVisibility());
        seals.findViewById(R.id.tv_quchuangjian).performClick();
        Intent create = shadowOf(seals).getNextStartedActivity();
        // A create intent carries no texts, so the form starts empty.
        assertNull(create.getStringExtra("textUp"));

        YinzhangTijiaoActivity form = Robolectric.buildActivity(YinzhangTijiaoActivity.class, create).setup().get();
        assertFalse(form.submitButton.isEnabled());
        type(form, R.id.et_name, "老友粉小馆");
        type(form, R.id.et_hengxiangwen, "合同专用章");
        // Name and middle text alone leave submission disabled; the lower text is also required.
        assertFalse(form.submitButton.isEnabled());
        type(form, R.id.et_xiaxianwen, "4501030001");
        assertTrue(form.submitButton.isEnabled());
    }

    // With the second review passed, the agreement is downloaded from agreementUrl and shown; 下载 confirms.
    @Test
    public void viewAndDownloadTheAgreement() {
        // The file is served at the path of agreementUrl, so the viewer downloads it from that
        // URL.
        backend.raw("GET", "/files/5.pdf", "application/pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
        ShangjiaXieyiActivity viewer = Robolectric.buildActivity(ShangjiaXieyiActivity.class, new Intent()
                .putExtra("agreementUrl", "https://app.shop.example/files/5.pdf").putExtra("sellerId", "5")
                .putExtra("isTongguo", true)).setup().get();
        // idleUntil waits until the PDF shows both pages or 10000 ms pass; a timeout returns false
        // and fails the check.
        assertTrue(BackendStandIn.idleUntil(() -> viewer.pdfView.getPageCount() == 2, 10000));
        // The local file takes the last segment of the URL as its name and must not be empty.
        assertTrue(viewer.pdfFile.getName().equals("5.pdf") && viewer.pdfFile.length() > 0);
        // Opened from an agreement URL, the viewer offers the download icon.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.iv_xiazai).getVisibility());
        viewer.findViewById(R.id.iv_xiazai).performClick();
        assertEquals("文件已下载保存到本地", ShadowToast.getTextOfLatestToast());
    }

    // From the signing screen: 协议 fetches the preview bytes once, counts as agreeing and shows them without
    // the download button.
    @Test
    public void agreementPreviewFromTheSigningScreen() {
        backend.ok("GET", "/api/seller/seal/{id}", null);
        backend.raw("GET", "/api/seller/agreementPreview", "application/pdf", PDF.getBytes(StandardCharsets.ISO_8859_1));
        ShangjiaTongguoActivity activity = Robolectric.buildActivity(ShangjiaTongguoActivity.class,
                new Intent().putExtra("sellerId", "5").putExtra("isTongguo", true)).setup().get();
        backend.await("GET", "/api/seller/seal/{id}");
        activity.findViewById(R.id.tv_xieyi).performClick();
        assertEquals("5", backend.await("GET", "/api/seller/agreementPreview").param("sellerId"));
        // Opening the preview alone sets agreed, so no tap on tv_tongyi is needed.
        assertTrue(activity.agreed);
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShangjiaXieyiActivity.class.getName(), shown.getComponent().getClassName());

        ShangjiaXieyiActivity viewer = Robolectric.buildActivity(ShangjiaXieyiActivity.class, shown).setup().get();
        assertEquals(2, viewer.pdfView.getPageCount());
        // For the preview the download icon is INVISIBLE.
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.iv_xiazai).getVisibility());
        activity.findViewById(R.id.tv_xieyi).performClick();
        // Only one preview request was made across both clicks, so the second reuses the bytes
        // already fetched.
        assertEquals(1, backend.requests().stream().filter(r -> r.path.equals("/api/seller/agreementPreview")).count());
    }

    // ---- helpers ----

    /** Clicks the list row with the given review status and returns the screen it opened (null for none). */
    private Intent open(ShangjiaRuzhu2Activity activity, View item, String audit, String second, int n) {
        // Replaces the applyResult reply before clicking, so the click is answered with the given
        // statuses.
        backend.ok("GET", "/api/seller/applyResult/{id}", result(audit, second));
        item.performClick();
        // Waits for the nth request on the resolved path; n must count every earlier click on this
        // row.
        awaitNth("GET", "/api/seller/applyResult/5", n);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Opens the region dialog and picks one region on each of the four levels. */
    private void pickRegion(ShangjiaRuzhuActivity form) {
        // Each level is requested by its parent id, starting from "0"; each reply holds one region
        // whose id is the next parent.
        backend.ok("GET", "/api/region/region/0", "[{\"id\":\"45\",\"name\":\"广西\"}]");
        backend.ok("GET", "/api/region/region/45", "[{\"id\":\"4501\",\"name\":\"南宁市\"}]");
        backend.ok("GET", "/api/region/region/4501", "[{\"id\":\"450103\",\"name\":\"青秀区\"}]");
        backend.ok("GET", "/api/region/region/450103", "[{\"id\":\"45010301\",\"name\":\"新竹街道\"}]");
        form.findViewById(R.id.tv_dizhi).performClick();
        // Parent ids in the order the levels are requested, matching the four replies above.
        String[] parents = {"0", "45", "4501", "450103"};
        for (int level = 0; level < 4; level++) {
            // Each level's list is requested only after the previous pick, so the test waits
            // before reading the rows.
            backend.await("GET", "/api/region/region/" + parents[level]);
            // The same RecyclerView in the dialog is reused for each level.
            RecyclerView list = form.dialog.findViewById(R.id.rv_recyclerview);
            // level 4 starts with the "暂不选择" row
            View row = row(list, level == 3 ? 1 : 0);
            // Clicking the name picks that region and moves to the next level; after the fourth
            // pick the dialog closes.
            row.findViewById(R.id.tv_name).performClick();
        }
        assertFalse(form.dialog.isShowing());
    }

    /**
     * Opens the time dialog for the given field, sets hour and minute on its pickers, then
     * confirms.
     */
    private static void pickTime(ShangjiaRuzhuActivity form, int field, int hour, int minute) {
        form.findViewById(field).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        PickTimeView3 picker = dialog.findViewById(R.id.pv_date);
        picker.hourPicker.setValue(hour);
        picker.minutePicker.setValue(minute);
        dialog.findViewById(R.id.tv_queding).performClick();
    }

    /** Runs the signature screen as ShangjiaTongguo/Zhifu start it: touch, draw, confirm; returns its result. */
    static Intent sign(Intent signIntent) {
        // The pad requires a touch on tv_sign before confirming, as sealAndSignatureChecks shows
        // when it is skipped.
        QianmingActivity pad = Robolectric.buildActivity(QianmingActivity.class, signIntent).setup().get();
        long now = SystemClock.uptimeMillis();
        pad.findViewById(R.id.tv_sign).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // One stroke, down, move and up with rising event times, so the pad has something drawn.
        pad.signView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.signView.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.signView.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 90, 20, 0));
        pad.findViewById(R.id.tv_queren).performClick();
        assertTrue(pad.isFinishing());
        // The pad reports result code 2, which the callers pass on to receiveResult.
        assertEquals(2, shadowOf(pad).getResultCode());
        Intent result = shadowOf(pad).getResultIntent();
        assertNotNull(result.getStringExtra("sign"));
        return result;
    }

    /**
     * A 4x4 ARGB bitmap compressed to PNG; the quality value is ignored for lossless PNG.
     */
    static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static String base64Png() {
        // NO_WRAP keeps the base64 on one line so it can sit inside a data URL in JSON.
        return android.util.Base64.encodeToString(png(), android.util.Base64.NO_WRAP);
    }

    static String host(BackendStandIn.Request request) {
        // Strips a trailing port such as ":8080", so "host:8080" becomes "host".
        return request.host.replaceAll(":\\d+$", "");
    }
}
