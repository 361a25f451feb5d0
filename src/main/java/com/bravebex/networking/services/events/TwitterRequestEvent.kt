/*
 * Request event naming a Twitter action by requestMean, with a stack of follow-up request codes
 * and an optional bundle; companion getters give the status key and codes 1 (access token), 2
 * (post) and 3 (auth URL).
 */
package com.bravebex.networking.services.events

import android.os.Bundle

import java.util.Stack

class TwitterRequestEvent(val requestId: Int, val requestMean: Int, val nextRequests: Stack<Int> = Stack(), val bundle: Bundle? = null) {
  companion object {
    private var statusKey: String = "Status"
    private var requestTwitterAccessToken: Int = 1
    private var requestTwitterPost: Int = 2
    private var requestAuthUrl: Int = 3

    fun getSTATUS(): String {
      return statusKey
    }

    fun getREQUEST_TWITTER_ACCESS_TOKEN(): Int {
      return requestTwitterAccessToken
    }

    fun getREQUEST_TWITTER_POST(): Int {
      return requestTwitterPost
    }

    fun getREQUEST_AUTH_URL(): Int {
      return requestAuthUrl
    }
  }
}
