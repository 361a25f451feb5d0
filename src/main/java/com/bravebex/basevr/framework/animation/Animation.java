/*
 * Callbacks that an Animator drives for one entity, plus the timing and loop count it reads on
 * every update.
 */
package com.bravebex.basevr.framework.animation;

import com.bravebex.basevr.controls.Entity;

public interface Animation {
    public void onStart(Entity mesh);
    public void onAnimate(Entity mesh, float progress);
    public void onStop(Entity mesh);
    public void onCancelled(Entity mesh);

    public long getDuration();
    public long getStartDelay();
    public int getLoops();

}
