/*
 * Runs a two-page first-run tutorial that also settles the auto-click setting. The dismissed flag
 * is the shared state. The first page offers two icons: one advances with dismissed still false,
 * and the other sets it true before advancing. Page 0 keeps auto click on, while showing a later
 * page or pausing saves dismissed as the auto-click value. finishTutorial stores true under
 * tutorialKey, which ShellScene reads in needsDefaultDialogue.
 */
package in.bravebex.shell.scenes;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.TutorialScene;

public class ShellTutorialScene extends TutorialScene {
    protected String tutorialKey = null;
    /**
     * Stays false until the lamp icon is chosen. Its final value becomes the saved auto-click
     * setting.
     */
    protected boolean dismissed = false;

    public ShellTutorialScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public int getPageCount() {
        // Matches the two cases in onPageAdded; positions beyond 1 would add no controls.
        return 2;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Auto click is forced on and saved as soon as the tutorial is created, before any choice
        // is made.
        autoClick = true;
        resourcesManager.setAutoClick(autoClick);
    }

    @Override
    public void onPause() {
        // Pausing saves dismissed as the auto-click value, so leaving without picking the lamp
        // turns auto click off.
        resourcesManager.setAutoClick(dismissed);
        autoClick = dismissed;
        super.onPause();
    }

    @Override
    protected void finishTutorial() {
        // With a null or empty key nothing is stored, and only the base finish runs.
        if (!TextUtils.isEmpty(tutorialKey)) {
            resourcesManager.setBooleanProperty(tutorialKey, true);
        }

        super.finishTutorial();
    }

    public void setTutorialKey(String tutorialKey) {
        this.tutorialKey = tutorialKey;
    }

    @Override
    public void onPageAdded(FrameLayout page, int position) {
        switch (position) {
            case 0:
                autoClick = true;
                addFirstStep(page);
                break;
            case 1:
                addSecondStep(page);
                break;
        }
    }

    @Override
    protected void showPage(int position) {
        super.showPage(position);
        // Page 0 sets the flag without saving it; any other page saves dismissed, as onPause does.
        if (position == 0) {
            autoClick = true;
        } else {
            resourcesManager.setAutoClick(dismissed);
            autoClick = dismissed;
        }
    }

    private void addFirstStep(FrameLayout page) {
        page.setHovered(false);

        float minimumY = page.getBottom() + 2;
        addTextLines(page, resourcesManager.getString(R.string.first_time_text_1), 1.3f, 0, minimumY, 1, 1, 1);
        float buttonWidth = 2.0f;
        // Places the two icons a quarter of the row to each side of center. For example, a page 18
        // wide gives a row of 16 and icons at x = -4 and x = 4.
        float rowWidth = page.getWidth() - buttonWidth;
        float shareX = -rowWidth / 4;
        float premiumX = rowWidth / 4;
        float buttonSize = 3.0f;

        ImageControl shareButton = new ImageControl();
        shareButton.setHovered(false);
        shareButton.setOnClickListener(new OnControlClick() {
            @Override
            public void onControlClick(Control control) {
                // Advances with dismissed left as it was, so auto click ends off unless the lamp
                // had set it.
                nextPage();
            }
        });
        shareButton.setPivot(0.5f, 0.5f);
        shareButton.setSize(buttonSize, buttonSize);
        shareButton.setPosition(shareX, -1.0f, 0.0f);
        shareButton.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_hand));
        page.addControl(shareButton);

        addTextLines(page, resourcesManager.getString(R.string.first_time_text_2),
                0.7f, shareX, 2.0f, 0.8f, 0.8f, 0.8f);

        ImageControl menuButton = new ImageControl();
        menuButton.setSize(buttonSize, buttonSize);
        menuButton.setPivot(0.5f, 0.5f);
        // The lamp starts hovered while the hand does not.
        menuButton.setHovered(true);
        // choosing this option keeps auto click on after the tutorial
        menuButton.setOnClickListener(new OnControlClick() {
            @Override
            public void onControlClick(Control control) {
                dismissed = true;
                nextPage();
            }
        });
        menuButton.setPosition(premiumX, -1.0f, 0.0f);
        menuButton.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.icon_lamp));
        page.addControl(menuButton);

        addTextLines(page, resourcesManager.getString(R.string.first_time_text_3),
                0.7f, premiumX, 2.0f, 0.8f, 0.8f, 0.8f);
    }

    private void addSecondStep(FrameLayout page) {
        float minimumY = page.getBottom() + 2;

        ImageControl imgFinger = new ImageControl();
        imgFinger.setPivot(0.5f, 0.5f);
        imgFinger.setSize(1, 1);
        // The indicator is placed 2 units from the page bottom, and the headline a further 2 units
        // beyond it.
        imgFinger.setPosition(0, minimumY, 0);
        imgFinger.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.indectator_down));
        page.addControl(imgFinger);

        addTextLines(page, resourcesManager.getString(R.string.first_time_text_4),
                1.3f, 0, 2.0f + minimumY, 1, 1, 1);

        ImageControl imgMenu = new ImageControl();
        imgMenu.setPivot(0.5f, 0.5f);
        imgMenu.setSize(5, 5);
        imgMenu.setPosition(0, 0.5f, 0);
        imgMenu.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.first_time_tap_menu));
        page.addControl(imgMenu);

        addTextLines(page, resourcesManager.getString(R.string.first_time_text_5),
                0.9f, 0, 3.5f, 0.8f, 0.8f, 0.8f);
    }
}
