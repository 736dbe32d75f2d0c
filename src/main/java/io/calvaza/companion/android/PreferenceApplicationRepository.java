/*
 * Stores the list of tracked applications in SharedPreferences. A string set under one key holds
 * one reference per application, and each reference owns three string entries (name, application
 * id, release channel) whose keys are a fixed prefix followed by the reference. add and remove
 * rewrite the set and those entries together in one editor batch. getApplications rebuilds
 * AppMetadata objects from them each time it is subscribed.
 */
package io.calvaza.companion.android;

import android.content.SharedPreferences;

import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.ReleaseChannel;
import io.calvaza.companion.repository.ApplicationsRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.functions.Func0;

public class PreferenceApplicationRepository implements ApplicationsRepository {

    /**
     * Key of the string set of references; each other entry's key is one of the prefixes below
     * followed by a reference from this set.
     */
    private static final String KEY_APPLICATIONS = "applications";
    private static final String KEY_TRACK = "app-track-";
    private static final String KEY_APPLICATION_ID = "app-id-";
    private static final String KEY_APPLICATION_NAME = "app-name-";

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferenceApplicationRepository(SharedPreferences preferences, SharedPreferences.Editor editor) {
        this.preferences = preferences;
        this.editor = editor;
    }

    @Override
    public Observable<AppMetadata> getApplications() {
        // Deferred so the preferences are read on each subscription, not when the Observable is
        // built; applications are emitted in lexicographic order of reference, and a missing name
        // or id comes back as an empty string.
        return Observable.defer(new Func0<Observable<AppMetadata>>() {
            @Override
            public Observable<AppMetadata> call() {

                List<String> references = new ArrayList<>();
                references.addAll(currentReferences());
                Collections.sort(references);
                List<AppMetadata> applications = new ArrayList<>();

                for (String reference : references) {
                    // The channel falls back to "dev" when absent and is read back with valueOf,
                    // matching the name() that add stores; a stored value that is not a constant
                    // name makes valueOf throw.
                    applications.add(AppMetadata.Builder.appMetadata()
                                    .withReference(reference)
                                    .withName(preferences.getString(KEY_APPLICATION_NAME + reference, ""))
                                    .withApplicationId(preferences.getString(KEY_APPLICATION_ID + reference, ""))
                                    .withChannel(ReleaseChannel.valueOf(preferences.getString(KEY_TRACK + reference, "dev")))
                                    .build()
                    );
                }

                return Observable.from(applications);
            }
        });
    }

    @Override
    public void add(String applicationId, ReleaseChannel channel) {

        String reference = "id-" + System.currentTimeMillis();
        Set<String> references = currentReferences();
        references.add(reference);
        editor.putStringSet(KEY_APPLICATIONS, references);
        // The application id doubles as the stored name.
        editor.putString(KEY_APPLICATION_NAME + reference, applicationId);
        editor.putString(KEY_APPLICATION_ID + reference, applicationId);
        editor.putString(KEY_TRACK + reference, channel.name());
        editor.apply();
    }

    @Override
    public void remove(String reference) {
        Set<String> references = currentReferences();
        references.remove(reference);
        editor.putStringSet(KEY_APPLICATIONS, references);
        editor.remove(KEY_APPLICATION_ID + reference);
        editor.remove(KEY_APPLICATION_NAME + reference);
        editor.remove(KEY_TRACK + reference);
        editor.apply();
    }

    // Copy, since the set returned by SharedPreferences must not be modified.
    private Set<String> currentReferences() {
        return new HashSet<>(preferences.getStringSet(KEY_APPLICATIONS, new HashSet<String>()));
    }
}
