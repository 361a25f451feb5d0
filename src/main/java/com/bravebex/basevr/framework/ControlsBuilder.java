/*
 * Static factory methods that create and configure controls for the VR scene: sprite buttons,
 * images, colored rectangles, text boxes and a button built from a layout. Most factories
 * construct the control, place it with setBaseProperties (position, pivot, size), then apply their
 * own settings. The shorter overloads fill in defaults and delegate to the longest createRectangle
 * or createSimpleButton. The layout button waits until its view is inflated before styling its
 * text and background. It also wraps the caller's focus listener so that focus first toggles the
 * pressed state.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.components.SharedTexture;
import com.bravebex.basevr.components.Sprite;
import com.bravebex.basevr.controls.ButtonControl;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.Entity;
import com.bravebex.basevr.controls.ImageControl;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.RectangleControl;
import com.bravebex.basevr.controls.TextboxControl;
import com.bravebex.basevr.controls.ViewControl;

public class ControlsBuilder {
    /**
     * Runs once the simple_button layout has been inflated. A zero backgroundResId, textColor or
     * textSize keeps the layout's own value, so a fully transparent color 0 cannot be set this
     * way. textSize is applied in raw pixels, not scaled units. The view must contain a TextView
     * with id title, or setText fails. The closing invalidateView makes the control redraw its
     * view with the new style.
     */
    private static void applyButtonStyle(
            @DrawableRes final int backgroundResId,
            final String text,
            final int textColor,
            final float textSize,
            final ViewControl control,
            final View currentView) {
        if (backgroundResId != 0) {
            currentView.setBackgroundResource(backgroundResId);
        }
        final TextView textView = (TextView) currentView.findViewById(R.id.title);
        textView.setText(text);
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        if (textSize != 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        control.invalidateView();
    }

    /**
     * Sprites are set only when non-null, so a missing one leaves the ButtonControl's own default.
     * The listener is passed through as given.
     */
    public static ButtonControl createButton(
            final float x,
            final float y,
            final float z,
            final float pivotX,
            final float pivotY,
            final float width,
            final float height,
            final Sprite normalSprite,
            final Sprite activeSprite,
            final int uid,
            final OnControlClick listener) {
        final ButtonControl buttonControl = new ButtonControl();
        setBaseProperties(buttonControl, x, y, z, pivotX, pivotY, width, height);
        buttonControl.setUid(uid);
        if (normalSprite != null) {
            buttonControl.setNormalSprite(normalSprite);
        }
        if (activeSprite != null) {
            buttonControl.setActiveSprite(activeSprite);
        }
        buttonControl.setOnClickListener(listener);
        return buttonControl;
    }

    /**
     * imageIndex becomes the sort index, and the shared texture is attached only when one is
     * given.
     */
    public static ImageControl createImageControl(
            final float x,
            final float y,
            final float z,
            final float pivotX,
            final float pivotY,
            final float width,
            final float height,
            final int imageIndex,
            @Nullable final SharedTexture sharedTexture) {

        final ImageControl imageControl = new ImageControl();
        setBaseProperties(imageControl, x, y, z, pivotX, pivotY, width, height);
        imageControl.setSortIndex(imageIndex);
        if (sharedTexture != null) {
            imageControl.setSharedTexture(sharedTexture);
        }
        return imageControl;
    }

    /**
     * Delegates with color 0, so getColorComponent yields 0 for every channel including alpha, and
     * with no click or focus listener.
     */
    public static RectangleControl createRectangle(
            final float x,
            final float y,
            final float z,
            final float pivotX,
            final float pivotY,
            final float width,
            final float height,
            final int index,
            final boolean useCursor) {
        return createRectangle(x, y, z, pivotX, pivotY, width, height, 0, index, useCursor, null, null);
    }

    /**
     * Passes null as the focus listener, so on focus changes only the pressed-state toggling of
     * the full overload runs.
     */
    public static ViewControl createSimpleButton(@NonNull final BravebexContext context, final float x, final float y, final float z, final float pivotX, final float pivotY, final float width, final float height, final float textSize, final int textColor, final String text, final int uid, final OnControlClick onClickListener) {
        // A zero background id makes applyButtonStyle keep the layout's own background.
        return createSimpleButton(context, x, y, z, pivotX, pivotY, width, height, textSize, textColor, 0, text, 0, uid, onClickListener, null);
    }

    /**
     * textIndex is used as the sort index, the same way imageIndex is for images.
     */
    public static TextboxControl createTextboxControl(
            final float x,
            final float y,
            final float z,
            final float pivotX,
            final float pivotY,
            final float width,
            final float height,
            final int textColor,
            final int textIndex,
            final String textString) {
        final TextboxControl textboxControl = new TextboxControl();
        setBaseProperties(textboxControl, x, y, z, pivotX, pivotY, width, height);
        textboxControl.setTextColor(textColor);
        textboxControl.setSortIndex(textIndex);
        textboxControl.setText(textString);
        return textboxControl;
    }

    /**
     * Applies the 2D placement used by most factories and returns the same entity, so calls can be
     * chained.
     */
    public static Entity setBaseProperties(@NonNull final Entity entity, final float x, final float y, final float z, final float pivotX, final float pivotY, final float width, final float height) {
        entity.setPosition(x, y, z);
        entity.setPivot(pivotX, pivotY);
        entity.setSize(width, height);
        return entity;
    }

    public static RectangleControl createRectangle(
            final float x,
            final float y,
            final float z,
            final float pivotX,
            final float pivotY,
            final float width,
            final float height,
            final int color,
            final int index,
            final boolean useCursor,
            final OnControlClick onClickListener,
            final OnControlFocus onFocusListener) {
        final RectangleControl rectangleControl = new RectangleControl();
        setBaseProperties(rectangleControl, x, y, z, pivotX, pivotY, width, height);
        // The int is read as 0xAARRGGBB: byte 2 is red, 1 is green, 0 is blue and 3 is alpha. For
        // 0x80FF0000, red is 255/255 = 1.0, green and blue are 0, and alpha is 128/255 ≈ 0.502.
        rectangleControl.setColor(getColorComponent(color, 2), getColorComponent(color, 1), getColorComponent(color, 0));
        rectangleControl.setAlpha(getColorComponent(color, 3));
        // useCursor is stored as the rectangle's auto-click flag.
        rectangleControl.setAutoClick(useCursor);
        rectangleControl.setSortIndex(index);
        rectangleControl.setOnClickListener(onClickListener);
        rectangleControl.setOnFocusListener(onFocusListener);
        return rectangleControl;
    }

    /**
     * Same as the full overload with a zero title color and a zero background id, but it keeps the
     * caller's focus listener.
     */
    public static ViewControl createSimpleButton(
            @NonNull final BravebexContext context,
            final float x,
            final float y,
            final float z,
            final float pivotX,
            final float pivotY,
            final float width,
            final float height,
            final float textSize,
            final int textColor,
            final String text,
            final int uid,
            final OnControlClick onClickListener,
            final OnControlFocus onFocusListener) {

        return createSimpleButton(
                context,
                x, y, z,
                pivotX, pivotY,
                width, height,
                textSize,
                textColor,
                0,
                text,
                0,
                uid,
                onClickListener,
                onFocusListener);
    }

    /**
     * Builds a ViewControl from the simple_button layout. Unlike the other factories it sets a
     * fixed size directly instead of calling setBaseProperties.
     */
    public static ViewControl createSimpleButton(
            @NonNull final BravebexContext context,
            final float x,
            final float y,
            final float z,
            final float pivotX,
            final float pivotY,
            final float width,
            final float height,
            final float textSize,
            final int textColor,
            final int titleColor,
            final String text,
            @DrawableRes final int backgroundResId,
            final int uid,
            final OnControlClick onClickListener,
            final OnControlFocus onFocusListener) {

        final ViewControl control = new ViewControl(context);
        control.setPivot(pivotX, pivotY);
        control.setFixedSize(width, height);
        control.setPosition(x, y, z);
        control.setUid(uid);

        control.setLayoutId(R.layout.simple_button);
        // Styling waits for inflation because the TextView exists only once the layout is
        // inflated. The lambda captures text, color, size and background for that moment.
        control.setOnInflateListener(currentView -> applyButtonStyle(backgroundResId, text, textColor, textSize, control, currentView));

        control.setOnClickListener(onClickListener);

        // The wrapper keys off the pressed flag, so repeated focus or unfocus events are ignored.
        // The caller's listener fires once per transition, and the view is invalidated only when
        // the pressed look actually changes.
        control.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(final Control currentControl) {
                if (!control.isPressed()) {
                    control.setPressed(true);
                    control.invalidateView();
                    if (onFocusListener != null) {
                        onFocusListener.onControlFocused(currentControl);
                    }
                }
            }

            @Override
            public void onControlUnfocused(final Control currentControl) {
                if (control.isPressed()) {
                    control.setPressed(false);
                    control.invalidateView();
                    if (onFocusListener != null) {
                        onFocusListener.onControlUnfocused(currentControl);
                    }
                }
            }
        });
        // Requests a first redraw right after construction, before any focus change.
        control.invalidateView();
        return control;
    }

    /**
     * 3D variant that also sets the pivot and the size along z.
     */
    public static Entity setBaseProperties(@NonNull final Entity entity, final float x, final float y, final float z, final float pivotX, final float pivotY, final float pivotZ, final float width, final float height, final float depth) {
        entity.setPosition(x, y, z);
        entity.setPivot(pivotX, pivotY, pivotZ);
        entity.setSize(width, height, depth);
        return entity;
    }

    /**
     * Takes byte number index (0 is the lowest) and scales it to 0..1. The mask after the shift
     * matters for negative ints: 0xFF000000 >> 24 sign-extends to -1, and & 0xff turns that into
     * 255, giving 1.0.
     */
    public static float getColorComponent(final int color, final int index) {
        return ((float) ((color >> (8 * index)) & 0xff)) / 255f;
    }
}
