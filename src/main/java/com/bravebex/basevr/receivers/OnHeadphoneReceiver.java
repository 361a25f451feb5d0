/*
 * Turns media button broadcasts into posts on the default EventBus, so scenes subscribe to
 * HeadphoneButtonEvent instead of registering receivers of their own.
 */
package com.bravebex.basevr.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.bravebex.basevr.events.HeadphoneButtonEvent;

import de.greenrobot.event.EventBus;

/**
 * Media button receiver registered by SceneActivity: hands each headphone key event to the scene as
 * a HeadphoneButtonEvent.
 */
public class OnHeadphoneReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        // A broadcast without a KeyEvent extra posts nothing. The event carries the intent action
        // and the key's own action, down or up.
        KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (keyEvent != null) {
            EventBus.getDefault().post(new HeadphoneButtonEvent(intent.getAction(), keyEvent.getAction()));
        }
    }
}
