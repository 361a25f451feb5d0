/*
 * Shows a row of word candidates beside a column of action buttons, and can expand the row into a
 * five-row scrolling list. Callers pass lists in through setCandidates. An inner adapter serves
 * those strings to an AbstractFlowMenu. Entry clicks, backspace, expand and collapse are reported
 * through the two listener interfaces. The expanded flag is the one piece of state that
 * updateButtons turns into button visibility, background height and menu row count. init must run
 * before setCandidates, because the menu, adapter and buttons are only created there.
 */
package com.bravebex.basevr.fragments.keyboard;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.menus.AbstractFlowMenu;
import com.bravebex.basevr.framework.BravebexContext;

import java.util.ArrayList;
import java.util.List;

public class CandidatesFragment extends FrameLayout {
	/**
	 * Height of one candidate cell, also used by the background and each delimiter. The menu reads
	 * it as its cell height only in init, so a change after init reaches the background and
	 * delimiters but not the cells.
	 */
	private float candidateHeight = 2f;

	/**
	 * Receives the index, in the current candidate list, of the entry the user clicked.
	 */
	public interface CandidateChoiceListener {
		void onCandidateChoose(int index);
	}

	/**
	 * Told when the list opens or closes, and when the backspace button is clicked; that button is
	 * visible only while expanded.
	 */
	public interface CandidatesMenuListener {
		void onCandidatesMenuExpanded();
		void onCandidatesMenuCollapsed();
		void onBackspaceClicked();
	}

	/**
	 * True while the five-row list is shown; only checkVisibility sets it and only collapse clears
	 * it.
	 */
	private boolean expanded = false;

	private List<String> candidates = null;
	private CandidateChoiceListener candidateChoiceListener = null;
	private CandidatesMenuListener candidatesMenuListener = null;

	private AbstractFlowMenu candidatesMenu = null;
	private CandidatesMenuAdapter menuAdapter = null;

	private ButtonControl expandButton = null;
	private ButtonControl collapseButton = null;
	private ButtonControl scrollUpButton = null;
	private ButtonControl scrollDownButton = null;
	private ButtonControl backspaceButton = null;

	private RectangleControl background = null;

	public float getCandidateHeight() {
		return candidateHeight;
	}

	/**
	 * Shared by all five action buttons: a focused button is set straight to 1.3 times its size
	 * and back to 1 on unfocus.
	 */
	private OnControlFocus buttonFocusListener = new OnControlFocus() {
		@Override
		public void onControlFocused(Control control) {
			control.setScale(1.3f);
		}

		@Override
		public void onControlUnfocused(Control control) {
			control.setScale(1f);
		}
	};

	public CandidatesFragment(@NonNull final BravebexContext bravebexContext) {
		super(bravebexContext);
		// The width must be known before init, which splits it between the menu and the button
		// column.
		setWidth(20f);
	}

