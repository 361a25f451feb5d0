/*
 * Adds two pages to the inherited 3D tutorial, making a six-page sequence (five in the reduced
 * set) in which the inherited keyboard page moves to the end. fillPage turns the visible page
 * index into a page builder and skips the second page when the parent's reducedPageSet flag is on.
 * getPages must report the same count, since any index the switch does not map leaves the page
 * empty.
 */
package com.bravebex.remote.scenes;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.video.R;

public class Youtube360TutorialScene extends Youtube3DTutorialScene {

    public Youtube360TutorialScene(@NonNull final BravebexContext context) {
        super(context);
    }

    /**
     * Example: with reducedPageSet on, indices 0 to 4 become 0, 2, 3, 4, 5 and draw pages 1, 3, 5,
     * 6 and 4; with it off, indices 0 to 5 draw pages 1, 2, 3, 5, 6 and 4.
     */
    @Override
    public void fillPage(final FrameLayout layout, int num) {
        if (reducedPageSet && num >= 1) {
            num++;
        }
        switch (num) {
            case 0:
                fillPage1(layout);
                break;
            case 1:
                fillPage2(layout);
                break;
            case 2:
                fillPage3(layout);
                break;
            case 3:
                fillPage5(layout);
                break;
            case 4:
                fillPage6(layout);
                break;
            case 5:
                fillPage4(layout);
                break;
            default:
                break;
        }
    }

    /**
     * Follows the parent's page pattern of an icon at y 2, a title at y 4 and a caption at centerY
     * + 3.5, but centres its smaller 4.5 by 4.5 image on centerY itself rather than half a unit
     * below.
     */
    protected void fillPage5(final FrameLayout layout) {
        final float centerX = layout.getWidth() / 2f;
        final float centerY = layout.getHeight() / 2f;

        final ImageControl info = new ImageControl();
        info.setPivot(0.5f, 0.5f);
        info.setSize(1, 1);
        info.setPosition(centerX, 2f, 0);
        info.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));

        layout.addControl(info);
        addText(layout, getString(R.string.video_tutorial_360_3D_title), 1.3f, centerX, 4f, Color.WHITE);

        final ImageControl imageView = new ImageControl();
        imageView.setPivot(0.5f, 0.5f);
        imageView.setSize(4.5f, 4.5f);
        imageView.setPosition(centerX, centerY, 0);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_360_3d));
        layout.addControl(imageView);
        addText(layout, getString(R.string.video_tutorial_360_3D_text), 0.9f, centerX, centerY + 3.5f, Color.LTGRAY);
    }

    protected void fillPage6(final FrameLayout layout) {
        final float centerX = layout.getWidth() / 2f;
        final float centerY = layout.getHeight() / 2f;

        final ImageControl info = new ImageControl();
        info.setPivot(0.5f, 0.5f);
        info.setSize(1, 1);
        info.setPosition(centerX, 2f, 0);
        info.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));

        layout.addControl(info);
        addText(layout, getString(R.string.video_tutorial_switch_360_3d_title), 1.3f, centerX, 4f, Color.WHITE);

        final ImageControl imageView = new ImageControl();
        imageView.setPivot(0.5f, 0.5f);
        // A 6.22 by 4 image, wider than tall, unlike the square images of the other pages.
        imageView.setSize(6.22f, 4);
        imageView.setPosition(centerX, centerY, 0);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_switch_mode));
        layout.addControl(imageView);
        addText(layout, getString(R.string.video_tutorial_switch_360_3d_text), 0.9f, centerX, centerY + 3.5f, Color.LTGRAY);
    }

    /**
     * Must stay one above the parent's count for the same flag, matching the six cases the switch
     * maps.
     */
    @Override
    public int getPages() {
        return reducedPageSet ? 5 : 6;
    }
}
