/*
 * Stores the followed apps: streams them all, adds one by id and channel, removes one by
 * reference.
 */
package io.calvaza.companion.repository;

import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.ReleaseChannel;

import rx.Observable;

public interface ApplicationsRepository {

    Observable<AppMetadata> getApplications();

    void add(String applicationId, ReleaseChannel channel);

    void remove(String reference);
}
