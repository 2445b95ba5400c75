/*
 * Small boolean predicates over a varargs array or over fixed sets of two or three flags.
 */
package pl.torvavik.base.common.utils;


public class UtilsBoolean {

    /**
     * Returns false for an empty array and stops at the second true, e.g. (true, false, true)
     * gives false.
     */
    public static boolean exactlyOneOf(boolean... bool) {
        boolean seenAtLeastOnce = false;
        for (boolean b : bool) {
            if (b) {
                if (seenAtLeastOnce) return false;
                seenAtLeastOnce = true;
            }
        }
        return seenAtLeastOnce;
    }

    /**
     * True when a holds and, if b holds, c also holds, e.g. (true, true, false) gives false.
     */
    public boolean checkWithCifB(boolean a, boolean b,boolean c){
            return a && (!b||c);
    }


    /**
     * True when at least two inputs are true; the non-short-circuit operators evaluate all three
     * pairs.
     */
    public static boolean atLastTwoOfThree(boolean a1, boolean a2, boolean a3) {
        return (a1 & a2) | (a2 & a3) | (a1 & a3);
    }

}
