/*
 * Extends the mode-aware player controls with quality, zoom, comments, bookmark and voting
 * controls for remote video playback. additionalInit builds these controls, assigning each button
 * a uid, and performClick routes those uids to one OnAdditionalPlayerControlsListener supplied
 * through setListener. The zoom button swaps the playback row for a zoom panel: a progress bar,
 * plus and minus buttons and an invisible focus backdrop. The panel closes when focus leaves that
 * backdrop. Zoom is kept as an integer percent clamped to 0–100. Bookmark, comments and quality
 * icons change only when their setters receive a new value, and the current mode decides whether
 * the zoom button is offered.
 */
package com.bravebex.remote.fragments;

import android.support.annotation.NonNull;

import com.bravebex.PlayerControlsWithModesFragment;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ProgressControl;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.video.R;
import com.bravebex.video.fragments.VoteFragment;

import org.jetbrains.annotations.NotNull;

public class RemoteVideoPlayerControlsFragment extends PlayerControlsWithModesFragment {
    private static final String LOG_TAG = RemoteVideoPlayerControlsFragment.class.getSimpleName();

    /**
     * Callbacks for the controls added by this class, on top of the base player-controls listener.
     */
    protected interface OnAdditionalPlayerControlsListener {
        void onCommentsClicked();

        void onQualityClicked();

        void onZoomChanged(float value);

        void onBookmarkClicked(boolean isActive);

        void onReactionClicked(@NotNull String reactionType, @NotNull String reaction, int score);
    }

    /**
     * Combines both listener interfaces so that setListener can feed one object to the superclass
     * and to this class.
     */
    public interface OnRemoteVideoPlayerControlsListener extends OnPlayerControlsWitModesListener, OnAdditionalPlayerControlsListener {
    }

    private VoteFragment voteFragment;
    private ButtonControl bookmarkButton;
    private ButtonControl qualityButton;
    private TextboxControl qualityLabel;
    private ButtonControl zoomButton;
    private RectangleControl voteBackground;
    private ProgressControl zoomProgress;
    private ButtonControl zoomInButton;
    private ButtonControl zoomOutButton;
    private ButtonControl commentsButton;
    private TextboxControl commentsCountText;

    /**
     * Labels loaded from a string array in additionalInit; qualityIndex selects the one shown.
     */
    private String[] qualities = null;
    private int qualityIndex = 0;

    private OnAdditionalPlayerControlsListener additionalListener = null;

    /**
     * Zoom percent from 0 to 100. With a step of 25, four presses of a zoom button cover the whole
     * range.
     */
    private int zoomLevel = 0;
    private int zoomStep = 25;
    private boolean commentsActive = false;
    private boolean bookmarkActive = false;
    /**
     * Set from the current mode; actionHideVolumeBar reads it so the zoom button is not brought
     * back in modes that hide it.
     */
    private boolean zoomControlVisible = true;
    private int commentsTotal = 0;
    private int voteScore = 0;

    public RemoteVideoPlayerControlsFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Only the normal sprite reflects the bookmark state; both states use the same hover sprite.
     */
    private void updateBookmarkIcon() {
        final ResourcesManager resourcesManager = getResourcesManager();
        if (bookmarkActive) {
            bookmarkButton.setActiveSprite(resourcesManager.getSprite("bookmark_icon_hover"));
            bookmarkButton.setNormalSprite(resourcesManager.getSprite("bookmark_icon_active"));
        } else {
            bookmarkButton.setActiveSprite(resourcesManager.getSprite("bookmark_icon_hover"));
            bookmarkButton.setNormalSprite(resourcesManager.getSprite("bookmark_icon_normal"));
        }
    }

    private void updateCommentsIcon() {
        final ResourcesManager resourcesManager = getResourcesManager();
        if (commentsActive) {
            commentsButton.setActiveSprite(resourcesManager.getSprite("close_comments_icon_hover"));
            commentsButton.setNormalSprite(resourcesManager.getSprite("close_comments_icon_active"));
        } else {
            commentsButton.setActiveSprite(resourcesManager.getSprite("comments_icon_active"));
            commentsButton.setNormalSprite(resourcesManager.getSprite("comments_icon_normal"));
        }
    }

