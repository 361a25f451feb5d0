/*
 * Draws comment markers along the video timeline and shows the first comment of the interval under
 * the playback position. Comment intervals arrive through a sticky SocialCommentsTimelineEvent and
 * are indexed by interval number. setProgress turns playback time into that number to pick the
 * comment for the embedded SingleCommentFragment, and into a marker slot to highlight.
 * updateMarkers fits the duration's intervals into the number of markers that fit the width,
 * merging intervals when there are too many. Event handlers and addComment only set
 * needsMarkerUpdate or needsRedraw, which onUpdate applies; setMarkerSize must be called before
 * init, which sizes the marker strip and creates the controls these updates use.
 */
package com.bravebex.remote.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.RepeatedSpriteControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.events.SocialCommentsTimelineEvent;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.model.ResourceItem;
import com.bravebex.networking.model.TimelineIntervalItem;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TimelineFragment extends FrameLayout {

    private static final String LOG_TAG = "TimelineFragment";

    private EventBus eventBus = EventBus.getDefault();

    /**
     * Starts at 1, which gives a single duration interval until setProgress supplies a real
     * length; clear sets it to 0.
     */
    private long duration = 1;
    private long progress = 0;

    /**
     * currentIndex is the interval under playback and the key into intervalsByIndex; -1 means no
     * position yet.
     */
    private int currentIndex = -1;
    /**
     * The marker slot currently highlighted, compared in dispatchStartStop to skip redundant
     * updates.
     */
    private int activeIndex = -1;

    private int markerCount = 0;
    private float markerSize = 0.0f;

    private ArrayList<TimelineIntervalItem> intervals = null;
    private SparseArray<TimelineIntervalItem> intervalsByIndex = null;

    private RepeatedSpriteControl markerControl = null;
    /**
     * Holds one flag per marker slot, true where the slot has comments, and is sent whole to
     * markerControl.
     */
    private boolean[] markerStates = null;

    private int totalCount = 0;
    private boolean needsRedraw = false;
    private boolean needsMarkerUpdate = false;

    /**
     * The interval length, in the same units as progress and duration.
     */
    private long intervalMs = 5000;

    private SingleCommentFragment commentFragment = null;

    public TimelineFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Scale value from interval [a,b] to [c,d]
     *
     * @param x input value
     * @param a lower bound of input interval
     * @param b upper bound of input interval
     * @param c lower bound of destination interval
     * @param d upper bound of destination interval
     * @return scaled value
     */
    private static int interpolate(final int x, final int a, final int b, final int c, final int d) {
        // Degenerate ranges map every value to c. Integer maths truncates, so interpolate(5, 0,
        // 10, 0, 4) is 0 + 4 * 5 / 10 = 2.
        if ((d == c) || (a >= b)) {
            return c;
        }
        return c + (d - c) * (x - a) / (b - a);
    }

    private void updateCommentFragment() {
        if (commentFragment == null) {
            return;
        }
        TimelineIntervalItem intervalItem = null;
        // With no data or no position yet, the panel receives a null item and shows its empty
        // state.
        if (intervalsByIndex != null && currentIndex >= 0) {
            intervalItem = intervalsByIndex.get(currentIndex);
        }
        final int count = intervalItem == null ? 0 : intervalItem.getCount();
        // The first item is the one shown; addComment inserts new comments at the front, so a
        // just-added comment appears here.
        commentFragment.setCurrentItem(count > 0 ? intervalItem.getItems().get(0) : null, count, totalCount);
    }

    private void updateMarkers() {
        final float w = getWidth();
        // Markers that fit the width, or 0 until setMarkerSize runs. The duration count rounds
        // up, e.g. 12000 / 5000 gives 3.
        final int countTimelineMarkers = markerSize > 0.0f ? Math.max(0, (int) (w / markerSize)) : 0;
        final int countDurationMarkers = (int) Math.ceil((double) duration / intervalMs);
        // For example, a width of 10 with marker size 0.5 fits 20 slots, and a 120000 duration at
        // 5000 gives 24 intervals, so markerCount is 20 and intervals get merged.
        markerCount = Math.min(countTimelineMarkers, countDurationMarkers);
        FdLog.d(LOG_TAG, String.format(Locale.ENGLISH, "timeline_markers: %d count_markers: %d duration: %d", countTimelineMarkers, countDurationMarkers, duration));
        // When the count changes, the states array is dropped and reallocated. With 0 markers it
        // stays null and the pass stops below.
        if (markerStates == null || markerStates.length != markerCount) {
            checkVisibility();
            if (markerCount > 0) {
                markerStates = new boolean[markerCount];
            }
        }
        if (markerCount <= 0 || markerStates == null || intervals == null || intervalsByIndex == null) {
            return;
        }

        int lastMarker = -1;
        for (int i = 0; i < countDurationMarkers; i++) {
            int fixedIndex = i;
            // Intervals are compressed only when they outnumber the slots. With 24 intervals and
            // 20 slots, interval i goes to slot i * 20 / 24, so intervals 0 and 1 both land on
            // slot 0.
            if (countDurationMarkers > countTimelineMarkers) {
                fixedIndex = interpolate(i, 0, countDurationMarkers, 0, markerCount);
            }
            // Once a slot is marked true, later intervals mapped to it are skipped so an empty one
            // cannot clear it. Every slot is still written on each pass, so stale flags in a
            // reused array are overwritten.
            if (fixedIndex > lastMarker) {
                if (intervalsByIndex.get(i) == null) {
                    markerStates[fixedIndex] = false;
                } else {
                    markerStates[fixedIndex] = true;
                    lastMarker = fixedIndex;
                }
            }
        }
        markerControl.updateIntervals(markerStates);
        // Forced, so the highlight is re-sent after the marker states change.
        dispatchStartStop(true);
    }

    public boolean addComment(Bundle intent, ProfileItem currentUser) {
        // Returns false with no change when the message under "payloads" is missing or empty,
        // there is no user, progress is negative or no timeline data is loaded.
        if (intent == null || !intent.containsKey("payloads")
                || currentUser == null) {
            return false;
        }

        Bundle payload = intent.getBundle("payloads");
        if (payload == null) {
            return false;
        }
        String text = payload.getString("message", "");
        if (TextUtils.isEmpty(text)) {
            return false;
        }

        if (progress < 0 || intervalsByIndex == null) {
            return false;
        }

        // The comment goes into the interval under playback, and that interval is created when it
        // has no entry yet.
        TimelineIntervalItem intervalItem = intervalsByIndex.get(currentIndex);
        if (intervalItem == null) {
            intervalItem = new TimelineIntervalItem();
            intervalItem.setIndex(currentIndex);
            intervalItem.setCount(1);
            intervalItem.setItems(new ArrayList<>());
            intervalsByIndex.put(currentIndex, intervalItem);
        }
        final List<ResourceItem> items = intervalItem.getItems();

        final ResourceItem comment = new ResourceItem();
        comment.setCreated(System.currentTimeMillis());
        comment.setCreator(currentUser.getUsername());
        comment.setCreatorUid(currentUser.getUid());
        comment.setType("comment");

        final Bundle wrapper = new Bundle();
        // Wrapping under "payload" matches the structure SingleCommentFragment.bindCurrentItem
        // reads.
        wrapper.putBundle("payload", payload);
        comment.setPayload(wrapper);

        if (items.isEmpty()) {
            items.add(comment);
        } else {
            items.add(0, comment);
        }
        // Markers and the comment panel refresh on the next onUpdate.
        needsRedraw = true;
        return true;
    }

    public void clear() {
        if (commentFragment != null) {
            commentFragment.setCurrentItem(null, 0, 0);
        }

        setTotalCount(0);
        // A zero duration makes dispatchStartStop return early and yields no duration markers
        // until setProgress brings a positive one.
        duration = 0;
        checkVisibility();

        intervals = null;
        intervalsByIndex = null;

        needsMarkerUpdate = true;
        needsRedraw = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {
            // Do nothing
        }
    }

    @Override
    public void init() {
        super.init();

        try {
            if (!eventBus.isRegistered(this)) {
                // Sticky registration delivers the last posted timeline event at once, so data
                // posted before this fragment existed is still used. onEvent only stores data and
                // sets a flag, so it needs none of the controls created below.
                eventBus.registerSticky(this);
            }
        } catch (Exception e) {
            FdLog.e(LOG_TAG, e);
        }

        final ResourcesManager resourcesManager = getResourcesManager();

        final Sprite markerSprite = resourcesManager.getSprite("tiny_comment_icon");
        final Sprite activeSprite = resourcesManager.getSprite("tiny_comment_icon_active");

        markerControl = new RepeatedSpriteControl();
        // The strip spans the full width with markerSize as both its height and its sprite size,
        // which is why markerSize has to be set before init.
        ControlsBuilder.setBaseProperties(markerControl, 0.0f, markerSize / 2.0f, 0.0f, 0.0f, 0.5f, getWidth(), markerSize);
        markerControl.setNormalSprite(markerSprite);
        markerControl.setActiveSprite(activeSprite);
        markerControl.setSpriteSize(markerSize);
        addControl(markerControl);

        invalidateSize();
        updateMarkers();

        commentFragment = new SingleCommentFragment(getBravebexContext());
        commentFragment.setSize(getWidth(), 2.4f);
        // The comment panel is 2.4 high and offset by -2.4 in y and -0.4 in z from the strip's
        // origin.
        commentFragment.setPosition(0.0f, -2.4f, -0.4f);
        addControl(commentFragment);

        updateCommentFragment();
        updateMarkers();
    }

    public void onEvent(SocialCommentsTimelineEvent event) {
        // Only status 1 is handled; other statuses leave the current data in place.
        if (event.getStatus() == 1) {
            intervals = event.getList();

            intervalsByIndex = new SparseArray<>();
            // A null list still yields an empty map, so addComment works on a timeline that has no
            // comments.
            if (intervals != null) {
                for (TimelineIntervalItem intervalItem : intervals) {
                    intervalsByIndex.put(intervalItem.getIndex(), intervalItem);
                }
            }

            setTotalCount(event.getTotal());
            needsMarkerUpdate = true;
        }

    }

    @Override
    public void onUpdate(long deltaTime) {
        super.onUpdate(deltaTime);
        // Data changes from onEvent are applied here, on the frame update, rather than inside the
        // handler.
        if (needsMarkerUpdate) {
            updateMarkers();
            needsMarkerUpdate = false;
        }
        // After a comment is added or data is cleared, the forced highlight, the marker states and
        // the comment panel all refresh.
        if (needsRedraw) {
            needsRedraw = false;
            dispatchStartStop(true);
            updateMarkers();
            updateCommentFragment();
        }
    }

    public void setInterval(int interval) {
        // Values below 10 are raised to 10, so setInterval(3) gives 10. Markers are not recomputed
        // here.
        intervalMs = Math.max(MIN_INTERVAL, interval);
    }

    private static final int MIN_INTERVAL = 10;

    public void setMarkerSize(float size) {
        markerSize = size;
    }

    public void setProgress(long progress, long duration) {
        // A changed positive duration recomputes the markers at once; zero or negative durations
        // are ignored.
        if (this.duration != duration && duration > 0) {
            this.duration = duration;
            updateMarkers();
        }
        // Progress is truncated to int before it is compared and stored.
        if (this.progress != (int) progress) {
            this.progress = (int) progress;
            boolean reset = false;

            // Long division floors before Math.ceil sees the value, so 12000 with a 5000 interval
            // gives index 2.
            final int index = (int) Math.ceil(this.progress / intervalMs);
            if (index != currentIndex) {
                currentIndex = index;
                updateCommentFragment();
                reset = true;
            }

            // Entering a new interval forces the highlight to be re-sent; otherwise only a change
            // of slot updates it.
            dispatchStartStop(reset);
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
        // The comment fragment only exists after init()
        if (commentFragment != null) {
            commentFragment.setTotalCount(this.totalCount);
        }
    }

    private void checkVisibility() {
        // Dropping the array makes the next updateMarkers reallocate it.
        markerStates = null;
    }

    private void dispatchStartStop(boolean updateState) {
        if (duration <= 0 || progress < 0 || markerCount < 1) {
            return;
        }
        // The slot is the share of the duration elapsed: progress 30000 of 120000 with 20 markers
        // gives 30000 * 20 / 120000 = 5.
        final int index = (int) (progress * markerCount / duration);
        if (index != activeIndex || updateState) {
            activeIndex = index;
            markerControl.setActiveIndex(activeIndex);
        }
    }
}
