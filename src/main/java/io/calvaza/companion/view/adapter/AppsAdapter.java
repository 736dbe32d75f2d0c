/*
 * Binds a list of AppMetadata into cards showing name, application id, icon, an icon-derived
 * background colour, the installed version with a tick, and an install or update button. Each bind
 * starts several RxJava Singles from ApplicationManager and ImageUtils and keeps their
 * subscriptions in the holder. Rebinding a recycled holder therefore cancels work still pending
 * for the previous app. Results arrive on the main thread and errors are dropped, leaving what
 * clear() set. The button appears only when the latest version code is higher than the installed
 * one or nothing is installed.
 */
package io.calvaza.companion.view.adapter;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.android.common.Converter;
import io.calvaza.android.utils.injectors.ApplicationInjector;
import io.calvaza.companion.R;
import io.calvaza.companion.injector.ConvertersInjector;
import io.calvaza.companion.injector.ManagersInjector;
import io.calvaza.companion.manager.ApplicationManager;
import io.calvaza.companion.model.AppMetadata;
import io.calvaza.companion.model.AppVersion;
import io.calvaza.companion.util.ColorUtils;
import io.calvaza.companion.util.ImageUtils;
import io.calvaza.companion.view.DownloadApkButton;

import java.util.ArrayList;
import java.util.List;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subscriptions.CompositeSubscription;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppsViewHolder> {

    private final ApplicationManager applicationManager = ManagersInjector.applicationManager();
    private final Converter<AppVersion, String> appVersionToStringConverter = ConvertersInjector.appVersionToStringConverter();

    /**
     * The adapter's own list; setItems replaces its contents, so the caller's list is never held.
     */
    private final List<AppMetadata> apps = new ArrayList<>();

    @Override
    public AppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_app_item, parent, false);

        return new AppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppsViewHolder viewHolder, int position) {
        final AppMetadata app = apps.get(position);

        // Clearing first means a recycled holder never shows the previous app's icon, name, tick
        // or button while the new values load.
        viewHolder.clear();

        viewHolder.itemView.setTag(app);
        viewHolder.optionsView.setTag(app);
        // Sets which app the button follows; the button itself stays hidden until downloadAction
        // shows it.
        viewHolder.downloadAppView.attachApp(app);

        viewHolder.appIdTextView.setText(app.getApplicationId());
        // Stops a colour animation left from the previous bind so it cannot repaint over the reset
        // background.
        viewHolder.colorAnimatorSet.cancel();

        // Drops callbacks meant for the previous app. A new composite is needed because an
        // unsubscribed RxJava CompositeSubscription unsubscribes anything added to it later.
        viewHolder.subscription.unsubscribe();
        viewHolder.subscription = new CompositeSubscription();
        viewHolder.subscription.addAll(
            applicationManager

                // Load application name
                .appName(app)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // The channel's label resource is a format string that takes the loaded
                        // name as its argument.
                        String label = ApplicationInjector.resources().getString(app.getChannel().labelResId(), s);
                        viewHolder.appNameTextView.setText(label);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Do nothing.
                    }
                }),

            // Load asynchronously image
            iconBitmap(app)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        viewHolder.iconImageView.setImageBitmap(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Do nothing.
                    }
                }),

            // Extract asynchronously the background color based on the icon
            paletteFrom(app)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer bgColor) {
                        // A fresh set animates the card and the action area together over 250 ms,
                        // from the holder's stored colours (the default after clear()) to the
                        // extracted colour.
                        viewHolder.colorAnimatorSet = new AnimatorSet();
                        viewHolder.colorAnimatorSet.playTogether(
                            ColorUtils.bgColorAnimator(viewHolder.itemView, viewHolder.bgColor, bgColor),
                            ColorUtils.bgColorAnimator(viewHolder.actionView, viewHolder.actionBgColor, bgColor));
                        viewHolder.colorAnimatorSet.setDuration(250);
                        viewHolder.colorAnimatorSet.start();

                        // Recorded as the current colours; clear() puts them back to the default
                        // on the next bind.
                        viewHolder.bgColor = bgColor;
                        viewHolder.actionBgColor = bgColor;
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Do nothing.
                    }
                }),

            // Load asynchronously the installed version
            applicationManager.getInstalledVersion(app)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AppVersion>() {
                    @Override
                    public void call(AppVersion appVersion) {
                        // A null version means the app is not installed, so the tick stays hidden,
                        // and the converter is still called with null.
                        viewHolder.setTicked(appVersion != null);
                        viewHolder.installedVersionTextView.setText(appVersionToStringConverter.convert(appVersion));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Do nothing.
                    }
                }),

            // Load asynchronously the install or update action visibility.
            downloadAction(viewHolder, app)
        );
    }

    /**
     * Returns the subscription so onBindViewHolder can cancel it with the others on rebind.
     */
    private Subscription downloadAction(final AppsViewHolder viewHolder, final AppMetadata app) {
        // - if up to date version is null, we won't display the download action.
        // - if the installed version is null, we display the install action
        // - if up to date code version is upper than installed code version we display the update action.
        return applicationManager.getUpToDateVersion(app)

            // Zip with the installed version for comparison purpose
            .zipWith(applicationManager.getInstalledVersion(app),
                new Func2<AppVersion, AppVersion, Pair<AppVersion, Boolean>>() {
                    // Runs only once both Singles succeed; if either fails, the error handler
                    // below runs and the button stays hidden.
                    @Override
                    public Pair<AppVersion, Boolean> call(AppVersion upToDate, AppVersion installed) {
                        // No known remote version, so the button stays hidden.
                        if (upToDate == null) {
                            return null;
                        }

                        // If the application is installed and has a equal or better version than the upToDate, we will not display the action
                        if (installed != null && installed.getCode() >= upToDate.getCode()) {
                            // Example: installed code 7 and latest code 7 give (null, true), and
                            // the null version keeps the button hidden.
                            return new Pair<>(null, true);
                        }

                        // Example: installed code 5 and latest code 7 give (v7, true), shown as
                        // Update; nothing installed gives (v7, false), shown as Install.
                        return new Pair<>(upToDate, installed != null);
                    }
                })

            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Pair<AppVersion, Boolean>>() {
                @Override
                public void call(Pair<AppVersion, Boolean> incoming) {
                    if (incoming != null) {
                        AppVersion remoteAppVersion = incoming.first;
                        boolean isUpdate = incoming.second;

                        if (remoteAppVersion != null) {
                            viewHolder.downloadAppView.setVisibility(View.VISIBLE);
                            // Only ever makes the button visible; hiding it is left to clear().
                            viewHolder.downloadAppView.setText(isUpdate ? R.string.update : R.string.install);
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Do nothing
                }
            });
    }

    /**
     * iconBitmap and paletteFrom each resolve the icon URI on their own, because each Single is
     * subscribed separately in onBindViewHolder.
     */
    private Single<Bitmap> iconBitmap(final AppMetadata app) {
        return applicationManager

            // Image URI
            .iconUri(app)

            // Image Bitmap
            .flatMap(new Func1<String, Single<Bitmap>>() {
                @Override
                public Single<Bitmap> call(String iconUri) {
                    return ImageUtils.singleBitmap(iconUri);
                }
            });
    }

    private Single<Integer> paletteFrom(final AppMetadata app) {
        return applicationManager

            // Image URI
            .iconUri(app)

            // Dark color extracted from the image
            .flatMap(new Func1<String, Single<Integer>>() {
                @Override
                public Single<Integer> call(String iconUri) {
                    // The colour from ImageUtils.darkColorFor becomes the target of the background
                    // animation.
                    return ImageUtils.darkColorFor(iconUri);
                }
            });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setItems(List<AppMetadata> apps) {
        this.apps.clear();
        this.apps.addAll(apps);

        // Refreshes the whole list, so every visible row is rebound and its pending loads
        // restarted.
        notifyDataSetChanged();
    }

    static class AppsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconImageView;
        private final TextView appNameTextView;
        private final View tickView;
        private final TextView appIdTextView;
        private final TextView installedVersionTextView;
        private final View optionsView;
        private final DownloadApkButton downloadAppView;
        private final View actionView;

        /**
         * Last colour applied to the card, used as the start of its next colour animation.
         */
        private int bgColor = ImageUtils.DEFAULT_DARK_COLOR;
        private int actionBgColor = ImageUtils.DEFAULT_DARK_COLOR;
        /**
         * Holds the current bind's subscriptions; replaced, not reused, on every bind.
         */
        private CompositeSubscription subscription = new CompositeSubscription();
        /**
         * Starts as an empty set so the first bind has something to cancel.
         */
        private AnimatorSet colorAnimatorSet = new AnimatorSet();

        private AppsViewHolder(View itemView) {
            super(itemView);

            iconImageView = itemView.findViewById(android.R.id.icon);
            appNameTextView = itemView.findViewById(R.id.application_name);
            tickView = itemView.findViewById(R.id.tick);
            appIdTextView = itemView.findViewById(R.id.application_id);
            installedVersionTextView = itemView.findViewById(R.id.installed_version);
            optionsView = itemView.findViewById(R.id.options);
            downloadAppView = itemView.findViewById(R.id.download_app);
            actionView = itemView.findViewById(R.id.wrapper);
        }

        /**
         * The download button is hidden here and shown again only by downloadAction. The name and
         * installed version are emptied, and the colours go back to the default, which is also
         * where the next colour animation starts.
         */
        private void clear() {
            iconImageView.setImageDrawable(null);
            appNameTextView.setText(null);
            installedVersionTextView.setText(null);
            ((CardView) itemView).setCardBackgroundColor(ImageUtils.DEFAULT_DARK_COLOR);
            actionView.setBackgroundColor(ImageUtils.DEFAULT_DARK_COLOR);
            bgColor = ImageUtils.DEFAULT_DARK_COLOR;
            actionBgColor = ImageUtils.DEFAULT_DARK_COLOR;
            tickView.setVisibility(View.GONE);
            downloadAppView.setVisibility(View.GONE);
        }

        private void setTicked(boolean ticked) {
            tickView.setVisibility(ticked ? View.VISIBLE : View.GONE);
        }
    }
}