	@Override
	public void init() {
		super.init();
		// Starts with an empty list so that updateButtons below and the adapter's getCount have
		// something to read before any setCandidates call; as a result the expand button and
		// background start hidden.
		candidates = new ArrayList<>();
		menuAdapter = new CandidatesMenuAdapter();

		// With the default width 20, buttons are 2 wide, the centred menu is 18 wide with its edge
		// at leftOffset 9, and the button column sits at x = 9 + 1 + 0.5 = 10.5.
		float actionButtonSize = getWidth() * 0.1f;
		float candidatesMenuWidth = getWidth() - actionButtonSize;
		float leftOffset = candidatesMenuWidth / 2f;
		float buttonOffset = actionButtonSize / 2f;
		float xButtonsPos = leftOffset + buttonOffset + 0.5f;

		candidatesMenu = new AbstractFlowMenu(getBravebexContext());
		candidatesMenu.setVisibilityChecking(false);
		candidatesMenu.setPivot(0.5f, 0.5f);
		candidatesMenu.setWidth(candidatesMenuWidth);
		candidatesMenu.setCellHeight(candidateHeight);
		candidatesMenu.setCellPadding(0.1f);
		candidatesMenu.setWithDelimiters(true);
		candidatesMenu.setAdapter(menuAdapter);
		addControl(candidatesMenu);

		// A 0.07-wide bar at x 9.2 by default, between the menu edge and the button column;
		// updateButtons stretches it to five cells when expanded.
		background = new RectangleControl();
		background.setColor(50f, 50f, 50f);
		background.setSize(0.07f, candidateHeight);
		background.setPivot(0.5f, 0f);
		background.setPosition(leftOffset + 0.2f, 0f, 0f);
		addControl(background);

		// Expand and collapse share the first slot (y -0.1 and 0) and are never visible together.
		// Each later button steps by button size plus 0.5, giving 2.5, 5 and 7.5 at the default
		// width.
		expandButton = createButton("expand", xButtonsPos, -0.1f,
				actionButtonSize, actionButtonSize, this::onExpandClick);

		collapseButton = createButton("collapse", xButtonsPos, 0f,
				actionButtonSize, actionButtonSize, this::onCollapseClick);

		scrollUpButton = createButton("scroll_up", xButtonsPos, actionButtonSize + 0.5f,
				actionButtonSize, actionButtonSize, this::onScrollUpClick);

		scrollDownButton = createButton("scroll_down", xButtonsPos, (actionButtonSize + 0.5f) * 2f,
				actionButtonSize, actionButtonSize, this::onScrollDownClick);

		backspaceButton = createButton("back_space", xButtonsPos, (actionButtonSize + 0.5f) * 3f,
				actionButtonSize, actionButtonSize, this::onBackspaceClick);
		// Applies the collapsed state now that every control it touches exists.
		updateButtons();
	}

	public void setCandidateChoiceListener(final CandidateChoiceListener candidateChoiceListener) {
		this.candidateChoiceListener = candidateChoiceListener;
	}

	public void setCandidateHeight(final float candidateHeight) {
		this.candidateHeight = candidateHeight;
	}

	/**
	 * The list is stored as given and read live by the adapter. It must not be null, since isEmpty
	 * is called on it. Every update moves the menu back to its first entry.
	 */
	public void setCandidates(final List<String> candidates) {
		this.candidates = candidates;
		candidatesMenu.setIndex(0);
		candidatesMenu.notifyDataSetChanged();
		// While collapsed, the expand button and separator show only when there is something to
		// expand. While expanded, an empty list closes the menu through collapse, which also
		// notifies the listener.
		if (!expanded) {
			expandButton.setVisible(!candidates.isEmpty());
			background.setVisible(!candidates.isEmpty());
		}

		if (candidates.isEmpty() && expanded) {
			collapse();
		}
	}

	public void setCandidatesMenuListener(final CandidatesMenuListener candidatesMenuListener) {
		this.candidatesMenuListener = candidatesMenuListener;
	}

	private void onBackspaceClick(final Control control) {
		if (candidatesMenuListener != null) {
			candidatesMenuListener.onBackspaceClicked();
		}
	}

	private void onScrollDownClick(final Control control) {
		candidatesMenu.nextRow();
	}

	private void onScrollUpClick(final Control control) {
		candidatesMenu.prevRow();
	}

	/**
	 * Expanding goes through checkVisibility, which sets the flag, updates the buttons and
	 * notifies the listener.
	 */
	private void onExpandClick(final Control control) {
		checkVisibility();
	}

	private void onCollapseClick(final Control control) {
		collapse();
	}

	/**
	 * Resets the scroll position so the single collapsed row shows the first candidates, then
	 * reports the collapse.
	 */
	private void collapse() {
		expanded = false;
		candidatesMenu.setIndex(0);
		updateButtons();
		if (candidatesMenuListener != null) {
			candidatesMenuListener.onCandidatesMenuCollapsed();
		}
	}

	/**
	 * Expanded: five rows and a background of 5 × (2 + 0.1) = 10.5 at the default height, covering
	 * five cells plus their 0.1 padding. Collapsed: one row and a one-cell background, shown only
	 * if candidates exist. The invalidate call then tells the menu its rows changed.
	 */
	private void updateButtons() {
		collapseButton.setVisible(expanded);
		scrollUpButton.setVisible(expanded);
		scrollDownButton.setVisible(expanded);
		backspaceButton.setVisible(expanded);
		if (expanded) {
			expandButton.setVisible(false);
			background.setVisible(true);
			background.setHeight((candidateHeight + 0.1f) * 5f);
			background.invalidateSize();
			menuAdapter.setRowCount(5);
		} else {
			expandButton.setVisible(!candidates.isEmpty());
			background.setVisible(!candidates.isEmpty());
			background.setHeight(candidateHeight);
			background.invalidateSize();
			menuAdapter.setRowCount(1);
		}
		candidatesMenu.notifyDataSetInvalidated();
	}

