/*
 * Binds app-wide infrastructure, with each binding marked @Singleton. It provides an event bus
 * wrapper, UI routines, a logger, a broadcast receiver registrar, a shortcut creator and an action
 * tracker. It also provides Android system objects taken straight from the module's Context. That
 * Context is the module's only state. Every context-based binding uses it, so the kind of Context
 * passed to the constructor decides which resources, services and preferences these objects reach.
 */
package com.bravebex.di.modules

import android.content.ContentResolver
import android.content.Context
import android.content.SharedPreferences
import android.content.res.AssetManager
import android.content.res.Resources
import android.telephony.TelephonyManager
import com.bravebex.infrastructure.BroadcastReceiverRegistrar
import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.infrastructure.IActionTracker
import com.bravebex.infrastructure.IAppLogger
import com.bravebex.infrastructure.IBroadcastReceiverRegistrar
import com.bravebex.infrastructure.concurrent.IUiRoutines
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.tools.ShortcutCreator
import com.bravebex.utils.AndroidUiRoutines
import com.bravebex.utils.ShellActionTracker
import com.bravebex.utils.StaticLogger
import de.greenrobot.event.EventBus
import `in`.bravebex.launcher.getPrivateSharedPreferences
import io.michaelrocks.lightsaber.Module
import io.michaelrocks.lightsaber.Provides
import javax.inject.Singleton

@Module
@Singleton
class ApplicationInfrastructureModule(private val context: Context) {

    @Provides
    @Singleton
    fun getEventBus(): IEventBus = EventBusWrapper(EventBus.getDefault())

    @Provides
    @Singleton
    fun getBroadcastReceiverRegistrar(): IBroadcastReceiverRegistrar {
        return BroadcastReceiverRegistrar(context)
    }

    @Provides
    @Singleton
    fun getRoutines(): IUiRoutines = AndroidUiRoutines()

    @Provides
    @Singleton
    fun getShortcutCreator(): ShortcutCreator = ShortcutCreator(context)

    @Provides
    @Singleton
    fun getLogger(): IAppLogger = StaticLogger()

    @Provides
    @Singleton
    fun getResources(): Resources = context.resources

    @Provides
    @Singleton
    fun getAssetManager(): AssetManager = context.assets

    @Provides
    @Singleton
    fun getContentResolver(): ContentResolver = context.contentResolver

    @Provides
    @Singleton
    fun provideTelephonyManager(): TelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    @Provides
    @Singleton
    fun getSharedPreferences(): SharedPreferences = context.getPrivateSharedPreferences()

    @Provides
    @Singleton
    fun getActionTracker(): IActionTracker = ShellActionTracker(context)
}
