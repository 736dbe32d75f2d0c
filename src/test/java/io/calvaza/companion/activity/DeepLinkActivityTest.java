/*
 * Robolectric tests of the deep-link entry point. open() builds a VIEW intent for a metadata URL
 * and runs DeepLinkActivity through setup. The tests then check whether the activity finishes, the
 * result code it sets, and which app and channel the repository ends up with.
 */
package io.calvaza.companion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.calvaza.companion.SampleApi;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.ReleaseChannel;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkActivityTest {

    @Rule
    public final SampleApi api = new SampleApi();

    /**
     * A null link gives an intent with no data, which covers the case where nothing is linked.
     */
    private static DeepLinkActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link));
        return Robolectric.buildActivity(DeepLinkActivity.class, intent).setup().get();
    }

    @Test
    public void followsTheLinkedAppAndClosesWithOk() throws Exception {
        // The link has the form BASE + applicationId/android/channel/metadata.json, so here it
        // must yield com.example.notes on the dev channel.
        DeepLinkActivity activity = open(SampleApi.BASE + "com.example.notes/android/dev/metadata.json");
        SampleApi.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<AppMetadata> apps = ApplicationsRepositoryInjector.applicationsRepository().getApplications().toList().toBlocking().single();
        assertEquals(1, apps.size());
        assertEquals("com.example.notes", apps.get(0).getApplicationId());
        assertEquals(ReleaseChannel.dev, apps.get(0).getChannel());
    }

    @Test
    public void staysOpenWithoutResultOnAFailedLinkAndClosesWithoutOne() throws Exception {
        // One link uses the ios platform segment and the other names an app the server has no
        // metadata for; each must leave the activity open with RESULT_CANCELED.
        for (String link : new String[] {"http://localhost:8765/com.example.notes/ios/dev/metadata.json",
                SampleApi.BASE + "com.example.unknown/android/dev/metadata.json"}) {
            DeepLinkActivity activity = open(link);
            // The condition is never true, so this waits out the whole 500 ms instead of stopping
            // early, and the checks see the settled state.
            SampleApi.idle(500, () -> false);
            assertFalse(activity.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        }
        // This is checked after the loop, so it proves that neither failed link followed an app.
        assertTrue(ApplicationsRepositoryInjector.applicationsRepository().getApplications().isEmpty().toBlocking().single());
        // Without a link, the activity is already finishing when setup returns.
        assertTrue(open(null).isFinishing());
    }
}
