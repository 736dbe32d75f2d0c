/*
 * Removes the app carried in its intent extra from the followed list, by reference, and finishes
 * inside onCreate without setting any content.
 */
package io.calvaza.companion.activity;

import android.app.Activity;
import android.os.Bundle;

import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.model.AppMetadata;

/**
 * Started from the options sheet: removes the app from the followed list, then closes.
 */
public class RemoveFromListActivity extends Activity {

    public static final String EXTRA_APP_METADATA = "io.calvaza.companion.extras.APP_METADATA";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppMetadata app = (AppMetadata) getIntent().getSerializableExtra(EXTRA_APP_METADATA);
        // A missing extra removes nothing, but the activity still finishes.
        if (app != null) {
            ApplicationsRepositoryInjector.applicationsRepository().remove(app.getReference());
        }
        finish();
    }
}
