// Stand-in for android-networking: downloads through OkHttp, tracked by tag while running.
package com.androidnetworking;

import android.content.Context;
import com.androidnetworking.common.ANRequest;
import java.util.ArrayList;
import java.util.List;
import okhttp3.OkHttpClient;

public final class AndroidNetworking {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final List<ANRequest> RUNNING = new ArrayList<>();

    private AndroidNetworking() {}

    public static void initialize(Context context) {}

    /**
     * Empty in this stub, so nothing is logged, unlike android-networking.
     */
    public static void enableLogging() {}

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static synchronized boolean isRequestRunning(Object tag) {
        for (ANRequest r : RUNNING) if (r.getTag() != null && r.getTag().equals(tag)) return true;
        return false;
    }

    public static void cancel(Object tag) {
        List<ANRequest> copy;
        synchronized (AndroidNetworking.class) { copy = new ArrayList<>(RUNNING); }
        for (ANRequest r : copy) if (r.getTag() != null && r.getTag().equals(tag)) r.cancel();
    }

    public static OkHttpClient client() { return CLIENT; }

    public static synchronized void register(ANRequest r) { RUNNING.add(r); }

    public static synchronized void unregister(ANRequest r) { RUNNING.remove(r); }
}
