/*
 * Runs the install flow from a row's button. The test creates InstallApkService, routes
 * bindService to its binder, records progress broadcasts, follows weather on beta and waits for
 * the row's download button. After the click it runs the ENQUEUE intent through the service and
 * holds the APK request on a latch while it sends a finished-download broadcast. It then releases
 * the request and checks the installer intent, the downloaded file's bytes, the last progress
 * broadcast and the row state.
 */
package io.calvaza.companion.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;

import io.calvaza.companion.R;
import io.calvaza.companion.SampleApi;
import io.calvaza.companion.activity.MainActivity;
import io.calvaza.companion.android.manager.AndroidApplicationManager;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.injector.OkHttpInjector;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.ReleaseChannel;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class InstallApkServiceTest {

    @Rule
    public final SampleApi api = new SampleApi();

    @Test
    public void downloadsTheApkWithProgressThenStartsTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only create() runs, so the test itself drives binding and start commands.
        ServiceController<InstallApkService> service = Robolectric.buildService(InstallApkService.class).create();
        InstallApkService.InstallApkServiceBinder binder = (InstallApkService.InstallApkServiceBinder) service.get().onBind(null);
        // Components that bind this service receive the real binder, so the row and the test share
        // the same service state.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, InstallApkService.class), binder);
        // Each entry is {read bytes, total bytes}, with -1 where an extra is missing.
        final List<long[]> progress = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                progress.add(new long[] {intent.getLongExtra(AndroidApplicationManager.EXTRA_READ_BYTES, -1),
                        intent.getLongExtra(AndroidApplicationManager.EXTRA_TOTAL_BYTES, -1)});
            }
        }, new IntentFilter(AndroidApplicationManager.ACTION_APK_DOWNLOAD_PROGRESS));

        // The weather metadata is read back from the repository, so the broadcast and isEnqueued
        // use the same reference the row shows.
        ApplicationsRepositoryInjector.applicationsRepository().add("com.example.weather", ReleaseChannel.beta);
        AppMetadata weather = ApplicationsRepositoryInjector.applicationsRepository().getApplications().toBlocking().single();
        View row = SampleApi.loadedRow(Robolectric.setupActivity(MainActivity.class));
        SampleApi.await(() -> row.findViewById(R.id.download_app).getVisibility() == View.VISIBLE);
        // Clearing these makes getNextStartedService below return the intent started by the click.
        shadowOf(app).clearStartedServices(); // the button's bind
        row.findViewById(R.id.button).performClick();
        // The click swaps the button for a progress view at once, before the service handles
        // anything.
        assertEquals(View.VISIBLE, row.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.button).getVisibility());

        // The APK waits until the row has had a finished download's broadcast while the app is still enqueued.
        final CountDownLatch apk = new CountDownLatch(1);
        // The wrapper delays only .apk requests and passes every request on to the usual
        // dispatcher.
        final Dispatcher sample = api.server.getDispatcher();
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                if (request.getPath().endsWith(".apk")) {
                    // The wait is capped at 10 seconds, so the request is served even if the latch
                    // is never counted down.
                    apk.await(10, TimeUnit.SECONDS);
                }
                return sample.dispatch(request);
            }
        });
        Intent enqueue = shadowOf(app).getNextStartedService();
        assertEquals(InstallApkService.ACTION_ENQUEUE, enqueue.getAction());
        // Start id 1 runs the enqueue intent, and the app stays enqueued because its APK request
        // is held.
        service.withIntent(enqueue).startCommand(0, 1);
        assertTrue(binder.isEnqueued(weather));
        // These are the bytes the server will return; they are used both for the fake broadcast
        // and for the file comparison.
        byte[] served = Files.readAllBytes(Paths.get("stubs/sample/com.example.weather/android/beta/app.apk"));
        // Read equal to total, sent while the app is still enqueued, acts as a finished download.
        app.sendBroadcast(new Intent(AndroidApplicationManager.ACTION_APK_DOWNLOAD_PROGRESS)
                .putExtra(AndroidApplicationManager.EXTRA_APP_METADATA, weather)
                .putExtra(AndroidApplicationManager.EXTRA_READ_BYTES, (long) served.length)
                .putExtra(AndroidApplicationManager.EXTRA_TOTAL_BYTES, (long) served.length));
        // Running the main looper lets the row handle the broadcast before it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // A finished broadcast makes the row hide the download state and show its button, even
        // though the service still holds the app.
        assertEquals(View.GONE, row.findViewById(R.id.downloading).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.button).getVisibility());
        apk.countDown();
        // Counting down lets the APK be served, and the wait ends once the service no longer lists
        // the app.
        SampleApi.await(() -> !binder.isEnqueued(weather));

        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        // The data URI uses the app's provider authority, and its last segment names the file
        // inside OkHttpInjector.cacheFolder().
        assertEquals("io.calvaza.companion.provider", installer.getData().getAuthority());
        File downloaded = new File(OkHttpInjector.cacheFolder(), installer.getData().getLastPathSegment());
        // The file must hold exactly the bytes the server sent.
        assertArrayEquals(served, Files.readAllBytes(downloaded.toPath()));
        // More than one broadcast means the fake one sent above plus at least one from the real
        // download.
        SampleApi.await(() -> progress.size() > 1);
        // The last broadcast reports read and total both equal to the APK size.
        assertArrayEquals(new long[] {served.length, served.length}, progress.get(progress.size() - 1));
        assertEquals(View.VISIBLE, row.findViewById(R.id.button).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.downloading).getVisibility());
        assertFalse(binder.isEnqueued(weather));
    }
}
