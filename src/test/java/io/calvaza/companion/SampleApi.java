/*
 * JUnit rule and polling helpers for tests against the sample API. before() clears the default
 * shared preferences and starts a MockWebServer whose dispatcher answers each request with the
 * file at the same path under stubs/sample, or 404; after() shuts it down. idle and await
 * alternate real sleeps with advancing the Robolectric main looper, so io threads and main-thread
 * callbacks both progress.
 */
package io.calvaza.companion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.android.utils.injectors.ApplicationInjector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.rules.ExternalResource;

/**
 * Test rule: serves stubs/sample on the port that api_host names, with a clean followed list.
 */
public class SampleApi extends ExternalResource {

    /**
     * Its port must match the one passed to server.start below.
     */
    public static final String BASE = "http://localhost:8765/";

    public final MockWebServer server = new MockWebServer();

    @Override
    protected void before() throws IOException {
        // commit writes synchronously, so the clear is done before any test reads preferences.
        ApplicationInjector.defaultSharedPreferences().edit().clear().commit();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The encoded path is joined under stubs/sample relative to the working directory,
                // so a request for /apps.json reads stubs/sample/apps.json.
                Path file = Paths.get("stubs/sample", request.getRequestUrl().encodedPath());
                try {
                    return new MockResponse().setBody(new Buffer().write(Files.readAllBytes(file)));
                } catch (IOException e) {
                    return new MockResponse().setResponseCode(404);
                }
            }
        });
        server.start(8765);
    }

    @Override
    protected void after() {
        try {
            server.shutdown();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper, its clock too, until the condition holds, while the io threads work. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        if (!idle(10000, condition)) {
            throw new AssertionError("timed out");
        }
    }

    public static boolean idle(long millis, BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 10 ms of real time and advances the looper's clock 10 ms; a condition
        // already true costs no pass.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // Checked once more so the caller learns whether the condition or the deadline ended the
        // loop.
        return done.getAsBoolean();
    }

    /** The launcher's only row, once its name and installed version have loaded. */
    public static View loadedRow(Activity activity) throws InterruptedException {
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        SampleApi.await(() -> list.getChildCount() == 1
                && ((TextView) list.getChildAt(0).findViewById(R.id.application_name)).length() > 0
                && ((TextView) list.getChildAt(0).findViewById(R.id.installed_version)).getText() != null);
        return list.getChildAt(0);
    }
}
