/*
 * Shows an app's market details as a VR scene: a status textbox, a header with title, rating, date
 * and cover icon, a save/run button, two side panels for what's-new plus metadata and for the HTML
 * description, and a three-column screenshot strip with left and right arrows. On start, if no
 * details are held, it posts a MarketRequestEvent for the package given through setShortAppInfo.
 * The reply arrives as a MarketDetailsEvent on the registered EventBus, which sets the load status
 * and, on success, the AppInfo that fills the panels. Each panel is filled both from that event
 * and from its own inflate or render listener, so whichever happens second finds views and data in
 * place. Images load asynchronously through Picasso, and a tag on each image view makes stale
 * results be ignored.
 */
package com.bravebex.market.scenes;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.controls.menus.AbstractColumnsMenuControl;
import com.bravebex.basevr.controls.menus.AbstractMenuAdapter;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.infrastructure.events.ActionTrackerEvent;
import com.bravebex.infrastructure.tools.HtmlUtils;
import com.bravebex.market.R;
import com.bravebex.market.data.AppInfo;
import com.bravebex.market.data.MarketNotificationManager;
import com.bravebex.market.data.MetaInfo;
import com.bravebex.market.data.ScreenshotItem;
import com.bravebex.market.data.ShortAppInfo;
import com.bravebex.market.events.MarketDetailsEvent;
import com.bravebex.market.events.MarketRequestEvent;
import com.bravebex.market.events.OrientationListenerEvent;
import com.bravebex.market.views.RatingView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * setShortAppInfo must be called before onStart, since the details request and the header rating
 * read shortAppInfo directly.
 */
public class DetailsScene extends ActionsScene {
    private static final String TAG = "DetailsScene";

    private final Handler mainHandler;
    private final Picasso picasso;
    private final LayoutInflater layoutInflater;
    /**
     * Itemprop keys whose metadata rows are listed in the info panel; filled once by the static
     * block below and only read afterwards.
     */
    private static final HashSet<String> knownMetaKeys = new HashSet<>();

    private TextboxControl statusTextbox;
    private ViewControl mainControl;
    private ViewControl descriptionControl;
    private ViewControl additionalControl;
    private ViewControl saveButtonControl;
    private AbstractColumnsMenuControl<ViewControl> screenshotsMenu;
    private AbstractMenuAdapter<ViewControl> screenshotsAdapter;
    private ButtonControl nextColumnButton;
    private ButtonControl prevColumnButton;

    private AppInfo appInfo;
    private ShortAppInfo shortAppInfo;
    /**
     * Holds the status of the last MarketDetailsEvent, 0 until one arrives; the switch in
     * updateStatusText gives each value its text.
     */
    private int loadStatus;

    /**
     * Bounds passed to Picasso's resize for every image; with centerInside the bitmap keeps its
     * aspect ratio inside this 256 by 256 box.
     */
    private int imageWidth = 256;
    private int imageHeight = 256;

    private TextView titleView;
    private TextView dateView;
    private RatingView ratingView;
    private ImageView iconView;

    private TextView infoTextView;
    private TextView whatsNewTitleView;
    private TextView whatsNewTextView;

    private ImageView saveIconView;
    private TextView saveLabelView;
    /**
     * Set by updateSaveButton from whether the package is installed; the save button's click
     * handler reads it to choose between requesting an install and launching the app.
     */
    private boolean isSaved;

    private TextView descriptionView;

    /**
     * Keeps in-flight Picasso targets strongly reachable, since Picasso holds targets only weakly;
     * each target removes itself on load or failure, and onDestroy clears the set.
     */
    private HashSet<Target> pendingTargets;

    static {
        knownMetaKeys.add("fileSize");
        knownMetaKeys.add("numDownloads");
        knownMetaKeys.add("operatingSystems");
        knownMetaKeys.add("contentRating");
    }