    /**
     * qualityIndex must be a valid index into qualities, which is filled in additionalInit.
     */
    private void updateQualityLabel() {
        FdLog.d(LOG_TAG, "updateQuality: " + qualityIndex + "  " + qualities[qualityIndex]);
        qualityLabel.setText(qualities[qualityIndex]);
    }

    /**
     * Sets the alpha directly, not a target alpha, so the zoom button appears or disappears at
     * once.
     */
    private void setVisibleZoomControl(boolean visible) {
        zoomControlVisible = visible;
        zoomButton.setAlpha(visible ? 1.0f : 0.0f);
        zoomButton.setClickable(visible);
    }

    @Override
    protected void actionHideVolumeBar() {
        super.actionHideVolumeBar();
        lockControl.setTargetAlpha(1.0f);
        if (zoomControlVisible) {
            zoomButton.setTargetAlpha(1.0f);
        }
        bookmarkButton.setTargetAlpha(1.0f);
        bookmarkButton.setClickable(true);
        zoomButton.setClickable(zoomControlVisible);
        lockControl.setClickable(true);
        voteBackground.setVisible(false);
    }

    @Override
    protected void actionVolume() {
        super.actionVolume();
        zoomButton.setTargetAlpha(0.0f);
        bookmarkButton.setTargetAlpha(0.0f);
        zoomButton.setClickable(false);
        bookmarkButton.setClickable(false);
        voteBackground.setFocusable(false);
        voteBackground.setVisible(false);
    }

    @Override
    protected void additionalInit(){
        super.additionalInit();

        setSize(20.8f, 4.5499997f);

        final ResourcesManager resourcesManager = getResourcesManager();
        lockControl.setNormalSprite(resourcesManager.getSprite("view_mode_normal"));
        lockControl.setActiveSprite(resourcesManager.getSprite("view_mode_active"));

        qualities = getResourcesManager().getResources().getStringArray(R.array.video_qualities);
        final float width = getWidth();
        final float centerX = width / 2.0f;
        // Control uids: 202 quality, 203 zoom, 204 zoom in, 205 zoom out, 206 comments, 207 bookmark
        zoomButton = createButton(
                3.0f * width / 4.0f, 2.6f,
                "zoom_normal_icon", "zoom_plus_icon_active",
                203
        );
        // 20.8 − 3.25 gives x = 17.55.
        qualityButton = createButton(
                width - 0.65f - 0.65f - 1.3f - 0.65f, 2.6f,
                "quality_icon_normal", "quality_icon_active",
                202
        );
        // The initial text is overwritten at once by updateQualityLabel with
        // qualities[qualityIndex].
        qualityLabel = createButtonLabel(
                qualityButton.getX(), 3.25f,
                getResourcesManager().getString(R.string.video_hd)
        );
        updateQualityLabel();
        // Created without sprites; updateCommentsIcon at the end of additionalInit assigns them.
        commentsButton = createButton(
            1.3f, 2.6f,
                null, null,
                206
        );
        commentsCountText = createButtonLabel(
            commentsButton.getX(), 3.25f,
                String.valueOf(commentsTotal)
        );
        bookmarkButton = createButton(
                3.25f, 2.6f,
                "bookmark_icon_normal", "bookmark_icon_active",
                207
        );
        // A fully transparent, hidden, unfocusable backdrop behind the zoom panel. checkVisibility
        // makes it visible and focusable while the panel is open.
        voteBackground = new RectangleControl();
        voteBackground.setColor(1, 1, 1);
        voteBackground.setPivot(0.5f, 0.5f);
        voteBackground.setAlpha(0);
        voteBackground.setFocusable(false);
        voteBackground.setPosition(centerX, 2.6f, -0.1f);
        voteBackground.setDisableWhenTransparent(false);
        voteBackground.setVisible(false);
        voteBackground.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
            }

