/*
 * Shows a channel's videos in a paged grid and opens the chosen one as a playlist. onStart
 * requests the list by posting an ApiRequestEvent tagged with a fresh requestId. onEvent accepts
 * only the RemoteVideoListStateChangedEvent carrying that id, stores its status and list, and
 * update() redraws the arrows, status label and menu. The adapter from createAdapter reads
 * videosList directly, so the menu shows whatever list is stored. The source configuration set by
 * configureVideoSource drives the title, the tutorial choice, the request parameters and the
 * scenes opened from here.
 */
package com.bravebex.remote.scenes;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.HtmlUtils;
import com.bravebex.basevr.components.SkyboxItem;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.basevr.controls.menus.AbstractMenuAdapter;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.events.ActionTrackerEvent;
import com.bravebex.remote.RemoteVideoSourceConfiguration;
import com.bravebex.remote.events.ApiRequestEvent;
import com.bravebex.remote.events.RemoteVideoListStateChangedEvent;
import com.bravebex.remote.services.data.RemoteResourceHelpers;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.video.R;
import com.bravebex.video.components.ImageLoaderByViewId;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ChannelScene extends ActionsScene {

    private static final String logTag = "ChannelScene";

    protected final LayoutInflater inflater;

    protected AbstractColumnsMenuControl<ViewControl> menu = null;
    protected AbstractMenuAdapter<ViewControl> adapter = null;
    protected ButtonControl prevButton = null;
    protected ButtonControl nextButton = null;
    protected TextboxControl emptyLabel = null;
    protected TextboxControl titleControl = null;

    protected EventBus eventBus = EventBus.getDefault();

    /**
     * Last status from a list event: 1 means loaded, 2 selects the error text, and any other value
     * (including the initial 0) selects the loading text; see update().
     */
    protected int status = 0;

    protected List<RemoteVideoItemDescription> videosList = null;

    /**
     * The channel id is sent as "uid" in request(); chanelTitle, when set, overrides the title
     * derived in getTitle.
     */
    protected String chanelId = null;
    protected String chanelTitle = null;

    protected RemoteVideoSourceConfiguration sourceConfiguration;

    /**
     * Id of the outstanding list request; onEvent drops events with any other id, and onStop and
     * onDestroy reset it to -1 so later results are not applied.
     */
    protected int requestId = -1;

    /**
     * Applied to the scene manager on each onStart when non-null.
     */
    protected SkyboxItem skyboxItem = null;

    /**
     * Read by getActions, so it must be set before the action bar is built.
     */
    protected boolean homeButtonVisible = true;
    private ImageLoaderByViewId imageLoader;

    /**
     * Set on the first isTutorialShown call; after that, that method returns true.
     */
    protected boolean tutorialShown = false;

    public ChannelScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);

        final ResourcesManager resourcesManager = getResourcesManager();
        inflater = LayoutInflater.from(resourcesManager.getContext());
        // Default configuration used until configureVideoSource replaces it.
        sourceConfiguration = new RemoteVideoSourceConfiguration(1, 0);

        // Loads item thumbnails into the view with id icon inside each menu control.
        imageLoader = new ImageLoaderByViewId(resourcesManager, R.id.icon);
    }

    public void configureVideoSource(RemoteVideoSourceConfiguration sourceConfiguration) {
        this.sourceConfiguration = sourceConfiguration;
    }

    protected AbstractMenuAdapter<ViewControl> createAdapter() {
	    // Works on videosList by index; getCount treats a null list as empty, so the menu can be
	    // built before any data arrives.
	    adapter = new AbstractMenuAdapter<ViewControl>() {
		    @Override
		    public void bindControl(final ViewControl control, final int index) {
			    final RemoteVideoItemDescription videoItem = videosList.get(index);

			    ((TextView)control.findViewById(R.id.title)).setText(HtmlUtils.INSTANCE.fromHtmlToString(videoItem.getTitle()));

			    // The lambda captures this binding's index, so a control rebound later gets a new
			    // listener for its new item.
			    control.setOnClickListener(view -> onItemClicked(index));

			    imageLoader.requestImage(control, videoItem.getIcon());

			    control.invalidateView();
			    control.setVisible(true);
		    }

		    // Unbinding resets the title and puts back the placeholder icon, then hides the
		    // control so a recycled cell shows no stale item.
		    @Override
		    public void unbindControl(final ViewControl control) {
			    ((TextView)control.findViewById(R.id.title)).setText("");
			    ((ImageView)control.findViewById(R.id.icon)).setImageResource(R.drawable.video_preview_icon);
			    control.invalidateView();
			    control.setVisible(false);
		    }

		    @Override
		    public ViewControl createControl(float w, float h) {
			    final ViewControl control = new ViewControl(getBravebexContext());
			    // Cells start transparent.
			    control.setAlpha(0f);

			    control.setPivot(0.5f, 0.5f);

			    control.setFixedSize(w, h);
			    // Each cell inflates its own item layout with no parent; bindControl and
			    // unbindControl look up title and icon inside it.
			    control.setView(inflater.inflate(R.layout.youtube_item, null));
			    return control;
		    }

		    @Override
		    public void removeControl(final ViewControl control) {
		    }

		    @Override
		    public int getCount() {
			    int size = videosList == null ? 0 : videosList.size();
			    return size;
		    }

		    // Rows grow with item count: up to 5 items use 1 row, 6 to 10 use 2, more use 3; with
		    // 5 columns, 7 items give 2 rows.
		    @Override
		    public int getRows() {
			    int size = getCount();
			    if(size <= 10) {
				    if(size <= 5) {
					    return 1;
				    } else {
					    return 2;
				    }
			    } else {
				    return 3;
			    }
		    }

		    @Override
		    public int getColumns() {
			    return 5;
		    }
	    };
	    return adapter;
    }

	@Override
    protected ArrayList<ActionsScene.ActionItem> getActions() {
        // Ids here match the cases in onActionClicked: 0 home, 1 search, 2 tutorial; the home
        // entry is left out when homeButtonVisible is false.
        ArrayList<ActionsScene.ActionItem> actions = new ArrayList<>();
	    if(homeButtonVisible) {
		    actions.add(new ActionItem(0, R.drawable.home_normal, R.drawable.home_pressed, getString(R.string.common_actionbar_home)));
	    }
        actions.add(new ActionItem(1, R.drawable.search_normal, R.drawable.search_pressed, getString(R.string.video_actionbar_search)));
	    actions.add(new ActionItem(2, R.drawable.tutorial_icon_normal, R.drawable.tutorial_icon_pressed, getString(R.string.common_actionbar_tutorial)));
        return actions;
    }

    @Override
    public void onActionClicked(int actionId) {
        super.onActionClicked(actionId);
        switch (actionId) {
            case 0:
            {
                onBack();

                break;
            }

            case 1:
            {
                // The search scene gets the same source configuration, so it searches with the
                // same source and type.
                RemoteVideoSearchScene scene = new RemoteVideoSearchScene(getBravebexContext());
	            scene.configureVideoSource(sourceConfiguration);
                getSceneManager().show(scene);
                break;
            }

	        case 2:
		    {
			    showTutorial();
			    break;
		    }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
	    // Limits the vertical range to 3π/4 radians, about 135 degrees.
	    setRangeY(3.0f * (float)Math.PI / 4.0f);

        ResourcesManager resourcesManager = getResourcesManager();

	    ImageControl menuBarControl = new ImageControl();
	    menuBarControl.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.video_menu_bar));
	    menuBarControl.setSize(30.0f, 0.08f);
	    menuBarControl.setPivot(0.5f, 0.5f);
	    menuBarControl.setPosition(0, -8f, 0.0f);
	    menuBarControl.setSortIndex(-20);
	    addControl(menuBarControl);

	    titleControl = new TextboxControl();
	    titleControl.setSize(30.0f, 1.5f);
	    titleControl.setGravityCenter();
	    titleControl.setTextColor(0xFFFFFFFF);
	    titleControl.setBackgroundColor(0);
	    titleControl.setSortIndex(-10);
	    titleControl.setPivot(0.5f, 0.5f);
	    titleControl.setPosition(0, -9f, 0.0f);
	    // The title is read once here, so chanelTitle and the source configuration must be set
	    // before onCreate to show up.
	    titleControl.setText(getTitle());
	    addControl(titleControl);

        emptyLabel = new TextboxControl();
        // Zero width with autowidth lets the label size itself to its text.
        emptyLabel.setSize(0.0f, 1.0f);
        emptyLabel.setTextAutowidth(true);
        emptyLabel.setPivot(0.5f, 0.5f);
        emptyLabel.setPosition(0, 0, 0);
        emptyLabel.setGravityCenter();
        emptyLabel.setBackgroundColor(0);
        addControl(emptyLabel);

        menu = new AbstractColumnsMenuControl<>(getBravebexContext());

	    menu.setSize(25f, 18f);
	    menu.setPivot(0.5f, 0.5f);
	    menu.setY(1);

	    // createAdapter also stores the adapter in the adapter field.
	    menu.setAdapter(createAdapter());

        addControl(menu);

        prevButton = new ButtonControl();
        prevButton.setNormalSprite(resourcesManager.getSprite("arrow_left_normal"));
        prevButton.setActiveSprite(resourcesManager.getSprite("arrow_left_pressed"));
        prevButton.setPivot(0.5f, 0.5f);

        prevButton.setSize(4.0f, 4.0f);

        prevButton.setFocusedScale(1.0f);

	    prevButton.setPosition(-14, 1, -1);
	    // Both arrows start invisible; update() fades them in only once a non-empty list has
	    // loaded with status 1.
	    prevButton.setAlpha(0.0f);

	    prevButton.setFocusEventsMode(1);

        prevButton.setOnFocusListener(new OnControlFocus() {
            public void onControlFocused(Control control) {
	            // Steps a column only when the menu has reached its target index, so focus during
	            // a running scroll does not queue another step; each step also posts a tracking
	            // event.
	            if (menu.getTargetIndex() == menu.getIndex()) {
		            menu.prevColumn();
		            Bundle params = new Bundle();
		            params.putString("Type", logTag);
		            params.putString("Action", "Prev");
		            eventBus.post(new ActionTrackerEvent("Yotube_Channel", params));
	            }

            }

            public void onControlUnfocused(Control control) {
            }

        });
        addControl(prevButton);

        nextButton = new ButtonControl();
        nextButton.setNormalSprite(resourcesManager.getSprite("arrow_right_normal"));
        nextButton.setActiveSprite(resourcesManager.getSprite("arrow_right_pressed"));
	    nextButton.setAlpha(0.0f);

        nextButton.setSize(4.0f, 4.0f);
        nextButton.setPivot(0.5f, 0.5f);
        nextButton.setPosition(14, 1, -1);
        nextButton.setFocusedScale(1.0f);
	    nextButton.setFocusEventsMode(1);

        nextButton.setOnFocusListener(new OnControlFocus() {
            public void onControlFocused(Control control) {
	            // Same guard as the previous button, stepping forward instead.
	            if (menu.getTargetIndex() == menu.getIndex()) {
		            menu.nextColumn();
		            Bundle params = new Bundle();
		            params.putString("Type", logTag);
		            params.putString("Action", "Next");
		            eventBus.post(new ActionTrackerEvent("Yotube_Channel", params));
	            }
            }

            public void onControlUnfocused(Control control) {
            }
        });
        addControl(nextButton);
        try {
            // Checked first so a second onCreate does not register twice; registration is what
            // lets onEvent receive list results.
            if (!this.eventBus.isRegistered(this)) {
                this.eventBus.register(this);
            }

        } catch (Exception e) {
            FdLog.e(logTag,  e);
        }
    }

	/**
	 * An explicit chanelTitle wins; otherwise source 0 or 1 with type 1 picks that source's 3D
	 * title, and types 2 to 4 pick its 360 title; any other pair returns null.
	 */
	public String getTitle() {
		if(chanelTitle != null) {
			return chanelTitle;
		}

		final int type = sourceConfiguration.getVideoType();
		final int source = sourceConfiguration.getVideoSource();
		if(source == 0 && type == 3) {
			return getString(R.string.video_channel_title_youtube_360);
		}  else if(source == 0 && type == 4) {
			return getString(R.string.video_channel_title_youtube_360);
		} else if(source == 0 && type == 2) {
			return getString(R.string.video_channel_title_youtube_360);
		} else if(source == 0 && type == 1) {
			return getString(R.string.video_channel_title_youtube_3d);
		} if(source == 1 && type == 3) {
			return getString(R.string.video_channel_title_youku_360);
		}  else if(source == 1 && type == 4) {
			return getString(R.string.video_channel_title_youku_360);
		} else if(source == 1 && type == 2) {
			return getString(R.string.video_channel_title_youku_360);
		} else if(source == 1 && type == 1) {
			return getString(R.string.video_channel_title_youku_3d);
		} else {
			return null;
		}
	}

	@Override
	public Scene getTutorial() {
		// Types 2 to 4 share the 360 tutorial and type 1 gets the 3D one; other types log a
		// warning and return null. Each tag matches the property key read in isTutorialShown.
		Scene tutorial = null;
		switch (sourceConfiguration.getVideoType()) {
			case 2:
			case 3:
			case 4:
			{
				tutorial = new Youtube360TutorialScene(getBravebexContext());
				tutorial.setTag("tutorial_360_channel");
				break;
			}
			case 1:
			{
				tutorial = new Youtube3DTutorialScene(getBravebexContext());
				tutorial.setTag("tutorial_3d_channel");
				break;
			}
			default:
			{
				FdLog.w(logTag, String.format("Unknown type of video: %d", sourceConfiguration.getVideoType()));
				break;
			}
		}
		return tutorial;
	}

	@Override
	public boolean isTutorialShown() {
		// Only the first call reads the stored property (default false); every later call returns
		// true, and so does an unknown type.
		if (!tutorialShown) {
			tutorialShown = true;
			switch (sourceConfiguration.getVideoType()) {
				case 2:
				case 3:
				case 4:
				{
					return getResourcesManager().getProperty("tutorial_360_channel", false);
				}
				case 1:
				{
					return getResourcesManager().getProperty("tutorial_3d_channel", false);
				}
				default:
				{
					FdLog.w(logTag, String.format("Unknown type of video: %d", sourceConfiguration.getVideoType()));
					return true;
				}
			}
		}
		return true;
	}

	@Override
    public void onDestroy() {
        // Reset before unregistering so an event delivered meanwhile no longer matches.
        this.requestId = -1;

        try {
            if (this.eventBus.isRegistered(this)) {
                this.eventBus.unregister(this);
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    public void onEvent(RemoteVideoListStateChangedEvent event) {
	    if(FdLog.isAvailable()) FdLog.d(logTag, "onEvent: " + event.getRequestId() + " mRequestId: " + requestId);
        // Events for other scenes or for older requests carry other ids and are ignored.
        if (event.getRequestId() == this.requestId) {
            try {
                this.status = event.getStatus();
                this.videosList = event.getList();
                this.update();
            } catch (Exception e) {
		        FdLog.e(logTag, e);
            }
        }

    }

    public void onItemClicked(int index) {
        // index comes from the adapter binding, so it refers to the list that was stored when the
        // cell was bound.
        RemoteVideoItemDescription video = this.videosList.get(index);
        SearchResultScene scene = new SearchResultScene(getBravebexContext());
        scene.setPlaylistId(video.getId(), video.getTitle());
	    scene.configureVideoSource(sourceConfiguration);
	    // The opened playlist scene gets this scene's configuration and has search turned off.
	    scene.setDisableSearch(true);
        this.show(scene);
    }

    public void onStart() {
        super.onStart();
        if (this.skyboxItem != null) {
            this.getSceneManager().setSkybox(this.skyboxItem);
        }

	    // Fades the scene in from transparent on each start.
	    setAlpha(0.0f);
	    setTargetAlpha(1);

        // Fetches only when there is no data, so returning to the scene reuses the loaded list;
        // update still runs to refresh the display.
        if (this.videosList == null || this.videosList.isEmpty()) {
            this.request();
        }

        this.update();
    }

    public void onStop() {
        this.requestId = -1;
        super.onStop();
    }

    protected void request() {
        // A new id from the shared counter marks this request, so a reply to any earlier request
        // no longer matches.
        this.requestId = RemoteResourceHelpers.nextId.incrementAndGet();
        Bundle params = new Bundle(3);
        params.putInt("requestId", this.requestId);
        params.putString("uid", this.chanelId);
	    params.putInt("type", sourceConfiguration.getVideoType());
        // The request is routed by the configured video source; its reply arrives in onEvent.
        this.eventBus.post(new ApiRequestEvent(0, params, sourceConfiguration.getVideoSource()));
    }

    public void setChanelId(String id) {
        this.chanelId = id;
    }

    public void setHomeButtonVisible(boolean visible) {
        this.homeButtonVisible = visible;
    }

    public void setSkyboxItem(SkyboxItem item) {
        this.skyboxItem = item;
    }

    protected void update() {
        // Reads the controls made in onCreate, so it must not run before onCreate.
        boolean hasData = this.videosList != null && !this.videosList.isEmpty();
        boolean needShowArrows = hasData && this.status == 1;
        this.nextButton.setTargetAlpha(needShowArrows ? 1.0F : 0.0F);
        this.prevButton.setTargetAlpha(needShowArrows ? 1.0F : 0.0F);
        switch(this.status) {
        case 2:
            this.emptyLabel.setText(this.getString(R.string.video_error_coub));
            break;
        case 1:
            this.emptyLabel.setText(this.getString(R.string.video_result_list_empty));
		    if(hasData) {
			    // The menu is refreshed only when there is data; with an empty list the label
			    // stays visible instead.
			    this.menu.notifyDataSetInvalidate();
		    }
            break;
        default:
            this.emptyLabel.setText(this.getString(R.string.video_loading));
        }

        // the label is hidden only once a non-empty list has been loaded
        this.emptyLabel.setAlpha(this.status == 1 && this.videosList != null && !this.videosList.isEmpty() ? 0.0F : 1.0F);
    }

    public boolean isCursorVisible() {
        return true;
    }

    /**
     * Sets both id and title; the one-argument overload leaves chanelTitle unchanged.
     */
    public void setChanelId(String chanelId, String channelTitle) {
        this.chanelId = chanelId;
        this.chanelTitle = channelTitle;
    }
}
