/*
 * Checks whether text is usable as a user name. It returns false for text with any listed
 * punctuation character, a run of three spaces, blank text, or any character in a set of emoji and
 * symbol code point ranges.
 */
package com.bravebex.util

import java.util.regex.Pattern

object StringUtil
{
    fun isValidUserName(text: String): Boolean
    {
        for (c: Char in text)
        {
            // Each character is checked against this fixed list, and the first match rejects the
            // name before the later checks run.
            if ("!@#$%^&*()_+=-‘«.,{}[]\\|<>?/:\"';…`".contains(c))
            {
                return false
            }
        }

        // "a  b" with two spaces passes but "a   b" with three fails; an empty string gets through
        // the loop and fails here, since isBlank is true for it.
        if (text.contains("   ") || text.isBlank())
        {
            return false
        }

        // The \x{...} escapes take full code points, so ranges above U+FFFF such as 1F600 match a
        // whole surrogate pair in the string.
        val emojiPattern =
            Pattern.compile(
                "[\\x{1F600}-\\x{1F64F}]|" +  // emoticons
                        "[\\x{20D0}-\\x{20FF}]|" +  // combining marks for symbols
                        "[\\x{238C}-\\x{2454}]|" +
                        "[\\x{1F018}-\\x{1F270}]|" +  // enclosed characters
                        "[\\x{1F900}-\\x{1F9FF}]|" +  // supplemental symbols and pictographs
                        "[\\x{FE00}-\\x{FE0F}]|" +  // variation selectors
                        "[\\x{E0020}-\\x{E007F}]|" +  // tags
                        "[\\x{2700}-\\x{27BF}]|" +  // dingbats
                        "[\\x{1F1E6}-\\x{1F1FF}]|" +  // regional indicators (flag symbols)
                        "[\\x{1F300}-\\x{1F5FF}]|" +  // miscellaneous symbols and pictographs
                        "[\\x{1F680}-\\x{1F6FF}]|" +
                        "[\\x{2600}-\\x{26FF}]",
                Pattern.UNICODE_CASE or Pattern.CASE_INSENSITIVE
            )
        val emojiMatcher = emojiPattern.matcher(text)

        // find succeeds on a match anywhere, so one emoji in "bob😀" rejects the whole name.
        return !emojiMatcher.find()
    }
}
