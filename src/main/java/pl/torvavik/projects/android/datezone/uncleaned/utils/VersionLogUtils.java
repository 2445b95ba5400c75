package pl.torvavik.projects.android.datezone.uncleaned.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for version texts and change logs: the numbers in a text ("1.0.68" gives 1, 0, 68),
 * the change-log entry separator, small array/string helpers.
 */
public final class VersionLogUtils {

    /**
     * The default pattern: each run of digits is one number.
     */
    private static final Pattern DEFAULT_NUMBER_PATTERN = Pattern.compile("\\d+");

    /**
     * A change log reads "intro[[1.0.68]]text of 1.0.68[[1.0.67]]text of 1.0.67": split on it,
     * the pieces are the intro, then version and text in turn.
     */
    private static final Pattern VERSION_LOG_SPLIT_PATTERN = Pattern.compile("\\[\\[|\\]\\]");

    private VersionLogUtils() {
    }

    public static Pattern getVersionLogSplitPattern() {
        return VERSION_LOG_SPLIT_PATTERN;
    }

    private static List<String> findNumbers(String text) {
        List<String> numbers = new ArrayList<>();
        if (text != null) {
            Matcher matcher = DEFAULT_NUMBER_PATTERN.matcher(text);
            while (matcher.find()) {
                numbers.add(matcher.group());
            }
        }
        return numbers;
    }

    /**
     * The numbers in the text in order, e.g. "1.0.68 lite.v1 25882" gives {1, 0, 68, 1, 25882};
     * empty when there are none.
     *
     * @throws NumberFormatException when a number does not fit an int
     */
    public static int[] getIntPrimArrayFromStrDefPattern(String text) throws NumberFormatException {
        List<String> numbers = findNumbers(text);
        int[] result = new int[numbers.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = Integer.parseInt(numbers.get(i));
        }
        return result;
    }

    /**
     * The numbers in the text in order as longs, e.g. "/img/12/345.jpg" gives {12, 345}; numbers
     * too long for a long are skipped.
     */
    public static long[] tryGetLongPrimArrayFromStrDefPattern(String text) {
        List<String> numbers = findNumbers(text);
        List<Long> parsed = new ArrayList<>();
        for (String number : numbers) {
            try {
                parsed.add(Long.parseLong(number));
            } catch (NumberFormatException tooLong) {
                // skipped
            }
        }
        long[] result = new long[parsed.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = parsed.get(i);
        }
        return result;
    }

    /**
     * The text without its last character ("a,b," gives "a,b"); null and "" stay as they are.
     */
    public static String removeLastChar(String text) {
        return text == null || text.isEmpty() ? text : text.substring(0, text.length() - 1);
    }

    /**
     * True when the value is one of the values given.
     */
    public static boolean exists(int value, Integer[] values) {
        if (values != null) {
            for (Integer candidate : values) {
                if (candidate != null && candidate == value) {
                    return true;
                }
            }
        }
        return false;
    }
}
