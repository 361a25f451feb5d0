/*
 * A flat seek bar made of three child controls registered with the parent: a two-image bar showing
 * the fill, a transparent rectangle that takes ray hits, and a thumb image that follows the hit.
 * hitTest projects the ray onto the rectangle, keeps the hit point and moves and shows the thumb
 * while hovered, and getProgress then reports the hit's x as a fraction. init2 must run before
 * setProgress, since the bar is created there.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.R;

public class ProgressControl extends Control {
    private DoubleImageControl progressBar;
    private ImageControl thumb;
    private RectangleControl hitRect;

    /**
     * A z of -1 marks a miss; starting with it makes getProgress return -1 before any hit test.
     */
    private Vector3d hitPoint = new Vector3d(0, 0, -1f);

    private boolean hovered = false;

    final Resources resources;

    public ProgressControl(final Resources resources) {
        this.resources = resources;
    }

    /**
     * The fraction is clamped to 0..1 and a zero maximum counts as 0: 30 of 120 fills a quarter.
     */
    public void setProgress(final int progress, final int maxProgress) {
        double progressPart = maxProgress == 0 ? 0 : progress / (double) maxProgress;
        progressPart = Math.max(0, Math.min(1, progressPart));
        progressBar.setProgress((float) progressPart);
    }

    @Override
    public void init2() {
        super.init2();

        final Bitmap bitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_background);
        final Bitmap bitmapSelected = BitmapFactory.decodeResource(resources, R.drawable.progress_background_select);
        // Height follows the background bitmap's proportions: width 15 with a 600 by 20 bitmap
        // gives 0.5. The bitmaps are recycled once handed to the bar.
        height = width * bitmap.getHeight() / bitmap.getWidth();

        progressBar = new DoubleImageControl();
        progressBar.setSize(width, height);
        progressBar.setPivot(0.5f, 0.5f);
        progressBar.setPosition(positionX, positionY, positionZ);
        progressBar.setTouchable(false);
        progressBar.setZOrder(zOrder);
        progressBar.setVisible(visible);
        progressBar.setBitmaps(bitmap, bitmapSelected);
        progressBar.setProgress(0);
        bitmap.recycle();
        bitmapSelected.recycle();
        parent.onControl(progressBar);

        hitRect = new RectangleControl();
        // Fully transparent but still hit-tested.
        hitRect.setSize(width, 2);
        hitRect.setZOrder(zOrder);
        hitRect.setPivot(0.5f, 0.5f);
        hitRect.setPosition(positionX, positionY, positionZ);
        hitRect.setVisible(visible);
        hitRect.setAlpha(0);
        parent.onControl(hitRect);

        thumb = new ImageControl();
        thumb.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap createBitmap() {
                return BitmapFactory.decodeResource(
                        resources,
                        R.drawable.progress_selector);
            }
        });
        // The thumb is 2.2 times the bar height and sits 0.1 less in z.
        final float thumbSize = height * 2.2f;
        thumb.setSize(thumbSize, thumbSize);
        thumb.setPosition(positionX, positionY, positionZ - 0.1f);
        thumb.setZOrder(zOrder);
        thumb.setPivot(0.5f, 0.5f);
        thumb.setTouchable(false);
        thumb.setVisible(visible);
        parent.onControl(thumb);
    }

    @Override
    public boolean hitTest(float[] rayStart) {
        boolean hit = false;
        if (visible && rayStart != null) {
            hitPoint = hitRect.projectToScreen(rayStart);
            hovered = hitPoint.z != -1;
            if (hovered) {
                // Turns the hit's x fraction into a position along the bar, offset by the pivot:
                // positionX 0, width 15, pivot 0.5 and x 0.2 give 3 - 7.5 = -4.5.
                thumb.setX(positionX + (float) hitPoint.x * width - width * pivotX);
            }
            thumb.setVisible(hovered);
            hit = hitPoint.z != -1;
        }
        return hit;
    }

    /**
     * The hit rectangle takes this.visible as the base class stored it.
     */
    @Override
    public void setVisible(final boolean visible) {
        super.setVisible(visible);
        if (progressBar != null) {
            progressBar.setVisible(visible);
        }
        if (thumb != null) {
            thumb.setVisible(visible);
        }
        if (hitRect != null) {
            hitRect.setVisible(this.visible);
        }
    }

    public double getProgress() {
        return hitPoint.z != -1 ? hitPoint.x : -1;
    }
}
