/*
 * Owns a sorted list of child controls and acts as their parent. Each child receives one shared
 * ParentProvider that forwards animation, child-list and Euler-angle queries to this group and
 * exposes its BravebexContext. Per frame, onUpdate first advances the lazily created animator and
 * then updates the children, and onDraw records the view matrix and draws the children in list
 * order. The list is re-sorted on every add, or on request through sortControls, with comparable
 * controls first, then lower sortIndex, then larger z. The other accessors pass through to the
 * context's event bus, resources and scene manager.
 */
package com.bravebex.basevr.controls;

import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.view.animation.Interpolator;

import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.SceneManager;
import com.bravebex.basevr.framework.animation.Animation;
import com.bravebex.basevr.framework.animation.Animator;
import com.bravebex.basevr.framework.engine.GlEngine;
import com.bravebex.basevr.utils.FdLog;
import com.bravebex.basevr.utils.FreezableArrayList;

import de.greenrobot.event.EventBus;

import java.util.Comparator;

public class ControlsGroup extends Entity {

    protected static float PI2 = (float) (Math.PI * 2);
    /**
     * Reference to the last view array passed to onDraw, not a copy; it is null until the first
     * draw.
     */
    private float[] viewCache = null;
    /**
     * Optional Euler angles; the provider reports 0 for each axis while this is null.
     */
    private float[] euler = null;
    /**
     * Created on the first startAnimation and dropped by clearAnimations.
     */
    private Animator animator = null;
    private final FreezableArrayList<Control> controls = new FreezableArrayList<>();
    /**
     * The arguments are swapped so the list sorts ascending by second.compare(first): comparable
     * controls, lower sortIndex and larger z come first.
     */
    private Comparator<Control> controlComparator = (first, second) -> compareControls(first, second);
    /**
     * A single provider shared by all children, so every child's animations run in this group's
     * animator.
     */
    protected ParentProvider provider = new ParentProvider() {
        @Override
        public Animation startAnimation(Animation animation, Entity root, String key, Interpolator interpolator) {
            return ControlsGroup.this.startAnimation(animation, root, key, interpolator);
        }

        @Override
        public void stopAnimation(String key) {
            ControlsGroup.this.stopAnimation(key);
        }

        @Override
        public Animator.AnimationItem getAnimation(String name) {
            return ControlsGroup.this.getAnimation(name);
        }

        @Override
        public void addControl(Control result) {
            ControlsGroup.this.addControl(result);
        }

        @Override
        public void removeControl(Control result) {
            ControlsGroup.this.removeControl(result);
        }

        @Override
        public float getEulerX() {
            return euler == null ? 0 : euler[0];
        }

        @Override
        public float getEulerY() {
            return euler == null ? 0 : euler[1];
        }

        @Override
        public float getEulerZ() {
            return euler == null ? 0 : euler[2];
        }

        @NonNull
        @Override
        public BravebexContext getBravebexContext() {
            return bravebexContext;
        }
    };
    @NonNull
    private final BravebexContext bravebexContext;

    public ControlsGroup(@NonNull BravebexContext bravebexContext) {
        // The provider reads bravebexContext only when called, so assigning it afterwards is
        // enough.
        provider.setProxy(this);
        this.bravebexContext = bravebexContext;
    }

    /**
     * Needed after a child's sortIndex, z or comparable flag changes, since the list is otherwise
     * re-sorted only on add.
     */
    public void sortControls() {
        controls.sort(controlComparator);
    }

    /**
     * The parent is set before init so init can already use the provider, and the list is
     * re-sorted on each add.
     */
    public void addControl(Control result) {
        result.setParent(provider);
        controls.add(result);
        controls.sort(controlComparator);
        result.init();
    }

    /**
     * dismiss runs before the control leaves the list.
     */
    public void removeControl(Control result) {
        result.dismiss();
        controls.remove(result);
        result.setParent(provider);
    }

    public int getChildrenCount() {
        return controls.size();
    }

    /**
     * Out-of-range indexes return null instead of throwing.
     */
    public Control getControl(int k) {
        return k >= 0 && k < controls.size() ? controls.get(k) : null;
    }

    public ParentProvider getParentProvider() {
        return provider;
    }

    public void setProvider(ParentProvider provider) {
        this.provider.setParentProvider(provider);
    }

    /**
     * A null argument restores this group as the proxy.
     */
    public void setProxy(Entity provider) {
        if (provider == null) {
            this.provider.setProxy(this);
        } else {
            this.provider.setProxy(provider);
        }
    }

    /**
     * Animations advance before the children update.
     */
    public void onUpdate(long time) {
        if (animator != null) {
            animator.onUpdate();
        }
        controls.freeze();
        try {
            for (int j = 0; j < controls.size(); j++) {
                controls.get(j).onUpdate(time);
            }
        } catch (Exception e) {
            FdLog.e("ControlsGroup", "onUpdate: " + e);
            e.printStackTrace();
        } finally {
            controls.unfreeze();
        }
    }

    public void onDraw(GlEngine engine, float[] view, float[] camera, float[] perspective, int num) {
        viewCache = view;
        controls.freeze();
        for (int i = 0; i < controls.size(); i++) {
            controls.get(i).onDraw(engine, view, camera, perspective, num);
        }
        controls.unfreeze();
    }

    public float[] getViewCache() {
        return viewCache;
    }

    public float[] getEuler() {
        return euler;
    }

    protected void setEuler(float[] euler) {
        this.euler = euler;
    }

    /**
     * Each child is dismissed before the list is cleared; the children's parent references stay as
     * they are.
     */
    public void removeAllControls() {
        controls.freeze();
        for (int i = 0; i < controls.size(); i++) {
            controls.get(i).dismiss();
        }
        controls.unfreeze();
        controls.clear();
    }

    public Animator.AnimationItem getAnimation(String name) {
        return animator != null ? animator.getAnimation(name) : null;
    }

    public void stopAnimation(String name) {
        if (animator != null) {
            animator.stopAnimation(name);
        }
    }

    public Animation startAnimation(Animation animation, Entity root, String name,
                                    Interpolator interpolator) {
        if (animator == null) {
            animator = new Animator();
        }
        return this.animator.startAnimation(animation, root, name, interpolator);
    }

    /**
     * Dropping the animator means running animations are no longer ticked, and getAnimation
     * returns null until a new animation starts.
     */
    public void clearAnimations() {
        this.animator = null;
    }

    private static int compareControls(Control first, Control second) {
        return second.compare(first);
    }

    @NonNull
    public EventBus getEventBus() {
        return bravebexContext.getEventBus();
    }

    public String getString(@StringRes int id) {
        return bravebexContext.getResourcesManager().getString(id);
    }

    @NonNull
    public ResourcesManager getResourcesManager() {
        return bravebexContext.getResourcesManager();
    }

    public Resources getResources() {
        return bravebexContext.getResourcesManager().getResources();
    }

    @NonNull
    public SceneManager getSceneManager() {
        return bravebexContext.getSceneManager();
    }

    public boolean contains(Control result) {
        return controls.contains(result);
    }

    @NonNull
    public BravebexContext getBravebexContext() {
        return bravebexContext;
    }
}
