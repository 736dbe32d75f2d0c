/*
 * Whether the user is admin; it can be set but never cleared.
 */
package io.calvaza.companion.repository;

public interface UserStateRepository {

    boolean isAdmin();

    void setUserAdmin();
}
