/*
 * Shows a bottom-up stack of at most five notifications. Messages queued by addNotificationToQueue
 * are turned into NotificationControl children, one per onUpdate, while fewer than five are on
 * screen. Each new control is placed one slot above the last, fades in and slides up. When its
 * fade-out ends it calls removeNotification, which drops it and shifts the rest up by one slot.
 */
package com.bravebex.basevr.controls.notification;

import android.support.annotation.NonNull;
import android.view.animation.Interpolator;

import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ParentProvider;
import com.bravebex.basevr.framework.animation.Animation;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class NotificationContainer extends FrameLayout {

    /**
     * Slot height in scene units. Each notification is drawn at 90% of it, which is 7.2.
     */
    private float itemHeight = 8;

    private List<NotificationControl> controls = new LinkedList<>();
    private Queue<String> pendingMessages = new LinkedList<>();

    public NotificationContainer(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Copies a view rotation into the parent's pre-rotation, passing X through unchanged and
     * negating Y and Z.
     */
    public void fixRotate(float[] view) {
        parent.setPreRotateX(view[0]);
        parent.setPreRotateY(-view[1]);
        parent.setPreRotateZ(-view[2]);
    }

    @Override
    public void init() {
        super.init();

        setParent(new ParentProvider() {
            @Override
            public Animation startAnimation(Animation animation, Entity target, String propertyName, Interpolator easing) {
                return getSceneManager() != null ? getSceneManager().startAnimation(animation, target, propertyName, easing) : null;
            }
        });
    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);

        // Promotes at most one message per update, and only while fewer than five are shown.
        if (!pendingMessages.isEmpty() && controls.size() < 5) {
            showNotification(pendingMessages.poll());
        }
    }

    public void addNotificationToQueue(String message) {
        pendingMessages.add(message);
    }

    private void showNotification(String message) {
        // Time to travel one slot at MOVE_UP_SPEED: 8 / 30 * 1000 ≈ 266.7 ms. The fade-in delay
        // below is 10% of that, truncated to 26 ms.
        float showTime = (itemHeight / NotificationControl.MOVE_UP_SPEED) * 1000;

        float x = getWidth() / 2;
        // Stacks from the bottom edge: with two already shown, y = -height/2 + 16. The count is
        // read before the new control is added to the list.
        float y = -getHeight() / 2 + itemHeight * controls.size();

        NotificationControl control = new NotificationControl(getBravebexContext());

        ControlsBuilder.setBaseProperties(control, x, y, 0,0.5f,0.5f, getWidth() * 0.9f, itemHeight * 0.9f);
        control.setFixedSize(getWidth() * 0.9f, itemHeight * 0.9f);
        control.setMessage(message);

        control.setListener(() -> {
            removeNotification(control);
        });

        addControl(control);
        control.show((int) (showTime * 0.1f));
        control.moveUp(itemHeight * 0.9f);
        controls.add(control);
    }

    private void removeNotification(NotificationControl notificationControl) {
        removeControl(notificationControl);
        controls.remove(notificationControl);

        // Every remaining control slides up a full slot to close the gap.
        for (NotificationControl control : controls) {
            control.moveUp(itemHeight);
        }
    }
}
