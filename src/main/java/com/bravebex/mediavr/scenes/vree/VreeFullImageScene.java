package in.bravebex.vree.scenes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.components.SharedTexture;
import in.bravebex.common.controls.SphereImageControl;
import in.bravebex.common.framework.ActionsScene;
import in.bravebex.common.framework.ParentProvider;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SceneManager;
import in.bravebex.common.framework.SoundManager;
import in.bravebex.common.framework.Utilities;
import in.bravebex.vree.ImageItem;
import in.bravebex.vree.R;

public class VreeFullImageScene extends ActionsScene
{
    public VreeFullImageScene(SceneManager aSceneManager, ResourcesManager aResourcesManager, SoundManager soundManager)
    {
        super(aSceneManager, aResourcesManager, soundManager);
    }

    public void setImage(ImageItem item)
    {
        image = item;
    }

    ImageItem image = null;
    SharedTexture texture = new SharedTexture();

    @Override
    public void onCreate()
    {
        super.onCreate();

        final SphereImageControl control = new SphereImageControl();
        final Context context = resourcesManager.getContext();

        control.setAlpha(0);
        control.setParent(new ParentProvider());
        control.setTexture(texture);

        // Decoding runs on its own thread. The control is added at once with alpha 0 and fades in
        // only after the texture gets a bitmap.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {

                // First decode with inJustDecodeBounds=true to check dimensions
            	Bitmap bm = null;
            	double scale = 1.0;
            	// Each OutOfMemoryError shrinks the target by 0.75 and retries (4096, 3072, 2304,
            	// ... down to 410). That gives at most nine attempts before scale drops below 0.1.
            	for(boolean bProcess = false; !bProcess && scale > 0.1;)
            	{
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // This bounds-only pass fills outWidth and outHeight without allocating
                        // pixels, so calculateInSampleSize can use them.
                        BitmapFactory.decodeFile(image.path, options);

                        // Calculate inSampleSize; the target size shrinks after each out-of-memory failure
                        int size = (int)(4096 * scale);
                        options.inSampleSize = Utilities.calculateInSampleSize(options, size, size);

                        // Decode bitmap with inSampleSize set
                        options.inJustDecodeBounds = false;
                        bm = BitmapFactory.decodeFile(image.path, options);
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
            	// Reached with no bitmap when every attempt ran out of memory or the file could
            	// not be decoded; no_preview is shown instead.
            	if(bm == null) {
                    try {
                        bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.no_preview);
                    }
                    catch (OutOfMemoryError e)
                    {
                        System.gc();
                    }
                }

                try{
                // If even the fallback failed, the texture is left alone and the control stays at
                // alpha 0.
                if(control == null || bm == null || texture==null) return;

                    texture.setBitmap(bm);
                    control.animateAlpha(1);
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
    public boolean handleBack() {
        // The sound plays only when the base class did not handle back; the scene closes either
        // way.
        if(!super.handleBack())
        {
            soundManager.play(1);
        }
        close();
        return true;
    }

    @Override
    protected int[] startDialogue() {
        int[] res = { R.drawable.back_normal };
        return res;
    }

    @Override
    protected int[] showNextDialogue() {
        int[] res = { R.drawable.back_pressed };
        return res;
    }

    @Override
    protected int[] createButtonIndices() {
        int[] res = { 5 };
        return res;
    }

    @Override
    public void onItemClicked(int index) {
        super.onItemClicked(index);
        switch (index) {
            case 0:
                close();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    	this.slideOffset = 0;
        animateAlpha(1);
    }

}
