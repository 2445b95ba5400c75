package pl.torvavik.base.common.math;

import java.util.Random;

/**
 * Random draws, rounding and number extraction.
 */
public class NumberUtils {

    private static final Random RANDOM = new Random();

    /**
     * A random int from min to max, both included: (18, 79) gives any age from 18 to 79.
     */
    public static int getRandomInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    /**
     * A stratified sampling map: the positions are taken in consecutive groups of threshold and
     * exactly one random position of each group is true, the last, shorter group included. Size
     * 25 with threshold 10 gives three true values, one in 0..9, one in 10..19 and one in 20..24.
     */
    public static boolean[] getRandomBooleanArray(int size, int threshold) {
        boolean[] sampling = new boolean[size];
        for (int groupStart = 0; groupStart < size; groupStart += threshold) {
            int groupSize = Math.min(threshold, size - groupStart);
            sampling[groupStart + RANDOM.nextInt(groupSize)] = true;
        }
        return sampling;
    }

    /**
     * How many parts of partSize hold count items, rounded up: (45, 20) gives 3.0.
     */
    public static double roundUp(int count, int partSize) {
        return Math.ceil((double) count / partSize);
    }

    /**
     * The last run of digits in the text as a number, as a page number at the end of a link:
     * "/messages/page/12" gives 12.
     * @throws IndexOutOfBoundsException when the text holds no digit
     */
    public static int toInt(String text) {
        int end = text.length();
        while (end > 0 && !Character.isDigit(text.charAt(end - 1))) {
            end--;
        }
        if (end == 0) {
            throw new IndexOutOfBoundsException("No number in: " + text);
        }
        int start = end;
        while (start > 0 && Character.isDigit(text.charAt(start - 1))) {
            start--;
        }
        return Integer.parseInt(text.substring(start, end));
    }
}
