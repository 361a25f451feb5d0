// Stand-in for android-networking: a download request run with OkHttp on a background thread;
// progress, completion and errors are delivered on the main thread. A cancel is refused once the
// download has passed its percentage threshold.
package com.androidnetworking.common;

import android.os.Handler;
import android.os.Looper;
import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.DownloadListener;
import com.androidnetworking.interfaces.DownloadProgressListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class ANRequest {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private final String url, dirPath, fileName;
    private final Object tag;
    private final int threshold;
    private DownloadProgressListener progressListener;
    private volatile Call call;
    private volatile int percent;
    private volatile boolean cancelled;

    ANRequest(DownloadBuilder b) {
        url = b.url; dirPath = b.dirPath; fileName = b.fileName; tag = b.tag; threshold = b.threshold;
    }

    public Object getTag() { return tag; }

    public ANRequest setDownloadProgressListener(DownloadProgressListener listener) {
        progressListener = listener;
        return this;
    }

    /** Cancels unless the download is already past the threshold; returns whether it did. */
    public boolean cancel() {
        if (percent >= threshold) return false;
        cancelled = true;
        Call c = call;
        if (c != null) c.cancel();
        return true;
    }

    public void startDownload(DownloadListener listener) {
        AndroidNetworking.register(this);
        new Thread(() -> {
            try {
                call = AndroidNetworking.client().newCall(new Request.Builder().url(url).tag(tag).build());
                try (Response r = call.execute()) {
                    if (!r.isSuccessful()) throw new ANError(r.code(), "responseFromServerError", null);
                    long total = r.body().contentLength(), done = 0;
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                            done += n;
                            if (total > 0) percent = (int) (done * 100 / total);
                            long d = done;
                            if (progressListener != null) MAIN.post(() -> progressListener.onProgress(d, total));
                        }
                    }
                }
                MAIN.post(listener::onDownloadComplete);
            } catch (ANError e) {
                MAIN.post(() -> listener.onError(e));
            } catch (Exception e) {
                ANError error = new ANError(0, cancelled ? "requestCancelledError" : "connectionError", e);
                MAIN.post(() -> listener.onError(error));
            } finally {
                AndroidNetworking.unregister(this);
            }
        }, "download " + fileName).start();
    }

    public static class DownloadBuilder {
        final String url, dirPath, fileName;
        Object tag;
        int threshold = 100;

        public DownloadBuilder(String url, String dirPath, String fileName) {
            this.url = url; this.dirPath = dirPath; this.fileName = fileName;
        }

        public DownloadBuilder setTag(Object tag) { this.tag = tag; return this; }
        /**
         * The priority is ignored in this stub. Each download starts at once on its own thread,
         * rather than in android-networking's prioritised queue.
         */
        public DownloadBuilder setPriority(Priority priority) { return this; }
        public DownloadBuilder setPercentageThresholdForCancelling(int percent) { threshold = percent; return this; }
        public ANRequest build() { return new ANRequest(this); }
    }
}
