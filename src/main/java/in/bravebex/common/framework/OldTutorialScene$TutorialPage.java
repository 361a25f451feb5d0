package in.bravebex.common.framework;

import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.DoubleImageControl;

import java.util.ArrayList;

/**
 * One tutorial page: its controls, its blink flag and its lazily created dot indicator.
 */
public final class OldTutorialScene$TutorialPage {
    public boolean blinking;
    public ArrayList<Control> controls;
    public DoubleImageControl dots;
}
