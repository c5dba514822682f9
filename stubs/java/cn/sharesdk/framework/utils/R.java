/* Stand-in for the text helper cn.sharesdk.framework.utils.R: cuts a text to a number of characters. */
package cn.sharesdk.framework.utils;

public class R {
    /** @return text cut to at most maxCount characters (code points) */
    public static String toWordText(String text, int maxCount) {
        if (text == null || text.codePointCount(0, text.length()) <= maxCount) return text;
        return text.substring(0, text.offsetByCodePoints(0, maxCount));
    }
}
