package in.bravebex.common.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.controls.ImageProvider;

/**
 * Decodes resId from the scene's resources each time a bitmap is requested.
 */
class OldTutorialScene$2 extends ImageProvider {
    OldTutorialScene scene;
    int resId;

    @Override
    public Bitmap getBitmap() {
        return BitmapFactory.decodeResource(scene.resourcesManager.getResources(), this.resId);
    }
}
