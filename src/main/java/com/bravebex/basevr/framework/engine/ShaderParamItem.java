/*
 * Holds one shader parameter in a reusable slot, so the same item can be refilled with set instead
 * of being replaced.
 */
package com.bravebex.basevr.framework.engine;

/**
 * One custom shader value of a mesh: its GlEngine.PARAM_* type, grid size, normalized flag, value
 * (a boxed number, array or buffer) and element count. Arrays are read from offset 0, matrices are
 * not transposed.
 */
class ShaderParamItem {
    private int type;
    private int gridSize;
    private boolean normalized;
    private Object value;
    private int count;

    ShaderParamItem(int type, int gridSize, boolean normalized, Object value, int count) {
        set(type, gridSize, normalized, value, count);
    }

    /**
     * Overwrites all five fields together, and the constructor goes through it too, so both paths
     * leave the same state.
     */
    void set(int type, int gridSize, boolean normalized, Object value, int count) {
        this.type = type;
        this.gridSize = gridSize;
        this.normalized = normalized;
        this.value = value;
        this.count = count;
    }

    int getType() {
        return type;
    }

    /**
     * value is kept as given, with no check that its kind matches type.
     */
    Object getValue() {
        return value;
    }

    int getOffset() {
        return 0;
    }

    int getCount() {
        return count;
    }

    boolean isTranspose() {
        return false;
    }
}
