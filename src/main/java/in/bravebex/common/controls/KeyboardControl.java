/*
 * Builds an on-screen keyboard from three key grids (lowercase, uppercase, symbols), a text box
 * and, when the RECORD_AUDIO property is true, a microphone button, and hands each one to the
 * parent as its own control. Every grid reports presses back through onKeyClicked, which edits the
 * text box, changes the mode field or passes the text to the OnKeyboardListener. The mode field
 * decides which single grid is shown, and updateLayoutVisibility is the one place that applies it
 * together with the control's own visibility. Position, visibility and parent must be set before
 * init2, because init2 reads them once to place and register the children.
 */
package in.bravebex.common.controls;

import android.Manifest;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import de.greenrobot.event.EventBus;

import in.bravebex.common.R;
import in.bravebex.common.events.SpeechCommandEvent;
import in.bravebex.common.framework.ResourcesManager;

public class KeyboardControl extends Control implements KeyboardLayoutControl.OnKeyboardKeyClickListener {
    /**
     * Values for mode; each selects the one grid that may be visible.
     */
    private final int MODE_UPPER_INDEX = 0;
    private final int MODE_LOWER_INDEX = 1;
    private final int MODE_SYMBOLS_INDEX = 2;
    /**
     * Labels with a special meaning in onKeyClicked; any other label is typed literally. None is a
     * single character, so they cannot clash with typed keys.
     */
    private final String KEY_BACKSPACE = "backspace";
    private final String KEY_SWITCH_CAP_LETTERS = "switchCapLetters";
    private final String KEY_SWITCH_LETTERS = "switchLetters";
    private final String KEY_SWITCH_SYMBOLS = "switchSymbols";
    private final String KEY_ENTER = "enter";
    private final String KEY_CLEAR = "clear";
    private Resources resources = null;
    /**
     * Starts on the lowercase grid; only the switch keys change it.
     */
    private int mode = MODE_LOWER_INDEX;
    private KeyboardLayoutControl lowerCaseLayout = null;
    private KeyboardLayoutControl upperCaseLayout = null;
    private KeyboardLayoutControl symbolLayout = null;
    private ButtonControl micButton = null;
    /**
     * Created in init2, so setText and onKeyClicked need init2 to have run first.
     */
    TextboxControl textbox = null;
    /**
     * Drawable for the enter key. init2 reads it only for the lowercase grid; the uppercase and
     * symbol grids start with their own drawable.
     */
    private int enterKeyResId = R.drawable.enter_key;
    private OnKeyboardListener keyboardListener = null;
    private final ResourcesManager resourcesManager;

