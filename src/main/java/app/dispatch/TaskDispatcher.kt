/*
 * Runs one of many small jobs from a single Runnable, so callers can hand work to executors,
 * handlers or threads without a class per job. The constructor fixes taskId, target and payload,
 * and run() switches on taskId, casting target and payload to the types that branch expects. A
 * mismatched pair fails with a ClassCastException only when run() executes. Branches cover
 * credential result callbacks, video player event forwarding, network type detection, wake lock
 * release, deferred dependency providers, future completion and crash metadata, and some queue
 * further work, such as task 14 starting a thread that runs task 15.
 */
package app.dispatch

import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Context
import android.content.IntentFilter
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Build
import android.os.PowerManager
import android.os.StrictMode
import android.telephony.TelephonyManager

import androidx.credentials.playservices.CredentialProviderPlayServicesImpl

import analytics.CountersEvent
import analytics.IndexedEvent
import audio.AudioServices
import callback.CallbackDelivery
import callback.CallbackRegistry
import callback.PendingCallback
import check.Errors
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService
import com.google.android.gms.internal.firebase_auth_api.y3_2
import common.ConnectivityReceiver
import common.DisplayInfoCallback
import common.HandlerWrapper
import common.NetworkTypeMonitor
import common.ObservableState
import common.Platform
import common.ReadyCallback
import common.StateNotification
import common.ValueConsumer
import common.WakeLockController
import component.DeferredProvider
import component.LazySet
import concurrent.CallableFuture
import concurrent.ThreadConfig
import crash.CrashCore
import crash.CrashReporter
import creation.CreateController
import credentials.CredentialResponse
import credentials.ResultCallback
import errors.CredentialError
import events.EventBridge
import future.ResolvableFuture
import inject.Provider
import metadata.MetadataStore
import model.Format
import model.VideoSize
import player.DecoderCounters
import player.FormatEvaluation
import player.RendererSnapshot
import player.StateUpdate
import player.VideoSizeEvent
import playback.VideoEventRelay
import playback.VideoOutputHost
import queue.MainQueue
import retrieval.GetController
import source.SourceUpdate
import tasks.DeferredTask
import text.Strings
import worker.Workers

import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicMarkableReference

/**
 * Runnable that performs one of several small tasks, chosen by [taskId], on [target] with [payload].
 */
