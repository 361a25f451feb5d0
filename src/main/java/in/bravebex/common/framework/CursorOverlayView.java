/*
 * Places a small cursor image in each eye's half of a two-eye overlay. setDepthOffset shifts the
 * left and right eye views by equal and opposite fractions of their width, and setColor tints both
 * images alike.
 */
package in.bravebex.common.framework;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class CursorOverlayView extends LinearLayout {

    private CardboardOverlayEyeView leftEye;
    private CardboardOverlayEyeView rightEye;

    private void setDepthOffset(float offset) {
        this.leftEye.setOffset(offset);
        this.rightEye.setOffset(-offset);
    }

    private void setColor(int color) {
        this.leftEye.setColor(color);
        this.rightEye.setColor(color);
    }

    protected CursorOverlayView() {
        super(null);
    }

    static class CardboardOverlayEyeView extends ViewGroup {

        private ImageView image;
        private float offset;

        public void setColor(int color) {
            this.image.setColorFilter(color);
        }

        public void setOffset(float offset) {
            this.offset = offset;
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = r - l;
            int height = b - t;
            float cursorSize = 0.02F;
            // Offset is a fraction of the eye width: with width 1000 and offset 0.01, left is
            // (int)(1000 × 0.50) = 500, and the cursor spans 2% of the width and height, so with
            // zero offset it is centered.
            float left = (float)((int)((float)width * (0.49F + this.offset)));
            float top = (float)((int)((float)height * 0.49F));
            this.image.layout((int)left, (int)top, (int)(left + (float)width * cursorSize), (int)(top + (float)height * cursorSize));
        }

        protected CardboardOverlayEyeView() {
            super(null);
        }
    }
}
