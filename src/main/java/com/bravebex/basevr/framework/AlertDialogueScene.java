/*
 * Modal alert scene with a title, a message and one or two buttons. It reports the outcome to an
 * OnAlertResultListener when the scene is destroyed. fillPage lays out a message view that fades
 * in once it renders, with buttons beneath it. getActions gives the inherited actions menu the
 * same choices, so the on-page buttons and the menu both end in onActionClicked with id 0
 * (confirm) or 1 (close). The setters must be called before the page is filled, and
 * setConfirmation before onCreate for the menu to include the close action.
 */
package com.bravebex.basevr.framework;

import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bravebex.basevr.R;
import com.bravebex.basevr.controls.Control;
import com.bravebex.basevr.controls.FrameLayout;
import com.bravebex.basevr.controls.OnControlClick;
import com.bravebex.basevr.controls.OnControlFocus;
import com.bravebex.basevr.controls.ViewControl;

import java.util.ArrayList;

public class AlertDialogueScene extends MessageScene {

    /**
     * Set by onActionClicked and read in onDestroy to decide between confirm and cancel.
     */
    protected boolean confirmed;
    protected String confirmButtonText, closeButtonText, message, title;
    protected ViewControl descriptionLayout = null;
    protected boolean isConfirmation;
    protected float buttonHeight, buttonPadding, buttonWidth;

    public interface OnAlertResultListener {
        void confirm();
        void cancel();
    }

    protected OnAlertResultListener result = null;

    public AlertDialogueScene(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);

        title = null;
        message = null;
        // The default button labels come from string resources and can be changed with the setters
        // before fillPage.
        confirmButtonText = getString(R.string.common_actionbar_ok);
        closeButtonText = getString(R.string.common_actionbar_close);
        result = null;
        confirmed = false;
        buttonHeight = 2f;
        buttonPadding = 0.5f;
        buttonWidth = 5.6f;
        // 18 by 18 units; the layout in fillPage is computed from the page's actual size.
        setSize(18.0f, 18.0f);

