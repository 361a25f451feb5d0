/*
 * Builds a curved progress bar from three controls that it registers with its parent during init2.
 * A two-texture curved band shows the fill, a fully transparent curved rectangle serves only as
 * the hit surface, and an image marks the position. hitTest projects onto the rectangle and, on a
 * hit, places and turns the indicator on the curve at that fraction, which getProgress then
 * reports. Each child is re-parented to a provider that changes the depth it sees.
 */
package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import in.bravebex.common.R;
import in.bravebex.common.framework.ParentProvider;

public class CurvedProgressControl extends Control {

    private CurvedDoubleImageControl doubleImage;
    private CurvedRectangleControl rectangle;
    private ImageControl indicator;
    private double arcAngle = Math.PI * 2 / 5;
    final Resources resources;
    float radius = 15.0f;
    private Vector3d hitPoint = new Vector3d(0, 0, -1);
    private boolean hit = false;

    /**
     * The children see a depth equal to the parent's depth less the radius plus this control's Z.
     */
    private ParentProvider childProvider = new ParentProvider() {

        @Override
        public float getDepth() {
            return super.getDepth() - radius + CurvedProgressControl.this.getZ();
        }
    };

    public CurvedProgressControl(Resources resources) {
        this.resources = resources;
    }

    @Override
    public void setParent(ParentProvider parent) {
        // Gives childProvider the same parent, so its getDepth builds on that parent's value.
        super.setParent(parent);
        childProvider.setParent(parent);
    }

    /**
     * Needs init2 first, because doubleImage is null before it. maxProgress 0 gives 0. 30 of 120
     * gives 0.25, and results are clamped to [0, 1].
     */
    public void setProgress(int progress, int maxProgress) {
        double coeff = maxProgress == 0 ? 0 : (double)progress / (double)maxProgress;
        doubleImage.setProgress((float)Math.max(0, Math.min(1, coeff)));
    }

    @Override
    public void init2() {
        // A parent must already be set, since each child is passed to parent.onControl. Under
        // ControlsGroup that sets the child's parent and runs its init2, after which setParent
        // switches the child to childProvider.
        super.init2();
        final Bitmap progressBitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_background);
        final Bitmap progressSelectedBitmap = BitmapFactory.decodeResource(resources, R.drawable.progress_background_select);

        // Height keeps the bitmap's aspect ratio: width 10 with a 400 × 40 bitmap gives height 1.
        height = width * progressBitmap.getHeight() / progressBitmap.getWidth();

        doubleImage = new CurvedDoubleImageControl();
        doubleImage.setArcAngle(arcAngle);
        doubleImage.setSize(width, height);
        doubleImage.setRadius(radius);
        doubleImage.setPivot(0.5f, 0.5f);
        doubleImage.setPosition(positionX, positionY, 0.0f);
        doubleImage.setTouchable(false);
        doubleImage.setZOrder(zOrder);
        doubleImage.setVisible(visible);
        doubleImage.setTextures(progressBitmap, progressSelectedBitmap);
        doubleImage.setProgress(0.0f);
        // Recycled only after setTextures has uploaded them.
        progressBitmap.recycle();
        progressSelectedBitmap.recycle();
        parent.onControl(doubleImage);
        doubleImage.setParent(childProvider);

        rectangle = new CurvedRectangleControl();
        rectangle.setArcAngle(arcAngle);
        rectangle.setSize(width, 2);
        rectangle.setRadius(radius);
        rectangle.setZOrder(zOrder);
        rectangle.setPivot(0.5f, 0.5f);
        rectangle.setPosition(positionX, positionY, 0);
        rectangle.setVisible(visible);
        // Transparent; this is the surface hitTest projects onto.
        rectangle.setAlpha(0);
        parent.onControl(rectangle);
        rectangle.setParent(childProvider);

        indicator = new ImageControl();
        indicator.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap getBitmap() {
                return BitmapFactory.decodeResource(
                        resources,
                        R.drawable.progress_selector);
            }
        });
        // The indicator is 2.2 times the bar height and sits one z-order above it.
        float indicatorSize = height * 2.2f;
        indicator.setSize(indicatorSize, indicatorSize);
        indicator.setPosition(positionX, positionY, 0);
        indicator.setZOrder(zOrder + 1);
        indicator.setPivot(0.5f, 0.5f);
        indicator.setTouchable(false);
        indicator.setVisible(visible);
        parent.onControl(indicator);
        indicator.setParent(childProvider);
    }

    @Override
    public boolean hitTest(float[] matrix) {
        if (visible && matrix != null) {
            // matrix is handed to projectToScreen as its view matrix.
            hitPoint = rectangle.projectToScreen(matrix);
            hit = hitPoint.z != -1;
            if (hit) {
                // Placed 0.05 inside the bar radius, so 14.95 for the default 15.
                Vector3d p = doubleImage.pointOnCurve(hitPoint.x, radius-0.05f);
                indicator.setPosition(positionX + (float) p.x, positionY, (float) p.z);
                double angle = doubleImage.angleAt(hitPoint.x);
                indicator.setRotation(0, -angle);
            }
            // The indicator shows only while hit, overriding the visibility that setVisible gave
            // it.
            indicator.setVisible(hit);
            return hitPoint.z != -1;
        }

        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        // The children are null until init2, hence these checks.
        if (doubleImage != null)
            doubleImage.setVisible(visible);
        if (indicator != null)
            indicator.setVisible(visible);
        if(rectangle != null)
            rectangle.setVisible(this.visible);
    }

    public double getProgress() {
        // Returns the fraction along the arc from the last hitTest, or -1 after a miss or before
        // any hitTest.
        return hitPoint.z != -1 ? hitPoint.x : -1;
    }
}
