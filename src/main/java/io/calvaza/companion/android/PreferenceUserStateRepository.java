/*
 * Keeps a single admin flag in SharedPreferences: isAdmin reads it with false as the default when
 * it was never stored, and setUserAdmin only ever writes true, so this class offers no way to
 * clear it.
 */
package io.calvaza.companion.android;

import android.content.SharedPreferences;

import io.calvaza.companion.repository.UserStateRepository;

public class PreferenceUserStateRepository implements UserStateRepository {

    private static final String KEY_IS_ADMIN = "is-user-admin";
    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public PreferenceUserStateRepository(SharedPreferences preferences, SharedPreferences.Editor editor) {
        this.preferences = preferences;
        this.editor = editor;
    }

    @Override
    public boolean isAdmin() {
        return preferences.getBoolean(KEY_IS_ADMIN, false);
    }

    @Override
    public void setUserAdmin() {
        editor.putBoolean(KEY_IS_ADMIN, true).apply();
    }
}
