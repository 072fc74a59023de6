/*
 * Shows an agreement PDF in a PDFView. The PDF comes either from bytes passed in the launching
 * Intent or, when the "isTongguo" extra is true, from a download of agreementUrl into a file named
 * after the seller id. onCreate reads the extras, sets saveDir and fileName, and only then starts
 * PdfDownloadTask. The task fills pdfFile on a background thread, and its onPostExecute reads
 * pdfFile on the UI thread to load the view. agreementUrl is static, so every instance shares the
 * value last written by onCreate.
 */
package com.solraro.demo.mine;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.util.AppUtils;

import com.github.barteksc.pdfviewer.PDFView;
import com.solraro.demo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/*
 * 上家协议pdf展示页面
 * 审核通过时先按agreementUrl下载pdf保存到本地再显示，否则直接显示传入的pdf字节数据
 */

public class ShangjiaXieyiActivity extends AppCompatActivity {
    //pdf下载地址
    public static String agreementUrl;
    //保存文件夹路径
    public String saveDir;
    //pdf文件名
    public String fileName;
    /**
     * Set by the download task only after a 200 response. It is reset to null on any exception,
     * and onPostExecute reads null as failure. For any other response code it keeps its previous
     * value, which is null on a new activity.
     */
    public File pdfFile;
    //PDFview
    public PDFView pdfView;

    //下载文件进行保存操作
    public class PdfDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Ignores its arguments and reads agreementUrl, saveDir and fileName from fields, so those
         * must be set before execute(). It always returns the same string, so success is reported
         * only through pdfFile.
         */
        @Override
        public String doInBackground(String... strings) {
            InputStream is = null;
            FileOutputStream fos = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(agreementUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Charset", "UTF-8");
                connection.setDoInput(true);
                // Only the connect step is bounded, to 3000 ms.
                connection.setConnectTimeout(3000);
                connection.connect();

                // Any status other than 200 skips writing entirely, and nothing is saved.
                if (200 == connection.getResponseCode()) {
                    byte[] bytes = new byte[1024];
                    //获取服务器响应的输入流，进行存储
                    is = connection.getInputStream();

                    // The path is saveDir plus "/" plus fileName, e.g. ".../DCIM/hotelapp" and
                    // "123.pdf" give ".../DCIM/hotelapp/123.pdf". mkdirs creates the missing
                    // folders first.
                    pdfFile = new File(saveDir + "/", fileName);
                    pdfFile.getParentFile().mkdirs();
                    if (!pdfFile.exists()) {
                        //文件不存在时新建一个文件
                        pdfFile.createNewFile();
                    }
                    // Opening the stream truncates any earlier copy, so a repeat download
                    // overwrites rather than appends.
                    fos = new FileOutputStream(pdfFile);
                    int len;
                    // read fills at most 1024 bytes per pass and returns -1 at end of stream,
                    // which ends the loop. Only len bytes are written, so the last partial buffer
                    // is not padded.
                    while (0 < (len = is.read(bytes))) {
                        //通过输出流将bytes写入文件中
                        fos.write(bytes, 0, len);
                    }
                    fos.flush();
                    fos.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                // Bytes already written before the error stay on disk. Only the null marker tells
                // onPostExecute to show the failure toast.
                pdfFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                pdfFile = null;
            } finally {
                // Each stream is closed in its own try, so a failure closing one still lets the
                // other close and the connection disconnect.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
            return "下载完成";
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);

            // Runs on the UI thread after doInBackground, which makes it safe to touch pdfView and
            // show a toast here.
            if (pdfFile == null) {
                AppUtils.showToast(ShangjiaXieyiActivity.this, "文件下载失败");
                return;
            }
            //加载下载到本地的pdf文件
            PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
            configurator.defaultPage(0);
            configurator.enableSwipe(true);
            configurator.enableAnnotationRendering(true);
            configurator.spacing(60);
            configurator.load();
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shangjia_xieyi);
        //状态栏透明，布局延伸到状态栏下
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        //需显示的pdf文件字节流
        byte[] pdfBytes =  getIntent().getByteArrayExtra("pdf");
        //pdf文档下载地址
        agreementUrl =  getIntent().getStringExtra("agreementUrl");
        //获取seller_id
        String seller_id =  getIntent().getStringExtra("sellerId");
        // Defaults to false, so a missing extra takes the bytes path.
        boolean isTongguo = getIntent().getBooleanExtra("isTongguo", false);

        ImageView ivXiazai = (ImageView) findViewById(R.id.iv_xiazai);
        pdfView = (PDFView) findViewById(R.id.pdfView);

        if (isTongguo) {
            //设置下载图标可见
            ivXiazai.setVisibility(View.VISIBLE);
            //设置需要新建的文件名
            fileName = seller_id+".pdf";
            //设置保存路径，优先选择可用的外部存储空间
            if (Environment.getExternalStorageState().equals
                    (Environment.MEDIA_MOUNTED)) {
                // Uses shared external storage when it is mounted. Otherwise it uses the app's
                // private files directory with the same "/DCIM/hotelapp" subpath.
                saveDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/hotelapp";
            } else {
                //放置在应用内部的files目录下
                saveDir = getFilesDir().getAbsolutePath() + "/DCIM/hotelapp";
            }
            // Started only after fileName and saveDir are set, because doInBackground reads both.
            new PdfDownloadTask().execute();
        } else {
            //隐藏下载按钮
            ivXiazai.setVisibility(View.INVISIBLE);
            //直接加载传入的pdf数据，没有文件需要下载
            PDFView.Configurator configurator = pdfView.fromBytes(pdfBytes);
            configurator.defaultPage(0);
            configurator.enableSwipe(true);
            configurator.enableAnnotationRendering(true);
            configurator.spacing(60);
            configurator.load();
        }

    }

    /**
     * The download icon only confirms with a toast. The file itself was written by PdfDownloadTask
     * when the screen opened.
     */
    public void onclick(View v){
        try {
            switch (v.getId()) {
                //点击返回按钮，结束当前界面
                case R.id.iv_return:
                    finish();
                    break;
                //点击下载保存按钮
                case R.id.iv_xiazai:
                    AppUtils.showToast(ShangjiaXieyiActivity.this,"文件已下载保存到本地");
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