@Suppress("UNCHECKED_CAST")
class TaskDispatcher(
    @JvmField val taskId: Int,
    @JvmField val target: Any?,
    @JvmField val payload: Any?
) : Runnable {
    /**
     * Builds a task 19, which records the given format as the player's video format. The
     * evaluation argument is not stored.
     */
    constructor(relay: VideoEventRelay, format: Format, evaluation: FormatEvaluation) : this(19, relay, format)

    /**
     * Stores a new identifier in the crash metadata and schedules a background DeferredTask only
     * when the value actually changes.
     */
    private fun applyIdentifier() {
        val core = target as CrashCore
        val value = payload as String?
        val metadata = core.controller.metadata
        // The value is passed through Strings.sanitize with a limit of 1024 before it is compared
        // or stored.
        val sanitized = Strings.sanitize(1024, value)
        val reference = metadata.identifier as AtomicMarkableReference<String?>
        // The comparison and the set happen under the reference's lock, so two concurrent calls
        // cannot both see the old value and both write.
        synchronized(reference) {
            val current = reference.reference
            if (sanitized == current) {
                // An unchanged value returns here, so no background task is submitted.
                return
            }
            // The mark is set to true alongside the new value.
            reference.set(sanitized, true)
        }
        (metadata.workers as Workers).background.submit(DeferredTask(metadata, 22))
    }

    override fun run() {
        // Any taskId not listed below, including 29, falls into the final branch and is treated as
        // a GetController result.
        when (taskId) {
            0 -> (target as ValueConsumer<Any?>).accept(payload)
            1 -> (target as DispatchHost).onUpdate(payload as SourceUpdate)
            2 -> {
                val service: JobService = target as JobInfoSchedulerService
                val params = payload as JobParameters
                JobInfoSchedulerService.a
                // Passing false tells the job scheduler the job finished and should not be
                // rescheduled.
                service.jobFinished(params, false)
            }
            3 -> {
                val mainQueue = target as MainQueue
                val pending = payload as PendingCallback
                CallbackRegistry.flags
                // Delivery is posted to the queue's dispatcher rather than run inline, so the
                // callback runs wherever that dispatcher executes.
                mainQueue.dispatcher.post(CallbackDelivery(pending, mainQueue))
            }
            4 -> {
                val provider = target as DeferredProvider<Any?>
                val delegate = payload as Provider<Any?>
                // A delegate may be installed only once. The first check happens outside the lock,
                // and a second call takes the error branch.
                if (provider.delegate === DeferredProvider.NOT_PROVIDED) {
                    // Under the lock the pending handler is taken and cleared while the delegate
                    // is installed. The handler is then called outside the lock with the new
                    // delegate.
                    val handler = synchronized(provider) {
                        val previous = provider.handler
                        provider.handler = null
                        provider.delegate = delegate
                        previous
                    }
                    handler.handle(delegate)
                } else {
                    Errors.illegalState("provide() can be called only once.")
                }
            }
            5 -> {
                val lazySet = target as LazySet<Any?>
                val provider = payload as Provider<Any?>
                synchronized(lazySet) {
                    // Until values exist, providers are queued for later resolution. Afterwards
                    // each provider is resolved at once and its result added. The lock keeps the
                    // check and the add together.
                    if (lazySet.values == null) {
                        lazySet.providers.add(provider)
                    } else {
                        lazySet.values.add(provider.get())
                    }
                }
            }
            6 -> {
                val context = target as Context
                val callback = payload as ReadyCallback
                // The audio manager is stored in the shared field before onReady, so the callback
                // can already read it.
                AudioServices.audioManager = context.getSystemService("audio") as AudioManager?
                callback.onReady()
            }
            7 -> {
                val config = target as ThreadConfig
                val task = payload as Runnable
                // Priority and the optional StrictMode policy are applied to the current thread
                // before the task runs, so the task inherits both.
                android.os.Process.setThreadPriority(config.priority)
                val policy = config.threadPolicy
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy)
                }
                task.run()
            }
            8 -> {
                val callable = target as Callable<*>
                val completer = payload as androidx.lifecycle.a0_2
                try {
                    val result = callable.call()
                    val future = completer.b as CallableFuture
                    // A null result is replaced with NULL_VALUE because null in the future's value
                    // slot means not yet completed.
                    val value = result ?: ResolvableFuture.NULL_VALUE
                    // The compare-and-set succeeds only while the value is still null, so a future
                    // that is already completed is left unchanged and complete() is not called
                    // again.
                    if (ResolvableFuture.atomics.compareAndSetValue(future, null, value)) {
                        ResolvableFuture.complete(future)
                    }
                } catch (exception: Exception) {
                    // Any exception thrown by call() is handed to the completer instead of being
                    // rethrown.
                    completer.e(exception)
                }
            }
            // Forwards the callback and the exception to a static helper on
            // CredentialProviderPlayServicesImpl.
            9 -> CredentialProviderPlayServicesImpl.`$r8$lambda$AS0yfz0pVQO1Ewzm5zGeHqWtm6I`(
                target as ResultCallback,
                payload as Exception
            )
            // Forwards the callback and the result object to a second static helper on
            // CredentialProviderPlayServicesImpl.
            10 -> CredentialProviderPlayServicesImpl.`$r8$lambda$EfEsA0oxTYc7AqOZZSNy2cLCz_o`(
                target as ResultCallback,
                payload as kotlin.jvm.internal.r
            )
            11 -> {
                val state = target as ObservableState
                // The update is applied to the current value and the result is stored before any
                // listener is told.
                val updated = (payload as StateUpdate).apply(state.value)
                state.value = updated
                val notification = StateNotification(state, updated, 1)
                val wrapper = state.callbackHandler as HandlerWrapper
                // The notification is posted only while the handler's looper thread is alive.
                // Otherwise the value still changes but no notification is sent.
                if (wrapper.handler.looper.thread.isAlive) {
                    wrapper.post(notification)
                }
            }
            12 -> {
                val monitor = target as NetworkTypeMonitor
                val context = payload as Context
                val filter = IntentFilter()
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
                // The receiver is created for this monitor and registered for connectivity change
                // broadcasts.
                context.registerReceiver(ConnectivityReceiver(monitor, 0), filter)
            }
            13 -> {
                val receiver = target as ConnectivityReceiver
                val context = payload as Context
                val monitor = receiver.owner as NetworkTypeMonitor
                val connectivityManager = context.getSystemService("connectivity") as ConnectivityManager?
                var networkType = 0
                // Maps the active network to the monitor's type codes; stays 0 when it cannot be read.
                detect@ do {
                    // A missing ConnectivityManager or a SecurityException leaves the type at 0.
                    if (connectivityManager == null) {
                        break@detect
                    }
                    val activeNetworkInfo = try {
                        connectivityManager.activeNetworkInfo
                    } catch (securityException: SecurityException) {
                        break@detect
                    }
                    // No active network, or one that is not connected, gives 1.
                    if (activeNetworkInfo == null || !activeNetworkInfo.isConnected) {
                        networkType = 1
                        break@detect
                    }
                    // These are the platform's ConnectivityManager type constants. Mobile types 0,
                    // 4 and 5 fall through to the subtype mapping, Wi-Fi (1) gives 2, WiMAX (6)
                    // gives 5, Ethernet (9) gives 7, and any other type gives 8.
                    when (activeNetworkInfo.type) {
                        0, 4, 5 -> {}
                        1 -> {
                            networkType = 2
                            break@detect
                        }
                        6 -> {
                            networkType = 5
                            break@detect
                        }
                        9 -> {
                            networkType = 7
                            break@detect
                        }
                        else -> {
                            networkType = 8
                            break@detect
                        }
                    }
                    // Mobile networks are refined by their subtype.
                    networkType = when (activeNetworkInfo.subtype) {
                        // These are the platform's TelephonyManager network type constants. For
                        // example, LTE (13) gives 5, GPRS or EDGE (1, 2) give 3, and IWLAN (18)
                        // gives 2, the same code as Wi-Fi.
                        1, 2 -> 3
                        3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 17 -> 4
                        13 -> 5
                        18 -> 2
                        // NR (20) maps to 9 only on API 29 and above. On older releases it gives
                        // 0.
                        20 -> if (Build.VERSION.SDK_INT >= 29) 9 else 0
                        else -> 6
                    }
                } while (false)
                // On API 31 and above, a result of 5 is not reported directly. Instead a
                // DisplayInfoCallback is registered and immediately unregistered.
                if (Build.VERSION.SDK_INT >= 31 && networkType == 5) {
                    try {
                        val telephonyManager = context.getSystemService("phone") as TelephonyManager
                        val callback = DisplayInfoCallback(monitor)
                        telephonyManager.registerTelephonyCallback(monitor.executor, callback)
                        telephonyManager.unregisterTelephonyCallback(callback)
                    } catch (runtimeException: RuntimeException) {
                        // If registering the telephony callback throws, the monitor falls back to
                        // reporting 5.
                        monitor.updateNetworkType(5)
                    }
                } else {
                    monitor.updateNetworkType(networkType)
                }
            }
            14 -> {
                val controller = target as WakeLockController
                val enabled = payload as AtomicBoolean
                val holder = controller.lockHolder as y3_2
                // Release is attempted only while the flag is set. It runs on a new thread that
                // executes task 15 with the same holder and flag.
                if (enabled.get()) {
                    // The wake lock is released on a separate thread.
                    Thread(TaskDispatcher(15, holder, enabled), "ExoPlayer:WakeLockManager").start()
                }
            }
            15 -> {
                val holder = target as y3_2
                val enabled = payload as AtomicBoolean
                synchronized(holder) {
                    // The flag is checked again under the holder's lock, because it may have
                    // changed between task 14's check and this thread running.
                    if (enabled.get()) {
                        val wakeLock = holder.c as PowerManager.WakeLock?
                        wakeLock?.release()
                    }
                }
            }
            16 -> {
                val holder = target as y3_2
                val size = payload as VideoSize
                (holder.c as VideoOutputHost).sizeListener.onVideoSizeChanged(size)
            }
            17 -> {
                val relay = target as VideoEventRelay
                val snapshot = payload as RendererSnapshot
                val listener = relay.listener
                Platform.DEVICE
                // Passes the renderer snapshot to the player's counter listener through
                // EventBridge.
                EventBridge.forwardCounters(listener.player.counterListener, snapshot)
            }
            18 -> {
                val relay = target as VideoEventRelay
                val size = payload as VideoSize
                val listener = relay.listener
                Platform.DEVICE
                val player = listener.player
                // The size is stored on the player before listeners are notified, so they can read
                // it back.
                player.videoSize = size
                player.listeners.sendEvent(25, VideoSizeEvent(size))
            }
            19 -> {
                val relay = target as VideoEventRelay
                val format = payload as Format
                val listener = relay.listener
                Platform.DEVICE
                val player = listener.player
                // The format is stored first, and then an analytics event is sent stamped with the
                // current event time.
                player.videoFormat = format
                val analytics = player.analytics
                analytics.sendEvent(analytics.currentEventTime(), 1017, IndexedEvent(11))
            }
            20 -> {
                val relay = target as VideoEventRelay
                val counters = payload as DecoderCounters
                synchronized(counters) {
                }
                val listener = relay.listener
                Platform.DEVICE
                val player = listener.player
                val analytics = player.analytics
                // The event time is taken for the currently playing period.
                val eventTime = analytics.eventTimeFor(analytics.queueTracker.playingPeriod as PeriodId)
                analytics.sendEvent(eventTime, 1020, CountersEvent(eventTime, counters, 1))
                // The video format is cleared only after the counters event has been sent.
                player.videoFormat = null
            }
            21 -> (target as ResultCallback).onError(payload)
            22 -> (target as ResultCallback).onResult(payload as CredentialResponse)
            23 -> {
                val controller = target as CreateController
                val response = payload as CredentialResponse
                // Delivers a successful credential response to the create controller's callback.
                controller.callback().onResult(response)
            }
            24 -> {
                val controller = target as CreateController
                val error = payload as kotlin.jvm.internal.r
                // Reports the error wrapped in the payload to the create controller's callback.
                controller.callback().onError(error.a)
            }
            25 -> {
                val controller = target as CreateController
                val error = payload as CredentialError
                controller.callback().onError(error)
            }
            // Records the given flag value on the crash reporter with false as the second
            // argument.
            26 -> (target as CrashReporter).recordFlag(payload as String?, false)
            27 -> applyIdentifier()
            28 -> {
                val controller = target as GetController
                val error = payload as kotlin.jvm.internal.r
                // Reports the error wrapped in the payload to the get controller's callback.
                controller.callback().onError(error.a)
            }
            else -> {
                val controller = target as GetController
                val response = payload as CredentialResponse
                // Delivers the credential response to the get controller's callback. This branch
                // also runs for any taskId not matched above.
                controller.callback().onResult(response)
            }
        }
    }
}
