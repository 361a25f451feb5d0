/*
 * Routes social API requests to subhandlers by request type and runs each one on the executor. At
 * construction, every subhandler is created with a shared auth provider and registered in a
 * SparseArray under each identity it lists in identitiesCanHandle. onEvent looks up
 * event.requestMean and queues that subhandler's handle call. A request with no registered
 * subhandler is silently ignored.
 */
package com.bravebex.networking.services

import android.util.SparseArray
import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.networking.events.SocialRequestEvent
import com.bravebex.networking.model.ProfileItem
import com.bravebex.networking.services.subhandlers.CommentsSubhandler
import com.bravebex.networking.services.subhandlers.DiveSubhandler
import com.bravebex.networking.services.subhandlers.EventsSubhandler
import com.bravebex.networking.services.subhandlers.FeedSubhandler
import com.bravebex.networking.services.subhandlers.FriendsSubhandler
import com.bravebex.networking.services.subhandlers.IAuthDataProvider
import com.bravebex.networking.services.subhandlers.NotificationsSubhandler
import com.bravebex.networking.services.subhandlers.ReactionsSubhandler
import com.bravebex.networking.services.subhandlers.ResourcesSubhandler
import com.bravebex.networking.services.subhandlers.ShareContactsSubhandler
import com.bravebex.networking.services.subhandlers.SharingSubhandler
import com.bravebex.networking.services.subhandlers.SocialSubhandler
import com.bravebex.networking.services.subhandlers.UserSubhandler
import java.util.concurrent.ExecutorService

class SocialApiHandler(
    threadExecutor: ExecutorService,
    eventBus: IEventBus,
    private val networkConfig: INetworkConfiguration,
    private val fetcher: IFetcher
) : AuthorizedApiBaseHandler(threadExecutor) {
    private val subhandlers = SparseArray<SocialSubhandler>()

    /**
     * Runs after subhandlers and the constructor properties are initialized, because Kotlin runs
     * initializers and init blocks in declaration order.
     */
    init {
        for (subhandler in createSubhandlers(eventBus)) {
            for (request in subhandler.identitiesCanHandle) {
                // If two subhandlers list the same identity, the one later in createSubhandlers
                // overwrites the earlier entry.
                subhandlers.put(request, subhandler)
            }
        }
    }

    private fun createSubhandlers(bus: IEventBus): List<SocialSubhandler> {
        // one provider shared by all subhandlers
        val authDataProvider = object : IAuthDataProvider {
            // Both members are getters, so subhandlers see the handler's current profile and token
            // rather than values captured at construction.
            override val provider: ProfileItem?
                get() = profile

            override val token: String?
                // The qualified this reads the outer handler's token. An unqualified call would
                // reach this getter itself and recurse.
                get() = this@SocialApiHandler.token
        }
        return listOf(
            UserSubhandler(bus, authDataProvider, networkConfig, fetcher),
            SharingSubhandler(bus, authDataProvider, networkConfig, fetcher),
            ShareContactsSubhandler(bus, authDataProvider, networkConfig, fetcher),
            ResourcesSubhandler(bus, authDataProvider, networkConfig, fetcher),
            ReactionsSubhandler(bus, authDataProvider, networkConfig),
            NotificationsSubhandler(bus, authDataProvider, networkConfig, fetcher),
            FriendsSubhandler(bus, authDataProvider, networkConfig, fetcher),
            FeedSubhandler(bus, authDataProvider, networkConfig, fetcher),
            DiveSubhandler(bus, authDataProvider, networkConfig, fetcher),
            EventsSubhandler(bus, authDataProvider, networkConfig, fetcher),
            CommentsSubhandler(bus, authDataProvider, networkConfig, fetcher)
        )
    }

    fun onEvent(event: SocialRequestEvent) {
        val subhandler = subhandlers[event.requestMean]
        if (subhandler != null) {
            // The lookup happens on the calling thread, and only the handle call runs on the
            // executor.
            executeOnThread(Runnable { subhandler.handle(event) })
        }
    }

}
