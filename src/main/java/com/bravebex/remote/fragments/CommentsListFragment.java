/*
 * Shows a paged list of comments for one resource, each with the author's name, message, age,
 * avatar and an optional emoji. init builds a PaginationLoadingPageMenuFragment with the adapter
 * from createAdapter. When the menu needs a page it calls request, which posts a
 * SocialRequestEvent on the event bus. Replies come back as SocialCommentsEvent to onEvent, which
 * sets the menu status, stores the page's items and total, and refreshes. Bus registration follows
 * onStart and onStop. The layout, emoji size and resource uid must be set before init and onStart
 * read them.
 */
package com.bravebex.remote.fragments;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlTouch;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.SpriteControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AnimationPageMenuAdapter;
import com.bravebex.basevr.fragments.menus.LoadingPageMenuFragment;
import com.bravebex.basevr.fragments.menus.PaginationLoadingPageMenuFragment;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.TouchInfo;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.networking.events.SocialCommentsEvent;
import com.bravebex.networking.events.SocialRequestEvent;
import com.bravebex.networking.model.ProfileItem;
import com.bravebex.networking.model.ResourceItem;
import com.bravebex.networking.services.ConstantsNetworkConfiguration;
import com.bravebex.social.tools.AvatarTools;
import com.bravebex.video.R;
import com.bravebex.video.components.ImageLoaderByViewId;

import de.greenrobot.event.EventBus;

import java.util.Locale;

public class CommentsListFragment extends FrameLayout {

    private static final String logTag = "CommentsListFragment";

    /**
     * Replace this only while stopped: onStart and onStop register and unregister on whichever bus
     * the field holds at that moment.
     */
    private EventBus eventBus = EventBus.getDefault();

    /**
     * Shared by every holder the adapter creates, to inflate the row layout.
     */
    private final LayoutInflater inflater = LayoutInflater
            .from(getResourcesManager().getContext());

    private PaginationLoadingPageMenuFragment<ResourceItem, ResourceItemHolder> commentsMenu;

    private int holderLayout = R.layout.youtube_single_message;
    private int rows = 5;
    private float emotionSize = 1f;
    private String resourceUid;

    /**
     * Given the view id R.id.image. bindControl passes it each holder's view together with the
     * creator's avatar URL.
     */
    private ImageLoaderByViewId imageLoader = new ImageLoaderByViewId(
            getResourcesManager(), R.id.image);


