/*
 * Builds the two-page tutorial shown from MarketScene. getPageCount tells the base TutorialScene
 * there are two pages, and onPageAdded fills page 0 with the activity-panel help and page 1 with
 * the VR apps help. Each page gets an icon, a title, a picture and body text. finishTutorial
 * stores true under the key from setTutorialKey before the base class ends the tutorial;
 * MarketScene sets that key to the one it reads in shouldShowTutorial.
 */
package in.bravebex.market.scenes;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.TutorialScene;
import in.bravebex.market.R$drawable;
import in.bravebex.market.R$string;

public class AppsTutorialScene extends TutorialScene {

    /**
     * Stays null unless setTutorialKey is called; a null or empty key means no flag is written.
     */
    protected String tutorialKey = null;

    public AppsTutorialScene(SceneManager sceneManager,
                                ResourcesManager resourcesManager,
                                SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public int getPageCount() {
        return 2;
    }

    @Override
    protected void finishTutorial() {
        // TextUtils.isEmpty covers both null and empty, so neither reaches setBooleanProperty.
        if (!TextUtils.isEmpty(tutorialKey)) {
            resourcesManager.setBooleanProperty(tutorialKey, true);
        }
        super.finishTutorial();
    }

    public void setTutorialKey(String key) {
        tutorialKey = key;
    }

    @Override
    public void onPageAdded(FrameLayout page, int index) {
        // Indexes beyond 1 fall through the switch and leave the page blank.
        switch (index) {
            case 0:
                showActivityPanelPage(page);
                break;

            case 1:
                showVrAppsPage(page);
                break;
        }
    }

    private void showActivityPanelPage(FrameLayout page) {

        final float space = 2.0F;
        // The icon and title sit two and four units above the page's bottom edge: a bottom of -6
        // puts the icon at -4 and the title at -2.
        final float y = page.getBottom() + space;

        ImageControl icon = new ImageControl();
        icon.setPivot(0.5F, 0.5F);
        icon.setSize(1.0F, 1.0F);
        icon.setPosition(0.0F, y, 0.0F);
        icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R$drawable.tutorial_inform_icon));
        page.addControl(icon);

        addTextLines(page, resourcesManager.getString(R$string.tutorial_activity_panel_title), 1.3F, 0.0F, y + space, 1.0F, 1.0F, 1.0F);

        ImageControl image = new ImageControl();
        image.setPivot(0.5F, 0.5F);
        image.setSize(5.0F, 5.0F);
        // The picture and body text use fixed coordinates, unaffected by the page's bottom.
        image.setPosition(0.0F, 0.5F, 0.0F);
        image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R$drawable.tutorial_activity_panel));
        page.addControl(image);

        addTextLines(page, resourcesManager.getString(R$string.tutorial_activity_panel_text), 0.9F, 0.0F, 3.5F, 0.8F, 0.8F, 0.8F);
    }

    /**
     * Laid out exactly like showActivityPanelPage; only the strings and picture differ.
     */
    private void showVrAppsPage(FrameLayout page) {

        final float space = 2.0F;
        final float y = page.getBottom() + space;

        ImageControl icon = new ImageControl();
        icon.setPivot(0.5F, 0.5F);
        icon.setSize(1.0F, 1.0F);
        icon.setPosition(0.0F, y, 0.0F);
        icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R$drawable.tutorial_inform_icon));
        page.addControl(icon);

        addTextLines(page, resourcesManager.getString(R$string.tutorial_vrapps_title), 1.3F, 0.0F, y + space, 1.0F, 1.0F, 1.0F);

        ImageControl image = new ImageControl();
        image.setPivot(0.5F, 0.5F);
        image.setSize(5.0F, 5.0F);
        image.setPosition(0.0F, 0.5F, 0.0F);
        image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R$drawable.tutorial_vrapps));
        page.addControl(image);

        addTextLines(page, resourcesManager.getString(R$string.tutorial_vrapps_text), 0.9F, 0.0F, 3.5F, 0.8F, 0.8F, 0.8F);
    }

}
