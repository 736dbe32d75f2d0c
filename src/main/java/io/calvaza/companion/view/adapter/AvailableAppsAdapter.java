/*
 * Binds AvailableApp items into clickable cards with a label, application id, icon and
 * icon-derived background colour, and reports taps to a Listener. The label and id are set at
 * once. The icon bitmap and dark colour load through ImageUtils Singles, whose subscriptions live
 * in the holder and are cancelled when it is rebound. The adapter itself is the click listener for
 * every row and finds the tapped app through the view's tag.
 */
package io.calvaza.companion.view.adapter;

import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import io.calvaza.android.utils.injectors.ApplicationInjector;
import io.calvaza.companion.R;
import io.calvaza.companion.model.AvailableApp;
import io.calvaza.companion.util.ColorUtils;
import io.calvaza.companion.util.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subscriptions.CompositeSubscription;

public class AvailableAppsAdapter extends RecyclerView.Adapter<AvailableAppsAdapter.AvailableAppsViewHolder>
    implements View.OnClickListener {

    public static interface Listener {
        void onAppSelected(AvailableApp app);
    }

    private final List<AvailableApp> items = new ArrayList<>();

    /**
     * A no-op default, so onClick can call it before setListener is used.
     */
    private Listener listener = new Listener() {
        @Override
        public void onAppSelected(AvailableApp app) {
            // nop
        }
    };

    @Override
    public AvailableAppsAdapter.AvailableAppsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_available_app_item, parent, false);

        return new AvailableAppsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AvailableAppsViewHolder viewHolder, int position) {
        final AvailableApp app = items.get(position);

        // The channel's label resource is formatted with the app's name.
        String label = ApplicationInjector.resources().getString(app.getChannel().labelResId(), app.getName());

        viewHolder.clear();

        viewHolder.itemView.setTag(app);
        // One listener is shared by all rows; the tag set just above tells onClick which app the
        // row shows.
        viewHolder.itemView.setOnClickListener(this);
        viewHolder.appNameTextView.setText(label);
        viewHolder.appIdTextView.setText(app.getApplicationId());
        // Stops a colour animation from the previous bind before the background is animated again.
        viewHolder.colorAnimator.cancel();

        // An unsubscribed CompositeSubscription cannot take new work, so it is replaced; this also
        // drops results still pending for the previous app.
        viewHolder.subscription.unsubscribe();
        viewHolder.subscription = new CompositeSubscription();
        viewHolder.subscription.addAll(
            ImageUtils.singleBitmap(app.getIconUrl())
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
            ImageUtils.darkColorFor(app.getIconUrl())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<Integer>() {
                @Override
                public void call(Integer bgColor) {
                    // Animates over 250 ms from the holder's last colour, the default after
                    // clear(), to the extracted colour, then records that colour.
                    viewHolder.colorAnimator = ColorUtils.bgColorAnimator(viewHolder.itemView, viewHolder.bgColor, bgColor);
                    viewHolder.colorAnimator.setDuration(250);
                    viewHolder.colorAnimator.start();

                    viewHolder.bgColor = bgColor;
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    // Do nothing.
                }
            })
        );
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItems(List<AvailableApp> items) {
        this.items.clear();
        // The items are copied into the adapter's own list.
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        // Views without an AvailableApp tag are ignored.
        if (v.getTag() instanceof AvailableApp) {
            listener.onAppSelected((AvailableApp) v.getTag());
        }
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    static class AvailableAppsViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iconImageView;
        private final TextView appNameTextView;
        private final TextView appIdTextView;

        private int bgColor = ImageUtils.DEFAULT_DARK_COLOR;
        private CompositeSubscription subscription = new CompositeSubscription();
        /**
         * Starts as an empty animator so the first bind has something to cancel.
         */
        private ValueAnimator colorAnimator = new ValueAnimator();

        private AvailableAppsViewHolder(View itemView) {
            super(itemView);

            iconImageView = itemView.findViewById(android.R.id.icon);
            appNameTextView = itemView.findViewById(R.id.application_name);
            appIdTextView = itemView.findViewById(R.id.application_id);
        }

        /**
         * Only the icon and colour are reset; every bind overwrites both text fields.
         */
        private void clear() {
            iconImageView.setImageDrawable(null);
            ((CardView) itemView).setCardBackgroundColor(ImageUtils.DEFAULT_DARK_COLOR);
            bgColor = ImageUtils.DEFAULT_DARK_COLOR;
        }
    }
}