    public CommentsListFragment(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Builds a single-column adapter whose row count follows the rows field and whose items come
     * from commentsMenu, so it is only usable after init has created the menu.
     */
    private AnimationPageMenuAdapter<ResourceItemHolder> createAdapter() {
        return new AnimationPageMenuAdapter<ResourceItemHolder>(parent) {

            private ResourcesManager resourcesManager = CommentsListFragment.this.getResourcesManager();

            @Override
            public int getColumns() {
                return 1;
            }

            @Override
            public int getRows() {
                return CommentsListFragment.this.rows;
            }

            @Override
            public int getCount() {
                return commentsMenu.getItems().size();
            }

            @Override
            public ResourceItemHolder createControl(final float itemWidth,
                                                    final float itemHeight) {
                // Holders are created hidden. The layout id and emoji size are copied now and read
                // in the holder's init, so later changes to holderLayout or emotionSize only
                // affect holders created afterwards.
                ResourceItemHolder holder = new ResourceItemHolder(inflater,
                        CommentsListFragment.this.getBravebexContext());
                holder.setLayoutId(holderLayout);
                holder.setEmotionSize(emotionSize);
                holder.setVisible(false);

                // Gives the holder its item size, which its init uses for the view, the sprite and
                // the divider.
                ControlsBuilder.setBaseProperties(holder, 0f, 0f, 0f, 0.5f, 0.5f,
                        itemWidth, itemHeight);

                return holder;
            }

            @Override
            public void bindControl(@NonNull final ResourceItemHolder itemControl,
                                    final int itemIndex, final int indexInPage) {
                ResourceItem item = commentsMenu.getItems().get(itemIndex);

                // An item missing the outer payload, the nested "payload" Bundle, a creator name
                // or a creator uid is skipped. Its holder keeps its current visibility, which is
                // hidden after createControl or unbindControl.
                Bundle item_bundle = item.getPayload();
                if (item_bundle == null) {
                    return;
                }

                Bundle bundle = item_bundle.getBundle("payload");
                String fullName = item.getCreator();
                String fullNameUid = item.getCreatorUid();

                if (bundle == null || fullName == null || fullNameUid == null) {
                    return;
                }

                // The emoji name selects a sprite with an "_active" suffix, so "smile" looks up
                // "smile_active". An empty or missing name, or a null lookup, makes the sprite
                // transparent at once instead of fading it in.
                String emotionName = bundle.getString("emoji", null);
                Sprite emotionSprite = TextUtils.isEmpty(emotionName) ? null :
                        this.resourcesManager.getSprite(String.format(Locale.ENGLISH, "%s_active", emotionName));
                itemControl.spriteControl.setSprite(emotionSprite);
                if (emotionSprite == null) {
                    itemControl.spriteControl.setAlpha(0f);
                } else {
                    itemControl.spriteControl.setTargetAlpha(1f);
                }

                TextView textFullName = (TextView) itemControl.viewControl
                        .findViewById(R.id.fullName);
                textFullName.setText(fullName);

                TextView textMessage = (TextView) itemControl.viewControl
                        .findViewById(R.id.message);
                textMessage.setText(bundle.getString("message", ""));

                TextView textDuration = (TextView) itemControl.viewControl
                        .findViewById(R.id.duration);
                textDuration.setText(Utilities.getReadableDuration(item
                        .getCreated()));
                // The ProfileItem only carries the creator uid into the avatar URL lookup.
                ProfileItem profileItem = new ProfileItem();
                profileItem.setUid(fullNameUid);

                String url = AvatarTools.INSTANCE.getAvatarByUserId(
                        ConstantsNetworkConfiguration.INSTANCE, profileItem.getUid());
                imageLoader.requestImage(itemControl.viewControl, url);
                itemControl.viewControl.invalidateView();

                // The divider shows only when the item is neither in the page's last row nor the
                // list's last item. With one column and 5 rows, indexInPage 4 gives 4 < 4, which
                // is false, so no divider. Item 2 at indexInPage 2 in a list of 10 gives true.
                itemControl.dispatchStartStop(indexInPage / getColumns() < getRows() - 1 && itemIndex < getCount() - 1);
                itemControl.setVisible(true);
            }

            @Override
            public void unbindControl(@NonNull final ResourceItemHolder holder) {
                TextView textFullName = (TextView) holder.viewControl
                        .findViewById(R.id.fullName);
                textFullName.setText("");

                TextView textMessage = (TextView) holder.viewControl
                        .findViewById(R.id.message);
                textMessage.setText("");

                TextView textDuration = (TextView) holder.viewControl
                        .findViewById(R.id.duration);
                textDuration.setText("");

                holder.viewControl.invalidateView();
                holder.spriteControl.setSprite(null);
                holder.setVisible(false);
            }

            // Left empty: removing a holder needs no cleanup in this adapter.
            @Override
            public void removeControl(@NonNull final ResourceItemHolder holder) {
            }

        };
    }

    /**
     * Refreshes the menu state and then its controls. It is called after init, after onStart's
     * page request and after events that change the status.
     */
    private void update() {
        commentsMenu.update();
        commentsMenu.updateControls();
    }

    public float getEmotionSize() {
        return emotionSize;
    }

    @Override
    public EventBus getEventBus() {
        return eventBus;
    }

    public int getHolderLayout() {
        return holderLayout;
    }

    public String getResourceUid() {
        return resourceUid;
    }

    public int getRows() {
        return rows;
    }

    @Override
    public void init() {
        super.init();

        float width = getWidth();
        float height = getHeight();

        // Built at this fragment's full size. It must exist before onStart, which requests the
        // current page through it.
        commentsMenu = new PaginationLoadingPageMenuFragment<>(getBravebexContext());
        commentsMenu.setSize(width, height);
        commentsMenu.setAdapter(createAdapter());
        commentsMenu.setItemPadding(0);
        commentsMenu.setEmptyListMessage(getResourcesManager().getString(
                R.string.video_comments_empty));
        commentsMenu.setErrorMessage(getResourcesManager().getString(
                R.string.video_comments_error));
        // The menu chooses the page and the page size, and request sends them out over the event
        // bus.
        commentsMenu
                .setListener(new PaginationLoadingPageMenuFragment.onRequestItemsListener() {
                    @Override
                    public void onRequestItems(int page, int per_page) {
                        CommentsListFragment.this.request(page, per_page);
                    }
                });
        addControl(commentsMenu);

        update();
    }

    public void onEvent(final SocialCommentsEvent event) {
        try {
            Bundle bundle = event.getBundle();
            // A missing "page" reads as 0. A null Bundle throws, and the exception is only logged
            // below.
            int requestPage = bundle.getInt("page");

            // The status is taken from the event only for the first page or while the menu is
            // still loading, so a failed later page does not replace the status of a list already
            // showing.
            boolean needUpdate = requestPage == 1
                    || commentsMenu.getStatus() == LoadingPageMenuFragment.Companion.getSTATUS_LOADING();
            if (needUpdate) {
                commentsMenu.setStatus(event.getStatus());
            }

            // Items are stored whenever the menu is not loading, keyed by the requested page;
            // status 1 counts as loaded. Example: a loaded page 2 arriving while the menu is
            // already loaded adds its items and total but skips update, because needUpdate is
            // false.
            if (commentsMenu.getStatus() != LoadingPageMenuFragment.Companion.getSTATUS_LOADING()) {
                switch (event.getStatus()) {
                    // loaded
                    case 1:
                        commentsMenu.addItems(requestPage, event.getList());
                        commentsMenu.setTotalSize(event.getTotal());
                        break;
                }
            }
            if (needUpdate) {
                update();
            }
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            if (!eventBus.isRegistered(this)) {
                // Sticky registration delivers the last sticky-posted event of a handled type at
                // once. The current page is then requested again so the list is refreshed after
                // each start.
                eventBus.registerSticky(this);
            }
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }
        commentsMenu.requestWithPageIndex(commentsMenu.getIndexPage());
        update();
    }

    @Override
    public void onStop() {
        try {
            // Unregisters before the parent stops, so no comment events arrive while stopped.
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }
        super.onStop();
    }

    /**
     * Posts a request for one page of comments on resourceUid, with page, per_page and sort keys.
     * onEvent later reads the page number back from the reply's Bundle.
     */
    public void request(int page, int per_page) {
        Bundle bundle = new Bundle();
        bundle.putInt("page", page);
        bundle.putInt("per_page", per_page);
        bundle.putString("resourceid", resourceUid);
        bundle.putString("sort", "-created");
        eventBus.post(new SocialRequestEvent(
                11, 0, bundle));
    }

    public void setEmotionSize(float emotionSize) {
        this.emotionSize = emotionSize;
    }

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    /**
     * Read when holders are created, so set it before init.
     */
    public void setHolderLayout(int holderLayout) {
        this.holderLayout = holderLayout;
    }

    /**
     * Read by every request, so set it before onStart triggers the first one.
     */
    public void setResourceUid(String resourceUid) {
        this.resourceUid = resourceUid;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    /**
     * One comment row: an inflated Android layout shown through a ViewControl, an emoji sprite and
     * a thin divider below. setLayoutId and setEmotionSize must come before init, and init must
     * come before dispatchStartStop, which uses the divider that init creates.
     */
    private static class ResourceItemHolder extends FrameLayout implements OnControlTouch {

        private final LayoutInflater inflater;
        private int layoutId;
        private float emotionSize = 1f;
        private ViewControl viewControl = null;
        private SpriteControl spriteControl = null;
        private RectangleControl dividerControl = null;

        public ResourceItemHolder(final LayoutInflater inflater,
                                  @NonNull final BravebexContext bravebexContext) {
            super(bravebexContext);
            this.inflater = inflater;
        }

        @Override
        public void init() {
            super.init();

            setAlpha(1);
            float width = getWidth();
            float height = getHeight();

            viewControl = new ViewControl(getBravebexContext());
            viewControl.setFixedSize(width, height);
            viewControl.setAlpha(1);
            viewControl.setDisableWhenTransparent(true);
            viewControl.setView(inflater.inflate(layoutId, null));

            addControl(viewControl);

            spriteControl = new SpriteControl();
            spriteControl.setDisableWhenTransparent(true);
            // The emoji position is derived from the row height and the emoji size, so height 2
            // and size 1 give x 1.5 and y 1.35, at z -0.2. It starts transparent until bindControl
            // fades it in.
            ControlsBuilder.setBaseProperties(spriteControl, height - emotionSize / 2, height - emotionSize * 0.65f,
                    -0.2f, 0.5f, 0.5f, emotionSize, emotionSize);
            spriteControl.setSortIndex(1);
            spriteControl.setAlpha(0f);
            addControl(spriteControl);

            // The divider spans the full row width at y equal to the row height and is 0.05 thick.
            dividerControl = ControlsBuilder.createRectangle(0f, height, -0.02f, 0f, 1f, width, 0.05f, 0xA0000000, false);
            addControl(dividerControl);

            // All three children route touches to this holder, whose onTouchEvent logs them and
            // defers to FrameLayout.
            viewControl.setOnTouchListener(this);
            spriteControl.setOnTouchListener(this);
            dividerControl.setOnTouchListener(this);
        }

        @Override
        public boolean onTouchEvent(@NonNull final TouchInfo touchInfo, @Nullable final Control control) {
            FdLog.d("ResourceItemHolder", "onTouchEvent " + touchInfo);
            return super.onTouchEvent(touchInfo, control);
        }

        public void setEmotionSize(final float emotionSize) {
            this.emotionSize = emotionSize;
        }

        public void setLayoutId(final int layoutId) {
            this.layoutId = layoutId;
        }

        /**
         * Shows or hides only the divider. Passing true means another row follows on the same
         * page.
         */
        public void dispatchStartStop(boolean commentItemIsStarted) {
            dividerControl.setVisible(commentItemIsStarted);
        }
    }
}
