/*
 * Turns a LoginFacebookRequestEvent into a POST to auth/facebook on a background thread and
 * answers on the event bus with a LoginFacebookResponseEvent. The Facebook access token is sent in
 * a JSON body. A successful response with content has its session_token field returned as the
 * bravebexToken with status SUCCESS. Any other response, and any exception along the way, posts
 * TEMPORARY_ERROR with a null token, so each path through the handler posts one reply.
 */
package com.bravebex.authentication.facebook.handlers

import com.bravebex.infrastructure.events.IEventBus
import com.bravebex.infrastructure.events.IResponseEvent
import com.bravebex.infrastructure.network.IFetcher
import com.bravebex.infrastructure.network.INetworkConfiguration
import com.bravebex.infrastructure.network.successWithContent
import com.bravebex.networking.services.network.ApiRequestBuilder
import com.bravebex.networking.services.network.AsyncThreadHandler
import com.bravebex.networking.services.network.IHostedHandler
import com.google.gson.JsonObject
import java.util.concurrent.ExecutorService
import org.json.JSONException
import org.json.JSONObject

class FacebookLoginHandler(
		private val eventBus: IEventBus,
		private val networkConfig: INetworkConfiguration,
		private val fetcher: IFetcher,
		threadExecutor: ExecutorService
) : AsyncThreadHandler(threadExecutor), IHostedHandler {
	/**
	 * Runs through executeOnThread, so the caller gets its result later as a bus event rather than
	 * a return value.
	 */
	fun onEvent(event: LoginFacebookRequestEvent) = executeOnThread {
		try {
			val response = ApiRequestBuilder.create(networkConfig, fetcher)
					.forResource("auth")
					.forResource("facebook")
					.verb("POST")
					.withJsonBody(JsonObject().apply {
						addProperty("access_token", event.token)
					})
					.contentJson()
					.execute()
			if (response.successWithContent()) {
				// A reply without session_token throws JSONException here, which the catch below
				// turns into TEMPORARY_ERROR.
				val bravebexToken = parseSessionToken(response.responseText)
				eventBus.post(LoginFacebookResponseEvent(event,
						IResponseEvent.SUCCESS, bravebexToken))
			} else eventBus.post(LoginFacebookResponseEvent(
					event, IResponseEvent.TEMPORARY_ERROR, null))
		}catch (e : Exception){
			eventBus.post(LoginFacebookResponseEvent(
					event, IResponseEvent.TEMPORARY_ERROR, null))
		}
	}

	@Throws(JSONException::class)
	private fun parseSessionToken(response: String): String {
		val jsonObject = JSONObject(response)
		return jsonObject.getString("session_token")
	}

	override fun requireRegisterSticky(): Boolean = false
}
