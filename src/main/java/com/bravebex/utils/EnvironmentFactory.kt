/*
 * Builds the environment configurations. The default is a freshly constructed
 * EnvironmentConfiguration with nothing changed. getDaydreamEnvironment starts from that and
 * overrides the right-hand shell app list, the common configuration and the remote video player
 * configuration. The companion builds each variant once and its getters hand out that same
 * instance every time, so a caller that mutates a returned configuration changes it for every
 * later caller.
 */
package com.bravebex.utils

import com.bravebex.basevr.events.CommonConfigurationEvent
import com.bravebex.main.environment.EnvironmentConfiguration
import com.bravebex.main.environment.MainModuleConfigurationEvent
import com.bravebex.remote.events.RemoteVideoPlayerConfigurationEvent

class EnvironmentFactory {

    fun getDefaultEnvironment(): EnvironmentConfiguration {
        val environment = EnvironmentConfiguration()

        return environment
    }

    fun getDaydreamEnvironment(): EnvironmentConfiguration {
        val environment = getDefaultEnvironment()

        // Assigning a new list replaces the default shellRightApps rather than adding to it; the
        // apps keep the order listed here.
        environment.mainModuleConfigurationEvent.shellRightApps = listOf(
                MainModuleConfigurationEvent.APP_BRAVEBEX_MOBILE,
                MainModuleConfigurationEvent.APP_VIDEO,
                MainModuleConfigurationEvent.APP_GALLERY,
                MainModuleConfigurationEvent.APP_IMAGES_360,
                MainModuleConfigurationEvent.APP_VIDEO_360,
                MainModuleConfigurationEvent.APP_BROWSER,
                MainModuleConfigurationEvent.APP_YOUTUBE,
                MainModuleConfigurationEvent.APP_YOUTUBE_3D,
                MainModuleConfigurationEvent.APP_EDITORS_CHOICE,
                MainModuleConfigurationEvent.APP_YOUKU_360,
                MainModuleConfigurationEvent.APP_YOUKU,
                MainModuleConfigurationEvent.APP_YOUKU_3D)

        environment.commonConfigurationEvent = CommonConfigurationEvent(1)
        environment.remoteVideoPlayerConfigurationEvent = RemoteVideoPlayerConfigurationEvent(true, false)

        return environment
    }

    companion object {
        /**
         * Both are built together when the companion is first initialized, each through a new
         * EnvironmentFactory instance; the getters below never build again.
         */
        private val defaultEnvironmentConfig = EnvironmentFactory().getDefaultEnvironment()
        private val daydreamEnvironmentConfig = EnvironmentFactory().getDaydreamEnvironment()

        val DEFAULT_ENVIRONMENT: EnvironmentConfiguration
            get() = defaultEnvironmentConfig

        val DAYDREAM_ENVIRONMENT: EnvironmentConfiguration
            get() = daydreamEnvironmentConfig
    }


}
