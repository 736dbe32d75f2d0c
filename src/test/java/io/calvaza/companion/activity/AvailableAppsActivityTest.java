/*
 * Robolectric tests of the screen listing apps the server offers. Each test starts
 * AvailableAppsActivity against the SampleApi rule's server and waits for the list or the error
 * view to appear. It then checks the rows and the progress view, and, after a tap, the activity's
 * result and the repository contents.
 */
package io.calvaza.companion.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.companion.R;
import io.calvaza.companion.SampleApi;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.model.ReleaseChannel;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AvailableAppsActivityTest {

    @Rule
    public final SampleApi api = new SampleApi();

    @Test
    public void listsNewAppsOfKnownChannelsAndFollowsTheTappedOne() throws Exception {
        // Following notes first makes the repository start with one entry, so the count of two at
        // the end shows the tap added exactly one app.
        ApplicationsRepositoryInjector.applicationsRepository().add("com.example.notes", ReleaseChannel.dev);
        Activity activity = Robolectric.setupActivity(AvailableAppsActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The adapter fills in the background, so the test polls until rows are laid out before
        // reading them.
        SampleApi.await(() -> list.getChildCount() > 0);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals("Weather (beta)", ((TextView) list.getChildAt(0).findViewById(R.id.application_name)).getText().toString());
        assertEquals("com.example.chat", ((TextView) list.getChildAt(1).findViewById(R.id.application_id)).getText().toString());

        // Tapping the second row, the chat app, must follow it and finish the screen with
        // RESULT_OK.
        list.getChildAt(1).performClick();
        SampleApi.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2, ApplicationsRepositoryInjector.applicationsRepository().getApplications().count().toBlocking().single().intValue());
    }

    @Test
    public void showsTheErrorViewWhenTheListFails() throws Exception {
        // Stopping the server makes the list request fail, which is what must bring up the error
        // view and hide the progress view.
        api.server.shutdown();
        Activity activity = Robolectric.setupActivity(AvailableAppsActivity.class);
        SampleApi.await(() -> activity.findViewById(R.id.errorView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }
}
