/*
 * Application-wide lifecycle callbacks that keep one grant-privilege receiver per activity
 * registered exactly between its resume and its pause. onActivityResumed makes a receiver bound to
 * that activity, records it in the map and registers it; onActivityPaused takes it back out and
 * unregisters it. A broadcast received meanwhile marks the user admin and invalidates that
 * activity's options menu, so its onCreateOptionsMenu runs again.
 */
package io.calvaza.companion.activity.callbacks;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import io.calvaza.companion.injector.UserInjector;

import java.util.HashMap;
import java.util.Map;

/**
 * While an activity is resumed, a grant-privilege broadcast makes the user an admin; the activity
 * then rebuilds its menu to show what that unlocks.
 */
public class RegisteringGrantPrivilegeReceiverLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    public static final String ACTION_GRANT_PRIVILEGE = "io.calvaza.companion.ACTION_GRANT_PRIVILEGE";

    /**
     * Keyed by activity so each pause finds the receiver of its own activity's last resume.
     */
    private final Map<Activity, BroadcastReceiver> receivers = new HashMap<>();

    @Override
    public void onActivityResumed(final Activity activity) {
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                UserInjector.userStateRepository().setUserAdmin();
                activity.invalidateOptionsMenu();
            }
        };
        receivers.put(activity, receiver);
        activity.registerReceiver(receiver, new IntentFilter(ACTION_GRANT_PRIVILEGE));
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        BroadcastReceiver receiver = receivers.remove(activity);
        // A pause with no recorded receiver skips unregisterReceiver, which throws for a receiver
        // never registered.
        if (receiver != null) {
            activity.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
