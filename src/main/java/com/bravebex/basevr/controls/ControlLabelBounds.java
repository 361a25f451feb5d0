/*
 * Computes one-axis spans for a label's background and inner content inside a container running
 * from 0 to containerSize, clamping every edge to that range. computeAligned places the background
 * against one edge with the inner span beside it, separated by an indent. computeCentered centres
 * both spans independently. The results are read through the four getters.
 */
package com.bravebex.basevr.controls;

class ControlLabelBounds {

    private final float start;
    private final float end;
    private final float innerStart;
    private final float innerEnd;

    private ControlLabelBounds(float start, float end, float innerStart, float innerEnd) {
        this.start = start;
        this.end = end;
        this.innerStart = innerStart;
        this.innerEnd = innerEnd;
    }

    float getStart() {
        return start;
    }

    float getEnd() {
        return end;
    }

    float getInnerStart() {
        return innerStart;
    }

    float getInnerEnd() {
        return innerEnd;
    }

    /**
     * Left: container 100, bg 30, indent 5 and inner 40 give bg 0..30 and inner 35..75. Right: bg
     * 70..100 and inner 25..65, so the inner span sits on the background's inward side.
     */
    static ControlLabelBounds computeAligned(float containerSize, float bgSize, float innerSize, float innerIndent, boolean bgOnLeft) {
        if (bgOnLeft) {
            float bgEnd = Math.min(containerSize, bgSize);
            float innerStart = Math.min(containerSize, bgEnd + innerIndent);
            float innerEnd = Math.min(containerSize, innerStart + innerSize);
            return new ControlLabelBounds(0, bgEnd, innerStart, innerEnd);
        } else {
            float bgStart = Math.max(0, containerSize - bgSize);
            float innerEnd = Math.max(0, bgStart - innerIndent);
            float innerStart = Math.max(0, innerEnd - innerSize);
            return new ControlLabelBounds(bgStart, containerSize, innerStart, innerEnd);
        }
    }

    /**
     * Example: container 100, bg 60 and inner 40 give bg 20..80 and inner 30..70; a size larger
     * than the container clamps to 0..containerSize.
     */
    static ControlLabelBounds computeCentered(float containerSize, float bgSize, float innerSize) {
        float bgStart = Math.max(0, (containerSize - bgSize) * 0.5f);
        float bgEnd = Math.min(containerSize, bgStart + bgSize);
        float innerStart = Math.max(0, (containerSize - innerSize) * 0.5f);
        float innerEnd = Math.min(containerSize, innerStart + innerSize);
        return new ControlLabelBounds(bgStart, bgEnd, innerStart, innerEnd);
    }
}
