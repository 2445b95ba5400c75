/*
 * Stateless int helpers that work either on bits (rendering as grouped binary, rotation, counting
 * set bits and leading zeros) or on text (zero-padded decimal, digits in another base printed to
 * standard output, string parsing that falls back to a default). No state is shared between them.
 * Every method but leadingZerosInt is static, so that one needs an instance.
 */
package pl.torvavik.base.common.utils.conversions;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Locale;

public class UtilsInt {
    public static String intToString(int val, int splitBits) {

        String lsb = "";

        int tempval = 0;

        // Walks from bit 31 down to bit 0 and appends a space after every bit whose index is a
        // multiple of splitBits. For example, splitBits 8 puts spaces after bits 24, 16, 8 and 0.
        // A splitBits of zero throws ArithmeticException.
        for (int i = (Integer.SIZE - 1); i >= 0; --i) {
            tempval = val & (1 << i);

            if (tempval != 0) {//1 found
                lsb += "1";
            } else { //0 found
                lsb += "0";
            }

            if (i % splitBits == 0) {
                lsb += " ";
            }
        }

        // Index 0 is a multiple of any nonzero splitBits, so the string always ends with a space;
        // it is dropped here.
        lsb = lsb.substring(0, lsb.length() - 1);

        return lsb;
    }

    public static String intToStringLeafingZeros(int lz, int length) {
        char[] zeros = new char[length];
        Arrays.fill(zeros,'0');
        // A pattern of length zeros pads to at least length digits without cutting longer numbers.
        // For example, 42 with length 5 gives "00042".
        DecimalFormat df = new DecimalFormat(String.valueOf(zeros));
        return df.format(lz);
    }

    public static void toBase(int n,int base) {
        String st = "";
        int i,j;
        // The loop runs n/2+1 times and keeps appending remainders after n reaches zero, so the
        // output carries leading zeros. For example, n=6 in base 2 runs 4 times, giving st "0110",
        // which is printed as "0110". Exceptions inside the loop, such as from a zero base, are
        // swallowed.
        int c = n / 2 + 1;
        i = 0;
        while (i++ < c)
            try {
                st += n % base;
                n = n / base;
            } catch (Exception e){

            }
        // Remainders were collected least significant first, so they are printed in reverse.
        for (j = st.length() - 1; j >= 0; j--)

            System.out.print(st.charAt(j));
    }

    /**
     * Java masks shift counts to five bits, so nbits 0 gives v >>> 0 | v << 32, which is v. For
     * example, v=1 with nbits=1 gives 0x80000000.
     */
    public static int rotateCircRight(int v, int nbits) {
        // << - shift left >> - shift right
        return (v >>> nbits) | (v << (32 - nbits));
    }
    /**
     * Rotating left by n is the same as rotating right by 32-n.
     */
    static public int rotateCircLeft(int v, int nbits) {
        return rotateCircRight(v,32-nbits);
    }
    public static int countBits(int v) {
        // Counts set bits in parallel by adding neighbouring groups of 1, 2, 4, 8 and 16 bits. For
        // example, 0b1011 becomes 0b0110 (pair counts 1 and 2), then 3. Each mask clears the
        // sign-extended bits, so -1 gives 32.
        v = ((v >> 1) & 0x55555555) + (v & 0x55555555);
        v = ((v >> 2) & 0x33333333) + (v & 0x33333333);
        v = ((v >> 4) & 0x0F0F0F0F) + (v & 0x0F0F0F0F);
        v = ((v >> 8) & 0x00FF00FF) + (v & 0x00FF00FF);
        v = ((v >> 16) & 0xFFFF) + (v & 0xFFFF);
        return v;
    }

    public static int leadingZeros(int i) {
        if (i == 0)
            return 32;
        // Binary search that starts by assuming the top bit is zero. Each test adds the width of
        // an all-zero top block and shifts it out. For example, i=1 reaches n=31 with
        // i=0x40000000, and the top-bit correction subtracts 0.
        int n = 1;
        if (i>>>16 == 0) { n += 16; i <<= 16; }
        if (i>>>24 == 0) { n +=  8; i <<=  8; }
        if (i>>>28 == 0) { n +=  4; i <<=  4; }
        if (i>>>30 == 0) { n +=  2; i <<=  2; }
        // Undoes the assumed zero when the remaining top bit is set.
        n -= i>>>31;
        return n;
    }

    public int leadingZerosInt(int i) {
        return leadingZeros( i, Integer.SIZE );
    }

    // each remaining set bit shifted out removes one leading zero from n
    private synchronized int leadingZeros ( int i, int n ) {
        final int shifted = i >>> 1;
        // Each step shifts right by one and decrements n until i is zero, so the result is 32
        // minus the bit length. For example, 5 gives 29. The unsigned shift ends negative inputs
        // after 32 steps, giving 0.
        return i != 0 ? leadingZeros (shifted, n - 1) : n;
    }

    public static float percent100ToFactor(float percent) {
        // Zero, negative values, values above 100 and NaN all fail the test and become 100, so the
        // factor is 1. For example, 25 gives 0.25.
        percent = (percent <= 100 && percent > 0) ? percent : 100;
        return percent/100;
    }

    public static int string2Int(String index, int defaultVal) {
        return string2Int(index,defaultVal, false);
    }

    public static int string2Int(String index, int defaultVal, boolean fromNumberString) {
        // Without fromNumberString, Integer.parseInt is used, and null or malformed text gives
        // defaultVal.
        try {return fromNumberString ? string2IntViaNumber(index, defaultVal) : Integer.parseInt(index);} catch (NumberFormatException ex) {return defaultVal;}
    }

    private static int string2IntViaNumber(String val, int defaultVal)
    {
        Number number = null;
        try {
            NumberFormat instance = NumberFormat.getInstance(Locale.US);
            // The US locale with integer-only parsing reads grouping commas and stops at the
            // decimal point or at trailing text. For example, "1,234.9abc" gives 1234. intValue
            // narrows values beyond the int range.
            instance.setParseIntegerOnly(true);
            number = (val != null) ? instance.parse(val) : null;
            return number != null ? number.intValue() : defaultVal;
        }
        catch (ParseException e) {
            e.printStackTrace();
        }
        return defaultVal;
    }
}
