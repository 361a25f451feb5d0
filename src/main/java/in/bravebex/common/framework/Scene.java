/*
 * A group of controls that a scene manager drives through onCreate, onResume, update, draw,
 * drawOverlay, onPause and onDestroy. It can show dialogue scenes one at a time from a
 * first-in-first-out queue; while one is shown, updates, overlay drawing and back presses go to
 * it, and this scene is pushed back in depth and faded. With no dialogue, each update hit-tests
 * the controls against the current matrix and, when auto-click is on, fills a focus ring over the
 * gazed control and clicks it once the ring is full. Animations reach the scene through the z, x,
 * y and alpha properties, which map onto its offsets and scale.
 */
package in.bravebex.common.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.util.Log;
import android.view.animation.Interpolator;

import in.bravebex.common.R;
import in.bravebex.common.controls.Control;
import in.bravebex.common.controls.ControlsGroup;
import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.controls.ImageProvider;
import in.bravebex.common.controls.RingControl;
import in.bravebex.common.framework.animation.Animation;
import in.bravebex.common.framework.animation.AnimationTarget;

import java.util.ArrayList;

public class Scene extends ControlsGroup implements AnimationTarget {
	private static final String logTag = Scene.class.getSimpleName();

	public boolean autoClick;
	protected float defaultZ = 15;
	protected float dialogueDistance = 24f;
	protected boolean active = false;
	/**
	 * The control that the auto-click timer is running for; focusStartTime holds when it gained
	 * focus, or -1 when none has.
	 */
	protected Control focusedControl;
	protected long focusStartTime;
	protected ImageControl cursorControl = null;
	protected RingControl focusRing = null;
	protected Scene.DialogueScene dialogue = null;
	protected Scene parentScene;
	/**
	 * Dialogues waiting to be shown, in arrival order; the one on screen is held in dialogue, not
	 * here.
	 */
	protected ArrayList<Scene.DialogueScene> pendingDialogues = null;

