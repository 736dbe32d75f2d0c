/*
 * Robolectric tests of the main list of followed apps. setUp follows com.example.weather on beta,
 * and each test opens MainActivity against the SampleApi server and inspects its loaded row.
 * install() fakes an installed package through the shadow package manager, so the row's version
 * text, tick and Install or Update button can be compared. The last test checks that a
 * grant-privilege broadcast makes the user admin and adds the menu entry that starts
 * AvailableAppsActivity.
 */
package io.calvaza.companion.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import io.calvaza.companion.R;
import io.calvaza.companion.SampleApi;
import io.calvaza.companion.activity.callbacks.RegisteringGrantPrivilegeReceiverLifecycleCallbacks;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.injector.UserInjector;
import io.calvaza.companion.model.ReleaseChannel;
import io.calvaza.companion.repository.ApplicationsRepository;
import io.calvaza.companion.util.ImageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final SampleApi api = new SampleApi();

    @Before
    public void setUp() {
        // Every test starts with this single followed app, which is why single() on the repository
        // works in the rebinding test.
        ApplicationsRepositoryInjector.applicationsRepository().add("com.example.weather", ReleaseChannel.beta);
    }

    @Test
    public void listsFollowedAppsWithNameIconColourAndInstallButton() throws Exception {
        // The row's fields fill in through separate loads, so the test waits for both the button
        // and the icon before asserting anything.
        View row = SampleApi.loadedRow(Robolectric.setupActivity(MainActivity.class));
        SampleApi.await(() -> row.findViewById(R.id.download_app).getVisibility() == View.VISIBLE
                && ((ImageView) row.findViewById(android.R.id.icon)).getDrawable() != null);
        assertEquals("Weather (beta)", ((TextView) row.findViewById(R.id.application_name)).getText().toString());
        assertEquals("com.example.weather", ((TextView) row.findViewById(R.id.application_id)).getText().toString());
        // No package is installed, so the version text is empty, as the version converter gives
        // for null, and the tick stays hidden.
        assertEquals("", ((TextView) row.findViewById(R.id.installed_version)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.tick).getVisibility());
        assertEquals("Install", ((TextView) row.findViewById(R.id.button)).getText().toString());
        // The card colour changes from ImageUtils.DEFAULT_DARK_COLOR later than the rest of the
        // row, so it is polled on its own.
        SampleApi.await(() -> ((CardView) row).getCardBackgroundColor().getDefaultColor() != ImageUtils.DEFAULT_DARK_COLOR);
    }

    @Test
    public void offersAnUpdateOnlyForANewerVersionCode() throws Exception {
        // Installed code 11 gets Update, and code 12 below gets no button, so the server's beta
        // build has version code 12.
        install(11);
        View row = SampleApi.loadedRow(Robolectric.setupActivity(MainActivity.class));
        SampleApi.await(() -> row.findViewById(R.id.download_app).getVisibility() == View.VISIBLE);
        assertEquals("Update", ((TextView) row.findViewById(R.id.button)).getText().toString());
        // install(11) sets versionName "1.1", which the row shows with the code as "1.1 (11)".
        assertEquals("1.1 (11)", ((TextView) row.findViewById(R.id.installed_version)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.tick).getVisibility());

        install(12);
        View current = SampleApi.loadedRow(Robolectric.setupActivity(MainActivity.class));
        // The button would only appear after background work, so the test lets that work settle
        // before asserting the button stayed GONE.
        SampleApi.idle(500, () -> false);
        assertEquals(View.GONE, current.findViewById(R.id.download_app).getVisibility());
    }

    @Test
    public void aRowReboundToAnAppWhoseNameFailsShowsNoNameOfThePreviousApp() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View row = SampleApi.loadedRow(controller.get());
        ApplicationsRepository repository = ApplicationsRepositoryInjector.applicationsRepository();
        // single() needs exactly the one followed app; removing it and adding an app the server
        // has no metadata for makes the same row view be rebound.
        repository.remove(repository.getApplications().toBlocking().single().getReference());
        repository.add("com.example.unknown", ReleaseChannel.beta);
        // Pausing and resuming is what brings the changed repository into the list here.
        controller.pause().resume();
        SampleApi.idle(500, () -> false);
        assertEquals("com.example.unknown", ((TextView) row.findViewById(R.id.application_id)).getText().toString());
        // An empty name shows that the failed name load cleared the text rather than leaving
        // "Weather (beta)" from the earlier binding.
        assertEquals("", ((TextView) row.findViewById(R.id.application_name)).getText().toString());
    }

    /**
     * versionName is "1." plus the code minus 10, so code 11 gives "1.1" and code 12 gives "1.2".
     */
    private static void install(int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        info.setLongVersionCode(versionCode);
        info.versionName = "1." + (versionCode - 10);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void grantBroadcastUnlocksTheAvailableAppsEntry() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The menu belongs to the toolbar used as the action bar, and the same Menu object is
        // checked before and after the broadcast.
        Menu menu = ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
        SampleApi.idle(100, () -> false);
        // Before the grant, the available-apps item does not exist at all; it is not merely
        // hidden.
        assertNull(menu.findItem(R.id.available_apps));

        // Idling afterwards lets the broadcast be delivered before the user state and menu are
        // checked.
        activity.sendBroadcast(new Intent(RegisteringGrantPrivilegeReceiverLifecycleCallbacks.ACTION_GRANT_PRIVILEGE));
        SampleApi.idle(100, () -> false);

        assertTrue(UserInjector.userStateRepository().isAdmin());
        // performIdentifierAction returns true only when the item exists and is handled, here by
        // starting AvailableAppsActivity.
        assertTrue(menu.performIdentifierAction(R.id.available_apps, 0));
        assertEquals(AvailableAppsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
