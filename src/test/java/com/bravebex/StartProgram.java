/*
 * Launches the shell as one Robolectric test. It points both the API and asset roots at a loopback
 * server, starts ShellActivity with a launcher intent, runs pending main-thread work and prints
 * the visible texts. print walks the decor view depth first and skips hidden subtrees. The server
 * closes when the try block ends.
 */
package com.bravebex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.bravebex.activities.ShellActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import stubs.server.ApiServer;

/**
 * The README's start command (not part of the test run): starts the API replacement server on
 * loopback, lets Robolectric create MainApp, launches ShellActivity as the launcher does and
 * prints the texts the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        try (ApiServer server = ApiServer.start()) {
            System.setProperty("bravebex.api.root", server.rootUrl());
            System.setProperty("bravebex.assets.root", server.rootUrl());
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("in.bravebex.shell", ShellActivity.class.getName());
            // setup drives create, start and resume, so the first screen exists before the looper
            // is idled.
            ShellActivity activity = Robolectric.buildActivity(ShellActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("== " + activity.getClass().getSimpleName() + " shows:");
            print(activity.getWindow().getDecorView());
        }
    }

    private static void print(View view) {
        // A view that is GONE or INVISIBLE hides its whole subtree, so the recursion stops here,
        // before its text or children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
