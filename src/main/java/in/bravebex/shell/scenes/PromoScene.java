/*
 * Presents a promotional panorama from a PromoItem with up to two image buttons. The primary
 * button follows the item's action link and the secondary one just closes the scene. onCreate
 * builds the controls only when the item and its image bitmap exist; otherwise it closes at once.
 * onResume then fades the panorama in from alpha 0. The button layout depends on which of the two
 * button bitmaps are present. openPositiveAction picks the in-app browser or an external app from
 * the item's mode string, then closes the scene.
 */
package in.bravebex.shell.scenes;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import in.bravebex.browser.scenes.BrowserScene;
import in.bravebex.common.controls.ButtonControl;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.OnControlClick;
import in.bravebex.common.controls.PanoramicImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.shell.main.PromoItem;

public class PromoScene extends Scene {
    /**
     * Shared by both buttons: each sits at this height and depth and is buttonHeight tall, with
     * its width derived from its bitmap's aspect ratio.
     */
    private static float buttonY = 7.0f;
    private static float buttonHeight = 2.0f;
    private static float buttonZ = 14.0f;

    private PanoramicImageControl panoramaImage;
    private ButtonControl primaryButton;
    private ButtonControl secondaryButton;

    private PromoItem promoItem;

    @Override
    public boolean isOverlayVisible() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        setOffsetZ(0);
        smoothY = (float) (Math.PI / 2);

        if (promoItem == null || promoItem.imageBitmap == null) {
            close();
            return;
        }
        panoramaImage = new PanoramicImageControl();
        panoramaImage.uploadBitmap(promoItem.imageBitmap);
        panoramaImage.setAlpha(0);
        panoramaImage.setSize(promoItem.imageBitmap.getWidth(), promoItem.imageBitmap.getHeight());
        addControl(panoramaImage);
        if (promoItem.positiveBitmap != null) {
            primaryButton = new ButtonControl();
            primaryButton.setTextures(promoItem.positiveBitmap, null);
            // Keeps the bitmap's aspect ratio at a fixed height of 2. For example, a 400 by 100
            // bitmap gives a button 8 wide and 2 high.
            primaryButton.setSize(buttonHeight * promoItem.positiveBitmap.getWidth() / promoItem.positiveBitmap.getHeight(), buttonHeight);
            primaryButton.setHoverScale(1.1f);
            primaryButton.setOnClickListener(new OnControlClick() {
                @Override
                public void onControlClick(Control control) {
                    openPositiveAction();
                }
            });
            // With both buttons present, the primary one is anchored at its right edge at x = -0.5
            // and the secondary one at its left edge at x = 0.5. This leaves a 1-unit gap centered
            // on 0. A lone button is centered at x = 0.
            if (promoItem.negativeBitmap != null) {
                primaryButton.setPivot(1.0f, 0.0f);
                primaryButton.setPosition(-0.5f, buttonY, buttonZ);
            } else {
                primaryButton.setPivot(0.5f, 0.0f);
                primaryButton.setPosition(0, buttonY, buttonZ);
            }
            addControl(primaryButton);
        }
        if (promoItem.negativeBitmap != null) {
            secondaryButton = new ButtonControl();
            secondaryButton.setTextures(promoItem.negativeBitmap, null);
            secondaryButton.setSize(buttonHeight * promoItem.negativeBitmap.getWidth() / promoItem.negativeBitmap.getHeight(), buttonHeight);
            secondaryButton.setHoverScale(1.1f);
            secondaryButton.setOnClickListener(new OnControlClick() {
                @Override
                public void onControlClick(Control control) {
                    close();
                }
            });
            if (promoItem.positiveBitmap != null) {
                secondaryButton.setPivot(0.0f, 0.0f);
                secondaryButton.setPosition(0.5f, buttonY, buttonZ);
            } else {
                secondaryButton.setPivot(0.5f, 0.0f);
                secondaryButton.setPosition(0, buttonY, buttonZ);
            }
            addControl(secondaryButton);
        }
    }

    // opens the promo link either in the in-app browser or, in "browser" mode, in an external app
    void openPositiveAction() {
        // The action is used only when it is non-empty, starts with "http" and contains "://".
        // Anything else skips straight to close().
        if (!TextUtils.isEmpty(promoItem.positiveAction) && (promoItem.positiveAction.startsWith("http") && promoItem.positiveAction.contains("://"))) {
            // A null or empty mode, or any mode other than "browser" in any letter case, opens the
            // link in a BrowserScene with search turned off.
            if (TextUtils.isEmpty(promoItem.positiveMode) || !promoItem.positiveMode.equalsIgnoreCase("browser")) {
                BrowserScene browserScene = new BrowserScene(sceneManager, resourcesManager, soundManager);
                browserScene.loadUrl(promoItem.positiveAction);
                browserScene.setSearchEnabled(false);
                sceneManager.showScene(browserScene);
            } else {
                try {
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not an
                    // Activity. Failures, such as no app handling the link, are printed and
                    // ignored.
                    Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(promoItem.positiveAction)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    resourcesManager.getContext().startActivity(appIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Reached on every path, so the promo scene closes whether or not a link was opened.
        close();
    }

    @Override
    public void onResume() {
        super.onResume();

        panoramaImage.animateAlpha(1.0f);
    }

    public PromoScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager, PromoItem promoItem) {
        super(sceneManager, resourcesManager, soundManager);
        this.promoItem = promoItem;
    }
}
