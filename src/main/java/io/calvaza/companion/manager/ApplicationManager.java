/*
 * Per-app operations on a followed app: icon, name, installed and newest versions, and intents to
 * launch, delete, install, open in the market or in settings, plus adding an app from a link. All
 * but the two launch methods are asynchronous, returning a Single or a Completable.
 */
package io.calvaza.companion.manager;

import android.content.Intent;
import android.content.IntentSender;

import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.AppVersion;

import rx.Completable;
import rx.Single;

public interface ApplicationManager {

    Single<String> iconUri(AppMetadata metadata);

    Single<String> appName(AppMetadata metadata);

    Single<AppVersion> getInstalledVersion(AppMetadata metadata);

    Single<AppVersion> getUpToDateVersion(AppMetadata metadata);

    Intent getLaunchIntent(AppMetadata metadata);

    IntentSender getLaunchIntentSender(AppMetadata metadata);

    Single<Intent> getDeleteIntent(AppMetadata metadata);

    Single<Intent> getInstallIntent(AppMetadata metadata);

    Single<Intent> getMarketIntent(AppMetadata metadata);

    Single<Intent> getSettingsIntent(AppMetadata metadata);

    Completable addFromUrl(String url);
}
