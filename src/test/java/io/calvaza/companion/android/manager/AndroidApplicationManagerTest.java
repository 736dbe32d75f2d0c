/*
 * Tests addFromUrl on the injected ApplicationManager. It must follow an app only for a
 * well-formed link to the SampleApi server with a known channel and existing metadata. Adding the
 * same link twice must keep a single entry. followed() counts the repository's apps after each
 * case.
 */
package io.calvaza.companion.android.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import io.calvaza.companion.SampleApi;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.injector.ManagersInjector;
import io.calvaza.companion.manager.ApplicationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidApplicationManagerTest {

    @Rule
    public final SampleApi api = new SampleApi();

    /**
     * The count is read blocking, so it reflects every add that has completed.
     */
    private static int followed() {
        return ApplicationsRepositoryInjector.applicationsRepository().getApplications().count().toBlocking().single();
    }

    @Test
    public void addFromUrlRefusesOtherFormsUnknownChannelsAndMissingMetadata() {
        ApplicationManager manager = ManagersInjector.applicationManager();
        // The links are, in order: one missing the platform segment, one with the nightly channel,
        // one on another host, and one for an app the server has no metadata for.
        for (String link : new String[] {SampleApi.BASE + "com.example.notes/dev/metadata.json",
                SampleApi.BASE + "com.example.unknown/android/nightly/metadata.json",
                "http://elsewhere:8765/com.example.notes/android/dev/metadata.json",
                SampleApi.BASE + "com.example.missing/android/beta/metadata.json"}) {
            // get() blocks and returns the error, or null on success, so non-null means the link
            // was refused; the link itself serves as the failure message.
            assertNotNull(link, manager.addFromUrl(link).get());
        }
        assertEquals(0, followed());
    }

    @Test
    public void addFromUrlStoresAnAppAndChannelOnce() throws Exception {
        ApplicationManager manager = ManagersInjector.applicationManager();
        // await() blocks until the add completes, so the second add sees the first one already
        // stored.
        manager.addFromUrl(SampleApi.BASE + "com.example.chat/android/release/metadata.json").await();
        Thread.sleep(5); // a second add would get another reference
        manager.addFromUrl(SampleApi.BASE + "com.example.chat/android/release/metadata.json").await();
        // One entry shows the same app and channel were not stored again under a new reference.
        assertEquals(1, followed());
    }
}
