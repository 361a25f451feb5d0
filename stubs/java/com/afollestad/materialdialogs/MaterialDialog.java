// Stand-in for material-dialogs 0.9: MaterialDialog and its Builder, built on the platform
// AlertDialog (title, content, custom view, three buttons with their callbacks and onAny).
// Button colours are left to the theme.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

public class MaterialDialog extends AlertDialog {
    protected MaterialDialog(Context context) { super(context); }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positive, negative, neutral;
        private View customView;
        private boolean cancelable = true, canceledOnTouchOutside = true;
        private SingleButtonCallback onPositive, onNegative, onNeutral, onAny;

        public Builder(Context context) { this.context = context; }

        public Builder title(int res) { return title(context.getText(res)); }
        public Builder title(CharSequence text) { title = text; return this; }
        public Builder content(int res) { return content(context.getText(res)); }
        public Builder content(CharSequence text) { content = text; return this; }
        public Builder positiveText(int res) { return positiveText(context.getText(res)); }
        public Builder positiveText(CharSequence text) { positive = text; return this; }
        public Builder negativeText(int res) { return negativeText(context.getText(res)); }
        public Builder negativeText(CharSequence text) { negative = text; return this; }
        public Builder neutralText(int res) { neutral = context.getText(res); return this; }

        public Builder customView(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scroll = new ScrollView(context);
                scroll.addView(view);
                view = scroll;
            }
            customView = view;
            return this;
        }

        /**
         * Colour resources are ignored in this stub, so the buttons and title keep the theme's
         * colours; material-dialogs applies them.
         */
        public Builder positiveColorRes(int res) { return this; }
        public Builder negativeColorRes(int res) { return this; }
        public Builder neutralColorRes(int res) { return this; }
        public Builder titleColorRes(int res) { return this; }
        /**
         * Ignored here: the platform AlertDialog dismisses after any button click, while
         * material-dialogs with autoDismiss(false) keeps the dialog open.
         */
        public Builder autoDismiss(boolean autoDismiss) { return this; }
        public Builder cancelable(boolean value) { cancelable = value; return this; }
        public Builder canceledOnTouchOutside(boolean value) { canceledOnTouchOutside = value; return this; }
        public Builder onPositive(SingleButtonCallback c) { onPositive = c; return this; }
        public Builder onNegative(SingleButtonCallback c) { onNegative = c; return this; }
        public Builder onNeutral(SingleButtonCallback c) { onNeutral = c; return this; }
        public Builder onAny(SingleButtonCallback c) { onAny = c; return this; }

        public MaterialDialog build() {
            MaterialDialog d = new MaterialDialog(context);
            if (title != null) d.setTitle(title);
            if (content != null) d.setMessage(content);
            if (customView != null) d.setView(customView);
            d.setCancelable(cancelable);
            d.setCanceledOnTouchOutside(canceledOnTouchOutside);
            button(d, DialogInterface.BUTTON_POSITIVE, positive, onPositive, DialogAction.POSITIVE);
            button(d, DialogInterface.BUTTON_NEGATIVE, negative, onNegative, DialogAction.NEGATIVE);
            button(d, DialogInterface.BUTTON_NEUTRAL, neutral, onNeutral, DialogAction.NEUTRAL);
            return d;
        }

        public MaterialDialog show() {
            MaterialDialog d = build();
            d.show();
            return d;
        }

        private void button(MaterialDialog d, int which, CharSequence text, SingleButtonCallback c, DialogAction action) {
            if (text == null) return;
            d.setButton(which, text, (dialog, w) -> {
                if (c != null) c.onClick(d, action);
                if (onAny != null) onAny.onClick(d, action);
            });
        }
    }
}
