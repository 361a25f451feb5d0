/*
 * Builds a paged tutorial of up to four pages, each made of an info icon, a title, an illustration
 * and usually a caption, drawn onto the FrameLayout that the TutorialScene base passes to
 * fillPage. The constructor reads the sticky CommonConfigurationEvent once to decide whether the
 * second page is dropped. getPages and fillPage both depend on that flag, so the reported count
 * and the mapped indices agree. A tag set through setTag becomes the key of a property that is
 * written as true when the tutorial finishes.
 */
package com.bravebex.remote.scenes;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.events.CommonConfigurationEvent;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TutorialScene;
import com.bravebex.video.R;

import de.greenrobot.event.EventBus;

public class Youtube3DTutorialScene extends TutorialScene {

    private String tutorialPropertyKey = null;

    /**
     * Package-private so the 360 subclass can apply the same index shift; it is fixed at
     * construction, so a configuration event posted later does not change an existing scene.
     */
    boolean reducedPageSet;

    public Youtube3DTutorialScene(@NonNull final BravebexContext context) {
        super(context);
        // Reads the last sticky event rather than waiting for one; when none has been posted yet,
        // event is null and the full page set is used.
        final CommonConfigurationEvent event = EventBus.getDefault().getStickyEvent(CommonConfigurationEvent.class);

        // viewer type 1 skips the second page
        reducedPageSet = event != null && event.getViewerType() == 1;
    }

    /**
     * Shifts every index from 1 upward by one when the set is reduced, so indices 0, 1 and 2 draw
     * pages 1, 3 and 4; indices outside the switch draw nothing.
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
                fillPage4(layout);
                break;
            default:
                break;
        }

    }

    /**
     * All page builders derive positions from the layout's current width and height, so the layout
     * must already be sized when they run; the icon and title sit at fixed y values 2 and 4, while
     * the image and caption follow the vertical centre.
     */
    protected void fillPage1(final FrameLayout layout) {
        final float centerX = layout.getWidth() / 2f;
        final float centerY = layout.getHeight() / 2f;

        final ImageControl info = new ImageControl();
        info.setPivot(0.5f, 0.5f);
        info.setSize(1, 1);
        info.setPosition(centerX, 2f, 0);
        info.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));
        layout.addControl(info);

        addText(layout, getString(R.string.video_tutorial_activity_panel_title), 1.3f, centerX, 4f, Color.WHITE);

        final ImageControl imageView = new ImageControl();
        imageView.setPivot(0.5f, 0.5f);
        imageView.setSize(5, 5);
        imageView.setPosition(centerX, centerY + 0.5f, 0);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_activity_panel));
        layout.addControl(imageView);
        addText(layout, getString(R.string.video_tutorial_activity_panel_text), 0.9f, centerX, centerY + 3.5f, Color.LTGRAY);
    }

    protected void fillPage2(final FrameLayout layout) {
        final float centerX = layout.getWidth() / 2f;
        final float centerY = layout.getHeight() / 2f;

        final ImageControl info = new ImageControl();
        info.setPivot(0.5f, 0.5f);
        info.setSize(1, 1);
        info.setPosition(centerX, 2f, 0);
        info.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));
        layout.addControl(info);
        addText(layout, getString(R.string.video_tutorial_freeze_title), 1.3f, centerX, 4f, Color.WHITE);
        final ImageControl imageView = new ImageControl();
        imageView.setPivot(0.5f, 0.5f);
        imageView.setSize(5, 5);
        imageView.setPosition(centerX, centerY + 0.5f, 0);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_freeze_display));
        layout.addControl(imageView);
        addText(layout, getString(R.string.video_tutorial_freeze_display), 0.9f,
                centerX, centerY + 3.5f, Color.LTGRAY);
    }

    protected void fillPage3(final FrameLayout layout) {
        final float centerX = layout.getWidth() / 2f;
        final float centerY = layout.getHeight() / 2f;

        final ImageControl info = new ImageControl();
        info.setPivot(0.5f, 0.5f);
        info.setSize(1, 1);
        info.setPosition(centerX, 2f, 0);
        info.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));

        layout.addControl(info);
        addText(layout, getString(R.string.video_tutorial_player_control_title), 1.3f, centerX, 4f, Color.WHITE);
        final ImageControl imageView = new ImageControl();
        imageView.setPivot(0.5f, 0.5f);
        imageView.setSize(5, 5);
        imageView.setPosition(centerX, centerY + 0.5f, 0);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_player_control));
        layout.addControl(imageView);
        addText(layout, getString(R.string.video_tutorial_player_control), 0.9f,
                centerX, centerY + 3.5f, Color.LTGRAY);
    }

    /**
     * Unlike the other pages it adds no caption, and its 11 by 8 image is centred half a unit
     * below the middle.
     */
    protected void fillPage4(final FrameLayout layout) {
        final float centerX = layout.getWidth() / 2f;
        final float centerY = layout.getHeight() / 2f;

        final ImageControl info = new ImageControl();
        info.setPivot(0.5f, 0.5f);
        info.setSize(1, 1);
        info.setPosition(centerX, 2f, 0);
        info.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));
        layout.addControl(info);

        addText(layout, getString(R.string.video_tutorial_keyboard_guide_title), 1.3f, centerX, 4f, Color.WHITE);

        final ImageControl imageView = new ImageControl();
        imageView.setPivot(0.5f, 0.5f);
        imageView.setSize(11, 8);
        imageView.setPosition(centerX, centerY + 0.5f, 0);
        imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_keyboard));
        layout.addControl(imageView);
    }

    @Override
    public int getPages() {
        return reducedPageSet ? 3 : 4;
    }

    /**
     * Records the property only for a non-empty tag, so a scene with no tag or a null tag finishes
     * without writing anything; the write happens before the base class finishes the scene.
     */
    @Override
    protected void onFinish() {
        if (!TextUtils.isEmpty(tutorialPropertyKey)) {
            getResourcesManager().setProperty(tutorialPropertyKey, true);
        }
        super.onFinish();
    }

    /**
     * Only stores the key; nothing is written until onFinish, and a later call replaces an earlier
     * key.
     */
    @Override
    public void setTag(final String tag) {
        tutorialPropertyKey = tag;
    }
}
