/*
 * Checks two properties of the OkHttp clients from OkHttpInjector. The API client must answer a
 * 401 by repeating the request with basic credentials, and the API and download clients must share
 * one cache object.
 */
package io.calvaza.companion.injector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import okhttp3.Credentials;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OkHttpInjectorTest {

    @Test
    public void retriesA401WithBasicCredentials() throws Exception {
        MockWebServer server = new MockWebServer();
        // Queued responses are served in order: first a 401, then a default 200.
        server.enqueue(new MockResponse().setResponseCode(401));
        server.enqueue(new MockResponse());
        server.start();
        try (Response response = OkHttpInjector.apiOkHttpClient()
                .newCall(new Request.Builder().url(server.url("/x")).build()).execute()) {
            assertEquals(200, response.code());
            // Two requests in total means exactly one retry.
            assertEquals(2, server.getRequestCount());
            // takeRequest returns requests in arrival order: the first has no Authorization header
            // and the second has the configured basic credentials.
            assertNull(server.takeRequest().getHeader("Authorization"));
            assertEquals(Credentials.basic("API_USERNAME", "API_PASSWORD"), server.takeRequest().getHeader("Authorization"));
        } finally {
            // Shutting down in finally stops the server even when an assertion fails.
            server.shutdown();
        }
    }

    @Test
    public void theApiAndDownloadClientsShareOneCacheOverTheCacheDirectory() {
        // assertSame checks identity, so both clients must hold the very same Cache instance, not
        // two caches over one folder.
        assertSame(OkHttpInjector.apiOkHttpClient().cache(), OkHttpInjector.downloadOkHttpClient().cache());
    }
}
