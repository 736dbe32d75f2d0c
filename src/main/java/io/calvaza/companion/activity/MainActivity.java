/*
 * Lists the followed apps and gives an admin a way to the available apps. onCreate wires one
 * adapter into a spaced vertical RecyclerView. onResume fetches every app from the repository
 * again and swaps the adapter's items, so changes made elsewhere show on return. A row tap opens
 * the options sheet for the app stored in the row's tag, and the menu is inflated only for an
 * admin.
 */
package io.calvaza.companion.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.android.utils.DimensionUtils;
import io.calvaza.companion.R;
import io.calvaza.companion.fragment.OptionsBottomSheetDialogFragment;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.injector.UserInjector;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.view.adapter.AppsAdapter;
import io.calvaza.companion.view.decoration.SpacingItemDecoration;

import java.util.List;

import rx.functions.Action1;

/**
 * The launcher: lists the followed apps, reloaded each time the activity comes back to the front.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Kept for the activity's whole life; each resume replaces its items instead of building a new
     * adapter.
     */
    private final AppsAdapter adapter = new AppsAdapter();

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        final RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // 4 dp on every side of each row, so two neighbouring rows stand 8 dp apart.
        SpacingItemDecoration.applyTo(recyclerView, DimensionUtils.dpToPx(4));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // toList() hands nothing to the adapter until the repository's stream completes, so the
        // previous items stay shown until then.
        ApplicationsRepositoryInjector.applicationsRepository().getApplications().toList()
                .subscribe(new Action1<List<AppMetadata>>() {
                    @Override
                    public void call(final List<AppMetadata> apps) {
                        adapter.setItems(apps);
                    }
                });
    }

    /**
     * Named by android:onClick in view_app_item: a row's card or options view, tagged by
     * AppsAdapter with its app.
     */
    public void onAppClicked(final View view) {
        OptionsBottomSheetDialogFragment.show(getSupportFragmentManager(), (AppMetadata) view.getTag());
    }

    /**
     * The available apps are offered only to an admin.
     */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Checked each time the menu is rebuilt, as after the grant-privilege broadcast
        // invalidates it, so the item can appear without restarting the activity.
        if (UserInjector.userStateRepository().isAdmin()) {
            getMenuInflater().inflate(R.menu.main, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.available_apps) {
            startActivity(new Intent(this, AvailableAppsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
