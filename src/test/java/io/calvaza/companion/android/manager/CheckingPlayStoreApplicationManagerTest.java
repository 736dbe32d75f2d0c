/*
 * Tests the store check. marketIntent builds an OkHttp client whose interceptor counts calls and
 * answers each request with the given status code, or throws IOException for a negative code. It
 * wraps a bare AndroidApplicationManager in CheckingPlayStoreApplicationManager and asks for a
 * market intent for com.example.notes.
 */
package io.calvaza.companion.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.ReleaseChannel;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Single;

@RunWith(RobolectricTestRunner.class)
public class CheckingPlayStoreApplicationManagerTest {

    /**
     * Counts requests, retries included; JUnit makes a new instance for each test, so the count
     * starts at zero.
     */
    private int calls;

    private Single<android.content.Intent> marketIntent(int code) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            calls++;
            // Each request must be a HEAD to the store's details URL for the app, so only the
            // status of the page is asked for.
            assertEquals("HEAD https://market.android.com/details?id=com.example.notes",
                    chain.request().method() + " " + chain.request().url());
            if (code < 0) {
                throw new IOException("offline");
            }
            // The interceptor returns without calling chain.proceed, so no request leaves the
            // test.
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1)
                    .code(code).message("-").body(ResponseBody.create(null, "")).build();
        }).build();
        // not ManagersInjector's manager: it would check the real store itself
        return new CheckingPlayStoreApplicationManager(new AndroidApplicationManager(
                RuntimeEnvironment.getApplication(), null, null, null, null, null, null), client)
                .getMarketIntent(AppMetadata.Builder.appMetadata().withApplicationId("com.example.notes")
                        .withChannel(ReleaseChannel.dev).withReference("r").build());
    }

    @Test
    public void listedAppGivesMarketIntent() {
        // A 200 gives an intent whose data is the market: URI for the app, after a single request.
        assertEquals("market://details?id=com.example.notes", marketIntent(200).toBlocking().value().getDataString());
        assertEquals(1, calls);
    }

    @Test
    public void unlistedAppGivesNull() {
        // A 404 gives a null intent value rather than an error.
        assertNull(marketIntent(404).toBlocking().value());
    }

    @Test
    public void networkErrorIsRetriedTwiceThenFails() {
        try {
            // A negative code makes every call throw, so the blocking value must fail with the
            // IOException as its cause.
            marketIntent(-1).toBlocking().value();
            fail();
        } catch (RuntimeException e) {
            assertEquals("offline", e.getCause().getMessage());
        }
        // Three calls are the first attempt plus two retries.
        assertEquals(3, calls);
    }
}
