/*
 * Builds the pages of a four-page tutorial shown before the browser. The TutorialScene base calls
 * onPageAdded with each page id, and this class adds the icons, images and text for that page to
 * the given layout. Each page puts a small icon 2 units past the layout's bottom, a title 2 units
 * further on, a picture at y 0.5 and, except on the keyboard page, body text at y 3.5. Finishing
 * the tutorial stores true under the tutorial key set by the caller.
 */
package in.bravebex.browser.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import in.bravebex.browser.R;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.TutorialScene;

public class BrowserTutorialScene extends TutorialScene {
    /**
     * With no key set, finishTutorial stores nothing.
     */
    protected String tutorialKey = null;

    public BrowserTutorialScene(final SceneManager sceneManager, final ResourcesManager resourcesManager, final SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public int getPageCount() {
        // Must match the four page ids, 0 to 3, handled in onPageAdded.
        return 4;
    }


    @Override
    protected void finishTutorial() {
        // The flag is written before the superclass finishes, so it is stored whatever happens
        // next.
        if (!TextUtils.isEmpty(tutorialKey))
            resourcesManager.setBooleanProperty(tutorialKey, true);
        super.finishTutorial();
    }

    public void setTutorialKey(final String tutorialKey) {
        this.tutorialKey = tutorialKey;
    }

    @Override
    public void onPageAdded(final FrameLayout layout, final int pageId) {
        // An id outside 0 to 3 leaves the page empty.
        switch (pageId) {
            case 0:
                showActivityPanelPage(layout);
                break;
            case 1:
                showBrowserPage(layout);
                break;
            case 2:
                showKeyboardPage(layout);
                break;
            case 3:
                showWarningPage(layout);
                break;
        }
    }

    private void showWarningPage(final FrameLayout layout) {
        final float imageHeight = 1;
        // The header position depends on the layout. If getBottom() returned -5, the icon would
        // sit at -3 and the title at -1.
        float top = layout.getBottom() + 2;
        ImageControl icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(imageHeight, imageHeight);
        icon.setPosition(0, top, 0);
        final Bitmap bts = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_warning_icon);
        icon.setBitmap(bts);

        layout.addControl(icon);
        top += 2;
        addTextLines(layout, resourcesManager.getString(R.string.tutorial_beta_title), 1.3f, 0f, top, 1f, 1f, 1f);

        icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        // The 3×3 picture is centred at y 0.5, between the title and the body text at y 3.5.
        icon.setSize(3, 3);
        icon.setPosition(0, 0.5f, 0);
        icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_beta));
        layout.addControl(icon);

        addTextLines(layout, resourcesManager.getString(R.string.tutorial_beta_text), 0.9f, 0f, 3.5f, 0.8f, 0.8f, 0.8f);
    }

    /**
     * Same layout as the other pages, with a 5×5 picture, the largest of the square ones.
     */
    private void showActivityPanelPage(final FrameLayout layout) {

        final float imageHeight = 1;
        float top = layout.getBottom() + 2;
        ImageControl icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(imageHeight, imageHeight);
        icon.setPosition(0, top, 0);
        final Bitmap bts = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon);
        icon.setBitmap(bts);

        layout.addControl(icon);
        top += 2;

        addTextLines(layout, resourcesManager.getString(R.string.tutorial_activity_panel_title), 1.3f, 0f, top, 1f, 1f, 1f);
        icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(5, 5);
        icon.setPosition(0, 0.5f, 0);
        icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_activity_panel));
        layout.addControl(icon);

        addTextLines(layout, resourcesManager.getString(R.string.tutorial_activity_panel_text), 0.9f, 0f, 3.5f, 0.8f, 0.8f, 0.8f);
    }

    /**
     * The browser page uses a 1×1 header icon and a 2×2 picture.
     */
    private void showBrowserPage(final FrameLayout layout) {

        float top = layout.getBottom() + 2;
        ImageControl icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(1, 1);
        icon.setPosition(0, top, 0);
        final Bitmap bts = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon);
        icon.setBitmap(bts);

        layout.addControl(icon);

        top += 2;
        addTextLines(layout, resourcesManager.getString(R.string.tutorial_browser_title), 1.3f, 0f, top, 1f, 1f, 1f);

        icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(2, 2);
        icon.setPosition(0, 0.5f, 0);
        icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_browser));
        layout.addControl(icon);

        addTextLines(layout, resourcesManager.getString(R.string.tutorial_browser_text), 0.9f, 0f, 3.5f, 0.8f, 0.8f, 0.8f);
    }

    /**
     * Only this page has no body text. Its 11×8 picture is the widest of the four.
     */
    private void showKeyboardPage(final FrameLayout layout) {

        float top = layout.getBottom() + 2;
        ImageControl icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(1, 1);
        icon.setPosition(0, top, 0);
        final Bitmap bts = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon);
        icon.setBitmap(bts);

        layout.addControl(icon);
        top += 2;

        addTextLines(layout, resourcesManager.getString(R.string.tutorial_keyboard_guide_title), 1.3f, 0f, top, 1f, 1f, 1f);
        icon = new ImageControl();
        icon.setPivot(0.5f, 0.5f);
        icon.setSize(11, 8);
        icon.setPosition(0, 0.5f, 0);
        icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_keyboard));
        layout.addControl(icon);
    }


}
