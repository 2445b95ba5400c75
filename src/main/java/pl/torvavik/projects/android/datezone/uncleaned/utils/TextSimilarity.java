package pl.torvavik.projects.android.datezone.uncleaned.utils;

/**
 * Similarity of two texts from their edit (Levenshtein) distance: 1.0 for equal texts, 0.0 for
 * texts with nothing in common.
 */
public final class TextSimilarity {

    private TextSimilarity() {
    }

    /**
     * 1 - distance / length of the longer text; two empty texts are equal (1.0), a null text is
     * unlike anything (0.0).
     */
    public static double similarity(String first, String second) {
        if (first == null || second == null) {
            return 0.0;
        }
        String longer = first.length() >= second.length() ? first : second;
        String shorter = longer == first ? second : first;
        int longerLength = longer.length();
        if (longerLength == 0) {
            return 1.0;
        }
        return (longerLength - editDistance(longer, shorter)) / (double) longerLength;
    }

    private static int editDistance(String a, String b) {
        int[] previous = new int[b.length() + 1];
        int[] current = new int[b.length() + 1];
        for (int j = 0; j <= b.length(); j++) {
            previous[j] = j;
        }
        for (int i = 1; i <= a.length(); i++) {
            current[0] = i;
            for (int j = 1; j <= b.length(); j++) {
                int cost = a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1;
                current[j] = Math.min(Math.min(current[j - 1] + 1, previous[j] + 1),
                        previous[j - 1] + cost);
            }
            int[] swap = previous;
            previous = current;
            current = swap;
        }
        return previous[b.length()];
    }
}
