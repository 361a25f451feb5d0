/*
 * Background service that owns a ServiceMarketManager and feeds it market requests arriving on the
 * default EventBus. onCreate registers for events and builds the manager, and onDestroy
 * unregisters and dismisses it. In between, onEvent dispatches each MarketRequestEvent by its
 * request code. The service cannot be bound and asks the system to restart it after it is killed.
 */
package com.bravebex.market.data;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.bravebex.infrastructure.FdLog;
import com.bravebex.market.events.MarketRequestEvent;

import de.greenrobot.event.EventBus;

public class MarketService extends Service
{
	private static final String TAG = MarketService.class.getSimpleName();
    private final EventBus eventBus = EventBus.getDefault();
    private ServiceMarketManager serviceMarketManager = null;

    @Override
	public void onCreate()
	{
		super.onCreate();
		FdLog.d(TAG, "onCreate");

        // A registration failure is logged rather than thrown, so the manager is still created.
        try {
            eventBus.register(this);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        serviceMarketManager = new ServiceMarketManager(eventBus);
	}

	@Override
	@Nullable
	public IBinder onBind(final Intent arg0)
	{
		return null;
	}

	@Override
	public void onDestroy()
	{
		FdLog.d(TAG, "onDestroy");

        try {
            eventBus.unregister(this);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }

        // Clearing the field after dismiss makes any event delivered late hit the null check in
        // onEvent and be ignored.
        serviceMarketManager.dismiss();
        serviceMarketManager = null;
        super.onDestroy();
	}

    @SuppressWarnings("unused")
    public void onEvent(final MarketRequestEvent event)
    {
        // Events are dropped while no manager exists, and request codes other than 0, 1 and 2
        // match no case and are ignored.
        if (serviceMarketManager != null) {
            // 0 and 1 request the app list (1 with the flag set), 2 requests details
            switch (event.request) {
                case 0:
                    serviceMarketManager.requestApps(event.bundle, false);
                    break;
                case 1:
                    serviceMarketManager.requestApps(event.bundle, true);
                    break;
                case 2:
                    serviceMarketManager.requestDetails(event.bundle);
                    break;
            }
        }
    }

    @Override
	public int onStartCommand(final Intent intent, final int flags, final int startId)
	{
		FdLog.d(TAG, "onStartCommand");
		return START_STICKY;
	}
}
