package me.daldenix.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import cb.ErrorWrapper;

import java.util.List;
import java.util.Locale;

import qc.Modes;

import vb.StringUtils;

/**
 * Entry activity that routes a launch either to the full UI or to the locked-mode activity.
 *
 * <p>The mode is taken from the launching component's class name ("Mode" + name) or, failing that,
 * from the "daldenix.mode" extra.
 */
public final class EntryActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final List<String> modeList = Modes.list;
        String mode = null;

        // 1) Prefer the component class name (alias-driven entry).
        final Intent intent = getIntent();
        final ComponentName componentName = intent != null ? intent.getComponent() : null;
        if (componentName != null) {
            final String className = componentName.getClassName();
            if (className != null) {
                mode = className;

                // Accept both fully-qualified and simple class names.
                final int dot = mode.lastIndexOf('.', mode.length() - 1);
                if (dot != -1) {
                    mode = mode.substring(dot + 1, mode.length());
                }

                // Needs the "Mode" prefix plus at least one more character, so "ModeFocus" becomes
                // "focus" while a bare "Mode" is rejected.
                if (!mode.startsWith("Mode") || mode.length() <= 4) {
                    mode = null;
                }

                if (mode != null) {
                    mode = StringUtils.removePrefix(mode, "Mode").toLowerCase(Locale.ROOT);
                    // Names not in Modes.list are dropped, which leaves fromIcon false and lets
                    // the extra still be tried.
                    mode = (modeList.contains(mode) ? mode : null);
                }
            }
        }

        // Whether the mode came from the launcher icon's component.
        final boolean fromIcon = mode != null;

        // 2) Fall back to the mode extra.
        if (mode == null) {
            Object extra;
            try {
                final Intent currentIntent = getIntent();
                extra = currentIntent != null ? currentIntent.getStringExtra("daldenix.mode") : null;
            } catch (Throwable tr) {
                // A failure while reading the extras counts as no extra, so the launch falls back
                // to the full UI.
                extra = new ErrorWrapper(tr);
            }
            if (extra instanceof ErrorWrapper) {
                extra = null;
            }
            mode = extra instanceof String ? (String) extra : null;
            // Unlike the class name, the extra is matched exactly as given, without lower-casing.
            if (mode == null || (!modeList.contains(mode))) {
                mode = null;
            }
        }

        final Intent next;
        if (mode == null) {
            // No mode selected -> normal launcher behavior (full picker UI).
            next = new Intent(this, MainActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Mode selected -> open the locked-mode Activity.
            next = new Intent(this, LockedModeActivity.class)
                .setAction(Intent.ACTION_MAIN)
                .setData(Uri.fromParts("daldenix-mode", mode, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);

            // Only modes taken from the launching component are marked as coming from an icon.
            if (fromIcon) {
                next.putExtra("daldenix.how", "icon");
            }
        }

        startActivity(next);
        finish();
        // Called right after startActivity and finish so this pass-through activity switches with
        // no animation.
        overridePendingTransition(0, 0);
    }
}
