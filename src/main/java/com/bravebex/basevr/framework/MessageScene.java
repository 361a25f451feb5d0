/*
 * A scene that shows a message page with a single OK action. When created, it builds a dark
 * translucent page once and slides it in from the right while fading it in. OK, or a click the
 * parent does not consume while touchForHide is set, slides the page left while fading it out,
 * then dismisses the scene. Subclasses supply the content by overriding fillPage. Both animations
 * run under the same name, and when startAnimation returns null the end state is applied
 * immediately.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.framework.animation.Animation;

import java.util.ArrayList;

public class MessageScene extends ActionsScene {
    /**
     * Durations are per unit of x distance: hiding from x = 0 to -30 gives 10 * 30 = 300, and
     * showing from 40 to 0 gives 20 * 40 = 800.
     */
    protected final long HIDE_PAGE_ANIMATION_TIME = 10;
    protected final long SHOW_PAGE_ANIMATION_TIME = 20;
    protected final float HIDE_PAGE_ANIMATION_X = -30f;
    protected final float SHOW_PAGE_ANIMATION_START_X = 40f;
    protected FrameLayout frameLayout = null;

    /**
     * When this is false, clicks the parent does not consume return false and leave the page
     * shown.
     */
    protected boolean touchForHide = true;

    public MessageScene(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
        setSize(18, 18);
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> result = new ArrayList<ActionItem>();
        // Action id 0 is the id that onActionClicked maps to hidePage.
        result.add(new ActionsScene.ActionItem(
                0,
                R.drawable.check_icon_normal,
                R.drawable.check_icon_pressed,
                getString(R.string.common_actionbar_ok)));
        return result;
    }

    protected void hidePage() {
        if(frameLayout != null) {
            // A null result means the animation did not start, so the page is hidden at once and
            // the scene is dismissed. An accelerating curve is used when the page rests at x = 0,
            // and a linear one otherwise, such as when a show is interrupted partway.
            if (provider.startAnimation(new Animation() {
                float startAlpha = 0;
                float startX = 0;
                private long duration;

                @Override
                public void onStart(final Entity entity) {
                    startAlpha = entity.getAlpha();
                    startX = entity.getX();
                    // The Math.max keeps the duration at least 1 when the page already sits at x =
                    // -30.
                    duration = Math.max(1, (long)(MessageScene.this.HIDE_PAGE_ANIMATION_TIME * Math.abs(startX - HIDE_PAGE_ANIMATION_X)));
                    entity.setIntValue("visible", 1);
                }

                public long getDuration() {
                    return duration;
                }

                @Override
                public int getLoops() {
                    return 1;
                }

                @Override
                public long getStartDelay() {
                    return 0;
                }

                @Override
                public void onAnimate(final Entity entity, final float progress) {
                    // Alpha and x start from their current values, so a hide that interrupts a
                    // show continues smoothly.
                    entity.setAlpha(Utilities.interpolate(progress, 0, 1, startAlpha, 0));
                    entity.setX(Utilities.interpolate(progress, 0, 1, startX, HIDE_PAGE_ANIMATION_X));
                }

                @Override
                public void onCancelled(final Entity entity) {
                    // A cancelled hide still dismisses the scene, so it is not left open.
                    MessageScene.this.dismiss();
                }

                @Override
                public void onStop(final Entity entity) {
                    entity.setIntValue("visible", 0);
                    MessageScene.this.dismiss();
                }
            }, frameLayout, "page_message_" + hashCode(), frameLayout.getX() == 0? getResourcesManager().getAccelerateInterpolator() : getResourcesManager().getLinearInterpolator()) == null) {
                frameLayout.setAlpha(0);
                frameLayout.setX(HIDE_PAGE_ANIMATION_X);
                frameLayout.setVisible(false);
                dismiss();
            }
        } else {
            // With no page built, there is nothing to animate, so the scene is dismissed directly.
            dismiss();
        }
    }

    @Override
    public void onActionClicked(final int id) {
        switch(id) {
            case 0:
                hidePage();
                break;
        }
    }

    @Override
    public boolean onClick(@Nullable final Control control) {
        // The parent gets the first chance at the click; this method reports the click as consumed
        // except when touchForHide is false.
        if(!super.onClick(control)) {
            if (!touchForHide) {
                return false;
            }
            hidePage();
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setZ(10);
        // half of pi
        setRangeY(1.5707964f);
        showPage();
    }

    protected void showPage() {
        // The page is built only on the first call; later calls reuse it and just restart the show
        // animation.
        if (frameLayout == null) {
            frameLayout = new FrameLayout(getBravebexContext());
            frameLayout.setSize(getWidth(), getHeight());
            frameLayout.setPivot(.5f, .5f);
            // The page starts at x = 40 with zero alpha, so the show animation slides it in from
            // the right as it fades in.
            frameLayout.setPosition(SHOW_PAGE_ANIMATION_START_X, 0, 0);
            frameLayout.setAlpha(0);
            addControl(frameLayout);

            RectangleControl background = new RectangleControl();
            background.setZ(0.2f);
            background.setSize(getWidth(), getHeight());
            background.setColor(0.12f, 0.12f, 0.12f);
            background.setAlpha(0.8f);
            frameLayout.addControl(background);

            // fillPage runs after the background is added, so subclass content is added on top of
            // it.
            fillPage(frameLayout);

        }
        if (provider.startAnimation(new Animation() {
            float startAlpha = 0;
            float startX = 40f;
            private long duration;

            @Override
            public void onStart(final Entity entity) {
                entity.setIntValue("visible", 1);
                startAlpha = entity.getAlpha();
                startX = entity.getX();
                // The duration is proportional to the distance to x = 0, with a minimum of 1 when
                // the page is already there.
                duration = Math.max(1, (long) (MessageScene.this.SHOW_PAGE_ANIMATION_TIME * Math.abs(startX)));
            }

            public long getDuration() {
                return duration;
            }

            @Override
            public int getLoops() {
                return 1;
            }

            @Override
            public long getStartDelay() {
                return 0;
            }

            @Override
            public void onAnimate(final Entity entity, final float progress) {
                entity.setAlpha(Utilities.interpolate(progress, 0, 1, startAlpha, 1));
                entity.setX(Utilities.interpolate(progress, 0, 1, startX, 0));
            }

            @Override
            public void onCancelled(final Entity entity) {

            }

            @Override
            public void onStop(final Entity entity) {
                entity.setIntValue("visible", 1);
            }
        }, frameLayout, "page_message_" + hashCode(), getResourcesManager().getDecelerateInterpolator()) == null) {
            // If the animation did not start, the page is shown in its final place at once.
            frameLayout.setAlpha(1);
            frameLayout.setVisible(true);
            frameLayout.setX(0);
        }
    }

    /**
     * This empty hook lets subclasses add content; it is called once with the page, which is sized
     * to the scene.
     */
    public void fillPage(FrameLayout page) {

    }
}
