/*
 * Shows either an install or update button, or a downloading label with a circular progress for
 * one app, depending on whether InstallApkService has that app enqueued. While attached to a
 * window it binds to the service and listens for download progress broadcasts. The binder answers
 * whether the app is enqueued, and the broadcasts drive the progress indicator. attachApp picks
 * the app the view follows, and a click sends an enqueue request to the service. Until the service
 * connects, refreshes do nothing and clicks are ignored.
 */
package io.calvaza.companion.view;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatButton;

import io.calvaza.companion.R;
import io.calvaza.companion.android.manager.AndroidApplicationManager;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.service.InstallApkService;

/**
 * Custom button to manage the download of an update while displaying a progress state of the enqueued or already running download.
 */
public class DownloadApkButton extends FrameLayout implements ServiceConnection, View.OnClickListener {

    private final AppCompatButton button;
    private final View downloadingLabel;
    private final ProgressIndicatorView progress;

    /**
     * Receives progress broadcasts for every app and acts only on those whose reference matches
     * the attached app.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (appMetadata == null) {
                return;
            }

            // This local shadows the field, so the comparison below reaches the attached app
            // through DownloadApkButton.this.
            AppMetadata appMetadata = (AppMetadata) intent.getSerializableExtra(AndroidApplicationManager.EXTRA_APP_METADATA);

            if (appMetadata.getReference().equals(DownloadApkButton.this.appMetadata.getReference())) {
                // Syncs the button and label visibility with the service queue before the progress
                // itself is updated.
                refreshState();
                long totalBytes = intent.getLongExtra(AndroidApplicationManager.EXTRA_TOTAL_BYTES, 0);
                long readBytes = intent.getLongExtra(AndroidApplicationManager.EXTRA_READ_BYTES, 0);

                // A total of 0 means the size is not known yet. The indicator keeps spinning, and
                // the division below is never reached with a zero total.
                if (totalBytes == 0) {
                    progress.setIndeterminate();
                } else if (readBytes == totalBytes) { // Download finished
                    // Always hide progress when finished.
                    progress.setVisibility(View.GONE);
                    downloadingLabel.setVisibility(View.GONE);
                    button.setVisibility(View.VISIBLE);
                } else {
                    // Example: 300 of 1200 bytes read gives 0.25, which the indicator draws as a
                    // quarter circle.
                    progress.setProgressWithAnimation((float) readBytes / totalBytes);
                }
            }
        }
    };

    /**
     * Null until onServiceConnected and again after onServiceDisconnected; refreshState and
     * onClick return early while it is null.
     */
    private InstallApkService.InstallApkServiceBinder serviceBinder;
    private AppMetadata appMetadata;

    public DownloadApkButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.view_download_apk_button, this);

        button = findViewById(R.id.button);
        downloadingLabel = findViewById(R.id.downloading);
        button.setOnClickListener(this);
        progress = findViewById(R.id.progress);
    }

    public void attachApp(AppMetadata app) {
        this.appMetadata = app;
        // May run before the service connects; refreshState then returns early, and
        // onServiceConnected refreshes again once the binder arrives.
        refreshState();
    }

    private void refreshState() {
        // Cannot refresh at the moment.
        if (serviceBinder == null) {
            return;
        }

        // An enqueued app shows the label and progress in place of the button; otherwise only the
        // button is shown.
        if (serviceBinder.isEnqueued(appMetadata)) {
            progress.setVisibility(View.VISIBLE);
            downloadingLabel.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        } else {
            progress.setVisibility(View.GONE);
            downloadingLabel.setVisibility(View.GONE);
            button.setVisibility(View.VISIBLE);
        }
    }

    public void setText(@StringRes int resId) {
        this.button.setText(resId);
        requestLayout();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both are undone in onDetachedFromWindow, so each attach must be paired with one detach.
        getContext().registerReceiver(broadcastReceiver, new IntentFilter(AndroidApplicationManager.ACTION_APK_DOWNLOAD_PROGRESS));
        getContext().bindService(new Intent(getContext(), InstallApkService.class), this, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDetachedFromWindow() {
        getContext().unbindService(this);
        getContext().unregisterReceiver(broadcastReceiver);
        super.onDetachedFromWindow();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.serviceBinder = (InstallApkService.InstallApkServiceBinder) service;
        // Catches up on an app attached before the connection existed.
        refreshState();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        this.serviceBinder = null;
    }

    @Override
    public void onClick(View v) {
        if (serviceBinder == null || appMetadata == null) {
            return;
        }

        Intent intent = new Intent(getContext(), InstallApkService.class)
            .setAction(InstallApkService.ACTION_ENQUEUE)
            .putExtra(InstallApkService.EXTRA_APP, appMetadata);

        // The service is started, not only bound, with the enqueue action and the app as an extra.
        getContext().startService(intent);

        // Switches to the downloading state at once, without waiting for the first progress
        // broadcast.
        downloadingLabel.setVisibility(View.VISIBLE);
        progress.setVisibility(View.VISIBLE);
        button.setVisibility(View.GONE);
    }
}
