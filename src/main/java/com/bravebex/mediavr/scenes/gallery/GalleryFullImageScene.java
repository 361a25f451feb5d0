package in.bravebex.gallery.scenes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.controls.PanoramicImageControl;
import in.bravebex.common.controls.SphereImageControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.gallery.ImageItem;
import in.bravebex.gallery.R;

public class GalleryFullImageScene extends ActionsScene {
	ImageItem item = null;
	boolean panoramicMode = false;
	SphereImageControl sphereControl = null;
	PanoramicImageControl panoramicControl = null;
	SharedTexture texture = new SharedTexture();
	
	public GalleryFullImageScene(SceneManager sceneManager, ResourcesManager resourcesManager, SoundManager soundManager) {
		super(sceneManager, resourcesManager, soundManager);
	}

	public void setItem(ImageItem item) {
		this.item = item;	
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		final Context context = resourcesManager.getContext();
		sphereControl = new SphereImageControl();
		sphereControl.setAlpha(0);
		sphereControl.setTexture(texture);
		addControl(sphereControl);
		
		panoramicControl = new PanoramicImageControl();
		panoramicControl.setAlpha(0);
		panoramicControl.setSize(item.width, item.height);
		panoramicControl.setPosition(0, 0, -10);
		panoramicControl.setTexture(texture);
		
		addControl(panoramicControl);
		
		(new Thread(new Runnable() {

			public void run() {
				
				Bitmap bitmap = null;
				double scale = 1;
				boolean completed = false;
				// Retry with a smaller target size each time decoding runs out of memory
				while (!completed && scale > 0.1) {
					try {
						BitmapFactory.Options opt = new BitmapFactory.Options();
						// This first pass reads only the dimensions, so inSampleSize is chosen
						// before any pixels are allocated.
						opt.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(item.path, opt);
						// The target edge shrinks by 0.75 per retry: 4096, 3072, 2304 and so on.
						// The loop stops once scale reaches 0.1 or less, so the last try is about
						// 410 pixels.
						final int pictureSize = (int) (4096*scale);
						opt.inSampleSize = Utilities.calculateInSampleSize(opt, 
								pictureSize,
								pictureSize);
						opt.inJustDecodeBounds = false;
						bitmap = BitmapFactory.decodeFile(item.path, opt);
						completed = true;
					} catch (OutOfMemoryError e) {
						if (bitmap != null) {
							bitmap.recycle();
						}
						scale *= 0.75;
						System.gc();
					}
				}

				// Falls back to no_preview when every retry ran out of memory or decodeFile
				// returned null.
				if (bitmap == null) {
					try {
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
				}
				
				try {
					// onPause nulls both controls, so a decode that finishes after the scene is
					// paused sets no texture.
					if (sphereControl != null && panoramicControl != null && bitmap != null && texture != null) {
						texture.setBitmap(bitmap);
						if (panoramicMode) {
							sphereControl.animateAlpha(1);
						} else {
							panoramicControl.animateAlpha(1);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		})).start();
		
		// Decides which control the loader fades in and which icon startDialogue returns.
		panoramicMode = item.panoramic;
		
		rebuildButtons();
	}

	@Override
	public boolean handleBack() {
		if (!super.handleBack()) {
			soundManager.play(1);
			// Back closes the scene only when the base class did not handle it and the buttons are
			// not expanded.
			if (!expanded) {
				close();
			}
		}
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		alpha = 0;
		animateAlpha(1);
	}
	
	@Override
	public void onPause() {
		sphereControl = null;
		panoramicControl = null;
		super.onPause();
	}
	
	@Override
	protected int[] startDialogue() {
		return new int[]{R.drawable.back_normal, panoramicMode ? R.drawable.panoramic_normal : R.drawable.spherical_normal};
	}
	
	@Override
	protected int[] showNextDialogue() {
		return new int[]{R.drawable.back_pressed, panoramicMode ? R.drawable.panoramic_pressed : R.drawable.spherical_pressed};
	}

	@Override
	protected int[] createButtonIndices() {
		return new int[] {5, 0};
	}
	
	@Override
	public void onItemClicked(int id) {
		super.onItemClicked(id);
		switch (id) {
		case 0:
			close();
			break;
		case 1:
			// Button id 1 flips between sphere and flat projection. Both controls share one
			// texture, so nothing is decoded again.
			panoramicMode = !panoramicMode;
			toggleProjection();
			break;
		}
	}

	/**
	 * Fades in the control for the new mode and hides the other at once. It needs the controls
	 * from onCreate, and onPause sets them to null.
	 */
	private void toggleProjection() {
		if (panoramicMode) {
			sphereControl.animateAlpha(1);
			panoramicControl.setAlpha(0);
		} else {
			panoramicControl.animateAlpha(1);
			sphereControl.setAlpha(0);
		}
		rebuildButtons();
	}
	
}
