package com.bravebex.basevr.scenes;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivity;
import com.bravebex.basevr.framework.SceneActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The text input scene: a key of the on-screen keyboard types into the scene's textbox. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleInputSceneTest {
    @Test
    public void keyboardKeyReachesTheTextbox() {
        SceneActivity activity = Robolectric.buildActivity(SceneActivity.class).setup().get();
        SimpleInputScene scene = SimpleInputSceneBuilder.getBuilder().build(activity.getBravebexContext(), input -> { });
        activity.getSceneManager().show(scene);
        SceneActivityTest.frames(activity.getGvrView(), 2);

        // The first key of the English letters layout is "q".
        find(scene).getControl(0).click();

        assertEquals("q", scene.inputTextbox.getText());
    }

    private static KeyboardLayoutFragment find(Scene scene) {
        for (int i = 0; i < scene.getChildrenCount(); i++) {
            KeyboardLayoutFragment found = find(scene.getControl(i));
            if (found != null) return found;
        }
        throw new AssertionError("no keyboard shown");
    }

    private static KeyboardLayoutFragment find(Control control) {
        if (control instanceof KeyboardLayoutFragment) return (KeyboardLayoutFragment) control;
        if (control instanceof FrameLayout) {
            FrameLayout layout = (FrameLayout) control;
            for (int i = 0; i < layout.getChildrenCount(); i++) {
                KeyboardLayoutFragment found = find(layout.getControl(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