	public Scene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
		parentScene = null;
		focusStartTime = -1;
		focusedControl = null;
		autoClick = true;
	}
	public void setParentScene(final Scene scene) {
		parentScene = scene;
	}

	/**
	 * Puts the cursor back to scale 1 and hides and empties the ring, which stops any running
	 * auto-click countdown.
	 */
	protected void resetFocus() {
		if (cursorControl != null) {
			cursorControl.setScale(1);
		}
		focusStartTime = -1;
		if (focusRing != null) {
			focusRing.setProgress(0);
			focusRing.setVisible(false);
			focusedControl = null;
		}
	}

	public void onCreate() {
		Log.d(logTag, "onCreate: " + this);

		// Read before the controls are built, so the first update already uses the stored setting.
		autoClick = resourcesManager.isAutoClick();

		cursorControl = new ImageControl();
		// Scale and animation requests from the cursor are forwarded to this group's
		// childProvider.
		cursorControl.setParent(new ParentProvider() {
			@Override
			public float getScale() {
				return childProvider.getScale();
			}

			@Override
			public Animation animate(final Animation animation, final AnimationTarget target, final String animationId, final Interpolator interpolator) {
				return childProvider.animate(animation, target, animationId, interpolator);
			}
		});
		cursorControl.setSize(0.5f, 0.5f);
		cursorControl.setPosition(0, 0, 14.8f);
		cursorControl.setPivot(0.5f, 0.5f);
		cursorControl.setImageProvider(new ImageProvider() {
			@Override
			public Bitmap getImage() {
				return BitmapFactory.decodeResource(resourcesManager.getResources(), R.drawable.cursor);
			}
		});
		// Size, position, pivot and image are set first, so they are in place when init2 runs.
		cursorControl.init2();

		focusRing = new RingControl();
		focusRing.setSize(2f, 2f);
		focusRing.setPosition(0, 0, 14.8f);
		focusRing.setPivot(0.5f, 0.5f);
		focusRing.init2();

		// The default dialogue is queued when needsDefaultDialogue() returns false. In the base
		// class it returns false, so the scene from getNextScene(), if there is one, is queued
		// here. It only starts on a later onResume, since active is still false at this point.
		if (!needsDefaultDialogue()) {
			showDefaultDialogue();
		}
	}

	public void onResume() {
		// Each resume puts the scene back at defaultZ; startDialogue then animates it back out to
		// dialogueDistance if a dialogue is open.
		setOffsetZ(defaultZ);
		active = true;
		autoClick = resourcesManager.isAutoClick();
		startDialogue();
	}

	private void startDialogue() {
		// Does nothing while the scene is inactive, so a dialogue queued before onResume waits for
		// onResume to start it.
		if ((dialogue != null) && active) {
			dialogue.scene.onResume();
			animateDistance(dialogueDistance, 0.3f);
		}
	}

	@Override
	public void update(long updateTime) {
		if (active && (matrix != null)) {
			if (dialogue != null) {
				// While a dialogue is open, only it reacts to gaze, and this scene's focus is
				// cleared every frame.
				dialogue.scene.update(updateTime);
				resetFocus();
				super.update(updateTime);
			} else {
				// A subclass default focus takes priority; otherwise the first control in list
				// order that is hit and reports hovered is chosen.
				Control hoveredControl = autoClick ? getDefaultFocus() : null;
				for (Control control : controls) {
					if (control.hitTest(matrix)) {
						control.onFocusGained();
						if (autoClick && (hoveredControl == null) && control.isHovered()) {
							hoveredControl = control;
						}
					} else {
						control.onFocusLost();
					}
				}

				super.update(updateTime);

				if (autoClick && (hoveredControl != null)) {
					// Moving onto a different control restarts the timer and empties the ring.
					// Staying on the same control keeps the timer running.
					if (focusedControl != hoveredControl) {
						focusedControl = hoveredControl;
						focusStartTime = System.currentTimeMillis();
						focusRing.setVisible(true);
						focusRing.setProgress(0);
						cursorControl.setScale(1.2f);
					}
				} else {
					resetFocus();
				}

				// Auto-click: after a 500 ms delay the ring fills over 1500 ms, then the control is clicked
				if (focusedControl != null) {
					// Worked example: 1250 ms after focus, time is 750 and the ring shows 0.5.
					// Past 2000 ms in total, the control is clicked and focus is reset, so the
					// gaze has to move off and back on to click it again.
					long time = System.currentTimeMillis() - focusStartTime - 500;
					if (time > 1500) {
						focusedControl.performClick();
						resetFocus();
					} else if (time > 0) {
						focusRing.setProgress(time / 1500f);
					}
				}

				// The base isOverlayVisible returns false, so the cursor and ring only update in
				// subclasses that turn the overlay on.
				if (isOverlayVisible()) {
					if (cursorControl != null) {
						cursorControl.update(updateTime);
					}
					if (focusRing != null) {
						focusRing.update(updateTime);
					}
				}
			}
		}
	}

	protected Control getDefaultFocus() {
		return null;
	}

	public void onPause() {
		// Pauses the open dialogue along with this scene, so it can be resumed together with it.
		if (dialogue != null) {
			dialogue.scene.onPause();
		}
		active = false;
	}

	public void onDestroy() {
		Log.d(logTag, "onDestroy");
		// Dialogues still in the queue are dropped without any lifecycle call, since their
		// onCreate has not run yet.
		clearControls();
		clearDialogue();
		if (pendingDialogues != null) {
			pendingDialogues = null;
		}
	}

	@Override
	protected void clearControls() {
		super.clearControls();
		controls.clear();

		// Both overlay controls are released and set to null, so onCreate must run again before
		// they are used.
		if (cursorControl != null) {
			cursorControl.release();
			cursorControl = null;
		}

		if (focusRing != null) {
			focusRing.release();
			focusRing = null;
		}

		focusedControl = null;
	}

	@Override
	public void draw(final float[] mvpMatrix, final float[] modelMatrix, final float[] viewMatrix) {
		if (active) {
			// A dialogue with hideParent true skips drawing this scene's own controls. The
			// dialogue is always drawn after, on top.
			if ((dialogue == null) || !dialogue.hideParent) {
				super.draw(mvpMatrix, modelMatrix, viewMatrix);
			}
			if (dialogue != null) {
				dialogue.scene.draw(mvpMatrix, modelMatrix, viewMatrix);
			}
		}
	}

	public void drawOverlay(final float[] projection, final float[] modelView, final float[] viewMatrix) {
		if (active) {
			if (dialogue == null) {
				if (isOverlayVisible()) {
					if (cursorControl != null) {
						// Depth testing is turned off so the cursor and ring draw over the scene
						// geometry, and turned back on after each draw for everything drawn later.
						GLES20.glDisable(GLES20.GL_DEPTH_TEST);
						cursorControl.markDirty();
						cursorControl.draw(projection, modelView, viewMatrix);
						GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					}

					if (focusRing != null) {
						GLES20.glDisable(GLES20.GL_DEPTH_TEST);
						focusRing.markDirty();
						focusRing.draw(projection, modelView, viewMatrix);
						GLES20.glEnable(GLES20.GL_DEPTH_TEST);
					}
				}
			} else {
				dialogue.scene.drawOverlay(projection, modelView, viewMatrix);
			}
		}
	}

	protected void drawCurrent(final float[] currentMatrix) {
		// With a dialogue open, the dialogue's rotation is updated first, and its child provider
		// is passed to this scene's rotation update; otherwise null is passed.
		if (dialogue != null) {
			dialogue.scene.drawCurrent(currentMatrix);
			super.updateRotation(currentMatrix, dialogue.scene.getChildProvider());
		}
		else {
			super.updateRotation(currentMatrix, null);
		}
	}

	public boolean handleBack() {
		// With no dialogue, clicks the first clickable control under the gaze and reports true, or
		// false if none is hit. With a dialogue, the press goes to the dialogue and true is
		// returned whatever it does.
		if (dialogue == null) {
			resetFocus();
			for (Control control : controls) {
				if (control.isClickable() && control.hitTest(matrix)) {
					control.performClick();
					return true;
				}
			}
			return false;
		}

		dialogue.scene.handleBack();
		return true;
	}

	@Override
	public void setScale(final float scale) {
		super.setScale(scale);
	}

	public void animateAlpha(final float alpha) {
		// Compared with scale because the alpha property is stored as this scene's scale.
		if (alpha != scale) {
			sceneManager.animate(new Animation() {
				private float startAlpha = 0;
				private long startTime;

				@Override
				public int getRepeatCount() {
					return 1;
				}

				@Override
				public long getDuration() {
					// The field named startTime holds the duration, and it is 0 until start() has
					// run.
					return startTime;
				}

				@Override
				public void start(AnimationTarget target) {
					startAlpha = target.getFloatProperty("alpha");
					// Duration is 400 ms per unit of change: going from 1 to 0.3 takes 280 ms. The
					// decelerate interpolator is used when shrinking and the accelerate one when
					// growing.
					startTime = (long) (Math.abs(startAlpha - alpha) * 400);
				}

				@Override
				public void update(AnimationTarget target, float updateAmount) {
					target.setFloatProperty("alpha", Utilities.mapRange(updateAmount, 0, 1, startAlpha, alpha));
				}

				@Override
				public void finish(AnimationTarget target) {
				}

				@Override
				public void cancel(AnimationTarget target) {
				}
			}, this, "alpha" + hashCode(), scale > alpha ? resourcesManager.getDecelerateInterpolator() : resourcesManager.getAccelerateInterpolator());
		}
	}

	public boolean isOverlayVisible() {
		return false;
	}

	public static class DialogueScene {
		final Scene owner;
		public final Scene scene;
		public final boolean hideParent;

		public DialogueScene(final Scene owner, final Scene scene, boolean hideParent) {
			this.owner = owner;
			this.scene = scene;
			this.hideParent = hideParent;
		}
	}

	public Scene getNextScene() {
		return null;
	}

	public boolean needsDefaultDialogue() {
		return false;
	}

	public void showDefaultDialogue() {
		final Scene scene = getNextScene();
		if (scene != null) {
			showDialogue(scene, false);
		}
	}

	/**
	 * Sets this scene as the dialogue's parent so that its close() returns here. The dialogue is
	 * started straight away only when none is on screen; otherwise it waits in the queue.
	 */
	public void showDialogue(final Scene scene, boolean hideParent) {
		if (scene != null) {
			if (pendingDialogues == null) {
				pendingDialogues = new ArrayList<>();
			}
			scene.setParentScene(this);
			pendingDialogues.add(new DialogueScene(this, scene, hideParent));
			if (dialogue == null) {
				showNextDialogue();
			}
		}
	}

	private boolean showNextDialogue() {
		if ((dialogue == null) && (pendingDialogues != null) && !pendingDialogues.isEmpty()) {
			// Takes the oldest queued dialogue and creates it. Its Y angle is aligned with this
			// scene's angles, or with the scene manager's Euler angles when this scene has none.
			dialogue = pendingDialogues.remove(0);

			dialogue.scene.onCreate();
			float[] angles = this.angles != null ? this.angles : sceneManager.getEulerAngles();
			if (angles != null) {
				dialogue.scene.setAngleY(angles[1]);
			}

			startDialogue();
			return true;
		}

		return false;
	}

	/**
	 * Either the next queued dialogue opens, or the scene animates back to defaultZ at full alpha.
	 */
	protected void onDialogueDismissed() {
		clearDialogue();
		if (!showNextDialogue()) {
			animateDistance(defaultZ, 1.0f);
		}
	}

	private void animateDistance(final float distance, final float alpha) {
		// Skipped when the offset already equals the target, even if alpha differs.
		if (getOffsetZ() != distance) {
			sceneManager.animate(new Animation() {
				private float startZ = 0;
				private float startAlpha = 0;
				private long startTime;

				@Override
				public int getRepeatCount() {
					return 1;
				}

				@Override
				public long getDuration() {
					return startTime;
				}

				@Override
				public void start(AnimationTarget target) {
					startZ = target.getFloatProperty("z");
					startAlpha = target.getFloatProperty("alpha");
					// 20 ms per unit of depth: moving from 15 to 24 takes 180 ms. Z and alpha are
					// interpolated over the same span.
					startTime = (long) (Math.abs(startZ - distance) * 20);
				}

				@Override
				public void update(AnimationTarget target, float updateAmount) {
					target.setFloatProperty("z", Utilities.mapRange(updateAmount, 0, 1, startZ, distance));
					target.setFloatProperty("alpha", Utilities.mapRange(updateAmount, 0, 1, startAlpha, alpha));
				}

				@Override
				public void finish(AnimationTarget target) {
				}

				@Override
				public void cancel(AnimationTarget target) {
				}
			}, this, "distance" + hashCode(), getOffsetZ() > distance ? resourcesManager.getDecelerateInterpolator() : resourcesManager.getAccelerateInterpolator());
		}
	}

	protected void clearDialogue() {
		if (dialogue != null) {
			// Paused before it is destroyed, following the same order as the scene's own
			// lifecycle.
			dialogue.scene.onPause();
			dialogue.scene.onDestroy();
			dialogue = null;
		}
	}

	public void close() {
		// A dialogue returns control to its parent scene; a scene without a parent asks the scene
		// manager to dismiss it.
		if (parentScene != null) {
			parentScene.onDialogueDismissed();
		} else {
			sceneManager.dismissScene(this);
		}
	}

	@Override
	public boolean setIntProperty(final String key, final int value) {
		// Integer values are applied through the float path.
		return setFloatProperty(key, value);
	}

	@Override
	public boolean setFloatProperty(final String key, final float value) {
		switch (key) {
			case "z":
				setOffsetZ(value);
				return true;
			case "x":
				setOffsetX(value);
				return true;
			case "y":
				setOffsetY(value);
				return true;
			case "alpha":
				// alpha maps onto scale and is the only key that returns false. An unknown key
				// changes nothing but still returns true.
				setScale(value);
				return false;
		}
		return true;
	}

	@Override
	public float getFloatProperty(final String key) {
		switch (key) {
			case "z":
				return getOffsetZ();
			case "x":
				return getOffsetX();
			case "y":
				return getOffsetY();
			case "alpha":
				return getScale();
		}
		// Unknown keys read as 0.
		return 0;
	}
}
