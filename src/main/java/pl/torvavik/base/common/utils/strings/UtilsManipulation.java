/*
 * String helpers built around splitUsingIndex, which the path-segment methods use to cut a string
 * at chosen delimiter occurrences. Substring-after and trim helpers return null or a default when
 * the marker is missing, and two join variants build delimited strings. Dates are formatted and
 * parsed through one shared SimpleDateFormat, reached only through static synchronized methods.
 */
package pl.torvavik.base.common.utils.strings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import pl.torvavik.base.common.arrays.ArrayReversal;
import pl.torvavik.base.common.constrains.constants.ByteSymbols;
import pl.torvavik.base.common.constrains.constants.CommonValues;

/**
 * Very utils ;)
 */
public class UtilsManipulation {

	/**
	 * Sentinel -1 that the convert*LimitParameter methods turn into Integer.MAX_VALUE.
	 */
	public static int		NO_LIMIT			= -1;

	/**
	 * Pattern is day.month.year hour:minute; long2string and string2long lock on the class, so
	 * their calls through this instance run one at a time.
	 */
	public static final SimpleDateFormat webpageDateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");

	public static String getLastSlashSegmentFromString(String string) {
		return getLastPathNonDelimiter(string, CommonValues.SLASH_STRING.charAt(0));
	}

	@NonNull
	public static String getLastPathNonDelimiter(@NonNull String strToSplit, char delimiter) {
		String[] strings = splitUsingIndex(strToSplit, delimiter);
		String string = getLastNonEmptyString(strings);
		// Falls back to the whole input when no non-empty piece exists, e.g. "/" splits to a
		// single empty string and is returned as "/".
		return string != null ? string : strToSplit;
	}

	@Nullable
	private static String getLastNonEmptyString(String[] strings) {
		String buff = null;
		for (String s : ArrayReversal.reversed(strings)) {
			if (!s.isEmpty()) {
				buff = s;
				break;
			}
		}
		return buff;
	}

	public static String getNthPathNonDelimiter(@NonNull String strToSplit, char delimiter,int location) {
		String[] strings = splitUsingIndex(strToSplit, delimiter);
		List<String> stringsNonEmpty = buildNonEmptyStringArr(strings);
		// location indexes the non-empty pieces in the order buildNonEmptyStringArr yields them; a
		// too-large location gives null, a negative one makes get throw IndexOutOfBoundsException.
		return stringsNonEmpty.size()>location?stringsNonEmpty.get(location):null;
	}

	@Nullable
	private static List<String> buildNonEmptyStringArr(String[] strings) {
		List<String> nonEmpty = new ArrayList<String>();
		for (String s : ArrayReversal.reversed(strings)) {
			if (!s.isEmpty()) {
				nonEmpty.add(s);
			}
		}
		return nonEmpty;
	}

	public static Pattern makePatternFromString(String pattern) {
		// Character class of the characters in pattern, quoted so regex metacharacters count
		// literally; the trailing * also lets it match an empty string.
		Pattern p = Pattern.compile("[" + Pattern.quote(pattern) + "]*");
		return p;
	}
	public static String[] splitUsingIndex(@NonNull String strToSplit, char delimiter) {
		// Integer.MAX_VALUE as limit and null occurrences mean: split at every delimiter.
		return splitUsingIndex(strToSplit, delimiter, Integer.MAX_VALUE, (int[]) null);
	}
	public static String[] splitUsingIndex(@NonNull String strToSplit, char delimiter,int limit) {
		return splitUsingIndex(strToSplit, delimiter, limit, (int[]) null);
	}
	public static String[] splitUsingIndex(@NonNull String strToSplit, char delimiter, int... occurrences) {
		return splitUsingIndex(strToSplit, delimiter, Integer.MAX_VALUE, occurrences);
	}

