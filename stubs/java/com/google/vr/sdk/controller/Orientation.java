// Stand-in for the Google VR SDK: controller Orientation quaternion.
package com.google.vr.sdk.controller;

public class Orientation {
    public float x;
    public float y;
    public float z;
    public float w = 1f;
}