    public DetailsScene(@NonNull BravebexContext context) {
        super(context);

        titleView = null;
        dateView = null;
        descriptionView = null;
        ratingView = null;
        iconView = null;
        shortAppInfo = null;
        
        infoTextView = null;

        whatsNewTitleView = null;
        whatsNewTextView = null;

        statusTextbox = null;
        mainControl = null;
        descriptionControl = null;
        additionalControl = null;
        saveButtonControl = null;
        appInfo = null;
        loadStatus = 0;

        saveIconView = null;
        saveLabelView = null;
        isSaved = false;

        screenshotsMenu = null;
        screenshotsAdapter = null;

        prevColumnButton = null;
        nextColumnButton = null;

        pendingTargets = new HashSet<>();

        final ResourcesManager resourcesManager = getResourcesManager();
        layoutInflater = LayoutInflater.from(resourcesManager.getContext());
        // The handler on the main looper lets loadImage start Picasso requests on the UI thread,
        // where Picasso's into must be called.
        picasso = Picasso.get();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    // Status values: 0 - loading, 1 - loaded, 2 - error
    private void updateStatusText() {
        // Requires onCreate to have created statusTextbox. A status outside 0 to 2 leaves the
        // textbox unchanged, and status 1 only lowers its target alpha to 0 without changing the
        // text.
        switch (loadStatus) {
            case 0:
                statusTextbox.setText(getString(R.string.market_loading));
                statusTextbox.setTargetAlpha(1);
                break;
            case 1:
                statusTextbox.setTargetAlpha(0);
                break;
            case 2:
                statusTextbox.setText(getString(R.string.market_touch_to_update));
                statusTextbox.setTargetAlpha(1);
                break;
        }
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        final ArrayList<ActionItem> actions = new ArrayList<>();
        // A single back action with id 0; onActionClicked ignores the id, so any action leads to
        // onBack.
        actions.add(new ActionItem(
                0,
                R.drawable.back_normal,
                R.drawable.back_pressed,
                getString(R.string.common_actionbar_back)));
        return actions;
    }

    @Override
    public void onActionClicked(int actionId) {
        super.onActionClicked(actionId);
        onBack();
    }

    @Override
    public boolean onClick(@Nullable Control control) {
        // When no control took the click and the last load failed (status 2), a click anywhere in
        // the scene repeats the details request. The click is reported as handled in every case.
        final boolean isHandled = super.onClick(control);
        if (!isHandled) {
            switch (loadStatus) {
                case 0:
                case 1:
                    break;
                case 2:
                    showNextDialogue();
                    break;
            }
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The scene starts fully transparent; onStart raises its target alpha to 1.
        setZ(0);
        setActiveSceneDistance(0);
        setInactiveSceneDistance(9);
        setRangeY(3.1415927f);
        setAlpha(0);

        final ResourcesManager resourcesManager = getResourcesManager();
        statusTextbox = new TextboxControl();
        statusTextbox.setSize(10, 1);
        statusTextbox.setPivot(0.5f, 0.5f);
        statusTextbox.setPosition(0, 0, 16);
        statusTextbox.setGravityCenter();

        // Shown before any data exists; with status 0 this displays the loading text.
        addControl(statusTextbox);
        updateStatusText();

        try {
            // Guarded because EventBus throws when an already registered subscriber registers
            // again; onDestroy undoes it the same way.
            if (!getEventBus().isRegistered(this)) {
                getEventBus().register(this);
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }

        mainControl = new ViewControl(getBravebexContext());
        mainControl.setLayoutId(R.layout.market_details_main);
        mainControl.setPivot(0.5f, 0);
        mainControl.setFixedSize(20, 0);
        mainControl.setPosition(0, -7, 15);
        mainControl.setAlpha(0);
        // Inflation can finish before or after the details arrive; capturing the views here and
        // calling updateHeader covers the case where the data came first.
        mainControl.setOnInflateListener(new ViewControl.OnViewInflateListener() {
            @Override
            public void OnViewInflated(@NonNull final View inflatedView) {
                titleView = (TextView) inflatedView.findViewById(R.id.title);
                ratingView = (RatingView) inflatedView.findViewById(R.id.rating);
                iconView = (ImageView) inflatedView.findViewById(R.id.icon);
                dateView = (TextView) inflatedView.findViewById(R.id.text2);

                updateHeader();
            }
        });
        // Each render keeps the header hidden until details exist and re-places the save button
        // and screenshot strip, whose positions come from the header's top and bottom.
        mainControl.setOnRenderListener(control -> {
            mainControl.setTargetAlpha(appInfo == null ? 0 : 1);

            updateSaveButton();
            updateScreenshots();
        });
        addControl(mainControl);

        saveButtonControl = new ViewControl(getBravebexContext());
        ControlsBuilder.setBaseProperties(saveButtonControl, 8.333333f, -6, 14.5f, 0.5f, 0.5f, 5, 0);
        saveButtonControl.setLayoutId(R.layout.market_details_button);
        saveButtonControl.setFixedSize(5, 0);
        saveButtonControl.setAlpha(0);
        saveButtonControl.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control innerControl) {
                innerControl.setScale(1.1f);
            }

            @Override
            public void onControlUnfocused(final Control innerControl) {
                innerControl.setScale(1.0f);
            }
        });
        // Not installed: posts a Market_Request tracker event, shows a store notification for the
        // package and opens the install message dialogue. Installed: posts Market_Run and launches
        // the app. Any exception, including one from a null shortAppInfo, is only logged.
        saveButtonControl.setOnClickListener(control -> {
            try {
                final String packageName = shortAppInfo.getPackageName();
                final Bundle params = new Bundle();
                params.putString("Package", packageName);

                if (!isSaved) {
                    getEventBus().post(new ActionTrackerEvent("Market_Request", params));
                    MarketNotificationManager.getInstance().showGooglePlayNotification(getResourcesManager().getContext(), packageName, shortAppInfo.getTitle());
                    showDialogue(new InstallMessageScene(getBravebexContext()), false);
                } else {
                    getEventBus().post(new ActionTrackerEvent("Market_Run", params));
                    launchApp(packageName);
                }
            } catch (Exception e) {
                FdLog.e(TAG, e);
            }
        });
        // As with the header, catches the case where details were applied before the button's
        // views existed.
        saveButtonControl.setOnInflateListener(button -> {
            saveLabelView = (TextView) button.findViewById(R.id.label);
            saveIconView = (ImageView) button.findViewById(R.id.icon);

            updateSaveButton();
        });
        saveButtonControl.setOnRenderListener(control ->
                saveButtonControl.setTargetAlpha(appInfo == null ? 0 : 1)
        );
        addControl(saveButtonControl);

        additionalControl = new ViewControl(getBravebexContext());
        ControlsBuilder.setBaseProperties(additionalControl, 0, -7, 15, 0.5f, 0, 1, 16);
        additionalControl.setLayoutId(R.layout.market_details_additional);
        additionalControl.setFixedSize(16, 200);
        // The additional and description panels share position, pivot and size and differ only in
        // the sign of the pre-rotation, +1.3 here and -1.3 below.
        additionalControl.setPreRotation(0, +1.3);
        additionalControl.setAlpha(0);
        additionalControl.setOnInflateListener(view -> {
            infoTextView = (TextView) view.findViewById(R.id.info_text);
            whatsNewTitleView = (TextView) view.findViewById(R.id.whatsnew_title);
            whatsNewTextView = (TextView) view.findViewById(R.id.whatsnew_text);
            updateAdditionalInfo();
        });
        additionalControl.setOnRenderListener(control ->
                additionalControl.setTargetAlpha(appInfo == null ? 0 : 1)
        );
        addControl(additionalControl);

        descriptionControl = new ViewControl(getBravebexContext());
        ControlsBuilder.setBaseProperties(descriptionControl, 0, -7, 15, 0.5f, 0, 1, 16);
        descriptionControl.setLayoutId(R.layout.market_details_description);
        descriptionControl.setFixedSize(16, 200);
        descriptionControl.setPreRotation(0, -1.3);
        descriptionControl.setAlpha(0);
        descriptionControl.setOnInflateListener(view -> {
            descriptionView = (TextView) view.findViewById(R.id.description);
            updateDescription();
        });
        descriptionControl.setOnRenderListener(control -> descriptionControl.setTargetAlpha(appInfo == null ? 0 : 1));
        addControl(descriptionControl);

        screenshotsMenu = new AbstractColumnsMenuControl<>(getBravebexContext());
        screenshotsMenu.setSize(15, 5);
        screenshotsMenu.setCellSize(5, 5);
        screenshotsMenu.setCellPadding(0.1f);
        screenshotsMenu.setPivot(0.5f, 0);
        screenshotsMenu.setPosition(0, -3, 15);
        // Reads screenshots straight from appInfo; getCount returns 0 while appInfo is null, so
        // bindControl only runs with details present and a position below the screenshot count.
        screenshotsAdapter = new AbstractMenuAdapter<ViewControl>() {
            @Override
            public void bindControl(final ViewControl control, final int position) {
                final ScreenshotItem item = appInfo.getScreenshots().get(position);
                control.setOnClickListener(innerControl -> {
                    // Opens the full screenshot, falling back to the thumbnail URL when that is
                    // empty; with both empty the click does nothing.
                    String url = item.getScreenshot();
                    if (TextUtils.isEmpty(url)) {
                        url = item.getThumbnail();
                    }
                    if (!TextUtils.isEmpty(url)) {
                        final ScreenshotScene screenshotScene = new ScreenshotScene(getBravebexContext());
                        screenshotScene.setImage(url);
                        showDialogue(screenshotScene, false);
                    }
                });
                final ImageView iconView = (ImageView) control.findViewById(R.id.icon);
                // Loading replaces the tag on this cell's icon, so a recycled cell ignores results
                // still arriving for its previous item.
                loadImage(iconView, control, item.getThumbnail());

                control.invalidateView();
                control.setVisible(true);
            }

            @Override
            public void unbindControl(final ViewControl control) {
                final ImageView iconView = (ImageView) control.findViewById(R.id.icon);
                // Unbinding resets the icon to the placeholder and hides the cell until it is
                // bound again.
                iconView.setImageResource(R.drawable.market_preview_icon);
                control.invalidateView();
                control.setVisible(false);
            }

            @Override
            public void removeControl(final ViewControl control) {

            }

            @Override
            public int getCount() {
                return appInfo == null || appInfo.getScreenshots().isEmpty() ? 0 : appInfo.getScreenshots().size();
            }

            @Override
            public ViewControl createControl(final float width, final float height) {
                final ViewControl innerControl = new ViewControl(getBravebexContext());
                // Each cell starts transparent and gets its own inflated item layout, whose icon
                // view bindControl and unbindControl look up by id.
                innerControl.setAlpha(0);
                innerControl.setPivot(0.5f, 0.5f);
                innerControl.setFixedSize(width, height);
                innerControl.setView(layoutInflater.inflate(R.layout.market_screenshot_item, null));
                return innerControl;
            }

            @Override
            public int getColumns() {
                // Three columns of one row fit the 15 by 5 menu with 5 by 5 cells.
                return 3;
            }

            @Override
            public int getRows() {
                return 1;
            }
        };
        screenshotsMenu.setAdapter(screenshotsAdapter);
        addControl(screenshotsMenu);

        prevColumnButton = new ButtonControl();
        // The arrows act on gaze focus rather than clicks: auto-click is off and focusing the
        // arrow scrolls the strip one column.
        prevColumnButton.setAutoClick(false);
        prevColumnButton.setNormalSprite(resourcesManager.getSprite("arrow_left_normal"));
        prevColumnButton.setActiveSprite(resourcesManager.getSprite("arrow_left_pressed"));
        prevColumnButton.setPivot(0.5f, 0.5f);
        prevColumnButton.setSize(3, 3);
        prevColumnButton.setFocusedScale(1);
        prevColumnButton.setPosition(-9, 1, 12);
        prevColumnButton.setAlpha(0);
        prevColumnButton.setSortIndex(-10);
        prevColumnButton.setFocusEventsMode(1);
        prevColumnButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                // Scrolls only when the menu's target index equals its current index, so a focus
                // arriving during a scroll is ignored instead of adding another step.
                if (screenshotsMenu.getTargetIndex() == screenshotsMenu.getIndex()) {
                    screenshotsMenu.prevColumn();
                }
            }

