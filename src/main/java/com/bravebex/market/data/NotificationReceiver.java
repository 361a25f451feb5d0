/*
 * Receives the notification tap and delete broadcasts and forwards each one to the shared
 * MarketNotificationManager singleton.
 */
package com.bravebex.market.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        MarketNotificationManager.getInstance().onReceive(context, intent);
    }
}
