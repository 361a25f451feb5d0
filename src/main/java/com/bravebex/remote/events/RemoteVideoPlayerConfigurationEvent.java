/*
 * Holds two player settings fixed at construction: whether the comment panel starts shown and
 * whether the HUD can be used.
 */
package com.bravebex.remote.events;

public class RemoteVideoPlayerConfigurationEvent {
    private final boolean commentPanelShownByDefault;
    private final boolean hudAvailable;

    /**
     * The no-argument form enables both.
     */
    public RemoteVideoPlayerConfigurationEvent() {
        this(true, true);
    }

    public RemoteVideoPlayerConfigurationEvent(final boolean commentPanelShownByDefault, final boolean hudAvailable) {
        this.commentPanelShownByDefault = commentPanelShownByDefault;
        this.hudAvailable = hudAvailable;
    }

    public boolean getIsCommentPanelShownByDefault() {
        return commentPanelShownByDefault;
    }

    public boolean isHUDAvailable() {
        return hudAvailable;
    }
}
