/*
 * Builds a Retrofit ApiService that decodes JSON with Gson and returns RxJava types, sending
 * requests through the shared, authenticated and cached API OkHttp client.
 */
package io.calvaza.companion.injector;

import io.calvaza.companion.network.ApiService;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiServiceInjector
{
    public static ApiService apiService()
    {
        // A new Retrofit and service are created on every call, using the base URL from
        // ManagersInjector.
        return new Retrofit.Builder()
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(ManagersInjector.apiBaseUrl())
                .client(OkHttpInjector.apiOkHttpClient())
                .build()
                .create(ApiService.class);
    }
}
