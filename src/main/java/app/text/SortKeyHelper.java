package app.text;

/**
 * Natural ordering of names: numbers inside a name compare by value, so "img2" sorts before
 * "img10".
 */
public class SortKeyHelper {
    /**
     * Every run of digits is left-padded with zeros to this width, so plain string comparison of
     * the keys compares the numbers by value. Longer runs are kept as they are.
     */
    private static final int NUMBER_WIDTH = 20;

    /**
     * The key to compare (case-insensitively) in place of the text itself. Leading zeros are
     * dropped, so "img02" and "img2" get the same key.
     */
    public static String getSortKey(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder key = new StringBuilder(text.length() + NUMBER_WIDTH);
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c < '0' || c > '9') {
                key.append(c);
                i++;
                continue;
            }
            int start = i;
            while (i < text.length() && text.charAt(i) >= '0' && text.charAt(i) <= '9') {
                i++;
            }
            while (start < i - 1 && text.charAt(start) == '0') {
                start++;
            }
            for (int pad = i - start; pad < NUMBER_WIDTH; pad++) {
                key.append('0');
            }
            key.append(text, start, i);
        }
        return key.toString();
    }
}
