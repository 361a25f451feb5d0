/*
 * Persists the Vimeo access token in private SharedPreferences named after this class, under the
 * key vimeoAccessToken.
 */
package com.bravebex.remote.services.data;

import android.content.Context;

public class VimeoSessionKeeper {

    private static final String TAG = VimeoSessionKeeper.class.getSimpleName();

    /**
     * Returns null when no token was saved. Saving uses apply, so the disk write finishes in the
     * background.
     */
    public static String getAccessTokenFromStorage(Context context) {
        return context.getSharedPreferences(TAG, Context.MODE_PRIVATE).
                getString("vimeoAccessToken", null);
    }

    public static void saveAccessToken(Context context, String vimeoAccessToken) {
        context.getSharedPreferences(TAG, Context.MODE_PRIVATE)
                .edit()
                .putString("vimeoAccessToken", vimeoAccessToken)
                .apply();
    }
}
