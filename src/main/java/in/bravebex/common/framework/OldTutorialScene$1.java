package in.bravebex.common.framework;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.OnControlClick;

/**
 * Click listener that advances the tutorial to the next page.
 */
class OldTutorialScene$1 implements OnControlClick {
    OldTutorialScene scene;

    @Override
    public void onClick(Control control) {
        scene.nextPage();
    }
}
