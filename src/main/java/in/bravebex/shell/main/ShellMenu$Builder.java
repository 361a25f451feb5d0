package in.bravebex.shell.main;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import in.bravebex.common.controls.ImageControl;
import in.bravebex.common.framework.ResourcesManager;
import in.bravebex.common.framework.SoundManager;

/**
 * Builds a ShellMenu with back button, header and footer images. setX and update use the header
 * and footer, so menus need them set before use.
 */
public class ShellMenu$Builder {
    final ResourcesManager resourcesManager;
    final SoundManager soundManager;

    public ShellMenu$Builder(ResourcesManager resourcesManager, SoundManager soundManager) {
        this.resourcesManager = resourcesManager;
        this.soundManager = soundManager;
    }

    public ShellMenu build() {
        ShellMenu shellMenu = new ShellMenu(soundManager, resourcesManager);
        Resources res = resourcesManager.getResources();

        ImageControl backButton = new ImageControl();
        Bitmap bitmap = BitmapFactory.decodeResource(res, 2130837747);
        backButton.setBitmap(bitmap);
        bitmap.recycle();
        // The back button must be set before init2, which sizes it and adds it to the parent.
        shellMenu.setBackButton(backButton);

        ImageControl headerControl = new ImageControl();
        bitmap = BitmapFactory.decodeResource(res, 2130837743);
        headerControl.setBitmap(bitmap);
        bitmap.recycle();
        shellMenu.setHeaderControl(headerControl);

        ImageControl footerControl = new ImageControl();
        bitmap = BitmapFactory.decodeResource(res, 2130837741);
        footerControl.setBitmap(bitmap);
        bitmap.recycle();
        shellMenu.setFooterControl(footerControl);

        return shellMenu;
    }
}
