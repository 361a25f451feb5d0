/*
 * Shows a menu of action buttons under the scene once the viewer looks down past a threshold, and
 * turns clicks on those buttons into action ids passed to onActionClicked. Subclasses supply the
 * list through getActions; onCreate builds the menu and its adapter and then calls updateActions,
 * which reloads the list and rebinds the buttons. Focus, click, draw and update are each gated on
 * there being no current dialogue and on the enabled and visible flags. Every method that
 * dereferences actionsMenu without a check relies on onCreate having run and onDestroy not yet
 * having cleared it.
 */
package com.bravebex.basevr.framework;

import android.graphics.BitmapFactory;
import android.opengl.Matrix;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.Ray;
import com.bravebex.basevr.controls.ButtonWithLabelControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.menus.ActionsMenuControl;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.VrConstants;

import java.util.ArrayList;
import java.util.Arrays;

public class ActionsScene extends Scene {

    /**
     * One entry in the actions menu: the id handed to onActionClicked, the drawables for the
     * normal and pressed states, and an optional label.
     */
    public static class ActionItem {
        private int id;
        @DrawableRes
        private int normalIcon;
        @DrawableRes
        private int pressedIcon;
        /**
         * Left null by the three-argument constructor, so the bound button gets a null label.
         */
        private String title = null;

        public ActionItem(int id, @DrawableRes int normalIcon, @DrawableRes int pressedIcon) {
            this.id = id;
            this.normalIcon = normalIcon;
            this.pressedIcon = pressedIcon;
        }

        public ActionItem(int id, @DrawableRes int normalIcon, @DrawableRes int pressedIcon, String title) {
            this.id = id;
            this.normalIcon = normalIcon;
            this.pressedIcon = pressedIcon;
            this.title = title;
        }

        public int getId() {
            return id;
        }

        public int getNormalIcon() {
            return normalIcon;
        }

        public int getPressedIcon() {
            return pressedIcon;
        }

        public String getTitle() {
            return title;
        }
    }

    private ParentProvider parentProvider;
    /**
     * Recomputed on every fixRotate call, so a value set through setActionsVisible holds only
     * until the next rotation update.
     */
    protected boolean actionsVisible = false;
    protected boolean actionsEnabled = true;
    private ActionsMenuControl<ButtonWithLabelControl> actionsMenu = null;
    private ArrayList<ActionItem> actions = new ArrayList<>();
    /**
     * Compared against rotation[0] in fixRotate; the menu counts as visible only while that
     * component is below -0.6.
     */
    private float visibilityThreshold = -0.6f;