        // The dialogue is not hidden by a touch outside its buttons.
        touchForHide = false;
    }

    private void bindViews(final View view) {

        TextView oTitle = (TextView) view.findViewById(R.id.title);
        if (oTitle != null) {
            // TextUtils.isEmpty is true for null as well, so a missing title or message keeps the
            // layout's own text.
            if (!TextUtils.isEmpty(title)) {
                oTitle.setText(title);
            }
        }

        TextView oMessage = (TextView) view.findViewById(R.id.description);
        if (oMessage != null) {
            if (!TextUtils.isEmpty(message)) {
                oMessage.setText(message);
            }
        }
    }

    @Override
    public void fillPage(FrameLayout page) {

        float pageWidth = page.getWidth();
        float pageHeight = page.getHeight();

        // Worked for an 18 by 18 page with the default 2-unit button height and 0.5 padding: cx =
        // 9, ey = 18 - 1 - 0.5 = 16.5 (button centre), alertHeight = 18 - 2 - 0.5 = 15.5.
        float cx = pageWidth / 2.0f;

        float ey = pageHeight - this.buttonHeight / 2.0f - this.buttonPadding;
        float alertHeight = pageHeight - this.buttonHeight - this.buttonPadding;

        descriptionLayout = new ViewControl(getBravebexContext());
        // A top-centre pivot at x = cx centres the message horizontally, with the height left
        // above the buttons.
        descriptionLayout.setPivot(0.5f, 0.0f);
        descriptionLayout.setLayoutId(R.layout.simple_alert_message);
        descriptionLayout.setFixedSize(pageWidth, alertHeight);
        descriptionLayout.setX(cx);
        // Starts invisible; showDescription raises the target alpha once the view has rendered.
        descriptionLayout.setAlpha(0);
        descriptionLayout.setOnInflateListener(view -> bindViews(view));
        descriptionLayout.setOnRenderListener(view -> AlertDialogueScene.this.showDescription(view));

        page.addControl(descriptionLayout);

        ey = pageHeight - this.buttonHeight / 2.0f - this.buttonPadding;
        float ex;

        // With two buttons the confirm button sits left of centre, e.g. 9 - 2.8 - 0.5 = 5.7. With
        // one button it sits at cx.
        ex = cx + (this.isConfirmation ? -this.buttonWidth / 2.0f - this.buttonPadding : 0.0f);
        addButton(page, this.confirmButtonText, ex, ey, new OnControlClick() {
            @Override
            public void click(Control w) {
                AlertDialogueScene.this.onActionClicked(0);
            }
        });

        if (this.isConfirmation) {
            // The mirror position on the right, e.g. 9 + 2.8 + 0.5 = 12.3, so the two buttons are
            // 1 unit apart edge to edge.
            ex = cx + this.buttonWidth / 2.0f + this.buttonPadding;
            addButton(page, closeButtonText, ex, ey, new OnControlClick() {
                @Override
                public void click(Control w) {
                    AlertDialogueScene.this.onActionClicked(1);
                }
            });
        }

    }

    @Override
    protected ArrayList<ActionItem> getActions() {
        ArrayList<ActionItem> actions = new ArrayList<>();
        actions.add(new ActionItem(0, R.drawable.check_icon_normal, R.drawable.check_icon_pressed, getString(R.string.common_actionbar_ok)));

        if (this.isConfirmation) {
            actions.add(new ActionItem(1, R.drawable.close_icon_normal, R.drawable.close_icon_pressed, getString(R.string.common_actionbar_close)));
        }

        return actions;
    }

    @Override
    public void onActionClicked(final int action) {
        // Any id other than 0 counts as not confirmed.
        this.confirmed = action == 0;
        hidePage();
    }

    @Override
    public void onDestroy() {
        // Only a confirmation alert can report cancel; a plain alert always reports confirm,
        // whichever way it closed.
        if (this.result != null) {
            if (isConfirmation && !confirmed) {
                this.result.cancel();
            } else {
                this.result.confirm();
            }
        }
        super.onDestroy();
    }

    public void setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
    }

    public void setConfirmButtonText(String confirmButtonText) {
        this.confirmButtonText = confirmButtonText;
    }

    public void setConfirmation(boolean confirmation) {
        this.isConfirmation = confirmation;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResultListener(OnAlertResultListener listener) {
        this.result = listener;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void showDescription(final ViewControl view) {
        // Sets only the target alpha and leaves the change from 0 to the control.
        descriptionLayout.setTargetAlpha(1f);
    }

    private void addButton(FrameLayout page, String text, float x, float y, final OnControlClick listener) {
        final ViewControl button = new ViewControl(getBravebexContext());
        button.setPivot(0.5f, 0.5f);
        button.setFixedSize(buttonWidth, buttonHeight);
        button.setPosition(x, y, 0.0f);
        button.setLayoutId(R.layout.simple_button);
        // The label is applied when the layout inflates, because the TextView does not exist
        // before then.
        button.setOnInflateListener(view -> bindButtonText(text, button, view));
        button.setOnClickListener(listener);
        // Shows focus as the pressed state, and redraws only when that state actually changes.
        button.setOnFocusListener(new OnControlFocus() {
            @Override
            public void onControlFocused(Control widget) {
                if (!button.isPressed()) {
                    button.setPressed(true);
                    button.invalidateView();
                }
            }

            @Override
            public void onControlUnfocused(Control widget) {
                if (button.isPressed()) {
                    button.setPressed(false);
                    button.invalidateView();
                }
            }
        });
        button.invalidateView();
        page.addControl(button);
    }

    private static void bindButtonText(final String text, final ViewControl view, final View widget) {
        final TextView textView = (TextView) widget.findViewById(R.id.title);
        textView.setText(text);
        // Redraws the control so the new label shows up in its rendered image.
        view.invalidateView();
    }
}
