/*
 * Serves external-source requests that arrive over the EventBus. Each onEvent overload hands its
 * work to executeOnThread and then posts one matching response event that carries the original
 * request. Source definitions live in an ExternalSourcesRepository backed by shared-preference
 * storage. Listing, searching and stream lookup go to a commands executor that drives a script
 * engine. All fields are built once in init and shared by every queued runnable, and every failure
 * becomes a status code rather than escaping.
 */
package com.bravebex.remote.external.services

import android.content.Context

import com.bravebex.dynamicengine.DownloadCommandHandler
import com.bravebex.dynamicengine.DynamicScriptEngine2
import com.bravebex.dynamicengine.JavascriptEvaluator
import com.bravebex.infrastructure.EmptyLogger
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.storage.SharedPrefStorage
import com.bravebex.networking.services.NoCertificateCheckFetcher
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import com.bravebex.remote.external.ExternalSourceCommandsExecutor
import com.bravebex.remote.external.ExternalSourceHandlingException
import com.bravebex.remote.external.ExternalSourcesRepository
import com.bravebex.remote.external.IExternalSourceCommandsExecutor

import de.greenrobot.event.EventBus

import java.util.concurrent.ExecutorService

/**
 * The executor is passed up to AsyncThreadHandler, whose executeOnThread schedules every runnable
 * below, and responses go out on eventBus.
 */
