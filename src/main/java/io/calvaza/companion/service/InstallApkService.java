/*
 * Started service that takes ACTION_ENQUEUE intents carrying an AppMetadata and works through them
 * on one background thread in arrival order. The enqueued set, also read by bound clients through
 * the binder, turns away a request for a reference already waiting or running. The worker takes
 * the reference out in finally, whatever the outcome.
 */
package io.calvaza.companion.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import io.calvaza.companion.injector.ManagersInjector;
import io.calvaza.companion.model.AppMetadata;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the enqueued apps' APKs one after another, then starts the package installer for each.
 * An app stays enqueued, by its reference, until its download has ended, failed or not.
 */
public class InstallApkService extends Service {

    public static final String ACTION_ENQUEUE = "io.calvaza.companion.ACTION_ENQUEUE";
    public static final String EXTRA_APP = "io.calvaza.companion.EXTRA_APP";

    /**
     * Synchronized because onStartCommand adds on the main thread, the worker removes, and binder
     * callers read.
     */
    private final Set<String> enqueued = Collections.synchronizedSet(new HashSet<String>());
    private final ExecutorService downloads = Executors.newSingleThreadExecutor();
    private final IBinder binder = new InstallApkServiceBinder();

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        if (intent != null && ACTION_ENQUEUE.equals(intent.getAction())) {
            final AppMetadata app = (AppMetadata) intent.getSerializableExtra(EXTRA_APP);
            // add returns false for a reference already queued, so that duplicate intent is
            // ignored.
            if (app != null && enqueued.add(app.getReference())) {
                downloads.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // toBlocking().value() blocks this worker until the install intent
                            // arrives and rethrows a failure as a RuntimeException, caught below.
                            startActivity(ManagersInjector.applicationManager().getInstallIntent(app).toBlocking().value());
                        } catch (RuntimeException e) {
                            // A failed download only leaves the queue.
                        } finally {
                            enqueued.remove(app.getReference());
                            // Stops the service only if startId is the latest start request, so
                            // downloads enqueued later keep it running.
                            stopSelf(startId);
                        }
                    }
                });
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        downloads.shutdown();
        super.onDestroy();
    }

    public class InstallApkServiceBinder extends Binder {

        public boolean isEnqueued(AppMetadata app) {
            return app != null && enqueued.contains(app.getReference());
        }
    }
}
