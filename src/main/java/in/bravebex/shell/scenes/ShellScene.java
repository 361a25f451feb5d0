/*
 * Runs the main launcher menu. onCreate builds a ShellMenu of three groups, adds items whose last
 * argument is the id that openSelectedScene switches on, and registers for sticky EventBus events;
 * onDestroy unregisters them. The inherited dialogue field gates input: while it is non-null,
 * scrolling and opening items are ignored, and onItemClicked handles the dialogue buttons instead.
 * The "tutorial_shell" property links needsDefaultDialogue to ShellTutorialScene, which
 * getNextScene returns with that same key.
 */
package in.bravebex.shell.scenes;

import de.greenrobot.event.EventBus;

import in.bravebex.browser.scenes.BrowserScene;
import in.bravebex.camera.scenes.CameraScene;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.gallery.scenes.GalleryScene;
import in.bravebex.market.scenes.MarketScene;
import in.bravebex.shell.main.ShellMenu;
import in.bravebex.video.scenes.VideoListScene;
import in.bravebex.vree.scenes.VreeScene;
import in.bravebex.youtube.scenes.ChannelScene;
import in.bravebex.youtube.scenes.ChannelScene360;
import in.bravebex.youtube.scenes.SearchScene;

public class ShellScene extends ActionsScene {
    /**
     * Lets needsDefaultDialogue read the stored tutorial flag only on its first call.
     */
    private boolean tutorialChecked = false;
    private ShellMenu menu = null;
    private boolean menuShown = false;

    public ShellScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setOffsetZ(15);
        smoothY = 0;

        menu = new ShellMenu.Builder(resourcesManager, soundManager).build();
        menu.setZ(5f);
        menu.addGroup(0, resourcesManager.getString(R.string.browse));
        menu.addGroup(1, resourcesManager.getString(R.string.library));
        // The last argument is the item id used by openSelectedScene, not the item's position.
        // This first library item has id 3 and opens ChannelScene360.
        menu.addItem(1, R.drawable.icon_label, R.string.first_video_label, 3);
        menu.addItem(1, R.drawable.icon_rec, R.string.second_video_label, 0);
        menu.addItem(1, R.drawable.icon_music, R.string.third_video_label, 1);
        // getBooleanProperty defaults to true here, so the local group appears unless the property
        // was stored as false.
        if (resourcesManager.getBooleanProperty("android.permission.READ_EXTERNAL_STORAGE", true)) {
            menu.addGroup(2, resourcesManager.getString(R.string.locals));
            menu.addItem(2, R.drawable.icon_101on3d, R.string.videos_name, 2);
            menu.addItem(2, R.drawable.icon_picture, R.string.gallery_name, 6);
            menu.addItem(2, R.drawable.icon_getoculus, R.string.vree_name, 4);
        }
        // The browser entry uses the same storage property as the local group. The camera entry
        // has its own property, and the market entry is always added.
        if (resourcesManager.getBooleanProperty("android.permission.READ_EXTERNAL_STORAGE", true)) {
            menu.addItem(0, R.drawable.icon_plus, R.string.browser, 8);
        }
        if (resourcesManager.getBooleanProperty("android.permission.CAMERA", true)) {
            menu.addItem(0, R.drawable.icon_camera, R.string.camera_name, 7);
        }
        menu.addItem(0, R.drawable.icon_settings, R.string.market_name, 5);

        addControl(menu);
        menu.setOnClickListener(menuClickListener);

