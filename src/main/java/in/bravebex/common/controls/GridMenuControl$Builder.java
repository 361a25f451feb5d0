package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.framework.SoundManager;

/**
 * Each bitmap is recycled as soon as its control has it. The control must take what it needs
 * during that call.
 */
public class GridMenuControl$Builder {
    final Resources resources;
    final SoundManager soundManager;

    public GridMenuControl$Builder(Resources resources, SoundManager soundManager) {
        this.resources = resources;
        this.soundManager = soundManager;
    }

    /**
     * All three images become controls on the menu. The adapter still has to be set before init2.
     */
    public GridMenuControl build(
            int prevButtonImageResId,
            int nextButtonImageResId,
            int headerImageResid
    ) {
        final GridMenuControl gridMenuControl = new GridMenuControl(soundManager);

        final ButtonControl prevButton = new ButtonControl();
        final Bitmap prevButtonImage = BitmapFactory.decodeResource(resources, prevButtonImageResId);
        prevButton.setTextures(prevButtonImage, null);
        prevButtonImage.recycle();

        gridMenuControl.setPrevButton(prevButton);

        final ButtonControl nextButton = new ButtonControl();
        final Bitmap nextButtonImage = BitmapFactory.decodeResource(resources, nextButtonImageResId);
        nextButton.setTextures(nextButtonImage, null);
        nextButtonImage.recycle();

        gridMenuControl.setNextButton(nextButton);

        final ImageControl headerControl = new ImageControl();
        final Bitmap headerImage = BitmapFactory.decodeResource(resources, headerImageResid);
        headerControl.setBitmap(headerImage);
        headerImage.recycle();

        gridMenuControl.setHeaderControl(headerControl);

        return gridMenuControl;
    }

}
