/*
 * Robolectric tests of the options sheet that opens when a followed app's row in MainActivity is
 * tapped. openSheet taps the row, finds the sheet by its class-name tag, waits for its load to end
 * and checks the title. assertRows compares the visibility of the open, settings, uninstall and
 * remove rows in ROWS order. The tests cover an installed app with launcher and settings
 * activities, an app that is not installed, and a load that fails or ends after the sheet is
 * closed.
 */
package io.calvaza.companion.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.companion.R;
import io.calvaza.companion.SampleApi;
import io.calvaza.companion.activity.MainActivity;
import io.calvaza.companion.activity.RemoveFromListActivity;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.model.ReleaseChannel;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class OptionsBottomSheetDialogFragmentTest {

    /**
     * Order matters, since assertRows pairs these ids with its arguments by index.
     */
    private static final int[] ROWS = {R.id.open_app_wrapper, R.id.settings_app_wrapper, R.id.uninstall_app_wrapper, R.id.delete_app_wrapper};

    /**
     * Started activities are recorded on the shadow of this application, so tests read them from
     * it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Rule
    public final SampleApi api = new SampleApi();

    @Before
    public void setUp() {
        // Every test follows weather on beta, which gives MainActivity one row to tap.
        ApplicationsRepositoryInjector.applicationsRepository().add("com.example.weather", ReleaseChannel.beta);
    }

    private static Dialog openSheet(MainActivity activity) throws InterruptedException {
        // Idling after the click lets the sheet be added before it is looked up by tag.
        SampleApi.loadedRow(activity).performClick();
        SampleApi.idle(100, () -> false);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(OptionsBottomSheetDialogFragment.class.getName())).getDialog();
        // The sheet shows a progress view while loading, so GONE means the load has ended.
        SampleApi.await(() -> dialog.findViewById(R.id.progress).getVisibility() == View.GONE);
        assertEquals("Weather (beta)", ((TextView) dialog.findViewById(R.id.app_name)).getText().toString());
        return dialog;
    }

    /**
     * visibilities needs at least ROWS.length values, one for each row in the same order.
     */
    private void assertRows(Dialog dialog, int... visibilities) {
        for (int i = 0; i < ROWS.length; i++) {
            assertEquals(visibilities[i], dialog.findViewById(ROWS[i]).getVisibility());
        }
    }

    @Test
    public void installedAppOffersAllRowsAndOpensIt() throws Exception {
        // A package with only its name set is enough for the sheet to show the open, settings and
        // uninstall rows.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.weather";
        ShadowPackageManager packageManager = shadowOf(app.getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName("com.example.weather", "com.example.weather.Main");
        // A MAIN/LAUNCHER filter lets a launch intent for the package resolve to Main, which the
        // open row must start.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addActivityIfNotPresent(main);
        packageManager.addIntentFilterForActivity(main, launcher);
        ComponentName settings = new ComponentName("com.example.weather", "com.example.weather.Settings");
        // Registering an activity for this action with the DEFAULT category is what makes the
        // settings row visible here.
        IntentFilter openSettings = new IntentFilter("io.calvaza.companion.ACTION_OPEN_SETTINGS");
        openSettings.addCategory(Intent.CATEGORY_DEFAULT);
        packageManager.addActivityIfNotPresent(settings);
        packageManager.addIntentFilterForActivity(settings, openSettings);

        Dialog dialog = openSheet(Robolectric.setupActivity(MainActivity.class));
        assertRows(dialog, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE);
        dialog.findViewById(R.id.open_app_wrapper).performClick();
        // Opening the app must start exactly the launcher activity registered above.
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void appNotInstalledOffersOnlyRemoveFromListWhichRemovesIt() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        Dialog dialog = openSheet(controller.get());
        // Without an installed package, only the remove row is shown.
        assertRows(dialog, View.GONE, View.GONE, View.GONE, View.VISIBLE);

        dialog.findViewById(R.id.delete_app_wrapper).performClick();
        // The remove row starts RemoveFromListActivity rather than removing the app itself.
        Intent remove = shadowOf(app).getNextStartedActivity();
        assertEquals(RemoveFromListActivity.class.getName(), remove.getComponent().getClassName());
        // MainActivity is paused while RemoveFromListActivity runs and resumed afterwards, so the
        // repository is already empty when the list resumes.
        controller.pause();
        Robolectric.buildActivity(RemoveFromListActivity.class, remove).setup();
        controller.resume();
        assertEquals(0, ApplicationsRepositoryInjector.applicationsRepository().getApplications().count().toBlocking().single().intValue());
        SampleApi.idle(100, () -> false);
        // After idling, the list holds no rows.
        assertEquals(0, ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getChildCount());
    }

    @Test
    public void aFailedLoadDismissesTheSheetAndALoadEndingAfterItClosesChangesNothing() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        View row = SampleApi.loadedRow(activity);
        FragmentManager fragments = activity.getSupportFragmentManager();
        String tag = OptionsBottomSheetDialogFragment.class.getName();
        // The usual dispatcher is kept so it can be restored for the second half of the test.
        Dispatcher sample = api.server.getDispatcher();
        api.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Every request now fails with 500, so the sheet's load fails.
                return new MockResponse().setResponseCode(500);
            }
        });
        row.performClick();
        // Committing at once lets the test find the sheet before the failed load removes it.
        fragments.executePendingTransactions();
        assertNotNull(fragments.findFragmentByTag(tag));
        // The failed load must dismiss the sheet with no user action.
        SampleApi.await(() -> fragments.findFragmentByTag(tag) == null);

        api.server.setDispatcher(sample);
        row.performClick();
        fragments.executePendingTransactions();
        DialogFragment sheet = (DialogFragment) fragments.findFragmentByTag(tag);
        // The dialog is kept so it can still be inspected after the fragment is gone.
        Dialog dialog = sheet.getDialog();
        // The pause gives the load time to be under way when the sheet is dismissed.
        Thread.sleep(500);
        sheet.dismiss();
        fragments.executePendingTransactions();
        SampleApi.idle(500, () -> false);
        // A load ending after dismissal must not touch the closed dialog, so its title stays GONE.
        assertEquals(View.GONE, dialog.findViewById(R.id.app_name).getVisibility());
    }
}
