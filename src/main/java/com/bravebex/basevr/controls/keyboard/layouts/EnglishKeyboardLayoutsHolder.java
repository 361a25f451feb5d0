/*
 * Supplies the English keyboard's three layouts: lowercase under key 0, capitals under key 1 and
 * symbols under key 2. Each is forty key entries whose sprites come by name from the context's
 * ResourcesManager. The superclass constructor calls initLayouts and then positions every stored
 * layout, after which updateState with 0, 1 or 2 shows exactly one of them. The keys
 * switchCapLetters, switchLetters and switchSymbols carry the values a listener receives for
 * moving between these layouts.
 */
package com.bravebex.basevr.controls.keyboard.layouts;

import android.support.annotation.NonNull;

import com.bravebex.basevr.components.KeyItem;
import com.bravebex.basevr.fragments.keyboard.KeyboardLayoutFragment;
import com.bravebex.basevr.framework.BravebexContext;
import com.bravebex.basevr.framework.ResourcesManager;

/**
 * Declares no fields, so initLayouts running inside the superclass constructor cannot meet an
 * unassigned subclass field.
 */
public class EnglishKeyboardLayoutsHolder extends AbstractKeyboardLayoutsHolder{

    public EnglishKeyboardLayoutsHolder(@NonNull BravebexContext bravebexContext) {
        super(bravebexContext);
    }

