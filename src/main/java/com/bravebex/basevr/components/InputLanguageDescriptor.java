/*
 * Holds an input language's numeric id, display name and description, with equality decided by id
 * alone and a fixed default list of two languages.
 */
package com.bravebex.basevr.components;

import java.util.Arrays;
import java.util.List;

/**
 * Descriptor representing input language names
 */
public class InputLanguageDescriptor {
    private int languageId;
    private String languageName;
    private String languageDescription;

    public InputLanguageDescriptor(int languageId, String languageName, String languageDescription) {
        this.languageId = languageId;
        this.languageName = languageName;
        this.languageDescription = languageDescription;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class check rather than instanceof, so a subclass instance never equals a plain
        // descriptor; two descriptors with the same id but different names are equal.
        if (o == null || InputLanguageDescriptor.class != o.getClass()) return false;

        InputLanguageDescriptor that = (InputLanguageDescriptor) o;

        return languageId == that.languageId;
    }

    public String getLanguageName() {
        return languageName;
    }

    public String getLanguageDescription() {
        return languageDescription;
    }

    public int getLanguageId() {
        return languageId;
    }

    public static List<InputLanguageDescriptor> getDefaultInputLanguageDescriptors() {
        // Arrays.asList returns a fixed-size list, so callers cannot add or remove entries; the
        // ids are 0 and 1.
        return Arrays.asList(
            new InputLanguageDescriptor(0, "English (US)", "Gboard"),
            new InputLanguageDescriptor(1, "Chinese Pinyin", "Google Pinyin Input"));
    }
}
