package in.bravebex.market.scenes;

import in.bravebex.market.components.ApplicationManager;

class MarketScene$1 implements Runnable {
    final MarketScene scene;

    MarketScene$1(final MarketScene scene) {
        this.scene = scene;
    }

    @Override
    public void run() {
        scene.appItems = ApplicationManager.getAppItems(scene.resourcesManager.getContext(), scene.resourcesManager.getResources());
    }
}
