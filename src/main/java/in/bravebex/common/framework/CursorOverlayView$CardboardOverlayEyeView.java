package in.bravebex.common.framework;

import android.view.ViewGroup;
import android.widget.ImageView;

class CursorOverlayView$CardboardOverlayEyeView extends ViewGroup {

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
        // The cursor's left edge is at 49% of the width plus offset, and it is 2% of the width and
        // height in size. Example: width 1000, offset 0 gives 490 to 510, centred on 500.
        float left = (float)((int)((float)width * (0.49F + this.offset)));
        float top = (float)((int)((float)height * 0.49F));
        this.image.layout((int)left, (int)top, (int)(left + (float)width * cursorSize), (int)(top + (float)height * cursorSize));
    }

    protected CursorOverlayView$CardboardOverlayEyeView() {
        super(null);
    }
}
