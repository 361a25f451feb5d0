/*
 * Android service that builds the app's event-bus API handlers and gives them to HostService
 * through getHandlers. The handler list is created lazily on the first request. The handlers share
 * the same objects: the thread pool, the EventBusWrapper, ConstantsNetworkConfiguration and the
 * single NoCertificateCheckFetcher instance. onDestroy lets HostService run its teardown first and
 * only then stops the pool.
 */
package com.bravebex.services

import com.bravebex.authentication.facebook.handlers.FacebookLoginHandler
import com.bravebex.configs.DeckTitleResolver
import com.bravebex.fulldiveauth.handlers.BravebexAuthHandler
import com.bravebex.infrastructure.EventBusWrapper
import com.bravebex.networking.pulse.services.InboxApiHandler
import com.bravebex.networking.pulse.services.PulseApiHandler
import com.bravebex.networking.security.AuthenticationApiHandler
import com.bravebex.networking.services.BookmarksApiHandler
import com.bravebex.networking.services.ConstantsNetworkConfiguration
import com.bravebex.networking.services.FacebookSharePostHandler
import com.bravebex.networking.services.HostService
import com.bravebex.networking.services.NoCertificateCheckFetcher
import com.bravebex.networking.services.RecommendationApiHandler
import com.bravebex.networking.services.SocialApiHandler
import com.bravebex.networking.services.TwitterApiHandler
import com.bravebex.networking.services.network.IHostedHandler
import com.bravebex.remote.external.services.ExternalSourcesHandler
import com.bravebex.video.services.LocalVideoSearchHandler
import com.bravebex.video.services.LocalVideoTypeDetectionHandler
import de.greenrobot.event.EventBus
import `in`.bravebex.services.FirebaseAuthService
import java.util.concurrent.Executors

/**
 * The host of the event-bus API handlers: it creates them on the process-wide bus (the one the DI
 * EventBusWrapper wraps), and HostService registers them on create and unregisters them on
 * destroy. All handlers share one executor, which ends with the service.
 */
class SocialServiceVr : HostService(EventBusWrapper(EventBus.getDefault())) {
    /**
     * At most four handler tasks run at once; the rest wait in the pool's queue.
     */
    private val executor = Executors.newFixedThreadPool(4)

    /**
     * Lazy because a Service's applicationContext is not usable while its constructor and property
     * initializers run, and several handlers need it.
     */
    private val hostedHandlers: List<IHostedHandler> by lazy {
        val config = ConstantsNetworkConfiguration
        val fetcher = NoCertificateCheckFetcher.instance
        // ExternalSourcesHandler is given EventBus.getDefault() directly, the same bus that
        // eventBus wraps, while InboxApiHandler gets no bus at all.
        listOf(
            AuthenticationApiHandler(executor, eventBus, applicationContext, config, fetcher),
            SocialApiHandler(executor, eventBus, config, fetcher),
            BookmarksApiHandler(executor, eventBus, config, fetcher),
            RecommendationApiHandler(executor, eventBus, config, fetcher),
            PulseApiHandler(executor, eventBus, DeckTitleResolver(applicationContext), config, fetcher),
            InboxApiHandler(executor, config, fetcher),
            TwitterApiHandler(executor, eventBus, applicationContext),
            FacebookSharePostHandler(executor, eventBus, fetcher),
            BravebexAuthHandler(applicationContext, executor, eventBus, config, fetcher),
            FacebookLoginHandler(eventBus, config, fetcher, executor),
            ExternalSourcesHandler(executor, EventBus.getDefault(), applicationContext),
            LocalVideoTypeDetectionHandler(eventBus, applicationContext),
            LocalVideoSearchHandler(eventBus, applicationContext),
            FirebaseAuthService(executor)
        )
    }

    /**
     * Returns the same list on every call, so registration and unregistration see the same handler
     * instances.
     */
    override fun getHandlers(): List<IHostedHandler> = hostedHandlers

    override fun onDestroy() {
        // super first, so the handlers are unregistered before the pool they use is stopped.
        super.onDestroy()
        // shutdown lets tasks already submitted finish but rejects new ones.
        executor.shutdown()
    }
}
