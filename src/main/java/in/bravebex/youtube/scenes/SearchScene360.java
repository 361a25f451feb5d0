/*
 * Shows the same keyboard search screen as SearchScene, but with a single back icon, and opens
 * results in a SearchResultScene360. onCreate posts a SpeechCommandEvent with code 0 and onDestroy
 * posts code 1. onResume and onPause register and unregister the scene on the default EventBus, so
 * speech results reach the keyboard through onEvent only while it is resumed.
 */
package in.bravebex.youtube.scenes;

import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import in.bravebex.common.controls.KeyboardControl;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.events.SpeechResultEvent;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.youtube.R;

public class SearchScene360 extends ActionsScene implements KeyboardControl.OnKeyboardListener {

	private KeyboardControl keyboard = null;
	private boolean showIcon = true;
	/**
	 * Default 2. It is read only when text is submitted, so setResultMode affects later
	 * submissions, not a result scene already shown.
	 */
	private int resultMode = 2;
	
	public SearchScene360(SceneManager sceneManager,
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
	 * A single icon at position 0 pairs with the only button index, 5, and with case 0 in
	 * onItemClicked.
	 */
	@Override
	protected int[] startDialogue() {
		return new int[] {
				this.showIcon ? R.drawable.back_normal : -1
		};
	}

	@Override
	protected int[] showNextDialogue() {
		return new int[] {
				this.showIcon ? R.drawable.back_pressed : -1
		};
	}

	@Override
	protected int[] createButtonIndices() {
		return new int[] {
				5
		};
	}

	@Override
	public void onItemClicked(int page) {
		super.onItemClicked(page);
		
		switch (page) {		
		case 0:
			this.close();
			break;
		}
	}

	@Override
	public void onTextSubmitted(String text) {
		// Null or empty text opens nothing.
		if(!TextUtils.isEmpty(text)) {
			SearchResultScene360 scene = new SearchResultScene360(sceneManager,
					resourcesManager, soundManager);
			scene.setVideoType(this.resultMode);
			scene.setKeywords(text);
			this.sceneManager.showScene(scene);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		this.sceneManager.setSkybox(resourcesManager.getSkyboxId());
		// A repeated registration throws in greenrobot EventBus; the exception is printed and the
		// resume continues.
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

	@SuppressWarnings("unused")
	public void onEvent(SpeechResultEvent event) {
		keyboard.setText(event.text);
	}

	public void setResultMode(int mode) {
		this.resultMode = mode;
	}

}
