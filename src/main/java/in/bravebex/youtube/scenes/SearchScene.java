/*
 * Shows a keyboard search screen whose submitted text opens a SearchResultScene, and speech
 * results can also fill the keyboard. onCreate posts a SpeechCommandEvent with code 0, and
 * onDestroy posts code 1. onResume registers the scene on the default EventBus and onPause
 * unregisters it, so onEvent receives results only between those two calls. The key
 * "tutorial_search_youtube" links needsDefaultDialogue to the tutorial scene that getNextScene
 * builds.
 */
package in.bravebex.youtube.scenes;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.Scene;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.youtube.R;

public class SearchScene extends ActionsScene implements KeyboardControl.OnKeyboardListener {

	private KeyboardControl keyboard = null;
	private boolean showIcon = true;
	/**
	 * Set by the first needsDefaultDialogue call, so the stored tutorial flag is read only once
	 * per scene instance.
	 */
	private boolean tutorialShown = false;
	/**
	 * Passed to setUseHud on each result scene; nothing shown here changes it from false.
	 */
	private boolean exactMatch = false;
	private int sourceType = 0;
	
	public SearchScene(SceneManager sceneManager,
			ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();

		this.rotation = (float)Math.PI / 2.0f;

		EventBus.getDefault().post(new SpeechCommandEvent(0));
		// Keyboard control
		keyboard = new KeyboardControl(resourcesManager);
		keyboard.setSize(100.0f, 100.0f);
		keyboard.setPosition(0.0f, 1.0f, 0.0f);
		keyboard.setOnKeyboardListener(this);
		keyboard.setEnterKeyResId(R.drawable.search_key);
		addControl(this.keyboard);
	}

	@Override
	public boolean isOverlayVisible() {
		return true;
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().post(new SpeechCommandEvent(1));
		super.onDestroy();
	}

	/**
	 * Icon positions 0 and 1 pair with the entries of createButtonIndices and with pages 0 and 1
	 * in onItemClicked. -1 takes the first slot when showIcon is false.
	 */
	@Override
	protected int[] startDialogue() {
		return new int[] {
				this.showIcon ? R.drawable.home_normal : -1,
				R.drawable.tutorial_icon_normal
		};
	}

	@Override
	protected int[] showNextDialogue() {
		return new int[] {
				this.showIcon ? R.drawable.home_pressed : -1,
				R.drawable.tutorial_icon_pressed
		};
	}

	@Override
	protected int[] createButtonIndices() {
		return new int[] {
				5,
				0
		};
	}

	@Override
	public void onItemClicked(int page) {
		super.onItemClicked(page);
		
		switch (page) {		
		case 0:
			this.close();
			break;
		case 1:
			showDefaultDialogue();
			break;
		}
	}

	@Override
	public void onTextSubmitted(String text) {
		// TextUtils.isEmpty treats null and "" alike, so neither opens a result scene.
		if(!TextUtils.isEmpty(text)) {
			SearchResultScene scene = new SearchResultScene(sceneManager,
					resourcesManager, soundManager);
			scene.setVideoType(sourceType);
			scene.setKeywords(text);
			scene.setUseHud(exactMatch);
			this.sceneManager.showScene(scene);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		this.sceneManager.setSkybox(resourcesManager.getSkyboxId());
		// greenrobot EventBus throws if the same subscriber is registered twice; the catch prints
		// that and lets the resume go on.
		try {
			EventBus.getDefault().register(this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		this.setScale(0);
		this.animateAlpha(1);
	}

	@Override
	public void onPause() {

		this.sceneManager.setSkybox(-1);
		try {
			EventBus.getDefault().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	/**
	 * EventBus finds this method by the name onEvent, so no code here calls it directly.
	 */
	@SuppressWarnings("unused")
	public void onEvent(SpeechResultEvent event) {
		keyboard.setText(event.text);
	}

	@Override
	public boolean needsDefaultDialogue() {
		boolean result = true;
		// The first call returns the saved flag, which is false if it was never saved, and every
		// later call returns true. With the flag unset, the calls give false, then true.
		if (!this.tutorialShown) {
			this.tutorialShown = true;
			result = this.resourcesManager.getBooleanProperty("tutorial_search_youtube", false);
		}

		return result;
	}

	@Override
	public Scene getNextScene() {
		Youtube3DTutorialScene scene = new Youtube3DTutorialScene(sceneManager, resourcesManager, soundManager);
		scene.setTutorialId("tutorial_search_youtube");
		return scene;
	}
}
