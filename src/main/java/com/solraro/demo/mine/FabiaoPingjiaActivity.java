/*
 * Lets the user rate an order on three star scales, write a text and attach up to six gallery
 * photos, then posts everything as one multipart request. A picked image is decoded, re-encoded as
 * JPEG in the cache directory and appended to photoFiles, while the next slot in photoViews shows
 * it; photoCount indexes both lists and caps the picks at six. submitComment hands its outcome
 * only to messageHandler, which onCreate builds, so onCreate must run first. The handler then
 * opens the success screen, the login screen or a toast. Storage permission is asked with request
 * code 2 before the picker starts with code 1.
 */
package com.solraro.demo.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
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
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import common.base.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class FabiaoPingjiaActivity extends AppCompatActivity {

    /**
     * Carries request outcomes from the HTTP callbacks to the UI thread; it stays null until near
     * the end of onCreate.
     */
    public Handler messageHandler;

    public EditText contentInput;

    public TextView addPhotoText;

    /**
     * Read from the "id" extra in onCreate and appended to the post path in submitComment.
     */
    public String orderId;

    /**
     * Each rating holds whole stars, and 0 means not yet rated; photoCount runs from 0 to 6 and is
     * both the number of accepted photos and the index of the next free slot in photoViews.
     */
    public int serviceRating = 0, facilityRating = 0, healthRating = 0, photoCount = 0;

    /**
     * Files in the order they were picked; all of them are sent under the "files" key.
     */
    public ArrayList<File> photoFiles = new ArrayList<>();

    /**
     * Filled in onCreate with the six preview views in layout order, so the first accepted photo
     * goes to iv_img1.
     */
    public ArrayList<ImageView> photoViews = new ArrayList<>();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is used by the gallery pick; only a result that carries data is handled
        // as a picked image. Any other request code, as from the success screen, closes this screen.
        if (requestCode == 1) {
            if (data != null) {
                Bitmap bitmap = null;
                FileOutputStream fos = null;
                File file = null;
                Bundle bundle = data.getExtras();
                Uri uri = data.getData();
                uri.getPath();

                // 注意这里的时间戳 一定要获取 这样挑选多张图片才不会重复
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
                long time = System.currentTimeMillis();
                String date = sdf.format(new Date(time));
                // 生成待上传的图片文件
                String filePath = getCacheDir() + File.separator + "upload" + date + ".jpg";
                file = new File(filePath);
                try {
                    InputStream is = getContentResolver().openInputStream(uri);
                    // decodeStream returns null for data it cannot decode; the compress call below
                    // then throws, and the catch shows the read-failure toast without adding a
                    // file or filling a slot.
                    bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    // The upload copy is always a full-quality JPEG, whatever the format of the
                    // picked image.
                    fos = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

                    // The file is recorded before the slot is filled, and photoCount is raised
                    // only after both steps succeed, keeping the list size and the counter in
                    // step.
                    photoFiles.add(file);

                    // Cannot run past the sixth view, because onclick opens the picker only while
                    // photoCount is below 6.
                    ImageView imageView = photoViews.get(photoCount);
                    imageView.setImageBitmap(bitmap);
                    imageView.setVisibility(View.VISIBLE);

                    photoCount++;
                    // After the third accepted photo, for example, the label reads "添加照片(3/6)".
                    addPhotoText.setText("添加照片(" + photoCount + "/6)");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtils.showToast(this, "图片读取失败，请重新选择");
                } finally {
                    // The output stream is flushed and closed even when compress fails.
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else {
            finish();
        }
    }

    /**
     * Sends the ratings, the trimmed text and every recorded photo under "files". Outcomes are
     * passed to messageHandler as what = 200, 401 or 500 for server codes and 404 for transport
     * failure. A response with any other code is passed as 500 with its message.
     */
    public final void submitComment() {
        try{
            // The loading indicator is hidden again in messageHandler, whichever outcome arrives.
            AppUtils.showLoading();
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("token", AppUtils.token);
            RequestParams requestParams = new RequestParams();
            requestParams.add("serviceRate", serviceRating + "");
            requestParams.add("facilityRate", facilityRating + "");
            requestParams.add("healthRate", healthRating + "");
            requestParams.add("content", contentInput.getText().toString().trim());
            // RequestParams takes several files under one key as an array; with no photos the
            // array is empty.
            File[] photoFileArray = new File[photoFiles.size()];
            for(int i = 0; i < photoFiles.size(); i++) {
                photoFileArray[i] = photoFiles.get(i);
            }
            requestParams.put("files", photoFileArray);
            // The callbacks below only post Messages, so all UI work happens in messageHandler.
            client.post("https://service.example/api/hotel/comment/order/" + orderId, requestParams, new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    try {
                        // optInt yields 0 when "code" is missing, which falls to the last branch;
                        // for example {"code":403,"message":"x"} becomes what 500 with the toast
                        // text "x".
                        int code = response.optInt("code");

                        if (code == 200) {
                            JSONObject data = response.optJSONObject("data");

                            Message message = Message.obtain();
                            message.what = 200;
                            messageHandler.sendMessage(message);
                        } else if (response.optInt("code") == 401) {
                            String msg = response.optString("message");
                            Message message = Message.obtain();
                            message.what = 401;//表示异常
                            message.obj = msg;
                            messageHandler.sendMessage(message);
                        } else {
                            // optString yields an empty string when "message" is missing, so the
                            // toast can be blank.
                            String msg = response.optString("message");
                            Message message = Message.obtain();
                            message.what = 500;//表示请求结果
                            message.obj = msg;
                            messageHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Message message = Message.obtain();
                    message.what = 404;//表示异常
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Message message = Message.obtain();
                    message.what = 404;//表示异常
                    message.obj = "哎呀，请求超时啦，稍后再试试吧";
                    messageHandler.sendMessage(message);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are looked up after the layout is set; the handler is built near the end, before
        // AppUtils.initLoading.
        setContentView(R.layout.activity_fabiao_pingjia);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // On API 21 and above, content is laid out under a transparent status bar.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        orderId = getIntent().getStringExtra("id");
        String coverUrl = getIntent().getStringExtra("image");
        String hotelTitle = getIntent().getStringExtra("hotelName");
        String roomType = getIntent().getStringExtra("roomtypeName");
        String count = getIntent().getStringExtra("count");
        final String startTime = getIntent().getStringExtra("startTime");
        final String leaveTime = getIntent().getStringExtra("leaveTime");
        final String productType = getIntent().getStringExtra("roomType");
        String useTime = getIntent().getStringExtra("useTime");

        ImageView imageView = findViewById(R.id.iv_img);
        TextView titleView = findViewById(R.id.tv_name);
        TextView subTitleView = findViewById(R.id.tv_title);
        TextView dateView = findViewById(R.id.tv_date);
        RatingBar serviceRB = findViewById(R.id.rb_fuwutaidu);
        final TextView serviceScore = findViewById(R.id.tv_fuwutaidu_fenshu);
        RatingBar equipmentRB = findViewById(R.id.rb_shebeisheshi);
        final TextView equipmentScore = findViewById(R.id.tv_shebeisheshi_fenshu);
        RatingBar environmentRB = findViewById(R.id.rb_huanjingweisheng);
        final TextView environmentScore = findViewById(R.id.tv_huanjingweisheng_fenshu);
        contentInput = findViewById(R.id.et_content);
        addPhotoText = findViewById(R.id.tv_tianjiaozhaopian);
        ImageView iv1 = findViewById(R.id.iv_img1);
        ImageView iv2 = findViewById(R.id.iv_img2);
        ImageView iv3 = findViewById(R.id.iv_img3);
        ImageView iv4 = findViewById(R.id.iv_img4);
        ImageView iv5 = findViewById(R.id.iv_img5);
        ImageView iv6 = findViewById(R.id.iv_img6);
        final Button submitBtn = findViewById(R.id.btn_tijiao);

        // The order of these adds sets the order in which photos fill the preview slots.
        photoViews.add(iv1);
        photoViews.add(iv2);
        photoViews.add(iv3);
        photoViews.add(iv4);
        photoViews.add(iv5);
        photoViews.add(iv6);

        Glide.with(this)
                .load(coverUrl) // 图片地址
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                .into(imageView); // 展示图片的 ImageView

        titleView.setText(hotelTitle);

        String dateStr;
        // For product type "2" the date line is useTime as given; for any other type it shows a
        // formatted stay range followed by the night count from AppUtils.daysBetween, and the room
        // line adds the room count, e.g. "（2间）".
        if ("2".equals(productType)) {
            subTitleView.setText(roomType);
            dateStr = useTime;
        } else {
            subTitleView.setText(roomType + "（" + count + "间）");
            dateStr = AppUtils.formatDate(startTime) + " — " + AppUtils.formatDate(leaveTime) +
                    "  " + AppUtils.daysBetween(startTime, leaveTime) + "晚";
        }
        dateView.setText(dateStr);

        final TextView serviceScoreText = serviceScore;
        serviceRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                // The cast drops any fraction, so a rating of 3.5 is stored and shown as 3.
                serviceRating = (int) rating;
                serviceScoreText.setText(serviceRating + "分");
                serviceScoreText.setVisibility(View.VISIBLE);
            }

        });

        equipmentRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                facilityRating = (int) rating;
                equipmentScore.setText(facilityRating + "分");
                equipmentScore.setVisibility(View.VISIBLE);
            }

        });

        environmentRB.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating,
                                        boolean fromUser) {
                healthRating = (int) rating;
                environmentScore.setText(healthRating + "分");
                environmentScore.setVisibility(View.VISIBLE);
            }

        });

        contentInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Submit is enabled only while HttpHelper.isEmpty reports text in the field;
                // onclick itself does not check the text, so this listener is what gates on
                // content.
                submitBtn.setEnabled(HttpHelper.isEmpty(contentInput) ? false : true);
            }
        });

        // 初始化刷新控件
        final SmartRefreshLayout refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {

            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

            }
        });
        // Pull-to-refresh and load-more are switched off, and their listeners above do nothing.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        // Created on the main thread in onCreate, so the Handler uses the main looper and its
        // messages can touch views.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // Every outcome hides the loading indicator before the switch; any other what
                    // value only hides it.
                    AppUtils.hideLoading();

                    switch (msg.what) {
                        case 200:
                            Intent intent = new Intent(FabiaoPingjiaActivity.this, PingjiaChenggongActivity.class);
                            // Uses request code 3, so when the success screen returns
                            // onActivityResult closes this screen.
                            startActivityForResult(intent, 3);
                            break;
                        // Opens the login screen without finishing this one, so the entered
                        // ratings, text and photos remain when the user comes back.
                        case 401:
                            AppUtils.showToast(FabiaoPingjiaActivity.this, "登录信息已失效，请重新登录");
                            Intent intent1 = new Intent(FabiaoPingjiaActivity.this, LoginActivity.class);
                            startActivity(intent1);
                            break;
                        case 500:
                            // For 500 and 404 the toast shows msg.obj: the server message or the
                            // fixed timeout text.
                            AppUtils.showToast(FabiaoPingjiaActivity.this, msg.obj.toString());
                            break;
                        case 404:
                            AppUtils.showToast(FabiaoPingjiaActivity.this, msg.obj.toString());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        AppUtils.initLoading(this);
    }

    /**
     * 权限申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the storage request from onclick; an empty grantResults array counts as
        // denied, and any single denied entry makes the whole request fail.
        if (requestCode == 2) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                // Opens the same gallery picker as onclick, with request code 1 so the result is
                // handled as a picked image.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 1);
            } else {
                AppUtils.showToast(this, "请开启读写存储空间的权限");
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches on the clicked view's id: back closes the screen, submit checks ratings, and the
     * add-photo row starts the picker.
     */
    public void onclick(View v) {
        try {
            int i = v.getId();
            if (i == R.id.tv_return) {
                finish();
            } else if (i == R.id.btn_tijiao) {
                // A dialog is shown only when all three ratings are 0; with any star set, the
                // unrated ones are sent as 0.
                if(serviceRating == 0 && facilityRating == 0 && healthRating == 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage("茫茫人海中遇到您，给个星鼓励下呗");
                    builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.show();
                } else {
                    submitComment();
                }
            } else if (i == R.id.ll_tianjiaozhaopian) {
                // With six photos the tap does nothing, which keeps photoViews.get(photoCount)
                // within its six entries.
                if (photoCount < 0 || photoCount >= 6)
                    return;

                // Only the write-storage permission is checked; when it is missing the picker
                // starts from onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                } else {
                    final Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
