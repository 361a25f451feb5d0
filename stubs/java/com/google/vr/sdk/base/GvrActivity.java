// Stand-in for the Google VR SDK: GvrActivity, an Activity holding its GvrView; the trigger is the
// cardboard button (no device here).
package com.google.vr.sdk.base;

import android.app.Activity;

public class GvrActivity extends Activity {
    private GvrView gvrView;

    /**
     * scanlineRacing is ignored here, while the real method uses it to turn scanline racing on or
     * off.
     */
    public void setGvrView(GvrView view, boolean scanlineRacing) {
        gvrView = view;
    }

    public GvrView getGvrView() {
        return gvrView;
    }

    public void onCardboardTrigger() {
    }

    @Override
    protected void onDestroy() {
        if (gvrView != null) {
            gvrView.shutdown();
        }
        super.onDestroy();
    }
}
