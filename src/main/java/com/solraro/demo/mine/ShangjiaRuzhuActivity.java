/*
 * Gathers a merchant's application on one screen: shop name, detail address, email, phone, an
 * opening and closing time, a region picked level by level from the server, and a license image
 * taken from the gallery and uploaded. The form's state lives in activity fields. Each thing that
 * can change it (the text watchers, the time dialogs' confirm buttons, the end of region picking
 * and handler message 200) calls updateSubmitButton, so the submit button is enabled only when
 * every required value is present. Network callbacks report through numbered Message codes to one
 * Handler, which updates the views or starts the next screen. Region picking repeatedly calls
 * loadRegions with a new parentRegionId, refills the shared regions list and redraws RegionAdapter
 * until a level comes back empty.
 */
package com.solraro.demo.mine;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import common.base.util.AppUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.widget.PickTimeView3;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import app.entity.BankCard;
import app.callbacks.ShopInfoResponseHandler;
import app.callbacks.RegionPickerClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShangjiaRuzhuActivity extends AppCompatActivity {


    /**
     * Receives result codes from the network callbacks: 200, 201, 202, 401, 404 and 500. It is
     * created in onCreate, so no request may complete before onCreate has run.
     */
    public Handler handler;
    public TextView startTimeView;
    /**
     * Set only when a time dialog is confirmed, as an "HH:mm" string. While it is null,
     * updateSubmitButton keeps submit disabled; the same holds for endTime.
     */
    public String startTime;
    public TextView endTimeView;
    public String endTime;
    public ImageView imageView;
    public ConstraintLayout addLayout;
    /**
     * Cache-directory JPEG copy of the picked license image. It is sent as the upload's file part,
     * and a non-null value is one of the conditions for enabling submit.
     */
    public File licenseFile;
    /**
     * Decoded picked image, kept so that handler case 200 can show it in imageView.
     */
    public Bitmap licenseBitmap;
    public EditText legalPersonEdit;
    /**
     * sellerId and realName come from the launching intent and are passed on unchanged when the
     * form is submitted; realName also prefills legalPersonEdit.
     */
    public String sellerId;
    public String realName;
    public EditText nameEdit;
    public EditText addressEdit;
    public EditText emailEdit;
    public EditText phoneEdit;
    public Button submitButton;
    /**
     * Sent as the "remark" extra when the handler receives 201; it is not assigned anywhere in
     * this class.
     */
    public String remark;
    /**
     * Forwarded as the "url" extra on submit; it is not assigned anywhere in this class.
     */
    public String licenseUrl;

    /**
     * The region picker dialog, kept as a field so that handler case 202 can dismiss it once a
     * level returns no children.
     */
    public Dialog dialog;
    /**
     * The eight option views are looked up again from the region dialog layout each time it opens;
     * nothing else in this class reads them.
     */
    public TextView option1TopView;
    public TextView option1BottomView;
    public TextView option2TopView;
    public TextView option2BottomView;
    public TextView option3TopView;
    public TextView option3BottomView;
    public TextView option4TopView;
    public TextView option4BottomView;
    /**
     * Scroll container of the region dialog; case 202 scrolls it to the top so each new level's
     * list starts at its first entry.
     */
    public NestedScrollView scrollView;
    /**
     * Reset to "" on every region dialog open, and shown in addressView only when region picking
     * completes.
     */
    public String addressText = "";
    public TextView addressView;
    /**
     * Reset to 1 on every open. When it equals 4 and a fetch returns entries, loadRegions puts an
     * extra entry with id "0" first in the list.
     */
    public int regionLevel = 1;
    public RegionAdapter regionAdapter;
    /**
     * Id whose children loadRegions requests; it is appended to the region endpoint path, and "0"
     * requests the top level.
     */
    public String parentRegionId = "0";
    /**
     * Candidate region id held while the user is picking. It is copied into addressId only when a
     * fetch returns no children, so closing the dialog part-way leaves addressId at its earlier
     * value.
     */
    public String pendingAddressId = "";
    public String addressId="";

    /**
     * Binds the form views, attaches the text watchers and builds the message handler that all the
     * network callbacks report to.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shangjia_ruzhu);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        // 在setContentView()后添加如下代码
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏为透明
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        sellerId = getIntent().getStringExtra("sellerId");
        realName = getIntent().getStringExtra("realName");


        startTimeView = findViewById(R.id.tv_kaishishijian);
        endTimeView = findViewById(R.id.tv_jieshushijian);
        imageView = findViewById(R.id.iv_img);
        addLayout = findViewById(R.id.cl_tianjia);
        legalPersonEdit = findViewById(R.id.et_farendaibiao);
        nameEdit = findViewById(R.id.et_name);
        addressEdit = findViewById(R.id.et_dizhi);
        emailEdit = findViewById(R.id.et_youxiang);
        phoneEdit = findViewById(R.id.et_dianhua);
        submitButton = findViewById(R.id.btn_tijiao);
        addressView = findViewById(R.id.tv_dizhi);

        legalPersonEdit.setText(realName);

        // Each field gets its own watcher; every edit re-runs the submit-button check.
        nameEdit.addTextChangedListener(new FormTextWatcher());
        addressEdit.addTextChangedListener(new FormTextWatcher());
        emailEdit.addTextChangedListener(new FormTextWatcher());
        phoneEdit.addTextChangedListener(new FormTextWatcher());

        // A Handler built with no Looper uses the looper of the creating thread, which here is the
        // main thread, so every case may touch views. The loading indicator is hidden first for
        // every message code.
        handler = new Handler() {
            @Override
            public void handleMessage(@NonNull Message msg) {
                try {
                    AppUtils.hideLoading();
                    Intent intent = null;

                    switch (msg.what) {
                        case 200:
                            // Shows the decoded license image, hides the add placeholder and
                            // re-checks submit now that licenseFile is set.
                            imageView.setImageBitmap(licenseBitmap);
                            addLayout.setVisibility(View.INVISIBLE);
                            updateSubmitButton(ShangjiaRuzhuActivity.this);
                            break;

                        case 201:

                            // Opens ZhanghuXinxiActivity, passing remark.
                            intent = new Intent(ShangjiaRuzhuActivity.this, ZhanghuXinxiActivity.class);
                            intent.putExtra("remark",remark);
                            break;

                        case 401:
                            // The toast says the login has expired and asks the user to log in
                            // again. The handler then opens LoginActivity; it does not finish this
                            // screen.
                            AppUtils.showToast(ShangjiaRuzhuActivity.this, "登录信息已失效，请重新登录");
                            intent = new Intent(ShangjiaRuzhuActivity.this, LoginActivity.class);
                            break;

                        case 202:
                            // A non-empty list means another level to choose from, so the view
                            // scrolls to the top and the adapter is redrawn. An empty list means
                            // the last pick was final: the dialog closes, addressText is shown,
                            // the detail address is cleared and pendingAddressId is committed. For
                            // example, after province, city and district, a district with no
                            // children ends the picking and makes its pending id the addressId.
                            if (regions.size() > 0) {
                                scrollView.scrollTo(0, 0);
                                regionAdapter.notifyDataSetChanged();
                            } else {
                                dialog.dismiss();
                                addressView.setText(addressText);
                                addressView.setTextColor(getResources().getColor(R.color.colorBlack5));
                                addressEdit.setText("");
                                updateSubmitButton(ShangjiaRuzhuActivity.this);

                                addressId = pendingAddressId;

                            }
                            break;

                        // Both codes show msg.obj as a toast; loadRegions always sets obj for
                        // them, so toString does not meet a null there.
                        case 404:
                        case 500:
                            AppUtils.showToast(ShangjiaRuzhuActivity.this, msg.obj.toString());
                            break;
                    }

                    // Only cases 201 and 401 build an intent, so only they leave this screen.
                    if (intent != null) {
                        startActivity(intent);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        AppUtils.initLoading(this);

    }


    /**
     * Request code 2 matches the storage permission request made in onclick.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // The first result must be granted. A second result is checked only if one exists.
                // For example, a single requested permission gives length 1, so only
                // grantResults[0] decides. On grant the gallery is opened with request code 1;
                // otherwise a toast asks the user to enable the storage read/write permission.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && (grantResults.length < 2 || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                } else {
                    //  提示用户授权
                    AppUtils.showToast(this, "请开启读写存储空间的权限");
                }
                break;
            }
        }
        // The superclass call comes after the switch and runs for every request code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Handles the gallery pick started with request code 1 by copying the image into the cache and
     * then uploading it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked; a pick with no returned data skips the whole step.
        if (requestCode == 1 && data != null) {

            Bundle extras = data.getExtras();
            Uri selectedImage = data.getData();
            // The file name includes the current time to the second, so picks made in different
            // seconds write to different files.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String date = sdf.format(new Date(System.currentTimeMillis()));

            String path = getCacheDir() + File.separator + "upload" + date + ".jpg";
            licenseFile = new File(path);

            FileOutputStream fos = null;
            try {

                // The full image is decoded into memory and then re-encoded as a JPEG at quality
                // 100 into licenseFile. licenseBitmap stays in the field for display.
                InputStream is = getContentResolver().openInputStream(selectedImage);
                licenseBitmap = BitmapFactory.decodeStream(is);

                is.close();
                fos = new FileOutputStream(licenseFile);
                licenseBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            try {
                // The token is refreshed before it is read into the header. The file goes as a
                // multipart part named "file", and the response goes to a ShopInfoResponseHandler
                // built with this activity.
                AppUtils.refreshToken();
                AsyncHttpClient client = new AsyncHttpClient();
                client.addHeader("token", AppUtils.token);
                RequestParams params = new RequestParams();
                params.put("file", licenseFile);
                client.post("https://app.service.example/api/seller/businessLicenseUpload", params, new ShopInfoResponseHandler(this));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    /**
     * Static method that takes the activity explicitly. The four text fields must be non-empty
     * according to HttpHelper.isEmpty. startTime, endTime and addressId must not be null or "", as
     * checked by TextUtils.isEmpty. licenseFile must be non-null. For example, with every field
     * filled but no end time confirmed, the button stays disabled.
     */
    public static void updateSubmitButton(ShangjiaRuzhuActivity activity) {
        if (!HttpHelper.isEmpty(activity.nameEdit) && !HttpHelper.isEmpty(activity.addressEdit)
                && !HttpHelper.isEmpty(activity.emailEdit) && !HttpHelper.isEmpty(activity.phoneEdit) &&
                !TextUtils.isEmpty(activity.startTime) && !TextUtils.isEmpty(activity.endTime)
                && !TextUtils.isEmpty(activity.addressId)&& activity.licenseFile != null) {
            activity.submitButton.setEnabled(true);
        } else {
            activity.submitButton.setEnabled(false);
        }
    }


    /**
     * Dispatches clicks by view id. An exception in any branch is printed and dropped.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                // Submit does not check the form again; it relies on updateSubmitButton having
                // enabled the button. Text fields are trimmed before they are passed as extras.
                case R.id.btn_tijiao: {
                    Intent intent = new Intent(this, ZhanghuXinxiActivity.class);
                    intent.putExtra("sellerId", sellerId);
                    intent.putExtra("realName", realName);
                    intent.putExtra("name", nameEdit.getText().toString().trim());
                    intent.putExtra("addressId", addressId);
                    intent.putExtra("dizhi", addressEdit.getText().toString().trim());
                    intent.putExtra("dianhua", phoneEdit.getText().toString().trim());
                    intent.putExtra("youxiang", emailEdit.getText().toString().trim());
                    intent.putExtra("kaishishijian", startTime);
                    intent.putExtra("jieshushijian", endTime);
                    intent.putExtra("url", licenseUrl);
                    startActivity(intent);
                    break;
                }

                case R.id.tv_return:
                    finish();
                    break;

                // The start-time picker opens in a full-screen dialog sized to the screen width
                // and the screen height minus the status bar.
                case R.id.tv_kaishishijian:
                    Dialog startDialog = new Dialog(this, R.style.FullScreenDialog);
                    startDialog.show();
                    View startView = View.inflate(this, R.layout.dialog_shangjia_ruzhu, null);

                    // The height starts at Display.getHeight and is replaced by the reflected
                    // mTempMetrics.heightPixels when that field can be read. On any reflection
                    // failure the first value stays.
                    Display display2 = getWindowManager().getDefaultDisplay();
                    int width2 = display2.getWidth();
                    int height2 = display2.getHeight();
                    try {
                        Class<?> cl = Class.forName("android.view.Display");
                        Field field = cl.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        DisplayMetrics dm2 = (DisplayMetrics) field.get(display2);
                        height2 = dm2.heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The status bar height is read from the internal status_bar_height dimen and
                    // stays 0 if the lookup fails. For example, a height of 2340 and a status bar
                    // of 72 give a dialog 2268 pixels tall; on failure it would be 2340.
                    int statusBarHeight = 0;
                    try {
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        int resId = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
                        statusBarHeight = getResources().getDimensionPixelSize(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ViewGroup.LayoutParams params2 = new ViewGroup.LayoutParams(width2, height2 - statusBarHeight);
                    startDialog.setContentView(startView, params2);

                    ImageView close1 = startView.findViewById(R.id.iv_close);
                    PickTimeView3 pickerView = startView.findViewById(R.id.pv_date);
                    TextView queding = startView.findViewById(R.id.tv_queding);
                    close1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDialog.dismiss();
                        }
                    });
                    queding.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startDialog.dismiss();
                            // The picker's millisecond value is formatted as 24-hour "HH:mm"; 9:05
                            // PM becomes "21:05".
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                            startTime = format.format(pickerView.getTimeMillis());
                            startTimeView.setText(startTime);
                            startTimeView.setTextColor(getResources().getColor(R.color.colorBlack5));

                            updateSubmitButton(ShangjiaRuzhuActivity.this);
                        }
                    });
                    break;

                // The end-time flow repeats the start-time flow with the same dialog layout, but
                // writes endTime and endTimeView.
                case R.id.tv_jieshushijian:
                    Dialog endDialog = new Dialog(this, R.style.FullScreenDialog);
                    endDialog.show();
                    View endView = View.inflate(this, R.layout.dialog_shangjia_ruzhu, null);

                    Display display3 = getWindowManager().getDefaultDisplay();
                    int width3 = display3.getWidth();
                    int height3 = display3.getHeight();
                    try {
                        Class<?> cl = Class.forName("android.view.Display");
                        Field field = cl.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        DisplayMetrics dm3 = (DisplayMetrics) field.get(display3);
                        height3 = dm3.heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int statusBarHeight2 = 0;
                    try {
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        int resId = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
                        statusBarHeight2 = getResources().getDimensionPixelSize(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ViewGroup.LayoutParams params3 = new ViewGroup.LayoutParams(width3, height3 - statusBarHeight2);
                    endDialog.setContentView(endView, params3);

                    ImageView close2 = endView.findViewById(R.id.iv_close);
                    PickTimeView3 pickerView2 = endView.findViewById(R.id.pv_date);
                    TextView queding2 = endView.findViewById(R.id.tv_queding);
                    close2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endDialog.dismiss();
                        }
                    });
                    queding2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            endDialog.dismiss();
                            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                            endTime = format.format(pickerView2.getTimeMillis());
                            endTimeView.setText(endTime);
                            endTimeView.setTextColor(getResources().getColor(R.color.colorBlack5));

                            updateSubmitButton(ShangjiaRuzhuActivity.this);
                        }
                    });
                    break;

                // Tapping the image or the add placeholder starts the same pick. 0 equals
                // PERMISSION_GRANTED. Request code 2 leads to onRequestPermissionsResult and
                // request code 1 leads to onActivityResult.
                case R.id.iv_img:
                case R.id.cl_tianjia:
                    if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
                        ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                    } else {
                        Intent intent = new Intent("android.intent.action.PICK", MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                        startActivityForResult(intent, 1);
                    }
                    break;

                case R.id.tv_dizhi:
                    // A new region dialog is built on every tap. Its adapter reads the shared
                    // regions list, and its views are stored in fields so the handler can update
                    // them.
                    dialog = new Dialog(this, R.style.FullScreenDialog);
                    dialog.show();
                    View regionView = View.inflate(this, R.layout.dialog_shangjia_ruzhu2, null);

                    Display display = getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();

                    int height = display.getHeight();
                    try {
                        Class<?> cl = Class.forName("android.view.Display");
                        Field field = cl.getDeclaredField("mTempMetrics");
                        field.setAccessible(true);
                        DisplayMetrics dm = (DisplayMetrics) field.get(display);
                        height = dm.heightPixels;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int statusBarHeight3 = 0;
                    try {
                        Class<?> c = Class.forName("com.android.internal.R$dimen");
                        Object obj = c.newInstance();
                        int resId = Integer.parseInt(c.getField("status_bar_height").get(obj).toString());
                        statusBarHeight3 = getResources().getDimensionPixelSize(resId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height - statusBarHeight3);
                    dialog.setContentView(regionView, params);

                    ImageView close3 = regionView.findViewById(R.id.iv_close);
                    option1TopView = regionView.findViewById(R.id.tv_xuanze1);
                    option1BottomView = regionView.findViewById(R.id.tv_xuanze1_bottom);
                    option2TopView = regionView.findViewById(R.id.tv_xuanze2);
                    option2BottomView = regionView.findViewById(R.id.tv_xuanze2_bottom);
                    option3TopView = regionView.findViewById(R.id.tv_xuanze3);
                    option3BottomView = regionView.findViewById(R.id.tv_xuanze3_bottom);
                    option4TopView = regionView.findViewById(R.id.tv_xuanze4);
                    option4BottomView = regionView.findViewById(R.id.tv_xuanze4_bottom);
                    scrollView = regionView.findViewById(R.id.ns_scrollview);
                    RecyclerView recyclerView = regionView.findViewById(R.id.rv_recyclerview);
                    recyclerView.setLayoutManager(new LinearLayoutManager(this));
                    regionAdapter = new RegionAdapter();
                    recyclerView.setAdapter(regionAdapter);


                    // Resetting the level, the parent id, the pending id and the text makes every
                    // open start again from the top level; addressId keeps its value until a new
                    // pick completes.
                    regionLevel = 1;
                    close3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    parentRegionId = "0";
                    pendingAddressId = "";
                    addressText="";

                    // Loads the first level; the handler's 202 case fills the list.
                    loadRegions();

                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the children of parentRegionId, rebuilds regions and posts a result code to the
     * handler. Code 202 signals a list ready; 401, 404 or 500 report errors.
     */
    public final void loadRegions() {
        try {
            AppUtils.refreshToken();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams params = new RequestParams();
            client.get("https://app.service.example/api/region/region/" + parentRegionId, params, new JsonHttpResponseHandler() {
                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message message = Message.obtain();
                    message.what = 404;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // The "code" field in the body decides the outcome, not the HTTP status.
                        if (response.optInt("code") == 200) {
                            // The list is cleared before it is filled, so each level replaces the
                            // last. A missing "data" array leaves the list empty, and the handler
                            // then treats the pick as final.
                            regions.clear();
                            JSONArray array = response.optJSONArray("data");
                            if (null != array) {
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    BankCard region = new BankCard();
                                    region.id = object.optString("id");
                                    region.name = object.optString("name");
                                    regions.add(region);
                                }
                            }

                            // Only a non-empty fourth level gets the id "0" entry "暂不选择" at index
                            // 0. An empty fourth level still ends the picking.
                            if (regions.size() > 0 && regionLevel == 4) {
                                BankCard quxuan = new BankCard();
                                quxuan.id = "0";
                                quxuan.name = "暂不选择";
                                regions.add(0, quxuan);
                            }

                            Message message = Message.obtain();
                            message.what = 202;
                            handler.sendMessage(message);
                        } else if (response.optInt("code") == 401) {
                            String msg = response.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;
                            message.obj = msg;
                            handler.sendMessage(message);
                        } else {
                            String msg = response.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;
                            message.obj = msg;
                            handler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // A parse error is reported as 500 with the generic text, so the handler
                        // always gets a non-null obj.
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = "哎呀，请求超时啦，稍后再试试吧";
                        handler.sendMessage(message);
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message message = Message.obtain();
                    message.what = 404;
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Re-runs the submit-button check after every edit; the other two callbacks do nothing.
     */
    public class FormTextWatcher implements TextWatcher {
        @Override
        public void afterTextChanged(Editable text) {
            updateSubmitButton(ShangjiaRuzhuActivity.this);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }


    /**
     * Shows the shared regions list; each row's name view gets a RegionPickerClickListener built
     * with this adapter, the row's holder and its region.
     */
    public class RegionAdapter extends RecyclerView.Adapter<ShangjiaRuzhuActivity.RegionAdapter.RegionViewHolder> {
        /**
         * Reference to the enclosing activity, held by the adapter itself.
         */
        public ShangjiaRuzhuActivity activity = ShangjiaRuzhuActivity.this;
        public class RegionViewHolder extends RecyclerView.ViewHolder {
            public TextView nameView;

            public RegionViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.tv_name);
            }
        }

        @Override
        public RegionAdapter.RegionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = HttpHelper.inflate(parent, R.layout.item_shangjia_ruzhu2, parent, false);
            return new RegionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ShangjiaRuzhuActivity.RegionAdapter.RegionViewHolder holder, int position) {
            try {
                // The position indexes the shared list, which loadRegions replaces before case 202
                // calls notifyDataSetChanged. An exception while binding leaves that row unbound.
                final BankCard region = regions.get(position);
                holder.nameView.setText(region.name);
                holder.nameView.setOnClickListener(new RegionPickerClickListener(this, holder, region));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            // The item count tracks the shared list directly, so an empty level shows no rows.
            return regions.size();
        }
    }

    /**
     * Written by loadRegions' success callback and read by RegionAdapter and by handler case 202.
     * It is refilled in place and never reassigned.
     */
    public ArrayList<BankCard> regions = new ArrayList<>();

}
