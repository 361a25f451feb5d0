/*
 * Shows one image file on the inside of a sphere centred on the viewer. onCreate builds the sphere
 * control at alpha 0 and starts a thread that decodes the file at image.path, retrying at smaller
 * target sizes when memory runs out and falling back to a placeholder drawable. The decoded bitmap
 * goes into the shared texture and the control fades in. setImage must be called before onCreate,
 * because the thread reads image. Back, either as the action or as a click the base class did not
 * take, leaves the scene.
 */
package com.bravebex.mediavr.scenes.vree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.SphereImageControl;
import com.bravebex.basevr.events.SoundEvent;
import com.bravebex.basevr.framework.ActionsScene;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.Utilities;
import com.bravebex.mediavr.R;
import in.bravebex.vree.ImageItem;

import java.util.ArrayList;

public class VreeFullImageScene extends ActionsScene
{
    public VreeFullImageScene(@NonNull BravebexContext bravebexContext)
    {
        super(bravebexContext);
    }

    public void setImage(ImageItem item)
    {
        image = item;
    }

    ImageItem image = null;
    /**
     * Texture the sphere draws from. The control is added empty, and the loader thread fills it
     * later with the decoded bitmap.
     */
    SharedTexture texture = new SharedTexture();

    @Override
    public void onCreate()
    {
        super.onCreate();

        final SphereImageControl control = new SphereImageControl();
        final Context context = getResourcesManager().getContext();

        // Starts invisible. Only the loader thread raises the target alpha, once a bitmap is in
        // the texture, so nothing shows while decoding or if every decode fails.
        control.setAlpha(0);
        // The scene stands around the viewer, so the sphere centres on the eye.
        setActiveSceneDistance(0f);
        control.setPivot(0.5f, 0.5f, 0.5f);
        // With the pivot at the centre and size 40 on every axis, the sphere is centred on the
        // scene origin.
        control.setSize(40, 40, 40);
        control.setSharedTexture(texture);

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // First decode with inJustDecodeBounds=true to check dimensions
            	Bitmap bm = null;
            	double scale = 1.0;
            	// Each out-of-memory failure multiplies scale by 0.75, so the targets run 4096,
            	// 3072, 2304, 1728, 1296, 972, 729, 546 and 410. After the ninth failure scale
            	// falls to about 0.075, below 0.1, and the loop ends with bm still null.
            	for(boolean bProcess = false; !bProcess && scale > 0.1;)
            	{
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // The bounds-only pass fills outWidth and outHeight without allocating
                        // pixels, and the sample-size calculation works from those.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(image.path, options);

                        // Calculate inSampleSize; the target size shrinks after each out-of-memory failure
                        int size = (int)(4096 * scale);
                        options.inSampleSize = Utilities.calculateInSampleSize(options, size, size);

                        // Decode bitmap with inSampleSize set
                        options.inJustDecodeBounds = false;
                        bm = BitmapFactory.decodeFile(image.path, options);
                        // Set whenever the decode did not throw. A null result from decodeFile,
                        // for a file it cannot decode, also ends the loop and leads to the
                        // placeholder.
                        bProcess = true;
                    }
                    catch(OutOfMemoryError e)
                    {
                        if(bm != null) {
                            bm.recycle();
                        }
                        scale *= 0.75;
                        System.gc();
                    }
            	}
            	// Placeholder for both the exhausted-retries case and the undecodable-file case.
            	// If this decode also runs out of memory, bm stays null and the scene stays blank.
            	if(bm == null) {
                    try {
                        bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.mediavr_no_preview);
                    }
                    catch (OutOfMemoryError e)
                    {
                        System.gc();
                    }
                }

                try{
                if(control == null || bm == null || texture==null) return;

                    // The texture gets its bitmap before the alpha target is raised, so the
                    // control fades in with the image already in place.
                    texture.setBitmap(bm);
                    control.setTargetAlpha(1f);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
        addControl(control);
    }

    @Override
    public boolean onClick(@Nullable Control control) {
        // A click that the base class did not take (an action's click closes the scene in
        // onActionClicked) plays the sound and closes the scene.
        if(!super.onClick(control))
        {
            getEventBus().post(new SoundEvent(1));
            onBack();
        }
        // Every click is reported as handled, whether or not it closed the scene.
        return true;
    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> res = new ArrayList<>();
        // The only action. Its id 0 is the case that onActionClicked maps to onBack.
        res.add(new ActionItem(0, R.drawable.back_normal, R.drawable.back_pressed, getString(R.string.common_actionbar_back)));
        return res;
    }

    @Override
    public void onActionClicked(int index) {
        super.onActionClicked(index);
        switch (index) {
            case 0:
                onBack();
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start fades the whole scene in from fully transparent.
        setAlpha(0);
        setTargetAlpha(1f);
    }

}
