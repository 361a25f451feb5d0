/*
 * Shows a paged grid of videos, either search results for keywords or the contents of a playlist,
 * each cell a downloaded thumbnail with the video title drawn on it. onResume starts a
 * LoadYoutubeVideosTask while no videos are loaded. The task's result is stored in videos, which
 * the grid reads through this class's adapter methods once showResults asks it to lay out. Each
 * cell keeps its list position as its timestamp, and onControlClick uses it to open the chosen
 * video in a PlayerHUDScene or a PlayerScene. Keywords, playlist, video type and HUD choice should
 * be set before the scene resumes, since loading and clicking read them.
 */
package in.bravebex.youtube.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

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
import in.bravebex.youtube.R;
import in.bravebex.youtube.components.LoadYoutubeVideosTask;
import in.bravebex.youtube.components.youtube.YoutubeHelpers;
import in.bravebex.youtube.components.youtube.YoutubeItemDescription;

import java.util.List;

public class SearchResultScene extends ActionsScene implements MenuAdapter, OnControlClick {
    GridMenuControl grid = null;
    TextboxControl loadingBox = null;
    Text2BitmapHandler textRenderer;
    private TextboxControl countBox = null;
    /**
     * Text for countBox, kept in a field so that a setter called before onCreate still shows once
     * countBox exists.
     */
    private String label = null;
    private String keywords = null;
    private String playlistId = null;
    private LoadYoutubeVideosTask loadTask = null;
    /**
     * Null until a load finishes, and stays null if the task returns null; getCount treats null as
     * zero items.
     */
    List<YoutubeItemDescription> videos = null;
    /**
     * Sent to the loader as "type" and mapped to a PlayerScene mode on click.
     */
    private int videoType = 0;
    /**
     * When true, a click opens a PlayerHUDScene instead of a PlayerScene.
     */
    private boolean useHud = false;

    public SearchResultScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        smoothY = (float)(Math.PI * 3 / 4);

