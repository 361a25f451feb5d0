/*
 * Holds four configuration event objects, one per module area, each created eagerly with its
 * no-argument constructor so every getter returns a non-null object until a setter replaces it.
 * Getters return the stored reference itself, not a copy, so every caller reads the same object.
 * Setters swap the whole object and accept null, after which the matching getter returns null.
 */
package com.bravebex.main.environment;

import com.bravebex.basevr.events.CommonConfigurationEvent;
import com.bravebex.basevr.events.UserInputConfigurationEvent;
import com.bravebex.remote.events.RemoteVideoPlayerConfigurationEvent;

public class EnvironmentConfiguration
{
    private RemoteVideoPlayerConfigurationEvent remoteVideoPlayerConfigurationEvent = new RemoteVideoPlayerConfigurationEvent();
    private MainModuleConfigurationEvent mainModuleConfigurationEvent = new MainModuleConfigurationEvent();
    private UserInputConfigurationEvent userInputConfigurationEvent = new UserInputConfigurationEvent();
    private CommonConfigurationEvent commonConfigurationEvent = new CommonConfigurationEvent();

    public CommonConfigurationEvent getCommonConfigurationEvent()
    {
        return commonConfigurationEvent;
    }

    public MainModuleConfigurationEvent getMainModuleConfigurationEvent()
    {
        return mainModuleConfigurationEvent;
    }

    public RemoteVideoPlayerConfigurationEvent getRemoteVideoPlayerConfigurationEvent()
    {
        return remoteVideoPlayerConfigurationEvent;
    }

    public UserInputConfigurationEvent getUserInputConfigurationEvent()
    {
        return userInputConfigurationEvent;
    }

    /**
     * Replaces the whole object with nothing merged; a null argument is stored as is, and callers
     * holding the old object keep it.
     */
    public void setCommonConfigurationEvent(final CommonConfigurationEvent commonConfigurationEvent)
    {
        this.commonConfigurationEvent = commonConfigurationEvent;
    }

    public void setMainModuleConfigurationEvent(final MainModuleConfigurationEvent mainModuleConfigurationEvent)
    {
        this.mainModuleConfigurationEvent = mainModuleConfigurationEvent;
    }

    public void setRemoteVideoPlayerConfigurationEvent(final RemoteVideoPlayerConfigurationEvent remoteVideoPlayerConfigurationEvent)
    {
        this.remoteVideoPlayerConfigurationEvent = remoteVideoPlayerConfigurationEvent;
    }

    public void setUserInputConfigurationEvent(final UserInputConfigurationEvent userInputConfigurationEvent)
    {
        this.userInputConfigurationEvent = userInputConfigurationEvent;
    }
}
