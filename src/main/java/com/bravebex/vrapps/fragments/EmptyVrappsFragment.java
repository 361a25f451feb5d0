/*
 * Builds an empty-state screen: a dimmed full-size backdrop, an image decoded on a background
 * thread into a shared texture, centered message lines, and a button that posts OpenMarketEvent.
 * The button appears only if something subscribes to that event. All positions come from getWidth
 * and getHeight, so init needs the layout already sized. dismiss frees the texture before the
 * parent tears down.
 */
package com.bravebex.vrapps.fragments;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.framework.ControlsBuilder;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.infrastructure.FdLog;
import com.bravebex.market.R;
import com.bravebex.vrapps.events.OpenMarketEvent;
import com.bravebex.vrapps.scenes.VrappsScene;

import de.greenrobot.event.EventBus;

public class EmptyVrappsFragment extends FrameLayout {

    public static final String TAG = "com.bravebex.vrapps.fragments.EmptyVrappsFragment";
    /**
     * Exists from construction so the image control can bind to it before any bitmap is ready; the
     * loader thread fills it later and dismiss deletes it.
     */
    private SharedTexture texture = new SharedTexture();

    public EmptyVrappsFragment(@NonNull final BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    @Override
    public void dismiss() {
        texture.deleteTexture();
        super.dismiss();
    }

    @Override
    public void init() {
        final float screenWidth = getWidth();
        final float screenHeight = getHeight();

        final float centerX = screenWidth / 2.0f;
        final float centerY = screenHeight / 2.0f;

        final RectangleControl rectangleControl = new RectangleControl();
        rectangleControl.setZ(1.f);
        rectangleControl.setSize(screenWidth, screenHeight);
        rectangleControl.setColor(0.12f, 0.12f, 0.12f);
        rectangleControl.setAlpha(0.8f);
        addControl(rectangleControl);

        final Resources resources = getResourcesManager().getResources();

        // Decoding runs off the calling thread so init does not block. The image control is bound
        // to the texture right away and gets the bitmap whenever decoding finishes; a decoding
        // failure is only logged, and the texture stays without a bitmap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final Bitmap bmp = BitmapFactory.decodeResource(resources, R.drawable.market_no_app_found);
                    texture.setBitmap(bmp);
                } catch (Exception e) {
                    FdLog.e(e);
                }
            }
        }).start();

        final ImageControl background = new ImageControl();
        background.setSharedTexture(texture);
        background.setPivot(0.5f, 0.5f);
        background.setSize(5.f, 5.f);
        // The image is centered horizontally and shifted 3 units from center on the y axis, the
        // opposite way from the text, which starts at centerY + 1.
        background.setPosition(centerX, centerY - 3.0f, 0.0f);
        addControl(background);

        final String message = resources.getString(R.string.market_empty_apps_list_message);
        // A message that contains newlines becomes several stacked lines through addTextLines.
        addTextLines(message, 0.9f, centerX, centerY + 1.f, Color.LTGRAY);

        final EventBus eventBus = getEventBus();
        // The button is added only if a subscriber exists when init runs; the click handler checks
        // again because the subscriber may have unregistered since then.
        if (eventBus.hasSubscriberForEvent(OpenMarketEvent.class)) {
            addControl(ControlsBuilder.createSimpleButton(getBravebexContext(),
                    centerX, 13.5f, -1.0f,
                    0.5f, 0.5f,
                    9.0f, 2.0f, 24.0f, 50, 0,
                    getResourcesManager().getString(R.string.market_browse_vr_market), R.drawable.button_orange_background,
                    0,
                    new OnControlClick() {
                        @Override
                        public void click(final Control control) {
                            if (eventBus.hasSubscriberForEvent(OpenMarketEvent.class)) {
                                // The tag is this scene's canonical class name, and the flag is 1.
                                eventBus.post(new OpenMarketEvent(VrappsScene.class.getCanonicalName(), 1));
                            }
                        }
                    }, null
            ));
        }
    }

    /**
     * Splits the text on "\n" and makes one auto-width textbox per line, moving y down by fontSize
     * each time. For example, "A\nB" with fontSize 0.9 and centerY 6 puts A at y 6.0 and B at y
     * 6.9. The width of 0 together with autowidth lets each box size itself to its text.
     */
    private void addTextLines(final String text, final float fontSize, final float centerX, final float centerY, final int color) {
        float y = centerY;
        for (String line : TextUtils.split(text, "\n")) {
            final TextboxControl textboxControl = new TextboxControl();
            textboxControl.setSize(0.0f, fontSize);
            textboxControl.setPivot(0.5f, 0.5f);
            textboxControl.setPosition(centerX, y, 0.0f);
            textboxControl.setTextColor(color);
            textboxControl.setText(line);
            textboxControl.setGravityCenter();
            textboxControl.setTextAutowidth(true);
            addControl(textboxControl);
            y += fontSize;
        }
    }
}
