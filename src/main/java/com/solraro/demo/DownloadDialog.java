package com.solraro.demo;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog shown while the new APK downloads (HomeFragment's update prompt through
 * ApkDownloadListener, and AboutActivity). The progress is a percentage from 0 to 100.
 */
public class DownloadDialog extends Dialog {
    public ProgressBar progressBar;
    public TextView percentText;

    public DownloadDialog(Context context) {
        super(context);
        setContentView(R.layout.dialog_download);
        // The user can dismiss it (back or a tap outside), e.g. after a failed download; the
        // listener dismisses it on success.
        setCanceledOnTouchOutside(true);
        progressBar = findViewById(R.id.pb_progress);
        percentText = findViewById(R.id.tv_progress);
        setProgress(0);
    }

    public void setProgress(int percent) {
        progressBar.setProgress(percent);
        percentText.setText(percent + "%");
    }
}