            @Override
            public void onControlUnfocused(Control control) {
                // The focusable check means only a backdrop whose panel is still open restores the
                // playback row. showPlaybackControls clears focusability, so it does not fire
                // again.
                if (control.isFocusable()) {
                    showPlaybackControls();
                }
            }
        });
        addControl(voteBackground);

        // The plus and minus buttons sit ±5.0375 from the centre, just beyond the progress bar,
        // which spans centerX ± 4.3875.
        zoomInButton = createButton(
            centerX + 5.0375f, 2.6f,
                "zoom_normal_icon", "zoom_plus_icon_active",
                204
        );

        zoomInButton.setZ(-0.12f);
        zoomInButton.setAlpha(0.0f);
        zoomInButton.setSize(0.97499996f, 0.97499996f);

        zoomOutButton = createButton(
            centerX - 5.0375f, 2.6f,
                "zoom_minus_icon", "zoom_minus_icon_active",
                205
        );
        zoomOutButton.setZ(-0.12f);
        zoomOutButton.setAlpha(0.0f);

        zoomOutButton.setSize(0.97499996f, 0.97499996f);

        zoomProgress = new ProgressControl(getBravebexContext());
        zoomProgress.setSize(8.775f, 1.3f);
        zoomProgress.setPivot(0.0f, 0.5f);
        // With pivot x 0, the bar's left edge is at centerX − 4.3875 (half of 8.775), which
        // centres it.
        zoomProgress.setPosition(centerX - 4.3875f, 2.6f, -0.1f);
        zoomProgress.setProgress(zoomLevel, 100L);
        zoomProgress.setProgressBarSprite(resourcesManager.getSprite("progress_selector"));
        zoomProgress.setProgressSprite(
            resourcesManager.getSprite("progress_background"),
            resourcesManager.getSprite("progress_background_select")
        );
        zoomProgress.setOnClickListener(new OnControlClick() {
            @Override
            public void click(Control control) {
                // The click position is a fraction scaled to percent and truncated; for example,
                // 0.437 becomes 43.
                applyZoom((int) (zoomProgress.getPosition() * 100.0));
            }
        });
        zoomProgress.setAlpha(0.0f);
        addControl(zoomProgress);

        voteFragment = new VoteFragment(getBravebexContext());
        voteFragment.setSize(getHeight() / 2.0f, getHeight());
        voteFragment.setPivot(0.5f, 0.0f);
        voteFragment.setPosition(-0.5f, 0.0f, 0.0f);
        voteFragment.setScore(voteScore);
        // voteScore is read when a reaction is clicked. additionalListener must be set by then.
        voteFragment.setListener((reactionType, reaction) -> additionalListener.onReactionClicked(reactionType, reaction, voteScore));

        addControl(voteFragment);
        updateCommentsIcon();
    }

    /**
     * Resets the playback position to 0 and the comment counter to 0.
     */
    public void clear() {
        setPosition(0L);
        setCommentsTotal(0);
    }

    public boolean getBookmarkActive() {
        return bookmarkActive;
    }


    public int getCommentsTotal() {
        return commentsTotal;
    }

    @Override
    protected boolean performClick(Control control) {
        if (super.performClick(control)) {
            return true;
        }

        switch ((int) control.getUid()) {
            case 202:
                if (additionalListener != null) {
                    additionalListener.onQualityClicked();
                }

                return true;
            case 203:
                // The zoom panel opens only when a listener is present, because zoom changes are
                // reported through it.
                if (additionalListener != null) {
                    checkVisibility();
                }

                return true;
            case 204:
                adjustZoom(zoomStep);
                return true;
            case 205:
                adjustZoom(-zoomStep);
                return true;
            case 206:
                if (additionalListener != null) {
                    additionalListener.onCommentsClicked();
                }
                return true;
            case 207:
                if (additionalListener != null) {
                    // Reports the current state without toggling it; the icon changes only when
                    // setBookmarkActive is called.
                    additionalListener.onBookmarkClicked(bookmarkActive);
                }
                return true;
        }

        return false;
    }

    public void setActiveReaction(String reaction) {
        if(voteFragment != null && reaction != null) {
            voteFragment.setReaction(reaction);
        }
    }

    public void setBookmarkActive(boolean active) {
        // The icon is refreshed only on an actual change.
        if (bookmarkActive != active) {
            bookmarkActive = active;
            updateBookmarkIcon();
        }
    }

    public void setCommentsActive(boolean active) {
        if (commentsActive != active) {
            commentsActive = active;
            updateCommentsIcon();
        }
    }

    public void setCommentsTotal(int commentsTotal) {
        // Stored even before additionalInit, where the counter label is created from this value.
        this.commentsTotal = commentsTotal;

        if (commentsCountText != null) {
            commentsCountText.setText(String.valueOf(this.commentsTotal));
        }
    }

    public void setListener(OnRemoteVideoPlayerControlsListener listener) {
        super.setListener(listener);
        // The same object serves as the base listener and as the receiver of the extra callbacks.
        additionalListener = listener;
    }

    public void setQuality(int quality) {
        // Setting the index already shown does nothing.
        if (qualityIndex != quality) {
            qualityIndex = quality;
            updateQualityLabel();
        }
    }

    public void setVolumeStep(float volume) {
        // Converts a 0–1 fraction to a whole percent by truncation, for example 0.355 to 35, and
        // passes it to the int overload.
        setVolumeStep((int) (volume * 100.0f));
    }

    public void setVoteScore(int score) {
        voteScore = score;
        // Stored so that a VoteFragment created later starts with this score.
        if (voteFragment != null) {
            voteFragment.setScore(score);
        }
    }

    @Override
    protected void updateMode() {
        super.updateMode();
        // Modes 0, 2 and 3 offer zoom, and modes 1 and 4–11 hide it. Any other mode leaves the
        // zoom button as it was.
        switch (mode) {
            case 0:
            case 2:
            case 3:
                setVisibleZoomControl(true);
                break;
            case 1:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                setVisibleZoomControl(false);
                break;
        }
    }

    @Override
    public void updateSize() {
        super.updateSize();
        final float centerX = getWidth() / 2.0f;
        voteBackground.setSize(11.7f, 1.9499999f);
        // Keeps the bar centred when the width changes. At width 20.8: 10.4 − 8.775 / 2 = 6.0125,
        // the same x as in additionalInit.
        zoomProgress.setX(centerX - zoomProgress.getWidth() / 2.0f);
    }

    private void showPlaybackControls() {
        // Closes the zoom panel, undoing checkVisibility: the playback row is faded back in and
        // made clickable, and the zoom controls and backdrop are hidden.
        volumeControl.setTargetAlpha(1.0f);
        playPauseControl.setTargetAlpha(1.0f);
        lockControl.setTargetAlpha(1.0f);
        zoomButton.setTargetAlpha(1.0f);
        bookmarkButton.setTargetAlpha(1.0f);

        volumeControl.setClickable(true);
        zoomButton.setClickable(true);
        playPauseControl.setClickable(true);
        lockControl.setClickable(true);

        zoomProgress.setTargetAlpha(0.0f);
        zoomInButton.setTargetAlpha(0.0f);
        zoomInButton.setClickable(false);
        zoomOutButton.setTargetAlpha(0.0f);
        zoomOutButton.setClickable(false);
        voteBackground.setFocusable(false);
        voteBackground.setVisible(false);

        volumeRectControl.setVisible(false);
    }

    private void checkVisibility() {
        // Opens the zoom panel: the playback row fades out and stops taking clicks, while the zoom
        // bar, plus and minus buttons and the focusable backdrop appear.
        volumeControl.setTargetAlpha(0.0f);
        playPauseControl.setTargetAlpha(0.0f);
        lockControl.setTargetAlpha(0.0f);
        zoomButton.setTargetAlpha(0.0f);
        bookmarkButton.setTargetAlpha(0.0f);

        volumeControl.setClickable(false);
        playPauseControl.setClickable(false);
        lockControl.setClickable(false);
        zoomButton.setClickable(false);

        volumeRectControl.setClickable(false);

        zoomProgress.setTargetAlpha(1.0f);
        zoomInButton.setTargetAlpha(1.0f);
        zoomInButton.setClickable(true);
        zoomOutButton.setTargetAlpha(1.0f);
        zoomOutButton.setClickable(true);
        voteBackground.setFocusable(true);
        voteBackground.setVisible(true);

        volumeRectControl.setVisible(false);
    }

    private void applyZoom(int zoom) {
        // Clamps before comparing. For example, 90 + 25 = 115 becomes 100. A further press gives
        // 100 again, which changes nothing and sends no callback.
        final int newZoom = Math.max(0, Math.min(100, zoom));
        if (zoomLevel != newZoom) {
            zoomLevel = newZoom;
            if (zoomProgress != null) {
                zoomProgress.setProgress(zoomLevel, 100L);
            }

            if (additionalListener != null) {
                additionalListener.onZoomChanged(zoomLevel);
            }
        }
    }

    private void adjustZoom(int diff) {
        // Moves the zoom by the given number of percent through applyZoom, which does the clamping
        // and notification.
        applyZoom(zoomLevel + diff);
    }
}
