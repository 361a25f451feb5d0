/*
 * Shows a ring of action buttons around a panel; the buttons fade in and slide into place when the
 * pitch angles[0] drops below openAngle, and fade and slide back when it rises. Subclasses supply
 * icon resource ids through getNormalIconIds and getPressedIconIds, and receive clicks in
 * onItemClicked with the button's array index, which is carried in its timestamp. onCreate builds
 * the panel and then the buttons through rebuildButtons. Each frame, drawCurrent decides whether
 * the panel is open and anchors it to angles[1]; update slides the buttons and finds the hovered
 * one; draw renders them. The panel and every button share panelParent, so changing its angle
 * turns the whole ring.
 */
package in.bravebex.common.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.animation.Interpolator;

import in.bravebex.common.R$drawable;
import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

public class ActionsScene extends Scene {
    /**
     * Width and height of each button, passed to setSize.
     */
    private final float itemScale = 2.3f;
    /**
     * Used both as the panel's size and, plus 5, as its height above the origin.
     */
    private final float panelRadius = 10;
    /**
     * Shared parent of the panel and buttons; the angle it holds sets which way the ring faces.
     */
    private final PanelParentProvider panelParent;
    /**
     * True while the panel is open; drawCurrent recomputes it from the pitch each frame and
     * onResume forces it false.
     */
    protected boolean expanded;
    protected boolean enabled;

    private ImageControl panel;

    private int[] normalIconIds;
    private int[] pressedIconIds;
    private int[] buttonIndices;

    private ButtonControl[] buttons;

    /**
     * Pitch threshold of -π/4 radians (45° down); the panel opens while the pitch is below it.
     */
    private float openAngle;
    private float buttonHeight;
    /**
     * Offset added to buttonHeight when closed; targetOffset is 0 when open and this value when
     * closed, and currentOffset slides toward it.
     */
    private float closedOffset;
    private float currentOffset;
    private float targetOffset;
    /**
     * Offset units per second; with 8 and a gap of 1 the slide takes 1/8 second.
     */
    private float animationSpeed;
    /**
     * Number of equal slots around the ring, used for angleStep whether or not that many icons
     * exist.
     */
    private int buttonCount;
    private float angleStep;

    /**
     * Records that the panel was open at resume; the next drawCurrent that finds it open again
     * re-anchors it to this.angles[1] and clears the flag.
     */
    private boolean wasExpanded;
    /**
     * Set by setPanelAngle so that an opening in the next drawCurrent keeps that angle instead of
     * replacing it with angles[1].
     */
    private boolean skipNextToggle;
    /**
     * Hovered button found during update; it is non-null only while super.update runs, which is
     * when getDefaultFocus can report it.
     */
    private Control pressedControl;
    private OnControlClick clickListener;

    public ActionsScene(final SceneManager sceneManager,
                        ResourcesManager resourcesManager,
                        SoundManager soundResourcesManager
    ) {
        super(sceneManager, resourcesManager, soundResourcesManager);
        this.panelParent = new PanelParentProvider(this);
        this.expanded = false;
        this.enabled = true;
        this.panel = null;
        this.normalIconIds = null;
        this.pressedIconIds = null;
        this.buttonIndices = null;
        this.buttons = null;
        this.openAngle = -(float) Math.PI / 4;
        this.buttonHeight = 14.9f;
        this.closedOffset = -1;
        this.currentOffset = 0;
        this.targetOffset = 0;
        this.animationSpeed = 8;
        this.buttonCount = 6;
        this.angleStep = 0;
        this.wasExpanded = false;
        this.skipNextToggle = false;
        this.pressedControl = null;

        // One listener serves every button; the cast turns the timestamp back into the index that
        // rebuildButtons stored there.
        this.clickListener = new OnControlClick() {
            @Override
            public void onClick(Control button) {
                onItemClicked((int) button.getTimestamp());
            }
        };
    }

    /**
     * Subclasses override this; an id of -1 hides that slot's button. The empty default gives no
     * buttons.
     */
    protected int[] getNormalIconIds() {
        return new int[0];
    }

    /**
     * Matched to normal icons by index; a missing entry leaves that button without a pressed
     * texture.
     */
    protected int[] getPressedIconIds() {
        return new int[0];
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume always starts closed: an open panel's buttons slide back to closedOffset and fade
        // out, and wasExpanded remembers that it had been open.
        wasExpanded = expanded;
        if (expanded) {
            targetOffset = closedOffset;
            for (ButtonControl button : buttons) {
                button.animateAlpha(0.0f);
            }
        }
        expanded = false;
    }

    /**
     * Slot per button, by default 0..n-1; rebuildButtons multiplies the slot by angleStep to get
     * the button's angle, so an override can move buttons to other slots.
     */
    protected int[] createButtonIndices() {
        int len = getNormalIconIds().length;
        int[] res = new int[len];
        for (int i = 0; i < len; i++) {
            res[i] = i;
        }
        return res;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must run before rebuildButtons, which reads angleStep to place buttons; with 6 slots
        // each step is π/3 (60°).
        angleStep = (float) (2 * Math.PI / buttonCount);

        panel = new ImageControl();
        final Bitmap bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R$drawable.plate_actions);
        panel.setBitmap(bitmap);
        bitmap.recycle();
        panel.setSize(panelRadius, panelRadius);
        panel.setPivot(0.5f, 0.5f);
        panel.setRotation(-Math.PI / 2, 0);
        panel.setZOrder(20);
        // The panel sits at height panelRadius + 5 = 15, in panelParent's frame.
        panel.setPosition(0, panelRadius + 5, 0);
        panel.setParent(panelParent);
        panel.init2();

