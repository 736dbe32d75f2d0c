/*
 * Static access points for the application, its context, its resources and the default shared
 * preferences, all resolved through ApplicationReference.
 */
package io.calvaza.android.utils.injectors;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import io.calvaza.android.utils.ApplicationReference;

public class ApplicationInjector {

    /**
     * Read once when the class is first loaded, so ApplicationReference must be set before any use
     * of this class; otherwise the initializer throws and the class cannot load.
     */
    private static final SharedPreferences
        DEFAULT_SHARED_PREFERENCES = PreferenceManager.getDefaultSharedPreferences(applicationContext());

    public static Application calvazaApplication() {
        return new ApplicationReference().getApplicationReference();
    }

    public static Context applicationContext() {
        return calvazaApplication().getApplicationContext();
    }

    public static Resources resources() {
        return applicationContext().getResources();
    }

    public static SharedPreferences defaultSharedPreferences() {
        return DEFAULT_SHARED_PREFERENCES;
    }
}
