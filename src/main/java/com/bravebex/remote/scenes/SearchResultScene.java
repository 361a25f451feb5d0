/*
 * Shows remote video results as a grid in a scene and opens a player for the item the user picks.
 * On start, if no list is held yet, request() posts an ApiRequestEvent on the default EventBus,
 * tagged with a fresh request id. onEvent then accepts only the RemoteVideoListStateChangedEvent
 * carrying that id. It stores the status and list and calls update, which fades the arrows and the
 * message label and refreshes the menu. The adapter reads videosList each time it sizes or fills
 * the five-column menu, so replacing the list is what changes the grid. setSearchedText or
 * setPlaylistId decide what the next request asks for.
 */
package com.bravebex.remote.scenes;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.HtmlUtils;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.basevr.controls.menus.AbstractMenuAdapter;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.remote.RemoteVideoSourceConfiguration;
import com.bravebex.remote.events.ApiRequestEvent;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.services.data.RemoteResourceHelpers;
import com.bravebex.remote.services.data.RemoteVideoConstants;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.video.R;
import com.bravebex.video.components.ImageLoaderByViewId;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class SearchResultScene extends ActionsScene {
    private static final String LOG_TAG = "SearchResultScene";
    protected AbstractColumnsMenuControl<ViewControl> menu = null;
    protected AbstractMenuAdapter<ViewControl> adapter = null;
    protected ButtonControl prevButton = null;
    protected ButtonControl nextButton = null;
    protected TextboxControl emptyLabel = null;
    protected TextboxControl titleControl = null;
    /**
     * Shared default bus; onCreate registers this scene so onEvent receives list results, and
     * onDestroy unregisters it.
     */
    protected EventBus eventBus = EventBus.getDefault();
    /**
     * Current status of videos list
     */
    protected int status = 0;
    /**
     * Text shown in the title control; when empty at onCreate, the channel title string is shown
     * instead.
     */
    protected String title = null;
    /**
     * When non-empty, request() sends this as keywords and playlistId is not sent.
     */
    protected String searchText = null;
    protected String playlistId = null;
    /**
     * Id of the pending request; -1 means none, and onStop and onDestroy reset it so results that
     * arrive late are ignored.
     */
    protected int requestId = -1;
    /**
     * Null until the first matching result arrives; the adapter counts null as zero items.
     */
    protected List<RemoteVideoItemDescription> videosList = null;
    protected boolean disableSearch = false;
    protected boolean backButtonVisible = true;
    /**
     * Built at construction from the resources manager context; each grid cell inflates its view
     * with it.
     */
    protected final LayoutInflater inflater = LayoutInflater.from(getResourcesManager().getContext());
    protected RemoteVideoSourceConfiguration videoSourceConfiguration = RemoteVideoSourceConfiguration.defaultConfiguration;
    /**
     * Loads each item's icon into the view with id icon inside a grid cell.
     */
    private ImageLoaderByViewId imageLoader = new ImageLoaderByViewId(getResourcesManager(), R.id.icon);

    public SearchResultScene(@NonNull final BravebexContext context) {
        super(context);

        // Previews are requested at 256 by 256.
        imageLoader.setPreviewHeight(256);
        imageLoader.setPreviewWidth(256);
    }

    /**
     * Read by request() and passed on to the search scene, so a change affects only requests and
     * searches made after it.
     */
    public void configureVideoSource(final RemoteVideoSourceConfiguration videoSourceConfiguration) {
        this.videoSourceConfiguration = videoSourceConfiguration;
    }

    /**
     * Builds an adapter that reads videosList on every call rather than copying it, stores it in
     * the adapter field and returns it.
     */
    protected AbstractMenuAdapter<ViewControl> createAdapter() {
        adapter = new AbstractMenuAdapter<ViewControl>() {
            @Override
            public int getColumns() {
                return 5;
            }

            @Override
            public int getRows() {
                int count = getCount();
                // Up to 5 items use 1 row, 6 to 10 use 2, more use 3; for example 7 items give 2
                // rows and 40 items give 3.
                return count <= 10 ? (count <= 5 ? 1 : 2) : 3;
            }

            @Override
            public int getCount() {
                // Reads the field once so the null check and the size come from the same list.
                List<RemoteVideoItemDescription> list = videosList;
                return list == null ? 0 : list.size();
            }

            @Override
            public ViewControl createControl(float width, float height) {
                final ViewControl control = new ViewControl(getBravebexContext());
                control.setAlpha(0.0f);
                control.setPivot(0.5f, 0.5f);
                control.setFixedSize(width, height);
                control.setView(inflater.inflate(R.layout.youtube_item, null));
                return control;
            }

            @Override
            public void bindControl(final ViewControl control, final int position) {
                // Assumes position is below the current list size; the title is turned from HTML
                // into plain text before display.
                final RemoteVideoItemDescription item = videosList.get(position);
                final TextView label = (TextView) control.findViewById(R.id.title);
                label.setText(HtmlUtils.INSTANCE.fromHtmlToString(item.getTitle()));
                // The listener captures this position, so a click opens the item bound here, even
                // on a control that has been reused.
                control.setOnClickListener(new OnControlClick() {
                    @Override
                    public void click(final Control control) {
                        onItemClicked(position);
                    }
                });
                imageLoader.requestImage(control, item.getIcon());
                // Called after the text and icon request so the control picks up the changed view,
                // then made visible.
                control.invalidateView();
                control.setVisible(true);
            }

            @Override
            public void removeControl(final ViewControl control) {
            }

            @Override
            public void unbindControl(final ViewControl control) {
                // Resets the title and puts back the placeholder icon before hiding, so a reused
                // control never shows the previous item.
                final TextView label = (TextView) control.findViewById(R.id.title);
                label.setText("");
                final ImageView thumb = (ImageView) control.findViewById(R.id.icon);
                thumb.setImageResource(R.drawable.video_preview_icon);
                control.invalidateView();
                control.setVisible(false);
            }
        };
        return adapter;
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        final ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
        if (backButtonVisible) {
            actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
        }
        if (!disableSearch) {
            actions.add(new ActionItem(1, R.drawable.search_normal, R.drawable.search_pressed, getString(R.string.video_actionbar_search)));
        }
        return actions;
    }

    public boolean getDisableSearch() {
        return disableSearch;
    }

    public RemoteVideoSourceConfiguration getVideoSourceConfiguration() {
        return videoSourceConfiguration;
    }

    public boolean isBackButtonVisible() {
        return backButtonVisible;
    }

    @Override
    public boolean isCursorVisible() {
        return true;
    }

    @Override
    public void onActionClicked(final int actionCode) {
        super.onActionClicked(actionCode);
        switch (actionCode) {
            case 0:
                onBack();
                break;
            case 1:
                // Opens a new search scene with this scene's source configuration, so searches
                // stay on the same source.
                final RemoteVideoSearchScene scene = new RemoteVideoSearchScene(getBravebexContext());
                scene.configureVideoSource(videoSourceConfiguration);
                getSceneManager().show(scene);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Vertical range of 3π/4 radians, about 135 degrees.
        setRangeY(3.0f * (float) Math.PI / 4.0f);

        final ResourcesManager resources = getResourcesManager();

        ImageControl barControl = new ImageControl();
        barControl.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_menu_bar));
        barControl.setSize(30.0f, 0.08f);
        barControl.setPivot(0.5f, 0.5f);
        barControl.setPosition(0.0f, -8.0f, 0.0f);
        barControl.setSortIndex(-20);
        addControl(barControl);

        titleControl = new TextboxControl();
        titleControl.setSize(30.0f, 1.5f);
        titleControl.setGravityCenter();
        titleControl.setTextColor(Color.WHITE);
        titleControl.setBackgroundColor(Color.TRANSPARENT);
        titleControl.setSortIndex(-10);
        titleControl.setPivot(0.5f, 0.5f);
        titleControl.setPosition(0.0f, -9.0f, 0.0f);
        // Title set here by setPlaylistId or setSearchedText before onCreate is used; otherwise
        // the fallback string.
        titleControl.setText(TextUtils.isEmpty(title) ? getString(R.string.video_channel_title_youtube_3d) : title);
        addControl(titleControl);

        emptyLabel = new TextboxControl();
        // Zero width with auto width lets the label size itself to its text.
        emptyLabel.setSize(0.0f, 1.0f);
        emptyLabel.setTextAutowidth(true);
        emptyLabel.setPivot(0.5f, 0.5f);
        emptyLabel.setPosition(0.0f, 0.0f, 0.0f);
        emptyLabel.setGravityCenter();
        emptyLabel.setBackgroundColor(Color.TRANSPARENT);
        addControl(emptyLabel);

        menu = new AbstractColumnsMenuControl<ViewControl>(getBravebexContext());
        menu.setSize(25.0f, 18.0f);
        menu.setPivot(0.5f, 0.5f);
        menu.setY(1.0f);
        // createAdapter also stores the adapter in the field.
        menu.setAdapter(createAdapter());
        addControl(menu);

        prevButton = new ButtonControl();
        prevButton.setNormalSprite(resources.getSprite("arrow_left_normal"));
        prevButton.setActiveSprite(resources.getSprite("arrow_left_pressed"));
        prevButton.setPivot(0.5f, 0.5f);
        prevButton.setSize(4.0f, 4.0f);
        prevButton.setFocusedScale(1.0f);
        prevButton.setPosition(-14.0f, 1.0f, -1.0f);
        // Arrows start invisible; update fades them in only once a list with items has loaded.
        prevButton.setAlpha(0.0f);
        prevButton.setFocusEventsMode(1);
        prevButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                // Moves a column only when the target index equals the current index, so focusing
                // the arrow does not start another move while one is pending.
                if (menu.getTargetIndex() == menu.getIndex()) {
                    menu.prevColumn();
                }
            }

            @Override
            public void onControlUnfocused(final Control control) {}
        });
        addControl(prevButton);

        nextButton = new ButtonControl();
        nextButton.setNormalSprite(resources.getSprite("arrow_right_normal"));
        nextButton.setActiveSprite(resources.getSprite("arrow_right_pressed"));
        nextButton.setAlpha(0.0f);
        nextButton.setSize(4.0f, 4.0f);
        nextButton.setPivot(0.5f, 0.5f);
        nextButton.setPosition(14.0f, 1.0f, -1.0f);
        nextButton.setFocusedScale(1.0f);
        nextButton.setFocusEventsMode(1);
        nextButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                if (menu.getTargetIndex() == menu.getIndex()) {
                    menu.nextColumn();
                }
            }
            @Override
            public void onControlUnfocused(final Control control) {}
        });
        addControl(nextButton);

        // The isRegistered check avoids registering twice; any failure is logged instead of
        // thrown.
        try {
            if (!eventBus.isRegistered(this)) {
                eventBus.register(this);
            }
        } catch (final Exception e) {
            FdLog.e(LOG_TAG, e);
        }
    }

    @Override
    public void onDestroy() {
        // Cleared before unregistering so an event still being delivered no longer matches.
        requestId = -1;
        try {
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (final Exception ignored) {}
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Starts transparent and fades the whole scene in.
        setAlpha(0.0f);
        setTargetAlpha(1.0f);

        // Requests only when nothing is loaded; returning to a scene that has a list keeps it
        // without a new request.
        if (videosList == null || videosList.isEmpty()) {
            request();
        }

        getSceneManager().setSkybox(getResourcesManager().getCurrentSkybox());

        // Runs even while a request is pending; with status 0 this shows the loading text.
        update();
    }

    @Override
    public void onStop() {
        // Drops the pending request; if the list is still empty, the next onStart sends a new one.
        requestId = -1;

        super.onStop();
    }

    protected void request() {
        // Takes a new id from the shared counter, so responses to any earlier request stop
        // matching.
        requestId = RemoteResourceHelpers.nextId.incrementAndGet();
        final Bundle bundle = new Bundle(3);
        bundle.putInt("requestId", requestId);
        bundle.putInt("type", videoSourceConfiguration.getVideoType());
        // Keywords win over the playlist id; when both are empty neither key is put.
        if (!TextUtils.isEmpty(searchText)) {
            bundle.putString("keywords", searchText);
        } else if (!TextUtils.isEmpty(playlistId)) {
            bundle.putString("uid", playlistId);
        }
        // Safe search follows the ADULT_FILTER property, which defaults to true.
        bundle.putBoolean("IsSafeSearch", getResourcesManager().getProperty("ADULT_FILTER", true));
        eventBus.post(new ApiRequestEvent(1, bundle, videoSourceConfiguration.getVideoSource()));
    }

    public void setBackButtonVisible(final boolean backButtonVisible) {
        this.backButtonVisible = backButtonVisible;
    }

    public void setDisableSearch(final boolean disableSearch) {
        this.disableSearch = disableSearch;
    }

    /**
     * Changing the playlist does not request by itself; the request happens on onStart when no
     * list is held. The title control is updated here only if onCreate has already built it.
     */
    public void setPlaylistId(final String id, final String title) {
        playlistId = id;
        this.title = title + " " + getString(R.string.video_videos);
        if (titleControl != null) {
            titleControl.setText(this.title);
        }
    }

    /**
     * Same as setPlaylistId, but the title is built from the search text.
     */
    public void setSearchedText(final String text) {
        searchText = text;
        title = searchText + " " + getString(R.string.video_videos);
        if (titleControl != null) {
            titleControl.setText(title);
        }
    }

    /**
     * Results for other scenes or for older requests are filtered out by comparing ids.
     */
    public void onEvent(RemoteVideoListStateChangedEvent event) {
        FdLog.d(LOG_TAG, "onEvent: " + event.getRequestId() + " mRequestId: " + requestId);
        if (event.getRequestId() == requestId) {
            try {
                status = event.getStatus();
                // The list is replaced by the event's list, and the adapter reads it on the next
                // bind.
                videosList = event.getList();
                update();
            } catch (Exception e) {
                FdLog.e(LOG_TAG, e);
            }
        }
    }

    public void onItemClicked(final int index) {
        final RemoteVideoItemDescription item = videosList.get(index);
        VideoPlayerScene scene = new VideoPlayerScene(getBravebexContext());
        // -1 marks that no mode has been found yet.
        int videoMode = -1;

        final Bundle payloads = item.getPayloads();
        if (payloads != null) {
            final String[] modes = payloads.getStringArray("metaTags");
            if (modes != null) {
                // Mode combined from the item's metaTags, when it has them.
                videoMode = RemoteVideoConstants.getCombinedVideoMode(modes);
            }
        }

        // No mode from the item's tags: derive it from the source's video type
        if (videoMode <= 0) {
            // Only reached with a mode of zero or below, so the fallback of each case applies: for
            // example video type 1 gives mode 2, type 2 gives 1, type 3 gives 5, type 4 gives 6,
            // and any other type gives 0.
            switch (videoSourceConfiguration.getVideoType()) {
                case 1:
                    if (videoMode == 3) {
                        videoMode = 3;
                    } else {
                        videoMode = 2;
                    }
                    break;
                case 2:
                    if (videoMode == 4) {
                        videoMode = 4;
                    } else if (videoMode == 7) {
                        videoMode = 7;
                    } else {
                        videoMode = 1;
                    }
                    break;
                case 3:
                    if (videoMode == 9) {
                        videoMode = 9;
                    } else if (videoMode == 8) {
                        videoMode = 8;
                    } else {
                        videoMode = 5;
                    }
                    break;
                case 4:
                    if (videoMode == 11) {
                        videoMode = 11;
                    } else if (videoMode == 10) {
                        videoMode = 10;
                    } else {
                        videoMode = 6;
                    }
                    break;
                default:
                    videoMode = 0;
                    break;
            }
        }

        // The mode and description are set before the player scene is shown.
        scene.setMode(videoMode);
        scene.setVideoDescription(item);

        show(scene);
    }

    protected void update() {
        final boolean hasVideos = videosList != null && !videosList.isEmpty();
        // Arrows show only when loaded with items; for example status 1 with an empty list keeps
        // them hidden and shows the empty-list text.
        final float targetAlpha = status == 1 && hasVideos ? 1.0f : 0.0f;
        nextButton.setTargetAlpha(targetAlpha);
        prevButton.setTargetAlpha(targetAlpha);
        switch (status) {
            // Data has been loaded OK
            case 1:
                emptyLabel.setText(getString(R.string.video_result_list_empty));
                if (hasVideos) {
                    // The menu is refreshed only when there are items to show.
                    menu.notifyDataSetInvalidate();
                }
                break;
            // Error receiving data!
            case 2:
                emptyLabel.setText(getString(R.string.social_search_error));
                break;
            // Data not yet loaded
            default:
                emptyLabel.setText(getString(R.string.video_loading));
                break;
        }
        // The label is hidden in just one case, status 1 with items; loading, error and empty
        // results keep it visible.
        emptyLabel.setAlpha(status == 1 && hasVideos ? 0.0f : 1.0f);
    }
}
