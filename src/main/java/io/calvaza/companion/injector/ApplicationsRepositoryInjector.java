/*
 * Creates an ApplicationsRepository backed by the default SharedPreferences.
 */
package io.calvaza.companion.injector;

import io.calvaza.android.utils.injectors.ApplicationInjector;
import io.calvaza.companion.android.PreferenceApplicationRepository;
import io.calvaza.companion.repository.ApplicationsRepository;

public class ApplicationsRepositoryInjector {

    public static ApplicationsRepository applicationsRepository() {
        // The repository receives the preferences for reading and an editor from those same
        // preferences for writing. Each call returns a new repository.
        return new PreferenceApplicationRepository(
                ApplicationInjector.defaultSharedPreferences(),
                ApplicationInjector.defaultSharedPreferences().edit()
        );
    }
}