	/**
	 * Splits at delimiter occurrences, at most limit times.
	 * occurrences lists 1-based occurrence numbers to split at (first - 1, second - 2, ...),
	 * null splits at every occurrence.
	 */
	public static String[] splitUsingIndex(@NonNull String strToSplit, char delimiter, int limit,int... occurrences) {
		List<String> arr = new ArrayList<String>();
		int startIndex = 0;
		int searchIndex = 0;
		int occurrence = 0;
		while (true) {
			int foundPosition = strToSplit.indexOf(delimiter, searchIndex);
			// A limit of zero or less stops at once, returning the whole string as one piece.
			if ((foundPosition > -1) && (limit > 0)) {
				occurrence++;
				// Occurrences that don't qualify still advance searchIndex, so they stay inside
				// the current piece: "a/b/c" with occurrences {2} gives "a/b", "c", and with limit
				// 1 and no occurrences gives "a", "b/c".
				if (isOccurrence(occurrences, occurrence)) {
					// Nothing is added when the delimiter directly follows the previous split or
					// starts the string, so with occurrences null "/a//b" gives "a", "b".
					if (startIndex != foundPosition) {
						String substring = strToSplit.substring(startIndex, foundPosition);
						arr.add(substring);
					}
					startIndex = foundPosition + 1;
					limit--;
				}
				searchIndex = foundPosition + 1;
			} else {
				break;
			}
		}
		// The remainder is always appended, even when empty, so "a/" gives "a", "" and an empty
		// input gives one empty string.
		arr.add(strToSplit.substring(startIndex));
		return arr.toArray(new String[arr.size()]);
	}

	/**
	 * Check whether position is qualified as occurrence
	 */
	private static boolean isOccurrence(int[] positions, int foundPosition) {
		// A null list accepts every occurrence.
		if ((positions == null) || containsPosition(positions, foundPosition)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Checks whether occurrence position is among the requested positions
	 */
	private static boolean containsPosition(int[] positions, int foundPosition) {
		if (positions == null)
			positions = new int[0];
		for (int pos : positions) {
			if (pos == foundPosition)
				return true;
		}
		return false;
	}
	public static String[] splitUsingSubstr(String string, char ch) {
        // Counts how many times
        // delimiter appears
        // in given string.
        int count = 1;
        // Pieces are delimiters plus one; unlike splitUsingIndex, empty pieces are kept, so "a,,b"
        // gives "a", "", "b".
        for (int i = 0; i < string.length(); i++)
            if (string.charAt(i) == ch)
                count++;
 
        // Splits string into different 
        // strings about delimiter.
        String[] ret = new String[count];
        int start = 0;
        int in = 0;
        for (int i = 0; i < string.length(); i++)
            if (string.charAt(i) == ch) {
                ret[in++] = string.substring(start, i);
                start = i + 1;
            }
 
        ret[in++] = string.substring(start);
        return ret;
    }
	public static String[] split(String s, String separator) {
	        // LITERAL makes separator plain text; Pattern.split drops trailing empty strings, so
	        // "a,b,," with "," gives "a", "b".
	        Pattern p = Pattern.compile(separator, Pattern.LITERAL);
	        return p.split(s);
	}
    /**
     * Joins given strings with delimiter, null values are joined as empty strings
     * @param delimiter separator
     * @param parts strings to join
     * @return String
     */
    public static String join(final String delimiter, String... parts) {
        if (parts == null || parts.length == 0) return ByteSymbols.EMPTY;
        char[] sep = delimiter.toCharArray();
        // Space for one separator between each pair of parts, plus each non-null part's length,
        // e.g. "-" with "ab", "c" gives 1 + 3 = 4 chars, "ab-c".
        int totalSize = (parts.length - 1) * sep.length;
        int soff = 0;
		for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null) {
                // Writes into the caller's array when one is passed directly, so null entries
                // there are replaced with ByteSymbols.EMPTY.
                parts[i] = ByteSymbols.EMPTY;
            } else {
                totalSize += parts[i].length();
            }
        }

        char[] joined = new char[totalSize];
        int coff = 0;
        // Copies every part but the last followed by the separator; the last part is copied alone
        // afterwards.
        for (int i = 0, end = parts.length - 1; i < end; i++) {
            System.arraycopy(parts[i].toCharArray(), soff, joined, coff, parts[i].length() - soff);
            coff += parts[i].length() - soff;
            System.arraycopy(sep, 0, joined, coff, sep.length);
            coff += sep.length;
            soff = 0;
        }
        System.arraycopy(parts[parts.length - 1].toCharArray(), soff, joined, coff, parts[parts.length
                - 1].length() - soff);

        return new String(joined);
    }

