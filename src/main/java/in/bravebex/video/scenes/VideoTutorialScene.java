/*
 * Shows a three-page tutorial. onPageAdded fills each page with an info icon, a title, a 5 by 5
 * picture and body text. On finish it stores true under the key given by setTutorialKey.
 * VideoListScene passes "tutorial_video", the property its needsDefaultDialogue reads.
 */
package in.bravebex.video.scenes;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.TutorialScene;
import in.bravebex.video.R;

public class VideoTutorialScene extends TutorialScene {

	/**
	 * Property key set to true on finish. A null or empty key stores nothing.
	 */
	protected String tutorialKey = null;
	
	public VideoTutorialScene(SceneManager sceneManager,
			ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}

	@Override
	public int getPageCount() {
		// Must match the cases in onPageAdded, since a page number with no case gets no content.
		return 3;
	}
	
	@Override
	protected void finishTutorial() {
		if(!TextUtils.isEmpty(tutorialKey)) {
			// With the key set by VideoListScene, this makes its next first needsDefaultDialogue
			// call return true.
			resourcesManager.setBooleanProperty(tutorialKey, true);
		}
		super.finishTutorial();
	}	
	
	public void setTutorialKey(String key) {
		tutorialKey = key;
	}

	@Override
	public void onPageAdded(FrameLayout panel, int page) {
		switch(page) {
		case 0:
			addActivityPanel(panel);
			break;
		case 1:
			addFreezePanel(panel);
			break;
		case 2:
			addPlayerControlPanel(panel);
			break;
		}
	}
	
	private void addActivityPanel(FrameLayout panel) {
		// The icon sits at the panel's bottom plus 2 on y, and the title 2 further. For example, a
		// bottom of -6 puts the icon at -4 and the title at -2. The picture and body text use
		// fixed y values of 0.5 and 3.5.
		float y = panel.getBottom() + 2.0f;
	
		ImageControl icon = new ImageControl();
		icon.setPivot(0.5f, 0.5f);
		icon.setSize(1, 1);
		icon.setPosition(0, y, 0);
		icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon));
		panel.addControl(icon);

		y += 2.0f;
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_activity_panel_title), 1.3f, 0, y, 1, 1, 1);

		ImageControl image = new ImageControl();
		image.setPivot(0.5f, 0.5f);
		image.setSize(5, 5);
		image.setPosition(0, 0.5f, 0);
		image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_activity_panel));
		panel.addControl(image);
		
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_activity_panel_text), 0.9f, 0, 3.5f, 0.8f, 0.8f, 0.8f);
	}
	
	private void addFreezePanel(FrameLayout panel) {
		// Uses the same layout as addActivityPanel, with the freeze title, picture and text.
		float y = panel.getBottom() + 2.0f;
	
		ImageControl icon = new ImageControl();
		icon.setPivot(0.5f, 0.5f);
		icon.setSize(1, 1);
		icon.setPosition(0, y, 0);
		icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon));
		panel.addControl(icon);

		y += 2.0f;
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_freeze_title), 1.3f, 0, y, 1, 1, 1);

		ImageControl image = new ImageControl();
		image.setPivot(0.5f, 0.5f);
		image.setSize(5, 5);
		image.setPosition(0, 0.5f, 0);
		image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_freeze_display));
		panel.addControl(image);
		
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_freeze_display), 0.9f, 0, 3.5f, 0.8f, 0.8f, 0.8f);
	}
	
	private void addPlayerControlPanel(FrameLayout panel) {
		// Uses the same layout as addActivityPanel, with the player control title, picture and
		// text.
		float y = panel.getBottom() + 2.0f;
	
		ImageControl icon = new ImageControl();
		icon.setPivot(0.5f, 0.5f);
		icon.setSize(1, 1);
		icon.setPosition(0, y, 0);
		icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon));
		panel.addControl(icon);

		y += 2.0f;
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_player_control_title), 1.3f, 0, y, 1, 1, 1);

		ImageControl image = new ImageControl();
		image.setPivot(0.5f, 0.5f);
		image.setSize(5, 5);
		image.setPosition(0, 0.5f, 0);
		image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_player_control));
		panel.addControl(image);
		
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_player_control), 0.9f, 0, 3.5f, 0.8f, 0.8f, 0.8f);
	}

}