class ExternalSourcesHandler(executor: ExecutorService,
                             private val eventBus: EventBus,
                             appContext: Context)
    : AsyncThreadHandler(executor), IHostedHandler {

    private val repository: ExternalSourcesRepository
    private val scriptEngine: DynamicScriptEngine2
    private val commandsExecutor: IExternalSourceCommandsExecutor

    /**
     * Reports false, so this handler does not ask its host for sticky EventBus registration.
     */
    override fun requireRegisterSticky(): Boolean = false

    init {
        // All source definitions persist under the preference store named
        // ExternalSourcesConfiguration, so any instance opening that name sees the same sources.
        val storage = SharedPrefStorage(appContext, "ExternalSourcesConfiguration")
        repository = ExternalSourcesRepository(storage)
        val fetcher = NoCertificateCheckFetcher()
        // Only a download command is available to scripts run by the engine, and it fetches
        // through the fetcher created just above.
        val commandHandlers = listOf(DownloadCommandHandler(fetcher))
        scriptEngine = DynamicScriptEngine2(commandHandlers, JavascriptEvaluator())
        commandsExecutor = ExternalSourceCommandsExecutor(scriptEngine, EmptyLogger())
    }

    fun onEvent(event: AddExternalSourceRequestEvent) {
        executeOnThread(object: Runnable {
            override fun run() {
                try {
                    // A stored source with the same id blocks the add unless replaceExists is set,
                    // and the stored source is left untouched. For example, adding id "a" twice
                    // without replaceExists keeps the first source and answers the second request
                    // with status 1000.
                    val externalSource = repository.getById(event.source.id)
                    if (externalSource != null && !event.replaceExists) {
                        eventBus.post(AddExternalSourceResponseEvent(event,
                                AddExternalSourceResponseEvent.SOURCE_ALREADY_EXISTS))
                        return
                    }
                    // Reached when the id is new or replaceExists is true, so an earlier source
                    // under that id is overwritten.
                    repository.setSource(event.source)
                    eventBus.post(AddExternalSourceResponseEvent(event, IResponseEvent.SUCCESS))
                } catch (e: Exception) {
                    // Any failure in lookup or storage becomes PERMANENT_ERROR, so the caller
                    // still receives exactly one response.
                    eventBus.post(AddExternalSourceResponseEvent(event, IResponseEvent.PERMANENT_ERROR))
                }
            }
        })
    }

    fun onEvent(event: ListExternalSourcesRequestEvent) {
        executeOnThread(object: Runnable {
            override fun run() {
                try {
                    val sources = repository.getAll()
                    eventBus.post(ListExternalSourcesResponseEvent(event, IResponseEvent.SUCCESS, sources))
                } catch (e: Exception) {
                    // The error response carries no source list.
                    eventBus.post(ListExternalSourcesResponseEvent(event, IResponseEvent.PERMANENT_ERROR))
                }
            }
        })
    }

    fun onEvent(event: ListVideosFromExternalSourceRequestEvent) {
        executeOnThread(object: Runnable {
            override fun run() {
                // The try is used as an expression, so every branch yields one response object,
                // which is posted exactly once below.
                val response = try {
                    val source = repository.getById(event.externalSourceId)
                    if (source != null) {
                        val videos = commandsExecutor.listAll(source, event.pager)
                        ListVideosFromExternalSourceResponseEvent(event, IResponseEvent.SUCCESS, videos)
                    } else {
                        // An unknown source id gets the same PERMANENT_ERROR as a thrown
                        // exception, so callers cannot tell the two apart by status.
                        ListVideosFromExternalSourceResponseEvent(event, IResponseEvent.PERMANENT_ERROR)
                    }
                } catch (e: Exception) {
                    ListVideosFromExternalSourceResponseEvent(event, IResponseEvent.PERMANENT_ERROR)
                }
                eventBus.post(response)
            }
        })
    }

    fun onEvent(event: SearchVideosFromExternalSourceRequestEvent) {
        executeOnThread(object: Runnable {
            override fun run() {
                val response = try {
                    val source = repository.getById(event.externalSourceId)
                    if (source != null) {
                        // The query and pager pass unchanged to the script-driven search on the
                        // stored source.
                        val videos = commandsExecutor.searchByQuery(source, event.query, event.pager)
                        SearchVideosFromExternalSourceResponseEvent(event, IResponseEvent.SUCCESS, videos)
                    } else {
                        SearchVideosFromExternalSourceResponseEvent(event, IResponseEvent.PERMANENT_ERROR)
                    }
                } catch (e: ExternalSourceHandlingException) {
                    // This catch must stay before the generic Exception one; otherwise script
                    // failures would be reported as PERMANENT_ERROR and lose their location and
                    // details. The video list is null, and a null exception message falls back to
                    // the literal class name text.
                    SearchVideosFromExternalSourceResponseEvent(event,
                            IExternalSourceResponseEvent.EXCEPTION_IN_EXTRENAL_SOURCE_SCRIPT,
                            null, ExternalSourceError(e.message ?: "ExternalSourceHandlingException", e.location, e.details))
                } catch (e: Exception) {
                    SearchVideosFromExternalSourceResponseEvent(event, IResponseEvent.PERMANENT_ERROR)
                }
                eventBus.post(response)
            }
        })
    }

    fun onEvent(event: GetVideoFromExternalSourceRequestEvent) {
        executeOnThread(object: Runnable {
            override fun run() {
                val response = try {
                    val source = repository.getById(event.externalSourceId)
                    if (source != null) {
                        // Fetches only a streams URL for the single requested video, not a video
                        // list.
                        val streamsUrl = commandsExecutor.getVideoStreamsUrlById(source, event.videoId)
                        GetVideoFromExternalSourceResponseEvent(event, IResponseEvent.SUCCESS, streamsUrl)
                    } else {
                        GetVideoFromExternalSourceResponseEvent(event, IResponseEvent.PERMANENT_ERROR)
                    }
                } catch (e: ExternalSourceHandlingException) {
                    // As in search, script failures keep their own status and an
                    // ExternalSourceError, while every other exception collapses to
                    // PERMANENT_ERROR.
                    GetVideoFromExternalSourceResponseEvent(event,
                            IExternalSourceResponseEvent.EXCEPTION_IN_EXTRENAL_SOURCE_SCRIPT,
                            null, ExternalSourceError(e.message ?: "ExternalSourceHandlingException", e.location, e.details))
                } catch (e: Exception) {
                    GetVideoFromExternalSourceResponseEvent(event, IResponseEvent.PERMANENT_ERROR)
                }
                eventBus.post(response)
            }
        })
    }
}
