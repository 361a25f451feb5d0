/*
 * Builds the pages of the video player tutorial through TutorialScene's getPages and fillPage
 * callbacks. The constructor reads the sticky CommonConfigurationEvent, and viewer type 1 selects
 * a compact tutorial of two pages that drops the freeze-display page. Each page has an icon, a
 * title, a large picture and a description, all placed relative to the page centre. On finish, if
 * setTag supplied a key, the scene stores true under that key in the resources manager.
 */
package com.bravebex.video.scenes;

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

public class VideoTutorialScene extends TutorialScene {

    /**
     * Property name that setTag supplies; when it is null or empty, completion is not recorded.
     */
    private String completionKey = null;
    private boolean compactViewer;

    public VideoTutorialScene(@NonNull final BravebexContext context) {
        super(context);

        // getStickyEvent returns the most recent posted event of this type, or null; with no event
        // the full three-page tutorial is used.
        final CommonConfigurationEvent commonConfigurationEvent = EventBus.getDefault().getStickyEvent(CommonConfigurationEvent.class);
        compactViewer = commonConfigurationEvent != null && commonConfigurationEvent.getViewerType() == 1;
    }

    /**
     * All three page builders share this layout and differ only in resources: a 1x1 icon at y 2,
     * the title at y 4, a 5x5 picture 0.5 below the centre and the text 3.5 below the centre. For
     * example, on a page 12 high, cy is 6, so the picture sits at 6.5 and the text at 9.5.
     */
    private void fillPage1(final FrameLayout page) {
        final float cx = page.getWidth() / 2.0f;
        final float cy = page.getHeight() / 2.0f;

        final ImageControl entryImage = new ImageControl();
        // A pivot of 0.5 and 0.5 makes the position the centre of the image.
        entryImage.setPivot(0.5f, 0.5f);
        entryImage.setSize(1.0f, 1.0f);
        entryImage.setPosition(cx, 2.0f, 0);
        // A new bitmap is decoded each time a page is filled.
        entryImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));
        page.addControl(entryImage);

        addText(page, getString(R.string.video_tutorial_activity_panel_title), 1.3f, cx, 4.0f, Color.WHITE);

        final ImageControl panelImage = new ImageControl();
        panelImage.setPivot(0.5f, 0.5f);
        panelImage.setSize(5.0f, 5.0f);
        panelImage.setPosition(cx, 0.5f + cy, 0);
        panelImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_activity_panel));
        page.addControl(panelImage);

        addText(page, getString(R.string.video_tutorial_activity_panel_text), 0.9f, cx, cy + 3.5f, Color.LTGRAY);

    }

    /**
     * Page on freezing the display, used only in the full tutorial.
     */
    private void fillPage2(final FrameLayout page) {
        final float cx = page.getWidth() / 2.0f;
        final float cy = page.getHeight() / 2.0f;

        final ImageControl entryImage = new ImageControl();
        entryImage.setPivot(0.5f, 0.5f);
        entryImage.setSize(1.0f, 1.0f);
        entryImage.setPosition(cx, 2.0f, 0);
        entryImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));
        page.addControl(entryImage);

        addText(page, getString(R.string.video_tutorial_freeze_title), 1.3f, cx, 4.0f, Color.WHITE);

        final ImageControl panelImage = new ImageControl();
        panelImage.setPivot(0.5f, 0.5f);
        panelImage.setSize(5.0f, 5.0f);
        panelImage.setPosition(cx, 0.5f + cy, 0);
        panelImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_freeze_display));
        page.addControl(panelImage);

        addText(page, getString(R.string.video_tutorial_freeze_display), 0.9f, cx, cy + 3.5f, Color.LTGRAY);

    }

    /**
     * Page on player controls, shown at index 2 in the full tutorial and at index 1 in the compact
     * one.
     */
    private void fillPage3(final FrameLayout page) {

        final float cx = page.getWidth() / 2.0f;
        final float cy = page.getHeight() / 2.0f;

        final ImageControl entryImage = new ImageControl();
        entryImage.setPivot(0.5f, 0.5f);
        entryImage.setSize(1.0f, 1.0f);
        entryImage.setPosition(cx, 2.0f, 0);
        entryImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_inform_icon));
        page.addControl(entryImage);

        addText(page, getString(R.string.video_tutorial_player_control_title), 1.3f, cx, 4.0f, Color.WHITE);

        final ImageControl panelImage = new ImageControl();
        panelImage.setPivot(0.5f, 0.5f);
        panelImage.setSize(5.0f, 5.0f);
        panelImage.setPosition(cx, 0.5f + cy, 0);
        panelImage.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_tutorial_player_control));
        page.addControl(panelImage);

        addText(page, getString(R.string.video_tutorial_player_control), 0.9f, cx, cy + 3.5f, Color.LTGRAY);

    }

    @Override
    public void fillPage(final FrameLayout page, final int i) {
        // Full tutorial: index 0 is the activity panel, 1 is freeze display and 2 is player
        // control. Compact tutorial: index 0 is the panel and 1 is player control. Other indices
        // leave the page empty.
        switch (i) {
            case 0:
                fillPage1(page);
                break;
            case 1:
                if (compactViewer) {
                    fillPage3(page);
                }
                else {
                    fillPage2(page);
                }
                break;
            case 2:
                fillPage3(page);
                break;
        }

    }

    @Override
    public int getPages() {
        // Must agree with fillPage: the compact count of 2 keeps requested indices within its
        // two-page mapping.
        return compactViewer ? 2 : 3;
    }

    @Override
    protected void onFinish() {
        // TextUtils.isEmpty covers both null and an empty key, so either one skips writing the
        // property.
        if (!TextUtils.isEmpty(completionKey)) {
            getResourcesManager().setProperty(completionKey, true);
        }
        super.onFinish();
    }

    @Override
    public void setTag(String tag) {
        // The tag becomes the property key that onFinish writes.
        completionKey = tag;
    }

}
