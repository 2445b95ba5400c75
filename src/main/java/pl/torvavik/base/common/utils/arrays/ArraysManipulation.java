package pl.torvavik.base.common.utils.arrays;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import pl.torvavik.base.common.constrains.constants.ByteSymbols;

/**
 * Conversions between arrays and lists, copying, joining and splitting.
 */
public class ArraysManipulation {

    /**
     * Unlike Arrays.asList the list is a modifiable copy, not a view of the array.
     */
    public static <T> List<T> asListImpl(T[] array) {
        return new ArrayList<T>(Arrays.asList(array));
    }

    /**
     * Joins the arrays in the given order into a new array of the first array's type.
     */
    @SafeVarargs
    public static <T> T[] concat(T[] first, T[]... rest) {
        int length = first.length;
        for (T[] array : rest) {
            length += array.length;
        }
        T[] result = Arrays.copyOf(first, length);
        int offset = first.length;
        for (T[] array : rest) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Joins the arrays in the given order into a new array.
     */
    public static int[] concat(int[]... arrays) {
        int length = 0;
        for (int[] array : arrays) {
            length += array.length;
        }
        int[] result = new int[length];
        int offset = 0;
        for (int[] array : arrays) {
            System.arraycopy(array, 0, result, offset, array.length);
            offset += array.length;
        }
        return result;
    }

    /**
     * Copies count bytes starting at from into a new array.
     */
    public static byte[] copyArray(byte[] array, int from, int count) {
        byte[] copy = new byte[count];
        System.arraycopy(array, from, copy, 0, count);
        return copy;
    }

    /**
     * Copies count chars starting at from into a new array.
     */
    public static char[] copyArray(char[] array, int from, int count) {
        char[] copy = new char[count];
        System.arraycopy(array, from, copy, 0, count);
        return copy;
    }

    /**
     * A null element throws NullPointerException on unboxing.
     */
    public static int[] toIntArray(List<Integer> list) {
        int[] result = new int[list.size()];
        int index = 0;
        for (Integer value : list) {
            result[index++] = value;
        }
        return result;
    }

    public static String[] toStringArray(List<String> list) {
        return list.toArray(new String[list.size()]);
    }

    /**
     * Returns a new array in reverse order; the given array is left as it is.
     */
    public static int[] reverse(int[] array) {
        int[] reversed = new int[array.length];
        for (int i = 0; i < array.length; i++) {
            reversed[i] = array[array.length - 1 - i];
        }
        return reversed;
    }

    /**
     * Splits the list into parts consecutive sublists. Sizes differ by at most one, the larger
     * ones first: 5 elements in 2 parts give 3 and 2. More parts than elements give one element
     * per part and fewer parts.
     */
    public static <T> List<List<T>> chopIntoParts(final List<T> list, final int parts) {
        final List<List<T>> chopped = new ArrayList<List<T>>();
        final int chunkSize = list.size() / parts;
        int leftOver = list.size() % parts;
        int take;
        for (int i = 0, size = list.size(); i < size; i += take) {
            if (leftOver > 0) {
                leftOver--;
                take = chunkSize + 1;
            } else {
                take = chunkSize;
            }
            chopped.add(new ArrayList<T>(list.subList(i, Math.min(size, i + take))));
        }
        return chopped;
    }

    /**
     * Compares element by element, as version parts are compared: the first differing element
     * decides, and when one array is a prefix of the other the longer one is greater.
     * @return negative, zero or positive as first is less than, equal to or greater than second
     */
    public static int compare(int[] first, int[] second) {
        int common = Math.min(first.length, second.length);
        for (int i = 0; i < common; i++) {
            if (first[i] != second[i]) {
                return first[i] < second[i] ? -1 : 1;
            }
        }
        return first.length - second.length;
    }

    /**
     * Keeps the first occurrence of each value, in the original order.
     */
    public static List<Integer> clearListFromDuplicateInteger(List<Integer> list) {
        return new ArrayList<Integer>(new LinkedHashSet<Integer>(list));
    }

    /**
     * Numbers from start to end, both included, every step, as strings: (8, 22, 2) gives "8",
     * "10", ... "22".
     */
    public static String[] getInt2StringArray(int start, int end, int step) {
        List<String> values = new ArrayList<String>();
        for (int value = start; value <= end; value += step) {
            values.add(String.valueOf(value));
        }
        return toStringArray(values);
    }

    /**
     * Each byte as its unsigned value 0..255, joined with commas: {1, -1} gives "1,255".
     * Read back by {@link #getBytesFromComaUnsinedString(String)}.
     */
    public static String arrayAsCommaSeparatedUnsignedString(byte[] array) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                builder.append(ByteSymbols.COMMA_STRING);
            }
            builder.append(array[i] & 0xFF);
        }
        return builder.toString();
    }

    /**
     * Reverse of {@link #arrayAsCommaSeparatedUnsignedString(byte[])}: "1,255" gives {1, -1}.
     * A part that is not a number throws NumberFormatException.
     */
    public static byte[] getBytesFromComaUnsinedString(String string) {
        if (string.isEmpty()) {
            return new byte[0];
        }
        String[] parts = string.split(ByteSymbols.COMMA_STRING);
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i]);
        }
        return bytes;
    }
}
