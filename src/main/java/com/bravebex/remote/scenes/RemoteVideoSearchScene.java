/*
 * A text-search entry scene for remote videos. A finished, non-empty query posts a "Search"
 * tracking event carrying the query and opens a SearchResultScene using this scene's video source
 * configuration. The scene is also its own tutorial provider: it picks a 3D or 360 tutorial by
 * video type, and it reports the tutorial as seen from the stored "tutorial_search_youtube"
 * property on the first check only.
 */
package com.bravebex.remote.scenes;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Scene;
import com.bravebex.basevr.scenes.ITutorialProvider;
import com.bravebex.basevr.scenes.SimpleInputScene;
import com.bravebex.infrastructure.events.ActionTrackerEvent;
import com.bravebex.remote.RemoteVideoSourceConfiguration;

public class RemoteVideoSearchScene extends SimpleInputScene implements ITutorialProvider {
    /**
     * Used by both the tutorial choice and every search result scene; configureVideoSource
     * replaces it.
     */
    protected RemoteVideoSourceConfiguration videoSourceConfiguration = RemoteVideoSourceConfiguration.defaultConfiguration;
    /**
     * Read only in onCreate, so setHomeButtonVisible takes effect only when called before the
     * scene is created.
     */
    protected boolean homeButtonVisibility = true;

    private boolean tutorialShown = false;

    public RemoteVideoSearchScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
        setTutorialProvider(this);
    }

    public void configureVideoSource(RemoteVideoSourceConfiguration configuration) {
        this.videoSourceConfiguration = configuration;
    }

    @Override
    public Scene getTutorialScene() {
        int videoType = videoSourceConfiguration.getVideoType();
        // Youtube360TutorialScene can be assigned here, so it is a subclass of
        // Youtube3DTutorialScene. For example, type 1 gets the 3D tutorial and type 3 the 360 one.
        Youtube3DTutorialScene tutorialScene;
        // video types 2, 3 and 4 use the 360 tutorial
        if (videoType != 2 && videoType != 3 && videoType != 4) {
            tutorialScene = new Youtube3DTutorialScene(getBravebexContext());
        } else {
            tutorialScene = new Youtube360TutorialScene(getBravebexContext());
        }
        // The tag matches the property key isTutorialShown reads.
        tutorialScene.setTag("tutorial_search_youtube");
        return tutorialScene;
    }

    public RemoteVideoSourceConfiguration getVideoSourceConfiguration() {
        return videoSourceConfiguration;
    }

    @Override
    public boolean isTutorialShown() {
        // The first call returns the stored flag, which is false if never stored; every later call
        // returns true, so only the first check can report the tutorial as unseen.
        if (!tutorialShown) {
            tutorialShown = true;
            return getResourcesManager().getProperty("tutorial_search_youtube", false);
        } else {
            return true;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setShowTutorialActionButtonIsVisible(true);
        setHomeActionButtonIsVisible(homeButtonVisibility);
        setWithSkybox(true);
    }

    @Override
    public void onInputFinished(String text) {
        // Null or empty text is ignored: no result scene opens and no tracking event is posted.
        if (!TextUtils.isEmpty(text)) {
            SearchResultScene scene = new SearchResultScene(getBravebexContext());
            scene.configureVideoSource(videoSourceConfiguration);
            scene.setSearchedText(text);

            Bundle bundle = new Bundle();
            bundle.putString("Query", text);
            // The tracking event is posted before the result scene is shown.
            getEventBus().post(new ActionTrackerEvent("Search", bundle));
            show(scene);
        }
    }

    public void setHomeButtonVisible(boolean visibility) {
        homeButtonVisibility = visibility;
    }
}
