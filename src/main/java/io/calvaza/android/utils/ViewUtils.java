/*
 * Shortcuts for setting common view properties. The single-view setters skip a null view and
 * return it for chaining. The varargs setters apply one value to each view in turn and need every
 * element to be non-null.
 */
package io.calvaza.android.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ViewUtils {

    public static void setTextAndVisibility(final TextView textView, final CharSequence text) {
        if (textView == null) {
            return;
        }
        // Null or zero-length text hides the view with GONE, so it takes no layout space; the text
        // is still set.
        textView.setVisibility(text != null && text.length() != 0? View.VISIBLE : View.GONE);
        textView.setText(text);
    }

    /**
     * Sets X and Y to the same factor, so the views scale uniformly about their pivot.
     */
    public static void setScale(final float scale, final View... views) {
        for (final View view: views) {
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }

    public static View setOnClickListener(final View view, final View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }

    public static View setVisibility(final View view, final int visibility) {
        if (view != null) {
            view.setVisibility(visibility);
        }
        return view;
    }

    public static void setTranslateY(final float translateY, final View... views) {
        for (final View view: views) {
            view.setTranslationY(translateY);
        }
    }

    public static void setAlpha(final float alpha, final View... views) {
        for (final View view: views) {
            view.setAlpha(alpha);
        }
    }

    public static void setEnabled(final boolean enabled, final View... views) {
        for (final View view: views) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Views are added in argument order, so each one follows the previous; none may already have a
     * parent.
     */
    public static void addViews(final ViewGroup parent, final View... views) {
        for (final View v: views) {
            parent.addView(v);
        }
    }
}
