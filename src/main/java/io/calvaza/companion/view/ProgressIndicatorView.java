/*
 * Draws a white circular arc driven by two animators. A looping 1.5 s animator rotates and
 * stretches a spinner arc while the view is attached. setProgressWithAnimation switches to
 * determinate mode and animates a progress arc toward the new value, drawn over a fainter copy of
 * the spinner. setIndeterminate goes back to the spinner alone, and onMeasure fits a square
 * drawing rect into the view.
 */
package io.calvaza.companion.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import io.calvaza.android.utils.AnimUtils;
import io.calvaza.android.utils.DimensionUtils;

/**
 * Custom circular progress view with an indeterminate spinning mode.
 * <p>
 * It also has a determinate mode which shows the animated progress on top of
 * the spinning indicator.
 */
public class ProgressIndicatorView extends View {

    private static final int STROKE_WIDTH = DimensionUtils.dpToPx(2);

    /**
     * Its animated fraction t runs from 0 to 1 every 1500 ms, and the update listener turns it
     * into startAngle and sweepAngle.
     */
    private final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(1500);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final int color;
    private final int secondColor;

    private boolean isIndeterminate = true;
    private float startAngle = 0;
    private float sweepAngle = 0;
    /**
     * Held in degrees from 0 to 360, not as a fraction, so drawArc can take it directly as a
     * sweep.
     */
    private float progress = 0;
    /**
     * The running progress animation, cancelled when a newer progress arrives.
     */
    private ValueAnimator progressAnimator = new ValueAnimator();

    public ProgressIndicatorView(Context context) {
        this(context, null);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.color = Color.WHITE;
        this.secondColor = AnimUtils.alphaOn(0.2f, Color.WHITE);

        this.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        this.valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float animatorValue = animation.getAnimatedFraction();

                // The start follows t cubed and the end follows 1-(1-t) squared, so the end races
                // ahead early and the start catches up late. At t = 0.5 the start is 45 and the
                // end 270, a sweep of 225; at t = 0 and t = 1 the sweep is 0.
                startAngle = (float) (360 * Math.pow(animatorValue, 3));
                sweepAngle = (float) ((360 * (1 - Math.pow(1 - animatorValue, 2))) - startAngle);

                // drawArc measures angles clockwise from 3 o'clock, so each spinner cycle begins
                // at 6 o'clock, where the progress arc starts too.
                startAngle += 90;

                invalidate();
            }
        });

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(STROKE_WIDTH);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Example with a 4 px stroke and no padding in a 100 by 80 view: 96 wide and 76 high gives
        // a 76 px square, offset to (12, 2) to centre it.
        int maxSize = getMeasuredWidth() - STROKE_WIDTH - getPaddingLeft() - getPaddingRight();
        int minSize = Math.min(getMeasuredHeight() - STROKE_WIDTH - getPaddingTop() - getPaddingBottom(), maxSize);

        rect.set(0, 0, minSize, minSize);
        rect.offsetTo((getMeasuredWidth() - minSize) / 2, (getMeasuredHeight() - minSize) / 2);
    }

    public void setIndeterminate() {
        isIndeterminate = true;
        invalidate();
    }

    public void setProgressWithAnimation(float progress) {
        isIndeterminate = false;

        // Clamped to 0..1 and then scaled by 360, so 0.25 animates the arc from its current sweep
        // to 90 degrees.
        float newProgressValue = Math.min(1, Math.max(0, progress));

        // Cancelling first keeps two listeners from writing progress at once; the new animation
        // starts from wherever the old one stopped.
        progressAnimator.cancel();
        ValueAnimator valueAnimator = ValueAnimator
            .ofFloat(this.progress, newProgressValue * 360)
            .setDuration(350);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ProgressIndicatorView.this.progress = (float) animation.getAnimatedValue();
                ProgressIndicatorView.this.invalidate();
            }
        });

        progressAnimator = valueAnimator;
        valueAnimator.start();
    }

    /**
     * Starts animating the view once attached to the window.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        valueAnimator.start();
    }

    /**
     * Cancels the animation once detached from the window to not waste resources.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        valueAnimator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Zero progress falls back to drawing the spinner alone in full colour.
        if (isIndeterminate || progress == 0) {
            paint.setColor(color);
            canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
        } else {
            paint.setColor(secondColor);
            canvas.drawArc(rect, startAngle, sweepAngle, false, paint);

            paint.setColor(color);
            canvas.drawArc(rect, 90, this.progress, false, paint);
        }
    }
}
