package com.bravebex.main.scenes;

import static com.bravebex.video.scenes.VideoListSceneTest.await;
import static com.bravebex.video.scenes.VideoListSceneTest.find;
import static com.bravebex.video.scenes.VideoListSceneTest.titled;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.ResourcesManager;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The skybox picker (the spiral image menu of mediavr) as Settings opens it: its images are the
 * skyboxes given to the resources manager; the picker starts on the first, shows its title, and a
 * click replaces the stored choice (the second) with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SkyboxSceneTest {
    @Test
    public void settingsOpensPickerAndClickAppliesSelectedSkybox() throws Exception {
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        ResourcesManager resources = activity.getBravebexContext().getResourcesManager();
        resources.addSkyboxRes(R.drawable.mediavr_no_preview, "Sea");
        resources.addSkyboxRes(R.drawable.main_menu_select, "Hills");
        resources.setSkyboxIndex(1);
        SettingsScene settings = new SettingsScene(activity.getBravebexContext());
        activity.getSceneManager().show(settings);

        await(activity, () -> titled(settings, activity.getString(R.string.main_select_skybox))).click();
        SkyboxScene picker = (SkyboxScene) await(activity, () -> activity.getSceneManager().getActiveScene() instanceof SkyboxScene
                ? activity.getSceneManager().getActiveScene() : null);
        assertNotNull(await(activity, () -> find(picker, c -> c instanceof TextboxControl && "Sea".equals(((TextboxControl) c).getText()))));

        picker.onClick(null);
        SceneActivityTest.frames(activity.getGvrView(), 1);
        assertEquals("Sea", resources.getCurrentSkybox().getTitle());
    }
}
