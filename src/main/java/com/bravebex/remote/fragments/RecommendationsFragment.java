/*
 * Builds the end-of-video screen: a top band with the watched video's thumbnail, title and a
 * replay button, a left column of comments with a compose button, and a right column of
 * recommended videos. The setters must run before init, because init reads the watched video
 * description, uid, listeners and quantity to build its controls and its first request. init also
 * posts a RecommendationsRequestEvent on the event bus. While registered between onStart and
 * onStop, onEvent takes each RecommendationsReceivedEvent, maps its status onto the loading menu
 * and fills the adapter. onStart also fetches the real thumbnail on a background thread into a
 * shared texture, and dismiss releases the placeholder bitmap and that texture.
 */
package com.bravebex.remote.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.pulse.services.data.ResourceModel;
import com.bravebex.networking.services.events.RecommendationsReceivedEvent;
import com.bravebex.networking.services.events.RecommendationsRequestEvent;
import com.bravebex.remote.adapters.RecommendationVideoMenuAdapter;
import com.bravebex.remote.services.data.RemoteVideoItemDescription;
import com.bravebex.video.R;

import de.greenrobot.event.EventBus;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RecommendationsFragment extends FrameLayout {
    private static final String LOG_TAG = RecommendationsFragment.class.getSimpleName();
    /**
     * Formats to "type:video" and is sent as the filter of every recommendations request, so only
     * video resources are asked for.
     */
    private static final String TYPE_FILTER = String.format("type:%s", "video");

    private String watchedVideoUid;
    /**
     * Read when a request is posted, so setQuantityToRecommend only affects requests posted after
     * it is called.
     */
    private int quantityToRecommend = 16;
    private RemoteVideoItemDescription watchedVideoDescription;
    private LoadingPageMenuFragment<ViewControl> recommendationsMenu;
    private RecommendationVideoMenuAdapter recommendationsAdapter;
    private EventBus eventBus = EventBus.getDefault();
    /**
     * Placeholder decoded in init; it is shown whenever the remote icon cannot be loaded and is
     * recycled in dismiss.
     */
    private Bitmap previewBitmap = null;
    /**
     * The one texture drawn by thumbnailControl; swapping its bitmap changes the thumbnail without
     * rebuilding the control.
     */
    private SharedTexture sharedTexture = new SharedTexture();
    protected int status = 0;
    private ImageControl thumbnailControl = null;
    private CommentsListFragment commentsFragment;
    private OnControlClick replyClickListener = null;
    private OnControlClick composeCommentListener = null;
    private OnRemoteVideoClickListener remoteVideoClickListener = null;
    /**
     * 0.5 gives the comments column and the recommendations column equal widths.
     */
    private float splitRatio = .5f;
    /**
     * Defaults only; init recomputes both from the fragment height, keeping a 5:3 ratio.
     */
    private float previewWidth = 5.0f;
    private float previewHeight = 3.0f;

    public RecommendationsFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Downloads the watched video's icon on a new thread and puts it into the shared texture,
     * sizing the thumbnail to the result.
     */
    private void loadPreviewImage() {
        new Thread(() -> {
            Bitmap bitmap;
            try {
                // Any exception here, such as a malformed URL, a network error or a stream
                // problem, is logged and treated as a missing bitmap.
                URL url = new URL(watchedVideoDescription.getIcon());
                final URLConnection urlConnection = url.openConnection();
                urlConnection.connect();
                InputStream inputStream = urlConnection.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
            } catch (Exception e) {
                FdLog.e(LOG_TAG, e);
                bitmap = null;
            }

            // decodeStream can also return null for data it cannot decode, so both paths end here.
            // The placeholder is shown square (previewHeight by previewHeight); a real icon gets
            // the full 5:3 previewWidth by previewHeight.
            if (bitmap == null) {
                sharedTexture.setBitmap(previewBitmap, false);
                thumbnailControl.setSize(previewHeight, previewHeight);
            } else {
                sharedTexture.setBitmap(bitmap, true);
                thumbnailControl.setSize(previewWidth, previewHeight);
            }
        }).start();
    }

    @Override
    public void dismiss() {
        // The isRecycled check and nulling the field keep a repeated dismiss from recycling the
        // same bitmap twice.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
            previewBitmap = null;
        }

        // The texture is deleted before super.dismiss so that it is released along with the
        // fragment.
        sharedTexture.deleteTexture();

        super.dismiss();
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    /**
     * Returns null when the fragment has no resources manager.
     */
    public Resources getResources() {
        final ResourcesManager resourcesManager = getResourcesManager();
        return (resourcesManager != null ? resourcesManager.getResources() : null);
    }

    @Override
    public void init() {
        super.init();

        final ResourcesManager resourcesManager = getResourcesManager();
        final float width = getWidth();
        final float height = getHeight();
        // Worked example for height 10: the preview band is 3.0 high, padding 0.6, previewWidth
        // 3.0 and previewHeight 1.8.
        final float previewRegionHeight = height * 0.3f;
        final float previewRegionPadding = previewRegionHeight * 0.2f;
        previewWidth = previewRegionPadding * 5.0f;
        previewHeight = previewRegionPadding * 3.0f;
        // The thumbnail shows this placeholder until loadPreviewImage replaces it.
        previewBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.video_preview_icon);
        sharedTexture.setBitmap(previewBitmap, false);

        // For a width of 20 and ratio 0.5, each column is 10 wide and rightHalfWidth is 5, the
        // centre of the right column relative to its left edge.
        final float leftWidth = width * splitRatio;
        final float rightWidth = width * (1 - splitRatio);
        final float rightHalfWidth = rightWidth * 0.5f;
        final float controlsRegionHeight = height - previewRegionHeight;

        Control background = ControlsBuilder.createRectangle(
                0, 0, 0.2f,
                0, 0,
                width, height,
                0xFF1F1F1F,
                false
        );
        background.setClickable(false);
        addControl(background);

        // Sort index 2 draws this darker band above the full background.
        Control upperBackground = ControlsBuilder.createRectangle(
                0, 0, 0.1f,
                0, 0,
                width, previewRegionHeight,
                0xFF151515,
                false
        );
        upperBackground.setSortIndex(2);
        upperBackground.setClickable(false);
        addControl(upperBackground);

        // A thin vertical line at x = leftWidth, centred in the controls region and 90% of its
        // height, separating the two columns.
        Control rightSplitterLine = ControlsBuilder.createRectangle(
                leftWidth, previewRegionHeight + controlsRegionHeight * 0.5f, 0.0f,
                0.5f, 0.5f,
                0.05f, controlsRegionHeight * 0.9f,
                0x80FFFFFF,
                false
        );
        addControl(rightSplitterLine);

        // Centre of the thumbnail slot: padding plus half the preview width. With the numbers
        // above that is (2.1, 1.5).
        float menuX = previewRegionPadding + previewWidth * 0.5f;
        float menuY = previewRegionHeight * 0.5f;
        // Starts square, like the placeholder; loadPreviewImage resizes it once the download
        // finishes.
        thumbnailControl = ControlsBuilder.createImageControl(
                menuX, menuY, -0.1f,
                0.5f, 0.5f,
                previewHeight, previewHeight,
                2,
                sharedTexture
        );
        thumbnailControl.setFocusable(false);
        addControl(thumbnailControl);

        // Text starts one padding after the thumbnail's right edge, for example 0.6 + 0.6 + 3.0 =
        // 4.2, and runs until one padding from the right edge.
        float newSetsX = previewRegionPadding + previewRegionPadding + previewWidth;
        String right_now_text = getResources().getString(R.string.video_recommendations_you_just_watched);
        // This label and the title box below share the anchor point (newSetsX, menuY). The y
        // pivots 1.0 and 0.0 put one on each side of the band's midline.
        addControl(ControlsBuilder.createTextboxControl(
                newSetsX, menuY,
                0.0f,
                0.0f, 1.0f,
                width - newSetsX - previewRegionPadding, 0.8f,
                -1,
                2,
                right_now_text));
        addControl(ControlsBuilder.createTextboxControl(
                newSetsX, menuY,
                0.0f,
                0.0f, 0.0f,
                width - newSetsX - previewRegionPadding, 1.6f,
                -1,
                2,
                String.format(Locale.getDefault(), "\"%S\"", watchedVideoDescription.getTitle())
        ));

        // Centred on the same point as the thumbnail and sorted above it (3 over 2), so it
        // overlays the preview. replyClickListener is captured here, so setOnReplyClickListener
        // must be called before init.
        final ButtonControl replayButton = ControlsBuilder.createButton(
                menuX, menuY,
                -0.2f,
                0.5f, 0.5f,
                1.5f, 1.5f,
                resourcesManager.getSprite("replay_btn_normal"),
                resourcesManager.getSprite("replay_btn_pressed"),
                0, replyClickListener
        );
        replayButton.setSortIndex(3);
        addControl(replayButton);

        // Placed 0.1 below the replay button's bottom edge and centred on its x.
        final TextboxControl replayText = ControlsBuilder.createTextboxControl(
                replayButton.getX(), replayButton.getBottom() + 0.1f,
                -0.2f,
                0.5f, 0.0f,
                previewWidth, 0.64000005f,
                -1,
                3,
                getResources().getString(R.string.video_recommendations_replay));
        replayText.setGravityCenter();
        addControl(replayText);


        // Each column header is centred over its own column at the same height.
        float commentsMenuX = leftWidth / 2.0f;
        final float menusY = 0.7f + previewRegionHeight;
        float recommendedMenusX = leftWidth + rightHalfWidth;
        String commentText = getResources().getString(R.string.video_recommendations_comments);
        TextboxControl commentsLabel = ControlsBuilder.createTextboxControl(
                commentsMenuX, menusY,
                0.0f,
                0.5f, 0.5f,
                leftWidth, 0.8f,
                -1,
                2,
                commentText);
        commentsLabel.setGravityCenter();
        addControl(commentsLabel);
        TextboxControl recommendedMenusLabel = ControlsBuilder.createTextboxControl(
                recommendedMenusX, menusY,
                0.0f,
                0.5f, 0.5f,
                rightWidth, 0.8f,
                -1,
                2,
                getResources().getString(R.string.video_recommendations_watch_next));
        recommendedMenusLabel.setGravityCenter();
        addControl(recommendedMenusLabel);

        commentsFragment = new CommentsListFragment(getBravebexContext());
        // Starts 1.4 below the preview band. Its height also leaves 0.8 plus 1.4 at the bottom,
        // the latter matching the compose button height.
        ControlsBuilder.setBaseProperties(
                commentsFragment,
                0, previewRegionHeight + 1.4f,
                0,
                0, 0,
                leftWidth, controlsRegionHeight - 1.4f - 0.8f - 1.4f
        );
        commentsFragment.setHolderLayout(R.layout.youtube_single_message_small_text);
        commentsFragment.setRows(4);
        commentsFragment.setDisableWhenTransparent(true);
        commentsFragment.setEventBus(eventBus);
        // Uses watchedVideoUid, so setWatchedVideoUid must run before init.
        commentsFragment.setResourceUid(watchedVideoUid);
        commentsFragment.setSortIndex(3);
        addControl(commentsFragment);
        commentsFragment.setEventBus(eventBus);

        // Puts the compose button's centre 1.1 above the bottom edge.
        float buttonY = height - 0.7f - 0.4f;
        float buttonHeight = 1.4f;
        ViewControl composeCommentButton = ControlsBuilder.createSimpleButton(
                getBravebexContext(),
                commentsMenuX, buttonY,
                0.0f,
                0.5f, 0.5f,
                leftWidth * 0.7f, buttonHeight,
                18.0f,
                2,
                -1,
                getResourcesManager().getResources().getString(R.string.video_recommendations_write_a_comment),
                R.drawable.button_orange_background,
                0,
                composeCommentListener,
                null
        );
        addControl(composeCommentButton);

        // remoteVideoClickListener is read at this point, so setOnRemoteVideoClickListener only
        // takes effect if called before init.
        recommendationsAdapter = new RecommendationVideoMenuAdapter(getBravebexContext(),parent, 3, 2, remoteVideoClickListener);

        // First request. onStart posts the same request again whenever the adapter is still null
        // or empty.
        eventBus.post(new RecommendationsRequestEvent(watchedVideoUid, quantityToRecommend, "score,title,icon,created,metaTags,type", TYPE_FILTER));

        recommendationsMenu = new LoadingPageMenuFragment<>(getBravebexContext());

        // Fills the right column from 1.4 below the preview band to the bottom of the fragment.
        ControlsBuilder.setBaseProperties(
                recommendationsMenu,
                leftWidth, previewRegionHeight + 1.4f,
                0,
                0, 0,
                rightWidth, controlsRegionHeight - 1.4f);
        recommendationsMenu.setAdapter(recommendationsAdapter);
        recommendationsMenu.setMenuPadding(0.0f, 1.0f, 0.0f, 1.0f);
        recommendationsMenu.setItemPadding(0.4f);
        recommendationsMenu.setArrowYOffset(-1.0f);
        recommendationsMenu.setDisableWhenTransparent(true);
        // Sort index 100 draws the recommendations menu above every other control in this
        // fragment.
        recommendationsMenu.setSortIndex(100);

        addControl(recommendationsMenu);
    }

    /**
     * Received through EventBus's onEvent convention, and only while registered between onStart
     * and onStop. The menu status is updated first; items change only on status 1 (loaded).
     */
    public void onEvent(RecommendationsReceivedEvent event) {
        try {
            updateMenuStatus(event);
            switch (event.getStatus()) {
                // loaded
                case 1:
                    List<ResourceModel> recommendations = event.getRecommendations();
                    // An empty result is replaced with a fresh empty list before it is handed to
                    // the adapter.
                    if (recommendations.size() == 0) {
                        recommendationsAdapter.setItems(new ArrayList<>());
                    } else {
                        recommendationsAdapter.setItems(recommendations);
                    }
                    break;
            }
            // Runs for every status, so the menu refreshes even when no items changed. Any
            // exception is logged and not thrown to the bus.
            recommendationsMenu.resetDataset();
        } catch (Exception e) {
            FdLog.e(LOG_TAG, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The check lets onStart run repeatedly without registering the same subscriber twice.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // Fetches the thumbnail again on every start.
        loadPreviewImage();
        // Re-requests only when there is nothing to show, so a restart after a successful load
        // keeps the existing items.
        if (recommendationsAdapter == null || recommendationsAdapter.getCount() <= 0) {
            eventBus.post(new RecommendationsRequestEvent(watchedVideoUid, quantityToRecommend, "score,title,icon,created,metaTags,type", TYPE_FILTER));
        }
    }

    @Override
    public void onStop() {
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        super.onStop();
    }

    public void setEventBus(EventBus eventBus) {
        // Call before init so that the comments list, the requests and the registration in onStart
        // all use the same bus.
        this.eventBus = eventBus;
    }

    public void setOnComposeCommentListener(OnControlClick listener) {
        composeCommentListener = listener;
    }

    public void setOnRemoteVideoClickListener(OnRemoteVideoClickListener listener) {
        remoteVideoClickListener = listener;
    }

    public void setOnReplyClickListener(OnControlClick listener) {
        replyClickListener = listener;
    }

    public void setQuantityToRecommend(int quantity) {
        quantityToRecommend = quantity;
    }

    public void setWatchedVideoDescription(RemoteVideoItemDescription watchedVideoDescription) {
        this.watchedVideoDescription = watchedVideoDescription;
    }

    public void setWatchedVideoUid(String videoUid) {
        watchedVideoUid = videoUid;
    }

    // Event status: 0 loading, 1 loaded, 2 failed, 3 not authorized
    private void updateMenuStatus(RecommendationsReceivedEvent event) {
        // Only statuses 0 to 3 are mapped; any other value leaves the menu's current status
        // unchanged.
        switch (event.getStatus()) {
            case 1:
                recommendationsMenu.setStatus(LoadingPageMenuFragment.Companion.getSTATUS_LOADED());
                break;
            case 2:
                recommendationsMenu.setStatus(LoadingPageMenuFragment.Companion.getSTATUS_FAILED());
                break;
            case 3:
                recommendationsMenu.setStatus(LoadingPageMenuFragment.Companion.getSTATUS_NOT_AUTHORIZED());
                break;
            case 0:
                recommendationsMenu.setStatus(LoadingPageMenuFragment.Companion.getSTATUS_LOADING());
                break;
        }
    }
}
