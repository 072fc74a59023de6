/*
 * Drives an APK download for HomeFragment through xUtils progress callbacks. onStarted creates a
 * DownloadDialog, stores it on the host and shows it, onLoading sets its percentage, and onSuccess
 * dismisses it and opens the package installer on the downloaded file. The cancel, error, wait and
 * finish callbacks have empty bodies.
 */
package app.home;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.solraro.demo.DownloadDialog;

import java.io.File;

// apk下载处理器
public class ApkDownloadListener implements org.xutils.common.Callback.ProgressCallback<File> {
  public final HomeFragment host;

  @Override
  public void onCancelled(org.xutils.common.Callback.CancelledException signature) {}

  @Override
  public void onError(Throwable cause, boolean isOnCallback) {}

  @Override
  public void onStarted() {
    host.downloadDialog = new DownloadDialog(host.getActivity());
    host.downloadDialog.show();
  }

  @Override
  public void onLoading(final long total, final long current, boolean isDownloading) {
    // The guard skips updates while the size is unknown or zero, which avoids dividing by zero.
    // For example, 3 MB of 12 MB gives 3*100/12 = 25.
    if (total > 0) host.downloadDialog.setProgress((int) (current * 100 / total));
  }

  @Override
  public void onWaiting() {}

  @Override
  public void onSuccess(File apk) {
    host.downloadDialog.dismiss();
    Intent install = new Intent(Intent.ACTION_VIEW);
    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    Uri data;
    // From Android N on, a file URI can't be handed to another app, so the file is exposed through
    // the FileProvider authority and given a read-permission flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      data = FileProvider.getUriForFile(host.getActivity(), "com.solraro.demo.fileProvider", apk);
    } else {
      data = Uri.fromFile(apk);
    }
    install.setDataAndType(data, "application/vnd.android.package-archive");
    host.startActivity(install);
  }

  @Override
  public void onFinished() {}

  public ApkDownloadListener(HomeFragment host) {
    this.host = host;
  }
}
