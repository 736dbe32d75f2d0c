/*
 * Runs the app end to end under Robolectric and prints the outcome. Each link's activity is built
 * with setup(), polled up to 5 s for finishing, and reported. MainActivity is then polled up to 10
 * s until every row has its name, given one more second, and its laid-out rows are printed.
 */
package io.calvaza.companion;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.companion.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Not a test: starts the app as its host would (see README). Each link in -Dlinks is handed to the
 * app as a VIEW intent, then the launcher activity is started and its rows are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void run() throws Exception {
        // No property gives one empty piece, which is skipped; trim keeps leading spaces from
        // making one too.
        for (String link : System.getProperty("links", "").trim().split("\\s+")) {
            if (link.isEmpty()) {
                continue;
            }
            Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
            // Null when no activity in the loaded manifest has a filter matching this link.
            ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
            if (target == null) {
                System.out.println("No activity opens " + link);
                continue;
            }
            // setClassName pins the intent to the resolved activity, and setup() takes it through
            // create, start and resume.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(target.activityInfo.name).asSubclass(Activity.class),
                    view.setClassName(target.activityInfo.packageName, target.activityInfo.name)).setup().get();
            SampleApi.idle(5000, () -> activity.isFinishing());
            System.out.println(link + " -> " + (activity.isFinishing() ? "added" : "not added"));
        }

        RecyclerView list = Robolectric.setupActivity(MainActivity.class).findViewById(R.id.recyclerView);
        SampleApi.idle(10000, () -> loaded(list));
        // A condition that never holds, so this just idles a full second for work still queued
        // after the names appear.
        SampleApi.idle(1000, () -> false);
        System.out.println(list.getAdapter().getItemCount() + " followed apps");
        // Only laid-out children are printed, so rows off screen count above but are not listed.
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            visibleTexts(list.getChildAt(i), texts);
            System.out.println("- " + String.join(" | ", texts));
        }
    }

    private static boolean loaded(RecyclerView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.application_name)).length() == 0) {
                return false;
            }
        }
        // Also needs a row per adapter item, so more items than fit on screen keep this false
        // until the 10-second wait ends.
        return list.getChildCount() == list.getAdapter().getItemCount();
    }

    private static void visibleTexts(View view, List<String> texts) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                visibleTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