            @Override
            public void onControlUnfocused(final Control control) {
            }
        });
        addControl(prevColumnButton);

        nextColumnButton = new ButtonControl();
        nextColumnButton.setAutoClick(false);
        nextColumnButton.setNormalSprite(resourcesManager.getSprite("arrow_right_normal"));
        nextColumnButton.setActiveSprite(resourcesManager.getSprite("arrow_right_pressed"));
        nextColumnButton.setAlpha(0);
        nextColumnButton.setSize(3, 3);
        nextColumnButton.setPivot(0.5f, 0.5f);
        nextColumnButton.setPosition(9, 1, 12);
        nextColumnButton.setFocusedScale(1);
        nextColumnButton.setSortIndex(-10);
        nextColumnButton.setFocusEventsMode(1);
        nextColumnButton.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control control) {
                // Same check as the left arrow, stepping one column forward.
                if (screenshotsMenu.getTargetIndex() == screenshotsMenu.getIndex()) {
                    screenshotsMenu.nextColumn();
                }
            }

            @Override
            public void onControlUnfocused(final Control control) {
            }
        });
        addControl(nextColumnButton);
    }

    @Override
    public void onDestroy() {
        // Nulling the inflated views makes later panel updates skip them; clearing pendingTargets
        // drops the strong references to in-flight image loads.
        titleView = null;
        dateView = null;
        descriptionView = null;
        ratingView = null;
        iconView = null;

        infoTextView = null;
        whatsNewTitleView = null;
        whatsNewTextView = null;

        pendingTargets.clear();

        try {
            if (getEventBus().isRegistered(this)) {
                getEventBus().unregister(this);
            }
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        super.onDestroy();
    }

    @SuppressWarnings("UnusedDeclaration")
    public void onEvent(final MarketDetailsEvent event) {
        loadStatus = event.status;
        if (loadStatus == 1) {
            appInfo = event.appInfo;
            updateHeader();
            updateAdditionalInfo();
            updateDescription();
            updateSaveButton();
            updateScreenshots();
        }
        updateStatusText();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Every start reapplies the current skybox and fades the scene in; details are requested
        // only while none are held. OrientationListenerEvent(false) is posted here, and leaving
        // for another app posts true.
        getSceneManager().setSkybox(getResourcesManager().getCurrentSkybox());
        setZ(0);
        setTargetAlpha(1.0f);

        if (appInfo == null) {
            showNextDialogue();
        }

        try {
            EventBus.getDefault().post(new OrientationListenerEvent(false));
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    /**
     * Tries the market scheme first and falls back to the web details page when no activity
     * handles it; an ActivityNotFoundException from the fallback reaches the caller. Afterwards it
     * posts OrientationListenerEvent(true), as launchApp does.
     */
    protected void openGooglePlay(final String packageName) {
        final Context context = getResourcesManager().getContext();
        try {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        } catch (final ActivityNotFoundException e) {
            context.startActivity(
                    new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            );
        }
        try {
            EventBus.getDefault().post(new OrientationListenerEvent(true));
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    public void setShortAppInfo(final ShortAppInfo shortAppInfo) {
        this.shortAppInfo = shortAppInfo;
    }

    private void updateDescription() {
        // Runs only with loaded details and an inflated view; the description is HTML converted
        // into spans.
        if (startCurrentDialogue() && descriptionView != null) {
            descriptionView.setText(HtmlUtils.INSTANCE.fromHtmlToSpanned(appInfo.getDescription()));
            descriptionControl.invalidateView();
        }
    }

    private void updateHeader() {
        // A non-null titleView means the other three header views were captured too, as the
        // inflate listener sets all four together. The score is divided by 5.0, so a score of 4.5
        // gives a rating of 0.9.
        if (startCurrentDialogue() && titleView != null) {

            titleView.setText(appInfo.getTitle());
            ratingView.setScore(shortAppInfo.getScore() / 5.0);
            dateView.setText(String.format(Locale.ENGLISH, getString(R.string.market_text2), appInfo.getAdditional("datePublished")));
            loadImage(iconView, mainControl, appInfo.getCover());
            mainControl.invalidateView();
        }
    }

    private void updateSaveButton() {
        // Returns early until the button is inflated and a package name is known, so a call from
        // onEvent before inflation does nothing and the inflate listener catches up.
        if (saveLabelView == null || saveIconView == null
                || shortAppInfo == null || TextUtils.isEmpty(shortAppInfo.getPackageName())) {
            return;
        }
        // Checked on every call, so the label can change from save to saved when the scene is
        // rendered again after an install.
        isSaved = isPackageInstalled(shortAppInfo.getPackageName(), getResourcesManager().getContext());
        saveLabelView.setText(isSaved ? R.string.market_saved : R.string.market_save);
        saveIconView.setImageResource(isSaved ? R.drawable.market_saved : R.drawable.market_save);
        saveButtonControl.invalidateView();

        // Centers the button vertically on the header: a top of 2 and a bottom of -4 give y = -1.
        if (mainControl != null)
            saveButtonControl.setY((mainControl.getTop() + mainControl.getBottom()) / 2.0f);
    }

    private void updateScreenshots() {
        // The arrows stay transparent and the menu is not invalidated while there are no
        // screenshots.
        float buttonsAlpha = 0;
        if (screenshotsMenu != null) {
            final int count = screenshotsAdapter.getCount();
            if (count > 0) {
                screenshotsMenu.notifyDataSetInvalidate();
                buttonsAlpha = 1;
            }
            if (null != mainControl) {
                // Places the strip at the header's bottom plus 1, e.g. a bottom of -3 gives y =
                // -2.
                screenshotsMenu.setY(mainControl.getBottom() + 1);
            }
        }
        if (prevColumnButton != null) {
            prevColumnButton.setAlpha(buttonsAlpha);
        }
        if (nextColumnButton != null) {
            nextColumnButton.setAlpha(buttonsAlpha);
        }
    }

    private void updateAdditionalInfo() {
        if (startCurrentDialogue() && infoTextView != null) {
            // The what's-new heading is formatted with the softwareVersion metadata value.
            whatsNewTitleView.setText(String.format(Locale.ENGLISH, getString(R.string.market_additional_whatsnew), appInfo.getAdditional("softwareVersion")));

            final ArrayList<String> whatsnew = appInfo.getWhatsnew();
            final StringBuilder sb = new StringBuilder();
            // Joins entries with <br/> between them, e.g. ["A", "B"] becomes A<br/>B; an empty
            // list gives empty text.
            for (String item : whatsnew) {
                if (sb.length() > 0) {
                    sb.append("<br/>");
                }
                sb.append(item);
            }
            whatsNewTextView.setText(HtmlUtils.INSTANCE.fromHtmlToSpanned(sb.toString()));
            // Cleared so the same builder can collect the metadata rows.
            sb.delete(0, sb.length());

            for (final MetaInfo info : appInfo.getAdditional()) {
                final String itemprop = info.getItemprop();
                // Keeps rows that have a title and an itemprop listed in knownMetaKeys, in
                // getAdditional order; each becomes a bold title, a space and the content, with
                // rows separated by <br/>.
                if (!TextUtils.isEmpty(info.getTitle()) && !TextUtils.isEmpty(itemprop)
                        && knownMetaKeys.contains(itemprop)) {
                    if (sb.length() > 0) {
                        sb.append("<br/>");
                    }
                    sb.append("<b>");
                    sb.append(info.getTitle());
                    sb.append("</b>");
                    sb.append(' ');
                    sb.append(info.getContent());
                }
            }
            infoTextView.setText(HtmlUtils.INSTANCE.fromHtmlToSpanned(sb.toString()));
            additionalControl.invalidateView();
        }
    }

    /**
     * Hides the four detail controls at once and posts MarketRequestEvent(2, ...) with the package
     * name and locale "en"; the reply comes back through onEvent. loadStatus is not changed here,
     * so after an error the retry text stays until the next event arrives. Requires onCreate and
     * setShortAppInfo to have run.
     */
    private void showNextDialogue() {
        mainControl.setAlpha(0);
        saveButtonControl.setAlpha(0);
        additionalControl.setAlpha(0);
        descriptionControl.setAlpha(0);
        updateStatusText();
        final Bundle bundle = new Bundle();
        bundle.putString("packageName", shortAppInfo.getPackageName());
        bundle.putString("locale", "en");
        getEventBus().post(new MarketRequestEvent(2, bundle));
    }

    private boolean startCurrentDialogue() {
        // True only after a status-1 event delivered non-null details; the panel updates check it
        // before reading appInfo.
        return appInfo != null && loadStatus == 1;
    }

    /**
     * A null launch intent or a failed start makes startActivity throw, which is only logged.
     */
    private void launchApp(final String packageName) {
        try {
            EventBus.getDefault().post(new OrientationListenerEvent(true));
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
        try {
            final Context context = getResourcesManager().getContext();
            final Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } catch (Exception e) {
            FdLog.e(TAG, e);
        }
    }

    /**
     * The new target is tagged on the image view, and every callback compares that tag with
     * itself.
     */
    private void loadImage(final ImageView imageView, final ViewControl control, final String url) {
        final Target target = new Target() {
            @Override
            public void onBitmapFailed(Exception exception, Drawable errorDrawable) {
                // Drops the strong reference first, then ignores the result if a newer load has
                // retagged this view.
                pendingTargets.remove(this);
                if (imageView.getTag(R.id.icon) != this) {
                    return;
                }
                try {
                    imageView.setImageDrawable(errorDrawable);
                    control.invalidateView();
                    control.setVisible(true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                pendingTargets.remove(this);
                if (imageView.getTag(R.id.icon) != this) {
                    return;
                }
                try {
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                    } else {
                        imageView.setImageResource(R.drawable.market_preview_icon);
                    }
                    control.invalidateView();
                    control.setVisible(true);
                } catch (Exception e) {

                }
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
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

        // A null or blank URL skips loading and shows the placeholder at once; the tag was still
        // replaced, so any older pending target for this view is ignored.
        final String safeUrl = null == url ? null : url.trim();
        if (!TextUtils.isEmpty(safeUrl)) {
            try {
                final Uri uri = Uri.parse(safeUrl);
                // Added before posting so the target stays reachable until one of its callbacks
                // removes it.
                pendingTargets.add(target);
                // The request is posted to the main looper and the method returns right away; the
                // placeholder, error image, size and RGB_565 config apply to every image.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        picasso.load(uri)
                                .placeholder(R.drawable.market_preview_icon)
                                .error(R.drawable.market_preview_icon)
                                .resize(imageWidth, imageHeight)
                                .centerInside()
                                .noFade()
                                .config(Bitmap.Config.RGB_565)
                                .into(target);
                    }
                });
                return;
            } catch (Exception e) {
                FdLog.e(TAG, e);
            }
        }
        // Reached for a blank URL or when parsing the URL threw.
        imageView.setImageResource(R.drawable.market_preview_icon);
    }

    /**
     * A successful getPackageInfo means installed; an empty name or any exception, such as
     * NameNotFoundException, means not installed.
     */
    private boolean isPackageInstalled(final String packagename, Context context) {
        if (!TextUtils.isEmpty(packagename)) {
            try {
                context.getPackageManager().getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
