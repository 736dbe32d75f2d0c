/*
 * Sets up process-wide state at startup: it stores the application for static lookups, then
 * registers activity lifecycle callbacks.
 */
package io.calvaza.companion;

import android.app.Application;

import io.calvaza.android.utils.ApplicationReference;
import io.calvaza.companion.activity.callbacks.RegisteringGrantPrivilegeReceiverLifecycleCallbacks;

public class CompanionApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first, since ApplicationInjector and DimensionUtils throw until it is set.
        ApplicationReference.setApplicationReference(this);
        registerActivityLifecycleCallbacks(new RegisteringGrantPrivilegeReceiverLifecycleCallbacks());
    }
}
