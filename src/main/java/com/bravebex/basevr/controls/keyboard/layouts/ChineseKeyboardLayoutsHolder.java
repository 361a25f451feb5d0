/*
 * Supplies the Chinese keyboard's two layouts, a letter layout and a symbol layout, each built
 * from key text paired with a sprite looked up by name. The superclass constructor calls
 * initLayouts, which stores the letters under key 0 and the symbols under key 2. Those numbers are
 * the ones the English holder uses for the same two kinds of layout, so one state value picks the
 * matching layout in either holder.
 */
package com.bravebex.basevr.controls.keyboard.layouts;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;

/**
 * Adds no fields of its own, so nothing here is left unset while the superclass constructor is
 * still running and calls initLayouts.
 */
public class ChineseKeyboardLayoutsHolder extends AbstractKeyboardLayoutsHolder {
    public ChineseKeyboardLayoutsHolder(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Runs inside the superclass constructor. It may rely only on the base fields bravebexContext,
     * layouts and keyColumns, which are already assigned when it is called.
     */
    @Override
    protected void initLayouts() {
        // Fetched once so that all eighty sprite lookups below go through one manager reference.
        final ResourcesManager resourcesManager = bravebexContext.getResourcesManager();
        // Forty entries, four times keyColumns. In array order they run q to p; a to l then '/';
        // ':', z to m, ';' and backspace; then clear, switchLanguage, apostrophe, comma, space,
        // '。', '?', '!', switchSymbols and enter. Word values such as backspace, clear,
        // switchLanguage and switchSymbols sit in the same text field a typed character uses. In
        // the slot where the English letter layout has its shift key, this layout has an
        // apostrophe.
        final KeyItem[] lowerCaseLayout = {
                new KeyItem("q", resourcesManager.getSprite("q_key")),
                new KeyItem("w", resourcesManager.getSprite("w_key")),
                new KeyItem("e", resourcesManager.getSprite("e_key")),
                new KeyItem("r", resourcesManager.getSprite("r_key")),
                new KeyItem("t", resourcesManager.getSprite("t_key")),
                new KeyItem("y", resourcesManager.getSprite("y_key")),
                new KeyItem("u", resourcesManager.getSprite("u_key")),
                new KeyItem("i", resourcesManager.getSprite("i_key")),
                new KeyItem("o", resourcesManager.getSprite("o_key")),
                new KeyItem("p", resourcesManager.getSprite("p_key")),
                new KeyItem("a", resourcesManager.getSprite("a_key")),
                new KeyItem("s", resourcesManager.getSprite("s_key")),
                new KeyItem("d", resourcesManager.getSprite("d_key")),
                new KeyItem("f", resourcesManager.getSprite("f_key")),
                new KeyItem("g", resourcesManager.getSprite("g_key")),
                new KeyItem("h", resourcesManager.getSprite("h_key")),
                new KeyItem("j", resourcesManager.getSprite("j_key")),
                new KeyItem("k", resourcesManager.getSprite("k_key")),
                new KeyItem("l", resourcesManager.getSprite("l_key")),
                new KeyItem("/", resourcesManager.getSprite("slash_key")),
                new KeyItem(":", resourcesManager.getSprite("colon_key")),
                new KeyItem("z", resourcesManager.getSprite("z_key")),
                new KeyItem("x", resourcesManager.getSprite("x_key")),
                new KeyItem("c", resourcesManager.getSprite("c_key")),
                new KeyItem("v", resourcesManager.getSprite("v_key")),
                new KeyItem("b", resourcesManager.getSprite("b_key")),
                new KeyItem("n", resourcesManager.getSprite("n_key")),
                new KeyItem("m", resourcesManager.getSprite("m_key")),
                new KeyItem(";", resourcesManager.getSprite("semicolon_key")),
                new KeyItem("backspace", resourcesManager.getSprite("backspace_key")),
                new KeyItem("clear", resourcesManager.getSprite("clear_key")),
                new KeyItem("switchLanguage", resourcesManager.getSprite("switch_language_key")),
                new KeyItem("'", resourcesManager.getSprite("apostrophe_key")),
                new KeyItem(",", resourcesManager.getSprite("comma_key")),
                new KeyItem(" ", resourcesManager.getSprite("space_key")),
                new KeyItem("。", resourcesManager.getSprite("china_fullstop_key")),
                new KeyItem("?", resourcesManager.getSprite("question_mark_key")),
                new KeyItem("!", resourcesManager.getSprite("exclamation_mark_key")),
                new KeyItem("switchSymbols", resourcesManager.getSprite("switch_key")),
                new KeyItem("enter", resourcesManager.getSprite("enter_key"))};
        // Also forty entries: digits, then punctuation and currency signs. Backspace, clear,
        // space, switchLetters and enter keep the same array positions (30th, 31st, 35th, 39th and
        // 40th) they hold in the letter layout, and the symbol at '+' takes the place of
        // switchLanguage. switchLetters and the letter layout's switchSymbols both use the
        // switch_key sprite, so the two keys share an image but send different values.
        final KeyItem[] symbolsLayout = {
                new KeyItem("1", resourcesManager.getSprite("one_key")),
                new KeyItem("2", resourcesManager.getSprite("two_key")),
                new KeyItem("3", resourcesManager.getSprite("three_key")),
                new KeyItem("4", resourcesManager.getSprite("four_key")),
                new KeyItem("5", resourcesManager.getSprite("five_key")),
                new KeyItem("6", resourcesManager.getSprite("six_key")),
                new KeyItem("7", resourcesManager.getSprite("seven_key")),
                new KeyItem("8", resourcesManager.getSprite("eight_key")),
                new KeyItem("9", resourcesManager.getSprite("nine_key")),
                new KeyItem("0", resourcesManager.getSprite("zero_key")),
                new KeyItem("@", resourcesManager.getSprite("at_key")),
                new KeyItem("$", resourcesManager.getSprite("dollar_key")),
                new KeyItem("%", resourcesManager.getSprite("percent_key")),
                new KeyItem(";", resourcesManager.getSprite("semicolon_key")),
                new KeyItem("\\", resourcesManager.getSprite("back_slash_key")),
                new KeyItem(":", resourcesManager.getSprite("colon_key")),
                new KeyItem("'", resourcesManager.getSprite("apostrophe_key")),
                new KeyItem("?", resourcesManager.getSprite("question_mark_key")),
                new KeyItem("£", resourcesManager.getSprite("pound_key")),
                new KeyItem("€", resourcesManager.getSprite("euro_key")),
                new KeyItem("[", resourcesManager.getSprite("left_bracket_key")),
                new KeyItem("]", resourcesManager.getSprite("right_bracket_key")),
                new KeyItem("(", resourcesManager.getSprite("left_parenthesis_key")),
                new KeyItem("|", resourcesManager.getSprite("pipeline_key")),
                new KeyItem(")", resourcesManager.getSprite("right_parenthesis_key")),
                new KeyItem("&", resourcesManager.getSprite("and_key")),
                new KeyItem("~", resourcesManager.getSprite("tilda_key")),
                new KeyItem("-", resourcesManager.getSprite("minus_key")),
                new KeyItem("_", resourcesManager.getSprite("underscore_key")),
                new KeyItem("backspace", resourcesManager.getSprite("backspace_key")),
                new KeyItem("clear", resourcesManager.getSprite("clear_key")),
                new KeyItem("+", resourcesManager.getSprite("plus_key")),
                new KeyItem(",", resourcesManager.getSprite("comma_key")),
                new KeyItem("。", resourcesManager.getSprite("period_key")),
                new KeyItem(" ", resourcesManager.getSprite("space_key")),
                new KeyItem("*", resourcesManager.getSprite("asterix_key")),
                new KeyItem("=", resourcesManager.getSprite("equal_key")),
                new KeyItem("#", resourcesManager.getSprite("sharp_key")),
                new KeyItem("switchLetters", resourcesManager.getSprite("switch_key")),
                new KeyItem("enter", resourcesManager.getSprite("enter_key"))};

        // The one local variable is reused for each new fragment. The SparseArray keeps its own
        // reference, so reassigning the variable leaves the stored layout untouched.
        KeyboardLayoutFragment layout = new KeyboardLayoutFragment(bravebexContext);
        layout.setItems(lowerCaseLayout, keyColumns);
        // Keys are appended in ascending order. SparseArray.append then adds each entry at the end
        // instead of searching for its slot, and the base-class loops visit the layouts in key
        // order.
        layouts.append(0, layout);

        layout = new KeyboardLayoutFragment(bravebexContext);//Symbol layout is used for Chinese keyboard too!
        layout.setItems(symbolsLayout, keyColumns);
        // Key 1 is never filled here, so in this holder updateState(1) hides both layouts.
        layouts.append(2, layout);
    }
}
