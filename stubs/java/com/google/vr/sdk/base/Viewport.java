// Stand-in for the Google VR SDK: Viewport, passed to onFinishFrame and never read by the tree.
package com.google.vr.sdk.base;

public class Viewport {
}
