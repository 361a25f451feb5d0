package in.bravebex.common.controls;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.framework.ResourcesManager;

public class SpiralMenuControl$Builder {
    public SpiralMenuControl$Builder(ResourcesManager resources) {
      this.resources = resources;
    }

    final ResourcesManager resources;
    /**
     * The decoded bitmap is recycled right after setBitmap, so setBitmap has to be done with its
     * pixels before returning. The adapter is not touched here.
     */
    public SpiralMenuControl build(int id) {
      SpiralMenuControl spiral = new SpiralMenuControl();
      Resources res = resources.getResources();
      ImageControl imageControl = new ImageControl();
      Bitmap icon = BitmapFactory.decodeResource(res, id);
      imageControl.setBitmap(icon);
      icon.recycle();
      spiral.setCursor(imageControl);
      return spiral;
    }
  }
