package com.telmera.generalsearch.search;

import java.text.Normalizer;
import java.util.Locale;

/**
 * Matches a query against the start of a word of a text, ignoring case and accents. Where words
 * start is told by the splitter.
 */
public class WordMatcher {

    /** Says whether a word starts at the given index of a text. */
    public interface Splitter {
        /**
         * index is always a position inside text; it may be 0.
         */
        boolean isWordStart(String text, int index);
    }

    /**
     * A word starts at the beginning, after a character that is not a letter or digit, and at an
     * upper-case letter or digit that follows a lower-case letter ("JeanPaul" has "Paul").
     */
    public static class NonLowerCaseSplitter implements Splitter {
        @Override
        public boolean isWordStart(String text, int index) {
            if (index == 0) {
                return true;
            }
            char prev = text.charAt(index - 1);
            char cur = text.charAt(index);
            if (!Character.isLetterOrDigit(prev)) {
                return true;
            }
            // "JeanPaul": 'P' follows the lower-case 'n', so it starts a word. "ab12": '1' follows
            // 'b', so it starts one too. An upper-case letter after another upper-case letter does
            // not.
            return Character.isLowerCase(prev) && !Character.isLowerCase(cur) && Character.isLetterOrDigit(cur);
        }
    }

    private final Splitter mSplitter;

    public WordMatcher(Splitter splitter) {
        mSplitter = splitter;
    }

    public boolean matches(String text, String query) {
        if (text == null || query == null) {
            return false;
        }
        String plainText = strip(text);
        // Only the query is trimmed and lower-cased here. A blank query never matches anything.
        String plainQuery = strip(query).toLowerCase(Locale.getDefault()).trim();
        if (plainQuery.isEmpty()) {
            return false;
        }
        String lowerText = plainText.toLowerCase(Locale.getDefault());
        // Every occurrence is tried, overlapping ones included, until one lies at a word start. An
        // index found in lowerText is checked in plainText, so the splitter sees the original
        // case.
        for (int i = lowerText.indexOf(plainQuery); i >= 0; i = lowerText.indexOf(plainQuery, i + 1)) {
            if (mSplitter.isWordStart(plainText, i)) {
                return true;
            }
        }
        return false;
    }

    private static String strip(String s) {
        // NFD splits accented letters into base letter plus mark, then the marks are removed:
        // "Élodie" becomes "Elodie".
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
