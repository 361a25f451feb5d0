package in.bravebex.common.framework;

import android.widget.LinearLayout;

public class CursorOverlayView extends LinearLayout {

    private CursorOverlayView$CardboardOverlayEyeView leftEye;
    private CursorOverlayView$CardboardOverlayEyeView rightEye;

    /**
     * The eyes are shifted in opposite directions, which places the cursor at a stereo depth.
     */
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
}
