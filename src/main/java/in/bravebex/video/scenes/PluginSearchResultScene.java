/*
 * Lists a plugin's results in a grid and navigates from them. setListing, setKeywordSearch or
 * setCategorySearch sets the query and title. On resume the scene registers on EventBus and, if it
 * holds no results, posts request code 3 with the query in a Bundle. A PluginResultEvent sets
 * state, and type 1 also replaces the results and lays out the grid again. Clicking a folder opens
 * a nested result scene for its category, and any other result opens PluginPlayerScene.
 */
package in.bravebex.video.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.GridMenuControl;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.MenuAdapter;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.TextboxControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Text2BitmapHandler;
import in.bravebex.video.R;
import in.bravebex.video.events.PluginResultEvent;
import in.bravebex.video.events.PluginsRequestEvent;
import in.bravebex.video.models.PluginItem;
import in.bravebex.video.models.PluginResultItem;

import java.util.List;

public class PluginSearchResultScene extends ActionsScene implements MenuAdapter, OnControlClick {
    private GridMenuControl gridMenu = null;
    private TextboxControl loadingText = null;
    private TextboxControl titleText = null;
    private String title = null;
    private String keywords = null;
    private String category = null;
    /**
     * Stays null until a type 1 event arrives; getCount treats null as zero cells.
     */
    private List<PluginResultItem> results = null;
    private PluginItem plugin = null;
    /**
     * Copied into the request Bundle; PluginScene passes 0 or 1 through setListing, and folders
     * use 0.
     */
    private int type = 0;
    /**
     * The last PluginResultEvent type, read by updateStateText and handleBack.
     */
    private int state = 0;

    public PluginSearchResultScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        angleX = (float) (3 * Math.PI / 4);

        ImageControl menuBar = new ImageControl();
        Bitmap bt = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        menuBar.setBitmap(bt);
        bt.recycle();
        menuBar.setSize(30, 0.08f);
        menuBar.setPivot(0.5f, 0.5f);
        menuBar.setPosition(0, -8, 0);
        menuBar.setZOrder(-20);
        addControl(menuBar);


        titleText = new TextboxControl();
        titleText.setSize(30, 1.5f);
        titleText.setCentered();
        titleText.setTextColor(Color.WHITE);
        titleText.setBackgroundColor(Color.TRANSPARENT);
        titleText.setZOrder(-10);
        titleText.setPivot(0.5f, 0.5f);
        titleText.setPosition(0, -9, 0);
        // A title set before onCreate is applied here, because the setters skip titleText while it
        // is null.
        if(!TextUtils.isEmpty(title))
            titleText.setText(title);
        addControl(titleText);

        // Must exist before the grid lays out cells, because each cell's image provider draws its
        // title through it.
        textRenderer = new Text2BitmapHandler(resourcesManager.getContext(), Color.WHITE, 28, 256, 256);

        gridMenu = new GridMenuControl.Builder(resourcesManager.getResources(), soundManager)
                .build(R.drawable.prev_page, R.drawable.next_page, R.drawable.menu_select);
        gridMenu.setCellSize(5, 5);
        gridMenu.setGap(1f, 0.5f);
        gridMenu.setZ(0);
        gridMenu.setY(3);
        gridMenu.setRowCount(3);
        gridMenu.setColumnCount(5);
        gridMenu.setButtonMetrics(3, 2);
        gridMenu.setAdapter(this);

