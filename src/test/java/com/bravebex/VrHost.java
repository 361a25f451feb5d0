/*
 * Static helpers that drive the VR host in Robolectric tests. start follows the real intent from
 * AppTransitions.openVr into MainActivity and waits for the home scene. until pumps rendered
 * frames and the main looper. find, withText, openApp and dialogue search the scene's control
 * tree. find descends only into ControlsGroup and FrameLayout, so any other control is treated as
 * a leaf.
 */
package com.bravebex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravebex.activities.MainActivity;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.ControlsGroup;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.framework.SceneActivityTest;
import com.bravebex.main.fragments.ShellFragment;
import com.bravebex.main.scenes.MainHomeScene;
import com.bravebex.utils.AppTransitions;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: the VR host as AppTransitions.openVr starts it, and the apps of its home Apps tab. */
public final class VrHost {
    private VrHost() {
    }

    public static MainActivity start() {
        Activity launcher = Robolectric.buildActivity(Activity.class).setup().get();
        // The intent is captured from the launcher rather than built here, so the host gets
        // exactly what openVr sets.
        new AppTransitions().openVr(launcher);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        until(activity, () -> activity.getSceneManager().getActiveScene() instanceof MainHomeScene);
        return activity;
    }

    /** Runs frames and the main looper (servers answer on other threads) until the condition holds. */
    public static void until(MainActivity activity, BooleanSupplier condition) {
        // At most 150 rounds, each with a 20 ms sleep, about 3 s of real time, before the
        // assertion below fails.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
            // A frame lets the scene advance, idling delivers main-thread posts, and the sleep
            // gives server threads time to answer.
            SceneActivityTest.frames(activity.getGvrView(), 1);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("not reached", condition.getAsBoolean());
    }

    /** Clicks the button of the home Apps tab (ShellFragment) for a MainModuleConfigurationEvent.APP_* id. */
    public static void openApp(MainActivity activity, int app) {
        // get(0) throws IndexOutOfBoundsException when the active scene holds no ShellFragment.
        ShellFragment shell = find(activity.getSceneManager().getActiveScene(), ShellFragment.class).get(0);
        for (Control button : find(shell, Control.class)) {
            // Only the first control whose uid equals the app id is clicked.
            if (button.getUid() == app) {
                button.click();
                return;
            }
        }
        throw new AssertionError("no button for app " + app);
    }

    /** The controls of a type under a scene or control, depth first. */
    public static <T> List<T> find(Object root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // A root that is neither container counts as having zero children, which ends the
        // recursion.
        int count = root instanceof ControlsGroup ? ((ControlsGroup) root).getChildrenCount()
                : root instanceof FrameLayout ? ((FrameLayout) root).getChildrenCount() : 0;
        for (int i = 0; i < count; i++) {
            Control child = root instanceof ControlsGroup ? ((ControlsGroup) root).getControl(i) : ((FrameLayout) root).getControl(i);
            if (type.isInstance(child)) found.add(type.cast(child));
            // Matched children are still searched, so nested matches follow their parent in the
            // list.
            found.addAll(find(child, type));
        }
        return found;
    }

    /** The view control under root whose TextView with the id shows the text (trimmed), or null. */
    public static ViewControl withText(Object root, int id, String text) {
        for (ViewControl control : find(root, ViewControl.class)) {
            // A control without a view is skipped without calling its findViewById.
            View view = control.getView() == null ? null : control.findViewById(id);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) return control;
        }
        return null;
    }

    public static Scene dialogue(Scene scene) {
        return scene.getCurrentDialogue() == null ? null : scene.getCurrentDialogue().getScene();
    }
}
