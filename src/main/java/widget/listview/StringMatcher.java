package widget.listview;

/**
 * Class with a {@link #match} method that compares Strings and returns a
 * boolean indicating whether they match
 */
public class StringMatcher {

    /**
     * Only the first place the keyword's first character appears is tried. A later mismatch ends
     * the search, so "aab" does not match "ab".
     */
    public static boolean match(String value, String keyword) {
        if (value == null || keyword == null) {
            return false;
        }
        if (keyword.length() > value.length()) {
            return false;
        }
        int i = 0, j = 0;
        do {
            if (keyword.charAt(j) == value.charAt(i)) {
                i++;
                j++;
            } else if (j > 0) {
                break;
            } else {
                i++;
            }
        } while (i < value.length() && j < keyword.length());

        return (j == keyword.length()) ? true : false;
    }

}
