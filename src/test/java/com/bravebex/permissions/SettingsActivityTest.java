/*
 * Drives the permission settings screen the way a user reaches it under Robolectric. It starts
 * ShellActivity in the "vr_from_mobile" mode and clicks its settings button. It then builds
 * SettingsActivity from the intent that click fired and waits for the three permission rows.
 * Camera is allowed through a recorded request answered by hand. The microphone is denied, so a
 * second tap raises a confirmation dialog whose positive button opens the system's app details
 * screen for the package. Each test first points the API and asset roots at a loopback address,
 * and afterwards clears sticky events from the default bus.
 */
package com.bravebex.permissions;

import static com.bravebex.ServerRig.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.bravebex.activities.ShellActivity;
import de.greenrobot.event.EventBus;
import in.bravebex.shell.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** The permissions settings as the orientation screen's settings button opens them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Sets both roots before any activity is built, so any request the shell makes against them
     * goes to the loopback address instead.
     */
    @Before
    public void loopbackOnly() {
        System.setProperty("bravebex.api.root", "http://127.0.0.1:9/v2");
        System.setProperty("bravebex.assets.root", "http://127.0.0.1:9");
    }

    @After
    public void clearBus() {
        // Sticky events stay on the default bus for the life of the JVM, so clearing them stops
        // one test's state from reaching the activities of the next.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The system answers the last permission request with one result. */
    private static void answer(SettingsActivity settings, int result) {
        // Replays Robolectric's record of the last request, so the callback gets the same request
        // code and permission list the activity asked with; the single-entry result array fits
        // one-permission requests only.
        ShadowActivity.PermissionsRequest request = shadowOf(settings).getLastRequestedPermission();
        settings.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        // As the system does when it delivers the answer, the activity may ask again.
        ReflectionHelpers.setField(android.app.Activity.class, settings, "mHasCurrentPermissionsRequest", false);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that isn't bound, so this is
     * called only after the list has been seen holding its three children.
     */
    private static View row(RecyclerView rows, int position) {
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void switchesRequestPermissionsThenSendToAppSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName("in.bravebex.shell", ShellActivity.class.getName())
                .putExtra("bravebex_mode", "vr_from_mobile");
        // setup() runs the shell through create, start and resume, so its views exist before the
        // settings button is looked up.
        ShellActivity shell = Robolectric.buildActivity(ShellActivity.class, intent).setup().get();
        waitFor(() -> shell.<View>findViewById(R.id.settingButtonView)).performClick();
        // Robolectric records started activities rather than launching them, so the settings
        // screen is built from the exact intent the click produced.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(shell).getNextStartedActivity()).setup().get();
        RecyclerView rows = waitFor(() -> {
            RecyclerView list = settings.findViewById(R.id.recyclerView);
            // Returning null until three rows are laid out makes waitFor keep polling, and then
            // the bound list itself is handed back.
            return list.getChildCount() == 3 ? list : null;
        });
        assertEquals("Camera", ((TextView) row(rows, 0).findViewById(R.id.titleSwitcher)).getText().toString());
        // The camera switch starts off because nothing has granted the permission yet.
        assertFalse(((Switch) row(rows, 0).findViewById(R.id.switchButton)).isChecked());

        // Camera, asked the first time and allowed: its switch turns on.
        row(rows, 0).performClick();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(settings).getLastRequestedPermission().requestedPermissions);
        // Granting on the shadow application before delivering the result means a later check of
        // the permission's state sees it held.
        shadowOf(settings.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answer(settings, PackageManager.PERMISSION_GRANTED);
        assertTrue(waitFor(() -> ((Switch) row(rows, 0).findViewById(R.id.switchButton)).isChecked()));

        // Microphone, denied: the system won't ask again, so the next tap offers the app's settings.
        row(rows, 1).performClick();
        // A denial leaves the microphone row without its permission, so its next tap takes the
        // settings path instead of asking the system again.
        answer(settings, PackageManager.PERMISSION_DENIED);
        // The second tap waits until the row is enabled again.
        waitFor(() -> row(rows, 1).isEnabled());
        row(rows, 1).performClick();
        Fragment screen = settings.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The dialog is a child fragment of the screen in fragment_container, found by its tag,
        // and it appears asynchronously, hence the wait.
        DialogFragment dialog = waitFor(() -> (DialogFragment) screen.getChildFragmentManager().findFragmentByTag("go_to_settings_confirmation"));
        AlertDialog alert = waitFor(() -> (AlertDialog) dialog.getDialog());
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString()
                .startsWith(settings.getString(R.string.shell_permissions_dont_ask_again_message)));
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent appInfo = waitFor(() -> shadowOf(settings).getNextStartedActivity());
        // The positive button must launch the app details screen, and the data URI must name this
        // package so the system opens the right app's page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, appInfo.getAction());
        assertEquals("package:in.bravebex.shell", appInfo.getDataString());
    }
}
