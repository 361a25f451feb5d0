/*
 * Shows at most one Google Play notification per package name and handles the broadcasts that come
 * back when the user taps or dismisses it. showGooglePlayNotification records a NotificationItem
 * in a static map keyed by package name and posts the notification with a tap intent and a delete
 * intent. Both intents are explicit broadcasts to NotificationReceiver, which forwards them to
 * onReceive on the singleton. onReceive opens the store page for a tap, then for either action
 * drops the map entry and cancels the notification, after which the same package can be shown
 * again.
 */
package com.bravebex.market.data;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.bravebex.basevr.utils.FdLog;
import com.bravebex.market.MarketConstants;
import com.bravebex.market.R;
import com.bravebex.market.events.OrientationListenerEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MarketNotificationManager
{
    private static volatile MarketNotificationManager instance;
    /**
     * Maps each package name to the notification currently shown for it; entries are added when a
     * notification is shown and removed in onReceive.
     */
    private final static HashMap<String, NotificationItem> notificationItems = new HashMap<>();
    /**
     * Supplies both the notification ids and the delete request codes; because incrementAndGet
     * adds before returning, the first value handed out is 101.
     */
    private final static AtomicInteger notificationIdCounter = new AtomicInteger(100);

    /**
     * Creates the instance under the class lock on the first call; later calls return the same
     * object.
     */
    public static MarketNotificationManager getInstance()
    {
        synchronized (MarketNotificationManager.class) {
            if (instance == null) {
                instance = new MarketNotificationManager();
            }
        }

        return instance;
    }

    public void onReceive(final Context context, final Intent intent)
    {
        final String action = intent.getAction();
        final String packageName = intent.getStringExtra(MarketConstants.EXTRA_PACKAGE_NAME);

        // Intents without a package name or an action are ignored entirely, so nothing is
        // cancelled for them.
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(action)) {
            return;
        }

        // Only the tap action opens the store; the delete action goes straight to the cleanup
        // below.
        if ("com.bravebex.market.MarketNotificationManagerAction".equals(action)) {
            openGooglePlay(context, packageName);
        }

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        final NotificationItem notificationItem = notificationItems.remove(packageName);
        // Prefers the id stored in the map and falls back to the id carried in the intent. The
        // delete intent carries no id, so when its map entry is gone the default -1 skips the
        // cancel.
        final int notificationId = notificationItem != null ? notificationItem.getNotificationId() : intent.getIntExtra("notificationId", -1);
        if (notificationId >= 0) {
            nm.cancel(notificationId);
        }
    }

    protected void openGooglePlay(final Context context, final String packageName)
    {
        try {
            // Tries the market scheme first, which a store app handles, and if no activity
            // resolves it, opens the same details page on the web. FLAG_ACTIVITY_NEW_TASK is
            // needed because a receiver's context is not an activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        try {
            // A failure to post the event is logged and not rethrown, so the store launch above
            // still stands.
            EventBus.getDefault().post(new OrientationListenerEvent(true));
        } catch (Exception e) {
            FdLog.e("MarketNotificationManager", e);
        }
    }

    public synchronized void showGooglePlayNotification(final Context context, final String packageName, final String name)
    {
        // A package already in the map is not shown again until onReceive removes its entry.
        final NotificationItem existNotification = notificationItems.get(packageName);
        if (existNotification != null) {
            return;
        }

        final NotificationItem item = new NotificationItem(notificationIdCounter.incrementAndGet(), packageName, name);
        notificationItems.put(packageName, item);

        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From SDK 26 a notification shows only in a channel.
        final Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so doing this for
            // every notification is allowed.
            nm.createNotificationChannel(new NotificationChannel("market", context.getString(R.string.market_notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "market");
        } else {
            builder = new Notification.Builder(context);
        }

        builder.setContentTitle(item.getName());
        builder.setTicker(item.getName());
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.market_notification_big_icon));
        builder.setContentText(context.getString(R.string.market_notification_text));
        builder.setSmallIcon(R.drawable.market_notification_small_icon);

        // Explicit, so the broadcast reaches the manifest receiver on SDK 26 and later.
        final Intent intent = new Intent("com.bravebex.market.MarketNotificationManagerAction").setClass(context, NotificationReceiver.class);
        intent.putExtra(MarketConstants.EXTRA_PACKAGE_NAME, packageName);
        intent.putExtra("notificationId", item.getNotificationId());
        // The notification id doubles as the request code, so each notification keeps its own
        // PendingIntent instead of FLAG_UPDATE_CURRENT overwriting the extras of another one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, item.getNotificationId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(pendingIntent);

        final Intent intent2 = new Intent("com.bravebex.market.MarketNotificationManagerActionDeleted").setClass(context, NotificationReceiver.class);
        intent2.putExtra(MarketConstants.EXTRA_PACKAGE_NAME, packageName);
        // The delete intent takes a fresh counter value as its request code, so it never matches a
        // notification id. For example, the first call uses 101 for the notification and 102 here,
        // and the next notification gets 103.
        final PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, notificationIdCounter.incrementAndGet(), intent2, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setDeleteIntent(pendingIntent2);

        nm.notify(item.getNotificationId(), builder.build());
    }

    /**
     * Immutable record of one shown notification: its id, package name and display name.
     */
    protected static class NotificationItem
    {
        private final int notificationId;
        private final String packageName;
        private final String name;

        public NotificationItem(final int notificationId, final String packageName, final String name)
        {
            this.notificationId = notificationId;
            this.packageName = packageName;
            this.name = name;
        }

        public String getName()
        {
            return name;
        }

        public int getNotificationId()
        {
            return notificationId;
        }

        public String getPackageName()
        {
            return packageName;
        }
    }
}