	private void checkVisibility() {
		expanded = true;
		updateButtons();
		if (candidatesMenuListener != null) {
			candidatesMenuListener.onCandidatesMenuExpanded();
		}
	}

	/**
	 * Builds one action button from a sprite named in the resources manager, at z -1 with pivot
	 * (0.5, 0). It wires the shared focus listener and the given click handler, then adds the
	 * button to this fragment.
	 */
	private ButtonControl createButton(final String iconName, final float xPos, final float yPos, final float width, final float height, final OnControlClick click) {
		ButtonControl button = new ButtonControl();
		button.setNormalSprite(getResourcesManager().getSprite(iconName));
		button.setPosition(xPos, yPos, -1f);
		button.setSize(width, height);
		button.setPivot(0.5f, 0f);
		button.setOnFocusListener(buttonFocusListener);
		button.setOnClickListener(click);
		addControl(button);

		return button;
	}

	/**
	 * Serves the outer candidates field to the flow menu. getCount reads that field live, so
	 * setCandidates only has to notify. Casting in bindControl, removeControl and unbindControl
	 * relies on the menu passing back controls made by createControl.
	 */
	private class CandidatesMenuAdapter implements AbstractFlowMenu.IMenuAdapterWithVariableLengthItems {
		/**
		 * Number of rows the menu should show; updateButtons sets it to 1 or 5.
		 */
		private int rowCount = 0;

		public void setRowCount(int rowCount) {
			this.rowCount = rowCount;
		}

		@Override
		public void bindControl(final Control control,
								final int position) {
			TextboxControl textbox = (TextboxControl) control;

			bindCandidate(textbox, position);
		}

		@Override
		public Control createControl(final float height) {
			return createTextbox (height);
		}

		@Override
		public Control createDelimiter() {
			// Same colour and thickness as the separator background, at half alpha, and one
			// candidate cell tall.
			RectangleControl delimiter = new RectangleControl();
			delimiter.setColor(50f, 50f, 50f);
			delimiter.setAlpha(0.5f);
			delimiter.setSize(0.07f, candidateHeight);
			return delimiter;
		}

		@Override
		public int getCount() {
			return candidates.size();
		}

		@Override
		public int getRows() {
			return rowCount;
		}

		@Override
		public void removeControl(final Control control) {
			releaseTextbox((TextboxControl) control);
		}

		@Override
		public void unbindControl(final Control control) {
			TextboxControl textbox = (TextboxControl) control;

			unbindCandidate(textbox);
		}

		/**
		 * Auto width lets each entry take its text's width. Focus changes the target scale to 1.2,
		 * unlike the action buttons, which set their scale directly.
		 */
		public TextboxControl createTextbox(final float height) {
			TextboxControl textbox = new TextboxControl();
			textbox.setTextAutowidth(true);
			textbox.setHeight(height);
			textbox.setGravityCenter();
			textbox.setOnFocusListener(new OnControlFocus() {
				@Override
				public void onControlFocused(final Control control) {
					control.setTargetScale(1.2f);
				}

				@Override
				public void onControlUnfocused(final Control control) {
					control.setTargetScale(1f);
				}
			});
			return textbox;
		}

		public void releaseTextbox(final TextboxControl textbox) {

		}


		public void bindCandidate(final TextboxControl textbox,
							 final int candidateIndex) {
			// The click handler captures this position, so a textbox bound again reports its new
			// index. The index refers to whichever list is current when the click happens.
			textbox.setText (candidates.get(candidateIndex));
			textbox.setOnClickListener((control) -> onCandidateClick(candidateIndex, control));
		}

		public void unbindCandidate(final TextboxControl textbox) {

		}

		private void onCandidateClick(final int candidateIndex, final Control control) {
			if (candidateChoiceListener != null) {
				candidateChoiceListener.onCandidateChoose(candidateIndex);
			}
		}
	}
}
