/*
 * Holds the app's lazily built HTTP objects: one disk Cache, plus an API client and a download
 * client that both use that cache and the same kind of Basic-auth authenticator. It also picks the
 * folder for downloaded files. The Cache and both clients are created on the first call and reused
 * afterwards, while the authenticator is new on each call.
 */
package io.calvaza.companion.injector;

import io.calvaza.android.utils.injectors.ApplicationInjector;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

public class OkHttpInjector {
    /**
     * 100 * 1024 * 1024 = 104,857,600 bytes. The product is computed in int and fits before
     * widening to long.
     */
    private static final long CACHE_MAX_SIZE = 100 * 1024 * 1024; // 100MiB

    private static Cache httpCache;

    /**
     * Built on the first call over the internal cache directory and shared afterwards, since only
     * one Cache object may manage a directory.
     */
    public static Cache httpCache() {
        if (httpCache == null) {
            httpCache = new Cache(
                ApplicationInjector.applicationContext().getCacheDir(),
                CACHE_MAX_SIZE);
        }
        return httpCache;
    }

    /**
     * Prefers the external cache directory and falls back to internal storage when
     * getExternalCacheDir returns null, as it does when shared storage is unavailable.
     */
    public static File cacheFolder() {
        File externalCacheDir = ApplicationInjector.applicationContext().getExternalCacheDir();
        if (externalCacheDir == null) {
            externalCacheDir = ApplicationInjector.applicationContext().getCacheDir();
        }
        return externalCacheDir;
    }

    private static OkHttpClient apiOkHttpClient;

    public static OkHttpClient apiOkHttpClient() {
         if (apiOkHttpClient == null) {
             apiOkHttpClient = new OkHttpClient.Builder()
                .authenticator(okHttpAuthenticator())
                .cache(httpCache())
                .build();
         }
        return apiOkHttpClient;
    }

    private static OkHttpClient downloadOkHttpClient;

    public static OkHttpClient downloadOkHttpClient() {
        if (downloadOkHttpClient == null) {
            // Differs from the API client only by its 30-second connect timeout and one-minute
            // read timeout.
            downloadOkHttpClient = new OkHttpClient.Builder()
                .authenticator(okHttpAuthenticator())
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(1L, TimeUnit.MINUTES)
                    .cache(httpCache())
                    .build();
        }
        return downloadOkHttpClient;
    }

    public static Authenticator okHttpAuthenticator() {
        return new Authenticator() {
            @Override
            public Request authenticate(Route route, Response response) throws IOException {
                // OkHttp calls this after a 401 challenge. It repeats the failed request with a
                // Basic Authorization header built from fixed credentials.
                return response.request().newBuilder().header("Authorization", Credentials.basic("API_USERNAME", "API_PASSWORD")).build();
            }
        };
    }

}
