/*
 * Runs a web page inside a 3D scene: the page is drawn into the texture of a flat panel, with a
 * text box below it and an in-scene keyboard for searching or typing. onCreate builds the
 * controls, registers on the EventBus and posts a ViewEvent; the reply, a ViewResultEvent,
 * delivers the CustomWebView, which is bound to the panel's SurfaceTexture and loads any URL
 * stored earlier. Each update projects the view onto the panel to move the page's cursor, and a
 * click on the panel clicks there. The flags searching, searchMode and pendingSearch switch
 * between the page and the keyboard and decide where submitted text goes.
 */
package in.bravebex.browser.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import com.google.vrtoolkit.cardboard.sensors.internal.Vector3d;

import de.greenrobot.event.EventBus;

import in.bravebex.browser.R;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.PlayerDisplayControl;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.events.BrowserResultEvent;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.events.ViewEvent;
import in.bravebex.common.events.ViewResultEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.widget.CustomWebView;

/**
 * Listens to the keyboard for submitted text and to both the text box and the web panel for
 * clicks.
 */
public class BrowserScene extends ActionsScene implements KeyboardControl.OnKeyboardListener, OnControlClick {
    private KeyboardControl keyboard = null;
    private TextboxControl textbox = null;
    CustomWebView webView = null;
    /**
     * Follows onResume/onPause; read when the web view arrives so it starts with the matching
     * visibility.
     */
    private boolean visible = false;
    /**
     * Reported by isOverlayVisible. It is true whenever no projection runs, otherwise true only
     * when the projected cursor has z equal to -1.
     */
    private boolean cursorActive = true;
    /**
     * When true, submitted text becomes a search URL; when false, it is typed into the page's
     * focused field. stopSearch resets it to true.
     */
    private boolean searchMode = true;
    /**
     * Set by the event handler and consumed on the next update, so the keyboard opens from the
     * update path.
     */
    private boolean pendingSearch = false;
    /**
     * Guards startSearch and stopSearch so each acts only on a real change of state.
     */
    private boolean searching = false;
    private PlayerDisplayControl playerDisplay = null;
    private SurfaceTexture surfaceTexture = null;
    /**
     * Makes needsDefaultDialogue read the stored tutorial flag only on its first call.
     */
    private boolean tutorialChecked = false;
    private boolean homeEnabled = true;
    private boolean searchEnabled = true;

    public BrowserScene(final SceneManager sceneManager, final ResourcesManager resourcesManager, final SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        panelAngle = 1.5707964f;

        // Registering before the ViewEvent is posted below lets this scene receive the
        // ViewResultEvent sent in reply.
        final EventBus eventBus = EventBus.getDefault();
        eventBus.register(this);

        final ImageControl menuBar = new ImageControl();
        Bitmap bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        menuBar.setBitmap(bitmap);
        bitmap.recycle();
        menuBar.setSize(30f, 0.08f);
        menuBar.setPivot(0.5f, 0.5f);
        // The menu bar (y -8) and the text box (y -9) sit below the panel at the origin. The bar's
        // z order of -20 is below the text box's -10.
        menuBar.setPosition(0f, -8f, 0);
        menuBar.setZOrder(-20);
        addControl(menuBar);

        textbox = new TextboxControl();
        textbox.setSize(30f, 1.5f);
        textbox.setCentered();
        textbox.setTextColor(0xffffffff);
        textbox.setBackgroundColor(0);
        textbox.setZOrder(-10);
        textbox.setPivot(0.5f, 0.5f);
        textbox.setPosition(0f, -9f, 0);
        textbox.setOnClickListener(this);
        addControl(textbox);

        playerDisplay = new PlayerDisplayControl();
        playerDisplay.setPosition(0f, 0f, 0f);
        playerDisplay.setPivot(0.5f, 0.5f);
        // Height 20 × 0.75 = 15 gives a 4:3 panel, the same ratio as the 800×600 buffer set below.
        playerDisplay.setSize(20f, 20f * 0.75f);
        playerDisplay.setOnClickListener(this);
        addControl(playerDisplay);

        keyboard = new KeyboardControl(resourcesManager);
        keyboard.setSize(100f, 100f);
        keyboard.setPosition(0f, 1f, 0f);
        keyboard.setOnKeyboardListener(this);
        // Stays hidden until startSearch shows it in place of the panel.
        keyboard.setVisible(false);

        addControl(keyboard);

        // The "webview_tag" tag is matched again in the ViewResultEvent handler to pick the reply
        // meant for this scene.
        eventBus.post(new ViewEvent(1, "webview_tag"));

        surfaceTexture = playerDisplay.getSurfaceTexture();
        // The web view draws into this texture through the Surface created when the view arrives.
        surfaceTexture.setDefaultBufferSize(800, 600);

        // Paired with SpeechCommandEvent(1), which onDestroy posts.
        final SpeechCommandEvent commandEvent = new SpeechCommandEvent(0);
        EventBus.getDefault().post(commandEvent);
    }

