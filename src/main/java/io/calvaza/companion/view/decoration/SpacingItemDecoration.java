/*
 * Gives each item of a RecyclerView the same spacing in pixels on all four sides, so adjacent
 * items sit twice that distance apart.
 */
package io.calvaza.companion.view.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space around every item of a RecyclerView.
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private final int spacingPx;

    public SpacingItemDecoration(int spacingPx) {
        this.spacingPx = spacingPx;
    }

    /**
     * Each call adds another decoration, and RecyclerView sums the offsets of all of them.
     */
    public static void applyTo(RecyclerView recyclerView, int spacingPx) {
        recyclerView.addItemDecoration(new SpacingItemDecoration(spacingPx));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(spacingPx, spacingPx, spacingPx, spacingPx);
    }
}
