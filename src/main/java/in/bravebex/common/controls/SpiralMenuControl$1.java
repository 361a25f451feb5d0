package in.bravebex.common.controls;

/**
 * Sends clicks on the cursor back to the menu's performClick.
 */
class SpiralMenuControl$1 implements OnControlClick {
	SpiralMenuControl$1(SpiralMenuControl spiral) {
		this.spiral = spiral;
	}

	final SpiralMenuControl spiral;
  @Override
  public void onClick(Control control) {
    spiral.performClick();
  }
}
