/*
 * Checks the followed-apps repository end to end. After clearing the default shared preferences,
 * it adds two apps and reads them back in order with id, name and channel. It then removes the
 * first by reference and confirms that only the second remains.
 */
package io.calvaza.companion.android;

import static org.junit.Assert.assertEquals;

import io.calvaza.android.utils.injectors.ApplicationInjector;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.ReleaseChannel;
import io.calvaza.companion.repository.ApplicationsRepository;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferenceApplicationRepositoryTest {

    @Test
    public void addsListsSortedAndRemoves() throws Exception {
        // commit() clears the preferences synchronously, so no earlier entry can enter the counts.
        ApplicationInjector.defaultSharedPreferences().edit().clear().commit();
        ApplicationsRepository repository = ApplicationsRepositoryInjector.applicationsRepository();
        repository.add("com.example.notes", ReleaseChannel.beta);
        // Pausing before the second add keeps its reference distinct from the first one's.
        Thread.sleep(5);
        repository.add("com.example.weather", ReleaseChannel.release);
        List<AppMetadata> apps = repository.getApplications().toList().toBlocking().single();
        assertEquals(2, apps.size());
        // The name read back equals the application id, and notes, the first added, comes first.
        assertEquals("com.example.notes com.example.notes beta", describe(apps.get(0)));
        assertEquals("com.example.weather com.example.weather release", describe(apps.get(1)));

        // Removal goes by the stored reference, not by application id; the remaining entry's
        // reference must match the second app's.
        repository.remove(apps.get(0).getReference());
        List<AppMetadata> left = repository.getApplications().toList().toBlocking().single();
        assertEquals(1, left.size());
        assertEquals(apps.get(1).getReference(), left.get(0).getReference());
    }

    /**
     * Joins id, name and channel with spaces so each app compares as one string.
     */
    private static String describe(AppMetadata app) {
        return app.getApplicationId() + " " + app.getName() + " " + app.getChannel();
    }
}
