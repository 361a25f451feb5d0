// Stand-in for the Google VR SDK: HeadTransform. No head tracker here: the head looks straight ahead
// (identity head view, zero Euler angles).
package com.google.vr.sdk.base;

import android.opengl.Matrix;

public class HeadTransform {
    private final float[] headView = new float[16];
    private final float[] eulerAngles = new float[3];

    public HeadTransform() {
        Matrix.setIdentityM(headView, 0);
    }

    /**
     * Always the identity matrix here, while the real transform reports the tracked head pose.
     */
    public void getHeadView(float[] out, int offset) {
        System.arraycopy(headView, 0, out, offset, 16);
    }

    public void getEulerAngles(float[] out, int offset) {
        System.arraycopy(eulerAngles, 0, out, offset, 3);
    }
}
