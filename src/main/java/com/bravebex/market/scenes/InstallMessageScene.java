/*
 * Message dialogue that the details scene opens after the save button requests an install: a 14 by
 * 14 page holding one view control, which inflates the install-message layout and has its target
 * alpha raised to 1 once it has rendered.
 */
package com.bravebex.market.scenes;

import android.support.annotation.NonNull;

import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ViewControl;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.MessageScene;
import com.bravebex.market.R;

public class InstallMessageScene extends MessageScene {
    private ViewControl installMessageControl;

    public InstallMessageScene(@NonNull BravebexContext context) {
        super(context);
        installMessageControl = null;

        setSize(14.0f, 14.0f);
    }

    @Override
    public void fillPage(final FrameLayout page) {
        // The control is centered on the page with a centre pivot and covers the page's full width
        // and height.
        final float width = page.getWidth();
        final float height = page.getHeight();

        installMessageControl = new ViewControl(getBravebexContext());
        installMessageControl.setPivot(0.5f, 0.5f);
        installMessageControl.setPosition(width / 2, height / 2, 0);
        installMessageControl.setLayoutId(R.layout.market_install_message);
        installMessageControl.setFixedSize(width, height);
        installMessageControl.setAlpha(0);
        installMessageControl.setOnRenderListener(new ViewControl.OnRenderListener() {
            @Override
            public void OnViewRendered(@NonNull final ViewControl control) {
                installMessageControl.setTargetAlpha(1);
            }
        });
        page.addControl(installMessageControl);
    }
}
