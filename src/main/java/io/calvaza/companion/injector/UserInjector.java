/*
 * Creates a UserStateRepository backed by the default SharedPreferences.
 */
package io.calvaza.companion.injector;

import io.calvaza.android.utils.injectors.ApplicationInjector;
import io.calvaza.companion.android.PreferenceUserStateRepository;
import io.calvaza.companion.repository.UserStateRepository;

public class UserInjector {

    public static UserStateRepository userStateRepository() {
        // The repository receives the preferences and an editor from them. Each call returns a new
        // repository.
        return new PreferenceUserStateRepository(
                ApplicationInjector.defaultSharedPreferences(),
                ApplicationInjector.defaultSharedPreferences().edit());
    }

}
