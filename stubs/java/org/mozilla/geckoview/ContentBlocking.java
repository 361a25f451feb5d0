// Stand-in for GeckoView's ContentBlocking: the delegate told of loaded or blocked trackers.
package org.mozilla.geckoview;

public class ContentBlocking {
    public static class BlockEvent {
        public final String uri;

        public BlockEvent(String uri) { this.uri = uri; }
    }

    public interface Delegate {
        default void onContentBlocked(GeckoSession session, BlockEvent event) {}

        default void onContentLoaded(GeckoSession session, BlockEvent event) {}
    }
}
