/*
 * Runs a single notification row through a timed lifecycle driven by onUpdate. Nothing happens
 * until show is called. Then a delay counts down, the control is told to go to full opacity, stays
 * for lifeTime milliseconds, and fades out. Once alpha reaches zero it invokes RemoveListener.
 * Upward moves requested through moveUp accumulate and are drained at MOVE_UP_SPEED after the
 * appear phase.
 */
package com.bravebex.basevr.controls.notification;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.BravebexContext;

public class NotificationControl extends ViewControl {

    /**
     * Scene units per second: onUpdate moves deltaTime / 1000 * 30, so 0.48 units in a 16 ms
     * frame.
     */
    public final static float MOVE_UP_SPEED = 30;

    private boolean showing = false;
    private boolean appearing = true;
    private long delayTime = 0;
    private long lifeTime = 0;

    private float pendingMoveY = 0;

    private String message;
    private RemoveListener removeListener;

    public NotificationControl(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void init() {
        super.init();

        setLayoutId(R.layout.notification);
        // The message must be set before inflation, because captureView reads it at that point.
        setOnInflateListener(this::captureView);

        setAlpha(0);
        showing = false;
        appearing = true;
    }

    private void captureView(View view) {
        TextView tvMessage = (TextView) findViewById(R.id.message);
        tvMessage.setText(message);
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);

        if (!showing) {
            return;
        }

        if (appearing) {
            if (delayTime > 0) {
                delayTime -= deltaTime;
            } else {
                setTargetAlpha(1);
                appearing = false;
            }
        } else {
            float alpha = getAlpha();

            if (lifeTime < 0) {
                if (alpha > 0) {
                    // Fades one alpha unit per second, clamped so alpha lands exactly on 0.
                    // Removal happens on the following update.
                    setAlpha(alpha - Math.min(alpha, ((float) deltaTime) * 0.001f));
                } else {
                    // Requires setListener to have been called before the fade-out finishes.
                    removeListener.onRemove();
                }
            } else {
                lifeTime -= deltaTime;
            }

            // Moves are only applied after the appear phase, never while the delay is still
            // running.
            if (pendingMoveY > 0) {
                float delta = Math.min(pendingMoveY, ((float) deltaTime / 1000.f) * MOVE_UP_SPEED);
                setY(getY() - delta);
                pendingMoveY -= delta;
            }
        }
    }

    public void show(long delay) {
        showing = true;
        delayTime = delay;
        // The control stays 5000 ms on screen before fading. The countdown starts only after the
        // delay ends.
        lifeTime = 5000;
    }

    public void moveUp(float delta) {
        pendingMoveY += delta;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setListener(RemoveListener listener) {
        this.removeListener = listener;
    }

    interface RemoveListener {
        void onRemove();
    }
}