	public static String join(String[] strings, int start,String splitBy) {
		StringBuffer sb = new StringBuffer();
		// A start at or past the array end yields an empty string; {"a","b","c"} from 1 with "/"
		// gives "b/c".
		for (int i = start; i < strings.length; i++) {
			if (i != start) {
				sb.append(splitBy);
			}
			sb.append(strings[i]);
		}
		return sb.toString();
	}
	public static String removeFromInside(String input, String before,String after) {
		// before and after are regex text, and after also becomes a negated character class:
		// "x<b>y" with "<" and ">" gives "xy".
		return input.replaceAll(before + "[^"+after+"]*"+after, "");
	}
	@NonNull
	public static String trimAfterAndBefore(String input, String trimBefore,String after) {
		String temp = getStringAfter(input,trimBefore);
		// Text after the first trimBefore, cut at the first after: "k=v;z" with "=" and ";" gives
		// "v"; a missing trimBefore gives ByteSymbols.EMPTY.
		return (temp == null)?ByteSymbols.EMPTY:trimAfter(temp,after);
	}
	public static String trimAfter(String input,String after) throws IndexOutOfBoundsException {
	    int i = input.indexOf(after);
	    if (i != -1)
	        return input.substring(0, i);
	    return input;
	}

	public static String getStringAfter(String input, String marker, boolean setDefaultAsString,
			boolean findLastFrom) {
		String buff = input;
		// A null input or absent marker returns input when setDefaultAsString is true (a null
		// input stays null), otherwise null.
		if ((buff == null) || (buff.indexOf(marker) == -1)) {
			buff = setDefaultAsString ? input : null;
		} else {
			if (findLastFrom) {
				// findLastFrom picks the last marker: "a/b/c" with "/" gives "c", against "b/c"
				// from the first marker.
				buff = buff.substring(buff.lastIndexOf(marker) + marker.length(), buff.length());
			} else {
				buff = buff.substring(buff.indexOf(marker) + marker.length(), buff.length());
			}
		}
		return buff;
	}

	public static String getStringAfter(String input, String marker) {
		return getStringAfter(input, marker, false, false);
	}

	public static String getStringAfterWithDefault(String input, String marker) {
		return getStringAfter(input, marker, true, false);
	}
	public static String getStringAfterLast(String input, String marker) {
		return getStringAfter(input, marker, false, true);
	}
	public static int convertNegativeStringLimitParameter(String limit) {
		int limitNum;
		try {
			limitNum = Integer.parseInt(limit);
			if (limitNum == NO_LIMIT)
				throw new NumberFormatException("Conversion Limit = -1 -> setting max limit");
		} catch (NumberFormatException e) {
			// Unparsable text, null and "-1" all become Integer.MAX_VALUE; other negatives such as
			// "-5" pass through.
			limitNum = Integer.MAX_VALUE;
		}
		return limitNum;
	}

	public static int convertNegativeIntLimitParameter(int limit) {
		int limitNum;
		// Only exactly -1 is widened; other values are returned as given.
		if (limit == NO_LIMIT)
			limitNum = Integer.MAX_VALUE;
		else
			limitNum = limit;
		return limitNum;
	}

	public static synchronized String long2string(long date) {
		return webpageDateFormat.format(new Date(date));
	}

	public static synchronized long string2long(String date) {
		long millis = 0L;
		try {
			// A null or unparsable date leaves the result at 0, and a parse failure is only
			// printed.
			if (date != null)
				millis = webpageDateFormat.parse(date).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return millis;
	}
}
