// Stand-in for GeckoView's GeckoSessionSettings: the builder a session is created with.
package org.mozilla.geckoview;

public class GeckoSessionSettings {
    public static final int VIEWPORT_MODE_DESKTOP = 1;
    public static final int USER_AGENT_MODE_DESKTOP = 1;

    boolean privateMode;
    boolean trackingProtection;
    int displayMode;
    int viewportMode;
    int userAgentMode;
    boolean suspendMediaWhenInactive;
    boolean fullAccessibilityTree;

    public static class Builder {
        private final GeckoSessionSettings s = new GeckoSessionSettings();

        public Builder usePrivateMode(boolean v) { s.privateMode = v; return this; }
        public Builder useTrackingProtection(boolean v) { s.trackingProtection = v; return this; }
        public Builder displayMode(int v) { s.displayMode = v; return this; }
        public Builder viewportMode(int v) { s.viewportMode = v; return this; }
        public Builder userAgentMode(int v) { s.userAgentMode = v; return this; }
        public Builder suspendMediaWhenInactive(boolean v) { s.suspendMediaWhenInactive = v; return this; }
        public Builder fullAccessibilityTree(boolean v) { s.fullAccessibilityTree = v; return this; }
        public GeckoSessionSettings build() { return s; }
    }
}