        try {
            // Registration errors are printed and ignored, so scene creation still finishes.
            EventBus.getDefault().registerSticky(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(long timestamp) {
        super.update(timestamp);
        // hit-test runs at most once, on the first frame that has a matrix
        if (matrix != null) {
            // menuShown becomes true on the first frame that has a matrix, whether or not a hit
            // test ran. The hit test therefore happens only if a dialogue is showing on that
            // frame.
            if (dialogue != null && !menuShown) {
                menu.hitTest(matrix);
            }
            menuShown = true;
        }
    }

    @Override
    public void onDestroy() {
        try {
            EventBus.getDefault().unregister(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void scrollBy(float delta) {
        // Scroll input reaches the menu only while no dialogue is open.
        if (dialogue == null) {
            menu.scrollBy(delta);
        }
    }

    private OnControlClick menuClickListener = new OnControlClick() {
        @Override
        public void onControlClick(Control control) {
            openSelectedScene();
        }
    };

    void openSelectedScene() {
        if (menu != null && dialogue == null) {
            // The click sound plays before the selected item is checked, so it sounds even when
            // nothing is selected.
            soundManager.play(1);
            final ShellMenu.ItemMenu item = menu.getSelectedItem();
            if (item != null) {
                switch (item.id) {
                    case 0:
                        sceneManager.showScene(new SearchScene(sceneManager, resourcesManager, soundManager));
                        break;
                    case 1: {
                        ChannelScene videosScene = new ChannelScene(sceneManager, resourcesManager, soundManager);
                        // Fixed channel id for the library entry with id 1.
                        videosScene.setChannelId("UCc_LTs0vXe7t6HvwGDgAcaQ");
                        sceneManager.showScene(videosScene);
                        break;
                    }
                    case 2:
                        sceneManager.showScene(new VideoListScene(sceneManager, resourcesManager, soundManager));
                        break;
                    case 3: {
                        ChannelScene360 videosScene = new ChannelScene360(sceneManager, resourcesManager, soundManager);
                        videosScene.setChannelId("UCzuqhhs6NWbgTzMuM09WKDQ");
                        sceneManager.showScene(videosScene);
                        break;
                    }
                    case 4:
                        sceneManager.showScene(new VreeScene(sceneManager, resourcesManager, soundManager));
                        break;
                    case 5:
                        sceneManager.showScene(new MarketScene(sceneManager, resourcesManager, soundManager));
                        break;
                    case 6:
                        sceneManager.showScene(new GalleryScene(sceneManager, resourcesManager, soundManager));
                        break;
                    case 7:
                        sceneManager.showScene(new CameraScene(sceneManager, resourcesManager, soundManager));
                        break;
                    case 8:
                        sceneManager.showScene(new BrowserScene(sceneManager, resourcesManager, soundManager));
                        break;
                    // Any id outside 0 to 8 shows a LogoScene that uses the item's icon as its
                    // logo, then closes the shell. None of the ids added in onCreate reach this
                    // case.
                    default:
                        LogoScene logoScene = new LogoScene(sceneManager, resourcesManager, soundManager);
                        logoScene.setLogoResId(item.iconResId);
                        sceneManager.showScene(logoScene);
                        close();
                        break;
                }
            }
        }
    }

    @Override
    protected int[] startDialogue() {
        return new int[] {R.drawable.grant_permissions_dialogue_1, R.drawable.first_time_dialogue_1};
    }

    @Override
    protected int[] showNextDialogue() {
        return new int[] {R.drawable.grant_permissions_dialogue_2, R.drawable.first_time_dialogue_2};
    }

    @Override
    protected int[] createButtonIndices() {
        return new int[] {1, 6};
    }

    @Override
    public void onItemClicked(int index) {
        // Index 0 opens the settings panel and index 1 shows the default dialogue again; any other
        // index does nothing.
        switch (index) {
            case 0:
                sceneManager.showScene(new SettingsScene(sceneManager, resourcesManager, soundManager));
                break;
            case 1:
                showDefaultDialogue();
                break;
        }
    }

    @Override
    public boolean handleBack() {
        // When the base class does not consume back, back acts like selecting the current item.
        // The method reports back as handled in every case.
        if (!super.handleBack()) {
            openSelectedScene();
        }

        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        sceneManager.setSkybox(resourcesManager.getSkyboxId());
        // With no dialogue, the scene starts at scale 0 and fades its alpha to 1. With a dialogue,
        // it is set to full scale.
        if (dialogue == null) {
            setScale(0);
            animateAlpha(1.0f);
        } else {
            setScale(1.0f);
        }
    }

    @Override
    public void onPause() {
        sceneManager.setSkybox(-1);
        super.onPause();
    }

    @Override
    public boolean needsDefaultDialogue() {
        // The first call returns the stored "tutorial_shell" flag, which is false if never set,
        // and every later call returns true. ShellTutorialScene.finishTutorial stores true under
        // that key.
        if (!tutorialChecked) {
            tutorialChecked = true;
            return resourcesManager.getBooleanProperty("tutorial_shell", false);
        }
        return true;
    }

    @Override
    protected void onDialogueDismissed() {
        super.onDialogueDismissed();
        // Re-reads auto click from resourcesManager, picking up any value saved by SettingsScene
        // or ShellTutorialScene.
        autoClick = resourcesManager.isAutoClick();
    }

    @Override
    public Scene getNextScene() {
        ShellTutorialScene tutorialScene = new ShellTutorialScene(sceneManager, resourcesManager, soundManager);
        tutorialScene.setTutorialKey("tutorial_shell");
        return tutorialScene;
    }
}
