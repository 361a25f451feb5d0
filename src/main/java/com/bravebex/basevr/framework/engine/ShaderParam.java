/*
 * Holds a shader variable's name and type, both fixed at construction, plus a location that stays
 * 0 until setLocation is called.
 */
package com.bravebex.basevr.framework.engine;

class ShaderParam {
    private final String name;
    private final int type;
    private int location;

    ShaderParam(String name, int type) {
        this.name = name;
        this.type = type;
    }

    int getLocation() {
        return location;
    }

    String getName() {
        return name;
    }

    int getType() {
        return type;
    }

    void setLocation(int location) {
        this.location = location;
    }
}
