/*
 * Shows the about screen and drives the in-app update. onCreate reads the latest version and
 * several links from the launching intent. It compares that version with the installed versionName
 * and enables the update row only when a newer one exists. onclick routes row taps: the update row
 * asks for confirmation and then calls downloadUpdate, while the other rows open the rating,
 * cooperation or agreement screens with the stored values. downloadUpdate fetches the package
 * through xUtils into the app's files directory, shows progress in a DownloadDialog and, on
 * success, hands the file to the system installer.
 */
package com.solraro.demo.mine;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import common.base.util.AppUtils;

import com.solraro.demo.DownloadDialog;
import com.solraro.demo.R;
import com.solraro.demo.Web3Activity;
import com.solraro.demo.XieyiActivity;

import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.HttpManagerImpl;
import org.xutils.http.RequestParams;

import java.io.File;

public class AboutActivity extends AppCompatActivity {
    /**
     * These fields are filled from intent extras in onCreate and read later by onclick and
     * downloadUpdate; any of them is null if the launching intent lacked that extra.
     */
    public String latestVersion;
    public String cooperation;
    public String agreementUrl;
    public String downloadUrl;   //app下载地址
    public String rateUrl;
    /**
     * Created in onStarted; onLoading and onSuccess use it directly, so they rely on onStarted
     * having run first, while onError checks it for null.
     */
    public DownloadDialog downloadDialog;

    public void downloadUpdate() {
        //设置下载配置
        final RequestParams listener = new RequestParams(downloadUrl,null,null,null);
        // The package is saved under getFilesDir()/Download/, which is private app storage; that
        // is why onSuccess must expose it through a FileProvider on newer platforms.
        listener.setSaveFilePath(getFilesDir() + "/Download/");
        listener.setAutoRename(false);

        final HttpManager downloadDownloadHelper = AppUtils.http();
        final Callback.ProgressCallback<File> callback = new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
            }

            @Override
            public void onStarted() {
                downloadDialog = new DownloadDialog(AboutActivity.this);
                downloadDialog.show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Percent is computed in long arithmetic before the int cast, multiplying before
                // dividing to keep integer precision; for example 3,000,000 of 12,000,000 bytes
                // gives 300,000,000 / 12,000,000 = 25.
                downloadDialog.setProgress((int) ((current * 100) / total));
            }

            @Override
            public void onSuccess(File result) {
                File downloadFile = (File) result;
                downloadDialog.dismiss();
                Intent intent =new Intent(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri fileForV7 = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    //兼容android7.0
                    fileForV7 = FileProvider.getUriForFile(getApplicationContext(), "com.solraro.demo.fileProvider", downloadFile);
                } else {
                    fileForV7 = Uri.fromFile(downloadFile);
                }
                // The package-archive MIME type makes the ACTION_VIEW intent resolve to the system
                // package installer.
                intent.setDataAndType(fileForV7, "application/vnd.android.package-archive");
                startActivity(intent);
            }

            @Override
            public void onCancelled(Callback.CancelledException downloadingInfo) {

            }

            @Override
            public void onError(Throwable e, boolean isChangeConnect) {
                if (downloadDialog != null) {
                    downloadDialog.dismiss();
                }
                AppUtils.showToast(AboutActivity.this, "下载失败");
            }
        };

        ((HttpManagerImpl) downloadDownloadHelper).get(listener, callback);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);

        // On API 21 and up, content is laid out beneath a transparent status bar, so the layout
        // itself must leave room at the top.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = this.getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        latestVersion = getIntent().getStringExtra("androidVersion");
        cooperation = getIntent().getStringExtra("cooperation");
        agreementUrl = getIntent().getStringExtra("agreementUrl");
        downloadUrl = getIntent().getStringExtra("androidDownloadUrl");
        rateUrl = getIntent().getStringExtra("androidRateUrl");


        TextView tvXinbanben = (TextView)findViewById(R.id.tv_xinbanben);

        ConstraintLayout clItem1 = (ConstraintLayout)findViewById(R.id.cl_item1);

        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            String versionName = info.versionName;
            // A result above zero means latestVersion is newer than the installed one; for
            // example, latest "1.2.0" against installed "1.1.5" turns the label red and enables
            // the update row. An equal or older version, or any exception here, leaves the row
            // disabled, so it cannot start a download.
            if (AppUtils.compareVersions(latestVersion, versionName) > 0) {
                tvXinbanben.setText("有新版本");
                tvXinbanben.setTextColor(getResources().getColor(R.color.colorRed));
                clItem1.setEnabled(true);
            } else {
                clItem1.setEnabled(false);
            }
        } catch (Exception e) {
            clItem1.setEnabled(false);
            e.printStackTrace();
        }


    }

    /**
     * Dispatches taps by view id; ids not listed fall through and do nothing, and any exception is
     * only logged.
     */
    public void onclick(View view) {
        Intent intent;
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;
                // This row is clickable only when onCreate found a newer version. The positive
                // button starts downloadUpdate and the negative one just closes the dialog.
                case R.id.cl_item1:
                    try {
                        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
                        normalDialog.setTitle("发现新版本");
                        normalDialog.setMessage("是否更新到最新版本？");
                        normalDialog.setPositiveButton("更新",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        downloadUpdate();
                                    }
                                });
                        normalDialog.setNegativeButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        // 显示
                        normalDialog.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                // The rating and agreement rows pass a title and a url extra; the cooperation row
                // passes the raw cooperation text instead.
                case R.id.cl_item2:
                    intent = new Intent(this, Web3Activity.class);
                    intent.putExtra("title", "评分");
                    intent.putExtra("url", rateUrl);
                    startActivity(intent);
                    break;
                case R.id.cl_item3:
                    intent = new Intent(this, HezuoQiatanActivity.class);
                    intent.putExtra("cooperation", cooperation);
                    startActivity(intent);
                    break;
                case R.id.cl_item4:
                    intent = new Intent(this, XieyiActivity.class);
                    intent.putExtra("title", "协议详情");
                    intent.putExtra("url", agreementUrl);
                    startActivity(intent);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
