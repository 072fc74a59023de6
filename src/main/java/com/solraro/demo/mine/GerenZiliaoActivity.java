/*
 * Loads the signed-in user's profile (avatar, birthday, phone, real name, ID number, referrer
 * phone) into this screen, and lets the user set a birthday and replace the avatar. The request
 * callbacks in loadUserInfo and submitBirthday only write fields and post a Message with a status
 * code. The Handler built in onCreate reads those fields and updates the views. Avatar changes run
 * as a chain of activity results: a camera or gallery pick hands a Bitmap to saveBitmapAndCrop,
 * which writes a file, records its path in imagePath and starts a crop. The crop result then
 * uploads that file. Birthday changes go from the date picker into the year, month and dayOfMonth
 * fields and then to submitBirthday.
 */
package com.solraro.demo.mine;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.widget.NestedScrollView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;

import common.base.util.AppUtils;

import cz.msebera.android.httpclient.Header;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.xutils.common.Callback;
import org.xutils.http.HttpManagerImpl;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class GerenZiliaoActivity extends AppCompatActivity {

    /**
     * The row that opens the date picker; it is disabled once a birthday is shown, so the birthday
     * can be set only once from this screen.
     */
    public LinearLayout birthdayItem;
    public TextView unfinishedHint, birthdayView;
    public ImageView avatarView;
    public RefreshLayout refreshLayout;
    /**
     * Created in onCreate and fed codes 200, 201, 401, 404 and 500 by the request callbacks; it
     * must exist before any request is sent.
     */
    public Handler handler;

    /**
     * Written from the profile response in loadUserInfo and read by handler case 200; birth is
     * also overwritten by submitBirthday with the picked date.
     */
    public String avatarUrl, birth, mobile, realName, idCard, refereeMobile;

    /**
     * year, month and dayOfMonth are strings from the date picker, with month and day zero-padded;
     * imagePath is set by saveBitmapAndCrop and read when the crop result arrives.
     */
    public String year, month, dayOfMonth, imagePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geren_ziliao);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // On API 21 and up the layout draws under a status bar made transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        avatarView = findViewById(R.id.iv_face);
        birthdayItem = findViewById(R.id.ll_item2);
        unfinishedHint = findViewById(R.id.tv_quwanshan);
        birthdayView = findViewById(R.id.tv_birthday);
        TextView phoneView = findViewById(R.id.tv_phone);
        TextView nameView1 = findViewById(R.id.tv_name);
        TextView idCardView1 = findViewById(R.id.tv_idcard);
        TextView nameView2 = findViewById(R.id.tv_name2);
        TextView idCardView2 = findViewById(R.id.tv_idcard2);
        TextView recommendView = findViewById(R.id.tv_yaoqingren);
        NestedScrollView scrollview = findViewById(R.id.ns_scrollview);
        // Becomes visible only in handler case 200, so a failed first load leaves the content
        // hidden.
        scrollview.setVisibility(View.INVISIBLE);

        refreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);

        // Set refresh callback.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                loadUserInfo();
            }
        });

        // Set load-more callback.
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void onLoadMore(RefreshLayout refreshLayout) {
                loadUserInfo();
            }
        });

        // The load-more listener is registered but disabled here, so only pull-to-refresh and the
        // autoRefresh call reach loadUserInfo.
        refreshLayout.setEnableLoadMore(false);

        // A Handler built without a Looper binds to the calling thread's looper, here the main
        // thread, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    switch (msg.what) {
                        case 200:
                        {       // 获取用户个人信息成功
                            // Both are finished because either listener could have started the
                            // load.
                            refreshLayout.finishRefresh(true);
                            refreshLayout.finishLoadMore(true);

                            Glide.with(GerenZiliaoActivity.this)
                                    .load(avatarUrl).placeholder(R.drawable.setting_face)
                                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                    .into(avatarView);

                            // optString gives "" for a missing key and the text "null" for a JSON
                            // null, so both count as no birthday and the unfinished hint stays.
                            if (!TextUtils.isEmpty(birth) && !birth.equals("null")) {
                                birthdayView.setText(birth);
                                unfinishedHint.setVisibility(View.INVISIBLE);
                                birthdayView.setVisibility(View.VISIBLE);
                                birthdayItem.setEnabled(false);
                            }

                            // 手机号码
                            phoneView.setText(mobile);

                            // With an empty value the alternate view stays shown; a value moves
                            // the text into the primary view and recolors it. The ID card block
                            // below works the same way.
                            if (!TextUtils.isEmpty(realName)) {
                                nameView1.setText(realName);
                                nameView1.setTextColor(getResources().getColor(R.color.colorBlack5));
                                nameView2.setVisibility(View.GONE);
                                nameView1.setVisibility(View.VISIBLE);
                            }

                            if (!TextUtils.isEmpty(idCard)) {
                                idCardView1.setText(idCard);
                                idCardView1.setTextColor(getResources().getColor(R.color.colorBlack5));
                                idCardView2.setVisibility(View.GONE);
                                idCardView1.setVisibility(View.VISIBLE);
                            }

                            // An empty referrer leaves the view's layout text and color unchanged.
                            if (!TextUtils.isEmpty(refereeMobile)) {
                                recommendView.setText(refereeMobile);
                                recommendView.setTextColor(getResources().getColor(R.color.colorBlack5));
                            }

                            scrollview.setVisibility(View.VISIBLE);
                            
                            break;
                        }

                        case 201:
                        {   // 上传生日成功
                            // birth here is the string built in submitBirthday, such as
                            // "1990-03-05", not a value read back from the server.
                            birthdayView.setText(birth);
                            unfinishedHint.setVisibility(View.INVISIBLE);
                            birthdayView.setVisibility(View.VISIBLE);
                            birthdayItem.setEnabled(false);
                            break;
                        }

                        case 401:
                        {   // 登陆信息已失效，请重新登录
                            // The server message in msg.obj is not shown; a fixed toast appears
                            // and the login screen is started without finishing this activity.
                            AppUtils.showToast(GerenZiliaoActivity.this, "登录信息已失效，请重新登录");
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);

                            Intent it = new Intent(GerenZiliaoActivity.this, LoginActivity.class);
                            startActivity(it);
                            break;
                        }

                        case 404:
                        {   // 请求失败
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            // Every shown sender of 404 and 500 puts a String in msg.obj.
                            AppUtils.showToast(GerenZiliaoActivity.this, msg.obj.toString());
                            break;
                        }

                        case 500:
                        {   // 服务器返回错误数据
                            refreshLayout.finishRefresh(false);
                            refreshLayout.finishLoadMore(false);
                            AppUtils.showToast(GerenZiliaoActivity.this, msg.obj.toString());
                            break;
                        }
                    }
                } catch (Exception e) {
                    // Any exception while updating views is only logged.
                    e.printStackTrace();
                }
            }
        };

        // Triggers onRefresh and so loadUserInfo; it comes after the handler is assigned, which
        // the request callbacks need.
        refreshLayout.autoRefresh();
    }

    /**
     * 刷新用户个人信息
     */
    public final void loadUserInfo() {
        // 获取用户个人信息
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // The token header is read from AppUtils.token; the server's 401 answer leads to the login
        // screen through the handler.
        httpClient.addHeader("token", AppUtils.token);
        httpClient.get("https://app.portal.example/api/user/user", null, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                // Transport or non-JSON failures all map to 404 with a fixed retry text, whatever
                // the HTTP status was.
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                try {
                    // The outcome is decided by the JSON "code" field, not the HTTP status; optInt
                    // gives 0 when it is missing, which falls to the 500 branch.
                    if (jsonObject.optInt("code") == 200) {
                        // If "data" is absent, optJSONObject returns null and the next line
                        // throws; the catch then posts 500.
                        JSONObject dataItem = jsonObject.optJSONObject("data");

                        // 保存相关用户信息
                        avatarUrl = dataItem.optString("avator");  // 头像
                        birth = dataItem.optString("birth");
                        mobile = dataItem.optString("mobile");
                        realName = dataItem.optString("realName");
                        idCard = dataItem.optString("idcard");
                        refereeMobile = dataItem.optString("refereeMobile");

                        // The fields are written before the message is sent, so the handler reads
                        // the new values.
                        Message message = Message.obtain();
                        message.what = 200;
                        handler.sendMessage(message);
                    } else if (jsonObject.optInt("code") == 401) {
                        String code = jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = code;
                        handler.sendMessage(message);
                    } else {
                        String code = jsonObject.optString("message");
                        Message message = Message.obtain();
                        // Any other code is reported as 500 with the server's "message" text,
                        // which the handler shows as a toast.
                        message.what = 500;
                        message.obj = code;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
                    // Parsing errors are reported as 500 with the fixed retry text.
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
                // This overload handles failures that came with a JSON body; the handling matches
                // the other onFailure.
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }
        });
    }

    public final void submitBirthday() {
        // 上传生日
        AsyncHttpClient client = new AsyncHttpClient();
        client.addHeader("token", AppUtils.token);
        RequestParams params = new RequestParams();

        // Example: a picked date of 5 March 1990 arrives as year "1990", month "03", day "05" and
        // gives "1990-03-05".
        birth = year + "-" + month + "-" + dayOfMonth;

        // Sent as a form parameter in a PUT request with the same token header as the profile
        // load.
        params.add("birth", birth);

        client.put("https://app.portal.example/api/reg/birth", params, new JsonHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message message = Message.obtain();
                message.what = 404;
                message.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(message);
            }

            @Override
            public void onSuccess(int i, Header[] headers, JSONObject jsonObject) {
                //判断是否成功
                try {
                    if (jsonObject.optInt("code") == 200) {
                        Message message = Message.obtain();
                        // Success posts 201; the handler then shows the local birth value and
                        // disables the row.
                        message.what = 201;
                        handler.sendMessage(message);
                    } else if (jsonObject.optInt("code") == 401) {
                        //登陆失效
                        String code = jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 401;
                        message.obj = code;
                        handler.sendMessage(message);
                    } else {
                        //服务器返回错误数据
                        String code = jsonObject.optString("message");
                        Message message = Message.obtain();
                        message.what = 500;
                        message.obj = code;
                        handler.sendMessage(message);
                    }
                } catch (Exception e) {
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
    }

    /**
     * Dispatches on the clicked view's id; any exception is only logged.
     */
    public void onclick(View v) {
        try {
            switch (v.getId()) {
                case R.id.tv_return:
                    finish();
                    break;

                case R.id.ll_item1:
                    // Index 0 starts the camera path and index 1 the gallery path, matching the
                    // which value below.
                    final String items[] = {"拍照", "从手机相册选择"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(GerenZiliaoActivity.this);
                    builder.setTitle("选择上传方式")
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == 0) {
                                        // The camera path needs both CAMERA and
                                        // WRITE_EXTERNAL_STORAGE; if either is missing both are
                                        // requested under permission code 1, and
                                        // onRequestPermissionsResult starts the camera after a
                                        // grant.
                                        if (ContextCompat.checkSelfPermission(GerenZiliaoActivity.this, Manifest.permission.CAMERA)
                                                != PackageManager.PERMISSION_GRANTED
                                                || ContextCompat.checkSelfPermission(GerenZiliaoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(GerenZiliaoActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                                        } else {
                                            // Activity request 2. No EXTRA_OUTPUT is given, so the
                                            // camera returns a thumbnail Bitmap in the "data"
                                            // extra, read in onActivityResult.
                                            Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                                            startActivityForResult(it, 2);
                                        }
                                    } else if (which == 1) {
                                        if (ContextCompat.checkSelfPermission(GerenZiliaoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                != PackageManager.PERMISSION_GRANTED) {
                                            // Permission codes and activity request codes are
                                            // separate: permission 1 leads to activity 2 (camera)
                                            // and permission 2 leads to activity 1 (gallery).
                                            ActivityCompat.requestPermissions(GerenZiliaoActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                                        } else {
                                            Intent it = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                                            // Activity request 1 returns the picked image's Uri in
                                            // the result Intent.
                                            startActivityForResult(it, 1);
                                        }
                                    }
                                }
                            })
                            .show();
                    break;

                case R.id.ll_item2:
                    // The dialog opens at 1 January 1980, since month 0 is January.
                    new DatePickerDialog(GerenZiliaoActivity.this, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                            GerenZiliaoActivity.this.year = "" + year;

                            // DatePicker months are zero-based: March arrives as 2, becomes 3 and
                            // is padded to "03"; a day of 12 stays "12".
                            month = month + 1;
                            GerenZiliaoActivity.this.month = month < 10 ? "0" + month : "" + month;

                            GerenZiliaoActivity.this.dayOfMonth = dayOfMonth < 10 ? "0" + dayOfMonth : "" + dayOfMonth;

                            // The date is sent as soon as it is set, with no confirm step.
                            submitBirthday();
                        }
                    }, 1980, 0, 1).show();
                    break;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the gallery pick, 2 the camera shot and 3 the crop.
        switch (requestCode) {
            case 1:
                // Cases 1 and 2 do not check resultCode; a null Intent ends the handling with no
                // change.
                if (data == null) {
                    return;
                }

                // 相册
                Uri originalUri = data.getData();
                try {
                    InputStream is = getContentResolver().openInputStream(originalUri);
                    // decodeStream returns null for data it cannot decode; saveBitmapAndCrop then
                    // fails inside its own catch and returns null.
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();
                    saveBitmapAndCrop(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            case 2:
                if (data == null) {
                    return;
                }
                // 调起相机
                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The camera's thumbnail Bitmap, which goes through the same save-and-crop
                    // step as a gallery image.
                    Bitmap bitmap = extras.getParcelable("data");
                    saveBitmapAndCrop(bitmap);
                }
                break;

            case 3:
                // Only a completed crop uploads. The crop wrote its result to the head.jpg file
                // through EXTRA_OUTPUT, so imagePath points at the cropped image.
                if (resultCode == RESULT_OK) {
                    // Paired with hideLoading in onFinished, which runs after success, error or
                    // cancel.
                    AppUtils.showLoading();

                    org.xutils.http.RequestParams request = new org.xutils.http.RequestParams("https://app.portal.example/api/user/uploadAvator", null, null, null);
                    request.setMultipart(true);
                    request.addHeader("token", AppUtils.token);
                    File file = new File(imagePath);
                    // The literal content type is non-empty, so the else branch runs and attaches
                    // the file with that type and a null file name.
                    if (TextUtils.isEmpty("multipart/form-data") && TextUtils.isEmpty(null)) {
                        request.addBodyParameter("file", file);
                    } else {
                        request.addBodyParameter("file", file, "multipart/form-data", null);
                    }

                    HttpManagerImpl httpClient = (HttpManagerImpl) AppUtils.http();
                    httpClient.post(request, new Callback.CommonCallback<JSONObject>() {
                        @Override
                        public void onCancelled(Callback.CancelledException cancelled) {}

                        @Override
                        public void onFinished() {
                            AppUtils.hideLoading();
                        }

                        @Override
                        public void onSuccess(JSONObject o) {
                            // The parameter is already a JSONObject, so the cast changes nothing.
                            JSONObject jsonObject = (JSONObject)o;

                            try {
                                // The reply's "code" is not checked; a missing "data" object
                                // throws here and is only logged, with no toast.
                                JSONObject dataItem = jsonObject.optJSONObject("data");
                                String imgUrl = dataItem.optString("imgUrl");
                                // Shows the uploaded image's URL, not the local file, so the
                                // avatar matches what the server stored.
                                Glide.with(GerenZiliaoActivity.this)
                                        .load(imgUrl)
                                        .placeholder(R.drawable.setting_face)
                                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                                        .into(avatarView);
                                AppUtils.showToast(GerenZiliaoActivity.this, "上传头像成功");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable throwable, boolean isWeb) {
                            throwable.printStackTrace();
                            // Upload failures only show a toast; avatarView keeps its previous
                            // image.
                            AppUtils.showToast(GerenZiliaoActivity.this, "上传头像失败");
                        }
                    });


                }
                break;
        }
    }

    /**
     * 保存并裁剪图片
     *
     * @param bm 图片的Bitmap
     *
     * @return 图片的uri
     */
    public final Uri saveBitmapAndCrop(Bitmap bm) {
        // 首先保存图片
        try {
            String allPath;
            String status = Environment.getExternalStorageState();
            // Uses DCIM on external storage when it is mounted, otherwise DCIM under the app's
            // internal files directory.
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                allPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
            } else {
                allPath = getFilesDir().getAbsolutePath() + "/" + Environment.DIRECTORY_DCIM;
            }

            // Both branches end in a portalapp folder under DCIM; mkdirs also creates DCIM itself
            // when it is missing.
            File dir = new File(allPath, "portalapp");

            if (!dir.exists()) {
                // mkdirs also creates the DCIM directory above it when it is missing.
                dir.mkdirs();
            }

            // The fixed name means each new pick overwrites the previous file.
            File mediaFile = new File(dir, "head.jpg");

            FileOutputStream out = new FileOutputStream(mediaFile);
            // Written as JPEG at quality 100; a null bm throws here, goes to the catch and the
            // method returns null.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            Uri photoUri;
            if (Build.VERSION.SDK_INT >= 24) {
                photoUri = FileProvider.getUriForFile(this, "com.solraro.demo.fileProvider", mediaFile);
            } else {
                photoUri = Uri.fromFile(mediaFile);
            }

            String uri = Uri.fromFile(mediaFile).toString();
            imagePath = uri.substring(uri.indexOf("file:///") + 8);

            Uri imageUri = Uri.fromFile(mediaFile);
            Intent it = new Intent("com.android.camera.action.CROP");
            it.setDataAndType(photoUri, "image/*");//设置要裁剪的图片
            //添加这一句表示对目标应用临时授权该Uri所代表的文件
            if (Build.VERSION.SDK_INT >= 24) {
                // Lets the crop app read the content Uri for the duration of that request.
                it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            it.putExtra("crop", "true");
            it.putExtra("scale", true);//是否保留裁剪比例
            // A 1:1 aspect with a 300 by 300 output gives a square avatar.
            it.putExtra("aspectX", 1);//设置裁剪的宽高比
            it.putExtra("aspectY", 1);
            it.putExtra("outputX", 300); //裁剪的宽度
            it.putExtra("outputY", 300); //裁剪的高度
            // The result is taken from the output file rather than the returned Intent, which is
            // why case 3 ignores data.
            it.putExtra("return-data", false); //剪裁之后是否直接取数据
            it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); //设置裁剪后保存到的文件路径
            it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString()); //设置保存的文件格式
            it.putExtra("noFaceDetection", true); //是否禁止面部识别
            // The crop's result arrives as request code 3 in onActivityResult.
            startActivityForResult(it, 3);
            // The returned Uri is not used by the calls in onActivityResult.
            return photoUri;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after a caught exception, in which case no crop is started.
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Default toast text for a denied storage permission.
        String tip = "请开启读写存储空间的权限";
        try {
            // Code 1 is the camera request, with CAMERA at index 0 and WRITE_EXTERNAL_STORAGE at
            // index 1, the same order as in the request.
            if (requestCode == 1) {
                // The array length is not checked for code 1; an empty array throws and the catch
                // only logs it.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
                        startActivityForResult(it, 2);
                    } else {
                        AppUtils.showToast(GerenZiliaoActivity.this, tip);
                    }
                } else {
                    // A denied camera permission replaces the storage text.
                    tip = "请开启使用相机的权限";
                    AppUtils.showToast(GerenZiliaoActivity.this, tip);
                }
            } else if (requestCode == 2) {
                // 相册只申请了一个权限
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A storage grant under code 2 opens the gallery, continuing the pick that was
                    // interrupted by the permission prompt.
                    Intent it = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    it.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(it, 1);
                } else {
                    AppUtils.showToast(GerenZiliaoActivity.this, tip);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The superclass call runs after the handling above, including when an exception was
        // caught.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
