/*
 * Answers candidate requests for the Chinese keyboard from a sorted map of toneless reading to
 * characters. readGb2312 builds the map lazily on the first request, which is the slow step,
 * because it decodes every cell of the hanzi rows and asks pinyin4j for each character's readings.
 * Later requests only take a sub-map of it. Because getCandidatesRequest is synchronized,
 * concurrent first requests build the map only once.
 */
package com.bravebex.basevr.services.handlers;

import android.content.Context;

import com.bravebex.basevr.events.CandidatesRequestEvent;

import de.greenrobot.event.EventBus;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;

/**
 * Handler registered for language 1. The candidates for the pending pinyin are the GB2312 hanzi read
 * that way (toneless, "v" for "ü"): exact readings first, then longer readings starting with it. For
 * example, "ni" gives 呢, 妮, ..., 你, ..., then the characters read "nian", "niang" and so on. GB2312
 * puts its common characters first, so they come before the rare ones of each reading.
 */
public class ChineseKeyboardHandler extends AbstractKeyboardHandler {
    /**
     * Null until the first request. Keys sort as strings, so every reading that starts with a
     * given prefix lies in one contiguous range.
     */
    private TreeMap<String, List<String>> readings;

    public ChineseKeyboardHandler(Context context, EventBus eventBus, ExecutorService threadExecutor){
        super(context, eventBus, threadExecutor);
    }

    @Override
    public synchronized List<String> getCandidatesRequest(CandidatesRequestEvent event){
        if (readings == null)
            readings = readGb2312();
        // A LinkedHashSet keeps a character at the first position it reaches and drops its later
        // repeats when it has several readings.
        Set<String> result = new LinkedHashSet<>();
        // Skipped for empty input, which would otherwise match every reading, so an empty input
        // gives an empty list.
        if (!event.currentInput.isEmpty()) {
            for (List<String> characters : readings.subMap(event.currentInput, event.currentInput + '\uffff').values())
                result.addAll(characters);
        }
        return new ArrayList<>(result);
    }

    private static TreeMap<String, List<String>> readGb2312() {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        Charset gb2312 = Charset.forName("GB2312");
        TreeMap<String, List<String>> readings = new TreeMap<>();
        // Rows 0xB0-0xF7 hold the hanzi; unassigned cells decode to a character with no reading.
        for (int row = 0xB0; row <= 0xF7; row++) {
            for (int cell = 0xA1; cell <= 0xFE; cell++) {
                // The two bytes form one GB2312 code, decoded to a one-character string. The casts
                // keep the low eight bits, so 0xB0 goes in as a negative byte.
                String character = new String(new byte[]{(byte) row, (byte) cell}, gb2312);
                String[] pinyin;
                try {
                    pinyin = PinyinHelper.toHanyuPinyinStringArray(character.charAt(0), format);
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    // Rethrown unchecked, because the format is fixed above and the checked
                    // exception must still be handled.
                    throw new IllegalStateException(e);
                }
                // A null array means the character has no reading, as with the unassigned cells
                // the loop steps over.
                if (pinyin == null)
                    continue;
                // A character with several readings is added to each of their lists.
                for (String reading : pinyin) {
                    List<String> characters = readings.get(reading);
                    if (characters == null)
                        readings.put(reading, characters = new ArrayList<>());
                    // Dropping tones can give the same reading twice for one character, as with
                    // two tones of one syllable, so the contains check keeps the character listed
                    // once.
                    if (!characters.contains(character))
                        characters.add(character);
                }
            }
        }
        return readings;
    }
}
