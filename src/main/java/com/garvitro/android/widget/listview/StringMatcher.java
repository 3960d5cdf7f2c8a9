/*
 * Tests whether one string occurs as a contiguous substring of another, using a
 * character-by-character scan that restarts after a partial match fails.
 */
package com.garvitro.android.widget.listview;

public class StringMatcher {

    /**
     * @param matchAgainst
     *            match string andain
     * @param matchText
     *            Match text
     * @return boolean true if matchtext is part of matchAgainst
     */
    public static boolean match(String matchAgainst, String matchText) {
        boolean matched = false;
        if (null == matchAgainst || null == matchText || matchText.length() > matchAgainst.length()) {
            return matched;
        }

        if (matchText.length() == 0) {
            return true;
        }
        int idx1 = 0;
        int idx2 = 0;
        do {
            if (matchText.charAt(idx2) == matchAgainst.charAt(idx1)) {
                idx1++;
                idx2++;
                continue;
            } else if (idx2 > 0) {
                // After a partial match fails, the scan restarts one character after where that
                // attempt began: for "aab" and "ab", the attempt at 0 fails at index 1, and the
                // scan resumes at 1 and matches.
                idx1 = idx1 - idx2 + 1;
                idx2 = 0;
                continue;
            }
            idx1++;

        } while (idx1 < matchAgainst.length() && idx2 < matchText.length());

        // Success means every character of matchText was consumed before either index ran out.
        if (idx2 == matchText.length()) {
            matched = true;
        }
        return matched;

    }
}
