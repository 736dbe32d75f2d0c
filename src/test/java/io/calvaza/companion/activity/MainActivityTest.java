package io.calvaza.companion.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.companion.R;
import io.calvaza.companion.SampleApi;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.model.ReleaseChannel;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = SampleApi.serve();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void listsFollowedAppsWithNameVersionAndInstallButton() throws Exception {
        ApplicationsRepositoryInjector.applicationsRepository().add("com.example.weather", ReleaseChannel.beta);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final RecyclerView list = activity.findViewById(R.id.recyclerView);
        SampleApi.await(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.download_app).getVisibility() == View.VISIBLE);
        View row = list.getChildAt(0);
        assertEquals("Weather (beta)", ((TextView) row.findViewById(R.id.application_name)).getText().toString());
        assertEquals("com.example.weather", ((TextView) row.findViewById(R.id.application_id)).getText().toString());
        assertEquals("Install", ((TextView) row.findViewById(R.id.button)).getText().toString());
    }
}
