/*
 * Finds which packages listed in the bundled raw games resource are installed on the device.
 * readGamesJson reads the resource as one string, and getAppItems parses it as a JSON array of
 * package names into a set. buildAppItems then walks the installed applications, keeping those in
 * the set that are neither system apps nor excluded. Errors are printed and swallowed: a
 * whole-list failure gives null, while a single bad entry or app is just skipped.
 */
package in.bravebex.market.components;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;

import in.bravebex.market.R$raw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;

public class ApplicationManager {

    /**
     * Packages never returned, even when listed and installed.
     */
    private final static List<String> EXCLUDED_PACKAGES = Collections.singletonList("in.bravebex.shell");

    public static List<ApplicationManager$AppItem> getAppItems(final Context context, final Resources resources) {

        try {
            final String json = readGamesJson(resources);
            // An empty resource yields null, the same as a parse error, rather than an empty list.
            if (!TextUtils.isEmpty(json)) {
                final JSONArray array = new JSONArray(json);
                // A set drops duplicate entries, so a package listed twice still gives one item.
                final Set<String> appSet = new HashSet<String>();
                for (int i = 0; i < array.length(); i++) {
                    try {
                        final String packageName = array.getString(i);
                        appSet.add(packageName);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                return buildAppItems(context, appSet);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    private static List<ApplicationManager$AppItem> buildAppItems(final Context context, final Set<String> appSet) {
        List<ApplicationManager$AppItem> appItems = new ArrayList<ApplicationManager$AppItem>();

        PackageManager pm = context.getPackageManager();
        // The result follows the package manager's order of installed apps, not the order in the
        // JSON file.
        List<ApplicationInfo> apps = pm.getInstalledApplications(PackageManager.GET_META_DATA);

        for (ApplicationInfo applicationInfo : apps) {
            try {
                if (!isSystemApp(applicationInfo)) {
                    if (appSet.contains(applicationInfo.packageName)) {
                        if (!EXCLUDED_PACKAGES.contains(applicationInfo.packageName)) {
                            // If the icon or label lookup throws, the catch below leaves out only
                            // that app.
                            ApplicationManager$AppItem item = new ApplicationManager$AppItem(applicationInfo.packageName, pm.getApplicationIcon(applicationInfo.packageName), applicationInfo.loadLabel(pm).toString());
                            appItems.add(item);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return appItems;
    }

    public static String readGamesJson(final Resources resources) {
        BufferedReader in = null;
        InputStream stream = null;
        String text = "";
        try {
            stream = resources.openRawResource(R$raw.games);
            in = new BufferedReader(new InputStreamReader(stream));
            String str;

            while ((str = in.readLine()) != null) {
                // Lines are joined with no separator, so a file with lines ["x.y", and "z.w"]
                // becomes ["x.y","z.w"]; JSON does not need the newlines.
                text += str;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            try {
                // Closing the reader also closes the stream it wraps; the stream is closed
                // directly only when the reader was never created.
                if (in != null) {
                    in.close();
                } else if (stream != null) {
                    stream.close();
                }
            } catch (Exception ex) {
                ;
            }
        }

        return text;
    }

    private static boolean isSystemApp(final ApplicationInfo pInfo) {
        // True when the FLAG_SYSTEM bit is set in the app's flags.
        return (pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }
}
