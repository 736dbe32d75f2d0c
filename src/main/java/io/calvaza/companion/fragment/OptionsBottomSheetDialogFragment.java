/*
 * Presents a bottom sheet of actions for one app: open it, open its settings, uninstall it, or
 * remove it from the list. show() stores the AppMetadata in the arguments. onCreateDialog inflates
 * the sheet and zips four lookups from the ApplicationManager on the io scheduler. On the main
 * thread it then shows the app label and tags each resolved row with its Intent. onClick starts
 * whichever Intent is tagged on the tapped row. The subscription made in onCreateDialog is
 * released in onDestroyView.
 */
package io.calvaza.companion.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.calvaza.companion.R;
import io.calvaza.companion.activity.RemoveFromListActivity;
import io.calvaza.companion.injector.ManagersInjector;
import io.calvaza.companion.manager.ApplicationManager;
import io.calvaza.companion.model.AppMetadata;

import rx.Single;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func4;
import rx.schedulers.Schedulers;

/**
 * Shows a BottomSheetDialogFragment with open, settings, uninstall and remove-from-list actions.
 * Each action becomes visible once its intent has been resolved.
 */
public class OptionsBottomSheetDialogFragment
        extends BottomSheetDialogFragment
        implements View.OnClickListener {

    /**
     * Bundle key for the serialized AppMetadata, written by show() and read by appMetadata().
     */
    private static final String ARG_APP_METADATA = "io.calvaza.companion.ARG_APP_METADATA";
    /**
     * Built during field initialization, so each fragment instance, including one recreated by the
     * system, gets a new manager from ManagersInjector.
     */
    private final ApplicationManager applicationManager = ManagersInjector.applicationManager();
    /**
     * The loading of the sheet's values, dropped when the sheet's view is destroyed.
     */
    private Subscription subscription;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Inflated without a parent, because the dialog supplies the container in setContentView
        // below.
        final View view = LayoutInflater.from(getContext())
                .inflate(R.layout.fragment_options_bottom_sheet, null);
        final View progress = view.findViewById(R.id.progress);
        final TextView appName = view.findViewById(R.id.app_name);
        final View deleteAppView = view.findViewById(R.id.delete_app_wrapper);
        final View openAppView = view.findViewById(R.id.open_app_wrapper);
        final View settingsAppView = view.findViewById(R.id.settings_app_wrapper);
        final View uninstallAppView = view.findViewById(R.id.uninstall_app_wrapper);

        // All four rows share one listener, and onClick tells them apart only by the Intent stored
        // in each row's tag.
        deleteAppView.setOnClickListener(OptionsBottomSheetDialogFragment.this);
        openAppView.setOnClickListener(OptionsBottomSheetDialogFragment.this);
        settingsAppView.setOnClickListener(OptionsBottomSheetDialogFragment.this);
        uninstallAppView.setOnClickListener(OptionsBottomSheetDialogFragment.this);

        dialog.setContentView(view);

        // The view only has a parent after setContentView, so this lookup must stay after it. The
        // cast expects the sheet's container to sit in a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams)((View)view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The instanceof check leaves the callback unset when the container uses some other
        // behavior.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) ((BottomSheetBehavior) behavior)
                .setBottomSheetCallback(mBottomSheetBehaviorCallback);


        final AppMetadata appMetadata = appMetadata();
        // Views stay hidden and the progress stays visible until all four values arrive. The
        // launch intent is resolved right away on the calling thread, not on the io scheduler. If
        // any value fails to load, the sheet is dismissed.
        subscription = Single.zip(
                applicationManager.appName(appMetadata),
                Single.just(applicationManager.getLaunchIntent(appMetadata)),
                applicationManager.getDeleteIntent(appMetadata),
                applicationManager.getSettingsIntent(appMetadata),
                new Func4<String, Intent, Intent, Intent, IntentHolder>() {
                    @Override public IntentHolder call(String appName, Intent launchIntent, Intent uninstallIntent,
                                                       Intent settingsIntent) {
                        IntentHolder holder = new IntentHolder();
                        holder.appName = appName;
                        holder.launchIntent = launchIntent;
                        holder.uninstallIntent = uninstallIntent;
                        holder.settingsIntent = settingsIntent;
                        // Built locally rather than fetched, so it is never null and the remove
                        // row is shown whenever loading succeeds.
                        holder.deleteIntent =
                                new Intent(getContext(), RemoveFromListActivity.class)
                                        .putExtra(RemoveFromListActivity.EXTRA_APP_METADATA,
                                                appMetadata);
                        return holder;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<IntentHolder>() {
                    @Override public void call(IntentHolder intentHolder) {
                        appName.setVisibility(View.VISIBLE);
                        // The channel's label resource is a format string that receives the loaded
                        // app name.
                        appName.setText(getString(
                                appMetadata.getChannel().labelResId(),
                                intentHolder.appName));
                        // A null intent leaves its row untouched, so an app without, for example,
                        // a launch intent gets no open row.
                        attachIntentToView(openAppView, intentHolder.launchIntent);
                        attachIntentToView(uninstallAppView, intentHolder.uninstallIntent);
                        attachIntentToView(deleteAppView, intentHolder.deleteIntent);
                        attachIntentToView(settingsAppView, intentHolder.settingsIntent);
                        progress.setVisibility(View.GONE);
                    }
                }, new Action1<Throwable>() {
                    @Override public void call(Throwable throwable) {
                        // Uses the state-loss variant because the error can arrive after the
                        // activity has saved its state, when plain dismiss() would throw.
                        dismissAllowingStateLoss();
                    }
                });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        // Stops the pending load so that neither callback touches views of a destroyed sheet. This
        // relies on onCreateDialog having set the subscription first.
        subscription.unsubscribe();
        super.onDestroyView();
    }

    private void attachIntentToView(View view, Intent intent) {
        if (intent != null) {
            view.setVisibility(View.VISIBLE);
            view.setTag(intent);
        }
    }

    private AppMetadata appMetadata() {
        // Expects arguments set by show(). A fragment created any other way has no arguments, and
        // this call fails.
        return (AppMetadata) getArguments().getSerializable(ARG_APP_METADATA);
    }


    /**
     * Passing the metadata through arguments lets it survive fragment recreation. The class name
     * serves as the fragment tag.
     */
    public static void show(FragmentManager fragmentManager, AppMetadata appMetadata) {
        OptionsBottomSheetDialogFragment optionsBottomSheetDialogFragment =
                new OptionsBottomSheetDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APP_METADATA, appMetadata);
        optionsBottomSheetDialogFragment.setArguments(args);
        optionsBottomSheetDialogFragment.show(fragmentManager, OptionsBottomSheetDialogFragment.class.getName());
    }

    @Override public void onClick(View view) {
        // A row whose tag holds no Intent is ignored. Otherwise the intent is started in a new
        // task and the sheet closes.
        if (view.getTag() instanceof Intent) {
            startActivity(((Intent) view.getTag()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            dismiss();
        }
    }

    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(View bottomSheet, int newState) {
            // Dragging the sheet fully down reaches STATE_HIDDEN, which dismisses the fragment.
            // All other states are ignored.
            if(newState == BottomSheetBehavior.STATE_HIDDEN) {
                dismiss();
            }
        }

        @Override
        public void onSlide(View bottomSheet, float slideOffset) {}

    };

    /**
     * Carries the zipped results to the main thread. Only the zip function writes it, and only the
     * subscriber reads it.
     */
    private static class IntentHolder {
        private String appName;
        private Intent launchIntent;
        private Intent deleteIntent;
        private Intent uninstallIntent;
        private Intent settingsIntent;
    }

}
