/*
 * Draws a rating as a strip whose left part shows the filled drawable and whose right part shows
 * the normal one, split at the fraction given by score. onSizeChanged centres a strip five squares
 * wide and one square tall inside the padding, and gives both drawables those bounds. onDraw clips
 * the canvas at the split point. A score at or below 0 draws only the normal drawable, and one at
 * or above 1 only the filled drawable.
 */
package com.bravebex.market.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.bravebex.market.R;

public class RatingView extends View {
    private Rect bounds = new Rect();
    private Drawable normalDrawable;
    private Drawable filledDrawable;
    /**
     * Fraction from 0 to 1 of the strip drawn filled; values outside that range are clamped by
     * onDraw's branches.
     */
    private double score = 0d;

    public RatingView(final Context context) {
        super(context);
        loadDrawables(context);
    }

    public RatingView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        loadDrawables(context);
    }

    public RatingView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadDrawables(context);
    }

    private void loadDrawables(final Context context) {
        normalDrawable = ContextCompat.getDrawable(context, R.drawable.market_rating_normal);
        filledDrawable = ContextCompat.getDrawable(context, R.drawable.market_rating_filled);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Bounds are empty until onSizeChanged has computed them, and nothing is drawn before
        // then.
        if (!bounds.isEmpty()) {
            if (score <= 0d) {
                normalDrawable.draw(canvas);
            } else if (score >= 1d) {
                filledDrawable.draw(canvas);
            } else {
                // For bounds 50..450 and score 0.5, cutoff = 50 + 200 = 250; the filled drawable
                // is clipped to 50..250 and the normal drawable to 250..450.
                int cutoff = bounds.left + (int) (bounds.width() * score);
                canvas.save();
                canvas.clipRect(bounds.left, bounds.top, cutoff, bounds.bottom);
                filledDrawable.draw(canvas);
                canvas.restore();

                canvas.save();
                canvas.clipRect(cutoff, bounds.top, bounds.right, bounds.bottom);
                normalDrawable.draw(canvas);
                canvas.restore();
            }
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The square side is the smaller of one fifth of the padded width and the padded height.
        // For example, w 500 and h 80 with no padding give min(100, 80) = 80, so top = 0, left =
        // 50 and bounds = 50, 0, 450, 80.
        int maxDimension = Math.min((w - getPaddingLeft() - getPaddingRight()) / 5, h - getPaddingTop() - getPaddingBottom());
        int top = (h - maxDimension) / 2;
        int left = (w - maxDimension * 5) / 2;
        bounds.set(left, top, w - left, h - top);
        filledDrawable.setBounds(bounds);
        normalDrawable.setBounds(bounds);
    }

    public void setScore(final double score) {
        // The value is only stored; it is read during the next onDraw.
        this.score = score;
    }
}
