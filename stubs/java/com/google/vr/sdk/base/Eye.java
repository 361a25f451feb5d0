// Stand-in for the Google VR SDK: Eye (type 0 mono, 1 left, 2 right; identity eye view and a plain
// perspective projection).
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class Eye {
    private final int type;
    private final float[] eyeView = new float[16];

    public Eye(int type) {
        this.type = type;
        Matrix.setIdentityM(eyeView, 0);
    }

    public int getType() {
        return type;
    }

    public float[] getEyeView() {
        return eyeView;
    }

    /**
     * A fixed 90-degree square frustum for every eye here, while the real Eye takes its field of
     * view from the viewer's lenses.
     */
    public float[] getPerspective(float near, float far) {
        float[] m = new float[16];
        Matrix.perspectiveM(m, 0, 90f, 1f, near, far);
        return m;
    }
}
