package io.calvaza.companion.network;

import io.calvaza.companion.model.network.JsonMetadata;

import retrofit2.http.GET;
import retrofit2.http.Path;
import rx.Single;

public interface MetadataService {

    /**
     * The same path that AndroidApplicationManager.addFromUrl accepts as a link.
     */
    @GET("{applicationId}/android/{channel}/metadata.json")
    Single<JsonMetadata> metadata(@Path("applicationId") String applicationId, @Path("channel") String channel);
}
