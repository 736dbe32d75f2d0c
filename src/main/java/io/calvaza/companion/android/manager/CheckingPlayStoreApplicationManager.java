/*
 * Wraps another ApplicationManager and forwards each call to it unchanged except getMarketIntent,
 * which first checks over HTTP that the store serves a details page for the application. The
 * market Intent therefore comes from the wrapped manager only when that page answers with status
 * 200, and callers receive null otherwise.
 */
package io.calvaza.companion.android.manager;

import android.content.Intent;
import android.content.IntentSender;

import io.calvaza.companion.manager.ApplicationManager;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.AppVersion;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Completable;
import rx.Single;
import rx.functions.Func0;

public class CheckingPlayStoreApplicationManager implements ApplicationManager {

    private final ApplicationManager innerManager;
    private final OkHttpClient okHttpClient;

    public CheckingPlayStoreApplicationManager(ApplicationManager innerManager, OkHttpClient okHttpClient) {
        this.innerManager = innerManager;
        this.okHttpClient = okHttpClient;
    }

    @Override
    public Single<String> iconUri(AppMetadata metadata) {
        return innerManager.iconUri(metadata);
    }

    @Override
    public Single<String> appName(AppMetadata metadata) {
        return innerManager.appName(metadata);
    }

    @Override
    public Single<AppVersion> getInstalledVersion(AppMetadata metadata) {
        return innerManager.getInstalledVersion(metadata);
    }

    @Override
    public Single<AppVersion> getUpToDateVersion(AppMetadata metadata) {
        return innerManager.getUpToDateVersion(metadata);
    }

    @Override
    public Intent getLaunchIntent(AppMetadata metadata) {
        return innerManager.getLaunchIntent(metadata);
    }

    @Override
    public IntentSender getLaunchIntentSender(AppMetadata metadata) {
        return innerManager.getLaunchIntentSender(metadata);
    }

    @Override
    public Single<Intent> getDeleteIntent(AppMetadata metadata) {
        return innerManager.getDeleteIntent(metadata);
    }

    @Override
    public Single<Intent> getInstallIntent(AppMetadata metadata) {
        return innerManager.getInstallIntent(metadata);
    }

    @Override
    public Single<Intent> getMarketIntent(final AppMetadata appMetadata) {

        // Deferred so each subscription, including each retry, sends a fresh HEAD request;
        // execute() blocks the subscribing thread.
        return Single.defer(new Func0<Single<Intent>>() {
            @Override
            public Single<Intent> call() {

                try {
                    Call call = okHttpClient.newCall(new Request.Builder()
                            .head()
                            .url("https://market.android.com/details?id=" + appMetadata.getApplicationId())
                            .build());
                    Response response = call.execute();
                    // Only the status is used, so the response is closed right away, before the
                    // status check.
                    response.close();
                    // Only status 200 hands over to the wrapped manager's market Intent; any other
                    // status, such as 404 for an unlisted id, yields a Single emitting null rather
                    // than an error.
                    if (response.code() == 200) {
                        return innerManager.getMarketIntent(appMetadata);
                    } else {
                        return Single.just(null);
                    }
                } catch (IOException e) {
                    return Single.error(e);
                }
            }
        }).retry(2);
    }

    @Override
    public Single<Intent> getSettingsIntent(AppMetadata metadata) {
        return innerManager.getSettingsIntent(metadata);
    }

    @Override
    public Completable addFromUrl(String url) {
        return innerManager.addFromUrl(url);
    }
}
