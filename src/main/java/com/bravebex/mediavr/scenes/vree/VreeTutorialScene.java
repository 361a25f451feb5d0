/*
 * Builds a two-page tutorial. The framework reads the page count from getPages and calls fillPage
 * with each index, which sends pages 0 and 1 to builders that add an icon, a title, a large
 * picture and a grey caption to the given pane. When the tutorial finishes, the tag passed in
 * earlier through setTag is written as a true property in the resources manager, and then the base
 * class finishes.
 */
package com.bravebex.mediavr.scenes.vree;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TutorialScene;
import com.bravebex.mediavr.R;

public class VreeTutorialScene extends TutorialScene {
    /**
     * Property name to set on finish. It stays null until setTag is called, and a null or empty
     * value means nothing is stored.
     */
    private String tag = null;

    public VreeTutorialScene(@NonNull final BravebexContext context) {
        super(context);
    }

    private void fillPage1(final FrameLayout pane) {
        // Centre of the pane in its own units. A pane 10 wide and 8 high gives x 5 and y 4, and
        // the picture and caption below are offset from that point.
        float videoPaneCenterX = pane.getWidth() / 2.0f - 0f;
        float videoPaneCenterY = pane.getHeight() / 2.0f - 0f;

        final ImageControl image1 = new ImageControl();
        image1.setPivot(0.5f, 0.5f);
        final float size = 1.0f;
        image1.setSize(size, size);
        // With size 1 the y expression is -20 + 20 + 2 = 2.0, so the icon sits at y 2 whatever the
        // pane height. Each extra unit of size moves it by -20.
        image1.setPosition(videoPaneCenterX, -20 * size + 20 + 2.0f, 0f);
        image1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_inform_icon));
        pane.addControl(image1);

        // The title uses a fixed y of 4.0, while the picture and caption further down follow the
        // pane centre.
        addText(pane, getString(R.string.mediavr_tutorial_activity_panel_title), 1.3f, videoPaneCenterX,
                4.0f, Color.WHITE);

        final ImageControl image2 = new ImageControl();
        image2.setPivot(0.5f, 0.5f);
        image2.setSize(5f, 5f);
        // The picture is 5 by 5 at centre y plus 0.5. With a centre y of 4 it lands at 4.5 and the
        // caption below lands at 7.5.
        image2.setPosition(videoPaneCenterX, videoPaneCenterY + 0.5f, 0f);
        image2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_activity_panel));
        pane.addControl(image2);

        addText(pane, getString(R.string.mediavr_tutorial_activity_panel_text), 0.9f, videoPaneCenterX, videoPaneCenterY + 3.5f,
                Color.LTGRAY);
    }

    /**
     * Same layout as fillPage1 but with the photo-scroll title, picture and text. Keep both in
     * step when moving any offset.
     */
    private void fillPage2(final FrameLayout pane) {
        final float videoPaneCenterX = pane.getWidth() / 2.0f - 0f;
        float videoPaneCenterY = pane.getHeight() / 2.0f - 0f;

        final ImageControl image1 = new ImageControl();
        image1.setPivot(0.5f, 0.5f);
        final float size = 1.0f;
        image1.setSize(size, size);
        image1.setPosition(videoPaneCenterX, -20 * size + 20 + 2.0f, 0f);
        image1.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_inform_icon));
        pane.addControl(image1);

        addText(pane, getString(R.string.mediavr_tutorial_photo_scroll_title), 1.3f, videoPaneCenterX,
                4.0f, Color.WHITE);

        final ImageControl image2 = new ImageControl();
        image2.setPivot(0.5f, 0.5f);
        image2.setSize(5f, 5f);
        image2.setPosition(videoPaneCenterX, videoPaneCenterY + 0.5f, 0f);
        image2.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mediavr_tutorial_photo_scroll));
        pane.addControl(image2);

        addText(pane, getString(R.string.mediavr_tutorial_photo_scroll_text), 0.9f, videoPaneCenterX, videoPaneCenterY + 3.5f,
                Color.LTGRAY);
    }

    @Override
    public void fillPage(final FrameLayout pane, final int page) {
        // Only indices 0 and 1 add controls and any other index leaves the pane empty, so getPages
        // has to stay at 2 to match.
        switch (page) {
            case 0:
                fillPage1(pane);
                break;
            case 1:
                fillPage2(pane);
                break;
        }
    }

    @Override
    protected void onFinish() {
        // TextUtils.isEmpty treats null and "" alike, so a scene with no tag finishes without
        // writing anything. The property is written before super.onFinish runs.
        if(!TextUtils.isEmpty(tag)) {
            getResourcesManager().setProperty(tag, true);
        }
        super.onFinish();
    }

    @Override
    public void setTag(final String tag) {
        this.tag = tag;
    }

    @Override
    public int getPages() {
        return 2;
    }
}
