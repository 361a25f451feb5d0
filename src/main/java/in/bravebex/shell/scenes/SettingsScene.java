/*
 * Builds a settings panel on top of ActionsScene: a header, a thin separator line, an auto-click
 * toggle and, when more than one skybox exists, an environment entry that opens SkyboxScene. The
 * toggle icon and its label share one click listener, which flips autoClick and saves it through
 * resourcesManager. The stored skybox id is applied on resume and replaced with -1 on pause.
 * Clicking any ActionsScene item lets the base class handle it and then closes the panel.
 */
package in.bravebex.shell.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.DoubleImageControl;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.OnControlFocus;
import in.bravebex.common.controls.RectangleControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;

public class SettingsScene extends ActionsScene {
    /**
     * Progress 0 shows the auto-click-on state and progress 1 the off state. The click listener
     * reads it back to decide the new value.
     */
    DoubleImageControl toggleImage = null;
    private TextboxControl titleTextbox = null;
    private TextboxControl subtitleTextbox = null;
    RectangleControl focusRectangle = null;

    public SettingsScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    /**
     * Tracks whether the focus rectangle is highlighted, so repeated focus or unfocus events only
     * animate on an actual change.
     */
    boolean focused = false;

    @Override
    public void onCreate() {
        super.onCreate();

        smoothY = (float) (Math.PI / 3);
        // A black square bitmap stretched to 30 by 0.08 forms a thin line between the header at y
        // -10 and the toggle row at y -5.
        ImageControl cursorLine = new ImageControl();
        Bitmap cursorBitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.black_square);
        cursorLine.setBitmap(cursorBitmap);
        cursorBitmap.recycle();
        cursorLine.setSize(30, 0.08f);
        cursorLine.setPivot(0.5f, 0.5f);
        cursorLine.setPosition(0, -8.0f, 0.0f);
        cursorLine.setZOrder(20);
        addControl(cursorLine);

        TextboxControl headerTextbox = new TextboxControl();
        headerTextbox.setSize(30.0f, 1.5f);
        headerTextbox.setZOrder(11);
        headerTextbox.setPivot(0.5f, 0.5f);
        headerTextbox.setPosition(0.0f, -10.0f, 1.0f);
        headerTextbox.setTextColor(0xFFFFFFFF);
        headerTextbox.setBackgroundColor(0x00000000);
        headerTextbox.setCentered();
        headerTextbox.setText(resourcesManager.getString(R.string.settings));
        addControl(headerTextbox);

        toggleImage = new DoubleImageControl();
        toggleImage.setSize(1.2f, 1.2f);
        toggleImage.setPivot(0.5f, 0.5f);
        toggleImage.setPosition(-7.0f, -5.0f, 0.0f);
        // The starting state mirrors the inherited autoClick flag: true shows progress 0 and false
        // shows progress 1.
        toggleImage.setProgress(autoClick ? 0.0f : 1.0f);
        // shared by the toggle icon and its label: flips auto click
        final OnControlClick clickListener = new OnControlClick() {
            @SuppressWarnings("ConstantConditions")
            @Override
            public void onControlClick(Control control) {
                // Inverts the state read from the icon. Progress 1 (off) yields autoClick true and
                // progress 0, while progress 0 yields false and progress 1. The new value is then
                // saved so other scenes can read it from resourcesManager.
                autoClick = toggleImage.getProgress() == 1.0f;
                toggleImage.setProgress(autoClick ? 0.0f : 1.0f);
                resourcesManager.setAutoClick(autoClick);
            }
        };
        toggleImage.setOnClickListener(clickListener);
        @SuppressWarnings("deprecation")
        final Bitmap doneBitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.gaze_icon_done);
        final Bitmap gazeBitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.gaze_icon_gaze_for_nav);
        toggleImage.setBitmaps(doneBitmap, gazeBitmap);
        doneBitmap.recycle();
        gazeBitmap.recycle();
        addControl(toggleImage);

        this.titleTextbox = new TextboxControl();
        this.titleTextbox.setSize(20.0f, 1.5f);
        this.titleTextbox.setPivot(0.0f, 0.5f);
        this.titleTextbox.setPosition(-5.0f, -5.0f, 0.0f);
        this.titleTextbox.setText(resourcesManager.getString(R.string.auto_focus));
        this.titleTextbox.setTint(1.0f, 1.0f, 1.0f);
        this.titleTextbox.setBackgroundColor(0x00000000);
        this.titleTextbox.setOnClickListener(clickListener);
        addControl(titleTextbox);

        // The environment entry is built only when there is more than one skybox to choose from.
        // With zero or one skybox, focusRectangle and subtitleTextbox stay null.
        if (resourcesManager.getSkyboxes().size() > 1) {
            focusRectangle = new RectangleControl();
            focusRectangle.setSize(10.0f, 2.4f);
            focusRectangle.setPivot(0.5f, 0.5f);
            focusRectangle.setPosition(0.0f, -2.0f, 0.0f);
            focusRectangle.setTint(0.0f, 0.0f, 0.0f);
            // A resting opacity of 0.3 rises to 0.6 while focused and returns to 0.3 on unfocus.
            focusRectangle.animateAlpha(0.3f);
            focusRectangle.setOnFocusListener(new OnControlFocus() {
                @Override
                public void onControlFocused(Control control) {
                    if (!focused) {
                        focused = true;
                        focusRectangle.animateAlpha(0.6f);
                    }
                }

                @Override
                public void onControlUnfocused(Control control) {
                    if (focused) {
                        focused = false;
                        focusRectangle.animateAlpha(0.3f);
                    }
                }
            });
            focusRectangle.setOnClickListener(new OnControlClick() {
                @Override
                public void onControlClick(Control control) {
                    sceneManager.showScene(new SkyboxScene(sceneManager, resourcesManager, soundManager));
                }
            });
            addControl(focusRectangle);

            this.subtitleTextbox = new TextboxControl();
            this.subtitleTextbox.setSize(10.0f, 1.5f);
            this.subtitleTextbox.setAutoWidth(true);
            this.subtitleTextbox.setPivot(0.5f, 0.5f);
            this.subtitleTextbox.setCentered();
            // Shares the rectangle's x and y so the label sits over the highlight box, at a
            // slightly different z.
            this.subtitleTextbox.setPosition(0.0f, -2.0f, -0.1f);
            this.subtitleTextbox.setText(resourcesManager.getString(R.string.environment));
            this.subtitleTextbox.setTint(1.0f, 1.0f, 1.0f);
            addControl(subtitleTextbox);
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the stored skybox when the panel resumes. onPause resets it with -1 before the
        // base pause runs.
        sceneManager.setSkybox(resourcesManager.getSkyboxId());
    }

    @Override
    public void onPause() {
        sceneManager.setSkybox(-1);
        super.onPause();
    }

    @Override
    protected int[] startDialogue() {
        return new int[] {R.drawable.settings_text_points};
    }

    @Override
    protected int[] showNextDialogue() {
        return new int[] {R.drawable.settings_text_points_2};
    }

    @Override
    protected int[] createButtonIndices() {
        return new int[] {5};
    }

    @Override
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        close();
    }
}