    public ActionsScene(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    protected void fixRotate(float[] rotation) {
        super.fixRotate(rotation);

        // For example, rotation[0] = -0.7 with no dialogue makes the menu visible, while -0.5 or
        // any open dialogue hides it.
        actionsVisible = !hasCurrentDialogue()
                && rotation[0] < visibilityThreshold;
    }

    /**
     * The base version returns an empty list, so a subclass that does not override it gets a menu
     * with no buttons.
     */
    protected ArrayList<ActionItem> getActions() {
        return new ArrayList<>();
    }

    @Override
    protected Control getFocusedItem(@NonNull Ray ray) {
        // The base scene's focus is kept unless the ray hits the menu, in which case the menu's
        // own focused control replaces it.
        Control focus = super.getFocusedItem(ray);

        if (!hasCurrentDialogue() && isStarted() && actionsEnabled) {
            if (actionsMenu.isLookingAtObject(getViewCache(), ray)) {
                focus = actionsMenu.getFocus();
                final boolean isAlreadyFocused = actionsMenu.isFocused();
                // focus() is sent once on entering the menu; in focus-events mode 1 it is sent on
                // every call while the ray stays on the menu.
                if (!isAlreadyFocused || actionsMenu.getFocusEventsMode() == 1) {
                    actionsMenu.focus();
                }
            } else {
                // In the same way, unfocus() is sent once on leaving, or on every call while away
                // from the menu in mode 1.
                if (actionsMenu.isFocused() || actionsMenu.getFocusEventsMode() == 1) {
                    actionsMenu.unfocus();
                }
            }
        }

        return focus;
    }

    public boolean isActionsEnabled() {
        return actionsEnabled;
    }

    public boolean isActionsVisible() {
        return actionsVisible;
    }

    @Override
    public boolean onClick(@Nullable Control control) {
        // A click is taken by the menu only when the clicked control belongs to it and the menu is
        // enabled, visible, clickable and not covered by a dialogue; otherwise the base scene
        // handles it.
        if (!hasCurrentDialogue() && actionsEnabled && actionsVisible && actionsMenu.isClickable() && actionsMenu.contains(control)) {
            actionsMenu.click();
            return true;
        }

        return super.onClick(control);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Parent for the menu whose position is forced to the origin by the getX, getY and getZ
        // overrides. It rebuilds its matrix only when the proxy's matrix changes.
        parentProvider = new ParentProvider() {

            private long lastHash = 0;

            @Override
            public float[] getMatrix() {
                Entity proxy = getProxy();
                if (proxy == null) {
                    return super.getMatrix();
                }
                // A hash of the proxy's matrix detects changes, so the matrix below is rebuilt
                // only on frames where the proxy has moved or rotated.
                final long hash = Arrays.hashCode(proxy.getMatrix());
                if (lastHash != hash) {
                    lastHash = hash;
                    // Built as pre-rotations Y, X, Z, then the translation (always zero here),
                    // then post-rotations Y, X, Z, then a uniform scale, then a shift by the
                    // pivot. Zero angles skip their rotation.
                    Matrix.setIdentityM(matrix, 0);

                    final float pryrx = this.getPreRotateY();
                    if (pryrx != 0.0f) {
                        Matrix.rotateM(matrix, 0, pryrx, 0.0f, 1.0f, 0.0f);
                    }
                    final float prrx = this.getPreRotateX();
                    if (prrx != 0.0f) {
                        Matrix.rotateM(matrix, 0, prrx, 1.0f, 0.0f, 0.0f);
                    }
                    final float prrz = this.getPreRotateZ();
                    if (prrz != 0.0f) {
                        Matrix.rotateM(matrix, 0, prrz, 0.0f, 0.0f, 1.0f);
                    }

                    Matrix.translateM(matrix, 0, this.getX(), this.getY(), this.getZ());
                    final float pory = this.getPostRotateY();
                    if (pory != 0.0f) {
                        Matrix.rotateM(matrix, 0, pory, 0.0f, 1.0f, 0.0f);
                    }
                    final float porx = this.getPostRotateX();
                    if (porx != 0.0f) {
                        Matrix.rotateM(matrix, 0, porx, 1.0f, 0.0f, 0.0f);
                    }
                    final float porz = this.getPostRotateZ();
                    if (porz != 0.0f) {
                        Matrix.rotateM(matrix, 0, porz, 0.0f, 0.0f, 1.0f);
                    }
                    // A scale of 0 is skipped rather than applied, so it leaves the matrix
                    // unscaled.
                    final float scale = this.getScale();
                    if (scale != 0) {
                        Matrix.scaleM(matrix, 0, scale, scale, scale);
                    }

                    // Moves the origin to the pivot point; for example a width of 4 with pivotX
                    // 0.5 shifts x by -2.
                    Matrix.translateM(matrix, 0, -(getWidth() * this.getPivotX()), -(getHeight() * this.getPivotY()), 0.0f);
                }
                return matrix;
            }

            @Override
            public float getX() {
                return 0;
            }

            @Override
            public float getY() {
                return 0;
            }

            @Override
            public float getZ() {
                return 0;
            }
        };

        // Binds the parent to the scene's provider, so the menu follows that entity's matrix.
        parentProvider.setProxy(provider);

        // Centre pivot, tilted -35 degrees about X and placed at the default scene depth, so the
        // buttons face a viewer looking down.
        actionsMenu = new ActionsMenuControl<>(getBravebexContext());
        actionsMenu.setPivot(0.5f, 0.5f);
        actionsMenu.setCellSize(4f, 3.5f);
        actionsMenu.setPreRotateX(-35f);
        actionsMenu.setPosition(0, 0, VrConstants.DEFAULT_SCENE_Z);
        actionsMenu.setParent(parentProvider);
        // The parent is set above, so the menu draws relative to the provider.
        actionsMenu.setVisibilityChecking(false);

        actionsMenu.setAdapter(new ActionsMenuControl.ActionsMenuAdapter() {

            public ButtonWithLabelControl createButton(final float width, final float height) {
                final ButtonWithLabelControl button = new ButtonWithLabelControl();
                button.setPivot(0.5f, 0.5f);
                button.setSize(width, height);
                button.setImageSize(2.5f, 2.5f);
                button.setTextPadding(0.4f);
                button.setTextSize(4f, 0.6f);
                return button;
            }

            public void bindButton(final ButtonWithLabelControl button, final int position) {
                // The button's uid is set to its list index; handleItemClick later reads that uid
                // to find the same ActionItem.
                final ActionItem item = actions.get(position);

                button.setUid(position);
                button.setVisible(true);
                // Both icon bitmaps are decoded again each time a button is bound.
                button.setImageBitmap(
                        BitmapFactory.decodeResource(
                                getResources(),
                                item.getNormalIcon()
                        ),
                        BitmapFactory.decodeResource(
                                getResources(),
                                item.getPressedIcon()
                        )
                );
                button.setOnClickListener(itemClickListener);
                button.setAlpha(1.0f);
                button.setText(item.getTitle());
            }

            // Nothing is released when the menu removes a button.
            public void releaseButton(final ButtonWithLabelControl button) {
            }

            @Override
            public int getCount() {
                return actions.size();
            }

            // The untyped adapter calls delegate to the typed helpers above, and the casts hold
            // because createControl only makes ButtonWithLabelControl instances.
            @Override
            public Control createControl(final float width, final float height) {
                return createButton(width, height);
            }

            @Override
            public void bindControl(final Control control, final int position) {
                bindButton((ButtonWithLabelControl) control, position);
            }

            @Override
            public void removeControl(final Control control) {
                releaseButton((ButtonWithLabelControl) control);
            }
        });

        // Loads the list and rebinds now, so the menu has its buttons before the first draw.
        updateActions();
    }

    @Override
    public void onDestroy() {
        // Clears the menu reference; onUpdate null-checks it, but the other menu methods would
        // fail if called after this.
        actionsMenu.dismiss();
        actionsMenu = null;
        super.onDestroy();
    }

    @Override
    public void onDraw(@NonNull GlEngine engine, @NonNull float[] parentMatrix, @NonNull float[] projection, @NonNull float[] view, int renderingEye) {
        super.onDraw(engine, parentMatrix, projection, view, renderingEye);

        // Drawn with the scene's parent matrix, projection and view, and skipped while a dialogue
        // is open or before the scene starts.
        if (!hasCurrentDialogue() && isStarted() && actionsEnabled) {
            actionsMenu.onDraw(
                    engine,
                    parentMatrix,
                    projection,
                    view,
                    renderingEye
            );
        }
    }

    @Override
    public void onUpdate(long frameTime) {
        super.onUpdate(frameTime);

        // The menu keeps animating even while actions are disabled; only an open dialogue stops
        // its updates.
        if (!hasCurrentDialogue()) {
            if (actionsMenu != null) {
                actionsMenu.onUpdate(frameTime);
            }
        }
    }

    public void setActionsEnabled(boolean enabled) {
        this.actionsEnabled = enabled;
    }

    public void setActionsVisible(boolean actionsVisible) {
        this.actionsVisible = actionsVisible;
    }

    /**
     * Resets only the menu's depth to the default scene Z and leaves its tilt and parent alone.
     */
    public void updateActionMenuZPosition() {
        actionsMenu.setZ(VrConstants.DEFAULT_SCENE_Z);
    }

    protected void updateActions() {
        // Swaps in a fresh list from getActions and tells the menu its data is invalid, so the
        // buttons are recreated against the new list.
        actions = getActions();
        actionsMenu.notifyDataSetInvalidated();
    }

    private void handleItemClick(final Control button) {
        // The uid was set to the list index in bindButton, so this maps a click back to that
        // ActionItem's id, e.g. uid 1 in [ok(0), close(1)] yields 1.
        onActionClicked(actions.get((int) button.getUid()).getId());
    }

    /**
     * Empty hook that subclasses override to react to a chosen action id.
     */
    public void onActionClicked(int action) {

    }

    /**
     * One listener shared by every menu button.
     */
    private OnControlClick itemClickListener = new OnControlClick() {
        @Override
        public void click(final Control button) {
            handleItemClick(button);
        }
    };

}
