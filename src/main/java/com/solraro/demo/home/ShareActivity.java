/*
 * Shows the user's QR code image, fetched from the server, and lets the user share or save a
 * picture of the card area. loadQrCode sends the GET and turns the reply's JSON "code" into a
 * message for the Handler. The Handler decodes the Base64 image on success, sends the user to
 * login on 401, or shows a toast. Before login opens, the current token is kept in expiredToken,
 * and onActivityResult reloads only if the token has changed since. Sharing and saving both render
 * captureLayout to a PNG: sharing writes share.png in the cache directory and passes that path to
 * OnekeyShare, and saving writes it to external storage.
 */
package com.solraro.demo.home;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import common.base.util.AppUtils;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.solraro.demo.LoginActivity;
import com.solraro.demo.R;
import com.solraro.demo.mine.TuijianActivity;

import cz.msebera.android.httpclient.Header;

import app.net.http.support.HttpHelper;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class ShareActivity extends AppCompatActivity {
    public Handler handler;
    /**
     * Token in use when a 401 sent the user to login; null until the first 401, and compared with
     * the current token whenever an activity result arrives.
     */
    private String expiredToken;

    public ConstraintLayout captureLayout;
    public SmartRefreshLayout refreshLayout;
    /**
     * Raw "data" text from a successful reply; the 200 message decodes only the part from its
     * first comma on.
     */
    public String qrCodeData;

    public final void loadQrCode() {
        String url = "https://app.service-host.example/api/user/qrcode";

        RequestParams params = new RequestParams();
        // The channel id is sent as a fixed query parameter on every load.
        params.add("channelId", "15");

        AsyncHttpClient client = HttpHelper.createClient();
        client.addHeader("token", AppUtils.token);
        client.get(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // The outcome is read from the body's "code", not the HTTP status. 200 stores
                    // the data and 401 asks for login. Any other value, including a missing code
                    // that optInt reads as 0, becomes a 500 toast showing the server's message.
                    int o_code = response.optInt("code");
                    if (o_code == 200) {
                        qrCodeData = response.optString("data");
                        Message msg = Message.obtain();
                        msg.what = 200;
                        handler.sendMessage(msg);
                    } else if (response.optInt("code") == 401) {
                        String content = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 401;
                        msg.obj = content;
                        handler.sendMessage(msg);
                    } else {
                        String content = response.optString("message");
                        Message msg = Message.obtain();
                        msg.what = 500;
                        msg.obj = content;
                        handler.sendMessage(msg);
                    }
                } catch (Exception ex) {
                    // A failure while reading the reply shows the same timeout text as a network
                    // failure.
                    Message msg = Message.obtain();
                    msg.what = 500;
                    msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                    handler.sendMessage(msg);
                    ex.printStackTrace();
                }
            }

            // Both failure overloads, for a text error body or a JSON one, end as a 404 message
            // with the timeout text.
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Message msg = Message.obtain();
                msg.what = 404;
                msg.obj = "哎呀，请求超时啦，稍后再试试吧";
                handler.sendMessage(msg);
            }
        });
    }

    public void shareTo(String name) {
        // share.png is written first so that the file at the path below shows the current view; a
        // failed save is only logged, and sharing then goes on with whatever file that path
        // already holds, if any.
        saveShareImageToCache();
        OnekeyShare oks = new OnekeyShare();
        oks.setPlatform(name);
        oks.disableSSOWhenAuthorize();
        String dir = getCacheDir() + File.separator + "share.png";
        // This is the same path that saveShareImageToCache writes to.
        oks.setImagePath(dir);

        oks.show(this);
    }

    public void saveShareImageToCache(){//将布局转化为bitmap并保存到缓存文件中供分享使用
        try {
            // Captures captureLayout at its current size; a view that is not yet laid out has zero
            // size, so createBitmap throws, and the catch only logs it.
            Bitmap bitmap = Bitmap.createBitmap(
                    captureLayout.getWidth(),
                    captureLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            captureLayout.draw(canvas);//将界面view绘制bitmap
            String path = getCacheDir() + File.separator + "share.png";    //指定文件(自定义的分享图片)

            // Each call overwrites the previous share.png.
            File file = new File(path);

            FileOutputStream outputStream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            Uri uri = Uri.fromFile(file);
            // Asks the media scanner to index the written file.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void saveShareImageToStorage(){
        try {
            Bitmap bitmap = Bitmap.createBitmap(
                    captureLayout.getWidth(),
                    captureLayout.getHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            captureLayout.draw(canvas);
            // Written to the root of external storage, overwriting any earlier share.png there.
            String path = Environment.getExternalStorageDirectory() + File.separator + "share.png";

            File file = new File(path);

            FileOutputStream outputStream = new FileOutputStream(file);

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.close();

            Uri uri = Uri.fromFile(file);
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            AppUtils.showToast(this,"已保存至手机相册");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void onclick(View source) {
        try {
            String name;
            switch (source.getId()) {
                case R.id.tv_weixin:
                    // Each share button passes its platform's NAME constant to shareTo.
                    name = Wechat.NAME;
                    shareTo(name);
                    break;
                case R.id.tv_pengyouquan:
                    name = WechatMoments.NAME;
                    shareTo(name);
                    break;
                case R.id.tv_qq:
                    name = QQ.NAME;
                    shareTo(name);
                    break;
                case R.id.tv_qqzone:
                    name = QZone.NAME;
                    shareTo(name);
                    break;
                case R.id.tv_haoyouliebiao:
                    // Starts TuijianActivity without waiting for a result.
                    Intent intent2 = new Intent(this, TuijianActivity.class);
                    startActivity(intent2);
                    break;
                case R.id.tv_shouji:
                    // Exceptions are caught inside the save, which shows the toast only once the
                    // file was written.
                    saveShareImageToStorage();
                    break;
                case R.id.tv_return:
                    finish();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A return from login that brought no new token reloads nothing, which would only
        // open login again.
        if (TextUtils.equals(AppUtils.token, expiredToken)) {
            return;
        }
        // Any request code reaches this point. TextUtils.equals treats two nulls as equal, so with
        // no earlier 401 and no token nothing is reloaded; a changed token fetches the QR code
        // again.
        loadQrCode();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        AppUtils.setStatusBar(this, true, R.color.colorWhite);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        /***************************************控件初始化****************************************/
        captureLayout = findViewById(R.id.cl_img);
        ImageView qrCodeImage = findViewById(R.id.iv_erweima);
        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh and load-more both reload the QR code, but both are switched off below,
        // so these listeners fire only if they are re-enabled.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refresh(ShareActivity.this);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refresh(ShareActivity.this);
            }
        });
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        /***************************************Handler****************************************/
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    AppUtils.hideLoading();
                    switch (msg.what) {
                        case 200:
                            // Cuts the text at its first comma, which drops a header such as
                            // data:image/png;base64; text with no comma makes indexOf return -1,
                            // substring then throws, and the catch only logs it.
                            String rawImg = qrCodeData.substring(qrCodeData.indexOf(",", 0));
                            byte[] rawData = Base64.decode(rawImg, 0);
                            // decodeByteArray returns null for bytes it cannot read, which leaves
                            // the image view empty.
                            Bitmap btpp = BitmapFactory.decodeByteArray(rawData, 0, rawData.length);
                            qrCodeImage.setImageBitmap(btpp);
                            break;
                        case 401:
                            AppUtils.showToast(ShareActivity.this,"登录信息已失效，请重新登录");
                            Intent intent = new Intent(ShareActivity.this, LoginActivity.class);
                            // Set before login starts, because onActivityResult compares the
                            // current token against it.
                            expiredToken = AppUtils.token;
                            startActivityForResult(intent, 3);
                            break;
                        case 500:
                            AppUtils.showToast(ShareActivity.this, msg.obj.toString());
                            break;
                        case 404:
                            AppUtils.showToast(ShareActivity.this,msg.obj.toString());
                            break;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        /***************************************初始化数据****************************************/
        AppUtils.initLoading(this);
        // Fetches the QR code once when the page opens; later fetches come from onActivityResult
        // or the refresh listeners.
        loadQrCode();
    }

    /**
     * Static wrapper the refresh listeners use to reload the given activity's QR code.
     */
    public static void refresh(ShareActivity context) {
        context.loadQrCode();
    }
}
