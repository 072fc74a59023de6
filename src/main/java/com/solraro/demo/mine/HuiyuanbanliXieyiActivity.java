/*
 * Downloads an agreement PDF from the URL passed in the intent, stores it as <id>.pdf in a
 * DCIM/sampleapp folder and shows it in a PDFView. DownloadPdfTask fetches and writes the file on
 * a background thread, then loads the view on the main thread. saveAsImage later walks the loaded
 * pages on its own thread, has the main thread draw each one into a bitmap, stacks them with
 * mergeBitmaps and writes <id>.jpg in the same folder. File names built from the id pass through
 * resolveInDir, which refuses any name that would land outside the folder, and messageHandler
 * carries the save result back as a toast.
 */
package com.solraro.demo.mine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.solraro.demo.R;

import common.base.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.FutureTask;

public class HuiyuanbanliXieyiActivity extends AppCompatActivity {
    /**
     * Static, so any DownloadPdfTask reads the URL from the most recently created instance.
     */
    public static String agreementUrl;
    public Handler messageHandler;
    public PDFView pdfView;
    public String agreementId;
    public String fileName, saveDir;
    public File pdfFile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huiyuanbanli_xieyi);
        AppUtils.setStatusBar(this, true, R.color.colorWhite);              //初始化状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        agreementUrl = getIntent().getStringExtra("agreementUrl");
        agreementId = getIntent().getStringExtra("id");
        // String concatenation turns a missing id into "null.pdf".
        fileName = agreementId + ".pdf";
        String rootPath;
        // External storage is used only when it is mounted; otherwise the app's internal files
        // folder holds the DCIM/sampleapp path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            rootPath = getFilesDir().getAbsolutePath();
        }
        saveDir = rootPath + "/DCIM/sampleapp";
        pdfView = findViewById(R.id.pdfView);
        // The download starts before messageHandler exists; only saveAsImage uses the handler, and
        // that runs after a click.
        new DownloadPdfTask().execute();

        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Any message means the JPEG was written; its content is ignored.
                AppUtils.showToast(HuiyuanbanliXieyiActivity.this,"已保存至手机相册");
            }
        };
    }

    public void onclick(View view) {
        try {
            switch (view.getId()) {
                case R.id.tv_return:
                    finish();
                    break;

                case R.id.tv_save:
                    saveAsImage();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * doInBackground runs off the main thread and sets pdfFile; onPostExecute then reads it on the
     * main thread.
     */
    public class DownloadPdfTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... strings) {
            try {
                URL agreementURL = new URL(agreementUrl);
                //通过url.openConnection()返回一个URLConnection的示例，该实例代表着应用程序和URL之间的通信链接。
                HttpURLConnection httpConn = (HttpURLConnection) agreementURL.openConnection();
                httpConn.setRequestMethod("GET");
                httpConn.setRequestProperty("Charset", "UTF-8");
                httpConn.setDoInput(true);
                // Connecting gives up after 3000 ms and throws, which the IOException branch turns
                // into the failure toast.
                httpConn.setConnectTimeout(3000);
                httpConn.connect();
                // Any status other than 200 writes no file and leaves pdfFile null, so
                // onPostExecute shows "文件下载失败".
                if (200 == httpConn.getResponseCode()) {
                    byte[] bytes = new byte[1024];
                    InputStream inputStream = httpConn.getInputStream();
                    // An id that resolves outside saveDir throws here and ends as the failure
                    // toast.
                    pdfFile = resolveInDir(saveDir, fileName);
                    pdfFile.getParentFile().mkdirs();
                    if (!pdfFile.exists()) {
                        pdfFile.createNewFile();
                    }
                    FileOutputStream stream = new FileOutputStream(pdfFile);
                    int count;
                    // Copies 1024-byte chunks until read returns -1 at the end of the stream.
                    while ((count = inputStream.read(bytes)) > 0) {
                        stream.write(bytes, 0, count);
                    }
                    stream.flush();
                    stream.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                pdfFile = null;
            } catch (IOException e) {
                e.printStackTrace();
                pdfFile = null;
            }
            return "下载完成";
        }

        @Override
        public void onPostExecute(String s) {
            // null covers every failure path: a bad URL, an IO error or a non-200 status.
            if (pdfFile == null) {
                AppUtils.showToast(HuiyuanbanliXieyiActivity.this, "文件下载失败");
                return;
            }
            PDFView.Configurator configurator = pdfView.fromFile(pdfFile);
            configurator.defaultPage(0);
            configurator.enableSwipe(true);
            configurator.enableAnnotationRendering(true);
            configurator.spacing(60);
            configurator.load();

            super.onPostExecute(s);
        }

        @Override
        public void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }
    }

    /**
     * Both paths are made canonical, so "." and ".." are resolved first. With base /a/b, the name
     * "x.pdf" gives /a/b/x.pdf and passes, while "../x.pdf" gives /a/x.pdf, which lacks the
     * "/a/b/" prefix and throws; a name that resolves to the folder itself also throws.
     */
    private static File resolveInDir(String dir, String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File file = new File(base, name).getCanonicalFile();
        if (!file.getPath().startsWith(base.getPath() + File.separator)) {
            throw new IOException("Invalid file name: " + name);
        }
        return file;
    }

    /**
     * Stacks the bitmaps top to bottom at x 0. The result is as wide as the widest and as tall as
     * all heights added, so widths 1080 and 1000 with heights 1500 and 1400 give 1080 by 2900.
     * Each input is recycled after drawing and can't be used again. With no bitmaps both sizes
     * stay 0 and Bitmap.createBitmap throws.
     */
    public final Bitmap mergeBitmaps(Bitmap... bitmaps) {
        int height = 0;
        int width = 0;
        for (Bitmap bitmap : bitmaps) {
            int h = bitmap.getHeight();
            height += h;
            if (width < bitmap.getWidth()) {
                width = bitmap.getWidth();
            }
        }

        //新建空的图片以及画布
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int h = 0;
        for (int j = 0; j < bitmaps.length; j++) {
            canvas.drawBitmap(bitmaps[j], 0, h, null);
            h += bitmaps[j].getHeight();
            bitmaps[j].recycle();
        }

        return bitmap;
    }

    /**
     * Runs on a new thread. It has the main thread render each page, merges them and writes
     * <agreementId>.jpg at quality 100, then posts to messageHandler so the toast shows on the
     * main thread. Any exception is printed and no toast appears.
     */
    public void saveAsImage() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                FileOutputStream fos = null;
                try {
                    String rootPath;
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/sampleapp";
                    } else {
                        rootPath = getFilesDir().getAbsolutePath() + "/DCIM/sampleapp";
                    }
                    File file = new File(rootPath);
                    if (!file.exists()) {
                        file.mkdirs();
                    }

                    // The page count is read from this background thread; there is one bitmap per
                    // page.
                    Bitmap[] bitmaps = new Bitmap[pdfView.getPageCount()];

                    for (int i = 0; i < pdfView.getPageCount(); i++) {
                        // The view is moved and drawn on the main thread; this thread only waits.
                        final int page = i;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.jumpTo(page);
                            }
                        });
                        //等待页面绘制
                        Thread.sleep(300);

                        // Each page bitmap is the view's width by its optimal page height, cast
                        // down to whole pixels.
                        bitmaps[i] = Bitmap.createBitmap(pdfView.getWidth(), (int) pdfView.getOptimalPageHeight(), Bitmap.Config.ARGB_8888);
                        final Canvas canvas = new Canvas(bitmaps[i]);
                        FutureTask<Void> drawn = new FutureTask<Void>(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.draw(canvas);
                            }
                        }, null);
                        runOnUiThread(drawn);
                        // get blocks until the main thread has drawn the page and rethrows a
                        // drawing failure as ExecutionException, which the outer catch handles.
                        drawn.get();
                    }

                    Bitmap bitmap = mergeBitmaps(bitmaps);
                    // The JPEG name also passes through resolveInDir, so an id that leads outside
                    // rootPath throws before anything is written.
                    File jpgFile = resolveInDir(rootPath, agreementId + ".jpg");
                    fos = new FileOutputStream(jpgFile);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    fos.close();

                    messageHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If the failure came before the stream was opened, fos is null and this close
                    // throws; the inner catch prints that.
                    try {
                        fos.close();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });

        thread.start();
    }
}
