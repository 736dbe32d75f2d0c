/*
 * Assembles the ApplicationManager the app uses. An AndroidApplicationManager is fed the
 * preference repository, the shared OkHttp clients, a Retrofit MetadataService, the PackageManager
 * and the download folder, then wrapped in a CheckingPlayStoreApplicationManager. Also builds the
 * API base URL shared with ApiServiceInjector.
 */
package io.calvaza.companion.injector;

import android.content.pm.PackageManager;

import io.calvaza.android.utils.injectors.ApplicationInjector;
import io.calvaza.companion.R;
import io.calvaza.companion.android.manager.AndroidApplicationManager;
import io.calvaza.companion.android.manager.CheckingPlayStoreApplicationManager;
import io.calvaza.companion.manager.ApplicationManager;
import io.calvaza.companion.network.MetadataService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ManagersInjector {

    public static ApplicationManager applicationManager() {
        // A fresh Retrofit is built on every call, configured like ApiServiceInjector's but used
        // here for MetadataService.
        Retrofit retrofit = new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(apiBaseUrl())
                .client(OkHttpInjector.apiOkHttpClient())
                .build();

        AndroidApplicationManager applicationManager = new AndroidApplicationManager(
                ApplicationInjector.applicationContext(),
                ApplicationsRepositoryInjector.applicationsRepository(),
                OkHttpInjector.downloadOkHttpClient(),
                retrofit.create(MetadataService.class),
                packageManager(),
                OkHttpInjector.cacheFolder(),
                apiBaseUrl());

        // Callers get the wrapper, which also receives the API client, while the inner manager
        // keeps the download client.
        return new CheckingPlayStoreApplicationManager(applicationManager, OkHttpInjector.apiOkHttpClient());
    }

    public static String apiBaseUrl() {
        // Joins the scheme and host string resources with "://", so the base URL has no path of
        // its own.
        return ApplicationInjector.applicationContext().getString(R.string.api_scheme) + "://" + ApplicationInjector.applicationContext().getString(R.string.api_host);
    }
    private static PackageManager packageManager() {
        return ApplicationInjector.applicationContext().getPackageManager();
    }
}
