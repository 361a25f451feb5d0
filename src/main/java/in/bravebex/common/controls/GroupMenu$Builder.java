package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.R;
import in.bravebex.common.framework.ResourcesManager;

/**
 * Each frame gets an inactive and an active bitmap. Both are recycled straight after setBitmaps.
 */
public class GroupMenu$Builder {
    final ResourcesManager resourcesManager;

    public GroupMenu$Builder(ResourcesManager resourcesManager) {
        this.resourcesManager = resourcesManager;
    }

    /**
     * The adapter must be set on the result before init2.
     */
    public GroupMenu build() {
        final GroupMenu groupMenu = new GroupMenu();
        final Resources resources = resourcesManager.getResources();

        final DoubleImageControl leftFrame = new DoubleImageControl();
        final Bitmap leftFrameInactive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_left_inactive);
        final Bitmap leftFrameActive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_left_active);
        leftFrame.setBitmaps(leftFrameInactive, leftFrameActive);
        leftFrameInactive.recycle();
        leftFrameActive.recycle();

        final DoubleImageControl rightFrame = new DoubleImageControl();
        final Bitmap rightFrameInactive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_right_inactive);
        final Bitmap rightFrameActive = BitmapFactory.decodeResource(resources, R.drawable.group_frame_right_active);

        rightFrame.setBitmaps(rightFrameInactive, rightFrameActive);
        rightFrameInactive.recycle();
        rightFrameActive.recycle();

        groupMenu.setFrames(leftFrame, rightFrame);

        return groupMenu;
    }
}
