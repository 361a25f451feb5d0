/*
 * Shows a splash logo and then hands control to the shell menu. The animations run as a chain:
 * onResume calls startLogo, and each step's finish callback starts the next one, from startLogo
 * through showLogo and runWait to runFinish, whose finish opens a new ShellScene and closes this
 * scene. The logo control built in onCreate is the shared state. The show and finish steps animate
 * it through its "alpha" and "scale" properties, while the startup and wait steps have a null
 * target and only mark time.
 */
package in.bravebex.shell.scenes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.animation.AnimationTarget;
import in.bravebex.common.framework.animation.FloatAnimation;

public class LogoScene extends Scene {
    /**
     * Static, so a change applies to every LogoScene. Only the startup step uses it; the show and
     * finish steps pass a literal 300 instead.
     */
    public static long fadeDuration = 300;
    public static long waitDuration = 2000;

    private ImageControl logoImage = null;

    public LogoScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
        super(sceneManager, resourcesManager, soundManager);
    }

    /**
     * Read only in onCreate, so setLogoResId must be called before the scene is created. Left at
     * -1, the default logo is used. ShellScene's fallback menu case passes an item icon id here.
     */
    private int logoResId = -1;

    public void setLogoResId(final int logoResId) {
        this.logoResId = logoResId;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        smoothX = 0;
        smoothY = 0;
        smoothZ = 0;
        logoImage = new ImageControl();
        // a non-positive id falls back to the default logo
        Bitmap bitmap = BitmapFactory.decodeResource(resourcesManager.getResources(), logoResId > 0 ? logoResId : R.drawable.logo_shell);
        logoImage.setBitmap(bitmap);
        bitmap.recycle();
        logoImage.setScale(0.2f);
        logoImage.setSize(6, 6);
        logoImage.setPosition(0, 0, 0);
        logoImage.setPivot(0.5f, 0.5f);
        // Starts invisible so the show step can fade it in from 0.
        logoImage.setAlpha(0.0f);
        addControl(logoImage);
    }

    @Override
    public void onResume() {
        super.onResume();
        startLogo();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    // startup delay -> fade in -> wait -> fade out, then the shell scene opens
    private void startLogo() {
        // Reset on every resume so that a repeated start begins from a hidden logo.
        logoImage.setAlpha(0.0f);
        startAnimation(new FloatAnimation(1, fadeDuration) {

            @Override
            public void finish(AnimationTarget target) {
                showLogo();
            }
        }, null, "startup", resourcesManager.getLinearInterpolator());
    }

    void showLogo() {
        startAnimation(new FloatAnimation(1, 300) {
            @Override
            public void update(AnimationTarget target, float progress) {
                // Each frame maps progress 0..1 to alpha 0..1 and scale 0.2..1.0. At progress 0.5
                // the scale is 0.2 + 0.4 = 0.6.
                if (target != null) {
                    target.setFloatProperty("alpha", progress);
                    target.setFloatProperty("scale", 0.2f + 0.8f * progress);
                }
            }
            @Override
            public void finish(AnimationTarget target) {
                runWait();
            }
        }, logoImage, "show", resourcesManager.getAccelerateInterpolator());
    }

    void runWait() {
        startAnimation(new FloatAnimation(1, waitDuration) {
            @Override
            public void finish(AnimationTarget target) {
                runFinish();
            }
        }, null, "wait", resourcesManager.getLinearInterpolator());
    }

    void runFinish() {
        startAnimation(new FloatAnimation(1, 300) {
            @Override
            public void update(AnimationTarget target, float progress) {
                // Fades alpha from 1 to 0 while the scale goes from 0.8 at progress 0 to 0 at
                // progress 1, so it is 0.4 at the midpoint.
                if (target != null) {
                    target.setFloatProperty("alpha", 1.0f - progress);
                    target.setFloatProperty("scale", 0.8f - 0.8f * progress);
                }
            }
            @Override
            public void finish(AnimationTarget target) {
                // The ShellScene is built with the same three managers this scene received.
                sceneManager.showScene(new ShellScene(sceneManager, resourcesManager, soundManager));
                LogoScene.this.close();
            }
        }, logoImage, "finish", resourcesManager.getDecelerateInterpolator());
    }
}