        rebuildButtons();
    }

    @Override
    public boolean handleBack() {
        // With the panel open and no dialogue, a back press clicks the first clickable button hit
        // by the ray and is consumed; otherwise the base handling decides.
        if (dialogue == null && enabled && expanded) {
            for (Control control : buttons) {
                if (control.isClickable() && control.hitTest(ray)) {
                    control.performClick();
                    return true;
                }
            }
        }
        return super.handleBack();
    }

    @Override
    public void draw(float[] view, float[] perspective, float[] matrix) {
        super.draw(view, perspective, matrix);

        // The buttons are drawn only along with the panel, and never while a dialogue is shown or
        // the scene is disabled or inactive.
        if (dialogue == null && enabled && active && panel != null) {
            panel.draw(view, perspective, matrix);
            for (ButtonControl button : buttons) {
                button.draw(view, perspective, matrix);
            }
        }
    }

    @Override
    public void update(long elapsedMillis) {
        if (dialogue == null) {
            // Cleared before the scan so that only this frame's hovered button can become the
            // default focus.
            pressedControl = null;

            if (enabled && active && panel != null) {
                panel.update(elapsedMillis);

                boolean positionChanged = false;
                if (currentOffset != targetOffset) {
                    // Frame time is capped at one second; e.g. 16 ms at speed 8 moves 0.128 units.
                    // The step never exceeds the remaining gap, so the offset lands exactly on the
                    // target.
                    float delta = (float) Math.min(1000, elapsedMillis) / 1000.0f;
                    float step = Math.min(delta * animationSpeed, Math.abs(currentOffset - targetOffset));
                    float direction = (currentOffset < targetOffset) ? 1.0f : -1.0f;
                    currentOffset += direction * step;
                    positionChanged = true;
                }

                for (ButtonControl button : buttons) {
                    if (button.hitTest(ray)) {
                        button.onFocusGained();
                        // Only the first hovered button in array order is taken.
                        if (pressedControl == null && button.isHovered()) {
                            pressedControl = button.self();
                        }
                    } else {
                        button.onFocusLost();
                    }

                    if (positionChanged) {
                        // Only y changes, to buttonHeight plus the sliding offset, e.g. 14.9 - 1 =
                        // 13.9 when fully closed; the ring positions from rebuildButtons stay
                        // fixed.
                        button.setY(buttonHeight + currentOffset);
                    }

                    button.update(elapsedMillis);
                }
            }
        }

        // Runs while pressedControl is set, so the base update can pick it up through
        // getDefaultFocus; it is cleared again afterwards.
        super.update(elapsedMillis);

        pressedControl = null;
    }

    @Override
    protected Control getDefaultFocus() {
        return pressedControl;
    }

    @Override
    public void onDestroy() {
        // panel is non-null only after onCreate, which also builds buttons, so this check guards
        // the button release too; nulling it makes a second destroy skip the release.
        if (panel != null) {
            for (ButtonControl control : buttons) {
                control.release();
            }
            panel.release();
            panel = null;
        }
        super.onDestroy();
    }

    @Override
    protected void drawCurrent(float[] angles) {
        super.drawCurrent(angles);

        if (panel != null) {
            boolean shouldBeOpen;
            // This runs before expanded is recomputed below, so after a resume it fires on the
            // frame after the panel reopens.
            if (wasExpanded && expanded) {
                wasExpanded = false;
                panelParent.setAngleRadians(this.angles[1]);
            }

            if (dialogue == null) {
                // The panel opens while the pitch is below openAngle (looking down)
                shouldBeOpen = angles[0] < openAngle;
                // Only a change of state starts the slide, the fade and the re-anchoring; e.g. a
                // pitch of -1.0 is below -0.785 and opens the panel, which then keeps its angle
                // until it closes and reopens.
                if (expanded != shouldBeOpen) {
                    expanded = shouldBeOpen;
                    targetOffset = expanded ? 0.0f : closedOffset;
                    for (int i = 0; i < buttons.length; i++) {
                        buttons[i].animateAlpha(expanded ? 1.0f : 0.0f);
                    }
                    // On opening, the ring turns to face angles[1], unless setPanelAngle has just
                    // fixed its angle.
                    if (shouldBeOpen && !skipNextToggle) {
                        panelParent.setAngleRadians(angles[1]);
                    }
                }
            }

            // Cleared every frame, so setPanelAngle protects only an opening that happens in the
            // very next drawCurrent.
            skipNextToggle = false;
            panel.markDirty();
            for (ButtonControl button : buttons) {
                button.markDirty();
            }
        }
    }

    /**
     * Receives the clicked button's array index; it does nothing here, and subclasses override it.
     */
    public void onItemClicked(int itemId) {
    }

    @Override
    public boolean isOverlayVisible() {
        return true;
    }

    /**
     * The first call creates the buttons and sizes the array from normalIconIds. Later calls only
     * swap textures and visibility in place and keep the original positions, so the icon list must
     * not grow past the existing array.
     */
    protected void rebuildButtons() {
        this.normalIconIds = getNormalIconIds();
        this.pressedIconIds = getPressedIconIds();
        this.buttonIndices = createButtonIndices();

        if (buttons != null) {
            for (int i = 0; i < normalIconIds.length; i++) {
                ButtonControl button = this.buttons[i];
                if (normalIconIds[i] == -1) {
                    button.setVisible(false);
                } else {
                    button.setVisible(true);
                    final Bitmap icon = BitmapFactory.decodeResource(resourcesManager.getResources(), normalIconIds[i]);
                    final Bitmap pressed;
                    // A pressed id is used only if the array has an entry at this index.
                    if (pressedIconIds != null && i < pressedIconIds.length) {
                        pressed = BitmapFactory.decodeResource(resourcesManager.getResources(), pressedIconIds[i]);
                    } else {
                        pressed = null;
                    }
                    button.setTextures(icon, pressed);
                    icon.recycle();
                    if (pressed != null) {
                        pressed.recycle();
                    }
                }
            }
        } else {
            buttons = new ButtonControl[normalIconIds.length];
            // Both offsets start at closedOffset, so nothing slides until the panel first opens.
            currentOffset = closedOffset;
            targetOffset = closedOffset;
            for (int i = 0; i < normalIconIds.length; i++) {
                final ButtonControl button = new ButtonControl();
                final float angleStep = this.angleStep;
                float angle = buttonIndices[i] * angleStep;
                if (normalIconIds[i] == -1) {
                    button.setVisible(false);
                } else {
                    button.setVisible(true);
                    final Bitmap icon = BitmapFactory.decodeResource(resourcesManager.getResources(), normalIconIds[i]);
                    final Bitmap pressed;
                    if (pressedIconIds != null && i < pressedIconIds.length) {
                        pressed = BitmapFactory.decodeResource(resourcesManager.getResources(), pressedIconIds[i]);
                    } else {
                        pressed = null;
                    }
                    button.setTextures(icon, pressed);
                    icon.recycle();
                    if (pressed != null) {
                        pressed.recycle();
                    }
                }
                // The timestamp carries the index that clickListener passes to onItemClicked.
                button.setTimestamp(i);
                button.setSize(itemScale, itemScale);
                button.setPivot(0.5f, 0.5f);
                button.setRotation(-Math.PI / 2, 0);
                button.setHoverScale(1);
                // Buttons start fully transparent; drawCurrent fades them in when the panel opens.
                button.setAlpha(0);
                // Each button gets its own z order above the panel's 20: 21, 22, and so on.
                button.setZOrder(20 + 1 + i);

                // Places the button on a circle of radius 3.85 around the panel's center; slot 1
                // at π/3 gives x ≈ 3.33, z ≈ 1.93.
                final float x = (float) (Math.sin(angle) * 3.85f);
                final float z = (float) (Math.cos(angle) * 3.85f);
                button.setPosition(x, buttonHeight, z);
                button.setParent(panelParent);
                button.setOnClickListener(clickListener);
                button.init2();
                buttons[i] = button;
            }
        }
    }

    public float getPanelAngle() {
        return panelParent.getRadians();
    }

    /**
     * Sets which way the ring faces; clearing wasExpanded and setting skipNextToggle keep
     * drawCurrent from replacing this angle at the next reopen.
     */
    public void setPanelAngle(float angle) {
        panelParent.setAngleRadians(angle);
        wasExpanded = false;
        skipNextToggle = true;
    }

    /**
     * Root parent of the panel and buttons: it reports its own stored angle and a scale of 1, and
     * hands resources and animation to the owning scene and its scene manager.
     */
    public static class PanelParentProvider extends ParentProvider {
        final ActionsScene scene;
        private float angle = 0.0f;
        private float scale = 1.0f;
        private float radians = 0.0f;

        public PanelParentProvider(ActionsScene actionsScene) {
            this.scene = actionsScene;
        }

        @Override
        public float getAngle() {
            return this.angle;
        }

        @Override
        public float getRadians() {
            return this.radians;
        }

        public void setAngleRadians(float f) {
            this.radians = f;
            // Keeps degrees next to radians so getAngle and getRadians agree; e.g. π/2 becomes 90.
            this.angle = (float) ((((double) f) * 180.0d) / 3.141592653589793d);
        }

        @Override
        public float getScale() {
            return this.scale;
        }

        @Override
        public void onControl(Control control) {
        }

        @Override
        public ResourcesManager getResources() {
            return this.scene.resourcesManager;
        }

        @Override
        public Animation animate(Animation animation, AnimationTarget animationTarget, String animationStateType, Interpolator interpolator) {
            return this.scene.sceneManager.animate(animation, animationTarget, animationStateType, interpolator);
        }
    }
}