    public void setSearchEnabled(final boolean enabled) {
        this.searchEnabled = enabled;
    }

    /**
     * Code 1 shows event.data in the text box. Code 2 switches to field-entry mode and leaves
     * opening the keyboard to the next update. Any other code is ignored.
     */
    public void onEventMainThread(final BrowserResultEvent event) {
        try {
            switch (event.code) {
                case 1:
                    textbox.setText(event.data);
                    break;
                case 2:
                    searchMode = false;
                    pendingSearch = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onEventMainThread(final ViewResultEvent event) {
        if ("webview_tag".equals(event.tag)) {
            if (event.view instanceof CustomWebView) {
                webView = (CustomWebView) event.view;
                try {
                    webView.setVisibility(visible ? View.VISIBLE : View.GONE);
                    // Wrapping the panel's SurfaceTexture in a Surface makes the page render onto
                    // the 3D panel instead of the screen.
                    webView.setSurface(new Surface(surfaceTexture));
                    // A URL passed to loadUrl before the view arrived is loaded now. Either way,
                    // the text box shows the view's current URL.
                    if (!TextUtils.isEmpty(url)) {
                        webView.loadUrl(url);
                        if(textbox != null) {
                            textbox.setText(webView.getUrl());
                        }
                    } else if(textbox != null) {
                        textbox.setText(webView.getUrl());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the panel, shows an empty keyboard and rebuilds the buttons so the dialogue slots show
     * back instead of home and search. The enter key shows a search icon only when searchMode is
     * on.
     */
    private void startSearch() {
        if (!searching) {
            searching = true;
            playerDisplay.setVisible(false);
            keyboard.setEnterKeyResId(searchMode ? R.drawable.search_key : R.drawable.enter_key);
            keyboard.setVisible(true);
            keyboard.setText("");
            rebuildButtons();
            sceneManager.setSkybox(resourcesManager.getSkyboxId());
        }
    }

    /**
     * Reverses startSearch and clears the skybox with -1, as onPause does.
     */
    private void stopSearch() {
        if (searching) {
            searchMode = true;
            keyboard.setVisible(false);
            playerDisplay.setVisible(true);
            searching = false;
            rebuildButtons();
            sceneManager.setSkybox(-1);
        }
    }

    /**
     * Both events are posted before unregistering. After unregister no more results reach this
     * scene.
     */
    @Override
    public void onDestroy() {
        final EventBus eventBus = EventBus.getDefault();
        final SpeechCommandEvent commandEvent = new SpeechCommandEvent(1);
        eventBus.post(commandEvent);

        eventBus.post(new ViewEvent(2, "webview_tag"));
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void update(final long dt) {
        super.update(dt);

        // Turns a search requested by BrowserResultEvent code 2 into an open keyboard.
        if (pendingSearch) {
            pendingSearch = false;
            startSearch();
        }

        try {
            // The cursor follows the view only while a web view is bound, a view matrix exists,
            // the panel shows and no dialogue is open. In every other case the overlay cursor is
            // forced active.
            if (webView != null && viewMatrix != null && playerDisplay.isVisible() && dialogue == null) {
                try {
                    final Vector3d cursor = playerDisplay.projectToScreen(viewMatrix);
                    webView.setCursor(cursor);
                    setCursorActive(cursor.z == -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                setCursorActive(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setCursorActive(boolean active) {
        cursorActive = active;
    }

    /**
     * visible is set before the request below, so a web view that arrives afterwards is made
     * VISIBLE.
     */
    @Override
    public void onResume() {
        visible = true;
        super.onResume();
        EventBus.getDefault().post(new ViewEvent(3, "webview_tag"));
    }

    @Override
    public void onPause() {
        sceneManager.setSkybox(-1);
        visible = false;
        try {
            if (webView != null) {
                // post runs the visibility change on the web view's own UI thread.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Builds three slots: back while searching, else home if enabled, else -1; search only when
     * enabled and not searching; the tutorial icon always. For example, while searching the result
     * is {back_normal, -1, tutorial_icon_normal}.
     */
    @Override
    protected int[] startDialogue() {
        return new int[]{searching ? R.drawable.back_normal : homeEnabled ? R.drawable.home_normal : -1, searchEnabled && !searching ? R.drawable.search_normal : -1, R.drawable.tutorial_icon_normal};
    }

    /**
     * Uses the same slot rules as startDialogue with pressed images, so the two arrays must stay
     * aligned slot by slot.
     */
    @Override
    protected int[] showNextDialogue() {
        return new int[]{searching ? R.drawable.back_pressed : homeEnabled ? R.drawable.home_pressed : -1, searchEnabled && !searching ? R.drawable.search_pressed : -1, R.drawable.tutorial_icon_pressed};
    }

    @Override
    protected int[] createButtonIndices() {
        return new int[]{5, 1, 0};
    }

    /**
     * Returns true whatever the superclass reports.
     */
    @Override
    public boolean handleBack() {
        if (!super.handleBack()) {
        }
        return true;
    }

    @Override
    public void onItemClicked(final int item) {
        super.onItemClicked(item);
        switch (item) {
            // Item 0 leaves search if it is open; otherwise it closes the scene.
            case 0:
                if (searching) {
                    stopSearch();
                } else
                    close();
                break;
            // Item 1 opens the keyboard in query mode, but only if search is enabled and not
            // already open.
            case 1:
                if (!searching && searchEnabled) {
                    searchMode = true;
                    startSearch();
                }
                break;
            case 2:
                showDefaultDialogue();
                break;
        }
    }

    @Override
    public void onControlClick(final Control control) {
        try {
            // The click lands where update last placed the page cursor.
            if (playerDisplay == control && webView != null) {
                webView.clickAtCursor();
            } else if (textbox == control && !searching && searchEnabled) {
                searchMode = true;
                startSearch();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isOverlayVisible() {
        return cursorActive;
    }

    /**
     * searchMode is read before stopSearch resets it, so the order of the steps below matters.
     * Empty text, or no web view, loads nothing but still closes the keyboard. In query mode the
     * text is percent-encoded, so "vr video" is sent as q=vr%20video.
     */
    @Override
    public void onTextSubmitted(final String text) {
        Log.d("ffrt", "onKeyboardTextChanged: " + text);
        if (!text.isEmpty() && webView != null) {
            if (searchMode) {
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            webView.loadUrl("http://www.google.com/search?q=" + Uri.encode(text));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else
                webView.setTextForFocused(text);
        }
        stopSearch();
    }

    // Puts recognised speech into the search keyboard
    public void onEvent(final SpeechResultEvent event) {
        // The keyboard is created after the event registration in onCreate, so this check covers
        // results that arrive in between.
        if (keyboard != null)
            keyboard.setText(event.text);
    }

    /**
     * The first call returns the stored "tutorial_browser" flag, defaulting to false; every later
     * call returns true.
     */
    @Override
    public boolean needsDefaultDialogue() {
        if (!tutorialChecked) {
            tutorialChecked = true;
            return resourcesManager.getBooleanProperty("tutorial_browser", false);
        }
        return true;
    }

    @Override
    public Scene getNextScene() {
        // Giving the tutorial the same key means finishing it stores true under the key read by
        // needsDefaultDialogue.
        BrowserTutorialScene scene = new BrowserTutorialScene(sceneManager, resourcesManager, soundManager);
        scene.setTutorialKey("tutorial_browser");
        return scene;
    }

    /**
     * Kept so a web view that arrives after loadUrl still loads it.
     */
    String url = null;

    public void loadUrl(final String url) {
        this.url = url;
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reads the field when the runnable runs, so two quick loadUrl calls both
                        // load the later URL.
                        webView.loadUrl(BrowserScene.this.url);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