    public void setOnKeyboardListener(OnKeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public KeyboardControl(ResourcesManager resourcesManager) {
        this.resources = resourcesManager.getResources();
        this.resourcesManager = resourcesManager;
    }

    /**
     * If called before init2, the new drawable reaches only the lowercase grid's enter key, when
     * init2 builds it. If called after, it replaces the enter key image on every grid that exists.
     * Passing the current id again does nothing.
     */
    public void setEnterKeyResId(int resId) {
        if (this.enterKeyResId != resId) {
            this.enterKeyResId = resId;
            if (upperCaseLayout != null) upperCaseLayout.setKeyResource(KEY_ENTER, this.enterKeyResId);
            if (lowerCaseLayout != null) lowerCaseLayout.setKeyResource(KEY_ENTER, this.enterKeyResId);
            if (symbolLayout != null) symbolLayout.setKeyResource(KEY_ENTER, this.enterKeyResId);
        }
    }

    /**
     * Pairs the text a key stands for with its drawable. resId stays mutable so
     * KeyboardLayoutControl.setKeyResource can record a replaced image.
     */
    public static class KeyItem {
        public final String label;
        public int resId;

        public KeyItem(String label, int resId) {
            this.label = label;
            this.resId = resId;
        }
    }

    /**
     * Receives the text box contents when the enter key is pressed.
     */
    public interface OnKeyboardListener {
        void onTextSubmitted(String text);
    }

    /**
     * Each array has 36 entries laid out 9 per row, giving 4 rows per grid. Order matters: a key's
     * array index becomes its button timestamp, which is how a press is mapped back to its
     * KeyItem. The shift key on the lowercase grid switches to uppercase, while the shift key on
     * the uppercase grid and the switch key on the symbol grid both return to lowercase.
     */
    @Override
    public void init2() {
        super.init2();
        KeyItem[] lowerCaseItems = {new KeyItem("a", R.drawable.a_key), new KeyItem("b", R.drawable.b_key), new KeyItem("c", R.drawable.c_key), new KeyItem("d", R.drawable.d_key), new KeyItem("e", R.drawable.e_key), new KeyItem("f", R.drawable.f_key), new KeyItem("g", R.drawable.g_key), new KeyItem("h", R.drawable.h_key), new KeyItem("i", R.drawable.i_key), new KeyItem("j", R.drawable.j_key), new KeyItem("k", R.drawable.k_key), new KeyItem("l", R.drawable.l_key), new KeyItem("m", R.drawable.m_key), new KeyItem("n", R.drawable.n_key), new KeyItem("o", R.drawable.o_key), new KeyItem("p", R.drawable.p_key), new KeyItem("q", R.drawable.q_key), new KeyItem("r", R.drawable.r_key), new KeyItem("s", R.drawable.s_key), new KeyItem("t", R.drawable.t_key), new KeyItem("u", R.drawable.u_key), new KeyItem("v", R.drawable.v_key), new KeyItem("w", R.drawable.w_key), new KeyItem("x", R.drawable.x_key), new KeyItem("y", R.drawable.y_key), new KeyItem("z", R.drawable.z_key), new KeyItem(KEY_BACKSPACE, R.drawable.backspace_key), new KeyItem(KEY_CLEAR, R.drawable.clear_key), new KeyItem("@", R.drawable.at_key), new KeyItem(KEY_SWITCH_CAP_LETTERS, R.drawable.lower_shift_key), new KeyItem(",", R.drawable.comma_key), new KeyItem(" ", R.drawable.space_key2), new KeyItem(".", R.drawable.period_key), new KeyItem("?", R.drawable.question_mark_key), new KeyItem(KEY_SWITCH_SYMBOLS, R.drawable.switch_key), new KeyItem(KEY_ENTER, enterKeyResId), };
        KeyItem[] symbolItems = {new KeyItem("1", R.drawable.one_key), new KeyItem("2", R.drawable.two_key), new KeyItem("3", R.drawable.three_key), new KeyItem("4", R.drawable.four_key), new KeyItem("5", R.drawable.five_key), new KeyItem("6", R.drawable.six_key), new KeyItem("7", R.drawable.seven_key), new KeyItem("8", R.drawable.eight_key), new KeyItem("9", R.drawable.nine_key), new KeyItem("0", R.drawable.zero_key), new KeyItem("@", R.drawable.at_key), new KeyItem("$", R.drawable.dollar_key), new KeyItem("%", R.drawable.percent_key), new KeyItem(";", R.drawable.semicolon_key), new KeyItem("\\", R.drawable.back_slash_key), new KeyItem(":", R.drawable.colon_key), new KeyItem("/", R.drawable.slash_key), new KeyItem("\'", R.drawable.apostrophe_key), new KeyItem("?", R.drawable.question_mark_key), new KeyItem("!", R.drawable.exclamation_mark_key), new KeyItem("[", R.drawable.left_bracket_key), new KeyItem("]", R.drawable.right_bracket_key), new KeyItem("(", R.drawable.left_parenthesis_key), new KeyItem("|", R.drawable.pipeline_key), new KeyItem(")", R.drawable.right_parenthesis_key), new KeyItem("&", R.drawable.and_key), new KeyItem(KEY_BACKSPACE, R.drawable.backspace_key), new KeyItem(KEY_CLEAR, R.drawable.clear_key), new KeyItem("+", R.drawable.plus_key), new KeyItem("-", R.drawable.minus_key), new KeyItem("_", R.drawable.underscore_key), new KeyItem(",", R.drawable.comma_key), new KeyItem("*", R.drawable.asterix_key), new KeyItem("=", R.drawable.equal_key), new KeyItem(KEY_SWITCH_LETTERS, R.drawable.switch_key), new KeyItem(KEY_ENTER, R.drawable.search_key), };
        KeyItem[] upperCaseItems = {new KeyItem("A", R.drawable.cap_a_key), new KeyItem("B", R.drawable.cap_b_key), new KeyItem("C", R.drawable.cap_c_key), new KeyItem("D", R.drawable.cap_d_key), new KeyItem("E", R.drawable.cap_e_key), new KeyItem("F", R.drawable.cap_f_key), new KeyItem("G", R.drawable.cap_g_key), new KeyItem("H", R.drawable.cap_h_key), new KeyItem("I", R.drawable.cap_i_key), new KeyItem("J", R.drawable.cap_j_key), new KeyItem("K", R.drawable.cap_k_key), new KeyItem("L", R.drawable.cap_l_key), new KeyItem("M", R.drawable.cap_m_key), new KeyItem("N", R.drawable.cap_n_key), new KeyItem("O", R.drawable.cap_o_key), new KeyItem("P", R.drawable.cap_p_key), new KeyItem("Q", R.drawable.cap_q_key), new KeyItem("R", R.drawable.cap_r_key), new KeyItem("S", R.drawable.cap_s_key), new KeyItem("T", R.drawable.cap_t_key), new KeyItem("U", R.drawable.cap_u_key), new KeyItem("V", R.drawable.cap_v_key), new KeyItem("W", R.drawable.cap_w_key), new KeyItem("X", R.drawable.cap_x_key), new KeyItem("Y", R.drawable.cap_y_key), new KeyItem("Z", R.drawable.cap_z_key), new KeyItem(KEY_BACKSPACE, R.drawable.backspace_key), new KeyItem(KEY_CLEAR, R.drawable.clear_key), new KeyItem("@", R.drawable.at_key), new KeyItem(KEY_SWITCH_LETTERS, R.drawable.upper_shift_key), new KeyItem(",", R.drawable.comma_key), new KeyItem(" ", R.drawable.space_key2), new KeyItem(".", R.drawable.period_key), new KeyItem("?", R.drawable.question_mark_key), new KeyItem(KEY_SWITCH_SYMBOLS, R.drawable.switch_key), new KeyItem(KEY_ENTER, R.drawable.search_key), };

        lowerCaseLayout = new KeyboardLayoutControl(resources);
        // The first setVisible uses only the mode. The later call combines the mode with the
        // control's own visibility, and that is the value left in place.
        lowerCaseLayout.setVisible(mode == MODE_LOWER_INDEX);
        lowerCaseLayout.setKeys(lowerCaseItems, 9);
        // All three grids share one position and overlap; only their visibility tells them apart.
        lowerCaseLayout.setPosition(positionX, positionY, positionZ);
        lowerCaseLayout.setOnKeyClickListener(this);
        lowerCaseLayout.setVisible(visible && mode == MODE_LOWER_INDEX);

        upperCaseLayout = new KeyboardLayoutControl(resources);
        upperCaseLayout.setVisible(mode == MODE_UPPER_INDEX);
        upperCaseLayout.setKeys(upperCaseItems, 9);
        upperCaseLayout.setPosition(positionX, positionY, positionZ);
        upperCaseLayout.setOnKeyClickListener(this);
        upperCaseLayout.setVisible(visible && mode == MODE_UPPER_INDEX);

        symbolLayout = new KeyboardLayoutControl(resources);
        symbolLayout.setVisible(mode == MODE_SYMBOLS_INDEX);
        symbolLayout.setKeys(symbolItems, 9);
        symbolLayout.setPosition(positionX, positionY, positionZ);
        symbolLayout.setOnKeyClickListener(this);
        symbolLayout.setVisible(visible && mode == MODE_SYMBOLS_INDEX);

        parent.onControl(lowerCaseLayout);
        parent.onControl(upperCaseLayout);
        parent.onControl(symbolLayout);

        // The mic button is built only when the resources manager's RECORD_AUDIO property is true.
        // Otherwise micButton stays null, which setVisible checks for.
        if (resourcesManager.getBooleanProperty(Manifest.permission.RECORD_AUDIO, true)) {
            Bitmap micBitmap = BitmapFactory.decodeResource(resources, R.drawable.mic_key);
            micButton = new ButtonControl();
            micButton.setTextures(micBitmap, null);
            micBitmap.recycle();
            // Placed at x + 9 and y - 5.2, the same row as the text box, which starts at x - 10.
            micButton.setPosition(positionX + 9.0f, positionY - 5.2f, positionZ);
            micButton.setPivot(0.5f, 0.5f);
            micButton.setSize(2.0f, 2.0f);
            micButton.setHoverScale(1.4f);
            micButton.setVisible(visible);
            micButton.setAnimationSpeed(4.0f);
            // Shows a placeholder in the text box and posts a SpeechCommandEvent on the default
            // EventBus; no recognised text is handled here. textbox is read at click time, so it
            // is already set even though it is created after this listener.
            micButton.setOnClickListener(new OnControlClick() {
                @Override
                public void onClick(Control control) {
                    textbox.setText("Listening...");
                    EventBus.getDefault().post(new SpeechCommandEvent(2));
                }
            });
            parent.onControl(micButton);
        }

        // Created last. It shares the mic button's row at y - 5.2, starting from x - 10 and 17.5
        // wide.
        textbox = new TextboxControl();
        textbox.setPivot(0.0f, 0.5f);
        textbox.setPosition(positionX - 10.0f, positionY - 5.2f, positionZ);
        textbox.setSize(17.5f, 2.0f);
        textbox.setText("");
        textbox.setCentered();
        textbox.setTextColor(Color.WHITE);
        textbox.setBorderColor(Color.RED);
        textbox.setVisible(visible);
        parent.onControl(textbox);
    }

    /**
     * Shows a grid only when the control itself is visible and the grid matches mode, so at most
     * one grid is shown at a time. The null checks let it run from setVisible before init2 has
     * built the grids.
     */
    private void updateLayoutVisibility() {
        if (upperCaseLayout != null) {
            upperCaseLayout.setVisible(visible && mode == MODE_UPPER_INDEX);
        }
        if (lowerCaseLayout != null) {
            lowerCaseLayout.setVisible(visible && mode == MODE_LOWER_INDEX);
        }
        if (symbolLayout != null) {
            symbolLayout.setVisible(visible && mode == MODE_SYMBOLS_INDEX);
        }
    }

    /**
     * Called by whichever grid was pressed. Special labels are tested first and anything else is
     * appended: with text "ab", key "c" gives "abc", and the space key adds " ". Mode switches
     * leave the text unchanged.
     */
    @Override
    public void onKeyClicked(KeyItem item) {
        Log.d("ffrt", "onKeyClicked: " + item.label);
        if (item.label.equals(KEY_BACKSPACE)) {
            textbox.deleteChar();
        } else if (item.label.equals(KEY_ENTER)) {
            // With no listener set, enter does nothing. The text is not cleared after it is
            // submitted.
            if (keyboardListener != null) {
                keyboardListener.onTextSubmitted(textbox.getText());
            }
        } else if (item.label.equals(KEY_CLEAR)) {
            textbox.setText("");
        }
        else if (item.label.equals(KEY_SWITCH_CAP_LETTERS)) {
            mode = MODE_UPPER_INDEX;
            updateLayoutVisibility();
        } else if (item.label.equals(KEY_SWITCH_LETTERS)) {
            mode = MODE_LOWER_INDEX;
            updateLayoutVisibility();
        } else if (item.label.equals(KEY_SWITCH_SYMBOLS)) {
            mode = MODE_SYMBOLS_INDEX;
            updateLayoutVisibility();
        } else {
            textbox.setText(textbox.getText() + item.label);
        }
    }

    /**
     * Both null and empty input clear the text box.
     */
    public void setText(String text) {
        textbox.setText(TextUtils.isEmpty(text) ? "" : text);
    }

    /**
     * The child controls get the visible field as it stands after the superclass call, not the
     * argument. The mic button and text box are null until init2 and are skipped until then.
     */
    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (micButton != null) {
            micButton.setVisible(this.visible);
        }
        if (textbox != null) {
            textbox.setVisible(this.visible);
        }
        updateLayoutVisibility();
    }
}
