/*
 * Retrofit: one GET of apps.json, relative to the base URL, yielding the available apps.
 */
package io.calvaza.companion.network;

import io.calvaza.companion.model.network.JsonAvailableApp;

import java.util.List;

import retrofit2.http.GET;
import rx.Single;

public interface ApiService {

    @GET("apps.json")
    Single<List<JsonAvailableApp>> availableApps();
}
