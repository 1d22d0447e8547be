package lib.app.core.model.common.util;

import app.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * String helpers of the reading page: verse element ids ("v3", "v3a", "v3+1"), numbers in links, URLs.
 */
public class StringUtils {
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static String booleanToString(boolean value) {
        return TextUtils.booleanToString(value);
    }

    /**
     * True for the element id of a verse.
     */
    public static boolean isVerseId(String id) {
        return id != null && id.matches("v\\d+.*");
    }

    /**
     * The verse's id without the mark of its part ("v3a" and "v3+1" give "v3").
     */
    public static String getBaseVerseId(String id) {
        return id.replaceAll("(\\+\\d+|[a-z])$", "");
    }

    public static int getFirstInteger(String text) {
        Matcher matcher = NUMBER.matcher(text);
        return matcher.find() ? Integer.parseInt(matcher.group()) : 0;
    }

    public static int getLastInteger(String text) {
        Matcher matcher = NUMBER.matcher(text);
        int value = 0;
        while (matcher.find()) {
            value = Integer.parseInt(matcher.group());
        }
        return value;
    }

    public static List<String> split(String text, char delimiter) {
        return TextUtils.split(text, delimiter);
    }

    public static String urlDecode(String url) {
        try {
            return URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return url;
        }
    }
}
