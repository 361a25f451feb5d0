/*
 * Builds the four pages of the browser tutorial inside the VR framework's tutorial scene. The
 * framework takes the page count from getPages and calls fillPage with a zero-based index, which
 * dispatches to one builder per page. Each builder places a small icon, a title, a large picture
 * and usually a body text into the given FrameLayout, all positioned from the parent's centre.
 * When the tutorial finishes, onFinish records completion as a true property under the tag given
 * through setTag.
 */
package com.bravebex.browser.scenes;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.TutorialScene;
import com.bravebex.browser.R;

public class BrowserTutorialScene extends TutorialScene {
    /**
     * Property key set to true on finish; null or an empty string means nothing is recorded.
     */
    @Nullable
    protected String tag = null;

    public BrowserTutorialScene(@NonNull BravebexContext context) {
        super(context);
    }

    /**
     * Page 0, the activity panel. All four builders share one layout in parent units: a 1x1 icon
     * centred at (centerX, 2), the title at y 4 with size 1.3, the large picture centred 0.5 from
     * the vertical centre, and the body text at centerY + 3.5 in light grey. For a 12x10 parent
     * that puts the picture centre at (6, 5.5) and the text at (6, 8.5).
     */
    private void fillPage1(FrameLayout parent) {
        final float centerX = parent.getWidth() / 2.0f;
        final float centerY = parent.getHeight() / 2.0f;
        final ImageControl iconImage = new ImageControl();
        iconImage.setPivot(0.5f, 0.5f);
        iconImage.setSize(1.0f, 1.0f);
        iconImage.setPosition(centerX, 2.0f, 0.0f);
        iconImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_inform_icon));
        parent.addControl(iconImage);
        addText(parent, getString(R.string.browser_tutorial_activity_panel_title), 1.3f, centerX, 4.0f, Color.WHITE);
        final ImageControl bigImage = new ImageControl();
        bigImage.setPivot(0.5f, 0.5f);
        // Each page sizes its picture on its own; this one is 5x5, while the other pages use 2x2,
        // 11x8 and 3x3.
        bigImage.setSize(5.0f, 5.0f);
        bigImage.setPosition(centerX, 0.5f + centerY, 0.0f);
        bigImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_activity_panel));
        parent.addControl(bigImage);
        addText(parent, getString(R.string.browser_tutorial_activity_panel_text), 0.9f, centerX, centerY + 3.5f, Color.LTGRAY);
    }

    /**
     * Page 1, the browser page: the same layout with a 2x2 picture.
     */
    private void fillPage2(FrameLayout parent) {
        final float centerX = parent.getWidth() / 2.0f;
        final float centerY = parent.getHeight() / 2.0f;
        final ImageControl iconImage = new ImageControl();
        iconImage.setPivot(0.5f, 0.5f);
        iconImage.setSize(1.0f, 1.0f);
        iconImage.setPosition(centerX, 2.0f, 0.0f);
        iconImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_inform_icon));
        parent.addControl(iconImage);
        addText(parent, getString(R.string.browser_tutorial_browser_title), 1.3f, centerX, 4.0f, Color.WHITE);
        final ImageControl bigImage = new ImageControl();
        bigImage.setPivot(0.5f, 0.5f);
        bigImage.setSize(2.0f, 2.0f);
        bigImage.setPosition(centerX, 0.5f + centerY, 0.0f);
        bigImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_browser));
        parent.addControl(bigImage);
        addText(parent, getString(R.string.browser_tutorial_browser_text), 0.9f, centerX, centerY + 3.5f, Color.LTGRAY);
    }

    /**
     * Page 2, the keyboard guide, has no body text. Its 11x8 picture centred at centerY + 0.5
     * spans from centerY - 3.5 to centerY + 4.5, across the y where the other pages put their
     * text.
     */
    private void fillPage3(FrameLayout parent) {
        final float centerX = parent.getWidth() / 2.0f;
        final float centerY = parent.getHeight() / 2.0f;
        final ImageControl iconImage = new ImageControl();
        iconImage.setPivot(0.5f, 0.5f);
        iconImage.setSize(1.0f, 1.0f);
        iconImage.setPosition(centerX, 2.0f, 0.0f);
        iconImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_inform_icon));
        parent.addControl(iconImage);
        addText(parent, getString(R.string.browser_tutorial_keyboard_guide_title), 1.3f, centerX, 4.0f, Color.WHITE);
        final ImageControl bigImage = new ImageControl();
        bigImage.setPivot(0.5f, 0.5f);
        bigImage.setSize(11.0f, 8.0f);
        bigImage.setPosition(centerX, 0.5f + centerY, 0.0f);
        bigImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_keyboard));
        parent.addControl(bigImage);
    }

    /**
     * Page 3, the beta notice, is the only page that uses the warning icon instead of the info
     * icon; its picture is 3x3.
     */
    private void fillPage4(FrameLayout parent) {
        final float centerX = parent.getWidth() / 2.0f;
        final float centerY = parent.getHeight() / 2.0f;
        final ImageControl iconImage = new ImageControl();
        iconImage.setPivot(0.5f, 0.5f);
        iconImage.setSize(1.0f, 1.0f);
        iconImage.setPosition(centerX, 2.0f, 0.0f);
        iconImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_warning_icon));
        parent.addControl(iconImage);
        addText(parent, getString(R.string.browser_tutorial_beta_title), 1.3f, centerX, 4.0f, Color.WHITE);
        final ImageControl bigImage = new ImageControl();
        bigImage.setPivot(0.5f, 0.5f);
        bigImage.setSize(3.0f, 3.0f);
        bigImage.setPosition(centerX, 0.5f + centerY, 0.0f);
        bigImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                R.drawable.browser_tutorial_beta));
        parent.addControl(bigImage);
        addText(parent, getString(R.string.browser_tutorial_beta_text), 0.9f, centerX, centerY + 3.5f, Color.LTGRAY);
    }

    /**
     * Maps the zero-based page index to its builder. An index outside 0 to 3 matches no case and
     * leaves parent empty, so these cases must stay in step with getPages.
     */
    @Override
    public void fillPage(FrameLayout parent, int page) {
        switch (page) {
            case 0:
                fillPage1(parent);
                break;

            case 1:
                fillPage2(parent);
                break;

            case 2:
                fillPage3(parent);
                break;

            case 3:
                fillPage4(parent);
                break;
        }
    }

    /**
     * TextUtils.isEmpty covers both null and an empty string. The property is written before
     * super.onFinish runs, so it is already stored when the base class handles the finish.
     */
    @Override
    protected void onFinish() {
        if(!TextUtils.isEmpty(tag)) {
            getResourcesManager().setProperty(tag, true);
        }

        super.onFinish();
    }

    @Override
    public void setTag(@Nullable String tag) {
        this.tag = tag;
    }

    /**
     * Fixed at 4, matching the cases handled in fillPage.
     */
    @Override
    public int getPages() {
        return 4;
    }
}
