/*
 * Shows a market app list as a 5-by-3 grid of tiles, with a search bar, paging arrows and a status
 * overlay. init builds every control and registers on the default EventBus. requestItems posts a
 * MarketRequestEvent, and onEvent takes the reply from a MarketListEvent into status and items.
 * update then redraws the arrows, the status text and the overlay from those two fields. The menu
 * adapter turns items into tiles and loads each icon through Picasso into a Target kept in
 * pendingTargets. init must run before update, requestItems or onSearchTextChanged, because they
 * use controls that are null until then.
 */
package com.bravebex.market.fragments;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.ImageProvider;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.basevr.controls.menus.AbstractMenuAdapter;
import com.bravebex.basevr.events.SoundEvent;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.scenes.SimpleInputScene;
import com.bravebex.basevr.scenes.SimpleInputSceneBuilder;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.events.ActionTrackerEvent;
import com.bravebex.market.R;
import com.bravebex.market.data.ShortAppInfo;
import com.bravebex.market.events.MarketListEvent;
import com.bravebex.market.events.MarketRequestEvent;
import com.bravebex.market.scenes.DetailsScene;
import com.bravebex.market.views.RatingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class AppsFragment extends FrameLayout implements OnControlClick {
    private final static String logTag = AppsFragment.class.getSimpleName();
    /**
     * Selects which list this fragment shows: onEvent accepts only events whose isFeatured
     * matches, and requestItems sends it to the request as 1 or 0.
     */
    private boolean featured = false;
    private RectangleControl overlay = null;
    private TextboxControl statusText = null;
    private ButtonControl leftArrow = null;
    private ButtonControl rightArrow = null;
    private AbstractColumnsMenuControl<ViewControl> menu = null;
    /**
     * Drives update: 1 means loaded, 2 means the overlay offers a retry on touch, and any other
     * value shows the loading text.
     */
    private int status = 0;
    /**
     * Null or empty while nothing is loaded; requestItems and onSearchTextChanged reset it to null
     * before asking again.
     */
    public ArrayList<ShortAppInfo> items = null;
    private int thumbWidth = 128;
    private int thumbHeight = 128;
    /**
     * Holds a strong reference to each icon Target while Picasso loads it, since Picasso keeps
     * Targets only weakly; each callback that ends a load removes its own Target.
     */
    private HashSet<Target> pendingTargets = new HashSet<>();
    private final LayoutInflater inflater;
    private final Picasso picasso;
    private final Handler handler;
    private float searchBarHeight = 2.5f;
    private RectangleControl searchBar = null;
    private TextboxControl searchHint = null;
    private ButtonControl clearButton = null;
    /**
     * Current search text; empty means no filter, and then requestItems sends no "query" key.
     */
    private String query = "";
    private EventBus eventBus = EventBus.getDefault();

    public AppsFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
        ResourcesManager resourcesManager = bravebexContext.getResourcesManager();
        Context context = resourcesManager.getContext();

        inflater = LayoutInflater.from(context);
        picasso = Picasso.get();
        // Bound to the main looper so the Picasso calls queued in loadIcon run on the UI thread.
        handler = new Handler(Looper.getMainLooper());

        featured = false;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    private AbstractMenuAdapter<ViewControl> createAdapter() {
        return new AbstractMenuAdapter<ViewControl>() {
            @Override
            public int getCount() {
                // The adapter reads the fragment's live items field, so replacing items and
                // calling menu.notifyDataSetInvalidate is what refreshes the grid.
                return items == null ? 0 : items.size();
            }

            @Override
            public ViewControl createControl(float width, float height) {
                // New tiles start hidden and fully transparent; bindControl makes them visible
                // only once they hold data.
                final ViewControl control = new ViewControl(getBravebexContext());
                control.setAlpha(0.0f);
                control.setPivot(0.5f, 0.5f);
                control.setVisible(false);
                control.setFixedSize(width, height);
                // Inflated with no parent, so the layout belongs only to this ViewControl.
                control.setView(inflater.inflate(R.layout.market_app_item, null));
                return control;
            }

            @Override
            public void bindControl(ViewControl control, final int position) {
                final ShortAppInfo shortAppInfo = items.get(position);
                final TextView title = (TextView) control.findViewById(R.id.title);
                title.setText(shortAppInfo.getTitle());
                final RatingView ratingView = (RatingView) control.findViewById(R.id.rating);
                // Maps the score onto the 0 to 1 range of the rating view, for example a score of
                // 4 gives 0.8.
                ratingView.setScore(((double) shortAppInfo.getScore()) / 5.0f);
                control.setOnClickListener(new OnControlClick() {
                    @Override
                    public void click(Control control) {
                        // Captures the bound position, so a tap resolves against items at click
                        // time; onItemClicked checks the range because items may have been
                        // replaced since then.
                        onItemClicked(position);
                    }
                });
                final ImageView imageView = (ImageView) control.findViewById(R.id.icon);
                loadIcon(imageView, control, shortAppInfo.getIcon());
                // Redraws the Android view into the control after the title, rating and icon have
                // changed.
                control.invalidateView();
                control.setVisible(true);
            }

            private void loadIcon(final ImageView imageView, final ViewControl control,
                    String cover) {
                final Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(final Bitmap bitmap,
                            final Picasso.LoadedFrom loadedFrom) {
                        // Drops the strong reference first, so the Target is released even when
                        // the tag check below rejects a stale load.
                        pendingTargets.remove(this);

                        // A recycled tile may already be bound to another item; only the Target
                        // that is still stored as the view's tag may draw.
                        if (imageView.getTag(R.id.icon) != this) {
                            return;
                        }

                        try {
                            if (bitmap != null) {
                                imageView.setImageBitmap(bitmap);
                            } else {
                                // A null bitmap falls back to the default market icon.
                                imageView.setImageResource(R.drawable.market_preview_icon);
                            }

                            control.invalidateView();
                            control.setVisible(true);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onBitmapFailed(final Exception exception, final Drawable errorDrawable) {
                        pendingTargets.remove(this);

                        if (imageView.getTag(R.id.icon) != this) {
                            return;
                        }

                        try {
                            // errorDrawable comes from the error(...) request option, which here
                            // is the default market icon.
                            imageView.setImageDrawable(errorDrawable);

                            control.invalidateView();
                            control.setVisible(true);
                        } catch (Exception e) {
                        }

                    }

                    @Override
                    public void onPrepareLoad(final Drawable placeHolderDrawable) {
                        if (imageView.getTag(R.id.icon) != this) {
                            return;
                        }

                        try {
                            imageView.setImageDrawable(placeHolderDrawable);

                            control.invalidateView();
                            control.setVisible(true);
                        } catch (Exception e) {
                        }

                    }
                };

                // Only the latest target bound to this image view may update it.
                imageView.setTag(R.id.icon, target);

                // A null or blank cover leaves url null or empty, which skips the load and shows
                // the default icon below.
                final String url = cover == null ? null : cover.trim();

                if (!TextUtils.isEmpty(url)) {
                    try {
                        final Uri uri = Uri.parse(url);
                        // Added before the post, so the Target stays referenced until Picasso
                        // calls it back.
                        pendingTargets.add(target);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Requests a 128-by-128 image scaled to fit inside the
                                    // thumbnail, with no fade and RGB_565 to halve memory per
                                    // pixel compared with ARGB_8888.
                                    picasso.load(uri)
                                            .placeholder(R.drawable.market_preview_icon)
                                            .error(R.drawable.market_preview_icon)
                                            .resize(thumbWidth, thumbHeight)
                                            .centerInside().noFade()
                                            .config(Bitmap.Config.RGB_565)
                                            .into(target);
                                } catch (Exception e) {
                                    FdLog.e(checkVisibility(), e);
                                }
                            }
                        });

                        // Skips the default-icon line below; Picasso's placeholder covers the time
                        // until the load ends.
                        return;
                    } catch (Exception e) {
                        // Reached when Uri.parse throws; the Target stays in pendingTargets and
                        // the tile falls through to the default icon.
                        FdLog.e(checkVisibility(), e);
                    }
                }

                imageView.setImageResource(R.drawable.market_preview_icon);
            }

            @Override
            public void unbindControl(ViewControl control) {
                final TextView title = (TextView) control.findViewById(R.id.title);
                title.setText("");
                final RatingView ratingView = (RatingView) control.findViewById(R.id.rating);
                ratingView.setScore(0);
                final ImageView imageView = (ImageView) control.findViewById(R.id.icon);
                imageView.setImageResource(R.drawable.market_preview_icon);
                control.invalidateView();
                control.setVisible(false);
            }

            @Override
            public void removeControl(ViewControl control) {
            }

            @Override
            public int getColumns() {
                // Together with getRows, gives 15 tiles per page of the columns menu.
                return 5;
            }

            @Override
            public int getRows() {
                return 3;
            }
        };
    }

    private void onItemClicked(int position) {
        // Guards against a tap that arrives after items was cleared or replaced by a shorter list.
        if (items == null || position < 0 || position >= items.size()) {
            return;
        }

        // Plays sound 1 before the details scene opens for the chosen app.
        getEventBus().post(new SoundEvent(1));

        DetailsScene scene = new DetailsScene(getBravebexContext());
        scene.setShortAppInfo(items.get(position));
        getSceneManager().show(scene);
    }

    private void update() {
        boolean hasItems = items != null && !items.isEmpty();

        // Arrows show only when the list loaded with at least one item; in every other case they
        // are fully transparent.
        float arrowsAlpha = status == 1 && hasItems ? 1 : 0;
        rightArrow.setAlpha(arrowsAlpha);
        leftArrow.setAlpha(arrowsAlpha);

        switch (status) {
            case 1:
                // The "empty" text is set for every loaded state, but the alpha rule at the end
                // hides it whenever items exist, so it shows only for a loaded empty list.
                statusText.setText(getResourcesManager().getString(R.string.market_empty));

                if (hasItems) {
                    // Rebinds the grid only when there is data; an empty list was already
                    // invalidated by requestItems.
                    menu.notifyDataSetInvalidate();
                }
                break;
            case 2:
                statusText.setText(getResourcesManager().getString(R.string.market_touch_to_update));
                break;
            default:
                statusText.setText(getResourcesManager().getString(R.string.market_loading));
                break;
        }

        // Only the retry state makes the overlay react to clicks, which routes to click and
        // requestItems.
        overlay.setClickable(status == 2);
        statusText.setAlpha(status == 1 && (items != null && !items.isEmpty()) ? 0.0f : 1.0f);
    }

    @Override
    public void dismiss() {
        // Releases the held Targets so pending icon loads no longer keep them alive after the
        // fragment is dismissed.
        pendingTargets.clear();

        try {
            // The check keeps dismiss safe when init never registered or dismiss runs twice.
            if (eventBus.isRegistered(this)) {
                eventBus.unregister(this);
            }
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }

        super.dismiss();
    }

    @Override
    public void init() {
        super.init();

        // Positions below are in the layout's own units, with x and y the centre of the fragment.
        float width = getWidth();
        float height = getHeight();
        float x = width / 2.0f;
        float y = height / 2.0f;

        final ResourcesManager resourcesManager = getResourcesManager();
        final Resources resources = resourcesManager.getResources();

        overlay = new RectangleControl();
        overlay.setZ(0.2f);
        overlay.setSize(width, height);
        overlay.setColor(0.12f, 0.12f, 0.12f);
        overlay.setAlpha(0.7f);
        overlay.setOnClickListener(this);
        addControl(overlay);

        menu = new AbstractColumnsMenuControl<>(getBravebexContext());
        menu.setSize(25, 18);
        menu.setPivot(0.5f, 0.5f);
        // Centres the grid slightly below the middle and pushes it back in depth, behind the
        // overlay, the arrows and the search bar.
        menu.setPosition(x, y + 0.5f, -1.1f);
        // Per-column depth offsets for the columns menu, with the middle column set furthest
        // forward.
        menu.setZValues(new float[] { 1.0f, 0.5f, 0.0f, 0.5f, 1.0f });
        menu.setAdapter(createAdapter());
        addControl(menu);

        statusText = new TextboxControl();
        statusText.setSize(10, 1);
        statusText.setPivot(0.5f, 0.5f);
        statusText.setPosition(x, y, 0.0f);
        statusText.setGravityCenter();
        statusText.setText(resourcesManager.getString(R.string.market_loading));
        statusText.setAlpha(0);
        addControl(statusText);

        leftArrow = new ButtonControl();
        leftArrow.setNormalSprite(resourcesManager.getSprite("arrow_left_normal"));
        leftArrow.setActiveSprite(resourcesManager.getSprite("arrow_left_pressed"));
        leftArrow.setPivot(0.5f, 0.5f);
        leftArrow.setSize(4.0f, 4.0f);
        leftArrow.setFocusedScale(1.0f);
        leftArrow.setSortIndex(10);
        // The arrows sit 3 units in from each side edge at mid-height; the right one is placed at
        // width - 3.
        leftArrow.setPosition(3.0f, y, -1.0f);
        leftArrow.setAlpha(1.0f);
        leftArrow.setFocusEventsMode(1);
        leftArrow.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                // Pages only when the menu is not already moving to another column, so repeated
                // focus events do not queue several column steps.
                if (menu.getTargetIndex() == menu.getIndex()) {
                    menu.prevColumn();
                }
            }

            @Override
            public void onControlUnfocused(Control control) {

            }
        });
        addControl(leftArrow);

        rightArrow = new ButtonControl();
        rightArrow.setNormalSprite(resourcesManager.getSprite("arrow_right_normal"));
        rightArrow.setActiveSprite(resourcesManager.getSprite("arrow_right_pressed"));
        rightArrow.setAlpha(1.0f);
        rightArrow.setSize(4.0f, 4.0f);
        rightArrow.setPivot(0.5f, 0.5f);
        rightArrow.setSortIndex(10);
        rightArrow.setPosition(width - 3.0f, y, -1.0f);
        rightArrow.setFocusedScale(1.0f);
        rightArrow.setFocusEventsMode(1);
        rightArrow.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control control) {
                if (menu.getTargetIndex() == menu.getIndex()) {
                    menu.nextColumn();
                }
            }

            @Override
            public void onControlUnfocused(Control control) {

            }
        });
        addControl(rightArrow);

        searchBar = new RectangleControl();
        searchBar.setSize(width, searchBarHeight);
        searchBar.setZ(0.1f);
        searchBar.setColor(0.5f, 0.5f, 0.5f);
        searchBar.setAlpha(0.8f);
        searchBar.setOnClickListener(this);
        addControl(searchBar);

        // Vertical centre of the bar, used to line up the search icon, hint text and clear button;
        // with height 2.5 it is top + 1.25.
        float searchBarCenterY = searchBar.getTop() + searchBarHeight / 2;

        ImageControl searchIcon = new ImageControl();
        searchIcon.setSize(2.5f, 2.5f);
        searchIcon.setPivot(0.5f, 0.5f);
        searchIcon.setPosition(2.25f, searchBarCenterY, 0.0f);
        searchIcon.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap getImage() {
                return BitmapFactory.decodeResource(resources, R.drawable.market_search_icon);
            }
        });
        addControl(searchIcon);

        searchHint = new TextboxControl();
        searchHint.setSize(18.0f, 1.5f);
        searchHint.setGravityCenter();
        searchHint.setTextColor(Color.WHITE);
        searchHint.setBackgroundColor(Color.TRANSPARENT);
        searchHint.setPivot(0.5f, 0.5f);
        searchHint.setClickable(false);
        searchHint.setFocusable(false);
        searchHint.setPosition(x, searchBarCenterY, 0.0f);
        addControl(searchHint);

        clearButton = new ButtonControl();
        clearButton.setSize(2.0f, 2.0f);
        clearButton.setPivot(0.5f, 0.5f);
        clearButton.setPosition(width - 2.0f, searchBarCenterY, 0.0f);
        // Starts hidden; updateSearchHint fades it in when a query is set.
        clearButton.setAlpha(0.0f);
        clearButton.setFocusedScale(1.1f);

        clearButton.setOnClickListener(this);
        clearButton.setNormalSprite(resourcesManager.getSprite("icon_close"));
        addControl(clearButton);

        try {
            if (!eventBus.isRegistered(this)) {
                // Sticky registration also delivers the latest sticky MarketListEvent at once, so
                // the fragment can show a list posted before it existed.
                eventBus.registerSticky(this);
            }
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }

        // Sets the initial hint text and clear-button state for the current, normally empty,
        // query.
        updateSearchHint();
    }

    @Override
    public void click(Control control) {
        if (control == clearButton) {
            // Clearing goes through onSearchTextChanged, which reloads only if a query was
            // actually set.
            onSearchTextChanged("");
        } else if (control == searchBar) {
            final SimpleInputScene scene = SimpleInputSceneBuilder.getBuilder()
                    .withBackActionButton()
                    .dismissOnFinish()
                    .withCompletionButtonText(getResourcesManager().getString(R.string.market_search_button))
                    .build(getBravebexContext(), new SimpleInputSceneBuilder.InputFinishListener() {
                        @Override
                        public void onInputFinish(String text) {
                            Bundle bundle = new Bundle();
                            bundle.putString("Query", text);
                            // Logs the search for tracking before applying it; the text is sent as
                            // given, even if it is empty.
                            eventBus.post(new ActionTrackerEvent("Market_Search", bundle));
                            onSearchTextChanged(text);
                        }
                    });
            getSceneManager().show(scene);
        } else if (control == overlay) {
            // Retry path from the "touch to update" overlay; update runs straight after so the
            // grid shows the now-empty list.
            requestItems();
            update();
        }
    }

    public boolean onClick() {
        // Retries only in state 2 and returns true to mark the click as used; in other states it
        // returns false.
        if (status == 2) {
            requestItems();
            return true;
        }

        return false;
    }

    public void onEvent(MarketListEvent event) {
        try {
            // Events for the other list type still trigger update, but leave this fragment's
            // status and items unchanged.
            if (featured == event.isFeatured) {
                status = event.status;
                items = event.items;
            }

            update();
        } catch (Exception e) {
            FdLog.e(logTag, e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requests data only when nothing is loaded; otherwise it just redraws from the list
        // already held.
        boolean hasItems = items != null && !items.isEmpty();

        if (!hasItems) {
            requestItems();
        } else {
            update();
        }
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            // Showing the fragment redraws from the current state, since events may have arrived
            // while it was hidden.
            setAlpha(1.0f);
            update();
        } else {
            setAlpha(0.0f);
        }
    }

    public void onSearchTextChanged(String newText) {
        // Reloads only on a real change: "" to "maps" or "maps" to "map" reload, while "" to null
        // or "maps" to "maps" do nothing, because null and empty count as the same.
        if (TextUtils.isEmpty(query) != TextUtils.isEmpty(newText) ||
                (!TextUtils.isEmpty(query) && !query.equals(newText))) {
            query = newText;
            // Clears the old results at once so the grid does not show matches for the previous
            // query while the new request runs.
            items = null;
            menu.notifyDataSetInvalidate();
            updateSearchHint();
            requestItems();
        }
    }

    static String checkVisibility() {
        // Returns the class log tag, used as the tag for icon-loading errors.
        return logTag;
    }

    private void requestItems() {
        if (FdLog.isAvailable()) {
            // Logs the size of the list being dropped, or -1 when there was none.
            FdLog.d(logTag, "requestItems: " + (items != null ? items.size() : -1));
        }
        items = null;
        // Empties the grid before the request goes out; the reply arrives later through onEvent.
        menu.notifyDataSetInvalidate();

        Bundle bundle = new Bundle();

        if (!TextUtils.isEmpty(query)) {
            bundle.putString("query", query);
        }

        // Sends 1 for the featured list and 0 otherwise, with the query only when it is not empty.
        EventBus.getDefault().post(new MarketRequestEvent(featured ? 1 : 0, bundle));
    }

    private void updateSearchHint() {
        if (TextUtils.isEmpty(query)) {
            // With no query, the clear button fades out and the hint asks for a search in gray;
            // otherwise it shows the query in white.
            clearButton.setTargetAlpha(0.0f);
            searchHint.setText(getResourcesManager().getString(R.string.market_click_for_search));
            searchHint.setTextColor(Color.GRAY);
        } else {
            clearButton.setTargetAlpha(1.0f);
            searchHint.setTextColor(Color.WHITE);
            searchHint.setText(query);
        }
    }
}