    /**
     * Called once, from the superclass constructor, before its positioning loop. A fragment added
     * to layouts later would miss the setPosition and setVisibilityChecking(false) calls that the
     * loop applies to each stored layout.
     */
    @Override
    protected void initLayouts() {
        // One manager serves all 120 sprite lookups below.
        final ResourcesManager resourcesManager = bravebexContext.getResourcesManager();
        // Forty entries in four groups of ten, matching keyColumns: q to p; a to l plus '/'; ':',
        // z to m, ';' and backspace; then clear, switchLanguage, switchCapLetters, comma, space,
        // period, '?', '!', switchSymbols and enter. The shift slot here sends switchCapLetters
        // and uses the lower_shift_key sprite.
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
                new KeyItem("switchCapLetters", resourcesManager.getSprite("lower_shift_key")),
                new KeyItem(",", resourcesManager.getSprite("comma_key")),
                new KeyItem(" ", resourcesManager.getSprite("space_key")),
                new KeyItem(".", resourcesManager.getSprite("period_key")),
                new KeyItem("?", resourcesManager.getSprite("question_mark_key")),
                new KeyItem("!", resourcesManager.getSprite("exclamation_mark_key")),
                new KeyItem("switchSymbols", resourcesManager.getSprite("switch_key")),
                new KeyItem("enter", resourcesManager.getSprite("enter_key"))};
        // Same forty-slot shape as the letter layouts: ten digits, then punctuation and currency
        // signs. Backspace, clear, space, switchLetters and enter keep the 30th, 31st, 35th, 39th
        // and 40th positions, which is where backspace, clear, space, the layout switch and enter
        // sit in both letter arrays. There is no switchLanguage key; '+' fills its slot.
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
                new KeyItem(".", resourcesManager.getSprite("period_key")),
                new KeyItem(" ", resourcesManager.getSprite("space_key")),
                new KeyItem("*", resourcesManager.getSprite("asterix_key")),
                new KeyItem("=", resourcesManager.getSprite("equal_key")),
                new KeyItem("#", resourcesManager.getSprite("sharp_key")),
                new KeyItem("switchLetters", resourcesManager.getSprite("switch_key")),
                new KeyItem("enter", resourcesManager.getSprite("enter_key"))};
        // Matches the lowercase array slot for slot, with only the 26 letters swapped for capitals
        // and their cap_ sprites; punctuation, space and the other control keys are unchanged. The
        // 33rd slot sends switchLetters with the upper_shift_key sprite. That is the same value
        // the symbols layout's switch key sends, so a listener receives one value from either key.
        final KeyItem[] capitalLettersLayout = {
                new KeyItem("Q", resourcesManager.getSprite("cap_q_key")),
                new KeyItem("W", resourcesManager.getSprite("cap_w_key")),
                new KeyItem("E", resourcesManager.getSprite("cap_e_key")),
                new KeyItem("R", resourcesManager.getSprite("cap_r_key")),
                new KeyItem("T", resourcesManager.getSprite("cap_t_key")),
                new KeyItem("Y", resourcesManager.getSprite("cap_y_key")),
                new KeyItem("U", resourcesManager.getSprite("cap_u_key")),
                new KeyItem("I", resourcesManager.getSprite("cap_i_key")),
                new KeyItem("O", resourcesManager.getSprite("cap_o_key")),
                new KeyItem("P", resourcesManager.getSprite("cap_p_key")),
                new KeyItem("A", resourcesManager.getSprite("cap_a_key")),
                new KeyItem("S", resourcesManager.getSprite("cap_s_key")),
                new KeyItem("D", resourcesManager.getSprite("cap_d_key")),
                new KeyItem("F", resourcesManager.getSprite("cap_f_key")),
                new KeyItem("G", resourcesManager.getSprite("cap_g_key")),
                new KeyItem("H", resourcesManager.getSprite("cap_h_key")),
                new KeyItem("J", resourcesManager.getSprite("cap_j_key")),
                new KeyItem("K", resourcesManager.getSprite("cap_k_key")),
                new KeyItem("L", resourcesManager.getSprite("cap_l_key")),
                new KeyItem("/", resourcesManager.getSprite("slash_key")),
                new KeyItem(":", resourcesManager.getSprite("colon_key")),
                new KeyItem("Z", resourcesManager.getSprite("cap_z_key")),
                new KeyItem("X", resourcesManager.getSprite("cap_x_key")),
                new KeyItem("C", resourcesManager.getSprite("cap_c_key")),
                new KeyItem("V", resourcesManager.getSprite("cap_v_key")),
                new KeyItem("B", resourcesManager.getSprite("cap_b_key")),
                new KeyItem("N", resourcesManager.getSprite("cap_n_key")),
                new KeyItem("M", resourcesManager.getSprite("cap_m_key")),
                new KeyItem(";", resourcesManager.getSprite("semicolon_key")),
                new KeyItem("backspace", resourcesManager.getSprite("backspace_key")),
                new KeyItem("clear", resourcesManager.getSprite("clear_key")),
                new KeyItem("switchLanguage", resourcesManager.getSprite("switch_language_key")),
                new KeyItem("switchLetters", resourcesManager.getSprite("upper_shift_key")),
                new KeyItem(",", resourcesManager.getSprite("comma_key")),
                new KeyItem(" ", resourcesManager.getSprite("space_key")),
                new KeyItem(".", resourcesManager.getSprite("period_key")),
                new KeyItem("?", resourcesManager.getSprite("question_mark_key")),
                new KeyItem("!", resourcesManager.getSprite("exclamation_mark_key")),
                new KeyItem("switchSymbols", resourcesManager.getSprite("switch_key")),
                new KeyItem("enter", resourcesManager.getSprite("enter_key"))};

        // Each layout gets a fresh fragment. setItems receives keyColumns (10), and forty items
        // fill it exactly four times.
        KeyboardLayoutFragment layout = new KeyboardLayoutFragment(bravebexContext);
        layout.setItems(lowerCaseLayout, keyColumns);
        // Lowercase takes key 0, the same key the Chinese holder uses for its letter layout.
        layouts.append(0, layout);

        layout = new KeyboardLayoutFragment(bravebexContext);
        layout.setItems(capitalLettersLayout, keyColumns);
        // Key 1 is filled only by this holder, so updateState(1) shows capitals here.
        layouts.append(1, layout);

        layout = new KeyboardLayoutFragment(bravebexContext);
        layout.setItems(symbolsLayout, keyColumns);
        // Symbols are appended last with the highest key, so SparseArray.append adds at the end.
        // Keys 0, 1 and 2 stay in order, which is the order every base-class loop visits them.
        layouts.append(2, layout);
    }
}
