/*
 * Shows a single image downloaded from the URL given to setImage, drawn on a large panoramic
 * control. onCreate adds a loading label and a hidden panoramic control bound to a shared texture,
 * then loadImage downloads on a new thread. If the download or decode fails, the bundled preview
 * drawable is used instead. Once a bitmap exists it goes into the texture, the image fades in and
 * the label fades out. The texture is deleted in onDestroy; the back action or an unhandled click
 * leaves the scene.
 */
package com.bravebex.market.scenes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.PanoramicImageControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.market.R;

import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class ScreenshotScene extends ActionsScene {
    /**
     * Must be set before onCreate, because loadImage reads it on its thread. A null or malformed
     * value makes URL construction throw, and the catch below then switches to the fallback image.
     */
    private String imageUrl = null;

    private PanoramicImageControl panoramicImage = null;
    /**
     * Created with the scene, handed to panoramicImage in onCreate and released in onDestroy.
     */
    private SharedTexture texture = new SharedTexture();
    private TextboxControl loadingText = null;

    public ScreenshotScene(@NonNull final BravebexContext context) {
        super(context);
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        final ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(
                0,
                R.drawable.back_normal,
                R.drawable.back_pressed,
                getString(R.string.common_actionbar_back))
        );

        return actions;
    }

    @Override
    public void onActionClicked(final int action) {
        super.onActionClicked(action);

        if (action == 0) {
            onBack();
        }
    }

    @Override
    public boolean onClick(@Nullable final Control control) {
        // When the base class does not handle a click and the action bar is hidden, the click
        // dismisses the scene. True is always returned, so every click counts as handled here.
        if (!super.onClick(control) && !isActionsVisible()) {
            dismiss();
        }
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        final Context context = getResourcesManager().getContext();

        setActiveSceneDistance(0f);
        setInactiveSceneDistance(4f);
        setRangeY((float) Math.PI / 2f);

        loadingText = new TextboxControl();
        ControlsBuilder.setBaseProperties(loadingText, 0, 0, 10f, 0.5f, 0.5f, 10f, 1f);
        loadingText.setGravityCenter();
        loadingText.setText(getString(R.string.market_loading));

        addControl(loadingText);

        panoramicImage = new PanoramicImageControl();
        ControlsBuilder.setBaseProperties(panoramicImage, 0, 0, 0, 0.5f, 0.5f, 0.5f, 40f, 20f, 40f);
        // The image starts fully transparent and only gets a target alpha of 1 once the texture
        // holds a bitmap.
        panoramicImage.setAlpha(0f);
        panoramicImage.setSharedTexture(texture);
        addControl(panoramicImage);

        // Called after both controls exist, since the worker thread updates panoramicImage and
        // loadingText.
        loadImage(context);

        updateActions();
    }

    @Override
    public void onDestroy() {
        texture.deleteTexture();
        super.onDestroy();
    }

    public void setImage(final String imageUrl) {
        this.imageUrl = imageUrl;
    }

    private void loadImage(final Context context) {
        loadingText.setTargetAlpha(1f);

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;

                try {
                    final URL url = new URL(imageUrl);
                    final URLConnection conn = url.openConnection();
                    conn.connect();
                    final BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
                    bitmap = BitmapFactory.decodeStream(bis);
                } catch(final Exception e) {
                    FdLog.e("ScreenshotScene", e);
                    bitmap = null;
                } catch(final OutOfMemoryError e) {
                    System.gc();
                    bitmap = null;
                }

                // A null bitmap here covers failed downloads and streams BitmapFactory could not
                // decode. If the fallback also runs out of memory, bitmap stays null, the texture
                // is not set and the loading label stays.
                if(bitmap == null) {
                    try {
                        bitmap = BitmapFactory.decodeResource(
                                context.getResources(),
                                R.drawable.market_preview_icon);
                    } catch(final OutOfMemoryError e) {
                        System.gc();
                    }
                }

                try {
                    if (panoramicImage != null) {
                        if(bitmap != null && texture != null) {
                            texture.setBitmap(bitmap, true);
                            panoramicImage.setTargetAlpha(1f);
                            loadingText.setTargetAlpha(0f);
                        }
                    }
                } catch (final Exception e) {
                    // Failures while handing the bitmap over are only logged; the thread then
                    // ends.
                    FdLog.e("ScreenshotScene", e);
                }
            }
        }).start();
    }
}
