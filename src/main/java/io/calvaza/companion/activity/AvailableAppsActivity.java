/*
 * Shows apps that can be added and adds the one the user picks. On create it combines the remote
 * app list with the identifiers of applications already in the repository. It keeps entries whose
 * channel is recognised and that are not already present, and shows them in the list; a failure
 * hides the spinner and shows the error view. Choosing an entry hides the list and adds the app
 * from its metadata URL. Success finishes with RESULT_OK, while a failure brings the list back.
 */
package io.calvaza.companion.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.android.utils.DimensionUtils;
import io.calvaza.companion.R;
import io.calvaza.companion.injector.ApiServiceInjector;
import io.calvaza.companion.injector.ApplicationsRepositoryInjector;
import io.calvaza.companion.injector.ManagersInjector;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.AvailableApp;
import io.calvaza.companion.model.ReleaseChannel;
import io.calvaza.companion.model.network.JsonAvailableApp;
import io.calvaza.companion.view.adapter.AvailableAppsAdapter;
import io.calvaza.companion.view.decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class AvailableAppsActivity extends AppCompatActivity implements AvailableAppsAdapter.Listener {

    /**
     * Starts empty; items arrive only when the list request succeeds.
     */
    private final AvailableAppsAdapter adapter = new AvailableAppsAdapter();

    private View progressView;
    private View errorView;
    private RecyclerView recyclerView;
    /**
     * The list request, dropped when the activity is destroyed.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_apps);
        progressView = findViewById(R.id.progress);
        errorView = findViewById(R.id.errorView);
        recyclerView = findViewById(R.id.recyclerView);
        // Puts 4 dp gaps between items.
        SpacingItemDecoration.applyTo(recyclerView, DimensionUtils.dpToPx(4));
        // Landscape uses a two-column grid and portrait a single column; the choice is made here
        // each time the activity is created.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        } else {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }

        recyclerView.setAdapter(adapter);
        final ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
        }
        // The adapter calls onAppSelected when the user picks an entry.
        adapter.setListener(this);
        // zipWith waits for both sources and calls the combiner once with both lists; an error
        // from either skips the combiner and goes to the error handler.
        subscription = ApiServiceInjector.apiService().availableApps().zipWith(
                ApplicationsRepositoryInjector.applicationsRepository().getApplications()
                        .map(new Func1<AppMetadata, String>() {
                            @Override
                            public String call(final AppMetadata appMetadata) {
                                return appMetadata.getApplicationId();
                            }
                        })
                        .toList()
                        .toSingle(),
                new Func2<List<JsonAvailableApp>, List<String>, List<AvailableApp>>() {
                    @Override
                    public List<AvailableApp> call(final List<JsonAvailableApp> jsonAvailableApps, final List<String> identifiers) {
                        final List<AvailableApp> ret = new ArrayList<>();
                        for (final JsonAvailableApp jsonAvailableApp: jsonAvailableApps) {
                            // fromString gives null for a channel string it does not recognise,
                            // and such entries are dropped.
                            final ReleaseChannel channel = ReleaseChannel.fromString(jsonAvailableApp.getChannel());
                            // Also drops apps whose identifier is already in the repository. For
                            // remote entries A, B and C, with B stored and C on an unknown
                            // channel, only A is kept. contains scans identifiers linearly for
                            // each entry.
                            if (channel != null && !identifiers.contains(jsonAvailableApp.getIdentifier())) {
                                ret.add(
                                        AvailableApp.Builder.availableApp()
                                                .withApplicationId(jsonAvailableApp.getIdentifier())
                                                .withChannel(channel)
                                                .withName(jsonAvailableApp.getName())
                                                .withIconUrl(jsonAvailableApp.getIcon())
                                                .withMetadataUrl(jsonAvailableApp.getLink())
                                                .Build()
                                );
                            }
                        }
                        return ret;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<AvailableApp>>() {
                    @Override
                    public void call(final List<AvailableApp> availableApps) {
                        progressView.setVisibility(View.GONE);
                        adapter.setItems(availableApps);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // The list stays empty and hidden behind the error view; there is no retry
                        // here.
                        progressView.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Stops delivery to the callbacks above, which touch this activity's views, once it is
        // destroyed.
        subscription.unsubscribe();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The home item is the up arrow enabled in onCreate.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onAppSelected(final AvailableApp app) {
        // Hiding the list while the add runs keeps the user from choosing another entry.
        recyclerView.setVisibility(View.GONE);
        progressView.setVisibility(View.VISIBLE);
        ManagersInjector.applicationManager().addFromUrl(app.getMetadataUrl())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action0() {
                    @Override
                    public void call() {
                        // RESULT_OK tells the calling activity that an app was added.
                        setResult(RESULT_OK);
                        finish();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(final Throwable throwable) {
                        // Restores the list so the user can pick again; the error itself is not
                        // shown.
                        recyclerView.setVisibility(View.VISIBLE);
                        progressView.setVisibility(View.GONE);
                    }
                });
    }
}