        ImageControl menuBar = new ImageControl();
        final Bitmap menuBg = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.menu_bar);
        menuBar.setBitmap(menuBg);
        menuBg.recycle();
        menuBar.setSize(30, 0.08f);
        menuBar.setPivot(0.5f, 0.5f);
        menuBar.setPosition(0, -8, 0);
        menuBar.setZOrder(-20);
        addControl(menuBar);

        countBox = new TextboxControl();
        countBox.setSize(30, 1.5f);
        countBox.setCentered();
        countBox.setTextColor(0xFFFFFFFF);
        countBox.setBackgroundColor(0x00000000);
        countBox.setZOrder(-10);
        countBox.setPivot(0.5f, 0.5f);
        countBox.setPosition(0, -9, 0);
        if (!TextUtils.isEmpty(label)) {
            countBox.setText(label);
        }
        addControl(countBox);

        // One renderer shared by every cell's ImageProvider to draw titles onto thumbnails.
        textRenderer = new Text2BitmapHandler(resourcesManager.getContext(), 0xFFFFFFFF, 28, 400, 300);

        grid = new GridMenuControl.Builder(resourcesManager.getResources(), soundManager).build(
              R.drawable.prev_page,
              R.drawable.next_page,
              R.drawable.menu_select);
        grid.setCellSize(5, 5);
        grid.setGap(1, 0.5f);
        grid.setDepth(2);
        grid.setMargin(3);
        // 3 rows of 5 columns give 15 cells per page, so the 45 items requested in loadVideos fill
        // three pages.
        grid.setRowCount(3);
        grid.setColumnCount(5);
        grid.setButtonMetrics(3, 2);

        grid.setAdapter(this);

        loadingBox = new TextboxControl();
        loadingBox.setSize(30, 1);
        loadingBox.setPivot(0.5f, 0.5f);
        loadingBox.setPosition(0, 0, 0);
        loadingBox.setCentered();
        loadingBox.setBackgroundColor(0x00000000);
        loadingBox.setText(resourcesManager.getString(R.string.loading));
        // The grid shows its textbox, with the loading, error or empty text, while it has no cells.
        grid.setTextbox(loadingBox);

        addControl(grid);
    }

    public void setUseHud(boolean useHud) {
        this.useHud = useHud;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
        // For example, "cats" gives the label "cats videos".
        this.label = this.keywords+" videos";
        // countBox is null before onCreate, where the stored label is applied instead.
        if(this.countBox != null) {
            this.countBox.setText(this.label);
        }
    }

    public void setPlaylist(String playlistId, String count) {
        this.playlistId = playlistId;
        // The count string is used as given, so "12" gives "12 videos"; the playlist id is only
        // sent when no keywords are set.
        this.label = count+" videos";
        if(this.countBox != null) {
            this.countBox.setText(label);
        }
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
        // One index for the single back button; 4 + 1 evaluates to 5.
        return new int[]{
                4 + 1,
        };
    }

    @Override
    public void onItemClicked(int uid) {
        super.onItemClicked(uid);
        // Only uid 0 has its own action here, closing the scene.
        switch (uid) {
            case 0:
                close();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume starts at scale 0 and fades alpha to 1.
        setScale(0);
        animateAlpha(1);
        // Loads only while the list is missing or empty, so coming back from a player keeps the
        // list, while a load cancelled by onPause starts again.
        if(videos == null || videos.isEmpty()) {
            loadVideos();
        }
    }

    private void loadVideos() {
        // Cancels any earlier task so that loadTask only ever refers to the newest one.
        cancelLoad();
        Bundle bundle = new Bundle(3);

        // Keywords take priority over the playlist; with neither set, the bundle carries only type
        // and count.
        if (!TextUtils.isEmpty(keywords)) {
            bundle.putString("keywords", keywords);
        } else if(!TextUtils.isEmpty(playlistId)) {
            bundle.putString("playlist_id", playlistId);
        }
        loadTask = new LoadYoutubeVideosTask() {
            protected void showResults(List<YoutubeItemDescription> videos) {
                try {
                    SearchResultScene.this.videos = videos;
                    // Chooses the error text for a null result and the empty-list text otherwise,
                    // then hides the box and asks the grid to lay out cells from the new list.
                    // Exceptions here are caught and only logged.
                    loadingBox.setText(resourcesManager.getString(SearchResultScene.this.videos == null ? R.string.error : R.string.result_list_empty));
                    loadingBox.setVisible(false);
                    grid.requestLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("fftf", e.toString());
                }
            }

            @Override
            protected void onPostExecute(List<YoutubeItemDescription> videos) {
                showResults(videos);
            }
        };

        bundle.putInt("type", videoType);
        // 45 items, three full pages of the 15-cell grid.
        bundle.putInt("count", 45);

        loadTask.execute(bundle);
    }


    private void cancelLoad() {
        if(loadTask != null) {
            try {
                // loadTask is cleared only when cancel returns normally; if cancel throws, the
                // exception is only logged and the field keeps the task.
                loadTask.cancel(true);
                loadTask = null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("fftf", e.toString());
            }
        }
    }

    @Override
    public void onPause() {
        // A load still running when the scene pauses is cancelled, and onResume starts it again if
        // the list is still empty.
        cancelLoad();
        super.onPause();
    }

    @Override
    public int getCount() {
        return videos == null ? 0 : videos.size();
    }

    @Override
    public Control getControl() {
        final ImageControl item = new ImageControl();
        // Each cell uses this scene as its click listener; what it shows is bound later in
        // insertControl.
        item.setOnClickListener(this);

        return item;
    }

    @Override
    public void insertControl(final Control control, int position) {
        final ImageControl item = (ImageControl) control;
        final YoutubeItemDescription description = videos.get(position);
        // The list position is stored as the timestamp, which onControlClick reads back as the
        // index into videos.
        item.setTimestamp(position);
        item.setImageProvider(new ImageProvider() {
            @Override
            public Bitmap loadBitmap() {


                Bitmap thumbnail = null;


                try {
                    thumbnail = YoutubeHelpers.downloadBitmap(description.thumbnailUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed or null download falls back to the loading_preview drawable, so the
                // title is still drawn on some image.
                if(thumbnail == null) {
                    thumbnail = BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.loading_preview);
                }

                // Draws the title onto the thumbnail, then recycles the thumbnail.
                final Bitmap result = textRenderer.renderText(thumbnail, description.title);
                thumbnail.recycle();
                return result;
            }
        });
    }

    @Override
    public void onControlClick(Control control) {
        // Recovers the list position from the timestamp; for example, the third cell gives index
        // 2.
        final int index = (int) control.getTimestamp();
        final YoutubeItemDescription description = videos.get(index);
        if(useHud) {
            PlayerHUDScene scene = new PlayerHUDScene(sceneManager, resourcesManager, soundManager);
            scene.setDescription(description);
            sceneManager.showScene(scene);
        } else {
            PlayerScene scene = new PlayerScene(sceneManager, resourcesManager, soundManager);
            // videoType 1 gives mode 2 (display 1 on layer 2), 2 gives mode 1 (display 2), and any
            // other value gives mode 0.
            switch (videoType) {
                case 1:
                    scene.setMode(2);
                    break;
                case 2:
                    scene.setMode(1);
                    break;
                default:
                    scene.setMode(0);
                    break;
            }
            scene.setVideo(description);
            sceneManager.showScene(scene);
        }
    }

    public void setVideoType(int type) {
        // Read by the next load and on each click; changing it after a load does not reload the
        // list.
        videoType = type;
    }
}
