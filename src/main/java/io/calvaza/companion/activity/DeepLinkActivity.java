/*
 * Handles a link opened from outside the app: the intent's data URI is passed to the application
 * manager's addFromUrl. On success the activity finishes with RESULT_OK. An intent without data
 * closes the activity at once.
 */
package io.calvaza.companion.activity;

import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import io.calvaza.companion.R;
import io.calvaza.companion.injector.ManagersInjector;
import io.calvaza.companion.manager.ApplicationManager;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class DeepLinkActivity extends AppCompatActivity {

    private final ApplicationManager applicationManager;

    public DeepLinkActivity() {
        // Taken at construction, which Android performs after Application.onCreate has stored the
        // application reference.
        this.applicationManager = ManagersInjector.applicationManager();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deep_link);
        final Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
        } else {
            // The whole URI string is used as the URL, the same call the app list makes with an
            // entry's metadata URL.
            applicationManager.addFromUrl(uri.toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action0() {
                        @Override
                        public void call() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(final Throwable throwable) {
                        }
                    });
        }
    }
}