        loadingText = new TextboxControl();
        loadingText.setSize(30, 1);
        loadingText.setPivot(0.5f, 0.5f);
        loadingText.setPosition(0, 0, 0);
        loadingText.setCentered();
        loadingText.setBackgroundColor(Color.TRANSPARENT);
        loadingText.setText(resourcesManager.getString(R.string.loading));
        // The loading text is the grid's textbox, which the grid also shows while it has no cells.
        gridMenu.setTextbox(loadingText);
        addControl(gridMenu);
    }

    public void setKeywordSearch(int type, String text) {
        this.type = type;
        keywords = text;
        // Text "cats" gives the title "cats videos". category is left as it was, so both can go
        // into the request.
        title = keywords + " videos";
        if(titleText != null)
            titleText.setText(title);

    }

    public void setListing(int type, String text) {
        this.type = type;
        // Clears category but keeps any keywords set earlier.
        category = null;
        title = text + " videos";;
        if(titleText != null)
            titleText.setText(title);
    }

    public void setCategorySearch(int type, String category, String name) {
        // keywords is kept; category is the value sent in the request, and name only builds the
        // title.
        this.type = type;
        this.category = category;
        title = name + " videos";
        if(titleText != null)
            titleText.setText(title);
    }

    @Override
    public boolean isOverlayVisible() {
        return true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected int[] startDialogue() {
        return new int[]{R.drawable.back_normal};
    }

    @Override
    protected int[] showNextDialogue() {
        return new int[]{R.drawable.back_pressed};
    }

    @Override
    protected int[] createButtonIndices() {
        return new int[] {5};
    }

    @Override
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        switch (index) {
            case 0:
                close();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration spans onResume to onPause, so events that arrive while the scene is paused
        // aren't delivered to it.
        try {
            EventBus.getDefault().register(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        setScale(0);
        animateAlpha(1);

        // Requests only when nothing is loaded, so coming back from a child scene keeps the
        // current results.
        if(results == null || results.isEmpty())
            requestResults();

    }

    private void requestResults() {
        // Keys go in only when non-empty, while type is always sent; setListing(1, "News") yields
        // just type=1.
        Bundle params = new Bundle(3);
        if(!TextUtils.isEmpty(keywords))
            params.putString("keywords", keywords);
        if(!TextUtils.isEmpty(category))
            params.putString("category", category);
        params.putInt("type", type);

        EventBus.getDefault().post(new PluginsRequestEvent(3, params));
    }

    @Override
    public void onPause() {
        try {
            EventBus.getDefault().unregister(this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    public int getCount() {
        return results == null ? 0 : results.size();
    }

    @Override
    public Control getControl() {
        ImageControl control = new ImageControl();
        // Every cell shares this scene as its click listener, and the timestamp identifies which
        // cell was clicked.
        control.setOnClickListener(this);
        return control;
    }

    Text2BitmapHandler textRenderer;
    @Override
    public void insertControl(Control control, int position) {
        final ImageControl image = (ImageControl)control;
        final PluginResultItem item = results.get(position);
        // Stores the result index for onControlClicked to look up.
        image.setTimestamp(position);
        image.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap provideBitmap() {
                Bitmap bitmap = item.preview;
                // Falls back to the no_preview drawable when the result has no preview.
                if(bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.no_preview);
                }
                Bitmap temp = textRenderer.renderText(bitmap, item.title);
                // Only the fallback decoded here is recycled; item.preview belongs to the result
                // and is reused on later draws.
                if(bitmap != item.preview)
                    bitmap.recycle();
                return temp;
            }
        });
    }

    private void updateStateText() {
        switch (state) {
            case 1:
                // State 1 hides the textbox, 2 shows the touch-to-update prompt, and anything else
                // shows loading.
                loadingText.setText(resourcesManager.getString(R.string.empty));
                loadingText.setVisible(false);
                break;
            case 2:
                loadingText.setText(resourcesManager.getString(R.string.touch_to_update));
                loadingText.setVisible(true);
                break;
            default:
                loadingText.setText(resourcesManager.getString(R.string.loading));
                loadingText.setVisible(true);
                break;
        }
    }

    public void onEvent(PluginResultEvent event)
    {
        try {
            state = event.type;
            updateStateText();
            // Only type 1 replaces results, and requestLayout makes the grid ask getCount and
            // insertControl again. Other types keep the old results and change only the text.
            if(state == 1) {
                results = event.results;
                gridMenu.requestLayout();
            }
        }catch (Exception e) {
            e.printStackTrace();
            Log.e("fftf", e.toString());
        }
    }

    @Override
    public void onControlClicked(Control view) {
        int pos = (int) view.getTimestamp();
        // pos indexes results as they stood when the cell was inserted, so results must not have
        // shrunk since.
        PluginResultItem item = results.get(pos);

        // A folder opens another result scene with the same plugin, running a type 0 search on the
        // folder's category; any other item opens the player.
        if(item.folder) {
            PluginSearchResultScene scene = new PluginSearchResultScene(sceneManager, resourcesManager, soundManager);
            scene.setPluginItem(plugin);
            scene.setCategorySearch(0, item.category, item.title);
            sceneManager.showScene(scene);
        }
        else {
            PluginPlayerScene playerScene = new PluginPlayerScene(sceneManager, resourcesManager, soundManager);
            // setViewModeFromItem dereferences plugin, so setPluginItem must have been called.
            // Both setters run before showScene so the player's onCreate sees them.
            playerScene.setViewModeFromItem(plugin);
            playerScene.setResultItem(item);
            sceneManager.showScene(playerScene);
        }
    }

    public void setPluginItem(PluginItem plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean handleBack() {
        if(!super.handleBack()) {
            // Back follows the same rules as PluginScene: state 2 posts request code 0 and keeps
            // the scene, and other states return false.
            if (state != 2) {
                return false;
            } else
                EventBus.getDefault().post( new PluginsRequestEvent(0));
        }
        return true;
    }
}
