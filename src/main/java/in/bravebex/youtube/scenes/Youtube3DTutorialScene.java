/*
 * Builds a four-page tutorial in which each page shows an info icon, a title and an illustration,
 * and all but the last add body text. The tutorial framework passes a panel and a page index to
 * onPageAdded, which picks one of four builders. When finished, finishTutorial stores true under
 * tutorialId, the key SearchScene reads in needsDefaultDialogue. setTutorialId must be called
 * before the tutorial finishes, or no flag is saved.
 */
package in.bravebex.youtube.scenes;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import in.bravebex.common.controls.FrameLayout;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.TutorialScene;
import in.bravebex.youtube.R;

public class Youtube3DTutorialScene extends TutorialScene {
	
	/**
	 * Property key to mark as done; while it is null, finishing writes nothing.
	 */
	protected String tutorialId = null;

	public Youtube3DTutorialScene(SceneManager sceneManager,
			ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}

	@Override
	public int getPageCount() {
		// Must match the cases in onPageAdded: any page index outside 0 to 3 hits the default case
		// and gets an empty panel.
		return 4;
	}
	
	@Override
	protected void finishTutorial() {
		// Skipped for a null or empty id. The flag is written before super.finishTutorial runs.
		if (!TextUtils.isEmpty(this.tutorialId)) {
			this.resourcesManager.setBooleanProperty(tutorialId, true);
		}

		super.finishTutorial();
	}
	
	public void setTutorialId(String id) {
		this.tutorialId = id;
	}

	@Override
	public void onPageAdded(FrameLayout panel, int page) {
		
		switch (page) {
		case 0:
			addActivityPage(panel);
			break;
		case 1:
			addFreezePage(panel);
			break;
		case 2:
			addPlayerControlPage(panel);
			break;
		case 3:
			addKeyboardGuidePage(panel);
			break;
		default:
			break;
		}
	}

	private void addActivityPage(FrameLayout panel) {
		float topPadding = 2.0f;
		float textPadding = 2.0f;

		// The icon is offset from the panel bottom by topPadding, and the title by textPadding
		// more. With getBottom() returning -4, the icon sits at y -2 and the title at y 0.
		float levelY = topPadding + panel.getBottom();

		ImageControl icon = new ImageControl();
		icon.setPivot(0.5f, 0.5f);
		icon.setSize(1.0f, 1.0f);
		icon.setPosition(0.0f, levelY, 0.0f);
		// Each page build decodes its bitmaps from resources again with BitmapFactory.
		icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon));
		panel.addControl(icon);

		levelY += textPadding;
		
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_activity_panel_title),
				1.3f, 0.0f, levelY, 1.0f, 1.0f, 1.0f);
		
		ImageControl image = new ImageControl();
		image.setPivot(0.5f, 0.5f);
		image.setSize(5.0f, 5.0f);
		// The illustration and body text use fixed y values of 0.5 and 3.5, so unlike the icon and
		// title they do not follow panel.getBottom().
		image.setPosition(0.0f, 0.5f, 0.0f);
		image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_activity_panel));
		panel.addControl(image);

		// The body text passes 0.9 and three values of 0.8, where the title passes 1.3 and three
		// values of 1.0.
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_activity_panel_text),
				0.9f, 0.0f, 3.5f, 0.8f, 0.8f, 0.8f);
	}
	
	private void addFreezePage(FrameLayout panel) {
		float topPadding = 2.0f;
		float textPadding = 2.0f;

		// Same layout as the activity page, with the freeze title, image and text.
		float levelY = topPadding + panel.getBottom();

		ImageControl icon = new ImageControl();
		icon.setPivot(0.5f, 0.5f);
		icon.setSize(1.0f, 1.0f);
		icon.setPosition(0.0f, levelY, 0.0f);
		icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon));
		panel.addControl(icon);

		levelY += textPadding;
		
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_freeze_title),
				1.3f, 0.0f, levelY, 1.0f, 1.0f, 1.0f);
		
		ImageControl image = new ImageControl();
		image.setPivot(0.5f, 0.5f);
		image.setSize(5.0f, 5.0f);
		image.setPosition(0.0f, 0.5f, 0.0f);
		image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_freeze_display));
		panel.addControl(image);

		addTextLines(panel, resourcesManager.getString(R.string.tutorial_freeze_display),
				0.9f, 0.0f, 3.5f, 0.8f, 0.8f, 0.8f);
	}
	
	private void addPlayerControlPage(FrameLayout panel) {
		float topPadding = 2.0f;
		float textPadding = 2.0f;

		// Same layout again, with the player-control title, image and text.
		float levelY = topPadding + panel.getBottom();

		ImageControl icon = new ImageControl();
		icon.setPivot(0.5f, 0.5f);
		icon.setSize(1.0f, 1.0f);
		icon.setPosition(0.0f, levelY, 0.0f);
		icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon));
		panel.addControl(icon);

		levelY += textPadding;
		
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_player_control_title),
				1.3f, 0.0f, levelY, 1.0f, 1.0f, 1.0f);
		
		ImageControl image = new ImageControl();
		image.setPivot(0.5f, 0.5f);
		image.setSize(5.0f, 5.0f);
		image.setPosition(0.0f, 0.5f, 0.0f);
		image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_player_control));
		panel.addControl(image);

		addTextLines(panel, resourcesManager.getString(R.string.tutorial_player_control),
				0.9f, 0.0f, 3.5f, 0.8f, 0.8f, 0.8f);
	}
	
	private void addKeyboardGuidePage(FrameLayout panel) {
		float topPadding = 2.0f;
		float textPadding = 2.0f;

		float levelY = topPadding + panel.getBottom();

		ImageControl icon = new ImageControl();
		icon.setPivot(0.5f, 0.5f);
		icon.setSize(1.0f, 1.0f);
		icon.setPosition(0.0f, levelY, 0.0f);
		icon.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_inform_icon));
		panel.addControl(icon);

		levelY += textPadding;
		
		addTextLines(panel, resourcesManager.getString(R.string.tutorial_keyboard_guide_title),
				1.3f, 0.0f, levelY, 1.0f, 1.0f, 1.0f);
		
		ImageControl image = new ImageControl();
		image.setPivot(0.5f, 0.5f);
		// Only this page uses a larger 11 by 8 image, and it adds no body text after it.
		image.setSize(11.0f, 8.0f);
		image.setPosition(0.0f, 0.5f, 0.0f);
		image.setBitmap(BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.tutorial_keyboard));
		panel.addControl(image);
	}
}
