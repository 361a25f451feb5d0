package com.bravebex.mediavr.scenes.gallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.PanoramicImageControl;
import com.bravebex.basevr.controls.SphereImageControl;
import com.bravebex.basevr.events.SoundEvent;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.mediavr.R;
import in.bravebex.gallery.ImageItem;

import java.util.ArrayList;

public class GalleryFullImageScene extends ActionsScene {
	ImageItem item = null;
	boolean panoramicMode = false;
	SphereImageControl sphereControl = null;
	PanoramicImageControl panoramicControl = null;
	SharedTexture texture = new SharedTexture();
	
	public GalleryFullImageScene(@NonNull BravebexContext bravebexContext) {
		super(bravebexContext);
	}

	public void setItem(ImageItem item) {
		this.item = item;	
	}
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		final Context context = getResourcesManager().getContext();
		// The scene stands around the viewer: the sphere and the panorama centre on the eye, as
		// the market's ScreenshotScene does.
		setActiveSceneDistance(0f);
		sphereControl = new SphereImageControl();
		sphereControl.setAlpha(0);
		sphereControl.setPivot(0.5f, 0.5f, 0.5f);
		sphereControl.setSize(40, 40, 40);
		sphereControl.setSharedTexture(texture);
		addControl(sphereControl);
		
		panoramicControl = new PanoramicImageControl();
		panoramicControl.setAlpha(0);
		// The panorama's arc follows the image's aspect ratio.
		panoramicControl.setPivot(0.5f, 0.5f, 0.5f);
		panoramicControl.setSize(40, 20, 40);
		panoramicControl.setSharedTexture(texture);
		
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
						bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.mediavr_no_preview);
					} catch (OutOfMemoryError e) {
						System.gc();
					}
				}
				
				try {
					// onDestroy nulls both controls, so a decode that finishes after the scene is
					// gone sets no texture.
					if (sphereControl != null && panoramicControl != null && bitmap != null && texture != null) {
						texture.setBitmap(bitmap);
						if (panoramicMode) {
							sphereControl.setTargetAlpha(1f);
						} else {
							panoramicControl.setTargetAlpha(1f);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		})).start();
		
		// Decides which control the loader fades in and which icon getActions returns.
		panoramicMode = item.panoramic;
		
		updateActions();
	}

	@Override
	public boolean onClick(@Nullable Control control) {
		if (!super.onClick(control)) {
			getEventBus().post(new SoundEvent(1));
			// A click closes the scene only when the base class did not handle it and the actions
			// are not shown.
			if (!actionsVisible) {
				onBack();
			}
		}
		return true;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setAlpha(0);
		setTargetAlpha(1f);
	}
	
	@Override
	public void onDestroy() {
		sphereControl = null;
		panoramicControl = null;
		super.onDestroy();
	}
	
	@Override
	protected ArrayList<ActionItem> getActions() {
		final ArrayList<ActionItem> actions = new ArrayList<>();
		actions.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
		actions.add(panoramicMode ? new ActionItem(1, R.drawable.mediavr_panoramic_normal, R.drawable.mediavr_panoramic_pressed, getString(R.string.mediavr_panoramic))
				: new ActionItem(1, R.drawable.mediavr_spherical_normal, R.drawable.mediavr_spherical_pressed, getString(R.string.mediavr_spherical)));
		return actions;
	}
	
	@Override
	public void onActionClicked(int id) {
		super.onActionClicked(id);
		switch (id) {
		case 0:
			onBack();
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
	 * from onCreate, and onDestroy sets them to null.
	 */
	private void toggleProjection() {
		if (panoramicMode) {
			sphereControl.setTargetAlpha(1f);
			panoramicControl.setAlpha(0);
		} else {
			panoramicControl.setTargetAlpha(1f);
			sphereControl.setAlpha(0);
		}
		updateActions();
	}
	
}
