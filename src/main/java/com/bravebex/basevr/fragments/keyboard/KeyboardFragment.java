/*
 * Hosts a keyboard. A layouts holder for the current language supplies the key layouts, an input
 * manager turns key presses into text and candidate lists, and a CandidatesFragment shows the
 * candidates. Key clicks arrive in onKeyClicked: it handles layout switching itself, passes
 * language switching to the KeyboardListener and sends every other key to the manager. The manager
 * reports back through onTextChange, onCandidatesUpdate and onInputEnd, which go to the listener
 * or the candidates view. setLanguage rebuilds both manager and holder.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.keyboard.layouts.AbstractKeyboardLayoutsHolder;
import com.bravebex.basevr.controls.keyboard.managers.AbstractKeyboardInputManager;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.List;

public class KeyboardFragment extends FrameLayout implements AbstractKeyboardInputManager.KeyboardInputManagerListener, KeyboardLayoutFragment.OnKeyboardKeyClickListener {
	public interface KeyboardListener {
		void onTextChange(final String str);
		void onLanguageSwitch();
		void onInputEnd();
	}

	/**
	 * Layout indices passed to the holder's updateState; getLayoutForKey picks them from the
	 * switch keys.
	 */
	public static final int LAYOUT_LETTERS = 0;
	public static final int LAYOUT_CAPITAL_LETTERS = 1;
	public static final int LAYOUT_SYMBOLS = 2;

	private KeyboardListener keyboardListener;

	private AbstractKeyboardLayoutsHolder layoutsHolder;
	private int layoutIndex = LAYOUT_LETTERS;

	/**
	 * -1 means no language has been chosen yet; init then uses 0.
	 */
	private int language = -1;
	private boolean candidatesVisible = true;

	private AbstractKeyboardInputManager inputManager = null;

	private CandidatesFragment candidatesFragment = null;

	public KeyboardFragment(@NonNull BravebexContext bravebexContext) {
		super(bravebexContext);
	}

	/**
	 * Sends a made-up enter key straight to the manager, bypassing onKeyClicked. A manager must
	 * already exist, so call this only after init or setLanguage.
	 */
	public void completeInput() {
		this.inputManager.onKeyClicked(new KeyItem("enter", null));
	}

	@Override
	public void dismiss() {
		// Dismisses the manager before the fragment itself; like completeInput, it needs a
		// manager.
		inputManager.dismiss();
		super.dismiss();
	}

	@Override
	public void init() {
		super.init();
		candidatesFragment = new CandidatesFragment(getBravebexContext());
		// Applies any visibility chosen through setCandidatesVisibility before init.
		candidatesFragment.setVisible(candidatesVisible);
		candidatesFragment.setSize(20f, 10f);
		candidatesFragment.setPosition(-1f, -5.2f, 0f);
		candidatesFragment.setCandidateHeight(2f);

		candidatesFragment.setCandidateChoiceListener(this::onCandidateChoose);
		candidatesFragment.setCandidatesMenuListener(new CandidatesFragment.CandidatesMenuListener() {
			@Override
			public void onCandidatesMenuExpanded() {
				// The expanded list takes the layouts' place; on collapse, the saved layout index
				// is applied again through updateState.
				layoutsHolder.setVisible(false);
			}

			@Override
			public void onCandidatesMenuCollapsed () {
				layoutsHolder.updateState(layoutIndex);
			}

			@Override
			public void onBackspaceClicked() {
				if (inputManager != null) {
					inputManager.onKeyClicked(new KeyItem("backspace", null));
				}
			}
		});

		addControl(candidatesFragment);

		// setLanguage creates the manager and the holder; this is skipped when a language was set
		// before init.
		if (language == -1) {
			setLanguage(0);
		}

		// Reached only when no holder exists after that, for example when getInstance returned
		// none.
		if (layoutsHolder == null) {
			layoutsHolder = AbstractKeyboardLayoutsHolder.getInstance(language, getBravebexContext());
			layoutsHolder.setOnKeyClickListener(this);
			layoutsHolder.updateState(layoutIndex);
			layoutsHolder.addLayoutsToFragment(this);
		}
	}

	@Override
	public void onCandidatesUpdate(final List<String> list) {
		candidatesFragment.setCandidates(list);
	}

	@Override
	public void onInputEnd() {
		if (keyboardListener != null) {
			keyboardListener.onInputEnd();
		}
	}

	@Override
	public void onKeyClicked(final KeyItem key) {
		// Layout switch keys only change and re-apply layoutIndex; no input reaches the manager
		// for them.
		int layout = getLayoutForKey(key);
		if (layout >= 0) {
			layoutIndex = layout;
			layoutsHolder.updateState(layoutIndex);
		} else if (key.key.equals("switchLanguage")) {
			if (keyboardListener != null) {
				keyboardListener.onLanguageSwitch();
			}
		} else if (inputManager != null) {
			inputManager.onKeyClicked(key);
		}
	}

	@Override
	public void onTextChange(final String text) {
		if (keyboardListener != null) {
			keyboardListener.onTextChange(text);
		}
	}

	public void setCandidatesVisibility(final boolean visible) {
		candidatesVisible = visible;
		if (candidatesFragment != null) {
			candidatesFragment.setVisible(visible);
		}
	}

	public void setInputHistory(final CharSequence history) {
		if (inputManager != null) {
			inputManager.setHistory(history);
		}
	}

	public void setKeyboardListener(final KeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	/**
	 * Repeating the current language does nothing. Otherwise the manager is rebuilt first and
	 * keeps the typed history, the layout goes back to letters, and the old holder's layouts are
	 * removed before the new holder's are added.
	 */
	public void setLanguage(final int language) {
		if (language != this.language) {
			this.language = language;
			checkVisibility();

			layoutIndex = LAYOUT_LETTERS;
			if (layoutsHolder != null) {
				layoutsHolder.removeLayoutsFromFragment(this);
			}
			layoutsHolder = AbstractKeyboardLayoutsHolder.getInstance(language, getBravebexContext());

			if (layoutsHolder != null) {
				layoutsHolder.setOnKeyClickListener(this);
				layoutsHolder.updateState(layoutIndex);
				layoutsHolder.addLayoutsToFragment(this);
			}
		}
	}

	private void onCandidateChoose(int index) {
		if (inputManager != null) {
			inputManager.onCandidateChoose(index);
		}
	}

	private int getLayoutForKey(final KeyItem keyItem) {
		int result = -1;

		if (keyItem.key.equals("switchCapLetters")) {
			result = LAYOUT_CAPITAL_LETTERS;
		} else if (keyItem.key.equals("switchLetters")) {
			result = LAYOUT_LETTERS;
		} else if (keyItem.key.equals("switchSymbols")) {
			result = LAYOUT_SYMBOLS;
		}

		return result;
	}

	/**
	 * Rebuilds the input manager for the current language. An existing manager is told of the
	 * change, its history is read and it is dismissed; the new manager starts from that history.
	 */
	private void checkVisibility() {
		String seq = "";

		if (inputManager != null) {
			inputManager.notifyLanguageChanged();
			seq = inputManager.getHistory();
			inputManager.dismiss();
		}

		inputManager = AbstractKeyboardInputManager
				.getKeyboardInputManager(this, language, seq, getEventBus());
	}
}
